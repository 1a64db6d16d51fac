/*
 * Gson fills the token from the reply's "token" key, otherwise null.
 */
package com.lorvira.sunsetiptvbox.callback

import com.google.gson.annotations.SerializedName

/** OneStream's POST /token reply. */
class LoginCallbackOneStreamAuthToken {
    @SerializedName("token")
    var authTokenOneStream: String? = null
}
