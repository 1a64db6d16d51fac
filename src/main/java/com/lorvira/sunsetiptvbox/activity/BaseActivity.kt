package com.lorvira.sunsetiptvbox.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.lorvira.sunsetiptvbox.utils.Common

/** The app's activity base: applies the theme chosen in the settings before the views are made. */
open class BaseActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(Common.getSelectedTheme(this))
        super.onCreate(savedInstanceState)
    }
}
