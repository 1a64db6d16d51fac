package com.lorvira.sunsetiptvbox.activity

import androidx.appcompat.app.AppCompatActivity

/** Past programmes of the channels that keep an archive. */
class CatchUpActivity : AppCompatActivity() {
    fun showChannelsPopup(categoryID: String?, categoryName: String?) {
    }
}
