/*
 * Shows live-stream categories as rows in a RecyclerView, marks adult categories with a lock, and
 * hands a clicked category to whichever of four screens hosts the list. Binding works out the lock
 * state and the count for each row. The row whose category ID is "-1" takes its count from
 * favourites, either from an in-memory list or from an asynchronous database query. A click on a
 * locked row first opens a password dialog through Common. That dialog calls back into this
 * adapter's keyboard-callback methods, which reuse the row stored at click time. A focus listener
 * recolours each row's text and arrow while it has focus.
 */
package com.lorvira.sunsetiptvbox.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.RecyclerView
import com.lorvira.sunsetiptvbox.R
import com.lorvira.sunsetiptvbox.activity.CatchUpActivity
import com.lorvira.sunsetiptvbox.activity.MultiScreenIJKActivity
import com.lorvira.sunsetiptvbox.activity.TVGuideActivity
import com.lorvira.sunsetiptvbox.activity.TVGuideCategoriesActivity
import com.lorvira.sunsetiptvbox.callback.CustomKeyboardCallbackListener
import com.lorvira.sunsetiptvbox.model.LiveStreamCategoryIdDBModel
import com.lorvira.sunsetiptvbox.utils.AppConst
import com.lorvira.sunsetiptvbox.utils.Common
import java.util.ArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The adapter keeps a reference to filteredData rather than a copy, so changes the caller makes to
 * that list show up after the next notify call.
 */
class MultiPlayerCategoriesAdapter(
    private val context: Context?,
    private val filteredData: ArrayList<LiveStreamCategoryIdDBModel>,
    private val loginSharedPreferences: SharedPreferences?,
    private val lifecycleScope: LifecycleCoroutineScope,
) : RecyclerView.Adapter<MultiPlayerCategoriesAdapter.ViewHolder>(),
    CustomKeyboardCallbackListener {

    /**
     * These hold the last clicked row so that onSubmitButtonPressed, which receives no arguments,
     * can open the same category once the password is accepted; -1 means no row has been clicked
     * yet.
     */
    private var selectedHolder: ViewHolder? = null
    private var selectedPosition: Int = -1

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            var isAdultCategory = "false"
            // Only whether some ID matched matters, because the loop stops at the first match. For
            // example, adult IDs [5, 7] and category 7 give ["unblock", "block"], so the row is
            // locked. An empty list always leaves the row unlocked.
            if (AppConst.adultCategoryIDList.isNotEmpty()) {
                val adultCat = arrayListOf<String>()
                for (adultCategory in AppConst.adultCategoryIDList) {
                    if (adultCategory?.categoryID == filteredData[position].liveStreamCategoryID) {
                        adultCat.add("block")
                        break
                    }
                    adultCat.add("unblock")
                }
                if (adultCat.contains("block")) {
                    isAdultCategory = "true"
                    holder.lockIcon?.visibility = View.VISIBLE
                } else {
                    isAdultCategory = "false"
                    holder.lockIcon?.visibility = View.GONE
                }
            } else {
                isAdultCategory = "false"
                holder.lockIcon?.visibility = View.GONE
            }


            /* Category Name*/
            if (!filteredData[position]?.liveStreamCategoryName.isNullOrEmpty()) {
                holder.tv_cat_name?.text = filteredData[position]?.liveStreamCategoryName
            } else {
                holder.tv_cat_name?.text = ""
            }
            // In Firebase mode the count is the size of the in-memory favourites list. In local
            // mode it comes from the database asynchronously. Any other mode leaves whatever count
            // text the recycled view already showed.
            if (filteredData[position].liveStreamCategoryID == "-1") {
                val storageMode = Common.getAppStoragePreferenceMode(context)
                if (storageMode == AppConst.APP_STORAGE_PREF_MODE_FIREBASE) {
                    val count = AppConst.liveFavouritesList.size.toString()
                    holder.tv_cat_count?.text = count
                } else if (Common.getAppStoragePreferenceMode(context) == AppConst.APP_STORAGE_PREF_MODE_LOCAL) {
                    fetchFavoritesFromLocalDB(holder)
                }
            } else {
                val count = filteredData[position]?.liveStreamCounter.toString()
                holder.tv_cat_count?.text = count
            }

            // The listener captures the position and lock flag from this bind, and it replaces the
            // listener from the row's earlier binding.
            holder.containerLiveCategory?.setOnClickListener {

                // These are set before the dialog opens, because submitting the password reads
                // them later.
                selectedHolder = holder
                selectedPosition = position

                if (isAdultCategory == "true") {
                    if (context != null) {
                        showPasswordDialog()
                    }
                } else {
                    if (context != null) {
                        loadCategory(selectedHolder, selectedPosition)
                    }
                }
            }

            holder.containerLiveCategory?.onFocusChangeListener =
                OnFocusChangeAccountListener(holder)

            // The row is reset to the unfocused look on every bind, so a recycled view does not
            // keep white text left over from a row that had focus.
            val unfocusedTextColor: Int = Common.getColorAccordingToTheme(
                context, R.attr.default_text_color
            )

            holder.containerLiveCategory?.setBackgroundResource(R.drawable.selector_live_categories_multiscreen)
            holder.tv_cat_name?.setTextColor(unfocusedTextColor)
            holder.tv_cat_count?.setTextColor(unfocusedTextColor)

        } catch (e: Exception) {
        }

    }

    /**
     * The adapter passes itself as the keyboard callback, so the dialog's submit and cancel
     * buttons end up in onSubmitButtonPressed and onCancelButtonPressed.
     */
    private fun showPasswordDialog() {
        Common.showPasswordDialog(context, this, lifecycleScope)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(context)
            .inflate(R.layout.layout_live_categories_adapter_multiscreen, parent, false)

        return ViewHolder(view)
    }


    /**
     * The count is hidden while the query runs and shown again only when the result arrives. If
     * the query throws, or no database handler is available, the count is 0.
     */
    private fun fetchFavoritesFromLocalDB(holder: ViewHolder) {
        lifecycleScope.launch(Dispatchers.Main) {
            try {
                holder.tv_cat_count?.visibility = View.GONE
            } catch (_: Exception) {
            }

            // The database read runs on the IO dispatcher and the result is posted back on Main.
            // The coroutine belongs to lifecycleScope, so it is cancelled together with the host's
            // lifecycle.
            val count = withContext(Dispatchers.IO) {
                try {
                    Common.getLiveStreamDBHandler()?.getFavouriteCount("live", Common.getUserID(context!!)) ?: 0
                } catch (_: Exception) {
                    0
                }
            }

            try {
                if (count >= 0) {
                    // A holder rebound to another category meanwhile keeps that category's count.
                    if (filteredData.getOrNull(holder.bindingAdapterPosition)?.liveStreamCategoryID == "-1")
                        holder.tv_cat_count?.text = count.toString()
                    holder.tv_cat_count?.visibility = View.VISIBLE
                }
            } catch (_: Exception) {
            }
        }
    }



    /**
     * The category is sent to the host activity according to its concrete type. CatchUp and both
     * TV guide screens also receive the category name. Any other context ignores the click.
     */
    private fun loadCategory(holder: ViewHolder?, position: Int?) {
        when (context) {
            is MultiScreenIJKActivity -> {
                context.showChannelsPopup(filteredData[position ?: -1].liveStreamCategoryID ?: "")
            }
            is CatchUpActivity -> {
                context.showChannelsPopup(filteredData[position ?: -1].liveStreamCategoryID, filteredData[position ?: -1].liveStreamCategoryName)
            }
            is TVGuideCategoriesActivity -> {
                context.handleCategoryClick(filteredData[position ?: -1].liveStreamCategoryID, filteredData[position ?: -1].liveStreamCategoryName)
            }
            is TVGuideActivity -> {
                context.handleCategoryClick(filteredData[position ?: -1].liveStreamCategoryID, filteredData[position ?: -1].liveStreamCategoryName)
            }
        }
    }

    /**
     * Cancelling leaves selectedHolder and selectedPosition as they are, and the next click
     * overwrites them.
     */
    override fun onCancelButtonPressed() {}

    /**
     * Reached only after the password dialog is submitted, so it opens the locked category that
     * was clicked last.
     */
    override fun onSubmitButtonPressed() {
        loadCategory(selectedHolder, selectedPosition)
    }

    override fun getItemCount(): Int {
        return filteredData.size
    }



    /**
     * The child views are looked up once here, and each bind reuses them. Any of them can be null
     * if the inflated layout lacks that ID.
     */
    inner class ViewHolder(view: View?) : RecyclerView.ViewHolder(view!!) {
        var tv_cat_name: TextView? = null
        var tv_cat_count: TextView? = null
        var containerLiveCategory: ConstraintLayout? = null
        var lockIcon: ImageView? = null
        var ivArrowIcon: ImageView? = null

        init {
            tv_cat_name = itemView.findViewById(R.id.tv_category_name)
            tv_cat_count = itemView.findViewById(R.id.tv_category_count)
            containerLiveCategory = itemView.findViewById(R.id.cl_live_category)
            lockIcon = itemView.findViewById(R.id.iv_lock_icon)
            ivArrowIcon = itemView.findViewById(R.id.iv_arrow_icon_right)
        }
    }

    /**
     * There is one listener per bind, tied to that holder. It is set again on rebind, so it always
     * recolours the views of the row that owns it.
     */
    inner class OnFocusChangeAccountListener(holder: ViewHolder?) :
        View.OnFocusChangeListener {

        private var categoryHolder: ViewHolder? = holder


        @SuppressLint("ResourceType")
        override fun onFocusChange(v: View, hasFocus: Boolean) {

            when {
                hasFocus -> {
                    categoryHolder?.tv_cat_name?.setTextColor(
                        ResourcesCompat.getColor(
                            context!!.resources,
                            R.color.white, null
                        )
                    )
                    categoryHolder?.tv_cat_count?.setTextColor(
                        ResourcesCompat.getColor(
                            context!!.resources,
                            R.color.white, null
                        )
                    )
                    // SRC_IN paints the arrow's visible pixels white and keeps its shape.
                    categoryHolder?.ivArrowIcon?.setColorFilter(
                        ResourcesCompat.getColor(
                            context!!.resources,
                            R.color.white, null
                        ), PorterDuff.Mode.SRC_IN
                    )
                }
                else -> {
                    val unfocusedTextColor: Int = Common.getColorAccordingToTheme(
                        context, R.attr.default_text_color
                    )
                    categoryHolder?.tv_cat_name?.setTextColor(unfocusedTextColor)
                    categoryHolder?.tv_cat_count?.setTextColor(unfocusedTextColor)
                    // Unlike the focused branch, this tint uses the default filter mode.
                    categoryHolder?.ivArrowIcon?.setColorFilter(unfocusedTextColor)
                }
            }
        }
    }

    /**
     * Only the row at adapter position 1 is rebound, which recomputes that row's lock state and
     * count. Exceptions are swallowed, so a list shorter than two rows does not crash the caller.
     */
    fun notifyFavorites() {
        try {
            notifyItemChanged(1)
        } catch (_: Exception) {
        }
    }
}
