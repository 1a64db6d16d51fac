/*
 * Shows one row per category name and writes the position of any row that gains focus into
 * AppConst.CURRENT_LIVE_CATEGORY_INDEX, a static value other code can read. Each bind attaches a
 * new focus listener that holds that row's position. Each holder gets its click listener once, at
 * creation, and reads its position only when clicked. When the context is a DashboardTVActivity, a
 * click looks up the name at that position and falls back to the first entry if the lookup throws.
 */
package com.lorvira.sunsetiptvbox.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.lorvira.sunsetiptvbox.R
import com.lorvira.sunsetiptvbox.activity.DashboardTVActivity
import com.lorvira.sunsetiptvbox.model.CategoriesModel
import com.lorvira.sunsetiptvbox.utils.AppConst

import java.util.ArrayList

class CategoriesAdapter(
    context: Context,
    categories: ArrayList<CategoriesModel>
) :
    RecyclerView.Adapter<CategoriesAdapter.ViewHolder>() {
    private var CategoriesModels: ArrayList<CategoriesModel>
    private val context: Context
    private val handler = Handler()
    private var mRecyclerView: RecyclerView? = null

    init {
        // The field ends up holding the caller's list itself rather than a copy, so any later
        // changes the caller makes to it are what the adapter shows.
        CategoriesModels = ArrayList()
        CategoriesModels = categories
        this.context = context
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvCategoryName: TextView
        var clCategoriesAdapter: ConstraintLayout

        init {
            tvCategoryName = itemView.findViewById(R.id.tv_category_name)
            clCategoriesAdapter = itemView.findViewById(R.id.cl_live_category)
        }
    }

    /**
     * The position is fixed when the listener is built at bind time, and it is the value written
     * on focus.
     */
    inner class OnFocusChangeAccountListener(holder: ViewHolder?, private val position: Int) :
        View.OnFocusChangeListener {
        private fun performScaleXAnimation(b: Float) {
        }

        private fun performScaleYAnimation(b: Float) {
        }

        @SuppressLint("ResourceType")
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            if (hasFocus) {
                // Only gaining focus writes the index; losing focus leaves the last value in
                // place.
                AppConst.CURRENT_LIVE_CATEGORY_INDEX = position
            }
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val categoryName: String? = CategoriesModels[position].categoryName

        holder.tvCategoryName.text = categoryName
        // Rebuilt on each bind so the stored position matches the item this holder now shows.
        holder.clCategoriesAdapter.onFocusChangeListener =
            OnFocusChangeAccountListener(holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.live_categories_adapter, parent, false)
        val viewHolder = ViewHolder(view)

        viewHolder.clCategoriesAdapter.setOnClickListener {
            if (context is DashboardTVActivity) {
                // bindingAdapterPosition is -1 when the holder isn't bound; ArrayList indexing
                // then throws and the catch reads entry 0, which itself throws if the list is
                // empty.
                val selectedPosition = viewHolder.bindingAdapterPosition
                try {
                    CategoriesModels[selectedPosition].categoryName
                } catch (e: Exception) {
                    CategoriesModels[0].categoryName
                }
            }
        }
        return viewHolder
    }

    override fun getItemCount(): Int {
        return CategoriesModels.size
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Keeps a reference to the RecyclerView this adapter has been attached to.
        mRecyclerView = recyclerView
    }
}
