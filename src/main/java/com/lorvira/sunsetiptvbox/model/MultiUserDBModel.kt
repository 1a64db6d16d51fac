package com.lorvira.sunsetiptvbox.model

/** A saved playlist; type "add_playlist" marks the add tile of the playlists screen. */
class MultiUserDBModel {
    var id: Int? = null
    var name: String? = null
    var username: String? = null
    var password: String? = null
    var magportal: String? = null
    var magportal2: String? = null
    var loggedInUsing: String? = null
    var playlistIcon: String? = null
    var type: String? = null
}
