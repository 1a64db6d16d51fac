package com.lorvira.sunsetiptvbox.model

/** One series category row of the series screen. */
class SeriesModelClass {
    var liveStreamCategoryID: String? = null
    var liveStreamCategoryName: String? = null
    var liveStreamCounter: Int? = null
    var currentIndexPosition: Int? = null
    var seriesList: ArrayList<SeriesDBModel?> = ArrayList()
}
