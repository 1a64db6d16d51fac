/*
 * One series with its details; SeriesModelClass.seriesList and AppConst.seriesFavouritesList hold
 * these.
 */
package com.lorvira.sunsetiptvbox.model

class SeriesDBModel {
    var num: String? = null
    var name: String? = null
    var streamType: String? = null
    var seriesID: String? = null
    var cover: String? = null
    var plot: String? = null
    var cast: String? = null
    var director: String? = null
    var genre: String? = null
    var releaseDate: String? = null
    /**
     * Unlike the other fields, this one keeps snake case, so Java sees getLast_modified() and
     * setLast_modified().
     */
    var last_modified: String? = null
    var rating: String? = null
    var categoryId: String? = null
    var youTubeTrailer: String? = null
    var backdrop: String? = null
    var tmdbID: String? = null
}
