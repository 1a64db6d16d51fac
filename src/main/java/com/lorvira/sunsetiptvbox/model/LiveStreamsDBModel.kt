package com.lorvira.sunsetiptvbox.model

/**
 * One live channel or one movie (VOD) row of LiveStreamDBHandler. Movies use the same model:
 * url holds the Xtream direct source, links the OneStream stream URL.
 */
class LiveStreamsDBModel {
    var num: String? = null
    var name: String? = null
    var streamType: String? = null
    var streamId: String? = null
    var streamIcon: String? = null
    var epgChannelId: String? = null
    var added: String? = null
    var categoryId: String? = null
    var tvArchive: String? = null
    var tvArchiveDuration: String? = null
    var contaiinerExtension: String? = null
    var url: String? = null
    var links: String? = null
    var ratingFromTen: String? = null
    var movieDuraton: Long? = null
    var tmdbID: String? = null
    var genre: String? = null
    var plot: String? = null
    var isAdult: String? = null

    /** The same storage as isAdult (the accessors of `var isAdult` are isAdult()/setAdult()). */
    @get:JvmName("getAdultAlias")
    @set:JvmName("setAdultAlias")
    var adult: String?
        get() = isAdult
        set(value) {
            isAdult = value
        }
}
