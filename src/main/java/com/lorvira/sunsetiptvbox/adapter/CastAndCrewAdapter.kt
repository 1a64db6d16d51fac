/*
 * Binds a list of TMDB cast entries to cards that show each person's name and a profile image,
 * which Glide loads as a bitmap from the small TMDB image base URL joined to the profile path.
 * Binding gives each card's outer layout a focus listener. On focus the listener scales the card
 * to 1.15, shows the name and, one second later, selects the name text. On losing focus it scales
 * back to 1.0, hides the name and clears the selection. All cards share one main-thread Handler,
 * and every focus change first clears its pending messages, so only the most recent delayed
 * selection can run.
 */
package com.lorvira.sunsetiptvbox.adapter

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.lorvira.sunsetiptvbox.R
import com.lorvira.sunsetiptvbox.pojo.TMDBCastsPojo
import com.lorvira.sunsetiptvbox.utils.AppConst

class CastAndCrewAdapter(
    private val castAndCrewModels: List<TMDBCastsPojo?>,
    private val context: Context?,
    private val b: Boolean,
    private val backdropPathFinal: String
) : RecyclerView.Adapter<CastAndCrewAdapter.ViewHolder>() {
    /**
     * Shared by every holder's listener, so clearing it in onFocusChange cancels whatever delayed
     * selection another card queued.
     */
    private val handler = Handler(Looper.getMainLooper())

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var iv_playlist_icon: ImageView
        var rlOuter: ConstraintLayout
        var cardView: LinearLayout
        var tvCastName: TextView

        init {
            iv_playlist_icon = itemView.findViewById(R.id.iv_playlist_icon)
            rlOuter = itemView.findViewById(R.id.rl_outer)
            cardView = itemView.findViewById(R.id.cardView)
            tvCastName = itemView.findViewById(R.id.tv_cast_name)
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, @SuppressLint("RecyclerView") position: Int) {
        // Kotlin string concatenation writes a null profilePath as the text "null" after the base
        // URL; a null entry gives a null name as well.
        val profileImageUrl = AppConst.TMDB_IMAGE_BASE_URL_SMALL + castAndCrewModels[position]?.profilePath
        val castActorName: String? = castAndCrewModels[position]?.name
        holder.tvCastName.text = castActorName

        // A null context passed to the constructor throws NullPointerException here on the first
        // bind.
        Glide.with(context!!).asBitmap()
            .load(profileImageUrl)
            .placeholder(R.drawable.bg_poster_loading_failed)
            .listener(object : RequestListener<Bitmap> {
                override fun onLoadFailed(
                    e: GlideException?, model: Any?, target: Target<Bitmap>,
                    isFirstResource: Boolean
                ): Boolean {
                    return false //allow setting placeholder in target view
                }

                override fun onResourceReady(
                    resource: Bitmap, model: Any, target: Target<Bitmap>?,
                    dataSource: DataSource, isFirstResource: Boolean
                ): Boolean {
                    // Returning false lets Glide put the loaded bitmap into the target ImageView
                    // itself.
                    return false
                }
            })
            .into(holder.iv_playlist_icon)
        // A new listener is attached on every bind, replacing the one left by whichever item this
        // recycled holder showed before.
        holder.rlOuter.onFocusChangeListener = OnFocusChangeAccountListener(holder)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.cast_and_crew, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return castAndCrewModels.size
    }

    inner class OnFocusChangeAccountListener(viewHolder: ViewHolder) :
        View.OnFocusChangeListener {
        /**
         * These captured views belong to this holder, so the listener stays with the holder that
         * was bound.
         */
        private val view: View = viewHolder.rlOuter
        private val tvCastName: TextView = viewHolder.tvCastName
        private val cardView: LinearLayout = viewHolder.cardView
        private val iv_playlist_icon: ImageView = viewHolder.iv_playlist_icon

        /**
         * ObjectAnimator with a single value animates from the current scaleX, so a quick focus
         * change moves back from wherever the previous 200 ms animation had reached.
         */
        private fun performScaleXAnimation(scale: Float) {
            val scaleX: ObjectAnimator = ObjectAnimator.ofFloat(view, "scaleX", scale)
            scaleX.duration = 200
            scaleX.start()
        }

        private fun performScaleYAnimation(scale: Float) {
            val scaleY: ObjectAnimator = ObjectAnimator.ofFloat(view, "scaleY", scale)
            scaleY.duration = 200
            scaleY.start()
        }

        @SuppressLint("ResourceType")
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            try {
                // Passing null removes all pending callbacks and messages on the shared handler,
                // including another card's queued selection.
                handler.removeCallbacksAndMessages(null)
            } catch (ignored: Exception) {
            }

            if (hasFocus) {
                performScaleXAnimation(1.15f)
                performScaleYAnimation(1.15f)
                // Made visible before the delayed selection, so the name can be seen during the
                // one-second wait.
                tvCastName.visibility = View.VISIBLE
                // Start the name marquee after a short delay
                handler.postDelayed({
                    tvCastName.isSelected = true
                }, 1000)
            } else {
                performScaleXAnimation(1.0f)
                performScaleYAnimation(1.0f)
                // GONE also removes the name from the layout; clearing isSelected stops any
                // marquee that had already started.
                tvCastName.visibility = View.GONE
                tvCastName.isSelected = false
            }
        }
    }
}
