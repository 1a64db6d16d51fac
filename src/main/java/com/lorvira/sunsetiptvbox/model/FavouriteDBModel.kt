package com.lorvira.sunsetiptvbox.model

class FavouriteDBModel {
    var type: String? = null
    var streamID: String? = null
    var categoryID: String? = null
    var name: String? = null
    var num: String? = null

    /** Callers assign both Int and Long user ids; LiveStreamDBHandler reads it with toInt(). */
    var userID: Number? = null
}
