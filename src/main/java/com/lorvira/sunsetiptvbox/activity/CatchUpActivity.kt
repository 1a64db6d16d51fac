/*
 * Builds the catch-up screen from the local live-stream database. onCreate caches each category's
 * archive channels and lists only the categories with at least one. showChannelsPopup fills the
 * channel list from that cache, and a click there runs openArchive, which keeps the guide's ended
 * programmes inside the archive window and groups them into day pages, newest first.
 */
package com.lorvira.sunsetiptvbox.activity

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.lorvira.sunsetiptvbox.R
import com.lorvira.sunsetiptvbox.adapter.MultiPlayerCategoriesAdapter
import com.lorvira.sunsetiptvbox.adapter.TVArchiveViewPagerAdapter
import com.lorvira.sunsetiptvbox.fragment.TVArchiveFragment
import com.lorvira.sunsetiptvbox.model.LiveStreamCategoryIdDBModel
import com.lorvira.sunsetiptvbox.model.LiveStreamsDBModel
import com.lorvira.sunsetiptvbox.utils.AppConst
import com.lorvira.sunsetiptvbox.utils.Common

/**
 * Past programmes of the channels that keep an archive (tv_archive "1"). The live categories holding
 * such channels (MultiPlayerCategoriesAdapter, counting them) open their archive channels; a channel
 * opens its archive: one page per day (TVArchiveViewPagerAdapter with TVArchiveFragment) of its past
 * programmes in the guide, back as far as its archive duration (days) reaches.
 */
class CatchUpActivity : BaseActivity() {

    /**
     * Backs the channel ListView; click positions index into it, so it is replaced together with
     * that list's adapter.
     */
    private var channels = ArrayList<LiveStreamsDBModel>()

    /** Each category's archive channels, read once in onCreate (the live table stays as it is meanwhile). */
    private val archiveChannelsByCategory = HashMap<String?, List<LiveStreamsDBModel>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_catch_up)
        val handler = Common.getLiveStreamDBHandler(this)
        val categories = ArrayList<LiveStreamCategoryIdDBModel>()
        // With no handler, or no categories, the list stays empty.
        handler?.allliveCategories?.filterNotNull()?.forEach { category ->
            val archived = archiveChannelsByCategory.getOrPut(category.liveStreamCategoryID) { archiveChannels(category.liveStreamCategoryID) }.size
            // The category object is changed in place: with 3 of its 10 channels archived,
            // liveStreamCounter becomes 3.
            if (archived > 0) categories.add(category.apply { liveStreamCounter = archived })
        }
        val list = findViewById<RecyclerView>(R.id.catch_up_rv_categories)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = MultiPlayerCategoriesAdapter(
            this, categories, getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE), lifecycleScope,
        )
        findViewById<ListView>(R.id.catch_up_lv_channels).setOnItemClickListener { _, _, position, _ ->
            openArchive(channels[position])
        }
    }

    private fun archiveChannels(categoryID: String?): List<LiveStreamsDBModel> =
        Common.liveStreamDBHandler?.getAllLiveStreamsByCategoryID(categoryID)?.filter { it.tvArchive == "1" } ?: emptyList()

    /** Lists the category's channels that keep an archive. */
    fun showChannelsPopup(categoryID: String?, categoryName: String?) {
        findViewById<TextView>(R.id.catch_up_tv_category_name).text = categoryName
        // A category ID missing from the cache is queried again.
        channels = ArrayList(archiveChannelsByCategory[categoryID] ?: archiveChannels(categoryID))
        val list = findViewById<ListView>(R.id.catch_up_lv_channels)
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, channels.map { it.name ?: "" })
        list.visibility = View.VISIBLE
        list.requestFocus()
    }

    private fun openArchive(channel: LiveStreamsDBModel) {
        val now = System.currentTimeMillis()
        // The duration counts days: "3" gives from = now − 3 × DAY_MS. A null or non-numeric value
        // gives 0, so from equals now and no programme passes the filter below.
        val from = now - (channel.tvArchiveDuration?.toLongOrNull() ?: 0L) * DAY_MS
        // A programme stays only if it starts at or after from and its converted stop lies in
        // 1..now, meaning it has ended; a stop that converts to 0 or less is dropped. The list is
        // then sorted newest start first.
        val programmes = (Common.findProgrammeListByChannelID(channel.epgChannelId) ?: arrayListOf())
            .map { it to Common.epgTimeConverter(it.start, this) }
            .filter { (programme, start) -> start >= from && Common.epgTimeConverter(programme.stop, this) in 1..now }
            .sortedByDescending { it.second }
            .map { it.first }
        // Distinct days in the same newest-first order, one pager page each; when there are none,
        // the no-archive label shows.
        val days = ArrayList(programmes.map { TVArchiveFragment.dayOf(it.start) }.distinct())
        findViewById<TextView>(R.id.catch_up_tv_channel_name).text = channel.name
        findViewById<View>(R.id.catch_up_tv_no_archive).visibility = if (days.isEmpty()) View.VISIBLE else View.GONE
        findViewById<ViewPager2>(R.id.catch_up_view_pager).adapter = TVArchiveViewPagerAdapter(
            days, ArrayList(programmes), channel.streamId ?: "", channel.num, channel.name, channel.streamIcon,
            channel.epgChannelId, channel.tvArchiveDuration, this,
        )
    }

    private companion object {
        /**
         * 86,400,000 ms; the L suffix makes the product a Long.
         */
        const val DAY_MS = 24 * 60 * 60 * 1000L
    }
}
