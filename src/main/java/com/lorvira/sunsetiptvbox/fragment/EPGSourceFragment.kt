/*
 * Shows the XMLTV address, built as ApiClient.serverUrl for this context followed by "/xmltv.php",
 * inside the settings_epg_source_info text of the shared info layout.
 */
package com.lorvira.sunsetiptvbox.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.lorvira.sunsetiptvbox.R
import com.lorvira.sunsetiptvbox.WebServiceHandler.ApiClient

/** Where the guide comes from: the playlist server's XMLTV address. */
class EPGSourceFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_epg_info, container, false)
        // Read once when the view is created, so a later change of server shows only after the
        // view is rebuilt.
        view.findViewById<TextView>(R.id.tv_epg_info).text =
            getString(R.string.settings_epg_source_info, ApiClient.serverUrl(requireContext()) + "/xmltv.php")
        return view
    }
}
