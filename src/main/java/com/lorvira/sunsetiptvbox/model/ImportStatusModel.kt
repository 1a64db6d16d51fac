package com.lorvira.sunsetiptvbox.model

/** type is the kind imported ("movies", "series", "live", "epg"). */
class ImportStatusModel {
    var type: String? = null
    var status: String? = null
}
