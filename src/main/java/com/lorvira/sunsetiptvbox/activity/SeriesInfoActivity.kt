package com.lorvira.sunsetiptvbox.activity

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import coil.load
import com.lorvira.sunsetiptvbox.R
import com.lorvira.sunsetiptvbox.WebServiceHandler.ApiClient
import com.lorvira.sunsetiptvbox.adapter.RelatedSeriesAdapter
import com.lorvira.sunsetiptvbox.adapter.SeriesEpisodesAdapter
import com.lorvira.sunsetiptvbox.callback.GetEpisdoeDetailsCallback
import com.lorvira.sunsetiptvbox.callback.GetSeriesInfoCallback
import com.lorvira.sunsetiptvbox.callback.GetSeriesInfoCallbackOneStream
import com.lorvira.sunsetiptvbox.callback.SeriesEpisodeCallback
import com.lorvira.sunsetiptvbox.model.ContinueWatchingMoviesSeriesClass
import com.lorvira.sunsetiptvbox.model.SeriesDBModel
import com.lorvira.sunsetiptvbox.player.SmartersPlayerIJK
import com.lorvira.sunsetiptvbox.utils.AppConst
import com.lorvira.sunsetiptvbox.utils.Common
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A series' details, opened by the series rows with its extras (num, name, streamType, seriesID,
 * cover, plot, cast, director, genre, releaseDate, lastModified, rating, categoryID, youtubeTrailer,
 * backdrop, tmdbID). Its seasons and episodes come from the series info of the playlist's server
 * (get_series_info, or OneStream's /series/info), the category's other series (the related row)
 * from the database, the cast from the TMDB credits of its tmdbID. Episodes play through
 * SeriesEpisodesAdapter's licence gate. Favourites as on the movie screen, type "series".
 */
class SeriesInfoActivity : BaseActivity() {

    private var seriesID: String? = null
    private var categoryID: String? = null
    private var seriesName: String? = null
    private var isFavourite = false

    /** The series whose favourite changed last (this one, or one in the related row). */
    private var lastFavouriteChangedSeriesID: String? = null

    /** The series of this series' category, this one included. */
    private var categorySeries = ArrayList<SeriesDBModel>()
    private var relatedSeriesAdapter: RelatedSeriesAdapter? = null

    /** The episodes by season number, in the server's order of the seasons. */
    private var episodesBySeason = LinkedHashMap<String, MutableList<GetEpisdoeDetailsCallback>>()
    private lateinit var btnFavourite: Button
    private lateinit var tvEpisodesStatus: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_series_info)
        Common.getLiveStreamDBHandler(this)
        seriesID = intent.getStringExtra("seriesID")
        categoryID = intent.getStringExtra("categoryID")
        seriesName = intent.getStringExtra("name")

        findViewById<TextView>(R.id.series_info_tv_title).text = seriesName
        findViewById<TextView>(R.id.series_info_tv_details).text =
            listOfNotNull(intent.getStringExtra("rating")?.takeIf { it.isNotEmpty() && it != "0" }, intent.getStringExtra("genre"))
                .joinToString("  ·  ")
        findViewById<TextView>(R.id.series_info_tv_plot).text = intent.getStringExtra("plot")
        findViewById<ImageView>(R.id.series_info_iv_cover).load(intent.getStringExtra("cover")) {
            placeholder(R.drawable.bg_poster_loading_failed)
            error(R.drawable.bg_poster_loading_failed)
            fallback(R.drawable.bg_poster_loading_failed)
        }
        btnFavourite = findViewById(R.id.series_info_btn_favourite)
        btnFavourite.setOnClickListener { toggleFavourite() }
        tvEpisodesStatus = findViewById(R.id.series_info_tv_episodes_status)
        findViewById<RecyclerView>(R.id.series_info_rv_episodes).layoutManager = LinearLayoutManager(this)

        loadRelatedSeries()
        loadFavouriteStatus()
        loadEpisodes()
        showCast(this, findViewById(R.id.series_info_rv_cast), "tv", intent.getStringExtra("tmdbID"), intent.getStringExtra("backdrop") ?: "")
    }

    /** The related row: the other series of the category. */
    private fun loadRelatedSeries() {
        showRelatedRow(this, categoryID, R.id.series_info_rv_related, { Common.getLiveStreamDBHandler()?.getSeriesByCategory(it) }) { series ->
            categorySeries = series
            val adapter = RelatedSeriesAdapter(
                this@SeriesInfoActivity, ArrayList<SeriesDBModel?>(series.filter { it.seriesID != seriesID }),
                getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE), lifecycleScope,
            )
            relatedSeriesAdapter = adapter
            adapter
        }
    }

    // ---- seasons and episodes ----------------------------------------------------------------------

    private fun loadEpisodes() {
        val id = seriesID.takeUnless { it.isNullOrEmpty() } ?: return
        lifecycleScope.launch {
            val seasons = withContext(Dispatchers.IO) {
                try {
                    Result.success(fetchEpisodes(id))
                } catch (e: Exception) {
                    Result.failure(e)
                }
            }
            seasons.onSuccess { showSeasons(it) }
                .onFailure { tvEpisodesStatus.text = getString(R.string.info_episodes_failed, it.message) }
        }
    }

    /** Runs on IO: the series info from the playlist's server, as the episodes adapter shows them. */
    private fun fetchEpisodes(series: String): LinkedHashMap<String, MutableList<GetEpisdoeDetailsCallback>> {
        val server = ApiClient.serverUrl(this)
        val prefs = getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        val username = prefs.getString(AppConst.LOGIN_PREF_USERNAME, "") ?: ""
        val password = prefs.getString(AppConst.LOGIN_PREF_PASSWORD, "") ?: ""
        val seasonNumbers: List<String>
        val episodes: Map<String, List<SeriesEpisodeCallback>>
        if (Common.getCurrentAPPType(this) == AppConst.TYPE_ONESTREAM_API) {
            val url = ApiClient.url(server, "/onestream/api/series/info", "series_id" to series)
            val info = ApiClient.executeJson(ApiClient.get(url, Common.getOneStreamToken(this)), GetSeriesInfoCallbackOneStream::class.java)
            seasonNumbers = info?.seasons?.mapNotNull { it.seasonNumber } ?: emptyList()
            episodes = info?.episodes ?: emptyMap()
        } else {
            val url = ApiClient.url(
                server, "/player_api.php",
                "username" to username, "password" to password, "action" to "get_series_info", "series_id" to series,
            )
            val info = ApiClient.executeJson(ApiClient.get(url), GetSeriesInfoCallback::class.java)
            seasonNumbers = info?.seasons?.mapNotNull { it.seasonNumber } ?: emptyList()
            episodes = info?.episodes ?: emptyMap()
        }
        val bySeason = LinkedHashMap<String, MutableList<GetEpisdoeDetailsCallback>>()
        for (season in (seasonNumbers + episodes.keys).distinct()) {
            val list = episodes[season]?.takeIf { it.isNotEmpty() } ?: continue
            bySeason[season] = list.map { episode ->
                GetEpisdoeDetailsCallback().apply {
                    this.id = episode.id
                    seriesId = series
                    title = episode.title
                    containerExtension = episode.containerExtension
                    // OneStream's url, else an Xtream direct source, else the server's series stream.
                    links = episode.url?.takeIf { it.isNotEmpty() } ?: episode.directSource?.takeIf { it.isNotEmpty() }
                        ?: "$server/series/${Uri.encode(username)}/${Uri.encode(password)}/${episode.id}.${episode.containerExtension}"
                    movieImage = episode.info?.movieImage
                    rating = episode.info?.rating
                    desc = episode.info?.plot
                    duration = episode.info?.duration
                    duration_sec = episode.info?.durationSecs
                }
            }.toMutableList()
        }
        return bySeason
    }

    /** One button per season; the first season's episodes are shown. */
    private fun showSeasons(seasons: LinkedHashMap<String, MutableList<GetEpisdoeDetailsCallback>>) {
        episodesBySeason = seasons
        val buttons = findViewById<LinearLayout>(R.id.series_info_ll_seasons)
        buttons.removeAllViews()
        for (season in seasons.keys) {
            buttons.addView(Button(this).apply {
                text = getString(R.string.info_season, season)
                setOnClickListener { showSeason(season) }
            })
        }
        if (seasons.isEmpty()) tvEpisodesStatus.text = getString(R.string.info_no_episodes) else showSeason(seasons.keys.first())
    }

    private fun showSeason(season: String) {
        val episodes = episodesBySeason[season] ?: return
        tvEpisodesStatus.visibility = View.GONE
        // The player lists the season's episodes it was started from.
        SmartersPlayerIJK.episodesList = episodes
        // The licence gate gets what the app knows: no licence is held (the panel never grants one),
        // so rq is false; the install date's format, and no expiry date or identity pairs, which the
        // app does not have. An episode click therefore stays shut.
        findViewById<RecyclerView>(R.id.series_info_rv_episodes).adapter = SeriesEpisodesAdapter(
            this, intent.getStringExtra("cover") ?: "", false, SimpleDateFormat("yyyy-MM-dd", Locale.US), null, null,
            null, null, null, null, null, null, "series", episodes,
        )
    }

    /** An episode started from this screen puts the series at the head of the dashboard's continue-watching row. */
    fun recordContinueWatching(episodeID: String) {
        val id = seriesID ?: return
        storeContinueWatching(
            this, AppConst.CHILD_PATH_SERIES, id,
            ContinueWatchingMoviesSeriesClass().apply {
                type = "series"; streamID = episodeID; seriesID = id; name = seriesName
                cover = intent.getStringExtra("cover"); categoryID = this@SeriesInfoActivity.categoryID
            },
        )
    }

    // ---- favourites ------------------------------------------------------------------------------

    private fun loadFavouriteStatus() {
        val id = seriesID ?: return
        loadStoredFavouriteStatus(this, AppConst.CHILD_PATH_SERIES, "series", id, categoryID) { showFavourite(it) }
    }

    private fun showFavourite(favourite: Boolean) {
        isFavourite = favourite
        showFavouriteButton(this, btnFavourite, favourite)
    }

    /** The favourite button: adds this series to the favourites or removes it. */
    private fun toggleFavourite() {
        val id = seriesID ?: return
        val add = !isFavourite
        addRemoveFavoriteButtonClicked(id)
        AppConst.seriesCategoryIDToNotify = categoryID ?: ""
        storeFavouriteChange(
            this, id, add, "series", categoryID, seriesName, intent.extras?.get("num")?.toString(),
            ::addFavoriteIntoFirebaseRealtimeDatabase, ::deleteFavoriteFromFirebaseRealtimeDatabase, ::updateFavoriteStatusOfCurrentSeries,
        )
    }

    /** A favourite changed (this series or a related one): the dashboard refreshes that series on return. */
    fun addRemoveFavoriteButtonClicked(streamID: String) {
        lastFavouriteChangedSeriesID = streamID
        AppConst.shouldCheckFavoriteStatusInSeries = true
        if (!AppConst.seriesStreamIDsToNotify.contains(streamID)) AppConst.seriesStreamIDsToNotify.add(streamID)
    }

    /** Shows the new status on the favourite button when the change reported last was this series'. */
    fun updateFavoriteStatusOfCurrentSeries(isFavourite: Boolean) {
        if (lastFavouriteChangedSeriesID == seriesID) showFavourite(isFavourite)
    }

    fun addFavoriteIntoFirebaseRealtimeDatabase(streamID: String) {
        addFirebaseFavourite(this, AppConst.CHILD_PATH_SERIES, streamID, AppConst.seriesFavouritesList, categorySeries, { it.seriesID }) {
            SeriesDBModel().also { it.seriesID = streamID }
        }
        relatedSeriesAdapter?.notifySingleStreamID(streamID)
    }

    fun deleteFavoriteFromFirebaseRealtimeDatabase(streamID: String) {
        deleteFirebaseFavourite(this, AppConst.CHILD_PATH_SERIES, streamID, AppConst.seriesFavouritesList) { it.seriesID }
        relatedSeriesAdapter?.notifySingleStreamID(streamID)
    }
}
