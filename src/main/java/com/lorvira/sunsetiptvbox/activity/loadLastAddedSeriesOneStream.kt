/*
 * Copies the handler's OneStream last added series into the activity; a null value throws.
 */
package com.lorvira.sunsetiptvbox.activity

internal fun ImportDataActivity.loadLastAddedSeriesOneStream() {
    lastAddedSeriesListOneStream =
        liveStreamDBHandlerActivity?.lastAddedSeriesOneStream!!
}
