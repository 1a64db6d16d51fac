package com.lorvira.sunsetiptvbox.callback

import com.google.gson.annotations.SerializedName

/** One OneStream category (live, VOD and series share the shape). */
class CategoryOneStream {
    @SerializedName("id")
    var id: String? = null

    @SerializedName("name")
    var name: String? = null
}
