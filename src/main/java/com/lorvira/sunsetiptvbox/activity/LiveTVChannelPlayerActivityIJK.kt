package com.lorvira.sunsetiptvbox.activity

import androidx.appcompat.app.AppCompatActivity

/** The live channel player. */
class LiveTVChannelPlayerActivityIJK : AppCompatActivity()
