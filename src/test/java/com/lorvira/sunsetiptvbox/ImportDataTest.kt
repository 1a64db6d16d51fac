/*
 * Imports the demo playlist with each supported API type and checks the stored tables through a
 * fresh LiveStreamDBHandler. assertDemoAccountStored holds the counts every successful import must
 * reach. It ends by reading the screen the import starts, which must be MultiUserActivity.
 * Importing a second time must leave the same counts. A refused login must store no download
 * status and start nothing.
 */
package com.lorvira.sunsetiptvbox

import android.widget.TextView
import com.lorvira.sunsetiptvbox.TestSupport.context
import com.lorvira.sunsetiptvbox.TestSupport.nextStartedActivity
import com.lorvira.sunsetiptvbox.TestSupport.started
import com.lorvira.sunsetiptvbox.activity.MultiUserActivity
import com.lorvira.sunsetiptvbox.database.LiveStreamDBHandler
import com.lorvira.sunsetiptvbox.utils.AppConst
import com.lorvira.sunsetiptvbox.utils.Common
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ImportDataTest {
    private fun assertDemoAccountStored() {
        val db = LiveStreamDBHandler(context)
        assertEquals(3, db.getAllMovieCategories().size)
        assertEquals(10, db.getMoviesByCategory(null).size)
        assertEquals(4, db.getMoviesByCategory("11").size)
        assertEquals(3, db.getAllSeriesCategories().size)
        assertEquals(5, db.getSeriesByCategory(null).size)
        assertEquals(4, db.allliveCategories!!.size)
        assertEquals(10, db.getStreamsCount("live"))
        // Programmes are counted for the first live stream that has an EPG channel id; it has 30.
        assertEquals(30, db.getProgrammesByChannelID(db.getAllLiveStreams().first { !it.epgChannelId.isNullOrEmpty() }.epgChannelId).size)
        assertEquals(10, db.getRecentMoviesSeriesInfo("movie").size)
        val series = db.getRecentMoviesSeriesInfo("series")
        assertEquals(5, series.size)
        // Every recent series row carries at least one season.
        assertTrue(series.all { (it.seasons ?: 0) > 0 })
        // Every download status row of the current user must be DOWNLOADED.
        assertTrue(db.getdateDBStatus(Common.getUserID(context))!!.all { it.status == AppConst.DOWNLOADED_STATUS })
        assertEquals(MultiUserActivity::class.java.name, started().component!!.className)
    }

    @Test
    fun anXtreamPlaylistImportFillsEveryTableAndReturnsToThePlaylists() {
        TestSupport.importDemoPlaylist(AppConst.TYPE_API)
        assertDemoAccountStored()
    }

    @Test
    fun aOneStreamPlaylistImportFillsEveryTableAndReturnsToThePlaylists() {
        TestSupport.importDemoPlaylist(AppConst.TYPE_ONESTREAM_API)
        assertDemoAccountStored()
    }

    @Test
    fun aReimportReplacesRatherThanDoubles() {
        TestSupport.importDemoPlaylist()
        TestSupport.runImport()
        // Two imports ran. One started screen is taken off here so that the shared check reads the
        // other.
        nextStartedActivity()
        assertDemoAccountStored()
    }

    @Test
    fun aServerThatRefusesLeavesTheStatusNotDownloadedWithItsMessage() {
        // The password "wrong" makes the demo server refuse the login.
        val id = TestSupport.savePlaylist("Demo", "demo", "wrong")
        val activity = TestSupport.runImport().get()
        assertTrue(activity.findViewById<TextView>(R.id.tv_import_status).text.startsWith(context.getString(R.string.import_failed)))
        // Nothing is stored under this playlist's id.
        assertEquals(0, LiveStreamDBHandler(context).getdateDBStatus(id)!!.size)
        assertNull(nextStartedActivity())
    }
}
