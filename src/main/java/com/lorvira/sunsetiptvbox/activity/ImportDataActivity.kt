/*
 * Fetches the current playlist's catalogue over HTTP on the IO dispatcher and writes it through
 * LiveStreamDBHandler. The OneStream path runs when the stored app type is TYPE_ONESTREAM_API, and
 * the Xtream player_api path runs otherwise. Both paths fetch categories, streams and an XMLTV
 * guide, then hand this activity to import step objects, so its public fields are the state those
 * steps share. Each last-added series then gets one info request, whose seasons and first episode
 * are copied into the current* fields just before its episode step runs.
 */
package com.lorvira.sunsetiptvbox.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Xml
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.lorvira.sunsetiptvbox.R
import com.lorvira.sunsetiptvbox.WebServiceHandler.ApiClient
import com.lorvira.sunsetiptvbox.callback.GetSeriesStreamCallback
import com.lorvira.sunsetiptvbox.callback.GetSeriesStreamCallbackOneStream
import com.lorvira.sunsetiptvbox.callback.GetSeriesStreamCategoriesCallback
import com.lorvira.sunsetiptvbox.callback.LiveStreamCategoriesCallback
import com.lorvira.sunsetiptvbox.callback.LiveStreamCategoriesCallbackOneStream
import com.lorvira.sunsetiptvbox.callback.LiveStreamsCallback
import com.lorvira.sunsetiptvbox.callback.LiveStreamsCallbackOneStream
import com.lorvira.sunsetiptvbox.callback.VodCategoriesCallback
import com.lorvira.sunsetiptvbox.callback.VodStreamsCallback
import com.lorvira.sunsetiptvbox.callback.VodStreamsCallbackOneStream
import com.lorvira.sunsetiptvbox.database.LiveStreamDBHandler
import com.lorvira.sunsetiptvbox.model.LiveStreamsDBModel
import com.lorvira.sunsetiptvbox.model.RecentMoviesInfoModel
import com.lorvira.sunsetiptvbox.model.SeriesDBModel
import com.lorvira.sunsetiptvbox.pojo.XMLTVProgrammePojo
import com.lorvira.sunsetiptvbox.utils.AppConst
import com.lorvira.sunsetiptvbox.utils.Common
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl

/**
 * Imports the current playlist's content from its server: everything is fetched first, then stored
 * through the import steps, the status of each part is recorded and the playlists screen starts again
 * (a tap on the playlist there runs the licence panel check and the login). A failed
 * request shows its message and stores nothing.
 */
class ImportDataActivity : AppCompatActivity() {
    /**
     * Built in onCreate; every store call below goes through it with a safe call, so nothing is
     * written while it is null.
     */
    var liveStreamDBHandlerActivity: LiveStreamDBHandler? = null
    /**
     * Stays -1 until onCreate reads the user ID from Common; it is passed to every makeEmpty*
     * call.
     */
    var userID = -1
    var loginType: String? = null
    var emptyMovies = true
    var isEmptySeries = true

    /**
     * These lists start empty and are read by storeRecentMovies and the series-info loops. While
     * they are empty, nothing is stored and no per-series requests are made.
     */
    var lastAddedMoviesListXtreamCodes: List<LiveStreamsDBModel> = ArrayList()
    var lastAddedMoviesListOneStream: List<LiveStreamsDBModel> = ArrayList()
    var lastAddedSeriesListXtreamCodes: List<SeriesDBModel> = ArrayList()
    var lastAddedSeriesListOneStream: List<SeriesDBModel> = ArrayList()

    // The series whose info is being stored, set before each SeriesEpisodeInfo*Import step.
    var seasonsArray = ArrayList<JsonObject>()
    /**
     * The Xtream first-episode URL for the series being stored; it is null when that series
     * reports no episodes.
     */
    var currentMovieURL: String? = null
    /**
     * The Xtream set of series fields, filled by setSeriesFields.
     */
    var currentSeriesInfoName: String? = null
    var currentSeriesInfoDirector: String? = null
    var currentSeriesInfoBackdrop: String? = null
    var currentSeriesInfoCast: String? = null
    var currentSeriesInfoSeriesID: String? = null
    var currentSeriesInfoPlot: String? = null
    var currentSeriesInfoGenre: String? = null
    var currentSeriesInfoCategoryID: String? = null
    var currentSeriesReleaseDate: String? = null
    var currentSeriesInfoRating: String? = null
    var currentSeriesInfoCover: String? = null
    var currentSeriesInfoTrailer: String? = null
    var currentSeriesInfoLastModified: String? = null
    var currentSeriesNum: String? = null
    /**
     * The OneStream set of series fields, filled inline in importOneStream. Unlike the Xtream set,
     * it also carries a TMDB ID and an episode runtime.
     */
    var currentSeriesInfoNameOneStream: String? = null
    var currentSeriesInfoDirectorOneStream: String? = null
    var currentSeriesInfoBackdropOneStream: String? = null
    var currentSeriesInfoCastOneStream: String? = null
    var currentSeriesInfoSeriesIDOneStream: String? = null
    var currentSeriesInfoPlotOneStream: String? = null
    var currentSeriesInfoGenreOneStream: String? = null
    var currentSeriesInfoCategoryIDOneStream: String? = null
    var currentSeriesReleaseDateOneStream: String? = null
    var currentSeriesInfoRatingOneStream: String? = null
    var currentSeriesInfoCoverOneStream: String? = null
    var currentSeriesInfoTrailerOneStream: String? = null
    var currentSeriesInfoLastModifiedOneStream: String? = null
    var currentSeriesInfoTmdbIDOneStream: String? = null
    var currentSeriesInfoEpisodeRuntimeOneStream: String? = null
    var currentSeriesNumOneStream: String? = null

    /**
     * These credentials are read from the login preferences in onCreate and fall back to blank
     * strings when absent.
     */
    private var username = ""
    private var password = ""
    private var serverUrl = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_import_data)
        liveStreamDBHandlerActivity = LiveStreamDBHandler(applicationContext)
        // The same handler is also stored in Common, so code that reads Common.liveStreamDBHandler
        // writes to the same database helper.
        Common.liveStreamDBHandler = liveStreamDBHandlerActivity
        userID = Common.getUserID(this)
        // This value picks the branch at launch: any value other than TYPE_ONESTREAM_API takes the
        // Xtream path.
        loginType = Common.getCurrentAPPType(this)
        val prefs = getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        username = prefs.getString(AppConst.LOGIN_PREF_USERNAME, "") ?: ""
        password = prefs.getString(AppConst.LOGIN_PREF_PASSWORD, "") ?: ""
        serverUrl = ApiClient.serverUrl(this)

        // The coroutine is tied to the activity's lifecycle. Network and database work runs on IO,
        // and the result comes back on the main thread as null for success or as an error message.
        lifecycleScope.launch {
            val error = withContext(Dispatchers.IO) {
                try {
                    if (loginType == AppConst.TYPE_ONESTREAM_API) importOneStream() else importXtream()
                    null
                } catch (e: Exception) {
                    // An exception without a message falls back to toString, so the user still
                    // sees the exception class. For example, a Gson parse failure or a null body
                    // forced by !! ends up here.
                    e.message ?: e.toString()
                }
            }
            if (error == null) {
                // On success the playlists screen is started and this activity finishes, so Back
                // does not return to the import screen.
                startActivity(Intent(this@ImportDataActivity, MultiUserActivity::class.java))
                finish()
            } else {
                // On failure the activity stays open, and the same text goes to both the status
                // view and a toast.
                val message = getString(R.string.import_failed) + " " + error
                findViewById<TextView>(R.id.tv_import_status).text = message
                Common.showToast(this@ImportDataActivity, message)
            }
        }
    }

    /**
     * Every Xtream call goes to /player_api.php with the credentials and the action, followed by
     * any extra pairs. For example, xtream("get_series_info", "series_id" to "7") adds series_id=7
     * after action=get_series_info.
     */
    private fun xtream(action: String, vararg query: Pair<String, String>): String =
        ApiClient.execute(
            ApiClient.get(
                ApiClient.url(
                    serverUrl, "/player_api.php",
                    "username" to username, "password" to password, "action" to action, *query,
                ),
            ),
        )

    /**
     * Gson parses the body into a typed array, which is then copied into an ArrayList for the
     * import steps.
     */
    private fun <T> parseList(json: String, type: Class<Array<T>>): List<T> =
        ArrayList(ApiClient.gson.fromJson(json, type).toList())

    private fun importXtream() {
        // All six lists and the guide are fetched in sequence before any table is touched, so a
        // failed request throws before anything is stored.
        val vodCategories = parseList(xtream("get_vod_categories"), Array<VodCategoriesCallback>::class.java)
        val vodStreams = parseList(xtream("get_vod_streams"), Array<VodStreamsCallback>::class.java)
        val seriesCategories = parseList(xtream("get_series_categories"), Array<GetSeriesStreamCategoriesCallback>::class.java)
        val seriesStreams = parseList(xtream("get_series"), Array<GetSeriesStreamCallback>::class.java)
        val liveCategories = parseList(xtream("get_live_categories"), Array<LiveStreamCategoriesCallback>::class.java)
        val liveStreams = parseList(xtream("get_live_streams"), Array<LiveStreamsCallback>::class.java)
        val guide = parseGuide(
            ApiClient.execute(
                ApiClient.get(ApiClient.url(serverUrl, "/xmltv.php", "username" to username, "password" to password)),
            ),
        )

        VodCategoriesImport(this, vodCategories).run()
        // The flags start at false: ObjectRef is set explicitly, and a fresh BooleanRef's element
        // already defaults to false.
        importVodStreams(vodStreams, Ref.ObjectRef<Boolean>().apply { element = false })
        SeriesCategoriesImport(this, seriesCategories).run()
        SeriesStreamsImport(this, seriesStreams, Ref.BooleanRef()).run()
        // Live categories, live streams and the guide are stored last; storeGuide also marks the
        // live and epg import status.
        storeLive(liveCategories, liveStreams, guide)

        loadLastAddedMovies()
        loadLastAddedSeries()
        storeRecentMovies(lastAddedMoviesListXtreamCodes)
        for (series in lastAddedSeriesListXtreamCodes) {
            // There is one blocking get_series_info request per series; a null seriesID is sent as
            // an empty series_id.
            val info = JsonParser.parseString(xtream("get_series_info", "series_id" to (series.seriesID ?: ""))).asJsonObject
            setSeriesFields(series, info)
            val firstEpisode = firstEpisode(info)
            // For example, with first episode id 55 and container mkv, this gives
            // serverUrl/series/username/password/55.mkv.
            currentMovieURL = firstEpisode?.let {
                "$serverUrl/series/$username/$password/${it.str("id")}.${it.str("container_extension")}"
            }
            // The step is handed this activity, so the fields assigned above must be set before
            // run() for each series.
            SeriesEpisodeInfoImport(this).run()
        }
    }

    private fun importOneStream() {
        // The token comes from a form POST. A null response or a null token throws an IOException
        // with the invalid-credentials text, which onCreate's catch shows.
        val token = ApiClient.executeJson(
            ApiClient.postForm(ApiClient.url(serverUrl, "/onestream/api/token"), "username" to username, "password" to password),
            com.lorvira.sunsetiptvbox.callback.LoginCallbackOneStreamAuthToken::class.java,
        )?.authTokenOneStream ?: throw java.io.IOException(getString(R.string.invalid_playlist_credentials))
        // The token is saved before any content request, and every later OneStream call sends it.
        Common.setOneStreamToken(token, this)
        // This local helper makes every typed OneStream request; a null parse result fails at !!
        // and aborts the whole import.
        fun <T> oneStream(path: String, type: Class<T>, vararg query: Pair<String, String>): T =
            ApiClient.executeJson(ApiClient.get(oneStreamUrl(path, *query), token), type)!!

        val vodCategories = oneStream("/vod/categories", LiveStreamCategoriesCallbackOneStream::class.java)
        val vodStreams = oneStream("/vod/streams", VodStreamsCallbackOneStream::class.java)
        val seriesCategories = oneStream("/series/categories", LiveStreamCategoriesCallbackOneStream::class.java)
        val seriesStreams = oneStream("/series/streams", GetSeriesStreamCallbackOneStream::class.java)
        val liveCategories = oneStream("/live/categories", LiveStreamCategoriesCallbackOneStream::class.java)
        val liveStreams = oneStream("/live/streams", LiveStreamsCallbackOneStream::class.java)
        val guide = parseGuide(ApiClient.execute(ApiClient.get(oneStreamUrl("/epg"), token)))

        saveVodCategoriesOneStream(vodCategories)
        importVodStreamsOneStreamApi(Ref.ObjectRef<Boolean>().apply { element = false }, vodStreams)
        SeriesCategoriesOneStreamImport(this, seriesCategories).run()
        SeriesStreamsOneStreamApiImport(this, Ref.BooleanRef(), seriesStreams).run()
        // OneStream live data arrives in wrapper objects, so the lists come from categoryList and
        // liveStreamsList. Each table is emptied before it is refilled.
        liveStreamDBHandlerActivity?.apply {
            makeEmptyLiveCategories(userID, loginType, "user")
            addLiveCategoriesOneStream(liveCategories.categoryList)
            makeEmptyLiveStreams(userID, loginType, "user")
            addAllLiveStreamsOneStream(liveStreams.liveStreamsList)
        }
        storeGuide(guide)

        loadLastAddedMoviesOneStreamApi()
        loadLastAddedSeriesOneStream()
        storeRecentMovies(lastAddedMoviesListOneStream)
        for (series in lastAddedSeriesListOneStream) {
            val info = ApiClient.execute(ApiClient.get(oneStreamUrl("/series/info", "series_id" to (series.seriesID ?: "")), token))
            val json = JsonParser.parseString(info).asJsonObject
            // A response without a seasons array leaves an empty seasonsArray rather than the
            // previous series' seasons.
            seasonsArray = ArrayList(json.getAsJsonArray("seasons")?.map { it.asJsonObject } ?: emptyList())
            currentSeriesInfoNameOneStream = series.name
            currentSeriesInfoDirectorOneStream = series.director
            currentSeriesInfoBackdropOneStream = series.backdrop
            currentSeriesInfoCastOneStream = series.cast
            currentSeriesInfoSeriesIDOneStream = series.seriesID
            currentSeriesInfoPlotOneStream = series.plot
            currentSeriesInfoGenreOneStream = series.genre
            currentSeriesInfoCategoryIDOneStream = series.categoryId
            currentSeriesReleaseDateOneStream = series.releaseDate
            currentSeriesInfoRatingOneStream = series.rating
            currentSeriesInfoCoverOneStream = series.cover
            currentSeriesInfoTrailerOneStream = series.youTubeTrailer
            currentSeriesInfoLastModifiedOneStream = series.last_modified
            currentSeriesInfoTmdbIDOneStream = series.tmdbID
            // The runtime is taken from the first episode's info.duration, and it is null when
            // there are no episodes or no duration.
            currentSeriesInfoEpisodeRuntimeOneStream = firstEpisode(json)?.getAsJsonObject("info")?.str("duration")
            currentSeriesNumOneStream = series.num
            SeriesEpisodeInfoOneStreamImport(this).run()
        }
    }

    /**
     * Every OneStream path is prefixed with /onestream/api; for example, "/epg" becomes
     * serverUrl/onestream/api/epg.
     */
    private fun oneStreamUrl(path: String, vararg query: Pair<String, String>): HttpUrl =
        ApiClient.url(serverUrl, "/onestream/api$path", *query)

    private fun setSeriesFields(series: SeriesDBModel, info: JsonObject) {
        // seasonsArray is replaced, not appended to, so each series step sees only its own
        // seasons.
        seasonsArray = ArrayList(info.getAsJsonArray("seasons")?.map { it.asJsonObject } ?: emptyList())
        currentSeriesInfoName = series.name
        currentSeriesInfoDirector = series.director
        currentSeriesInfoBackdrop = series.backdrop
        currentSeriesInfoCast = series.cast
        currentSeriesInfoSeriesID = series.seriesID
        currentSeriesInfoPlot = series.plot
        currentSeriesInfoGenre = series.genre
        currentSeriesInfoCategoryID = series.categoryId
        currentSeriesReleaseDate = series.releaseDate
        currentSeriesInfoRating = series.rating
        currentSeriesInfoCover = series.cover
        currentSeriesInfoTrailer = series.youTubeTrailer
        currentSeriesInfoLastModified = series.last_modified
        currentSeriesNum = series.num
    }

    /**
     * This takes the first entry of the episodes object, which is one season's array, and then
     * that array's first element. Any missing level yields null. For example,
     * {"episodes":{"1":[{"id":"55"}]}} gives the object with id 55.
     */
    private fun firstEpisode(info: JsonObject): JsonObject? =
        info.getAsJsonObject("episodes")?.entrySet()?.firstOrNull()?.value?.asJsonArray?.firstOrNull()?.asJsonObject

    /**
     * This returns null both for an absent key and for an explicit JSON null, so callers never
     * call asString on JsonNull.
     */
    private fun JsonObject.str(key: String): String? = get(key)?.takeUnless { it.isJsonNull }?.asString

    /** The last-added movies go into the recent info table beside the series, for the home rows. */
    private fun storeRecentMovies(movies: List<LiveStreamsDBModel>) {
        // Each movie becomes one row typed "movie", and its ratingFromTen is stored as the rating.
        for (movie in movies) {
            val model = RecentMoviesInfoModel()
            model.name = movie.name
            model.streamID = movie.streamId
            model.cover = movie.streamIcon
            model.categoryID = movie.categoryId
            model.rating = movie.ratingFromTen
            model.type = "movie"
            model.containerExtension = movie.contaiinerExtension
            model.url = movie.url
            model.num = movie.num
            model.tmdbID = movie.tmdbID
            model.genre = movie.genre
            model.isAdult = movie.isAdult
            liveStreamDBHandlerActivity?.addToRecentMoviesSeriesInfoTable(model, "user")
        }
    }

    private fun storeLive(
        categories: List<LiveStreamCategoriesCallback>,
        streams: List<LiveStreamsCallback>,
        guide: List<XMLTVProgrammePojo>,
    ) {
        // Categories and streams are each emptied for this user and app type before the new rows
        // are added, so a re-import replaces them.
        liveStreamDBHandlerActivity?.apply {
            makeEmptyLiveCategories(userID, loginType, "user")
            addLiveCategories(categories, "user")
            makeEmptyLiveStreams(userID, loginType, "user")
            addAllLiveStreams(streams, "user")
        }
        storeGuide(guide)
    }

    private fun storeGuide(guide: List<XMLTVProgrammePojo>) {
        // The guide table is emptied before the new programmes are added. Live and epg are both
        // marked downloaded here, even when the guide is empty.
        liveStreamDBHandlerActivity?.apply {
            makeEmptyEPG()
            addEPG(guide)
            updateImportStatus("live", AppConst.DOWNLOADED_STATUS)
            updateImportStatus("epg", AppConst.DOWNLOADED_STATUS)
        }
    }

    /** The programmes of an XMLTV document. */
    private fun parseGuide(xml: String): List<XMLTVProgrammePojo> {
        val parser = Xml.newPullParser()
        parser.setInput(xml.reader())
        val programmes = ArrayList<XMLTVProgrammePojo>()
        // The programme being built; it is null outside a programme element, so a title or desc
        // there is ignored.
        var current: XMLTVProgrammePojo? = null
        while (parser.next() != org.xmlpull.v1.XmlPullParser.END_DOCUMENT) {
            if (parser.eventType == org.xmlpull.v1.XmlPullParser.START_TAG) {
                when (parser.name) {
                    "programme" -> current = XMLTVProgrammePojo().apply {
                        // Attributes missing from the programme element are stored as null.
                        start = parser.getAttributeValue(null, "start")
                        stop = parser.getAttributeValue(null, "stop")
                        channel = parser.getAttributeValue(null, "channel")
                    }
                    "title" -> current?.title = parser.nextText()
                    "desc" -> current?.desc = parser.nextText()
                }
            } else if (parser.eventType == org.xmlpull.v1.XmlPullParser.END_TAG && parser.name == "programme") {
                // A programme is added only when its end tag is reached. For example, <programme
                // start="a" stop="b" channel="c"><title>News</title></programme> yields one entry
                // titled News.
                current?.let { programmes.add(it) }
                current = null
            }
        }
        // An empty document gives an empty list, while malformed XML throws from next() and aborts
        // the import.
        return programmes
    }
}
