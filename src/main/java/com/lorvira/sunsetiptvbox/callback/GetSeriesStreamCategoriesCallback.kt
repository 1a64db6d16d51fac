package com.lorvira.sunsetiptvbox.callback

import com.google.gson.annotations.SerializedName

/** One element of the player API's get_series_categories reply (a JSON array of these). */
class GetSeriesStreamCategoriesCallback {
    @SerializedName("category_id")
    var categoryId: String? = null

    @SerializedName("category_name")
    var categoryName: String? = null

    @SerializedName("parent_id")
    var parentId: String? = null
}
