/*
 * Plain holder for one search hit, whether a live channel, a movie or a series. Every field is
 * nullable and starts as null, so readers must check each field they use.
 */
package com.lorvira.sunsetiptvbox.model

/** One search result; type is "live", "created_live", "movies"/"movie"/"vod", or a series. */
class SearchMoviesSeriesModelClass {
    var type: String? = null
    var streamID: String? = null
    var categoryID: String? = null
    /**
     * Unlike num in FavouriteDBModel and RecentMoviesInfoModel, this num is an Int and not a
     * String.
     */
    var num: Int? = null
    var name: String? = null
    var cover: String? = null
    var rating: String? = null
    var epgChannelID: String? = null
    var m3u8Link: String? = null
    var tsLink: String? = null
    var containerExtension: String? = null
    var url: String? = null
    var links: String? = null
    var duration: String? = null
    var tmdbID: String? = null
    var isAdult: String? = null
    var genre: String? = null
    var description: String? = null
    var cast: String? = null
    var director: String? = null
    var releaseDate: String? = null
    var lastModified: String? = null
    var youtubeTrailer: String? = null
    var backdropPath: String? = null
}
