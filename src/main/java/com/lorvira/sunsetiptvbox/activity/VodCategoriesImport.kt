/*
 * Replaces the stored movie categories with the given list, running the empty step first with both
 * calls tagged "user". It does nothing without a handler.
 */
package com.lorvira.sunsetiptvbox.activity

import com.lorvira.sunsetiptvbox.callback.VodCategoriesCallback

internal class VodCategoriesImport(
    private val activity: ImportDataActivity,
    private val vodCategories: List<VodCategoriesCallback>
) {
    fun run() = activity.liveStreamDBHandlerActivity?.let {
        it.makeEmptyMovieCategory(activity.userID, activity.loginType, "user")
        it.addMovieCategories(vodCategories, "user")
    }
}
