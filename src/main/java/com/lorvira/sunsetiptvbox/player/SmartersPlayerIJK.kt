package com.lorvira.sunsetiptvbox.player

import androidx.appcompat.app.AppCompatActivity

/** The series player. */
class SmartersPlayerIJK : AppCompatActivity()
