package com.lorvira.sunsetiptvbox.model

/**
 * A row of the recent movies/series info table (dashboard slider and top picks). type is
 * "series", or "movies"/"movie"/"vod" for a movie.
 */
class RecentMoviesInfoModel {
    var type: String? = null
    var streamID: String? = null
    var num: String? = null
    var name: String? = null
    var cover: String? = null
    var backdropPath: String? = null
    var description: String? = null
    var cast: String? = null
    var director: String? = null
    var genre: String? = null
    var categoryID: String? = null
    var releaseDate: String? = null
    var rating: String? = null
    var url: String? = null
    var seasons: Int? = null
    var youtubeTrailer: String? = null
    var lastModified: String? = null
    var tmdbID: String? = null
    var duration: String? = null
    var containerExtension: String? = null
    var isAdult: String? = null
}
