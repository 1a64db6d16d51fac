package com.lorvira.sunsetiptvbox.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import com.lorvira.sunsetiptvbox.R
import com.lorvira.sunsetiptvbox.utils.AppConst

/** General settings: the app's time format (24-hour or 12-hour). */
class GeneralSettingsFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_settings_choice, container, false)
        val prefs = requireContext().getSharedPreferences(AppConst.SETTINGS_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        val first = view.findViewById<RadioButton>(R.id.rb_first)
        val second = view.findViewById<RadioButton>(R.id.rb_second)
        first.setText(R.string.settings_time_format_24)
        second.setText(R.string.settings_time_format_12)
        val twelveHours = "hh:mm a"
        val current = prefs.getString(AppConst.LOGIN_PREF_TIME_FORMAT, AppConst.defaultTimeFormat)
        (if (current == twelveHours) second else first).isChecked = true
        view.findViewById<RadioGroup>(R.id.rg_choice).setOnCheckedChangeListener { _, checkedId ->
            val format = if (checkedId == R.id.rb_second) twelveHours else AppConst.defaultTimeFormat
            prefs.edit().putString(AppConst.LOGIN_PREF_TIME_FORMAT, format).apply()
        }
        return view
    }
}
