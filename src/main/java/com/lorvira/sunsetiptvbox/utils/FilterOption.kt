package com.lorvira.sunsetiptvbox.utils

/** An entry of the TV guide's day or time-of-day filter: the text shown and the value it filters by. */
class FilterOption {
    var displayTitle: String? = null
    var value: String? = null
}
