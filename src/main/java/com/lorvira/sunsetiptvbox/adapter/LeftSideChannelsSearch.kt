/*
 * Shows live channels from XMLTV programme entries as small poster cards in a search list. Binding
 * locks a card whose category ID appears in AppConst.adultCategoryIDList, loads its logo with
 * Coil, shows a favourite mark from AppConst.liveFavouritesList and highlights the card at
 * selectedChannelPosition. Clicking an unlocked card goes straight to leftSideChannelClicked.
 * Clicking a locked card stores the position and stream ID, then opens Common.showPasswordDialog
 * with this adapter as the keyboard callback, and onSubmitButtonPressed replays the stored click.
 * One main-thread Handler is shared by every focus listener to delay starting the title selection.
 */
package com.lorvira.sunsetiptvbox.adapter

import coil.Coil

import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult

import coil.size.Scale

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.RecyclerView

import com.lorvira.sunsetiptvbox.R
import com.lorvira.sunsetiptvbox.activity.DashboardTVActivity
import com.lorvira.sunsetiptvbox.callback.CustomKeyboardCallbackListener
import com.lorvira.sunsetiptvbox.pojo.XMLTVProgrammePojo
import com.lorvira.sunsetiptvbox.utils.AppConst
import com.lorvira.sunsetiptvbox.utils.Common

/**
 * A null programsList gives zero items. selectedChannelPosition is the highlighted index and
 * changes only in leftSideChannelClicked.
 */
class LeftSideChannelsSearch(
    private val context: Context?,
    private val programsList: ArrayList<XMLTVProgrammePojo>?,
    private var selectedChannelPosition: Int,
    private val lifecycleScope: LifecycleCoroutineScope
) : RecyclerView.Adapter<LeftSideChannelsSearch.ViewHolder>(), CustomKeyboardCallbackListener {

    /**
     * Shared by all cards, so clearing it on any focus change also cancels a delayed selection
     * still pending for another card.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Both start at -1 and "", and each click sets them whether or not the card is locked, so a
     * password submit can replay that click.
     */
    private var selectedPositionByUser = -1
    private var selectedStreamIDByUser: String = ""

    /**
     * One listener is made per bind; itemIndex is the adapter position at bind time.
     */
    inner class OnFocusChangeAccountListener(
        viewHolder: ViewHolder,
        private val itemIndex: Int?
    ) : View.OnFocusChangeListener {

        private val view: View = viewHolder.rlOuter
        private val tvMovieName: TextView = viewHolder.tvMovieName
        private val cardView: CardView = viewHolder.cardView
        private val iv_playlist_icon = viewHolder.iv_playlist_icon

        @SuppressLint("ResourceType")
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            // Runs on both focus gain and loss, so only the most recently focused card can get its
            // delayed selection.
            try { handler.removeCallbacksAndMessages(null) } catch (e: Exception) {}
            if (context is DashboardTVActivity) {
                context.pauseRecyclerviewAnimationInMasterSearch(true)
            }

            if (hasFocus) {
                // Bind always passes a non-null position, so the !! does not throw on that path.
                AppConst.CURRENT_ITEM_INDEX = itemIndex!!
                try {
                    // The one-second delay means cards that lose focus sooner never get selected,
                    // because the next focus change removes this post.
                    handler.postDelayed({
                        tvMovieName.isSelected = true
                    }, 1000)
                } catch (e: Exception) { }

            } else {
                try {
                    // Losing focus clears the selection at once rather than after a delay.
                    tvMovieName.isSelected = false
                } catch (e: Exception) { }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView attaches the view itself.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.poster_sub_live_channels_small, parent, false)
        return ViewHolder(view)
    }

    /**
     * Does nothing unless the context is a DashboardTVActivity; playNow is passed through as text.
     */
    private fun fetchPrograms(streamID: String, playNow: String) {
        if (context is DashboardTVActivity) context.fetchChannelPrograms(streamID, playNow)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        var strLogo = ""
        var strStreamID = ""
        var checkFav = false
        var isStreamBlockedPrgScreen = false

        if (position != -1) {
            // blocked category
            try {
                // The loop stops at the first category match, so the flag is true only on a match.
                // For example, categories "5" and "9" with an entry in "9" give a locked card. An
                // empty list leaves every card unlocked.
                if (AppConst.adultCategoryIDList.isNotEmpty()) {
                    for (adultModel in AppConst.adultCategoryIDList) {
                        if (adultModel?.categoryID == programsList?.get(position)?.liveCategoryId) {
                            isStreamBlockedPrgScreen = true
                            break
                        } else {
                            isStreamBlockedPrgScreen = false
                        }
                    }
                    // Both branches set visibility because holders are recycled and may still show
                    // a previous card's lock.
                    if (isStreamBlockedPrgScreen) {
                        holder.shadowTop?.visibility = View.VISIBLE
                        holder.containerLock?.visibility = View.VISIBLE
                    } else {
                        holder.shadowTop?.visibility = View.GONE
                        holder.containerLock?.visibility = View.GONE
                    }
                } else {
                    holder.shadowTop?.visibility = View.GONE
                    holder.containerLock?.visibility = View.GONE
                }
            } catch (e: Exception) {

            }


            // set data to views
            try {
                // Trims characters up to and including space from both ends, then turns
                // apostrophes into spaces, so " Rock 'n' Roll " becomes "Rock  n  Roll".
                val tvName = (programsList?.get(position)?.liveName ?: "").trim({it <= ' '}).replace("'", " ")
                if (isStreamBlockedPrgScreen) {
                    holder.tvMovieNameSecondary?.visibility = View.GONE
                } else {
                    holder.tvMovieNameSecondary?.visibility = View.VISIBLE
                    holder.tvMovieNameSecondary?.text = tvName
                }

                strStreamID = programsList?.get(position)?.liveStreamID ?: ""
                strLogo = programsList?.get(position)?.liveLogo ?: ""
                holder.tvMovieName.text = tvName
                holder.tvMovieRating?.visibility = View.GONE
                holder.iv_playlist_icon.visibility = View.GONE
                holder.iv_channel_icon.visibility = View.VISIBLE

                // Locked cards make no logo request.
                if (isStreamBlockedPrgScreen) {
                } else {
                    val imageLoader = Coil.imageLoader(holder.iv_channel_icon.context)
                    val request = ImageRequest.Builder(holder.iv_channel_icon.context)
                        .data(strLogo)
                        .target(holder.iv_channel_icon).apply {
                            this.placeholder(R.drawable.bg_poster_loading_failed)
                            this.error(R.drawable.bg_poster_loading_failed)
                            this.fallback(R.drawable.bg_poster_loading_failed)

                            this.scale(Scale.FILL)
                            this.crossfade(750)
                            this.allowHardware(false)
                            this.allowConversionToBitmap(true)
                            // The secondary title acts as a text fallback: it is shown when the
                            // logo fails and hidden when it loads. The lock flag is the value
                            // captured at bind time.
                            this.listener(object : ImageRequest.Listener {
                                override fun onError(request: ImageRequest, result: ErrorResult) {
                                    try {
                                        if (isStreamBlockedPrgScreen) {
                                        } else {
                                            holder.tvMovieNameSecondary?.visibility = View.VISIBLE
                                        }
                                    } catch (e: Exception) { }
                                }
                                override fun onSuccess(request: ImageRequest, result: SuccessResult) {
                                    try {
                                        if (isStreamBlockedPrgScreen) {
                                        } else {
                                            holder.tvMovieNameSecondary?.visibility = View.GONE
                                        }
                                    } catch (e: Exception) { }
                                }
                            })
                        }
                    // Loads asynchronously into iv_channel_icon; the listener runs once the
                    // request finishes.
                    imageLoader.enqueue(request.build())
                }
            } catch (e: Exception) { }


            // check favourite
            try {
                // The card is a favourite if any entry has the same stream ID.
                for (favouriteModel in AppConst.liveFavouritesList) {
                    if (favouriteModel.streamId == strStreamID) {
                        checkFav = true
                        break
                    }
                }
                if (checkFav) {
                    holder.ivFavorite?.visibility = View.VISIBLE
                } else {
                    holder.ivFavorite?.visibility = View.GONE
                }
            } catch (e: Exception) { }


            // click listener
            try {
                // The lambda captures the position, stream ID and lock flag from this bind.
                holder.rlOuter.setOnClickListener {
                    selectedPositionByUser = position
                    selectedStreamIDByUser = strStreamID
                    if (!isStreamBlockedPrgScreen) {
                        leftSideChannelClicked(position, selectedStreamIDByUser)
                    } else {
                        // This adapter is the callback, so a submit in the dialog reaches
                        // onSubmitButtonPressed with the stored click.
                        Common.showPasswordDialog(context, this, lifecycleScope)
                    }
                }
                // Only the card whose index equals selectedChannelPosition gets the selected
                // background.
                holder.rlOuter.setBackgroundResource(
                    if (selectedChannelPosition == position) R.drawable.selector_program_channel_selected
                    else R.drawable.selector_program_channel_search
                )
                holder.rlOuter.onFocusChangeListener = OnFocusChangeAccountListener(holder, position)
            } catch (e: Exception) { }
        }
    }

    /**
     * Clicking the selected card again does nothing. For M3U app types the index is still stored,
     * but no fetch or redraw happens. A null context throws here.
     */
    private fun leftSideChannelClicked(channelSelctedPosition: Int, streamID: String) {
        if (selectedChannelPosition != channelSelctedPosition) {
            selectedChannelPosition = channelSelctedPosition
            if (!Common.getCurrentAPPType(context!!).contains(AppConst.TYPE_M3U)) {
                fetchPrograms(streamID, "false")
                // Rebinds every card so the selected background moves to the new index.
                notifyDataSetChanged()
            }
        }
    }

    override fun getItemCount(): Int {
        return programsList?.size ?: 0
    }

    /**
     * Empties the list passed to the constructor, not a copy, then redraws.
     */
    fun clearDataSet() {
        try {
            programsList?.clear()
            notifyDataSetChanged()
        } catch (e: Exception) {}
    }

    override fun onSubmitButtonPressed() {
        // Uses the position and stream ID stored by the last click on a card.
        leftSideChannelClicked(selectedPositionByUser, selectedStreamIDByUser)
    }

    /**
     * Cancel leaves the stored click in place; the next click replaces it.
     */
    override fun onCancelButtonPressed() {
    }

    /**
     * Views are looked up once per holder and reused on every bind.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var iv_playlist_icon: ImageView = view.findViewById(R.id.iv_playlist_icon)
        var iv_channel_icon: ImageView = view.findViewById(R.id.iv_channel_icon)
        var rlOuter: ConstraintLayout = view.findViewById(R.id.rl_outer_channel)
        var cardView: CardView = view.findViewById(R.id.cardView)
        var tvMovieName: TextView = view.findViewById(R.id.tv_movie_name)
        /**
         * The as casts yield a TextView or ImageView, so these fields are non-null once
         * construction succeeds.
         */
        var tvMovieNameSecondary: TextView? = view.findViewById<View>(R.id.tv_movie_name_secondary) as TextView
        var ivFavorite: ImageView? = view.findViewById<View>(R.id.iv_add_to_fav) as ImageView
        var shadowTop: View? = view.findViewById(R.id.shadow_top)
        var tvMovieRating: TextView? = view.findViewById<View>(R.id.tv_rating) as TextView
        var containerLock: LinearLayout? = view.findViewById(R.id.container_lock)
    }
}
