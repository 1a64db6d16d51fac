/*
 * Binds a list of SeriesDBModel entries into poster cards for a RecyclerView, marking cards whose
 * category is in AppConst.adultCategoryIDList as locked, loading covers with Coil, and showing a
 * rating and a favourite marker. A click opens SeriesInfoActivity with the series' fields as
 * extras. On a locked card, a click asks Common.showPasswordDialog for a password instead, and the
 * result returns through onSubmitButtonPressed using currentlySelectedPosition. A long click opens
 * a full-screen popup whose add/remove favourite action depends on
 * Common.getAppStoragePreferenceMode: the APP_STORAGE_PREF_MODE_FIREBASE mode uses
 * AppConst.seriesFavouritesList and SeriesInfoActivity methods, while the local mode queries and
 * changes Common.liveStreamDBHandler on the IO dispatcher. Popup views and the addOrRemoveFavorite
 * flag live in adapter fields, so they always refer to the most recently shown popup.
 */
package com.lorvira.sunsetiptvbox.adapter

import coil.Coil
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult

import coil.size.Scale

import kotlinx.coroutines.Dispatchers

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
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
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.RecyclerView

import com.lorvira.sunsetiptvbox.R
import com.lorvira.sunsetiptvbox.activity.SeriesInfoActivity
import com.lorvira.sunsetiptvbox.callback.CustomKeyboardCallbackListener
import com.lorvira.sunsetiptvbox.model.FavouriteDBModel
import com.lorvira.sunsetiptvbox.model.SeriesDBModel
import com.lorvira.sunsetiptvbox.utils.AppConst
import com.lorvira.sunsetiptvbox.utils.Common

import java.util.ArrayList

import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * In local storage mode, the favourite actions cast context to SeriesInfoActivity, so that path
 * expects the adapter to live inside that activity. seriesList is held by reference and indexed by
 * adapter position throughout, so it must not change without a matching notify call.
 */
class RelatedSeriesAdapter(
    val context: Context,
    private val seriesList: ArrayList<SeriesDBModel?>,
    private val loginSharedPrefs: SharedPreferences?,
    private val lifecycleScope: LifecycleCoroutineScope
) :
    RecyclerView.Adapter<RelatedSeriesAdapter.ViewHolder>(),
    CustomKeyboardCallbackListener {


    /**
     * Stays -1 until a card is clicked or long-clicked. onSubmitButtonPressed passes it to
     * proceedToSeriesInfoActivity, so a click must set it before the password dialog can submit,
     * or indexing fails.
     */
    private var currentlySelectedPosition = -1

    /**
     * Reassigned by every showAddToFavPopup call. The popup focus listener recolours this view, so
     * it always targets the newest popup.
     */
    private var tv_watch_now: TextView? = null
    /**
     * Also written by checkFavoriteStatusFromLocalDB when called with "long_click", which sets the
     * popup's add/remove label once the database answers.
     */
    var tv_add_to_fav: TextView? = null

    private var popupWindow: PopupWindow? = null
    /**
     * handler and handlerGetBitmap are shared by every card's focus listener. Each focus change
     * clears both of them, so only the delayed work of the latest focus event can run.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val handlerGetBitmap = Handler(Looper.getMainLooper())


    private var iv_watch_now: ImageView? = null
    private var iv_watch_trailer: ImageView? = null
    private var iv_add_to_fav: ImageView? = null
    private var iv_view_details: ImageView? = null
    private var tv_watch_trailer: TextView? = null
    private var tv_view_details: TextView? = null
    /**
     * Holds "add", "remove" or "". The popup's favourite button acts only on the first two values,
     * so "" makes a click just dismiss the popup.
     */
    var addOrRemoveFavorite = ""

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.poster_sub, parent, false)
        return ViewHolder(view)
    }

    @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        //check whether the stream belongs to a blocked adult category
        var isStreamBlocked = false
        // With an empty block list, the else branch hides both overlays and isStreamBlocked stays
        // false.
        if (AppConst.adultCategoryIDList.isNotEmpty()) {
            val blockStatusList = ArrayList<String>()
            // The loop stops at the first category match after adding "block"; each earlier
            // non-match adds "unblock". Example: three adult IDs with the match at index 1 give
            // ["unblock", "block"], so the card is locked.
            for (index in 0 until AppConst.adultCategoryIDList.size) {
                val adultModel = AppConst.adultCategoryIDList[index]
                // The comparison uses ==, so a null entry or a null categoryID also matches a
                // series whose categoryId is null.
                if (adultModel?.categoryID == seriesList[position]?.categoryId) {
                    blockStatusList.add("block")
                    break
                }
                blockStatusList.add("unblock")
            }
            if (blockStatusList.contains("block")) {
                // Holders are recycled, so both branches set both overlays explicitly; otherwise a
                // lock from a previous item would remain.
                holder.shadowTop?.visibility = View.VISIBLE
                holder.containerLock?.visibility = View.VISIBLE
                isStreamBlocked = true
            } else {
                holder.shadowTop?.visibility = View.GONE
                holder.containerLock?.visibility = View.GONE
                isStreamBlocked = false
            }
        } else {
            holder.shadowTop?.visibility = View.GONE
            holder.containerLock?.visibility = View.GONE
        }

        val coverPoster = seriesList[position]?.cover
        holder.tvMovieName.text = seriesList[position]?.name

        // The ID becomes "" when missing. It is the key for the favourite lookups and for the
        // popup's streamID.
        val seriesID = seriesList[position]?.seriesID.orEmpty()

        //show rating of movies
        try {
            // Rating rules: null or empty is INVISIBLE (space kept), "0" is INVISIBLE, a
            // one-character value such as "7" shows as "7.0", and longer values such as "7.5" show
            // unchanged.
            if (seriesList[position]?.rating.isNullOrEmpty()) {
                holder.tvRating.visibility = View.INVISIBLE
            } else {
                if (seriesList[position]?.rating != "0") {
                    holder.tvRating.text =
                        if (seriesList[position]?.rating?.length == 1) {
                            seriesList[position]?.rating + ".0"
                        } else {
                            seriesList[position]?.rating
                        }
                    holder.tvRating.visibility = View.VISIBLE
                } else {
                    holder.tvRating.visibility = View.INVISIBLE
                }
            }
        } catch (_: Exception) {
        }
        // A locked card never shows the secondary name. An unlocked card shows it first, and the
        // image listener below may hide it again.
        if (isStreamBlocked) {
            holder.tvMovieNameSecondary?.text = ""
            holder.tvMovieNameSecondary?.visibility = View.GONE
        } else {
            holder.tvMovieNameSecondary?.visibility = View.VISIBLE
            holder.tvMovieNameSecondary?.text = seriesList[position]?.name
        }

        if (!isStreamBlocked) {
            try {
                // The same drawable serves as placeholder, error and fallback image, and fallback
                // is used when coverPoster is null. allowHardware(false) makes Coil produce a
                // software bitmap. Any exception while building the request is swallowed, leaving
                // the card without a new image.
                val imageLoader = Coil.imageLoader(holder.iv_playlist_icon.context)
                val request =
                    ImageRequest.Builder(holder.iv_playlist_icon.context)
                        .data(coverPoster)
                        .target(holder.iv_playlist_icon)
                        .apply {
                            placeholder(R.drawable.bg_poster_loading_failed)
                            error(R.drawable.bg_poster_loading_failed)
                            fallback(R.drawable.bg_poster_loading_failed)
                            scale(Scale.FILL)
                            crossfade(750)
                            allowHardware(false)
                            allowConversionToBitmap(true)
                            // The listener makes the secondary name fill in for a missing poster.
                            // A failed load shows the name and a successful load hides it, so the
                            // name appears only where no image does.
                            listener(object : ImageRequest.Listener {
                                override fun onError(request: ImageRequest, result: ErrorResult) {
                                    try {
                                        if (!isStreamBlocked)
                                            holder.tvMovieNameSecondary?.visibility = View.VISIBLE
                                    } catch (_: Exception) {
                                    }
                                }

                                override fun onSuccess(
                                    request: ImageRequest,
                                    result: SuccessResult
                                ) {
                                    try {
                                        if (!isStreamBlocked)
                                            holder.tvMovieNameSecondary?.visibility = View.GONE
                                    } catch (_: Exception) {
                                    }
                                }
                            })
                        }
                imageLoader.enqueue(request.build())
            } catch (_: Exception) {
            }
        } else {
            // Locked cards start no image request, so the cover URL is never loaded for them.
            holder.tvMovieNameSecondary?.visibility = View.GONE
        }


        // In the APP_STORAGE_PREF_MODE_FIREBASE mode, the heart icon follows the in-memory
        // favourites list at once. In local mode it is resolved asynchronously against the
        // database. In any other mode the holder's icon is left as it was.
        val appStoragePreferenceMode = Common.getAppStoragePreferenceMode(context)
        if (appStoragePreferenceMode == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
            val favFound = AppConst.seriesFavouritesList.any { it.seriesID == seriesID }
            if (favFound)
                holder.ivFavorite?.visibility = View.VISIBLE
            else
                holder.ivFavorite?.visibility = View.GONE
        } else if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {
            // calledFrom "" sends the result to this holder's icon rather than to the popup label.
            checkFavoriteStatusFromLocalDB(
                seriesID,
                seriesList[position]?.categoryId,
                holder,
                ""
            )
        }


        //handle clicks and other various events
        holder.rlOuter.setOnClickListener {

            // The position is captured at bind time and used for this click even if the list later
            // shifts without a rebind.
            currentlySelectedPosition = position

            if (!isStreamBlocked) {
                proceedToSeriesInfoActivity(position)
            } else {
                showPasswordDialog()
            }
        }

        holder.rlOuter.setOnLongClickListener {
            try {
                currentlySelectedPosition = position
                // Any null in categoryId, cover or name makes !! throw. The catch turns that into
                // a false return, so no popup opens and the long click is not consumed.
                showAddToFavPopup(
                    streamID = seriesID,
                    categoryID = seriesList[position]?.categoryId!!,
                    cover = seriesList[position]?.cover!!,
                    name = seriesList[position]?.name!!,
                    position = position,
                    holder = holder,
                    isStreamBlocked = isStreamBlocked
                )
                return@setOnLongClickListener true
            } catch (_: Exception) {
                return@setOnLongClickListener false
            }
        }
        //handle focus and custom animations of UI elements on focus
        holder.rlOuter.onFocusChangeListener =
            OnFocusChangeAccountListener(holder)
    }

    /**
     * Runs the favourite query on Dispatchers.IO and applies the result on Main. An exception
     * leaves the list null, which counts as not a favourite. With "long_click", the result sets
     * the popup label and addOrRemoveFavorite. Any other value updates the holder's icon, but only
     * if the holder is still bound to the same series.
     */
    private fun checkFavoriteStatusFromLocalDB(
        streamID: String?,
        categoryID: String?,
        holder: ViewHolder,
        calledFrom: String
    ) {
        // Launched in lifecycleScope, so the query and UI update are cancelled along with that
        // lifecycle.
        lifecycleScope.launch(Dispatchers.Main) {
            var listOfFavouriteStreams: ArrayList<FavouriteDBModel>? = null
            withContext(Dispatchers.IO) {
                try {
                    listOfFavouriteStreams =
                        Common.liveStreamDBHandler?.checkFavourite(
                            streamID,
                            categoryID,
                            "series",
                            Common.getUserID(context)
                        )
                } catch (_: Exception) {
                }
            }
            if (calledFrom == "long_click") {
                // A non-empty result means the series is already a favourite for this user, so the
                // popup offers removal.
                if (listOfFavouriteStreams != null && listOfFavouriteStreams?.size!! > 0) {
                    tv_add_to_fav?.text = context.getString(R.string.remove_fav)
                    addOrRemoveFavorite = "remove"
                } else {
                    tv_add_to_fav?.text = context.getString(R.string.add_fav)
                    addOrRemoveFavorite = "add"
                }
            } else if (seriesList.getOrNull(holder.bindingAdapterPosition)?.seriesID == streamID) {
                // A holder rebound to another series meanwhile keeps that series' icon.
                if (listOfFavouriteStreams != null && listOfFavouriteStreams?.size!! > 0) {
                    holder.ivFavorite?.visibility = View.VISIBLE
                } else {
                    holder.ivFavorite?.visibility = View.GONE
                }
            }
        }
    }

    /**
     * One card per list entry, including null entries, which bind with empty text and a fallback
     * image.
     */
    override fun getItemCount(): Int {
        return seriesList.size
    }

    /*
    VIEW HOLDER FOR STREAM CONTENT ITEMS
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The first five views are cast non-null, so the poster_sub layout must contain them. The
         * `as TextView` cast also makes tv_movie_name_secondary required, despite its nullable
         * type. ivFavorite, shadowTop and containerLock may be absent, and the code reaches them
         * with ?. calls.
         */
        var iv_playlist_icon: ImageView = itemView.findViewById<View>(R.id.iv_playlist_icon) as ImageView
        var rlOuter: ConstraintLayout = itemView.findViewById<View>(R.id.rl_outer) as ConstraintLayout
        var cardView: CardView = itemView.findViewById<View>(R.id.cardView) as CardView
        var tvMovieName: TextView = itemView.findViewById<View>(R.id.tv_movie_name) as TextView
        var tvRating: TextView = itemView.findViewById<View>(R.id.tv_rating) as TextView
        var tvMovieNameSecondary: TextView? = itemView.findViewById<View>(R.id.tv_movie_name_secondary) as TextView
        var ivFavorite: ImageView? = itemView.findViewById(R.id.iv_add_to_fav)
        var shadowTop: View? = itemView.findViewById(R.id.shadow_top)
        var containerLock: LinearLayout? = itemView.findViewById(R.id.container_lock)
    }

    //handles the animation of poster Title text and view focus behaviour
    inner class OnFocusChangeAccountListener(viewHolder: ViewHolder) : View.OnFocusChangeListener {
        /**
         * A new listener is created on each bind and caches this holder's views. Its delayed
         * callbacks act on whatever the holder shows when they run.
         */
        private val view: View = viewHolder.rlOuter
        private val tvMovieName = viewHolder.tvMovieName
        private val cardView = viewHolder.cardView
        private val iv_playlist_icon = viewHolder.iv_playlist_icon

        @SuppressLint("ResourceType")
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            try {
                // Clearing the shared handlers cancels a pending move and text selection from any
                // card, including the one that just lost focus.
                handler.removeCallbacksAndMessages(null)
            } catch (_: Exception) {
            }
            try {
                handlerGetBitmap.removeCallbacksAndMessages(null)
            } catch (_: Exception) {
            }
            if (hasFocus) {
                // On focus, after 200 ms the card moves by the focusTranslationY dimension. 1000
                // ms after that (1.2 s from focus), tvMovieName is selected. Losing focus within
                // the first 200 ms cancels both steps.
                handlerGetBitmap.postDelayed({
                    performScaleYAnimation(
                        context.resources.getDimensionPixelSize(R.dimen.focusTranslationY).toFloat()
                    )
                    handler.postDelayed({
                        try {
                            tvMovieName.isSelected = true
                        } catch (_: Exception) {
                        }
                    }, 1000)
                }, 200)


            } else {
                // Focus loss animates straight back to 0 without delay. tvMovieName's selected
                // state is not reset here.
                performScaleYAnimation(0f)
            }
        }

        /**
         * This animates translationY, not scale, over 200 ms. A focus loss passes 0f, which moves
         * the card back to its resting position.
         */
        private fun performScaleYAnimation(scaleYValue: Float) {
            // With a single value, ObjectAnimator starts from the current translationY. An
            // animation cut off by the next focus change therefore continues from wherever the
            // card is.
            val animator = ObjectAnimator.ofFloat(view, "translationY", scaleYValue).apply {
                duration = 200
            }
            animator.start()
        }
    }


    //shows popup with favourite and watch now icons and handles the state of the UI elemnets in that popup
    @SuppressLint("InternalInsetResource", "DiscouragedApi", "ClickableViewAccessibility")
    private fun showAddToFavPopup(
        streamID: String,
        categoryID: String,
        position: Int,
        cover: String,
        name: String,
        holder: ViewHolder,
        isStreamBlocked: Boolean
    ) {

        //initialize and get references to views
        val inflater = LayoutInflater.from(context)
        // Inflated with a null root because the PopupWindow, not a parent view, hosts this view.
        val popupView = inflater.inflate(R.layout.show_add_to_fav_popup, null)

        //  initializing the popup window
        popupWindow = PopupWindow(context)
        popupWindow?.contentView = popupView // setting the popup's content to inflated view
        popupWindow?.animationStyle = R.style.Animation // setting the view animation
        popupWindow?.width = ViewGroup.LayoutParams.MATCH_PARENT // setting width of popup window
        popupWindow?.height = ViewGroup.LayoutParams.MATCH_PARENT // setting height of popup window
        // The popup is full screen and not touchable but is focusable, so it receives key and
        // D-pad focus while touch events do not reach it.
        popupWindow?.isTouchable = false // setting the touch ability of the popup window
        popupWindow?.isFocusable = true // setting the focus ability of the popup window

        val cl_watch_now = popupView.findViewById<ConstraintLayout>(R.id.cl_watch_now)
        val cl_watch_trailer = popupView.findViewById<ConstraintLayout>(R.id.cl_watch_trailer)
        val cl_add_to_fav = popupView.findViewById<ConstraintLayout>(R.id.cl_add_to_fav)
        val cl_view_details = popupView.findViewById<ConstraintLayout>(R.id.cl_view_details)
        val ivPoster = popupView.findViewById<ImageView>(R.id.iv_poster)
        val tvMovieName: TextView = popupView.findViewById(R.id.tv_movie_name)
        val tvMovieNameSecondary: TextView = popupView.findViewById(R.id.tv_movie_name_secondary)
        val shadowTop = popupView.findViewById<View>(R.id.shadow_top)
        // Storing these views in adapter fields lets OnFocusChangeAccountListenerPopup and
        // checkFavoriteStatusFromLocalDB reach them after this method returns.
        tv_watch_now = popupView.findViewById(R.id.tv_watch_now)
        tv_watch_trailer = popupView.findViewById(R.id.tv_watch_trailer)
        tv_add_to_fav = popupView.findViewById(R.id.tv_add_to_fav)
        tv_view_details = popupView.findViewById(R.id.tv_view_details)
        iv_watch_now = popupView.findViewById(R.id.iv_watch_now)
        iv_watch_trailer = popupView.findViewById(R.id.iv_watch_trailer)
        iv_add_to_fav = popupView.findViewById(R.id.iv_add_to_fav)
        iv_view_details = popupView.findViewById(R.id.iv_view_details)


        // One listener instance serves all four buttons and tells them apart by view id.
        val onFocusChangeListener =
            OnFocusChangeAccountListenerPopup()

        //handle focus for every ui element in the popup
        cl_watch_now.onFocusChangeListener = onFocusChangeListener
        cl_watch_trailer.onFocusChangeListener = onFocusChangeListener
        cl_add_to_fav.onFocusChangeListener = onFocusChangeListener
        cl_view_details.onFocusChangeListener = onFocusChangeListener
        tvMovieName.text = name
        // A locked series shows the shadow, hides the secondary name and loads no poster in the
        // popup either.
        if (isStreamBlocked) {
            shadowTop.visibility = View.VISIBLE
            tvMovieNameSecondary.visibility = View.GONE
        } else {
            shadowTop.visibility = View.GONE
            //load poster
            try {
                // If iv_poster is missing, `ivPoster!!` throws inside the try, and the popup still
                // opens without a poster.
                val imageLoader = Coil.imageLoader(ivPoster!!.context)
                val request =
                    ImageRequest.Builder(ivPoster.context)
                        .data(cover)
                        .target(ivPoster)
                        .apply {
                            placeholder(R.drawable.bg_poster_loading_failed)
                            error(R.drawable.bg_poster_loading_failed)
                            fallback(R.drawable.bg_poster_loading_failed)
                            scale(Scale.FILL)
                            crossfade(750)
                            allowHardware(false)
                            allowConversionToBitmap(true)
                            listener(object : ImageRequest.Listener {
                                override fun onError(request: ImageRequest, result: ErrorResult) {
                                    try {
                                        if (!isStreamBlocked)
                                            tvMovieNameSecondary.visibility = View.VISIBLE
                                    } catch (_: Exception) {
                                    }
                                }

                                override fun onSuccess(
                                    request: ImageRequest,
                                    result: SuccessResult
                                ) {
                                    try {
                                        if (!isStreamBlocked)
                                            tvMovieNameSecondary.visibility = View.GONE
                                    } catch (_: Exception) {
                                    }
                                }
                            })
                        }
                imageLoader.enqueue(request.build())
            } catch (_: Exception) {
            }
        }

        //set add to fav title of button according to saved state
        val appStoragePreferenceMode = Common.getAppStoragePreferenceMode(context)

        // Firebase mode resolves the label at once from the in-memory list. Local mode resolves it
        // in a coroutine.
        if (appStoragePreferenceMode == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
            try {
                // Matching is by seriesID alone, so the label comes from the in-memory list with
                // no database call.
                val favFound = AppConst.seriesFavouritesList.any { it.seriesID == streamID }
                if (favFound) {
                    tv_add_to_fav?.text = context.getString(R.string.remove_fav)
                    addOrRemoveFavorite = "remove"
                } else {
                    tv_add_to_fav?.text = context.getString(R.string.add_fav)
                    addOrRemoveFavorite = "add"
                }
            } catch (_: Exception) {
            }
        } else if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {
            // Until the answer comes, the favourite button does nothing.
            addOrRemoveFavorite = ""
            // The label and flag arrive when the query finishes. A click on the favourite button
            // before then only dismisses the popup.
            checkFavoriteStatusFromLocalDB(streamID, categoryID, holder, calledFrom = "long_click")
        }

        //handle button click event of add/remove from favourite
        cl_add_to_fav.setOnClickListener {
            // The popup is dismissed right after this branch starts its work, so the local-mode
            // coroutine finishes after the popup has closed.
            if (addOrRemoveFavorite == "remove") {//remove from fav
                // In this mode the action only happens when context is a SeriesInfoActivity.
                // holder.ivFavorite is not changed here; the icon follows
                // AppConst.seriesFavouritesList the next time the row is bound, for example
                // through notifySingleStreamID.
                if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                    if (context is SeriesInfoActivity) {
                        context.addRemoveFavoriteButtonClicked(
                            streamID
                        )
                        context.deleteFavoriteFromFirebaseRealtimeDatabase(
                            streamID
                        )
                    }
                } else if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {
                    // The database write runs on IO. The activity callbacks, the icon change and
                    // seriesCategoryIDToNotify follow on Main, after the write has returned.
                    lifecycleScope.launch(Dispatchers.Main) {
                        withContext(Dispatchers.IO) {
                            val favouriteDBModel = FavouriteDBModel()
                            favouriteDBModel.categoryID = seriesList[position]?.categoryId
                            favouriteDBModel.streamID = streamID
                            favouriteDBModel.name = seriesList[position]?.name
                            favouriteDBModel.num =
                                seriesList[position]?.num
                            favouriteDBModel.userID = Common.getUserID(context)
                            // The deletion is keyed only by streamID and the current user ID.
                            Common.liveStreamDBHandler?.deleteFavourite(
                                streamID,
                                Common.getUserID(context)
                            )
                        }
                        (context as SeriesInfoActivity).addRemoveFavoriteButtonClicked(
                            streamID
                        )
                        (context as SeriesInfoActivity).updateFavoriteStatusOfCurrentSeries(
                            false
                        )
                        holder.ivFavorite?.visibility = View.GONE
                        // Records the category whose list needs refreshing, via the shared
                        // AppConst field.
                        AppConst.seriesCategoryIDToNotify = categoryID
                    }
                }
            } else if (addOrRemoveFavorite == "add") {//add to fav
                // Same flow as removal, but the activity is told the series is now a favourite.
                if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                    if (context is SeriesInfoActivity) {
                        context.addRemoveFavoriteButtonClicked(
                            streamID
                        )
                        context.addFavoriteIntoFirebaseRealtimeDatabase(
                            streamID
                        )
                    }
                } else if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {
                    lifecycleScope.launch(Dispatchers.Main) {
                        withContext(Dispatchers.IO) {
                            val favouriteDBModel = FavouriteDBModel()
                            favouriteDBModel.categoryID = categoryID
                            favouriteDBModel.streamID = streamID
                            favouriteDBModel.name = name
                            favouriteDBModel.num = seriesList[position]?.num
                            favouriteDBModel.userID = Common.getUserID(context)
                            // Stored with the type "series", the same type checkFavourite queries
                            // with, so the new row makes later checks return it.
                            Common.liveStreamDBHandler?.addToFavourite(favouriteDBModel, "series")
                        }
                        (context as SeriesInfoActivity).addRemoveFavoriteButtonClicked(
                            streamID
                        )
                        (context as SeriesInfoActivity).updateFavoriteStatusOfCurrentSeries(
                            true
                        )
                        holder.ivFavorite?.visibility = View.VISIBLE
                        AppConst.seriesCategoryIDToNotify = categoryID
                    }
                }
            }
            //dismiss the popup
            popupWindow?.dismiss()
        }

        //handle view details button on click
        cl_view_details.setOnClickListener {
            // The popup goes before the screen or dialog that details open.
            popupWindow?.dismiss()
            // For an unlocked card this replays the card's own click listener, which updates
            // currentlySelectedPosition and opens the details. A locked card goes to the password
            // dialog, and the long click has already set the position.
            if (!isStreamBlocked) {
                holder.rlOuter.performClick()
            } else {
                showPasswordDialog()
            }
        }

        //display the popup window at the center
        popupWindow?.setBackgroundDrawable(null)
        // Centred with zero offsets. Together with MATCH_PARENT sizing, the popup covers the whole
        // window.
        popupWindow?.showAtLocation(popupView, Gravity.CENTER, 0, 0)
    }

    /**
     * Passes this adapter as the CustomKeyboardCallbackListener, so the dialog's outcome comes
     * back through onSubmitButtonPressed or onCancelButtonPressed.
     */
    private fun showPasswordDialog() {
        Common.showPasswordDialog(
            context,
            this@RelatedSeriesAdapter,
            lifecycleScope
        )
    }


    //performs scale animation and change text views attributes in popup that was shown
    inner class OnFocusChangeAccountListenerPopup : View.OnFocusChangeListener {

        /**
         * The focused button's icon is tinted white with SRC_IN and its label turns white. A
         * button losing focus returns to text_color_add_to_fav_popup. Views with other ids only
         * get the scale change. The tint targets the adapter fields, so it affects the newest
         * popup.
         */
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            if (hasFocus) {
                val id = v.id

                if (id == R.id.cl_watch_now) {
                    iv_watch_now?.setColorFilter(
                        ResourcesCompat.getColor(
                            context.resources,
                            R.color.white,
                            null
                        ), PorterDuff.Mode.SRC_IN
                    )
                    tv_watch_now?.setTextColor(ResourcesCompat.getColor(context.resources, R.color.white, null))
                } else if (id == R.id.cl_watch_trailer) {
                    iv_watch_trailer?.setColorFilter(
                        ResourcesCompat.getColor(
                            context.resources,
                            R.color.white,
                            null
                        ), PorterDuff.Mode.SRC_IN
                    )
                    tv_watch_trailer?.setTextColor(ResourcesCompat.getColor(context.resources, R.color.white, null))
                } else if (id == R.id.cl_add_to_fav) {
                    iv_add_to_fav?.setColorFilter(
                        ResourcesCompat.getColor(
                            context.resources,
                            R.color.white,
                            null
                        ), PorterDuff.Mode.SRC_IN
                    )
                    tv_add_to_fav?.setTextColor(ResourcesCompat.getColor(context.resources, R.color.white, null))
                } else if (id == R.id.cl_view_details) {
                    iv_view_details?.setColorFilter(
                        ResourcesCompat.getColor(
                            context.resources,
                            R.color.white,
                            null
                        ), PorterDuff.Mode.SRC_IN
                    )
                    tv_view_details?.setTextColor(ResourcesCompat.getColor(context.resources, R.color.white, null))
                }

                // Set view's scaleX and scaleY to 1.15 for focus
                val scaleFactor = 1.15f
                // Scale animates over 300 ms from the current value, so quick focus moves reverse
                // smoothly.
                performScaleXAnimation(scaleFactor, v)
                performScaleYAnimation(scaleFactor, v)
            } else {
                if (v.id == R.id.cl_watch_now) {
                    iv_watch_now?.setColorFilter(
                        ResourcesCompat.getColor(
                            context.resources,
                            R.color.text_color_add_to_fav_popup,
                            null
                        ), PorterDuff.Mode.SRC_IN
                    )
                    tv_watch_now?.setTextColor(ResourcesCompat.getColor(context.resources, R.color.text_color_add_to_fav_popup, null))
                } else if (v.id == R.id.cl_watch_trailer) {
                    iv_watch_trailer?.setColorFilter(
                        ResourcesCompat.getColor(
                            context.resources,
                            R.color.text_color_add_to_fav_popup,
                            null
                        ), PorterDuff.Mode.SRC_IN
                    )
                    tv_watch_trailer?.setTextColor(ResourcesCompat.getColor(context.resources, R.color.text_color_add_to_fav_popup, null))
                } else if (v.id == R.id.cl_add_to_fav) {
                    iv_add_to_fav?.setColorFilter(
                        ResourcesCompat.getColor(
                            context.resources,
                            R.color.text_color_add_to_fav_popup,
                            null
                        ), PorterDuff.Mode.SRC_IN
                    )
                    tv_add_to_fav?.setTextColor(ResourcesCompat.getColor(context.resources, R.color.text_color_add_to_fav_popup, null))
                } else if (v.id == R.id.cl_view_details) {
                    iv_view_details?.setColorFilter(
                        ResourcesCompat.getColor(
                            context.resources,
                            R.color.text_color_add_to_fav_popup,
                            null
                        ), PorterDuff.Mode.SRC_IN
                    )
                    tv_view_details?.setTextColor(ResourcesCompat.getColor(context.resources, R.color.text_color_add_to_fav_popup, null))
                }
                // Set view's scaleX and scaleY to 1.0 for focus loss
                val scaleFactor = 1.0f
                performScaleXAnimation(scaleFactor, v)
                performScaleYAnimation(scaleFactor, v)
            }
        }


        /**
         * Each call starts a new animator on the view's scaleX. The last one started sets the
         * final value.
         */
        private fun performScaleXAnimation(scaleXValue: Float, v: View) {
            val animator = ObjectAnimator.ofFloat(v, "scaleX", scaleXValue).apply {
                duration = 300
            }
            animator.start()
        }

        /**
         * Mirrors performScaleXAnimation for scaleY, with the same 300 ms duration.
         */
        private fun performScaleYAnimation(scaleYValue: Float, v: View) {
            val animator = ObjectAnimator.ofFloat(v, "scaleY", scaleYValue).apply {
                duration = 300
            }
            animator.start()
        }
    }

    /**
     * Rebinds only the first row whose seriesID matches. The return exits the whole function from
     * inside the inline forEachIndexed, so later duplicates are not refreshed. With no match,
     * nothing is notified.
     */
    fun notifySingleStreamID(streamID: String) {
        seriesList.forEachIndexed { index, seriesDBModel ->
            if (seriesDBModel?.seriesID == streamID) {
                notifyItemChanged(index)
                return
            }
        }
    }

    /**
     * Cancelling leaves the card unopened and currentlySelectedPosition unchanged.
     */
    override fun onCancelButtonPressed() {
        //do nothing
    }

    /**
     * Opens the card last clicked or long-clicked, which was recorded before the password dialog
     * was shown.
     */
    override fun onSubmitButtonPressed() {
        proceedToSeriesInfoActivity(currentlySelectedPosition)
    }

    /**
     * categoryId!! throws before any intent is built if the category is null. Each extra is read
     * from the list entry at the given position.
     */
    private fun proceedToSeriesInfoActivity(position: Int) {
        // Resets the shared resume marker and records the category to refresh, both before the
        // activity starts.
        AppConst.seriesFragmentResumedFrom = ""
        AppConst.seriesCategoryIDToNotify = seriesList[position]?.categoryId!!
        val intent = Intent(context, SeriesInfoActivity::class.java)
        intent.putExtra("num", seriesList[position]?.num)
        intent.putExtra("name", seriesList[position]?.name)
        intent.putExtra("streamType", seriesList[position]?.streamType)
        // Passing through toString() makes the extra always a String. A null ID arrives as the
        // text "null".
        intent.putExtra("seriesID", seriesList[position]?.seriesID.toString())
        intent.putExtra("cover", seriesList[position]?.cover)
        intent.putExtra("plot", seriesList[position]?.plot)
        intent.putExtra("cast", seriesList[position]?.cast)
        intent.putExtra("director", seriesList[position]?.director)
        intent.putExtra("genre", seriesList[position]?.genre)
        intent.putExtra("releaseDate", seriesList[position]?.releaseDate)
        intent.putExtra("lastModified", seriesList[position]?.last_modified)
        intent.putExtra("rating", seriesList[position]?.rating)
        intent.putExtra("categoryID", seriesList[position]?.categoryId)
        intent.putExtra("youtubeTrailer", seriesList[position]?.youTubeTrailer)
        intent.putExtra("backdrop", seriesList[position]?.backdrop)
        intent.putExtra("tmdbID", seriesList[position]?.tmdbID)
        context.startActivity(intent)
    }
}
