/*
 * Gson fills user_info and server_info into the nested classes, and absent keys stay null. Here
 * server_info carries only time_zone, and counts and expire_at arrive as text.
 */
package com.lorvira.sunsetiptvbox.callback

import com.google.gson.annotations.SerializedName

/** OneStream's /user reply. auth may be a number or numeric text. */
class LoginCallbackOneStream {
    @SerializedName("user_info")
    var userInfo: UserInfo? = null

    @SerializedName("server_info")
    var serverInfo: ServerInfo? = null

    class UserInfo {
        @SerializedName("auth")
        var auth: Any? = null

        @SerializedName("status")
        var status: String? = null

        @SerializedName("username")
        var username: String? = null

        @SerializedName("expire_at")
        var expireAt: String? = null

        @SerializedName("active_connections")
        var activeConnections: String? = null

        @SerializedName("created_at")
        var createdAt: String? = null

        @SerializedName("max_connections")
        var maxConnections: String? = null
    }

    class ServerInfo {
        @SerializedName("time_zone")
        var timeZone: String? = null
    }
}
