/*
 * Shows EPG time-of-day filter options as radio rows, keeping the chosen index on TVGuideActivity
 * rather than in the adapter. Binding checks the row whose position equals that index. A click
 * writes the new index and rebinds every row, so only the chosen row stays checked. A focus
 * listener sets the text and radio tint to white while the row is focused, and to the theme's
 * primary color otherwise.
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
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.lorvira.sunsetiptvbox.R
import com.lorvira.sunsetiptvbox.activity.TVGuideActivity
import com.lorvira.sunsetiptvbox.utils.Common
import com.lorvira.sunsetiptvbox.utils.FilterOption


class EPGDayTimeAdapter(
	private val context: Context,
	private val epgTimeOfDayList: List<FilterOption>?
) : RecyclerView.Adapter<EPGDayTimeAdapter.ViewHolder>() {

	override fun onBindViewHolder(holder: ViewHolder, position: Int) {

		try {
			val displayTitle = epgTimeOfDayList?.get(position)?.displayTitle
			holder.tvName?.text = displayTitle

			try {
				// Hosts other than TVGuideActivity leave the radio in whatever state the recycled
				// view already had.
				if (context is TVGuideActivity) {
					if (context.currentlySelectedEPGTimeOfDayFilterIndex == position) {
						//setting the checkbox as true
						holder.ivCheckbox?.isChecked = true
					} else {
						holder.ivCheckbox?.isChecked = false
					}
				}
			} catch (e: Exception) {

			}

			holder.containerDaysListItem?.setOnClickListener {

				try {
					if (context is TVGuideActivity) {
						context.currentlySelectedEPGTimeOfDayFilterIndex = position
					}
				} catch (e: Exception) {

				}
				// A full rebind unchecks the row that was checked before. Refreshing only this
				// position would leave two radios checked.
				notifyDataSetChanged()
			}

			holder.containerDaysListItem?.let {
				// Each bind sets a new listener tied to this holder, so the focus colors apply to
				// this row's own views.
				it.onFocusChangeListener = OnFocusChangeAccountListener(holder)
			}


		} catch (e: Exception) {


		}
	}

	inner class OnFocusChangeAccountListener(private val holder: ViewHolder?) :
		View.OnFocusChangeListener {
		override fun onFocusChange(v: View, hasFocus: Boolean) {

			if (hasFocus) {

				holder?.tvName?.setTextColor(
					ResourcesCompat.getColor(
						context.resources,
						R.color.white,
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

				// Reads colorPrimary from the context's theme, so unfocused rows follow the active
				// theme.
				val colorPrimary: Int = Common.getColorAccordingToTheme(context, com.google.android.material.R.attr.colorPrimary)
				holder?.tvName?.setTextColor(colorPrimary)
				holder?.ivCheckbox?.buttonTintList = ColorStateList.valueOf(colorPrimary)
			}
		}

	}

	override fun onCreateViewHolder(parent: ViewGroup, type: Int): ViewHolder {
		return ViewHolder(
			LayoutInflater.from(context)
				.inflate(R.layout.epg_days_adapter_layout, parent, false)
		)
	}

	override fun getItemCount(): Int {
		// A null list gives zero rows, so onBindViewHolder is never called for it.
		return epgTimeOfDayList?.size ?: 0
	}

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
}
