package com.lorvira.sunsetiptvbox

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.lorvira.sunsetiptvbox.WebServiceHandler.ApiClient
import com.lorvira.sunsetiptvbox.activity.ImportDataActivity
import com.lorvira.sunsetiptvbox.database.MultiUserDBHandler
import com.lorvira.sunsetiptvbox.stubs.server.ProviderServer
import com.lorvira.sunsetiptvbox.utils.AppConst
import com.lorvira.sunsetiptvbox.utils.Common
import java.nio.file.Paths
import java.time.Duration
import org.junit.Assert.assertEquals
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
        waitUntil { activity.isFinishing || activity.findViewById<TextView>(R.id.tv_import_status).text.startsWith(activity.getString(R.string.import_failed)) }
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

    /** Waits until no HTTP call of the app is running, then runs the replies they posted to the main looper. */
    fun finishRequests() {
        waitUntil { ApiClient.client.dispatcher.runningCallsCount() == 0 }
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun nextStartedActivity(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    fun started(): Intent = nextStartedActivity() ?: throw AssertionError("no activity started")

    fun latestPopup(): View = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView

    /** Drops the activities started so far, so that [started] then answers one started afterwards. */
    fun drainStarted() {
        while (nextStartedActivity() != null) Unit
    }

    /**
     * Puts back the app's static state that outlives each test's application: the adult lock list
     * (read again by the next dashboard), the favourites and recents lists, the ids to notify, where
     * the movies and series pages were left from, the shown movie list and the Firebase tree.
     */
    fun resetSharedState() {
        AppConst.adultCategoryIDList.clear()
        AppConst.needToCheckAdultBlockStatus = true
        AppConst.liveFavouritesList.clear()
        AppConst.movieFavouritesList.clear()
        AppConst.seriesFavouritesList.clear()
        AppConst.liveRecentList.clear()
        AppConst.moviesStreamIDsToNotify.clear()
        AppConst.seriesStreamIDsToNotify.clear()
        AppConst.moviesFragmentResumedFrom = ""
        AppConst.seriesFragmentResumedFrom = ""
        Common.vodList = null
        FirebaseDatabase.getInstance().reference.removeValue()
    }

    /** Lays the whole window out again at its size (lists shown or scrolled since the last pass). */
    fun settle(view: View) {
        val root = view.rootView
        root.measure(
            View.MeasureSpec.makeMeasureSpec(root.width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(root.height, View.MeasureSpec.EXACTLY),
        )
        root.layout(0, 0, root.width, root.height)
    }

    /** The item view at [position] of [list], scrolled to and laid out. */
    fun item(list: RecyclerView, position: Int): View {
        list.scrollToPosition(position)
        waitUntil {
            settle(list)
            list.findViewHolderForAdapterPosition(position) != null
        }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Lays the view out at 1200 x 3000 px (the test screen draws no frames) and returns its rows: a RecyclerView's children, else none. */
    fun rowsOf(list: View): List<View> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1200, 3000)
        return (list as? RecyclerView)?.children?.toList() ?: emptyList()
    }

    /** The text shown by the TextView [id] inside [view]. */
    fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /** The row of [list] (laid out by [rowsOf]) whose TextView [id] shows [name]. */
    fun rowNamed(list: RecyclerView, id: Int, name: String) = rowsOf(list).first { text(it, id) == name }

    /**
     * Long-presses [poster] and presses its popup's favourite button once the popup offers [label]
     * (R.string.add_fav or R.string.remove_fav). The popup's layout shows add_fav before the
     * adapter's favourite check has answered: given [action] (the adapter's addOrRemoveFavorite),
     * waits until the check has set it to "add" or "remove" as [label] says, then asserts the label;
     * without it, waits for the label.
     */
    fun pressPopupFavourite(poster: View, label: Int, action: (() -> String)? = null) {
        poster.performLongClick()
        val popup = latestPopup()
        if (action == null) {
            waitUntil { text(popup, R.id.tv_add_to_fav) == context.getString(label) }
        } else {
            val expected = if (label == R.string.add_fav) "add" else "remove"
            waitUntil { action() == expected }
            assertEquals(context.getString(label), popup.findViewById<TextView>(R.id.tv_add_to_fav).text)
        }
        popup.findViewById<View>(R.id.cl_add_to_fav).performClick()
    }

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
