/*
 * Saves the playlist typed into the form, registering it in the multi-user database unless
 * checkregistration reports it as already registered. It then makes that playlist current by
 * setting the user id, the app type and the login preferences, and moves on to the import screen.
 */
package com.lorvira.sunsetiptvbox.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.RadioGroup
import androidx.appcompat.app.AppCompatActivity
import com.lorvira.sunsetiptvbox.R
import com.lorvira.sunsetiptvbox.database.MultiUserDBHandler
import com.lorvira.sunsetiptvbox.utils.AppConst
import com.lorvira.sunsetiptvbox.utils.Common

/**
 * Adds a playlist: its name, type, username, password and server URL are saved, it becomes the
 * current playlist and its content is imported.
 */
class LoginActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // The handler lives in Common, so it is created here only when no other screen has set it.
        if (Common.multiUserDBHandler == null) {
            Common.multiUserDBHandler = MultiUserDBHandler(applicationContext)
        }
        findViewById<Button>(R.id.btn_add_playlist).setOnClickListener { addPlaylist() }
    }

    private fun text(id: Int) = findViewById<EditText>(id).text.toString().trim()

    private fun addPlaylist() {
        val name = text(R.id.et_playlist_name)
        val username = text(R.id.et_username)
        val password = text(R.id.et_password)
        // Trailing slashes are dropped, so "host/" and "host" are stored and compared as the same
        // URL.
        val serverUrl = text(R.id.et_server_url).trimEnd('/')
        // When no button is checked (id -1), or any other button is, the type falls back to
        // TYPE_API.
        val type = when (findViewById<RadioGroup>(R.id.rg_playlist_type).checkedRadioButtonId) {
            R.id.rb_type_onestream -> AppConst.TYPE_ONESTREAM_API
            R.id.rb_type_codes -> AppConst.TYPE_CODES
            else -> AppConst.TYPE_API
        }
        // The fields are checked after trimming, so a field holding only spaces counts as empty.
        if (name.isEmpty() || username.isEmpty() || password.isEmpty() || serverUrl.isEmpty()) {
            Common.showToast(this, getString(R.string.invalid_details))
            return
        }
        val handler = Common.multiUserDBHandler ?: return
        // A null result is treated as not registered, so the playlist is added.
        if (handler.checkregistration(name, username, password, serverUrl, type, serverUrl) != true) {
            // The icon cycles through "0" to "9" by the number of stored users, so 13 users give
            // "3".
            val icon = (handler.getAllUsers().size % 10).toString()
            handler.addmultiusers(name, username, password, serverUrl, serverUrl, type, icon)
        }
        // When no stored row matches, -1 is set as the user id.
        val userId = handler.getAutoIdLoggedInUser(name, username, password, serverUrl, type, serverUrl) ?: -1
        Common.setUserID(userId, this)
        Common.setCurrentAPPType(type, this)
        getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE).edit()
            .putString(AppConst.LOGIN_PREF_PLAYLIST_NAME, name)
            .putString(AppConst.LOGIN_PREF_USERNAME, username)
            .putString(AppConst.LOGIN_PREF_PASSWORD, password)
            .putString(AppConst.LOGIN_PREF_SERVER_URL_MAG, serverUrl)
            .putString(AppConst.LOGIN_PREF_SERVER_URL, serverUrl)
            .apply()
        Common.showToast(this, getString(R.string.user_added))
        startActivity(Intent(this, ImportDataActivity::class.java))
        // Finishing removes the form from the back stack, so Back from the import screen does not
        // return here.
        finish()
    }
}
