/*
 * Clears the user's stored VOD streams, inserts the given list, and reports the outcome through
 * the caller's Ref before marking the movies import downloaded.
 */
package com.lorvira.sunsetiptvbox.activity

import com.lorvira.sunsetiptvbox.callback.VodStreamsCallback
import com.lorvira.sunsetiptvbox.utils.AppConst
import kotlin.jvm.internal.Ref

internal fun ImportDataActivity.importVodStreams(vodStreamsCallbacks: List<VodStreamsCallback>, vodStreamsSavedToDB: Ref.ObjectRef<Boolean>) {
    liveStreamDBHandlerActivity?.makeEmptyVODStreams(userID, loginType, "user")
    emptyMovies = false
    try {
        // If the handler is null, the !! throws and the catch records false; the import status is
        // updated either way.
        if (liveStreamDBHandlerActivity?.addAllAvailableMovies
                (vodStreamsCallbacks, "user")!!
        ) {
            vodStreamsSavedToDB.element = true
        } else {
            vodStreamsSavedToDB.element = false
        }
    } catch (_: Exception) {
        vodStreamsSavedToDB.element = false
    }
    liveStreamDBHandlerActivity?.updateImportStatus("movies", AppConst.DOWNLOADED_STATUS)
}
