/*
 * Feeds one row of poster cards to a RecyclerView from the poster list in a ModalDemo, loading
 * each image with Glide and reacting to D-pad focus, clicks and long clicks. When a card gains
 * focus, its listener cancels pending work on the two shared main-thread handlers and reports the
 * row and item position. After 170 ms it lifts the card, samples the poster bitmap with Palette
 * and, a second later, fades a shared background view to the dominant color. A click opens
 * MoviesInfoActivity with a shared-element poster transition, and a long click shows a full-screen
 * popup of four actions. As focus moves among those actions, their icons and labels are recolored
 * and scaled through views held in adapter fields.
 */
package com.lorvira.sunsetiptvbox.adapter

import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions

import androidx.palette.graphics.Palette

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.transition.Fade
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.engine.GlideException

import com.bumptech.glide.request.target.Target

import com.bumptech.glide.load.DataSource

import com.bumptech.glide.Glide
import com.lorvira.sunsetiptvbox.R
import com.lorvira.sunsetiptvbox.activity.DashboardTVActivity
import com.lorvira.sunsetiptvbox.activity.MoviesInfoActivity
import com.lorvira.sunsetiptvbox.model.ModalDemo
import com.lorvira.sunsetiptvbox.utils.AppConst

import androidx.core.app.ActivityOptionsCompat

/**
 * The background view passed in is shared by every card of this adapter, so whichever card was
 * focused last decides its color. The row index used for focus reporting comes from the ModalDemo,
 * not from the rowIndex parameter.
 */
class PosterAdapterSub(
    con: Context, modalDemo: ModalDemo,
    posterBGColorPalleteViewIntialise: View?,
    private val rowIndex: Int
) :
    RecyclerView.Adapter<PosterAdapterSub.ViewHolder>() {


    /**
     * The eight popup view fields are overwritten on every showAddToFavPopup call, so
     * OnFocusChangeAccountListenerPopup always recolors the views of the most recently built
     * popup.
     */
    private var tv_watch_now: TextView? = null
    private var tv_watch_trailer: TextView? = null
    private var tv_add_to_fav: TextView? = null
    private var tv_view_details: TextView? = null
    private var iv_watch_now: ImageView? = null
    private var iv_watch_trailer: ImageView? = null
    private var iv_add_to_fav: ImageView? = null
    private var iv_view_details: ImageView? = null
    private var popupWindow: PopupWindow? = null
    private var viewTypeMainContent = 0
    private val viewTypeRecentlyAdded = 1

    /**
     * Supplies both the item count and each bound poster, and its index is forced non-null on
     * bind, so a null model or a null index throws there.
     */
    private var modalDemo: ModalDemo? = modalDemo
    private var posterBGColorPalleteView: View? = posterBGColorPalleteViewIntialise // Set the initial value here
    /**
     * Both handlers run on the main thread and are shared by all cards; every focus change clears
     * both, which drops any delayed lift or recolor queued by a previously focused card.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val handlerGetBitmap= Handler(Looper.getMainLooper())
    private var gifFromAssets: pl.droidsonroids.gif.GifDrawable? = null
    private val context: Context = con

    /**
     * Set in onAttachedToRecyclerView and read only to reach the hosting activity through the
     * RecyclerView's context; it stays null until the adapter is attached.
     */
    private var mRecyclerView: RecyclerView? = null

    /**
     * Looks up its four views once per inflated poster_sub layout, so binding reuses them without
     * further findViewById calls.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var rl_shadow: ConstraintLayout? = null
        var shadow_layout: com.lihang.ShadowLayout?
            get() = null
            set(value) {}
        var iv_playlist_icon: ImageView
        var rlOuter: ConstraintLayout
        var cardView: CardView
        var tvMovieName: TextView

        init {
            iv_playlist_icon = itemView.findViewById(R.id.iv_playlist_icon)
            rlOuter = itemView.findViewById(R.id.rl_outer)
            cardView = itemView.findViewById(R.id.cardView)
            tvMovieName = itemView.findViewById(R.id.tv_movie_name)
        }
    }

    /**
     * Binding replaces the card's focus listener with a new one that captures this position, so a
     * recycled holder reports the position it currently shows.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val poster = modalDemo?.postersMainArray?.get(position)

        // The poster's title field is what Glide is given as the image URL.
        val url = poster?.title

        // The bitmap is center-cropped into the poster ImageView, and that view's drawing cache is
        // what Palette samples later.
        Glide.with(context)
            .asBitmap()
            .load(url)
            .apply(RequestOptions().centerCrop())
            .listener(object : RequestListener<Bitmap> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Bitmap>,
                    isFirstResource: Boolean
                ): Boolean {
                    // Returning false lets Glide carry on with its usual handling, so any
                    // configured error image still applies.
                    return false
                }

                override fun onResourceReady(
                    resource: Bitmap,
                    model: Any,
                    target: Target<Bitmap>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    // Returning false lets Glide place the bitmap into the target itself; the
                    // listener adds no behavior.
                    return false
                }
            })
            .into(holder.iv_playlist_icon)

        // Set up focus change listener for owner view
        holder.rlOuter.setOnFocusChangeListener(
            OnFocusChangeAccountListener(
                holder,
                modalDemo?.index!!,
                position
            )
        )

    }

    // Inner class for handling focus change, scaling, and background color change animations
    inner class OnFocusChangeAccountListener(
        viewHolder: ViewHolder,
        private val index: Int,
        private val positionItems:Int
    ) :
        View.OnFocusChangeListener {

        /**
         * These references come from the holder at construction, so the listener acts on the views
         * that were bound when it was created.
         */
        private val view: View =viewHolder.rlOuter;
        private val tvMovieName: TextView = viewHolder.tvMovieName;
        private val cardView : CardView= viewHolder.cardView;


        private val iv_playlist_icon: ImageView = viewHolder.iv_playlist_icon

        @SuppressLint("ResourceType")
        override fun onFocusChange(view: View, hasFocus: Boolean) {

            // Clearing both handlers first means rapid focus moves run the delayed steps only for
            // the card that keeps focus at least 170 ms.
            try
            {
                handler.removeCallbacksAndMessages(null)

            }
            catch (e: Exception)
            {
            }

            try
            {
                handlerGetBitmap.removeCallbacksAndMessages(null)

            }
            catch (e: Exception)
            {
            }


            // On focus: update the title and row, then move the poster and recolor the background after a delay
            if (hasFocus) {

                tvMovieName.text="this is movie name anda thiasdkl fjlaks dfk"

                // Records the focused item's position in a global so other code can read which
                // card in the row is current.
                AppConst.CURRENT_ITEM_INDEX=positionItems

                // The row index is forwarded only when the RecyclerView's context is a
                // DashboardTVActivity; under any other host this step is skipped.
                if (mRecyclerView?.context is DashboardTVActivity) {

                    (mRecyclerView?.context as DashboardTVActivity).onReceiveRowIndex(index)

                }

                // The 170 ms delay runs the lift and the color sampling only after focus settles;
                // a later focus change cancels it before it fires.
                handlerGetBitmap.postDelayed({
                    // Lifts the card by the focusTranslationY dimension; for example, a 10px
                    // dimension moves the card from translationY 0 to 10 over 200 ms, and losing
                    // focus returns it to 0.
                    performScaleYAnimation(context.resources.getDimensionPixelSize(R.dimen.focusTranslationY).toFloat())

                    // Enabling the drawing cache lets the ImageView's current pixels be read as a
                    // bitmap without decoding the URL again.
                    iv_playlist_icon.isDrawingCacheEnabled = true
                    val mBitmap = iv_playlist_icon!!.drawingCache

                    // A missing or unusable cached bitmap makes Palette throw; the exception is
                    // swallowed here, so neither the title marquee nor the recolor happens for
                    // that focus.
                    try
                    {
                        // generate works off the main thread and delivers its result in the
                        // callback; the recolor is then delayed a further second on the shared
                        // handler.
                        Palette.from(mBitmap)
                            .generate { palette ->
                                handler.postDelayed({
                                    try {
                                        // Selecting the TextView is what starts a marquee, if the
                                        // layout enables one for the movie name.
                                        tvMovieName.isSelected=true
                                    } catch (e: Exception) {
                                    }

                                    try
                                    {
                                        // The recolor is skipped when the row index passed in is
                                        // -2.
                                        if (index!=-2){
                                            // Starts from the view's current solid color, or from
                                            // 0, which is fully transparent, when its background
                                            // is not a ColorDrawable.
                                            val startColor = if (posterBGColorPalleteView?.background is ColorDrawable) (posterBGColorPalleteView?.background as ColorDrawable).color else 0
                                            // ArgbEvaluator blends each color channel separately,
                                            // so the fade moves smoothly from the old color to the
                                            // dominant swatch color instead of interpolating the
                                            // raw int.
                                            val colorAnimation = ObjectAnimator.ofObject(
                                                posterBGColorPalleteView,
                                                "backgroundColor",
                                                ArgbEvaluator(),
                                                startColor,
                                                palette?.getDominantColor(1)
                                            )
                                            // The fade lasts one second, so a recolor completes
                                            // about 2170 ms after focus plus Palette's own
                                            // processing time.
                                            colorAnimation.duration = 1000
                                            colorAnimation.start()

                                        }
                                    }
                                    catch (e: Exception)
                                    {
                                    }

                                }, 1000)


                            }
                    }
                    catch (e: Exception)
                    {
                    }
                },170)

            } else {

                // performScaleYAnimation drives translationY, so the poster moves back to 0.
                performScaleYAnimation(0f)

            }
        }

        private fun performScaleXAnimation(scale: Float) {
            val scaleX = ObjectAnimator.ofFloat(view, "scaleX", scale)
            scaleX.duration = 200
            scaleX.start()

        }

        private fun performScaleXAnimationShadow(scale: Float) {
        }

        /**
         * Given a single value, ObjectAnimator starts from the property's current value, so an
         * interrupted lift or drop resumes from wherever the card is.
         */
        private fun performScaleYAnimation(scale: Float) {
            val scaleY = ObjectAnimator.ofFloat(view, "translationY", scale)
            scaleY.duration = 200
            scaleY.start()
        }


        private fun performScaleYAnimationShadow(scale: Float) {
        }

        /**
         * Only a true argument animates: alpha goes to 0.6 over 200 ms, while false leaves the
         * view unchanged.
         */
        private fun performAlphaAnimation(black: Boolean) {

            if (black)
            {
                val alpha_ =if (black){
                    0.6f
                }
                else{
                    0.5f

                }

                val alpha = ObjectAnimator.ofFloat(view, "alpha", alpha_)
                alpha.duration = 200
                alpha.start()

            }
        }
    }


    /**
     * Click and long-click listeners are attached once per created holder, not on each bind, so
     * they use the holder's views and need no position.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.poster_sub, parent, false)

        val viewHolder = ViewHolder(v)
        // Returning true consumes the long press, so the click handler does not also fire.
        viewHolder.rlOuter.setOnLongClickListener {

            showAddToFavPopup()

            true
        }

        viewHolder.rlOuter.setOnClickListener { view ->

            val transition = Fade()

            // The view's context must be an Activity, otherwise this cast throws
            // ClassCastException.
            val activity = view.context as Activity
            val window = activity.window
            // The transition name must match the "poster" name given to
            // makeSceneTransitionAnimation, and MoviesInfoActivity's target view needs the same
            // name for the shared element to animate.
            viewHolder.iv_playlist_icon.transitionName="poster"
            // Sets a Fade as the current window's enter transition before the new activity starts;
            // this changes the calling activity's window, not the one being opened.
            window.enterTransition = transition

            // No extras are put on the intent, so MoviesInfoActivity receives no data about which
            // poster was clicked.
            val intent = Intent(view.context, MoviesInfoActivity::class.java)

            val options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity,viewHolder.iv_playlist_icon,"poster")
            (view.context).startActivity(intent,options.toBundle())
        }

        return viewHolder
    }

    /**
     * Builds a new PopupWindow and rebinds the popup view fields on each long press; the previous
     * PopupWindow reference is overwritten without being dismissed.
     */
    private fun showAddToFavPopup() {

        // Inflate the layout of the popup window
        val popupView = LayoutInflater.from(context).inflate(R.layout.show_add_to_fav_popup, null)

        // Create the PopupWindow
        popupWindow = PopupWindow(context)
        popupWindow!!.contentView = popupView
        // Uses the app's Animation style resource for the popup's show and hide animations.
        popupWindow!!.animationStyle = R.style.Animation

        // Set the dimensions and behavior of the PopupWindow
        popupWindow!!.width = ViewGroup.LayoutParams.MATCH_PARENT // Width matches the parent layout
        popupWindow!!.height = ViewGroup.LayoutParams.MATCH_PARENT // Height matches the parent layout
        popupWindow!!.isTouchable = false // The popup itself does not receive touch events
        popupWindow!!.isFocusable = true // Allow focus on popup window


        // Find views in the inflated layout


        val cl_watch_now=popupView.findViewById<ConstraintLayout>(R.id.cl_watch_now)
        // All four action containers must exist in show_add_to_fav_popup; findViewById returns
        // null for a missing id, and the listener assignment then throws.
        val cl_watch_trailer=popupView.findViewById<ConstraintLayout>(R.id.cl_watch_trailer)
        val cl_add_to_fav=popupView.findViewById<ConstraintLayout>(R.id.cl_add_to_fav)
        val cl_view_details=popupView.findViewById<ConstraintLayout>(R.id.cl_view_details)

        tv_watch_now=popupView.findViewById(R.id.tv_watch_now)
        tv_watch_trailer=popupView.findViewById(R.id.tv_watch_trailer)
        tv_add_to_fav=popupView.findViewById(R.id.tv_add_to_fav)
        tv_view_details=popupView.findViewById(R.id.tv_view_details)
        iv_watch_now=popupView.findViewById(R.id.iv_watch_now)
        iv_watch_trailer=popupView.findViewById(R.id.iv_watch_trailer)
        iv_add_to_fav=popupView.findViewById(R.id.iv_add_to_fav)
        iv_view_details=popupView.findViewById(R.id.iv_view_details)

        // One shared listener tells the four actions apart by view id.
        val focusListener = OnFocusChangeAccountListenerPopup()
        cl_watch_now.onFocusChangeListener = focusListener
        cl_watch_trailer.onFocusChangeListener = focusListener
        cl_add_to_fav.onFocusChangeListener = focusListener
        cl_view_details.onFocusChangeListener = focusListener


        // Set the popup window to display the layout and show it on the screen
        popupWindow!!.setBackgroundDrawable(null) // Optional: Make background transparent
        // Anchored at the center with no offset; with MATCH_PARENT width and height the popup
        // covers the whole window.
        popupWindow!!.showAtLocation(popupView, Gravity.CENTER, 0, 0) // Show the popup at the specified location

    }


    /**
     * Throws if either the model or its poster list is null.
     */
    override fun getItemCount(): Int {
        // Return the number of posters in the dataset.
        return modalDemo!!.postersMainArray!!.size

    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Kept so the focus listener can reach the host activity through the RecyclerView's
        // context.
        this.mRecyclerView = recyclerView
    }

    /**
     * Highlights a popup action while it has focus and restores it when focus leaves, using the
     * icon and label references stored by showAddToFavPopup.
     */
    inner class OnFocusChangeAccountListenerPopup : View.OnFocusChangeListener {

        override fun onFocusChange(view: View, hasFocus: Boolean) {


            val scale= if (hasFocus){
                // The focused action's icon is tinted white with SRC_IN, which keeps the icon's
                // shape and replaces its color, and its label turns white.
                if (view.id==R.id.cl_watch_now){
                    iv_watch_now?.setColorFilter(
                        androidx.core.content.res.ResourcesCompat.getColor(
                            context.resources,
                            R.color.white,
                            null
                        ), PorterDuff.Mode.SRC_IN)
                    tv_watch_now?.setTextColor(context.resources.getColor(R.color.white))

                }
                else if (view.id==R.id.cl_watch_trailer){

                    iv_watch_trailer?.setColorFilter(
                    androidx.core.content.res.ResourcesCompat.getColor(
                        context.resources,
                        R.color.white,
                        null
                    ), PorterDuff.Mode.SRC_IN)
                    tv_watch_trailer?.setTextColor(context.resources.getColor(R.color.white))

                }
                else if (view.id==R.id.cl_add_to_fav){
                    iv_add_to_fav?.setColorFilter(
                    androidx.core.content.res.ResourcesCompat.getColor(
                        context.resources,
                        R.color.white,
                        null
                    ), PorterDuff.Mode.SRC_IN)
                    tv_add_to_fav?.setTextColor(context.resources.getColor(R.color.white))

                }
                else if (view.id==R.id.cl_view_details){
                    iv_view_details?.setColorFilter(
                        androidx.core.content.res.ResourcesCompat.getColor(
                            context.resources,
                            R.color.white,
                            null
                        ), PorterDuff.Mode.SRC_IN)
                    tv_view_details?.setTextColor(context.resources.getColor(R.color.white))

                }
                // A focused action grows to 1.15 times its size; for example, a 200px-wide row
                // animates to 230px wide.
                1.15f
            }
            else{
                // On focus loss the icon and label go back to the popup's normal text color.
                if (view.id==R.id.cl_watch_now){
                    iv_watch_now?.setColorFilter(
                        androidx.core.content.res.ResourcesCompat.getColor(
                            context.resources,
                            R.color.text_color_add_to_fav_popup,
                            null
                        ), PorterDuff.Mode.SRC_IN)
                    tv_watch_now?.setTextColor(context.resources.getColor(R.color.text_color_add_to_fav_popup))


                }
                else if (view.id==R.id.cl_watch_trailer){
                    iv_watch_trailer?.setColorFilter(
                        androidx.core.content.res.ResourcesCompat.getColor(
                            context.resources,
                            R.color.text_color_add_to_fav_popup,
                            null
                        ), PorterDuff.Mode.SRC_IN)
                    tv_watch_trailer?.setTextColor(context.resources.getColor(R.color.text_color_add_to_fav_popup))

                }
                else if (view.id==R.id.cl_add_to_fav){
                    iv_add_to_fav?.setColorFilter(
                        androidx.core.content.res.ResourcesCompat.getColor(
                            context.resources,
                            R.color.text_color_add_to_fav_popup,
                            null
                        ), PorterDuff.Mode.SRC_IN)
                    tv_add_to_fav?.setTextColor(context.resources.getColor(R.color.text_color_add_to_fav_popup))

                }
                else if (view.id==R.id.cl_view_details){
                    iv_view_details?.setColorFilter(
                        androidx.core.content.res.ResourcesCompat.getColor(
                            context.resources,
                            R.color.text_color_add_to_fav_popup,
                            null
                        ), PorterDuff.Mode.SRC_IN)
                    tv_view_details?.setTextColor(context.resources.getColor(R.color.text_color_add_to_fav_popup))

                }
                // Scale returns to 1.0, the normal size, when the action loses focus.
                1.0f
            }

            // Both axes use the same value, so the action keeps its proportions while it scales.
            performScaleXAnimation(scale,view)
            performScaleYAnimation(scale,view)
        }

        /**
         * Animates over 300 ms from the current scale, so a quick focus change reverses smoothly
         * from mid-way.
         */
        private fun performScaleXAnimation(scale: Float,view: View) {
            val scaleX = ObjectAnimator.ofFloat(view, "scaleX", scale)
            scaleX.duration = 300
            scaleX.start()

        }

        private fun performScaleYAnimation(scale: Float,view: View) {
            val scaleY = ObjectAnimator.ofFloat(view, "scaleY", scale)
            scaleY.duration = 300
            scaleY.start()
        }
    }
}
