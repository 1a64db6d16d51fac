package com.lorvira.sunsetiptvbox.callback

import com.google.gson.annotations.SerializedName

/** OneStream's /live, /vod and /series categories reply: {"categories":[{"id","name"}]}. */
class LiveStreamCategoriesCallbackOneStream {
    @SerializedName("categories")
    var categoryList: List<CategoryOneStream>? = null
}
