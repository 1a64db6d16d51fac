/*
 * Drives the live TV screens under Robolectric against the demo playlist that TestSupport imports
 * and serves. It checks what the dashboard's live page, the live and series players, multi-screen
 * and catch-up show and start. Every test begins with livePage() or importDemoPlaylist(), then
 * acts by clicking rows found by their visible text. Lists, counts, popups and launched intents
 * fill in asynchronously, so most checks poll with TestSupport.waitUntil instead of asserting
 * straight away. Assertions read both the views and the data behind them: the local live stream
 * database, preferences, or the Firebase tree.
 */
package com.lorvira.sunsetiptvbox

import com.lorvira.sunsetiptvbox.TestSupport.answerPassword
import com.lorvira.sunsetiptvbox.TestSupport.drainStarted
import com.lorvira.sunsetiptvbox.TestSupport.firebaseKeys
import com.lorvira.sunsetiptvbox.TestSupport.latestPopup
import com.lorvira.sunsetiptvbox.TestSupport.rowNamed
import com.lorvira.sunsetiptvbox.TestSupport.rowsOf
import com.lorvira.sunsetiptvbox.TestSupport.started
import com.lorvira.sunsetiptvbox.TestSupport.text
import com.lorvira.sunsetiptvbox.TestSupport.useFirebaseStorage
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import android.widget.VideoView
import androidx.core.view.children
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.lorvira.sunsetiptvbox.WebServiceHandler.ApiClient
import com.lorvira.sunsetiptvbox.activity.CatchUpActivity
import com.lorvira.sunsetiptvbox.activity.DashboardTVActivity
import com.lorvira.sunsetiptvbox.activity.LiveTVChannelPlayerActivityIJK
import com.lorvira.sunsetiptvbox.activity.MultiScreenIJKActivity
import com.lorvira.sunsetiptvbox.adapter.PlayerLiveAllDataLeftSideCategoriesAdapter
import com.lorvira.sunsetiptvbox.fragment.TVArchiveFragment
import com.lorvira.sunsetiptvbox.player.SmartersPlayerIJK
import com.lorvira.sunsetiptvbox.utils.AppConst
import com.lorvira.sunsetiptvbox.utils.Common
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/** Live TV: the dashboard's live page, the live and series players, multi-screen and catch-up. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1920dp-h1080dp-land")
class LiveTVTest {
    /**
     * A getter, not a stored value, so every read goes to TestSupport.context at the moment of
     * use.
     */
    private val context: Context get() = TestSupport.context

    /**
     * Runs before every test so that favourites, recents, preferences or launches left by an
     * earlier test cannot change the counts and lists the next one expects, such as "Favourites"
     * and "Recently watched" starting at "0".
     */
    @Before
    fun resetSharedState() {
        TestSupport.resetSharedState()
    }

    /**
     * Points at the same preferences file the app reads its settings from. The m3u8 test writes
     * the allowed format here, and the series test reads the chosen subtitle size back from it.
     */
    private fun settings() = context.getSharedPreferences(AppConst.SETTINGS_SHARED_PREFERENCE, Context.MODE_PRIVATE)

    /**
     * Labels come from each adapter item's toString(), in adapter order, whether or not a row is
     * laid out. For catch-up programmes that text has two spaces before the title, which the
     * catch-up test splits on.
     */
    private fun items(list: ListView) = (0 until list.adapter.count).map { list.adapter.getItem(it).toString() }

    /**
     * Read from Robolectric's shadow of the VideoView. It stays null while nothing has been set,
     * which the multi-screen test relies on for the screen it did not use.
     */
    private fun videoURI(video: VideoView) = shadowOf(video).videoURIString

    /** Imports the demo playlist, opens the dashboard and its live page ("All" shown). */
    private fun livePage(): ActivityController<DashboardTVActivity> {
        TestSupport.importDemoPlaylist()
        // Runs between the import and the dashboard so that later calls to started() and
        // nextStartedActivity() see launches caused by the page's clicks rather than by the
        // import.
        drainStarted()
        val controller = Robolectric.buildActivity(DashboardTVActivity::class.java).setup()
        controller.get().findViewById<View>(R.id.dashboard_btn_live_tv).performClick()
        // Ten rows means the "All" category has loaded every demo channel. Tests that open another
        // category then wait on that category's own count through openCategory.
        TestSupport.waitUntil { channels(controller.get()).size == 10 }
        return controller
    }

    /** Category name to the count shown, once the favourites and recent counts are read. */
    private fun categories(activity: DashboardTVActivity): Map<String, String> {
        // Reassigned on every poll, so the map built below uses the same snapshot that passed the
        // visibility check.
        var rows = emptyList<View>()
        TestSupport.waitUntil {
            rows = rowsOf(activity.findViewById(R.id.live_rv_categories))
            rows.all { it.findViewById<View>(R.id.tv_category_count).visibility == View.VISIBLE }
        }
        // associate keeps insertion order, so toList() yields the categories in screen order and
        // can be compared to an ordered list. trim() drops padding around the count text. A
        // repeated category name would keep only its last count.
        return rows.associate { text(it, R.id.tv_category_name) to text(it, R.id.tv_category_count).trim() }
    }

    /**
     * Names in on-screen order, taken only from the rows rowsOf returns.
     */
    private fun channels(activity: DashboardTVActivity) = rowsOf(activity.findViewById(R.id.live_rv_channels)).map { text(it, R.id.tv_channel_name) }

    /**
     * Returns the cl_live_channel container inside the row, because that is the view the tests
     * click and long-press, not the row itself.
     */
    private fun channelRow(activity: DashboardTVActivity, name: String) =
        rowNamed(activity.findViewById(R.id.live_rv_channels), R.id.tv_channel_name, name).findViewById<View>(R.id.cl_live_channel)

    private fun openCategory(activity: DashboardTVActivity, name: String, channelCount: Int) {
        rowNamed(activity.findViewById(R.id.live_rv_categories), R.id.tv_category_name, name).findViewById<View>(R.id.cl_live_category).performClick()
        // Waits on the count and on the empty-state view together. With a count of 0 the call
        // returns only once "no channel found" is shown; with any other count, only once it is
        // hidden. For example, openCategory(activity, "Favourites", 1) needs exactly one row and a
        // hidden empty view.
        TestSupport.waitUntil { channels(activity).size == channelCount && activity.findViewById<View>(R.id.live_tv_no_channel_found).isShown == (channelCount == 0) }
    }

    /** Long-presses the channel and returns its popup's content once the favourite state is read. */
    private fun channelPopup(activity: DashboardTVActivity, name: String): View {
        channelRow(activity, name).performLongClick()
        val popup = latestPopup()
        TestSupport.waitUntil { text(popup, R.id.tv_add_to_fav).isNotEmpty() }
        return popup
    }

    /**
     * Builds the player with the same extras a dashboard click puts in its intent, using the demo
     * credentials in both URLs. It returns the activity after create, start and resume, so
     * playback has already begun.
     */
    private fun livePlayer(base: String, streamID: String, name: String, categoryID: String) =
        Robolectric.buildActivity(
            LiveTVChannelPlayerActivityIJK::class.java,
            Intent(context, LiveTVChannelPlayerActivityIJK::class.java)
                .putExtra("streamID", streamID).putExtra("channel_name", name).putExtra("categoryID", categoryID)
                .putExtra("m3u8_link", "$base/live/demo/demo1234/$streamID.m3u8")
                .putExtra("ts_link", "$base/live/demo/demo1234/$streamID.ts"),
        ).setup().get()

    /**
     * "All" shows 10, the sum of News 3, Sports 3, Kids 2 and Adult 2. Favourites and recents
     * start at 0 after the reset. Goal TV's programme may be any of three titles because which one
     * is on air depends on the clock, while Racing Live has no guide entries.
     */
    @Test
    fun theLivePageListsTheCategoriesWithTheirCountsAndACategorysChannelsWithTheirProgrammes() {
        val activity = livePage().get()
        val shown = listOf("All" to "10", "Favourites" to "0", "Recently watched" to "0", "News" to "3", "Sports" to "3", "Kids" to "2", "Adult" to "2")
        assertEquals(shown, categories(activity).toList())

        openCategory(activity, "Sports", 3)
        assertEquals(listOf("Sport One", "Goal TV", "Racing Live"), channels(activity))
        val list = activity.findViewById<RecyclerView>(R.id.live_rv_channels)
        assertTrue(text(rowNamed(list, R.id.tv_channel_name, "Goal TV"), R.id.tv_program_info) in setOf("Goal of the Day", "Classic Matches", "Transfer Talk"))
        assertEquals(activity.getString(R.string.no_program_found), text(rowNamed(list, R.id.tv_channel_name, "Racing Live"), R.id.tv_program_info))

        // The same categories drawn as the player's list.
        activity.findViewById<RecyclerView>(R.id.live_rv_categories).adapter =
            PlayerLiveAllDataLeftSideCategoriesAdapter(activity, "0", "player", null, Common.liveStreamDBHandler, activity.lifecycleScope)
        // Swaps in the player's category adapter on the same RecyclerView. categories() then reads
        // its rows through the same view ids and must find identical names, counts and order.
        assertEquals(shown, categories(activity).toList())
    }

    @Test
    fun theAdultCategoryIsLockedAndShowsItsChannelsOnlyForTheParentalPassword() {
        // The parental password is set before the page is built, so the Adult row shows its lock
        // icon from the start.
        Common.setParentalPassword(context, "1234")
        val activity = livePage().get()
        val adult = { rowNamed(activity.findViewById(R.id.live_rv_categories), R.id.tv_category_name, "Adult") }
        assertEquals(View.VISIBLE, adult().findViewById<View>(R.id.iv_lock_icon).visibility)

        adult().findViewById<View>(R.id.cl_live_category).performClick()
        answerPassword("0000")
        // A wrong password leaves the page on "All" with its 10 channels.
        assertEquals(10, channels(activity).size)

        adult().findViewById<View>(R.id.cl_live_category).performClick()
        answerPassword("1234")
        // Only the matching password replaces the list with Adult's two channels, and they arrive
        // asynchronously.
        TestSupport.waitUntil { channels(activity) == listOf("Late Night One", "Late Night Two") }
    }

    @Test
    fun aChannelClickStartsThePlayerWithItsURLAndThePlayedChannelJoinsRecentlyWatched() {
        val dashboard = livePage()
        val activity = dashboard.get()
        // The test server's base URL, against which the expected ts and m3u8 links are built.
        val base = TestSupport.server()
        openCategory(activity, "Sports", 3)
        channelRow(activity, "Goal TV").performClick()

        val intent = started()
        assertEquals(LiveTVChannelPlayerActivityIJK::class.java.name, intent.component!!.className)
        assertEquals("1005", intent.getStringExtra("streamID"))
        assertEquals("$base/live/demo/demo1234/1005.ts", intent.getStringExtra("ts_link"))
        assertEquals("$base/live/demo/demo1234/1005.m3u8", intent.getStringExtra("m3u8_link"))

        // Setting up the player from the captured intent is what records the play. Pausing and
        // resuming the dashboard then lets it re-read the "Recently watched" count.
        Robolectric.buildActivity(LiveTVChannelPlayerActivityIJK::class.java, intent).setup()
        dashboard.pause().resume()
        TestSupport.waitUntil { categories(activity)["Recently watched"] == "1" }
        openCategory(activity, "Recently watched", 1)
        assertEquals(listOf("Goal TV"), channels(activity))

        // Removes the channel through its popup, then switches to Sports so the categories are
        // drawn again. The count must fall back to "0" on screen and in the database.
        channelPopup(activity, "Goal TV").findViewById<View>(R.id.cl_remove_continue_watching).performClick()
        openCategory(activity, "Sports", 3)
        assertEquals("0", categories(activity)["Recently watched"])
        assertEquals(0, Common.liveStreamDBHandler!!.liveRecentlyWatchedCount())
    }

    @Test
    fun inFirebaseModeAPlayedChannelIsRecordedInThePlaylistsTreeAndTheRecentRowReadsItFromThere() {
        // In Firebase mode the play is stored under the recent/live path, keyed by stream id; 1007
        // is Cartoon Corner. The local recently-watched table stays empty, so after the resume the
        // row's count of 1 can only come from the Firebase tree.
        useFirebaseStorage()
        val dashboard = livePage()
        val activity = dashboard.get()
        openCategory(activity, "Kids", 2)
        channelRow(activity, "Cartoon Corner").performClick()
        Robolectric.buildActivity(LiveTVChannelPlayerActivityIJK::class.java, TestSupport.nextStartedActivity()).setup()

        assertEquals(setOf("1007"), firebaseKeys(AppConst.PARENT_PATH_RECENT, AppConst.CHILD_PATH_LIVE))
        assertEquals(0, Common.liveStreamDBHandler!!.liveRecentlyWatchedCount())

        dashboard.pause().resume()
        TestSupport.waitUntil { categories(activity)["Recently watched"] == "1" }
        openCategory(activity, "Recently watched", 1)
        assertEquals(listOf("Cartoon Corner"), channels(activity))
    }

    @Test
    fun addingAndRemovingAFavouriteUpdatesTheFavouritesRow() {
        val activity = livePage().get()
        // City Report has no logo; its popup opens all the same.
        Common.liveStreamDBHandler!!.writableDatabase.execSQL("UPDATE live_streams SET stream_icon = NULL WHERE stream_id = ?", arrayOf("1002"))
        openCategory(activity, "News", 3)
        val popup = channelPopup(activity, "City Report")
        // The popup label reads add_fav while the channel is not a favourite and remove_fav once
        // it is, as checked after adding.
        assertEquals(activity.getString(R.string.add_fav), text(popup, R.id.tv_add_to_fav))
        popup.findViewById<View>(R.id.cl_add_to_fav).performClick()
        TestSupport.waitUntil { categories(activity)["Favourites"] == "1" }

        openCategory(activity, "Favourites", 1)
        assertEquals(listOf("City Report"), channels(activity))
        val again = channelPopup(activity, "City Report")
        assertEquals(activity.getString(R.string.remove_fav), text(again, R.id.tv_add_to_fav))
        again.findViewById<View>(R.id.cl_add_to_fav).performClick()

        // Removing the only favourite while Favourites is open empties the visible list and shows
        // the empty state. The count then drops to "0", and the database keeps no favourite ids.
        TestSupport.waitUntil { channels(activity).isEmpty() && activity.findViewById<View>(R.id.live_tv_no_channel_found).isShown }
        TestSupport.waitUntil { categories(activity)["Favourites"] == "0" }
        assertTrue(Common.liveStreamDBHandler!!.getFavouriteLiveStreamsByID().isEmpty())
    }

    @Test
    fun theFullEPGListsTheChannelsProgrammesAndMarksTheOneOnAir() {
        val activity = livePage().get()
        openCategory(activity, "News", 3)
        channelPopup(activity, "World News 24").findViewById<View>(R.id.cl_view_epg).performClick()
        // The EPG opens as a further popup, which latestPopup() returns. The table's first child
        // is a header, so the wait is for more than one child.
        val dialog = latestPopup()
        val table = dialog.findViewById<TableLayout>(R.id.table_layout)
        TestSupport.waitUntil { table.childCount > 1 }
        assertEquals("World News 24", text(dialog, R.id.channel_name))

        // drop(1) skips the header row. Each programme's title is the first TextView inside the
        // third cell's LinearLayout.
        val rows = table.children.drop(1).map { it as TableRow }.toList()
        fun title(row: TableRow) = ((row.getChildAt(2) as LinearLayout).getChildAt(0) as TextView).text.toString()
        // Guide entries are read straight from the database by EPG channel id, and the table must
        // list their titles in the same order.
        val guide = Common.liveStreamDBHandler!!.getProgrammesByChannelID("worldnews24.sx")
        assertEquals(guide.map { it.title }, rows.map { title(it) })
        // The on-air row is recognised by the drawable its background was created from, and
        // exactly one row may carry it.
        val onAir = rows.filter { shadowOf(it.background).createdFromResId == R.drawable.selector_new_table_row_currently_ongoing_program }
        assertEquals(1, onAir.size)
        val now = System.currentTimeMillis()
        // The on-air entry is the first whose converted start is at or before now and whose stop
        // is after now. The stop bound is exclusive, so a programme running 10:00 to 11:00 counts
        // at 10:30 but not at 11:00.
        val expected = guide.first { Common.epgTimeConverter(it.start, null) <= now && now < Common.epgTimeConverter(it.stop, null) }
        assertEquals(expected.title, title(onAir[0]))
    }

    @Test
    fun theFiltersFindAChannelOrCategoryByPartOfItsNameAndShowTheEmptyStateForNone() {
        val activity = livePage().get()
        val channelSearch = activity.findViewById<EditText>(R.id.live_et_search_channels)
        // "NEWS" in capitals still finds World News 24, so matching ignores case and looks inside
        // names. City Report and Business Daily do not contain it.
        channelSearch.setText("NEWS")
        TestSupport.waitUntil { channels(activity) == listOf("World News 24") }
        channelSearch.setText("zzz")
        TestSupport.waitUntil { channels(activity).isEmpty() && activity.findViewById<View>(R.id.live_tv_no_channel_found).isShown }
        // Clearing the text restores all 10 channels and must hide the empty state again.
        channelSearch.setText("")
        TestSupport.waitUntil { channels(activity).size == 10 && !activity.findViewById<View>(R.id.live_tv_no_channel_found).isShown }

        val categorySearch = activity.findViewById<EditText>(R.id.live_et_search_categories)
        // A fragment from the middle of a name, "spo", narrows the categories to Sports alone.
        // "zzz" then shows the category empty state.
        categorySearch.setText("spo")
        TestSupport.waitUntil { rowsOf(activity.findViewById(R.id.live_rv_categories)).map { text(it, R.id.tv_category_name) } == listOf("Sports") }
        categorySearch.setText("zzz")
        TestSupport.waitUntil { activity.findViewById<View>(R.id.live_tv_no_category_found).isShown }
    }

    @Test
    fun thePlayerPlaysItsChannelAndSwitchesChannelFromItsList() {
        val base = TestSupport.importDemoPlaylist()
        // Category "1" holds the News channels, which the player's list shows in that order.
        val player = livePlayer(base, "1001", "World News 24", "1")
        val video = player.findViewById<VideoView>(R.id.live_player_video_view)
        // With no format setting the player plays the ts link, not the m3u8 one.
        assertEquals("$base/live/demo/demo1234/1001.ts", videoURI(video))

        val list = player.findViewById<RecyclerView>(R.id.live_player_rv_channels)
        assertEquals(listOf("World News 24", "City Report", "Business Daily"), rowsOf(list).map { text(it, R.id.tv_channel_name) })
        rowNamed(list, R.id.tv_channel_name, "City Report").findViewById<View>(R.id.cl_live_channel).performClick()

        assertEquals("$base/live/demo/demo1234/1002.ts", videoURI(video))
        assertEquals("City Report", text(player.window.decorView, R.id.live_player_channel_name))
        assertEquals("1002", player.selectedChannelStreamID)
        // Both the channel the player opened with and the one switched to are stored as recently
        // watched.
        assertEquals(setOf("1001", "1002"), Common.liveStreamDBHandler!!.getLiveRecentlyWatched().map { it.streamId }.toSet())
    }

    @Test
    fun thePlayerPlaysTheM3u8LinkWhenThePlayerSettingsChooseThatFormat() {
        val base = TestSupport.importDemoPlaylist()
        // commit() writes synchronously, so the setting is in place before the player reads it at
        // start.
        settings().edit().putString(AppConst.LOGIN_PREF_ALLOWED_FORMAT, "m3u8").commit()
        val player = livePlayer(base, "1004", "Sport One", "2")
        assertEquals("$base/live/demo/demo1234/1004.m3u8", videoURI(player.findViewById(R.id.live_player_video_view)))
    }

    @Test
    fun theSeriesPlayerPlaysTheEpisodeAndKeepsTheChosenSubtitleSize() {
        val base = TestSupport.importDemoPlaylist()
        // An empty videoURL makes the player build the address itself from the episode id and
        // container extension, giving base/series/demo/demo1234/4001.mp4.
        val player = Robolectric.buildActivity(
            SmartersPlayerIJK::class.java,
            Intent(context, SmartersPlayerIJK::class.java).putExtra("episodeID", "4001").putExtra("type", "series")
                .putExtra("containerExtension", "mp4").putExtra("episodeName", "The Night Ferry").putExtra("videoURL", ""),
        ).setup().get()
        assertEquals("$base/series/demo/demo1234/4001.mp4", videoURI(player.findViewById(R.id.series_player_video_view)))
        assertEquals("The Night Ferry", text(player.window.decorView, R.id.series_player_title))

        // Opens the size list. Picking "20" stores it under subtitleFontSize, hides the list and
        // relabels the button.
        player.findViewById<View>(R.id.series_player_btn_font_size).performClick()
        val sizes = player.findViewById<RecyclerView>(R.id.series_player_rv_font_sizes)
        rowNamed(sizes, R.id.tv_name, "20").findViewById<View>(R.id.cl_device_list).performClick()

        assertEquals("20", settings().getString("subtitleFontSize", null))
        assertEquals(View.GONE, sizes.visibility)
        assertEquals(player.getString(R.string.player_subtitle_size, "20"), player.findViewById<Button>(R.id.series_player_btn_font_size).text)
    }

    @Test
    fun multiScreenPlaysAChannelOfTheChosenCategoryInTheSelectedScreen() {
        val base = TestSupport.importDemoPlaylist()
        val activity = Robolectric.buildActivity(MultiScreenIJKActivity::class.java).setup().get()
        val categories = activity.findViewById<RecyclerView>(R.id.multi_screen_rv_categories)
        // Unlike the dashboard, multi-screen lists no "Recently watched" category.
        assertEquals(listOf("All", "Favourites", "News", "Sports", "Kids", "Adult"), rowsOf(categories).map { text(it, R.id.tv_category_name) })

        rowNamed(categories, R.id.tv_category_name, "Sports").findViewById<View>(R.id.cl_live_category).performClick()
        val channels = activity.findViewById<ListView>(R.id.multi_screen_lv_channels)
        assertEquals(listOf("Sport One", "Goal TV", "Racing Live"), items(channels))

        // Screen 2 is selected before a channel is picked. Position 1 in Sports is Goal TV, stream
        // 1005, and only screen 2 gets its URL while screen 1 keeps a null URI.
        activity.findViewById<View>(R.id.multi_screen_2).performClick()
        channels.performItemClick(null, 1, 0)
        assertEquals("$base/live/demo/demo1234/1005.ts", videoURI(activity.findViewById(R.id.multi_screen_video_2)))
        assertEquals("Goal TV", text(activity.window.decorView, R.id.multi_screen_name_2))
        assertNull(videoURI(activity.findViewById(R.id.multi_screen_video_1)))

        rowNamed(categories, R.id.tv_category_name, "Favourites").findViewById<View>(R.id.cl_live_category).performClick()
        // Favourites is empty after the reset, so the multi-screen empty label shows.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.multi_screen_tv_no_channels).visibility)
    }

    @Test
    fun catchUpListsTheArchiveChannelsAndPlaysAPastProgrammeFromTheServersArchive() {
        val base = TestSupport.importDemoPlaylist()
        val activity = Robolectric.buildActivity(CatchUpActivity::class.java).setup().get()
        val categories = activity.findViewById<RecyclerView>(R.id.catch_up_rv_categories)
        val rows = rowsOf(categories)
        // Only categories with archive channels appear, with their archive counts: News 2, Sports
        // 1, Kids 1.
        assertEquals(listOf("News", "Sports", "Kids"), rows.map { text(it, R.id.tv_category_name) })
        assertEquals(listOf("2", "1", "1"), rows.map { text(it, R.id.tv_category_count) })

        rowNamed(categories, R.id.tv_category_name, "News").findViewById<View>(R.id.cl_live_category).performClick()
        val channels = activity.findViewById<ListView>(R.id.catch_up_lv_channels)
        assertEquals(listOf("World News 24", "City Report"), items(channels))

        channels.performItemClick(null, 0, 0)
        // The returned rows are discarded. The wait below is what confirms that a
        // TVArchiveFragment page exists with its view created.
        rowsOf(activity.findViewById<ViewPager2>(R.id.catch_up_view_pager))
        TestSupport.waitUntil { activity.supportFragmentManager.fragments.any { it is TVArchiveFragment && it.view != null } }
        val page = activity.supportFragmentManager.fragments.first { it is TVArchiveFragment }.requireView()
        val programmes = items(page.findViewById(R.id.tv_archive_lv_programmes))
        // Each label's title follows two spaces, and every title must be one of World News 24's
        // guide titles. The list is passed as the failure message so a mismatch shows what was
        // listed.
        assertTrue(programmes.toString(), programmes.isNotEmpty() && programmes.all { it.substringAfter("  ") in setOf("Morning Headlines", "World Report", "Weather Watch", "Evening Bulletin") })

        drainStarted()
        page.findViewById<ListView>(R.id.tv_archive_lv_programmes).performItemClick(null, 0, 0)
        var started: Intent? = null
        // Polls because the launch happens asynchronously. The first non-null intent is kept in
        // started.
        TestSupport.waitUntil { TestSupport.nextStartedActivity()?.also { started = it } != null }
        assertEquals(SmartersPlayerIJK::class.java.name, started!!.component!!.className)
        val url = started!!.getStringExtra("videoURL")!!
        // \Q and \E quote the base URL so its dots and colons match literally. The rest requires
        // the timeshift path, the demo credentials, 60, a start written as YYYY-MM-DD:HH-00 on the
        // hour, and stream 1001 with a .ts extension.
        assertTrue(url, Regex("\\Q$base\\E/timeshift/demo/demo1234/60/\\d{4}-\\d\\d-\\d\\d:\\d\\d-00/1001\\.ts").matches(url))
        // Requests the built archive URL from the test server. Beyond the URL's shape, the only
        // check is that this call returns without throwing.
        ApiClient.execute(ApiClient.get(url.toHttpUrl()))
    }
}
