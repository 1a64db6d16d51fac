/*
 * Checks the settings screen's two levels. Focusing a row of rv_settings puts its fragment and
 * title in the second container, and the EPG page's rows put theirs in the third. The theme, about
 * and general pages are then checked for what they do with a choice. start and focus idle the main
 * looper after each step, so queued work, such as the fragment change a focus brings, has run
 * before the asserts. The settings positions the tests rely on are 0 for general, 1 for EPG, 4 for
 * about and 6 for theme. A theme choice goes through a confirm dialog that either saves the theme
 * and restarts the dashboard, or keeps the old one.
 */
package com.lorvira.sunsetiptvbox

import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.lorvira.sunsetiptvbox.activity.DashboardTVActivity
import com.lorvira.sunsetiptvbox.activity.DevicesListActivity
import com.lorvira.sunsetiptvbox.activity.SettingsActivity
import com.lorvira.sunsetiptvbox.fragment.AboutFragment
import com.lorvira.sunsetiptvbox.fragment.EPGDaysFragment
import com.lorvira.sunsetiptvbox.fragment.EPGSettingsFragment
import com.lorvira.sunsetiptvbox.fragment.EPGSourceFragment
import com.lorvira.sunsetiptvbox.fragment.EPGTimelineFragment
import com.lorvira.sunsetiptvbox.fragment.GeneralSettingsFragment
import com.lorvira.sunsetiptvbox.fragment.ParentalControlFragment
import com.lorvira.sunsetiptvbox.fragment.PlayerSettingsFragment
import com.lorvira.sunsetiptvbox.fragment.SpeedTestFragment
import com.lorvira.sunsetiptvbox.fragment.SwitchThemeFragment
import com.lorvira.sunsetiptvbox.utils.AppConst
import com.lorvira.sunsetiptvbox.utils.Common
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Runs every task queued on the main looper that is due now.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun start(): SettingsActivity =
        Robolectric.buildActivity(SettingsActivity::class.java).setup().get().also { idle() }

    private fun row(list: RecyclerView, position: Int): View {
        // Exact specs give the list a fixed 1000 by 3000 px box, so its rows get view holders. A
        // row outside that box would have none, and the !! would throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 3000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun focus(list: RecyclerView, position: Int) {
        // Focus, not a click, is what switches the page, so a failed requestFocus must fail the
        // test.
        assertTrue(row(list, position).requestFocus())
        idle()
    }

    /**
     * Returns the fragment currently in that container, or null when it is empty.
     */
    private fun SettingsActivity.fragmentIn(container: Int): Fragment? = supportFragmentManager.findFragmentById(container)

    private fun SettingsActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun openThemes(activity: SettingsActivity): RecyclerView {
        // Row 6 of the settings list is Switch Theme, whose page holds rv_themes.
        focus(activity.findViewById(R.id.rv_settings), 6)
        return activity.fragmentIn(R.id.fl_second_container_fragments)!!.requireView().findViewById(R.id.rv_themes)
    }

    @Test
    fun focusingEachSettingsRowShowsItsFragmentAndTitle() {
        val activity = start()
        val rows = listOf(
            R.string.settings_general to GeneralSettingsFragment::class.java,
            R.string.settings_epg to EPGSettingsFragment::class.java,
            R.string.settings_parental_control to ParentalControlFragment::class.java,
            R.string.settings_player to PlayerSettingsFragment::class.java,
            R.string.settings_about to AboutFragment::class.java,
            R.string.settings_speed_test to SpeedTestFragment::class.java,
            R.string.settings_switch_theme to SwitchThemeFragment::class.java,
        )
        // The pairs are in list order, so each index is the row focused.
        rows.forEachIndexed { position, (title, type) ->
            focus(activity.findViewById(R.id.rv_settings), position)
            assertEquals(type, activity.fragmentIn(R.id.fl_second_container_fragments)!!.javaClass)
            assertEquals(context.getString(title), activity.text(R.id.tv_fragment_title))
        }
    }

    @Test
    fun theEPGSettingsRowsSwapTheThirdContainer() {
        val activity = start()
        // Row 1 is the EPG page, whose own list drives the third container.
        focus(activity.findViewById(R.id.rv_settings), 1)
        val options = activity.fragmentIn(R.id.fl_second_container_fragments)!!.requireView()
            .findViewById<RecyclerView>(R.id.rv_epg_settings)
        val rows = listOf(
            R.string.settings_epg_source to EPGSourceFragment::class.java,
            R.string.settings_epg_days to EPGDaysFragment::class.java,
            R.string.settings_epg_timeline to EPGTimelineFragment::class.java,
        )
        rows.forEachIndexed { position, (title, type) ->
            focus(options, position)
            assertEquals(type, activity.fragmentIn(R.id.fl_third_container_fragments)!!.javaClass)
            assertEquals(context.getString(title), activity.text(R.id.tv_third_fragment_title))
        }
    }

    @Test
    fun choosingAThemeAndConfirmingSavesItAndRestartsTheDashboard() {
        val activity = start()
        row(openThemes(activity), 1).performClick() // "Green"
        // The dim shadow shows while the confirm dialog is open.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.view_shadow).visibility)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_exit).performClick()
        // Advances the clock by one second, so delayed work from the confirmation, such as the
        // restart, runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        assertEquals(R.style.AppTheme_Green, Common.getSelectedTheme(context))
        assertEquals(DashboardTVActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        // Confirming also finishes the settings screen.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun cancellingKeepsTheOldTheme() {
        // Stored before start so the activity is built in the purple theme, which colorPrimary
        // then reflects.
        Common.setTheme(context, R.style.AppTheme_Purple, "Purple")
        val activity = start()
        assertEquals(Color.parseColor("#6A1B9A"), Common.getColorAccordingToTheme(activity, androidx.appcompat.R.attr.colorPrimary))
        val themes = openThemes(activity)
        // Purple is row 2 in the theme list and carries the tick.
        assertEquals(View.VISIBLE, row(themes, 2).findViewById<View>(R.id.iv_tick).visibility)

        row(themes, 1).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_cancel).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        assertEquals(R.style.AppTheme_Purple, Common.getSelectedTheme(context))
        assertNull(shadowOf(activity).nextStartedActivity)
        assertFalse(activity.isFinishing)
        // Cancelling hides the shadow, and the stored theme stays purple.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.view_shadow).visibility)
    }

    @Test
    fun aboutLeadsToTheBillingDevicesListingThisDeviceUnpaid() {
        val activity = start()
        // Row 4 is the About page, which holds the billing devices button.
        focus(activity.findViewById(R.id.rv_settings), 4)
        activity.fragmentIn(R.id.fl_second_container_fragments)!!.requireView()
            .findViewById<View>(R.id.btn_billing_devices).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(DevicesListActivity::class.java.name, intent.component!!.className)
        val devices = Robolectric.buildActivity(DevicesListActivity::class.java, intent).setup().get()
        idle()
        assertEquals(context.getString(R.string.billing_unpaid), devices.findViewById<TextView>(R.id.tv_billing_status).text.toString())
        // The devices list shows this one device.
        assertEquals(1, devices.findViewById<RecyclerView>(R.id.rv_devices).adapter!!.itemCount)
    }

    @Test
    fun generalSettingsChooseWhereFavouritesAreKept() {
        val activity = start()
        focus(activity.findViewById(R.id.rv_settings), 0)
        val general = activity.fragmentIn(R.id.fl_second_container_fragments)!!.requireView() as ViewGroup
        // Child 1 of the page's root holds the storage choice: rb_second selects Firebase and
        // rb_first selects local.
        general.getChildAt(1).findViewById<View>(R.id.rb_second).performClick()
        assertEquals(AppConst.APP_STORAGE_PREF_MODE_FIREBASE, Common.getAppStoragePreferenceMode(context))
        general.getChildAt(1).findViewById<View>(R.id.rb_first).performClick()
        assertEquals(AppConst.APP_STORAGE_PREF_MODE_LOCAL, Common.getAppStoragePreferenceMode(context))
    }
}
