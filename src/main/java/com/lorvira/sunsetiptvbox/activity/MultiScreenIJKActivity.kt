/*
 * Plays up to four live channels side by side. The three id lists are parallel, and selectedScreen
 * indexes all of them. onCreate builds the category list: two entries of its own first, then the
 * database's categories. showChannelsPopup replaces the channel list that the ListView's item
 * clicks index into. playInSelectedScreen plays a chosen channel in the screen selected at that
 * moment. onStop stops all four players.
 */
package com.lorvira.sunsetiptvbox.activity

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import android.widget.VideoView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorvira.sunsetiptvbox.R
import com.lorvira.sunsetiptvbox.adapter.MultiPlayerCategoriesAdapter
import com.lorvira.sunsetiptvbox.database.getLiveStreamsOfCategory
import com.lorvira.sunsetiptvbox.model.LiveStreamCategoryIdDBModel
import com.lorvira.sunsetiptvbox.model.LiveStreamsDBModel
import com.lorvira.sunsetiptvbox.utils.AppConst
import com.lorvira.sunsetiptvbox.utils.Common

/**
 * Several live channels at once: four screens, one of them selected (a tap selects another). The
 * live categories (MultiPlayerCategoriesAdapter: "All", favourites, then the provider's) open that
 * category's channels; the channel chosen there plays in the selected screen.
 */
class MultiScreenIJKActivity : BaseActivity() {

    /**
     * Index i of screens, videos and names is the same screen, so all three lists must keep the
     * same length and order.
     */
    private val screens = listOf(R.id.multi_screen_1, R.id.multi_screen_2, R.id.multi_screen_3, R.id.multi_screen_4)
    private val videos = listOf(R.id.multi_screen_video_1, R.id.multi_screen_video_2, R.id.multi_screen_video_3, R.id.multi_screen_video_4)
    private val names = listOf(R.id.multi_screen_name_1, R.id.multi_screen_name_2, R.id.multi_screen_name_3, R.id.multi_screen_name_4)
    /**
     * Stays in 0..3 because selectScreen only receives indexes of screens.
     */
    private var selectedScreen = 0
    private var channels = ArrayList<LiveStreamsDBModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_multi_screen)
        Common.getLiveStreamDBHandler(this)
        // Each container's click passes its own index, so a tap on the third container selects
        // index 2.
        screens.forEachIndexed { i, id -> findViewById<View>(id).setOnClickListener { selectScreen(i) } }
        // Marks screen 1 at start, so a channel picked before any tap plays there.
        selectScreen(0)

        val handler = Common.liveStreamDBHandler
        val categories = ArrayList<LiveStreamCategoryIdDBModel>()
        categories.add(LiveStreamCategoryIdDBModel().apply {
            liveStreamCategoryID = "0"
            liveStreamCategoryName = getString(R.string.all)
            // With no database handler, the "All" counter falls back to 0.
            liveStreamCounter = handler?.getStreamsCount("live") ?: 0
        })
        categories.add(LiveStreamCategoryIdDBModel().apply {
            liveStreamCategoryID = "-1"
            liveStreamCategoryName = getString(R.string.favourites)
        })
        // Null rows are dropped; with no handler, only "All" and "Favourites" are listed.
        handler?.allliveCategories?.filterNotNull()?.let { categories.addAll(it) }
        val list = findViewById<RecyclerView>(R.id.multi_screen_rv_categories)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = MultiPlayerCategoriesAdapter(
            this, categories, getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE), lifecycleScope,
        )

        // The click position indexes channels directly, which works because the ListView's adapter
        // is built from this same list in the same order.
        findViewById<ListView>(R.id.multi_screen_lv_channels).setOnItemClickListener { _, _, position, _ ->
            playInSelectedScreen(channels[position])
        }
    }

    /** Lists the category's channels for the selected screen (an empty category says so). */
    fun showChannelsPopup(categoryID: String) {
        // A null handler gives an empty list, which hides the ListView and shows the no-channels
        // text.
        channels = Common.liveStreamDBHandler?.getLiveStreamsOfCategory(this, categoryID) ?: ArrayList()
        val list = findViewById<ListView>(R.id.multi_screen_lv_channels)
        // A null name becomes an empty row rather than being skipped, so row positions still match
        // indexes in channels.
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, channels.map { it.name ?: "" })
        list.visibility = if (channels.isEmpty()) View.GONE else View.VISIBLE
        findViewById<View>(R.id.multi_screen_tv_no_channels).visibility = if (channels.isEmpty()) View.VISIBLE else View.GONE
        if (channels.isNotEmpty()) list.requestFocus()
    }

    private fun selectScreen(index: Int) {
        selectedScreen = index
        // Clears the background of every other screen (resource 0), so only one screen is marked.
        screens.forEachIndexed { i, id ->
            findViewById<View>(id).setBackgroundResource(if (i == index) R.drawable.selector_live_selected_item else 0)
        }
    }

    private fun playInSelectedScreen(channel: LiveStreamsDBModel) {
        // preferredLink chooses between the m3u8 and ts URLs; when it returns null, nothing plays
        // and the screen keeps its old name.
        val url = LiveTVChannelPlayerActivityIJK.preferredLink(
            this, LiveTVChannelPlayerActivityIJK.liveStreamURL(this, channel, "m3u8"),
            LiveTVChannelPlayerActivityIJK.liveStreamURL(this, channel, "ts"),
        ) ?: return
        // Replaces whatever was playing in this screen only; the other three keep playing.
        val video = findViewById<VideoView>(videos[selectedScreen])
        video.setVideoURI(Uri.parse(url))
        video.start()
        findViewById<TextView>(names[selectedScreen]).text = channel.name
        LiveTVChannelPlayerActivityIJK.recordRecentlyWatched(this, channel.streamId)
    }

    override fun onStop() {
        super.onStop()
        // Stops all four players, including any that never received a URI.
        videos.forEach { findViewById<VideoView>(it).stopPlayback() }
    }
}
