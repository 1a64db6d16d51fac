package com.lorvira.sunsetiptvbox.activity

import androidx.appcompat.app.AppCompatActivity

/** Several live channels at once, each screen chosen from a category's channels. */
class MultiScreenIJKActivity : AppCompatActivity() {
    fun showChannelsPopup(categoryID: String) {
    }
}
