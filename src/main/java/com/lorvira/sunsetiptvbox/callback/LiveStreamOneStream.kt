/*
 * Gson model of one OneStream live channel; a key missing from the reply leaves its property null.
 */
package com.lorvira.sunsetiptvbox.callback

import com.google.gson.annotations.SerializedName

class LiveStreamOneStream {
    @SerializedName("id")
    var id: String? = null

    @SerializedName("num")
    var num: String? = null

    @SerializedName("name")
    var name: String? = null

    @SerializedName("category_id")
    var categoryId: String? = null

    @SerializedName("icon")
    var icon: String? = null

    @SerializedName("epg_channel_id")
    var epgChannelId: String? = null

    /**
     * Gson reads a JSON boolean or number here as text, such as "1".
     */
    @SerializedName("is_adult")
    var isAdult: String? = null

    @SerializedName("url")
    var url: String? = null
}
