/*
 * Drives the TV dashboard under Robolectric against the demo playlist and checks what its rows,
 * buttons and popups show, start and store. Each test gets its activity from dashboard(). The
 * @Before hook resets the shared state first. The helper then imports the playlist and lets a test
 * change the database or storage mode before the activity exists. Last, it waits until the top
 * picks row has items. Clicks are checked through the Intents they start, read with started()
 * right after drainStarted(). Stored results are read through Common.liveStreamDBHandler, or
 * through firebaseKeys in Firebase mode. The expected names, ids and counts come from the demo
 * data: ten movies in three categories and five series in three.
 */
package com.lorvira.sunsetiptvbox

import com.lorvira.sunsetiptvbox.TestSupport.answerPassword
import com.lorvira.sunsetiptvbox.TestSupport.drainStarted
import com.lorvira.sunsetiptvbox.TestSupport.firebaseKeys
import com.lorvira.sunsetiptvbox.TestSupport.item
import com.lorvira.sunsetiptvbox.TestSupport.latestPopup
import com.lorvira.sunsetiptvbox.TestSupport.pressPopupFavourite
import com.lorvira.sunsetiptvbox.TestSupport.started
import com.lorvira.sunsetiptvbox.TestSupport.text
import com.lorvira.sunsetiptvbox.TestSupport.useFirebaseStorage
import android.content.Context
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.lorvira.sunsetiptvbox.activity.CatchUpActivity
import com.lorvira.sunsetiptvbox.activity.DashboardTVActivity
import com.lorvira.sunsetiptvbox.activity.MoviesInfoActivity
import com.lorvira.sunsetiptvbox.activity.MultiScreenIJKActivity
import com.lorvira.sunsetiptvbox.activity.SeriesInfoActivity
import com.lorvira.sunsetiptvbox.activity.SettingsActivity
import com.lorvira.sunsetiptvbox.activity.TVGuideActivity
import com.lorvira.sunsetiptvbox.activity.TVGuideCategoriesActivity
import com.lorvira.sunsetiptvbox.activity.ViewAllVODActivity
import com.lorvira.sunsetiptvbox.adapter.MovieCategoriesAdapter
import com.lorvira.sunsetiptvbox.adapter.SeriesCategoriesAdapter
import com.lorvira.sunsetiptvbox.adapter.TopPicksAdapter
import com.lorvira.sunsetiptvbox.model.AdultBlockContentModel
import com.lorvira.sunsetiptvbox.model.ContinueWatchingMoviesSeriesClass
import com.lorvira.sunsetiptvbox.model.LiveStreamsDBModel
import com.lorvira.sunsetiptvbox.model.MoviesModelClass
import com.lorvira.sunsetiptvbox.model.SeriesDBModel
import com.lorvira.sunsetiptvbox.model.SeriesModelClass
import com.lorvira.sunsetiptvbox.utils.AppConst
import com.lorvira.sunsetiptvbox.utils.Common
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The dashboard's home rows, controls and adult lock and its movies and series pages. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1920dp-h4000dp")
class DashboardTest {
    /**
     * Read through a getter on each use, so every access gets TestSupport's current context rather
     * than one captured when the test object was built.
     */
    private val context: Context get() = TestSupport.context

    /**
     * Runs before each test. One test below adds to AppConst.adultCategoryIDList and others fill
     * the favourites, so shared values are reset before the next test builds its dashboard.
     */
    @Before
    fun resetSharedState() {
        TestSupport.resetSharedState()
    }

    /** Imports the demo playlist, runs [beforeStart], then starts the dashboard and waits for its rows. */
    private fun dashboard(beforeStart: () -> Unit = {}): DashboardTVActivity {
        // The import comes first so that beforeStart can change the rows it wrote, as the category
        // update in the favourites test does.
        TestSupport.importDemoPlaylist()
        beforeStart()
        // The import itself starts the playlists screen (ImportDataTest reads it with started()).
        // Draining happens here, after beforeStart and before the activity is built, so later
        // reads see the dashboard's own clicks.
        drainStarted()
        val activity = Robolectric.buildActivity(DashboardTVActivity::class.java).setup().get()
        // The top picks row fills after setup() returns, so every test starts only once that row
        // holds at least one item.
        TestSupport.waitUntil { (list(activity, R.id.dashboard_rv_top_picks).adapter?.itemCount ?: 0) > 0 }
        return activity
    }

    private fun list(activity: DashboardTVActivity, id: Int): RecyclerView = activity.findViewById(id)

    // ---- home rows ---------------------------------------------------------------------------

    @Test
    fun homeRowsShowTheImportedRecentMoviesAndSeries() {
        val activity = dashboard()
        // A null type returns both kinds. ImportDataTest counts 10 recent movies and 5 recent
        // series, hence 15 here.
        val recent = Common.liveStreamDBHandler!!.getRecentMoviesSeriesInfo(null)
        val slider = list(activity, R.id.dashboard_rv_slider)
        assertEquals(15, recent.size)
        // The slider is compared with the table's size, so it shows every recent row and drops
        // none.
        assertEquals(recent.size, slider.adapter!!.itemCount)
        assertEquals(recent[0].name, text(item(slider, 0), R.id.tv_movie_name))
        assertEquals("Still Water", recent[0].name)

        // Top picks: the best rated first.
        val topPicks = list(activity, R.id.dashboard_rv_top_picks)
        // Ten of the fifteen recent items. Wild Coasts, rated 8.4, comes before Quiet Orchard,
        // rated 8.1, the rating the movie Intent carries in the next test.
        assertEquals(10, topPicks.adapter!!.itemCount)
        assertEquals("Wild Coasts", text(item(topPicks, 0), R.id.tv_movie_name))
        assertEquals("8.4", text(item(topPicks, 0), R.id.tv_movie_rating))
        assertEquals("Quiet Orchard", text(item(topPicks, 1), R.id.tv_movie_name))

        // A focused pick's name shows above the rows, also when focus left it within the delay.
        val pick = item(topPicks, 1).findViewById<View>(R.id.rl_outer)
        // The listener is called directly, without moving real focus. The focus goes true, false
        // and then true again, and the last true call is the one whose name must stay on screen.
        pick.onFocusChangeListener.onFocusChange(pick, true)
        pick.onFocusChangeListener.onFocusChange(pick, false)
        pick.onFocusChangeListener.onFocusChange(pick, true)
        // The name appears only after the delay, so it is polled through the window's decor view
        // instead of being read at once.
        TestSupport.waitUntil { text(activity.window.decorView, R.id.dashboard_tv_top_pick_name) == "Quiet Orchard" }
    }

    @Test
    fun sliderAndTopPicksOpenTheInfoScreensWithTheirExtras() {
        val activity = dashboard()
        val slider = list(activity, R.id.dashboard_rv_slider)
        // As in dashboard(), the queue is drained right before the clicks whose Intents are read,
        // so each started() below returns the Intent of the click just made.
        drainStarted()

        // Slider item 0 is the newest recent movie, Still Water: stream 2008 in category 12, with
        // an mp4 container.
        item(slider, 0).performClick()
        var intent = started()
        assertEquals(MoviesInfoActivity::class.java.name, intent.component!!.className)
        assertEquals("moviesSlider", intent.getStringExtra("calledFrom"))
        assertEquals("Still Water", intent.getStringExtra("title"))
        assertEquals("2008", intent.getStringExtra("streamID"))
        assertEquals("12", intent.getStringExtra("categoryID"))
        assertEquals("mp4", intent.getStringExtra("containerExtension"))

        // The series follow the ten movies in the slider, newest first.
        item(slider, 10).performClick()
        intent = started()
        assertEquals(SeriesInfoActivity::class.java.name, intent.component!!.className)
        assertEquals("seriesSlider", intent.getStringExtra("calledFrom"))
        assertEquals("Night Shift Diner", intent.getStringExtra("name"))
        assertEquals("3004", intent.getStringExtra("seriesID"))

        // Top picks mix both kinds. Pick 0 is the series Wild Coasts (3005) and opens the series
        // screen. Pick 1 is the movie Quiet Orchard (2005) and opens the movie screen.
        val topPicks = list(activity, R.id.dashboard_rv_top_picks)
        item(topPicks, 0).performClick()
        intent = started()
        assertEquals(SeriesInfoActivity::class.java.name, intent.component!!.className)
        assertEquals("3005", intent.getStringExtra("seriesID"))
        assertEquals("Wild Coasts", intent.getStringExtra("name"))

        item(topPicks, 1).performClick()
        intent = started()
        assertEquals(MoviesInfoActivity::class.java.name, intent.component!!.className)
        assertEquals("2005", intent.getStringExtra("streamID"))
        assertEquals("Quiet Orchard", intent.getStringExtra("title"))
        // Every extra here is read as a String, so the flag arrives as the text "false" and the
        // rating as "8.1".
        assertEquals("false", intent.getStringExtra("from_favorites"))
        assertEquals("8.1", intent.getStringExtra("movieRating"))
    }

    /** Long-presses the top pick Quiet Orchard (movie 2005) and adds it to the favourites. */
    private fun addTopPickToFavourites(activity: DashboardTVActivity): RecyclerView {
        // Index 1 holds Quiet Orchard because the picks are ordered by rating, with Wild Coasts
        // (8.4) first.
        val topPicks = list(activity, R.id.dashboard_rv_top_picks)
        val adapter = topPicks.adapter as TopPicksAdapter
        // The adapter's addOrRemoveFavorite is passed inside a lambda, so it is read only when
        // pressPopupFavourite invokes it, not at this call.
        pressPopupFavourite(item(topPicks, 1), R.string.add_fav) { adapter.addOrRemoveFavorite }
        return topPicks
    }

    @Test
    fun longPressAddToFavouritesStoresItAndTheTopPickShowsIt() {
        // Wild Coasts comes with no category id.
        val activity = dashboard {
            // This runs inside beforeStart: after the import, before the dashboard loads. The rows
            // are therefore built from the changed table.
            Common.liveStreamDBHandler!!.writableDatabase
                .execSQL("UPDATE recent_movies_series_info SET category_id = NULL WHERE stream_id = ?", arrayOf("3005"))
        }
        val topPicks = addTopPickToFavourites(activity)
        // The heart icon on pick 1 is waited for rather than asserted at once, since it shows only
        // after the add has gone through.
        TestSupport.waitUntil { item(topPicks, 1).findViewById<View>(R.id.iv_add_to_fav).visibility == View.VISIBLE }
        // The favourite is looked up by stream id 2005, category 12, type "vod" and the current
        // user id, and exactly one row comes back.
        val stored = Common.liveStreamDBHandler!!.checkFavourite("2005", "12", "vod", Common.getUserID(context))
        assertEquals(1, stored!!.size)
        assertEquals("Quiet Orchard", stored[0].name)
        // Only the added pick changes. Wild Coasts, at index 0, keeps its heart hidden.
        assertEquals(View.GONE, item(topPicks, 0).findViewById<View>(R.id.iv_add_to_fav).visibility)

        // The pick with no category opens its popup too.
        item(topPicks, 0).performLongClick()
        assertEquals("Wild Coasts", text(latestPopup(), R.id.tv_movie_name))
    }

    @Test
    fun longPressAddToFavouritesInFirebaseModeStoresItInTheTreeAndTheTopPickShowsIt() {
        // Firebase storage is switched on inside beforeStart, so the dashboard starts already in
        // that mode.
        val activity = dashboard { useFirebaseStorage() }
        val topPicks = addTopPickToFavourites(activity)
        // In this mode the favourite goes only to the tree under the favourites and movies paths,
        // keyed by stream id. The local table check that follows stays empty.
        assertEquals(setOf("2005"), firebaseKeys(AppConst.PARENT_PATH_FAV, AppConst.CHILD_PATH_MOVIES))
        assertTrue(Common.liveStreamDBHandler!!.checkFavourite("2005", "12", "vod", Common.getUserID(context))!!.isEmpty())
        // The closed popup gives the window its focus back; the favourites are read again then.
        activity.onWindowFocusChanged(true)
        TestSupport.waitUntil { item(topPicks, 1).findViewById<View>(R.id.iv_add_to_fav).visibility == View.VISIBLE }
        // After the re-read, AppConst.movieFavouritesList holds just the added movie.
        assertEquals(listOf("2005"), AppConst.movieFavouritesList.map { it.streamId })
    }

    /**
     * Builds one continue-watching record. Movies get category 11 and series category 21. Each
     * record is 60 watched out of 600, which is the 10 percent the progress bar check below
     * expects.
     */
    private fun watched(type: String, streamID: String, seriesID: String?, time: String) =
        ContinueWatchingMoviesSeriesClass().apply {
            this.type = type
            this.streamID = streamID
            this.seriesID = seriesID
            name = "item $streamID"
            categoryID = if (type == "movie") "11" else "21"
            elapsedTime = "60"
            duration = "600"
            timestamp = time
        }

    @Test
    fun continueWatchingListsWatchedItemsNewestFirstAndRemoveDropsOne() {
        // The movies are inserted out of order. The timestamps of 2001, 2005 and 2002 end in 100,
        // 300 and 200, so the row has to sort them itself.
        val activity = dashboard {
            val db = Common.liveStreamDBHandler!!
            db.addToContinueWatching(watched("movie", "2001", null, "1700000100"))
            db.addToContinueWatching(watched("movie", "2005", null, "1700000300"))
            db.addToContinueWatching(watched("movie", "2002", null, "1700000200"))
            // Series 3001 gets two episodes: 4001 at ...100 and 4002 at ...300. Series 3003 gets
            // one episode: 4010 at ...200.
            db.addToContinueWatching(watched("series", "4001", "3001", "1700000100"))
            db.addToContinueWatching(watched("series", "4002", "3001", "1700000300"))
            db.addToContinueWatching(watched("series", "4010", "3003", "1700000200"))
        }
        val movies = list(activity, R.id.dashboard_rv_continue_watching_movies)
        val series = list(activity, R.id.dashboard_rv_continue_watching_series)
        // Three movies but only two series, because the two episodes of 3001 collapse into one
        // item.
        TestSupport.waitUntil { movies.adapter!!.itemCount == 3 && series.adapter!!.itemCount == 2 }
        // Newest first by timestamp: 2005 (…300), then 2002 (…200), then 2001 (…100).
        assertEquals(listOf("item 2005", "item 2002", "item 2001"), (0..2).map { text(item(movies, it), R.id.tv_movie_name) })
        // One item per series, at its newest episode.
        assertEquals(listOf("item 4002", "item 4010"), (0..1).map { text(item(series, it), R.id.tv_movie_name) })
        // 60 elapsed out of a 600 duration: 60 / 600 × 100 = 10.
        assertEquals(10, item(movies, 0).findViewById<android.widget.ProgressBar>(R.id.pb_watched).progress)

        // The remove entry of the long-press popup deletes the record from both the row and the
        // table.
        item(movies, 0).performLongClick()
        latestPopup().findViewById<View>(R.id.cl_remove_continue_watching).performClick()
        TestSupport.waitUntil { movies.adapter!!.itemCount == 2 }
        assertEquals(listOf("item 2002", "item 2001"), (0..1).map { text(item(movies, it), R.id.tv_movie_name) })
        // After the delete, the table still returns its rows newest first.
        assertEquals(listOf("2002", "2001"), Common.liveStreamDBHandler!!.getContinueWatching("movie").map { it.streamID })

        // Series item 0 is 3001, shown at its newest episode, 4002. Removing it drops episode 4001
        // as well, so the table keeps only series 3003.
        item(series, 0).performLongClick()
        latestPopup().findViewById<View>(R.id.cl_remove_continue_watching).performClick()
        TestSupport.waitUntil { series.adapter!!.itemCount == 1 }
        assertEquals("item 4010", text(item(series, 0), R.id.tv_movie_name))
        assertEquals(listOf("3003"), Common.liveStreamDBHandler!!.getContinueWatching("series").map { it.seriesID })
    }

    @Test
    fun eachControlOpensItsScreenOrPage() {
        val activity = dashboard()
        drainStarted()
        // Each of these buttons starts its own activity. The loop clicks them one at a time and
        // reads each Intent right after its click.
        val screens = mapOf(
            R.id.dashboard_btn_tv_guide to TVGuideActivity::class.java,
            R.id.dashboard_btn_tv_guide_categories to TVGuideCategoriesActivity::class.java,
            R.id.dashboard_btn_catch_up to CatchUpActivity::class.java,
            R.id.dashboard_btn_multi_screen to MultiScreenIJKActivity::class.java,
            R.id.dashboard_btn_settings to SettingsActivity::class.java,
        )
        for ((button, screen) in screens) {
            activity.findViewById<View>(button).performClick()
            assertEquals(screen.name, started().component!!.className)
        }
        // Before any page button is pressed, View all opens the list of category 11, the first
        // movie category (Action), with type movie.
        activity.findViewById<View>(R.id.dashboard_btn_view_all).performClick()
        val viewAll = started()
        assertEquals(ViewAllVODActivity::class.java.name, viewAll.component!!.className)
        assertEquals("11", viewAll.getStringExtra("categoryID"))
        assertEquals("movie", viewAll.getStringExtra("type"))

        // These buttons switch pages inside the dashboard and start no screen. The loop ends on
        // home.
        val pages = mapOf(
            R.id.dashboard_btn_movies to R.id.dashboard_rv_movie_categories,
            R.id.dashboard_btn_series to R.id.dashboard_rv_series_categories,
            R.id.dashboard_btn_live_tv to R.id.dashboard_page_live,
            R.id.dashboard_btn_search to R.id.dashboard_page_search,
            R.id.dashboard_btn_home to R.id.dashboard_page_home,
        )
        for ((button, page) in pages) {
            activity.findViewById<View>(button).performClick()
            for (other in pages.values) {
                // other == page is true for one entry only. This one line checks that the clicked
                // page is shown and that each of the other four is hidden.
                assertEquals(other == page, activity.findViewById<View>(other).visibility == View.VISIBLE)
            }
        }
        // View all follows the series page while it is shown.
        activity.findViewById<View>(R.id.dashboard_btn_series).performClick()
        // On the series page, View all follows the first series category, 21, just as the movies
        // page uses category 11.
        activity.findViewById<View>(R.id.dashboard_btn_view_all).performClick()
        val viewAllSeries = started()
        assertEquals("21", viewAllSeries.getStringExtra("categoryID"))
        assertEquals("series", viewAllSeries.getStringExtra("type"))
    }

    @Test
    fun aLockedItemAsksForThePasswordAndOpensOnlyOnTheRightOne() {
        // The password is set inside beforeStart, before the dashboard reads the adult categories.
        val activity = dashboard { Common.setParentalPassword(context, "1234") }
        // Two categories are blocked. 13 is the movies' Adult category; 4 matches no movie or
        // series row of the demo.
        assertEquals(setOf("13", "4"), AppConst.adultCategoryIDList.map { it?.categoryID }.toSet())
        val slider = list(activity, R.id.dashboard_rv_slider)
        // Slider index 6 holds Velvet Room (stream 2009) from a blocked category, so its lock icon
        // shows.
        val locked = item(slider, 6)
        assertEquals("Velvet Room", text(locked, R.id.tv_movie_name))
        assertEquals(View.VISIBLE, locked.findViewById<View>(R.id.iv_lock_icon).visibility)
        drainStarted()

        locked.performClick()
        // A wrong password opens nothing, so no Intent is queued.
        answerPassword("0000")
        assertNull(TestSupport.nextStartedActivity())

        item(slider, 6).performClick()
        // The right password, 1234, opens the movie info for stream 2009.
        answerPassword("1234")
        val intent = started()
        assertEquals(MoviesInfoActivity::class.java.name, intent.component!!.className)
        assertEquals("2009", intent.getStringExtra("streamID"))

        // A locked series opens the series screen.
        AppConst.adultCategoryIDList.add(AdultBlockContentModel().apply { categoryID = "22" })
        // This forces the slider to rebind. Night Shift Diner (3004, in Comedy, category 22) at
        // index 10 is then checked against the added category.
        slider.adapter!!.notifyDataSetChanged()
        item(slider, 10).performClick()
        answerPassword("1234")
        val series = started()
        assertEquals(SeriesInfoActivity::class.java.name, series.component!!.className)
        assertEquals("3004", series.getStringExtra("seriesID"))
    }

    // ---- movies and series by category -------------------------------------------------------

    private fun rowTitles(rows: RecyclerView): List<String> =
        (0 until rows.adapter!!.itemCount).map { text(item(rows, it), R.id.category_name) }

    /**
     * Each category row keeps its posters in its own nested RecyclerView.
     */
    private fun posters(row: View): RecyclerView = row.findViewById(R.id.mainRecyclerView)

    @Test
    fun moviesPageShowsOneRowPerCategoryWithCountAndPostersThatOpenTheMovie() {
        val activity = dashboard()
        activity.findViewById<View>(R.id.dashboard_btn_movies).performClick()
        val rows = list(activity, R.id.dashboard_rv_movie_categories)
        // Each title shows the category name with its count: 4 + 4 + 2 = 10, every demo movie.
        assertEquals(listOf("Action (4)", "Drama (4)", "Adult (2)"), rowTitles(rows))
        val drama = posters(item(rows, 1))
        assertEquals(4, drama.adapter!!.itemCount)
        val names = (0 until 4).map { text(item(drama, it), R.id.tv_movie_name) }
        assertEquals(listOf("Quiet Orchard", "Letters to June", "The Long Table", "Still Water"), names)
        // The adult row's posters are locked.
        assertEquals(View.VISIBLE, item(posters(item(rows, 2)), 0).findViewById<View>(R.id.container_lock).visibility)

        drainStarted()
        item(drama, 0).performClick()
        val intent = started()
        assertEquals(MoviesInfoActivity::class.java.name, intent.component!!.className)
        assertEquals("2005", intent.getStringExtra("streamID"))
        assertEquals("Quiet Orchard", intent.getStringExtra("title"))
        assertEquals("12", intent.getStringExtra("categoryID"))
        // Only the presence of the url extra is checked, not its value.
        assertNotNull(intent.getStringExtra("url"))
    }

    @Test
    fun aRowHolderThatShowedAnEmptyCategoryShowsTheNextCategorysPosters() {
        // The adapters are built directly, outside the dashboard, so their first entry can be a
        // category with id -1 and no list.
        val activity = dashboard()
        val handler = Common.liveStreamDBHandler!!
        // Entry 0 has category -1 and no movies. Entry 1 is Drama (12) with its four movies. Both
        // are bound into the same holder.
        val movies = MovieCategoriesAdapter(
            activity,
            arrayListOf(
                MoviesModelClass().apply { liveStreamCategoryID = "-1"; currentIndexPosition = 0 },
                MoviesModelClass().apply {
                    liveStreamCategoryID = "12"; liveStreamCategoryName = "Drama"; liveStreamCounter = 4; currentIndexPosition = 1
                    moviesList = ArrayList<LiveStreamsDBModel?>(handler.getMoviesByCategory("12"))
                },
            ),
            View(activity), activity.lifecycleScope, handler, null, "",
        )
        val series = SeriesCategoriesAdapter(
            activity,
            arrayListOf(
                SeriesModelClass().apply { liveStreamCategoryID = "-1"; currentIndexPosition = 0 },
                SeriesModelClass().apply {
                    liveStreamCategoryID = "22"; liveStreamCategoryName = "Comedy"; liveStreamCounter = 2; currentIndexPosition = 1
                    seriesList = ArrayList<SeriesDBModel?>(handler.getSeriesByCategory("22"))
                },
            ),
            View(activity), activity.lifecycleScope, handler, null, "",
        )
        // Both adapters go through the same steps: one holder bound to position 0, then rebound to
        // position 1, as a recycled holder would be.
        for (adapter in listOf<RecyclerView.Adapter<*>>(movies, series)) {
            @Suppress("UNCHECKED_CAST")
            val rows = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
            // The movie categories list only serves as the parent for both adapters' holders;
            // neither adapter is attached to it.
            val holder = rows.createViewHolder(list(activity, R.id.dashboard_rv_movie_categories), 0)
            rows.bindViewHolder(holder, 0)
            // The empty -1 entry hides the poster list.
            assertEquals(View.GONE, holder.itemView.findViewById<View>(R.id.mainRecyclerView).visibility)
            rows.bindViewHolder(holder, 1)
            // Rebound to a real category, the holder must show its title and posters again. The
            // GONE left over from position 0 must not carry over.
            assertEquals(View.VISIBLE, holder.itemView.findViewById<View>(R.id.category_name).visibility)
            assertEquals(View.VISIBLE, holder.itemView.findViewById<View>(R.id.mainRecyclerView).visibility)
        }
    }

    @Test
    fun aMovieFavouriteBringsTheFavouritesRowAndRemovingTheLastOneTakesItAway() {
        val activity = dashboard()
        activity.findViewById<View>(R.id.dashboard_btn_movies).performClick()
        val rows = list(activity, R.id.dashboard_rv_movie_categories)
        // There are three rows before any favourite exists, so no Favourites row yet.
        assertEquals(3, rows.adapter!!.itemCount)

        // Poster 1 of the Action row is Iron Ridge, as the Favourites row below confirms.
        pressPopupFavourite(item(posters(item(rows, 0)), 1), R.string.add_fav)
        // The Favourites row is inserted at the top, which moves Action to index 1.
        TestSupport.waitUntil { rows.adapter!!.itemCount == 4 }
        assertEquals(listOf("Favourites (1)", "Action (4)", "Drama (4)", "Adult (2)"), rowTitles(rows))
        val favourites = posters(item(rows, 0))
        assertEquals("Iron Ridge", text(item(favourites, 0), R.id.tv_movie_name))
        // Iron Ridge inside the Action row, now at row 1, shows its heart too.
        TestSupport.waitUntil { item(posters(item(rows, 1)), 1).findViewById<View>(R.id.iv_add_to_fav).visibility == View.VISIBLE }

        // Removing the only favourite removes its row. The count falls back to three and the table
        // is empty.
        pressPopupFavourite(item(favourites, 0), R.string.remove_fav)
        TestSupport.waitUntil { rows.adapter!!.itemCount == 3 }
        assertEquals(listOf("Action (4)", "Drama (4)", "Adult (2)"), rowTitles(rows))
        assertTrue(Common.liveStreamDBHandler!!.getFavouriteMovies().isEmpty())
        // Action is back at row 0, and Iron Ridge's heart there hides again.
        TestSupport.waitUntil { item(posters(item(rows, 0)), 1).findViewById<View>(R.id.iv_add_to_fav).visibility == View.GONE }
    }

    @Test
    fun seriesPageShowsItsRowsAndAFavouriteBringsAndTakesTheFavouritesRow() {
        val activity = dashboard()
        activity.findViewById<View>(R.id.dashboard_btn_series).performClick()
        val rows = list(activity, R.id.dashboard_rv_series_categories)
        // 2 + 2 + 1 = 5 series, every demo series.
        assertEquals(listOf("Crime (2)", "Comedy (2)", "Documentary (1)"), rowTitles(rows))
        val comedy = posters(item(rows, 1))
        // Comedy's item 0, Flat Share, is series 3003.
        assertEquals(listOf("Flat Share", "Night Shift Diner"), (0 until 2).map { text(item(comedy, it), R.id.tv_movie_name) })

        drainStarted()
        item(comedy, 0).performClick()
        val intent = started()
        assertEquals(SeriesInfoActivity::class.java.name, intent.component!!.className)
        assertEquals("3003", intent.getStringExtra("seriesID"))

        // Favouriting 3003 adds a Favourites row at the top, so the row count goes from three to
        // four.
        pressPopupFavourite(item(comedy, 0), R.string.add_fav)
        TestSupport.waitUntil { rows.adapter!!.itemCount == 4 }
        assertEquals("Favourites (1)", text(item(rows, 0), R.id.category_name))
        assertEquals(listOf("3003"), Common.liveStreamDBHandler!!.getFavouriteSeries().map { it.seriesID })

        // The favourite is removed from the Favourites row itself, poster 0 of row 0, not from
        // Comedy.
        pressPopupFavourite(item(posters(item(rows, 0)), 0), R.string.remove_fav)
        TestSupport.waitUntil { rows.adapter!!.itemCount == 3 }
        assertEquals(listOf("Crime (2)", "Comedy (2)", "Documentary (1)"), rowTitles(rows))
    }
}
