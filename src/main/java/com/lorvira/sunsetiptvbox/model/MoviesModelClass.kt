package com.lorvira.sunsetiptvbox.model

/** One movie category row of the movies screen. */
class MoviesModelClass {
    var liveStreamCategoryID: String? = null
    var liveStreamCategoryName: String? = null
    var liveStreamCounter: Int? = null
    var currentIndexPosition: Int? = null
    var moviesList: ArrayList<LiveStreamsDBModel?> = ArrayList()
}
