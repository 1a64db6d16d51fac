/*
 * Works like the series-stream import for one-stream data: it empties the stored series streams,
 * inserts stream.seriesStreamsList, writes the outcome into the caller's BooleanRef and marks
 * series as downloaded.
 */
package com.lorvira.sunsetiptvbox.activity

import com.lorvira.sunsetiptvbox.callback.GetSeriesStreamCallbackOneStream
import com.lorvira.sunsetiptvbox.utils.AppConst
import kotlin.jvm.internal.Ref

internal class SeriesStreamsOneStreamApiImport(
    private val activity: ImportDataActivity,
    private val seriesStreamsSavedToDB: Ref.BooleanRef,
    private val stream: GetSeriesStreamCallbackOneStream
) {
    fun run() {
        activity.liveStreamDBHandlerActivity?.makeEmptySeriesStreams(activity.userID, activity.loginType, "user")
        try {
            activity.isEmptySeries = false
            // A null handler yields false, and any exception in the insert also sets false instead
            // of being thrown.
            seriesStreamsSavedToDB.element = activity.liveStreamDBHandlerActivity?.addAllSeriesStreamsOneStreamAPI(stream.seriesStreamsList) ?: false
        } catch (e: Exception) {
            seriesStreamsSavedToDB.element = false
        }
        activity.liveStreamDBHandlerActivity?.updateImportStatus("series", AppConst.DOWNLOADED_STATUS)
    }
}
