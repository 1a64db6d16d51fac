package com.lorvira.sunsetiptvbox.pojo

import com.google.gson.annotations.SerializedName

/** One entry of the "cast" array of a TMDB credits reply. */
class TMDBCastsPojo {
    @SerializedName("name")
    var name: String? = null

    @SerializedName("character")
    var character: String? = null

    @SerializedName("profile_path")
    var profilePath: String? = null
}
