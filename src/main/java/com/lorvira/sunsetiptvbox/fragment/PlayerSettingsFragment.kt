/*
 * Offers a two-way choice between MPEG-TS and HLS and stores it in the settings preferences under
 * the allowed-format key, as "ts" or "m3u8".
 */
package com.lorvira.sunsetiptvbox.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.lorvira.sunsetiptvbox.R
import com.lorvira.sunsetiptvbox.utils.AppConst

/** Player settings: the live stream format asked of the server (MPEG-TS or HLS). */
class PlayerSettingsFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val prefs = requireContext().getSharedPreferences(AppConst.SETTINGS_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        // With any stored value other than "m3u8", or with none, the first option starts checked.
        val hls = prefs.getString(AppConst.LOGIN_PREF_ALLOWED_FORMAT, "ts") == "m3u8"
        // The returned group is the whole view, and the preference is written on every change.
        return inflateSettingsChoice(inflater, container, R.string.settings_stream_format_ts, R.string.settings_stream_format_m3u8, hls) { second ->
            prefs.edit().putString(AppConst.LOGIN_PREF_ALLOWED_FORMAT, if (second) "m3u8" else "ts").apply()
        }
    }
}
