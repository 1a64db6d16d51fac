/*
 * Runs the shared handler's series-number recent-watch update for a stream ID, and returns null
 * when no handler is set.
 */
package com.lorvira.sunsetiptvbox.adapter

import com.lorvira.sunsetiptvbox.utils.Common

class AddToFavPopupSeriesUpdate(private val streamID: String) {
	fun execute(): Int? {

		return Common.liveStreamDBHandler?.updateAllRecordsBySeriesNumRecentWatchDB(streamID)

	}
}
