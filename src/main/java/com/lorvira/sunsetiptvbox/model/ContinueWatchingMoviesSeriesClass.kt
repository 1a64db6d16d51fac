package com.lorvira.sunsetiptvbox.model

/**
 * A continue-watching row. type is "movie" or "series"; for series, streamID is the episode id
 * and seriesID the series. elapsedTime and duration are in seconds; timestamp is epoch seconds.
 */
class ContinueWatchingMoviesSeriesClass {
    var type: String? = null
    var streamID: String? = null
    var seriesID: String? = null
    var name: String? = null
    var cover: String? = null
    var categoryID: String? = null
    var containerExtension: String? = null
    var elapsedTime: String? = null
    var duration: String? = null
    var timestamp: String? = null
}
