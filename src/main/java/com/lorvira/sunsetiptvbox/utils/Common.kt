package com.lorvira.sunsetiptvbox.utils

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.text.InputType
import android.util.TypedValue
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.lifecycle.LifecycleCoroutineScope
import com.lorvira.sunsetiptvbox.R
import com.lorvira.sunsetiptvbox.activity.DashboardTVActivity
import com.lorvira.sunsetiptvbox.activity.SeriesInfoActivity
import com.lorvira.sunsetiptvbox.callback.CustomKeyboardCallbackListener
import com.lorvira.sunsetiptvbox.database.LiveStreamDBHandler
import com.lorvira.sunsetiptvbox.database.MultiUserDBHandler
import com.lorvira.sunsetiptvbox.model.LiveStreamCategoryIdDBModel
import com.lorvira.sunsetiptvbox.model.LiveStreamsDBModel
import com.lorvira.sunsetiptvbox.player.SmartersPlayerIJK
import com.lorvira.sunsetiptvbox.pojo.XMLTVProgrammePojo
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.random.Random
import org.json.JSONObject

/**
 * Shared helpers: the current user and app type, storage mode, theme colours, EPG times, the
 * parental password dialog and the starts of the dashboard and series player.
 */
object Common {
    @JvmField
    var liveStreamDBHandler: LiveStreamDBHandler? = null

    fun getLiveStreamDBHandler(): LiveStreamDBHandler? = liveStreamDBHandler

    /** The shared handler, made on first use. */
    fun getLiveStreamDBHandler(context: Context): LiveStreamDBHandler =
        liveStreamDBHandler ?: LiveStreamDBHandler(context.applicationContext).also { liveStreamDBHandler = it }

    var multiUserDBHandler: MultiUserDBHandler? = null

    var vodList: List<LiveStreamsDBModel?>? = null

    var jsonObj: JSONObject? = null

    // The nonce sent to the licence panel, which its reply must hash back.
    private val randomNumber = Random.nextInt(100000, 999999)

    private const val KEY_USER_ID = "userID"
    private const val KEY_APP_TYPE = "currentAppType"
    private const val KEY_ONESTREAM_TOKEN = "oneStreamToken"
    private const val KEY_STORAGE_MODE = "appStorageMode"
    private const val KEY_PARENTAL_PASSWORD = "parentalPassword"
    private const val KEY_THEME = "theme"
    private const val KEY_THEME_NAME = "themeName"
    private const val KEY_APP_EXIT = "appExit"

    private fun loginPrefs(context: Context) =
        context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)

    private fun settingsPrefs(context: Context) =
        context.getSharedPreferences(AppConst.SETTINGS_SHARED_PREFERENCE, Context.MODE_PRIVATE)

    fun getUserID(context: Context): Int = loginPrefs(context).getInt(KEY_USER_ID, -1)

    fun setUserID(userId: Int, context: Context) {
        loginPrefs(context).edit().putInt(KEY_USER_ID, userId).apply()
    }

    fun getCurrentAPPType(context: Context): String =
        loginPrefs(context).getString(KEY_APP_TYPE, "") ?: ""

    fun setCurrentAPPType(type: String?, context: Context) {
        loginPrefs(context).edit().putString(KEY_APP_TYPE, type).apply()
    }

    fun getOneStreamToken(context: Context): String =
        loginPrefs(context).getString(KEY_ONESTREAM_TOKEN, "") ?: ""

    fun setOneStreamToken(token: String, context: Context) {
        loginPrefs(context).edit().putString(KEY_ONESTREAM_TOKEN, token).apply()
    }

    fun getAppStoragePreferenceMode(context: Context?): String {
        if (context == null) return AppConst.APP_STORAGE_PREF_MODE_LOCAL
        return settingsPrefs(context).getString(KEY_STORAGE_MODE, AppConst.APP_STORAGE_PREF_MODE_LOCAL)
            ?: AppConst.APP_STORAGE_PREF_MODE_LOCAL
    }

    fun isFirebaseStorage(context: Context?): Boolean =
        getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE

    fun setAppStoragePreferenceMode(context: Context, mode: String) {
        settingsPrefs(context).edit().putString(KEY_STORAGE_MODE, mode).apply()
    }

    /** Resolves a colour attribute of the current theme. */
    fun getColorAccordingToTheme(context: Context?, attrResId: Int): Int {
        val typedValue = TypedValue()
        context?.theme?.resolveAttribute(attrResId, typedValue, true)
        return typedValue.data
    }

    fun getNightMode(context: Context?): Boolean {
        val mode = context?.resources?.configuration?.uiMode ?: return false
        return mode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
    }

    /** XMLTV time ("yyyyMMddHHmmss Z") to epoch milliseconds; 0 when it does not parse. */
    fun epgTimeConverter(time: String?, context: Context?): Long {
        return try {
            SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US).parse(time ?: "")?.time ?: 0L
        } catch (e: Exception) {
            0L
        }
    }

    /** The share of the programme from start to end that is still to come, in percent. */
    fun getPercentageLeft(start: Long, end: Long, context: Context?): Int {
        val now = System.currentTimeMillis()
        if (end <= start || now < start || now >= end) return 0
        return ((end - now) * 100 / (end - start)).toInt()
    }

    /** True while the programme from start to end is on air. */
    fun isEventVisible(start: Long, end: Long, context: Context?): Boolean {
        val now = System.currentTimeMillis()
        return now in start until end
    }

    fun findProgrammeListByChannelID(epgChannelID: String?): ArrayList<XMLTVProgrammePojo>? =
        liveStreamDBHandler?.getProgrammesByChannelID(epgChannelID ?: "")

    fun getLiveCategoriesList(): ArrayList<LiveStreamCategoryIdDBModel>? =
        liveStreamDBHandler?.allliveCategories?.filterNotNull()?.let { ArrayList(liveCategoriesHeadRows + it) }

    /**
     * Asks for the parental password; the listener hears submit only when it matches the one set in
     * the parental control settings.
     */
    fun showPasswordDialog(
        context: Context?,
        listener: CustomKeyboardCallbackListener,
        scope: LifecycleCoroutineScope,
    ) {
        if (context == null) return
        val input = EditText(context)
        input.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        AlertDialog.Builder(context)
            .setTitle(R.string.enter_parental_password)
            .setView(input)
            .setPositiveButton(R.string.submit) { _, _ ->
                if (input.text.toString() == getParentalPassword(context)) {
                    listener.onSubmitButtonPressed()
                } else {
                    showToast(context, context.getString(R.string.wrong_parental_password))
                    listener.onCancelButtonPressed()
                }
            }
            .setNegativeButton(R.string.cancel) { _, _ -> listener.onCancelButtonPressed() }
            .show()
    }

    /** The time format chosen in the general settings ("HH:mm" or "hh:mm a"). */
    fun getTimeFormat(context: Context): String =
        settingsPrefs(context).getString(AppConst.LOGIN_PREF_TIME_FORMAT, AppConst.defaultTimeFormat) ?: AppConst.defaultTimeFormat

    fun getParentalPassword(context: Context): String =
        settingsPrefs(context).getString(KEY_PARENTAL_PASSWORD, "") ?: ""

    fun setParentalPassword(context: Context, password: String) {
        settingsPrefs(context).edit().putString(KEY_PARENTAL_PASSWORD, password).apply()
    }

    /** The Firebase node under which this playlist's favourites and recents are kept. */
    fun getFirebaseRootNodeAddress(context: Context, useMD5: Boolean): String {
        val prefs = loginPrefs(context)
        val node = (prefs.getString(AppConst.LOGIN_PREF_USERNAME, "") ?: "") + "_" +
            (prefs.getString(AppConst.LOGIN_PREF_SERVER_URL_MAG, "") ?: "")
        return if (useMD5) md5(node) else node.replace(Regex("[.#$\\[\\]/]"), "_")
    }

    fun isSelectedLocaleRTL(context: Context): Boolean =
        context.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL

    /** Converts a size in dp to pixels. */
    fun convertPixeltoDp(value: Int, context: Context): Int =
        TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            value.toFloat(),
            context.resources.displayMetrics,
        ).toInt()

    fun parseIntZero(value: String?): Int = value?.trim()?.toIntOrNull() ?: 0

    /** Starts the series player on an episode. */
    fun playWithPlayerSeries(
        context: Context,
        a: String,
        episodeID: String,
        type: String,
        containerExtension: String,
        position: String,
        episodeName: String,
        x: String?,
        videoURL: String,
    ) {
        (context as? SeriesInfoActivity)?.recordContinueWatching(episodeID)
        val intent = Intent(context, SmartersPlayerIJK::class.java)
        intent.putExtra("episodeID", episodeID)
        intent.putExtra("type", type)
        intent.putExtra("containerExtension", containerExtension)
        intent.putExtra("position", position)
        intent.putExtra("episodeName", episodeName)
        intent.putExtra("videoURL", videoURL)
        if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    fun setTheme(context: Context, styleResId: Int, themeName: String) {
        settingsPrefs(context).edit().putInt(KEY_THEME, styleResId)
            .putString(KEY_THEME_NAME, themeName).apply()
    }

    /** The theme style chosen in the settings, applied where the activities start. */
    fun getSelectedTheme(context: Context): Int = settingsPrefs(context).getInt(KEY_THEME, R.style.AppTheme)

    fun setAppExitStatus(context: Context, status: Boolean) {
        settingsPrefs(context).edit().putBoolean(KEY_APP_EXIT, status).apply()
    }

    /** Opens the dashboard as the only activity of a new task; works from any context. */
    fun startDashboardAsFreshInstance(context: Context) {
        val intent = Intent(context, DashboardTVActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        context.startActivity(intent)
    }

    fun md5(input: String): String =
        MessageDigest.getInstance("MD5").digest(input.toByteArray())
            .joinToString("") { "%02x".format(it) }

    fun getRandomNumber(): Any = randomNumber

    fun showToast(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    /** Parses the 1-Stream API's "yyyy-MM-dd HH:mm:ss" times; null when it does not parse. */
    fun convertOneStreamDateTimeStringToHumanReadableDate(dateTime: String?): Date? {
        return try {
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(dateTime ?: return null)
        } catch (e: Exception) {
            null
        }
    }

    /** The rows the live page puts before the provider's categories ("All", favourites, recent); set by the dashboard. */
    var liveCategoriesHeadRows: List<LiveStreamCategoryIdDBModel> = emptyList()
}
