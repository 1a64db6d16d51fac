/*
 * Feeds a RecyclerView slider of recent movies and series, binding each RecentMoviesInfoModel's
 * name, description, rating and backdrop into a card. Cards whose categoryID appears in
 * AppConst.adultCategoryIDList show a lock, and a click on them goes through
 * Common.showPasswordDialog with this adapter as the callback, so the saved selection is replayed
 * on submit. Focus enlarges a card and, when AppConst.useColorPickerEffect is on, samples the
 * loaded poster with Palette and fades posterBGColorPalleteView to its dominant colour. Every
 * accepted click ends in proceedToInfoActivity, which picks the movie or series info screen from
 * the item type and writes shared state into AppConst and Common before starting it.
 */
package com.lorvira.sunsetiptvbox.adapter

import coil.Coil
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult
import coil.size.Scale
import androidx.palette.graphics.Palette

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.RecyclerView

import com.lorvira.sunsetiptvbox.R
import com.lorvira.sunsetiptvbox.activity.DashboardTVActivity
import com.lorvira.sunsetiptvbox.activity.MoviesInfoActivity
import com.lorvira.sunsetiptvbox.activity.SeriesInfoActivity
import com.lorvira.sunsetiptvbox.callback.CustomKeyboardCallbackListener
import com.lorvira.sunsetiptvbox.database.LiveStreamDBHandler
import com.lorvira.sunsetiptvbox.model.LiveStreamsDBModel
import com.lorvira.sunsetiptvbox.model.RecentMoviesInfoModel
import com.lorvira.sunsetiptvbox.utils.AppConst
import com.lorvira.sunsetiptvbox.utils.Common

import java.util.ArrayList

/**
 * The adapter keeps the caller's list object as sliderImages, and updateDataSet clears and refills
 * that same object, so any other holder of the list sees the change.
 */
class MoviesSliderAdapter(
    val context: Context, val sliderImages: ArrayList<RecentMoviesInfoModel>,
    val posterBGColorPalleteView: View, val type: String,private val liveStreamDBHandler: LiveStreamDBHandler?,
    private val lifecycleScope: LifecycleCoroutineScope
) : RecyclerView.Adapter<MoviesSliderAdapter.ViewHolder>(),CustomKeyboardCallbackListener {
    /**
     * Runs the delayed bitmap sampling; it is separate from handler so each stage can be cleared
     * on every focus change.
     */
    private val handlerGetBitmap = Handler(Looper.getMainLooper())

    /**
     * Runs the colour fade once Palette has finished generating.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * These three fields hold only the most recent click across all cards, because one
     * adapter-wide password callback must replay it later.
     */
    private var selectedPosition = 0
    private var selectedStreamType = ""
    private var selectedStreamID = ""

    /**
     * Every branch below sets the lock and shadow visibility explicitly, because recycled holders
     * still carry the previous item's state.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Stays false when the adult list is empty, so nothing is locked in that case.
        var isStreamBlocked=false
        if (AppConst.adultCategoryIDList.isNotEmpty()) {
            var isAdult=""
            // return@forEach only skips to the next element, but the result is the same because
            // isAdult can only ever change to "true".
            AppConst.adultCategoryIDList.forEach {
                if (it?.categoryID==sliderImages[position].categoryID){
                    isAdult="true"
                    return@forEach
                }
            }
            if (isAdult=="true"){
                holder.shadowTop?.visibility = View.VISIBLE
                holder.lockIcon?.visibility = View.VISIBLE
                isStreamBlocked = true
            }else{
                isStreamBlocked = false
                holder.shadowTop?.visibility = View.GONE
                holder.lockIcon?.visibility = View.GONE

            }

        }else{
            holder.shadowTop?.visibility = View.GONE
            holder.lockIcon?.visibility = View.GONE
        }

        // A null streamID becomes an empty string so the click lambda always captures a non-null
        // value.
        val streamID = sliderImages[position].streamID ?: ""
        val backdropPath = sliderImages[position].backdropPath
        holder.tvMovieName.text = sliderImages[position].name
        holder.tvMovieDesc.text = sliderImages[position].description
        try {
            // Null, "" and "0" hide the rating. A single character gets ".0" appended, so "7"
            // shows as "7.0". "7.5" shows unchanged, and "0.0" has length 3, so it is shown as is.
            if (sliderImages[position].rating != null && !sliderImages[position].rating.equals("") && sliderImages[position].rating != "0") {
                if (sliderImages[position].rating?.length == 1) {
                    holder.tvRating.text = sliderImages[position].rating + ".0"
                } else {
                    holder.tvRating.text = sliderImages[position].rating
                }
                holder.tvRating.visibility = View.VISIBLE
            } else {
                holder.tvRating.visibility = View.GONE
            }
        } catch (_: Exception) {
        }
        // Any failure while building the request leaves the ImageView with whatever it showed
        // before.
        try {
                val imageLoader = Coil.imageLoader(holder.iv_playlist_icon.context)
                val request = ImageRequest.Builder(holder.iv_playlist_icon.context)
                    .data(backdropPath)
                    .target(holder.iv_playlist_icon)
                // The same drawable serves as the placeholder while loading, on error, and as the
                // fallback when backdropPath is null.
                request.placeholder(R.drawable.bg_poster_loading_failed)
                    .error(R.drawable.bg_poster_loading_failed)
                    .fallback(R.drawable.bg_poster_loading_failed)
                    .scale(Scale.FILL)
                request.crossfade(750)
                // This keeps the result a software bitmap, so the view's drawing cache, which
                // Palette reads on focus, can be rendered from it.
                request.allowHardware(false)
                request.allowConversionToBitmap(true)
                request.listener(object : ImageRequest.Listener {
                    override fun onError(request: ImageRequest, result: ErrorResult) {
                        super.onError(request, result)
                    }

                    override fun onSuccess(request: ImageRequest, result: SuccessResult) {
                        super.onSuccess(request, result)
                    }
                })
                // Loads asynchronously. Focus sampling reads whatever the view shows at that
                // moment, which may still be the placeholder.
                imageLoader.enqueue(request.build())

        } catch (_: Exception) {
        }

        // streamID, position and isStreamBlocked are captured at bind time. Blocked items go through the
        // password dialog instead of opening the info screen directly.
        holder.rlOuter.setOnClickListener {
            selectedStreamID = streamID
            selectedPosition = position
            selectedStreamType = sliderImages[selectedPosition].type ?: ""
            if (!isStreamBlocked){
                proceedToInfoActivity(selectedPosition, selectedStreamID, selectedStreamType)
            }else{
                showPasswordDialog()
            }
        }
        // A new listener is made on every bind, always with index 0, and it is the value passed to
        // zoomInCategoriesTitle.
        holder.rlOuter.onFocusChangeListener =
            OnFocusChangeAccountListener(holder, 0, 0)
    }

    /**
     * attachToRoot is false because RecyclerView adds the item view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.movies_slider, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return sliderImages.size
    }


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var iv_playlist_icon: ImageView = itemView.findViewById(R.id.iv_playlist_icon)
        var rlOuter: ConstraintLayout = itemView.findViewById(R.id.rl_outer)
        var cardView: CardView = itemView.findViewById(R.id.cardView)
        var tvMovieName: TextView = itemView.findViewById(R.id.tv_movie_name)
        var tvMovieDesc: TextView = itemView.findViewById(R.id.tv_movie_desc)

        var tvRating: TextView = itemView.findViewById(R.id.tv_rating)
        /**
         * shadowTop and lockIcon are nullable and accessed with ?. so a layout without these ids
         * still binds.
         */
        var shadowTop: View? = itemView.findViewById(R.id.shadow_top)
        var lockIcon: ImageView? = itemView.findViewById(R.id.iv_lock_icon)
    }
    /**
     * Caches the holder's views once so focus callbacks do not look them up again; the scale
     * animations act on the outer rlOuter container.
     */
    inner class OnFocusChangeAccountListener(
        viewHolder: ViewHolder,
        private val index: Int,
        private val positionItems: Int
    ) :
        View.OnFocusChangeListener {
        private val view: View
        private val tvMovieName: TextView
        private val cardView: CardView
        private val iv_playlist_icon: ImageView



        init {
            view = viewHolder.rlOuter
            tvMovieName = viewHolder.tvMovieName
            cardView = viewHolder.cardView
            iv_playlist_icon = viewHolder.iv_playlist_icon
        }

        override fun onFocusChange(v: View, hasFocus: Boolean) {
            // drop any pending colour updates from an earlier focus change
            try {
                // Both handlers belong to the adapter, not the card, so moving focus also cancels
                // a sample or fade still pending from the previously focused card.
                handler.removeCallbacksAndMessages(null)
            } catch (e: Exception) {
            }
            try {
                handlerGetBitmap.removeCallbacksAndMessages(null)
            } catch (e: Exception) {
            }

            if (hasFocus) {

                // 1.05 enlarges the card by 5% on each axis.
                val scaleSize = 1.05f
                performScaleXAnimation(scaleSize)
                performScaleYAnimation(scaleSize)
                if (context is DashboardTVActivity) {
                    (context as DashboardTVActivity).zoomInCategoriesTitle(index)
                }
                if (AppConst.useColorPickerEffect) {
                    // Timing is 300 ms after focus, then asynchronous Palette generation, then 200
                    // ms more, then a 1000 ms fade. A card must keep focus for at least 500 ms
                    // plus generation time before the fade starts.
                    handlerGetBitmap.postDelayed({
                        iv_playlist_icon.isDrawingCacheEnabled = true
                        val bitmap = iv_playlist_icon.drawingCache
                        try {
                            Palette.from(bitmap).generate { palette ->
                                handler.postDelayed({
                                    try {
                                        var colorFrom = Color.TRANSPARENT
                                        val background = posterBGColorPalleteView.background
                                        // The fade starts from the view's current solid colour, or
                                        // from transparent when the background is not a
                                        // ColorDrawable, for example on the first fade.
                                        if (background is ColorDrawable) colorFrom = background.color
                                        // 1 is the colour getDominantColor returns when the
                                        // palette has no dominant swatch.
                                        val colorTo = palette!!.getDominantColor(1)
                                        // ArgbEvaluator interpolates each ARGB channel separately
                                        // while the animator calls setBackgroundColor on the view.
                                        val colorAnimation = ObjectAnimator.ofObject(
                                            posterBGColorPalleteView,
                                            "backgroundColor",
                                            ArgbEvaluator(),
                                            colorFrom,
                                            colorTo
                                        )
                                        colorAnimation.duration = 1000 // milliseconds
                                        colorAnimation.start()
                                    } catch (_: Exception) {
                                    }
                                }, 200)
                            }
                        } catch (_: Exception) {
                        }
                    }, 300)
                }
            } else {
                // The single-value animators start from the view's current scale, so losing focus
                // partway through the enlarge shrinks the card from wherever it reached.
                val scaleSize = 1f
                performScaleXAnimation(scaleSize)
                performScaleYAnimation(scaleSize)
            }
        }

        /**
         * Animates scaleY from its current value to scaleSize over 300 ms. It is always called
         * together with performScaleXAnimation so the card scales evenly.
         */
        private fun performScaleYAnimation(scaleSize: Float) {
            val scaleX = ObjectAnimator.ofFloat(
                view,
                "scaleY",
                scaleSize
            )
            scaleX.duration = 300
            scaleX.start()
        }
        private fun performScaleYAnimationShadow(scaleSize: Float) {
        }

        private fun performScaleXAnimationShadow(scaleSize: Float) {
        }

        /**
         * X counterpart of performScaleYAnimation, with the same 300 ms duration, so both axes
         * finish together.
         */
        private fun performScaleXAnimation(scaleSize: Float) {
            val scaleX = ObjectAnimator.ofFloat(
                view,
                "scaleX",
                scaleSize
            )
            scaleX.duration = 300
            scaleX.start()
        }

        /**
         * Only a true argument animates, fading the outer view to alpha 0.6 over 200 ms; false
         * does nothing.
         */
        private fun performAlphaAnimation(alphaValue: Boolean) {
            if (alphaValue) {
                val alpha = if (alphaValue) 0.6f else 0.5f
                val scaleX = ObjectAnimator.ofFloat(
                    view,
                    "alpha", alpha
                )
                scaleX.duration = 200
                scaleX.start()
            }
        }
    }

    /**
     * The types "movies", "vod" and "movie" open MoviesInfoActivity. Any other value, including
     * the empty string produced from a null type, opens SeriesInfoActivity.
     */
    private fun proceedToInfoActivity(position: Int, streamID: String, streamType: String) {
        if (streamType == "movies" || streamType == "vod"|| streamType=="movie") {
            // These are set before the activity starts, so the movies fragment can tell on resume
            // that it came from the slider and which category to refresh.
            AppConst.moviesFragmentResumedFrom = "slider"
            AppConst.moviesCategoryIDToNotify = sliderImages[position].categoryID ?: ""
            // Builds a one-item vodList in Common from the slider entry, in addition to the intent
            // extras.
            val moviesStream = LiveStreamsDBModel()
            moviesStream.name = sliderImages[position].name
            moviesStream.streamIcon = sliderImages[position].cover
            moviesStream.streamId = sliderImages[position].streamID
            moviesStream.streamType = sliderImages[position].type
            moviesStream.contaiinerExtension = sliderImages[position].containerExtension
            moviesStream.categoryId = sliderImages[position].categoryID
            moviesStream.num = sliderImages[position].num.toString()
            moviesStream.url = sliderImages[position].url
            moviesStream.links = sliderImages[position].url
            moviesStream.ratingFromTen = sliderImages[position].rating
            val vodList = ArrayList<LiveStreamsDBModel>()
            vodList.add(moviesStream)
            Common.vodList = vodList
            val intent = Intent(context, MoviesInfoActivity::class.java)
            intent.putExtra("calledFrom", "moviesSlider")
            intent.putExtra("cover", sliderImages[position].cover)
            intent.putExtra("title", sliderImages[position].name)
            intent.putExtra("streamID", sliderImages[position].streamID)
            intent.putExtra("streamType", sliderImages[position].type)
            intent.putExtra("containerExtension", sliderImages[position].containerExtension)
            intent.putExtra("categoryID", sliderImages[position].categoryID)
            intent.putExtra("num", sliderImages[position].num.toString())
            intent.putExtra("url", sliderImages[position].url)
            intent.putExtra("movieRating", sliderImages[position].rating)
            intent.putExtra("tmdbID", sliderImages[position].tmdbID)
            intent.putExtra("isAdult", sliderImages[position].isAdult)
            intent.putExtra("genre", sliderImages[position].genre)
            intent.putExtra("url", sliderImages[position].url)
            intent.putExtra("movieRating", sliderImages[position].rating)
            context.startActivity(intent)
        }
        else {
            // Series counterpart: it records the slider origin and category for the series
            // fragment, then passes the item fields as extras.
            AppConst.seriesFragmentResumedFrom = "slider"
            AppConst.seriesCategoryIDToNotify = sliderImages[position].categoryID ?: ""
            val intent = Intent(context, SeriesInfoActivity::class.java)
            intent.putExtra("calledFrom", "seriesSlider")
            intent.putExtra("num", sliderImages[position].num.toString())
            intent.putExtra("name", sliderImages[position].name)
            intent.putExtra("streamType", sliderImages[position].type)
            intent.putExtra("seriesID", sliderImages[position].streamID)
            intent.putExtra("cover", sliderImages[position].cover)
            intent.putExtra("plot", sliderImages[position].description)
            intent.putExtra("cast", sliderImages[position].cast)
            intent.putExtra("director", sliderImages[position].director)
            intent.putExtra("genre", sliderImages[position].genre)
            intent.putExtra("releaseDate", sliderImages[position].releaseDate)
            intent.putExtra("lastModified", sliderImages[position].lastModified)
            intent.putExtra("rating", sliderImages[position].rating)
            intent.putExtra("categoryID", sliderImages[position].categoryID)
            intent.putExtra("youtubeTrailer", sliderImages[position].youtubeTrailer)
            intent.putExtra("backdrop", sliderImages[position].backdropPath)
            context.startActivity(intent)
        }
    }
    /**
     * This passes the adapter as the listener, so the dialog's submit and cancel arrive in
     * onSubmitButtonPressed and onCancelButtonPressed, and lifecycleScope is handed through for
     * the dialog's work.
     */
    private fun showPasswordDialog() {
        Common.showPasswordDialog(context, this, lifecycleScope)
    }
    override fun onSubmitButtonPressed() {
        // Resumes the click saved in selectedPosition, selectedStreamID and selectedStreamType
        // once the password is accepted.
        proceedToInfoActivity(selectedPosition, selectedStreamID, selectedStreamType)

    }

    /**
     * Cancelling leaves the saved selection untouched, and the next click overwrites it.
     */
    override fun onCancelButtonPressed() {
    }

    /**
     * The incoming items are copied before sliderImages is cleared, so passing sliderImages itself
     * still works instead of emptying the list. If anything throws, the old data stays shown, and
     * on success notifyDataSetChanged rebinds every card.
     */
    fun updateDataSet(list: ArrayList<RecentMoviesInfoModel>) {
        try {
            val newSlidersList = ArrayList<RecentMoviesInfoModel>()
            newSlidersList.addAll(list)
            sliderImages.clear()
            sliderImages.addAll(newSlidersList)
            notifyDataSetChanged()
        } catch (_: Exception) {
        }
    }

}
