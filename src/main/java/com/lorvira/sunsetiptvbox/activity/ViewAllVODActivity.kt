package com.lorvira.sunsetiptvbox.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.lorvira.sunsetiptvbox.R
import com.lorvira.sunsetiptvbox.adapter.AllMoviesAdapter
import com.lorvira.sunsetiptvbox.adapter.firebaseVodFavourites
import com.lorvira.sunsetiptvbox.adapter.isMovieType
import com.lorvira.sunsetiptvbox.database.LiveStreamDBHandler
import com.lorvira.sunsetiptvbox.model.LiveStreamsDBModel
import com.lorvira.sunsetiptvbox.model.SeriesDBModel
import com.lorvira.sunsetiptvbox.utils.AppConst
import com.lorvira.sunsetiptvbox.utils.Common
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * "View all": the movies or series of one category (EXTRA_CATEGORY_ID; FAVOURITES_CATEGORY_ID for the
 * favourites, none or "0" for all) as a grid through AllMoviesAdapter, which does the posters, the
 * adult lock, the favourites popup and the click to the info screens. The search box filters the grid
 * by name. Favourites are kept in the local database or, in Firebase storage mode, in the Firebase tree
 * under this playlist's root node, whose favourite lists this screen reads into AppConst.
 */
class ViewAllVODActivity : BaseActivity() {
    private var adapter: AllMoviesAdapter? = null
    private var liveStreamDBHandler: LiveStreamDBHandler? = null
    private var ref: DatabaseReference? = null
    private var rootNode = ""
    private lateinit var recyclerView: RecyclerView
    private lateinit var tvNoContentFound: TextView
    private var currentlyFocusedItemIndex = 0
    private var firstResume = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_all_vod)
        liveStreamDBHandler = Common.getLiveStreamDBHandler(this)
        ref = FirebaseDatabase.getInstance().reference
        rootNode = Common.getFirebaseRootNodeAddress(this, AppConst.useMD5forFirebaseEncryption)
        recyclerView = findViewById(R.id.view_all_rv_items)
        recyclerView.layoutManager = GridLayoutManager(this, maxOf(1, resources.configuration.screenWidthDp / POSTER_WIDTH_DP))
        tvNoContentFound = findViewById(R.id.view_all_tv_no_content_found)
        findViewById<TextView>(R.id.view_all_tv_category_name).text = intent.getStringExtra(EXTRA_CATEGORY_NAME)
        findViewById<EditText>(R.id.view_all_et_search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                adapter?.filter?.filter(s?.toString() ?: "")
            }
        })
        if (Common.isFirebaseStorage(this)) loadFirebaseFavourites { loadContent() } else loadContent()
    }

    /** Back from an info screen, where favourites may have changed: marks the rows again and refocuses the last one. */
    override fun onResume() {
        super.onResume()
        if (firstResume || adapter == null) {
            firstResume = false
            return
        }
        if (Common.isFirebaseStorage(this)) loadFirebaseFavourites { refreshRows() } else refreshRows()
    }


    private fun loadContent() {
        val handler = liveStreamDBHandler ?: return
        val categoryID = intent.getStringExtra(EXTRA_CATEGORY_ID)
        // AllMoviesAdapter binds movies only for exactly "movie".
        val adapterType = if (isMovieType(intent.getStringExtra(EXTRA_TYPE))) "movie" else "series"
        lifecycleScope.launch {
            val movies = ArrayList<LiveStreamsDBModel>()
            val series = ArrayList<SeriesDBModel>()
            withContext(Dispatchers.IO) {
                val favourites = categoryID == FAVOURITES_CATEGORY_ID
                if (adapterType == "movie") {
                    movies.addAll(
                        if (!favourites) handler.getMoviesByCategory(categoryID)
                        else if (Common.isFirebaseStorage(this@ViewAllVODActivity)) AppConst.movieFavouritesList else handler.getFavouriteMovies()
                    )
                } else {
                    series.addAll(
                        if (!favourites) handler.getSeriesByCategory(categoryID)
                        else if (Common.isFirebaseStorage(this@ViewAllVODActivity)) AppConst.seriesFavouritesList else handler.getFavouriteSeries()
                    )
                }
            }
            // One lock for the grid: its category is in the parental lock list (for the favourites, any item's).
            val categories = if (categoryID == FAVOURITES_CATEGORY_ID) movies.map { it.categoryId } + series.map { it.categoryId } else listOf(categoryID)
            val locked = AppConst.adultCategoryIDList.any { it?.categoryID != null && it.categoryID in categories }
            adapter = AllMoviesAdapter(
                this@ViewAllVODActivity, movies, series, handler, locked.toString(),
                findViewById(R.id.view_all_palette_background), ref, rootNode, adapterType, lifecycleScope,
            )
            recyclerView.adapter = adapter
            if (movies.isEmpty() && series.isEmpty()) showNoContentFound() else hideNoContentFound()
        }
    }

    /**
     * Firebase mode: reads this playlist's favourite movies and series from the tree into AppConst (the
     * lists the adapter marks rows and labels its popup from), then runs [onLoaded]. By default it then
     * refreshes the rows of favourites and an open popup's label, after a favourite was added or removed.
     */
    fun loadFirebaseFavourites(onLoaded: () -> Unit = { adapter?.notifyStreamIDs(); adapter?.updateFavoriteStatusInPopUpWindow() }) {
        val handler = liveStreamDBHandler ?: return onLoaded()
        ref?.child(rootNode)?.child(AppConst.PARENT_PATH_FAV)?.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val tree = snapshot.value as? Map<*, *> ?: emptyMap<Any, Any>()
                lifecycleScope.launch {
                    withContext(Dispatchers.IO) {
                        val (movies, series) = handler.firebaseVodFavourites(tree)
                        AppConst.movieFavouritesList = movies
                        AppConst.seriesFavouritesList = series
                    }
                    onLoaded()
                }
            }

            override fun onCancelled(error: DatabaseError) {
                onLoaded()
            }
        }) ?: onLoaded()
    }

    private fun refreshRows() {
        adapter?.notifyDataSetChanged()
        recyclerView.scrollToPosition(currentlyFocusedItemIndex)
        recyclerView.post { recyclerView.findViewHolderForAdapterPosition(currentlyFocusedItemIndex)?.itemView?.requestFocus() }
    }

    fun showNoContentFound() {
        tvNoContentFound.visibility = View.VISIBLE
    }

    fun hideNoContentFound() {
        tvNoContentFound.visibility = View.GONE
    }

    fun setCurrentlyFocusedItemIndex(index: Int) {
        currentlyFocusedItemIndex = index
    }

    companion object {
        /** Intent extras: the category's id, its name (the title) and the type, "movie"/"movies"/"vod" or "series". */
        const val EXTRA_CATEGORY_ID = "categoryID"
        const val EXTRA_CATEGORY_NAME = "categoryName"
        const val EXTRA_TYPE = "type"

        /** The category id of the favourites row. */
        const val FAVOURITES_CATEGORY_ID = "-1"

        private const val POSTER_WIDTH_DP = 140
    }
}
