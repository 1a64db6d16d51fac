/*
 * Updates the recent-watch records by series number for one stream on the IO dispatcher, then
 * removes the series row from the dashboard and closes the popup.
 */
package com.lorvira.sunsetiptvbox.adapter

import com.lorvira.sunsetiptvbox.activity.DashboardTVActivity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AddToFavPopupSeries(private val adapter: ContinueWatchingMoviesSeriesAdapter, private val position: Int, private val streamID: String) {
	suspend fun execute() {
		withContext(Dispatchers.IO) {
			AddToFavPopupSeriesUpdate(streamID).execute()
		}


		// This runs only after the IO update returns, back on the caller's dispatcher. Hosts other
		// than DashboardTVActivity get no row removal.
		if (adapter.context is DashboardTVActivity) {
			adapter.context.notifyItemRemoveFromSeriesContinueWatchingAdapter(position)
		}


		try {
			if (adapter.popupWindow != null && adapter.popupWindow!!.isShowing) {
				adapter.popupWindow!!.dismiss()
			}
		} catch (e: Exception) {

		}
	}
}
