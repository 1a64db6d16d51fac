package com.lorvira.sunsetiptvbox.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import coil.load
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.gson.annotations.SerializedName
import com.lorvira.sunsetiptvbox.R
import com.lorvira.sunsetiptvbox.WebServiceHandler.ApiClient
import com.lorvira.sunsetiptvbox.adapter.CastAndCrewAdapter
import com.lorvira.sunsetiptvbox.adapter.RelatedMoviesAdapter
import com.lorvira.sunsetiptvbox.adapter.favouriteMatches
import com.lorvira.sunsetiptvbox.adapter.writeLocalFavourite
import com.lorvira.sunsetiptvbox.model.ContinueWatchingMoviesSeriesClass
import com.lorvira.sunsetiptvbox.model.LiveStreamsDBModel
import com.lorvira.sunsetiptvbox.player.SmartersPlayerIJK
import com.lorvira.sunsetiptvbox.pojo.TMDBCastsPojo
import com.lorvira.sunsetiptvbox.utils.AppConst
import com.lorvira.sunsetiptvbox.utils.Common
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A movie's details, opened by the movie rows with its extras (cover, title, streamID, streamType,
 * containerExtension, categoryID, num, url, movieRating, tmdbID, isAdult, genre). The plot and the
 * category's other movies (the related row) come from the database, the cast from the TMDB credits
 * of its tmdbID. Play starts the player on the movie's URL. Favourites (this movie's button and the
 * related row's popup) are kept in the local database or, in Firebase storage mode, under the
 * playlist's root node.
 */
class MoviesInfoActivity : BaseActivity() {

    private var streamID: String? = null
    private var categoryID: String? = null
    private var movieName: String? = null
    private var containerExtension: String? = null
    private var isFavourite = false

    /** The stream whose favourite changed last (this movie, or one in the related row). */
    private var lastFavouriteChangedStreamID: String? = null

    /** The movies of this movie's category, this one included. */
    private var categoryMovies = ArrayList<LiveStreamsDBModel>()
    private var relatedMoviesAdapter: RelatedMoviesAdapter? = null
    private lateinit var btnFavourite: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_movies_info)
        Common.getLiveStreamDBHandler(this)
        streamID = intent.getStringExtra("streamID")
        categoryID = intent.getStringExtra("categoryID")
        movieName = intent.getStringExtra("title")
        containerExtension = intent.getStringExtra("containerExtension")

        findViewById<TextView>(R.id.movies_info_tv_title).text = movieName
        findViewById<TextView>(R.id.movies_info_tv_details).text =
            listOfNotNull(intent.getStringExtra("movieRating")?.takeIf { it.isNotEmpty() && it != "0" }, intent.getStringExtra("genre"))
                .joinToString("  ·  ")
        findViewById<ImageView>(R.id.movies_info_iv_poster).load(intent.getStringExtra("cover")) {
            placeholder(R.drawable.bg_poster_loading_failed)
            error(R.drawable.bg_poster_loading_failed)
            fallback(R.drawable.bg_poster_loading_failed)
            if (Common.getCurrentAPPType(this@MoviesInfoActivity) == AppConst.TYPE_ONESTREAM_API) listener(VodInfoOneStreamListener())
        }
        findViewById<Button>(R.id.movies_info_btn_play).setOnClickListener { play() }
        btnFavourite = findViewById(R.id.movies_info_btn_favourite)
        btnFavourite.setOnClickListener { toggleFavourite() }

        loadFromDatabase()
        loadFavouriteStatus()
        showCast(this, findViewById(R.id.movies_info_rv_cast), "movie", intent.getStringExtra("tmdbID"))
    }

    /** The plot and the related row: the other movies of the category. */
    private fun loadFromDatabase() {
        showRelatedRow(this, categoryID, R.id.movies_info_rv_related, { Common.getLiveStreamDBHandler()?.getMoviesByCategory(it) }) { movies ->
            categoryMovies = movies
            findViewById<TextView>(R.id.movies_info_tv_plot).text = movies.firstOrNull { it.streamId == streamID }?.plot
            val related = ArrayList(movies.filter { it.streamId != streamID })
            val adapter = RelatedMoviesAdapter(
                this@MoviesInfoActivity, related,
                getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE), lifecycleScope,
            )
            relatedMoviesAdapter = adapter
            adapter
        }
    }

    /**
     * The extra "url" (OneStream's stream URL, or an Xtream direct source); without one the server's
     * {server}/movie/{username}/{password}/{streamID}.{containerExtension}.
     */
    private fun movieURL(): String? {
        val url = intent.getStringExtra("url")
        if (!url.isNullOrEmpty()) return url
        val id = streamID.takeUnless { it.isNullOrEmpty() } ?: return null
        val extension = containerExtension.takeUnless { it.isNullOrEmpty() } ?: return null
        val prefs = getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        return ApiClient.serverUrl(this) + "/movie/" + Uri.encode(prefs.getString(AppConst.LOGIN_PREF_USERNAME, "")) + "/" +
            Uri.encode(prefs.getString(AppConst.LOGIN_PREF_PASSWORD, "")) + "/" + id + "." + extension
    }

    private fun play() {
        val url = movieURL() ?: return
        recordContinueWatching()
        startActivity(
            Intent(this, SmartersPlayerIJK::class.java)
                .putExtra("videoURL", url)
                .putExtra("episodeName", movieName)
                .putExtra("type", "movie")
                .putExtra("containerExtension", containerExtension),
        )
    }

    /** The played movie heads the dashboard's continue-watching row. */
    private fun recordContinueWatching() {
        val id = streamID ?: return
        storeContinueWatching(
            this, AppConst.CHILD_PATH_MOVIES, id,
            ContinueWatchingMoviesSeriesClass().apply {
                type = "movie"; streamID = id; name = movieName; cover = intent.getStringExtra("cover")
                categoryID = this@MoviesInfoActivity.categoryID; containerExtension = this@MoviesInfoActivity.containerExtension
            },
        )
    }

    // ---- favourites ------------------------------------------------------------------------------

    private fun loadFavouriteStatus() {
        val id = streamID ?: return
        loadStoredFavouriteStatus(this, AppConst.CHILD_PATH_MOVIES, "vod", id, categoryID) { showFavourite(it) }
    }

    private fun showFavourite(favourite: Boolean) {
        isFavourite = favourite
        showFavouriteButton(this, btnFavourite, favourite)
    }

    /** The favourite button: adds this movie to the favourites or removes it. */
    private fun toggleFavourite() {
        val id = streamID ?: return
        val add = !isFavourite
        addRemoveFavoriteButtonClicked(id)
        AppConst.moviesCategoryIDToNotify = categoryID ?: ""
        storeFavouriteChange(
            this, id, add, "vod", categoryID, movieName, intent.getStringExtra("num"),
            ::addFavoriteIntoFirebaseRealtimeDatabase, ::deleteFavoriteFromFirebaseRealtimeDatabase, ::updateFavoriteStatusOfCurrentMovie,
        )
    }

    /** A favourite changed (this movie or a related one): the dashboard refreshes that movie on return. */
    fun addRemoveFavoriteButtonClicked(streamID: String) {
        lastFavouriteChangedStreamID = streamID
        AppConst.shouldCheckFavoriteStatusInMovies = true
        if (!AppConst.moviesStreamIDsToNotify.contains(streamID)) AppConst.moviesStreamIDsToNotify.add(streamID)
    }

    /** Shows the new status on the favourite button when the change reported last was this movie's. */
    fun updateFavoriteStatusOfCurrentMovie(isFavourite: Boolean) {
        if (lastFavouriteChangedStreamID == streamID) showFavourite(isFavourite)
    }

    fun addFavoriteIntoFirebaseRealtimeDatabase(streamID: String) {
        addFirebaseFavourite(this, AppConst.CHILD_PATH_MOVIES, streamID, AppConst.movieFavouritesList, categoryMovies, { it.streamId }) {
            LiveStreamsDBModel().also { it.streamId = streamID }
        }
        relatedMoviesAdapter?.notifySingleStreamID(streamID)
    }

    fun deleteFavoriteFromFirebaseRealtimeDatabase(streamID: String) {
        deleteFirebaseFavourite(this, AppConst.CHILD_PATH_MOVIES, streamID, AppConst.movieFavouritesList) { it.streamId }
        relatedMoviesAdapter?.notifySingleStreamID(streamID)
    }
}

// ---- shared by the two details screens ------------------------------------------------------------

/** `<root>/<playlist root node>/<favourites>/<child>` of the Firebase tree; null when Firebase is unavailable. */
internal fun favouritesNode(context: Context, child: String): DatabaseReference? =
    try {
        FirebaseDatabase.getInstance().reference
            .child(Common.getFirebaseRootNodeAddress(context, AppConst.useMD5forFirebaseEncryption))
            .child(AppConst.PARENT_PATH_FAV).child(child)
    } catch (e: Exception) {
        null
    }

/**
 * The related row: [categoryID]'s items, read on IO by [load] (none when that fails or gives null),
 * go to [adapterFor], whose adapter fills the horizontal row [listID]. Nothing without a category.
 */
internal fun <T> showRelatedRow(
    activity: AppCompatActivity, categoryID: String?, listID: Int, load: (String) -> ArrayList<T>?,
    adapterFor: (ArrayList<T>) -> RecyclerView.Adapter<*>,
) {
    val category = categoryID
    if (category.isNullOrEmpty()) return
    activity.lifecycleScope.launch {
        val items = withContext(Dispatchers.IO) {
            try {
                load(category) ?: ArrayList()
            } catch (e: Exception) {
                ArrayList()
            }
        }
        val adapter = adapterFor(items)
        val list = activity.findViewById<RecyclerView>(listID)
        list.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        list.adapter = adapter
    }
}

/**
 * Puts [watched] at the head of the dashboard's continue-watching row: in Firebase mode [id] under
 * the recents' [child] node (with the epoch-second time), else [watched] in the local database.
 */
internal fun storeContinueWatching(context: Context, child: String, id: String, watched: ContinueWatchingMoviesSeriesClass) {
    val now = System.currentTimeMillis() / 1000
    if (Common.isFirebaseStorage(context)) {
        try {
            FirebaseDatabase.getInstance().reference
                .child(Common.getFirebaseRootNodeAddress(context, AppConst.useMD5forFirebaseEncryption))
                .child(AppConst.PARENT_PATH_RECENT).child(child).child(id).setValue(now)
        } catch (_: Exception) {
        }
        return
    }
    Common.getLiveStreamDBHandler()?.addToContinueWatching(watched.apply { timestamp = now.toString() })
}

/**
 * Hands [show] whether [id] is a favourite: in Firebase mode whether it is under the favourites'
 * [child] node, else whether the local database holds it as a [type] favourite of [categoryID].
 */
internal fun loadStoredFavouriteStatus(
    activity: AppCompatActivity, child: String, type: String, id: String, categoryID: String?, show: (Boolean) -> Unit,
) {
    if (Common.isFirebaseStorage(activity)) {
        favouritesNode(activity, child)?.child(id)?.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) = show(snapshot.exists())
            override fun onCancelled(error: DatabaseError) {}
        })
    } else {
        activity.lifecycleScope.launch {
            val favourite = withContext(Dispatchers.IO) {
                !favouriteMatches(Common.getLiveStreamDBHandler(), activity, id, categoryID, type).isNullOrEmpty()
            }
            show(favourite)
        }
    }
}

/** The favourite button is enabled once the stored status is known. */
internal fun showFavouriteButton(context: Context, button: Button, favourite: Boolean) {
    button.isEnabled = true
    button.text = context.getString(if (favourite) R.string.remove_fav else R.string.add_fav)
}

/**
 * Stores the favourite button's change of [id] ([add] or remove), then shows it with [updateStatus]:
 * in Firebase mode through the screen's [addIntoFirebase] / [deleteFromFirebase], else in the local
 * database as a [type] favourite (its [categoryID], [name] and [num]).
 */
internal fun storeFavouriteChange(
    activity: AppCompatActivity, id: String, add: Boolean, type: String, categoryID: String?, name: String?, num: String?,
    addIntoFirebase: (String) -> Unit, deleteFromFirebase: (String) -> Unit, updateStatus: (Boolean) -> Unit,
) {
    if (Common.isFirebaseStorage(activity)) {
        if (add) addIntoFirebase(id) else deleteFromFirebase(id)
        updateStatus(add)
        return
    }
    activity.lifecycleScope.launch {
        withContext(Dispatchers.IO) {
            writeLocalFavourite(Common.getLiveStreamDBHandler(), activity, type, id, categoryID, name, num, add)
        }
        updateStatus(add)
    }
}

/**
 * Adds [streamID] under the Firebase favourites' [child] node and, when missing, to the app's
 * [favourites] list: the category's own item from [categoryItems], else [newItem].
 */
internal fun <T> addFirebaseFavourite(
    context: Context, child: String, streamID: String, favourites: MutableList<T>, categoryItems: List<T>,
    idOf: (T) -> String?, newItem: () -> T,
) {
    favouritesNode(context, child)?.updateChildren(mapOf<String, Any>(streamID to System.currentTimeMillis() / 1000), null)
    if (favourites.none { idOf(it) == streamID }) {
        favourites.add(categoryItems.firstOrNull { idOf(it) == streamID } ?: newItem())
    }
}

/** Removes [streamID] from the Firebase favourites' [child] node and from the app's [favourites] list. */
internal fun <T> deleteFirebaseFavourite(context: Context, child: String, streamID: String, favourites: MutableList<T>, idOf: (T) -> String?) {
    favouritesNode(context, child)?.child(streamID)?.removeValue()
    favourites.removeAll { idOf(it) == streamID }
}

/** The reply of the TMDB credits request; only the cast is shown. */
internal class TMDBCreditsCallback {
    @SerializedName("cast")
    var cast: List<TMDBCastsPojo?>? = null
}

/**
 * Fills [list] with the cast of the TMDB credits ({TMDB_API_BASE_URL}/{kind}/{tmdbID}/credits, kind
 * "movie" or "tv"); nothing without a tmdb id or when the request fails.
 */
internal fun showCast(context: Context, list: RecyclerView, kind: String, tmdbID: String?, backdrop: String = "") {
    if (tmdbID.isNullOrEmpty()) return
    val request = try {
        ApiClient.get(ApiClient.url(AppConst.TMDB_API_BASE_URL, "/$kind/${Uri.encode(tmdbID)}/credits"))
    } catch (e: Exception) {
        return
    }
    list.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    ApiClient.enqueue(request, TMDBCreditsCallback::class.java, { reply ->
        list.adapter = CastAndCrewAdapter(reply?.cast ?: emptyList(), context, false, backdrop)
    }, {})
}
