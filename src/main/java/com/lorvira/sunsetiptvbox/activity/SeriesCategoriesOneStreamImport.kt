/*
 * Runs the same empty-then-add sequence for series categories, fed from the one-stream response's
 * category list, and does nothing without a handler.
 */
package com.lorvira.sunsetiptvbox.activity

import com.lorvira.sunsetiptvbox.callback.LiveStreamCategoriesCallbackOneStream

internal class SeriesCategoriesOneStreamImport(
    private val activity: ImportDataActivity,
    private val stream: LiveStreamCategoriesCallbackOneStream
) {
    fun run() = activity.liveStreamDBHandlerActivity?.let {
        it.makeEmptySeriesCategories(activity.userID, activity.loginType, "user")
        it.addSeriesCategoriesOneStream(stream.categoryList)
    }
}
