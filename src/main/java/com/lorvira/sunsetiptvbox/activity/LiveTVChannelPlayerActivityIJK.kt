package com.lorvira.sunsetiptvbox.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import android.widget.VideoView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.FirebaseDatabase
import com.lorvira.sunsetiptvbox.R
import com.lorvira.sunsetiptvbox.WebServiceHandler.ApiClient
import com.lorvira.sunsetiptvbox.adapter.LiveTVChannelsAdapter
import com.lorvira.sunsetiptvbox.model.LiveStreamsDBModel
import com.lorvira.sunsetiptvbox.utils.AppConst
import com.lorvira.sunsetiptvbox.utils.Common

/**
 * The live channel player: plays the channel of its extras (channel_icon, channel_name, streamID,
 * categoryID, m3u8_link, ts_link) in the framework's VideoView, the link of the stream format chosen
 * in the player settings, and lists the channels of that category (LiveTVChannelsAdapter, "player"
 * rows); a click there switches channel. Every channel played is recorded as recently watched.
 */
class LiveTVChannelPlayerActivityIJK : BaseActivity() {

    /** The channel playing (read by LiveTVChannelsAdapter to mark its row). */
    var selectedChannelStreamID: String? = null
    private lateinit var videoView: VideoView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_tv_channel_player)
        Common.getLiveStreamDBHandler(this)
        videoView = findViewById(R.id.live_player_video_view)
        selectedChannelStreamID = intent.getStringExtra("streamID")
        play(intent.getStringExtra("channel_name"), selectedChannelStreamID, intent.getStringExtra("m3u8_link"), intent.getStringExtra("ts_link"))

        val channels = Common.liveStreamDBHandler?.getAllLiveStreamsByCategoryID(intent.getStringExtra("categoryID") ?: "0") ?: ArrayList()
        val list = findViewById<RecyclerView>(R.id.live_player_rv_channels)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = LiveTVChannelsAdapter(
            this, channels, "player", lifecycleScope, FirebaseDatabase.getInstance().reference,
            Common.getFirebaseRootNodeAddress(this, AppConst.useMD5forFirebaseEncryption), Common.liveStreamDBHandler,
        )
    }

    /** A channel chosen in the list plays in place of the current one. */
    fun handleChannelClick(position: Int, channel: LiveStreamsDBModel?) {
        channel ?: return
        selectedChannelStreamID = channel.streamId
        play(channel.name, channel.streamId, liveStreamURL(this, channel, "m3u8"), liveStreamURL(this, channel, "ts"))
    }

    private fun play(name: String?, streamID: String?, m3u8Link: String?, tsLink: String?) {
        findViewById<TextView>(R.id.live_player_channel_name).text = name
        val url = preferredLink(this, m3u8Link, tsLink) ?: return
        videoView.setVideoURI(Uri.parse(url))
        videoView.start()
        recordRecentlyWatched(this, streamID)
    }

    override fun onStop() {
        super.onStop()
        videoView.stopPlayback()
    }

    companion object {
        /** The channel's stream URL: its OneStream url, else {server}/live/{username}/{password}/{id}.{ext}. */
        fun liveStreamURL(context: Context, channel: LiveStreamsDBModel, ext: String): String {
            if (!channel.links.isNullOrEmpty()) return channel.links!!
            return liveUrlPrefix(context) + channel.streamId + "." + ext
        }

        /** {server}/live/{username}/{password}/, the live stream URLs' start. */
        fun liveUrlPrefix(context: Context): String {
            val prefs = context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
            return ApiClient.serverUrl(context) + "/live/" + prefs.getString(AppConst.LOGIN_PREF_USERNAME, "") + "/" +
                prefs.getString(AppConst.LOGIN_PREF_PASSWORD, "") + "/"
        }

        /** The m3u8 link when the player settings choose that format, else the ts link (each falling back to the other). */
        fun preferredLink(context: Context, m3u8Link: String?, tsLink: String?): String? {
            val format = context.getSharedPreferences(AppConst.SETTINGS_SHARED_PREFERENCE, Context.MODE_PRIVATE)
                .getString(AppConst.LOGIN_PREF_ALLOWED_FORMAT, "ts")
            val links = if (format == "m3u8") listOf(m3u8Link, tsLink) else listOf(tsLink, m3u8Link)
            return links.firstOrNull { !it.isNullOrEmpty() }
        }

        /** Starts this player on the channel. */
        fun start(context: Context, channel: LiveStreamsDBModel) {
            context.startActivity(
                Intent(context, LiveTVChannelPlayerActivityIJK::class.java)
                    .putExtra("channel_icon", channel.streamIcon)
                    .putExtra("channel_name", channel.name)
                    .putExtra("streamID", channel.streamId)
                    .putExtra("categoryID", channel.categoryId)
                    .putExtra("m3u8_link", liveStreamURL(context, channel, "m3u8"))
                    .putExtra("ts_link", liveStreamURL(context, channel, "ts")),
            )
        }

        /**
         * Records the channel as recently watched (what the live page's recent row "-6" lists): in the
         * local database, or in Firebase storage mode under the playlist's root node with the time.
         */
        fun recordRecentlyWatched(context: Context, streamID: String?) {
            if (streamID.isNullOrEmpty()) return
            if (Common.isFirebaseStorage(context)) {
                FirebaseDatabase.getInstance().reference
                    .child(Common.getFirebaseRootNodeAddress(context, AppConst.useMD5forFirebaseEncryption))
                    .child(AppConst.PARENT_PATH_RECENT).child(AppConst.CHILD_PATH_LIVE)
                    .updateChildren(mapOf(streamID to System.currentTimeMillis() / 1000), null)
            } else {
                Common.liveStreamDBHandler?.addLiveRecentlyWatched(streamID)
            }
        }
    }
}
