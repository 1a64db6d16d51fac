/*
 * Gson fills each property from the JSON key named in its @SerializedName and leaves null any key
 * the reply omits, so every reader must null-check.
 */
package com.lorvira.sunsetiptvbox.callback

import com.google.gson.annotations.SerializedName

/** One element of the player API's get_series reply; also the "info" of get_series_info. */
class GetSeriesStreamCallback {
    @SerializedName("num")
    var num: String? = null

    @SerializedName("name")
    var name: String? = null

    @SerializedName("series_id")
    var seriesId: String? = null

    @SerializedName("cover")
    var cover: String? = null

    @SerializedName("plot")
    var plot: String? = null

    @SerializedName("cast")
    var cast: String? = null

    @SerializedName("director")
    var director: String? = null

    @SerializedName("genre")
    var genre: String? = null

    /**
     * The JSON key is camel-case releaseDate, unlike its snake-case neighbours; parsing depends on
     * the annotation, not on the property name.
     */
    @SerializedName("releaseDate")
    var releaseDate: String? = null

    @SerializedName("last_modified")
    var lastModified: String? = null

    @SerializedName("rating")
    var rating: String? = null

    /**
     * Expected as a JSON array of strings, unlike the other single-value fields.
     */
    @SerializedName("backdrop_path")
    var backdropPath: List<String>? = null

    @SerializedName("youtube_trailer")
    var youtubeTrailer: String? = null

    @SerializedName("episode_run_time")
    var episodeRunTime: String? = null

    @SerializedName("category_id")
    var categoryId: String? = null

    @SerializedName("tmdb")
    var tmdb: String? = null
}
