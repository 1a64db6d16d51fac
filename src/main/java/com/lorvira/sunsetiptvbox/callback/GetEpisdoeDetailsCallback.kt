package com.lorvira.sunsetiptvbox.callback

import com.google.gson.annotations.SerializedName

/**
 * One episode as SeriesEpisodesAdapter shows it (built by its host from a series-info episode).
 * links is the episode's own stream URL if any; duration_sec and elapsed_time are seconds.
 */
class GetEpisdoeDetailsCallback {
    @SerializedName("id")
    var id: String? = null

    @SerializedName("series_id")
    var seriesId: String? = null

    @SerializedName("title")
    var title: String? = null

    @SerializedName("container_extension")
    var containerExtension: String? = null

    @SerializedName("links")
    var links: String? = null

    @SerializedName("movie_image")
    var movieImage: String? = null

    @SerializedName("rating")
    var rating: String? = null

    @SerializedName("plot")
    var desc: String? = null

    @SerializedName("duration")
    var duration: String? = null

    @SerializedName("duration_secs")
    var duration_sec: String? = null

    @SerializedName("elapsed_time")
    var elapsed_time: String? = null
}
