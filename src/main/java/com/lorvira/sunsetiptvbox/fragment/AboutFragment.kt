/*
 * Fills the about screen with the application label, the installed versionName formatted into
 * settings_about_version ("-" when the package has none), and a button that starts
 * DevicesListActivity. Everything is read once, when the view is created.
 */
package com.lorvira.sunsetiptvbox.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.lorvira.sunsetiptvbox.R
import com.lorvira.sunsetiptvbox.activity.DevicesListActivity

/** The app's name and version, and the way to the billing devices. */
class AboutFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_about, container, false)
        val context = requireContext()
        // Flags 0 asks only for the basic package info, which is enough for versionName.
        val version = context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "-"
        // The label comes from the manifest's application entry, loaded through the package
        // manager.
        view.findViewById<TextView>(R.id.tv_app_name).text = context.applicationInfo.loadLabel(context.packageManager)
        view.findViewById<TextView>(R.id.tv_app_version).text = getString(R.string.settings_about_version, version)
        view.findViewById<Button>(R.id.btn_billing_devices).setOnClickListener {
            startActivity(Intent(context, DevicesListActivity::class.java))
        }
        return view
    }
}
