package com.lorvira.sunsetiptvbox.model

/** One row of PosterAdapter: its index and its posters. */
class ModalDemo {
    var index: Int? = null
    var postersMainArray: ArrayList<PosterItem>? = null
}
