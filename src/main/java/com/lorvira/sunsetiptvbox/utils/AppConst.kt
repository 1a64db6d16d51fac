package com.lorvira.sunsetiptvbox.utils

import com.lorvira.sunsetiptvbox.model.AdultBlockContentModel
import com.lorvira.sunsetiptvbox.model.LiveStreamsDBModel
import com.lorvira.sunsetiptvbox.model.RecentMoviesInfoModel
import com.lorvira.sunsetiptvbox.model.SeriesDBModel
import com.lorvira.sunsetiptvbox.pojo.XMLTVProgrammePojo

/**
 * App-wide constants, preference keys and the few shared in-memory lists the screens hand to each
 * other.
 */
object AppConst {
    // Storage of favourites and recents: the local database or the Firebase realtime database.
    const val APP_STORAGE_PREF_MODE_FIREBASE = "firebase"
    const val APP_STORAGE_PREF_MODE_LOCAL = "local"

    // Playlist (login) types
    const val TYPE_API = "api"
    const val TYPE_CODES = "codes"
    const val TYPE_ONESTREAM_API = "onestream_api"
    const val TYPE_M3U = "m3u"

    // Import status of a playlist's content
    const val DOWNLOADED_STATUS = "downloaded"

    const val VALIDATE_LOGIN = "validate_login"

    // Firebase paths
    const val PARENT_PATH_FAV = "favourites"
    const val PARENT_PATH_RECENT = "recent"
    const val CHILD_PATH_LIVE = "live"
    const val CHILD_PATH_MOVIES = "movies"
    const val CHILD_PATH_SERIES = "series"

    // Preference files
    const val LOGIN_SHARED_PREFERENCE = "loginPrefs"
    const val SETTINGS_SHARED_PREFERENCE = "settingsPrefs"
    const val PLAYLIST_ICON_PREFERENCES = "playlistIconPrefs"

    // Login preference keys
    const val LOGIN_PREF_USERNAME = "username"
    const val LOGIN_PREF_PASSWORD = "password"
    const val LOGIN_PREF_SERVER_URL_MAG = "serverUrlMag"
    const val LOGIN_PREF_SERVER_URL = "serverUrl"
    const val LOGIN_PREF_PLAYLIST_ICON = "playlistIcon"
    const val LOGIN_PREF_PLAYLIST_NAME = "playlistName"
    const val LOGIN_PREF_SERVER_PORT = "serverPort"
    const val LOGIN_PREF_EXP_DATE = "expDate"
    const val LOGIN_PREF_IS_TRIAL = "isTrial"
    const val LOGIN_PREF_ACTIVE_CONS = "activeCons"
    const val LOGIN_PREF_CREATE_AT = "createdAt"
    const val LOGIN_PREF_MAX_CONNECTIONS = "maxConnections"
    const val LOGIN_PREF_SERVER_PROTOCOL = "serverProtocol"
    const val LOGIN_PREF_SERVER_HTTPS_PORT = "serverHttpsPort"
    const val LOGIN_PREF_SERVER_RTMP_PORT = "serverRtmpPort"
    const val LOGIN_PREF_SERVER_TIME_ZONE = "serverTimeZone"
    const val LOGIN_PREF_ALLOWED_FORMAT = "allowedFormat"
    const val LOGIN_PREF_TIME_FORMAT = "timeFormat"

    val defaultTimeFormat = "HH:mm"

    var CODE_ACTIVATOR = false

    // A hardcoded build would skip the licence panel; this app is not one.
    val HARDCODED = false
    val HARDCODED_URL = ""

    // Licence panel: its base URL is a setting (runs and tests point it at this machine).
    var PANEL_BASE_URL = "http://localhost:8090"
    val SBP_PANEL_API_USERNAME = "sunsetiptvbox"
    var FIREBASE_SALT_RETURNED = ""

    // Movie database (cast pictures); base URLs are settings.
    var TMDB_IMAGE_BASE_URL_SMALL = "http://localhost:8090/tmdb/t/p/w185"
    var TMDB_API_BASE_URL = "http://localhost:8090/tmdb/3"

    val useMD5forFirebaseEncryption = true
    var useColorPickerEffect = true

    var shouldAnimateFragmentOnResume = false
    var shouldReleaseLiveFragmentPlayer = false
    var shouldCheckFavoriteStatusInMovies = false
    var shouldCheckFavoriteStatusInSeries = false
    var needToCheckAdultBlockStatus = true
    var CURRENT_ITEM_INDEX = 0
    var CURRENT_LIVE_CATEGORY_INDEX = 0

    var adultCategoryIDList = ArrayList<AdultBlockContentModel?>()
    var liveFavouritesList = ArrayList<LiveStreamsDBModel>()
    var movieFavouritesList = ArrayList<LiveStreamsDBModel>()
    var seriesFavouritesList = ArrayList<SeriesDBModel>()
    var liveRecentList = ArrayList<LiveStreamsDBModel>()

    /** The current programme of each live channel, by EPG channel id. */
    var EPGList = HashMap<String, XMLTVProgrammePojo>()
    val homeFragmentPosterList = ArrayList<RecentMoviesInfoModel>()

    val moviesStreamIDsToNotify = ArrayList<String>()
    val seriesStreamIDsToNotify = ArrayList<String>()

    // Where the movies / series pages are resumed from, and which category row to refresh then.
    // Each pair below is one value under two names.
    var isMoviesFragmentResumedFrom = ""
    var moviesFragmentResumedFrom: String
        get() = isMoviesFragmentResumedFrom
        @JvmName("setMoviesFragmentResumedFromAlias") set(value) {
            isMoviesFragmentResumedFrom = value
        }
    var isSeriesFragmentResumedFrom = ""
    var seriesFragmentResumedFrom: String
        get() = isSeriesFragmentResumedFrom
        @JvmName("setSeriesFragmentResumedFromAlias") set(value) {
            isSeriesFragmentResumedFrom = value
        }
    var moviesCategoryIDToNotify = ""
    var MoviesCategoryIDToNotify: String
        @JvmName("getMoviesCategoryIDToNotifyAlias") get() = moviesCategoryIDToNotify
        @JvmName("setMoviesCategoryIDToNotifyAlias") set(value) {
            moviesCategoryIDToNotify = value
        }
    var seriesCategoryIDToNotify = ""
    var SeriesCategoryIDToNotify: String
        @JvmName("getSeriesCategoryIDToNotifyAlias") get() = seriesCategoryIDToNotify
        @JvmName("setSeriesCategoryIDToNotifyAlias") set(value) {
            seriesCategoryIDToNotify = value
        }
}
