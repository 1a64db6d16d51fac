/*
 * Shows a TV programme guide. It loads live-stream categories from the local stream database on a
 * background coroutine, puts "All" and "Favourites" entries in front, picks a default category and
 * places an EpgFragment in the container under the tag "epg_fragment". Nearly every public method
 * then finds the fragment by that tag and forwards to it, so they only work once that transaction
 * has run. Some wrap the call and fall back to false, 0 or nothing; others let the cast throw. Key
 * input goes to the fragment while fullScreen() is true; otherwise the activity handles back and
 * D-pad keys itself.
 */
package com.lorvira.sunsetiptvbox.activity

import android.annotation.SuppressLint
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.window.OnBackInvokedDispatcher
import androidx.lifecycle.lifecycleScope
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.lorvira.sunsetiptvbox.R
import com.lorvira.sunsetiptvbox.databinding.ActivityTvguideBinding
import com.lorvira.sunsetiptvbox.fragment.EpgFragment
import com.lorvira.sunsetiptvbox.model.LiveStreamCategoryIdDBModel
import com.lorvira.sunsetiptvbox.utils.AppConst
import com.lorvira.sunsetiptvbox.utils.Common
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TVGuideActivity : BaseActivity() {

    /**
     * Set in onCreate; stays null if FirebaseDatabase.getInstance() throws, because that exception
     * is swallowed.
     */
    var ref: DatabaseReference? = null
    /**
     * Reset to false in onCreate and on every category change.
     */
    var isChannelPlaying = false
    private var loginSharedPreferences: SharedPreferences? = null
    /**
     * After loading, this and liveListDetailAvailable refer to the same list object, with All at
     * index 0 and Favourites at index 1.
     */
    private var liveListDetail: ArrayList<LiveStreamCategoryIdDBModel?>? = null

    var liveListDetailAvailable: ArrayList<LiveStreamCategoryIdDBModel?>? = null

    private var liveStreamSelectedCategoryID: String? = null
    private var liveStreamSelectedCategoryName: String? = null
    /**
     * Time of the last accepted UP or DOWN press, shared by both keys. With DpadPauseTime 250: an
     * accepted press at 1000 ms, then a press at 1200 ms gives 200 < 250, so it is consumed; a
     * press at 1300 ms gives 300, so it is accepted and the stamp moves to 1300.
     */
    private var DPADLastPressTime: Long = 0
    private val DpadPauseTime = 250 // milliseconds


    private var binding: ActivityTvguideBinding? = null

    var shouldBlockLeftRightDPADEvent = false


    companion object {
        //region: CONST
        const val SELECTED_CATEGORY_ID = "SELECTED_CATEGORY_ID"
        const val SELECTED_CATEGORY_NAME = "SELECTED_CATEGORY_NAME"
        //endregion
    }

    /**
     * The category load below is asynchronous, so the guide fragment does not exist yet when
     * onCreate returns.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityTvguideBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        loginSharedPreferences =
            getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, MODE_PRIVATE)
        isChannelPlaying = false

        try {
            ref = FirebaseDatabase.getInstance().reference
        } catch (exception: java.lang.Exception) {
            //
        }

        // Clears a global flag in AppConst each time this screen is created.
        AppConst.shouldAnimateFragmentOnResume = false

        // Returns at once; forwarding methods called before the fragment transaction runs either
        // hit their catch or throw.
        loadCategoriesFromDB()

        handleBackPress()
    }

    /**
     * Only registers on API 33 (TIRAMISU) and above. On older versions back arrives as
     * KEYCODE_BACK in onKeyDown, which also leads to backPressed. Inside the callback, full-screen
     * playback sends back to the fragment; otherwise it goes to backPressed.
     */
    private fun handleBackPress() {

        val originActivity = this

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

            this.onBackInvokedDispatcher.registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT
            ) {
                if (originActivity.fullScreen()) {
                    originActivity.onBackPressInActivity()
                } else {
                    originActivity.backPressed()
                }
            }
        }
    }

    /**
     * Any exception, such as the tag resolving to a fragment of another type, is swallowed and the
     * activity stays open.
     */
    private fun backPressed() {

        try {
            if (supportFragmentManager != null) {
                // Order matters: an open sidebar is closed first, then focus is reset to the top,
                // and only then is the activity finished. With no guide fragment it is finished at
                // once.
                if (supportFragmentManager.findFragmentByTag("epg_fragment") != null) {
                    if ((supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).checkSidebarIsOpen()) {
                        (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).hideOptionsSidebar(
                            true
                        )
                    } else {
                        if ((supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).shouldResetFocusToTop()) {
                            resetFocusToTop()
                        } else {
                            finish()
                        }
                    }
                } else {
                    finish()
                }
            }
        } catch (e: Exception) {
            //
        }

    }

    /**
     * The database work runs on Dispatchers.IO; the category choice and fragment transaction run
     * on Main after withContext returns. If the database handler is missing or allliveCategories
     * is null, liveListDetailAvailable ends up null or empty, and no fragment is added.
     */
    private fun loadCategoriesFromDB() {

        lifecycleScope.launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) {

                try {
                    // Empties the list from an earlier load; on the first call from onCreate it is
                    // still null.
                    if (liveListDetailAvailable != null) liveListDetailAvailable!!.clear()

                    liveListDetail = Common.getLiveStreamDBHandler()?.allliveCategories

                    // The !! makes a missing handler or a null count throw; the catch below then
                    // leaves liveListDetailAvailable null or cleared, so no fragment is loaded.
                    val counter: Int = Common.getLiveStreamDBHandler()?.getStreamsCount("live")!!
                    val allCategory = LiveStreamCategoryIdDBModel()
                    val favouritesCategory = LiveStreamCategoryIdDBModel()

                    // ID "0" marks the synthetic All entry; its count is the total number of live
                    // streams.
                    allCategory.liveStreamCategoryID = "0"
                    allCategory.liveStreamCategoryName = resources.getString(R.string.all)
                    allCategory.liveStreamCounter = counter

                    favouritesCategory.liveStreamCategoryID =
                        "-1" // Favourites category ID
                    favouritesCategory.liveStreamCategoryName = resources.getString(R.string.favourites)
                    // The Favourites count comes from the in-memory favourites list, not from the
                    // database.
                    favouritesCategory.liveStreamCounter = AppConst.liveFavouritesList.size

                    // Inserting at 0 and then at 1 keeps the order: a database result of [News,
                    // Sports] becomes [All, Favourites, News, Sports].
                    liveListDetail?.add(0, allCategory)
                    liveListDetail?.add(1, favouritesCategory)
                    liveListDetailAvailable = liveListDetail

                } catch (e: Exception) {
                    //
                }
            }


            /**
             * For non m3u users now proceed to load EPG fragment
             */

            if (Common.getCurrentAPPType(this@TVGuideActivity) != AppConst.TYPE_M3U) {

                if (liveListDetailAvailable != null && liveListDetailAvailable!!.isNotEmpty()) {

                    // For [All, Favourites, News, Sports] the size is 4, so News becomes the
                    // default. For just [All, Favourites] the size is 2, so All is chosen.
                    if (liveListDetailAvailable != null && liveListDetailAvailable!!.size > 2) {
                        // default to the first real category, after "All" and "Favourites"
                        liveStreamSelectedCategoryID = liveListDetailAvailable?.get(2)?.liveStreamCategoryID
                        liveStreamSelectedCategoryName = liveListDetailAvailable?.get(2)?.liveStreamCategoryName
                    } else {
                        // set the default category id to first category of the list which is "all"
                        liveStreamSelectedCategoryID = liveListDetailAvailable?.get(0)?.liveStreamCategoryID
                        liveStreamSelectedCategoryName = liveListDetailAvailable?.get(0)?.liveStreamCategoryName
                    }

                    loadEPGFragment()
                }
            }
        }
    }


    /**
     * The "epg_fragment" tag is what every lookup in this class relies on. commit() only schedules
     * the replace, so findFragmentByTag returns null until the transaction has run.
     */
    private fun loadEPGFragment() {
        supportFragmentManager.beginTransaction().replace(
            R.id.fragment_container, EpgFragment.newInstance(
                liveStreamSelectedCategoryID, liveStreamSelectedCategoryName
            ), "epg_fragment"
        ).commit()
    }

    /**
     * The selection is stored before the fragment is told. If the fragment is missing or of
     * another type, the stored values still change, but the fragment is not updated and the
     * failure is ignored.
     */
    fun handleCategoryClick(
        liveStreamSelectedCategoryID: String?, liveStreamSelectedCategoryName: String?
    ) {
        this.liveStreamSelectedCategoryID = liveStreamSelectedCategoryID
        this.liveStreamSelectedCategoryName = liveStreamSelectedCategoryName

        isChannelPlaying = false

        //
        // Now inform Fragment And pass the relevent cat ID and Cat Name
        //
        try {
            (supportFragmentManager.findFragmentByTag(
                "epg_fragment"
            ) as EpgFragment).userChangedCategory(
                liveStreamSelectedCategoryID, liveStreamSelectedCategoryName
            )
        } catch (ignored: Exception) {

        }

    }

    /**
     * Reached from the API 33+ back callback while the player is full screen. Failures are
     * ignored.
     */
    fun onBackPressInActivity() {

        try {
            (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).onBackPress()

        } catch (ignored: Exception) {
            //
        }
    }

    /**
     * In full screen the fragment's result is returned; if the lookup or cast fails, control falls
     * through to super.onKeyDown. Outside full screen, BACK runs backPressed and then still
     * reaches super.onKeyDown at the end.
     */
    @SuppressLint("GestureBackNavigation")
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {

        if (fullScreen()) {
            try {
                return (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).onKeyDown(keyCode, event)
            } catch (ignored: Exception) { }
        } else {
            when (keyCode) {
                KeyEvent.KEYCODE_BACK -> {
                    backPressed()
                }

                KeyEvent.KEYCODE_DPAD_UP -> {

                    // Presses inside the pause window are reported as handled, so nothing moves.
                    if (System.currentTimeMillis() - DPADLastPressTime < DpadPauseTime) {
                        return true
                    } else {
                        DPADLastPressTime = System.currentTimeMillis()
                    }

                    // Returning false leaves the accepted press unhandled, so normal focus
                    // movement can take it.
                    return false
                }

                KeyEvent.KEYCODE_DPAD_DOWN -> {
                    //
                    // Move focus from the day / time of day filters down into the programme grid
                    //
                    if (System.currentTimeMillis() - DPADLastPressTime < DpadPauseTime) {

                        return true
                    } else {
                        DPADLastPressTime = System.currentTimeMillis()
                    }

                    try {

                        // Only a press from the day or time-of-day filter is redirected into the
                        // grid. From any other view the press is left unhandled.
                        if (getCurrentFocus() != null && (getCurrentFocus()!!.getId() == R.id.programguide_day_filter || getCurrentFocus()!!.getId() == R.id.programguide_time_of_day_filter)) {
                            (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).getProgramGuideGrid()?.requestFocus()
                            return true
                        }

                    } catch (ignored: Exception) {

                    }
                    return false
                }

                KeyEvent.KEYCODE_DPAD_LEFT -> {

                    //
                    // Consume DPAD LEFT on the header controls and close the sidebar (LTR only)
                    //
                    try {

                        // Returns true whenever focus is on one of these three header controls,
                        // whatever the locale or sidebar state. So LEFT never moves focus away
                        // from them; only in LTR does it also close an open sidebar.
                        if (getCurrentFocus() != null && (getCurrentFocus()!!.getId() == R.id.cl_jump_to_live || getCurrentFocus()!!.getId() == R.id.cl_day_filter || getCurrentFocus()!!.getId() == R.id.cl_time_of_day)) {

                            if (!Common.isSelectedLocaleRTL(this)) {
                                if ((supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).checkSidebarIsOpen()) {
                                    (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).hideOptionsSidebar(true)

                                }
                            }

                            return true
                        }

                    } catch (ignored: Exception) {

                    }

                    return false
                }

                KeyEvent.KEYCODE_DPAD_RIGHT -> {


                    //
                    // Consume DPAD RIGHT on the header controls and close the sidebar (RTL only)
                    //
                    try {

                        // Same three controls as the LEFT case, with the locale test reversed.
                        if (
                            getCurrentFocus() != null
                            && (getCurrentFocus()!!.getId() == R.id.cl_jump_to_live
                                    || getCurrentFocus()!!.getId() == R.id.cl_day_filter
                                    || getCurrentFocus()!!.getId() == R.id.cl_time_of_day)
                        ) {
                            if (Common.isSelectedLocaleRTL(this)) {
                                if ((supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).checkSidebarIsOpen()) {
                                    (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).hideOptionsSidebar(true)
                                }
                            }


                            return true
                        }

                    } catch (ignored: Exception) {

                    }
                    return false

                }

                else -> {}
            }
        }

        // Reached when full-screen forwarding fails, after BACK, and for keys not listed above.
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Outside full screen, or when forwarding throws, every key-up is reported as handled and
     * super.onKeyUp is never called.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {

        if (fullScreen()) {
            try {
                return (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).onKeyUp(keyCode, event)
            } catch (ignored: java.lang.Exception) { }
        }

        return true
    }

    /**
     * Has no try, so it relies on its only caller, backPressed, to catch a missing fragment.
     */
    private fun resetFocusToTop() {
        (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).resetFocusToTop()
    }

    /**
     * Closes the sidebar with false, then scrolls. With no try, a missing fragment makes the cast
     * throw to the caller.
     */
    fun autoScrollToCurrentProgram() {
        (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).hideOptionsSidebar(false)
        (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).autoScrollToBestProgramme()
    }

    /**
     * Returns false when the fragment is missing or of another type.
     */
    fun checkLoaderisVisible(): Boolean {

        return try {
            (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).checkLoaderisVisible()
        } catch (ignored: Exception) {
            false
        }

    }

    /**
     * Returns false when there is no guide fragment, so onKeyDown and the back callback then use
     * the activity's own handling.
     */
    fun fullScreen(): Boolean {

        return try {
            (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).isPlayerInFullScreen()
        } catch (ignored: Exception) {
            false
        }
    }

    /**
     * The getter falls back to 0 when the fragment cannot be reached, and the setter is then
     * silently dropped.
     */
    var currentlySelectedEPGDaysFilterIndex: Int
        get() {
            return try {
                (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).getCurrentlySelectedEPGDaysFilterIndex()
            } catch (ignored: Exception) {
                0
            }
        }
        set(currentlySelectedEPGDaysFilterIndex) {
            try {
                (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).setCurrentlySelectedEPGDaysFilterIndex(
                    currentlySelectedEPGDaysFilterIndex
                )
            } catch (ignored: Exception) {

            }
        }

    /**
     * Same fallback as the days filter index: 0 on read, no effect on write.
     */
    var currentlySelectedEPGTimeOfDayFilterIndex: Int
        get() {
            return try {
                (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).getCurrentlySelectedEPGTimeOfDayFilterIndex()
            } catch (ignored: Exception) {
                0
            }
        }
        set(mCurrentlySelectedEPGTimeOfDayFilterIndex) {
            try {
                (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).setCurrentlySelectedEPGTimeOfDayFilterIndex(
                    mCurrentlySelectedEPGTimeOfDayFilterIndex
                )
            } catch (ignored: Exception) {

            }
        }

    /**
     * Has no try, so it throws if called before the fragment is attached.
     */
    fun getProgramGuideSelectedDate(): String {
        return (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).getProgramGuideSelectedDate()
    }

    fun getProgramGuideSelectedTimeOfDay(): String {
        return (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).getProgramGuideSelectedTimeOfDay()
    }

    fun hideShadowBehindDialog() {
        (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).hideShadowBehindDialog()
    }


    /**
     * Only stores the flag; onKeyDown in this class does not check it.
     */
    fun shouldBlockLeftRightDPADEvent(mShouldBlockLeftRightDPADEvent: Boolean) {
        shouldBlockLeftRightDPADEvent = mShouldBlockLeftRightDPADEvent
    }

    /**
     * Like the other unguarded forwarders below, this throws if the guide fragment is absent.
     */
    fun showProgramGuideDateDialog() {

        (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).showEPGDaysDialog()
    }

    fun showProgramGuideTimeOfDayDialog() {
        (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).showEPGTimeOfDayDialog()
    }

    fun showShadowBehindDialog() {

        (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).showShadowBehindDialog()
    }
}
