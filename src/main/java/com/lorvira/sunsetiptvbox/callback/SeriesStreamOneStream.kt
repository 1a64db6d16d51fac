/*
 * Gson fills one series object. addAllSeriesStreamsOneStreamAPI stores it as a series row, mapping
 * id to series_id and cast to cast_names, and reducing backdrop to a single string.
 */
package com.lorvira.sunsetiptvbox.callback

import com.google.gson.annotations.SerializedName

/** One OneStream series; also the "info" of /series/info. backdrop is a URL or a list of URLs. */
class SeriesStreamOneStream {
    @SerializedName("id")
    var id: String? = null

    @SerializedName("num")
    var num: String? = null

    @SerializedName("name")
    var name: String? = null

    @SerializedName("category_id")
    var categoryId: String? = null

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

    @SerializedName("release_date")
    var releaseDate: String? = null

    @SerializedName("last_modified")
    var lastModified: String? = null

    @SerializedName("rating")
    var rating: String? = null

    /**
     * Gson gives a JSON array as a List and a string as a String. The handler keeps the first list
     * element or the string, so ["a","b"] is stored as "a".
     */
    @SerializedName("backdrop")
    var backdrop: Any? = null

    @SerializedName("youtube_trailer")
    var youtubeTrailer: String? = null

    @SerializedName("tmdb_id")
    var tmdbId: String? = null
}
