package com.lorvira.sunsetiptvbox.player

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.VideoView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorvira.sunsetiptvbox.R
import com.lorvira.sunsetiptvbox.WebServiceHandler.ApiClient
import com.lorvira.sunsetiptvbox.activity.BaseActivity
import com.lorvira.sunsetiptvbox.adapter.FontSizeAdapterPlayer
import com.lorvira.sunsetiptvbox.adapter.SeriesEpisodesAdapter
import com.lorvira.sunsetiptvbox.callback.GetEpisdoeDetailsCallback
import com.lorvira.sunsetiptvbox.interfaces.OnFontSizeSelectionListener
import com.lorvira.sunsetiptvbox.utils.AppConst
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The video player of episodes, movies and catch-up programmes: plays the extra "videoURL" (for an
 * episode without one, {server}/series/{username}/{password}/{episodeID}.{containerExtension}) in the
 * framework's VideoView under the title "episodeName". For series it lists the season's episodes
 * (SeriesEpisodesAdapter, "player" rows, from [episodesList]); the subtitle size is chosen from
 * FontSizeAdapterPlayer's list and kept in the settings.
 */
class SmartersPlayerIJK : BaseActivity(), OnFontSizeSelectionListener {

    private lateinit var videoView: VideoView
    private var containerExtension: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_smarters_player)
        videoView = findViewById(R.id.series_player_video_view)
        containerExtension = intent.getStringExtra("containerExtension")
        val videoURL = intent.getStringExtra("videoURL")
        play(if (videoURL.isNullOrEmpty()) episodeURL(intent.getStringExtra("episodeID")) else videoURL, intent.getStringExtra("episodeName"))

        if (intent.getStringExtra("type") == "series" && episodesList.isNotEmpty()) {
            // The app holds no licence (the panel never grants one), so the adapter's gate gets
            // rq = false and no licence data: an episode click there stays shut.
            val episodes = findViewById<RecyclerView>(R.id.series_player_rv_episodes)
            episodes.visibility = View.VISIBLE
            episodes.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
            episodes.adapter = SeriesEpisodesAdapter(
                this, "", false, SimpleDateFormat("yyyy-MM-dd", Locale.US), null, null,
                null, null, null, null, null, null, "player", episodesList,
            )
        }

        val fontSizes = findViewById<RecyclerView>(R.id.series_player_rv_font_sizes)
        fontSizes.layoutManager = LinearLayoutManager(this)
        fontSizes.adapter = FontSizeAdapterPlayer(this, ArrayList(FONT_SIZES), subtitleFontSize(), this)
        val fontSizeButton = findViewById<Button>(R.id.series_player_btn_font_size)
        fontSizeButton.text = getString(R.string.player_subtitle_size, subtitleFontSize())
        fontSizeButton.setOnClickListener {
            fontSizes.visibility = if (fontSizes.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
    }

    /** An episode chosen in the list plays in place of the current one. */
    fun playSeriesFromEpisodesAdapter(episodeID: String, episodeName: String) {
        val episode = episodesList.firstOrNull { it.id == episodeID }
        if (!episode?.containerExtension.isNullOrEmpty()) containerExtension = episode?.containerExtension
        play(if (episode?.links.isNullOrEmpty()) episodeURL(episodeID) else episode?.links, episodeName)
    }

    override fun onSelectedFontSize(fontSize: String) {
        getSharedPreferences(AppConst.SETTINGS_SHARED_PREFERENCE, Context.MODE_PRIVATE).edit()
            .putString(KEY_SUBTITLE_FONT_SIZE, fontSize).apply()
        findViewById<Button>(R.id.series_player_btn_font_size).text = getString(R.string.player_subtitle_size, fontSize)
        findViewById<View>(R.id.series_player_rv_font_sizes).visibility = View.GONE
    }

    private fun subtitleFontSize(): String =
        getSharedPreferences(AppConst.SETTINGS_SHARED_PREFERENCE, Context.MODE_PRIVATE)
            .getString(KEY_SUBTITLE_FONT_SIZE, DEFAULT_FONT_SIZE) ?: DEFAULT_FONT_SIZE

    private fun episodeURL(episodeID: String?): String? {
        val extension = containerExtension
        if (episodeID.isNullOrEmpty() || extension.isNullOrEmpty()) return null
        val prefs = getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        return ApiClient.serverUrl(this) + "/series/" + prefs.getString(AppConst.LOGIN_PREF_USERNAME, "") + "/" +
            prefs.getString(AppConst.LOGIN_PREF_PASSWORD, "") + "/" + episodeID + "." + extension
    }

    private fun play(url: String?, title: String?) {
        findViewById<TextView>(R.id.series_player_title).text = title
        if (url.isNullOrEmpty()) return
        videoView.setVideoURI(Uri.parse(url))
        videoView.start()
    }

    override fun onStop() {
        super.onStop()
        videoView.stopPlayback()
    }

    companion object {
        /** The season's episodes, handed over by the series screen before it starts the player. */
        var episodesList: MutableList<GetEpisdoeDetailsCallback> = ArrayList()

        private const val KEY_SUBTITLE_FONT_SIZE = "subtitleFontSize"
        private const val DEFAULT_FONT_SIZE = "16"
        private val FONT_SIZES = listOf("12", "14", "16", "18", "20", "24")
    }
}
