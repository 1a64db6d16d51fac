/*
 * Replaces the stored series streams and reports through the caller's shared BooleanRef whether
 * the insert succeeded, then marks the series import as downloaded.
 */
package com.lorvira.sunsetiptvbox.activity

import com.lorvira.sunsetiptvbox.callback.GetSeriesStreamCallback
import com.lorvira.sunsetiptvbox.utils.AppConst
import java.util.ArrayList
import kotlin.jvm.internal.Ref

internal class SeriesStreamsImport(
    private val activity: ImportDataActivity,
    private val streams: List<GetSeriesStreamCallback>,
    private val seriesStreamsSavedToDB: Ref.BooleanRef
) {
    fun run() {
        // This empty call is outside the try, so an exception here skips the status update and
        // leaves the flag unchanged.
        activity.liveStreamDBHandlerActivity?.makeEmptySeriesStreams(activity.userID, activity.loginType, "user")
        try {
            activity.isEmptySeries = false
            // A missing handler or a failed insert both count as not saved
            seriesStreamsSavedToDB.element = activity.liveStreamDBHandlerActivity?.addAllSeriesStreams(streams as ArrayList<GetSeriesStreamCallback>, "user") ?: false
        } catch (e: Exception) {
            seriesStreamsSavedToDB.element = false
        }
        // This runs after success and failure alike, so the status alone does not show that the
        // data was saved.
        activity.liveStreamDBHandlerActivity?.updateImportStatus("series", AppConst.DOWNLOADED_STATUS)
    }
}
