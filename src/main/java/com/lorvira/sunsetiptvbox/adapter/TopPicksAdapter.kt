/*
 * Binds each RecentMoviesInfoModel in recentlyAddedList to a poster card, hiding the card behind a
 * lock overlay and a password dialog when its category ID is in AppConst.adultCategoryIDList.
 * Whether a row is a favourite comes from the in-memory AppConst favourite lists in Firebase
 * storage mode, or from coroutines on lifecycleScope in local mode. A long press opens a
 * full-screen popup that adds or removes the favourite or opens the details screen. Clicks and
 * long presses store the selected stream ID, position, type and category in adapter fields;
 * onSubmitButtonPressed and updateFavoriteStatusInPopUpWindow read those fields later. Row focus
 * drives delayed work on three main-looper handlers: the dashboard's info load, a lift animation
 * and a Palette colour for posterBGColorPalleteView. Every focus change cancels whatever work is
 * still pending on all three handlers.
 */
package com.lorvira.sunsetiptvbox.adapter

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.palette.graphics.Palette
import androidx.recyclerview.widget.RecyclerView
import coil.Coil
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.size.Scale
import coil.util.CoilUtils
import com.google.firebase.database.DatabaseReference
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
import java.text.SimpleDateFormat
import java.util.HashMap
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The context is cast to DashboardTVActivity for Firebase writes and checked with `is` before
 * dashboard info calls. With any other context, the Firebase writes throw inside their try blocks
 * and do nothing, and the info calls are skipped. updateDataSet clears and refills
 * recentlyAddedList in place, so the list is shared with whoever passed it in.
 */
class TopPicksAdapter(
    val context: Context,
    val recentlyAddedList: ArrayList<RecentMoviesInfoModel>,
    private val posterBGColorPalleteView: View?,
    private val rowIndex: Int,
    private val lifecycleScope: LifecycleCoroutineScope,
    val liveStreamDBHandler: LiveStreamDBHandler?,
    private val loginPreferencesSharedPref: SharedPreferences?
) : RecyclerView.Adapter<TopPicksAdapter.ViewHolder>(), CustomKeyboardCallbackListener {

    /**
     * Holds only the popup from the most recent long press. Its views are kept in the four fields
     * below so that the popup focus listener and updateFavoriteStatusInPopUpWindow can restyle and
     * relabel it after it is shown.
     */
    private var popupWindow: PopupWindow? = null
    private var tv_view_details: TextView? = null
    private var iv_view_details: ImageView? = null
    private var iv_add_to_fav: ImageView? = null
    internal var tv_add_to_fav: TextView? = null
    /**
     * Set to "add" or "remove" whenever the popup's favourite label is filled, and read by the
     * favourite button's click handler to choose between writing and deleting.
     */
    var addOrRemoveFavorite = ""
    /**
     * The selection fields below are written on a row click, a long press or
     * proceedToInfoActivity. They are read later by onSubmitButtonPressed, once the password
     * dialog is accepted, and by updateFavoriteStatusInPopUpWindow.
     */
    internal var currentlySelectedStreamID = ""
    private var selectedStreamType = ""
    var selectedCategoryID = ""
    /**
     * Stays -1 until a row is clicked or long-pressed.
     */
    private var currentlySelectedIndexPosition = -1
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v =
            LayoutInflater.from(parent.context).inflate(R.layout.layout_top_picks_adapter, parent, false)

        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return recentlyAddedList.size
    }

    /**
     * Position of the last row whose delayed info load actually ran. It starts at -1, so the first
     * row to gain focus always posts a load.
     */
    private var lastTopPicksAdapterPosition = -1
    /**
     * These main-looper handlers are shared by every row's focus listener. Each focus change,
     * gained or lost, clears all three, so only work posted for the newest focus can still run.
     */
    private var handler: Handler? = Handler(Looper.getMainLooper())
    private var handlerGetBitmap: Handler? = Handler(Looper.getMainLooper())
    private var handlerFetchMovieInfo: Handler? = Handler(Looper.getMainLooper())

    /**
     * Every visible state is set on both branches (lock, secondary title, rating, favourite icon)
     * because a recycled holder still shows whatever the previous row left on it.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        var isStreamBlocked = false
        // A row is blocked when its categoryID equals the categoryID of any entry in the adult
        // list. Null entries give a null ID, which matches only a row whose categoryID is also
        // null.
        if (AppConst.adultCategoryIDList.isNotEmpty()) {
            for (j in 0 until AppConst.adultCategoryIDList.size) {
                if (AppConst.adultCategoryIDList[j]?.categoryID == recentlyAddedList[position].categoryID) {
                    isStreamBlocked = true
                    holder.shadowTop?.visibility = View.VISIBLE
                    holder.containerLock?.visibility = View.VISIBLE
                    break
                } else {
                    // Each non-matching entry hides the overlay again, and a match shows it and
                    // stops the loop. The final state therefore reflects only whether some entry
                    // matched. For example, with IDs [3, 7] and row category 7, the first pass
                    // hides the overlay and the second shows it.
                    holder.shadowTop?.visibility = GONE
                    holder.containerLock?.visibility = GONE
                }
            }
        } else {
            holder.shadowTop?.visibility = GONE
            holder.containerLock?.visibility = GONE
        }

        // The cover URL may be null or empty; Coil then shows the fallback drawable.
        val url: String? = recentlyAddedList[position].cover
        holder.tvMovieName?.text = recentlyAddedList[position].name
        if (isStreamBlocked) {
            holder.tvMovieNameSecondary?.text = ""
            holder.tvMovieNameSecondary?.visibility = GONE
        } else {
            holder.tvMovieNameSecondary?.visibility = VISIBLE
            holder.tvMovieNameSecondary?.text = recentlyAddedList[position].name
        }
        val mediaType = recentlyAddedList[position].type
        val streamID: String = recentlyAddedList[position].streamID ?: ""


        try {
            // A null or empty rating, or exactly "0", hides the label. A single character gets
            // ".0" appended, so "7" shows as "7.0", while "7.5" or "10" show unchanged.
            if (recentlyAddedList[position].rating.isNullOrEmpty()) {
                holder.tvMovieRating?.visibility = GONE
            } else {
                if (recentlyAddedList[position].rating != "0") {
                    if (recentlyAddedList[position].rating?.length == 1) {
                        holder.tvMovieRating?.text = recentlyAddedList[position].rating + ".0"
                    } else {
                        holder.tvMovieRating?.text = recentlyAddedList[position].rating
                    }
                    holder.tvMovieRating?.visibility = VISIBLE
                } else {
                    holder.tvMovieRating?.visibility = GONE
                }
            }
        } catch (e: Exception) {

        }

        try {
            // Blocked rows never request a poster (a recycled row drops the one it showed, and any
            // load of it) and keep the secondary title hidden.
            if (isStreamBlocked) {
                holder.tvMovieNameSecondary?.visibility = GONE
                // Disposing cancels any request still running for this recycled ImageView, so a
                // poster started for an earlier row cannot land on the locked card.
                holder.iv_playlist_icon?.let { CoilUtils.dispose(it); it.setImageResource(R.drawable.bg_poster_loading_failed) }
            } else {
                holder.iv_playlist_icon?.let {
                    // allowHardware(false) keeps the loaded bitmap in software memory, which the
                    // focus listener needs when it reads the view's drawing cache for Palette.
                    Coil
                        .imageLoader(it.context)
                        .enqueue(
                            ImageRequest
                                .Builder(it.context)
                                .data(url)
                                .target(it)
                                .placeholder(R.drawable.bg_poster_loading_failed)
                                .error(R.drawable.bg_poster_loading_failed)
                                .fallback(R.drawable.bg_poster_loading_failed)
                                .scale(Scale.FILL)
                                .crossfade(750)
                                .allowHardware(false)
                                .allowRgb565(true)
                                .listener(posterLoadListener(isStreamBlocked, holder))
                                .build()
                        )
                }
            }
        } catch (_: Exception) {

        }

        // The storage mode decides the source of the favourite icon. In Firebase mode the
        // in-memory AppConst lists are scanned synchronously here; in local mode the result
        // arrives later from a coroutine.
        if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {

            try {

                // "movie" and "vod" are movies too, as everywhere else in this adapter.
                if (isMovieType(mediaType)) {
                    var favorite = ""
                    // This is a linear scan of the movie favourites, comparing streamId with this
                    // row's streamID and stopping at the first match. The icon is shown only on a
                    // match.
                    if (AppConst.movieFavouritesList.isNotEmpty()) {
                        for (m in 0 until AppConst.movieFavouritesList.size) {
                            if (AppConst.movieFavouritesList[m].streamId == streamID) {
                                favorite = "available"
                                break
                            }
                        }
                    }
                    if (favorite != "available")
                        holder.ivAddToFav?.visibility = GONE
                    else
                        holder.ivAddToFav?.visibility = VISIBLE


                } else {
                    var favorite = ""
                    // Series favourites are matched on seriesID against the row's streamID,
                    // because a series row stores its series ID in streamID.
                    if (AppConst.seriesFavouritesList.isNotEmpty()) {
                        for (m in 0 until AppConst.seriesFavouritesList.size) {
                            if (AppConst.seriesFavouritesList[m].seriesID == streamID) {
                                favorite = "available"
                                break
                            }
                        }
                    }
                    if (favorite != "available")
                        holder.ivAddToFav?.visibility = GONE
                    else
                        holder.ivAddToFav?.visibility = VISIBLE
                }
            } catch (e: Exception) {

            }

        } else if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {
            // The lookup runs as a coroutine on lifecycleScope; the empty type string is passed
            // through to loadFavoriteStatusFromLocalDB unchanged. The holder may have been rebound
            // by the time the result is applied.
            checkFavoriteStatusFromLocalDB(
                streamID,
                recentlyAddedList[position].categoryID,
                mediaType,
                holder,
                ""
            )
        }

        // The listener captures position, streamID and isStreamBlocked at bind time. The click is
        // only as current as the last bind of this holder.
        holder.rlOuter?.setOnClickListener {
            if (!isStreamBlocked) {
                proceedToInfoActivity(position, streamID, mediaType)
            } else {
                // These fields must be set before the dialog opens, because onSubmitButtonPressed
                // uses them, not the click, to open the details screen.
                currentlySelectedStreamID = streamID
                currentlySelectedIndexPosition = position
                selectedStreamType = mediaType ?: ""

                showPasswordDialog()
            }


        }

        // The row passes -2 as the index both to DashboardTVActivity.onReceiveRowIndex and to
        // extract, whose colour step runs only for an index other than -2.
        holder.rlOuter?.onFocusChangeListener =
            OnFocusChangeAccountListener(holder, -2, position, mediaType, isStreamBlocked)
        // Returning true consumes the long press, so a normal click does not also fire. The
        // selection fields are stored first so that updateFavoriteStatusInPopUpWindow can find
        // this stream while the popup is open.
        holder.rlOuter?.setOnLongClickListener {
            currentlySelectedStreamID = streamID
            currentlySelectedIndexPosition = position
            selectedStreamType = mediaType ?: ""
            selectedCategoryID = recentlyAddedList[position].categoryID ?: ""
            showAddToFavPopup(
                streamID, position, recentlyAddedList[position].cover, recentlyAddedList[position].name, holder,
                recentlyAddedList[position], isStreamBlocked
            )
            true

        }

    }

    /**
     * Writes one favourite under root, then the favourites node, then the movies or series child,
     * keyed by the stream ID. Any failure (root lookup, cast, null reference) is swallowed, so
     * nothing changes and no error surfaces.
     */
    private fun addFavoriteIntoFirebaseRealtimeDatabase(
        streamId: String,
        holder: ViewHolder,
        streamType: String,
    ) {
        // If the root address cannot be computed, the empty string is used as the child name and
        // the write happens inside the same try that catches its failure.
        var firebaseRootNodeAddress = ""
        try {
            firebaseRootNodeAddress = Common.getFirebaseRootNodeAddress(
                this.context,
                AppConst.useMD5forFirebaseEncryption
            )
            println(firebaseRootNodeAddress)
        } catch (_: Exception) {

        }
        try {

            // The three movie type spellings choose the movies path; every other type, including
            // "series", chooses the series path.
            val childPath =
                if (streamType == "movies" || streamType == "vod" || streamType == "movie") AppConst.CHILD_PATH_MOVIES
                else AppConst.CHILD_PATH_SERIES

            // This throws ClassCastException unless the context is a DashboardTVActivity, and the
            // surrounding catch then drops the write.
            val ref = (context as DashboardTVActivity).ref?.child(firebaseRootNodeAddress)
                ?.child(AppConst.PARENT_PATH_FAV)
                ?.child(childPath)
            val item: MutableMap<String, Any> = HashMap()
            // The stored value is the time in whole seconds, so 12,345 ms becomes 12.
            item[streamId] = System.currentTimeMillis() / 1000
            // updateChildren merges only this key into the node, so other favourites stored beside
            // it are left as they are.
            ref!!.updateChildren(item, addFavoriteCompletionListener(holder))

        } catch (e: Exception) {
        }
    }

    private fun addFavoriteCompletionListener(holder: ViewHolder): DatabaseReference.CompletionListener {
        return DatabaseReference.CompletionListener { _, _ ->

        }
    }

    /**
     * Launches on the main dispatcher and passes this adapter and the holder to
     * loadFavoriteStatusFromLocalDB. The type string is "" from binding and "long_click" from the
     * popup, and is forwarded unchanged.
     */
    private fun checkFavoriteStatusFromLocalDB(
        streamId: String,
        categoryID: String?,
        streamType: String?,
        holder: ViewHolder,
        type: String,
    ) {
        lifecycleScope.launch(Dispatchers.Main) {
            loadFavoriteStatusFromLocalDB(
                type,
                this@TopPicksAdapter,
                holder,
                streamType,
                streamId,
                categoryID
            )
        }
    }

    private fun deleteFavoriteCompletionListener(holder: ViewHolder): DatabaseReference.CompletionListener {
        return DatabaseReference.CompletionListener { _, _ ->

        }
    }

    /**
     * Mirrors addFavoriteIntoFirebaseRealtimeDatabase, but targets the single stream-ID child, so
     * removeValue deletes only that favourite. Failures are swallowed in the same way.
     */
    private fun deleteFavoriteFromFirebaseRealtimeDatabase(
        streamId: String,
        holder: ViewHolder,
        streamType: String,
    ) {

        var firebaseRootNodeAddress = ""
        try {
            firebaseRootNodeAddress = Common.getFirebaseRootNodeAddress(
                this.context,
                AppConst.useMD5forFirebaseEncryption
            )
        } catch (_: Exception) {

        }
        try {

            val childPath =
                if (streamType == "movies" || streamType == "vod" || streamType == "movie") AppConst.CHILD_PATH_MOVIES
                else AppConst.CHILD_PATH_SERIES

            val ref = (context as DashboardTVActivity).ref?.child(firebaseRootNodeAddress)
                ?.child(AppConst.PARENT_PATH_FAV)
                ?.child(childPath)?.child(streamId)

            ref!!.removeValue(deleteFavoriteCompletionListener(holder))

        } catch (_: Exception) {

        }

    }

    /**
     * Records the selection, then opens the movie screen for "movies", "vod" or "movie". Any other
     * type, including null, opens the series screen. Both screens read the row through the stored
     * index, not through the streamID argument.
     */
    private fun proceedToInfoActivity(
        position: Int,
        streamID: String,
        mediaType: String?,
    ) {
        currentlySelectedStreamID = streamID
        currentlySelectedIndexPosition = position
        selectedStreamType = mediaType ?: ""
        selectedCategoryID = recentlyAddedList[position].categoryID ?: ""

        if (mediaType != null) {
            if (mediaType == "movies" || mediaType == "vod" || mediaType == "movie") {
                openMovieDetailsScreen(currentlySelectedIndexPosition)
            } else {
                openSeriesDetailsScreen(currentlySelectedIndexPosition)
            }

        } else {
            openSeriesDetailsScreen(currentlySelectedIndexPosition)
        }
    }

    /**
     * Builds a fresh popup on every long press and replaces the previous field values. The
     * favourite label is filled synchronously in Firebase mode and asynchronously in local mode.
     */
    private fun showAddToFavPopup(
        streamID: String,
        position: Int,
        url: String?,
        name: String?,
        holder: ViewHolder,
        recentMoviesInfoModel: RecentMoviesInfoModel,
        isStreamBlocked: Boolean,
    ) {

        val popUpView =
            LayoutInflater.from(context).inflate(R.layout.show_add_to_fav_popup, null)
        // Inflated with a null parent, so the popup layout's root layout parameters are not
        // applied; width and height are set below instead.
        popupWindow = PopupWindow(context).apply {
            contentView = popUpView
        }

        popupWindow!!.animationStyle = R.style.Animation
        // Specify the popup width and height programmatically
        popupWindow!!.width = ViewGroup.LayoutParams.MATCH_PARENT
        popupWindow!!.height = ViewGroup.LayoutParams.MATCH_PARENT
        // With touch disabled and focus enabled, the popup receives key and D-pad navigation, and
        // touch events are not dispatched to it.
        popupWindow!!.isTouchable = false
        popupWindow!!.isFocusable = true

        val cl_watch_now: ConstraintLayout = popUpView.findViewById(R.id.cl_watch_now)
        val cl_add_to_fav: ConstraintLayout =
            popUpView.findViewById(R.id.cl_add_to_fav)
        val cl_view_details: ConstraintLayout =
            popUpView.findViewById(R.id.cl_view_details)

        val shadow_top: View = popUpView.findViewById(R.id.shadow_top)

        // These fields now point at this popup's views, and the shared focus listener recolours
        // them.
        tv_add_to_fav = popUpView.findViewById(R.id.tv_add_to_fav)
        tv_view_details = popUpView.findViewById(R.id.tv_view_details)
        iv_add_to_fav = popUpView.findViewById(R.id.iv_add_to_fav)
        iv_view_details = popUpView.findViewById(R.id.iv_view_details)
        val iv_poster: ImageView = popUpView.findViewById(R.id.iv_poster)
        val tv_movie_name: TextView = popUpView.findViewById(R.id.tv_movie_name)
        val tv_movie_name_secondary: TextView = popUpView.findViewById(R.id.tv_movie_name_secondary)

        /** Setup focus listeners */
        val accountFocusChangeListener =
            OnFocusChangeAccountListenerPopup()

        // One listener instance serves all three buttons and tells them apart by view ID.
        cl_watch_now.onFocusChangeListener = accountFocusChangeListener
        cl_add_to_fav.onFocusChangeListener = accountFocusChangeListener
        cl_view_details.onFocusChangeListener = accountFocusChangeListener
        tv_movie_name.text = name

        // Blocked streams never load a poster into the popup. The shadow covers the poster area
        // and the secondary title stays hidden.
        if (isStreamBlocked) {
            shadow_top.visibility = VISIBLE
            tv_movie_name_secondary.visibility = GONE
        } else {
            shadow_top.visibility = GONE

            try {
                Coil
                    .imageLoader(iv_poster.context)
                    .enqueue(
                        ImageRequest
                            .Builder(iv_poster.context)
                            .data(url)
                            .target(iv_poster)
                            .placeholder(R.drawable.bg_poster_loading_failed)
                            .error(R.drawable.bg_poster_loading_failed)
                            .fallback(R.drawable.bg_poster_loading_failed)
                            .scale(Scale.FILL)
                            .crossfade(750)
                            .allowHardware(false)
                            .allowRgb565(true)
                            .listener(
                                showAddToFavPopupPosterListener(
                                    isStreamBlocked,
                                    tv_movie_name_secondary
                                )
                            )
                            .build()
                    )

            } catch (_: Exception) {

            }
        }



        try {
            // Same scans as in binding, but here the result sets both the label text and
            // addOrRemoveFavorite, which the favourite button reads when clicked.
            if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {

                if (recentMoviesInfoModel.type == "movies" || recentMoviesInfoModel.type == "movie" || recentMoviesInfoModel.type == "vod") {
                    var favorite = ""
                    if (AppConst.movieFavouritesList.isNotEmpty()) {
                        for (m in 0 until AppConst.movieFavouritesList.size) {
                            if (AppConst.movieFavouritesList[m].streamId == streamID) {
                                favorite = "available"
                                break
                            }
                        }
                    }
                    if (favorite != "available") {
                        tv_add_to_fav?.text = context.getString(R.string.add_fav)
                        addOrRemoveFavorite = "add"
                    } else {
                        tv_add_to_fav?.text = context.getString(R.string.remove_fav)
                        addOrRemoveFavorite = "remove"
                    }

                } else {
                    var favorite = ""
                    if (AppConst.seriesFavouritesList.isNotEmpty()) {
                        for (m in 0 until AppConst.seriesFavouritesList.size) {
                            if (AppConst.seriesFavouritesList[m].seriesID == streamID) {
                                favorite = "available"
                                break
                            }
                        }
                    }
                    if (favorite != "available") {
                        tv_add_to_fav?.text = context.getString(R.string.add_fav)
                        addOrRemoveFavorite = "add"
                    } else {
                        tv_add_to_fav?.text = context.getString(R.string.remove_fav)
                        addOrRemoveFavorite = "remove"
                    }
                }

            } else if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {
                // In local mode the label and addOrRemoveFavorite keep their previous values until
                // loadFavoriteStatusFromLocalDB, called with "long_click", updates them.
                checkFavoriteStatusFromLocalDB(
                    streamID,
                    recentlyAddedList[position].categoryID,
                    recentlyAddedList[position].type,
                    holder,
                    "long_click"
                )
            }
        } catch (_: Exception) {

        }


        /**Setup click listeners */
        cl_add_to_fav.setOnClickListener {

            // The branch follows the model's type, and the action follows addOrRemoveFavorite as
            // last set by the popup fill or by updateFavoriteStatusInPopUpWindow.
            if (recentMoviesInfoModel.type == "movies" || recentMoviesInfoModel.type == "movie" || recentMoviesInfoModel.type == "vod") {
                if (addOrRemoveFavorite == "remove") {

                    if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {

                        // type!! cannot fail here, because the condition above matched it against
                        // a literal.
                        deleteFavoriteFromFirebaseRealtimeDatabase(
                            streamID,
                            holder,
                            recentMoviesInfoModel.type!!
                        )
                    } else if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {

                        lifecycleScope.launch(Dispatchers.Main) {
                            removeMovieFromLocalDB(holder, this@TopPicksAdapter, position, streamID)
                        }
                    }
                } else {

                    if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {

                        addFavoriteIntoFirebaseRealtimeDatabase(
                            streamID,
                            holder,
                            recentMoviesInfoModel.type!!
                        )
                    } else if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {

                        lifecycleScope.launch(Dispatchers.Main) {
                            addMovieToLocalDB(holder, this@TopPicksAdapter, position, streamID, name)
                        }
                    }
                }

            } else {

                if (addOrRemoveFavorite == "remove") {
                    if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {

                        // Passing "series" selects the series child path in the Firebase helpers.
                        deleteFavoriteFromFirebaseRealtimeDatabase(streamID, holder, "series")
                    } else if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {

                        lifecycleScope.launch(Dispatchers.Main) {
                            removeSeriesFromLocalDB(holder, this@TopPicksAdapter, position, streamID)
                        }
                    }
                } else {

                    if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {

                        addFavoriteIntoFirebaseRealtimeDatabase(streamID, holder, "series")
                    } else if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {

                        lifecycleScope.launch(Dispatchers.Main) {
                            addSeriesToLocalDB(holder, this@TopPicksAdapter, position, streamID, name)
                        }
                    }
                }
            }

            // The popup is dismissed right away; local database work keeps running in
            // lifecycleScope after it closes.
            popupWindow?.dismiss()
        }

        cl_view_details.setOnClickListener {
            // The popup goes before the screen or dialog that details open.
            popupWindow?.dismiss()

            if (!isStreamBlocked) {
                // Reuses the row's own click listener, which routes to proceedToInfoActivity for
                // an unblocked row.
                holder.rlOuter?.performClick()
            } else {

                // The password dialog uses the selection fields stored by the long press, so a
                // successful entry opens this same stream.
                showPasswordDialog()
            }
        }

        // A null background drawable leaves the popup layout to draw its own backdrop.
        popupWindow?.setBackgroundDrawable(null)

        // The popup is shown full screen and centred. The anchor view only supplies the window
        // token.
        popupWindow!!.showAtLocation(
            popUpView,
            Gravity.CENTER,
            0,
            0
        )
    }

    /**
     * The adapter is passed as the CustomKeyboardCallbackListener, so the dialog reports back
     * through onSubmitButtonPressed or onCancelButtonPressed.
     */
    private fun showPasswordDialog() {
        Common.showPasswordDialog(context, this, lifecycleScope)
    }

    /**
     * When the popup poster fails to load, the secondary title is shown in its place for an
     * unblocked stream. Blocked streams never reach this listener, because their poster is not
     * requested.
     */
    private fun showAddToFavPopupPosterListener(
        isStreamBlocked: Boolean,
        tvMovieNameSecondary: TextView,
    ): ImageRequest.Listener {
        return object : ImageRequest.Listener {
            override fun onError(request: ImageRequest, result: ErrorResult) {
                if (isStreamBlocked) {

                } else {
                    tvMovieNameSecondary.visibility = VISIBLE
                }
            }


        }
    }

    /**
     * Opens the details screen for the selection stored before the password dialog was shown.
     */
    override fun onSubmitButtonPressed() {
        proceedToInfoActivity(
            currentlySelectedIndexPosition,
            currentlySelectedStreamID,
            selectedStreamType
        )
    }

    override fun onCancelButtonPressed() {

    }

    /**
     * Non-null casts throw if a view is missing or of another type. shadowTop and containerLock
     * use nullable casts, so a layout without them yields null, and the ?. calls in binding skip
     * them.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var iv_playlist_icon: ImageView? =
            itemView.findViewById<View>(R.id.iv_playlist_icon) as ImageView
        var rlOuter: ConstraintLayout? =
            itemView.findViewById<View>(R.id.rl_outer) as ConstraintLayout

        var cardView: CardView? = itemView.findViewById<View>(R.id.cardView) as CardView
        var tvMovieName: TextView? = itemView.findViewById<View>(R.id.tv_movie_name) as TextView
        var tvMovieRating: TextView? = itemView.findViewById<View>(R.id.tv_movie_rating) as TextView
        var tvMovieNameSecondary: TextView? =
            itemView.findViewById<View>(R.id.tv_movie_name_secondary) as TextView
        var ivAddToFav: ImageView? = itemView.findViewById<View>(R.id.iv_add_to_fav) as ImageView
        var shadowTop: View? = itemView.findViewById(R.id.shadow_top) as View?
        var containerLock: LinearLayout? =
            itemView.findViewById(R.id.container_lock) as LinearLayout?

    }

    /**
     * If the poster cannot be loaded (error only, not fallback), an unblocked row shows its
     * secondary title so that the card still names the stream.
     */
    private fun posterLoadListener(
        isStreamBlocked: Boolean,
        holder: ViewHolder,
    ): ImageRequest.Listener {
        return object : ImageRequest.Listener {
            override fun onError(request: ImageRequest, result: ErrorResult) {
                if (isStreamBlocked) {

                } else {
                    holder.tvMovieNameSecondary?.visibility = VISIBLE
                }
            }
        }
    }

    /**
     * Focus styling for the popup buttons. Watch-now and trailer buttons only scale, while the
     * favourite and details buttons also recolour their icon and text.
     */
    inner class OnFocusChangeAccountListenerPopup : View.OnFocusChangeListener {
        private fun performScaleXAnimation(value: Float, cons: View) {
            val animation = ObjectAnimator.ofFloat(cons, "scaleX", value)
            animation.duration = 300
            animation.start()
        }

        private fun performScaleYAnimation(value: Float, cons: View) {
            val animation = ObjectAnimator.ofFloat(cons, "scaleY", value)
            animation.duration = 300
            animation.start()
        }

        /**
         * Both branches end by animating both scales over 300 ms: 1.15 when focused and 1 when
         * not. A button that loses focus mid-animation shrinks back from wherever it reached.
         */
        override fun onFocusChange(view: View, hasFocus: Boolean) {
            var focusScaleXDimension = 1f
            var focusScaleYDimension = 1f
            if (hasFocus) {
                if (view.id == R.id.cl_watch_now || view.id == R.id.cl_watch_trailer) {
                } else if (view.id == R.id.cl_add_to_fav) {
                    // SRC_IN replaces the icon's colour with white while keeping its shape.
                    iv_add_to_fav?.setColorFilter(
                        ResourcesCompat.getColor(
                            context.resources, R.color.white, null
                        ), PorterDuff.Mode.SRC_IN
                    )
                    tv_add_to_fav?.setTextColor(
                        ResourcesCompat.getColor(
                            context.resources, R.color.white, null
                        )
                    )
                } else if (view.id == R.id.cl_view_details) {
                    iv_view_details?.setColorFilter(
                        ResourcesCompat.getColor(
                            context.resources, R.color.white, null
                        ), PorterDuff.Mode.SRC_IN
                    )
                    tv_view_details?.setTextColor(
                        ResourcesCompat.getColor(
                            context.resources, R.color.white, null
                        )
                    )
                }
                focusScaleXDimension = 1.15f
                focusScaleYDimension = 1.15f
            } else {

                // The unfocused colour comes from the theme's default_text_color attribute rather
                // than a fixed colour, so it follows the active theme.
                val bgColor = Common.getColorAccordingToTheme(context, R.attr.default_text_color)

                if (view.id == R.id.cl_watch_now || view.id == R.id.cl_watch_trailer) {
                } else if (view.id == R.id.cl_add_to_fav) {
                    iv_add_to_fav?.setColorFilter(bgColor)
                    tv_add_to_fav?.setTextColor(bgColor)
                } else if (view.id == R.id.cl_view_details) {
                    iv_view_details?.setColorFilter(bgColor)
                    tv_view_details?.setTextColor(bgColor)
                }
            }
            performScaleXAnimation(focusScaleXDimension, view)
            performScaleYAnimation(focusScaleYDimension, view)


        }

    }

    /**
     * Holds the holder's views at bind time; a later rebind of the holder creates a new listener.
     */
    inner class OnFocusChangeAccountListener(
        viewHolder: ViewHolder,
        private val index: Int,
        private val positionItems: Int,
        private val type: String?,
        private val isStreamBlocked: Boolean,
    ) : View.OnFocusChangeListener {

        private var view: View? = viewHolder.rlOuter
        private var tvMovieName: TextView? = viewHolder.tvMovieName
        private var cardView: CardView? = viewHolder.cardView
        private var iv_playlist_icon: ImageView? = viewHolder.iv_playlist_icon
        /**
         * Animates translationY, not scale, over 200 ms: to the focused offset when focused and
         * back to 0 when unfocused.
         */
        private fun performScaleYAnimation(value: Float) {
            val animation =
                ObjectAnimator.ofFloat(view!!, "translationY", value)
            animation.duration = 200
            animation.start()
        }

        @SuppressLint("ResourceType")
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            try {
                // Cancels every pending info load, lift and Palette result from earlier focus
                // changes. During fast D-pad scrolling, only the row that keeps focus for 300 ms
                // does its delayed work.
                handler?.removeCallbacksAndMessages(null)
                handlerGetBitmap?.removeCallbacksAndMessages(null)
                handlerFetchMovieInfo?.removeCallbacksAndMessages(null)
            } catch (_: Exception) {

            }
            if (hasFocus) {
                tvMovieName?.visibility = VISIBLE
                // Publishes the focused position in the shared AppConst.CURRENT_ITEM_INDEX for
                // other screens to read.
                AppConst.CURRENT_ITEM_INDEX = positionItems
                if (context is DashboardTVActivity) {
                    (context as DashboardTVActivity).onReceiveRowIndex(index)
                }

                // Re-focusing the row whose info load last ran posts no new one, so the
                // dashboard keeps the info it was last given for that row. A load cancelled by a
                // focus change records nothing.
                if (lastTopPicksAdapterPosition != positionItems) {


                    // The info load waits 300 ms and is cancelled if focus moves first. The
                    // position is recorded only when the load runs, so a row whose load was
                    // cancelled loads again on its next focus.
                    handlerFetchMovieInfo?.postDelayed({
                        lastTopPicksAdapterPosition = positionItems
                        try {
                            if (context is DashboardTVActivity) {
                                val recentMoviesInfoModel = recentlyAddedList[positionItems]
                                // Every type other than the three movie spellings, including null,
                                // loads series info with the backdrop path; movies load without
                                // it.
                                if (type != "movies" && type != "movie" && type != "vod") {

                                    (context as DashboardTVActivity).loadTopPicksSeriesInfo(
                                        recentMoviesInfoModel.name,
                                        recentMoviesInfoModel.streamID,
                                        recentMoviesInfoModel.backdropPath,
                                        isStreamBlocked
                                    )
                                } else {

                                    (context as DashboardTVActivity).loadTopPicksMovieInfo(
                                        recentMoviesInfoModel.name,
                                        recentMoviesInfoModel.streamID,
                                        isStreamBlocked
                                    )

                                }

                            }
                        } catch (_: Exception) {

                        }

                    }, 300)



                }

                // After 300 ms the row lifts by the top_picks_focused_translation_y dimension, and
                // the poster's drawing cache is read for its colours.
                handlerGetBitmap?.postDelayed({

                    val focusScaleYDimension =
                        context.resources.getDimensionPixelSize(R.dimen.top_picks_focused_translation_y)
                            .toFloat()
                    performScaleYAnimation(focusScaleYDimension)

                    // The drawing cache is a bitmap of what the ImageView currently shows, whether
                    // that is the poster or the placeholder. If none is available, the colour step
                    // is skipped.
                    iv_playlist_icon?.isDrawingCacheEnabled = true
                    val bitmap = iv_playlist_icon?.drawingCache
                    if (bitmap != null) {
                        extract(bitmap, index)
                    }
                }, 300)


            } else {
                // Back to no translation.
                val focusScaleYDimension = 0f
                performScaleYAnimation(focusScaleYDimension)

                try {
                    // INVISIBLE keeps the title's space in the layout, so the card does not shift
                    // when focus leaves.
                    tvMovieName?.visibility = View.INVISIBLE
                    tvMovieName?.isSelected = false
                } catch (_: Exception) {

                }
            }
        }

        /**
         * Palette generates the colours asynchronously. The result is posted to handler with a
         * 1000 ms delay, so a focus change in that second cancels both the title selection and the
         * background animation.
         */
        private fun extract(image: Bitmap, position: Int) {

            try {
                Palette.from(image).generate { palette ->
                    handler?.postDelayed({
                        try {
                            tvMovieName?.isSelected = true
                        } catch (_: Exception) {

                        }

                        try {

                            if (position != -2) {


                                val background = posterBGColorPalleteView?.background
                                // Animate from the current background colour, or from 0 if it is not a plain colour
                                val startColor = if (background is ColorDrawable) background.color else 0

                                // ArgbEvaluator interpolates each colour channel over 1000 ms.
                                // getDominantColor(1) returns 1 when the palette has no dominant
                                // swatch, and a null palette gives a null end value.
                                val colorAnimation = ObjectAnimator.ofObject(
                                    posterBGColorPalleteView,
                                    "backgroundColor",
                                    ArgbEvaluator(),
                                    startColor,
                                    palette?.getDominantColor(1)
                                )
                                colorAnimation.duration = 1000
                                colorAnimation.start()
                            }
                        } catch (_: Exception) {

                        }
                    }, 1000)

                }
            } catch (_: Exception) {


            }
        }
    }

    /**
     * Clears first and then copies, so passing recentlyAddedList itself leaves the adapter empty.
     * Every row rebinds, which resets focus-independent state such as the lock and favourite icon.
     */
    fun updateDataSet(list: ArrayList<RecentMoviesInfoModel>) {
        recentlyAddedList.clear()
        recentlyAddedList.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * For each ID, only the first row with that streamID is refreshed. For example, IDs ["5", "9"]
     * over rows with streamIDs ["9", "5", "5"] refresh rows 1 and 0, but not row 2.
     */
    fun notifyStreamIDs(streamIDList: ArrayList<String>) {

        if (streamIDList.isNotEmpty()) {
            val recentSize = recentlyAddedList.size
            if (recentSize > 0) {
                for (j in 0 until streamIDList.size) {
                    for (i in 0 until recentSize) {
                        if (streamIDList[j] == recentlyAddedList[i].streamID) {
                            notifyItemChanged(i)
                            break
                        }
                    }
                }
            }
        } else {
            // An empty ID list refreshes every row instead of none.
            val recentSize = recentlyAddedList.size
            if (recentlyAddedList.size > 0) {
                for (j in 0 until recentSize) {
                    notifyItemChanged(j)
                }
            }
        }
    }

    /**
     * Refreshes only the first row whose streamID equals the argument. A null argument matches the
     * first row whose streamID is null.
     */
    fun notifyItem(streamID: String?) {

        if (recentlyAddedList.isNotEmpty()) {
            val recentSize = recentlyAddedList.size
            for (i in 0 until recentSize) {
                if (recentlyAddedList[i].streamID == streamID) {
                    notifyItemChanged(i)
                    break
                }
            }
        }
    }

    /**
     * Relabels the open popup's favourite button for the stored selection; it does nothing when no
     * popup is showing. Firebase mode reads the AppConst lists directly, and local mode queries on
     * the IO dispatcher and applies the result on the main thread.
     */
    fun updateFavoriteStatusInPopUpWindow() {
        try {
            if (popupWindow?.isShowing == true) {
                if (selectedStreamType == "movies" || selectedStreamType == "movie" || selectedStreamType == "vod") {
                    if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                        var favorite = ""
                        if (AppConst.movieFavouritesList.isNotEmpty()) {
                            for (m in 0 until AppConst.movieFavouritesList.size) {
                                if (AppConst.movieFavouritesList[m].streamId == currentlySelectedStreamID) {
                                    favorite = "available"
                                    break
                                }
                            }
                        }
                        if (favorite != "available") {
                            tv_add_to_fav?.text = context.getString(R.string.add_fav)
                            addOrRemoveFavorite = "add"
                        } else {
                            tv_add_to_fav?.text = context.getString(R.string.remove_fav)
                            addOrRemoveFavorite = "remove"
                        }

                    } else if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {
                        lifecycleScope.launch(Dispatchers.Main) {

                            // loadMovieFavouriteMatches receives this adapter and runs off the
                            // main thread. Any non-empty result means the stored stream is a
                            // favourite.
                            val matchesFavourite = withContext(Dispatchers.IO) {
                                loadMovieFavouriteMatches(this@TopPicksAdapter)
                            }

                            if (matchesFavourite != null && matchesFavourite.size > 0) {
                                tv_add_to_fav?.text =
                                    context.getString(R.string.remove_fav)
                                addOrRemoveFavorite = "remove"

                            } else {
                                tv_add_to_fav?.text = context.getString(R.string.add_fav)
                                addOrRemoveFavorite = "add"
                            }

                        }
                    }

                } else {
                    if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                        var favorite = ""
                        if (AppConst.seriesFavouritesList.isNotEmpty()) {
                            for (m in 0 until AppConst.seriesFavouritesList.size) {
                                if (AppConst.seriesFavouritesList[m].seriesID == currentlySelectedStreamID) {
                                    favorite = "available"
                                    break
                                }
                            }
                        }
                        if (favorite != "available") {
                            tv_add_to_fav?.text = context.getString(R.string.add_fav)
                            addOrRemoveFavorite = "add"
                        } else {
                            tv_add_to_fav?.text = context.getString(R.string.remove_fav)
                            addOrRemoveFavorite = "remove"
                        }
                    } else if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {
                        lifecycleScope.launch(Dispatchers.Main) {

                            val matchesFavourite = withContext(Dispatchers.IO) {
                                loadSeriesFavouriteMatches(this@TopPicksAdapter)
                            }

                            if (matchesFavourite != null && matchesFavourite.size > 0) {
                                tv_add_to_fav?.text =
                                    context.getString(R.string.remove_fav)
                                addOrRemoveFavorite = "remove"

                            } else {
                                tv_add_to_fav?.text = context.getString(R.string.add_fav)
                                addOrRemoveFavorite = "add"
                            }

                        }

                    }
                }
            }
        } catch (e: Exception) {

        }
    }

    /**
     * A numeric stream ID becomes the item ID, so "12345" gives 12345. A null or non-numeric ID
     * falls back to the position, which can collide with another row's numeric ID.
     */
    override fun getItemId(position: Int): Long {
        // Return a stable/unique ID for the item at position
        return try {
            recentlyAddedList[position].streamID!!.toLong()
        } catch (e: Exception) {
            position.toLong()
        }
    }

    /**
     * Passes the row to MoviesInfoActivity in two ways: as a one-element Common.vodList of
     * LiveStreamsDBModel, and as intent extras. The url goes into both url and links.
     */
    fun openMovieDetailsScreen(i: Int) {

        val liveStreamsDBModel = LiveStreamsDBModel()
        liveStreamsDBModel.name = recentlyAddedList[i].name
        liveStreamsDBModel.streamIcon = recentlyAddedList[i].cover
        liveStreamsDBModel.streamId = recentlyAddedList[i].streamID
        liveStreamsDBModel.streamType = recentlyAddedList[i].type
        liveStreamsDBModel.contaiinerExtension = recentlyAddedList[i].containerExtension
        liveStreamsDBModel.categoryId = recentlyAddedList[i].categoryID
        liveStreamsDBModel.num = recentlyAddedList[i].num.toString()
        liveStreamsDBModel.url = recentlyAddedList[i].url
        liveStreamsDBModel.links = recentlyAddedList[i].url

        try {
            // A null duration becomes 0, and a non-numeric one such as "1h" throws and is set to
            // 0.
            liveStreamsDBModel.movieDuraton = recentlyAddedList[i].duration?.toLong() ?: 0
        } catch (_: Exception) {
            liveStreamsDBModel.movieDuraton = 0
        }
        liveStreamsDBModel.ratingFromTen = recentlyAddedList[i].rating

        liveStreamsDBModel.tmdbID = recentlyAddedList[i].tmdbID
        liveStreamsDBModel.isAdult = recentlyAddedList[i].isAdult
        liveStreamsDBModel.genre = recentlyAddedList[i].genre

        val vodList: ArrayList<LiveStreamsDBModel?> = ArrayList()
        vodList.add(liveStreamsDBModel)
        Common.vodList = vodList

        // These shared AppConst fields record the category and the "Top_Picks_Adapter" origin for
        // the movies screen to use when it resumes.
        AppConst.MoviesCategoryIDToNotify = recentlyAddedList[i].categoryID ?: ""
        AppConst.moviesFragmentResumedFrom = "Top_Picks_Adapter"
        val intent = Intent(
            context,
            MoviesInfoActivity::class.java
        )
        intent.putExtra("from_favorites", "false")
        intent.putExtra("cover", recentlyAddedList[i].cover)
        intent.putExtra("title", recentlyAddedList[i].name)
        intent.putExtra("streamID", recentlyAddedList[i].streamID)
        intent.putExtra("streamType", recentlyAddedList[i].type)
        intent.putExtra("containerExtension", recentlyAddedList[i].containerExtension)
        intent.putExtra("categoryID", recentlyAddedList[i].categoryID)
        intent.putExtra("num", recentlyAddedList[i].num.toString())
        intent.putExtra("url", recentlyAddedList[i].url)
        intent.putExtra("movieRating", recentlyAddedList[i].rating)
        intent.putExtra("tmdbID", recentlyAddedList[i].tmdbID)
        intent.putExtra("isAdult", recentlyAddedList[i].isAdult)
        intent.putExtra("genre", recentlyAddedList[i].genre)

        context.startActivity(intent)
    }

    fun openSeriesDetailsScreen(i: Int) {

        // Sets the series counterparts of the shared category and resume-origin fields before
        // starting SeriesInfoActivity.
        AppConst.SeriesCategoryIDToNotify = recentlyAddedList[i].categoryID ?: ""
        AppConst.seriesFragmentResumedFrom = "Top_Picks_Adapter"
        val intent = Intent(
            context,
            SeriesInfoActivity::class.java
        )
        intent.putExtra("num", recentlyAddedList[i].num.toString())
        intent.putExtra("name", recentlyAddedList[i].name)
        intent.putExtra("streamType", recentlyAddedList[i].type)
        // toString on a null streamID gives the text "null", not an empty extra.
        intent.putExtra("seriesID", recentlyAddedList[i].streamID.toString())
        intent.putExtra("cover", recentlyAddedList[i].cover)
        intent.putExtra("plot", recentlyAddedList[i].description)
        intent.putExtra("cast", recentlyAddedList[i].cast)
        intent.putExtra("director", recentlyAddedList[i].director)
        intent.putExtra("genre", recentlyAddedList[i].genre)
        intent.putExtra("releaseDate", recentlyAddedList[i].releaseDate)
        intent.putExtra("lastModified", recentlyAddedList[i].lastModified)
        intent.putExtra("rating", recentlyAddedList[i].rating)
        intent.putExtra("categoryID", recentlyAddedList[i].categoryID)
        intent.putExtra("youtubeTrailer", recentlyAddedList[i].youtubeTrailer)
        intent.putExtra("backdrop", recentlyAddedList[i].backdropPath)
        intent.putExtra("tmdbID", recentlyAddedList[i].tmdbID)

        context.startActivity(intent)
    }

    /**
     * Android 13 (Tiramisu) and newer use the PackageInfoFlags overload; older versions use the
     * int flags overload, which is deprecated on newer versions.
     */
    @Suppress("DEPRECATION")
    fun PackageManager.getPackageInfoCompat(packageName: String, flags: Int = 0): PackageInfo {
        val packageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(flags.toLong()))
        } else {
            getPackageInfo(packageName, flags)
        }
        return packageInfo!!
    }

    /**
     * Returns the app's first install time in milliseconds since the epoch, or 0 if the package
     * lookup throws NameNotFoundException.
     */
    fun cit(context: Context): Long {
        return try {
            context.packageManager.getPackageInfoCompat(context.packageName, 0).firstInstallTime
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            0L
        }
    }

    /**
     * Parses both strings with the given format and returns (s1 − s) in whole days, truncated
     * toward zero. A 36-hour gap gives 1, and s1 earlier than s gives a negative value. A null or
     * unparseable input returns 0.
     */
    fun df(format: SimpleDateFormat, s: String?, s1: String?): Long {
        var dayDifference = 0L
        try {
            dayDifference =
                TimeUnit.DAYS.convert(
                    format.parse(s1!!)!!.time - format.parse(s!!)!!.time,
                    TimeUnit.MILLISECONDS
                )
        } catch (_: Exception) {

        }

        return dayDifference
    }

    fun ux(): Int {

        return 0
    }
}
