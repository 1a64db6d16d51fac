package com.lorvira.sunsetiptvbox.adapter

import android.view.View
import com.google.firebase.database.DatabaseReference
import com.lorvira.sunsetiptvbox.R
import com.lorvira.sunsetiptvbox.activity.ViewAllVODActivity
import com.lorvira.sunsetiptvbox.model.FavouriteDBModel
import com.lorvira.sunsetiptvbox.model.LiveStreamsDBModel
import com.lorvira.sunsetiptvbox.model.SeriesDBModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// AllMoviesAdapter's favourite helpers, called unqualified from it: the local database's favourites
// of ViewAllVODActivity's grid, and the Firebase completion listeners. The look-alikes
// (CheckFavoriteStatusCoroutine, ShowAddToFavPopupCoroutine, Add/DeleteFavoriteCompletionListener)
// take MasterSearchAdapter types.

/** The favourites table type of the grid's items: "vod" for movies, "series" otherwise. */
private fun allMoviesFavouriteType(adapter: AllMoviesAdapter): String = favouriteTypeOf(adapter.adapterType)

/** The user's favourite rows for the stream; null when the lookup fails (counts as no favourite). */
private fun allMoviesFavourites(adapter: AllMoviesAdapter, streamID: String?, categoryID: String?, type: String): ArrayList<FavouriteDBModel>? =
    favouriteMatches(adapter.liveStreamDBHandler, adapter.context, streamID, categoryID, type)

/** src "long_click" sets the popup's label and add/remove action; "" marks the row. */
suspend fun checkFavoriteStatusLocally(
    src: String,
    adapter: AllMoviesAdapter,
    holder: AllMoviesAdapter.ViewHolder,
    id: String?,
    categoryId: String?,
) {
    val favourite = !withContext(Dispatchers.IO) {
        allMoviesFavourites(adapter, id, categoryId, allMoviesFavouriteType(adapter))
    }.isNullOrEmpty()
    if (src == "long_click") {
        adapter.tv_add_to_fav?.text = adapter.context.getString(if (favourite) R.string.remove_fav else R.string.add_fav)
        adapter.addOrRemoveFavorite = if (favourite) "remove" else "add"
    } else {
        holder.ivFavorite?.visibility = if (favourite) View.VISIBLE else View.GONE
    }
}

/** Marks a series row that is a favourite. */
suspend fun bindSeriesFavouriteStatus(
    holder: AllMoviesAdapter.ViewHolder,
    adapter: AllMoviesAdapter,
    currentStreamId: String,
    series: SeriesDBModel?,
) {
    val favourite = !withContext(Dispatchers.IO) {
        allMoviesFavourites(adapter, currentStreamId, series?.categoryId, "series")
    }.isNullOrEmpty()
    holder.ivFavorite?.visibility = if (favourite) View.VISIBLE else View.GONE
}

/** The movie favourite rows of the popup's selection (non-empty: the button removes). Runs on IO. */
fun getFavouriteStatusLocally(adapter: AllMoviesAdapter): ArrayList<FavouriteDBModel>? =
    allMoviesFavourites(adapter, adapter.selectedStreamID, adapter.selectedCategoryID, "vod")

suspend fun saveMovieFavouriteLocally(holder: AllMoviesAdapter.ViewHolder, model: LiveStreamsDBModel?, adapter: AllMoviesAdapter) =
    writeAllMoviesFavourite(holder, adapter, "vod", model?.streamId, model?.categoryId, model?.name, model?.num, true)

suspend fun saveSeriesFavouriteLocally(holder: AllMoviesAdapter.ViewHolder, model: SeriesDBModel?, adapter: AllMoviesAdapter) =
    writeAllMoviesFavourite(holder, adapter, "series", model?.seriesID, model?.categoryId, model?.name, model?.num, true)

suspend fun deleteMovieFavouriteLocally(holder: AllMoviesAdapter.ViewHolder, model: LiveStreamsDBModel?, adapter: AllMoviesAdapter) =
    writeAllMoviesFavourite(holder, adapter, "vod", model?.streamId, null, null, null, false)

suspend fun deleteSeriesFavouriteLocally(holder: AllMoviesAdapter.ViewHolder, model: SeriesDBModel?, adapter: AllMoviesAdapter) =
    writeAllMoviesFavourite(holder, adapter, "series", model?.seriesID, null, null, null, false)

/** Adds or deletes the favourite on IO; the row's mark follows once the write has been made. */
private suspend fun writeAllMoviesFavourite(
    holder: AllMoviesAdapter.ViewHolder, adapter: AllMoviesAdapter, type: String, streamID: String?,
    categoryID: String?, name: String?, num: String?, add: Boolean,
) {
    if (streamID.isNullOrEmpty()) return
    val written = withContext(Dispatchers.IO) {
        try {
            writeLocalFavourite(adapter.liveStreamDBHandler, adapter.context, type, streamID, categoryID, name, num, add)
        } catch (e: Exception) {
            false
        }
    }
    if (written) holder.ivFavorite?.visibility = if (add) View.VISIBLE else View.GONE
}

/** Firebase add done: marks the row and has the host read the favourites again. */
fun addFavouriteCompletionListener(holder: AllMoviesAdapter.ViewHolder): DatabaseReference.CompletionListener =
    DatabaseReference.CompletionListener { error, _ ->
        if (error == null) {
            holder.ivFavorite?.visibility = View.VISIBLE
            (holder.itemView.context as? ViewAllVODActivity)?.loadFirebaseFavourites()
        }
    }

/** Firebase removal done: unmarks the row and has the host read the favourites again. */
fun deleteFavouriteCompletionListener(holder: AllMoviesAdapter.ViewHolder): DatabaseReference.CompletionListener =
    DatabaseReference.CompletionListener { error, _ ->
        if (error == null) {
            holder.ivFavorite?.visibility = View.GONE
            (holder.itemView.context as? ViewAllVODActivity)?.loadFirebaseFavourites()
        }
    }
