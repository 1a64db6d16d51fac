/*
 * Opens the movie and series info screens directly, with Intents built from the imported demo rows
 * and the same extras the dashboard puts. The tests check the screens' texts, lists and buttons,
 * and the player Intents they start. The @Before hook resets shared state, imports the playlist
 * and keeps its base URL for the expected stream URLs. The @After hook lets the HTTP calls finish
 * in the test that made them. Lists are read through texts(), which polls until the wanted number
 * of items is both in the adapter and laid out. Favourites are checked in the local table, or in
 * the Firebase tree when a test switches storage.
 */
package com.lorvira.sunsetiptvbox

import com.lorvira.sunsetiptvbox.TestSupport.drainStarted
import com.lorvira.sunsetiptvbox.TestSupport.firebaseKeys
import com.lorvira.sunsetiptvbox.TestSupport.pressPopupFavourite
import com.lorvira.sunsetiptvbox.TestSupport.settle
import com.lorvira.sunsetiptvbox.TestSupport.started
import com.lorvira.sunsetiptvbox.TestSupport.useFirebaseStorage
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorvira.sunsetiptvbox.activity.DashboardTVActivity
import com.lorvira.sunsetiptvbox.activity.MoviesInfoActivity
import com.lorvira.sunsetiptvbox.activity.SeriesInfoActivity
import com.lorvira.sunsetiptvbox.adapter.RelatedMoviesAdapter
import com.lorvira.sunsetiptvbox.player.SmartersPlayerIJK
import com.lorvira.sunsetiptvbox.utils.AppConst
import com.lorvira.sunsetiptvbox.utils.Common
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The movie and series details screens. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1920dp-h4000dp")
class InfoScreensTest {
    /**
     * Read anew on each access through the getter, so it always returns TestSupport's current
     * context.
     */
    private val context: Context get() = TestSupport.context
    /**
     * The base URL returned by the import; expected player URLs start with it. It is set in
     * importDemo before each test, so it is always initialised when a test reads it.
     */
    private lateinit var base: String

    /** The screens' HTTP calls (cast credits, episodes) answer within their own test, not on the next one's setup. */
    @After
    fun finishRequests() = TestSupport.finishRequests()

    @Before
    fun importDemo() {
        TestSupport.resetSharedState()
        base = TestSupport.importDemoPlaylist()
        // The import starts a screen of its own. It is drained here so that started() in the tests
        // reads only screens opened by these screens.
        drainStarted()
    }

    /** The movie's Intent with the extras the dashboard's movie rows put. */
    private fun movieIntent(streamID: String): Intent {
        // first throws when no demo movie has this stream id, which fails the test at once.
        val movie = Common.liveStreamDBHandler!!.getMoviesByCategory(null).first { it.streamId == streamID }
        return Intent(context, MoviesInfoActivity::class.java)
            .putExtra("cover", movie.streamIcon).putExtra("title", movie.name).putExtra("streamID", movie.streamId)
            .putExtra("streamType", movie.streamType).putExtra("containerExtension", movie.contaiinerExtension)
            .putExtra("categoryID", movie.categoryId).putExtra("num", movie.num).putExtra("url", movie.url)
            .putExtra("movieRating", movie.ratingFromTen).putExtra("tmdbID", movie.tmdbID)
            .putExtra("isAdult", movie.isAdult).putExtra("genre", movie.genre)
    }

    /** The series' Intent with the extras the dashboard's series rows put. */
    private fun seriesIntent(seriesID: String): Intent {
        // first throws when no demo series has this id, which fails the test at once.
        val series = Common.liveStreamDBHandler!!.getSeriesByCategory(null).first { it.seriesID == seriesID }
        return Intent(context, SeriesInfoActivity::class.java)
            .putExtra("num", series.num).putExtra("name", series.name).putExtra("streamType", series.streamType)
            .putExtra("seriesID", series.seriesID).putExtra("cover", series.cover).putExtra("plot", series.plot)
            .putExtra("cast", series.cast).putExtra("director", series.director).putExtra("genre", series.genre)
            .putExtra("releaseDate", series.releaseDate).putExtra("lastModified", series.last_modified)
            .putExtra("rating", series.rating).putExtra("categoryID", series.categoryId)
            .putExtra("youtubeTrailer", series.youTubeTrailer).putExtra("backdrop", series.backdrop)
            .putExtra("tmdbID", series.tmdbID)
    }

    /**
     * Robolectric's setup() takes the activity through create, start and resume, so its views
     * exist on return.
     */
    private fun openMovie(streamID: String): MoviesInfoActivity =
        Robolectric.buildActivity(MoviesInfoActivity::class.java, movieIntent(streamID)).setup().get()

    private fun openSeries(intent: Intent): SeriesInfoActivity =
        Robolectric.buildActivity(SeriesInfoActivity::class.java, intent).setup().get()

    /** The texts of [id] in each item of [list], once it holds [count] items, all laid out. */
    private fun texts(list: RecyclerView, id: Int, count: Int): List<String> {
        // settle runs on each poll, so items added since the last layout are laid out before
        // counting.
        TestSupport.waitUntil {
            settle(list)
            // Both counts must match, since the adapter can hold items the list has not yet laid
            // out as children.
            list.adapter?.itemCount == count && list.childCount == count
        }
        // Items are read by adapter position, so the returned list follows the adapter's order,
        // not the children's order.
        return (0 until count).map { list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(id).text.toString() }
    }

    private fun text(activity: android.app.Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * With category null, any stored favourite of that stream and type counts; isNullOrEmpty turns
     * a null result into false.
     */
    private fun isLocalFavourite(streamID: String, type: String): Boolean =
        !Common.liveStreamDBHandler!!.checkFavourite(streamID, null, type, Common.getUserID(context)).isNullOrEmpty()

    // ---- movies --------------------------------------------------------------------------------

    @Test
    fun aMovieShowsItsTitleCastAndTheOtherMoviesOfItsCategory() {
        val activity = openMovie("2001")
        assertEquals("Harbour Chase", text(activity, R.id.movies_info_tv_title))
        // The details join the rating, 7.4, and the genres with a spaced middle dot.
        assertEquals("7.4  ·  Action, Thriller", text(activity, R.id.movies_info_tv_details))
        // The plot fills in after the title, so it is waited for.
        TestSupport.waitUntil { text(activity, R.id.movies_info_tv_plot).isNotEmpty() }
        assertEquals("A harbour pilot is pulled into a night-long chase across the docks.", text(activity, R.id.movies_info_tv_plot))

        val related = activity.findViewById<RecyclerView>(R.id.movies_info_rv_related)
        // Related shows the other three movies of category 11: Action has four, minus Harbour
        // Chase itself.
        assertEquals(listOf("Iron Ridge", "Blackout Protocol", "Fast Lane"), texts(related, R.id.tv_movie_name, 3))

        // The cast of the TMDB credits of its tmdb id 900101.
        val cast = activity.findViewById<RecyclerView>(R.id.movies_info_rv_cast)
        assertEquals(listOf("Ada Brenn", "Tom Hale"), texts(cast, R.id.tv_cast_name, 2))
    }

    @Test
    fun playStartsThePlayerOnTheMovieStream() {
        val activity = openMovie("2001")
        activity.findViewById<Button>(R.id.movies_info_btn_play).performClick()
        val intent = started()
        assertEquals(SmartersPlayerIJK::class.java.name, intent.component!!.className)
        // The URL is the base, then the movie path, then stream id 2001 with its mp4 extension.
        assertEquals("$base/movie/demo/demo1234/2001.mp4", intent.getStringExtra("videoURL"))
        assertEquals("Harbour Chase", intent.getStringExtra("episodeName"))
        // Pressing play also records the movie in continue watching, as its only entry.
        assertEquals("2001", Common.getLiveStreamDBHandler()!!.getContinueWatching("movie").single().streamID)
    }

    @Test
    fun theFavouriteButtonStoresAndClearsTheMovie() {
        val activity = openMovie("2001")
        val button = activity.findViewById<Button>(R.id.movies_info_btn_favourite)
        // The button is waited for until enabled before its text is read and it is clicked.
        TestSupport.waitUntil { button.isEnabled }
        assertEquals(context.getString(R.string.add_fav), button.text)

        button.performClick()
        TestSupport.waitUntil { button.text == context.getString(R.string.remove_fav) }
        assertTrue(isLocalFavourite("2001", "vod"))
        // Adding also puts the id into moviesStreamIDsToNotify.
        assertTrue(AppConst.moviesStreamIDsToNotify.contains("2001"))

        button.performClick()
        TestSupport.waitUntil { button.text == context.getString(R.string.add_fav) }
        assertTrue(!isLocalFavourite("2001", "vod"))

        // Opened again, the screen shows the stored state.
        button.performClick()
        TestSupport.waitUntil { isLocalFavourite("2001", "vod") }
        // A second instance of the screen reads the stored favourite and shows remove_fav.
        val again = openMovie("2001").findViewById<Button>(R.id.movies_info_btn_favourite)
        TestSupport.waitUntil { again.text == context.getString(R.string.remove_fav) }
    }

    @Test
    fun aRelatedMovieFavouritedFromItsPopupLeavesTheMoviesOwnButton() {
        val activity = openMovie("2001")
        val button = activity.findViewById<Button>(R.id.movies_info_btn_favourite)
        val related = activity.findViewById<RecyclerView>(R.id.movies_info_rv_related)
        // Waits for the three related items so that the holder at position 0 exists.
        texts(related, R.id.tv_movie_name, 3)
        TestSupport.waitUntil { button.isEnabled }

        // Related item 0 is Iron Ridge, stream 2002.
        pressPopupFavourite(related.findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.rl_outer), R.string.add_fav) {
            (related.adapter as RelatedMoviesAdapter).addOrRemoveFavorite
        }

        TestSupport.waitUntil { isLocalFavourite("2002", "vod") }
        TestSupport.waitUntil { AppConst.moviesStreamIDsToNotify.contains("2002") }
        // Favouriting a related movie must neither mark 2001 nor change the screen's own button.
        assertTrue(!isLocalFavourite("2001", "vod"))
        assertEquals(context.getString(R.string.add_fav), button.text)
    }

    @Test
    fun inFirebaseModeTheFavouriteIsKeptUnderThePlaylistsRootNode() {
        useFirebaseStorage()
        val activity = openMovie("2001")
        val button = activity.findViewById<Button>(R.id.movies_info_btn_favourite)
        TestSupport.waitUntil { button.isEnabled }
        assertEquals(context.getString(R.string.add_fav), button.text)

        button.performClick()
        // In Firebase mode these are checked right after the click, without waiting. The tree
        // holds 2001 under the favourites and movies paths, and movieFavouritesList matches it.
        assertEquals(setOf("2001"), firebaseKeys(AppConst.PARENT_PATH_FAV, AppConst.CHILD_PATH_MOVIES))
        assertEquals(context.getString(R.string.remove_fav), button.text)
        assertEquals(listOf("2001"), AppConst.movieFavouritesList.map { it.streamId })
        assertTrue(!isLocalFavourite("2001", "vod"))

        button.performClick()
        // The second click empties both the tree and AppConst.movieFavouritesList.
        assertEquals(emptySet<String>(), firebaseKeys(AppConst.PARENT_PATH_FAV, AppConst.CHILD_PATH_MOVIES))
        assertTrue(AppConst.movieFavouritesList.isEmpty())
    }

    // ---- series --------------------------------------------------------------------------------

    private fun episodes(activity: SeriesInfoActivity): RecyclerView = activity.findViewById(R.id.series_info_rv_episodes)

    @Test
    fun aSeriesShowsTheEpisodesOfTheChosenSeason() {
        val activity = openSeries(seriesIntent("3001"))
        assertEquals("Dock Street", text(activity, R.id.series_info_tv_title))
        assertEquals(
            listOf("The Night Ferry", "Low Tide", "Harbour Lights"),
            texts(episodes(activity), R.id.tv_episode_name, 3),
        )
        val seasons = activity.findViewById<LinearLayout>(R.id.series_info_ll_seasons)
        // Two seasons give two season buttons.
        assertEquals(2, seasons.childCount)
        // A season button's text is info_season filled with the season number.
        assertEquals(context.getString(R.string.info_season, "2"), (seasons.getChildAt(1) as Button).text)

        seasons.getChildAt(1).performClick()
        // Season 2 has two episodes; the second, Salt, is rated 8.3.
        assertEquals(listOf("New Captain", "Salt"), texts(episodes(activity), R.id.tv_episode_name, 2))
        assertEquals("8.3", texts(episodes(activity), R.id.tv_episode_rating, 2)[1])

        val related = activity.findViewById<RecyclerView>(R.id.series_info_rv_related)
        // The only other series in Dock Street's category is Cold Files.
        assertEquals(listOf("Cold Files"), texts(related, R.id.tv_movie_name, 1))
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land")
    fun onATvSizedScreenEveryEpisodeOfTheSeasonIsLaidOut() {
        // The same series, opened on a 960x540 landscape screen.
        val list = episodes(openSeries(seriesIntent("3001")))
        TestSupport.waitUntil { list.adapter?.itemCount == 3 }
        settle(list)
        // All three episode rows are laid out as children; none is left unlaid on the smaller
        // screen.
        assertEquals(3, list.childCount)
    }

    @Test
    fun anEpisodeClickStopsAtTheLicenceCheck() {
        val activity = openSeries(seriesIntent("3001"))
        val list = episodes(activity)
        texts(list, R.id.tv_episode_name, 3)
        drainStarted()

        // No licence is held, so the adapter's gate starts no player, on any click.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        TestSupport.waitUntil { true }
        assertNull(TestSupport.nextStartedActivity())
    }

    /**
     * Starts an episode of Dock Street through Common.playWithPlayerSeries from the series screen (the
     * call the licence check would let through), then shows the series in the dashboard's series
     * continue-watching row and removes it from the row's popup.
     */
    private fun playAnEpisodeThenRemoveTheSeriesFromContinueWatching() {
        val activity = openSeries(seriesIntent("3001"))
        texts(episodes(activity), R.id.tv_episode_name, 3)
        // The season's episodes, as the screen hands them to the player.
        val episode = SmartersPlayerIJK.episodesList[0]
        drainStarted()

        // The episode's id, container and title come from the first entry of the list; the other
        // arguments are given as shown.
        Common.playWithPlayerSeries(
            activity, "", episode.id!!, "series", episode.containerExtension!!, "0", episode.title!!, null, episode.links!!,
        )
        val intent = started()
        assertEquals(SmartersPlayerIJK::class.java.name, intent.component!!.className)
        // The series URL is the base, then the series path, then episode id 4001 with its mp4
        // extension.
        assertEquals("$base/series/demo/demo1234/4001.mp4", intent.getStringExtra("videoURL"))
        assertEquals("The Night Ferry", intent.getStringExtra("episodeName"))

        // A new dashboard reads continue watching. Its row shows the series name, Dock Street, not
        // the episode title.
        val row = Robolectric.buildActivity(DashboardTVActivity::class.java).setup().get()
            .findViewById<RecyclerView>(R.id.dashboard_rv_continue_watching_series)
        assertEquals(listOf("Dock Street"), texts(row, R.id.tv_movie_name, 1))
        row.findViewHolderForAdapterPosition(0)!!.itemView.performLongClick()
        TestSupport.latestPopup().findViewById<View>(R.id.cl_remove_continue_watching).performClick()
        // The row empties only after the popup's remove click has been handled, so it is waited
        // for.
        TestSupport.waitUntil { row.adapter!!.itemCount == 0 }
    }

    @Test
    fun aPlayedEpisodePutsItsSeriesInContinueWatchingUntilRemoved() {
        playAnEpisodeThenRemoveTheSeriesFromContinueWatching()
        assertTrue(Common.liveStreamDBHandler!!.getContinueWatching("series").isEmpty())
    }

    @Test
    fun inFirebaseModeAPlayedEpisodeIsRecordedInThePlaylistsTreeUntilRemoved() {
        useFirebaseStorage()
        playAnEpisodeThenRemoveTheSeriesFromContinueWatching()
        // After the removal, the recent series tree is empty, and the local table is empty as
        // well.
        assertTrue(firebaseKeys(AppConst.PARENT_PATH_RECENT, AppConst.CHILD_PATH_SERIES).isEmpty())
        assertTrue(Common.liveStreamDBHandler!!.getContinueWatching("series").isEmpty())
    }

    @Test
    fun aSeriesTheServerDoesNotKnowShowsWhyItHasNoEpisodes() {
        // Only the series id is replaced, with 3999, which the demo server answers with HTTP 404.
        val activity = openSeries(seriesIntent("3001").putExtra("seriesID", "3999"))
        val status = activity.findViewById<TextView>(R.id.series_info_tv_episodes_status)
        // The status text puts the HTTP status into info_episodes_failed.
        TestSupport.waitUntil { status.text == context.getString(R.string.info_episodes_failed, "HTTP 404") }
        // No seasons were loaded, so no season buttons are added.
        assertEquals(0, activity.findViewById<LinearLayout>(R.id.series_info_ll_seasons).childCount)
    }

    @Test
    fun theSeriesFavouriteButtonStoresAndClearsTheSeries() {
        val activity = openSeries(seriesIntent("3001"))
        val button = activity.findViewById<Button>(R.id.series_info_btn_favourite)
        TestSupport.waitUntil { button.isEnabled }
        assertEquals(context.getString(R.string.add_fav), button.text)

        button.performClick()
        TestSupport.waitUntil { button.text == context.getString(R.string.remove_fav) }
        // Series favourites are stored with the type "series".
        assertTrue(isLocalFavourite("3001", "series"))

        button.performClick()
        TestSupport.waitUntil { button.text == context.getString(R.string.add_fav) }
        assertTrue(!isLocalFavourite("3001", "series"))
    }
}
