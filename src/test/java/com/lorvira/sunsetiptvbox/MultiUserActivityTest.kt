/*
 * Checks the saved-playlist screen and its database handler. Playlists written through
 * MultiUserDBHandler must appear as tiles in saved order, followed by an "add playlist" tile, each
 * showing its name and API type. A saved playlist must also be found by its fields, known by its
 * id, and gone after deletion.
 */
package com.lorvira.sunsetiptvbox

import com.lorvira.sunsetiptvbox.TestSupport.text
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.lorvira.sunsetiptvbox.activity.MultiUserActivity
import com.lorvira.sunsetiptvbox.database.MultiUserDBHandler
import com.lorvira.sunsetiptvbox.utils.AppConst
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MultiUserActivityTest {
    /**
     * The Robolectric application, used both to open the handler's database and to read strings.
     */
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun savedPlaylistsShowAsTilesWithTheAddTile() {
        val db = MultiUserDBHandler(context)
        db.addmultiusers("Home", "alice", "pw1", "http://127.0.0.1:1", "http://127.0.0.1:1", AppConst.TYPE_API, "0")
        db.addmultiusers("Office", "bob", "pw2", "http://127.0.0.1:2", "http://127.0.0.1:2", AppConst.TYPE_ONESTREAM_API, "1")

        val activity = Robolectric.buildActivity(MultiUserActivity::class.java).setup().get()
        // Runs queued main-thread work so the list is filled before it is measured.
        shadowOf(Looper.getMainLooper()).idle()
        val list = activity.findViewById<RecyclerView>(R.id.rv_playlists)
        // Measuring and laying out the RecyclerView binds its visible rows, so
        // findViewHolderForAdapterPosition returns a holder for each of the three positions.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 1000)

        // Two saved playlists plus the add tile.
        assertEquals(3, list.adapter!!.itemCount)
        val tiles = (0 until 3).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
        assertEquals("Home", text(tiles[0], R.id.tv_profile_name))
        // TYPE_API is shown as "Player API", while TYPE_ONESTREAM_API in the next tile is shown as
        // "1-Stream".
        assertEquals("Player API", text(tiles[0], R.id.tv_title_user_type))
        assertEquals("Office", text(tiles[1], R.id.tv_profile_name))
        assertEquals("1-Stream", text(tiles[1], R.id.tv_title_user_type))
        assertEquals(context.getString(R.string.add_playlist), text(tiles[2], R.id.tv_profile_name))
    }

    @Test
    fun aPlaylistAddedIsFoundByItsIdAndADeletedOneIsGone() {
        val db = MultiUserDBHandler(context)
        db.addmultiusers("Home", "alice", "pw1", "http://h", "http://h", AppConst.TYPE_API, "0")
        // The id is looked up by every field the playlist was saved with and must be positive.
        val id = db.getAutoIdLoggedInUser("Home", "alice", "pw1", "http://h", AppConst.TYPE_API, "http://h")!!
        assertTrue(id > 0)
        // checkUserExists returns 1 while the row exists and 0 after deleteUser. getAllUsers is
        // then empty because this was the only playlist added.
        assertEquals(1, db.checkUserExists(id))
        assertEquals(true, db.checkregistration("Home", "alice", "pw1", "http://h", AppConst.TYPE_API, "http://h"))
        db.deleteUser(id)
        assertEquals(0, db.checkUserExists(id))
        assertEquals(0, db.getAllUsers().size)
    }
}
