/*
 * Runs the dashboard search as extensions of LiveStreamDBHandler, reading its live_streams,
 * movies, series and epg_programmes tables through readableDatabase. Every query is limited to one
 * user_id and matches through likeArg, which wraps the text in % and escapes LIKE's own special
 * characters. searchMoviesSeriesLive appends three result groups to one list, while
 * searchProgrammeChannels returns channels rather than programmes.
 */
package com.lorvira.sunsetiptvbox.database

import com.lorvira.sunsetiptvbox.model.SearchMoviesSeriesModelClass
import com.lorvira.sunsetiptvbox.pojo.XMLTVProgrammePojo

// The dashboard's search: names and programme titles holding the typed text (any case, as a plain
// substring: % and _ are matched literally).

private fun likeArg(query: String): String =
    "%" + query.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%"

/**
 * The user's live channels, then movies, then series whose name holds [query], as search results.
 * A channel's links are its OneStream url, else `liveUrlPrefix + stream id + .m3u8/.ts`.
 */
fun LiveStreamDBHandler.searchMoviesSeriesLive(query: String, userID: Int, liveUrlPrefix: String): ArrayList<SearchMoviesSeriesModelClass> {
    val list = ArrayList<SearchMoviesSeriesModelClass>()
    // Shared by all three queries. Example: "50%" becomes "%50\%%", so only names holding the text
    // 50% match; an empty query becomes "%%" and returns every row of the user.
    val args = arrayOf(userID.toString(), likeArg(query))
    // ESCAPE '\' names the backslash that likeArg puts before a literal %, _ or \; SQLite's LIKE
    // ignores case for ASCII letters only.
    val where = "user_id = ? AND name LIKE ? ESCAPE '\\'"
    // All columns, in rowid order, so each table's matches come in stored order after the previous
    // table's.
    readableDatabase.query("live_streams", null, where, args, null, null, "rowid").use { c ->
        while (c.moveToNext()) list.add(SearchMoviesSeriesModelClass().apply {
            type = c.str("stream_type") ?: "live"; streamID = c.str("stream_id"); categoryID = c.str("category_id")
            num = c.str("num")?.toIntOrNull(); name = c.str("name"); cover = c.str("stream_icon")
            epgChannelID = c.str("epg_channel_id")
            // A stored links value serves as both links; otherwise both are built from the prefix
            // and the stream id set just above, e.g. id 42 gives prefix + "42.m3u8" and prefix +
            // "42.ts".
            m3u8Link = c.str("links") ?: "$liveUrlPrefix$streamID.m3u8"
            tsLink = c.str("links") ?: "$liveUrlPrefix$streamID.ts"
        })
    }
    readableDatabase.query("movies", null, where, args, null, null, "rowid").use { c ->
        while (c.moveToNext()) list.add(SearchMoviesSeriesModelClass().apply {
            type = c.str("stream_type") ?: "movie"; streamID = c.str("stream_id"); categoryID = c.str("category_id")
            num = c.str("num")?.toIntOrNull(); name = c.str("name"); cover = c.str("stream_icon"); rating = c.str("rating")
            containerExtension = c.str("container_extension"); url = c.str("url"); links = c.str("links")
            duration = c.str("duration"); tmdbID = c.str("tmdb_id"); isAdult = c.str("is_adult"); genre = c.str("genre")
            description = c.str("plot")
        })
    }
    readableDatabase.query("series", null, where, args, null, null, "rowid").use { c ->
        while (c.moveToNext()) list.add(SearchMoviesSeriesModelClass().apply {
            // Series rows take their id from series_id, and their type is fixed whatever the row
            // holds.
            type = "series"; streamID = c.str("series_id"); categoryID = c.str("category_id")
            num = c.str("num")?.toIntOrNull(); name = c.str("name"); cover = c.str("cover"); rating = c.str("rating")
            description = c.str("plot"); cast = c.str("cast_names"); director = c.str("director"); genre = c.str("genre")
            releaseDate = c.str("release_date"); lastModified = c.str("last_modified")
            youtubeTrailer = c.str("youtube_trailer"); backdropPath = c.str("backdrop"); tmdbID = c.str("tmdb_id")
        })
    }
    return list
}

/** The programme search's channels: the user's live channels with a programme whose title holds [query]. */
fun LiveStreamDBHandler.searchProgrammeChannels(query: String, userID: Int): ArrayList<XMLTVProgrammePojo> {
    val list = ArrayList<XMLTVProgrammePojo>()
    // IN lists each matching channel once, however many of its programmes match; userID filters
    // both the channels and the programmes.
    readableDatabase.rawQuery(
        "SELECT stream_id, name, stream_icon, category_id, epg_channel_id FROM live_streams WHERE user_id = ? AND epg_channel_id IN " +
            "(SELECT channel FROM epg_programmes WHERE user_id = ? AND title LIKE ? ESCAPE '\\') ORDER BY rowid",
        arrayOf(userID.toString(), userID.toString(), likeArg(query)),
    ).use { c ->
        while (c.moveToNext()) list.add(XMLTVProgrammePojo().apply {
            // Only the channel fields of the pojo are filled.
            channel = c.str("epg_channel_id"); liveStreamID = c.str("stream_id"); liveName = c.str("name")
            liveLogo = c.str("stream_icon"); liveCategoryId = c.str("category_id")
        })
    }
    return list
}
