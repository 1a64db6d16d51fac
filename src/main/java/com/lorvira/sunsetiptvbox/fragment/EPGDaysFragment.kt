package com.lorvira.sunsetiptvbox.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.lorvira.sunsetiptvbox.R

/** The days the guide covers: those the provider sends, refreshed with each import. */
class EPGDaysFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_epg_info, container, false)
        view.findViewById<TextView>(R.id.tv_epg_info).setText(R.string.settings_epg_days_info)
        return view
    }
}
