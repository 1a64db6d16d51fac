/*
 * Empties the user's movie categories, then stores the callback's categoryList; returns the insert
 * result, or null when the handler is null.
 */
package com.lorvira.sunsetiptvbox.activity

import com.lorvira.sunsetiptvbox.callback.LiveStreamCategoriesCallbackOneStream

internal fun ImportDataActivity.saveVodCategoriesOneStream(vodCategoriesCallback: LiveStreamCategoriesCallbackOneStream): Boolean? {
    liveStreamDBHandlerActivity
        ?.makeEmptyMovieCategory(userID, loginType, "user")
    return liveStreamDBHandlerActivity?.addMovieCategoriesOneStream(vodCategoriesCallback.categoryList)


}
