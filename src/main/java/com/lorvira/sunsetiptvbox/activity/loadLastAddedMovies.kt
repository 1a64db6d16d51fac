/*
 * Copies the handler's last added movies into the activity field; a null value throws.
 */
package com.lorvira.sunsetiptvbox.activity

internal fun ImportDataActivity.loadLastAddedMovies() {
    lastAddedMoviesListXtreamCodes = liveStreamDBHandlerActivity
        ?.lastAddedMovies!!
}
