/*
 * Gson fills each movie of the array as nullable text. addAllAvailableMovies copies it into a
 * movies row: a missing stream_type becomes "movie", direct_source goes to url, tmdb to tmdb_id
 * and duration_secs to duration.
 */
package com.lorvira.sunsetiptvbox.callback

import com.google.gson.annotations.SerializedName

/** One element of the player API's get_vod_streams reply. */
class VodStreamsCallback {
    @SerializedName("num")
    var num: String? = null

    @SerializedName("name")
    var name: String? = null

    @SerializedName("stream_type")
    var streamType: String? = null

    @SerializedName("stream_id")
    var streamId: String? = null

    @SerializedName("stream_icon")
    var streamIcon: String? = null

    @SerializedName("rating")
    var rating: String? = null

    @SerializedName("added")
    var added: String? = null

    @SerializedName("is_adult")
    var isAdult: String? = null

    @SerializedName("category_id")
    var categoryId: String? = null

    @SerializedName("container_extension")
    var containerExtension: String? = null

    @SerializedName("direct_source")
    var directSource: String? = null

    @SerializedName("tmdb")
    var tmdb: String? = null

    @SerializedName("genre")
    var genre: String? = null

    @SerializedName("plot")
    var plot: String? = null

    /**
     * Kept as text. The handler's movie reader parses it with toLongOrNull, so a non-numeric value
     * reads back as null.
     */
    @SerializedName("duration_secs")
    var durationSecs: String? = null
}
