/*
 * Binds live TV channels into a RecyclerView whose rows show the logo, the name, the current EPG
 * programme with a progress bar, a favourite heart and, on the dashboard, a password lock for
 * adult categories. allLiveChannels holds the full set and filteredData holds the rows shown;
 * filtering, updateList, loadAllChannels and updateDataSet replace filteredData, reset
 * lastFocusedPosition and redraw. A row click reaches the host activity's handleChannelClick
 * through playLiveChannel, or, for a locked row, goes through the password dialog, whose submit
 * callback replays the row saved at click time. A long press opens a popup to toggle the
 * favourite, show a full EPG table or drop the channel from recently watched.
 */
package com.lorvira.sunsetiptvbox.adapter

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.lorvira.sunsetiptvbox.R
import com.lorvira.sunsetiptvbox.activity.DashboardTVActivity
import com.lorvira.sunsetiptvbox.activity.LiveTVChannelPlayerActivityIJK
import com.lorvira.sunsetiptvbox.callback.CustomKeyboardCallbackListener
import com.lorvira.sunsetiptvbox.database.LiveStreamDBHandler
import com.lorvira.sunsetiptvbox.model.FavouriteDBModel
import com.lorvira.sunsetiptvbox.model.LiveStreamsDBModel
import com.lorvira.sunsetiptvbox.pojo.XMLTVProgrammePojo
import com.lorvira.sunsetiptvbox.utils.AppConst
import com.lorvira.sunsetiptvbox.utils.Common
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * rootNode is the child of firebaseDBReference under which the favourite and recent nodes are
 * written, and liveStreamDBHandler serves the same data in local storage mode. The mode is read
 * through Common.getAppStoragePreferenceMode at each use, not stored here. listViewType only picks
 * the row layout.
 */
class LiveTVChannelsAdapter(
    val context: Context?,
    private var allLiveChannels: ArrayList<LiveStreamsDBModel>,
    private val listViewType: String?,
    private val lifecycleScope: LifecycleCoroutineScope,
    private val firebaseDBReference: DatabaseReference?,
    private val rootNode: String,
    val liveStreamDBHandler: LiveStreamDBHandler?
) : RecyclerView.Adapter<LiveTVChannelsAdapter.ViewHolder>(), Filterable, CustomKeyboardCallbackListener {
    /**
     * Starts as the same list object as allLiveChannels, so removeAt on filteredData also shortens
     * allLiveChannels until a filter result or updateList puts a separate list here; updateDataSet
     * makes them one object again.
     */
    var filteredData: ArrayList<LiveStreamsDBModel>? = allLiveChannels
    /**
     * Holds only the latest long-press popup; opening another replaces this reference, and the
     * favourite and recent-list clicks dismiss the popup through it.
     */
    private var popupWindow: PopupWindow? = null
    private var popupWindowEPG: PopupWindow? = null
    /**
     * Lives in the EPG popup layout; it is hidden when the dialog opens and again by
     * epgNotAvailable.
     */
    private var tvDownloadingSmartersEPG: TextView? = null
    private val mFilter = ItemFilter()
    /**
     * These four point into the most recent long-press popup and are recoloured by
     * OnFocusChangeAccountListenerPopup when an option gains or loses focus.
     */
    private var iv_view_epg: ImageView? = null
    private var tv_view_epg: TextView? = null
    private var iv_add_to_fav: ImageView? = null
    private var tv_add_to_fav: TextView? = null
    private var progressBar: ProgressBar? = null
    /**
     * progressBar, tableLayout and empty_epg belong to the latest EPG popup; they are kept as
     * fields so epgNotAvailable, called from the loading coroutine or from the failure callback at
     * the end of the class, can reach the open dialog.
     */
    private var tableLayout: TableLayout? = null
    private var empty_epg: TextView? = null
    /**
     * Stream ID of the playing channel; on bind, the row whose stream ID matches gets the selected
     * background and white text. An empty string means no row is highlighted.
     */
    var selectedChannelStreamID: String = ""
    /**
     * Set to "add" or "remove" when the popup opens, either at once from the Firebase list or
     * after the local lookup returns, and read by the add-to-favourites click.
     */
    private var addOrRemoveFavorite: String = ""
    /**
     * Stream IDs whose lock was lifted through the password dialog; onBindViewHolder does not
     * block them. This class clears it on a normal click, in resetAdapterFocus and before each
     * submit, and adds one ID per submit.
     */
    var skippedChannelList = ArrayList<String>()
    /**
     * selectedContainer, selectedPosition and selectedHolder capture the clicked row before the
     * password dialog opens, because onSubmitButtonPressed receives no row of its own.
     */
    private var selectedContainer: ConstraintLayout? = null
    private var selectedPosition = -1
    private var selectedHolder: ViewHolder? = null
    var lastFocusedPosition = -1
    /**
     * One handler shared by all rows: each focus change clears all of its pending messages, so
     * only the delayed marquee start of the last focused row can run.
     */
    private var handlerCategoryNameScroller: Handler? = Handler(Looper.getMainLooper())

    init {
        // Get Currently selected Channel Stream ID
        if (context is DashboardTVActivity) {
            // Adopts the host activity's current stream ID so the playing channel is highlighted
            // on the first bind; a null or empty ID, or any other kind of context, leaves the
            // field empty.
            val selectedID = context.selectedChannelStreamID
            if (selectedID != null && selectedID.isNotEmpty()) {
                selectedChannelStreamID = selectedID
            }
        } else if (context is LiveTVChannelPlayerActivityIJK) {
            val selectedID = context.selectedChannelStreamID
            if (selectedID != null && selectedID.isNotEmpty()) {
                selectedChannelStreamID = selectedID
            }
        }
        skippedChannelList.clear()
    }

    /**
     * Row views are nullable and used through safe calls, so a layout lacking one of these IDs
     * leaves that part of the row untouched instead of failing the bind.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivChannelLogo: ImageView? = itemView.findViewById(R.id.iv_channel_logo)
        var tvChannelName: TextView? = itemView.findViewById(R.id.tv_channel_name)
        var tvProgramInfo: TextView? = itemView.findViewById(R.id.tv_program_info)
        var ivAddToFav: ImageView? = itemView.findViewById(R.id.iv_add_to_fav)
        var containerLiveChannel: ConstraintLayout? = itemView.findViewById(R.id.cl_live_channel)
        var seekbarCurrentProgram: SeekBar? = itemView.findViewById(R.id.pb_seekbar)
        var containerLock: ConstraintLayout? = itemView.findViewById(R.id.container_lock)
        var shadowTop: CardView? = itemView.findViewById(R.id.shadow_top)
    }

    /**
     * The value "player" picks the player screen's row layout; any other value, null included,
     * uses the default row layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v: View = if (listViewType == "player") {
            LayoutInflater.from(parent.context)
                .inflate(R.layout.live_tv_channels_adapter_player, parent, false)
        } else {
            LayoutInflater.from(parent.context)
                .inflate(R.layout.live_tv_channels_adapter, parent, false)
        }
        return ViewHolder(v)
    }

    /**
     * Binds in stages: lock state, name and logo, favourite heart, EPG text and progress, click
     * handlers, selection colours, focus listener. Most stages sit in their own try block so a
     * failure in one lets the rest run, and the outer try catches whatever escapes, including a
     * failure in the lock stage, which skips everything after it.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        var shouldBlockChannel = "false"
        if (position != -1) {
            try {
                if (context is DashboardTVActivity) {
                    // Locking applies only on the dashboard and only while the selected category
                    // is "0", "-1" or "-6"; the row counts as locked when its categoryId appears
                    // in AppConst.adultCategoryIDList.
                    if (context.selectedLiveCategoryID == "0" || context.selectedLiveCategoryID == "-1" || context.selectedLiveCategoryID == "-6") {
                        if (AppConst.adultCategoryIDList.isNotEmpty()) {
                            for (adultCategory in AppConst.adultCategoryIDList) {
                                val blockedCategoryID = adultCategory?.categoryID
                                if (blockedCategoryID == filteredData?.get(position)?.categoryId) {
                                    shouldBlockChannel = "true"
                                    break
                                }
                            }
                        }
                        // A locked channel whose stream ID is in skippedChannelList is shown
                        // unlocked and its flag is reset to "false", so the click handler below
                        // plays it without asking for the password again.
                        if (shouldBlockChannel == "true" && !skippedChannelList.contains(filteredData?.get(position)?.streamId)) {
                            blockChannel(holder)
                        } else {
                            shouldBlockChannel = "false"
                            unBlockChannel(holder)
                        }
                    }
                } else {
                    unBlockChannel(holder)
                }

                var isAvailableInDB = "false"
                var categoryID = ""
                var streamID = ""
                var mediaNum = ""
                var name = ""
                var type = ""
                // Each read has its own try, so a null field, which throws at the !!, leaves that
                // value as an empty string instead of aborting the bind.
                try {
                    categoryID = filteredData?.get(position)?.categoryId!!
                } catch (_: Exception) {
                }
                try {
                    name = filteredData?.get(position)?.name!!
                } catch (_: Exception) {
                    name = ""
                }
                try {
                    mediaNum = filteredData?.get(position)?.num!!
                } catch (_: Exception) {
                }
                try {
                    type = filteredData?.get(position)?.streamType!!
                } catch (_: Exception) {
                    type = ""
                }
                if (type.isNotEmpty()) {
                }

                val streamIcon = filteredData?.get(position)?.streamIcon

                if (name.isNotEmpty()) {
                    holder.tvChannelName?.text = name
                }
                try {
                    try {
                        // Both listener methods return false, so Glide goes on to set the bitmap
                        // or its failure drawable itself; a null context or logo view throws at
                        // the !! and is caught by the inner try, leaving the logo unchanged.
                        Glide.with(context!!)
                            .asBitmap()
                            .load(streamIcon)
                            .listener(object : RequestListener<Bitmap> {
                                override fun onLoadFailed(
                                    e: GlideException?,
                                    model: Any?,
                                    target: Target<Bitmap>,
                                    isFirstResource: Boolean
                                ): Boolean {
                                    return false
                                }

                                override fun onResourceReady(
                                    resource: Bitmap,
                                    model: Any,
                                    target: Target<Bitmap>?,
                                    dataSource: DataSource,
                                    isFirstResource: Boolean
                                ): Boolean {
                                    return false
                                }
                            })
                            .into(holder.ivChannelLogo!!)
                    } catch (_: Exception) {
                    }
                    // streamID is read after the logo load within the same outer try; because the
                    // load has its own catch, a failed load does not stop streamID from being set.
                    streamID = filteredData?.get(position)?.streamId ?: ""
                } catch (_: Exception) {
                    streamID = ""
                }

                try {
                    var isContainedInDb = ""

                    // Firebase mode checks the in-memory AppConst.liveFavouritesList
                    // synchronously, so the heart is set before the bind returns.
                    if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                        for (fav in AppConst.liveFavouritesList) {
                            if (fav != null) {
                                if (fav.streamId == streamID) {
                                    isContainedInDb = "available"
                                    isAvailableInDB = "true"
                                    break
                                }
                            }
                        }
                        updateFavoriteHeart(isContainedInDb, holder)
                    } else if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {
                        // Local mode queries the favourites on the IO dispatcher and applies the
                        // heart on the main thread after the bind has returned.
                        lifecycleScope.launch(Dispatchers.Main) {
                            var favouriteMatches: List<LiveStreamsDBModel?>? = null
                            withContext(Dispatchers.IO) {
                                favouriteMatches = liveStreamDBHandler?.getFavouriteLiveStreamsByID()
                                    ?.filter { it?.streamId == streamID }
                            }
                            if (!favouriteMatches.isNullOrEmpty()) {
                                isContainedInDb = "available"
                                isAvailableInDB = "true"
                            }
                            // A holder rebound to another channel meanwhile keeps that channel's heart.
                            if (filteredData?.getOrNull(holder.bindingAdapterPosition)?.streamId == streamID)
                                updateFavoriteHeart(isContainedInDb, holder)
                        }
                    }
                } catch (_: Exception) {
                }

                try {
                    // The bar and the text are reset first because views are recycled; they keep
                    // these reset values when the channel's epgChannelId has no entry in
                    // AppConst.EPGList.
                    val epgList = AppConst.EPGList
                    holder.seekbarCurrentProgram?.progress = 0
                    holder.tvProgramInfo?.text = context?.resources?.getString(R.string.no_program_found)
                    if (epgList.isNotEmpty()) {
                        if (epgList.containsKey(filteredData?.get(position)?.epgChannelId) && epgList[filteredData?.get(position)?.epgChannelId] != null) {
                            val startDate =
                                Common.epgTimeConverter(epgList[filteredData?.get(position)?.epgChannelId]?.start, context)
                            val endDate = Common.epgTimeConverter(epgList[filteredData?.get(position)?.epgChannelId]?.stop, context)
                            // getPercentageLeft gives the share of the programme still to run, and
                            // subtracting it from 100 turns it into elapsed progress: with 30
                            // left, the bar shows 70. A result of 0 is kept as 0, so the bar shows
                            // empty rather than 100.
                            val dateDifferenceInpercentage = Common.getPercentageLeft(startDate, endDate, context)
                            val dateDifferenceInpercentageRotated = if (dateDifferenceInpercentage != 0) {
                                100 - dateDifferenceInpercentage
                            } else {
                                0
                            }

                            if (dateDifferenceInpercentageRotated != 0) {
                                holder.seekbarCurrentProgram?.progress = dateDifferenceInpercentageRotated
                            } else {
                                holder.seekbarCurrentProgram?.progress = 0
                            }

                            val epgTitle = epgList[filteredData?.get(position)?.epgChannelId]?.title
                            if (epgTitle != null && epgTitle.isNotEmpty()) {
                                holder.tvProgramInfo?.text = epgList[filteredData?.get(position)?.epgChannelId]?.title
                            } else {
                                holder.tvProgramInfo?.text = context?.resources?.getString(R.string.no_program_found)
                            }
                        }
                    } else {
                        holder.seekbarCurrentProgram?.progress = 0
                        holder.tvProgramInfo?.text = context?.resources?.getString(R.string.no_program_found)
                    }
                } catch (_: Exception) {
                }

                // The lambda captures shouldBlockChannel and position as they were at bind time; a
                // locked row opens the password dialog, while any other row clears the unlocked
                // list and plays at once.
                holder.containerLiveChannel?.setOnClickListener {
                    selectedContainer = holder.containerLiveChannel
                    selectedPosition = position
                    selectedHolder = holder
                    if (shouldBlockChannel == "true") {
                        showPasswordDialog()
                    } else {
                        skippedChannelList.clear()
                        playLiveChannel(selectedContainer, selectedPosition)
                    }
                }

                // Opens the options popup only on the dashboard and only while its player is not
                // full screen; it returns true in every case, which consumes the press so the
                // click listener does not also fire.
                holder.containerLiveChannel?.setOnLongClickListener {
                    try {
                        if (context is DashboardTVActivity) {
                            if (!context.isPlayerInFullScreen()) {
                                showAddToFavPopup(
                                    streamID,
                                    filteredData?.get(position)?.categoryId,
                                    position,
                                    filteredData?.get(position)?.streamIcon,
                                    filteredData?.get(position)?.name,
                                    holder,
                                    filteredData?.get(position)?.streamType,
                                    mediaNum
                                )
                            }
                        }
                    } catch (_: Exception) {
                    }
                    return@setOnLongClickListener true
                }

                try {
                    // The row matching selectedChannelStreamID gets the selected background and
                    // white text, and the dashboard's own selected ID is updated to match; other
                    // rows get the normal background and the theme's colorOnSurface.
                    if (selectedChannelStreamID.isNotEmpty() && selectedChannelStreamID == filteredData?.get(position)?.streamId) {
                        if (context is DashboardTVActivity) {
                            context.selectedChannelStreamID = selectedChannelStreamID
                        }
                        holder.containerLiveChannel?.setBackgroundResource(R.drawable.selector_live_selected_item)
                        holder.tvChannelName?.setTextColor(ResourcesCompat.getColor(context?.resources!!, R.color.white, null))
                        holder.tvProgramInfo?.setTextColor(ResourcesCompat.getColor(context?.resources!!, R.color.white, null))
                        // In local mode isAvailableInDB is still "false" here because the lookup
                        // coroutine has not resumed yet; if the channel is a favourite, the
                        // coroutine later swaps in the filled heart through updateFavoriteHeart.
                        if (isAvailableInDB == "false") {
                            if (Common.getNightMode(context)) {
                                holder.ivAddToFav?.setImageDrawable(
                                    ResourcesCompat.getDrawable(
                                        context?.resources!!, R.drawable.icon_heart_livetv_favorite, null
                                    )
                                )
                            } else {
                                holder.ivAddToFav?.setImageDrawable(
                                    ResourcesCompat.getDrawable(
                                        context?.resources!!,
                                        R.drawable.icon_heart_livetv_favorite_black,
                                        null
                                    )
                                )
                            }
                        }
                    } else {
                        holder.containerLiveChannel?.setBackgroundResource(R.drawable.selector_live_channels_box)
                        val notSelectedTxtColor = Common.getColorAccordingToTheme(
                            context, com.google.android.material.R.attr.colorOnSurface
                        )
                        holder.tvChannelName?.setTextColor(notSelectedTxtColor)
                        holder.tvProgramInfo?.setTextColor(notSelectedTxtColor)
                        if (isAvailableInDB == "false") {
                            if (Common.getNightMode(context)) {
                                holder.ivAddToFav?.setImageDrawable(
                                    ResourcesCompat.getDrawable(context?.resources!!, R.drawable.icon_heart_livetv_favorite, null)
                                )
                            } else {
                                holder.ivAddToFav?.setImageDrawable(
                                    ResourcesCompat.getDrawable(
                                        context?.resources!!, R.drawable.icon_heart_livetv_favorite_black, null
                                    )
                                )
                            }
                        }
                    }
                } catch (_: Exception) {
                }

                // A new listener is set on each bind so that its position and channel match the
                // current data.
                holder.containerLiveChannel?.onFocusChangeListener =
                    OnFocusChangeAccountListener(holder, position, filteredData?.get(position))
            } catch (_: Exception) {
            }
        }
    }

    override fun getFilter(): Filter {
        return mFilter
    }

    override fun getItemCount(): Int {
        // A null filteredData counts as zero rows.
        return filteredData?.size ?: 0
    }

    /**
     * Highlights the clicked row at once, records its stream ID and passes the position and
     * channel to the host activity; when the context is neither host activity, nothing happens and
     * no redraw is requested.
     */
    private fun playLiveChannel(container: ConstraintLayout?, position: Int) {
        if (context is DashboardTVActivity) {
            container?.setBackgroundResource(R.drawable.selector_live_selected_item)
            selectedChannelStreamID = filteredData?.get(position)?.streamId!!
            context.handleChannelClick(position, filteredData?.get(position))
        } else if (context is LiveTVChannelPlayerActivityIJK) {
            container?.setBackgroundResource(R.drawable.selector_live_selected_item)
            selectedChannelStreamID = filteredData?.get(position)?.streamId!!
            context.handleChannelClick(position, filteredData?.get(position))
        } else {
            return
        }
        // Redraws every row so the previous selection loses its highlight and the new one keeps it
        // on rebind.
        notifyDataSetChanged()
    }

    /**
     * Builds a full-screen popup for one channel with its poster and names, an add or remove
     * favourite option, a full EPG option and, for category "-6" on the dashboard, an option that
     * removes it from recently watched. The arguments are the bound row's values at the time of
     * the long press.
     */
    private fun showAddToFavPopup(
        streamID: String?,
        categoryID: String?,
        position: Int,
        streamIcon: String?,
        name: String?,
        holder: ViewHolder,
        type: String?,
        num: String?
    ) {
        val layout = LayoutInflater.from(context).inflate(R.layout.show_popup_live_channel, null)
        popupWindow = PopupWindow(context)
        popupWindow?.contentView = layout
        popupWindow?.animationStyle = R.style.Animation
        popupWindow?.width = ViewGroup.LayoutParams.MATCH_PARENT
        popupWindow?.height = ViewGroup.LayoutParams.MATCH_PARENT
        // Not touchable but focusable: the options are reached by key focus, and
        // OnFocusChangeAccountListenerPopup scales and recolours whichever option has it.
        popupWindow?.isTouchable = false
        popupWindow?.isFocusable = true

        val clAddToFav = layout.findViewById<ConstraintLayout>(R.id.cl_add_to_fav)
        val clViewEPG = layout.findViewById<ConstraintLayout>(R.id.cl_view_epg)
        val clRemoveContinueWatching = layout.findViewById<ConstraintLayout>(R.id.cl_remove_continue_watching)
        val shadowTop = layout.findViewById<View>(R.id.shadow_top)
        tv_add_to_fav = layout.findViewById(R.id.tv_add_to_fav)
        tv_view_epg = layout.findViewById(R.id.tv_view_epg)
        iv_add_to_fav = layout.findViewById(R.id.iv_add_to_fav)
        iv_view_epg = layout.findViewById(R.id.iv_view_epg)
        val ivPoster = layout.findViewById<ImageView>(R.id.iv_poster)
        val tvPrimaryTitle = layout.findViewById<TextView>(R.id.tv_channel_name)
        val tvSecondaryTitle = layout.findViewById<TextView>(R.id.tv_channel_name_secondary)

        val onFocusChangeAccountListenerPopup = OnFocusChangeAccountListenerPopup()
        clAddToFav.onFocusChangeListener = onFocusChangeAccountListenerPopup
        clViewEPG.onFocusChangeListener = onFocusChangeAccountListenerPopup
        clRemoveContinueWatching.onFocusChangeListener = onFocusChangeAccountListenerPopup

        try {
            if (context is DashboardTVActivity) {
                if (context.selectedLiveCategoryID == "-6") {
                    clRemoveContinueWatching.visibility = View.VISIBLE
                }
            }
        } catch (_: java.lang.Exception) {
        }

        tvPrimaryTitle.text = name
        // A channel with no icon loads "", which fails to the placeholder and the secondary title.
        val posterUrl: String = streamIcon ?: ""
        shadowTop.visibility = View.GONE

        try {
            Glide.with(context!!)
                .asBitmap()
                .load(posterUrl)
                .placeholder(R.drawable.bg_poster_loading_failed)
                .listener(object : RequestListener<Bitmap> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Bitmap>,
                        isFirstResource: Boolean
                    ): Boolean {
                        tvSecondaryTitle.visibility = View.VISIBLE
                        return false
                    }

                    override fun onResourceReady(
                        resource: Bitmap,
                        model: Any,
                        target: Target<Bitmap>?,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        tvSecondaryTitle.visibility = View.GONE
                        return false
                    }
                })
                .into(ivPoster)
        } catch (_: Exception) {
        }

        try {
            // Firebase mode sets the label from the in-memory favourites list before the popup is
            // shown later in this call.
            if (Common.getAppStoragePreferenceMode(this.context) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                var isContainedInDb = ""
                for (fav in AppConst.liveFavouritesList) {
                    if (fav!!.streamId == streamID) {
                        isContainedInDb = "available"
                        break
                    }
                }

                if (isContainedInDb == "available") {
                    tv_add_to_fav?.text = context?.getString(R.string.remove_fav)
                    addOrRemoveFavorite = "remove"
                } else {
                    tv_add_to_fav?.text = context?.getString(R.string.add_fav)
                    addOrRemoveFavorite = "add"
                }
            } else if (Common.getAppStoragePreferenceMode(this.context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {
                // Local mode sets the label and addOrRemoveFavorite only once the IO lookup
                // finishes, which happens after the popup is already on screen.
                lifecycleScope.launch(Dispatchers.Main) {
                    var isContainedInDb: List<LiveStreamsDBModel?>? = null

                    withContext(Dispatchers.IO) {
                        isContainedInDb = liveStreamDBHandler?.getFavouriteLiveStreamsByID()
                            ?.filter { it?.streamId == streamID }
                    }
                    if (!isContainedInDb.isNullOrEmpty()) {
                        tv_add_to_fav?.text = context?.getString(R.string.remove_fav)
                        addOrRemoveFavorite = "remove"
                    } else {
                        tv_add_to_fav?.text = context?.getString(R.string.add_fav)
                        addOrRemoveFavorite = "add"
                    }
                }
            }
        } catch (_: java.lang.Exception) {
        }

        // Branches on addOrRemoveFavorite and the storage mode, then dismisses the popup; Firebase
        // changes redraw the row from their completion callback, while local changes redraw it
        // here.
        clAddToFav.setOnClickListener {
            if (addOrRemoveFavorite == "remove") {
                if (Common.getAppStoragePreferenceMode(this.context) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE)
                    deleteFavoriteFromFirebaseRealtimeDatabase(streamID.toString(), position)
                else if (Common.getAppStoragePreferenceMode(this.context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {
                    liveStreamDBHandler?.deleteFavourite(streamID, Common.getUserID(context!!))
                    if (context is DashboardTVActivity) {
                        // While category "-1" is selected, removing a favourite also takes its row
                        // out of the list; when no rows are left, the activity handles the empty
                        // state instead of the adapter.
                        if (context.selectedLiveCategoryID == "-1") {
                            try {
                                filteredData?.removeAt(position)
                                if (!filteredData.isNullOrEmpty()) {
                                    notifyItemRemoved(position)
                                    // Rebinding from the removed position onward refreshes the
                                    // positions captured by the later rows' listeners.
                                    notifyItemRangeChanged(position, itemCount)
                                } else
                                    context.notifyLiveTVChannelsAdapterForAllChannelsRemoved()
                            } catch (_: java.lang.Exception) {
                            }
                        } else
                            notifyItemChanged(position)

                        context.notifyLeftSideCategoriesAdapter(1)
                        context.updateFavoriteIconSmallWindow("remove")
                    }
                }
            } else {
                if (Common.getAppStoragePreferenceMode(this.context) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                    addFavoriteIntoFirebaseRealtimeDatabase(streamID.toString(), holder, position)
                } else if (Common.getAppStoragePreferenceMode(this.context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {
                    // A local add stores the channel's category, stream ID, number, name and type
                    // under the current user, then redraws the row so that its heart is looked up
                    // again.
                    val favouriteDBModel = FavouriteDBModel()
                    favouriteDBModel.categoryID = categoryID
                    favouriteDBModel.streamID = streamID
                    favouriteDBModel.num = num
                    favouriteDBModel.name = name
                    favouriteDBModel.type = type
                    favouriteDBModel.userID = Common.getUserID(context!!)
                    liveStreamDBHandler?.addToFavourite(favouriteDBModel, type)
                    notifyItemChanged(position)

                    if (context is DashboardTVActivity) {
                        context.notifyLeftSideCategoriesAdapter(1)
                        context.updateFavoriteIconSmallWindow("added")
                    }
                }
            }

            popupWindow?.dismiss()
        }

        // Opens the EPG table over the options popup, which stays open; the EPG ID is read from
        // filteredData at click time using the saved position.
        clViewEPG.setOnClickListener {
            showFullEPGDialog(name, filteredData?.get(position)?.epgChannelId)
        }

        // Firebase mode deletes the recent node without touching any row; local mode deletes it
        // from the database and, while category "-6" is shown, drops the row the same way as the
        // favourite removal above.
        clRemoveContinueWatching.setOnClickListener {
            if (Common.getAppStoragePreferenceMode(this.context) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE)
                deleteContinueWatchingFromFirebaseRealtimeDatabase(streamID.toString())
            else if (Common.getAppStoragePreferenceMode(this.context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {
                liveStreamDBHandler?.deleteLiveRecentlyWatched(streamID.toString())

                if (context is DashboardTVActivity) {
                    if (context.selectedLiveCategoryID == "-6") {
                        try {
                            filteredData?.removeAt(position)
                            if (!filteredData.isNullOrEmpty()) {
                                notifyItemRemoved(position)
                                notifyItemRangeChanged(position, itemCount)
                            } else
                                context.notifyLiveTVChannelsAdapterForAllChannelsRemoved()

                            context.notifyLeftSideCategoriesAdapter(2)
                        } catch (_: java.lang.Exception) {
                        }
                    }
                }
            }

            popupWindow?.dismiss()
        }

        // Shown centred over the whole window with no background drawable.
        popupWindow?.setBackgroundDrawable(null)
        popupWindow?.showAtLocation(layout, Gravity.CENTER, 0, 0)
    }

    /**
     * Per-row focus listener created with the row's position and channel at bind time.
     */
    inner class OnFocusChangeAccountListener(
        private val holder: ViewHolder?,
        private val position: Int,
        private val liveChannel: LiveStreamsDBModel?
    ) :
        View.OnFocusChangeListener {
        @SuppressLint("ResourceType")
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            if (hasFocus) {
                // Set on every focus gain, including a refocus of the same row.
                AppConst.shouldReleaseLiveFragmentPlayer = true

                // lastFocusedPosition stops refocusing the same row from repeating the activity updates
                // and the EPG fetch. Every swap of the shown rows resets it to -1, so the first
                // focus after one always triggers them.
                if (position != lastFocusedPosition) {
                    lastFocusedPosition = position
                    try {
                        if (context is DashboardTVActivity) {
                            context.setCurrentlyFocusedChannelIndex(position)
                        }
                    } catch (_: java.lang.Exception) {
                    }

                    try {
                        if (context is DashboardTVActivity) {
                            context.updateCurrentChannelStatusInLiveFragmentSmallEPGWindow(liveChannel)
                        }
                    } catch (_: java.lang.Exception) {
                    }

                    try {
                        if (context is DashboardTVActivity) {
                            // A null epgChannelId throws at the !! and is caught, so no EPG fetch
                            // happens for that channel.
                            context.fetchSingleChannelEPGFromDB(liveChannel?.epgChannelId!!)
                        }
                    } catch (_: java.lang.Exception) {
                    }

                }

                // Scroller Routine
                try {
                    // Clears a pending marquee start left by any row, so only this row's start can
                    // run.
                    handlerCategoryNameScroller?.removeCallbacksAndMessages(null)
                } catch (_: java.lang.Exception) {
                }
                try {
                    if (handlerCategoryNameScroller != null) {
                        // After 1.5 seconds of focus the name becomes selected, which a TextView
                        // set to marquee needs before it scrolls.
                        handlerCategoryNameScroller?.postDelayed({
                            holder?.tvChannelName?.isSelected = true
                        }, 1500)
                    }
                } catch (_: java.lang.Exception) {
                }
            } else {
                // Losing focus stops the name scrolling and cancels a start that is still pending.
                holder?.tvChannelName?.isSelected = false
                try {
                    handlerCategoryNameScroller?.removeCallbacksAndMessages(null)
                } catch (_: java.lang.Exception) {
                }
            }
        }
    }

    /**
     * Focus listener for the three popup options: an option that gains focus grows to 1.15 times
     * its size over 300 ms, and one that loses it returns to 1.0.
     */
    inner class OnFocusChangeAccountListenerPopup : View.OnFocusChangeListener {

        private fun performScaleXAnimation(scale: Float, ivChannelLogo: View?) {
            val animator = ObjectAnimator.ofFloat(ivChannelLogo, "scaleX", scale)
            animator.duration = 300
            animator.start()
        }

        private fun performScaleYAnimation(scale: Float, ivChannelLogo: View?) {
            val animator = ObjectAnimator.ofFloat(ivChannelLogo, "scaleY", scale)
            animator.duration = 300
            animator.start()
        }

        override fun onFocusChange(view: View, hasFocus: Boolean) {
            val scale: Float
            if (hasFocus) {
                scale = 1.15f
                // Only the favourite and EPG options are recoloured, to white on focus and to
                // colorOnSurface on blur; the recent-list option only scales.
                if (view.id == R.id.cl_add_to_fav) {
                    iv_add_to_fav?.setColorFilter(
                        ResourcesCompat.getColor(context?.resources!!, R.color.white, null), PorterDuff.Mode.SRC_IN
                    )
                    tv_add_to_fav?.setTextColor(ResourcesCompat.getColor(context?.resources!!, R.color.white, null))
                } else if (view.id == R.id.cl_view_epg) {
                    iv_view_epg?.setColorFilter(
                        ResourcesCompat.getColor(context?.resources!!, R.color.white, null), PorterDuff.Mode.SRC_IN
                    )
                    tv_view_epg?.setTextColor(ResourcesCompat.getColor(context?.resources!!, R.color.white, null))
                }
            } else {
                scale = 1.0f
                val notSelectedTxtColor = Common.getColorAccordingToTheme(
                    context, com.google.android.material.R.attr.colorOnSurface
                )
                if (view.id == R.id.cl_add_to_fav) {
                    iv_add_to_fav?.setColorFilter(notSelectedTxtColor)
                    tv_add_to_fav?.setTextColor(notSelectedTxtColor)
                } else if (view.id == R.id.cl_view_epg) {
                    iv_view_epg?.setColorFilter(notSelectedTxtColor)
                    tv_view_epg?.setTextColor(notSelectedTxtColor)
                }
            }

            performScaleXAnimation(scale, view)
            performScaleYAnimation(scale, view)
        }
    }

    /**
     * Case-insensitive substring search over channel names, run against allLiveChannels rather
     * than the current rows, so each query starts from the full set.
     */
    inner class ItemFilter : Filter() {
        override fun performFiltering(constraint: CharSequence): FilterResults {
            val filterString = constraint.toString().lowercase(Locale.ROOT)
            val results = FilterResults()
            val list: ArrayList<LiveStreamsDBModel> = allLiveChannels
            val count = list.size
            val newList = ArrayList<LiveStreamsDBModel>(count)
            var filterableString: String?
            for (i in 0 until count) {
                val item = list[i]
                filterableString = item.name
                // Example: the query "News" becomes "news"; the name "World NEWS" lowercases to
                // "world news" and matches. An empty query matches all names.
                if (filterableString?.lowercase(Locale.ROOT)?.contains(filterString)!! || filterableString?.contains(filterString)!!) {
                    newList.add(item)
                }
            }
            results.values = newList
            results.count = newList.size
            return results
        }

        /**
         * Runs on the UI thread: it swaps in the results, resets lastFocusedPosition and tells the
         * dashboard to show or hide its no-channel message.
         */
        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            try {
                filteredData = results.values as ArrayList<LiveStreamsDBModel>
                lastFocusedPosition = -1
                notifyDataSetChanged()
                if (filteredData != null && filteredData?.size == 0) {
                    if (context is DashboardTVActivity) {
                        context.noChannelFound()
                    }
                } else {
                    if (context is DashboardTVActivity) {
                        context.hideNoChannelFound()
                    }
                }
            } catch (_: java.lang.Exception) {
            }
        }
    }

    /**
     * Shows a de-duplicated copy of data without touching allLiveChannels, so loadAllChannels can
     * restore the full set. An empty list is ignored and the current rows stay.
     */
    fun updateList(data: ArrayList<LiveStreamsDBModel>) {
        try {
            if (data.isNotEmpty()) {
                val uniqueData = ArrayList<LiveStreamsDBModel>()
                // Keeps the first channel for each stream ID, comparing it against those kept so
                // far: stream IDs 5, 7, 5 give rows 5 and 7.
                for (channel in data) {
                    if (channel == null) continue
                    var isDuplicate = false
                    for (uniqueChannel in uniqueData) {
                        if (uniqueChannel.streamId == channel.streamId) {
                            isDuplicate = true
                            break
                        }
                    }
                    if (!isDuplicate) {
                        uniqueData.add(channel)
                    }
                }

                filteredData = uniqueData
                lastFocusedPosition = -1
                notifyDataSetChanged()
            }
        } catch (_: java.lang.Exception) {
        }
    }

    /**
     * Returns to the full list after filtering or updateList; the rows become the same object as
     * allLiveChannels again.
     */
    fun loadAllChannels() {
        try {
            filteredData = allLiveChannels
            lastFocusedPosition = -1
            notifyDataSetChanged()
        } catch (_: java.lang.Exception) {
        }
    }

    /**
     * Replaces both lists with the one given object, so later filtering searches this data too.
     */
    fun updateDataSet(data: ArrayList<LiveStreamsDBModel>) {
        try {
            lastFocusedPosition = -1
            filteredData = data
            allLiveChannels = data
            notifyDataSetChanged()
        } catch (_: java.lang.Exception) {
        }
    }

    /**
     * Same count as getItemCount: zero when filteredData is null.
     */
    fun getAdapterSize(): Int {
        return try {
            filteredData?.size!!
        } catch (_: java.lang.Exception) {
            0
        }
    }

    /**
     * Only the exact string "available" gives the add_to_fav_heart drawable; anything else gives
     * icon_heart_livetv_favorite in night mode and its _black variant otherwise.
     */
    private fun updateFavoriteHeart(isContainedAlready: String, holder: ViewHolder) {
        if (isContainedAlready == "available")
            holder.ivAddToFav?.setImageDrawable(
                ResourcesCompat.getDrawable(context?.resources!!, R.drawable.add_to_fav_heart, null)
            )
        else {
            if (Common.getNightMode(context)) {
                holder.ivAddToFav?.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        context?.resources!!, R.drawable.icon_heart_livetv_favorite, null
                    )
                )
            } else {
                holder.ivAddToFav?.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        context?.resources!!, R.drawable.icon_heart_livetv_favorite_black, null
                    )
                )
            }
        }
    }

    /**
     * Opens a full-screen EPG popup for one channel from a freshly inflated layout, so rows from
     * an earlier dialog never carry over. A coroutine loads the programmes on the IO dispatcher,
     * then adds a header row and one row per programme on the main thread.
     */
    fun showFullEPGDialog(channelName: String?, epgChannelID: String?) {
        val layout = LayoutInflater.from(context).inflate(R.layout.dialog_full_view_epg_tv, null)
        popupWindowEPG = PopupWindow(context)
        popupWindowEPG?.contentView = layout
        popupWindowEPG?.animationStyle = R.style.Animation
        popupWindowEPG?.width = ViewGroup.LayoutParams.MATCH_PARENT
        popupWindowEPG?.height = ViewGroup.LayoutParams.MATCH_PARENT
        popupWindowEPG?.isTouchable = false
        popupWindowEPG?.isFocusable = true

        empty_epg = layout.findViewById(R.id.empty_epg)
        progressBar = layout.findViewById(R.id.progress_bar)
        tableLayout = layout.findViewById(R.id.table_layout)

        val channelNameTV = layout.findViewById<TextView>(R.id.channel_name)
        tvDownloadingSmartersEPG = layout.findViewById(R.id.tv_downloading_smarters_epg)
        tvDownloadingSmartersEPG?.visibility = View.GONE

        channelNameTV.text = channelName

        progressBar?.visibility = View.VISIBLE
        empty_epg?.visibility = View.GONE

        lifecycleScope.launch(Dispatchers.Main) {
            var programmeList: ArrayList<XMLTVProgrammePojo>? = null
            var hasProgrammes = "false"

            progressBar?.visibility = View.VISIBLE
            withContext(Dispatchers.IO) {
                programmeList = Common.findProgrammeListByChannelID(epgChannelID)

                // hasProgrammes carries the result out of the IO block; a null or empty programme
                // list ends in epgNotAvailable.
                if (!programmeList.isNullOrEmpty())
                    hasProgrammes = "true"
            }

            if (hasProgrammes == "true") {
                if (!programmeList.isNullOrEmpty()) {
                    // Times appear as year-month-day with a 12-hour clock and AM/PM; Locale.US
                    // keeps that marker in English.
                    @SuppressLint("SimpleDateFormat") val outputFormatter = SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.US)

                    if (!programmeList.isNullOrEmpty()) {
                        val dateStrIndicatorColor = Common.getColorAccordingToTheme(
                            context, com.google.android.material.R.attr.colorOnSurface
                        )

                        //TableHeader
                        val headerTableRow = TableRow(context)
                        // The header cannot take focus, so key navigation lands only on programme
                        // rows.
                        headerTableRow.isFocusable = false
                        headerTableRow.isFocusableInTouchMode = false

                        val tvStartHeader = TextView(context)
                        tvStartHeader.text = context?.getString(R.string.start_time)?.uppercase(Locale.ROOT)
                        tvStartHeader.setBackgroundResource(R.drawable.shape_full_view_epg_title_bar)
                        tvStartHeader.textSize = 17.0f
                        tvStartHeader.setTypeface(null, Typeface.BOLD)
                        tvStartHeader.gravity = Gravity.START or Gravity.CENTER_VERTICAL
                        tvStartHeader.setPadding(25, 20, 25, 20)
                        tvStartHeader.setTextColor(dateStrIndicatorColor)
                        headerTableRow.addView(tvStartHeader)

                        val tvEndHeader = TextView(context)
                        tvEndHeader.text = context?.getString(R.string.end_time)?.uppercase(Locale.ROOT)
                        tvEndHeader.setBackgroundResource(R.drawable.shape_full_view_epg_title_bar)
                        tvEndHeader.textSize = 17.0f
                        tvEndHeader.setTypeface(null, Typeface.BOLD)
                        tvEndHeader.gravity = Gravity.START or Gravity.CENTER_VERTICAL
                        tvEndHeader.setPadding(25, 20, 25, 20)
                        tvEndHeader.setTextColor(dateStrIndicatorColor)
                        headerTableRow.addView(tvEndHeader)

                        val tvTitleHeader = TextView(context)
                        tvTitleHeader.text = context?.getString(R.string.title)?.uppercase()
                        tvTitleHeader.setBackgroundResource(R.drawable.shape_full_view_epg_title_bar)
                        tvTitleHeader.textSize = 17.0f
                        tvTitleHeader.setTypeface(null, Typeface.BOLD)
                        tvTitleHeader.gravity = Gravity.START or Gravity.CENTER_VERTICAL
                        tvTitleHeader.setPadding(25, 20, 25, 20)
                        tvTitleHeader.setTextColor(dateStrIndicatorColor)
                        headerTableRow.addView(tvTitleHeader)

                        val tvDescriptionHeader = TextView(context)
                        tvDescriptionHeader.text = context?.getString(R.string.description)?.uppercase(Locale.ROOT)
                        tvDescriptionHeader.setBackgroundResource(R.drawable.shape_full_view_epg_title_bar)
                        tvDescriptionHeader.textSize = 17.0f
                        tvDescriptionHeader.setTypeface(null, Typeface.BOLD)
                        tvDescriptionHeader.gravity = Gravity.START or Gravity.CENTER_VERTICAL
                        tvDescriptionHeader.setPadding(25, 20, 25, 20)
                        tvDescriptionHeader.setTextColor(dateStrIndicatorColor)
                        headerTableRow.addView(tvDescriptionHeader)

                        tableLayout?.addView(headerTableRow)

                        // One focusable row per programme, with four cells: start, end, title and
                        // description.
                        for (i in programmeList!!.indices) {
                            val startTime = programmeList?.get(i)?.start
                            val endTime = programmeList?.get(i)?.stop

                            // A failed conversion or format leaves the remaining values empty
                            var startTimestamp = 0L
                            var endTimestamp = 0L
                            var startFinal = ""
                            var endFinal = ""
                            try {
                                startTimestamp = Common.epgTimeConverter(startTime, context)
                                endTimestamp = Common.epgTimeConverter(endTime, context)
                                startFinal = outputFormatter.format(startTimestamp)
                                endFinal = outputFormatter.format(endTimestamp)
                            } catch (_: java.lang.Exception) {
                            }

                            val epgTitle = programmeList?.get(i)?.title
                            // Line breaks in a description become ". ", so it reads as one run of
                            // text in its cell.
                            val epgDesc = programmeList?.get(i)?.desc?.replace("\n", ". ")

                            val tableRow = TableRow(context)
                            tableRow.isFocusable = true
                            tableRow.isFocusableInTouchMode = true
                            tableRow.gravity = Gravity.CENTER
                            // The programme airing now, according to Common.isEventVisible, gets
                            // the ongoing-row background; a failed time conversion passes 0 and 0
                            // here.
                            if (Common.isEventVisible(startTimestamp, endTimestamp, context)) {
                                tableRow.setBackgroundResource(R.drawable.selector_new_table_row_currently_ongoing_program)
                            } else {
                                tableRow.setBackgroundResource(R.drawable.selector_new_table_row)
                            }

                            val l1 = LinearLayout(context)
                            l1.gravity = Gravity.START or Gravity.CENTER_VERTICAL
                            l1.orientation = LinearLayout.HORIZONTAL
                            l1.setBackgroundResource(R.drawable.shape_table_row_unfocused)

                            val tv1 = TextView(context)
                            tv1.text = startFinal
                            tv1.textSize = 16.0f
                            tv1.gravity = Gravity.START or Gravity.CENTER_VERTICAL
                            tv1.setPadding(25, 20, 25, 20)
                            tv1.setTextColor(dateStrIndicatorColor)
                            l1.addView(tv1)
                            tableRow.addView(l1)

                            val l2 = LinearLayout(context)
                            l2.gravity = Gravity.START or Gravity.CENTER_VERTICAL
                            l2.orientation = LinearLayout.HORIZONTAL
                            l2.setBackgroundResource(R.drawable.shape_table_row_unfocused)

                            val tv2 = TextView(context)
                            tv2.text = endFinal
                            tv2.textSize = 16.0f
                            tv2.gravity = Gravity.START or Gravity.CENTER_VERTICAL
                            tv2.setPadding(25, 20, 25, 20)
                            tv2.setTextColor(dateStrIndicatorColor)
                            l2.addView(tv2)
                            tableRow.addView(l2)

                            val l3 = LinearLayout(context)
                            l3.gravity = Gravity.START or Gravity.CENTER_VERTICAL
                            l3.orientation = LinearLayout.HORIZONTAL
                            l3.setBackgroundResource(R.drawable.shape_table_row_unfocused)

                            val tv3 = TextView(context)
                            tv3.text = epgTitle
                            tv3.textSize = 16.0f
                            tv3.gravity = Gravity.START or Gravity.CENTER_VERTICAL
                            tv3.setPadding(25, 20, 25, 20)
                            tv3.setTextColor(dateStrIndicatorColor)
                            l3.addView(tv3)
                            tableRow.addView(l3)

                            val l4 = LinearLayout(context)
                            l4.gravity = Gravity.START or Gravity.CENTER_VERTICAL
                            l4.orientation = LinearLayout.HORIZONTAL
                            l4.setBackgroundResource(R.drawable.shape_table_row_unfocused)

                            val tv4 = TextView(context)
                            tv4.text = epgDesc
                            tv4.textSize = 16.0f
                            tv4.gravity = Gravity.START or Gravity.CENTER_VERTICAL
                            tv4.setPadding(25, 20, 25, 20)
                            tv4.setTextColor(dateStrIndicatorColor)
                            l4.addView(tv4)
                            tableRow.addView(l4)

                            tableLayout?.addView(tableRow)
                        }
                        tableLayout?.visibility = View.VISIBLE
                        empty_epg?.visibility = View.GONE

                        try {
                            // Child 0 is the header, so child 1 is the first programme; focusing
                            // it places focus in the table as soon as it is filled.
                            if (tableLayout != null && tableLayout?.childCount != 0 && tableLayout?.getChildAt(1) != null) {
                                tableLayout?.getChildAt(1)?.requestFocus()
                            }
                        } catch (_: java.lang.Exception) {
                        }

                    } else {
                        tableLayout?.visibility = View.GONE
                        empty_epg?.visibility = View.VISIBLE
                    }
                    progressBar?.visibility = View.GONE
                } else {
                    epgNotAvailable()
                }
            } else {
                epgNotAvailable()
            }
        }

        popupWindowEPG?.setBackgroundDrawable(null)
        popupWindowEPG?.showAtLocation(layout, Gravity.CENTER, 0, 0)
    }

    /**
     * Clears the highlight and the unlocked list without redrawing; the change shows on the next
     * bind.
     */
    fun resetAdapterFocus() {
        selectedChannelStreamID = ""
        skippedChannelList.clear()
    }

    /**
     * Called by the password dialog on submit. It unlocks the row saved by the click and plays it,
     * keeping its stream ID in skippedChannelList so the rebind after playLiveChannel leaves the
     * row unlocked. It needs an earlier click on a locked row, since selectedPosition starts at
     * -1.
     */
    override fun onSubmitButtonPressed() {
        skippedChannelList.clear()
        unBlockChannel(selectedHolder)
        skippedChannelList.add(filteredData?.get(selectedPosition)?.streamId!!)
        playLiveChannel(selectedContainer, selectedPosition)
    }

    /**
     * Cancelling leaves the row locked and changes no state.
     */
    override fun onCancelButtonPressed() {
    }

    /**
     * Passes this adapter as the callback that receives submit or cancel.
     */
    private fun showPasswordDialog() {
        Common.showPasswordDialog(context, this, lifecycleScope)
    }

    /**
     * Shows every part of the row and hides the lock overlay and the top shadow.
     */
    private fun unBlockChannel(holder: ViewHolder?) {
        holder?.containerLock?.visibility = View.GONE
        holder?.shadowTop?.visibility = View.GONE
        holder?.tvChannelName?.visibility = View.VISIBLE
        holder?.ivChannelLogo?.visibility = View.VISIBLE
        holder?.tvProgramInfo?.visibility = View.VISIBLE
        holder?.seekbarCurrentProgram?.visibility = View.VISIBLE
    }

    /**
     * Shows the lock overlay and the name; the logo, programme text and bar become INVISIBLE,
     * which keeps their space so the row keeps its layout.
     */
    private fun blockChannel(holder: ViewHolder?) {
        holder?.containerLock?.visibility = View.VISIBLE
        holder?.shadowTop?.visibility = View.GONE
        holder?.tvChannelName?.visibility = View.VISIBLE
        holder?.ivChannelLogo?.visibility = View.INVISIBLE
        holder?.tvProgramInfo?.visibility = View.INVISIBLE
        holder?.seekbarCurrentProgram?.visibility = View.INVISIBLE
    }

    /**
     * Shows the empty-EPG message in place of the progress bar and the table.
     */
    private fun epgNotAvailable() {
        try {
            tvDownloadingSmartersEPG?.visibility = View.GONE
            progressBar?.visibility = View.GONE
            tableLayout?.visibility = View.GONE
            empty_epg?.visibility = View.VISIBLE
        } catch (_: java.lang.Exception) {
        }
    }

    private fun addFavoriteIntoFirebaseRealtimeDatabase(streamID: String, holder: ViewHolder, position: Int) {
        try {
            val mDataRef = firebaseDBReference?.child(rootNode)?.child(AppConst.PARENT_PATH_FAV)?.child(AppConst.CHILD_PATH_LIVE)!!

            val map = HashMap<String, Any>()
            // Add the current time to the favorite item
            map[streamID] = (System.currentTimeMillis() / 1000)

            // Maps the stream ID to the current time in whole seconds, so 1,234,567 ms gives
            // 1,234, under rootNode's live favourites path. updateChildren merges this entry with
            // the existing ones instead of replacing them, and a null reference throws at the !!
            // so nothing is written.
            mDataRef.updateChildren(map, object : DatabaseReference.CompletionListener {
                override fun onComplete(error: DatabaseError?, ref: DatabaseReference) {
                    // Refresh the row shortly after the write completes
                    Handler(Looper.getMainLooper()).postDelayed({
                        notifyItemChanged(position)
                    }, 100)
                }
            })
        } catch (_: java.lang.Exception) {
        }
    }

    /**
     * Deletes the channel's node under the live favourites path; a null reference throws at the !!
     * and the catch skips the removal.
     */
    private fun deleteFavoriteFromFirebaseRealtimeDatabase(channelID: String, position: Int) {
        try {
            val mDataRef = firebaseDBReference?.child(rootNode)?.child(AppConst.PARENT_PATH_FAV)?.child(AppConst.CHILD_PATH_LIVE)
                ?.child(channelID)!!

            mDataRef.removeValue(object : DatabaseReference.CompletionListener {
                override fun onComplete(error: DatabaseError?, ref: DatabaseReference) {
                    // Refresh the row shortly after the removal completes
                    Handler(Looper.getMainLooper()).postDelayed({
                        notifyItemChanged(position)
                    }, 100)
                }
            })
        } catch (_: java.lang.Exception) {
        }
    }

    /**
     * Deletes the channel's node under the live recent path without a completion callback, so no
     * row is redrawn from here.
     */
    private fun deleteContinueWatchingFromFirebaseRealtimeDatabase(channelID: String) {
        try {
            val mDataRef = firebaseDBReference?.child(rootNode)?.child(AppConst.PARENT_PATH_RECENT)?.child(AppConst.CHILD_PATH_LIVE)
                ?.child(channelID)!!

            mDataRef.removeValue()
        } catch (_: java.lang.Exception) {
        }
    }

    /**
     * Failure callback for EPG loading: it switches the EPG popup to its empty state and does
     * nothing when that popup is closed or was never opened.
     */
    fun onFailedSmartersEpg() {
        if (popupWindowEPG != null && popupWindowEPG!!.isShowing) {
            epgNotAvailable()
        }
    }

}
