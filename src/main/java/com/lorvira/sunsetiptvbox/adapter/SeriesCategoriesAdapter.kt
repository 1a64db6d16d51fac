/*
 * Builds the vertical list of series category rows on a TV dashboard, where each row hosts a
 * horizontal DpadRecyclerView of posters driven by its own SeriesPosterAdapter. The adapter works
 * directly on the caller's categoriesList, and a row whose liveStreamCategoryID is "-1" is treated
 * as the favorites row, kept at index 0. The favorites methods either insert that row at the head
 * or overwrite the existing head row in place. They then report the change to RecyclerView and,
 * when the context is a DashboardTVActivity, ask the activity to refresh its top-picks,
 * continue-watching and other series adapters. On an empty list none of the favorites methods adds
 * anything, and the remove methods drop the head row only when it is the favorites row.
 */
package com.lorvira.sunsetiptvbox.adapter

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
import com.rubensousa.dpadrecyclerview.ExtraLayoutSpaceStrategy
import com.rubensousa.dpadrecyclerview.ParentAlignment
import com.lorvira.sunsetiptvbox.R
import com.lorvira.sunsetiptvbox.activity.DashboardTVActivity
import com.lorvira.sunsetiptvbox.database.LiveStreamDBHandler
import com.lorvira.sunsetiptvbox.model.SeriesModelClass
import com.lorvira.sunsetiptvbox.utils.AppConst
import com.lorvira.sunsetiptvbox.utils.Common

/**
 * categoriesList is held by reference, so every add, remove and overwrite here changes the
 * caller's list. The palette view, coroutine scope, database handler, Firebase reference and
 * rootNode are not used by this adapter itself; they are handed unchanged to each row's
 * SeriesPosterAdapter.
 */
class SeriesCategoriesAdapter(private val context: Context, private val categoriesList: ArrayList<SeriesModelClass>,private val posterBGColorPalleteView: View,
    private val lifecycleScope: LifecycleCoroutineScope,
    private val liveStreamDBHandler: LiveStreamDBHandler?,
    private val firebaseDBReference: DatabaseReference?,
    private val rootNode: String
    ): RecyclerView.Adapter<SeriesCategoriesAdapter.ViewHolder>() {

    /**
     * Caches the three views of one category row. Both the poster and poster_layout_rtl layouts
     * must contain these ids, because a missing view would be assigned as null to a non-null
     * property and throw while the holder is built.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var mainRecyclerView: DpadRecyclerView = itemView.findViewById(R.id.mainRecyclerView)
        var categoryName: TextView = itemView.findViewById(R.id.category_name)
        var rootContainer: ConstraintLayout = itemView.findViewById(R.id.rootContainer)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        // Picks the mirrored layout for a right-to-left locale; onBindViewHolder checks the same
        // flag to choose the title string whose argument order matches.
        return if(Common.isSelectedLocaleRTL(context)){
            val view = LayoutInflater.from(context).inflate(R.layout.poster_layout_rtl, parent, false)
            ViewHolder(view)
        } else {
            val view = LayoutInflater.from(context).inflate(R.layout.poster, parent, false)
            ViewHolder(view)
        }

    }

    override fun getItemCount(): Int {
        return categoriesList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {

            // Rows with no series are hidden with GONE rather than removed, so positions still
            // line up one-to-one with categoriesList.
            if(categoriesList[position].seriesList.size > 0){
                // The holder may have shown an empty, collapsed row before.
                holder.rootContainer.visibility = View.VISIBLE
                holder.categoryName.visibility = View.VISIBLE
                holder.mainRecyclerView.visibility = View.VISIBLE
                if(Common.isSelectedLocaleRTL(context)){
                    // For the favorites row the count is the number of loaded series; for any
                    // other row it is liveStreamCounter, or 0 when that is null. A regular row
                    // with a counter of 120 but only 20 loaded series therefore shows 120.
                    val count = if (categoriesList[position].liveStreamCategoryID == "-1")
                        categoriesList[position].seriesList.size
                    else
                        categoriesList[position].liveStreamCounter?.toInt() ?: 0
                    // The RTL string takes the count first and the category name second, the
                    // reverse of vod_title_count.
                    holder.categoryName.text = context.getString(
                        R.string.vod_title_count_rtl,
                        count.toString(),
                        categoriesList[position].liveStreamCategoryName
                    )
                } else {
                    val count = if (categoriesList[position].liveStreamCategoryID == "-1")
                        categoriesList[position].seriesList.size
                    else
                        categoriesList[position].liveStreamCounter?.toInt() ?: 0
                    holder.categoryName.text = context.getString(
                        R.string.vod_title_count,
                        categoriesList[position].liveStreamCategoryName,
                        count.toString()
                    )
                }

                // Lays out an extra half of the row width before the start edge and nothing past
                // the end, so posters behind the focused one are ready when scrolling back. A 1920
                // px wide row pre-lays 960 px; the width is read on each layout pass and is 0
                // before the row is first measured.
                holder.mainRecyclerView.setExtraLayoutSpaceStrategy(object:ExtraLayoutSpaceStrategy{
                    override fun calculateEndExtraLayoutSpace(state: RecyclerView.State): Int {
                        return 0
                    }

                    override fun calculateStartExtraLayoutSpace(state: RecyclerView.State): Int {
                        return (holder.mainRecyclerView.width / 2)
                    }

                })


                // A new poster adapter is built on every bind, so notifyItemChanged or
                // notifyDataSetChanged rebuilds a row from its current seriesList.
                // currentIndexPosition must be non-null; otherwise the !! throws, the catch below
                // swallows it, and the row keeps whatever was bound before. The last argument is a
                // label such as "Drama (42)", which uses liveStreamCounter or 0, even for the
                // favorites row.
                val itemsAdapter = SeriesPosterAdapter(context, categoriesList[position].seriesList, posterBGColorPalleteView,
                    categoriesList[position].currentIndexPosition!!,
                    lifecycleScope,
                    liveStreamDBHandler,
                    firebaseDBReference,
                    rootNode,
                    "${categoriesList[position].liveStreamCategoryName} (${categoriesList[position].liveStreamCounter ?: 0})"
                )
                val convertPixeltoDp = Common.convertPixeltoDp(35, context)

                // Focus is aligned to the MIN edge at 45% of the row width, shifted by the offset
                // from Common.convertPixeltoDp(35, context).
                holder.mainRecyclerView.setParentAlignment(
                    ParentAlignment(
                        ParentAlignment.Edge.MIN, // edge
                        convertPixeltoDp,         // offset
                        0.45f,                    // fraction
                        true,                     // isFractionEnabled
                        false                     // preferKeylineOverEdge
                    ),
                    true
                )

                // One interpolator per bind makes every smooth scroll in this row last 200 ms at
                // constant speed, whatever the distance dx.
                val interpolator = LinearInterpolator()
                holder.mainRecyclerView.setSmoothScrollBehavior(object:DpadRecyclerView.SmoothScrollByBehavior
                {
                    override fun configSmoothScrollByDuration(dx: Int, dy: Int): Int {
                        return 200
                    }

                    override fun configSmoothScrollByInterpolator(dx: Int, dy: Int): Interpolator? {
                        return interpolator
                    }

                })
                // Focus may not leave the row through either end, so D-pad left or right on the
                // first or last poster stays inside the row.
                holder.mainRecyclerView.setFocusOutAllowed(false,false)
                holder.mainRecyclerView.adapter = itemsAdapter
            } else {
                holder.rootContainer.visibility = View.GONE
                holder.categoryName.visibility = View.GONE
                holder.mainRecyclerView.visibility = View.GONE
            }

        } catch (ex: java.lang.Exception) {

        }
    }

    /**
     * Called with the current favorites row. When the head is not yet the favorites row, the new
     * row is inserted at index 0. A findRowResumed of 1 then marks the first insertion to the
     * activity and stops. Otherwise isFrom decides which sibling adapters refresh. When the head
     * already is the favorites row, it is overwritten in place instead.
     */
    fun addFavoritesInAdapter(favoriteSeriesModelClass: SeriesModelClass, findRowResumed: Int, isFrom: String?, orientation: String?, lastPlayedID: String?) {
        if (categoriesList.size > 0) {
            // The !! throws outside the try if the head row has a null id.
            if (categoriesList[0].liveStreamCategoryID!! != "-1") {
                try {
                    this.categoriesList.add(0, favoriteSeriesModelClass)
                    this.notifyItemInserted(0)

                    if(findRowResumed == 1){
                        if(this.context is DashboardTVActivity){
                            this.context.favoriteRowInsertedSeriesFirstTime(isFrom)
                            this.context.notifyTopPicksAdapter(lastPlayedID.toString())
                            this.context.notifySeriesContinueWatchingAdapterFavorites(lastPlayedID)
                        }
                        return
                    }

            // "top_picks" refreshes continue-watching and "continue_watching" refreshes top picks,
            // so the list named in isFrom is not itself notified here beyond the full refresh of
            // this adapter.
            if(isFrom == "top_picks"){
                this.notifyDataSetChanged()
                if (this.context is DashboardTVActivity) {
                    this.context.notifySeriesContinueWatchingAdapter()
                }
            } else if(isFrom == "continue_watching") {
                this.notifyDataSetChanged()
                if (this.context is DashboardTVActivity) {
                    this.context.notifyTopPicksAdapter()
                }
            } else if(isFrom == "updateFromfirebase") {
                // A findRowResumed of 1 has already returned above, so this branch runs for 0 or
                // negative values. Only non-null entries with a non-null seriesID add to the ID
                // list passed to the activity.
                if(findRowResumed < 2){
                    val favoriteIDs = ArrayList<String>()
                    try {
                        if (favoriteSeriesModelClass.seriesList.isNotEmpty()) {
                            favoriteSeriesModelClass.seriesList.forEach {
                                if (it != null) {
                                    if (it.seriesID != null) {
                                        favoriteIDs.add(it.seriesID.toString())
                                    }
                                }
                            }
                        }
                    } catch (ex: Exception) {

                    }
                    (this.context as DashboardTVActivity).notifyTopPicksAdapterAfterResume(favoriteIDs)
                    (this.context as DashboardTVActivity).favoriteRowInsertedSeriesFirstTime(isFrom)
                    (this.context as DashboardTVActivity).notifySeriesContinueWatchingAdapterFavorites(lastPlayedID)

                    // Copies the shared AppConst.seriesStreamIDsToNotify into a new list, so later
                    // changes to the shared collection do not alter what the activity received.
                    if (AppConst.seriesStreamIDsToNotify.isNotEmpty()) {
                        val tempIDs = ArrayList<String>()
                        tempIDs.addAll(AppConst.seriesStreamIDsToNotify)
                        (this.context as DashboardTVActivity).notifySubAdapterWithStreamIDAfterResumeSeries(tempIDs)
                    }

                } else {
                    (this.context as DashboardTVActivity).notifyTopPicksAdapter()
                    (this.context as DashboardTVActivity).notifySeriesContinueWatchingAdapter()

                    if (AppConst.seriesStreamIDsToNotify.isNotEmpty()) {
                        val tempIDs = ArrayList<String>()
                        tempIDs.addAll(AppConst.seriesStreamIDsToNotify)
                        (this.context as DashboardTVActivity).notifySubAdapterWithStreamIDAfterResumeSeries(tempIDs)
                    }
                }
            } else if (isFrom == "resumed") {
                (this.context as DashboardTVActivity).notifyTopPicksAdapter(lastPlayedID.toString())
                (this.context as DashboardTVActivity).notifySeriesContinueWatchingAdapterFavorites(lastPlayedID)
                (this.context as DashboardTVActivity).favoriteRowInsertedSeriesFirstTime(isFrom)
            } else {
                (this.context as DashboardTVActivity).notifyTopPicksAdapter(lastPlayedID.toString())
                (this.context as DashboardTVActivity).notifySeriesContinueWatchingAdapterFavorites(lastPlayedID)
            }

                } catch (ex: Exception) {
                }
            } else {
                // apply mutates the existing head object and stores the same object back, so the
                // row keeps its identity. liveStreamCounter becomes the new list size, for example
                // 4 for four favorites, which the header then shows.
                categoriesList[0] = categoriesList[0].apply {
                    liveStreamCategoryName = favoriteSeriesModelClass.liveStreamCategoryName
                    liveStreamCategoryID = favoriteSeriesModelClass.liveStreamCategoryID
                    seriesList = favoriteSeriesModelClass.seriesList
                    liveStreamCounter = favoriteSeriesModelClass.seriesList.size
                }
                // Rebinding row 0 builds a fresh poster adapter over the new seriesList.
                this.notifyItemChanged(0)
                when (isFrom) {
                    // With a null isFrom, only row 0 is refreshed. The when has no else branch, so
                    // any unmatched string, such as "resumed", also ends after that refresh.
                    null -> {
                    }
                    "top_picks" -> {
                        this.notifyDataSetChanged()
                        if (this.context is DashboardTVActivity) {
                            this.context.notifySeriesContinueWatchingAdapter()
                        }
                    }
                    "continue_watching" -> {
                        this.notifyDataSetChanged()
                        if (this.context is DashboardTVActivity) {
                            this.context.notifyTopPicksAdapter()
                        }
                    }
                    "updateFromfirebase" -> {
                        try {
                            if (this.context is DashboardTVActivity) {
                                // Here lastPlayedID is passed as is, whereas the branches using
                                // lastPlayedID.toString() pass the text "null" for a null id.
                                this.context.notifyTopPicksAdapter(lastPlayedID)
                                this.context.notifySeriesContinueWatchingAdapterFavorites(lastPlayedID)
                            }
                            if (AppConst.seriesStreamIDsToNotify.isNotEmpty()) {
                                val tempIDs = ArrayList<String>()
                                tempIDs.addAll(AppConst.seriesStreamIDsToNotify)
                                (this.context as DashboardTVActivity).notifySubAdapterWithStreamIDAfterResumeSeries(tempIDs)
                            }
                        } catch (ex: Exception) {

                        }
                    }
                    "" -> {
                        (this.context as DashboardTVActivity).notifyTopPicksAdapter(lastPlayedID.toString())
                        (this.context as DashboardTVActivity).notifySeriesContinueWatchingAdapterFavorites(lastPlayedID)
                    }
                }
            }
        }
    }

    // Appends more category rows and hides the dashboard loader
    fun addMoreData(newSeriesList: ArrayList<SeriesModelClass>) {
        // previousSize is read before addAll so that the inserted range starts at the old end.
        // With 10 rows and 5 new ones, the range covers positions 10 to 14.
        try {
            val previousSize = categoriesList.size
            categoriesList.addAll(newSeriesList)
            this.notifyItemRangeInserted(previousSize, newSeriesList.size)
            if (this.context is DashboardTVActivity) {
                this.context.hideLoader()
            }

        } catch (ex: Exception) {
        }
    }

    // used to update a specific row
    fun notifyRowWithCategoryID(categoryID: String) {
        // Only the first row with a matching id is refreshed because of the break; an unknown id
        // changes nothing.
        for (index in 0 until categoriesList.size) {
            if (categoriesList[index].liveStreamCategoryID == categoryID) {
                this.notifyItemChanged(index)
                break
            }
        }
    }

    /**
     * Used after the series screen resumes. The favorites row is added to the list before any
     * notify call. AppConst.isSeriesFragmentResumedFrom and findRowResumed then decide between a
     * full refresh, an insertion notice, or a targeted refresh of the row whose category id equals
     * isFrom.
     */
    fun updateAdapterAfterResume(favoriteSeriesModelClass : SeriesModelClass, findRowResumed:Int, isFrom:String?, streamIDList:ArrayList<String>){
        if (categoriesList.size > 0) {
            if (categoriesList[0].liveStreamCategoryID!! != "-1") {
                this.categoriesList.add(0, favoriteSeriesModelClass)
                // When resumed from search or the top-picks adapter, this adapter is refreshed in
                // full, but only if the context is a DashboardTVActivity, since the notify call
                // sits inside that check.
                if(AppConst.isSeriesFragmentResumedFrom == "search" || AppConst.isSeriesFragmentResumedFrom == "Top_Picks_Adapter") {
                    if(this.context is DashboardTVActivity) {
                        this.context.notifyTopPicksAdapterAfterResume(streamIDList)
                        this.context.notifySeriesContinueWatchingAdapter()
                        this.notifyDataSetChanged()
                    }
                    return
                }
                // isFrom!! throws when isFrom is null, so callers passing 1 must also pass the
                // category id of the row to refresh.
                if(findRowResumed == 1){
                    this.notifyItemInserted(0)
                    if(this.context is DashboardTVActivity) {
                        this.context.notifyTopPicksAdapter()
                        this.context.notifySeriesContinueWatchingAdapter()
                        this.context.notifySeriesRowWithCategoryID(isFrom!!)
                        this.context.favoriteRowInsertedSeriesFirstTime("")
                    }
                    return
                }
                    // After the add above, index 0 already holds favoriteSeriesModelClass, so this
                    // copies its fields onto itself. The only effective change is
                    // liveStreamCounter becoming its seriesList size.
                    categoriesList[0] = categoriesList[0].apply {
                        liveStreamCategoryName = favoriteSeriesModelClass.liveStreamCategoryName
                        liveStreamCategoryID = favoriteSeriesModelClass.liveStreamCategoryID
                        seriesList = favoriteSeriesModelClass.seriesList
                        liveStreamCounter = favoriteSeriesModelClass.seriesList.size
                    }

                    // Any value other than 0 or 1 posts an insertion at 0, while 0 falls back to a
                    // full refresh.
                    if(findRowResumed != 0){
                        this.notifyItemInserted(0)
                        if(this.context is DashboardTVActivity) {
                            this.context.notifyTopPicksAdapter()
                            this.context.notifySeriesContinueWatchingAdapter()
                            this.context.notifySubAdapterWithStreamIDAfterResumeSeries(streamIDList)
                        }
                    } else {
                        if(this.context is DashboardTVActivity) {
                            this.context.notifyTopPicksAdapter()
                            this.context.notifySeriesContinueWatchingAdapter()
                            this.notifyDataSetChanged()
                        }
                    }


            } else {
                // The existing favorites head row is overwritten in place before any notification,
                // using the same field copy as addFavoritesInAdapter.
                categoriesList[0] = categoriesList[0].apply {
                    liveStreamCategoryName = favoriteSeriesModelClass.liveStreamCategoryName
                    liveStreamCategoryID = favoriteSeriesModelClass.liveStreamCategoryID
                    seriesList = favoriteSeriesModelClass.seriesList
                    liveStreamCounter = favoriteSeriesModelClass.seriesList.size
                }
                if(AppConst.isSeriesFragmentResumedFrom == "search" || AppConst.isSeriesFragmentResumedFrom == "Top_Picks_Adapter") {
                    (this.context as DashboardTVActivity).notifyTopPicksAdapterAfterResume(streamIDList)
                    (this.context as DashboardTVActivity).notifySeriesContinueWatchingAdapter()
                    this.notifyDataSetChanged()
                    return
                }
                // With findRowResumed 0, only row 0 and the row whose category id equals isFrom
                // are refreshed, and only when the context is the dashboard activity.
                if(findRowResumed == 0){
                    if(this.context is DashboardTVActivity) {
                        this.notifyItemChanged(0)
                        this.context.notifySeriesRowWithCategoryID(isFrom!!)
                    }
                    return
                }
                // Only an empty resume source reaches these refreshes, which also push
                // streamIDList to the activity's series row adapters.
                if(AppConst.isSeriesFragmentResumedFrom == "" && this.context is DashboardTVActivity) {
                    this.notifyItemChanged(0)
                    this.context.notifyTopPicksAdapter()
                    this.context.notifySeriesContinueWatchingAdapter()
                    this.context.notifySubAdapterWithStreamIDAfterResumeSeries(streamIDList)
                }
            }
        }
    }

    /**
     * Returns true only when a favorites head row was actually removed; an empty list or a regular
     * head row returns false.
     */
    fun removeFavoriteRow(): Boolean {
        if (categoriesList.isNotEmpty() && categoriesList[0].liveStreamCategoryID == "-1") {
            categoriesList.removeAt(0)
            this.notifyItemRemoved(0)
            return true
        }
        return false
    }

    /**
     * Inserts the favorites row or overwrites the existing one, then always refreshes the whole
     * list. Unlike the other favorites methods, it notifies no sibling adapter.
     */
    fun updateAdapterFromTopPicks(favoriteSeriesModelClass : SeriesModelClass){
        if (categoriesList.size > 0) {
            if (categoriesList[0].liveStreamCategoryID!! != "-1") {
                    try {
                        this.categoriesList.add(0, favoriteSeriesModelClass)
                        this.notifyDataSetChanged()
                    } catch (_: Exception) { }
            } else {
                categoriesList[0] = categoriesList[0].apply {
                    liveStreamCategoryName = favoriteSeriesModelClass.liveStreamCategoryName
                    liveStreamCategoryID = favoriteSeriesModelClass.liveStreamCategoryID
                    seriesList = favoriteSeriesModelClass.seriesList
                    liveStreamCounter = favoriteSeriesModelClass.seriesList.size
                }
                this.notifyDataSetChanged()
            }
        }
    }

    /**
     * The activity is told about the removed streamID only when findRowRemoved is 1. The cast
     * there throws if the context is not a DashboardTVActivity.
     */
    fun removeFavoritesRowFromAdapter(findRowRemoved: Int,streamID:Int) {
        if (categoriesList.size > 0) {
            if (categoriesList[0].liveStreamCategoryID == "-1") {
                this.categoriesList.removeAt(0)
                this.notifyItemRemoved(0)
                if(findRowRemoved == 1){
                    (this.context as DashboardTVActivity).favoriteRowRemovedSeries(streamID)
                }

            }
        }
    }

    /**
     * Removes the same head row as removeFavoritesRowFromAdapter but refreshes the whole list
     * instead of posting a single removal, and makes no activity callback.
     */
    fun removeFavoritesRowFromTopPicks() {
        if (categoriesList.size > 0) {
            if (categoriesList[0].liveStreamCategoryID == "-1") {
                this.categoriesList.removeAt(0)
                this.notifyDataSetChanged()
            }
        }
    }
}
