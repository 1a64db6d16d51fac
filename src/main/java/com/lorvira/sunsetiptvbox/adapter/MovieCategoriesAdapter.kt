/*
 * Feeds a vertical list of movie category rows, each holding a horizontal DpadRecyclerView of
 * posters built by MoviePosterAdapter, and keeps an optional favourites row at index 0 in step
 * with the rest of the dashboard. The caller's categoriesList is changed directly by the add,
 * update and remove methods, and each of them then sends this adapter a matching notify call. Many
 * of them also call back into DashboardTVActivity, when the context is one, so the top picks,
 * continue watching and sub-row adapters refresh after a favourites change; which calls are made
 * depends on mode, source and AppConst state. Many steps swallow exceptions, so a failed callback
 * leaves earlier list changes in place.
 */
package com.lorvira.sunsetiptvbox.adapter

import com.rubensousa.dpadrecyclerview.ExtraLayoutSpaceStrategy
import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.DatabaseReference
import com.rubensousa.dpadrecyclerview.DpadRecyclerView
import com.lorvira.sunsetiptvbox.R
import com.lorvira.sunsetiptvbox.activity.DashboardTVActivity
import com.lorvira.sunsetiptvbox.database.LiveStreamDBHandler
import com.lorvira.sunsetiptvbox.model.MoviesModelClass
import com.lorvira.sunsetiptvbox.utils.AppConst
import com.lorvira.sunsetiptvbox.utils.Common
import java.util.ArrayList

/**
 * categoriesList is the caller's own list, stored as given, so it and this adapter share every
 * change. posterBGColorPalleteView, lifecycleScope, liveStreamDBHandler, firebaseDBReference and
 * rootNode are only passed through to each MoviePosterAdapter built in onBindViewHolder.
 */
class MovieCategoriesAdapter(
    private val context: Context,
    private val categoriesList: ArrayList<MoviesModelClass>,
    private val posterBGColorPalleteView: View,
    private val lifecycleScope: LifecycleCoroutineScope,
    private val liveStreamDBHandler: LiveStreamDBHandler?,
    private val firebaseDBReference: DatabaseReference?,
    private val rootNode: String
) : RecyclerView.Adapter<MovieCategoriesAdapter.ViewHolder>() {


    /**
     * Adds or refreshes the favourites row from favoriteMovieModelClass. If row 0 is not the
     * favourites row, the model is inserted at index 0 and the activity is told, depending on mode
     * and source. If it is, row 0's model is updated in place. Nothing happens on an empty list,
     * so this never creates the first row. Row 0's liveStreamCategoryID must be non-null, since
     * the !! on it sits outside any try.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun addFavoritesInAdapter(
        favoriteMovieModelClass: MoviesModelClass, mode: Int, source: String?,
        movieNumStreamID: String?, catID: String?
    ) {
        if (categoriesList.size > 0) {
            // The row with category ID "-1" is the favourites row
            val categoryID = categoriesList[0].liveStreamCategoryID!!
            // This is the insert branch. mode 1 is treated as the row's first appearance: the
            // activity gets favoriteRowInsertedMoviesFirstTime plus top picks and continue
            // watching refreshes keyed by catID. Any other mode picks its follow-up by source.
            if (categoryID != "-1") {
                try {
                    categoriesList.add(0, favoriteMovieModelClass)
                    notifyItemInserted(0)
                    if (mode == 1) {
                        if (context is DashboardTVActivity) {
                            try {
                                context.favoriteRowInsertedMoviesFirstTime(
                                    source
                                )
                                // toString() on a null catID passes the text "null" here, while
                                // the next call receives catID as it is.
                                context.notifyTopPicksAdapter(catID.toString())
                                context.notifyMoviesContinueWatchingAdapterFavorites(
                                    catID
                                )
                            } catch (_: Exception) {
                            }
                        }
                    } else {
                        // For "top_picks" and "continue_watching" this adapter is fully redrawn
                        // and only the other one of those two dashboard adapters is notified, not
                        // the one named by source. A null source falls to the else arm.
                        when (source) {
                            "top_picks" -> {
                                notifyDataSetChanged()
                                if (context is DashboardTVActivity) {
                                    try {
                                        context.notifyMoviesContinueWatchingAdapter()
                                    } catch (_: Exception) {
                                    }
                                }
                            }

                            "continue_watching" -> {
                                notifyDataSetChanged()
                                if (context is DashboardTVActivity) {
                                    try {
                                        context.notifyTopPicksAdapter()
                                    } catch (_: Exception) {
                                    }
                                }
                            }

                            "updateFromfirebase" -> {
                                // mode 1 was handled above, so this runs for mode 0 or any
                                // negative mode; mode 2 and up skip the ID collection and the
                                // first-time callback and only refresh top picks, continue
                                // watching and pending sub rows.
                                if (mode < 2) {
                                    // This list holds the streamId of each
                                    // favourite. Null items and null IDs are skipped, so it may be
                                    // shorter than moviesList.
                                    val favoriteStreamIDs = ArrayList<String>()
                                    try {
                                        if (favoriteMovieModelClass.moviesList.isNotEmpty()) {
                                            // Example: a moviesList of [A with streamId 12, null,
                                            // B with a null streamId] gives favoriteStreamIDs
                                            // ["12"].
                                            for (item in favoriteMovieModelClass.moviesList) {
                                                if (item != null && item.streamId != null) {
                                                    favoriteStreamIDs.add(item.streamId.toString())
                                                }
                                            }
                                        }
                                    } catch (_: Exception) {
                                    }
                                    try {
                                        if (context is DashboardTVActivity) {
                                            try {
                                                context.notifyTopPicksAdapterAfterResume(
                                                    favoriteStreamIDs
                                                )
                                                context.favoriteRowInsertedMoviesFirstTime(
                                                    source
                                                )
                                                context.notifyMoviesContinueWatchingAdapterFavorites(
                                                    catID
                                                )
                                                // The shared AppConst.moviesStreamIDsToNotify is
                                                // copied into a new list before the call, so the
                                                // activity receives a list of its own rather than
                                                // the shared one.
                                                if (AppConst.moviesStreamIDsToNotify.isNotEmpty()) {
                                                    val list: ArrayList<String> = arrayListOf()
                                                    list.addAll(AppConst.moviesStreamIDsToNotify)
                                                    context.notifySubAdapterWithStreamIDAfterResumeMovies(
                                                        list
                                                    )
                                                }
                                            } catch (_: Exception) {
                                            }
                                        }
                                    } catch (_: Exception) {
                                    }
                                } else {
                                    try {
                                        if (context is DashboardTVActivity) {
                                            try {
                                                context.notifyTopPicksAdapter()
                                                context.notifyMoviesContinueWatchingAdapter()
                                                if (AppConst.moviesStreamIDsToNotify.isNotEmpty()) {
                                                    val list: ArrayList<String> = arrayListOf()
                                                    list.addAll(AppConst.moviesStreamIDsToNotify)
                                                    context.notifySubAdapterWithStreamIDAfterResumeMovies(
                                                        list
                                                    )
                                                }
                                            } catch (_: Exception) {
                                            }
                                        }
                                    } catch (_: Exception) {
                                    }
                                }
                            }

                            "resumed" -> {
                                // "resumed" sends the same top picks and continue watching calls
                                // as mode 1, then favoriteRowInsertedMoviesFirstTime with
                                // "resumed" as source.
                                try {
                                    if (context is DashboardTVActivity) {
                                        try {
                                            context.notifyTopPicksAdapter(
                                                catID.toString()
                                            )
                                            context.notifyMoviesContinueWatchingAdapterFavorites(
                                                catID
                                            )
                                            context.favoriteRowInsertedMoviesFirstTime(
                                                source
                                            )
                                        } catch (_: Exception) {
                                        }
                                    }
                                } catch (_: Exception) {
                                }
                            }

                            else -> {
                                // Any other source, including "" or null, only refreshes top picks
                                // and continue watching for catID.
                                if (context is DashboardTVActivity) {
                                    try {
                                        context.notifyTopPicksAdapter(
                                            catID.toString()
                                        )
                                        context.notifyMoviesContinueWatchingAdapterFavorites(
                                            catID
                                        )
                                    } catch (_: Exception) {
                                    }
                                }
                            }
                        }
                    }
                } catch (_: Exception) {
                }
            } else {
                // This is the update branch. The new values are copied onto the existing row-0
                // model rather than replacing it, so the fields not copied, such as the
                // currentIndexPosition read by onBindViewHolder, stay with the row.
                // liveStreamCounter is set to the new list size; for example, 7 favourites give a
                // counter of 7.
                val previousModel: MoviesModelClass = categoriesList[0]
                previousModel.liveStreamCategoryName = favoriteMovieModelClass.liveStreamCategoryName
                previousModel.liveStreamCategoryID = favoriteMovieModelClass.liveStreamCategoryID
                previousModel.moviesList = favoriteMovieModelClass.moviesList
                previousModel.liveStreamCounter =
                    favoriteMovieModelClass.moviesList.size
                categoriesList[0] = previousModel
                notifyItemChanged(0)
                // A null source, or one matching no arm, stops after the single
                // notifyItemChanged(0) above. The "" arm casts context without a type check, so an
                // empty source needs a DashboardTVActivity context.
                when (source) {
                    "top_picks" -> {
                        notifyDataSetChanged()
                        if (context is DashboardTVActivity) {
                            context.notifyMoviesContinueWatchingAdapter()
                        }
                    }

                    "continue_watching" -> {
                        notifyDataSetChanged()
                        if (context is DashboardTVActivity) {
                            context.notifyTopPicksAdapter()
                        }
                    }

                    "updateFromfirebase" -> {
                        try {
                            if (context != null) {
                                if (context is DashboardTVActivity) {
                                    context.notifyTopPicksAdapter(
                                        catID
                                    )
                                    context.notifyMoviesContinueWatchingAdapterFavorites(
                                        catID
                                    )
                                }
                            }
                            // The copy of the shared ID list is made here as well, and the call
                            // goes through a cast, so a non-dashboard context ends in the
                            // surrounding catch.
                            if (AppConst.moviesStreamIDsToNotify.isNotEmpty()) {
                                val list: ArrayList<String> = arrayListOf()
                                list.addAll(AppConst.moviesStreamIDsToNotify)
                                (context as DashboardTVActivity).notifySubAdapterWithStreamIDAfterResumeMovies(
                                    list
                                )
                            }
                        } catch (_: Exception) {
                        }
                    }

                    "" -> {
                        (context as DashboardTVActivity).notifyTopPicksAdapter(catID.toString())
                        (context as DashboardTVActivity).notifyMoviesContinueWatchingAdapterFavorites(
                            catID
                        )
                    }
                }
            }
        }
    }


    /**
     * Holds the three views of one category row, looked up once per inflated layout. Both the
     * poster and poster_layout_rtl layouts must define mainRecyclerView, category_name and
     * rootContainer.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var mainRecyclerView: DpadRecyclerView =
            itemView.findViewById(R.id.mainRecyclerView)
        var categoryName: TextView = itemView.findViewById(R.id.category_name)
        var rootContainer: ConstraintLayout = itemView.findViewById(R.id.rootContainer)
    }

    /**
     * Binds one category row: it sets the title, configures the inner DpadRecyclerView and
     * attaches a new MoviePosterAdapter over the row's moviesList. A new inner adapter is built on
     * every bind, including after notifyItemChanged. Any exception, such as a null
     * currentIndexPosition, is caught and leaves the holder partly bound.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        try {
            // Rows with an empty moviesList are collapsed by hiding all three views; a row with
            // movies shows them again, since its holder may have shown an empty row before.
            if (categoriesList[position].moviesList.size > 0) {
                holder.rootContainer.visibility = View.VISIBLE
                holder.categoryName.visibility = View.VISIBLE
                holder.mainRecyclerView.visibility = View.VISIBLE
                // For the title, the favourites row ("-1") counts moviesList.size, and other rows
                // show liveStreamCounter, or 0 when it is null. RTL formats vod_title_count_rtl
                // with the count passed first; LTR formats vod_title_count with the name first.
                // For example, an LTR row "Action" with a counter of 42 formats with "Action" and
                // "42".
                if (Common.isSelectedLocaleRTL(context)) {
                    if (categoriesList[position].liveStreamCategoryID == "-1") {
                        holder.categoryName.text = context.getString(
                            R.string.vod_title_count_rtl,
                            categoriesList[position].moviesList.size.toString(),
                            categoriesList[position].liveStreamCategoryName
                        )
                    } else {
                        val size = categoriesList[position].liveStreamCounter ?: 0
                        holder.categoryName.text = context.getString(
                            R.string.vod_title_count_rtl,
                            size.toString(),
                            categoriesList[position].liveStreamCategoryName
                        )
                    }
                } else {
                    if (categoriesList[position].liveStreamCategoryID == "-1") {
                        holder.categoryName.text = context.getString(
                            R.string.vod_title_count,
                            categoriesList[position].liveStreamCategoryName,
                            categoriesList[position].moviesList.size.toString()
                        )
                    } else {
                        val size = categoriesList[position].liveStreamCounter ?: 0
                        holder.categoryName.text = context.getString(
                            R.string.vod_title_count,
                            categoriesList[position].liveStreamCategoryName,
                            size.toString()
                        )
                    }
                }


                // Asks the inner layout for extra space on the start side equal to half the row's
                // current width, and none on the end side; a 1920 px wide row gets 960 px. The
                // width is read each time the layout asks, not at bind time.
                holder.mainRecyclerView.setExtraLayoutSpaceStrategy(object :
                    ExtraLayoutSpaceStrategy {
                    override fun calculateStartExtraLayoutSpace(state: RecyclerView.State): Int {
                        return holder.mainRecyclerView.width / 2
                    }

                    override fun calculateEndExtraLayoutSpace(state: RecyclerView.State): Int {
                        return 0
                    }
                })
                // The inner adapter gets the row's own moviesList instance and its saved
                // currentIndexPosition, which must be non-null. The last argument is a label such
                // as "Action (42)", with a null counter shown as 0.
                val innerAdapter = MoviePosterAdapter(
                    context,
                    categoriesList[position].moviesList,
                    posterBGColorPalleteView,
                    categoriesList[position].currentIndexPosition!!,
                    liveStreamDBHandler,
                    lifecycleScope,
                    firebaseDBReference, rootNode,
                    (categoriesList[position].liveStreamCategoryName + " (" + (categoriesList[position].liveStreamCounter ?: 0) + ")")
                )
                // 35 is converted with Common.convertPixeltoDp and used as the offset of the row's
                // parent alignment, which is anchored at Edge.MIN with a 0.45 fraction.
                val combinedSpacePx = Common.convertPixeltoDp(
                    35,
                    context
                )
                holder.mainRecyclerView.setParentAlignment(
                    com.rubensousa.dpadrecyclerview.ParentAlignment(
                        com.rubensousa.dpadrecyclerview.ParentAlignment.Edge.MIN,
                        combinedSpacePx,
                        0.45f,
                        true,
                        false
                    ), true
                )
                // One LinearInterpolator is shared by every smooth scroll in this row, and each
                // scroll lasts 200 ms whatever dx and dy are.
                val interpolator: Interpolator = LinearInterpolator()
                holder.mainRecyclerView.setSmoothScrollBehavior(object :
                    DpadRecyclerView.SmoothScrollByBehavior {
                    override fun configSmoothScrollByDuration(dx: Int, dy: Int): Int {
                        return 200
                    }

                    override fun configSmoothScrollByInterpolator(dx: Int, dy: Int): Interpolator? {
                        return interpolator
                    }
                })

                // Focus is not allowed out of the inner row through either end, so D-pad presses
                // past the first or last poster stay in the row.
                holder.mainRecyclerView.setFocusOutAllowed(
                    false,
                    false
                )

                // The adapter is attached after alignment, extra space and scroll behaviour are
                // set, so the new posters are laid out with them.
                holder.mainRecyclerView.adapter = innerAdapter
            } else {
                holder.rootContainer.visibility = View.GONE
                holder.categoryName.visibility = View.GONE
                holder.mainRecyclerView.visibility = View.GONE
            }


        } catch (_: Exception) {
        }


    }

    /**
     * The layout is chosen by the locale's direction at creation time; holders that already exist
     * keep the layout they were inflated with.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View
        if (Common.isSelectedLocaleRTL(context)) {
            view =
                LayoutInflater.from(context).inflate(R.layout.poster_layout_rtl, parent, false)
        } else {
            view =
                LayoutInflater.from(context).inflate(R.layout.poster, parent, false)
        }
        return ViewHolder(view)
    }


    /**
     * Notifies only the first row whose liveStreamCategoryID equals categoryID; if none matches,
     * nothing is notified. Example: IDs ["-1", "5", "5"] with "5" update position 1 only.
     */
    fun notifyRowWithCategoryID(categoryID: String) {
        val size = categoriesList.size
        for (index in 0 until size) {
            if (categoriesList[index].liveStreamCategoryID == categoryID) {
                notifyItemChanged(index)
                break
            }
        }
    }

    override fun getItemCount(): Int {
        return categoriesList.size
    }

    /**
     * Removes row 0 only when it is the favourites row, and reports whether it did so callers can
     * tell a removal from a no-op. An empty list returns false.
     */
    fun removeFavoriteRow(): Boolean {
        if (categoriesList.size > 0 && categoriesList[0].liveStreamCategoryID == "-1") {
            categoriesList.removeAt(0)
            notifyItemRemoved(0)
            return true
        }
        return false
    }

    /**
     * Does the same removal as removeFavoriteRow. With mode 1 it also passes catId to
     * favoriteRowRemovedMovies through a cast that assumes a DashboardTVActivity context.
     */
    fun removeFavoritesRowFromAdapter(mode: Int, catId: Int) {
        if (categoriesList.size > 0) {
            val categoryID = categoriesList[0].liveStreamCategoryID
            if (categoryID == "-1") {
                categoriesList.removeAt(0)
                notifyItemRemoved(0)
                if (mode == 1) {
                    (context as DashboardTVActivity).favoriteRowRemovedMovies(catId)
                }
            }
        }
    }

    /**
     * Removes the favourites row with a full refresh instead of notifyItemRemoved, and tells no
     * other adapter.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun removeFavoritesRowFromTopPicks() {
        if (categoriesList.size > 0) {
            val categoryID = categoriesList[0].liveStreamCategoryID
            if (categoryID == "-1") {
                categoriesList.removeAt(0)
                notifyDataSetChanged()
            }
        }
    }

    /**
     * To update adapter after resuming fragment based on mode and source.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun updateAdapterAfterResume(
        favoriteMovieModelClass: MoviesModelClass, mode: Int, source: String?,
        streamIDList: ArrayList<String>
    ) {
        // If row 0 is not the favourites row, the model is inserted first. When
        // AppConst.isMoviesFragmentResumedFrom is "search" or "Top_Picks_Adapter", the activity
        // refreshes top picks from streamIDList, then continue watching, and then this adapter
        // redraws fully. mode 1 animates the insert and also refreshes the row whose ID is source,
        // so source must be non-null there.
        if (categoriesList.size > 0) {
            val categoryID = categoriesList[0].liveStreamCategoryID!!
            if (categoryID != "-1") {
                categoriesList.add(0, favoriteMovieModelClass)
                if (AppConst.isMoviesFragmentResumedFrom == "search" || AppConst.isMoviesFragmentResumedFrom == "Top_Picks_Adapter") {
                    if (context is DashboardTVActivity) {
                        context.notifyTopPicksAdapterAfterResume(
                            streamIDList
                        )
                        context.notifyMoviesContinueWatchingAdapter()
                        notifyDataSetChanged()
                    }
                } else if (mode == 1) {
                    notifyItemInserted(0)
                    if (context is DashboardTVActivity) {
                        context.notifyTopPicksAdapter()
                        context.notifyMoviesContinueWatchingAdapter()
                        context.notifyMoviesRowWithCategoryID(source!!)
                        context.favoriteRowInsertedMoviesFirstTime("")
                    }
                } else {
                    // Row 0 is now favoriteMovieModelClass itself, inserted above, so these
                    // assignments copy its fields onto itself. The only change is
                    // liveStreamCounter becoming moviesList.size, for example 3 for three
                    // favourites.
                    val previousModel: MoviesModelClass = categoriesList[0]
                    previousModel.liveStreamCategoryName =
                        favoriteMovieModelClass.liveStreamCategoryName
                    previousModel.liveStreamCategoryID =
                        favoriteMovieModelClass.liveStreamCategoryID
                    previousModel.moviesList = favoriteMovieModelClass.moviesList
                    previousModel.liveStreamCounter =
                        favoriteMovieModelClass.moviesList.size
                    categoriesList[0] = previousModel
                    // mode 0 redraws everything. Any mode other than 0 or 1 animates the insert
                    // and also refreshes the sub rows for streamIDList.
                    if (mode == 0) {
                        if (context is DashboardTVActivity) {
                            context.notifyTopPicksAdapter()
                            context.notifyMoviesContinueWatchingAdapter()
                            notifyDataSetChanged()
                        }
                    } else {
                        notifyItemInserted(0)
                        if (context is DashboardTVActivity) {
                            context.notifyTopPicksAdapter()
                            context.notifyMoviesContinueWatchingAdapter()
                            context.notifySubAdapterWithStreamIDAfterResumeMovies(
                                streamIDList
                            )
                        }
                    }
                }
            } else {
                // The existing favourites row is updated in place and keeps its other fields. The
                // "search" and "Top_Picks_Adapter" case casts context directly, so it needs a
                // DashboardTVActivity context.
                val previousModel: MoviesModelClass = categoriesList[0]
                previousModel.liveStreamCategoryName =
                    favoriteMovieModelClass.liveStreamCategoryName
                previousModel.liveStreamCategoryID = favoriteMovieModelClass.liveStreamCategoryID
                previousModel.moviesList = favoriteMovieModelClass.moviesList
                previousModel.liveStreamCounter = favoriteMovieModelClass.moviesList.size
                categoriesList[0] = previousModel
                if (AppConst.isMoviesFragmentResumedFrom == "search" || AppConst.isMoviesFragmentResumedFrom == "Top_Picks_Adapter") {
                    (context as DashboardTVActivity).notifyTopPicksAdapterAfterResume(
                        streamIDList
                    )
                    (context as DashboardTVActivity).notifyMoviesContinueWatchingAdapter()
                    notifyDataSetChanged()
                } else {
                    // mode 0 redraws row 0 and the row whose category ID is source, which must be
                    // non-null. Other modes act only when isMoviesFragmentResumedFrom is "": they
                    // refresh row 0, top picks, continue watching and the sub rows for
                    // streamIDList. With any other value, row 0's data changes but no notify call
                    // is made here.
                    if (mode == 0) {
                        if (context is DashboardTVActivity) {
                            notifyItemChanged(0)
                            context.notifyMoviesRowWithCategoryID(source!!)
                        }
                    } else if (AppConst.isMoviesFragmentResumedFrom == "") {
                        if (context is DashboardTVActivity) {
                            notifyItemChanged(0)
                            context.notifyTopPicksAdapter()
                            context.notifyMoviesContinueWatchingAdapter()
                            context.notifySubAdapterWithStreamIDAfterResumeMovies(
                                streamIDList
                            )
                        }
                    }
                }

            }
        }
    }


    /**
     * Appends newMoviesList as further rows and announces exactly the new range. Example: 10
     * existing rows plus 4 new ones notify insertions at positions 10 to 13. An empty list
     * notifies a zero-length range. hideLoader is then called on the activity after each append.
     */
    fun addMoreData(newMoviesList: ArrayList<MoviesModelClass>) {
        try {
            val previousSize: Int = this.categoriesList.size
            this.categoriesList.addAll(newMoviesList)
            notifyItemRangeInserted(previousSize, newMoviesList.size)
            if (context is DashboardTVActivity) {
                try {
                    context.hideLoader()
                } catch (_: Exception) {
                }
            }
        } catch (_: Exception) {
        }
    }


    /**
     * Inserts or updates row 0 as addFavoritesInAdapter does, but with a full refresh in both
     * branches and without calling the activity. An empty list is left untouched.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun updateAdapterFromTopPicks(favoriteMovieModelClass: MoviesModelClass) {
        if (categoriesList.size > 0) {
            val categoryID = categoriesList[0].liveStreamCategoryID!!
            if (categoryID != "-1") {
                try {
                    categoriesList.add(0, favoriteMovieModelClass)
                    notifyDataSetChanged()
                } catch (_: Exception) {

                }
            } else {
                // Copying onto the existing model keeps its currentIndexPosition for the next bind
                // of row 0.
                val previousModel: MoviesModelClass = categoriesList[0]
                previousModel.liveStreamCategoryName =
                    favoriteMovieModelClass.liveStreamCategoryName
                previousModel.liveStreamCategoryID = favoriteMovieModelClass.liveStreamCategoryID
                previousModel.moviesList = favoriteMovieModelClass.moviesList
                previousModel.liveStreamCounter = favoriteMovieModelClass.moviesList.size
                categoriesList[0] = previousModel
                notifyDataSetChanged()
            }
        }
    }

}
