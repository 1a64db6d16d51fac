/*
 * Shows the live-TV categories as a focusable list on the TV dashboard, with each row giving a
 * name, a channel count, a lock icon for adult categories and a highlight for the selected
 * category. Categories are copied once into a full list and a displayed list. Binding and clicks
 * read only the displayed list, which the name filter narrows and loadAllCategories restores. A
 * click on a locked row opens the password dialog with this adapter as its callback, and a submit
 * then loads the row remembered at click time. Counts for the "-1" and "-6" rows come from
 * in-memory lists or from an asynchronous local database query, depending on the storage mode.
 */
package com.lorvira.sunsetiptvbox.adapter

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.RecyclerView

import com.lorvira.sunsetiptvbox.R
import com.lorvira.sunsetiptvbox.activity.DashboardTVActivity
import com.lorvira.sunsetiptvbox.callback.CustomKeyboardCallbackListener
import com.lorvira.sunsetiptvbox.database.LiveStreamDBHandler
import com.lorvira.sunsetiptvbox.model.LiveStreamCategoryIdDBModel
import com.lorvira.sunsetiptvbox.model.LiveStreamsDBModel
import com.lorvira.sunsetiptvbox.utils.AppConst
import com.lorvira.sunsetiptvbox.utils.Common

import androidx.core.content.res.ResourcesCompat

import java.util.Locale

//Category left side adapter
class PlayerLiveAllDataLeftSideCategoriesAdapter (
    internal val context: Context?, private var selected_cat_id: String?, private val listViewType: String?,private val from_radio : String?,internal val liveStreamDBHandler: LiveStreamDBHandler?,
    private val lifecycleScope: LifecycleCoroutineScope) :
    RecyclerView.Adapter<PlayerLiveAllDataLeftSideCategoriesAdapter.ViewHolder>(), Filterable, CustomKeyboardCallbackListener {
    /**
     * Complete category set; it is filled only in init and is the source for both filtering and
     * loadAllCategories.
     */
    private var allLiveCategories: ArrayList<LiveStreamCategoryIdDBModel> = ArrayList()
    /**
     * Rows actually shown; every adapter position, including those captured in click and focus
     * listeners, indexes into this list.
     */
    private var filteredData: ArrayList<LiveStreamCategoryIdDBModel> = ArrayList()
    private val mFilter: ItemFilter = ItemFilter()

    /**
     * Remembered on click so that a password submit can load the same row; position stays -1 until
     * the first click.
     */
    private var currentlySelectedHolder: ViewHolder? = null
    private var currentlySelectedPosition : Int = -1

    init {
        // Both lists are filled from separate calls to the same source; a null result leaves a
        // list empty.
        this.allLiveCategories.addAll(Common.getLiveCategoriesList() ?: ArrayList())
        this.filteredData.addAll(Common.getLiveCategoriesList() ?: ArrayList())
    }

    /**
     * One handler on the main looper shared by every row, so removing its callbacks cancels a
     * pending marquee start belonging to any row.
     */
    private var handlerCategoryNameScroller: Handler? = Handler(Looper.getMainLooper())


    /**
     * Tracks keyboard/remote focus on a row and delays selecting its name so that long names start
     * scrolling only after the row stays focused.
     */
    inner class OnFocusChangeAccountListener(
        private val holder: ViewHolder?,
        private val position: Int
    ) : View.OnFocusChangeListener {
        @SuppressLint("ResourceType")
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            if (hasFocus) {

                AppConst.shouldReleaseLiveFragmentPlayer = true
                if (context is DashboardTVActivity) {
                    // Records the focused row's adapter position, as captured at bind time, in the
                    // dashboard activity.
                    context.currentlyFocusedCategoryIndex = position
                }

                try {
                    // Cancels a marquee still pending from a previously focused row before
                    // scheduling this one.
                    handlerCategoryNameScroller?.removeCallbacksAndMessages(null)
                } catch (_: Exception) {

                }


                try {
                    // After 1500 ms the name TextView is marked selected; a TextView scrolls
                    // marquee text only while it is selected.
                    handlerCategoryNameScroller?.postDelayed({
                        kotlin.run {
                            holder?.tv_cat_name?.isSelected = true

                        }
                    }, 1500)
                } catch (_: Exception) {

                }


            } else {
                // On focus loss the name stops scrolling and any pending start is dropped, so it
                // cannot fire after focus has moved away.
                holder?.tv_cat_name?.isSelected = false

                try {
                    handlerCategoryNameScroller?.removeCallbacksAndMessages(null)
                } catch (_: Exception) {

                }


            }
        }
    }



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The "player" list type inflates the multiscreen row layout and any other value inflates
        // the default one; both must contain the four ids that ViewHolder looks up.
        val view: View? = if (listViewType == "player"){
            LayoutInflater.from(parent.context).inflate(R.layout.layout_live_categories_adapter_multiscreen, parent, false)
        }else {
            LayoutInflater.from(parent.context).inflate(R.layout.live_categories_adapter, parent, false)
        }
        return ViewHolder(view)
    }
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        //adult restriction variables
        var cat_active = "false"



        // Only in DashboardTVActivity is the row's id scanned linearly against the adult id list;
        // a match shows the lock and sets cat_active, which the click listener below captures.
        // Elsewhere the lock visibility is left as it is.
        try {
            if(context is DashboardTVActivity) {
                if (AppConst.adultCategoryIDList.isNotEmpty()) {
                    var cat_blocked_status = ""
                    for(i in AppConst.adultCategoryIDList.indices){
                        if(AppConst.adultCategoryIDList[i]?.categoryID.equals(filteredData[position].liveStreamCategoryID)){
                            cat_blocked_status = "block"
                            break
                        }
                    }

                    if (cat_blocked_status == "block") {
                        cat_active = "true"
                        holder.lockIcon?.visibility = View.VISIBLE
                    } else {
                        cat_active = "false"
                        holder.lockIcon?.visibility = View.GONE
                    }
                } else {
                    cat_active = "false"
                    holder.lockIcon?.visibility = View.GONE
                }
            }
        }catch (_: Exception){

        }

        try {

            val catName = filteredData[position].liveStreamCategoryName
            // An empty or null name leaves whatever text a recycled holder already shows.
            if (!catName.isNullOrEmpty()) {
                holder.tv_cat_name?.text = catName
            }


            // Favourites row: Firebase mode shows the in-memory list size, and local mode queries
            // the database asynchronously; any other mode leaves the text unchanged.
            if (filteredData[position].liveStreamCategoryID.equals("-1")) {
                if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                    holder.tv_cat_count?.text = AppConst.liveFavouritesList.size.toString()
                } else if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {
                    fetchFavoritesFromLocalDB(holder)
                }
            } else if (filteredData[position].liveStreamCategoryID != "-6") {
                // Ordinary rows show the stored counter with a trailing space, e.g. a counter of
                // 42 becomes "42 ".
                val catCount = filteredData[position].liveStreamCounter.toString()
                if (!catCount.isNullOrEmpty() && catCount.isNotEmpty() && (filteredData[position].liveStreamCategoryID != "-6" || filteredData[position].liveStreamCategoryID != "-1")) {
                    holder.tv_cat_count?.text = "$catCount "
                }
            } else {
                // Recent row ("-6"): the same Firebase/local split, using the recent list or the
                // recently-watched count.
                if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                    holder.tv_cat_count?.text = AppConst.liveRecentList.size.toString()
                } else if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {
                    fetchRecentChannelsFromLocalDB(holder)
                }
            }


            // The listener captures this bind's position and cat_active, so it acts on the row as
            // it was when it was last bound.
            holder.containerLiveCategory?.setOnClickListener {


                // These are stored before branching so that onSubmitButtonPressed can load the
                // same row once the password dialog is confirmed.
                currentlySelectedHolder = holder
                currentlySelectedPosition = position

                try {
                    // Clicking the category that is already loaded does nothing; otherwise a
                    // locked row asks for a password and an unlocked row loads at once.
                    if (cat_active == "true") {
                        if (context is DashboardTVActivity) {
                            if((context.selectedLiveCategoryID != filteredData[position].liveStreamCategoryID )){
                                showPasswordDialog()
                            }
                        }
                    } else {
                        if (context is DashboardTVActivity) {
                            if((context.selectedLiveCategoryID != filteredData[position].liveStreamCategoryID )){
                                loadCategory(currentlySelectedHolder,currentlySelectedPosition)
                            }
                        }
                    }
                } catch (e: Exception) {
                }
            }
            // The matching row is highlighted in white and its id is written back to the activity;
            // every other row is reset to the themed colour and default selector, which undoes any
            // highlight left on a recycled holder.
            if (selected_cat_id.equals(
                    filteredData[position].liveStreamCategoryID
                )
            ) {
                if(context is DashboardTVActivity){
                    context.selectedCategoryID = selected_cat_id!!
                }

                holder.containerLiveCategory?.setBackgroundResource(R.drawable.selector_live_selected_item)
                holder.tv_cat_name?.setTextColor(ResourcesCompat.getColor(context!!.resources, R.color.white, null))
                holder.tv_cat_count?.setTextColor(ResourcesCompat.getColor(context!!.resources, R.color.white, null))
            } else {
                val color = Common.getColorAccordingToTheme(context, R.attr.default_text_color)
                holder.containerLiveCategory?.setBackgroundResource(R.drawable.selector_categories_items)
                holder.tv_cat_name?.setTextColor(color)
                holder.tv_cat_count?.setTextColor(color)
            }



            // A fresh focus listener is attached on every bind so that the captured holder and
            // position match the current binding.
            holder.containerLiveCategory?.onFocusChangeListener = OnFocusChangeAccountListener(holder, position)
        } catch (e: Exception) {

        }
    }

    override fun getItemCount(): Int {
        return filteredData.size
    }

    /**
     * Parses the category id as a Long, e.g. "-1" gives -1 and a null id gives 0; a non-numeric id
     * or a bad position throws, is caught and yields 0.
     */
    override fun getItemId(position: Int): Long {

        try {
            return if (filteredData.isNotEmpty()) {
                filteredData[position].liveStreamCategoryID?.toLong() ?: 0L
            } else
                0L
        } catch (ignored: Exception) {

        }

        return 0L
    }

    @SuppressLint("NotifyDataSetChanged")
    fun loadAllCategories() {
        // Drops any active filter by copying the full list back and rebinding every row.
        try {
            this.filteredData.clear()
            this.filteredData.addAll(allLiveCategories)

            notifyDataSetChanged()

        } catch (ignored: Exception) {

        }
    }

    /**
     * Cancelling leaves the remembered click target as it is, and nothing is loaded.
     */
    override fun onCancelButtonPressed() {
    }

    override fun onSubmitButtonPressed() {
        loadCategory(currentlySelectedHolder, currentlySelectedPosition)
    }

    /**
     * Sets the selected id, highlights the clicked holder right away and asks the activity to load
     * that category. The full rebind afterwards repaints every row from selected_cat_id, so the
     * previously highlighted row reverts.
     */
    private fun loadCategory(holder: ViewHolder?, position: Int) {
        if (context is DashboardTVActivity) {
            selected_cat_id = filteredData[position].liveStreamCategoryID
            holder?.containerLiveCategory?.setBackgroundResource(R.drawable.selector_live_selected_item)
            holder?.tv_cat_name?.setTextColor(ResourcesCompat.getColor(
                context.getResources(),
                R.color.white,
                null
            ))
            holder?.tv_cat_count?.setTextColor(ResourcesCompat.getColor(
                context.getResources(),
                R.color.white,
                null
            ))
            context.loadLiveCategoryData(
                filteredData[position].liveStreamCategoryID!!
            )
            notifyDataSetChanged()
        }
    }

    private fun showPasswordDialog() {
        if (context is DashboardTVActivity) {
            // Passes this adapter as the keyboard callback, so the dialog's submit and cancel come
            // back to the two overrides above.
            Common.showPasswordDialog(context, this, lifecycleScope)
        }
    }

    /**
     * Each of the four lookups uses !!, so a row layout lacking any of these ids fails when the
     * holder is created.
     */
    class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
        var tv_cat_name: TextView? = null
        var tv_cat_count: TextView? = null
        var containerLiveCategory: ConstraintLayout? = null
        var lockIcon: ImageView? = null

        init {
            tv_cat_name = itemView!!.findViewById<TextView>(R.id.tv_category_name)!!
            tv_cat_count = itemView.findViewById<TextView>(R.id.tv_category_count)!!
            containerLiveCategory = itemView.findViewById<ConstraintLayout>(R.id.cl_live_category)!!
            lockIcon = itemView.findViewById<ImageView>(R.id.iv_lock_icon)!!
        }
    }

    override fun getFilter(): Filter {
        return mFilter
    }

    inner class ItemFilter : Filter() {
        /**
         * Filter runs this method off the main thread. The query and the names are lowercased with
         * Locale.ROOT for a substring match; e.g. "NEWS" becomes "news" and keeps "World News". An
         * empty query keeps every category.
         */
        override fun performFiltering(filterQuery: CharSequence): Filter.FilterResults {

            val query = filterQuery.toString().lowercase(Locale.ROOT)
            val results = Filter.FilterResults()

            val allCategories = allLiveCategories
            // Sized to the full list, which is the most it can hold.
            val filteredArrayList = ArrayList<LiveStreamCategoryIdDBModel>(allCategories.size)

            for (i in allCategories.indices) {
                val category = allCategories[i]

                if (category.liveStreamCategoryName!!
                        .lowercase(Locale.ROOT).contains(query) || category.liveStreamCategoryName!!
                        .contains(query)
                ) {
                    filteredArrayList.add(category)
                }

            }

            results.values = filteredArrayList
            results.count = filteredArrayList.size
            return results
        }

        @SuppressLint("NotifyDataSetChanged")
        override fun publishResults(
            filterQuery: CharSequence,
            filterResults: Filter.FilterResults
        ) {
            try {
                filteredData.clear()

                filteredData.addAll(filterResults.values as ArrayList<LiveStreamCategoryIdDBModel>)

                notifyDataSetChanged()

                if (filteredData.size == 0) {
                    if (context is DashboardTVActivity) {
                        context.noCategoryFound()
                    }
                } else {
                    if (context is DashboardTVActivity) {
                        context.hideNoCategoryFound()
                    }

                }
            } catch (ignored: Exception) {

            }
        }

    }

    @SuppressLint("NotifyDataSetChanged")
    fun addFavoritesInAdapter(favoriteList: ArrayList<LiveStreamsDBModel>) {
        try {

            if (filteredData.isNotEmpty()){
                if (filteredData[1].liveStreamCategoryID == "-1"){
                    filteredData[1].liveStreamCounter = favoriteList.size
                }

                notifyItemChanged(1)
            }



        } catch (e: Exception) {

        }

    }

    @SuppressLint("NotifyDataSetChanged")
    fun addRecentInAdapter(recentList: ArrayList<LiveStreamsDBModel>) {
        try {

            if (filteredData.isNotEmpty()){
                if (filteredData[2].liveStreamCategoryID == "-6"){
                    filteredData[2].liveStreamCounter = recentList.size
                }

                notifyItemChanged(2)
            }

        } catch (e: Exception) {

        }

    }


    /**
     * Resets the favourites row counter to 0 under the same position-1 and "-1" checks, then
     * rebinds position 1.
     */
    fun allFavoritesRemoved() {
        try {

            if (filteredData.isNotEmpty()){
                if (filteredData[1].liveStreamCategoryID == "-1"){
                    filteredData[1].liveStreamCounter = 0
                }

                notifyItemChanged(1)
            }


        } catch (e: Exception) {

        }
    }

    /**
     * Resets the recent row counter to 0 under the same position-2 and "-6" checks, then rebinds
     * position 2.
     */
    fun allRecentChannelsRemoved() {
        try {
            if (filteredData.isNotEmpty()){
                if (filteredData[2].liveStreamCategoryID == "-6"){
                    filteredData[2].liveStreamCounter = 0
                }
                notifyItemChanged(2)
            }

        } catch (e: Exception) {

        }
    }


    //=============Counting number of favorites from the local database and showing it in the adapter
    private fun fetchFavoritesFromLocalDB(holder: ViewHolder?) {
        // Starts on the main thread and hides the count while the user's live favourite count is
        // read on the IO dispatcher. If the handler is null or the query throws, favCount stays 0,
        // so the row then shows "0".
        lifecycleScope.launch(Dispatchers.Main) {
            var favCount = 0
            try {
                holder?.tv_cat_count?.visibility = View.GONE
            } catch (_: java.lang.Exception) {

            }

            withContext(Dispatchers.IO) {
                try {

                    if (liveStreamDBHandler != null) {
                        val favouriteCount = liveStreamDBHandler!!.getFavouriteCount(
                            "live",
                            Common.getUserID(context!!)
                        )
                        favCount = favouriteCount
                    }


                } catch (_: java.lang.Exception) {

                }

            }

            try {

                // A result of 5, for example, is shown as "5"; the count is made visible again
                // even when the holder now shows another category.
                if (favCount >= 0) {
                    // A holder rebound to another category meanwhile keeps that category's count.
                    if (filteredData.getOrNull(holder?.bindingAdapterPosition ?: -1)?.liveStreamCategoryID == "-1")
                        holder?.tv_cat_count?.text = favCount.toString()
                    holder?.tv_cat_count?.visibility = View.VISIBLE
                }

            } catch (_: java.lang.Exception) {

            }

        }

    }

    private fun fetchRecentChannelsFromLocalDB(holder: ViewHolder?) {
        // Same flow as the favourites fetch, using the recently-watched count; a null handler
        // makes the !! throw, which is caught, leaving 0.
        lifecycleScope.launch(Dispatchers.Main) {
            var recentCount = 0
            try {
                holder?.tv_cat_count?.visibility = View.GONE
            } catch (_: java.lang.Exception) {

            }

            withContext(Dispatchers.IO) {
                try {
                    val recentlyWatchedCount = liveStreamDBHandler?.liveRecentlyWatchedCount()
                    recentCount = recentlyWatchedCount!!


                } catch (_: java.lang.Exception) {

                }

            }

            try {

                if (recentCount >= 0) {
                    // A holder rebound to another category meanwhile keeps that category's count.
                    if (filteredData.getOrNull(holder?.bindingAdapterPosition ?: -1)?.liveStreamCategoryID == "-6")
                        holder?.tv_cat_count?.text = recentCount.toString()
                    holder?.tv_cat_count?.visibility = View.VISIBLE
                }

            } catch (_: java.lang.Exception) {

            }

        }

    }
}
