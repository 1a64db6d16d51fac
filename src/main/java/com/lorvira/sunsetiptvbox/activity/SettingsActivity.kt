package com.lorvira.sunsetiptvbox.activity

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorvira.sunsetiptvbox.R
import com.lorvira.sunsetiptvbox.adapter.SettingsAdapter
import com.lorvira.sunsetiptvbox.model.SettingsModel

/**
 * The settings screen: the list of settings on the left (SettingsAdapter); focusing an entry shows
 * its fragment in the second container, and the EPG entries put their sub-settings in the third.
 */
class SettingsActivity : BaseActivity() {
    private var shouldNavigateToRight = false
    private var rvSettings: RecyclerView? = null
    private var tvFragmentTitle: TextView? = null
    private var tvThirdFragmentTitle: TextView? = null
    private var shadow: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        rvSettings = findViewById(R.id.rv_settings)
        tvFragmentTitle = findViewById(R.id.tv_fragment_title)
        tvThirdFragmentTitle = findViewById(R.id.tv_third_fragment_title)
        shadow = findViewById(R.id.view_shadow)
        rvSettings?.layoutManager = LinearLayoutManager(this)
        rvSettings?.adapter = SettingsAdapter(this, settingsList())
    }

    /** The entries SettingsAdapter knows by their fragment names. */
    private fun settingsList(): ArrayList<SettingsModel> = arrayListOf(
        entry(R.string.settings_general, android.R.drawable.ic_menu_preferences, "fragment_general_settings"),
        entry(R.string.settings_epg, android.R.drawable.ic_menu_agenda, "fragment_epg"),
        entry(R.string.settings_parental_control, android.R.drawable.ic_lock_lock, "fragment_parental_control"),
        entry(R.string.settings_player, android.R.drawable.ic_media_play, "fragment_player_settings"),
        entry(R.string.settings_about, android.R.drawable.ic_menu_info_details, "fragment_about"),
        entry(R.string.settings_speed_test, android.R.drawable.ic_menu_upload, "fragment_speed_test"),
        entry(R.string.settings_switch_theme, android.R.drawable.ic_menu_gallery, "fragment_switch_theme"),
    )

    private fun entry(name: Int, icon: Int, fragment: String) = SettingsModel().apply {
        settingsName = getString(name)
        settingsIcons = icon
        fragmentNames = fragment
    }

    /** Titles the second container; the third one's title belonged to the previous entry. */
    fun changeTitleOfFragment(title: String?) {
        tvFragmentTitle?.text = title
        tvThirdFragmentTitle?.text = ""
    }

    fun updateThirdFragmentTitle(title: String?) {
        tvThirdFragmentTitle?.text = title
    }

    /** Whether D-pad right from the settings list moves into the second container's fragment. */
    fun setShouldNavigateToRight(value: Boolean) {
        shouldNavigateToRight = value
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && shouldNavigateToRight && currentFocus?.parent === rvSettings &&
            findViewById<View>(R.id.fl_second_container_fragments).requestFocus()
        ) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    fun showDialogShadow() {
        shadow?.visibility = View.VISIBLE
    }

    fun hideDialogShadow() {
        shadow?.visibility = View.GONE
    }
}
