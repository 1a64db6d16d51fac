/*
 * Fills the shared info layout with the settings_epg_timeline_info text, given two values: the
 * current time in Common.getTimeFormat's pattern and the server time zone saved in the login
 * preferences.
 */
package com.lorvira.sunsetiptvbox.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.lorvira.sunsetiptvbox.R
import com.lorvira.sunsetiptvbox.utils.AppConst
import com.lorvira.sunsetiptvbox.utils.Common
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** How the guide's timeline shows times: the time format chosen in the general settings, and the server's time zone. */
class EPGTimelineFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_epg_info, container, false)
        val context = requireContext()
        val format = Common.getTimeFormat(context)
        // A missing preference reads as "", which the text then shows as "-".
        val timeZone = context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
            .getString(AppConst.LOGIN_PREF_SERVER_TIME_ZONE, "") ?: ""
        // The time shown is the device's current time, formatted in the default locale, as a
        // sample of the chosen format.
        view.findViewById<TextView>(R.id.tv_epg_info).text = getString(
            R.string.settings_epg_timeline_info,
            SimpleDateFormat(format, Locale.getDefault()).format(Date()),
            timeZone.ifEmpty { "-" },
        )
        return view
    }
}
