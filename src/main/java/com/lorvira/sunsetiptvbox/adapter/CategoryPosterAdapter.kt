/*
 * Binds the cards of one category row and routes their input. Each bind fills the names, rating
 * and lock overlay, loads the cover unless the category is locked, and then looks up the favourite
 * mark in a coroutine on lifecycleScope. A click goes through open, which records the item in
 * selectedItem; the password dialog's submit callback later reads that field, so both steps depend
 * on the same field. A long-press builds a popup whose favourite toggle writes through
 * setFavourite with the handler, Firebase reference and rootNode passed in at construction.
 */
package com.lorvira.sunsetiptvbox.adapter

import android.animation.ObjectAnimator
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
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
import com.lorvira.sunsetiptvbox.utils.Common
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The posters of one category row (poster_sub cards), written once for MoviePosterAdapter and
 * SeriesPosterAdapter: a click opens the info screen, a long-press the favourites popup; items of a
 * locked category open only after the parental password. The focused row's index goes to the
 * dashboard. The subclasses say what an item's fields are, its [favouriteType] ("vod" or "series")
 * and which info screen it opens.
 */
abstract class CategoryPosterAdapter<T : Any>(
    private val context: Context,
    private val itemsList: ArrayList<T?>,
    private val currentIndexPosition: Int,
    private val liveStreamDBHandler: LiveStreamDBHandler?,
    private val lifecycleScope: LifecycleCoroutineScope,
    private val firebaseDBReference: DatabaseReference?,
    private val rootNode: String,
    private val favouriteType: String,
) : RecyclerView.Adapter<CategoryPosterAdapter.ViewHolder>(), CustomKeyboardCallbackListener {

    /**
     * The item that is waiting for the password dialog; it is set on every open and read by
     * onSubmitButtonPressed, and it is never cleared.
     */
    private var selectedItem: T? = null

    /**
     * Each accessor may return null; the adapter passes the values on as they are, except
     * streamIDOf, whose null makes the popup's favourite button do nothing.
     */
    protected abstract fun nameOf(item: T): String?
    protected abstract fun coverOf(item: T): String?
    protected abstract fun ratingOf(item: T): String?
    protected abstract fun streamIDOf(item: T): String?
    protected abstract fun categoryIDOf(item: T): String?
    protected abstract fun numOf(item: T): String?
    protected abstract fun openInfoScreen(item: T)

    /**
     * shadowTop and containerLock are nullable, so the bind code reaches them with ?. and a layout
     * without them still binds.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivPoster: ImageView = itemView.findViewById(R.id.iv_playlist_icon)
        val rlOuter: ConstraintLayout = itemView.findViewById(R.id.rl_outer)
        val tvMovieName: TextView = itemView.findViewById(R.id.tv_movie_name)
        val tvMovieNameSecondary: TextView = itemView.findViewById(R.id.tv_movie_name_secondary)
        val ivFavorite: ImageView = itemView.findViewById(R.id.iv_add_to_fav)
        val tvRating: TextView = itemView.findViewById(R.id.tv_rating)
        val shadowTop: View? = itemView.findViewById(R.id.shadow_top)
        val containerLock: LinearLayout? = itemView.findViewById(R.id.container_lock)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.poster_sub, parent, false))

    override fun getItemCount(): Int = itemsList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A null entry returns before anything is set, so that holder is not bound for this
        // position.
        val item = itemsList[position] ?: return
        val locked = isCategoryLocked(categoryIDOf(item))
        holder.tvMovieName.text = nameOf(item)
        holder.tvMovieNameSecondary.text = nameOf(item)
        // The second name is hidden at every bind; only the load's onError listener shows it
        // again, so a recycled card does not keep an earlier failure's label.
        holder.tvMovieNameSecondary.visibility = View.GONE
        holder.shadowTop?.visibility = if (locked) View.VISIBLE else View.GONE
        holder.containerLock?.visibility = if (locked) View.VISIBLE else View.GONE
        showRating(holder.tvRating, ratingOf(item))
        if (locked) {
            // The cover of a locked category is never requested, so its artwork stays hidden until
            // the password is entered and the info screen opens.
            holder.ivPoster.setImageResource(R.drawable.bg_poster_loading_failed)
        } else {
            holder.ivPoster.load(coverOf(item)) {
                placeholder(R.drawable.bg_poster_loading_failed)
                error(R.drawable.bg_poster_loading_failed)
                fallback(R.drawable.bg_poster_loading_failed)
                scale(Scale.FILL)
                crossfade(750)
                // A failed poster shows the name over the fallback drawable.
                listener(onError = { _, _ -> holder.tvMovieNameSecondary.visibility = View.VISIBLE })
            }
        }
        // The mark is cleared before the lookup, so a recycled holder never shows the previous
        // item's mark while the query runs.
        holder.ivFavorite.visibility = View.GONE
        lifecycleScope.launch(Dispatchers.Main) {
            val favourite = isFavourite(context, liveStreamDBHandler, favouriteType, streamIDOf(item), categoryIDOf(item))
            // If the holder was rebound while the lookup ran (for example it now shows position 7
            // instead of 3), the stale result is dropped.
            if (holder.bindingAdapterPosition == position) {
                holder.ivFavorite.visibility = if (favourite) View.VISIBLE else View.GONE
            }
        }

        holder.rlOuter.setOnClickListener { open(item) }
        holder.rlOuter.setOnLongClickListener {
            showAddToFavPopup(item, holder, locked)
            // Returning true consumes the long-press, so the click listener does not also open the
            // item.
            true
        }
        holder.rlOuter.setOnFocusChangeListener { view, hasFocus ->
            val lift = if (hasFocus) context.resources.getDimensionPixelSize(R.dimen.focusTranslationY).toFloat() else 0f
            // The card moves by focusTranslationY over 200 ms when it gains focus and back to 0
            // when it loses focus.
            ObjectAnimator.ofFloat(view, "translationY", lift).setDuration(200).start()
            holder.tvMovieName.isSelected = hasFocus
            // The dashboard learns which row has focus only when the context is a
            // DashboardTVActivity; any other host gets no index.
            if (hasFocus && context is DashboardTVActivity) context.onReceiveRowIndex(currentIndexPosition)
        }
    }

    /** Locked items ask for the parental password first; the answer comes to onSubmitButtonPressed. */
    private fun open(item: T) {
        selectedItem = item
        if (isCategoryLocked(categoryIDOf(item))) {
            // This adapter is passed as the dialog's callback, so a correct password arrives at
            // onSubmitButtonPressed, which reopens selectedItem.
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

    private fun showAddToFavPopup(item: T, holder: ViewHolder, locked: Boolean) {
        val popup = showRowPopup(context, holder.itemView, R.layout.show_add_to_fav_popup, nameOf(item), coverOf(item), locked)
        val view = popup.contentView
        val label = view.findViewById<TextView>(R.id.tv_add_to_fav)
        // This local is captured by the click listener below, so the toggle uses the value the
        // lookup coroutine last wrote.
        var favourite = false
        lifecycleScope.launch(Dispatchers.Main) {
            favourite = isFavourite(context, liveStreamDBHandler, favouriteType, streamIDOf(item), categoryIDOf(item))
            label.text = context.getString(if (favourite) R.string.remove_fav else R.string.add_fav)
        }
        view.findViewById<View>(R.id.cl_add_to_fav).setOnClickListener {
            // Without a stream id the click returns before dismiss, so nothing is written and the
            // popup stays open.
            val streamID = streamIDOf(item) ?: return@setOnClickListener
            val add = !favourite
            lifecycleScope.launch(Dispatchers.Main) {
                setFavourite(
                    context, liveStreamDBHandler, firebaseDBReference, rootNode, favouriteType, streamID, categoryIDOf(item),
                    nameOf(item), numOf(item), add, "",
                ) { holder.ivFavorite.visibility = if (add) View.VISIBLE else View.GONE }
            }
            // The popup closes at once; the write runs in its own coroutine and sets the mark
            // through the trailing lambda.
            popup.dismiss()
        }
        view.findViewById<View>(R.id.cl_view_details).setOnClickListener {
            // The popup is dismissed first so it does not stay above the info screen or the
            // password dialog that open may show.
            popup.dismiss()
            open(item)
        }
    }
}
