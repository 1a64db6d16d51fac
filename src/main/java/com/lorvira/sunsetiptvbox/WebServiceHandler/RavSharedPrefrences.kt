/*
 * Keeps two strings in a private preferences file: the auth URL, written by set_authurl, and a
 * salt, which is only read here. Both getters return "" when nothing is stored.
 */
package com.lorvira.sunsetiptvbox.WebServiceHandler

import android.content.Context

/** The licence panel's answers kept between runs: its server list and salt. */
object RavSharedPrefrences {
    private const val PREFS = "ravPrefs"
    private const val KEY_AUTH_URL = "authUrl"
    private const val KEY_SALT = "salt"

    private fun prefs(context: Context) = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    @JvmStatic
    fun set_authurl(context: Context, url: String) {
        // apply() writes to disk in the background, and a get_authurl right after already sees the
        // new value.
        prefs(context).edit().putString(KEY_AUTH_URL, url).apply()
    }

    @JvmStatic
    fun get_authurl(context: Context): String? = prefs(context).getString(KEY_AUTH_URL, "")

    @JvmStatic
    fun get_salt(context: Context): String? = prefs(context).getString(KEY_SALT, "")
}
