/*
 * Replaces the stored series categories with the given list through the activity's database
 * handler, calling the empty step before the add step. Nothing runs, and null is returned, when
 * the handler is null.
 */
package com.lorvira.sunsetiptvbox.activity

import com.lorvira.sunsetiptvbox.callback.GetSeriesStreamCategoriesCallback
import java.util.ArrayList

internal class SeriesCategoriesImport(
    private val activity: ImportDataActivity,
    private val categories: List<GetSeriesStreamCategoriesCallback>
) {
    fun run() = activity.liveStreamDBHandlerActivity?.let {
        it.makeEmptySeriesCategories(activity.userID, activity.loginType, "user")
        it.addSeriesCategories(categories as ArrayList<GetSeriesStreamCategoriesCallback>, "user")
    }
}
