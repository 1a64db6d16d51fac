/*
 * Holds the login reply as Gson reads it. The user_info and server_info objects become the two
 * nested classes, and any key the server leaves out stays null. Apart from auth and the
 * output-format list, every value is kept as text, so exp_date, ports and connection counts must
 * be parsed by whoever reads them.
 */
package com.lorvira.sunsetiptvbox.callback

import com.google.gson.annotations.SerializedName

/** The player API's login reply (player_api.php with username and password only). */
class LoginCallback {
    @SerializedName("user_info")
    var userLoginInfo: UserLoginInfo? = null

    @SerializedName("server_info")
    var serverInfo: ServerInfo? = null

    class UserLoginInfo {
        /**
         * The only numeric field here, so Gson fails on an auth value it cannot read as an
         * integer.
         */
        @SerializedName("auth")
        var auth: Int? = null

        @SerializedName("status")
        var status: String? = null

        @SerializedName("username")
        var username: String? = null

        @SerializedName("password")
        var password: String? = null

        @SerializedName("exp_date")
        var expDate: String? = null

        @SerializedName("is_trial")
        var isTrial: String? = null

        @SerializedName("active_cons")
        var activeCons: String? = null

        @SerializedName("created_at")
        var createdAt: String? = null

        @SerializedName("max_connections")
        var maxConnections: String? = null

        /**
         * A JSON array of format names, left null when the key is absent.
         */
        @SerializedName("allowed_output_formats")
        var allowedOutputFormats: List<String>? = null
    }

    class ServerInfo {
        @SerializedName("url")
        var url: String? = null

        @SerializedName("port")
        var port: String? = null

        @SerializedName("https_port")
        var httpsPort: String? = null

        @SerializedName("rtmp_port")
        var rtmpPort: String? = null

        @SerializedName("server_protocol")
        var serverProtocal: String? = null

        @SerializedName("timezone")
        var timezone: String? = null
    }
}
