package com.lorvira.sunsetiptvbox.activity

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.DatabaseReference
import com.lorvira.sunsetiptvbox.R
import com.lorvira.sunsetiptvbox.adapter.LiveTVChannelsAdapter
import com.lorvira.sunsetiptvbox.adapter.PlayerLiveAllDataLeftSideCategoriesAdapter
import com.lorvira.sunsetiptvbox.database.getLiveStreamsOfCategory
import com.lorvira.sunsetiptvbox.database.loadFirebaseLiveLists
import com.lorvira.sunsetiptvbox.model.LiveStreamCategoryIdDBModel
import com.lorvira.sunsetiptvbox.model.LiveStreamsDBModel
import com.lorvira.sunsetiptvbox.pojo.XMLTVProgrammePojo
import com.lorvira.sunsetiptvbox.utils.AppConst
import com.lorvira.sunsetiptvbox.utils.Common
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The dashboard's live TV page, put in [container]: the live categories
 * (PlayerLiveAllDataLeftSideCategoriesAdapter: "All" "0", favourites "-1", recently watched "-6", then
 * the provider's, each with its count; a filter), the chosen category's channels
 * (LiveTVChannelsAdapter, "dashboard" rows; a filter) and a small window with the focused channel's
 * name, programme on air and favourite mark. DashboardTVActivity's live members hand their work here.
 */
class DashboardLivePage(
    private val activity: DashboardTVActivity,
    container: ViewGroup,
    private val ref: DatabaseReference?,
    rootNode: String,
) {

    private val page: View = LayoutInflater.from(activity).inflate(R.layout.dashboard_live_page, container, true)
    private val categoriesAdapter: PlayerLiveAllDataLeftSideCategoriesAdapter
    private val channelsAdapter: LiveTVChannelsAdapter
    private val channelSearch: EditText = page.findViewById(R.id.live_et_search_channels)

    init {
        val handler = Common.liveStreamDBHandler
        fun row(id: String, name: Int, count: Int) = LiveStreamCategoryIdDBModel().apply {
            liveStreamCategoryID = id
            liveStreamCategoryName = activity.getString(name)
            liveStreamCounter = count
        }
        Common.liveCategoriesHeadRows = listOf(
            row("0", R.string.all, handler?.getStreamsCount("live") ?: 0), row("-1", R.string.favourites, 0),
            row("-6", R.string.live_recently_watched, 0),
        )
        activity.selectedLiveCategoryID = "0"
        categoriesAdapter = PlayerLiveAllDataLeftSideCategoriesAdapter(activity, "0", "dashboard", null, handler, activity.lifecycleScope)
        channelsAdapter = LiveTVChannelsAdapter(activity, ArrayList(), "dashboard", activity.lifecycleScope, ref, rootNode, handler)
        page.findViewById<RecyclerView>(R.id.live_rv_categories).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = categoriesAdapter
        }
        page.findViewById<RecyclerView>(R.id.live_rv_channels).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = channelsAdapter
        }
        page.findViewById<EditText>(R.id.live_et_search_categories).doAfterTextChanged {
            categoriesAdapter.filter.filter(it?.toString() ?: "")
        }
        channelSearch.doAfterTextChanged { channelsAdapter.filter.filter(it?.toString() ?: "") }
        loadCategory("0")
        refreshLists()
    }

    /** Shows the category's channels, with the programme on air of each from the guide (AppConst.EPGList). */
    fun loadCategory(categoryID: String) {
        activity.lifecycleScope.launch {
            val (channels, onAir) = withContext(Dispatchers.IO) {
                val list = Common.liveStreamDBHandler?.getLiveStreamsOfCategory(activity, categoryID) ?: ArrayList()
                list to list.mapNotNull { it.epgChannelId }.filter { it.isNotEmpty() }.distinct().associateWith { programmeOnAir(it) }
            }
            if (activity.selectedLiveCategoryID != categoryID) return@launch
            onAir.forEach { (id, programme) -> if (programme == null) AppConst.EPGList.remove(id) else AppConst.EPGList[id] = programme }
            channelsAdapter.updateDataSet(channels)
            if (channelSearch.text.isNotEmpty()) channelSearch.setText("")
            showNoChannel(channels.isEmpty())
        }
    }

    private fun programmeOnAir(epgChannelID: String): XMLTVProgrammePojo? =
        Common.findProgrammeListByChannelID(epgChannelID)?.firstOrNull {
            Common.isEventVisible(Common.epgTimeConverter(it.start, activity), Common.epgTimeConverter(it.stop, activity), activity)
        }

    /**
     * Reads the favourites and recently watched channels again (another screen or a popup may have
     * changed them): in Firebase mode from the tree, and refreshes their rows and, when one of them is
     * shown, its channels.
     */
    fun refreshLists() {
        val handler = Common.liveStreamDBHandler ?: return
        val refresh = {
            notifyCategories(1)
            notifyCategories(2)
            val shown = activity.selectedLiveCategoryID
            if (shown == "-1" || shown == "-6") loadCategory(shown)
        }
        if (Common.isFirebaseStorage(activity)) {
            handler.loadFirebaseLiveLists(activity, ref, refresh)
        } else {
            refresh()
        }
    }

    /** [which] 1: the favourites row's count, 2: the recently watched row's. */
    fun notifyCategories(which: Int) {
        val list = Common.liveStreamDBHandler?.getLiveStreamsOfCategory(activity, if (which == 1) "-1" else "-6") ?: ArrayList()
        // An empty list sets the count to 0, as allFavoritesRemoved / allRecentChannelsRemoved do.
        if (which == 1) categoriesAdapter.addFavoritesInAdapter(list) else categoriesAdapter.addRecentInAdapter(list)
    }

    fun showNoChannel(show: Boolean) {
        page.findViewById<View>(R.id.live_tv_no_channel_found).visibility = if (show) View.VISIBLE else View.GONE
    }

    fun showNoCategory(show: Boolean) {
        page.findViewById<View>(R.id.live_tv_no_category_found).visibility = if (show) View.VISIBLE else View.GONE
    }

    /** The small window's heart: shown for "added", hidden for "remove". */
    fun updateFavoriteIcon(action: String) {
        page.findViewById<ImageView>(R.id.live_iv_focused_favourite).visibility = if (action == "added") View.VISIBLE else View.GONE
    }

    /** The small window shows the focused channel: its name and whether it is a favourite. */
    fun showChannel(channel: LiveStreamsDBModel?) {
        page.findViewById<TextView>(R.id.live_tv_focused_channel_name).text = channel?.name
        val id = channel?.streamId
        val favourite = if (Common.isFirebaseStorage(activity)) {
            AppConst.liveFavouritesList.any { it.streamId == id }
        } else {
            !Common.liveStreamDBHandler?.checkFavourite(id, null, "live", Common.getUserID(activity)).isNullOrEmpty()
        }
        updateFavoriteIcon(if (favourite) "added" else "remove")
    }

    /** The small window shows the channel's programme on air, from the guide in the database. */
    fun showProgrammeOnAir(epgChannelID: String) {
        activity.lifecycleScope.launch {
            val programme = withContext(Dispatchers.IO) { programmeOnAir(epgChannelID) }
            val time = SimpleDateFormat("HH:mm", Locale.US)
            fun at(epgTime: String?) = time.format(Date(Common.epgTimeConverter(epgTime, activity)))
            page.findViewById<TextView>(R.id.live_tv_focused_programme).text =
                if (programme == null) activity.getString(R.string.no_program_found)
                else "${at(programme.start)} - ${at(programme.stop)}  ${programme.title}"
        }
    }
}
