/*
 * Drives the playlists screen under Robolectric and checks the paths a playlist tile can take.
 * These are adding one through the login form and the import, offering an import when nothing is
 * stored, stopping at the status_suspend toast once content is downloaded, and deleting it from
 * the long-press menu. Every test builds the screen through startPlaylists, which lays the list
 * out so view holders exist before tile looks them up. The login outcomes go through
 * loginBehindTheCheck: it first reaches the suspend toast, then calls LoginPresenter directly with
 * the adapter as its view. State passes between steps through shared preferences, the user and
 * stream databases, and the started-activity queue read through TestSupport.
 */
package com.lorvira.sunsetiptvbox

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.Button
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.lorvira.sunsetiptvbox.TestSupport.context
import com.lorvira.sunsetiptvbox.TestSupport.latestPopup
import com.lorvira.sunsetiptvbox.TestSupport.nextStartedActivity
import com.lorvira.sunsetiptvbox.TestSupport.started
import com.lorvira.sunsetiptvbox.TestSupport.waitUntil
import com.lorvira.sunsetiptvbox.activity.DashboardTVActivity
import com.lorvira.sunsetiptvbox.activity.ImportDataActivity
import com.lorvira.sunsetiptvbox.activity.LoginActivity
import com.lorvira.sunsetiptvbox.activity.MultiUserActivity
import com.lorvira.sunsetiptvbox.adapter.MultiUserAdapter
import com.lorvira.sunsetiptvbox.database.LiveStreamDBHandler
import com.lorvira.sunsetiptvbox.database.MultiUserDBHandler
import com.lorvira.sunsetiptvbox.presenter.LoginPresenter
import com.lorvira.sunsetiptvbox.utils.AppConst
import com.lorvira.sunsetiptvbox.utils.Common
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PlaylistsTest {
    /**
     * Builds MultiUserActivity through its full setup, then forces a measure and layout pass on
     * the playlist list. Without that pass the RecyclerView binds no view holders, and the !! in
     * tile would throw.
     */
    private fun startPlaylists(): Pair<MultiUserActivity, RecyclerView> {
        val activity = Robolectric.buildActivity(MultiUserActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rv_playlists)
        // Both specs are 0, which is MeasureSpec UNSPECIFIED, so the list measures to its content.
        // The layout that follows gives it a 1000 by 1000 box to bind rows in.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 1000)
        return activity to list
    }

    /**
     * Returns the clickable container of the row bound at position. It throws a
     * NullPointerException when no view holder is bound there.
     */
    private fun tile(list: RecyclerView, position: Int): View =
        list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById(R.id.cl_container)

    private fun loginPrefs() = context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)

    /**
     * Marks the "movies" import as downloaded, so a tile click takes the downloaded branch instead
     * of offering an import.
     */
    private fun markDownloaded() = LiveStreamDBHandler(context).updateImportStatus("movies", AppConst.DOWNLOADED_STATUS)

    @Test
    fun addingAPlaylistSavesItImportsItAndReturnsToThePlaylistsBehindThePanel() {
        val (_, list) = startPlaylists()
        // With no playlist saved, the first tile is the one that starts LoginActivity. Its intent
        // is read from the started-activity queue below.
        tile(list, 0).performClick()
        // The condition is already true, so the call only gives pending work the turn that
        // waitUntil allows before it checks.
        waitUntil { true }
        val url = TestSupport.server()
        // Builds LoginActivity from the intent the tile click started, so the form sees the same
        // extras as in the app.
        val login = Robolectric.buildActivity(LoginActivity::class.java, nextStartedActivity()).setup().get()
        login.findViewById<EditText>(R.id.et_playlist_name).setText("Home")
        login.findViewById<EditText>(R.id.et_username).setText("demo")
        login.findViewById<EditText>(R.id.et_password).setText("demo1234")
        login.findViewById<EditText>(R.id.et_server_url).setText("$url/")
        login.findViewById<Button>(R.id.btn_add_playlist).performClick()

        // single() fails if the add saved no playlist or more than one.
        val saved = MultiUserDBHandler(context).getAllUsers().single()
        assertEquals("Home", saved.name)
        assertEquals(AppConst.TYPE_API, saved.loggedInUsing)
        assertEquals(url, saved.magportal)
        // Saving also makes the new playlist the current user.
        assertEquals(saved.id, Common.getUserID(context))
        assertEquals(ImportDataActivity::class.java.name, started().component!!.className)

        TestSupport.runImport()
        // After the import finishes, the app returns to the playlists screen.
        assertEquals(MultiUserActivity::class.java.name, started().component!!.className)
        // A second screen is built so the list is read as it stands after the import.
        val (_, playlists) = startPlaylists()
        assertEquals("Home", TestSupport.text(tile(playlists, 0), R.id.tv_profile_name))
        tile(playlists, 0).performClick()
        // An imported playlist's tile ends at the suspend toast and starts nothing.
        waitUntil { ShadowToast.getTextOfLatestToast() == context.getString(R.string.status_suspend) }
        assertNull(nextStartedActivity())
    }

    @Test
    fun aPlaylistWithNoContentOffersToImportIt() {
        TestSupport.savePlaylist("Home", "demo", "demo1234")
        val (_, list) = startPlaylists()
        tile(list, 0).performClick()
        // A playlist with no downloaded content shows the no-content dialog. Its retry button
        // leads to the import.
        waitUntil { ShadowDialog.getLatestDialog() is MultiUserAdapter.CustomDialogNoContentAvailable }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_retry).performClick()
        assertEquals(ImportDataActivity::class.java.name, started().component!!.className)
    }

    @Test
    fun aDownloadedPlaylistStopsAtTheRefusingLicencePanel() {
        TestSupport.savePlaylist("Home", "demo", "demo1234")
        markDownloaded()
        val (_, list) = startPlaylists()
        tile(list, 0).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == context.getString(R.string.status_suspend) }
        assertNull(nextStartedActivity())
    }

    /** Behind the panel check: the login request itself, answered by the provider server stand-in. */
    private fun loginBehindTheCheck(type: String, username: String, password: String): MultiUserActivity {
        // Saves a playlist of the given login type and marks it downloaded, so the tile click
        // stops at the suspend toast. Only after that is the login driven by hand.
        TestSupport.savePlaylist("Home", username, password, type)
        markDownloaded()
        val (activity, list) = startPlaylists()
        tile(list, 0).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == context.getString(R.string.status_suspend) }
        val adapter = list.adapter as MultiUserAdapter
        // The adapter serves as the presenter's view, so the messages the tests wait for are the
        // adapter's own toasts.
        val presenter = LoginPresenter(adapter, activity)
        // TYPE_API goes through validateLogin. Any other type, which here is the one-stream type,
        // goes through the token flow.
        if (type == AppConst.TYPE_API) presenter.validateLogin(username, password)
        else presenter.validateAndGetAuthTokenOneStream(username, password)
        return activity
    }

    @Test
    fun goodCredentialsOpenTheDashboardAndStoreTheAccount() {
        loginBehindTheCheck(AppConst.TYPE_API, "demo", "demo1234")
        waitUntil { nextStartedActivity()?.component?.className == DashboardTVActivity::class.java.name }
        // The stored account fields come from the server's answer for demo: one maximum connection
        // and the UTC zone.
        assertEquals("demo", loginPrefs().getString(AppConst.LOGIN_PREF_USERNAME, ""))
        assertEquals("1", loginPrefs().getString(AppConst.LOGIN_PREF_MAX_CONNECTIONS, ""))
        assertEquals("UTC", loginPrefs().getString(AppConst.LOGIN_PREF_SERVER_TIME_ZONE, ""))
    }

    @Test
    fun anExpiredOrRefusedAccountGetsTheAdaptersMessage() {
        loginBehindTheCheck(AppConst.TYPE_API, "expired", "expired1234")
        // An expired account's toast is invalid_status followed by " Expired".
        waitUntil { ShadowToast.getTextOfLatestToast() == context.getString(R.string.invalid_status) + " Expired" }
        // This second call saves another playlist. A wrong password brings please_check_portal
        // instead of a status message.
        loginBehindTheCheck(AppConst.TYPE_API, "demo", "wrong")
        waitUntil { ShadowToast.getTextOfLatestToast() == context.getString(R.string.please_check_portal) }
        // Neither refusal starts an activity.
        assertNull(nextStartedActivity())
    }

    @Test
    fun aOneStreamAccountLogsInThroughItsToken() {
        loginBehindTheCheck(AppConst.TYPE_ONESTREAM_API, "demo", "demo1234")
        waitUntil { nextStartedActivity()?.component?.className == DashboardTVActivity::class.java.name }
        assertEquals(AppConst.TYPE_ONESTREAM_API, Common.getCurrentAPPType(context))
        // A successful one-stream login leaves a non-empty token stored.
        assertEquals(true, Common.getOneStreamToken(context).isNotEmpty())
    }

    @Test
    fun anExpiredOneStreamAccountGetsTheAdaptersMessage() {
        loginBehindTheCheck(AppConst.TYPE_ONESTREAM_API, "expired", "expired1234")
        waitUntil {
            ShadowToast.getTextOfLatestToast() == context.getString(R.string.your_account_is_invalid_or_has_expired)
        }
        assertNull(nextStartedActivity())
    }

    @Test
    fun deletingAPlaylistRemovesItsTileAndItsContent() {
        // savePlaylist returns the user id that the checks after the deletion look up.
        val id = TestSupport.savePlaylist("Home", "demo", "demo1234")
        markDownloaded()
        val (activity, list) = startPlaylists()
        // A long press opens the tile's popup menu, and clickMenuItem picks the delete entry from
        // it.
        tile(list, 0).performLongClick()
        clickMenuItem(context.getString(R.string.delete_playlist))
        // btn_exit confirms the deletion in the dialog that the menu entry opens.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_exit).performClick()
        // One tile is left once the playlist's own tile is gone.
        waitUntil { list.adapter!!.itemCount == 1 }
        assertEquals(0, Common.multiUserDBHandler!!.checkUserExists(id))
        // The import-status rows of the deleted id are removed as well, so its list is empty.
        assertEquals(0, LiveStreamDBHandler(activity).getdateDBStatus(id)!!.size)
        // The toast joins item_deleted, two spaces and the playlist name.
        assertEquals(context.getString(R.string.item_deleted) + "  Home", ShadowToast.getTextOfLatestToast())
    }

    /** Clicks the item with that title in the menu popup last shown. */
    private fun clickMenuItem(title: String) {
        // Lets the popup show before it is looked up.
        waitUntil { true }
        val list = findList(latestPopup())!!
        // Takes the first adapter position whose item's toString equals title. first throws
        // NoSuchElementException when no item matches.
        val position = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == title }
        // The child at the same index is passed as the clicked view, which assumes the menu's
        // first visible row is item 0.
        list.performItemClick(list.getChildAt(position), position, list.adapter.getItemId(position))
    }

    /**
     * Depth-first search of the view tree that returns the first ListView found, or null. On null,
     * the caller's !! throws.
     */
    private fun findList(view: View): ListView? = when (view) {
        is ListView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findList(view.getChildAt(it)) }
        else -> null
    }
}
