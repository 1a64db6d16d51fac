/*
 * Shows one continue-watching row and keeps it in step with the user's actions. Each bind draws
 * the poster or lock overlay, a watched percentage from elapsed and duration, and a favourite mark
 * looked up asynchronously. Clicks reach open, either through ContinueWatchingClickListener and
 * the companion's handleItemClick or through the popup's details button. The long-press popup
 * either toggles the favourite with setFavourite or removes the entry, in Firebase or local
 * storage. updateDataSet, removeItem and notifyItemWithID let the host replace, drop or refresh
 * rows, and the Firebase removal path hands the row's position back to DashboardTVActivity.
 */
package com.lorvira.sunsetiptvbox.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.RecyclerView
import coil.load
import coil.size.Scale
import com.google.firebase.database.DatabaseReference
import com.lorvira.sunsetiptvbox.R
import com.lorvira.sunsetiptvbox.activity.DashboardTVActivity
import com.lorvira.sunsetiptvbox.callback.CustomKeyboardCallbackListener
import com.lorvira.sunsetiptvbox.database.LiveStreamDBHandler
import com.lorvira.sunsetiptvbox.model.ContinueWatchingMoviesSeriesClass
import com.lorvira.sunsetiptvbox.model.LiveStreamsDBModel
import com.lorvira.sunsetiptvbox.model.SeriesDBModel
import com.lorvira.sunsetiptvbox.utils.AppConst
import com.lorvira.sunsetiptvbox.utils.Common
import java.util.Collections
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The dashboard's continue-watching row of movies (type "movie") or series (type "series"; one item
 * per series, identified by its series id), newest first. A click opens the info screen (after the
 * parental password for a locked category); the long-press popup adds or removes the favourite and
 * removes the item from continue watching (AddToFavPopupMovies / AddToFavPopupSeries in local mode).
 */
class ContinueWatchingMoviesSeriesAdapter(
    val context: Context,
    private val continueWatchingList: ArrayList<ContinueWatchingMoviesSeriesClass>,
    private val type: String,
    private val liveStreamDBHandler: LiveStreamDBHandler?,
    private val lifecycleScope: LifecycleCoroutineScope,
    private val firebaseDBReference: DatabaseReference?,
    private val rootNode: String,
) : RecyclerView.Adapter<ContinueWatchingMoviesSeriesAdapter.ViewHolder>(), CustomKeyboardCallbackListener {

    /**
     * Kept in a field so the Firebase removal callback can dismiss the popup that is open when the
     * write completes.
     */
    var popupWindow: PopupWindow? = null
    private var selectedItem: ContinueWatchingMoviesSeriesClass? = null
    private val favouriteType = favouriteTypeOf(type)

    /**
     * Declared inner, so a holder keeps a reference to its adapter instance.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rlOuter: ConstraintLayout = itemView.findViewById(R.id.rl_outer)
        val ivPoster: ImageView = itemView.findViewById(R.id.iv_playlist_icon)
        val tvName: TextView = itemView.findViewById(R.id.tv_movie_name)
        val pbWatched: ProgressBar = itemView.findViewById(R.id.pb_watched)
        val ivFavorite: ImageView = itemView.findViewById(R.id.iv_add_to_fav)
        val shadowTop: View = itemView.findViewById(R.id.shadow_top)
        val containerLock: LinearLayout = itemView.findViewById(R.id.container_lock)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_continue_watching_adapter, parent, false))

    override fun getItemCount(): Int = continueWatchingList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = continueWatchingList[position]
        // Series rows are keyed by series id and movie rows by stream id; the favourite lookup,
        // the popup and removal all use this key.
        val id = idOf(item)
        val locked = isCategoryLocked(item.categoryID)
        holder.tvName.text = item.name
        holder.shadowTop.visibility = if (locked) View.VISIBLE else View.GONE
        holder.containerLock.visibility = if (locked) View.VISIBLE else View.GONE
        if (locked) {
            holder.ivPoster.setImageResource(R.drawable.bg_poster_loading_failed)
        } else {
            holder.ivPoster.load(item.cover) {
                placeholder(R.drawable.bg_poster_loading_failed)
                error(R.drawable.bg_poster_loading_failed)
                fallback(R.drawable.bg_poster_loading_failed)
                scale(Scale.FILL)
            }
        }
        // A missing or non-numeric time counts as 0, so such an item shows no progress.
        val elapsed = item.elapsedTime?.toLongOrNull() ?: 0L
        val duration = item.duration?.toLongOrNull() ?: 0L
        // The product is computed as a Long before the division, so large millisecond values do
        // not overflow. For example, 1800 elapsed of 3600 gives 50; a duration of 0 gives 0
        // instead of dividing by zero.
        holder.pbWatched.progress = if (duration > 0) (elapsed * 100 / duration).toInt() else 0
        // The mark is cleared before the lookup, so a recycled holder never shows the previous
        // item's mark while the query runs.
        holder.ivFavorite.visibility = View.GONE
        lifecycleScope.launch(Dispatchers.Main) {
            val favourite = isFavourite(context, liveStreamDBHandler, favouriteType, id, item.categoryID)
            // A result that comes back after the holder was rebound to another position is
            // discarded.
            if (holder.bindingAdapterPosition == position) {
                holder.ivFavorite.visibility = if (favourite) View.VISIBLE else View.GONE
            }
        }
        holder.rlOuter.setOnClickListener(ContinueWatchingClickListener(item, this, id, holder, position, item.name, item.cover))
        holder.rlOuter.setOnLongClickListener {
            showPopup(item, holder)
            true
        }
    }

    /** The id continue watching keeps the item under: the movie's stream id, or the series id. */
    private fun idOf(item: ContinueWatchingMoviesSeriesClass): String? = if (type == "series") item.seriesID else item.streamID

    /** Replaces the rows, newest first (UpdateDataSetMoviesComparator and UpdateDataSetSeriesComparator order oldest first). */
    fun updateDataSet(list: List<ContinueWatchingMoviesSeriesClass>) {
        // Sorting a copy leaves the caller's list unchanged, and clearing continueWatchingList
        // cannot empty the source even when the caller passes that same list.
        val sorted = ArrayList(list)
        val comparator = if (type == "series") UpdateDataSetSeriesComparator() else UpdateDataSetMoviesComparator()
        Collections.sort(sorted, Collections.reverseOrder(comparator))
        continueWatchingList.clear()
        continueWatchingList.addAll(sorted)
        notifyDataSetChanged()
    }

    fun removeItem(position: Int) {
        // An out-of-range position, such as -1 from an unbound holder, is ignored.
        if (position !in continueWatchingList.indices) return
        continueWatchingList.removeAt(position)
        notifyItemRemoved(position)
        // The rows after the removed one are rebound so their listeners get their new positions.
        // For example, removing index 1 of 5 leaves 4 rows and rebinds 3 rows starting at index 1.
        notifyItemRangeChanged(position, continueWatchingList.size - position)
    }

    /** Rebinds the item with that id (its favourite mark), or every item for null. */
    fun notifyItemWithID(id: String?) {
        val index = continueWatchingList.indexOfFirst { idOf(it) == id }
        // With id "42" at index 3 only row 3 is rebound; a null id or an id not in the list
        // rebinds every row.
        if (id == null || index < 0) notifyDataSetChanged() else notifyItemChanged(index)
    }

    private fun open(item: ContinueWatchingMoviesSeriesClass) {
        selectedItem = item
        // This adapter is the dialog's callback, so a correct password arrives at
        // onSubmitButtonPressed, which opens selectedItem.
        if (isCategoryLocked(item.categoryID)) {
            Common.showPasswordDialog(context, this, lifecycleScope)
        } else {
            openInfoScreen(item)
        }
    }

    override fun onSubmitButtonPressed() {
        selectedItem?.let { openInfoScreen(it) }
    }

    override fun onCancelButtonPressed() {
    }

    /** The info screen gets the full record of the movie or series when the database still has it. */
    private fun openInfoScreen(item: ContinueWatchingMoviesSeriesClass) {
        if (type == "series") {
            // The full record is searched among its category's series by id; when the handler is
            // null or the series is gone, a minimal record is built from the continue-watching
            // fields.
            val series = liveStreamDBHandler?.getSeriesByCategory(item.categoryID)?.firstOrNull { it.seriesID == item.seriesID }
                ?: SeriesDBModel().apply {
                    name = item.name; cover = item.cover; seriesID = item.seriesID; categoryId = item.categoryID; streamType = "series"
                }
            openSeriesInfoScreen(context, series)
        } else {
            val movie = liveStreamDBHandler?.getMoviesByCategory(item.categoryID)?.firstOrNull { it.streamId == item.streamID }
                ?: LiveStreamsDBModel().apply {
                    name = item.name; streamIcon = item.cover; streamId = item.streamID; categoryId = item.categoryID
                    contaiinerExtension = item.containerExtension; streamType = "movie"
                }
            // The movie screen gets a one-item list holding only this movie.
            openMovieInfoScreen(context, movie, arrayListOf(movie))
        }
    }

    private fun showPopup(item: ContinueWatchingMoviesSeriesClass, holder: ViewHolder) {
        // An item without an id gets no popup.
        val id = idOf(item) ?: return
        val popup = showRowPopup(context, holder.itemView, R.layout.layout_continue_watching_popup, item.name, item.cover, isCategoryLocked(item.categoryID))
        popupWindow = popup
        val view = popup.contentView
        val label = view.findViewById<TextView>(R.id.tv_add_to_fav)
        var favourite = false
        // Until this lookup returns, favourite stays false; the click listener reads the variable
        // when it is clicked.
        lifecycleScope.launch(Dispatchers.Main) {
            favourite = isFavourite(context, liveStreamDBHandler, favouriteType, id, item.categoryID)
            label.text = context.getString(if (favourite) R.string.remove_fav else R.string.add_fav)
        }
        label.setOnClickListener {
            val add = !favourite
            lifecycleScope.launch(Dispatchers.Main) {
                // The source "continue_watching" is passed to setFavourite, which sets the row's
                // mark to the new state through the trailing lambda.
                setFavourite(
                    context, liveStreamDBHandler, firebaseDBReference, rootNode, favouriteType, id, item.categoryID,
                    item.name, null, add, "continue_watching",
                ) { holder.ivFavorite.visibility = if (add) View.VISIBLE else View.GONE }
            }
            popup.dismiss()
        }
        view.findViewById<View>(R.id.cl_remove_continue_watching).setOnClickListener {
            // The position is read when the button is clicked, so it reflects earlier removals
            // from the row.
            removeFromContinueWatching(holder.bindingAdapterPosition, id)
        }
        view.findViewById<View>(R.id.tv_view_details).setOnClickListener {
            popup.dismiss()
            open(item)
        }
    }

    /** Drops the item: local mode through AddToFavPopupMovies / AddToFavPopupSeries, Firebase mode from the recents. */
    private fun removeFromContinueWatching(position: Int, id: String) {
        // Common.isFirebaseStorage chooses the backend: Firebase removes the node, and local mode
        // hands the work to the AddToFavPopup tasks.
        if (Common.isFirebaseStorage(context)) {
            // The node removed is rootNode / PARENT_PATH_RECENT / the series or movies child / id.
            firebaseDBReference?.child(rootNode)?.child(AppConst.PARENT_PATH_RECENT)
                ?.child(if (type == "series") AppConst.CHILD_PATH_SERIES else AppConst.CHILD_PATH_MOVIES)
                ?.child(id)?.removeValue(DatabaseReference.CompletionListener { _, _ ->
                    val dashboard = context as? DashboardTVActivity
                    // The dashboard is told which position to drop from the matching row; a host
                    // that is not a DashboardTVActivity is not told.
                    if (type == "series") dashboard?.notifyItemRemoveFromSeriesContinueWatchingAdapter(position)
                    else dashboard?.notifyItemRemoveFromContinueWatchingAdapter(position)
                    popupWindow?.dismiss()
                })
        } else {
            lifecycleScope.launch(Dispatchers.Main) {
                // Each task receives this adapter, the position and the id, and it is started on
                // the main dispatcher within lifecycleScope.
                if (type == "series") AddToFavPopupSeries(this@ContinueWatchingMoviesSeriesAdapter, position, id).execute()
                else AddToFavPopupMovies(this@ContinueWatchingMoviesSeriesAdapter, position, id).execute()
            }
        }
    }

    companion object {
        /** The row click (ContinueWatchingClickListener): opens the item's info screen. */
        @JvmStatic
        fun handleItemClick(
            item: ContinueWatchingMoviesSeriesClass,
            adapter: ContinueWatchingMoviesSeriesAdapter,
            streamId: String?,
            holder: ViewHolder,
            position: Int,
            title: String?,
            imageUrl: String?,
            view: View,
        ) {
            // Only item and adapter are used here; a companion function may call the private open.
            adapter.open(item)
        }
    }
}
