/*
 * Receives a chosen subtitle size as a string; SmartersPlayerIJK stores it in settings.
 */
package com.lorvira.sunsetiptvbox.interfaces

interface OnFontSizeSelectionListener {
    fun onSelectedFontSize(fontSize: String)
}
