/*
 * One settings entry: a name, an Int icon and a fragment name.
 */
package com.lorvira.sunsetiptvbox.model

class SettingsModel {
    var settingsName: String? = null
    var settingsIcons: Int? = null
    var fragmentNames: String? = null
}
