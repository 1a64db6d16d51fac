/*
 * Exercises the dashboard's search page on the imported demo playlist. It covers the mixed results
 * list, the parental lock on adult-category results, favourites kept in the local database or the
 * Firebase tree, a live result's full guide and the programme search by channel. search sets each
 * test up in a fixed order: import, optional setup before the activity exists, build the
 * dashboard, wait for the adult category ids, open search and type. type waits for a new adapter
 * instance rather than an item count, since each query puts a fresh adapter on the results list.
 * Results are read by position, so the tall screen in @Config leaves room for every row to be
 * bound.
 */
package com.lorvira.sunsetiptvbox

import com.lorvira.sunsetiptvbox.TestSupport.answerPassword
import com.lorvira.sunsetiptvbox.TestSupport.drainStarted
import com.lorvira.sunsetiptvbox.TestSupport.firebaseKeys
import com.lorvira.sunsetiptvbox.TestSupport.item
import com.lorvira.sunsetiptvbox.TestSupport.latestPopup
import com.lorvira.sunsetiptvbox.TestSupport.pressPopupFavourite
import com.lorvira.sunsetiptvbox.TestSupport.started
import com.lorvira.sunsetiptvbox.TestSupport.useFirebaseStorage
import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TableLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorvira.sunsetiptvbox.activity.DashboardTVActivity
import com.lorvira.sunsetiptvbox.activity.MoviesInfoActivity
import com.lorvira.sunsetiptvbox.activity.SeriesInfoActivity
import com.lorvira.sunsetiptvbox.adapter.MasterSearchAdapter
import com.lorvira.sunsetiptvbox.utils.AppConst
import com.lorvira.sunsetiptvbox.utils.Common
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The dashboard's search page: master search, favourites from the results, programme search. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1920dp-h4000dp")
class SearchTest {
    /**
     * A getter, so each use reads TestSupport's context at that moment.
     */
    private val context: Context get() = TestSupport.context

    @Before
    fun resetSharedState() {
        // Runs before every test, because the tests read static fields of AppConst and Common that
        // outlive one activity.
        TestSupport.resetSharedState()
    }

    /** Imports the demo playlist, opens the dashboard's search page (once the lock list is read) and types [query]. */
    private fun search(query: String, beforeStart: () -> Unit = {}): DashboardTVActivity {
        // beforeStart runs after the import and before the activity is built. What it stores, such
        // as the parental password or Firebase mode, is therefore in place when the dashboard
        // starts.
        TestSupport.importDemoPlaylist()
        beforeStart()
        val activity = Robolectric.buildActivity(DashboardTVActivity::class.java).setup().get()
        // The adult category ids must be loaded before typing, because the lock tests depend on
        // adult results being marked.
        TestSupport.waitUntil { AppConst.adultCategoryIDList.isNotEmpty() }
        activity.findViewById<View>(R.id.dashboard_btn_search).performClick()
        type(activity, query)
        // Clears the activities started so far, so started() afterwards returns only those that
        // clicks cause.
        drainStarted()
        return activity
    }

    private fun type(activity: DashboardTVActivity, query: String) {
        // The previous adapter is kept for an identity check. On the first query it may be null,
        // and afterwards a different instance signals that the new results are in.
        val before = results(activity).adapter
        activity.findViewById<EditText>(R.id.search_box).setText(query)
        TestSupport.waitUntil { results(activity).adapter != null && results(activity).adapter !== before }
    }

    private fun results(activity: DashboardTVActivity): RecyclerView = activity.findViewById(R.id.search_rv_results)

    private fun channels(activity: DashboardTVActivity): RecyclerView = activity.findViewById(R.id.search_rv_programme_channels)

    private fun name(view: View) = view.findViewById<TextView>(R.id.tv_movie_name).text.toString()

    private fun star(view: View) = view.findViewById<View>(R.id.iv_add_to_fav).visibility

    /** The results adapter's add-or-remove action, which its popup's favourite check sets. */
    private fun favouriteAction(list: RecyclerView): () -> String = { (list.adapter as MasterSearchAdapter).addOrRemoveFavorite }

    @Test
    fun aWordListsTheMatchingChannelsMovieAndSeriesAndEachOpensItsScreen() {
        val activity = search("night") { Common.setParentalPassword(context, "4321") }
        val list = results(activity)
        // "night" matches two live channels, a movie and a series, listed in this order.
        assertEquals(4, list.adapter!!.itemCount)
        assertEquals(listOf("Late Night One", "Late Night Two", "Midnight Hotel", "Night Shift Diner"), (0..3).map { name(item(list, it)) })
        assertEquals(View.GONE, activity.findViewById<View>(R.id.search_empty).visibility)

        item(list, 3).performClick()
        var intent = started()
        assertEquals(SeriesInfoActivity::class.java.name, intent.component!!.className)
        // The series intent carries its id, name and category as string extras.
        assertEquals("3004", intent.getStringExtra("seriesID"))
        assertEquals("Night Shift Diner", intent.getStringExtra("name"))
        assertEquals("22", intent.getStringExtra("categoryID"))
        // Opening from search records "search" as the point the series screen resumes from.
        assertEquals("search", AppConst.seriesFragmentResumedFrom)

        // Midnight Hotel is in the adult category: it opens after the parental password.
        item(list, 2).performClick()
        // The movie sits in the adult category, so it opens only after the password set before
        // start.
        answerPassword("4321")
        intent = started()
        assertEquals(MoviesInfoActivity::class.java.name, intent.component!!.className)
        assertEquals("2010", intent.getStringExtra("streamID"))
        assertEquals("Midnight Hotel", intent.getStringExtra("title"))
        assertEquals("mkv", intent.getStringExtra("containerExtension"))
        // Opening a movie from search fills Common.vodList with that one movie alone.
        assertEquals(listOf("2010"), Common.vodList!!.map { it?.streamId })
    }

    @Test
    fun aLiveResultStaysShutBehindTheRqFlag() {
        // The app holds no licence that sets MasterSearchAdapter's rq flag: the player is not opened.
        val activity = search("late night")
        val list = results(activity)
        // "late night" matches only the two live channels.
        assertEquals(2, list.adapter!!.itemCount)
        item(list, 0).performClick()
        // Clicking a live result starts nothing.
        assertNull(TestSupport.nextStartedActivity())
    }

    @Test
    fun aLockedResultHidesItsPosterAndOpensOnlyOnTheRightPassword() {
        val activity = search("midnight hotel") { Common.setParentalPassword(context, "4321") }
        val card = item(results(activity), 0)
        // A locked result shows the lock cover and hides its secondary name.
        assertEquals(View.VISIBLE, card.findViewById<View>(R.id.container_lock).visibility)
        assertEquals(View.GONE, card.findViewById<View>(R.id.tv_movie_name_secondary).visibility)
        // The popup's details ask for the password, and open the pressed result.
        card.performLongClick()
        // The popup's details entry goes through the same password check as a click does.
        TestSupport.latestPopup().findViewById<View>(R.id.cl_view_details).performClick()
        answerPassword("4321")
        assertEquals("2010", TestSupport.started().getStringExtra("streamID"))

        card.performClick()
        // A wrong password opens nothing.
        answerPassword("0000")
        assertNull(TestSupport.nextStartedActivity())
    }

    @Test
    fun noMatchShowsTheEmptyState() {
        val activity = search("zebra crossing")
        // With no match, both the results and the programme channels lists are empty.
        assertEquals(0, results(activity).adapter!!.itemCount)
        assertEquals(0, channels(activity).adapter!!.itemCount)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.search_empty).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.search_programmes_title).visibility)

        type(activity, "")
        // An empty query hides the empty state again.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.search_empty).visibility)
    }

    @Test
    fun addingAResultToFavouritesStarsItAndRemovingUnstarsIt() {
        val activity = search("harbour")
        val list = results(activity)
        assertEquals(listOf("Harbour Chase"), (0 until list.adapter!!.itemCount).map { name(item(list, it)) })
        // The star is hidden until the result is a favourite.
        assertEquals(View.GONE, star(item(list, 0)))

        // The popup must offer add_fav here. favouriteAction reads the adapter's action when
        // called, so it sees the value the popup's check set.
        pressPopupFavourite(item(list, 0), R.string.add_fav, favouriteAction(list))
        TestSupport.waitUntil { star(item(list, 0)) == View.VISIBLE }
        // Looks up stream "2001" in category "11" as "vod" for the current user. Exactly that one
        // row is stored.
        val stored = Common.liveStreamDBHandler!!.checkFavourite("2001", "11", "vod", Common.getUserID(context))!!
        assertEquals(listOf("Harbour Chase"), stored.map { it.name })

        // A new search shows the star from the database; the popup now offers the removal.
        type(activity, "harbour chase")
        // The star shows again right after the new search, before any popup action.
        TestSupport.waitUntil { star(item(list, 0)) == View.VISIBLE }
        pressPopupFavourite(item(list, 0), R.string.remove_fav, favouriteAction(list))
        TestSupport.waitUntil { star(item(list, 0)) == View.GONE }
        // Removal deletes the database row, so the same lookup returns an empty list.
        assertTrue(Common.liveStreamDBHandler!!.checkFavourite("2001", "11", "vod", Common.getUserID(context))!!.isEmpty())
    }

    @Test
    fun inFirebaseModeASeriesAddedFromTheResultsIsStarredAndStoredInTheTree() {
        val activity = search("dock street") {
            // Firebase mode is set before the dashboard starts, so its favourites go to the
            // Firebase tree.
            useFirebaseStorage()
        }
        val list = results(activity)
        item(list, 0).performLongClick()
        assertEquals(context.getString(R.string.add_fav), latestPopup().findViewById<TextView>(R.id.tv_add_to_fav).text)
        latestPopup().findViewById<View>(R.id.cl_add_to_fav).performClick()
        TestSupport.waitUntil { star(item(list, 0)) == View.VISIBLE }

        // The series id is stored under the favourites path's series child.
        val ids = firebaseKeys(AppConst.PARENT_PATH_FAV, AppConst.CHILD_PATH_SERIES)
        assertEquals(setOf("3001"), ids)
        // Nothing is written to the local favourites table in this mode.
        assertTrue(Common.liveStreamDBHandler!!.checkFavourite("3001", "21", "series", Common.getUserID(context))!!.isEmpty())
    }

    @Test
    fun aLiveResultShowsItsChannelsFullGuide() {
        val activity = search("world news")
        item(results(activity), 0).performLongClick()
        val popup = latestPopup()
        // For a live result, the details entry reads view_full_epg.
        assertEquals(context.getString(R.string.view_full_epg), popup.findViewById<TextView>(R.id.tv_view_details).text)
        popup.findViewById<View>(R.id.cl_view_details).performClick()
        // The expected rows come from the same database query for the channel's guide id.
        val programmes = Common.liveStreamDBHandler!!.getProgrammesByChannelID("worldnews24.sx")
        val table = latestPopup().findViewById<TableLayout>(R.id.table_layout)
        TestSupport.waitUntil { table.visibility == View.VISIBLE }
        // A header row, then one row per programme.
        assertEquals(programmes.size + 1, table.childCount)
        // Makes sure the table was compared against a long guide, not a near-empty one.
        assertTrue(programmes.size > 20)
        val firstRow = table.getChildAt(1) as android.widget.TableRow
        // In each programme row, the child at index 2 holds the title.
        assertEquals(programmes[0].title, (firstRow.getChildAt(2) as TextView).text.toString())
    }

    @Test
    fun theProgrammeSearchListsTheChannelsAndAClickShowsAChannelsProgrammes() {
        val activity = search("match")
        val channelList = channels(activity)
        // Sport One airs "Match Highlights", Goal TV "Classic Matches".
        assertEquals(listOf("Sport One", "Goal TV"), (0..1).map { name(item(channelList, it)) })
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.search_programmes_title).visibility)
        val programmes = activity.findViewById<LinearLayout>(R.id.search_programmes_list)
        // No programmes are listed until a channel is chosen.
        assertEquals(0, programmes.childCount)

        item(channelList, 1).performClick()
        val expected = Common.liveStreamDBHandler!!.getProgrammesByChannelID("goaltv.sx")
        // The list fills with all of the channel's programmes, not only those matching the query.
        TestSupport.waitUntil { programmes.childCount == expected.size }
        // Each row's text ends with the programme title, and the rows follow the database order.
        assertTrue((programmes.getChildAt(0) as TextView).text.endsWith(expected[0].title!!))
        assertTrue((0 until programmes.childCount).any { (programmes.getChildAt(it) as TextView).text.endsWith("Classic Matches") })
    }
}
