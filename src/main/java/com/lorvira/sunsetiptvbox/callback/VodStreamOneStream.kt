/*
 * Holds one OneStream movie as Gson reads it, with every value as nullable text.
 * addAllAvailableMoviesOneStreamAPI stores it as a movies row, with id as stream_id and url in the
 * links column.
 */
package com.lorvira.sunsetiptvbox.callback

import com.google.gson.annotations.SerializedName

class VodStreamOneStream {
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

    @SerializedName("rating")
    var rating: String? = null

    @SerializedName("container_extension")
    var containerExtension: String? = null

    @SerializedName("added")
    var added: String? = null

    @SerializedName("tmdb_id")
    var tmdbId: String? = null

    @SerializedName("genre")
    var genre: String? = null

    @SerializedName("plot")
    var plot: String? = null

    /**
     * Stored in the duration column and read back with toLongOrNull, so "5400" gives 5400 and
     * "1:30:00" gives null.
     */
    @SerializedName("duration")
    var duration: String? = null

    @SerializedName("is_adult")
    var isAdult: String? = null

    @SerializedName("url")
    var url: String? = null
}
