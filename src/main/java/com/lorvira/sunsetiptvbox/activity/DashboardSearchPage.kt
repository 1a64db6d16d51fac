package com.lorvira.sunsetiptvbox.activity

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorvira.sunsetiptvbox.R
import com.lorvira.sunsetiptvbox.adapter.LeftSideChannelsSearch
import com.lorvira.sunsetiptvbox.adapter.MasterSearchAdapter
import com.lorvira.sunsetiptvbox.database.searchMoviesSeriesLive
import com.lorvira.sunsetiptvbox.database.searchProgrammeChannels
import com.lorvira.sunsetiptvbox.pojo.XMLTVProgrammePojo
import com.lorvira.sunsetiptvbox.utils.Common
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The dashboard's search page, put in [container]: a search box whose text is looked up as the user
 * types in the live channels, movies and series (MasterSearchAdapter; an empty state when nothing
 * matches) and in the programme titles of the guide (the matching channels in LeftSideChannelsSearch;
 * a clicked channel's programmes beside them). DashboardTVActivity's search members hand their work here.
 */
class DashboardSearchPage(private val activity: DashboardTVActivity, container: ViewGroup) {

    private val page: View = LayoutInflater.from(activity).inflate(R.layout.dashboard_search_page, container, true)
    private val results: RecyclerView = page.findViewById(R.id.search_rv_results)
    private val channels: RecyclerView = page.findViewById(R.id.search_rv_programme_channels)
    private val programmes: LinearLayout = page.findViewById(R.id.search_programmes_list)
    private var searchJob: Job? = null

    /** The programme search's channels (LeftSideChannelsSearch's list). */
    private var programmeChannels = ArrayList<XMLTVProgrammePojo>()

    init {
        results.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        channels.layoutManager = LinearLayoutManager(activity)
        page.findViewById<EditText>(R.id.search_box).doAfterTextChanged { search(it?.toString()?.trim().orEmpty()) }
    }

    /**
     * Looks [query] up on IO (a newer text cancels the older search) and shows what matched. The
     * results' rq flag (MasterSearchAdapter's gate on live playback) is false: the app holds no
     * licence that would grant it, so a live result opens nothing.
     */
    private fun search(query: String) {
        searchJob?.cancel()
        val handler = Common.liveStreamDBHandler ?: return
        val userID = Common.getUserID(activity)
        val liveUrlPrefix = LiveTVChannelPlayerActivityIJK.liveUrlPrefix(activity)
        searchJob = activity.lifecycleScope.launch {
            val found = if (query.isEmpty()) ArrayList() else withContext(Dispatchers.IO) { handler.searchMoviesSeriesLive(query, userID, liveUrlPrefix) }
            val foundChannels = if (query.isEmpty()) ArrayList() else withContext(Dispatchers.IO) { handler.searchProgrammeChannels(query, userID) }
            programmeChannels = foundChannels
            results.adapter = MasterSearchAdapter(activity, found, activity.lifecycleScope, handler, "search", rq = false)
            channels.adapter = LeftSideChannelsSearch(activity, foundChannels, -1, activity.lifecycleScope)
            programmes.removeAllViews()
            page.findViewById<View>(R.id.search_programmes_title).visibility = if (foundChannels.isEmpty()) View.GONE else View.VISIBLE
            page.findViewById<View>(R.id.search_empty).visibility =
                if (query.isNotEmpty() && found.isEmpty() && foundChannels.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    /** Item animations stay off while the results are browsed (the adapters' focus changes pass true). */
    fun pauseAnimations(pause: Boolean) {
        results.itemAnimator = if (pause) null else DefaultItemAnimator()
        channels.itemAnimator = if (pause) null else DefaultItemAnimator()
    }

    /** Lists the programmes of the programme search's channel [streamID] (start time and title) beside the channels. */
    fun showProgrammes(streamID: String) {
        val channel = programmeChannels.firstOrNull { it.liveStreamID == streamID }?.channel ?: return
        activity.lifecycleScope.launch {
            val list = withContext(Dispatchers.IO) { Common.findProgrammeListByChannelID(channel) }.orEmpty()
            programmes.removeAllViews()
            val time = SimpleDateFormat("EEE HH:mm", Locale.getDefault())
            for (programme in list) {
                val row = TextView(activity)
                row.text = time.format(Common.epgTimeConverter(programme.start, activity)) + "  " + programme.title
                row.textSize = 16f
                row.setPadding(0, 8, 0, 8)
                row.isFocusable = true
                programmes.addView(row)
            }
        }
    }
}
