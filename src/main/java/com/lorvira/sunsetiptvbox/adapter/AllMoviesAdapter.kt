/*
 * Shows a RecyclerView grid of movie or series posters, chosen by adapterType, with name search, a
 * long-press popup to add or remove favourites, and a details screen that opens on click. Each row
 * reads its item from the filtered list and loads the poster with Coil unless the content is
 * adult-locked. The favourite badge comes from the in-memory AppConst lists in Firebase mode, or
 * from coroutine helpers on lifecycleScope in local mode. Click and long-click handlers store the
 * chosen item in the selected* fields. The password callback, the popup's favourite button and
 * updateFavoriteStatusInPopUpWindow read those fields later. Focus handling on two main-thread
 * handlers lifts the focused poster, starts the title marquee and can animate a shared background
 * view to the poster's dominant colour.
 */
package com.lorvira.sunsetiptvbox.adapter

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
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
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.RecyclerView

import coil.load
import coil.size.Scale

import com.google.firebase.database.DatabaseReference
import com.lorvira.sunsetiptvbox.R
import com.lorvira.sunsetiptvbox.activity.MoviesInfoActivity
import com.lorvira.sunsetiptvbox.activity.SeriesInfoActivity
import com.lorvira.sunsetiptvbox.activity.ViewAllVODActivity
import com.lorvira.sunsetiptvbox.callback.CustomKeyboardCallbackListener
import com.lorvira.sunsetiptvbox.database.LiveStreamDBHandler
import com.lorvira.sunsetiptvbox.model.LiveStreamsDBModel
import com.lorvira.sunsetiptvbox.model.SeriesDBModel
import com.lorvira.sunsetiptvbox.utils.AppConst
import com.lorvira.sunsetiptvbox.utils.Common

import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * movieList and seriesList are the unfiltered sources. isAdultContent is compared with the strings
 * "true" and "false". Any other value shows names but loads no poster and asks for a password on
 * click. posterBGColorPalleteView is the view whose background follows the focused poster's
 * colour. firebaseDBReference and rootNode form the base path for favourites.
 */
class AllMoviesAdapter(
    val context: Context,
    private var movieList: ArrayList<LiveStreamsDBModel>,
    private val seriesList: ArrayList<SeriesDBModel>,
    val liveStreamDBHandler: LiveStreamDBHandler?,
    private val isAdultContent: String,
    private val posterBGColorPalleteView: View?,
    private val firebaseDBReference: DatabaseReference?,
    private val rootNode: String,
    val adapterType: String,
    private val lifecycleScope: LifecycleCoroutineScope
) : RecyclerView.Adapter<AllMoviesAdapter.ViewHolder>(), Filterable, CustomKeyboardCallbackListener {

    /**
     * Both start as the same list objects as the sources, so binding reads the full lists until a
     * filter publishes. The filter replaces these references with new lists, and loadAllContent
     * points them back at the sources.
     */
    private var filteredMovieList: ArrayList<LiveStreamsDBModel>? = movieList
    private var filteredSeriesList: ArrayList<SeriesDBModel>? = seriesList

    /**
     * One filter instance is created per adapter and returned by every getFilter call.
     */
    private val mFilter = ItemFilter()

    /**
     * Both handlers run on the main thread. Every focus change clears all pending work in both, so
     * only the delayed lift, marquee and colour change of the latest focused row still fire.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val handlerGetBitmap = Handler(Looper.getMainLooper())

    /**
     * Holds the most recent long-press popup. Each long press creates a new one and overwrites
     * this field. updateFavoriteStatusInPopUpWindow only acts while it is showing.
     */
    private var popupWindow: PopupWindow? = null

    /**
     * Views of the current popup, set in showAddToFavPopup and read by the popup focus listener
     * and updateFavoriteStatusInPopUpWindow. They keep pointing at the last popup's views after it
     * closes.
     */
    private var iv_add_to_fav: ImageView? = null
    var tv_add_to_fav: TextView? = null
    private var iv_view_details: ImageView? = null
    private var tv_view_details: TextView? = null

    /**
     * Mode of the popup's favourite button: "add", "remove", or "" while the state is unknown.
     * With "" a press only dismisses the popup.
     */
    var addOrRemoveFavorite = ""
    /**
     * selectedStreamType comes from the item's own streamType, not from adapterType.
     * updateFavoriteStatusInPopUpWindow treats "movies", "movie" or "vod" as the movie path.
     * selectedCategoryID is also the value notifyStreamIDs matches favourites against.
     */
    private var selectedStreamType = ""
    var selectedStreamID = ""
    var selectedCategoryID = ""

    /**
     * Last clicked or long-pressed items. Exactly one is non-null after a click.
     * onSubmitButtonPressed opens details for these after the password dialog.
     */
    private var selectedMovie: LiveStreamsDBModel? = null
    private var selectedSeries: SeriesDBModel? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Every row uses the same poster_sub layout; viewType is not consulted.
        val mainGroup = LayoutInflater.from(context).inflate(R.layout.poster_sub, parent, false)
        return ViewHolder(mainGroup)
    }

    /**
     * Binds one row. The whole body sits inside a single catch, so an exception partway through
     * leaves the remaining views of the recycled row as they were for its earlier item.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            var currentStreamId = ""
            // Only the exact value "movie" binds from the movie list. Every other adapterType,
            // including "vod" and "movies", binds from filteredSeriesList at this position.
            val isMovie = adapterType == "movie"

            var movie: LiveStreamsDBModel? = null
            var series: SeriesDBModel? = null

            if (isMovie) {
                movie = filteredMovieList?.get(position)
                // Locked rows show the shadow and lock and clear and hide the secondary name,
                // while the main name is still set below. Unlocked rows show the secondary name
                // until a poster loads over it.
                if (isAdultContent == "true") {
                    holder.shadowTop?.setVisibility(View.VISIBLE)
                    holder.containerLock?.setVisibility(View.VISIBLE)
                    holder.tvMovieNameSecondary?.setText("")
                    holder.tvMovieNameSecondary?.setVisibility(View.GONE)
                } else {
                    holder.shadowTop?.setVisibility(View.GONE)
                    holder.containerLock?.setVisibility(View.GONE)
                    holder.tvMovieNameSecondary?.setText(movie?.name)
                    holder.tvMovieNameSecondary?.setVisibility(View.VISIBLE)
                }

                val streamIcon = movie?.streamIcon
                currentStreamId = movie?.streamId ?: ""
                holder.tvMovieName?.setText(movie?.name)
                try {
                    // A single-digit rating gets ".0" appended: "7" shows "7.0" and "7.5" stays
                    // "7.5". Null, empty or exactly "0" hides the badge. "0.0" is not equal to
                    // "0", so it is shown.
                    if (movie?.ratingFromTen != null && movie.ratingFromTen!!.isNotEmpty()) {
                        if (movie.ratingFromTen != "0") {
                            if (movie.ratingFromTen != null && movie.ratingFromTen!!.length == 1) {
                                holder.tvRating?.setText(movie.ratingFromTen + ".0")
                            } else {
                                holder.tvRating?.setText(movie.ratingFromTen)
                            }
                            holder.tvRating?.setVisibility(View.VISIBLE)
                        } else {
                            holder.tvRating?.setVisibility(View.GONE)
                        }
                    } else {
                        holder.tvRating?.setVisibility(View.GONE)
                    }
                } catch (e: Exception) {
                }

                // Posters load only for unlocked content; a locked row gets no load call, so its
                // image view is not updated. The secondary name acts as the text fallback: it
                // hides once the image succeeds and shows again if loading fails.
                // allowHardware(false) makes Coil produce a software bitmap rather than a hardware
                // one.
                if (isAdultContent == "false") {
                    try {
                        holder.iv_playlist_icon?.run {
                            load(streamIcon) {
                                placeholder(R.drawable.bg_poster_loading_failed)
                                error(R.drawable.bg_poster_loading_failed)
                                fallback(R.drawable.bg_poster_loading_failed)
                                scale(Scale.FILL)
                                crossfade(750)
                                allowHardware(false)
                                allowConversionToBitmap(true)
                                listener(onError = { _, _ ->
                                    try {
                                        if (isAdultContent == "false") {
                                            holder.tvMovieNameSecondary?.setVisibility(View.VISIBLE)
                                        }
                                    } catch (e: Exception) {
                                    }
                                }, onSuccess = { _, _ ->
                                    try {
                                        if (isAdultContent == "false") {
                                            holder.tvMovieNameSecondary?.setVisibility(View.GONE)
                                        }
                                    } catch (e: Exception) {
                                    }
                                })
                            }
                        }
                    } catch (e: Exception) {
                    }
                }

                // In Firebase mode the badge comes from a linear scan of the cached
                // AppConst.movieFavouritesList by streamId. An empty cache hides it without
                // scanning. Example: with cached streamIds "12" and "40", a row with "40" gets
                // VISIBLE and a row with "41" gets GONE.
                if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                    var favouriteStatus = ""
                    if (AppConst.movieFavouritesList.isEmpty()) {
                        holder.ivFavorite?.setVisibility(View.GONE)
                    } else {
                        try {
                            for (favourite in AppConst.movieFavouritesList) {
                                if (favourite.streamId == currentStreamId) {
                                    favouriteStatus = "available"
                                    break
                                }
                            }
                            if (favouriteStatus == "available") {
                                holder.ivFavorite?.setVisibility(View.VISIBLE)
                            } else {
                                holder.ivFavorite?.setVisibility(View.GONE)
                            }
                        } catch (e: Exception) {
                        }
                    }
                } else if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {
                    // In local mode the badge is resolved later by checkFavoriteStatusLocally on
                    // lifecycleScope. This call passes src as "", while the popup passes
                    // "long_click".
                    checkFavoriteStatusFromLocalDB(movie?.streamId, movie?.categoryId, holder, "")
                }
            } else {
                // Series rows follow the movie path, using cover, rating and seriesID in place of
                // streamIcon, ratingFromTen and streamId.
                series = filteredSeriesList?.get(position)
                if (isAdultContent == "true") {
                    holder.shadowTop?.setVisibility(View.VISIBLE)
                    holder.containerLock?.setVisibility(View.VISIBLE)
                    holder.tvMovieNameSecondary?.setVisibility(View.GONE)
                    holder.tvMovieNameSecondary?.setText("")
                } else {
                    holder.shadowTop?.setVisibility(View.GONE)
                    holder.containerLock?.setVisibility(View.GONE)
                    holder.tvMovieNameSecondary?.setVisibility(View.VISIBLE)
                    holder.tvMovieNameSecondary?.setText(series?.name)
                }
                val streamIcon = series?.cover
                holder.tvMovieName?.setText(series?.name)

                currentStreamId = series?.seriesID ?: ""
                try {
                    if (series?.rating != null && series.rating!!.isNotEmpty()) {
                        if (series.rating != "0") {
                            if (series.rating != null && series.rating!!.length == 1) {
                                holder.tvRating?.setText(series.rating + ".0")
                            } else {
                                holder.tvRating?.setText(series.rating)
                            }
                            holder.tvRating?.setVisibility(View.VISIBLE)
                        } else {
                            holder.tvRating?.setVisibility(View.GONE)
                        }
                    } else {
                        holder.tvRating?.setVisibility(View.GONE)
                    }
                } catch (e: Exception) {
                }

                if (isAdultContent == "false") {
                    try {
                        holder.iv_playlist_icon?.run {
                            load(streamIcon) {
                                placeholder(R.drawable.bg_poster_loading_failed)
                                error(R.drawable.bg_poster_loading_failed)
                                fallback(R.drawable.bg_poster_loading_failed)
                                scale(Scale.FILL)
                                crossfade(750)
                                allowHardware(false)
                                allowConversionToBitmap(true)
                                listener(onError = { _, _ ->
                                    try {
                                        if (isAdultContent == "false") {
                                            holder.tvMovieNameSecondary?.setVisibility(View.VISIBLE)
                                        }
                                    } catch (e: Exception) {
                                    }
                                }, onSuccess = { _, _ ->
                                    try {
                                        if (isAdultContent == "false") {
                                            holder.tvMovieNameSecondary?.setVisibility(View.GONE)
                                        }
                                    } catch (e: Exception) {
                                    }
                                })
                            }
                        }
                    } catch (e: Exception) {
                    }
                }

                if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                    var favouriteStatus = ""
                    if (AppConst.seriesFavouritesList.isEmpty()) {
                        holder.ivFavorite?.setVisibility(View.GONE)
                    } else {
                        try {
                            for (favourite in AppConst.seriesFavouritesList) {
                                if (favourite.seriesID == currentStreamId) {
                                    favouriteStatus = "available"
                                    break
                                }
                            }
                            if (favouriteStatus == "available") {
                                holder.ivFavorite?.setVisibility(View.VISIBLE)
                            } else {
                                holder.ivFavorite?.setVisibility(View.GONE)
                            }
                        } catch (e: Exception) {
                        }
                    }
                } else if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {
                    // Local mode starts two coroutines for a series row, both on the main
                    // dispatcher: the shared status check and bindSeriesFavouriteStatus.
                    checkFavoriteStatusFromLocalDB(series?.seriesID, series?.categoryId, holder, "")

                    lifecycleScope.launch(Dispatchers.Main) {
                        bindSeriesFavouriteStatus(holder, this@AllMoviesAdapter, currentStreamId, series)
                    }
                }
            }

            // A long press records the item as the current selection and opens the popup. Here
            // "movie", "vod" and "movies" all count as movie, a wider test than the one used for
            // binding. Returning true consumes the event, so the row's click listener does not
            // also fire.
            holder.rlOuter?.setOnLongClickListener {
                try {
                    if (adapterType == "movie" || adapterType == "vod" || adapterType == "movies") {
                        selectedMovie = movie
                        selectedStreamType = selectedMovie?.streamType ?: ""
                        selectedCategoryID = selectedMovie?.categoryId ?: ""
                        selectedStreamID = selectedMovie?.streamId ?: ""
                    } else {
                        selectedSeries = series
                        selectedStreamType = selectedSeries?.streamType ?: ""
                        selectedCategoryID = selectedSeries?.categoryId ?: ""
                        selectedStreamID = selectedSeries?.seriesID ?: ""
                    }
                    showAddToFavPopup(currentStreamId, holder, movie, series)
                } catch (e: Exception) {
                }
                true
            }

            // A click stores both captured items, one of which is null. Unlocked content opens
            // details at once; locked content asks for the password, and onSubmitButtonPressed
            // later reads selectedMovie and selectedSeries.
            holder.rlOuter?.setOnClickListener {
                selectedMovie = movie
                selectedSeries = series

                if (isAdultContent == "false") {
                    proceedToMovieInfoActivity(selectedMovie, selectedSeries)
                } else {
                    showPasswordDialog()
                }
            }

            // A new focus listener is set on every bind, so the index it reports to
            // ViewAllVODActivity is the position at the time of this bind.
            holder.rlOuter?.onFocusChangeListener = OnFocusChangeAccountListener(holder, position)

        } catch (e: Exception) {
        }
    }

    /**
     * Builds the details Intent from the model's fields. The same "movie", "vod", "movies" test as
     * the long press chooses between MoviesInfoActivity and SeriesInfoActivity. Any exception is
     * caught, and then no screen opens.
     */
    private fun proceedToMovieInfoActivity(model: LiveStreamsDBModel?, model1: SeriesDBModel?) {
        try {
            if (adapterType == "movie" || adapterType == "vod" || adapterType == "movies") {
                selectedStreamType = model?.streamType ?: ""
                selectedCategoryID = model?.categoryId ?: ""
                selectedStreamID = model?.streamId ?: ""

                // Resets the resume marker, records the category to notify and puts the current
                // filtered list in Common.vodList before starting the screen. Common.vodList
                // therefore holds the list as filtered at click time.
                AppConst.moviesFragmentResumedFrom = ""
                AppConst.moviesCategoryIDToNotify = model?.categoryId ?: ""
                Common.vodList = filteredMovieList

                val intent = Intent(context, MoviesInfoActivity::class.java)
                intent.putExtra("cover", model?.streamIcon)
                intent.putExtra("title", model?.name)
                intent.putExtra("streamID", model?.streamId)
                intent.putExtra("streamType", model?.streamType)
                intent.putExtra("containerExtension", model?.contaiinerExtension)
                intent.putExtra("categoryID", model?.categoryId)
                intent.putExtra("num", model?.num)
                // The "url" extra comes from links when the app type is the OneStream API, and
                // from url otherwise.
                intent.putExtra(
                    "url",
                    if (Common.getCurrentAPPType(context) == AppConst.TYPE_ONESTREAM_API) model?.links else model?.url
                )
                intent.putExtra("movieRating", model?.ratingFromTen)
                intent.putExtra("tmdbID", model?.tmdbID)
                intent.putExtra("isAdult", model?.isAdult)
                intent.putExtra("genre", model?.genre)
                context.startActivity(intent)
            } else {
                AppConst.seriesFragmentResumedFrom = ""
                selectedStreamType = model1?.streamType ?: ""
                selectedCategoryID = model1?.categoryId ?: ""
                selectedStreamID = model1?.seriesID ?: ""
                AppConst.seriesCategoryIDToNotify = model1?.categoryId ?: ""

                val intent = Intent(context, SeriesInfoActivity::class.java)
                intent.putExtra("num", model1?.num)
                intent.putExtra("name", model1?.name)
                intent.putExtra("streamType", model1?.streamType)
                // seriesID goes through toString(), so a null model or null id arrives as the text
                // "null" rather than as a missing extra.
                intent.putExtra("seriesID", model1?.seriesID.toString())
                intent.putExtra("cover", model1?.cover)
                intent.putExtra("plot", model1?.plot)
                intent.putExtra("cast", model1?.cast)
                intent.putExtra("director", model1?.director)
                intent.putExtra("genre", model1?.genre)
                intent.putExtra("releaseDate", model1?.releaseDate)
                intent.putExtra("lastModified", model1?.last_modified)
                intent.putExtra("rating", model1?.rating)
                intent.putExtra("categoryID", model1?.categoryId)
                intent.putExtra("youtubeTrailer", model1?.youTubeTrailer)
                intent.putExtra("backdrop", model1?.backdrop)
                intent.putExtra("tmdbID", model1?.tmdbID)
                context.startActivity(intent)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * The adapter passes itself as the CustomKeyboardCallbackListener, so the cancel and submit
     * methods below are the dialog's answer hooks.
     */
    private fun showPasswordDialog() {
        Common.showPasswordDialog(context, this, lifecycleScope)
    }

    override fun onCancelButtonPressed() {
        // no impl
    }

    /**
     * Uses selectedMovie and selectedSeries as they stand when submit arrives, which are the items
     * stored by the last click or long press.
     */
    override fun onSubmitButtonPressed() {
        proceedToMovieInfoActivity(selectedMovie, selectedSeries)
    }

    /**
     * streamType receives adapterType from the popup, so only "movie" takes the movie path. Before
     * the coroutine saves the item, its id is queued in AppConst.moviesStreamIDsToNotify and the
     * check flag is raised. The empty-list branch and the contains test together keep that list
     * free of duplicates, and a null id is stored as "". Series use their own flag and list.
     */
    private fun addFavoriteInLocalDB(
        streamType: String,
        model: LiveStreamsDBModel?,
        model1: SeriesDBModel?,
        holder: ViewHolder
    ) {
        if (streamType == "movie") {
            AppConst.shouldCheckFavoriteStatusInMovies = true
            if (AppConst.moviesStreamIDsToNotify.isEmpty()) {
                AppConst.moviesStreamIDsToNotify.add(model?.streamId ?: "")
            } else {
                if (!AppConst.moviesStreamIDsToNotify.contains(model?.streamId ?: "")) {
                    AppConst.moviesStreamIDsToNotify.add(model?.streamId ?: "")
                }
            }
            lifecycleScope.launch(Dispatchers.Main) {
                saveMovieFavouriteLocally(holder, model, this@AllMoviesAdapter)
            }
        } else {
            AppConst.shouldCheckFavoriteStatusInSeries = true
            if (AppConst.seriesStreamIDsToNotify.isEmpty()) {
                AppConst.seriesStreamIDsToNotify.add(model1?.seriesID ?: "")
            } else {
                if (!AppConst.seriesStreamIDsToNotify.contains(model1?.seriesID ?: "")) {
                    AppConst.seriesStreamIDsToNotify.add(model1?.seriesID ?: "")
                }
            }
            lifecycleScope.launch(Dispatchers.Main) {
                saveSeriesFavouriteLocally(holder, model1, this@AllMoviesAdapter)
            }
        }
    }

    /**
     * Writes one child under rootNode/PARENT_PATH_FAV, then CHILD_PATH_MOVIES or
     * CHILD_PATH_SERIES, keyed by the id with the current Unix time in seconds as its value.
     * updateChildren merges this key and leaves sibling keys untouched. Example: 1700000000123 ms
     * becomes 1700000000. A null firebaseDBReference makes the !! throw, the catch absorbs it, and
     * nothing is written.
     */
    private fun addFavoriteIntoFirebaseRealtimeDatabase(currentStreamId: String, holder: ViewHolder) {
        try {
            val mDatabase: DatabaseReference = if (adapterType == "movie") {
                firebaseDBReference?.child(rootNode)?.child(AppConst.PARENT_PATH_FAV)
                    ?.child(AppConst.CHILD_PATH_MOVIES)!!
            } else {
                firebaseDBReference?.child(rootNode)?.child(AppConst.PARENT_PATH_FAV)
                    ?.child(AppConst.CHILD_PATH_SERIES)!!
            }
            val map = HashMap<String, Any>()
            map[currentStreamId] = System.currentTimeMillis() / 1000
            mDatabase.updateChildren(map, addFavouriteCompletionListener(holder))
        } catch (e: Exception) {
        }
    }

    /**
     * Returns at once; the status check runs later on the main dispatcher within lifecycleScope
     * and is cancelled with that scope.
     */
    private fun checkFavoriteStatusFromLocalDB(id: String?, categoryId: String?, holder: ViewHolder, src: String) {
        lifecycleScope.launch(Dispatchers.Main) {
            checkFavoriteStatusLocally(src, this@AllMoviesAdapter, holder, id, categoryId)
        }
    }

    /**
     * Removes the single id node under the same path that addFavoriteIntoFirebaseRealtimeDatabase
     * writes to. A null reference ends in the catch, and nothing is removed.
     */
    private fun deleteFavoriteFromFirebaseRealtimeDatabase(id: String, holder: ViewHolder) {
        try {
            val mDatabase: DatabaseReference = if (adapterType == "movie") {
                firebaseDBReference?.child(rootNode)?.child(AppConst.PARENT_PATH_FAV)
                    ?.child(AppConst.CHILD_PATH_MOVIES)?.child(id)!!
            } else {
                firebaseDBReference?.child(rootNode)?.child(AppConst.PARENT_PATH_FAV)
                    ?.child(AppConst.CHILD_PATH_SERIES)?.child(id)!!
            }
            mDatabase.removeValue(deleteFavouriteCompletionListener(holder))
        } catch (e: Exception) {
        }
    }

    /**
     * Does the same notification bookkeeping as addFavoriteInLocalDB, so the id is queued whether
     * it is being added or removed. deleteMovieFavouriteLocally or deleteSeriesFavouriteLocally
     * then runs in a coroutine.
     */
    private fun deleteFavoriteFromLocalDB(
        streamType: String,
        model: LiveStreamsDBModel?,
        model1: SeriesDBModel?,
        holder: ViewHolder
    ) {
        if (streamType == "movie") {
            AppConst.shouldCheckFavoriteStatusInMovies = true
            if (AppConst.moviesStreamIDsToNotify.isEmpty()) {
                AppConst.moviesStreamIDsToNotify.add(model?.streamId ?: "")
            } else {
                if (!AppConst.moviesStreamIDsToNotify.contains(model?.streamId ?: "")) {
                    AppConst.moviesStreamIDsToNotify.add(model?.streamId ?: "")
                }
            }
            lifecycleScope.launch(Dispatchers.Main) {
                deleteMovieFavouriteLocally(holder, model, this@AllMoviesAdapter)
            }
        } else {
            AppConst.shouldCheckFavoriteStatusInSeries = true
            if (AppConst.seriesStreamIDsToNotify.isEmpty()) {
                AppConst.seriesStreamIDsToNotify.add(model1?.seriesID ?: "")
            } else {
                if (!AppConst.seriesStreamIDsToNotify.contains(model1?.seriesID ?: "")) {
                    AppConst.seriesStreamIDsToNotify.add(model1?.seriesID ?: "")
                }
            }
            lifecycleScope.launch(Dispatchers.Main) {
                deleteSeriesFavouriteLocally(holder, model1, this@AllMoviesAdapter)
            }
        }
    }

    /**
     * Builds a new full-screen popup for one item on each call. Touch is disabled while the popup
     * is focusable, so key and D-pad input goes to it. In Firebase mode the favourite label is set
     * immediately from the cache; in local mode it is set later by the status check.
     */
    private fun showAddToFavPopup(currentStreamId: String, holder: ViewHolder, model: LiveStreamsDBModel?, model1: SeriesDBModel?) {
        var favourteStatus = ""
        val inflater = LayoutInflater.from(context)
        val popupView = inflater.inflate(R.layout.show_add_to_fav_popup, null)

        popupWindow = PopupWindow(context)
        popupWindow?.setContentView(popupView)
        popupWindow?.animationStyle = R.style.Animation
        popupWindow?.width = ViewGroup.LayoutParams.MATCH_PARENT
        popupWindow?.height = ViewGroup.LayoutParams.MATCH_PARENT
        popupWindow?.isTouchable = false
        popupWindow?.isFocusable = true

        val cl_watch_now = popupView.findViewById<ConstraintLayout>(R.id.cl_watch_now)
        val cl_watch_trailer = popupView.findViewById<ConstraintLayout>(R.id.cl_watch_trailer)
        val cl_add_to_fav = popupView.findViewById<ConstraintLayout>(R.id.cl_add_to_fav)
        val cl_view_details = popupView.findViewById<ConstraintLayout>(R.id.cl_view_details)
        val shadow_top = popupView.findViewById<View>(R.id.shadow_top)
        tv_add_to_fav = popupView.findViewById<TextView>(R.id.tv_add_to_fav)
        tv_view_details = popupView.findViewById<TextView>(R.id.tv_view_details)
        iv_add_to_fav = popupView.findViewById<ImageView>(R.id.iv_add_to_fav)
        iv_view_details = popupView.findViewById<ImageView>(R.id.iv_view_details)
        val iv_poster = popupView.findViewById<ImageView>(R.id.iv_poster)
        val tv_movie_name = popupView.findViewById<TextView>(R.id.tv_movie_name)
        val tv_movie_name_secondary = popupView.findViewById<TextView>(R.id.tv_movie_name_secondary)

        // One shared listener drives the scale and colour changes of all four action rows.
        val onFocusChangeAccountListenerPopup = OnFocusChangeAccountListenerPopup()
        cl_watch_now.onFocusChangeListener = onFocusChangeAccountListenerPopup
        cl_watch_trailer.onFocusChangeListener = onFocusChangeAccountListenerPopup
        cl_add_to_fav.onFocusChangeListener = onFocusChangeAccountListenerPopup
        cl_view_details.onFocusChangeListener = onFocusChangeAccountListenerPopup

        // Unlike the long-press test, the name, poster and favourite lookup here treat only
        // "movie" as a movie and use the series model for every other adapterType.
        val moviewName = if (adapterType == "movie") model?.name else model1?.name
        tv_movie_name.setText(moviewName)

        // Locked content keeps the poster area shaded and loads no image. Unlocked content loads
        // the poster with the same Coil settings as the row, passing an empty string when the item
        // has no icon or cover.
        if (isAdultContent == "true") {
            shadow_top.setVisibility(View.VISIBLE)
        } else {
            val streamIcon = if (adapterType == "movie") model?.streamIcon ?: "" else model1?.cover ?: ""

            shadow_top.setVisibility(View.GONE)

            try {
                iv_poster.run {
                    load(streamIcon) {
                        placeholder(R.drawable.bg_poster_loading_failed)
                        error(R.drawable.bg_poster_loading_failed)
                        fallback(R.drawable.bg_poster_loading_failed)
                        scale(Scale.FILL)
                        crossfade(750)
                        allowHardware(false)
                        allowConversionToBitmap(true)
                        listener(onError = { _, _ ->
                            try {
                                if (isAdultContent == "false") {
                                    tv_movie_name_secondary.setVisibility(View.VISIBLE)
                                }
                            } catch (e: Exception) {
                            }
                        }, onSuccess = { _, _ ->
                            try {
                                if (isAdultContent == "false") {
                                    tv_movie_name_secondary.setVisibility(View.GONE)
                                }
                            } catch (e: Exception) {
                            }
                        })
                    }
                }
            } catch (e: Exception) {
            }
        }

        // In Firebase mode the decision is made now from the cache: a matching id sets the mode to
        // "remove" with the remove label; otherwise the mode is "add" with the add label.
        if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
            try {
                if (adapterType == "movie") {
                    for (movie in AppConst.movieFavouritesList) {
                        if (movie.streamId == currentStreamId) {
                            favourteStatus = "available"
                            break
                        }
                    }
                } else {
                    for (series in AppConst.seriesFavouritesList) {
                        if (series.seriesID == currentStreamId) {
                            favourteStatus = "available"
                            break
                        }
                    }
                }

                addOrRemoveFavorite = if (favourteStatus == "available") {
                    tv_add_to_fav?.setText(context.getString(R.string.remove_fav))
                    "remove"
                } else {
                    tv_add_to_fav?.setText(context.getString(R.string.add_fav))
                    "add"
                }
            } catch (e: Exception) {
            }
        } else if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {
            val categoryId = if (adapterType == "movie") {
                model?.categoryId
            } else {
                model1?.categoryId
            }
            // Until the answer comes, the favourite button does nothing.
            addOrRemoveFavorite = ""
            // Passes "long_click" as src, in contrast with the "" that row binding passes.
            checkFavoriteStatusFromLocalDB(currentStreamId, categoryId, holder, "long_click")
        }

        // Acts on the mode and storage setting as they are at press time. With mode "", while the
        // local answer is still pending, only the dismiss runs.
        cl_add_to_fav.setOnClickListener {
            if (addOrRemoveFavorite == "remove") {
                if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                    deleteFavoriteFromFirebaseRealtimeDatabase(currentStreamId, holder)
                } else if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {
                    deleteFavoriteFromLocalDB(adapterType, model, model1, holder)
                }
            } else if (addOrRemoveFavorite == "add") {
                if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                    addFavoriteIntoFirebaseRealtimeDatabase(currentStreamId, holder)
                } else if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {
                    addFavoriteInLocalDB(adapterType, model, model1, holder)
                }
            }
            popupWindow?.dismiss()
        }

        cl_view_details.setOnClickListener {
            // The popup goes before the screen or dialog that details open.
            popupWindow?.dismiss()
            // Unlocked content reuses the row's own click listener, which stores the items and
            // opens details.
            if (isAdultContent == "false") {
                holder.rlOuter?.performClick()
            } else {
                showPasswordDialog()
            }
        }

        // A null background means the popup draws no frame of its own. Since it matches the parent
        // in both sizes, centring places it over the whole window.
        popupWindow?.setBackgroundDrawable(null)
        popupWindow?.showAtLocation(popupView, Gravity.CENTER, 0, 0)
    }

    /**
     * Holds the row's views from the holder at the time of this bind, along with that bind's
     * position.
     */
    inner class OnFocusChangeAccountListener(viewHolder: ViewHolder, private val index: Int) :
        View.OnFocusChangeListener {

        private var view: View? = null
        private var tvMovieName: TextView? = null
        private var cardView: CardView? = null
        private var iv_playlist_icon: ImageView? = null

        init {
            view = viewHolder.rlOuter
            tvMovieName = viewHolder.tvMovieName
            cardView = viewHolder.cardView
            iv_playlist_icon = viewHolder.iv_playlist_icon
        }

        /**
         * The animated property is translationY, not a scale: it moves to objProperty over 200 ms,
         * which is the focus dimension on gain and 0 on loss.
         */
        private fun performScaleYAnimation(objProperty: Float) {
            val scaleAnimationMovieName = ObjectAnimator.ofFloat(view!!, "translationY", objProperty)
            scaleAnimationMovieName.duration = 200
            scaleAnimationMovieName.start()
        }

       /**
        * Each change first cancels the pending tasks of both handlers and reports index to
        * ViewAllVODActivity. On gain, the row lifts after 400 ms and the title marquee starts 1000
        * ms after that. When focus moves quickly across rows, only the row that keeps focus for
        * 400 ms animates.
        */
       @SuppressLint("ResourceType")
        override
        fun onFocusChange(v: View, hasFocus: Boolean) {
            try {
                handler.removeCallbacksAndMessages(null)
            } catch (e: Exception) {
            }

            try {
                handlerGetBitmap.removeCallbacksAndMessages(null)
            } catch (e: Exception) {
            }

            try {
                if (context is ViewAllVODActivity) {
                    (context as ViewAllVODActivity).setCurrentlyFocusedItemIndex(index)
                }
            } catch (e: Exception) {
            }


            if (hasFocus) {
                handlerGetBitmap.postDelayed({
                    performScaleYAnimation(context.resources.getDimensionPixelSize(R.dimen.poster_focus_translation_y).toFloat())

                    // With the colour picker on, the bitmap is taken from the poster's drawing
                    // cache and Palette generates asynchronously. A null bitmap makes the !!
                    // throw, which skips both the marquee and the colour change.
                    if (AppConst.useColorPickerEffect) {
                        iv_playlist_icon?.setDrawingCacheEnabled(true)
                        val bitmap = iv_playlist_icon?.getDrawingCache()
                        try {
                            androidx.palette.graphics.Palette.from(bitmap!!).generate { palette ->
                                handler.postDelayed({

                                    try {
                                        tvMovieName?.setSelected(true)
                                    } catch (e: Exception) {
                                    }

                                    try {
                                        // A fully transparent palette view is made opaque before
                                        // the fade. colorFrom is its current solid colour, or 0
                                        // when the background is not a ColorDrawable. colorTo is
                                        // the dominant colour, with 1 as the default Palette
                                        // returns when there is no dominant swatch. ArgbEvaluator
                                        // blends between the two over 1000 ms.
                                        if (posterBGColorPalleteView?.getAlpha() == 0f) {
                                            posterBGColorPalleteView.setAlpha(1.0f)
                                        }
                                        val colorFrom = if (posterBGColorPalleteView?.getBackground() is ColorDrawable) {
                                            (posterBGColorPalleteView.getBackground() as ColorDrawable).getColor()
                                        }else{
                                            0
                                        }
                                        val colorTo: Int? = palette?.getDominantColor(1)
                                        val colorAnimation = ObjectAnimator.ofObject(
                                            posterBGColorPalleteView, "backgroundColor",
                                            ArgbEvaluator(), colorFrom, colorTo
                                        )
                                        colorAnimation.setDuration(1000)
                                        colorAnimation.start()
                                    } catch (e: Exception) {
                                    }
                                }, 1000)
                            }
                        } catch (e: Exception) {
                        }
                    } else {
                        // Without the picker only the marquee starts, 1000 ms after the lift.
                        handler.postDelayed({
                            try {
                                tvMovieName?.setSelected(true)
                            } catch (e: Exception) {
                            }
                        }, 1000)
                    }
                }, 400)

            } else {
                // On focus loss the row animates translationY back to 0 and the marquee stops.
                performScaleYAnimation(0F)

                try {
                    tvMovieName?.setSelected(false)
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * A focused action row grows to 1.15 times in both axes over 300 ms and returns to 1 on loss.
     * The favourite and details rows also turn their icon and text white on focus and back to the
     * theme's default text colour on loss. The watch now and watch trailer rows only scale.
     */
    inner class OnFocusChangeAccountListenerPopup : View.OnFocusChangeListener {
        private fun performScaleXAnimation(objProperty: Float, view: View) {
            val scaleAnimationMovieName = ObjectAnimator.ofFloat(view, "scaleX", objProperty)
            scaleAnimationMovieName.duration = 300
            scaleAnimationMovieName.start()
        }

        private fun performScaleYAnimation(objProperty: Float, view: View) {
            val scaleAnimationMovieName = ObjectAnimator.ofFloat(view, "scaleY", objProperty)
            scaleAnimationMovieName.duration = 300
            scaleAnimationMovieName.start()
        }

        override
        fun onFocusChange(view: View, hasFocus: Boolean) {
            if (hasFocus) {
                performScaleXAnimation(1.15F, view)
                performScaleYAnimation(1.15F, view)
                if (view.getId() == R.id.cl_watch_now || view.getId() == R.id.cl_watch_trailer) {
                    //no impl
                } else if (view.getId() == R.id.cl_add_to_fav) {
                    // SRC_IN keeps the icon's shape but replaces its colour with white.
                    iv_add_to_fav?.setColorFilter(ResourcesCompat.getColor(context.getResources(), R.color.white, null), PorterDuff.Mode.SRC_IN)
                    tv_add_to_fav?.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.white, null))
                } else if (view.getId() == R.id.cl_view_details) {
                    iv_view_details?.setColorFilter(ResourcesCompat.getColor(context.getResources(), R.color.white, null), PorterDuff.Mode.SRC_IN)
                    tv_view_details?.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.white, null))
                }
            } else {
                performScaleXAnimation(1f, view)
                performScaleYAnimation(1f, view)
                val colorAccordingToTheme = Common.getColorAccordingToTheme(context, R.attr.default_text_color)
                if (view.getId() == R.id.cl_watch_now || view.getId() == R.id.cl_watch_trailer) {
                    //no impl
                } else if (view.getId() == R.id.cl_add_to_fav) {
                    iv_add_to_fav?.setColorFilter(colorAccordingToTheme)
                    tv_add_to_fav?.setTextColor(colorAccordingToTheme)
                } else if (view.getId() == R.id.cl_view_details) {
                    iv_view_details?.setColorFilter(colorAccordingToTheme)
                    tv_view_details?.setTextColor(colorAccordingToTheme)
                }
            }
        }
    }

    /**
     * The count uses the same "movie" test as binding, so both read the same list. A null filtered
     * list counts as 0.
     */
    override fun getItemCount(): Int {
        return if (adapterType == "movie") {
            filteredMovieList?.size ?: 0
        } else {
            filteredSeriesList?.size ?: 0
        }
    }

    /**
     * Clears any search by pointing the filtered references back at the full lists, then redraws
     * every row.
     */
    fun loadAllContent() {
        try {
            if (adapterType == "movie") {
                filteredMovieList = movieList
            } else {
                filteredSeriesList = seriesList
            }
            notifyDataSetChanged()
        } catch (e: Exception) {
        }
    }

    override fun getFilter(): Filter {
        return mFilter
    }

    /**
     * Android's Filter runs performFiltering on a worker thread and publishResults on the UI
     * thread, so the filtered list fields are only reassigned on the UI thread.
     */
    inner class ItemFilter : Filter() {
        /**
         * Matches a case-insensitive substring of the name, lowercasing with Locale.ROOT. An empty
         * query matches every item whose name is not null, and null names never match. Example:
         * "Bat" becomes "bat", which matches "The Batman" through "the batman" but not "Dune".
         */
        override fun performFiltering(constraint: CharSequence): FilterResults {
            val filterString = constraint.toString().lowercase(Locale.ROOT)
            val results = FilterResults()
            val filteredMovie = ArrayList<LiveStreamsDBModel>()
            val filteredPlaylist = ArrayList<SeriesDBModel>()

            if (adapterType == "movie") {
                for (movie in movieList) {
                    if (movie.name?.lowercase(Locale.ROOT)?.contains(filterString) == true
                        || movie.name?.contains(filterString) == true
                    ) {
                        filteredMovie.add(movie)
                    }
                }
                results.values = filteredMovie
                results.count = filteredMovie.size
            } else {
                for (series in seriesList) {
                    if (series.name?.lowercase(Locale.ROOT)?.contains(filterString) == true
                        || series.name?.contains(filterString) == true
                    ) {
                        filteredPlaylist.add(series)
                    }
                }
                results.values = filteredPlaylist
                results.count = filteredPlaylist.size
            }
            return results
        }

        /**
         * Replaces the filtered list with the result. When the context is ViewAllVODActivity, it
         * shows the no-content view for an empty result and hides it otherwise, then rebinds all
         * rows.
         */
        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            try {
                if (adapterType == "movie") {
                    filteredMovieList = results.values as ArrayList<LiveStreamsDBModel>
                    if (filteredMovieList.isNullOrEmpty()) {
                        if (context is ViewAllVODActivity) {
                            (context as ViewAllVODActivity).showNoContentFound()
                        }
                    } else {
                        if (context is ViewAllVODActivity) {
                            (context as ViewAllVODActivity).hideNoContentFound()
                        }
                    }
                } else {
                    filteredSeriesList = results.values as ArrayList<SeriesDBModel>
                    if (filteredSeriesList.isNullOrEmpty()) {
                        if (context is ViewAllVODActivity) {
                            (context as ViewAllVODActivity).showNoContentFound()
                        }
                    } else {
                        if (context is ViewAllVODActivity) {
                            (context as ViewAllVODActivity).hideNoContentFound()
                        }
                    }
                }
                notifyDataSetChanged()
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Movie mode only. For each cached favourite, this refreshes the first shown (filtered) row
     * with the same streamId, but only when the favourite's category equals selectedCategoryID.
     */
    fun notifyStreamIDs() {
        if (adapterType == "movie") {
            for (i in AppConst.movieFavouritesList.indices) {
                // Example: a cached favourite with id "5" and category "3", selectedCategoryID
                // "3", and filtered row ids "2", "5", "5" refresh only row 1. The inner break
                // stops at that first match, and the outer loop moves on to the next favourite.
                for (j in 0 until (filteredMovieList?.size ?: 0)) {
                    if (AppConst.movieFavouritesList[i].streamId == filteredMovieList?.get(j)?.streamId) {
                        if (AppConst.movieFavouritesList[i].categoryId == selectedCategoryID) {
                            notifyItemChanged(j)
                            break
                        }
                    }
                }
            }
        }
    }

    /**
     * Re-reads the favourite state of the selected item and sets the button's mode and label.
     * Nothing happens when there is no popup or it is no longer showing.
     */
    fun updateFavoriteStatusInPopUpWindow() {
        try {
            if (popupWindow != null && popupWindow?.isShowing!!) {
                var favouriteStatus = ""
                // For movie items in Firebase mode the status ends as "available" only on a match.
                // An empty cache leaves it as "", and both that and "not_available" set "add".
                if (selectedStreamType == "movies" || selectedStreamType == "movie" || selectedStreamType == "vod") {
                    if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                        for (movie in AppConst.movieFavouritesList) {
                            if (movie.streamId == selectedStreamID) {
                                favouriteStatus = "available"
                                break
                            }
                            favouriteStatus = "not_available"
                        }
                        addOrRemoveFavorite = if (favouriteStatus == "available") {
                            tv_add_to_fav?.setText(context.getString(R.string.remove_fav))
                            "remove"
                        } else {
                            tv_add_to_fav?.setText(context.getString(R.string.add_fav))
                            "add"
                        }
                    } else if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {
                        // Favourites are read off the main thread, the popup label is updated on it
                        lifecycleScope.launch(Dispatchers.Main) {
                            // getFavouriteStatusLocally runs on Dispatchers.IO. Any non-empty
                            // result counts as favourited; an empty or null result counts as not.
                            var favourites: ArrayList<*>? = null
                            withContext(Dispatchers.IO) {
                                favourites = getFavouriteStatusLocally(this@AllMoviesAdapter)
                            }
                            addOrRemoveFavorite = if ((favourites?.size ?: 0) > 0) {
                                tv_add_to_fav?.setText(context.getString(R.string.remove_fav))
                                "remove"
                            } else {
                                tv_add_to_fav?.setText(context.getString(R.string.add_fav))
                                "add"
                            }
                        }
                    }
                } else {
                    // Every other stream type checks the cached series list by seriesID, whatever
                    // the storage mode.
                    for (series in AppConst.seriesFavouritesList) {
                        if (series.seriesID == selectedStreamID) {
                            favouriteStatus = "available"
                            break
                        }
                        favouriteStatus = "not_available"
                    }
                    addOrRemoveFavorite = if (favouriteStatus == "available") {
                        tv_add_to_fav?.setText(context.getString(R.string.remove_fav))
                        "remove"
                    } else {
                        tv_add_to_fav?.setText(context.getString(R.string.add_fav))
                        "add"
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Looks up the row's views once per holder. Each field is nullable, so binding skips through
     * ?. any view the layout does not provide.
     */
    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var iv_playlist_icon: ImageView? = v.findViewById<ImageView>(R.id.iv_playlist_icon)
        var iv_channel_icon: ImageView? = v.findViewById<ImageView>(R.id.iv_channel_icon)
        var rlOuter: ConstraintLayout? = v.findViewById<ConstraintLayout>(R.id.rl_outer)
        var cardView: CardView? = v.findViewById<CardView>(R.id.cardView)
        var tvMovieName: TextView? = v.findViewById<TextView>(R.id.tv_movie_name)
        var tvMovieNameSecondary: TextView? = v.findViewById<TextView>(R.id.tv_movie_name_secondary)
        /**
         * ivFavorite is the row's favourite badge, found by the iv_add_to_fav id in the row
         * layout, which is a different view from the popup's view with the same id.
         */
        var ivFavorite: ImageView? = v.findViewById<ImageView>(R.id.iv_add_to_fav)
        var shadowTop: View? = v.findViewById<View>(R.id.shadow_top)
        var tvRating: TextView? = v.findViewById<TextView>(R.id.tv_rating)
        /**
         * containerLock is the lock overlay that is shown when isAdultContent is "true".
         */
        var containerLock: LinearLayout? = v.findViewById<LinearLayout>(R.id.container_lock)
    }
}
