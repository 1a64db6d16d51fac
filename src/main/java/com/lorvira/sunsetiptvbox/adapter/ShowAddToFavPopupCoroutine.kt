/*
 * Removes one stream from the local favourites for the current user, with the delete running on
 * the IO dispatcher. It then hides the row's favourite icon. When the adapter's context is the
 * dashboard activity, it also asks that activity to refresh its movie list.
 */
package com.lorvira.sunsetiptvbox.adapter

import android.view.View
import com.lorvira.sunsetiptvbox.activity.DashboardTVActivity
import com.lorvira.sunsetiptvbox.model.FavouriteDBModel
import com.lorvira.sunsetiptvbox.utils.Common
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ShowAddToFavPopupCoroutine(private val holder: MasterSearchAdapter.ViewHolder, private val adapter: MasterSearchAdapter, private val position: Int, private val streamID: String) {
    suspend operator fun invoke() {
        withContext(Dispatchers.IO) {
            val favouriteDBModel = FavouriteDBModel()

            favouriteDBModel.categoryID =
                adapter.searchList?.get(position)?.categoryID
            favouriteDBModel.streamID = streamID
            favouriteDBModel.name =
                adapter.searchList?.get(position)?.name
            favouriteDBModel.num =
                adapter.searchList?.get(position)?.num.toString()
            favouriteDBModel.userID =
                Common.getUserID(adapter.context)

            // The delete is keyed only by streamID and user ID.
            adapter.liveStreamDBHandler?.deleteFavourite(
                streamID,
                Common.getUserID(adapter.context)
            )


        }
        // This runs after withContext returns, so the icon is hidden only once the delete call has
        // finished.
        holder.ivFavorite?.visibility = View.GONE
        if (adapter.context is DashboardTVActivity) {
            adapter.context.updateMovieAdapterFromMasterSearch()
        }
    }
}
