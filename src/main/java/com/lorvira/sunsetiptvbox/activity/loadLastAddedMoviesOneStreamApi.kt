/*
 * Copies the handler's OneStream last added movies into the activity; a null value throws.
 */
package com.lorvira.sunsetiptvbox.activity

internal fun ImportDataActivity.loadLastAddedMoviesOneStreamApi() {
    lastAddedMoviesListOneStream =
        liveStreamDBHandlerActivity?.lastAddedMoviesOneStreamAPI!!
}
