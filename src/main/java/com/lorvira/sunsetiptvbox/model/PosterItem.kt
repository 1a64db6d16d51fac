package com.lorvira.sunsetiptvbox.model

/** A poster of a ModalDemo row; PosterAdapterSub loads title as the image URL. */
class PosterItem {
    var title: String? = null
}
