/*
 * Builds the dashboard, fills it from the imported database and keeps its rows in step when
 * favourites or watch history change. onCreate wires the buttons, then loadContent reads
 * everything on IO into one Content snapshot and fills the home rows and both category pages from
 * it; the live and search pages are built right after and load on their own. The movies and series
 * pages share their logic through two CategoryPage bundles of lists, flags and adapter calls, so
 * one set of generic methods handles favourites, resume refreshes and paging for either page.
 * Favourite changes come from the adapters through onFavouritesChanged, and on resume or regained
 * focus through refreshAfterResume and reloadFirebaseFavouriteRows. Each path reads the whole
 * favourites list again through loadFavourites before it touches the row. contentLoaded keeps
 * these refreshes from running before the first load has created the category adapters.
 */
package com.lorvira.sunsetiptvbox.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import coil.load
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.lorvira.sunsetiptvbox.R
import com.lorvira.sunsetiptvbox.adapter.CategoriesAdapter
import com.lorvira.sunsetiptvbox.adapter.ContinueWatchingMoviesSeriesAdapter
import com.lorvira.sunsetiptvbox.adapter.MovieCategoriesAdapter
import com.lorvira.sunsetiptvbox.adapter.MoviesSliderAdapter
import com.lorvira.sunsetiptvbox.adapter.PosterAdapter
import com.lorvira.sunsetiptvbox.adapter.PosterAdapterSub
import com.lorvira.sunsetiptvbox.adapter.SeriesCategoriesAdapter
import com.lorvira.sunsetiptvbox.adapter.SliderAdapterExample
import com.lorvira.sunsetiptvbox.adapter.TopPicksAdapter
import com.lorvira.sunsetiptvbox.adapter.firebaseVodFavourites
import com.lorvira.sunsetiptvbox.adapter.isMovieType
import com.lorvira.sunsetiptvbox.database.LiveStreamDBHandler
import com.lorvira.sunsetiptvbox.database.getAdultCategoryIDs
import com.lorvira.sunsetiptvbox.model.AdultBlockContentModel
import com.lorvira.sunsetiptvbox.model.CategoriesModel
import com.lorvira.sunsetiptvbox.model.ContinueWatchingMoviesSeriesClass
import com.lorvira.sunsetiptvbox.model.LiveStreamCategoryIdDBModel
import com.lorvira.sunsetiptvbox.model.LiveStreamsDBModel
import com.lorvira.sunsetiptvbox.model.ModalDemo
import com.lorvira.sunsetiptvbox.model.MoviesModelClass
import com.lorvira.sunsetiptvbox.model.PosterItem
import com.lorvira.sunsetiptvbox.model.RecentMoviesInfoModel
import com.lorvira.sunsetiptvbox.model.SeriesDBModel
import com.lorvira.sunsetiptvbox.model.SeriesModelClass
import com.lorvira.sunsetiptvbox.model.SliderItem
import com.lorvira.sunsetiptvbox.utils.AppConst
import com.lorvira.sunsetiptvbox.utils.Common
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.reflect.KMutableProperty0

/**
 * The main screen after a playlist is opened. The buttons on top switch its pages (home rows;
 * movies and series by category; live TV and search, whose pages fill their containers) and open
 * the TV guide, its categories, view all, catch-up, multi-screen and settings. Everything shown is
 * read from the imported database; favourites and recents come from the local database or, in
 * Firebase storage mode, from the Firebase tree under this playlist's root node. The public members
 * are those the adapters call, grouped by page.
 */
class DashboardTVActivity : BaseActivity() {

    // ---- shared ------------------------------------------------------------------------------

    /** The Firebase root (Firebase storage mode). */
    var ref: DatabaseReference? = null
    /**
     * Set once in onCreate; every loader returns early while it is null, so without a handler no
     * content is shown and contentLoaded never becomes true.
     */
    private var liveStreamDBHandler: LiveStreamDBHandler? = null
    /**
     * This playlist's key under the Firebase root: readFirebase reads rootNode/path, and the live
     * page and the adapters get the same value.
     */
    private var rootNode = ""
    /**
     * Assigned in onCreate before loadContent, because the adapters built by showHomeRows and
     * showCategoryPages all receive it.
     */
    private lateinit var posterBGColorPalleteView: View
    /**
     * Becomes true only after both category pages have their adapters; onResume and
     * onWindowFocusChanged skip the category-row refreshes until then.
     */
    private var contentLoaded = false
    /**
     * The first onResume follows onCreate, whose loadContent and live page setup are already
     * loading, so only later resumes refresh.
     */
    private var firstResume = true

    /** The row last reported by a focused poster (-2 from top picks). */
    private var currentlyFocusedRowIndex = 0

    // ---- home rows ---------------------------------------------------------------------------

    private val sliderList = ArrayList<RecentMoviesInfoModel>()
    /**
     * Cleared and refilled in place by showHomeRows; this same list object is what TopPicksAdapter
     * is given.
     */
    private val topPicksList = ArrayList<RecentMoviesInfoModel>()
    /**
     * The home-row adapters stay null until showHomeRows runs; the notify members call them
     * through ?., so adapter callbacks that arrive earlier do nothing.
     */
    private var topPicksAdapter: TopPicksAdapter? = null
    private var continueWatchingMoviesAdapter: ContinueWatchingMoviesSeriesAdapter? = null
    private var continueWatchingSeriesAdapter: ContinueWatchingMoviesSeriesAdapter? = null
    /**
     * The list PosterAdapter shows; the attach listener in showHomeRows reads it by adapter
     * position to give each row its own PosterAdapterSub.
     */
    private val posterRows = ArrayList<ModalDemo>()

    // ---- movies and series by category -------------------------------------------------------

    private val movieCategories = ArrayList<MoviesModelClass>()
    /**
     * Passed to the category adapters when they are built; showCategoryPage clears and refills
     * these lists in place, so the field never points at another list.
     */
    private val seriesCategories = ArrayList<SeriesModelClass>()
    private var movieCategoriesAdapter: MovieCategoriesAdapter? = null
    private var seriesCategoriesAdapter: SeriesCategoriesAdapter? = null
    /**
     * Categories not yet built into rows; loadMoreRows takes CATEGORY_PAGE_SIZE of them from the
     * front each time the list nears its end.
     */
    private val pendingMovieCategories = ArrayList<LiveStreamCategoryIdDBModel>()
    private val pendingSeriesCategories = ArrayList<LiveStreamCategoryIdDBModel>()
    /**
     * True while a page of rows is loading, so the repeated onScrolled calls during one scroll
     * start no second load.
     */
    private var loadingMoreMovies = false
    private var loadingMoreSeries = false
    /**
     * The stream ids last read from Firebase; null before the first read, so the first comparison
     * always counts as a change. Example: {"5","9"} read again with source "updateFromfirebase"
     * skips the update.
     */
    private var firebaseMovieFavouriteIDs: Set<String>? = null
    private var firebaseSeriesFavouriteIDs: Set<String>? = null

    /**
     * The movies page's or the series page's side of what both category pages do alike (the
     * favourites row, the refresh after resume, loading more rows): its rows, state fields and
     * adapter calls. The two adapters share no type, so their calls are passed in.
     */
    private inner class CategoryPage<Row, Item, Adapter : RecyclerView.Adapter<*>>(
        val categories: ArrayList<Row>,
        val pendingCategories: ArrayList<LiveStreamCategoryIdDBModel>,
        val loadingMore: KMutableProperty0<Boolean>,
        val firebaseFavouriteIDs: KMutableProperty0<Set<String>?>,
        val adapter: () -> Adapter?,
        val categoryIDOf: (Row) -> String?,
        val itemsOf: (Row) -> List<Item?>,
        val streamIDOf: (Item) -> String?,
        val categoryRows: (LiveStreamDBHandler, List<LiveStreamCategoryIdDBModel>, Int) -> List<Row>,
        val favouritesRow: (List<Item>) -> Row,
        val addFavoritesInAdapter: (Adapter, Row, Int, String, String?) -> Unit,
        val updateAdapterAfterResume: (Adapter, Row, Int, String, ArrayList<String>) -> Unit,
        val removeFavoritesRowFromAdapter: (Adapter, Int) -> Unit,
        val addMoreData: (Adapter, ArrayList<Row>) -> Unit,
        val notifyRowWithCategoryID: (String) -> Unit,
        val notifyContinueWatchingAdapterFavorites: (String?) -> Unit,
    ) {
        /**
         * The favourites row is only ever placed at index 0 with id "-1", so only the first row is
         * checked; an empty page gives null and so false.
         */
        fun hasFavouritesRow(): Boolean = categories.firstOrNull()?.let { categoryIDOf(it) } == "-1"
    }

    /**
     * Property initialisers run in declaration order, so movieCategories, pendingMovieCategories
     * and the flag fields above must stay declared before this; the bound references
     * (::loadingMoreMovies) let the generic code read and write the activity's own fields.
     */
    private val moviesPage = CategoryPage<MoviesModelClass, LiveStreamsDBModel, MovieCategoriesAdapter>(
        categories = movieCategories,
        pendingCategories = pendingMovieCategories,
        loadingMore = ::loadingMoreMovies,
        firebaseFavouriteIDs = ::firebaseMovieFavouriteIDs,
        adapter = { movieCategoriesAdapter },
        categoryIDOf = { it.liveStreamCategoryID },
        itemsOf = { it.moviesList },
        streamIDOf = { it.streamId },
        categoryRows = { handler, categories, firstIndex -> movieRows(handler, categories, firstIndex) },
        favouritesRow = { movieFavouritesRow(it) },
        addFavoritesInAdapter = { adapter, row, mode, source, streamID -> adapter.addFavoritesInAdapter(row, mode, source, null, streamID) },
        updateAdapterAfterResume = { adapter, row, mode, source, ids -> adapter.updateAdapterAfterResume(row, mode, source, ids) },
        removeFavoritesRowFromAdapter = { adapter, id -> adapter.removeFavoritesRowFromAdapter(1, id) },
        addMoreData = { adapter, rows -> adapter.addMoreData(rows) },
        notifyRowWithCategoryID = { notifyMoviesRowWithCategoryID(it) },
        notifyContinueWatchingAdapterFavorites = { notifyMoviesContinueWatchingAdapterFavorites(it) },
    )

    /**
     * Same shape as moviesPage; series items are keyed by seriesID, and the id passed for removing
     * the favourites row comes from the stream id (updateSeriesFavouritesRow) or is 0
     * (seriesAfterResume).
     */
    private val seriesPage = CategoryPage<SeriesModelClass, SeriesDBModel, SeriesCategoriesAdapter>(
        categories = seriesCategories,
        pendingCategories = pendingSeriesCategories,
        loadingMore = ::loadingMoreSeries,
        firebaseFavouriteIDs = ::firebaseSeriesFavouriteIDs,
        adapter = { seriesCategoriesAdapter },
        categoryIDOf = { it.liveStreamCategoryID },
        itemsOf = { it.seriesList },
        streamIDOf = { it.seriesID },
        categoryRows = { handler, categories, firstIndex -> seriesRows(handler, categories, firstIndex) },
        favouritesRow = { seriesFavouritesRow(it) },
        addFavoritesInAdapter = { adapter, row, mode, source, streamID -> adapter.addFavoritesInAdapter(row, mode, source, null, streamID) },
        updateAdapterAfterResume = { adapter, row, mode, source, ids -> adapter.updateAdapterAfterResume(row, mode, source, ids) },
        removeFavoritesRowFromAdapter = { adapter, id -> adapter.removeFavoritesRowFromAdapter(1, id) },
        addMoreData = { adapter, rows -> adapter.addMoreData(rows) },
        notifyRowWithCategoryID = { notifySeriesRowWithCategoryID(it) },
        notifyContinueWatchingAdapterFavorites = { notifySeriesContinueWatchingAdapterFavorites(it) },
    )

    // ---- live TV (the live TV page fills these) ----------------------------------------------

    var selectedChannelStreamID: String? = null
    /**
     * Set to "0" by the live page's init and by loadLiveCategoryData before each load;
     * DashboardLivePage.loadCategory drops a result whose category no longer matches, so a slow
     * earlier load cannot replace a newer choice.
     */
    var selectedLiveCategoryID: String? = null
    var selectedCategoryID: String = ""
    var currentlyFocusedCategoryIndex = 0
    private var currentlyFocusedChannelIndex = 0
    /**
     * Null until the end of onCreate; every live member below forwards through ?., so calls that
     * arrive earlier are ignored.
     */
    private var livePage: DashboardLivePage? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before any findViewById below and in the helpers that onCreate
        // calls.
        setContentView(R.layout.activity_dashboard_tv)
        liveStreamDBHandler = Common.getLiveStreamDBHandler(this)
        // FirebaseDatabase.getInstance throws when no Firebase app is set up; ref then stays null,
        // and readFirebase hands empty data to its callers.
        ref = try {
            FirebaseDatabase.getInstance().reference
        } catch (e: Exception) {
            null
        }
        // Must be set before the pages and adapters that receive rootNode are built below.
        rootNode = Common.getFirebaseRootNodeAddress(this, AppConst.useMD5forFirebaseEncryption)
        posterBGColorPalleteView = findViewById(R.id.dashboard_palette_background)
        // The buttons are wired before loading starts, so they work while the loader is shown.
        setUpControls()
        // Only launches the coroutine and returns; the rows are filled later on the main thread,
        // after the two pages below already exist.
        loadContent()
        // The live page's init loads category "0" and the favourites and recent lists on its own,
        // independent of loadContent.
        livePage = DashboardLivePage(this, findViewById(R.id.dashboard_page_live), ref, rootNode)
        searchPage = DashboardSearchPage(this, findViewById(R.id.dashboard_page_search))
    }

    override fun onResume() {
        super.onResume()
        // The category refresh needs the adapters that loadContent creates, hence the
        // contentLoaded check.
        if (!firstResume && contentLoaded) refreshAfterResume()
        // The live page loads by itself, so its lists refresh on every later resume whether or not
        // the dashboard content has finished.
        if (!firstResume) livePage?.refreshLists()
        firstResume = false
    }

    /** In Firebase mode the favourites are read again when the window gets focus back (a popup closed). */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Only on gaining focus and only in Firebase mode; local mode relies on onResume.
        if (!hasFocus || !Common.isFirebaseStorage(this)) return
        livePage?.refreshLists()
        // Without contentLoaded the category adapters are missing, and loadContent runs this same
        // reload once it finishes in Firebase mode.
        if (contentLoaded) reloadFirebaseFavouriteRows()
    }

    /** Firebase mode: reads the favourites from the tree and updates both favourites rows. */
    private fun reloadFirebaseFavouriteRows() {
        // The source "updateFromfirebase" lets updateFavouritesRow skip a page whose id set has
        // not changed, and makes it use mode 0.
        loadFavourites { movies, series ->
            updateMoviesFavouritesRow(movies, "updateFromfirebase", null, null)
            updateSeriesFavouritesRow(series, "updateFromfirebase", null, null)
        }
    }

    // ---- controls ----------------------------------------------------------------------------

    private fun setUpControls() {
        // Each button maps to the one container it shows; four of these are whole pages, and the
        // movies and series buttons show their category lists directly.
        val pages = mapOf(
            R.id.dashboard_btn_home to R.id.dashboard_page_home,
            R.id.dashboard_btn_movies to R.id.dashboard_rv_movie_categories,
            R.id.dashboard_btn_series to R.id.dashboard_rv_series_categories,
            R.id.dashboard_btn_live_tv to R.id.dashboard_page_live,
            R.id.dashboard_btn_search to R.id.dashboard_page_search,
        )
        for ((button, page) in pages) {
            findViewById<View>(button).setOnClickListener {
                // Shows the chosen container and hides the other four. Example: the series button
                // makes dashboard_rv_series_categories VISIBLE and the home, movies, live and
                // search containers GONE.
                for (other in pages.values) findViewById<View>(other).visibility = if (other == page) View.VISIBLE else View.GONE
            }
        }
        // These buttons start their screens with no extras.
        val screens = mapOf(
            R.id.dashboard_btn_tv_guide to TVGuideActivity::class.java,
            R.id.dashboard_btn_tv_guide_categories to TVGuideCategoriesActivity::class.java,
            R.id.dashboard_btn_catch_up to CatchUpActivity::class.java,
            R.id.dashboard_btn_multi_screen to MultiScreenIJKActivity::class.java,
            R.id.dashboard_btn_settings to SettingsActivity::class.java,
        )
        for ((button, screen) in screens) {
            findViewById<View>(button).setOnClickListener { startActivity(Intent(this, screen)) }
        }
        findViewById<View>(R.id.dashboard_btn_view_all).setOnClickListener { openViewAll() }
    }

    /**
     * Opens ViewAllVODActivity for the category row last focused on the series page when it is the
     * page shown, else on the movies page (the first row when none was focused).
     */
    private fun openViewAll() {
        // Any page other than the series list (home, movies, live, search) counts as the movies
        // page here.
        val series = findViewById<View>(R.id.dashboard_rv_series_categories).visibility == View.VISIBLE
        val intent = Intent(this, ViewAllVODActivity::class.java)
        // The two pages' rows share no type: their id and name are read per page.
        val (categoryID, categoryName) = if (series) {
            // currentlyFocusedRowIndex is shared by all rows and may be -2 from top picks or an
            // index from the other page; getOrNull gives null for those out of range, so the first
            // row is used. Example: index 12 with 8 series rows opens row 0.
            val row = seriesCategories.getOrNull(currentlyFocusedRowIndex) ?: seriesCategories.firstOrNull()
            row?.liveStreamCategoryID to row?.liveStreamCategoryName
        } else {
            val row = movieCategories.getOrNull(currentlyFocusedRowIndex) ?: movieCategories.firstOrNull()
            row?.liveStreamCategoryID to row?.liveStreamCategoryName
        }
        // With an empty page both values are null and the extras carry null.
        intent.putExtra(ViewAllVODActivity.EXTRA_CATEGORY_ID, categoryID)
        intent.putExtra(ViewAllVODActivity.EXTRA_CATEGORY_NAME, categoryName)
        intent.putExtra(ViewAllVODActivity.EXTRA_TYPE, if (series) "series" else "movie")
        startActivity(intent)
    }


    // ---- loading -----------------------------------------------------------------------------

    private class Content(
        val adultCategoryIDs: List<String>?,
        val recent: ArrayList<RecentMoviesInfoModel>,
        val movieRows: ArrayList<MoviesModelClass>,
        val seriesRows: ArrayList<SeriesModelClass>,
        val moreMovieCategories: List<LiveStreamCategoryIdDBModel>,
        val moreSeriesCategories: List<LiveStreamCategoryIdDBModel>,
        val liveCategories: List<LiveStreamCategoryIdDBModel?>,
        val moviesCount: Int,
        val seriesCount: Int,
        val channelsCount: Int,
    )

    private fun loadContent() {
        /**
         * Returns before the loader is shown, so with no handler the screen stays empty and the
         * resume refreshes never run.
         */
        val handler = liveStreamDBHandler ?: return
        showLoader()
        lifecycleScope.launch {
            // All reads happen in one IO call; everything after it runs on the main thread with
            // the finished snapshot.
            val content = withContext(Dispatchers.IO) { readContent(handler) }
            // adultCategoryIDs is null unless the flag asked for the query; clearing the flag
            // after storing the list makes later loads skip the query while it stays false.
            content.adultCategoryIDs?.let { ids ->
                AppConst.adultCategoryIDList = ArrayList<AdultBlockContentModel?>(ids.map { id -> AdultBlockContentModel().apply { categoryID = id } })
                AppConst.needToCheckAdultBlockStatus = false
            }
            // The order matters: contentLoaded enables the resume refresh; loadContinueWatching
            // fills adapters that showHomeRows just made; the Firebase favourites reload needs the
            // category adapters from showCategoryPages.
            showHomeRows(content)
            showCategoryPages(content)
            contentLoaded = true
            hideLoader()
            loadContinueWatching()
            if (Common.isFirebaseStorage(this@DashboardTVActivity)) reloadFirebaseFavouriteRows()
        }
    }

    /** Runs on IO. Local mode puts the favourites rows first; Firebase mode adds them once read. */
    private fun readContent(handler: LiveStreamDBHandler): Content {
        val adult = if (AppConst.needToCheckAdultBlockStatus) handler.getAdultCategoryIDs(Common.getUserID(this)) else null
        // Categories whose counter is 0 or null get no row. Example: a counter of null becomes 0
        // and the category is dropped.
        val movieCategoryList = handler.getAllMovieCategories().filter { (it.liveStreamCounter ?: 0) > 0 }
        val seriesCategoryList = handler.getAllSeriesCategories().filter { (it.liveStreamCounter ?: 0) > 0 }
        val movieRows = ArrayList<MoviesModelClass>()
        val seriesRows = ArrayList<SeriesModelClass>()
        // In local mode the favourites row goes in first, so the category rows start at index
        // movieRows.size (1 with favourites, 0 without).
        if (!Common.isFirebaseStorage(this)) {
            handler.getFavouriteMovies().takeIf { it.isNotEmpty() }?.let { movieRows.add(movieFavouritesRow(it)) }
            handler.getFavouriteSeries().takeIf { it.isNotEmpty() }?.let { seriesRows.add(seriesFavouritesRow(it)) }
        }
        // Only the first CATEGORY_PAGE_SIZE categories are built now. Example: 25 categories and a
        // favourites row give rows at indexes 1 to 10 and 15 pending categories.
        movieRows.addAll(movieRows(handler, movieCategoryList.take(CATEGORY_PAGE_SIZE), movieRows.size))
        seriesRows.addAll(seriesRows(handler, seriesCategoryList.take(CATEGORY_PAGE_SIZE), seriesRows.size))
        return Content(
            adult,
            handler.getRecentMoviesSeriesInfo(null),
            movieRows,
            seriesRows,
            movieCategoryList.drop(CATEGORY_PAGE_SIZE),
            seriesCategoryList.drop(CATEGORY_PAGE_SIZE),
            handler.allliveCategories ?: ArrayList(),
            handler.getStreamsCount("movies"),
            handler.getStreamsCount("series"),
            handler.getStreamsCount("live"),
        )
    }

    /**
     * Runs on IO with one database query per category; currentIndexPosition = firstIndex + i keeps
     * each row's index equal to its place in movieCategories.
     */
    private fun movieRows(handler: LiveStreamDBHandler, categories: List<LiveStreamCategoryIdDBModel>, firstIndex: Int) =
        categories.mapIndexed { i, category ->
            MoviesModelClass().apply {
                liveStreamCategoryID = category.liveStreamCategoryID
                liveStreamCategoryName = category.liveStreamCategoryName
                liveStreamCounter = category.liveStreamCounter
                currentIndexPosition = firstIndex + i
                moviesList = ArrayList(handler.getMoviesByCategory(category.liveStreamCategoryID))
            }
        }

    /**
     * The series counterpart of movieRows, with one getSeriesByCategory query per category.
     */
    private fun seriesRows(handler: LiveStreamDBHandler, categories: List<LiveStreamCategoryIdDBModel>, firstIndex: Int) =
        categories.mapIndexed { i, category ->
            SeriesModelClass().apply {
                liveStreamCategoryID = category.liveStreamCategoryID
                liveStreamCategoryName = category.liveStreamCategoryName
                liveStreamCounter = category.liveStreamCounter
                currentIndexPosition = firstIndex + i
                seriesList = ArrayList(handler.getSeriesByCategory(category.liveStreamCategoryID))
            }
        }

    /**
     * Id "-1" is what hasFavouritesRow and notifyRowsHolding look for, and index 0 matches its
     * place as first row.
     */
    private fun movieFavouritesRow(movies: List<LiveStreamsDBModel>) = MoviesModelClass().apply {
        liveStreamCategoryID = "-1"
        liveStreamCategoryName = getString(R.string.favourites)
        moviesList = ArrayList<LiveStreamsDBModel?>(movies)
        liveStreamCounter = movies.size
        currentIndexPosition = 0
    }

    /**
     * The series counterpart of movieFavouritesRow, with the same id "-1" and index 0.
     */
    private fun seriesFavouritesRow(series: List<SeriesDBModel>) = SeriesModelClass().apply {
        liveStreamCategoryID = "-1"
        liveStreamCategoryName = getString(R.string.favourites)
        seriesList = ArrayList<SeriesDBModel?>(series)
        liveStreamCounter = series.size
        currentIndexPosition = 0
    }

    /** Reads the favourite movies and series: from the database, or in Firebase mode from the tree (kept in AppConst). */
    private fun loadFavourites(onLoaded: (ArrayList<LiveStreamsDBModel>, ArrayList<SeriesDBModel>) -> Unit) {
        // With no handler onLoaded is never called, so the caller's update does not happen.
        val handler = liveStreamDBHandler ?: return
        if (Common.isFirebaseStorage(this)) {
            // The tree is converted on IO, and the lists are stored in AppConst before onLoaded
            // runs, so the callback and other readers see the same lists.
            readFirebase(AppConst.PARENT_PATH_FAV) { tree ->
                lifecycleScope.launch {
                    val (movies, series) = withContext(Dispatchers.IO) { handler.firebaseVodFavourites(tree) }
                    AppConst.movieFavouritesList = movies
                    AppConst.seriesFavouritesList = series
                    onLoaded(movies, series)
                }
            }
        } else {
            // The two queries run one after the other on IO; onLoaded runs on the main thread.
            lifecycleScope.launch {
                val movies = withContext(Dispatchers.IO) { handler.getFavouriteMovies() }
                val series = withContext(Dispatchers.IO) { handler.getFavouriteSeries() }
                onLoaded(movies, series)
            }
        }
    }

    /** The value (a map of children) under this playlist's root node and [path]; empty when there is none. */
    private fun readFirebase(path: String, onRead: (Map<*, *>) -> Unit) {
        // With no Firebase reference onRead is called at once, synchronously, with an empty map.
        val node = ref?.child(rootNode)?.child(path) ?: return onRead(emptyMap<Any, Any>())
        // A single read, not a lasting listener: every refresh reads the tree again.
        node.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // An absent node gives null and a leaf gives a plain value; both become an empty
                // map.
                onRead(snapshot.value as? Map<*, *> ?: emptyMap<Any, Any>())
            }

            override fun onCancelled(error: DatabaseError) {
                // A cancelled read is handled as an empty tree, so callers go on as if nothing
                // were stored.
                onRead(emptyMap<Any, Any>())
            }
        })
    }

    /** After another screen (info, view all, player): favourites and continue watching may have changed. */
    private fun refreshAfterResume() {
        // The favourites callback runs later; loadContinueWatching starts its own read alongside
        // it.
        loadFavourites { movies, series ->
            moviesAfterResume(movies)
            seriesAfterResume(series)
        }
        loadContinueWatching()
    }

    // ---- home rows ---------------------------------------------------------------------------

    private fun horizontalList(id: Int): RecyclerView =
        findViewById<RecyclerView>(id).apply { layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) }

    private fun showHomeRows(content: Content) {
        // The slider shows every recently added item, in the order they were read.
        sliderList.clear()
        sliderList.addAll(content.recent)
        horizontalList(R.id.dashboard_rv_slider).adapter = MoviesSliderAdapter(
            this, sliderList, posterBGColorPalleteView, "movies", liveStreamDBHandler, lifecycleScope,
        )

        // Top picks: the recently added movies and series, best rated first.
        topPicksList.clear()
        // Ratings that are null or not numbers count as 0.0 and sort last. Example: "7.5", "abc",
        // "8" order as 8, 7.5, then abc; at most TOP_PICKS_SIZE are kept.
        topPicksList.addAll(content.recent.sortedByDescending { it.rating?.toDoubleOrNull() ?: 0.0 }.take(TOP_PICKS_SIZE))
        // -2 is the row index top picks report, as the currentlyFocusedRowIndex comment says.
        val topPicks = TopPicksAdapter(
            this, topPicksList, posterBGColorPalleteView, -2, lifecycleScope, liveStreamDBHandler,
            getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE),
        )
        topPicksAdapter = topPicks
        horizontalList(R.id.dashboard_rv_top_picks).adapter = topPicks

        // Both continue-watching adapters start empty; loadContinueWatching fills them once the
        // content is shown.
        val moviesCW = ContinueWatchingMoviesSeriesAdapter(this, ArrayList(), "movie", liveStreamDBHandler, lifecycleScope, ref, rootNode)
        continueWatchingMoviesAdapter = moviesCW
        horizontalList(R.id.dashboard_rv_continue_watching_movies).adapter = moviesCW
        val seriesCW = ContinueWatchingMoviesSeriesAdapter(this, ArrayList(), "series", liveStreamDBHandler, lifecycleScope, ref, rootNode)
        continueWatchingSeriesAdapter = seriesCW
        horizontalList(R.id.dashboard_rv_continue_watching_series).adapter = seriesCW

        // The playlist's counts, one slide each, with the playlist's icon.
        val icons = resources.obtainTypedArray(R.array.profile_icons)
        // The stored icon number is read as a string from the login preferences.
        val iconIndex = Common.parseIntZero(
            getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
                .getString(AppConst.LOGIN_PREF_PLAYLIST_ICON, "0"),
        )
        // The index is forced into the array's range. Example: index 7 with 5 icons uses the last
        // icon, at index 4.
        val icon = icons.getResourceId(iconIndex.coerceIn(0, icons.length() - 1), 0)
        // Only the resource id is kept, so the array can be recycled right away.
        icons.recycle()
        val slides = arrayListOf(
            getString(R.string.dashboard_movies_count, content.moviesCount),
            getString(R.string.dashboard_series_count, content.seriesCount),
            getString(R.string.dashboard_channels_count, content.channelsCount),
        ).map { text -> SliderItem().apply { description = text; imageUrl = icon } }
        findViewById<com.smarteist.autoimageslider.SliderView>(R.id.dashboard_slider_playlist_info)
            .setSliderAdapter(SliderAdapterExample(this, ArrayList(slides)))

        // Only the category names are shown here.
        val liveCategories = content.liveCategories.map { CategoriesModel().apply { categoryName = it?.liveStreamCategoryName } }
        findViewById<RecyclerView>(R.id.dashboard_rv_live_categories).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = CategoriesAdapter(this@DashboardTVActivity, ArrayList(liveCategories))
        }

        // One poster row of the recently added movies' posters (PosterAdapter binds nothing of its
        // own, so each row gets its PosterAdapterSub here when it is attached).
        posterRows.clear()
        // Only movie-type items give posters, and each PosterItem's title holds the item's cover.
        val posters = content.recent.filter { isMovieType(it.type) }.map { PosterItem().apply { title = it.cover } }
        // At most one poster row; with no movie posters the list has no rows.
        if (posters.isNotEmpty()) posterRows.add(ModalDemo().apply { index = 0; postersMainArray = ArrayList(posters) })
        val rows = findViewById<RecyclerView>(R.id.dashboard_rv_poster_rows)
        rows.layoutManager = LinearLayoutManager(this)
        // The listener is added before the adapter is set, so the first rows to attach are already
        // handled.
        rows.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {
                val holder = rows.getChildViewHolder(view) as? PosterAdapter.ViewHolder ?: return
                // A holder with no adapter position (-1) or past the list's end is skipped.
                val row = posterRows.getOrNull(holder.bindingAdapterPosition) ?: return
                holder.categoryName.text = getString(R.string.dashboard_posters)
                // The tag records which row this holder's inner list was built for: reattaching
                // the same row keeps its sub-adapter, and a recycled holder that now shows another
                // row gets a new one.
                if (holder.mainRecyclerView.tag !== row) {
                    holder.mainRecyclerView.tag = row
                    holder.mainRecyclerView.adapter = PosterAdapterSub(this@DashboardTVActivity, row, posterBGColorPalleteView, row.index ?: 0)
                }
            }

            override fun onChildViewDetachedFromWindow(view: View) {
            }
        })
        // PosterAdapter gets the same posterRows list the listener reads.
        rows.adapter = PosterAdapter(posterRows, posterBGColorPalleteView)
    }

    /** Continue watching: local database rows, or the Firebase recents (ids with their epoch-second time). */
    private fun loadContinueWatching() {
        val handler = liveStreamDBHandler ?: return
        if (Common.isFirebaseStorage(this)) {
            // The recents tree has a movies and a series child, each mapping an id to its watch
            // time.
            readFirebase(AppConst.PARENT_PATH_RECENT) { tree ->
                val movieTimes = tree[AppConst.CHILD_PATH_MOVIES] as? Map<*, *> ?: emptyMap<Any, Any>()
                val seriesTimes = tree[AppConst.CHILD_PATH_SERIES] as? Map<*, *> ?: emptyMap<Any, Any>()
                lifecycleScope.launch {
                    val movies = withContext(Dispatchers.IO) {
                        // All movies are read and kept only when their stream id is a key in the
                        // recents map; keys that are not strings match nothing.
                        handler.getMoviesByCategory(null).filter { it.streamId in movieTimes.keys }.map { movie ->
                            ContinueWatchingMoviesSeriesClass().apply {
                                type = "movie"; streamID = movie.streamId; name = movie.name; cover = movie.streamIcon
                                categoryID = movie.categoryId; containerExtension = movie.contaiinerExtension
                                // The time comes from the same recents entry, through timeOf.
                                timestamp = timeOf(movieTimes[movie.streamId])
                            }
                        }
                    }
                    val series = withContext(Dispatchers.IO) {
                        handler.getSeriesByCategory(null).filter { it.seriesID in seriesTimes.keys }.map { show ->
                            ContinueWatchingMoviesSeriesClass().apply {
                                type = "series"; seriesID = show.seriesID; name = show.name; cover = show.cover
                                categoryID = show.categoryId; timestamp = timeOf(seriesTimes[show.seriesID])
                            }
                        }
                    }
                    showContinueWatching(movies, series)
                }
            }
        } else {
            lifecycleScope.launch {
                val movies = withContext(Dispatchers.IO) { handler.getContinueWatching("movie") }
                // One item per series: its newest episode.
                val series = withContext(Dispatchers.IO) { handler.getContinueWatching("series").distinctBy { it.seriesID } }
                showContinueWatching(movies, series)
            }
        }
    }

    /** A recents entry is its epoch-second time, or a node holding "timestamp". */
    private fun timeOf(value: Any?): String? = when (value) {
        is Map<*, *> -> value["timestamp"]?.toString()
        // No entry gives no time.
        null -> null
        else -> value.toString()
    }

    /**
     * Both adapters are filled first, then the rows' visibility follows their new counts.
     */
    private fun showContinueWatching(movies: List<ContinueWatchingMoviesSeriesClass>, series: List<ContinueWatchingMoviesSeriesClass>) {
        continueWatchingMoviesAdapter?.updateDataSet(movies)
        continueWatchingSeriesAdapter?.updateDataSet(series)
        updateContinueWatchingRows()
    }

    /** A continue-watching row and its title show only while it holds items. */
    private fun updateContinueWatchingRows() {
        // A missing adapter counts as 0 items, so its row stays hidden.
        val moviesShown = (continueWatchingMoviesAdapter?.itemCount ?: 0) > 0
        val seriesShown = (continueWatchingSeriesAdapter?.itemCount ?: 0) > 0
        for (id in listOf(R.id.dashboard_title_continue_watching_movies, R.id.dashboard_rv_continue_watching_movies)) {
            findViewById<View>(id).visibility = if (moviesShown) View.VISIBLE else View.GONE
        }
        for (id in listOf(R.id.dashboard_title_continue_watching_series, R.id.dashboard_rv_continue_watching_series)) {
            findViewById<View>(id).visibility = if (seriesShown) View.VISIBLE else View.GONE
        }
    }

    /**
     * Removing the last item also hides the row and its title.
     */
    fun notifyItemRemoveFromContinueWatchingAdapter(position: Int) {
        continueWatchingMoviesAdapter?.removeItem(position)
        updateContinueWatchingRows()
    }

    fun notifyItemRemoveFromSeriesContinueWatchingAdapter(position: Int) {
        continueWatchingSeriesAdapter?.removeItem(position)
        updateContinueWatchingRows()
    }

    /**
     * Read only by openViewAll.
     */
    fun onReceiveRowIndex(index: Int) {
        currentlyFocusedRowIndex = index
    }

    /** Shows the focused top pick's name above the rows. */
    fun loadTopPicksMovieInfo(name: String?, streamID: String?, isStreamBlocked: Boolean) {
        // The backdrop is always hidden for a movie pick.
        findViewById<TextView>(R.id.dashboard_tv_top_pick_name).text = name
        findViewById<ImageView>(R.id.dashboard_iv_top_pick_backdrop).visibility = View.GONE
    }

    /** Shows the focused top pick's name and, unless it is locked, its backdrop above the rows. */
    fun loadTopPicksSeriesInfo(name: String?, streamID: String?, backdropPath: String?, isStreamBlocked: Boolean) {
        findViewById<TextView>(R.id.dashboard_tv_top_pick_name).text = name
        val backdrop = findViewById<ImageView>(R.id.dashboard_iv_top_pick_backdrop)
        // A locked pick or one with no backdrop path shows no backdrop; otherwise Coil loads the
        // path into the view.
        if (isStreamBlocked || backdropPath.isNullOrEmpty()) {
            backdrop.visibility = View.GONE
        } else {
            backdrop.visibility = View.VISIBLE
            backdrop.load(backdropPath)
        }
    }

    /** Enlarges the title of home row [index] (0 the slider, 1 top picks, 2 and 3 continue watching). */
    fun zoomInCategoriesTitle(index: Int) {
        // Any index outside 0 to 3, such as -1, returns all four titles to normal size.
        val titles = listOf(
            R.id.dashboard_title_slider, R.id.dashboard_title_top_picks,
            R.id.dashboard_title_continue_watching_movies, R.id.dashboard_title_continue_watching_series,
        )
        titles.forEachIndexed { i, id ->
            val title = findViewById<View>(id)
            val scale = if (i == index) 1.1f else 1f
            // With the pivot at the left edge, the title grows to the right and keeps its left
            // alignment.
            title.pivotX = 0f
            title.animate().scaleX(scale).scaleY(scale).setDuration(200).start()
        }
    }

    /** Rebinds the top pick with that stream id, or every top pick for none. */
    fun notifyTopPicksAdapter(id: String? = null) {
        val adapter = topPicksAdapter ?: return
        // The text "null" counts as no id, and then every top pick is rebound.
        if (id == null || id == "null") adapter.notifyStreamIDs(ArrayList()) else adapter.notifyItem(id)
    }

    /**
     * Rebinds the top picks that hold any of these stream ids.
     */
    fun notifyTopPicksAdapterAfterResume(ids: ArrayList<String>) {
        topPicksAdapter?.notifyStreamIDs(ids)
    }

    /**
     * Rebinds the continue-watching movie items that match this id.
     */
    fun notifyMoviesContinueWatchingAdapterFavorites(catID: String?) {
        continueWatchingMoviesAdapter?.notifyItemWithID(catID)
    }

    fun notifyMoviesContinueWatchingAdapter() {
        continueWatchingMoviesAdapter?.notifyDataSetChanged()
    }

    fun notifySeriesContinueWatchingAdapterFavorites(id: String?) {
        continueWatchingSeriesAdapter?.notifyItemWithID(id)
    }

    fun notifySeriesContinueWatchingAdapter() {
        continueWatchingSeriesAdapter?.notifyDataSetChanged()
    }

    // ---- movies and series by category -------------------------------------------------------

    private fun showCategoryPages(content: Content) {
        // createAdapter stores the new adapter in its field through also, so moviesPage.adapter()
        // returns it from then on.
        showCategoryPage(moviesPage, R.id.dashboard_rv_movie_categories, content.movieRows, content.moreMovieCategories) {
            MovieCategoriesAdapter(
                this, movieCategories, posterBGColorPalleteView, lifecycleScope, liveStreamDBHandler, ref, rootNode,
            ).also { movieCategoriesAdapter = it }
        }
        showCategoryPage(seriesPage, R.id.dashboard_rv_series_categories, content.seriesRows, content.moreSeriesCategories) {
            SeriesCategoriesAdapter(
                this, seriesCategories, posterBGColorPalleteView, lifecycleScope, liveStreamDBHandler, ref, rootNode,
            ).also { seriesCategoriesAdapter = it }
        }
    }

    /** Fills a category page's list; the next page of rows loads when the list nears its end. */
    private fun <Row, Item, Adapter : RecyclerView.Adapter<*>> showCategoryPage(
        page: CategoryPage<Row, Item, Adapter>, listID: Int, rows: List<Row>,
        moreCategories: List<LiveStreamCategoryIdDBModel>, createAdapter: () -> Adapter,
    ) {
        // The lists are refilled in place, because the adapter and CategoryPage hold these same
        // list objects.
        page.categories.clear()
        page.categories.addAll(rows)
        page.pendingCategories.clear()
        page.pendingCategories.addAll(moreCategories)
        val list = findViewById<RecyclerView>(listID)
        // Set here, so the cast in onScrolled below finds a LinearLayoutManager.
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = createAdapter()
        // A new listener is added on every call; loadContent calls this once for each page.
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val last = (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                // Loads when the last visible row is within two of the end. Example: 11 rows and
                // last visible position 9 loads, since 9 >= 11 - 2.
                if (!page.loadingMore.get() && page.pendingCategories.isNotEmpty() && last >= page.categories.size - 2) loadMoreRows(page)
            }
        })
    }

    /** The next page of category rows, appended through addMoreData (which hides the loader). */
    private fun <Row, Item, Adapter : RecyclerView.Adapter<*>> loadMoreRows(categoryPage: CategoryPage<Row, Item, Adapter>) {
        val handler = liveStreamDBHandler ?: return
        // The flag is set before the coroutine starts, so further scroll events start no second
        // load.
        categoryPage.loadingMore.set(true)
        showLoader()
        val page = categoryPage.pendingCategories.take(CATEGORY_PAGE_SIZE)
        // The taken categories leave the pending list before the load, so the next load takes the
        // ones after them.
        categoryPage.pendingCategories.removeAll(page.toSet())
        lifecycleScope.launch {
            // Passing categories.size as the first index numbers the new rows right after the
            // existing ones. Example: 11 rows give the new rows indexes 11 to 20.
            val rows = withContext(Dispatchers.IO) { ArrayList(categoryPage.categoryRows(handler, page, categoryPage.categories.size)) }
            // With no adapter the built rows are not shown.
            categoryPage.adapter()?.let { categoryPage.addMoreData(it, rows) }
            // Cleared only after the rows are handed to the adapter, so the next load can start.
            categoryPage.loadingMore.set(false)
        }
    }

    private fun showLoader() {
        findViewById<View>(R.id.dashboard_loader).visibility = View.VISIBLE
    }

    fun hideLoader() {
        findViewById<View>(R.id.dashboard_loader).visibility = View.GONE
    }

    /**
     * A favourite was added or removed ([type] "vod" or "series") by one of the rows; [source] names
     * it as the category adapters take it ("top_picks", "continue_watching", "" for a poster row).
     */
    fun onFavouritesChanged(type: String, streamID: String?, categoryID: String?, source: String) {
        // The whole favourites list is read again rather than changed item by item; any type other
        // than "vod" is handled as series.
        loadFavourites { movies, series ->
            if (type == "vod") updateMoviesFavouritesRow(movies, source, streamID, categoryID)
            else updateSeriesFavouritesRow(series, source, streamID, categoryID)
        }
    }

    /** Inserts, updates or removes the movies page's favourites row (category "-1", always first). */
    private fun updateMoviesFavouritesRow(movies: ArrayList<LiveStreamsDBModel>, source: String, streamID: String?, categoryID: String?) =
        updateFavouritesRow(moviesPage, movies, source, streamID, categoryID, removedRowID = categoryID?.toIntOrNull() ?: 0)

    /**
     * On the series page the id for the removed row comes from the stream id; one that is not a
     * number becomes 0.
     */
    private fun updateSeriesFavouritesRow(series: ArrayList<SeriesDBModel>, source: String, streamID: String?, categoryID: String?) =
        updateFavouritesRow(seriesPage, series, source, streamID, categoryID, removedRowID = streamID?.toIntOrNull() ?: 0)

    /** Both pages' favourites-row update; [removedRowID] is what removeFavoritesRowFromAdapter gets. */
    private fun <Row, Item, Adapter : RecyclerView.Adapter<*>> updateFavouritesRow(
        page: CategoryPage<Row, Item, Adapter>, favourites: ArrayList<Item>, source: String, streamID: String?, categoryID: String?,
        removedRowID: Int,
    ) {
        if (Common.isFirebaseStorage(this)) {
            // The id set is stored on every call, whatever the source.
            val ids = favourites.mapNotNull { page.streamIDOf(it) }.toSet()
            val unchanged = ids == page.firebaseFavouriteIDs.get()
            page.firebaseFavouriteIDs.set(ids)
            // Only a Firebase reload with an unchanged set stops here; a change made from a row
            // always goes on. Example: set {"5"} read again from Firebase returns; {"5","7"}
            // updates.
            if (source == "updateFromfirebase" && unchanged) return
        }
        val adapter = page.adapter()
        // Before the page has an adapter, only the home rows are told about the change.
        if (adapter == null) {
            notifyTopPicksAdapter(streamID)
            page.notifyContinueWatchingAdapterFavorites(streamID)
            return
        }
        val hasRow = page.hasFavouritesRow()
        if (favourites.isNotEmpty()) {
            // Mode 1 only when there is no favourites row yet and the change came from a row; 0 in
            // every other case. Example: the first favourite added from top picks gives mode 1.
            val mode = if (hasRow || source == "updateFromfirebase") 0 else 1
            page.addFavoritesInAdapter(adapter, page.favouritesRow(favourites), mode, source, streamID)
            // The category row that holds the item is rebound as well, so its mark follows.
            categoryID?.let { page.notifyRowWithCategoryID(it) }
        } else if (hasRow) {
            // No favourites left but a row still shown: the row is removed.
            page.removeFavoritesRowFromAdapter(adapter, removedRowID)
        } else {
            // No favourites and no row: only the home rows change.
            notifyTopPicksAdapter(streamID)
            page.notifyContinueWatchingAdapterFavorites(streamID)
        }
    }

    /** After another screen: the favourites row and the rows of the ids changed elsewhere (AppConst lists). */
    private fun moviesAfterResume(movies: ArrayList<LiveStreamsDBModel>) {
        val done = favouritesRowAfterResume(
            moviesPage, movies, AppConst.moviesStreamIDsToNotify, AppConst.moviesCategoryIDToNotify,
            removedRowID = AppConst.moviesCategoryIDToNotify.toIntOrNull() ?: 0,
        )
        // With no adapter the AppConst flags stay set, so a later resume tries again.
        if (!done) return
        AppConst.shouldCheckFavoriteStatusInMovies = false
        AppConst.moviesFragmentResumedFrom = ""
    }

    private fun seriesAfterResume(series: ArrayList<SeriesDBModel>) {
        val done = favouritesRowAfterResume(
            seriesPage, series, AppConst.seriesStreamIDsToNotify, AppConst.seriesCategoryIDToNotify,
            removedRowID = 0,
        )
        if (!done) return
        // The flags are reset only once the series page has applied the changes.
        AppConst.shouldCheckFavoriteStatusInSeries = false
        AppConst.seriesFragmentResumedFrom = ""
    }

    /**
     * Both pages' part of the refresh after resume, up to clearing [streamIDsToNotify]; false (nothing
     * done) while the page has no adapter. [removedRowID] is what removeFavoritesRowFromAdapter gets.
     */
    private fun <Row, Item, Adapter : RecyclerView.Adapter<*>> favouritesRowAfterResume(
        page: CategoryPage<Row, Item, Adapter>, favourites: ArrayList<Item>, streamIDsToNotify: ArrayList<String>,
        categoryIDToNotify: String, removedRowID: Int,
    ): Boolean {
        // Without an adapter nothing is cleared, so the ids wait for a later call.
        val adapter = page.adapter() ?: return false
        if (Common.isFirebaseStorage(this)) page.firebaseFavouriteIDs.set(favourites.mapNotNull { page.streamIDOf(it) }.toSet())
        // A copy, because the AppConst list is cleared below while the adapter and
        // notifyRowsHolding still use these ids.
        val ids = ArrayList(streamIDsToNotify)
        val hasRow = page.hasFavouritesRow()
        if (favourites.isNotEmpty()) {
            // Mode 0 updates a row that exists; mode 1 is used when there is no favourites row
            // yet.
            page.updateAdapterAfterResume(adapter, page.favouritesRow(favourites), if (hasRow) 0 else 1, categoryIDToNotify, ids)
        } else if (hasRow) {
            // All favourites gone: the row is removed.
            page.removeFavoritesRowFromAdapter(adapter, removedRowID)
        }
        if (ids.isNotEmpty()) notifyRowsHolding(page, ids)
        // Cleared so the same ids are not rebound again on the next resume.
        streamIDsToNotify.clear()
        return true
    }

    /** The rows' indexes follow their places once the favourites row comes or goes. */
    private fun renumberMovieRows() = movieCategories.forEachIndexed { i, row -> row.currentIndexPosition = i }

    /**
     * Example: after the favourites row is inserted, the row that was at index 0 moves to index 1.
     */
    private fun renumberSeriesRows() = seriesCategories.forEachIndexed { i, row -> row.currentIndexPosition = i }

    /**
     * The category adapters call these after inserting the favourites row for the first time.
     */
    fun favoriteRowInsertedMoviesFirstTime(source: String?) = renumberMovieRows()

    fun favoriteRowInsertedSeriesFirstTime(isFrom: String?) = renumberSeriesRows()

    /** The favourites row is gone: the row of the category and the home rows drop their marks. */
    fun favoriteRowRemovedMovies(catId: Int) {
        // Renumbering first keeps every row's index equal to its new place before any rows are
        // rebound.
        renumberMovieRows()
        notifyMoviesRowWithCategoryID(catId.toString())
        notifyTopPicksAdapter()
        notifyMoviesContinueWatchingAdapter()
    }

    /**
     * The number this gets is the one removeFavoritesRowFromAdapter was given, used here as a
     * stream id.
     */
    fun favoriteRowRemovedSeries(streamID: Int) {
        renumberSeriesRows()
        notifySubAdapterWithStreamIDAfterResumeSeries(arrayListOf(streamID.toString()))
        notifyTopPicksAdapter(streamID.toString())
        notifySeriesContinueWatchingAdapterFavorites(streamID.toString())
    }

    /**
     * Rebinds the movie category row with this category id.
     */
    fun notifyMoviesRowWithCategoryID(categoryID: String) {
        movieCategoriesAdapter?.notifyRowWithCategoryID(categoryID)
    }

    fun notifySeriesRowWithCategoryID(categoryID: String) {
        seriesCategoriesAdapter?.notifyRowWithCategoryID(categoryID)
    }

    /** Rebinds the category rows (not the favourites row) that hold any of these movies. */
    fun notifySubAdapterWithStreamIDAfterResumeMovies(ids: ArrayList<String>) {
        notifyRowsHolding(moviesPage, ids)
    }

    fun notifySubAdapterWithStreamIDAfterResumeSeries(ids: ArrayList<String>) {
        notifyRowsHolding(seriesPage, ids)
    }

    /** Rebinds the page's category rows (not the favourites row) that hold any of these ids. */
    private fun <Row, Item, Adapter : RecyclerView.Adapter<*>> notifyRowsHolding(page: CategoryPage<Row, Item, Adapter>, ids: ArrayList<String>) {
        // The favourites row is skipped, and null items never match. Example: ids ["5"] with
        // stream 5 in categories A and B rebind both A and B.
        page.categories.filter { row ->
            page.categoryIDOf(row) != "-1" && page.itemsOf(row).any { item -> item?.let { page.streamIDOf(it) } in ids }
        }.forEach { row -> page.categoryIDOf(row)?.let { page.notifyRowWithCategoryID(it) } }
    }

    // ---- search (the search page fills these) ------------------------------------------------

    private var searchPage: DashboardSearchPage? = null

    /**
     * Forwards to the search page; ignored before it exists.
     */
    fun pauseRecyclerviewAnimationInMasterSearch(pause: Boolean) {
        searchPage?.pauseAnimations(pause)
    }

    /** A movie favourite was removed from the search results: the movie rows follow. */
    fun updateMovieAdapterFromMasterSearch() {
        // With no stream or category id the removal id is 0, and notifyTopPicksAdapter(null)
        // rebinds every top pick.
        onFavouritesChanged("vod", null, null, "")
    }

    /** LeftSideChannelsSearch passes playNow "false": the programmes are listed, nothing plays. */
    fun fetchChannelPrograms(streamID: String, playNow: String) {
        // An id that is not among the search page's programme channels shows nothing.
        searchPage?.showProgrammes(streamID)
    }

    // ---- live TV (the live TV page fills these) ----------------------------------------------

    /** The live page has no player of its own: a channel plays full screen in LiveTVChannelPlayerActivityIJK. */
    fun isPlayerInFullScreen(): Boolean = false

    /**
     * The index and id are recorded even when channel is null; only a non-null channel starts the
     * player.
     */
    fun handleChannelClick(position: Int, channel: LiveStreamsDBModel?) {
        currentlyFocusedChannelIndex = position
        selectedChannelStreamID = channel?.streamId
        channel?.let { LiveTVChannelPlayerActivityIJK.start(this, it) }
    }

    fun loadLiveCategoryData(categoryID: String) {
        // Set before the load, so the live page keeps this call's result and drops any older one
        // that finishes later.
        selectedLiveCategoryID = categoryID
        livePage?.loadCategory(categoryID)
    }

    fun setCurrentlyFocusedChannelIndex(index: Int) {
        currentlyFocusedChannelIndex = index
    }

    /**
     * Reached when every channel has been removed from the list, so the live page's empty notice
     * shows.
     */
    fun notifyLiveTVChannelsAdapterForAllChannelsRemoved() {
        noChannelFound()
    }

    /** [which] 1: the favourites row's count, 2: the recently watched row's. */
    fun notifyLeftSideCategoriesAdapter(which: Int) {
        // Forwards to the live page, which reads that list from the database again.
        livePage?.notifyCategories(which)
    }

    fun updateFavoriteIconSmallWindow(action: String) {
        livePage?.updateFavoriteIcon(action)
    }

    fun updateCurrentChannelStatusInLiveFragmentSmallEPGWindow(channel: LiveStreamsDBModel?) {
        livePage?.showChannel(channel)
    }

    fun fetchSingleChannelEPGFromDB(epgChannelId: String) {
        livePage?.showProgrammeOnAir(epgChannelId)
    }

    /**
     * These forward to the live page and do nothing before it exists.
     */
    fun noChannelFound() {
        livePage?.showNoChannel(true)
    }

    fun hideNoChannelFound() {
        livePage?.showNoChannel(false)
    }

    fun noCategoryFound() {
        livePage?.showNoCategory(true)
    }

    fun hideNoCategoryFound() {
        livePage?.showNoCategory(false)
    }

    private companion object {
        /**
         * Used both for the first rows built in readContent and for each later page in
         * loadMoreRows.
         */
        const val CATEGORY_PAGE_SIZE = 10
        /**
         * The cap on the number of top picks shown.
         */
        const val TOP_PICKS_SIZE = 10
    }
}
