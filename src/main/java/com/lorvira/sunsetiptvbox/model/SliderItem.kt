package com.lorvira.sunsetiptvbox.model

/** Read from Java (SliderAdapterExample): imageUrl is a drawable resource id. */
class SliderItem {
    var description: String? = null
    var imageUrl: Int = 0
}
