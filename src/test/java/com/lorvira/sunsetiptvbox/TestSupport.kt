package com.lorvira.sunsetiptvbox

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.lorvira.sunsetiptvbox.activity.ImportDataActivity
import com.lorvira.sunsetiptvbox.database.MultiUserDBHandler
import com.lorvira.sunsetiptvbox.stubs.server.ProviderServer
import com.lorvira.sunsetiptvbox.utils.AppConst
import com.lorvira.sunsetiptvbox.utils.Common
import java.nio.file.Paths
import java.time.Duration
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog

/** Shared steps of the tests: the provider server stand-in and an imported playlist. */
object TestSupport {
    private var server: ProviderServer? = null

    val context: Context get() = RuntimeEnvironment.getApplication()

    /** Starts the provider server stand-in once per test JVM and points the app's settings at it. */
    fun server(): String {
        val running = server ?: ProviderServer.start(Paths.get("stubs/server/provider-data.json")).also { server = it }
        AppConst.PANEL_BASE_URL = running.baseUrl()
        AppConst.TMDB_IMAGE_BASE_URL_SMALL = running.baseUrl() + "/tmdb/t/p/w185"
        AppConst.TMDB_API_BASE_URL = running.baseUrl() + "/tmdb/3"
        return running.baseUrl()
    }

    /** Saves a playlist as LoginActivity does and makes it the current one. */
    fun savePlaylist(name: String, username: String, password: String, type: String = AppConst.TYPE_API): Int {
        val url = server()
        val db = MultiUserDBHandler(context)
        Common.multiUserDBHandler = db
        db.addmultiusers(name, username, password, url, url, type, "0")
        val id = db.getAutoIdLoggedInUser(name, username, password, url, type, url)!!
        Common.setUserID(id, context)
        Common.setCurrentAPPType(type, context)
        context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE).edit()
            .putString(AppConst.LOGIN_PREF_PLAYLIST_NAME, name)
            .putString(AppConst.LOGIN_PREF_USERNAME, username)
            .putString(AppConst.LOGIN_PREF_PASSWORD, password)
            .putString(AppConst.LOGIN_PREF_SERVER_URL_MAG, url)
            .apply()
        return id
    }

    /** Runs ImportDataActivity for the current playlist until it has started the next screen or failed. */
    fun runImport(): ActivityController<ImportDataActivity> {
        val controller = Robolectric.buildActivity(ImportDataActivity::class.java).setup()
        val activity = controller.get()
        waitUntil { activity.isFinishing || activity.findViewById<android.widget.TextView>(R.id.tv_import_status).text.startsWith(activity.getString(R.string.import_failed)) }
        return controller
    }

    /** Saves and imports the demo account; returns the server's base URL. */
    fun importDemoPlaylist(type: String = AppConst.TYPE_API): String {
        savePlaylist("Demo", "demo", "demo1234", type)
        runImport()
        return server()
    }

    /**
     * Runs the main looper, its clock moving on 50 ms a turn, until the condition holds (background
     * work included), for at most 20 s of real time.
     */
    fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (condition()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    fun nextStartedActivity(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    fun started(): Intent = nextStartedActivity() ?: throw AssertionError("no activity started")

    fun latestPopup(): View = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView

    /** Answers the parental password dialog last shown. */
    fun answerPassword(password: String) {
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        (shadowOf(dialog).view as EditText).setText(password)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { !dialog.isShowing }
    }

    fun useFirebaseStorage() = Common.setAppStoragePreferenceMode(context, AppConst.APP_STORAGE_PREF_MODE_FIREBASE)

    /** `<root>/<this playlist's node>/<parent>/<child>` of the Firebase tree. */
    fun playlistNode(parent: String, child: String): DatabaseReference =
        FirebaseDatabase.getInstance().reference
            .child(Common.getFirebaseRootNodeAddress(context, AppConst.useMD5forFirebaseEncryption))
            .child(parent).child(child)

    /** The keys under that node of the Firebase tree. */
    fun firebaseKeys(parent: String, child: String): Set<String> {
        var ids: Set<String>? = null
        playlistNode(parent, child).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                ids = snapshot.children.mapNotNull { it.key }.toSet()
            }

            override fun onCancelled(error: DatabaseError) {}
        })
        waitUntil { ids != null }
        return ids!!
    }
}
