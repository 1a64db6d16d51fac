/*
 * Looks up in the local favourites store whether a stream is a favourite for the current user,
 * running the query on the IO dispatcher. The result drives one of two views. A long-click updates
 * the adapter's popup label and its addOrRemoveFavorite flag. Any other caller only shows or hides
 * the row's favourite icon.
 */
package com.lorvira.sunsetiptvbox.adapter

import android.view.View
import com.lorvira.sunsetiptvbox.R
import com.lorvira.sunsetiptvbox.model.FavouriteDBModel
import com.lorvira.sunsetiptvbox.utils.Common
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CheckFavoriteStatusCoroutine(
    private val calledFrom: String,
    private val adapter: MasterSearchAdapter,
    private val holder: MasterSearchAdapter.ViewHolder,
    private val type: String,
    private val streamID: String,
    private val categoryID: String,
) {
    suspend operator fun invoke() {
        var checkFavourite: ArrayList<FavouriteDBModel>? = null
        withContext(Dispatchers.IO) {

            try {
                // The type is mapped to a query kind. live and created_live pass through
                // unchanged, while movie, movies and vod all query as vod. Any other value,
                // including an unknown one, queries as series.
                checkFavourite = if (type == "live" || type == "created_live") {
                    adapter.liveStreamDBHandler?.checkFavourite(
                        streamID,
                        categoryID,
                        type,
                        Common.getUserID(adapter.context)
                    )
                } else if (type == "movie" || type == "movies" || type == "vod") {
                    adapter.liveStreamDBHandler?.checkFavourite(
                        streamID, categoryID, "vod", Common.getUserID(adapter.context)
                    )
                } else {
                    adapter.liveStreamDBHandler?.checkFavourite(
                        streamID,
                        categoryID,
                        "series",
                        Common.getUserID(adapter.context)
                    )
                }
            } catch (e: Exception) {

            }
        }
        // This runs after withContext returns, back on the caller's dispatcher, so the views are
        // touched only after the query finishes.
        if (calledFrom == "long_click") {
            // A null result counts as not a favourite, whether it comes from a missing handler or
            // from a caught exception that left the initial value in place.
            if (checkFavourite != null && checkFavourite!!.size > 0) {
                adapter.tv_add_to_fav?.text = adapter.context.getString(R.string.remove_fav)
                adapter.addOrRemoveFavorite = "remove"
            } else {
                adapter.tv_add_to_fav?.text = adapter.context.getString(R.string.add_fav)
                adapter.addOrRemoveFavorite = "add"
            }
        } else {
            if (checkFavourite != null && checkFavourite!!.size > 0) {
                holder.ivFavorite?.visibility = View.VISIBLE
            } else {
                holder.ivFavorite?.visibility = View.GONE
            }
        }

    }

}
