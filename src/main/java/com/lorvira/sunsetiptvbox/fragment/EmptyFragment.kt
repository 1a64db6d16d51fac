package com.lorvira.sunsetiptvbox.fragment

import androidx.fragment.app.Fragment

/** Blanks a settings container (it has no view). */
class EmptyFragment : Fragment()
