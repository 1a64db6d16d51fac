package com.lorvira.sunsetiptvbox.callback

import com.google.gson.annotations.SerializedName

/** The licence panel's DNS reply. */
class GetAppDNSCallback {
    @SerializedName("dns")
    var dns: List<String>? = null

    @SerializedName("sc")
    var sc: String? = null
}
