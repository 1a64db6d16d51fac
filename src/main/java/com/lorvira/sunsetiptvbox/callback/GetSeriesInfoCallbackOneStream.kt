package com.lorvira.sunsetiptvbox.callback

import com.google.gson.annotations.SerializedName

/** OneStream's /series/info reply. episodes maps a season number to its episodes. */
class GetSeriesInfoCallbackOneStream {
    @SerializedName("info")
    var info: SeriesStreamOneStream? = null

    @SerializedName("seasons")
    var seasons: List<SeriesSeasonCallback>? = null

    @SerializedName("episodes")
    var episodes: Map<String, List<SeriesEpisodeCallback>>? = null
}
