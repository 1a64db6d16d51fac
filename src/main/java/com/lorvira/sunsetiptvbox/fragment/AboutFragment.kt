package com.lorvira.sunsetiptvbox.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.lorvira.sunsetiptvbox.R

/** The app's name and version. */
class AboutFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_about, container, false)
        val context = requireContext()
        val version = context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "-"
        view.findViewById<TextView>(R.id.tv_app_name).text = context.applicationInfo.loadLabel(context.packageManager)
        view.findViewById<TextView>(R.id.tv_app_version).text = getString(R.string.settings_about_version, version)
        return view
    }
}
