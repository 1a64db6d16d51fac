package com.lorvira.sunsetiptvbox.activity

import androidx.appcompat.app.AppCompatActivity

/** The main screen after a playlist is opened: home rows, movies, series, live TV and search. */
class DashboardTVActivity : AppCompatActivity()
