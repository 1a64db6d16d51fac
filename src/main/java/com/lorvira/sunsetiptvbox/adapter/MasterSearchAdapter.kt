/*
 * Binds search results for live channels, movies and series into poster rows, and drives each
 * row's focus lift, its long-press favourites popup and its route into a player or info screen.
 * onBindViewHolder compares the row's category with AppConst.adultCategoryIDList, loads or
 * withholds the poster with Coil, and wires click, long-click and focus listeners that capture the
 * bound position. A click on a blocked row records selectedPosition and opens a password dialog;
 * that dialog's submit callback, onSubmitButtonPressed, continues through proceedToInfoActivity.
 * Favourite state comes from the in-memory AppConst lists in Firebase mode, or from local-database
 * helpers run in lifecycleScope in local mode. Changes go to a Firebase node under the dashboard's
 * ref, to liveStreamDBHandler, or to coroutine helpers. The popup views and the selected* fields
 * are single adapter fields, so only the most recently opened popup is tracked, and
 * updateFavoriteStatusInPopUpWindow refreshes that one.
 */
package com.lorvira.sunsetiptvbox.adapter

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.TableLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.RecyclerView
import coil.Coil
import coil.request.ImageRequest
import coil.size.Scale
import coil.util.CoilUtils
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.lorvira.sunsetiptvbox.R
import com.lorvira.sunsetiptvbox.activity.DashboardTVActivity
import com.lorvira.sunsetiptvbox.activity.LiveTVChannelPlayerActivityIJK
import com.lorvira.sunsetiptvbox.activity.MoviesInfoActivity
import com.lorvira.sunsetiptvbox.activity.SeriesInfoActivity
import com.lorvira.sunsetiptvbox.callback.CustomKeyboardCallbackListener
import com.lorvira.sunsetiptvbox.database.LiveStreamDBHandler
import com.lorvira.sunsetiptvbox.model.FavouriteDBModel
import com.lorvira.sunsetiptvbox.model.LiveStreamsDBModel
import com.lorvira.sunsetiptvbox.model.SearchMoviesSeriesModelClass
import com.lorvira.sunsetiptvbox.utils.AppConst
import com.lorvira.sunsetiptvbox.utils.Common
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Adapter over a nullable list held by the caller; a null searchList shows no rows. It is also the
 * CustomKeyboardCallbackListener that Common.showPasswordDialog receives, so the dialog's submit
 * and cancel come back to this object. The UI work and launched coroutines here run on the main
 * thread or in lifecycleScope on Dispatchers.Main. The only explicit switch to Dispatchers.IO is
 * the local favourite-list reads in updateFavoriteStatusInPopUpWindow.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION", "UNUSED_EXPRESSION")
class MasterSearchAdapter(internal val context: Context, internal val searchList: ArrayList<SearchMoviesSeriesModelClass>?, private val lifecycleScope: LifecycleCoroutineScope, internal val liveStreamDBHandler: LiveStreamDBHandler?, val type: String, val rq: Boolean) :
    RecyclerView.Adapter<MasterSearchAdapter.ViewHolder>(), CustomKeyboardCallbackListener {

    /**
     * The long-press popup created most recently. Each long press replaces it, and the
     * add-to-favourite click, the view-details click and updateFavoriteStatusInPopUpWindow all act
     * on this reference.
     */
    private var popupWindow: PopupWindow? = null
    /**
     * The full-EPG popup created most recently; each call to showFullEPGDialog replaces the
     * reference.
     */
    private var popupWindowEPG: PopupWindow? = null
    /**
     * Icon and label views of the current popup, kept as fields so that
     * OnFocusChangeAccountListenerPopup can recolour them and the favourite-status code can
     * relabel them. tv_add_to_fav is internal, so other code in the module can also reach it.
     */
    private var iv_add_to_fav: ImageView? = null
    internal var tv_add_to_fav: TextView? = null
    /**
     * Details icon and label of the current popup; for live rows the label is switched to the
     * full-EPG text.
     */
    private var iv_view_details: ImageView? = null
    private var tv_view_details: TextView? = null
    /**
     * Both handlers post to the main looper and every row's focus listener shares them. Any focus
     * change clears both queues, so a lift or title selection queued for a row that has already
     * lost focus never runs.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())
    /**
     * Carries the 300 ms delayed lift; handler carries the title selection that is posted from
     * inside that lift.
     */
    private val handlerGetBitmap: Handler = Handler(Looper.getMainLooper())
    /**
     * Holds "add" or "remove" after a status check, and the popup's add-to-favourite click
     * branches on it, so the check has to run before that click. It starts empty, and the click
     * handler treats that the same as "add".
     */
    internal var addOrRemoveFavorite: String = ""
    /**
     * Type, stream ID and category of the row last long-pressed or opened.
     * updateFavoriteStatusInPopUpWindow reads the type and ID to choose which favourites list to
     * search.
     */
    private var selectedStreamType: String = ""
    internal var selectedStreamID: String = ""
    internal var selectedCategoryID: String = ""
    /**
     * The row the password dialog opens on submit. It is set before each showPasswordDialog call
     * and read by onSubmitButtonPressed, and starts at -1 until a blocked row is chosen.
     */
    private var selectedPosition: Int = -1

    @SuppressLint("RecyclerView")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Stays false when the adult list is empty. The click and long-click lambdas below capture
        // it, so it keeps the bind-time state until the row is rebound.
        var isStreamBlocked = false
        // -1 is RecyclerView's value for no position; any other position is read from searchList.
        if (position != -1) {

            // Each stage has its own try, so a failure in the adult check leaves isStreamBlocked
            // false and the rest of binding still runs.
            try {
                if (AppConst.adultCategoryIDList.isNotEmpty()) {
                    // Gets one marker per adult category checked, up to the first match, so it
                    // holds "block" only if the row's categoryID equals one of them. Example:
                    // adult IDs [3, 9, 14] and a row in category 9 give ["unblock", "block"], so
                    // the row is blocked.
                    val streamAdultStatusList: ArrayList<String> = ArrayList<String>()
                    for (i in 0 until AppConst.adultCategoryIDList.size) {
                        if (AppConst.adultCategoryIDList[i]?.categoryID == searchList?.get(position)?.categoryID) {
                            streamAdultStatusList.add("block")
                            break
                        } else {
                            streamAdultStatusList.add("unblock")
                        }
                    }

                    // Shadow and lock visibility are set in every branch because a recycled holder
                    // keeps whatever the previous item left.
                    if (streamAdultStatusList.contains("block")) {
                        isStreamBlocked = true
                        holder.shadowTop?.visibility = View.VISIBLE
                        holder.containerLock?.visibility = View.VISIBLE
                    } else {
                        isStreamBlocked = false
                        holder.shadowTop?.visibility = View.GONE
                        holder.containerLock?.visibility = View.GONE
                    }
                } else {
                    isStreamBlocked = false
                    holder.shadowTop?.visibility = View.GONE
                    holder.containerLock?.visibility = View.GONE
                }
            } catch (_: Exception) {
            }

            try {
                val coverUrl = searchList?.get(position)?.cover
                // The main title is always set. The secondary title is cleared and hidden for
                // blocked rows and filled for the others.
                holder.tvMovieName.text = searchList?.get(position)?.name

                if (isStreamBlocked) {
                    holder.tvMovieNameSecondary?.text = ""
                    holder.tvMovieNameSecondary?.visibility = View.GONE
                } else {
                    holder.tvMovieNameSecondary?.text = searchList?.get(position)?.name
                    holder.tvMovieNameSecondary?.visibility = View.VISIBLE
                }

                // A missing ID becomes an empty string, and the favourite checks and the password
                // path compare that value.
                val streamID = searchList?.get(position)?.streamID ?: ""

                try {
                    // A one-character rating gets a decimal: "7" shows as "7.0" and "7.5" shows
                    // unchanged. Null, empty and "0" all hide the rating view.
                    if (searchList?.get(position)?.rating != null && !searchList?.get(position)?.rating.isNullOrEmpty()) {
                        if (searchList?.get(position)?.rating != "0") {
                            if (searchList?.get(position)?.rating?.length == 1) {
                                holder.tvMovieRating?.text = "${searchList?.get(position)?.rating}.0"
                            } else {
                                holder.tvMovieRating?.text = searchList?.get(position)?.rating
                            }

                            holder.tvMovieRating?.visibility = View.VISIBLE
                        } else {
                            holder.tvMovieRating?.visibility = View.GONE
                        }
                    } else {
                        holder.tvMovieRating?.visibility = View.GONE
                    }
                } catch (_: Exception) {
                }

                // Live and created_live rows show the channel image, scaled with FIT. Every other
                // type shows the poster image, scaled with FILL. Only one of the two is visible in
                // a row.
                if (searchList?.get(position)?.type == "live" || searchList?.get(position)?.type == "created_live") {
                    holder.iv_playlist_icon.visibility = View.GONE
                    holder.iv_channel_icon.visibility = View.VISIBLE

                    try {
                        if (!isStreamBlocked) {
                            holder.iv_channel_icon.let { imageView ->
                                val imageLoader = Coil.imageLoader(imageView.context)
                                val request = ImageRequest.Builder(imageView.context).data(coverUrl).target(imageView)
                                // Error, placeholder and fallback share one drawable, so a null
                                // cover and a failed load look the same as a load that is still
                                // running.
                                request.error(R.drawable.bg_poster_loading_failed)
                                request.placeholder(R.drawable.bg_poster_loading_failed)
                                request.fallback(R.drawable.bg_poster_loading_failed)
                                request.scale(Scale.FIT)
                                request.crossfade(750)
                                request.allowHardware(false)
                                request.allowConversionToBitmap(true)
                                // The listener gets this bind's blocked flag wrapped in a
                                // Ref.BooleanRef, plus the holder. enqueue returns at once and the
                                // image arrives later, after binding has finished.
                                request.listener(BindStreamBlockedChannelListener(kotlin.jvm.internal.Ref.BooleanRef().apply { element = isStreamBlocked }, holder))
                                imageLoader.enqueue(request.build())
                            }
                        } else {
                            // Blocked rows make no request, so their cover URL is not loaded while
                            // the lock is shown.
                            holder.tvMovieNameSecondary?.visibility = View.GONE
                            // A recycled row drops the poster and any load of the item it showed.
                            CoilUtils.dispose(holder.iv_channel_icon)
                            holder.iv_channel_icon.setImageResource(R.drawable.bg_poster_loading_failed)
                        }
                    } catch (_: Exception) {
                    }
                } else {
                    holder.iv_playlist_icon.visibility = View.VISIBLE
                    holder.iv_channel_icon.visibility = View.GONE

                    try {
                        if (!isStreamBlocked) {
                            holder.iv_playlist_icon.let { imageView ->
                                val imageLoader = Coil.imageLoader(imageView.context)
                                val request = ImageRequest.Builder(imageView.context).data(coverUrl).target(imageView)
                                request.error(R.drawable.bg_poster_loading_failed)
                                request.placeholder(R.drawable.bg_poster_loading_failed)
                                request.fallback(R.drawable.bg_poster_loading_failed)
                                // FILL crops the poster so it covers its frame, while the FIT used
                                // for channel logos keeps the whole image inside it.
                                request.scale(Scale.FILL)
                                request.crossfade(750)
                                request.allowHardware(false)
                                request.allowConversionToBitmap(true)
                                request.listener(BindStreamBlockedPlaylistListener(kotlin.jvm.internal.Ref.BooleanRef().apply { element = isStreamBlocked }, holder))
                                imageLoader.enqueue(request.build())
                            }
                        } else {
                            holder.tvMovieNameSecondary?.visibility = View.GONE
                            // A recycled row drops the poster and any load of the item it showed.
                            CoilUtils.dispose(holder.iv_playlist_icon)
                            holder.iv_playlist_icon.setImageResource(R.drawable.bg_poster_loading_failed)
                        }
                    } catch (_: Exception) {
                    }
                }

                // The type decides which favourites source is searched. Live types match streamId
                // in liveFavouritesList, "series" matches seriesID in seriesFavouritesList, and
                // any other type is checked as a movie.
                if (searchList?.get(position)?.type == "live" || searchList?.get(position)?.type == "created_live") {
                    try {
                        when (Common.getAppStoragePreferenceMode(context)) {
                            // Firebase mode answers from the in-memory list, so the heart icon
                            // shows whatever that list held at bind time.
                            AppConst.APP_STORAGE_PREF_MODE_FIREBASE -> {
                                var isAvailableInFavList = ""
                                for (item in AppConst.liveFavouritesList) {
                                    if (item.streamId == streamID) {
                                        isAvailableInFavList = "available"
                                        break
                                    }
                                }
                                if (isAvailableInFavList == "available") {
                                    holder.ivFavorite?.visibility = View.VISIBLE
                                } else {
                                    holder.ivFavorite?.visibility = View.GONE
                                }
                            }

                            // Local mode hands off to a coroutine. Anything it changes happens
                            // after binding returns, and the empty calledFrom marks the call as
                            // coming from a bind rather than a long press.
                            AppConst.APP_STORAGE_PREF_MODE_LOCAL -> {
                                checkFavoriteStatusFromLocalDB(streamID, searchList?.get(position)?.categoryID, searchList?.get(position)?.type, holder, "")
                            }
                        }
                    } catch (_: Exception) {
                    }
                } else if (searchList?.get(position)?.type == "series") {
                    try {
                        when (Common.getAppStoragePreferenceMode(context)) {
                            AppConst.APP_STORAGE_PREF_MODE_FIREBASE -> {
                                var isAvailableInFavList = ""
                                for (item in AppConst.seriesFavouritesList) {
                                    if (item.seriesID == streamID) {
                                        isAvailableInFavList = "available"
                                        break
                                    }
                                }
                                if (isAvailableInFavList == "available") {
                                    holder.ivFavorite?.visibility = View.VISIBLE
                                } else {
                                    holder.ivFavorite?.visibility = View.GONE
                                }
                            }

                            AppConst.APP_STORAGE_PREF_MODE_LOCAL -> {
                                // Series rows pass the fixed type "series", whatever the row's own
                                // type string.
                                checkFavoriteStatusFromLocalDB(streamID, searchList?.get(position)?.categoryID, "series", holder, "")
                            }
                        }
                    } catch (_: Exception) {
                    }
                } else {
                    try {
                        when (Common.getAppStoragePreferenceMode(context)) {
                            AppConst.APP_STORAGE_PREF_MODE_FIREBASE -> {
                                var isAvailableInFavList = ""
                                for (item in AppConst.movieFavouritesList) {
                                    if (item.streamId == streamID) {
                                        isAvailableInFavList = "available"
                                        break
                                    }
                                }
                                if (isAvailableInFavList == "available") {
                                    holder.ivFavorite?.visibility = View.VISIBLE
                                } else {
                                    holder.ivFavorite?.visibility = View.GONE
                                }
                            }

                            AppConst.APP_STORAGE_PREF_MODE_LOCAL -> {
                                // Any type other than live, created_live or series is checked as
                                // "vod".
                                checkFavoriteStatusFromLocalDB(streamID, searchList?.get(position)?.categoryID, "vod", holder, "")
                            }
                        }
                    } catch (_: Exception) {
                    }
                }

                // Unblocked rows open their player or info screen directly. Blocked rows record
                // stream, position and type, then wait for the password dialog to call
                // onSubmitButtonPressed.
                holder.rlOuter.setOnClickListener {
                    if (!isStreamBlocked) {
                        proceedToInfoActivity(position)
                    } else {
                        selectedStreamID = streamID
                        selectedPosition = position
                        selectedStreamType = searchList?.get(position)?.type ?: ""
                        showPasswordDialog()
                    }
                }

                // A long press records the row as the current selection, which
                // updateFavoriteStatusInPopUpWindow reads later, and then opens the favourites
                // popup.
                holder.rlOuter.setOnLongClickListener {

                    try {
                        selectedStreamType = searchList?.get(position)?.type ?: ""
                        selectedCategoryID = searchList?.get(position)?.categoryID ?: ""
                        selectedStreamID = searchList?.get(position)?.streamID ?: ""
                    } catch (_: Exception) {
                    }

                    // ADD TO FAV
                    try {
                        showAddToFavPopup(
                            streamID,
                            searchList?.get(position)?.categoryID,
                            position,
                            searchList?.get(position)?.cover,
                            searchList?.get(position)?.name,
                            holder,
                            searchList?.get(position)?.type,
                            isStreamBlocked,
                            searchList?.get(position)?.num
                        )
                    } catch (_: Exception) {
                    }

                    // Returning true consumes the long press, so no click is delivered after it.
                    true
                }

                // A new focus listener is made on each bind, tied to this holder's views and this
                // bind's position.
                holder.rlOuter.onFocusChangeListener =
                    OnFocusChangeAccountListener(holder, position, searchList?.get(position)?.type)
            } catch (_: Exception) {
            }
        }
    }

    /**
     * attachToRoot is false because RecyclerView attaches the row itself; the parent still
     * supplies the layout params.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.poster_sub, parent, false)
        )
    }

    /**
     * Looks up the row's views once per holder so that binding does no lookups; every binding step
     * above reads them from here.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var iv_playlist_icon: ImageView = itemView.findViewById(R.id.iv_playlist_icon)
        var iv_channel_icon: ImageView = itemView.findViewById(R.id.iv_channel_icon)
        var rlOuter: ConstraintLayout = itemView.findViewById(R.id.rl_outer)
        var cardView: CardView = itemView.findViewById(R.id.cardView)
        var tvMovieName: TextView = itemView.findViewById(R.id.tv_movie_name)
        var tvMovieNameSecondary: TextView? = itemView.findViewById<View>(R.id.tv_movie_name_secondary) as TextView
        var ivFavorite: ImageView? = itemView.findViewById<View>(R.id.iv_add_to_fav) as ImageView
        var shadowTop: View? = itemView.findViewById(R.id.shadow_top)
        var tvMovieRating: TextView? = itemView.findViewById<View>(R.id.tv_rating) as TextView
        var containerLock: LinearLayout? = itemView.findViewById(R.id.container_lock)
    }

    /**
     * A null list counts as empty.
     */
    override fun getItemCount(): Int {
        return searchList?.size ?: 0
    }

    /**
     * Lifts the focused poster after a delay and puts its title into the selected state; on focus
     * loss both are undone at once. It uses the enclosing adapter's handlers and context, so every
     * row's listener shares the same two queues.
     */
    inner class OnFocusChangeAccountListener(viewHolder: ViewHolder, private val itemIndex: Int?, private val streamType: String?) : View.OnFocusChangeListener {
        private val view: View = viewHolder.rlOuter
        private val tvMovieName: TextView = viewHolder.tvMovieName
        private val cardView: CardView = viewHolder.cardView
        private val iv_playlist_icon: ImageView = viewHolder.iv_playlist_icon

        override fun onFocusChange(v: View, hasFocus: Boolean) {
            // Drop all queued callbacks as soon as focus changes
            try { handler.removeCallbacksAndMessages(null) } catch (_: Exception) {}
            try { handlerGetBitmap.removeCallbacksAndMessages(null) } catch (_: Exception) {}

            // Pause recycler view animation in master search
            if (context is DashboardTVActivity) { context.pauseRecyclerviewAnimationInMasterSearch(true) }

            // Example: focus at t=0 stores the index, lifts the row at 300 ms and selects the
            // title 1000 ms after the lift, at 1300 ms. If focus leaves before 300 ms, both queues
            // are cleared and neither step happens.
            if (hasFocus) {
                // itemIndex always comes from a bind position, so this adapter never passes null
                // to the !!. The global index records the row focused last.
                AppConst.CURRENT_ITEM_INDEX = itemIndex!!

                handlerGetBitmap.postDelayed({
                    // The dimen is read in pixels and passed as a translationY offset; its sign
                    // and size come from the resource.
                    performScaleYAnimation(context.resources.getDimensionPixelSize(R.dimen.motive_master_search_poster_affected_scaled_height).toFloat())

                    try {
                        handler.postDelayed({
                            try {
                                tvMovieName.isSelected = true
                            } catch (_: Exception) {
                            }
                        }, 1000)
                    } catch (_: Exception) {
                    }
                }, 300)
            } else {
                // Focus loss returns the row to offset 0 at once, without the 300 ms delay.
                performScaleYAnimation(0f)

                try {
                    tvMovieName.isSelected = false
                } catch (_: Exception) { }
            }
        }

        /**
         * The argument is a translationY offset in pixels, not a scale. Focus moves the row by the
         * dimen's pixel size, and losing focus moves it back to 0.
         */
        private fun performScaleYAnimation(translationY: Float) {
            // With a single target value, ObjectAnimator starts from the view's current
            // translationY, so a reversal partway through continues from where the row is.
            val animatorRlOuter1 = ObjectAnimator.ofFloat(view, "translationY", translationY)
            animatorRlOuter1.duration = 200
            animatorRlOuter1.start()
        }

        /**
         * Moves the row and fades it from transparent to opaque together over 200 ms, after making
         * the given title visible.
         */
        private fun performScaleYAnimationAndAlpha(translationY: Float, view_tv_movie_name_1: TextView, isAlpha: Boolean) {
            val animatorRlOuter1 = ObjectAnimator.ofFloat(view, "translationY", translationY)
            val animatorRlOuter2 = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f)

            view_tv_movie_name_1.visibility = View.VISIBLE

            val animatorSet = AnimatorSet()
            animatorSet.playTogether(animatorRlOuter1, animatorRlOuter2)
            animatorSet.duration = 200
            animatorSet.start()
        }
    }

    /**
     * One instance serves all four popup buttons, which it tells apart by view id. Every button
     * scales to 1.15 on focus and back to 1.0 on loss over 300 ms; only add-to-favourite and
     * view-details also recolour their icon and label.
     */
    inner class OnFocusChangeAccountListenerPopup : View.OnFocusChangeListener {
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            var defaultColor = 0
            val scaleVariable: Float
            if (hasFocus) {
                scaleVariable = 1.15f

                if (v.id == R.id.cl_watch_now || v.id == R.id.cl_watch_trailer) {
                } else if (v.id == R.id.cl_add_to_fav) {
                    // SRC_IN paints the icon's shape solid white while it has focus.
                    iv_add_to_fav?.setColorFilter(ResourcesCompat.getColor(context.resources, R.color.white, null), PorterDuff.Mode.SRC_IN)
                    tv_add_to_fav?.setTextColor(ResourcesCompat.getColor(context.resources, R.color.white, null))
                } else if (v.id == R.id.cl_view_details) {
                    iv_view_details?.setColorFilter(ResourcesCompat.getColor(context.resources, R.color.white, null), PorterDuff.Mode.SRC_IN)
                    tv_view_details?.setTextColor(ResourcesCompat.getColor(context.resources, R.color.white, null))
                }
            } else {
                scaleVariable = 1.0f
                // The unfocused colour comes from the theme attribute default_text_color, so it
                // follows the active theme.
                defaultColor = Common.getColorAccordingToTheme(context, R.attr.default_text_color)

                if (v.id == R.id.cl_watch_now || v.id == R.id.cl_watch_trailer) {
                } else if (v.id == R.id.cl_add_to_fav) {
                    // setColorFilter with only a colour uses SRC_ATOP mode.
                    iv_add_to_fav?.setColorFilter(defaultColor)
                    tv_add_to_fav?.setTextColor(defaultColor)
                } else if (v.id == R.id.cl_view_details) {
                    iv_view_details?.setColorFilter(defaultColor)
                    tv_view_details?.setTextColor(defaultColor)
                }
            }

            performScaleXAnimation(scaleVariable, v)

            performScaleYAnimation(scaleVariable, v)
        }

        private fun performScaleXAnimation(scaleX: Float, view: View) {
            val animatorRlOuter = ObjectAnimator.ofFloat(view, "scaleX", scaleX)
            animatorRlOuter.duration = 300
            animatorRlOuter.start()
        }

        private fun performScaleYAnimation(scaleY: Float, view: View) {
            val animatorRlOuter = ObjectAnimator.ofFloat(view, "scaleY", scaleY)
            animatorRlOuter.duration = 300
            animatorRlOuter.start()
        }
    }

    /**
     * Adds the stream under the favourite node for its type: live types go to CHILD_PATH_LIVE,
     * movie types to CHILD_PATH_MOVIES, and any other type, null included, to CHILD_PATH_SERIES.
     * The row's heart icon is shown only after Firebase reports success.
     */
    private fun addFavoriteIntoFirebaseRealtimeDatabase(streamID: String, holder: ViewHolder, type: String?) {
        var rootNodeAddress = ""
        try {
            // A failure here is swallowed, and the path is then built from the initial value.
            rootNodeAddress = Common.getFirebaseRootNodeAddress(context, AppConst.useMD5forFirebaseEncryption)
        } catch (_: Exception) {
        }

        try {
            // Casting context to DashboardTVActivity throws for any other context. That exception,
            // like a null ref reaching the !! below, is caught, and nothing is written.
            val favReference: DatabaseReference? = when (type) {
                "live", "created_live" -> (context as DashboardTVActivity).ref?.child(rootNodeAddress)?.child(AppConst.PARENT_PATH_FAV)?.child(AppConst.CHILD_PATH_LIVE)
                "movies", "vod", "movie" -> (context as DashboardTVActivity).ref?.child(rootNodeAddress)?.child(AppConst.PARENT_PATH_FAV)?.child(AppConst.CHILD_PATH_MOVIES)
                else -> (context as DashboardTVActivity).ref?.child(rootNodeAddress)?.child(AppConst.PARENT_PATH_FAV)?.child(AppConst.CHILD_PATH_SERIES)
            }

            // Stream ID mapped to the time it was added, in seconds
            val favMap: MutableMap<String, Any> = HashMap()
            // The value is whole seconds: 12,345,678 ms gives 12,345, because integer division
            // drops the remainder. updateChildren adds or overwrites this one key and leaves the
            // other keys under the node as they are.
            favMap[streamID] = System.currentTimeMillis() / 1000
            favReference!!.updateChildren(favMap, object : DatabaseReference.CompletionListener {
                override fun onComplete(error: DatabaseError?, ref: DatabaseReference) {
                    if (error == null) {
                        holder.ivFavorite?.visibility = View.VISIBLE
                    }
                }
            })
        } catch (_: Exception) {
        }
    }

    /**
     * Turns null arguments into empty strings and runs CheckFavoriteStatusCoroutine in
     * lifecycleScope on the main dispatcher. The work is therefore cancelled along with the
     * lifecycle, and any result arrives after the caller has returned. calledFrom is "" from
     * binding and "long_click" from the popup.
     */
    private fun checkFavoriteStatusFromLocalDB(streamID: String?, categoryID: String?, streamType: String?, holder: ViewHolder, calledFrom: String) {
        lifecycleScope.launch(Dispatchers.Main) {
            CheckFavoriteStatusCoroutine(calledFrom, this@MasterSearchAdapter, holder, streamType ?: "", streamID ?: "", categoryID ?: "")()
        }
    }

    /**
     * Removes the stream's own child under the same type-based favourite path that
     * addFavoriteIntoFirebaseRealtimeDatabase writes to, and hides the row's heart icon only on
     * success. A cast or null failure is caught before removeValue runs, so nothing is removed.
     */
    private fun deleteFavoriteFromFirebaseRealtimeDatabase(streamID: String, holder: ViewHolder, type: String?) {
        var rootNodeAddress = ""
        try {
            rootNodeAddress = Common.getFirebaseRootNodeAddress(context, AppConst.useMD5forFirebaseEncryption)
        } catch (_: Exception) {
        }

        try {
            val favReference: DatabaseReference? = when (type) {
                "live", "created_live" -> (context as DashboardTVActivity).ref?.child(rootNodeAddress)?.child(AppConst.PARENT_PATH_FAV)?.child(AppConst.CHILD_PATH_LIVE)?.child(streamID)
                "movies", "vod", "movie" -> (context as DashboardTVActivity).ref?.child(rootNodeAddress)?.child(AppConst.PARENT_PATH_FAV)?.child(AppConst.CHILD_PATH_MOVIES)?.child(streamID)
                else -> (context as DashboardTVActivity).ref?.child(rootNodeAddress)?.child(AppConst.PARENT_PATH_FAV)?.child(AppConst.CHILD_PATH_SERIES)?.child(streamID)
            }

            favReference!!.removeValue(object : DatabaseReference.CompletionListener {
                override fun onComplete(error: DatabaseError?, ref: DatabaseReference) {
                    if (error == null) {
                        holder.ivFavorite?.visibility = View.GONE
                    }
                }
            })
        } catch (_: Exception) {
        }
    }

    // ADD TO FAV
    private fun showAddToFavPopup(
        streamID: String,
        categoryID: String?,
        position: Int,
        cover: String?,
        titleString: String?,
        holder: ViewHolder,
        type: String?,
        isStreamBlocked: Boolean,
        num: Int?
    ) {
        // Builds a new full-screen popup for the long-pressed row. It fills in the title and
        // poster, sets the add/remove label from the favourite state, and wires the
        // add-to-favourite and view-details buttons. The popup's icon and label views go into
        // adapter fields and replace those of any earlier popup.
        val popupView = LayoutInflater.from(context).inflate(R.layout.show_add_to_fav_popup, null)
        popupWindow = PopupWindow(context)
        popupWindow?.contentView = popupView
        popupWindow?.animationStyle = R.style.Animation
        popupWindow?.width = ViewGroup.LayoutParams.MATCH_PARENT
        popupWindow?.height = ViewGroup.LayoutParams.MATCH_PARENT
        // With touch off and focus on, the popup is driven by key navigation and takes key events
        // away from the row list while it is shown.
        popupWindow?.isTouchable = false
        popupWindow?.isFocusable = true

        // define views
        val view_cl_watch_now: ConstraintLayout = popupView.findViewById(R.id.cl_watch_now)
        val view_cl_watch_trailer: ConstraintLayout = popupView.findViewById(R.id.cl_watch_trailer)
        val view_cl_add_to_fav: ConstraintLayout = popupView.findViewById(R.id.cl_add_to_fav)
        val view_cl_view_details: ConstraintLayout = popupView.findViewById(R.id.cl_view_details)
        val view_iv_lock_icon: ImageView = popupView.findViewById(R.id.iv_lock_icon)
        val view_shadow_top: View = popupView.findViewById(R.id.shadow_top)
        // Stored in adapter fields rather than locals so the focus listener and the status
        // refreshes can reach them after this method returns.
        tv_add_to_fav = popupView.findViewById(R.id.tv_add_to_fav)
        tv_view_details = popupView.findViewById(R.id.tv_view_details)
        iv_add_to_fav = popupView.findViewById(R.id.iv_add_to_fav)
        iv_view_details = popupView.findViewById(R.id.iv_view_details)
        val view_iv_poster: ImageView = popupView.findViewById(R.id.iv_poster)
        val view_tv_movie_name: TextView = popupView.findViewById(R.id.tv_movie_name)
        val view_tv_movie_name_secondary: TextView = popupView.findViewById(R.id.tv_movie_name_secondary)

        // SET LISTENER ON VIEWS
        val accountFocusChange = OnFocusChangeAccountListenerPopup()
        // The four buttons share one listener instance; it keeps no per-button state and works
        // only through the adapter's popup fields.
        view_cl_watch_now.onFocusChangeListener = accountFocusChange
        view_cl_watch_trailer.onFocusChangeListener = accountFocusChange
        view_cl_add_to_fav.onFocusChangeListener = accountFocusChange
        view_cl_view_details.onFocusChangeListener = accountFocusChange

        // GET CONTENTS IN DETAILS
        try {
            // Live rows get the full-EPG text on the details button, which matches the click
            // handler below that opens the EPG for them.
            if (type == "live" || type == "created_live") {
                tv_view_details?.text = context.getString(R.string.view_full_epg)
            }
        } catch (_: java.lang.Exception) {
        }
        view_tv_movie_name.text = titleString

        // Blocked rows keep the lock icon and shadow and load no poster; unblocked rows hide the
        // lock and load the cover.
        if (isStreamBlocked) {
            view_shadow_top.visibility = View.VISIBLE
            view_tv_movie_name_secondary.visibility = View.GONE
        } else {
            view_iv_lock_icon?.visibility = View.GONE

            try {
                // SHOW LOGO IN POSTER
                view_iv_poster.let { imageView ->
                    val imageLoader = Coil.imageLoader(imageView.context)
                    val request = ImageRequest.Builder(imageView.context).data(cover).target(imageView)
                    request.error(R.drawable.bg_poster_loading_failed)
                    request.placeholder(R.drawable.bg_poster_loading_failed)
                    request.fallback(R.drawable.bg_poster_loading_failed)
                    request.scale(Scale.FILL)
                    request.crossfade(750)
                    request.allowHardware(false)
                    request.allowConversionToBitmap(true)
                    // Unlike row binding, the blocked flag is passed as a plain Boolean, together
                    // with the popup's secondary title view.
                    request.listener(AddToFavPopupListener(isStreamBlocked, view_tv_movie_name_secondary))
                    imageLoader.enqueue(request.build())
                }
            } catch (_: Exception) {
            }
        }

        // FAV STATUS
        if (type == "live" || type == "created_live") {
            // The label is chosen the same way as the row icon during binding, except that only
            // "movies", "vod" and "movie" count as movies and everything else counts as series.
            // Firebase mode sets the label and addOrRemoveFavorite here at once; local mode hands
            // the decision to checkFavoriteStatusFromLocalDB with "long_click".
            try {
                when (Common.getAppStoragePreferenceMode(context)) {
                    AppConst.APP_STORAGE_PREF_MODE_FIREBASE -> {
                        var isAvailableInFavList = ""
                        for (item in AppConst.liveFavouritesList) {
                            if (item.streamId == streamID) {
                                isAvailableInFavList = "available"
                                break
                            }
                        }

                        if (isAvailableInFavList == "available") {
                            tv_add_to_fav?.text = context.getString(R.string.remove_fav)
                            addOrRemoveFavorite = "remove"
                        } else {
                            tv_add_to_fav?.text = context.getString(R.string.add_fav)
                            addOrRemoveFavorite = "add"
                        }
                    }

                    AppConst.APP_STORAGE_PREF_MODE_LOCAL -> {
                        checkFavoriteStatusFromLocalDB(streamID, categoryID, type, holder, "long_click")
                    }
                }
            } catch (_: Exception) {
            }
        } else if (type == "movies" || type == "vod" || type == "movie") {
            // Unlike the live branch, the try sits only inside the Firebase case, so an exception
            // from the mode lookup is not caught here.
            when (Common.getAppStoragePreferenceMode(context)) {
                AppConst.APP_STORAGE_PREF_MODE_FIREBASE -> {
                    try {
                        var isAvailableInFavList = ""
                        for (item in AppConst.movieFavouritesList) {
                            if (item.streamId == streamID) {
                                isAvailableInFavList = "available"
                                break
                            }
                        }

                        if (isAvailableInFavList == "available") {
                            tv_add_to_fav?.text = context.getString(R.string.remove_fav)
                            addOrRemoveFavorite = "remove"
                        } else {
                            tv_add_to_fav?.text = context.getString(R.string.add_fav)
                            addOrRemoveFavorite = "add"
                        }
                    } catch (_: Exception) {
                    }
                }

                AppConst.APP_STORAGE_PREF_MODE_LOCAL -> {
                    checkFavoriteStatusFromLocalDB(streamID, categoryID, "vod", holder, "long_click")
                }
            }
        } else {
            when (Common.getAppStoragePreferenceMode(context)) {
                AppConst.APP_STORAGE_PREF_MODE_FIREBASE -> {
                    try {
                        var isAvailableInFavList = ""
                        for (item in AppConst.seriesFavouritesList) {
                            if (item.seriesID == streamID) {
                                isAvailableInFavList = "available"
                                break
                            }
                        }
                        if (isAvailableInFavList == "available") {
                            tv_add_to_fav?.text = context.getString(R.string.remove_fav)
                            addOrRemoveFavorite = "remove"
                        } else {
                            tv_add_to_fav?.text = context.getString(R.string.add_fav)
                            addOrRemoveFavorite = "add"
                        }
                    } catch (_: Exception) {
                    }
                }

                AppConst.APP_STORAGE_PREF_MODE_LOCAL -> {
                    checkFavoriteStatusFromLocalDB(streamID, categoryID, type, holder, "long_click")
                }
            }
        }

        // CUSTOM CLICK EVENT
        view_cl_add_to_fav.setOnClickListener {
            // Each branch acts on addOrRemoveFavorite as the latest status check left it, and the
            // popup is then dismissed whatever the outcome. Firebase mode updates the heart icon
            // in its completion callback. Local mode either rebinds the row with notifyItemChanged
            // or hands the work to a coroutine helper.
            if (type == "live" || type == "created_live") {
                if (addOrRemoveFavorite == "remove") {
                    when (Common.getAppStoragePreferenceMode(context)) {
                        AppConst.APP_STORAGE_PREF_MODE_FIREBASE -> {
                            deleteFavoriteFromFirebaseRealtimeDatabase(streamID, holder, type)
                        }

                        AppConst.APP_STORAGE_PREF_MODE_LOCAL -> {
                            // Live favourites are deleted through liveStreamDBHandler on the
                            // calling thread. notifyItemChanged then rebinds the row so its icon
                            // is checked again, and the dashboard refreshes its left-side
                            // categories with the argument 1.
                            liveStreamDBHandler?.deleteFavourite(streamID, Common.getUserID(context))
                            notifyItemChanged(position)

                            if (context is DashboardTVActivity){
                                context.notifyLeftSideCategoriesAdapter(1)
                            }
                        }
                    }
                } else {
                    when (Common.getAppStoragePreferenceMode(context)) {
                        AppConst.APP_STORAGE_PREF_MODE_FIREBASE -> {
                            addFavoriteIntoFirebaseRealtimeDatabase(streamID, holder, type)
                        }

                        AppConst.APP_STORAGE_PREF_MODE_LOCAL -> {
                            try {
                                // The record carries category, stream, number, name, type and user
                                // ID. num goes through toString, so a null num is stored as the
                                // text "null".
                                val favouriteDBModel = FavouriteDBModel()
                                favouriteDBModel.categoryID = categoryID
                                favouriteDBModel.streamID = streamID
                                favouriteDBModel.num = num.toString()
                                favouriteDBModel.name = titleString
                                favouriteDBModel.type = type
                                favouriteDBModel.userID = Common.getUserID(context)
                                liveStreamDBHandler?.addToFavourite(favouriteDBModel, type)
                                notifyItemChanged(position)

                                if (context is DashboardTVActivity){
                                    context.notifyLeftSideCategoriesAdapter(1)
                                }
                            } catch (_: Exception) {
                            }
                        }
                    }
                }
            } else if (type == "movies" || type == "vod" || type == "movie") {
                if (addOrRemoveFavorite == "remove") {
                    when (Common.getAppStoragePreferenceMode(context)) {
                        AppConst.APP_STORAGE_PREF_MODE_FIREBASE -> {
                            deleteFavoriteFromFirebaseRealtimeDatabase(streamID, holder, type)
                        }

                        AppConst.APP_STORAGE_PREF_MODE_LOCAL -> {
                            // In local mode, movie removal and addition run in coroutine helpers
                            // that receive the holder, this adapter and the position.
                            lifecycleScope.launch(Dispatchers.Main) { ShowAddToFavPopupCoroutine(holder, this@MasterSearchAdapter, position, streamID)() }
                        }
                    }
                } else {
                    when (Common.getAppStoragePreferenceMode(context)) {
                        AppConst.APP_STORAGE_PREF_MODE_FIREBASE -> {
                            addFavoriteIntoFirebaseRealtimeDatabase(streamID, holder, type)
                        }

                        AppConst.APP_STORAGE_PREF_MODE_LOCAL -> {
                            lifecycleScope.launch(Dispatchers.Main) {
                                favouriteAddLocalTask(holder, this@MasterSearchAdapter, categoryID, streamID, titleString, position)
                            }
                        }
                    }
                }
            } else {
                if (addOrRemoveFavorite == "remove") {
                    when (Common.getAppStoragePreferenceMode(context)) {
                        AppConst.APP_STORAGE_PREF_MODE_FIREBASE -> {
                            // Series calls pass the fixed type "series", which the Firebase path
                            // code sends to CHILD_PATH_SERIES like any type that is neither live
                            // nor movie.
                            deleteFavoriteFromFirebaseRealtimeDatabase(streamID, holder, "series")
                        }

                        AppConst.APP_STORAGE_PREF_MODE_LOCAL -> {
                            lifecycleScope.launch(Dispatchers.Main) { seriesFavouriteRemoveLocalTask(holder, this@MasterSearchAdapter, position, streamID) }
                        }
                    }
                } else {
                    when (Common.getAppStoragePreferenceMode(context)) {
                        AppConst.APP_STORAGE_PREF_MODE_FIREBASE -> {
                            addFavoriteIntoFirebaseRealtimeDatabase(streamID, holder, "series")
                        }

                        AppConst.APP_STORAGE_PREF_MODE_LOCAL -> {
                            lifecycleScope.launch(Dispatchers.Main) {
                                seriesFavouriteAddLocalTask(holder, this@MasterSearchAdapter, categoryID, streamID, titleString, position)
                            }
                        }
                    }
                }
            }

            // Dispatchers.Main dispatches launched coroutines rather than running them in place,
            // so the popup closes before any local helper starts.
            popupWindow?.dismiss()
        }

        view_cl_view_details.setOnClickListener {
            // The popup goes before the screen or dialog that details open.
            popupWindow?.dismiss()
            // Live rows open the full-EPG popup with the channel's EPG id from the list. Other
            // rows either reuse the row's own click, which repeats the blocked check, or go
            // straight to the password dialog when blocked.
            if (type == "live" || type == "created_live") {
                showFullEPGDialog(titleString, searchList?.get(position)?.epgChannelID)
            } else {
                if (!isStreamBlocked) {
                    holder.rlOuter.performClick()
                } else {
                    // Only the position is recorded here, because onSubmitButtonPressed reads
                    // nothing else.
                    selectedPosition = position
                    showPasswordDialog()
                }
            }
        }

        popupWindow?.setBackgroundDrawable(null)
        popupWindow?.showAtLocation(popupView, Gravity.CENTER, 0, 0)
    }

    /**
     * Passes this adapter as the callback listener, so the dialog's submit comes back through
     * onSubmitButtonPressed.
     */
    private fun showPasswordDialog() {
        Common.showPasswordDialog(context, this, lifecycleScope)
    }

    /**
     * Opens whatever row selectedPosition holds. A click on a blocked row, or its popup's details,
     * sets it.
     */
    override fun onSubmitButtonPressed() {
        proceedToInfoActivity(selectedPosition)
    }

    /**
     * Cancelling opens nothing and leaves selectedPosition and the selected* fields as they were.
     */
    override fun onCancelButtonPressed() {
    }

    /**
     * Routes by type: live types start the player, "movies", "movie" and "vod" start the movie
     * info screen, and any other type is treated as a series. The selected* fields are refreshed
     * first, so a later popup refresh refers to the row that was opened.
     */
    private fun proceedToInfoActivity(position: Int) {
        try {
            selectedStreamType = searchList?.get(position)?.type ?: ""
            selectedCategoryID = searchList?.get(position)?.categoryID ?: ""
            selectedStreamID = searchList?.get(position)?.streamID ?: ""
        } catch (_: Exception) {
        }

        if (searchList?.get(position)?.type == "live" || searchList?.get(position)?.type == "created_live") {
            // The player starts only from a DashboardTVActivity and only when rq is true;
            // otherwise a live click does nothing.
            if (context is DashboardTVActivity) {
                if (!rq) return
                val intent = Intent(context, LiveTVChannelPlayerActivityIJK::class.java)
                intent.putExtra("channel_icon", searchList?.get(position)?.cover)
                intent.putExtra("channel_name", searchList?.get(position)?.name)
                intent.putExtra("streamID", searchList?.get(position)?.streamID)
                intent.putExtra("categoryID", searchList?.get(position)?.categoryID)
                intent.putExtra("m3u8_link", searchList?.get(position)?.m3u8Link)
                intent.putExtra("ts_link", searchList?.get(position)?.tsLink)
                context.startActivity(intent)
            }
        } else if (searchList?.get(position)?.type == "movies" || searchList?.get(position)?.type == "movie" || searchList?.get(position)?.type == "vod") {
            // The movie info screen gets the item twice: as extras on the intent and as a
            // one-element list in Common.vodList, which replaces whatever list was there.
            val model = LiveStreamsDBModel()
            model.name = searchList?.get(position)?.name
            model.streamIcon = searchList?.get(position)?.cover
            model.streamId = searchList?.get(position)?.streamID
            model.streamType = searchList?.get(position)?.type
            model.contaiinerExtension = searchList?.get(position)?.containerExtension
            model.categoryId = searchList?.get(position)?.categoryID
            // String.format with %s turns a null num into the text "null".
            model.num = String.format("%s", searchList?.get(position)?.num)
            model.url = searchList?.get(position)?.url
            model.links = searchList?.get(position)?.links
            model.ratingFromTen = searchList?.get(position)?.rating
            // The duration has to parse as a whole number: "5400" gives 5400, while null or "90
            // min" gives 0.
            model.movieDuraton = try {
                searchList?.get(position)?.duration?.toLong() ?: 0L
            } catch (_: Exception) {
                0L
            }
            model.tmdbID = searchList?.get(position)?.tmdbID
            model.adult = searchList?.get(position)?.isAdult
            model.genre = searchList?.get(position)?.genre

            val movieList = ArrayList<LiveStreamsDBModel>()
            movieList.add(model)
            Common.vodList = movieList

            // The resume marker and category ID are set in AppConst before the screen starts.
            AppConst.moviesFragmentResumedFrom = "search"
            AppConst.moviesCategoryIDToNotify = searchList?.get(position)?.categoryID ?: ""
            val moviesIntent = Intent(context, MoviesInfoActivity::class.java)
            moviesIntent.putExtra("cover", searchList?.get(position)?.cover)
            moviesIntent.putExtra("title", searchList?.get(position)?.name)
            moviesIntent.putExtra("streamID", searchList?.get(position)?.streamID)
            moviesIntent.putExtra("streamType", searchList?.get(position)?.type)
            moviesIntent.putExtra("containerExtension", searchList?.get(position)?.containerExtension)
            moviesIntent.putExtra("categoryID", searchList?.get(position)?.categoryID)
            moviesIntent.putExtra("num", String.format("%s", searchList?.get(position)?.num))
            moviesIntent.putExtra("url", searchList?.get(position)?.url)
            // The list index is passed as a String, not an Int.
            moviesIntent.putExtra("indexPosition", position.toString())
            moviesIntent.putExtra("movieRating", searchList?.get(position)?.rating)
            moviesIntent.putExtra("tmdbID", searchList?.get(position)?.tmdbID)
            moviesIntent.putExtra("isAdult", searchList?.get(position)?.isAdult)
            moviesIntent.putExtra("genre", searchList?.get(position)?.genre)
            context.startActivity(moviesIntent)
        } else {
            // Series
            AppConst.seriesFragmentResumedFrom = "search"
            // Series rows pass the stream ID as seriesID and num without formatting, unlike the
            // movie route.
            AppConst.seriesCategoryIDToNotify = searchList?.get(position)?.categoryID ?: ""
            val catSeriesDetailIntent = Intent(context, SeriesInfoActivity::class.java)
            catSeriesDetailIntent.putExtra("num", searchList?.get(position)?.num)
            catSeriesDetailIntent.putExtra("name", searchList?.get(position)?.name)
            catSeriesDetailIntent.putExtra("streamType", searchList?.get(position)?.type)
            catSeriesDetailIntent.putExtra("seriesID", searchList?.get(position)?.streamID)
            catSeriesDetailIntent.putExtra("cover", searchList?.get(position)?.cover)
            catSeriesDetailIntent.putExtra("plot", searchList?.get(position)?.description)
            catSeriesDetailIntent.putExtra("cast", searchList?.get(position)?.cast)
            catSeriesDetailIntent.putExtra("director", searchList?.get(position)?.director)
            catSeriesDetailIntent.putExtra("genre", searchList?.get(position)?.genre)
            catSeriesDetailIntent.putExtra("releaseDate", searchList?.get(position)?.releaseDate)
            catSeriesDetailIntent.putExtra("lastModified", searchList?.get(position)?.lastModified)
            catSeriesDetailIntent.putExtra("rating", searchList?.get(position)?.rating)
            catSeriesDetailIntent.putExtra("categoryID", searchList?.get(position)?.categoryID)
            catSeriesDetailIntent.putExtra("youtubeTrailer", searchList?.get(position)?.youtubeTrailer)
            catSeriesDetailIntent.putExtra("backdrop", searchList?.get(position)?.backdropPath)
            catSeriesDetailIntent.putExtra("tmdbID", searchList?.get(position)?.tmdbID)

            context.startActivity(catSeriesDetailIntent)
        }
    }

    /**
     * Clears the list object this adapter was given, so anyone else holding that same list also
     * sees it empty, and then redraws every row. Errors are swallowed.
     */
    fun clearDataSet() {
        try {
            searchList?.clear()
            notifyDataSetChanged()
        } catch (_: Exception) {
        }
    }

    /**
     * For each ID, rebinds only the first row whose streamID matches and then moves on to the next
     * ID; IDs with no match are skipped. Example: IDs ["12", "40"] against rows with streamIDs
     * ["40", "7", "12"] notify row 2 and then row 0. The scans are nested, so the cost grows with
     * the number of IDs times the number of rows.
     */
    fun notifyItemAtIndex(moviesStreamIDsToNotify: ArrayList<String>) {
        if (!searchList.isNullOrEmpty()) {
            for (j in moviesStreamIDsToNotify.indices) {
                for (i in 0 until searchList.size) {
                    if (moviesStreamIDsToNotify[j] == searchList[i].streamID) {
                        notifyItemChanged(i)
                        break
                    }
                }
            }
        }
    }

    // LIVE TV. FULL EPG
    fun showFullEPGDialog(titleString: String?, epg_channel_id: String?) {
        // Opens a second full-screen popup, separate from the long-press one, titled with the
        // channel name. The progress bar starts visible and the empty-state text hidden.
        // loadFullEpgTask then receives the progress bar, table and empty-state views along with
        // the EPG channel id.
        val popupView = LayoutInflater.from(context).inflate(R.layout.dialog_full_view_epg_tv, null)
        popupWindowEPG = PopupWindow(context)
        popupWindowEPG?.contentView = popupView
        popupWindowEPG?.animationStyle = R.style.Animation
        popupWindowEPG?.width = ViewGroup.LayoutParams.MATCH_PARENT
        popupWindowEPG?.height = ViewGroup.LayoutParams.MATCH_PARENT
        popupWindowEPG?.isTouchable = false
        popupWindowEPG?.isFocusable = true

        // define views
        var view_empty_epg: TextView? = popupView.findViewById(R.id.empty_epg)
        var view_progress_bar: ProgressBar? = popupView.findViewById(R.id.progress_bar)
        var view_full_epg_table_layout: TableLayout? = popupView.findViewById(R.id.table_layout)
        val view_channel_name: TextView = popupView.findViewById(R.id.channel_name)

        // SET CONTENTS
        view_channel_name.text = titleString

        view_progress_bar!!.visibility = View.VISIBLE
        view_empty_epg!!.visibility = View.GONE

        // The launch is dispatched rather than run in place, so the popup below is shown before
        // the task begins.
        lifecycleScope.launch(Dispatchers.Main) {
            loadFullEpgTask(view_progress_bar, this@MasterSearchAdapter, view_full_epg_table_layout, view_empty_epg, epg_channel_id)
        }

        popupWindowEPG?.setBackgroundDrawable(null)
        popupWindowEPG?.showAtLocation(popupView, Gravity.CENTER, 0, 0)
    }

    // UPDATE FAV STATUS INSIDE POPUP
    fun updateFavoriteStatusInPopUpWindow() {
        // Refreshes the open popup's add/remove label for the row held in selectedStreamType and
        // selectedStreamID. It does nothing if no popup exists or the popup has closed.
        try {
            if (popupWindow != null && popupWindow!!.isShowing) {
                // Movie types use movieFavouritesList or favouriteMovieListFromDb; every other
                // type, live included, uses the series sources.
                if (selectedStreamType == "movies" || selectedStreamType == "movie" || selectedStreamType == "vod") {
                    when (Common.getAppStoragePreferenceMode(context)) {
                        AppConst.APP_STORAGE_PREF_MODE_FIREBASE -> {
                            var isAvailableInFavList = ""
                            for (item in AppConst.movieFavouritesList) {
                                if (item.streamId == selectedStreamID) {
                                    isAvailableInFavList = "available"
                                    break
                                }
                            }
                            if (isAvailableInFavList == "available") {
                                tv_add_to_fav?.text = context.getString(R.string.remove_fav)
                                addOrRemoveFavorite = "remove"
                            } else {
                                tv_add_to_fav?.text = context.getString(R.string.add_fav)
                                addOrRemoveFavorite = "add"
                            }
                        }

                        AppConst.APP_STORAGE_PREF_MODE_LOCAL -> {
                            lifecycleScope.launch(Dispatchers.Main) {
                                // The local query runs on Dispatchers.IO and the label is set back
                                // on the main dispatcher. Any non-empty result counts as a
                                // favourite: null or an empty list gives "add", and one or more
                                // entries give "remove".
                                val list = withContext(Dispatchers.IO) { favouriteMovieListFromDb(this@MasterSearchAdapter) }
                                if (list != null && list.size > 0) {
                                    tv_add_to_fav?.text = context.getString(R.string.remove_fav)
                                    addOrRemoveFavorite = "remove"
                                } else {
                                    tv_add_to_fav?.text = context.getString(R.string.add_fav)
                                    addOrRemoveFavorite = "add"
                                }
                            }
                        }
                    }
                } else {
                    when (Common.getAppStoragePreferenceMode(context)) {
                        AppConst.APP_STORAGE_PREF_MODE_FIREBASE -> {
                            var isAvailableInFavList = ""
                            for (item in AppConst.seriesFavouritesList) {
                                if (item.seriesID == selectedStreamID) {
                                    isAvailableInFavList = "available"
                                    break
                                } else {
                                    isAvailableInFavList = "not_available"
                                }
                            }
                            if (isAvailableInFavList == "available") {
                                tv_add_to_fav?.text = context.getString(R.string.remove_fav)
                                addOrRemoveFavorite = "remove"
                            } else {
                                tv_add_to_fav?.text = context.getString(R.string.add_fav)
                                addOrRemoveFavorite = "add"
                            }
                        }

                        AppConst.APP_STORAGE_PREF_MODE_LOCAL -> {
                            lifecycleScope.launch(Dispatchers.Main) {
                                // Same rule as the movie case: a non-empty series list means the
                                // label offers removal.
                                val list = withContext(Dispatchers.IO) { favouriteSeriesListFromDb(this@MasterSearchAdapter) }
                                if (list != null && list.size > 0) {
                                    tv_add_to_fav?.text = context.getString(R.string.remove_fav)
                                    addOrRemoveFavorite = "remove"
                                } else {
                                    tv_add_to_fav?.text = context.getString(R.string.add_fav)
                                    addOrRemoveFavorite = "add"
                                }
                            }
                        }
                    }
                }
            }
        } catch (_: Exception) {
        }
    }
}
