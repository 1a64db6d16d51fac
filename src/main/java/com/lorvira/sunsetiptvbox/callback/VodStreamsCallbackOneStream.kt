/*
 * Gson maps the "streams" array; without that key the list stays null.
 */
package com.lorvira.sunsetiptvbox.callback

import com.google.gson.annotations.SerializedName

/** OneStream's /vod/streams reply. */
class VodStreamsCallbackOneStream {
    @SerializedName("streams")
    var vodStreamsList: List<VodStreamOneStream>? = null
}
