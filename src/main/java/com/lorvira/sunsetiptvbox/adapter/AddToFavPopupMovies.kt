/*
 * Updates the recent-watch records for one movie stream on the IO dispatcher, then removes that
 * row from the dashboard and closes the popup.
 */
package com.lorvira.sunsetiptvbox.adapter

import com.lorvira.sunsetiptvbox.activity.DashboardTVActivity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AddToFavPopupMovies(private val adapter: ContinueWatchingMoviesSeriesAdapter, private val position: Int, private val streamID: String) {
	suspend fun execute() {
		withContext(Dispatchers.IO) {
			AddToFavPopupMoviesUpdate(streamID).execute()
		}


		// This runs only after the IO update returns, back on the caller's dispatcher. Hosts other
		// than DashboardTVActivity get no row removal.
		if (adapter.context is DashboardTVActivity) {
			adapter.context.notifyItemRemoveFromContinueWatchingAdapter(position)
		}


		try {
			if (adapter.popupWindow != null && adapter.popupWindow!!.isShowing) {
				adapter.popupWindow!!.dismiss()
			}
		} catch (e: Exception) {

		}
	}
}
