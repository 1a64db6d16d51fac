/*
 * Runs the same clear-then-insert flow as the list-based import, but stores the OneStream
 * callback's vodStreamsList and writes the insert result straight into the Ref.
 */
package com.lorvira.sunsetiptvbox.activity

import com.lorvira.sunsetiptvbox.callback.VodStreamsCallbackOneStream
import com.lorvira.sunsetiptvbox.utils.AppConst
import kotlin.jvm.internal.Ref

internal fun ImportDataActivity.importVodStreamsOneStreamApi(
    vodStreamsSavedToDB: Ref.ObjectRef<Boolean>,
    vodStreamsCallbacks: VodStreamsCallbackOneStream
) {
    liveStreamDBHandlerActivity
        ?.makeEmptyVODStreams(userID, loginType, "user")
    emptyMovies = false


    try {
        // A null handler makes the !! throw and leaves false; the status still becomes downloaded
        // afterwards.
        vodStreamsSavedToDB.element =
            liveStreamDBHandlerActivity?.addAllAvailableMoviesOneStreamAPI(vodStreamsCallbacks.vodStreamsList)!!
    } catch (e: Exception) {
        vodStreamsSavedToDB.element = false
    }
    liveStreamDBHandlerActivity?.updateImportStatus("movies", AppConst.DOWNLOADED_STATUS)
}
