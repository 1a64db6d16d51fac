package com.lorvira.sunsetiptvbox.model

/** A live, movie or series category with the number of its streams. */
class LiveStreamCategoryIdDBModel {
    var liveStreamCategoryID: String? = null
    var liveStreamCategoryName: String? = null
    var liveStreamCounter: Int? = null
}
