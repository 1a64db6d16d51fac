/*
 * Gson reads the series array from the reply's "series" key; null when absent.
 */
package com.lorvira.sunsetiptvbox.callback

import com.google.gson.annotations.SerializedName

/** OneStream's /series/streams reply. */
class GetSeriesStreamCallbackOneStream {
    @SerializedName("series")
    var seriesStreamsList: List<SeriesStreamOneStream>? = null
}
