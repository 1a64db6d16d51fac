/*
 * Gson model of one live channel; every field is a nullable String, so numeric or boolean JSON
 * values arrive as their text and absent keys as null.
 */
package com.lorvira.sunsetiptvbox.callback

import com.google.gson.annotations.SerializedName

/** One element of the player API's get_live_streams reply. */
class LiveStreamsCallback {
    @SerializedName("num")
    var num: String? = null

    @SerializedName("name")
    var name: String? = null

    @SerializedName("stream_type")
    var streamType: String? = null

    /**
     * Kept as text: a JSON number such as 42 arrives as "42", so compare it as a string.
     */
    @SerializedName("stream_id")
    var streamId: String? = null

    @SerializedName("stream_icon")
    var streamIcon: String? = null

    @SerializedName("epg_channel_id")
    var epgChannelId: String? = null

    @SerializedName("added")
    var added: String? = null

    @SerializedName("is_adult")
    var isAdult: String? = null

    @SerializedName("category_id")
    var categoryId: String? = null

    @SerializedName("tv_archive")
    var tvArchive: String? = null

    @SerializedName("tv_archive_duration")
    var tvArchiveDuration: String? = null

    @SerializedName("direct_source")
    var directSource: String? = null
}
