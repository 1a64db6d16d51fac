/*
 * Builds a TV guide grid for one live category and keeps the filters and sidebar that shape it.
 * The category comes from onCreate, or later from userChangedCategory. loadGuide then reads the
 * category's channels and all their programmes off the main thread into guide, rebuilds the day
 * list and redraws. Nothing is filtered at load time: the day and time-of-day indexes and
 * scrollToLive are read by shownProgrammes and ProgrammeGuideAdapter on every bind, so each setter
 * only changes them and calls showGuide. View references live between onViewCreated and
 * onDestroyView and are read through safe calls.
 */
package com.lorvira.sunsetiptvbox.fragment

import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorvira.sunsetiptvbox.R
import com.lorvira.sunsetiptvbox.activity.TVGuideActivity
import com.lorvira.sunsetiptvbox.adapter.EPGDayTimeAdapter
import com.lorvira.sunsetiptvbox.adapter.EPGDaysAdapter
import com.lorvira.sunsetiptvbox.adapter.MultiPlayerCategoriesAdapter
import com.lorvira.sunsetiptvbox.database.getLiveStreamsOfCategory
import com.lorvira.sunsetiptvbox.model.LiveStreamsDBModel
import com.lorvira.sunsetiptvbox.utils.AppConst
import com.lorvira.sunsetiptvbox.utils.Common
import com.lorvira.sunsetiptvbox.utils.FilterOption
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The guide of TVGuideActivity: the live categories (MultiPlayerCategoriesAdapter, whose click
 * reaches userChangedCategory through the activity), the chosen category's channels with their
 * programmes from the database, and the options sidebar with jump to live, the day filter
 * (EPGDaysAdapter) and the time-of-day filter (EPGDayTimeAdapter). The guide plays nothing, so it
 * is never in full screen.
 */
class EpgFragment : Fragment() {

    /**
     * start and stop hold what Common.epgTimeConverter returns; this code reads them as epoch
     * milliseconds through Date and Calendar.
     */
    private class Programme(val title: String?, val start: Long, val stop: Long)

    /**
     * Holds every loaded programme of the channel; the filters are applied per bind, so changing
     * one needs no reload.
     */
    private class ChannelGuide(val channel: LiveStreamsDBModel, val programmes: List<Programme>)

    private var categoryID: String? = null
    private var categoryName: String? = null

    private val epgDaysList = ArrayList<FilterOption>()
    private val epgTimeOfDayList = ArrayList<FilterOption>()
    /**
     * Indexes into epgDaysList and epgTimeOfDayList; index 0 is the "all" option of each, where
     * failed lookups fall back to.
     */
    private var daysFilterIndex = 0
    private var timeOfDayFilterIndex = 0

    /**
     * Replaced as a whole, on the main thread, when a load completes; the grid adapter reads it
     * directly.
     */
    private val guide = ArrayList<ChannelGuide>()
    private var loadJob: Job? = null
    /**
     * Set only by autoScrollToBestProgramme and cleared by each load or filter change; while true,
     * binding scrolls rows to the on-air programme.
     */
    private var scrollToLive = false
    /**
     * The view to focus again when the sidebar closes; it is saved only when the sidebar opens
     * from closed.
     */
    private var focusBeforeSidebar: View? = null

    private var tvCategoryName: TextView? = null
    private var dayFilter: TextView? = null
    private var timeOfDayFilter: TextView? = null
    private var rvProgrammeGuide: RecyclerView? = null
    private var loader: View? = null
    private var shadowBehindDialog: View? = null
    private var optionsSidebar: View? = null
    private var rvFilterOptions: RecyclerView? = null

    /**
     * Day keys: Locale.US keeps the digits ASCII, and yyyy-MM-dd sorts as text in date order,
     * which buildDaysList relies on.
     */
    private val dayValueFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    /**
     * Lazy because requireContext fails before attachment; the format is read once per fragment
     * instance.
     */
    private val timeFormat by lazy { SimpleDateFormat(Common.getTimeFormat(requireContext()), Locale.getDefault()) }

    companion object {
        /**
         * Stores the category under the activity's keys; onCreate reads them back unless the
         * activity intent carries its own.
         */
        fun newInstance(categoryID: String?, categoryName: String?): EpgFragment =
            EpgFragment().apply {
                arguments = Bundle().apply {
                    putString(TVGuideActivity.SELECTED_CATEGORY_ID, categoryID)
                    putString(TVGuideActivity.SELECTED_CATEGORY_NAME, categoryName)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Opened from TVGuideCategoriesActivity: the category chosen there comes before the
        // activity's default.
        val intent = activity?.intent
        // hasExtra decides, so an intent with the key but a null value still wins and gives a null
        // category.
        if (intent?.hasExtra(TVGuideActivity.SELECTED_CATEGORY_ID) == true) {
            categoryID = intent.getStringExtra(TVGuideActivity.SELECTED_CATEGORY_ID)
            categoryName = intent.getStringExtra(TVGuideActivity.SELECTED_CATEGORY_NAME)
        } else {
            categoryID = arguments?.getString(TVGuideActivity.SELECTED_CATEGORY_ID)
            categoryName = arguments?.getString(TVGuideActivity.SELECTED_CATEGORY_NAME)
        }
        // Values are "fromHour-toHour" ranges parsed by shownProgrammes, with the end hour
        // excluded; "" means the whole day.
        epgTimeOfDayList.add(filterOption(getString(R.string.epg_all_day), ""))
        epgTimeOfDayList.add(filterOption(getString(R.string.epg_night), "0-6"))
        epgTimeOfDayList.add(filterOption(getString(R.string.epg_morning), "6-12"))
        epgTimeOfDayList.add(filterOption(getString(R.string.epg_afternoon), "12-18"))
        epgTimeOfDayList.add(filterOption(getString(R.string.epg_evening), "18-24"))
        epgDaysList.add(filterOption(getString(R.string.epg_all_days), ""))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_epg, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tvCategoryName = view.findViewById(R.id.tv_epg_category_name)
        dayFilter = view.findViewById(R.id.programguide_day_filter)
        timeOfDayFilter = view.findViewById(R.id.programguide_time_of_day_filter)
        rvProgrammeGuide = view.findViewById(R.id.rv_programme_guide)
        loader = view.findViewById(R.id.pb_epg_loader)
        shadowBehindDialog = view.findViewById(R.id.view_shadow_behind_dialog)
        optionsSidebar = view.findViewById(R.id.ll_epg_options_sidebar)
        rvFilterOptions = view.findViewById(R.id.rv_epg_filter_options)

        val rvCategories = view.findViewById<RecyclerView>(R.id.rv_epg_categories)
        rvCategories.layoutManager = LinearLayoutManager(requireContext())
        // Copied into a new list without nulls; it is empty when the host is not TVGuideActivity.
        val categories = ArrayList((activity as? TVGuideActivity)?.liveListDetailAvailable?.filterNotNull() ?: emptyList())
        rvCategories.adapter = MultiPlayerCategoriesAdapter(
            requireActivity(), categories,
            requireActivity().getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE),
            viewLifecycleOwner.lifecycleScope
        )

        rvProgrammeGuide?.layoutManager = LinearLayoutManager(requireContext())
        rvProgrammeGuide?.adapter = ProgrammeGuideAdapter()
        rvFilterOptions?.layoutManager = LinearLayoutManager(requireContext())

        dayFilter?.setOnClickListener { showEPGDaysDialog() }
        timeOfDayFilter?.setOnClickListener { showEPGTimeOfDayDialog() }
        view.findViewById<View>(R.id.tv_epg_options).setOnClickListener { showOptionsSidebar() }
        view.findViewById<View>(R.id.cl_day_filter).setOnClickListener { showEPGDaysDialog() }
        view.findViewById<View>(R.id.cl_time_of_day).setOnClickListener { showEPGTimeOfDayDialog() }
        view.findViewById<View>(R.id.cl_jump_to_live).setOnClickListener {
            (activity as? TVGuideActivity)?.autoScrollToCurrentProgram()
        }
        // Tapping outside the sidebar closes it and puts the focus back.
        shadowBehindDialog?.setOnClickListener { hideOptionsSidebar(true) }

        showFilterTitles()
        loadGuide()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        tvCategoryName = null; dayFilter = null; timeOfDayFilter = null; rvProgrammeGuide = null
        loader = null; shadowBehindDialog = null; optionsSidebar = null; rvFilterOptions = null
        focusBeforeSidebar = null
    }

    // ---- the guide ----------------------------------------------------------------------------

    fun userChangedCategory(categoryID: String?, categoryName: String?) {
        this.categoryID = categoryID
        this.categoryName = categoryName
        loadGuide()
    }

    /** Reads the category's channels ("-1": the favourites) and their programmes on IO. */
    private fun loadGuide() {
        // Without a view there is nowhere to show the result; onViewCreated calls this again with
        // the stored category.
        if (view == null) return
        scrollToLive = false
        tvCategoryName?.text = categoryName
        loader?.visibility = View.VISIBLE
        // Captured on the main thread, so the IO block sees this call's category and a context
        // read while attached.
        val id = categoryID
        val context = requireContext()
        // Otherwise a slower earlier load could land after this one and show the old category.
        loadJob?.cancel()
        // Tied to the view lifecycle, so the load is cancelled when the view is destroyed.
        loadJob = viewLifecycleOwner.lifecycleScope.launch {
            val loaded = withContext(Dispatchers.IO) {
                try {
                    val handler = Common.getLiveStreamDBHandler()
                    val channels = handler?.getLiveStreamsOfCategory(context, id) ?: ArrayList()
                    channels.map { channel ->
                        val programmes = if (channel.epgChannelId.isNullOrEmpty()) emptyList()
                        else handler?.getProgrammesByChannelID(channel.epgChannelId).orEmpty().map {
                            Programme(it.title, Common.epgTimeConverter(it.start, context), Common.epgTimeConverter(it.stop, context))
                        }
                        ChannelGuide(channel, programmes)
                    }
                } catch (e: Exception) {
                    emptyList<ChannelGuide>()
                }
            }
            // Back on the main thread, the result is swapped in and the days are rebuilt before
            // redrawing, so the day titles match it.
            guide.clear()
            guide.addAll(loaded)
            buildDaysList()
            loader?.visibility = View.GONE
            showGuide()
        }
    }

    /** "All days", then every day the programmes fall on; the chosen day stays chosen if still there. */
    private fun buildDaysList() {
        // Remembered by value, because the chosen day's index can move when the list is rebuilt.
        val chosen = epgDaysList.getOrNull(daysFilterIndex)?.value
        // Each programme's start date as a day key, listed once each, in date order.
        val days = guide.flatMap { it.programmes }.map { dayValueFormat.format(Date(it.start)) }.distinct().sorted()
        val allDays = epgDaysList.first()
        epgDaysList.clear()
        epgDaysList.add(allDays)
        for (day in days) epgDaysList.add(filterOption(dayTitle(day), day))
        // Example: if the chosen day was at index 3 and is now at index 2, the index becomes 2; if
        // the day is gone, -1 is raised to 0, all days.
        daysFilterIndex = epgDaysList.indexOfFirst { it.value == chosen }.coerceAtLeast(0)
    }

    private fun dayTitle(day: String): String {
        val calendar = Calendar.getInstance()
        val today = dayValueFormat.format(calendar.time)
        calendar.add(Calendar.DAY_OF_YEAR, -1)
        val yesterday = dayValueFormat.format(calendar.time)
        // Plus 2, because the calendar already stands at yesterday.
        calendar.add(Calendar.DAY_OF_YEAR, 2)
        val tomorrow = dayValueFormat.format(calendar.time)
        return when (day) {
            today -> getString(R.string.epg_today)
            yesterday -> getString(R.string.epg_yesterday)
            tomorrow -> getString(R.string.epg_tomorrow)
            else -> SimpleDateFormat("EEE d MMM", Locale.getDefault()).format(dayValueFormat.parse(day)!!)
        }
    }

    /** The programmes of the chosen day whose start falls in the chosen time of day. */
    private fun shownProgrammes(channelGuide: ChannelGuide): List<Programme> {
        // An out-of-range index gives "", which filters nothing.
        val day = epgDaysList.getOrNull(daysFilterIndex)?.value.orEmpty()
        val hours = epgTimeOfDayList.getOrNull(timeOfDayFilterIndex)?.value.orEmpty()
        // Example: "6-12" gives from 6 and to 12, so starts from 6:00 to 11:59 pass; "" gives 0
        // and 24, because substringAfter returns the whole string when there is no '-'.
        val from = hours.substringBefore('-').toIntOrNull() ?: 0
        val to = hours.substringAfter('-').toIntOrNull() ?: 24
        val calendar = Calendar.getInstance()
        return channelGuide.programmes.filter {
            // Only the start counts: a programme from 23:00 to 01:00 shows under the evening of
            // the day it starts.
            calendar.timeInMillis = it.start
            (day.isEmpty() || dayValueFormat.format(calendar.time) == day) &&
                calendar.get(Calendar.HOUR_OF_DAY) in from until to
        }
    }

    private fun showGuide() {
        showFilterTitles()
        rvProgrammeGuide?.adapter?.notifyDataSetChanged()
    }

    private fun showFilterTitles() {
        tvCategoryName?.text = categoryName
        dayFilter?.text = epgDaysList.getOrNull(daysFilterIndex)?.displayTitle
        timeOfDayFilter?.text = epgTimeOfDayList.getOrNull(timeOfDayFilterIndex)?.displayTitle
    }

    /** Shows the programme on air now: its day, the whole day, each row scrolled to it. */
    fun autoScrollToBestProgramme() {
        val today = dayValueFormat.format(Date())
        // With no programme today this falls to 0, all days.
        daysFilterIndex = epgDaysList.indexOfFirst { it.value == today }.coerceAtLeast(0)
        // The whole day, so the time-of-day filter cannot hide the on-air programme.
        timeOfDayFilterIndex = 0
        scrollToLive = true
        showGuide()
        // Brings row 0 into view, so its bind can give the focus to its on-air cell.
        rvProgrammeGuide?.scrollToPosition(0)
    }

    fun getProgramGuideGrid(): View? = rvProgrammeGuide

    /** True while a channel row below the first has the focus. */
    fun shouldResetFocusToTop(): Boolean {
        val grid = rvProgrammeGuide ?: return false
        // focusedChild is the direct row child holding the focus, so the adapter position is that
        // row's; with no focus in the grid the result is false.
        val focused = grid.focusedChild ?: return false
        return grid.getChildAdapterPosition(focused) > 0
    }

    fun resetFocusToTop() {
        rvProgrammeGuide?.scrollToPosition(0)
        dayFilter?.requestFocus()
    }

    fun checkLoaderisVisible(): Boolean = loader?.visibility == View.VISIBLE

    fun isPlayerInFullScreen(): Boolean = false

    fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean = false

    fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean = false

    fun onBackPress() {
        if (checkSidebarIsOpen()) hideOptionsSidebar(true)
    }

    // ---- filters ------------------------------------------------------------------------------

    fun getCurrentlySelectedEPGDaysFilterIndex(): Int = daysFilterIndex

    fun setCurrentlySelectedEPGDaysFilterIndex(index: Int) {
        // The index is stored unchecked; clearing scrollToLive keeps a filter change from jumping
        // rows to the live programme.
        daysFilterIndex = index
        scrollToLive = false
        showGuide()
    }

    fun getCurrentlySelectedEPGTimeOfDayFilterIndex(): Int = timeOfDayFilterIndex

    fun setCurrentlySelectedEPGTimeOfDayFilterIndex(index: Int) {
        timeOfDayFilterIndex = index
        scrollToLive = false
        showGuide()
    }

    /** "yyyy-MM-dd", or "" for all days. */
    fun getProgramGuideSelectedDate(): String = epgDaysList.getOrNull(daysFilterIndex)?.value.orEmpty()

    /** "fromHour-toHour", or "" for the whole day. */
    fun getProgramGuideSelectedTimeOfDay(): String = epgTimeOfDayList.getOrNull(timeOfDayFilterIndex)?.value.orEmpty()

    private fun filterOption(title: String, value: String) = FilterOption().apply {
        displayTitle = title
        this.value = value
    }

    // ---- options sidebar ----------------------------------------------------------------------

    fun checkSidebarIsOpen(): Boolean = optionsSidebar?.visibility == View.VISIBLE

    private fun showOptionsSidebar() {
        // Saved only when opening from closed, so switching from one filter list to the other
        // keeps the original focus.
        if (!checkSidebarIsOpen()) focusBeforeSidebar = activity?.currentFocus
        // Hidden until a filter dialog sets its adapter; the plain options button shows just the
        // actions.
        rvFilterOptions?.visibility = View.GONE
        optionsSidebar?.visibility = View.VISIBLE
        showShadowBehindDialog()
        view?.findViewById<View>(R.id.cl_jump_to_live)?.requestFocus()
    }

    /** Closes the sidebar; with restoreFocus, the focus goes back where it was before it opened. */
    fun hideOptionsSidebar(restoreFocus: Boolean) {
        optionsSidebar?.visibility = View.GONE
        rvFilterOptions?.visibility = View.GONE
        hideShadowBehindDialog()
        if (restoreFocus) {
            (focusBeforeSidebar?.takeIf { it.isAttachedToWindow && it.isShown } ?: dayFilter)?.requestFocus()
        }
        focusBeforeSidebar = null
    }

    fun showEPGDaysDialog() {
        showOptionsSidebar()
        // A new adapter over the shared list each time, so it shows the days from the latest load.
        rvFilterOptions?.adapter = EPGDaysAdapter(requireActivity(), epgDaysList)
        rvFilterOptions?.visibility = View.VISIBLE
        rvFilterOptions?.requestFocus()
    }

    fun showEPGTimeOfDayDialog() {
        showOptionsSidebar()
        rvFilterOptions?.adapter = EPGDayTimeAdapter(requireActivity(), epgTimeOfDayList)
        rvFilterOptions?.visibility = View.VISIBLE
        rvFilterOptions?.requestFocus()
    }

    fun showShadowBehindDialog() {
        shadowBehindDialog?.visibility = View.VISIBLE
    }

    fun hideShadowBehindDialog() {
        shadowBehindDialog?.visibility = View.GONE
    }

    // ---- grid rows ----------------------------------------------------------------------------

    /** One row per channel: its name and its shown programmes, the one on air marked. */
    private inner class ProgrammeGuideAdapter : RecyclerView.Adapter<ProgrammeGuideAdapter.ViewHolder>() {

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val tvChannelName: TextView = itemView.findViewById(R.id.tv_epg_channel_name)
            val hsvProgrammes: HorizontalScrollView = itemView.findViewById(R.id.hsv_epg_programmes)
            val llProgrammes: LinearLayout = itemView.findViewById(R.id.ll_epg_programmes)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.epg_programme_guide_row, parent, false))

        override fun getItemCount(): Int = guide.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val channelGuide = guide[position]
            holder.tvChannelName.text = channelGuide.channel.name
            // Recycled rows keep their old cells, so the cells are cleared and rebuilt on each
            // bind.
            holder.llProgrammes.removeAllViews()
            val inflater = LayoutInflater.from(holder.itemView.context)
            val programmes = shownProgrammes(channelGuide)
            // A single placeholder cell when the filters leave the channel nothing.
            if (programmes.isEmpty()) {
                val cell = inflater.inflate(R.layout.epg_programme_cell, holder.llProgrammes, false) as TextView
                cell.setText(R.string.no_program_found)
                holder.llProgrammes.addView(cell)
            }
            for (programme in programmes) {
                val cell = inflater.inflate(R.layout.epg_programme_cell, holder.llProgrammes, false) as TextView
                // Example: a start at 18:30 with an HH:mm format shows "18:30  News"; a null title
                // leaves only the time.
                cell.text = timeFormat.format(Date(programme.start)) + "  " + (programme.title ?: "")
                val onAir = Common.isEventVisible(programme.start, programme.stop, context)
                if (onAir) cell.setBackgroundResource(R.drawable.selector_new_table_row_currently_ongoing_program)
                holder.llProgrammes.addView(cell)
                if (onAir && scrollToLive) {
                    // Posted because cell.left is only known after the row is laid out.
                    holder.hsvProgrammes.post { holder.hsvProgrammes.scrollTo(cell.left, 0) }
                    // Only the first row takes the focus, so it lands on the first channel's live
                    // programme.
                    if (position == 0) cell.requestFocus()
                }
            }
        }
    }
}
