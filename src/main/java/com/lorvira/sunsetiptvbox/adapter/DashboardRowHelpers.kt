package com.lorvira.sunsetiptvbox.adapter

import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import coil.load
import coil.size.Scale
import com.google.firebase.database.DatabaseReference
import com.lorvira.sunsetiptvbox.R
import com.lorvira.sunsetiptvbox.activity.DashboardTVActivity
import com.lorvira.sunsetiptvbox.activity.MoviesInfoActivity
import com.lorvira.sunsetiptvbox.activity.SeriesInfoActivity
import com.lorvira.sunsetiptvbox.database.LiveStreamDBHandler
import com.lorvira.sunsetiptvbox.model.FavouriteDBModel
import com.lorvira.sunsetiptvbox.model.LiveStreamsDBModel
import com.lorvira.sunsetiptvbox.model.SeriesDBModel
import com.lorvira.sunsetiptvbox.utils.AppConst
import com.lorvira.sunsetiptvbox.utils.Common
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Helpers of the dashboard's rows: TopPicksAdapter's local-favourite functions (called unqualified
// from it) and what the dashboard's own poster and continue-watching adapters share.

/** "movies", "movie" and "vod" are movies; anything else is a series. */
internal fun isMovieType(type: String?): Boolean = type == "movies" || type == "movie" || type == "vod"

/** The favourites table type of a stream type: "vod" for a movie, "series" otherwise. */
internal fun favouriteTypeOf(type: String?): String = if (isMovieType(type)) "vod" else "series"

/** True when the category is in the parental lock list. */
internal fun isCategoryLocked(categoryID: String?): Boolean =
    AppConst.adultCategoryIDList.any { it?.categoryID == categoryID }

/** The user's favourite rows for the stream; null when the lookup fails (as CheckFavoriteStatusCoroutine). */
internal fun favouriteMatches(
    handler: LiveStreamDBHandler?, context: Context, streamID: String?, categoryID: String?, type: String,
): ArrayList<FavouriteDBModel>? =
    try {
        handler?.checkFavourite(streamID, categoryID, type, Common.getUserID(context))
    } catch (e: Exception) {
        null
    }

// ---- TopPicksAdapter -----------------------------------------------------------------------------

/** type "" marks the row's heart; "long_click" sets the popup's label and add/remove action. */
suspend fun loadFavoriteStatusFromLocalDB(
    type: String,
    adapter: TopPicksAdapter,
    holder: TopPicksAdapter.ViewHolder,
    streamType: String?,
    streamId: String,
    categoryID: String?,
) {
    val matches = withContext(Dispatchers.IO) {
        favouriteMatches(adapter.liveStreamDBHandler, adapter.context, streamId, categoryID, favouriteTypeOf(streamType))
    }
    val favourite = !matches.isNullOrEmpty()
    if (type == "long_click") {
        adapter.tv_add_to_fav?.text = adapter.context.getString(if (favourite) R.string.remove_fav else R.string.add_fav)
        adapter.addOrRemoveFavorite = if (favourite) "remove" else "add"
    } else {
        holder.ivAddToFav?.visibility = if (favourite) View.VISIBLE else View.GONE
    }
}

suspend fun addMovieToLocalDB(holder: TopPicksAdapter.ViewHolder, adapter: TopPicksAdapter, position: Int, streamID: String, name: String?) =
    saveTopPickFavourite(holder, adapter, position, streamID, name, "vod", true)

suspend fun removeMovieFromLocalDB(holder: TopPicksAdapter.ViewHolder, adapter: TopPicksAdapter, position: Int, streamID: String) =
    saveTopPickFavourite(holder, adapter, position, streamID, null, "vod", false)

suspend fun addSeriesToLocalDB(holder: TopPicksAdapter.ViewHolder, adapter: TopPicksAdapter, position: Int, streamID: String, name: String?) =
    saveTopPickFavourite(holder, adapter, position, streamID, name, "series", true)

suspend fun removeSeriesFromLocalDB(holder: TopPicksAdapter.ViewHolder, adapter: TopPicksAdapter, position: Int, streamID: String) =
    saveTopPickFavourite(holder, adapter, position, streamID, null, "series", false)

/** Writes the favourite on IO, then marks the row and tells the dashboard (source "top_picks"). */
private suspend fun saveTopPickFavourite(
    holder: TopPicksAdapter.ViewHolder, adapter: TopPicksAdapter, position: Int, streamID: String, name: String?,
    type: String, add: Boolean,
) {
    val item = adapter.recentlyAddedList.getOrNull(position)
    withContext(Dispatchers.IO) {
        writeLocalFavourite(adapter.liveStreamDBHandler, adapter.context, type, streamID, item?.categoryID, name, item?.num, add)
    }
    holder.ivAddToFav?.visibility = if (add) View.VISIBLE else View.GONE
    (adapter.context as? DashboardTVActivity)?.onFavouritesChanged(type, streamID, item?.categoryID, "top_picks")
}

fun loadMovieFavouriteMatches(adapter: TopPicksAdapter): Collection<*>? =
    favouriteMatches(adapter.liveStreamDBHandler, adapter.context, adapter.currentlySelectedStreamID, adapter.selectedCategoryID, "vod")

fun loadSeriesFavouriteMatches(adapter: TopPicksAdapter): Collection<*>? =
    favouriteMatches(adapter.liveStreamDBHandler, adapter.context, adapter.currentlySelectedStreamID, adapter.selectedCategoryID, "series")

// ---- shared by the dashboard's poster and continue-watching adapters (and AllMoviesAdapter's helpers) --

/**
 * Adds or deletes the local favourite; true when the database took the write. The delete matches on
 * stream and user only (as ShowAddToFavPopupCoroutine).
 */
internal fun writeLocalFavourite(
    handler: LiveStreamDBHandler?, context: Context, type: String, streamID: String, categoryID: String?,
    name: String?, num: String?, add: Boolean,
): Boolean =
    if (add) {
        val model = FavouriteDBModel()
        model.categoryID = categoryID
        model.streamID = streamID
        model.name = name
        model.num = num
        model.type = type
        model.userID = Common.getUserID(context)
        handler?.addToFavourite(model, type) == true
    } else {
        (handler?.deleteFavourite(streamID, Common.getUserID(context)) ?: 0) > 0
    }

/**
 * Firebase mode, on IO: the movies and series whose ids are keys of the favourites tree's
 * CHILD_PATH_MOVIES / CHILD_PATH_SERIES maps (as DashboardTVActivity and ViewAllVODActivity read them).
 */
internal fun LiveStreamDBHandler.firebaseVodFavourites(tree: Map<*, *>): Pair<ArrayList<LiveStreamsDBModel>, ArrayList<SeriesDBModel>> {
    val movieIDs = (tree[AppConst.CHILD_PATH_MOVIES] as? Map<*, *>)?.keys ?: emptySet<Any>()
    val seriesIDs = (tree[AppConst.CHILD_PATH_SERIES] as? Map<*, *>)?.keys ?: emptySet<Any>()
    val movies = ArrayList(getMoviesByCategory(null).filter { it.streamId in movieIDs })
    val series = ArrayList(getSeriesByCategory(null).filter { it.seriesID in seriesIDs })
    return movies to series
}

/** Whether the movie ("vod") or series is a favourite in the storage mode in use. */
internal suspend fun isFavourite(context: Context, handler: LiveStreamDBHandler?, type: String, streamID: String?, categoryID: String?): Boolean =
    if (Common.isFirebaseStorage(context)) {
        if (type == "vod") AppConst.movieFavouritesList.any { it.streamId == streamID }
        else AppConst.seriesFavouritesList.any { it.seriesID == streamID }
    } else {
        withContext(Dispatchers.IO) { !favouriteMatches(handler, context, streamID, categoryID, type).isNullOrEmpty() }
    }

/**
 * Adds or removes a movie ("vod") or series favourite in the storage mode in use (local database, or
 * the Firebase tree under rootNode), then runs [onDone] and tells the dashboard, with [source] as
 * MovieCategoriesAdapter.addFavoritesInAdapter takes it.
 */
internal suspend fun setFavourite(
    context: Context, handler: LiveStreamDBHandler?, firebaseRef: DatabaseReference?, rootNode: String,
    type: String, streamID: String, categoryID: String?, name: String?, num: String?, add: Boolean, source: String,
    onDone: () -> Unit,
) {
    val done = {
        onDone()
        (context as? DashboardTVActivity)?.onFavouritesChanged(type, streamID, categoryID, source)
    }
    if (Common.isFirebaseStorage(context)) {
        val node = firebaseRef?.child(rootNode)?.child(AppConst.PARENT_PATH_FAV)
            ?.child(if (type == "vod") AppConst.CHILD_PATH_MOVIES else AppConst.CHILD_PATH_SERIES) ?: return
        val listener = DatabaseReference.CompletionListener { error, _ -> if (error == null) done() }
        if (add) node.updateChildren(mapOf(streamID to System.currentTimeMillis() / 1000), listener)
        else node.child(streamID).removeValue(listener)
    } else {
        withContext(Dispatchers.IO) { writeLocalFavourite(handler, context, type, streamID, categoryID, name, num, add) }
        done()
    }
}

/**
 * Shows a full-screen long-press popup ([layout] holds iv_poster, shadow_top and tv_movie_name) over
 * [anchor]'s window: D-pad only (not touchable, focusable).
 */
internal fun showRowPopup(context: Context, anchor: View, layout: Int, name: String?, cover: String?, locked: Boolean): PopupWindow {
    val view = LayoutInflater.from(context).inflate(layout, null)
    view.findViewById<TextView>(R.id.tv_movie_name).text = name
    if (locked) {
        view.findViewById<View>(R.id.shadow_top).visibility = View.VISIBLE
    } else {
        view.findViewById<ImageView>(R.id.iv_poster).load(cover) {
            error(R.drawable.bg_poster_loading_failed)
            fallback(R.drawable.bg_poster_loading_failed)
            scale(Scale.FILL)
        }
    }
    val popup = PopupWindow(context)
    popup.contentView = view
    popup.animationStyle = R.style.Animation
    popup.width = ViewGroup.LayoutParams.MATCH_PARENT
    popup.height = ViewGroup.LayoutParams.MATCH_PARENT
    popup.isTouchable = false
    popup.isFocusable = true
    popup.setBackgroundDrawable(null)
    popup.showAtLocation(anchor, Gravity.CENTER, 0, 0)
    return popup
}

/** Opens MoviesInfoActivity with the extras the movie rows send (AllMoviesAdapter's set). */
internal fun openMovieInfoScreen(context: Context, movie: LiveStreamsDBModel, vodList: List<LiveStreamsDBModel?>) {
    AppConst.moviesFragmentResumedFrom = ""
    AppConst.moviesCategoryIDToNotify = movie.categoryId ?: ""
    Common.vodList = vodList
    val intent = Intent(context, MoviesInfoActivity::class.java)
    intent.putExtra("cover", movie.streamIcon)
    intent.putExtra("title", movie.name)
    intent.putExtra("streamID", movie.streamId)
    intent.putExtra("streamType", movie.streamType)
    intent.putExtra("containerExtension", movie.contaiinerExtension)
    intent.putExtra("categoryID", movie.categoryId)
    intent.putExtra("num", movie.num)
    intent.putExtra("url", if (Common.getCurrentAPPType(context) == AppConst.TYPE_ONESTREAM_API) movie.links else movie.url)
    intent.putExtra("movieRating", movie.ratingFromTen)
    intent.putExtra("tmdbID", movie.tmdbID)
    intent.putExtra("isAdult", movie.isAdult)
    intent.putExtra("genre", movie.genre)
    context.startActivity(intent)
}

/** Opens SeriesInfoActivity with the extras the series rows send (AllMoviesAdapter's set). */
internal fun openSeriesInfoScreen(context: Context, series: SeriesDBModel) {
    AppConst.seriesFragmentResumedFrom = ""
    AppConst.seriesCategoryIDToNotify = series.categoryId ?: ""
    val intent = Intent(context, SeriesInfoActivity::class.java)
    intent.putExtra("num", series.num)
    intent.putExtra("name", series.name)
    intent.putExtra("streamType", series.streamType)
    intent.putExtra("seriesID", series.seriesID.toString())
    intent.putExtra("cover", series.cover)
    intent.putExtra("plot", series.plot)
    intent.putExtra("cast", series.cast)
    intent.putExtra("director", series.director)
    intent.putExtra("genre", series.genre)
    intent.putExtra("releaseDate", series.releaseDate)
    intent.putExtra("lastModified", series.last_modified)
    intent.putExtra("rating", series.rating)
    intent.putExtra("categoryID", series.categoryId)
    intent.putExtra("youtubeTrailer", series.youTubeTrailer)
    intent.putExtra("backdrop", series.backdrop)
    intent.putExtra("tmdbID", series.tmdbID)
    context.startActivity(intent)
}

/** "7" shows as "7.0"; null, "" and "0" hide the label. */
internal fun showRating(view: TextView?, rating: String?) {
    if (rating.isNullOrEmpty() || rating == "0") {
        view?.visibility = View.GONE
    } else {
        view?.text = if (rating.length == 1) "$rating.0" else rating
        view?.visibility = View.VISIBLE
    }
}
