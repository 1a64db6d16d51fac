package com.lorvira.sunsetiptvbox.callback

import com.google.gson.annotations.SerializedName

/** One season of a series-info reply (Xtream and OneStream). */
class SeriesSeasonCallback {
    @SerializedName("season_number")
    var seasonNumber: String? = null

    @SerializedName("name")
    var name: String? = null

    @SerializedName("episode_count")
    var episodeCount: String? = null

    @SerializedName("cover")
    var cover: String? = null
}
