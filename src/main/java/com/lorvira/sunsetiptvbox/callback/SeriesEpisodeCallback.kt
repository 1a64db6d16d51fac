/*
 * Gson maps each episode object, turning its nested info object into Info, and missing keys stay
 * null. Values such as episode_num, season, added and duration_secs are held as text, so sorting
 * or arithmetic on them needs parsing first.
 */
package com.lorvira.sunsetiptvbox.callback

import com.google.gson.annotations.SerializedName

/** One episode of a series-info reply; url is OneStream's, directSource Xtream's. */
class SeriesEpisodeCallback {
    @SerializedName("id")
    var id: String? = null

    @SerializedName("episode_num")
    var episodeNum: String? = null

    @SerializedName("title")
    var title: String? = null

    @SerializedName("container_extension")
    var containerExtension: String? = null

    @SerializedName("season")
    var season: String? = null

    @SerializedName("added")
    var added: String? = null

    @SerializedName("direct_source")
    var directSource: String? = null

    @SerializedName("url")
    var url: String? = null

    @SerializedName("info")
    var info: Info? = null

    class Info {
        @SerializedName("movie_image")
        var movieImage: String? = null

        @SerializedName("plot")
        var plot: String? = null

        /**
         * duration_secs and duration are separate keys, and either may be absent.
         */
        @SerializedName("duration_secs")
        var durationSecs: String? = null

        @SerializedName("duration")
        var duration: String? = null

        @SerializedName("rating")
        var rating: String? = null

        @SerializedName("releasedate")
        var releaseDate: String? = null
    }
}
