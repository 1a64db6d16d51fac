/*
 * Shows the EPG sub-settings as a vertical RecyclerView list driven by EPGSettingsAdapter. The
 * three options (source, days and timeline) are built in that order on each view creation and
 * handed over together with the host activity. Each option carries a resolved title, a system
 * drawable icon and a fragment name string such as "fragment_epg_source".
 */
package com.lorvira.sunsetiptvbox.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorvira.sunsetiptvbox.R
import com.lorvira.sunsetiptvbox.adapter.EPGSettingsAdapter
import com.lorvira.sunsetiptvbox.model.SettingsSubOptionsModel

/** The EPG entry of the settings: its sub-settings, each showing its fragment in the third container. */
class EPGSettingsFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_epg_settings, container, false)
        val list = view.findViewById<RecyclerView>(R.id.rv_epg_settings)
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = EPGSettingsAdapter(
            requireActivity(),
            arrayListOf(
                option(R.string.settings_epg_source, android.R.drawable.ic_menu_upload, "fragment_epg_source"),
                option(R.string.settings_epg_days, android.R.drawable.ic_menu_my_calendar, "fragment_epg_days"),
                option(R.string.settings_epg_timeline, android.R.drawable.ic_menu_recent_history, "fragment_epg_timeline"),
            ),
        )
        return view
    }

    /**
     * Resolves the title with getString at build time, so the fragment must be attached when this
     * is called.
     */
    private fun option(name: Int, icon: Int, fragment: String) = SettingsSubOptionsModel().apply {
        settingsName = getString(name)
        settingsIcons = icon
        fragmentNames = fragment
    }
}
