/*
 * Gson maps the reply's "streams" array; without that key the list stays null.
 */
package com.lorvira.sunsetiptvbox.callback

import com.google.gson.annotations.SerializedName

/** OneStream's /live/streams reply. */
class LiveStreamsCallbackOneStream {
    @SerializedName("streams")
    var liveStreamsList: List<LiveStreamOneStream>? = null
}
