/*
 * Stores imported catalogues (categories, channels, movies, series, EPG) and per-user records
 * (favourites, recent channels, continue watching, recent info, import status) in one SQLite file.
 * An import runs a makeEmpty method and then an add method: the catalogue tables have no unique
 * key, so adding twice without clearing duplicates every row. The record tables carry UNIQUE keys,
 * so their CONFLICT_REPLACE inserts act as upserts. Reads go through queryList or queryByCategory
 * with one Cursor-to-model reader per table, and all reads filter on the current user. A version
 * change drops and recreates every table.
 */
package com.lorvira.sunsetiptvbox.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.lorvira.sunsetiptvbox.callback.CategoryOneStream
import com.lorvira.sunsetiptvbox.callback.GetSeriesStreamCallback
import com.lorvira.sunsetiptvbox.callback.GetSeriesStreamCategoriesCallback
import com.lorvira.sunsetiptvbox.callback.LiveStreamCategoriesCallback
import com.lorvira.sunsetiptvbox.callback.LiveStreamOneStream
import com.lorvira.sunsetiptvbox.callback.LiveStreamsCallback
import com.lorvira.sunsetiptvbox.callback.SeriesStreamOneStream
import com.lorvira.sunsetiptvbox.callback.VodCategoriesCallback
import com.lorvira.sunsetiptvbox.callback.VodStreamOneStream
import com.lorvira.sunsetiptvbox.callback.VodStreamsCallback
import com.lorvira.sunsetiptvbox.model.ContinueWatchingMoviesSeriesClass
import com.lorvira.sunsetiptvbox.model.FavouriteDBModel
import com.lorvira.sunsetiptvbox.model.ImportStatusModel
import com.lorvira.sunsetiptvbox.model.LiveStreamCategoryIdDBModel
import com.lorvira.sunsetiptvbox.model.LiveStreamsDBModel
import com.lorvira.sunsetiptvbox.model.RecentMoviesInfoModel
import com.lorvira.sunsetiptvbox.model.SeriesDBModel
import com.lorvira.sunsetiptvbox.pojo.XMLTVProgrammePojo
import com.lorvira.sunsetiptvbox.utils.Common

/**
 * Everything imported or recorded for a playlist user. Every row carries the user_id of its
 * playlist; members without a user parameter act on Common.getUserID(context) at call time.
 * Bulk inserts run in one transaction each and return false (storing nothing) on any failure.
 * The source parameter of the add and makeEmpty methods is always "user" and is not stored.
 * Stream URLs: url holds the Xtream direct_source, links the OneStream url.
 */
class LiveStreamDBHandler(private val context: Context) :
    SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    /**
     * Runs once when the database file is first created. There are no primary keys, so rows keep
     * SQLite's implicit rowid, and the readers use it to keep insertion order.
     */
    override fun onCreate(db: SQLiteDatabase) {
        // One table for all three category kinds; the kind column ("live", "movie", "series")
        // tells them apart.
        db.execSQL("CREATE TABLE $T_CATEGORIES (user_id INTEGER, kind TEXT, category_id TEXT, category_name TEXT, parent_id TEXT)")
        // url receives the Xtream direct_source and links the OneStream url. The add methods fill
        // only one of the two, so the other stays NULL.
        db.execSQL("CREATE TABLE $T_LIVE (user_id INTEGER, num TEXT, name TEXT, stream_type TEXT, stream_id TEXT, stream_icon TEXT, epg_channel_id TEXT, added TEXT, is_adult TEXT, category_id TEXT, tv_archive TEXT, tv_archive_duration TEXT, url TEXT, links TEXT)")
        db.execSQL("CREATE TABLE $T_MOVIES (user_id INTEGER, num TEXT, name TEXT, stream_type TEXT, stream_id TEXT, stream_icon TEXT, rating TEXT, added TEXT, is_adult TEXT, category_id TEXT, container_extension TEXT, url TEXT, links TEXT, tmdb_id TEXT, genre TEXT, plot TEXT, duration TEXT)")
        db.execSQL("CREATE TABLE $T_SERIES (user_id INTEGER, num TEXT, name TEXT, series_id TEXT, cover TEXT, plot TEXT, cast_names TEXT, director TEXT, genre TEXT, release_date TEXT, last_modified TEXT, rating TEXT, backdrop TEXT, youtube_trailer TEXT, category_id TEXT, tmdb_id TEXT)")
        // The UNIQUE pair makes updateImportStatus replace the one row per user and kind rather
        // than append.
        db.execSQL("CREATE TABLE $T_IMPORT_STATUS (user_id INTEGER, kind TEXT, status TEXT, UNIQUE (user_id, kind))")
        // The category is not part of the key, so favouriting a stream again under the same type
        // overwrites its earlier row.
        db.execSQL("CREATE TABLE $T_FAVOURITES (user_id INTEGER, type TEXT, stream_id TEXT, category_id TEXT, name TEXT, num TEXT, UNIQUE (user_id, type, stream_id))")
        // One row per user and channel. watched_at holds epoch milliseconds, which
        // getLiveRecentlyWatched sorts on.
        db.execSQL("CREATE TABLE $T_LIVE_RECENT (user_id INTEGER, stream_id TEXT, watched_at INTEGER, UNIQUE (user_id, stream_id))")
        // Keyed by stream and type, so each movie or episode has at most one resume row per user.
        db.execSQL("CREATE TABLE $T_CONTINUE_WATCHING (user_id INTEGER, type TEXT, stream_id TEXT, series_id TEXT, name TEXT, cover TEXT, category_id TEXT, container_extension TEXT, elapsed_time TEXT, duration TEXT, timestamp TEXT, UNIQUE (user_id, type, stream_id))")
        db.execSQL("CREATE TABLE $T_RECENT_INFO (user_id INTEGER, type TEXT, stream_id TEXT, num TEXT, name TEXT, cover TEXT, backdrop_path TEXT, description TEXT, cast_names TEXT, director TEXT, genre TEXT, category_id TEXT, release_date TEXT, rating TEXT, url TEXT, seasons INTEGER, youtube_trailer TEXT, last_modified TEXT, tmdb_id TEXT, duration TEXT, container_extension TEXT, is_adult TEXT, UNIQUE (user_id, type, stream_id))")
        // No key or uniqueness, so addEPG appends every programme even if the same one was stored
        // before.
        db.execSQL("CREATE TABLE $T_EPG (user_id INTEGER, channel TEXT, start TEXT, stop TEXT, title TEXT, description TEXT)")
        // These indexes match the (user_id, category_id) filters of queryByCategory and the
        // category count subquery.
        db.execSQL("CREATE INDEX idx_live_user_category ON $T_LIVE (user_id, category_id)")
        db.execSQL("CREATE INDEX idx_movies_user_category ON $T_MOVIES (user_id, category_id)")
        db.execSQL("CREATE INDEX idx_series_user_category ON $T_SERIES (user_id, category_id)")
        // Serves getProgrammesByChannelID, which filters on user_id and channel.
        db.execSQL("CREATE INDEX idx_epg_user_channel ON $T_EPG (user_id, channel)")
    }

    /**
     * Every table is dropped whatever the versions, so an upgrade also loses favourites, history
     * and resume points, not only imported data.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        for (table in ALL_TABLES) db.execSQL("DROP TABLE IF EXISTS $table")
        onCreate(db)
    }

    // ---- categories -------------------------------------------------------------------------

    fun makeEmptyLiveCategories(userID: Int, loginType: String?, source: String) = deleteCategories(userID, KIND_LIVE)

    /**
     * Clears only the movie-kind category rows of that user; channel and series categories stay.
     */
    fun makeEmptyMovieCategory(userID: Int, loginType: String?, source: String) = deleteCategories(userID, KIND_MOVIE)

    fun makeEmptySeriesCategories(userID: Int, loginType: String?, source: String) = deleteCategories(userID, KIND_SERIES)

    /**
     * Xtream categories keep parent_id; the OneStream variants below store NULL there.
     */
    fun addLiveCategories(list: List<LiveStreamCategoriesCallback>?, source: String): Boolean =
        insertAll(T_CATEGORIES, list) { category(KIND_LIVE, it.categoryId, it.categoryName, it.parentId) }

    fun addLiveCategoriesOneStream(categoryList: List<CategoryOneStream>?): Boolean =
        insertAll(T_CATEGORIES, categoryList) { category(KIND_LIVE, it.id, it.name, null) }

    fun addMovieCategories(list: List<VodCategoriesCallback>?, source: String): Boolean =
        insertAll(T_CATEGORIES, list) { category(KIND_MOVIE, it.categoryId, it.categoryName, it.parentId) }

    fun addMovieCategoriesOneStream(categoryList: List<CategoryOneStream>?): Boolean =
        insertAll(T_CATEGORIES, categoryList) { category(KIND_MOVIE, it.id, it.name, null) }

    fun addSeriesCategories(list: List<GetSeriesStreamCategoriesCallback>?, source: String): Boolean =
        insertAll(T_CATEGORIES, list) { category(KIND_SERIES, it.categoryId, it.categoryName, it.parentId) }

    fun addSeriesCategoriesOneStream(categoryList: List<CategoryOneStream>?): Boolean =
        insertAll(T_CATEGORIES, categoryList) { category(KIND_SERIES, it.id, it.name, null) }

    /** Live categories with their channel counts, in the provider's order. */
    val allliveCategories: ArrayList<LiveStreamCategoryIdDBModel?>?
        get() = ArrayList<LiveStreamCategoryIdDBModel?>(categoriesWithCount(KIND_LIVE, T_LIVE))

    /**
     * Each category carries the number of that user's movies with the same category_id; an empty
     * category gets 0.
     */
    fun getAllMovieCategories(): ArrayList<LiveStreamCategoryIdDBModel> = categoriesWithCount(KIND_MOVIE, T_MOVIES)

    fun getAllSeriesCategories(): ArrayList<LiveStreamCategoryIdDBModel> = categoriesWithCount(KIND_SERIES, T_SERIES)

    // ---- live streams -----------------------------------------------------------------------

    fun makeEmptyLiveStreams(userID: Int, loginType: String?, source: String) = deleteUserRows(T_LIVE, userID)

    /**
     * The list is stored in one transaction by insertAll, using the current user id and not a
     * passed one.
     */
    fun addAllLiveStreams(list: List<LiveStreamsCallback>?, source: String): Boolean =
        insertAll(T_LIVE, list) {
            userValues().apply {
                // A missing stream_type is stored as "live".
                put("num", it.num); put("name", it.name); put("stream_type", it.streamType ?: "live")
                put("stream_id", it.streamId); put("stream_icon", it.streamIcon)
                put("epg_channel_id", it.epgChannelId); put("added", it.added); put("is_adult", it.isAdult); put("category_id", it.categoryId)
                put("tv_archive", it.tvArchive); put("tv_archive_duration", it.tvArchiveDuration)
                // Only url is set here, so links stays NULL for Xtream channels.
                put("url", it.directSource)
            }
        }

    /**
     * OneStream channels have no added, tv_archive or tv_archive_duration, so those columns stay
     * NULL, and the stream link goes to links.
     */
    fun addAllLiveStreamsOneStream(liveStreamsList: List<LiveStreamOneStream>?): Boolean =
        insertAll(T_LIVE, liveStreamsList) {
            userValues().apply {
                put("num", it.num); put("name", it.name); put("stream_type", "live")
                put("stream_id", it.id); put("stream_icon", it.icon)
                put("epg_channel_id", it.epgChannelId); put("is_adult", it.isAdult); put("category_id", it.categoryId); put("links", it.url)
            }
        }

    /** All channels of the current user when categoryID is null, "" or "0". */
    fun getAllLiveStreamsByCategoryID(categoryID: String?): ArrayList<LiveStreamsDBModel> =
        queryByCategory(T_LIVE, categoryID, ::liveStream)

    /**
     * Rows come back in rowid order, which is the order they were imported.
     */
    fun getAllLiveStreams(): ArrayList<LiveStreamsDBModel> = queryList(T_LIVE, "user_id = ?", arrayOf(uid()), ::liveStream)

    /** Number of the current user's streams of a kind: "live", "movies"/"movie"/"vod" or "series". */
    fun getStreamsCount(type: String): Int {
        // "created_live" counts as live. Any other unlisted value falls through to series, so
        // "episodes" returns the series count.
        val table = when (type) {
            "live", "created_live" -> T_LIVE
            "movies", "movie", "vod" -> T_MOVIES
            else -> T_SERIES
        }
        // queryNumEntries returns a long, narrowed to Int.
        return DatabaseUtils.queryNumEntries(readableDatabase, table, "user_id = ?", arrayOf(uid())).toInt()
    }

    // ---- movies -----------------------------------------------------------------------------

    fun makeEmptyVODStreams(userID: Int, loginType: String?, source: String) = deleteUserRows(T_MOVIES, userID)

    /**
     * A missing stream_type becomes "movie", and the durationSecs text is stored as duration.
     */
    fun addAllAvailableMovies(list: List<VodStreamsCallback>?, source: String): Boolean =
        insertAll(T_MOVIES, list) {
            userValues().apply {
                put("num", it.num); put("name", it.name); put("stream_type", it.streamType ?: "movie")
                put("stream_id", it.streamId); put("stream_icon", it.streamIcon); put("rating", it.rating)
                put("added", it.added); put("is_adult", it.isAdult); put("category_id", it.categoryId)
                put("container_extension", it.containerExtension); put("url", it.directSource)
                put("tmdb_id", it.tmdb); put("genre", it.genre); put("plot", it.plot); put("duration", it.durationSecs)
            }
        }

    /**
     * The OneStream link goes to links and url stays NULL. This is the reverse of
     * addAllAvailableMovies.
     */
    fun addAllAvailableMoviesOneStreamAPI(vodStreamsList: List<VodStreamOneStream>?): Boolean =
        insertAll(T_MOVIES, vodStreamsList) {
            userValues().apply {
                put("num", it.num); put("name", it.name); put("stream_type", "movie")
                put("stream_id", it.id); put("stream_icon", it.icon); put("rating", it.rating)
                put("added", it.added); put("is_adult", it.isAdult); put("category_id", it.categoryId)
                put("container_extension", it.containerExtension); put("links", it.url)
                put("tmdb_id", it.tmdbId); put("genre", it.genre); put("plot", it.plot); put("duration", it.duration)
            }
        }

    /** All movies of the current user when categoryID is null, "" or "0". */
    fun getMoviesByCategory(categoryID: String?): ArrayList<LiveStreamsDBModel> = queryByCategory(T_MOVIES, categoryID, ::movie)

    /** The LAST_ADDED_LIMIT newest movies by their "added" time. */
    val lastAddedMovies: ArrayList<LiveStreamsDBModel>
        get() = queryList(T_MOVIES, "user_id = ?", arrayOf(uid()), ::movie, "CAST(added AS INTEGER) DESC", LAST_ADDED_LIMIT)

    /** OneStream playlists use the same tables. */
    val lastAddedMoviesOneStreamAPI: ArrayList<LiveStreamsDBModel>
        get() = lastAddedMovies

    // ---- series -----------------------------------------------------------------------------

    fun makeEmptySeriesStreams(userID: Int, loginType: String?, source: String) = deleteUserRows(T_SERIES, userID)

    /**
     * Only the first backdrop URL is kept. A null or empty list stores NULL.
     */
    fun addAllSeriesStreams(list: List<GetSeriesStreamCallback>?, source: String): Boolean =
        insertAll(T_SERIES, list) {
            // seriesValues is shared with the OneStream variant, so both sources fill the same
            // columns.
            seriesValues(it.num, it.name, it.seriesId, it.cover, it.plot, it.cast, it.director, it.genre,
                it.releaseDate, it.lastModified, it.rating, it.backdropPath?.firstOrNull(), it.youtubeTrailer,
                it.categoryId, it.tmdb)
        }

    /**
     * The OneStream id becomes series_id, which getFavouriteSeries matches against favourites.
     */
    fun addAllSeriesStreamsOneStreamAPI(seriesStreamsList: List<SeriesStreamOneStream>?): Boolean =
        insertAll(T_SERIES, seriesStreamsList) {
            // backdrop may be a list or a single value. A list keeps its first element as text, so
            // ["a","b"] stores "a" and [] stores NULL. Any other value is stored through toString.
            val backdrop = it.backdrop.let { b -> if (b is List<*>) b.firstOrNull()?.toString() else b?.toString() }
            seriesValues(it.num, it.name, it.id, it.cover, it.plot, it.cast, it.director, it.genre,
                it.releaseDate, it.lastModified, it.rating, backdrop, it.youtubeTrailer, it.categoryId, it.tmdbId)
        }

    /** All series of the current user when categoryID is null, "" or "0". */
    fun getSeriesByCategory(categoryID: String?): ArrayList<SeriesDBModel> = queryByCategory(T_SERIES, categoryID, ::series)

    /** The LAST_ADDED_LIMIT newest series by their last_modified time (series have no "added"). */
    val lastAddedSeries: ArrayList<SeriesDBModel>
        get() = queryList(T_SERIES, "user_id = ?", arrayOf(uid()), ::series, "CAST(last_modified AS INTEGER) DESC", LAST_ADDED_LIMIT)

    /**
     * Reads the same rows as lastAddedSeries.
     */
    val lastAddedSeriesOneStream: ArrayList<SeriesDBModel>
        get() = lastAddedSeries

    // ---- import status ----------------------------------------------------------------------

    /** kind is "movies", "series", "live" or "epg". */
    fun updateImportStatus(kind: String, status: String): Boolean {
        // The row is keyed by the current user and kind, so a later status for the same kind
        // replaces the earlier one.
        val values = userValues().apply { put("kind", kind); put("status", status) }
        // insertWithOnConflict returns -1 on failure, which becomes false.
        return writableDatabase.insertWithOnConflict(T_IMPORT_STATUS, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1L
    }

    /**
     * Rows come back in rowid order for the given user, not the current one.
     */
    fun getdateDBStatus(userId: Int): ArrayList<ImportStatusModel>? =
        queryList(T_IMPORT_STATUS, "user_id = ?", arrayOf(userId.toString()), { c ->
            ImportStatusModel().apply { type = c.str("kind"); status = c.str("status") }
        })

    // ---- favourites -------------------------------------------------------------------------

    /** The user's favourite rows of that type for the stream (the category is not compared). */
    fun checkFavourite(streamID: String?, categoryID: String?, type: String, userID: Int): ArrayList<FavouriteDBModel>? =
        queryList(T_FAVOURITES, "user_id = ? AND type = ? AND stream_id = ?", arrayOf(userID.toString(), type, streamID ?: ""), { c ->
            FavouriteDBModel().apply {
                this.type = c.str("type"); this.streamID = c.str("stream_id"); this.categoryID = c.str("category_id")
                // user_id is read as an Int from the stored row.
                name = c.str("name"); num = c.str("num"); this.userID = c.getInt(c.getColumnIndexOrThrow("user_id"))
            }
        })

    /** type "live"/"created_live"/"vod"/"series"; model.type when type is null. */
    fun addToFavourite(model: FavouriteDBModel, type: String?): Boolean {
        // model.userID wins when set; otherwise the current user is used. An explicit type
        // argument overrides model.type.
        val values = ContentValues().apply {
            put("user_id", model.userID?.toInt() ?: Common.getUserID(context)); put("type", type ?: model.type)
            put("stream_id", model.streamID); put("category_id", model.categoryID); put("name", model.name); put("num", model.num)
        }
        // A row with the same user, type and stream is replaced, so name, category and num take
        // the new values.
        return writableDatabase.insertWithOnConflict(T_FAVOURITES, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1L
    }

    /** Removes the stream from every favourite type of the user. */
    fun deleteFavourite(streamID: String?, userID: Int): Int =
        writableDatabase.delete(T_FAVOURITES, "user_id = ? AND stream_id = ?", arrayOf(userID.toString(), streamID ?: ""))

    /**
     * Counts one exact type, so "live" does not include "created_live" rows.
     */
    fun getFavouriteCount(type: String, userID: Int): Int =
        DatabaseUtils.queryNumEntries(readableDatabase, T_FAVOURITES, "user_id = ? AND type = ?", arrayOf(userID.toString(), type)).toInt()

    /** The current user's favourite channels ("live" and "created_live"). */
    fun getFavouriteLiveStreamsByID(): ArrayList<LiveStreamsDBModel> =
        queryList(T_LIVE, "user_id = ? AND stream_id IN (SELECT stream_id FROM $T_FAVOURITES WHERE user_id = ? AND type IN (?, ?))",
            arrayOf(uid(), uid(), "live", "created_live"), ::liveStream)

    /**
     * Only movies still present in the movies table are returned. A favourite whose movie was not
     * re-imported is left out, yet it is still counted by getFavouriteCount.
     */
    fun getFavouriteMovies(): ArrayList<LiveStreamsDBModel> =
        queryList(T_MOVIES, "user_id = ? AND stream_id IN (SELECT stream_id FROM $T_FAVOURITES WHERE user_id = ? AND type = ?)",
            arrayOf(uid(), uid(), "vod"), ::movie)

    /**
     * Series favourites store the series id in stream_id, so the match is on series_id.
     */
    fun getFavouriteSeries(): ArrayList<SeriesDBModel> =
        queryList(T_SERIES, "user_id = ? AND series_id IN (SELECT stream_id FROM $T_FAVOURITES WHERE user_id = ? AND type = ?)",
            arrayOf(uid(), uid(), "series"), ::series)

    // ---- live recently watched --------------------------------------------------------------

    fun addLiveRecentlyWatched(streamID: String?): Boolean {
        // Watching the same channel again replaces its row, so each channel appears once, with its
        // latest time in milliseconds.
        val values = userValues().apply { put("stream_id", streamID); put("watched_at", System.currentTimeMillis()) }
        return writableDatabase.insertWithOnConflict(T_LIVE_RECENT, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1L
    }

    /** The current user's recently watched channels, newest first. */
    fun getLiveRecentlyWatched(): ArrayList<LiveStreamsDBModel> {
        // The join drops recent entries whose channel is no longer in live_streams, so the list
        // can be shorter than liveRecentlyWatchedCount.
        val list = ArrayList<LiveStreamsDBModel>()
        readableDatabase.rawQuery(
            "SELECT s.* FROM $T_LIVE s JOIN $T_LIVE_RECENT r ON r.user_id = s.user_id AND r.stream_id = s.stream_id " +
                "WHERE s.user_id = ? ORDER BY r.watched_at DESC", arrayOf(uid())
        ).use { c -> while (c.moveToNext()) list.add(liveStream(c)) }
        return list
    }

    /**
     * Counts the history rows themselves, including channels the join in getLiveRecentlyWatched
     * would drop.
     */
    fun liveRecentlyWatchedCount(): Int =
        DatabaseUtils.queryNumEntries(readableDatabase, T_LIVE_RECENT, "user_id = ?", arrayOf(uid())).toInt()

    /**
     * Removes only the current user's entry for that channel and returns the number of rows
     * deleted.
     */
    fun deleteLiveRecentlyWatched(streamID: String): Int =
        writableDatabase.delete(T_LIVE_RECENT, "user_id = ? AND stream_id = ?", arrayOf(uid(), streamID))

    // ---- continue watching (movies and series episodes) -------------------------------------

    /** Records or updates a row (type "movie" or "series"); a missing timestamp becomes now. */
    fun addToContinueWatching(model: ContinueWatchingMoviesSeriesClass): Boolean {
        // The row goes to the current user; any user field on the model is not used.
        val values = userValues().apply {
            put("type", model.type); put("stream_id", model.streamID); put("series_id", model.seriesID)
            put("name", model.name); put("cover", model.cover); put("category_id", model.categoryID)
            put("container_extension", model.containerExtension); put("elapsed_time", model.elapsedTime)
            put("duration", model.duration)
            // A missing timestamp is set in seconds, not the milliseconds used for live history.
            // For example, 1700000000123 ms becomes "1700000000".
            put("timestamp", model.timestamp ?: (System.currentTimeMillis() / 1000).toString())
        }
        // The same user, type and stream replaces the old row, so the elapsed time is updated in
        // place rather than duplicated.
        return writableDatabase.insertWithOnConflict(T_CONTINUE_WATCHING, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1L
    }

    /** The current user's rows of that type, newest first. */
    fun getContinueWatching(type: String): ArrayList<ContinueWatchingMoviesSeriesClass> =
        queryList(T_CONTINUE_WATCHING, "user_id = ? AND type = ?", arrayOf(uid(), type), { c ->
            ContinueWatchingMoviesSeriesClass().apply {
                // Every stored column is read back; user_id is not.
                this.type = c.str("type"); streamID = c.str("stream_id"); seriesID = c.str("series_id")
                name = c.str("name"); cover = c.str("cover"); categoryID = c.str("category_id")
                containerExtension = c.str("container_extension"); elapsedTime = c.str("elapsed_time")
                duration = c.str("duration"); timestamp = c.str("timestamp")
            }
        }, "CAST(timestamp AS INTEGER) DESC")

    /** Removes the movie from continue watching; returns the number of rows removed. */
    fun updateAllRecordsRecentWatchDB(streamID: String): Int =
        writableDatabase.delete(T_CONTINUE_WATCHING, "user_id = ? AND type = ? AND stream_id = ?", arrayOf(uid(), "movie", streamID))

    /** Removes every episode of the series (streamID = series id) from continue watching. */
    fun updateAllRecordsBySeriesNumRecentWatchDB(streamID: String): Int =
        writableDatabase.delete(T_CONTINUE_WATCHING, "user_id = ? AND type = ? AND series_id = ?", arrayOf(uid(), "series", streamID))

    // ---- recent movies/series info (dashboard slider and top picks) -------------------------

    fun addToRecentMoviesSeriesInfoTable(model: RecentMoviesInfoModel, source: String): Boolean = addRecentInfo(model)

    /**
     * Both variants write the same table through addRecentInfo.
     */
    fun addToRecentMoviesSeriesInfoTableOneStream(model: RecentMoviesInfoModel): Boolean = addRecentInfo(model)

    /** The current user's rows of that type ("series", "movies" ...), or all rows when type is null. */
    fun getRecentMoviesSeriesInfo(type: String?): ArrayList<RecentMoviesInfoModel> =
        if (type == null) queryList(T_RECENT_INFO, "user_id = ?", arrayOf(uid()), ::recentInfo)
        else queryList(T_RECENT_INFO, "user_id = ? AND type = ?", arrayOf(uid(), type), ::recentInfo)

    // ---- EPG --------------------------------------------------------------------------------

    fun makeEmptyEPG() = deleteUserRows(T_EPG, Common.getUserID(context))

    /**
     * Appends programmes for the current user in one transaction. Call makeEmptyEPG first to avoid
     * duplicates.
     */
    fun addEPG(list: List<XMLTVProgrammePojo>?): Boolean =
        insertAll(T_EPG, list) {
            userValues().apply {
                put("channel", it.channel); put("start", it.start); put("stop", it.stop)
                // The pojo's desc is stored in the description column.
                put("title", it.title); put("description", it.desc)
            }
        }

    /**
     * The channel's programmes by start time (channel, start, stop, title and description; the live*
     * members stay null: only searchProgrammeChannels fills them).
     */
    fun getProgrammesByChannelID(epgChannelId: String?): ArrayList<XMLTVProgrammePojo> =
        queryList(T_EPG, "user_id = ? AND channel = ?", arrayOf(uid(), epgChannelId ?: ""), { c ->
            XMLTVProgrammePojo().apply {
                // Rows are ordered by start as text, which matches time order only when every
                // start string has the same layout.
                channel = c.str("channel"); start = c.str("start"); stop = c.str("stop")
                title = c.str("title"); desc = c.str("description")
            }
        }, "start")

    // ---- whole user -------------------------------------------------------------------------

    /** Deletes every row of the user (the playlist delete). */
    fun deleteAllDataOfUser(userID: Int): Boolean {
        // All tables are cleared in one transaction. If any delete throws, nothing is removed and
        // the method returns false.
        val db = writableDatabase
        db.beginTransaction()
        return try {
            for (table in ALL_TABLES) db.delete(table, "user_id = ?", arrayOf(userID.toString()))
            // Only a successful pass over every table commits; endTransaction in finally rolls
            // back otherwise.
            db.setTransactionSuccessful()
            true
        } catch (_: Exception) {
            false
        } finally {
            db.endTransaction()
        }
    }

    // ---- helpers ----------------------------------------------------------------------------

    private fun uid(): String = Common.getUserID(context).toString()

    /**
     * The user id is read at each call, so during insertAll each row takes whatever
     * Common.getUserID returns at that moment.
     */
    private fun userValues() = ContentValues().apply { put("user_id", Common.getUserID(context)) }

    private fun deleteUserRows(table: String, userID: Int) {
        writableDatabase.delete(table, "user_id = ?", arrayOf(userID.toString()))
    }

    /**
     * Limits the delete to one kind, so clearing live categories leaves movie and series
     * categories.
     */
    private fun deleteCategories(userID: Int, kind: String) {
        writableDatabase.delete(T_CATEGORIES, "user_id = ? AND kind = ?", arrayOf(userID.toString(), kind))
    }

    private fun category(kind: String, id: String?, name: String?, parentId: String?) = userValues().apply {
        put("kind", kind); put("category_id", id); put("category_name", name); put("parent_id", parentId)
    }

    /**
     * Shared by both series imports. cast maps to cast_names and seriesId to series_id.
     */
    private fun seriesValues(
        num: String?, name: String?, seriesId: String?, cover: String?, plot: String?, cast: String?,
        director: String?, genre: String?, releaseDate: String?, lastModified: String?, rating: String?,
        backdrop: String?, youtubeTrailer: String?, categoryId: String?, tmdbId: String?
    ) = userValues().apply {
        put("num", num); put("name", name); put("series_id", seriesId); put("cover", cover); put("plot", plot)
        put("cast_names", cast); put("director", director); put("genre", genre); put("release_date", releaseDate)
        put("last_modified", lastModified); put("rating", rating); put("backdrop", backdrop)
        put("youtube_trailer", youtubeTrailer); put("category_id", categoryId); put("tmdb_id", tmdbId)
    }

    /**
     * Keyed by user, type and stream, so recording the same title again replaces its earlier info
     * row.
     */
    private fun addRecentInfo(m: RecentMoviesInfoModel): Boolean {
        val values = userValues().apply {
            put("type", m.type); put("stream_id", m.streamID); put("num", m.num); put("name", m.name)
            put("cover", m.cover); put("backdrop_path", m.backdropPath); put("description", m.description)
            put("cast_names", m.cast); put("director", m.director); put("genre", m.genre)
            put("category_id", m.categoryID); put("release_date", m.releaseDate); put("rating", m.rating)
            // seasons goes into an INTEGER column; recentInfo parses it back with toIntOrNull.
            put("url", m.url); put("seasons", m.seasons); put("youtube_trailer", m.youtubeTrailer)
            put("last_modified", m.lastModified); put("tmdb_id", m.tmdbID); put("duration", m.duration)
            put("container_extension", m.containerExtension); put("is_adult", m.isAdult)
        }
        return writableDatabase.insertWithOnConflict(T_RECENT_INFO, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1L
    }

    /** Inserts every item in one transaction; false (and nothing stored) for a null list or any failure. */
    private fun <T> insertAll(table: String, items: List<T>?, toValues: (T) -> ContentValues): Boolean {
        // A null list stores nothing and returns false. An empty list commits an empty transaction
        // and returns true.
        if (items == null) return false
        val db = writableDatabase
        db.beginTransaction()
        try {
            for (item in items) {
                // db.insert reports failure as -1. Returning here skips setTransactionSuccessful,
                // so the finally block rolls back the whole batch: if the third of five rows
                // fails, none are kept.
                if (db.insert(table, null, toValues(item)) == -1L) return false
            }
            db.setTransactionSuccessful()
            return true
        } catch (_: Exception) {
            return false
        } finally {
            db.endTransaction()
        }
    }

    /**
     * A correlated subquery counts, for each category of the kind, the user's streams with that
     * category_id. Streams whose category_id is not listed are counted under no category.
     */
    private fun categoriesWithCount(kind: String, streamTable: String): ArrayList<LiveStreamCategoryIdDBModel> {
        val list = ArrayList<LiveStreamCategoryIdDBModel>()
        readableDatabase.rawQuery(
            "SELECT c.category_id, c.category_name, (SELECT COUNT(*) FROM $streamTable s WHERE s.user_id = c.user_id " +
                "AND s.category_id = c.category_id) AS counter FROM $T_CATEGORIES c WHERE c.user_id = ? AND c.kind = ? ORDER BY c.rowid",
            arrayOf(uid(), kind)
        ).use { c ->
            while (c.moveToNext()) {
                list.add(LiveStreamCategoryIdDBModel().apply {
                    liveStreamCategoryID = c.str("category_id")
                    liveStreamCategoryName = c.str("category_name")
                    // The counter is never NULL, because COUNT(*) gives 0 for a category without
                    // streams.
                    liveStreamCounter = c.getInt(c.getColumnIndexOrThrow("counter"))
                })
            }
        }
        return list
    }

    /**
     * A null column list selects every column. The default order is rowid, which is insertion
     * order; pass null for no ORDER BY. limit is text, as SQLiteDatabase.query expects.
     */
    private fun <T> queryList(
        table: String, selection: String, args: Array<String>, read: (Cursor) -> T,
        orderBy: String? = "rowid", limit: String? = null
    ): ArrayList<T> {
        val list = ArrayList<T>()
        // use closes the cursor even when read throws.
        readableDatabase.query(table, null, selection, args, null, null, orderBy, limit).use { c ->
            while (c.moveToNext()) list.add(read(c))
        }
        return list
    }

    /** The current user's rows of the table: all of them when categoryID is null, "" or "0", else the category's. */
    private fun <T> queryByCategory(table: String, categoryID: String?, read: (Cursor) -> T): ArrayList<T> =
        if (categoryID.isNullOrEmpty() || categoryID == "0") queryList(table, "user_id = ?", arrayOf(uid()), read)
        else queryList(table, "user_id = ? AND category_id = ?", arrayOf(uid(), categoryID), read)

    /**
     * Reads every live column except user_id and is_adult into the model.
     */
    private fun liveStream(c: Cursor) = LiveStreamsDBModel().apply {
        num = c.str("num"); name = c.str("name"); streamType = c.str("stream_type"); streamId = c.str("stream_id")
        streamIcon = c.str("stream_icon"); epgChannelId = c.str("epg_channel_id"); added = c.str("added")
        categoryId = c.str("category_id"); tvArchive = c.str("tv_archive"); tvArchiveDuration = c.str("tv_archive_duration")
        url = c.str("url"); links = c.str("links")
    }

    private fun movie(c: Cursor) = LiveStreamsDBModel().apply {
        num = c.str("num"); name = c.str("name"); streamType = c.str("stream_type"); streamId = c.str("stream_id")
        // The movie's rating column is stored in ratingFromTen.
        streamIcon = c.str("stream_icon"); ratingFromTen = c.str("rating"); added = c.str("added")
        isAdult = c.str("is_adult"); categoryId = c.str("category_id"); contaiinerExtension = c.str("container_extension")
        url = c.str("url"); links = c.str("links"); tmdbID = c.str("tmdb_id"); genre = c.str("genre"); plot = c.str("plot")
        // Non-numeric or missing durations become null; "5400" becomes 5400.
        movieDuraton = c.str("duration")?.toLongOrNull()
    }

    private fun series(c: Cursor) = SeriesDBModel().apply {
        // The series table has no stream_type column, so every row is tagged "series" here.
        num = c.str("num"); name = c.str("name"); streamType = "series"; seriesID = c.str("series_id")
        cover = c.str("cover"); plot = c.str("plot"); cast = c.str("cast_names"); director = c.str("director")
        genre = c.str("genre"); releaseDate = c.str("release_date"); last_modified = c.str("last_modified")
        rating = c.str("rating"); backdrop = c.str("backdrop"); youTubeTrailer = c.str("youtube_trailer")
        categoryId = c.str("category_id"); tmdbID = c.str("tmdb_id")
    }

    private fun recentInfo(c: Cursor) = RecentMoviesInfoModel().apply {
        type = c.str("type"); streamID = c.str("stream_id"); num = c.str("num"); name = c.str("name")
        cover = c.str("cover"); backdropPath = c.str("backdrop_path"); description = c.str("description")
        cast = c.str("cast_names"); director = c.str("director"); genre = c.str("genre")
        categoryID = c.str("category_id"); releaseDate = c.str("release_date"); rating = c.str("rating")
        // seasons is read as text and parsed, so a NULL or non-numeric value gives null.
        url = c.str("url"); seasons = c.str("seasons")?.toIntOrNull(); youtubeTrailer = c.str("youtube_trailer")
        lastModified = c.str("last_modified"); tmdbID = c.str("tmdb_id"); duration = c.str("duration")
        containerExtension = c.str("container_extension"); isAdult = c.str("is_adult")
    }

    companion object {
        const val DATABASE_NAME = "live_streams.db"
        /**
         * Raising this runs onUpgrade on existing installs, which drops every table and its data.
         */
        const val DATABASE_VERSION = 2
        /**
         * Kept as text because queryList passes it straight to the query limit argument.
         */
        const val LAST_ADDED_LIMIT = "10"

        /**
         * These kind values are stored in categories.kind and differ from the import status kinds
         * such as "movies".
         */
        private const val KIND_LIVE = "live"
        private const val KIND_MOVIE = "movie"
        private const val KIND_SERIES = "series"

        private const val T_CATEGORIES = "categories"
        private const val T_LIVE = "live_streams"
        private const val T_MOVIES = "movies"
        private const val T_SERIES = "series"
        private const val T_IMPORT_STATUS = "import_status"
        private const val T_FAVOURITES = "favourites"
        private const val T_LIVE_RECENT = "live_recently_watched"
        private const val T_CONTINUE_WATCHING = "continue_watching"
        private const val T_RECENT_INFO = "recent_movies_series_info"
        private const val T_EPG = "epg_programmes"

        /**
         * onUpgrade drops these tables and deleteAllDataOfUser clears them, so a new table must be
         * listed here to be included in both.
         */
        private val ALL_TABLES = listOf(
            T_CATEGORIES, T_LIVE, T_MOVIES, T_SERIES, T_IMPORT_STATUS, T_FAVOURITES, T_LIVE_RECENT,
            T_CONTINUE_WATCHING, T_RECENT_INFO, T_EPG
        )
    }
}

/** The column's text, or null when the column is missing or NULL (this package's queries). */
internal fun Cursor.str(column: String): String? {
    // getColumnIndex gives -1 for an unknown column, and that case is returned as null rather than
    // raising an error.
    val index = getColumnIndex(column)
    // A NULL value and a missing column both give null; other values come back as their text.
    return if (index < 0 || isNull(index)) null else getString(index)
}
