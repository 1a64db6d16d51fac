package com.lorvira.sunsetiptvbox.callback

import com.google.gson.annotations.SerializedName

/** The player API's get_series_info reply. episodes maps a season number to its episodes. */
class GetSeriesInfoCallback {
    @SerializedName("seasons")
    var seasons: List<SeriesSeasonCallback>? = null

    @SerializedName("info")
    var info: GetSeriesStreamCallback? = null

    @SerializedName("episodes")
    var episodes: Map<String, List<SeriesEpisodeCallback>>? = null
}
