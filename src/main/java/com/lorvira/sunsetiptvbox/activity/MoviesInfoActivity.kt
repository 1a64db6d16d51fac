package com.lorvira.sunsetiptvbox.activity

import androidx.appcompat.app.AppCompatActivity

class MoviesInfoActivity : AppCompatActivity()
