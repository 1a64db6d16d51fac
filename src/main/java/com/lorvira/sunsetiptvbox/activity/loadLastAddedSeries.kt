/*
 * Copies the handler's last added series into the activity field; a null value throws.
 */
package com.lorvira.sunsetiptvbox.activity

internal fun ImportDataActivity.loadLastAddedSeries() {
    lastAddedSeriesListXtreamCodes = liveStreamDBHandlerActivity
        ?.lastAddedSeries!!
}
