/*
 * Shows the guide's day filter options as a single-choice list of rows, each with a label and a
 * radio button. The selected row is not stored here: it is read from and written to
 * TVGuideActivity's currentlySelectedEPGDaysFilterIndex. A click stores the row's position there
 * and then rebinds every row, so only the new row is checked. A focus listener on each row
 * switches its text and radio tint between white and the theme's default text color.
 */
package com.lorvira.sunsetiptvbox.adapter

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.lorvira.sunsetiptvbox.R
import com.lorvira.sunsetiptvbox.activity.TVGuideActivity
import com.lorvira.sunsetiptvbox.utils.Common
import com.lorvira.sunsetiptvbox.utils.FilterOption

import androidx.core.content.res.ResourcesCompat

/**
 * A null list is treated as an empty one, so no rows are shown.
 */
class EPGDaysAdapter(private val context: Context, private val epgDaysList: List<FilterOption>?) :
    RecyclerView.Adapter<EPGDaysAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.epg_days_adapter_layout, parent, false)
        return ViewHolder(view)
    }

    /*******************************************************************************
     * Lifecycle of RecyclerView
     ********************************************************************************/

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            val displayTitle: String? = epgDaysList?.get(position)?.displayTitle
            holder.tvName?.text = displayTitle

            try {
                if (context is TVGuideActivity) {
                    // Single choice comes from comparing each row with one shared index: with
                    // index 2 and five rows, only row 2 is checked and rows 0, 1, 3 and 4 are
                    // unchecked.
                    when (context.currentlySelectedEPGDaysFilterIndex) {
                        position -> {
                            holder.ivCheckbox?.isChecked = true
                        }
                        else -> {
                            holder.ivCheckbox?.isChecked = false
                        }
                    }
                }
            } catch (ex: Exception) {
            }

            // The click stores the position this row was bound with.
            holder.containerDaysListItem?.setOnClickListener {
                try {
                    if (context is TVGuideActivity) {
                        context.currentlySelectedEPGDaysFilterIndex =
                            position
                    }
                } catch (ex: Exception) {
                }
                // A full rebind is needed because the previously checked row must also be redrawn
                // to clear its radio.
                notifyDataSetChanged()
            }

            // A new listener is set on each bind, replacing the one left on a recycled holder.
            holder.containerDaysListItem?.setOnFocusChangeListener(
                OnFocusChangeAccountListener(
                    holder
                )
            )
        } catch (ex: Exception) {
        }
    }

    override fun getItemCount(): Int {
        return epgDaysList?.size ?: 0
    }

    /**
     * Views are looked up once per holder, and the fields stay null if the layout lacks an id.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvName: TextView? = null
        var ivCheckbox: RadioButton? = null
        var containerDaysListItem: ConstraintLayout? = null

        init {

            tvName = itemView.findViewById(R.id.tv_name)
            ivCheckbox = itemView.findViewById(R.id.iv_checkbox)
            containerDaysListItem = itemView.findViewById(R.id.cl_days_list)
        }
    }

    inner class OnFocusChangeAccountListener(
        private val holder: ViewHolder?
    ) :
        View.OnFocusChangeListener {
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            if (hasFocus) {
                holder?.tvName?.setTextColor(
                    ResourcesCompat.getColor(
                        context.resources, R.color.white,
                        null
                    )
                )
                holder?.ivCheckbox?.buttonTintList = ColorStateList.valueOf(
                    ResourcesCompat.getColor(
                        context.resources,
                        R.color.white,
                        null
                    )
                )
            } else {
                // When focus leaves, the color comes from the theme attribute through Common, not
                // from a fixed resource.
                val clr = Common.getColorAccordingToTheme(context, R.attr.default_text_color)
                holder?.tvName?.setTextColor(clr)
                holder?.ivCheckbox?.buttonTintList = ColorStateList.valueOf(clr)
            }
        }
    }

}
