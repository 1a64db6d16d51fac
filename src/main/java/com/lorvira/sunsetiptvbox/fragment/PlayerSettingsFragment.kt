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

/** Player settings: the live stream format asked of the server (MPEG-TS or HLS). */
class PlayerSettingsFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_settings_choice, container, false)
        val prefs = requireContext().getSharedPreferences(AppConst.SETTINGS_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        val first = view.findViewById<RadioButton>(R.id.rb_first)
        val second = view.findViewById<RadioButton>(R.id.rb_second)
        first.setText(R.string.settings_stream_format_ts)
        second.setText(R.string.settings_stream_format_m3u8)
        (if (prefs.getString(AppConst.LOGIN_PREF_ALLOWED_FORMAT, "ts") == "m3u8") second else first).isChecked = true
        view.findViewById<RadioGroup>(R.id.rg_choice).setOnCheckedChangeListener { _, checkedId ->
            prefs.edit().putString(AppConst.LOGIN_PREF_ALLOWED_FORMAT, if (checkedId == R.id.rb_second) "m3u8" else "ts").apply()
        }
        return view
    }
}
