/*
 * Robolectric tests of ViewAllVODActivity. Each test imports the demo playlist from the local
 * provider server, then seeds favourites, storage mode or the adult lock through beforeStart, and
 * opens the activity with category id, name and type extras. The checks read the grid RecyclerView
 * one poster at a time, plus the search field, the empty-state view, the intents that clicks
 * start, and the static lists in AppConst and Common. The order matters: import first, then
 * seeding, then launch, so the first bind of the grid already sees the seeded state.
 */
package com.lorvira.sunsetiptvbox

import com.lorvira.sunsetiptvbox.TestSupport.answerPassword
import com.lorvira.sunsetiptvbox.TestSupport.drainStarted
import com.lorvira.sunsetiptvbox.TestSupport.firebaseKeys
import com.lorvira.sunsetiptvbox.TestSupport.item
import com.lorvira.sunsetiptvbox.TestSupport.playlistNode
import com.lorvira.sunsetiptvbox.TestSupport.pressPopupFavourite
import com.lorvira.sunsetiptvbox.TestSupport.settle
import com.lorvira.sunsetiptvbox.TestSupport.started
import com.lorvira.sunsetiptvbox.TestSupport.text
import com.lorvira.sunsetiptvbox.TestSupport.useFirebaseStorage
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorvira.sunsetiptvbox.activity.MoviesInfoActivity
import com.lorvira.sunsetiptvbox.activity.SeriesInfoActivity
import com.lorvira.sunsetiptvbox.activity.ViewAllVODActivity
import com.lorvira.sunsetiptvbox.adapter.AllMoviesAdapter
import com.lorvira.sunsetiptvbox.model.AdultBlockContentModel
import com.lorvira.sunsetiptvbox.model.FavouriteDBModel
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/** "View all": one category's movies or series, its filter, favourites, adult lock and clicks. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1920dp-h4000dp")
class ViewAllVODTest {
    private val context: Context get() = TestSupport.context

    /**
     * AppConst and Common keep static state across tests. Without this reset, a favourite or lock
     * left by an earlier test would mark or lock posters here.
     */
    @Before
    fun resetSharedState() {
        TestSupport.resetSharedState()
    }

    /** Imports the demo playlist, runs [beforeStart], then opens "view all" as the dashboard does. */
    private fun viewAll(
        categoryID: String?, type: String, appType: String = AppConst.TYPE_API, beforeStart: () -> Unit = {},
    ): ActivityController<ViewAllVODActivity> {
        // The import fixes the playlist's app type; under TYPE_ONESTREAM_API the movie click sends
        // the stream's links as the url.
        TestSupport.importDemoPlaylist(appType)
        // Runs after the import, so seeded rows carry the saved playlist's user id, and before the
        // activity exists, so the first bind sees them.
        beforeStart()
        // The import itself started the next screen; dropping that intent makes started() answer
        // only what a poster click opens.
        drainStarted()
        val intent = Intent(context, ViewAllVODActivity::class.java)
            .putExtra(ViewAllVODActivity.EXTRA_CATEGORY_ID, categoryID)
            .putExtra(ViewAllVODActivity.EXTRA_CATEGORY_NAME, "Category $categoryID")
            .putExtra(ViewAllVODActivity.EXTRA_TYPE, type)
        val controller = Robolectric.buildActivity(ViewAllVODActivity::class.java, intent).setup()
        // The adapter is attached asynchronously after setup, so the grid is not ready when setup
        // returns.
        TestSupport.waitUntil { grid(controller.get()).adapter != null }
        return controller
    }

    private fun grid(activity: ViewAllVODActivity): RecyclerView = activity.findViewById(R.id.view_all_rv_items)

    /** The names on the grid's posters, in order. */
    private fun names(activity: ViewAllVODActivity): List<String> {
        val list = grid(activity)
        settle(list)
        // item() scrolls to each position in turn, so posters below the visible area are read too.
        return (0 until list.adapter!!.itemCount).map { text(item(list, it), R.id.tv_movie_name) }
    }

    private fun search(activity: ViewAllVODActivity, query: String, expectedCount: Int) {
        activity.findViewById<EditText>(R.id.view_all_et_search).setText(query)
        // The filter applies asynchronously, so this waits on the item count. A wrong
        // expectedCount ends in the 20 s timeout rather than a mismatch.
        TestSupport.waitUntil { grid(activity).adapter!!.itemCount == expectedCount }
    }

    private fun noContentShown(activity: ViewAllVODActivity) =
        activity.findViewById<View>(R.id.view_all_tv_no_content_found).visibility == View.VISIBLE

    /** The grid adapter's add-or-remove action, which its popup's favourite check sets. */
    private fun favouriteAction(activity: ViewAllVODActivity): () -> String = { (grid(activity).adapter as AllMoviesAdapter).addOrRemoveFavorite }

    /**
     * A favourite poster is one whose iv_add_to_fav icon is visible.
     */
    private fun marked(poster: View) = poster.findViewById<View>(R.id.iv_add_to_fav).visibility == View.VISIBLE

    /**
     * Counts the local database rows for this stream, type and user. The category is passed as
     * null.
     */
    private fun localFavourites(streamID: String, type: String) =
        Common.liveStreamDBHandler!!.checkFavourite(streamID, null, type, Common.getUserID(context))!!.size

    @Test
    fun viewAllListsTheCategoryAndTheFilterNarrowsItDownToTheEmptyState() {
        val activity = viewAll("11", "movie").get()
        // The grid keeps the provider's order for category 11, which holds four movies.
        assertEquals(listOf("Harbour Chase", "Iron Ridge", "Blackout Protocol", "Fast Lane"), names(activity))
        assertEquals("Category 11", activity.findViewById<TextView>(R.id.view_all_tv_category_name).text.toString())
        assertTrue(!noContentShown(activity))

        // "RIDGE" still finds "Iron Ridge", so the filter ignores case.
        search(activity, "RIDGE", 1)
        assertEquals(listOf("Iron Ridge"), names(activity))
        assertTrue(!noContentShown(activity))

        search(activity, "no such title", 0)
        // A filter with no match leaves zero items and shows the empty-state text.
        assertTrue(noContentShown(activity))

        // Clearing the query brings back all four titles and hides the empty state.
        search(activity, "", 4)
        assertTrue(!noContentShown(activity))
    }

    @Test
    fun aCategoryWithNothingInItShowsTheEmptyState() {
        // Category 99 has no series, so the grid opens empty.
        val activity = viewAll("99", "series").get()
        assertEquals(0, grid(activity).adapter!!.itemCount)
        assertTrue(noContentShown(activity))
    }

    @Test
    fun theFavouritesRowListsTheFavourites() {
        val activity = viewAll(ViewAllVODActivity.FAVOURITES_CATEGORY_ID, "movie") {
            // The two favourites come from different categories (12 and 11), yet both appear under
            // the favourites id.
            for ((id, category) in listOf("2005" to "12", "2003" to "11")) {
                Common.liveStreamDBHandler!!.addToFavourite(
                    FavouriteDBModel().apply { streamID = id; categoryID = category; userID = Common.getUserID(context) }, "vod",
                )
            }
        }.get()
        assertEquals(listOf("Blackout Protocol", "Quiet Orchard"), names(activity))
        // The marks may appear after the rows are bound, so this waits for them.
        TestSupport.waitUntil { marked(item(grid(activity), 0)) && marked(item(grid(activity), 1)) }
    }

    @Test
    fun aMovieClickOpensTheMovieInfoScreenWithTheShownList() {
        // The type extra here is "movies", not "movie", and the test still expects the movie info
        // screen.
        val activity = viewAll("12", "movies").get()
        // "still" narrows category 12 to the single title "Still Water".
        search(activity, "still", 1)
        item(grid(activity), 0).performClick()

        val intent = started()
        assertEquals(MoviesInfoActivity::class.java.name, intent.component!!.className)
        assertEquals("2008", intent.getStringExtra("streamID"))
        assertEquals("Still Water", intent.getStringExtra("title"))
        assertEquals("12", intent.getStringExtra("categoryID"))
        assertEquals("7.7", intent.getStringExtra("movieRating"))
        // Common.vodList holds the filtered list as shown (only 2008), not the whole category.
        assertEquals(listOf("2008"), Common.vodList!!.map { it!!.streamId })
        // The clicked category is recorded for notifying the movies page.
        assertEquals("12", AppConst.moviesCategoryIDToNotify)
    }

    @Test
    fun aOneStreamPlaylistSendsTheStreamLinkAsTheUrl() {
        val activity = viewAll("11", "movie", AppConst.TYPE_ONESTREAM_API).get()
        // Position 1 is stream 2002 in category 11.
        item(grid(activity), 1).performClick()

        val intent = started()
        assertEquals("2002", intent.getStringExtra("streamID"))
        // The expected url is the links value that the import stored for this stream.
        val link = Common.liveStreamDBHandler!!.getMoviesByCategory("11").first { it.streamId == "2002" }.links
        assertTrue(!link.isNullOrEmpty())
        assertEquals(link, intent.getStringExtra("url"))
    }

    @Test
    fun aSeriesClickOpensTheSeriesInfoScreen() {
        val activity = viewAll("21", "series").get()
        // Only the two series of category 21 are shown; the click below opens the second one,
        // 3002.
        assertEquals(listOf("Dock Street", "Cold Files"), names(activity))
        item(grid(activity), 1).performClick()

        val intent = started()
        assertEquals(SeriesInfoActivity::class.java.name, intent.component!!.className)
        assertEquals("3002", intent.getStringExtra("seriesID"))
        assertEquals("Cold Files", intent.getStringExtra("name"))
        assertEquals("21", intent.getStringExtra("categoryID"))
        // Series clicks record their category in seriesCategoryIDToNotify instead.
        assertEquals("21", AppConst.seriesCategoryIDToNotify)
    }

    @Test
    fun localFavouritesAreAddedAndRemovedFromThePopup() {
        val activity = viewAll("11", "movie").get()
        val poster = item(grid(activity), 1)
        assertTrue(!marked(poster))

        // The popup first shows add_fav before its check answers. Waiting on the adapter's action
        // keeps the press from landing too early.
        pressPopupFavourite(poster, R.string.add_fav, favouriteAction(activity))
        TestSupport.waitUntil { marked(poster) }
        assertEquals(1, localFavourites("2002", "vod"))
        // Adding a favourite flags the movies page to recheck favourites and queues 2002 for
        // notification.
        assertTrue(AppConst.shouldCheckFavoriteStatusInMovies)
        assertEquals(listOf("2002"), AppConst.moviesStreamIDsToNotify)

        // The same poster, now marked, offers remove_fav.
        pressPopupFavourite(poster, R.string.remove_fav, favouriteAction(activity))
        TestSupport.waitUntil { !marked(poster) }
        assertEquals(0, localFavourites("2002", "vod"))
    }

    @Test
    fun aLocalSeriesFavouriteIsMarkedAndCanBeRemoved() {
        // Seeds 3004 as a series favourite in category 22, which then sits at grid position 1.
        val activity = viewAll("22", "series") {
            Common.liveStreamDBHandler!!.addToFavourite(
                FavouriteDBModel().apply { streamID = "3004"; categoryID = "22"; userID = Common.getUserID(context) }, "series",
            )
        }.get()
        val poster = item(grid(activity), 1)
        TestSupport.waitUntil { marked(poster) }
        // Only the seeded poster is marked; its neighbour at position 0 is not.
        assertTrue(!marked(item(grid(activity), 0)))

        pressPopupFavourite(poster, R.string.remove_fav, favouriteAction(activity))
        TestSupport.waitUntil { !marked(poster) }
        assertEquals(0, localFavourites("3004", "series"))
        // Removing a series favourite queues its id in the series list, not the movies one.
        assertEquals(listOf("3004"), AppConst.seriesStreamIDsToNotify)
    }

    @Test
    fun firebaseFavouritesAreKeptInTheTree() {
        val activity = viewAll("11", "movie") {
            // In Firebase mode, favourites live under the playlist's node of the tree. Here 2001
            // is seeded, so the first poster starts marked.
            useFirebaseStorage()
            playlistNode(AppConst.PARENT_PATH_FAV, AppConst.CHILD_PATH_MOVIES).updateChildren(mapOf("2001" to 1L), null)
        }.get()
        val first = item(grid(activity), 0)
        val second = item(grid(activity), 1)
        assertTrue(marked(first))
        assertTrue(!marked(second))

        pressPopupFavourite(second, R.string.add_fav, favouriteAction(activity))
        TestSupport.waitUntil { marked(second) }
        // The tree keeps 2001 and gains 2002, as updateChildren leaves other keys alone.
        assertEquals(setOf("2001", "2002"), firebaseKeys(AppConst.PARENT_PATH_FAV, AppConst.CHILD_PATH_MOVIES))
        TestSupport.waitUntil { AppConst.movieFavouritesList.any { it.streamId == "2002" } }
        // Nothing is written to the local database in this mode.
        assertEquals(0, localFavourites("2002", "vod"))

        // The rows of favourites were bound again: take the poster as shown now.
        val firstAgain = item(grid(activity), 0)
        pressPopupFavourite(firstAgain, R.string.remove_fav, favouriteAction(activity))
        // Removing 2001 leaves only 2002 under the favourites node.
        assertEquals(setOf("2002"), firebaseKeys(AppConst.PARENT_PATH_FAV, AppConst.CHILD_PATH_MOVIES))
        TestSupport.waitUntil { !marked(firstAgain) }
    }

    @Test
    fun aLockedCategoryAsksForThePasswordAndOpensOnlyOnTheRightOne() {
        val activity = viewAll("13", "movie") {
            // Setting a parental password and adding category 13 to adultCategoryIDList locks that
            // category's posters.
            Common.setParentalPassword(context, "1234")
            AppConst.adultCategoryIDList.add(AdultBlockContentModel().apply { categoryID = "13" })
        }.get()
        val poster = item(grid(activity), 0)
        // A locked poster shows the lock container and hides the secondary name.
        assertEquals(View.VISIBLE, poster.findViewById<View>(R.id.container_lock).visibility)
        assertEquals(View.GONE, poster.findViewById<View>(R.id.tv_movie_name_secondary).visibility)

        poster.performClick()
        // A click on a locked poster only asks for the password; no screen starts.
        assertNull(TestSupport.nextStartedActivity())
        answerPassword("0000")
        // A wrong password closes the dialog and still starts nothing.
        assertNull(TestSupport.nextStartedActivity())

        poster.performClick()
        // Each click asks again; the right password opens the movie info screen.
        answerPassword("1234")
        val intent = started()
        assertEquals(MoviesInfoActivity::class.java.name, intent.component!!.className)
        assertEquals("2009", intent.getStringExtra("streamID"))
    }

    @Test
    fun backFromAnInfoScreenTheGridShowsFavouritesChangedThereAndRefocusesTheLastPoster() {
        val controller = viewAll("12", "movie")
        val activity = controller.get()
        val poster = item(grid(activity), 2)
        // The poster is focused before the click, so the activity can refocus it when the grid is
        // shown again.
        poster.requestFocus()
        poster.performClick()
        assertEquals("2007", started().getStringExtra("streamID"))

        // The info screen adds the movie to the favourites.
        Common.liveStreamDBHandler!!.addToFavourite(
            FavouriteDBModel().apply { streamID = "2007"; categoryID = "12"; userID = Common.getUserID(context) }, "vod",
        )
        // Stepping the lifecycle through pause, stop, restart, start and resume plays a return
        // from the info screen.
        controller.pause().stop().restart().start().resume()
        // The grid is rebound on return, so each check takes the poster anew. It waits until that
        // poster is both marked and focused.
        TestSupport.waitUntil {
            val again = item(grid(activity), 2)
            marked(again) && again.hasFocus()
        }
    }
}
