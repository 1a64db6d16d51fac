/*
 * Drives the TV guide screen on the imported demo playlist. It covers the category list, channel
 * rows with their programme cells, the day and time-of-day filters, the 12-hour clock setting and
 * back-key handling of the options sidebar. It also checks opening the guide on a category picked
 * in TVGuideCategoriesActivity. openGuide builds the activity and waits until the EPG fragment has
 * a view and its loader is hidden. A category click reloads the guide, so it needs the same wait
 * before guide reads the rows. guide maps each channel name to its cells in row order, so tests
 * compare key order as well.
 */
package com.lorvira.sunsetiptvbox

import com.lorvira.sunsetiptvbox.TestSupport.rowNamed
import com.lorvira.sunsetiptvbox.TestSupport.rowsOf
import com.lorvira.sunsetiptvbox.TestSupport.text
import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.lorvira.sunsetiptvbox.activity.TVGuideActivity
import com.lorvira.sunsetiptvbox.activity.TVGuideCategoriesActivity
import com.lorvira.sunsetiptvbox.fragment.EpgFragment
import com.lorvira.sunsetiptvbox.utils.AppConst
import com.lorvira.sunsetiptvbox.utils.Common
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h720dp-land")
class TVGuideTest {

    /**
     * With no intent the activity is built with a default one. Otherwise the given intent is used,
     * as when a category was chosen first.
     */
    private fun openGuide(intent: Intent? = null): TVGuideActivity {
        val controller = if (intent == null) Robolectric.buildActivity(TVGuideActivity::class.java)
        else Robolectric.buildActivity(TVGuideActivity::class.java, intent)
        val activity = controller.setup().get()
        waitForGuide(activity)
        return activity
    }

    private fun waitForGuide(activity: TVGuideActivity) {
        TestSupport.waitUntil {
            // The fragment is found by tag and is null until added, hence the nullable cast.
            val fragment = activity.supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment?
            fragment?.view != null && !fragment.checkLoaderisVisible()
        }
    }

    /** Channel name to the programme cells shown in its row ("HH:mm  title"). */
    private fun guide(activity: TVGuideActivity): Map<String, List<String>> =
        rowsOf(activity.findViewById(R.id.rv_programme_guide)).associate { row ->
            text(row, R.id.tv_epg_channel_name) to
                row.findViewById<LinearLayout>(R.id.ll_epg_programmes).children.map { (it as TextView).text.toString() }.toList()
        }

    /**
     * Clicking the header opens that filter's option list, and the row whose name equals option is
     * then clicked.
     */
    private fun chooseFilter(activity: TVGuideActivity, headerId: Int, option: String) {
        activity.findViewById<View>(headerId).performClick()
        rowNamed(activity.findViewById(R.id.rv_epg_filter_options), R.id.tv_name, option)
            .findViewById<View>(R.id.cl_days_list).performClick()
    }

    private fun pressBack(activity: TVGuideActivity) {
        // Sends a full key press, down then up, as a remote would.
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
    }

    @Test
    fun theGuideShowsTheCategoriesAndACategorysChannelsWithTheirProgrammes() {
        TestSupport.importDemoPlaylist()
        val activity = openGuide()

        val categories = rowsOf(activity.findViewById(R.id.rv_epg_categories)).map { text(it, R.id.tv_category_name) }
        assertEquals(listOf("All", "Favourites", "News", "Sports", "Kids", "Adult"), categories)
        // The guide opens on the News category rather than on All.
        assertEquals("News", text(activity.window.decorView, R.id.tv_epg_category_name))
        val news = guide(activity)
        assertEquals(listOf("World News 24", "City Report", "Business Daily"), news.keys.toList())
        for (title in listOf("Morning Headlines", "World Report", "Weather Watch", "Evening Bulletin")) {
            // Cells read "HH:mm  title", so matching the end with two spaces before the title
            // matches whole titles only.
            assertTrue(title, news.getValue("World News 24").any { it.endsWith("  $title") })
        }
        assertTrue(news.getValue("Business Daily").any { it.endsWith("  Market Open") })

        rowNamed(activity.findViewById(R.id.rv_epg_categories), R.id.tv_category_name, "Sports")
            .findViewById<View>(R.id.cl_live_category).performClick()
        waitForGuide(activity)
        val sports = guide(activity)
        assertEquals(listOf("Sport One", "Goal TV", "Racing Live"), sports.keys.toList())
        assertTrue(sports.getValue("Goal TV").any { it.endsWith("  Transfer Talk") })
        // A channel without programmes shows one no_program_found cell.
        assertEquals(listOf(activity.getString(R.string.no_program_found)), sports.getValue("Racing Live"))
    }

    @Test
    fun choosingADayOrATimeOfDayNarrowsTheProgrammes() {
        TestSupport.importDemoPlaylist()
        val activity = openGuide()
        // A local function, so each call reads the rows as they are after the latest filter.
        fun cells() = guide(activity).values.flatten()
        val all = cells()

        chooseFilter(activity, R.id.programguide_day_filter, "Today")
        val today = cells()
        assertTrue(today.isNotEmpty() && today.size < all.size)
        assertEquals("Today", text(activity.window.decorView, R.id.programguide_day_filter))

        chooseFilter(activity, R.id.programguide_day_filter, "All days")
        // Going back to "All days" restores exactly the unfiltered cells.
        assertEquals(all, cells())

        chooseFilter(activity, R.id.programguide_time_of_day_filter, activity.getString(R.string.epg_morning))
        val morning = cells()
        assertTrue(morning.isNotEmpty() && morning.size < all.size)
        // Morning keeps cells whose hour is 6 to 11. Reading the first two characters as the hour
        // relies on the 24-hour "HH" prefix.
        assertTrue(morning.toString(), morning.all { it.substring(0, 2).toInt() in 6 until 12 })
    }

    @Test
    fun withThe12HourClockChosenTheGuideShowsItsTimesThatWay() {
        TestSupport.importDemoPlaylist()
        // commit writes synchronously, so the format is stored before the guide opens.
        TestSupport.context.getSharedPreferences(AppConst.SETTINGS_SHARED_PREFERENCE, Context.MODE_PRIVATE).edit()
            .putString(AppConst.LOGIN_PREF_TIME_FORMAT, "hh:mm a").commit()
        val cells = guide(openGuide()).getValue("World News 24")
        // The regex expects hours 01 to 12, minutes, AM or PM, then two spaces and a title.
        assertTrue(cells.toString(), cells.all { it.matches(Regex("(0[1-9]|1[0-2]):[0-5]\\d [AaPp][Mm]  .+")) })
    }

    @Test
    fun backClosesAnOpenSidebarBeforeItFinishesTheGuide() {
        // An M3U playlist gets no guide: back leaves at once.
        Common.setCurrentAPPType(AppConst.TYPE_M3U, TestSupport.context)
        val noGuide = Robolectric.buildActivity(TVGuideActivity::class.java).setup().get()
        TestSupport.waitUntil { true }
        // No EPG fragment is added for the M3U type.
        assertNull(noGuide.supportFragmentManager.findFragmentByTag("epg_fragment"))
        pressBack(noGuide)
        assertTrue(noGuide.isFinishing)

        // The second half uses an API playlist, whose guide does open.
        TestSupport.importDemoPlaylist()
        val activity = openGuide()
        val sidebar = activity.findViewById<View>(R.id.ll_epg_options_sidebar)

        activity.findViewById<View>(R.id.tv_epg_options).performClick()
        assertEquals(View.VISIBLE, sidebar.visibility)
        // The first back press only hides the open sidebar.
        pressBack(activity)
        assertEquals(View.GONE, sidebar.visibility)
        assertFalse(activity.isFinishing)

        pressBack(activity)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aCategoryChosenBeforeTheGuideOpensTheGuideOnIt() {
        TestSupport.importDemoPlaylist()
        val categories = Robolectric.buildActivity(TVGuideCategoriesActivity::class.java).setup().get()
        val list = categories.findViewById<RecyclerView>(R.id.rv_tvguide_categories)
        TestSupport.waitUntil { list.adapter != null }

        rowNamed(list, R.id.tv_category_name, "Kids").findViewById<View>(R.id.cl_live_category).performClick()
        // Pulls started intents until one targets TVGuideActivity. The sequence ends at the first
        // null, so first throws if none matches.
        val intent = generateSequence { TestSupport.nextStartedActivity() }
            .first { it.component?.className == TVGuideActivity::class.java.name }

        val guide = openGuide(intent)
        assertEquals("Kids", text(guide.window.decorView, R.id.tv_epg_category_name))
        // The guide opens on Kids with that category's channels only.
        assertEquals(listOf("Cartoon Corner", "Little Learners"), guide(guide).keys.toList())
    }
}
