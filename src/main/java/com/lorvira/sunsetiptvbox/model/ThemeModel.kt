package com.lorvira.sunsetiptvbox.model

/** Read from Java (ThemesAdapter) as getThemeName() and getThemeColor() ("#RRGGBB"). */
class ThemeModel {
    var themeName: String? = null
    var themeColor: String? = null
}
