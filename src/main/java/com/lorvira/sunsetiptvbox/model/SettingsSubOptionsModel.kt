/*
 * A separate type with the same three fields as SettingsModel.
 */
package com.lorvira.sunsetiptvbox.model

class SettingsSubOptionsModel {
    var settingsName: String? = null
    var settingsIcons: Int? = null
    var fragmentNames: String? = null
}
