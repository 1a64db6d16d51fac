/*
 * Shows a row of related movie posters and lets the user open, favourite or unlock each one.
 * onBindViewHolder first decides whether the item's category is in the shared adult list, then
 * draws the lock, rating, poster and heart icon and attaches click, long-press and focus
 * listeners. A click opens MoviesInfoActivity, or for a locked item the shared password dialog,
 * whose submit callback opens the position stored when the item was last clicked or long-pressed.
 * A long press builds a full-screen popup whose icon and label views are kept in adapter fields,
 * so the popup focus listener and the favourite lookup can recolour and relabel them, and
 * addOrRemoveFavorite carries the looked-up state to the favourite button. Favourites come from
 * the shared movieFavouritesList in Firebase mode or from the local database in local mode, where
 * every query runs on Dispatchers.IO inside lifecycleScope.
 */
package com.lorvira.sunsetiptvbox.adapter

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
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

import coil.load
import coil.size.Scale

import com.lihang.ShadowLayout
import com.lorvira.sunsetiptvbox.R
import com.lorvira.sunsetiptvbox.activity.MoviesInfoActivity
import com.lorvira.sunsetiptvbox.callback.CustomKeyboardCallbackListener
import com.lorvira.sunsetiptvbox.model.FavouriteDBModel
import com.lorvira.sunsetiptvbox.model.LiveStreamsDBModel
import com.lorvira.sunsetiptvbox.utils.AppConst
import com.lorvira.sunsetiptvbox.utils.Common

import java.util.ArrayList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * lifecycleScope runs every local-database coroutine and is also handed to the password dialog, so
 * that work is tied to the owner's lifecycle; relatedMoviesList is read by position in every bind
 * and click and is assigned to Common.vodList when a movie opens.
 */
class RelatedMoviesAdapter(
    val context: Context,
    private val relatedMoviesList: ArrayList<LiveStreamsDBModel>,
    private val loginSharedPrefs: SharedPreferences?,
    private val lifecycleScope: LifecycleCoroutineScope
) : RecyclerView.Adapter<RelatedMoviesAdapter.ViewHolder>(), CustomKeyboardCallbackListener {

    /**
     * Holds the popup from the most recent long press so the favourite and details buttons can
     * dismiss it; each new long press replaces it with a fresh instance.
     */
    private var popupWindow: PopupWindow? = null
    /**
     * The popup's icon and label views, filled in by showAddToFavPopup; they stay null until the
     * first long press, which is why every use goes through a safe call, and a later popup
     * overwrites them.
     */
    private var iv_watch_now: ImageView? = null
    private var iv_watch_trailer: ImageView? = null
    private var iv_add_to_fav: ImageView? = null
    private var iv_view_details: ImageView? = null
    private var tv_watch_now: TextView? = null
    private var tv_watch_trailer: TextView? = null
    /**
     * Relabelled to add_fav or remove_fav both by the synchronous Firebase check and by the
     * local-database lookup when it completes.
     */
    var tv_add_to_fav: TextView? = null
    private var tv_view_details: TextView? = null
    /**
     * Holds "add", "remove" or ""; the favourite button acts only on the first two, so while it is
     * "" a click on that button only dismisses the popup.
     */
    var addOrRemoveFavorite = ""
    /**
     * Filled from the item when a movie is opened; selectedStreamID is the item's streamId passed
     * through Common.parseIntZero.
     */
    private var selectedStreamType = ""
    private var selectedCategoryID = ""
    private var selectedStreamID = 0
    /**
     * Position of the last clicked or long-pressed item, kept so onSubmitButtonPressed can open
     * that movie after the password dialog; it is -1 until the first click or long press.
     */
    private var currentlySelectedPosition = -1
    /**
     * Both handlers post to the main thread and are shared by every item's focus listener:
     * handlerGetBitmap delays the lift animation and handler delays the title scroll, so clearing
     * them on any focus change cancels pending work for all items.
     */
    private val handler :  Handler = Handler(Looper.getMainLooper())
    private val handlerGetBitmap : Handler = Handler(Looper.getMainLooper())
    /**
     * Looks up the poster_sub views once per holder; the views typed nullable are only reached
     * with safe calls, so binding still works if the layout lacks them.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var iv_playlist_icon: ImageView = itemView.findViewById(R.id.iv_playlist_icon)
        var rlOuter: ConstraintLayout = itemView.findViewById(R.id.rl_outer)
        var cardView: CardView = itemView.findViewById(R.id.cardView)
        var tvMovieName: TextView = itemView.findViewById(R.id.tv_movie_name)
        var tvMovieRating: TextView? = itemView.findViewById(R.id.tv_rating)
        var tvMovieNameSecondary: TextView? = itemView.findViewById(R.id.tv_movie_name_secondary)
        var ivFavorite: ImageView? = itemView.findViewById(R.id.iv_add_to_fav)
        var shadowTop: View? = itemView.findViewById(R.id.shadow_top)
        var containerLock: LinearLayout? = itemView.findViewById(R.id.container_lock)
        var rl_shadow: ConstraintLayout? = null
        // Always reads as null and ignores any value written to it.
        var shadow_layout: ShadowLayout?
            get() = null
            set(value) {}
    }

    /**
     * attachToRoot is false because RecyclerView attaches the item view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.poster_sub, parent, false)
        return ViewHolder(view)
    }

    // Function to set focus change animation
    inner class OnFocusChangeAccountListener(viewHolder: RelatedMoviesAdapter.ViewHolder) :
        View.OnFocusChangeListener {
        /**
         * Captures this holder's outer layout and title, so every bind creates a new listener tied
         * to the holder being bound.
         */
        private val view: View = viewHolder.rlOuter
        private val tvMovieName: TextView = viewHolder.tvMovieName

        @SuppressLint("ResourceType")
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            // removing existing handler callbacks (if there is any).
            try {
                // Clearing both handlers first means a new focus event cancels a lift or title
                // scroll still pending from the item that had focus before, so quickly passing
                // over an item never lifts it.
                handler.removeCallbacksAndMessages(null)
            } catch (e: Exception) {

            }

            // removing existing handler callbacks (if there is any).
            try {
                handlerGetBitmap.removeCallbacksAndMessages(null)
            } catch (e: Exception) {

            }

            // On focus gain the title shows at once, the lift starts 200 ms later and the title
            // scroll 1000 ms after the lift is posted, so the scroll begins at the earliest 1200
            // ms after focus arrives.
            if (hasFocus) {

                tvMovieName.visibility = View.VISIBLE

                // move the item after a short delay
                handlerGetBitmap.postDelayed({

                    performScaleYAnimation(context.resources.getDimensionPixelSize(R.dimen.focusTranslationY).toFloat())

                    // start scrolling of textview only after some delay.
                    handler.postDelayed({
                        try {
                            // Selecting the TextView lets a marquee configured in the layout start
                            // scrolling; unselecting it on focus loss stops it.
                            tvMovieName.isSelected = true
                        } catch (e: Exception) {

                        }
                    }, 1000L)

                }, 200L)

            }
            else {

                // stop scrolling of textview
                try {
                    tvMovieName.isSelected = false
                } catch (e: Exception) {

                }

                // Focus loss acts at once with no delay: the outer layout animates back to
                // translationY 0 and the title is hidden, and any lift still pending was already
                // cancelled above.
                performScaleYAnimation(0f)

                tvMovieName.visibility = View.INVISIBLE

            }
        }

        // Animation function for focus view
        private fun performScaleYAnimation(value: Float) {
            // This animates translationY, not scale. The value is a pixel offset: the
            // focusTranslationY dimension when focused, 0 when focus leaves.
            val animator = ObjectAnimator.ofFloat(view, "translationY", value)
            // 200 ms, the same length as the delay before the lift starts.
            animator.duration = 200
            animator.start()
        }
    }


    /**
     * One instance is made per popup button; it tells the buttons apart by view id and tints the
     * adapter's icon and label fields, so it always affects the views of the popup built most
     * recently.
     */
    inner class OnFocusChangeAccountListenerPopup : View.OnFocusChangeListener {
        override fun onFocusChange(view: View, hasFocus: Boolean) {

            val value: Float

            // A focused button gets its icon tinted white with SRC_IN, which keeps the icon's
            // shape but replaces its colour, its label turned white, and is then scaled up.
            if (hasFocus) {

                if (view.id == R.id.cl_watch_now) {

                    iv_watch_now?.setColorFilter(
                        ResourcesCompat.getColor(context.resources, R.color.white, null),
                        android.graphics.PorterDuff.Mode.SRC_IN
                    )
                    tv_watch_now?.setTextColor(
                        ResourcesCompat.getColor(
                            context.resources,
                            R.color.white,
                            null
                        )
                    )

                }
                else if (view.id == R.id.cl_watch_trailer) {

                    iv_watch_trailer?.setColorFilter(
                        ResourcesCompat.getColor(context.resources, R.color.white, null),
                        android.graphics.PorterDuff.Mode.SRC_IN
                    )
                    tv_watch_trailer?.setTextColor(
                        ResourcesCompat.getColor(
                            context.resources,
                            R.color.white,
                            null
                        )
                    )

                }
                else if (view.id == R.id.cl_add_to_fav) {

                    iv_add_to_fav?.setColorFilter(
                        ResourcesCompat.getColor(context.resources, R.color.white, null),
                        android.graphics.PorterDuff.Mode.SRC_IN
                    )
                    tv_add_to_fav?.setTextColor(
                        ResourcesCompat.getColor(
                            context.resources,
                            R.color.white,
                            null
                        )
                    )

                }
                else if (view.id == R.id.cl_view_details) {

                    iv_view_details?.setColorFilter(
                        ResourcesCompat.getColor(context.resources, R.color.white, null),
                        android.graphics.PorterDuff.Mode.SRC_IN
                    )
                    tv_view_details?.setTextColor(
                        ResourcesCompat.getColor(
                            context.resources,
                            R.color.white,
                            null
                        )
                    )

                }

                // 1.15 is applied to both axes around the view's pivot, so a 200 px wide button
                // grows to 230 px wide while focused.
                value = 1.15f
            }
            else {


                // An unfocused button returns its icon and label to text_color_add_to_fav_popup
                // and its scale to 1.0, the original size.
                if (view.id == R.id.cl_watch_now) {

                    iv_watch_now?.setColorFilter(
                        ResourcesCompat.getColor(
                            context.resources,
                            R.color.text_color_add_to_fav_popup,
                            null
                        ),
                        android.graphics.PorterDuff.Mode.SRC_IN
                    )
                    tv_watch_now?.setTextColor(
                        ResourcesCompat.getColor(
                            context.resources,
                            R.color.text_color_add_to_fav_popup,
                            null
                        )
                    )

                }
                else if (view.id == R.id.cl_watch_trailer) {

                    iv_watch_trailer?.setColorFilter(
                        ResourcesCompat.getColor(
                            context.resources,
                            R.color.text_color_add_to_fav_popup,
                            null
                        ), android.graphics.PorterDuff.Mode.SRC_IN
                    )
                    tv_watch_trailer?.setTextColor(
                        ResourcesCompat.getColor(
                            context.resources,
                            R.color.text_color_add_to_fav_popup,
                            null
                        )
                    )

                }
                else if (view.id == R.id.cl_add_to_fav) {

                    iv_add_to_fav?.setColorFilter(
                        ResourcesCompat.getColor(
                            context.resources,
                            R.color.text_color_add_to_fav_popup,
                            null
                        ),
                        android.graphics.PorterDuff.Mode.SRC_IN
                    )
                    tv_add_to_fav?.setTextColor(
                        ResourcesCompat.getColor(
                            context.resources,
                            R.color.text_color_add_to_fav_popup,
                            null
                        )
                    )

                }
                else if (view.id == R.id.cl_view_details) {

                    iv_view_details?.setColorFilter(
                        ResourcesCompat.getColor(
                            context.resources,
                            R.color.text_color_add_to_fav_popup,
                            null
                        ),
                        android.graphics.PorterDuff.Mode.SRC_IN
                    )
                    tv_view_details?.setTextColor(
                        ResourcesCompat.getColor(
                            context.resources,
                            R.color.text_color_add_to_fav_popup,
                            null
                        )
                    )

                }

                value = 1.0f

            }

            // calling scale animation function
            performScaleXAnimation(value, view)

            // calling scale animation function
            performScaleYAnimation(value, view)
        }

        // Animation function for focus view
        private fun performScaleXAnimation(value: Float, view: View) {
            // scaleX and scaleY are animated by two separate animators with the same 300 ms
            // duration, so both axes move together.
            val scaleImgX = ObjectAnimator.ofFloat(view, "scaleX", value)
            scaleImgX.duration = 300
            scaleImgX.start()
        }

        // Animation function for focus view
        private fun performScaleYAnimation(value: Float, view: View) {
            val animator = ObjectAnimator.ofFloat(view, "scaleY", value)
            animator.duration = 300
            animator.start()
        }
    }

    /**
     * Binds one poster. The lock state is worked out first because the secondary title, the poster
     * request and both click actions depend on it; the listeners capture position and
     * isStreamBlocked as they were at this bind.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // Stays false when the adult category list is empty, so no item is locked in that case.
        var isStreamBlocked = false
        // checking adultCategoryIDList is empty or not
        if (AppConst.adultCategoryIDList.isNotEmpty()) {

            // Gets one entry per category compared and ends with "block" at the first match; only
            // whether "block" is present matters. With adult categories [A, B, C] and an item in B
            // it holds [unblock, block].
            var hasCategoryID = ArrayList<String>()
            // checking adultCategoryIDList has categoryID or not
            for (index in AppConst.adultCategoryIDList.indices) {

                // The comparison uses ==, so a null entry or a null categoryID in the adult list
                // matches an item whose categoryId is also null.
                if (AppConst.adultCategoryIDList[index]?.categoryID == relatedMoviesList[position].categoryId){
                    hasCategoryID.add("block")
                    break
                }
                else {
                    hasCategoryID.add("unblock")
                }
            }
            // checking adultCategoryIDList contain categoryID or not
            if (hasCategoryID.contains("block")) {

                isStreamBlocked = true

                // Locked items show the top shadow and the lock container; both are set back to
                // GONE in the other branches because holders are reused for other items.
                holder.shadowTop?.visibility = View.VISIBLE
                holder.containerLock?.visibility = View.VISIBLE
            }
            else {

                isStreamBlocked = false

                holder.shadowTop?.visibility = View.GONE
                holder.containerLock?.visibility = View.GONE
            }

        }
        else {

            holder.shadowTop?.visibility = View.GONE
            holder.containerLock?.visibility = View.GONE
        }

        // The poster URL is read now but only requested below when the item is not locked.
        val poster = relatedMoviesList[position].streamIcon
        holder.tvMovieName.text = relatedMoviesList[position].name

        // A locked item never shows the secondary title; for other items it is shown here and then
        // hidden or kept by the poster request's result.
        if (isStreamBlocked) {
            holder.tvMovieNameSecondary?.text = ""
            holder.tvMovieNameSecondary?.visibility = View.GONE
        } else {
            holder.tvMovieNameSecondary?.visibility = View.VISIBLE
            holder.tvMovieNameSecondary?.text = relatedMoviesList[position].name
        }

        // movieId is captured by the favourite lookup and by the long-press popup.
        val movieId = relatedMoviesList[position].streamId ?: ""

        // for showing ratings
        try {

            // The rating is hidden for null, empty or "0"; a one-character rating gets ".0"
            // appended, so "7" shows as "7.0" while "7.5" shows unchanged. INVISIBLE keeps the
            // rating's space in the layout.
            if (relatedMoviesList[position].ratingFromTen.isNullOrEmpty() || relatedMoviesList[position].ratingFromTen == "0") {
                holder.tvMovieRating?.visibility = View.INVISIBLE
            }
            else {

                if (!relatedMoviesList[position].ratingFromTen.isNullOrEmpty() && relatedMoviesList[position].ratingFromTen!!.length == 1) {
                    holder.tvMovieRating?.text = "${relatedMoviesList[position].ratingFromTen}.0"
                }
                else {
                    holder.tvMovieRating?.text = relatedMoviesList[position].ratingFromTen
                }

                holder.tvMovieRating?.visibility = View.VISIBLE
            }

        }
        catch (e: Exception) {

        }

        // for showing posters
        if (!isStreamBlocked) {

            // Locked items never request their poster; this branch is the only place the list
            // poster is loaded.
            try {

                // Coil shows the failed-poster drawable while loading, on error and when poster is
                // null; hardware bitmaps are disabled and conversion to a bitmap is allowed, and
                // the image fades in over 750 ms.
                holder.iv_playlist_icon.load(poster) {

                    // If poster is not available then we have to use default loading_failed poster
                    error(R.drawable.bg_poster_loading_failed)
                    placeholder(R.drawable.bg_poster_loading_failed)
                    fallback(R.drawable.bg_poster_loading_failed)

                    scale(Scale.FILL)

                    allowHardware(false)
                    allowConversionToBitmap(true)

                    crossfade(750)

                    // The result decides the secondary title: a loaded poster hides the name, a
                    // failed one keeps it visible, so the text stands in for a missing image.
                    listener(onError = { request, result ->

                        // if stream is blocked then we didn't have to do any execution under this block because
                        // textview for blocked stream should always be gone.
                        try {
                            if (!isStreamBlocked) {
                                holder.tvMovieNameSecondary?.visibility = View.VISIBLE
                            }
                        }
                        catch (e: Exception) {

                        }

                    }, onSuccess = { request, result ->

                        // if stream is blocked then we didn't have to do any execution under this block because
                        // textview for blocked stream should always be gone.
                        try {
                            if (!isStreamBlocked) {
                                holder.tvMovieNameSecondary?.visibility = View.GONE
                            }
                        }
                        catch (e: Exception) {

                        }
                    })

                }

            } catch (e: Exception) {

            }

        }
        else {
            holder.tvMovieNameSecondary?.visibility = View.GONE
        }


        // The heart icon is set right away in Firebase mode from the shared movieFavouritesList,
        // while in local mode a coroutine looks it up and sets it after this method returns.
        try {

            // checking preference mode
            if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {

                // Becomes "available" at the first streamId match and "not_available" otherwise;
                // an empty favourites list leaves it "" and the icon is hidden.
                var isFavFind = ""
                for (index in AppConst.movieFavouritesList.indices) {
                    if (AppConst.movieFavouritesList[index].streamId == movieId) {
                        isFavFind = "available"
                        break
                    } else {
                        isFavFind = "not_available"
                    }
                }

                if (isFavFind == "available") {
                    holder.ivFavorite?.visibility = View.VISIBLE
                } else {
                    holder.ivFavorite?.visibility = View.GONE
                }
            }
            else if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {

                // checking favorite status from local sqlite database
                checkFavoriteStatusFromLocalDB(movieId, relatedMoviesList[position].categoryId, holder, "")
            }

        } catch (e: Exception) {

        }

        // The click uses the position captured at bind time and stores it first, so for a locked
        // item a correct password later opens this same movie.
        holder.rlOuter.setOnClickListener {
            currentlySelectedPosition = position

            if (!isStreamBlocked) {

                // proceed to movie info activity
                proceedToMovieInfoActivity(position)
            }
            else {

                // showing password dialog
                showPasswordDialog()
            }
        }

        holder.rlOuter.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {

                // If categoryId or name is null, the !! throws and is caught here. The method then
                // returns false, so the long press is reported unhandled and no popup opens. A
                // movie with no poster opens the popup on its placeholder.
                return try {

                    currentlySelectedPosition = position

                    val categoryIDAdp = relatedMoviesList[position].categoryId!!
                    val posterUrl = relatedMoviesList[position].streamIcon ?: ""
                    val movieName = relatedMoviesList[position].name!!

                    // Opening popup window
                    showAddToFavPopup(movieId, categoryIDAdp, position, posterUrl, movieName, holder, isStreamBlocked)

                    true
                }
                catch (e: Exception) {
                    false
                }

            }

        })

        // A new focus listener per bind ties focus handling to this holder's own views.
        holder.rlOuter.onFocusChangeListener = OnFocusChangeAccountListener(holder)

    }

    /**
     * Every entry of the list is shown, with no filtering.
     */
    override fun getItemCount(): Int {
        return relatedMoviesList.size
    }

    /**
     * Queries the local database on Dispatchers.IO and then updates views on the main thread.
     * calledFrom "long_click" relabels the popup's favourite button and sets addOrRemoveFavorite;
     * any other value sets the heart icon of holder. A failed query or a null database handler
     * leaves checkFav null, which is treated as not a favourite.
     */
    private fun checkFavoriteStatusFromLocalDB(streamID: String?, categoryID: String?, holder: ViewHolder, calledFrom: String) {

        lifecycleScope.launch(Dispatchers.Main) {

            var checkFav : ArrayList<FavouriteDBModel>? = null

            withContext(Dispatchers.IO) {

                try {

                    // The lookup is keyed by stream id, category id, the type "vod" and the
                    // current user id, so the same movie favourited under another category is not
                    // matched here.
                    checkFav = Common.getLiveStreamDBHandler()?.checkFavourite(streamID, categoryID, "vod", Common.getUserID(context))

                } catch (e: Exception) {

                }

            }

            // on long click update the popup's favorite text, otherwise the heart icon of the item
            if (calledFrom == "long_click") {

                // A non-empty result means the movie is a favourite, so the button offers removal;
                // because this runs when the query ends, it writes to whatever popup fields exist
                // at that moment.
                if (checkFav != null && checkFav!!.size > 0) {
                    tv_add_to_fav?.text = context.getString(R.string.remove_fav)
                    addOrRemoveFavorite = "remove"
                }
                else {
                    tv_add_to_fav?.text = context.getString(R.string.add_fav)
                    addOrRemoveFavorite = "add"
                }

            } else if (relatedMoviesList.getOrNull(holder.bindingAdapterPosition)?.streamId == streamID) {
                // A holder rebound to another movie meanwhile keeps that movie's icon.
                if (checkFav != null && checkFav!!.size > 0) {
                    holder.ivFavorite?.visibility = View.VISIBLE
                } else {
                    holder.ivFavorite?.visibility = View.GONE
                }
            }
        }

    }

    /**
     * Stores the item's ids, resets moviesFragmentResumedFrom, records the item's category in
     * moviesCategoryIDToNotify, assigns the list to Common.vodList and then starts
     * MoviesInfoActivity with the item's fields as extras.
     */
    private fun proceedToMovieInfoActivity(position : Int) {

        // Any exception while reading these ids is swallowed, so the activity is still started.
        try {

            selectedStreamType = relatedMoviesList[position].streamType ?: ""
            selectedCategoryID = relatedMoviesList[position].categoryId ?: ""
            selectedStreamID = Common.parseIntZero(relatedMoviesList[position].streamId ?: "")

        } catch (e: Exception) {

        }

        AppConst.moviesFragmentResumedFrom = ""

        // The same shared field is written again by the local favourite actions in the popup.
        AppConst.moviesCategoryIDToNotify = relatedMoviesList[position].categoryId ?: ""

        // set vod movie list
        Common.vodList = relatedMoviesList

        val intent = Intent(context, MoviesInfoActivity::class.java)
        intent.putExtra("cover", relatedMoviesList[position].streamIcon)
        intent.putExtra("title", relatedMoviesList[position].name)
        intent.putExtra("streamID", relatedMoviesList[position].streamId)
        intent.putExtra("streamType", relatedMoviesList[position].streamType)
        intent.putExtra("containerExtension", relatedMoviesList[position].contaiinerExtension)
        intent.putExtra("categoryID", relatedMoviesList[position].categoryId)
        intent.putExtra("num", relatedMoviesList[position].num)
        // The url extra depends on the app type: the item's links for TYPE_ONESTREAM_API, its url
        // otherwise.
        intent.putExtra("url", if (Common.getCurrentAPPType(context) == AppConst.TYPE_ONESTREAM_API) relatedMoviesList[position].links else relatedMoviesList[position].url)
        intent.putExtra("movieRating", relatedMoviesList[position].ratingFromTen)
        intent.putExtra("tmdbID", relatedMoviesList[position].tmdbID)
        intent.putExtra("isAdult", relatedMoviesList[position].isAdult)
        intent.putExtra("genre", relatedMoviesList[position].genre)

        context.startActivity(intent)

    }

    /**
     * Builds a full-screen popup for one item, fills its poster and name, looks up whether the
     * movie is a favourite, wires the favourite and details buttons and shows it centred. Its icon
     * and label views go into adapter fields, replacing those of any earlier popup.
     */
    private fun showAddToFavPopup(streamID: String, categoryID: String, position: Int, posterUrl: String, movieName: String, holder: ViewHolder, isStreamBlocked: Boolean) {

        // Inflate the custom layout/view
        val customView: View =
            LayoutInflater.from(context).inflate(R.layout.show_add_to_fav_popup, null)

        // Initialize a new instance of popup window
        popupWindow = PopupWindow(
            context
        )

        // Set the custom layout/view as popup window content
        popupWindow?.contentView = customView
        // Uses the R.style.Animation style for the popup's enter and exit animation.
        popupWindow?.animationStyle = R.style.Animation

        // Set a width for popup window
        popupWindow?.width = ViewGroup.LayoutParams.MATCH_PARENT

        // Set a height for popup window
        popupWindow?.height = ViewGroup.LayoutParams.MATCH_PARENT

        // Not touchable but focusable: touch events are not passed to the popup's views, while it
        // takes key focus, so its buttons are reached with key navigation.
        popupWindow?.isTouchable = false
        popupWindow?.isFocusable = true

        val clWatchNow: ConstraintLayout = customView.findViewById(R.id.cl_watch_now)
        val clWatchTrailer: ConstraintLayout = customView.findViewById(R.id.cl_watch_trailer)
        val clAddToFav: ConstraintLayout = customView.findViewById(R.id.cl_add_to_fav)
        val clViewDetails: ConstraintLayout = customView.findViewById(R.id.cl_view_details)
        val shadowTop : View = customView.findViewById(R.id.shadow_top)

        val poster: ImageView? = customView.findViewById(R.id.iv_poster)
        val tvName: TextView = customView.findViewById(R.id.tv_movie_name)
        val tvMovieNameSecondary: TextView = customView.findViewById(R.id.tv_movie_name_secondary)

        tv_watch_now = customView.findViewById(R.id.tv_watch_now)
        tv_watch_trailer = customView.findViewById(R.id.tv_watch_trailer)
        tv_add_to_fav = customView.findViewById(R.id.tv_add_to_fav)
        tv_view_details = customView.findViewById(R.id.tv_view_details)

        iv_watch_now = customView.findViewById(R.id.iv_watch_now)
        iv_watch_trailer = customView.findViewById(R.id.iv_watch_trailer)
        iv_add_to_fav = customView.findViewById(R.id.iv_add_to_fav)
        iv_view_details = customView.findViewById(R.id.iv_view_details)

        // Each button gets its own focus listener instance; they share no state apart from the
        // adapter's icon and label fields.
        clWatchNow.onFocusChangeListener = OnFocusChangeAccountListenerPopup()
        clWatchTrailer.onFocusChangeListener = OnFocusChangeAccountListenerPopup()
        clAddToFav.onFocusChangeListener = OnFocusChangeAccountListenerPopup()
        clViewDetails.onFocusChangeListener = OnFocusChangeAccountListenerPopup()

        tvName.text = movieName

        // A locked item gets no poster request, shows the top shadow and hides the secondary
        // title.
        if (isStreamBlocked) {
            shadowTop.visibility = View.VISIBLE
            tvMovieNameSecondary.visibility = View.GONE
        } else {
            shadowTop.visibility = View.GONE

            try {

                // The same Coil settings as the list item, so the secondary title shows only when
                // the poster fails to load.
                poster!!.load(posterUrl) {

                    // If poster is not available then we have to use default loading_failed poster
                    error(R.drawable.bg_poster_loading_failed)
                    placeholder(R.drawable.bg_poster_loading_failed)
                    fallback(R.drawable.bg_poster_loading_failed)

                    scale(Scale.FILL)

                    crossfade(750)
                    allowHardware(false)
                    allowConversionToBitmap(true)

                    listener(onError = { request, result ->

                        // if stream is blocked then we didn't have to do any execution under this block because
                        // textview for blocked stream should always be gone.
                        try {
                            if (!isStreamBlocked) {
                                tvMovieNameSecondary.visibility = View.VISIBLE
                            }
                        }
                        catch (e: Exception) {

                        }

                    }, onSuccess = { request, result ->

                        // if stream is blocked then we didn't have to do any execution under this block because
                        // textview for blocked stream should always be gone.
                        try {
                            if (!isStreamBlocked) {
                                tvMovieNameSecondary.visibility = View.GONE
                            }
                        }
                        catch (e: Exception) {

                        }

                    })

                }

            } catch (e: Exception) {

            }
        }

        // checking preference mode
        if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {

            // Firebase mode decides synchronously from movieFavouritesList: a stream id match sets
            // "remove", anything else, including an empty list, sets "add".
            try {

                var isFavFind = ""
                for (index in AppConst.movieFavouritesList.indices) {
                    if (AppConst.movieFavouritesList[index].streamId == streamID) {
                        isFavFind = "available"
                        break
                    }
                }

                if (isFavFind == "available") {
                    tv_add_to_fav?.text = context.getString(R.string.remove_fav)
                    addOrRemoveFavorite = "remove"
                } else {
                    tv_add_to_fav?.text = context.getString(R.string.add_fav)
                    addOrRemoveFavorite = "add"
                }

            } catch (e: Exception) {

            }
        }
        else if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {

            // checking fav status from local sqlite db
            // Until the answer comes, the favourite button does nothing.
            addOrRemoveFavorite = ""
            // When the query ends it relabels tv_add_to_fav and sets addOrRemoveFavorite to "add"
            // or "remove".
            checkFavoriteStatusFromLocalDB(streamID, categoryID, holder, "long_click")
        }

        // adding add_to_fav layout click listener
        clAddToFav.setOnClickListener {

            // checking that movie is in favorite list or not
            if (addOrRemoveFavorite == "remove") {

                // checking preference mode
                if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {

                    // The Firebase actions only run when the context is MoviesInfoActivity; for
                    // any other context the click just dismisses the popup.
                    if (context is MoviesInfoActivity) {

                        // will use to notify movie info activity to update favorite status
                        context.addRemoveFavoriteButtonClicked(streamID)

                        // delete movie from favorite
                        context.deleteFavoriteFromFirebaseRealtimeDatabase(
                            streamID
                        )
                    }
                }
                else if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {

                    // Local removal deletes on IO, then on the main thread notifies
                    // MoviesInfoActivity, hides this holder's heart and records the category; it
                    // needs the context to be a MoviesInfoActivity because it is cast directly.
                    lifecycleScope.launch(Dispatchers.Main) {

                        withContext(Dispatchers.IO) {

                            val favouriteDataModel = FavouriteDBModel()
                            favouriteDataModel.categoryID = relatedMoviesList[position].categoryId
                            favouriteDataModel.streamID = streamID
                            favouriteDataModel.name = relatedMoviesList[position].name
                            favouriteDataModel.num = relatedMoviesList[position].num
                            favouriteDataModel.userID =
                                Common.getUserID(context).toLong()

                            // The deletion is keyed only by stream id and user id.
                            Common.getLiveStreamDBHandler()?.deleteFavourite(streamID, Common.getUserID(context))

                        }

                        // will use to notify movie info activity to update favorite status
                        (context as MoviesInfoActivity).addRemoveFavoriteButtonClicked(
                            streamID
                        )

                        // update favorite status of current movie
                        (context as MoviesInfoActivity).updateFavoriteStatusOfCurrentMovie(
                            false
                        )

                        // hide heart icon in the adapter
                        holder.ivFavorite?.visibility = View.GONE

                        // Set after the notifications so the shared category marker points at the
                        // category shown in the popup.
                        AppConst.moviesCategoryIDToNotify = categoryID

                    }

                }

            }
            else if (addOrRemoveFavorite == "add") {

                // checking preference mode
                if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {

                    if (context is MoviesInfoActivity) {

                        // will use to notify movie info activity to update favorite status
                        context.addRemoveFavoriteButtonClicked(streamID)

                        // add movie in favorite
                        context.addFavoriteIntoFirebaseRealtimeDatabase(
                            streamID
                        )
                    }
                }
                else if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {

                    // Local addition mirrors removal: insert on IO with type "vod", then notify
                    // the activity, show this holder's heart and record the category.
                    lifecycleScope.launch(Dispatchers.Main) {
                        withContext(Dispatchers.IO) {

                            val favouriteDataModel = FavouriteDBModel()
                            favouriteDataModel.categoryID = categoryID
                            favouriteDataModel.streamID = streamID
                            favouriteDataModel.name = movieName
                            // num is read from the list at the position captured when the popup
                            // was opened.
                            favouriteDataModel.num = relatedMoviesList[position].num
                            favouriteDataModel.userID =
                                Common.getUserID(context).toLong()

                            Common.getLiveStreamDBHandler()?.addToFavourite(favouriteDataModel, "vod")

                        }

                        // will use to notify movie info activity to change favorite icon
                        (context as MoviesInfoActivity).addRemoveFavoriteButtonClicked(
                            streamID
                        )

                        // update favorite status of current movie
                        (context as MoviesInfoActivity).updateFavoriteStatusOfCurrentMovie(
                            true
                        )

                        // show heart icon in the adapter
                        holder.ivFavorite?.visibility = View.VISIBLE

                        AppConst.moviesCategoryIDToNotify = categoryID
                    }

                }

            }

            // dismiss the popup
            popupWindow?.dismiss()

        }

        // adding view details layout click listener
        clViewDetails.setOnClickListener {
            // The popup goes before the screen or dialog that details open.
            popupWindow?.dismiss()

            // checking is stream blocked or not
            if (!isStreamBlocked) {

                // passing click event
                holder.rlOuter.performClick()
            }
            else {

                // showing passwordDialog
                showPasswordDialog()
            }

        }

        // A null background means only the custom layout's own drawing is visible behind the
        // buttons.
        popupWindow?.setBackgroundDrawable(null)

        // Finally, show the popup window on app
        popupWindow?.showAtLocation(
            customView,
            Gravity.CENTER,
            0,
            0
        )

    }

    // notifying the single item of adapter at specific stream ID
    fun notifySingleStreamID(streamID: String) {

        // Rebinds only the first item with the given stream id, which redraws its heart icon;
        // nothing happens if no item matches.
        for (index in relatedMoviesList.indices) {
            if (relatedMoviesList[index].streamId == streamID) {
                notifyItemChanged(index)
                break
            }
        }
    }

    /**
     * Passes this adapter as the callback, so a correct password reaches onSubmitButtonPressed and
     * a cancel reaches onCancelButtonPressed.
     */
    private fun showPasswordDialog() {

        // showing passwordDialog
        Common.showPasswordDialog(context, this, lifecycleScope)
    }

    /**
     * Opens the movie at currentlySelectedPosition, which was set by the click or long press that
     * led to the dialog.
     */
    override fun onSubmitButtonPressed() {

        // proceed to movie info activity
        proceedToMovieInfoActivity(currentlySelectedPosition)
    }

    /**
     * Cancelling leaves the selection and every view as they are.
     */
    override fun onCancelButtonPressed() {

    }

}
