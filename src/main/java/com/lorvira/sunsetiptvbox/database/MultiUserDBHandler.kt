package com.lorvira.sunsetiptvbox.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.lorvira.sunsetiptvbox.model.MultiUserDBModel

/**
 * The saved playlists (one row per playlist user; its auto id is the user id of every row in
 * LiveStreamDBHandler). Text columns store null as "", so they can be matched with parameters.
 * magportal is the server URL the user entered, magportal2 the server's own url (server_info.url).
 */
class MultiUserDBHandler(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE $T_USERS (auto_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, username TEXT, password TEXT, " +
                "magportal TEXT, magportal2 TEXT, type TEXT, playlist_icon TEXT)"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS $T_USERS")
        onCreate(db)
    }

    fun addmultiusers(
        name: String?, username: String?, password: String?, magportal: String?, magportal2: String?,
        type: String?, playlistIcon: String?
    ): Boolean {
        val values = ContentValues().apply {
            put("name", name ?: ""); put("username", username ?: ""); put("password", password ?: "")
            put("magportal", magportal ?: ""); put("magportal2", magportal2 ?: ""); put("type", type ?: "")
            put("playlist_icon", playlistIcon ?: "")
        }
        return writableDatabase.insert(T_USERS, null, values) != -1L
    }

    /**
     * The id of the playlist with these name, credentials and type whose magportal or magportal2
     * is serverUrl; null when there is none.
     */
    fun getAutoIdLoggedInUser(
        name: String?, username: String?, password: String?, serverUrl: String?, type: String?, magportal2: String?
    ): Int? {
        val url = serverUrl ?: ""
        readableDatabase.query(
            T_USERS, arrayOf("auto_id"),
            "name = ? AND username = ? AND password = ? AND type = ? AND (magportal = ? OR magportal2 = ?)",
            arrayOf(name ?: "", username ?: "", password ?: "", type ?: "", url, url),
            null, null, "auto_id DESC", "1"
        ).use { c -> return if (c.moveToFirst()) c.getInt(0) else null }
    }

    /** 1 when the playlist row exists, 0 when it is gone. */
    fun checkUserExists(userId: Int): Int =
        DatabaseUtils.queryNumEntries(readableDatabase, T_USERS, "auto_id = ?", arrayOf(userId.toString())).toInt()

    /** Whether a playlist with these name, credentials, server URL and type is saved already. */
    fun checkregistration(
        name: String?, username: String?, password: String?, magportal: String?, type: String?, magportal2: String?
    ): Boolean? =
        DatabaseUtils.queryNumEntries(
            readableDatabase, T_USERS, "name = ? AND username = ? AND password = ? AND magportal = ? AND type = ?",
            arrayOf(name ?: "", username ?: "", password ?: "", magportal ?: "", type ?: "")
        ) > 0

    fun getAllUsers(): ArrayList<MultiUserDBModel> {
        val list = ArrayList<MultiUserDBModel>()
        readableDatabase.query(T_USERS, null, null, null, null, null, "auto_id").use { c ->
            while (c.moveToNext()) {
                list.add(MultiUserDBModel().apply {
                    id = c.getInt(c.getColumnIndexOrThrow("auto_id"))
                    name = c.text("name"); username = c.text("username"); password = c.text("password")
                    magportal = c.text("magportal"); magportal2 = c.text("magportal2")
                    loggedInUsing = c.text("type"); playlistIcon = c.text("playlist_icon")
                })
            }
        }
        return list
    }

    fun deleteUser(userId: Int): Boolean =
        writableDatabase.delete(T_USERS, "auto_id = ?", arrayOf(userId.toString())) > 0

    private fun Cursor.text(column: String): String? = getString(getColumnIndexOrThrow(column))

    companion object {
        const val DATABASE_NAME = "multi_users.db"
        const val DATABASE_VERSION = 1
        private const val T_USERS = "multi_users"
    }
}
