/*
 * Binds a list of series episodes to card rows in a RecyclerView, showing each episode's cover,
 * title, rating, description, running time and watched progress, and starts playback when a row is
 * clicked. onBindViewHolder reads each field of the item at the given position and falls back to a
 * placeholder image or hidden views when a value is missing; it then attaches a click listener and
 * a focus listener that zooms the cover. A click goes through handleEpisodeClick, which measures
 * the days between the install date (cit) and the dt date (df), and only while rq is true passes
 * the episode to the hosting SmartersPlayerIJK or to Common.playWithPlayerSeries. series_cover is
 * mutable state that carries over between bindings, and one main-thread handler is shared by every
 * focus listener. updateAdapter swaps in a new list and redraws every row.
 */
package com.lorvira.sunsetiptvbox.adapter

import android.animation.ObjectAnimator
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import coil.load
import coil.size.Scale
import com.lorvira.sunsetiptvbox.R
import com.lorvira.sunsetiptvbox.callback.GetEpisdoeDetailsCallback
import com.lorvira.sunsetiptvbox.player.SmartersPlayerIJK
import com.lorvira.sunsetiptvbox.utils.AppConst
import com.lorvira.sunsetiptvbox.utils.Common
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * series_cover seeds the cover for items without their own image, adapterCalledFrom equal to
 * "player" routes clicks to the hosting player activity, and rq, fr, dt, df, ukd, unad, uk and una
 * are read only in handleEpisodeClick.
 */
class SeriesEpisodesAdapter(
    private val context: Context,
    private var series_cover: String,
    private var rq: Boolean,
    private var fr: SimpleDateFormat?,
    private var dt: Date?,
    private var df: DateFormat?,
    private var elv: String?,
    private var fmw: String?,
    private var ukd: String?,
    private var unad: String?,
    private var uk: String?,
    private var una: String?,
    private var adapterCalledFrom: String,
    private var episodesList: MutableList<GetEpisdoeDetailsCallback>?

) : RecyclerView.Adapter<SeriesEpisodesAdapter.ViewHolder>() {

    /**
     * One handler serves the focus listeners of all holders, so clearing it on any focus change
     * also cancels a zoom still pending for another row.
     */
    private val handler: Handler? = Handler(Looper.getMainLooper())
    private val handlerGetBitmap: Handler = Handler(Looper.getMainLooper())

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var iv_playlist_icon: ImageView = itemView.findViewById(R.id.iv_playlist_icon)
        var rlOuter: ConstraintLayout = itemView.findViewById(R.id.rl_outer)
        var cardView: CardView = itemView.findViewById(R.id.cardView)
        var tvEpisodeName: TextView = itemView.findViewById(R.id.tv_episode_name)
        var tvEpisodeDesc: TextView = itemView.findViewById(R.id.tv_episode_description)
        var tvEpisodeTime: TextView = itemView.findViewById(R.id.tv_episode_time)
        var tvEpisodeRating: TextView = itemView.findViewById(R.id.tv_episode_rating)
        var ivRating: ImageView = itemView.findViewById(R.id.iv_rating)
        var pbWatchedEpisode: SeekBar = itemView.findViewById(R.id.pb_watched_episode)
        // findViewById returns null when the inflated layout has no view with this ID, and the ?.
        // calls below then skip it.
        var containerRating: ConstraintLayout? =
            itemView.findViewById(R.id.constraintLayout_rating)
    }

    /**
     * Inflating with attachToRoot false leaves attaching the row to the RecyclerView; the click
     * listener set here does nothing and is replaced in onBindViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView: View =
            LayoutInflater.from(parent.context).inflate(R.layout.episodes_adapter, parent, false)
        val holder = ViewHolder(itemView)

        holder.rlOuter.setOnClickListener {
        }

        return holder
    }

    /**
     * On API 33 and above the PackageInfoFlags overload is used, and older devices get the
     * int-flag overload.
     */
    fun PackageManager.getPackageInfoCompat(packageName: String, flags: Int = 0): PackageInfo =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(flags.toLong()))
        } else {
            @Suppress("DEPRECATION")
            getPackageInfo(packageName, flags)
        }

    /**
     * Every view is set on each bind, including hidden states, because holders are recycled and
     * would otherwise keep the previous episode's values.
     */
    override fun onBindViewHolder(holder: ViewHolder,  position: Int) {
        try {
            if (!episodesList.isNullOrEmpty()) {
                var episodeID: String = ""
                var videoURL: String = ""
                var seriesID: String = ""
                var season_number: String = ""
                var episodeName: String = ""
                var containerExtension: String = ""
                if (episodesList?.get(position)?.movieImage != null &&
                    episodesList?.get(position)?.movieImage?.isNotEmpty() == true)
                {
                    // Writing to the field means a later item with no image of its own shows the
                    // last non-empty image bound before it.
                    series_cover = episodesList?.get(position)?.movieImage ?: ""
                }

                // Cover as it is at bind time, used for loading and for the click
                val seriesCover = series_cover

                // Clearing the image first stops a recycled row from showing the old poster while
                // Coil loads the new one.
                holder.iv_playlist_icon.setImageDrawable(null)

                if (seriesCover != "") {
                    try {
                        holder.iv_playlist_icon.load(seriesCover) {
                            placeholder(R.drawable.bg_poster_loading_failed)
                            error(R.drawable.bg_poster_loading_failed)
                            fallback(R.drawable.bg_poster_loading_failed)
                            scale(Scale.FILL)
                            crossfade(750)
                            // Software bitmaps are requested so the loaded image can be turned
                            // into a Bitmap, which allowConversionToBitmap(true) also permits.
                            allowHardware(false)
                            allowConversionToBitmap(true)
                        }
                    } catch (e: Exception) {
                    }
                } else {
                    // With no cover URL the failure poster is set directly, without starting a
                    // Coil request.
                    holder.iv_playlist_icon.setImageDrawable(
                        ResourcesCompat.getDrawable(
                            context.resources,
                            R.drawable.bg_poster_loading_failed,
                            null
                        )
                    )
                }

                // The ID is trimmed of surrounding whitespace before it is passed to the player.
                episodesList?.get(position)?.id?.trim()?.let {
                    episodeID = it
                }
                episodesList?.get(position)?.links?.let {
                    videoURL = it
                }

                try {
                    episodesList?.get(position)?.seriesId?.let {
                        seriesID = it
                    }
                } catch (e: Exception) {
                }

                episodesList?.get(position)?.containerExtension?.let {
                    containerExtension = it
                }


                // A null title leaves the TextView with whatever text the recycled row had.
                episodesList?.get(position)?.title?.let {
                    holder.tvEpisodeName.text = it
                    episodeName = it
                }

                // An empty rating or "0" counts as no rating, and the text, star icon and
                // container are all hidden.
                episodesList?.get(position)?.rating?.let {
                    if (it != "" && it != "0") {
                        // A one-character rating gets a decimal added, so "8" shows as "8.0" while
                        // "7.5" stays as it is.
                        val ratingData =
                            if (it.length == 1) "$it.0" else it
                        holder.tvEpisodeRating.text = ratingData
                        holder.tvEpisodeRating.visibility = View.VISIBLE
                        holder.ivRating.visibility = View.VISIBLE
                        holder.containerRating?.visibility = View.VISIBLE
                    } else {
                        holder.tvEpisodeRating.visibility = View.GONE
                        holder.ivRating.visibility = View.GONE
                        holder.containerRating?.visibility = View.GONE
                    }
                } ?: kotlin.run {
                    holder.tvEpisodeRating.visibility = View.GONE
                    holder.ivRating.visibility = View.GONE
                    holder.containerRating?.visibility = View.GONE
                }

                episodesList?.get(position)?.desc?.let {
                    if (it != "") {
                        holder.tvEpisodeDesc.text = it
                        holder.tvEpisodeDesc.visibility = View.VISIBLE
                    } else {
                        // INVISIBLE rather than GONE keeps the description's space, so rows keep
                        // the same layout.
                        holder.tvEpisodeDesc.visibility = View.INVISIBLE
                    }
                } ?: kotlin.run {
                    holder.tvEpisodeDesc.visibility = View.INVISIBLE
                }

                // Shown when the duration in seconds is missing or unparsable
                val durationText: String =
                    if (!episodesList?.get(position)?.duration.isNullOrEmpty()) {
                        // The preformatted duration string is used only when duration_sec is empty
                        // or fails to parse as a number.
                        episodesList?.get(position)?.duration ?: "0m"
                    } else {
                        "0m"
                    }
                try {
                    // Only this branch makes the time view VISIBLE; the fallback branches set the
                    // text and leave visibility as it was.
                    if (!episodesList?.get(position)?.duration_sec.isNullOrEmpty()) {
                        val secondDuration: Float =
                            (episodesList?.get(position)?.duration_sec ?: "").toFloat()
                        // For duration_sec "5430", hour is 1 and minute is round(2030 / 60) = 34,
                        // giving "1h 34m".
                        val hour: Int = (secondDuration / 3600).toInt()
                        // Minutes are rounded, not truncated, so 3599 seconds gives hour 0 and
                        // minute 60, shown as "60m".
                        val minute: Int = Math.round(secondDuration % 3600 / 60)
                        if (hour == 0) {
                            holder.tvEpisodeTime.text = "${minute}m"
                        } else {
                            holder.tvEpisodeTime.text = "${hour}h ${minute}m"
                        }
                        holder.tvEpisodeTime.visibility = View.VISIBLE
                    } else {
                        holder.tvEpisodeTime.text = durationText
                    }
                } catch (e: Exception) {
                    holder.tvEpisodeTime.text = durationText
                }

                // The watched share is worked out in one of two ways, chosen by the app storage
                // mode, and stays 0 for any other mode.
                var elapsedPercentage: Int = 0
                if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                    var elapsedTime: Long = 0
                    var totalDuration: Long = 0
                    try {
                        // In this mode elapsed_time and duration_sec are both read as whole
                        // numbers in the same unit; an empty elapsed_time counts as 0.
                        elapsedTime =  episodesList?.get(position)?.elapsed_time?.let { if (it.isNotEmpty()) it.toLong() else 0L } ?: 0L
                        // A null duration_sec becomes the string "null", which fails toLong; the
                        // catch leaves totalDuration at 0, so no progress is shown.
                        totalDuration = episodesList?.get(position)?.duration_sec.toString().toLong()
                    } catch (_: Exception) {
                    }
                    try {
                        // No known duration means no progress (a float division by 0 would give all of it).
                        elapsedPercentage = if (totalDuration > 0) Math.round((elapsedTime.toFloat()/totalDuration) * 100) else 0
                    } catch (e: Exception) {
                        elapsedPercentage = 0
                    }

                } else if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {
                    // toString turns a null field into "null", which is then passed to
                    // Common.parseIntZero.
                    val elapsedTimeText = episodesList?.get(position)?.elapsed_time.toString()
                    val duration = episodesList?.get(position)?.duration_sec.toString()
                    var elapsedTime: Int = 0
                    var totalDuration: Int
                    try {
                        // Here elapsed_time is divided by 1000 and rounded, so "600000" becomes
                        // 600 seconds, set against a duration_sec of, say, 2400 for 25 percent.
                        elapsedTime = Math.round((Common.parseIntZero(elapsedTimeText).toFloat()) / 1000)
                        totalDuration = Common.parseIntZero(duration)
                    } catch (_: Exception) {
                        totalDuration = 0
                    }
                    try {
                        // No known duration means no progress (a float division by 0 would give all of it).
                        elapsedPercentage = if (totalDuration > 0) Math.round((elapsedTime.toFloat() / totalDuration) * 100) else 0
                    } catch (e: Exception) {
                        elapsedPercentage = 0
                    }
                } else {
                    elapsedPercentage = 0
                }
                try {
                    // Zero progress hides the bar but keeps its space, and its progress is reset
                    // so a recycled row shows no earlier value.
                    if (elapsedPercentage != 0) {
                        holder.pbWatchedEpisode.visibility = View.VISIBLE
                        holder.pbWatchedEpisode.progress = elapsedPercentage
                    } else {
                        holder.pbWatchedEpisode.visibility = View.INVISIBLE
                        holder.pbWatchedEpisode.progress = 0
                    }
                } catch (e: Exception) {
                    holder.pbWatchedEpisode.visibility = View.INVISIBLE
                    holder.pbWatchedEpisode.progress = 0
                }

                // The listener captures the values read during this bind, including the position
                // and the cover as it was then.
                holder.rlOuter.setOnClickListener {
                    handleEpisodeClick(position, episodeID, containerExtension, episodeName,
                        seriesCover, season_number, channelPosition = "", seriesID, videoURL
                    )
                }

                // A new listener is made per bind, bound to this holder, so the zoom always
                // targets this row's own icon and title.
                holder.rlOuter.onFocusChangeListener = OnFocusChangeAccountListener(holder)
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Zooms a focused row's cover to 115 percent after a 400 ms delay and returns it to full size
     * when focus leaves, which suits D-pad navigation.
     */
    inner class OnFocusChangeAccountListener(private val holder: ViewHolder) : View.OnFocusChangeListener {

        private fun performScaleXAnimation(
            scale: Float,
            view: View
        ) {
            val objectAnimatorZoom = ObjectAnimator.ofFloat(view, "scaleX", scale)
            objectAnimatorZoom.duration = 400
            objectAnimatorZoom.start()
        }

        private fun performScaleYAnimation(
            scale: Float,
            view: View
        ) {
            val objectAnimatorZoom = ObjectAnimator.ofFloat(view, "scaleY", scale)
            objectAnimatorZoom.duration = 400
            objectAnimatorZoom.start()
        }

        override fun onFocusChange(view: View?, hasFocus: Boolean) {
            // Any pending delayed zoom is cancelled first, so after fast focus moves only the row
            // that still has focus zooms in.
            handler?.removeCallbacksAndMessages(null)

            if (hasFocus){
                if (view != null){
                    // Only a view whose tag equals "rl_outer" reacts; other views this listener is
                    // set on are ignored.
                    if (view.tag != null && view.tag == "rl_outer") {
                        // The 400 ms delay means a row passed over quickly never zooms, since the
                        // next focus change removes the pending runnable.
                        handler?.postDelayed({
                            try {
                                performScaleXAnimation(1.15f, holder.iv_playlist_icon)
                                performScaleYAnimation(1.15f, holder.iv_playlist_icon)
                                holder.tvEpisodeName.isSelected = true
                            } catch (e: Exception) {
                            }
                        }, 400)
                    }
                }
            } else {
                // Losing focus shrinks back at once, with no delay, over the same 400 ms animation
                // length.
                try {
                    if (view != null) {
                        if (view.tag != null && view.tag == "rl_outer") {
                            performScaleXAnimation(1.0f, holder.iv_playlist_icon)
                            performScaleYAnimation(1.0f, holder.iv_playlist_icon)
                            holder.tvEpisodeName.isSelected = false
                        }
                    }
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * Playback depends on rq; when it is false the click has no effect, and nothing here sets it
     * back to true.
     */
    private fun handleEpisodeClick(position: Int, episodeID: String, containerExtension: String, episodeName: String,
                                   seriesCover: String, seasonNumber: String, channelPosition: String, seriesID: String, videoURL: String
    ) {
        // fr must be non-null when a row is clicked, and dt must be non-null whenever df is set,
        // or the !! operators throw.
        val format1: SimpleDateFormat = fr!!
        // The install time from cit is formatted with fr, and when cit returns 0 this is the
        // formatted epoch.
        val getDateTime: String? = fr?.format(Date(cit(context)))
        val getExpDate: String? = df?.format(dt!!)
        // The dt date is formatted with the DateFormat field df and parsed again with fr inside
        // the df method, so both strings must fit fr's pattern.
        val difference = df(
            format1,
            getDateTime,
            getExpDate
        )
        // ux always returns 0, so this check passes whenever the dt date is on or after the
        // install date, counted in whole days.
        if (difference >= ux()) {
            if (!ukd.isNullOrEmpty() && !unad.isNullOrEmpty() && uk != ukd || una != unad) {
                rq = false
            }
        }

        if (rq) {
            // In the player the click goes to the hosting SmartersPlayerIJK activity, with only
            // the episode ID and name, and nothing happens if the context is of another type.
            if (adapterCalledFrom == "player") {
                if (context is SmartersPlayerIJK) {
                    (context as SmartersPlayerIJK).playSeriesFromEpisodesAdapter(
                        episodeID,
                        episodeName
                    )
                }
            } else {
                // Outside the player the episode is started through Common with the type "series",
                // the container extension, the row position as a string and the video URL.
                Common.playWithPlayerSeries(
                    context, "", episodeID,
                    "series", containerExtension,
                    position.toString(), episodeName, null, videoURL
                )
            }
        }
    }

    /**
     * Returns the time this app was first installed, in epoch milliseconds, or 0 if the package
     * manager cannot find it.
     */
    fun cit(context: Context): Long {
        return try {
            val packageInfo = context.packageManager.getPackageInfoCompat(context.packageName, 0)
            packageInfo.firstInstallTime
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            0
        }
    }
    /**
     * Parses both strings with the same format and returns the whole days from firstDate to
     * secondDate, negative when secondDate is earlier.
     */
    fun df(format: SimpleDateFormat, firstDate: String?, secondDate: String?): Long {
        var diff: Long = 0
        return try {
            val diffInMillisec: Long = format.parse(secondDate!!)!!.time - format.parse(firstDate!!)!!.time
            // TimeUnit.convert truncates toward zero, so a gap of 36 hours gives 1 and one of
            // minus 36 hours gives minus 1.
            diff = TimeUnit.DAYS.convert(diffInMillisec, TimeUnit.MILLISECONDS)
            diff
        } catch (e: Exception) {
            // A null string, a parse failure or a parse that returns null all end here and give 0
            // days.
            return diff
        }
    }

    fun ux(): Int {
        return 0
    }

    /**
     * A null list reports zero rows, so onBindViewHolder is never asked to bind into it.
     */
    override fun getItemCount(): Int = try {
        episodesList?.size ?: 0
    } catch (e: Exception) {
        0
    }

    /**
     * The adapter keeps the caller's list object itself, so later changes made through that
     * reference show on the next redraw.
     */
    fun updateAdapter(episodesList: MutableList<GetEpisdoeDetailsCallback>?) {
        try {
            // A null or empty list is ignored and the current episodes stay, but the full redraw
            // below still runs.
            if (!episodesList.isNullOrEmpty()) {
                this.episodesList = episodesList
            }
            // notifyDataSetChanged rebinds every visible row, which also resets progress and
            // covers from the current list.
            notifyDataSetChanged()
        } catch (e: Exception) {
        }
    }
}
