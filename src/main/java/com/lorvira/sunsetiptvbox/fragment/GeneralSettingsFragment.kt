package com.lorvira.sunsetiptvbox.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import com.lorvira.sunsetiptvbox.R
import com.lorvira.sunsetiptvbox.utils.AppConst
import com.lorvira.sunsetiptvbox.utils.Common

/**
 * General settings: the app's time format (24-hour or 12-hour) and where favourites and recents are
 * kept (this device's database or the Firebase realtime database).
 */
class GeneralSettingsFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }
        val prefs = requireContext().getSharedPreferences(AppConst.SETTINGS_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        val twelveHours = "hh:mm a"
        val current = prefs.getString(AppConst.LOGIN_PREF_TIME_FORMAT, AppConst.defaultTimeFormat)
        view.addView(inflateSettingsChoice(inflater, view, R.string.settings_time_format_24, R.string.settings_time_format_12, current == twelveHours) { second ->
            val format = if (second) twelveHours else AppConst.defaultTimeFormat
            prefs.edit().putString(AppConst.LOGIN_PREF_TIME_FORMAT, format).apply()
        })
        val firebase = Common.isFirebaseStorage(context)
        view.addView(inflateSettingsChoice(inflater, view, R.string.settings_storage_local, R.string.settings_storage_firebase, firebase) { second ->
            Common.setAppStoragePreferenceMode(
                requireContext(),
                if (second) AppConst.APP_STORAGE_PREF_MODE_FIREBASE else AppConst.APP_STORAGE_PREF_MODE_LOCAL,
            )
        })
        return view
    }
}

/**
 * A choice of two values (fragment_settings_choice, laid out for [parent] but not added to it) with
 * the second one checked when [secondChecked], else the first; onChoice hears whether the second one
 * was chosen. Used by GeneralSettingsFragment and PlayerSettingsFragment.
 */
internal fun inflateSettingsChoice(
    inflater: LayoutInflater,
    parent: ViewGroup?,
    firstLabel: Int,
    secondLabel: Int,
    secondChecked: Boolean,
    onChoice: (Boolean) -> Unit,
): RadioGroup {
    val group = inflater.inflate(R.layout.fragment_settings_choice, parent, false) as RadioGroup
    val first = group.findViewById<RadioButton>(R.id.rb_first)
    val second = group.findViewById<RadioButton>(R.id.rb_second)
    first.setText(firstLabel)
    second.setText(secondLabel)
    (if (secondChecked) second else first).isChecked = true
    group.setOnCheckedChangeListener { _, checkedId -> onChoice(checkedId == R.id.rb_second) }
    return group
}
