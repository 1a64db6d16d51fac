/*
 * Lists the guide's settings sub-options, each row with a title and an icon, inside
 * SettingsActivity. Moving focus onto a row, not clicking it, drives navigation. The focus
 * listener turns the row white, passes the row's name to the activity as the third-pane title, and
 * swaps the fragment in fl_third_container_fragments based on the row's fragmentNames string. When
 * focus leaves, the row takes the theme's default text color again. The context must be a
 * SettingsActivity for any of the focus handling to take effect.
 */
package com.lorvira.sunsetiptvbox.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.lorvira.sunsetiptvbox.R
import com.lorvira.sunsetiptvbox.activity.SettingsActivity
import com.lorvira.sunsetiptvbox.fragment.EPGDaysFragment
import com.lorvira.sunsetiptvbox.fragment.EPGSourceFragment
import com.lorvira.sunsetiptvbox.fragment.EPGTimelineFragment
import com.lorvira.sunsetiptvbox.fragment.EmptyFragment
import com.lorvira.sunsetiptvbox.model.SettingsSubOptionsModel
import com.lorvira.sunsetiptvbox.utils.Common

import androidx.core.content.res.ResourcesCompat

import java.util.ArrayList

/**
 * A null list yields zero rows.
 */
class EPGSettingsAdapter(private val context: Context, private val itemsList: ArrayList<SettingsSubOptionsModel>?) :
    RecyclerView.Adapter<EPGSettingsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Inflating with the parent's context gives the row the RecyclerView's theme.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.settings_adapter_sub_items, parent, false)
        return ViewHolder(view)
    }

    /*******************************************************************************
     * Lifecycle of RecyclerView
     ********************************************************************************/

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            // The subtitle is always hidden for these rows, so only the title and icon are shown.
            holder.tvSettingsSubTitle?.visibility = View.GONE
            val settingsName: String? = itemsList?.get(position)?.settingsName
            holder.tvSettingsTitle?.text = settingsName
            // The !! throws if the list or the icon is null. The outer catch absorbs it, so the
            // focus listener below is not set for that row, and a recycled holder keeps its old
            // one.
            holder.ivSettings?.setImageResource((itemsList?.get(position)?.settingsIcons)!!)
            // The position is stored in the listener so the focus handler can look up this row's
            // model and fragment name.
            holder.llContainer?.onFocusChangeListener = OnFocusChangeAccountListener(holder, position)

        } catch (ex: Exception) {
        }
    }

    override fun getItemCount(): Int {
        return itemsList?.size ?: 0
    }

    /**
     * Views are resolved once per holder, and each field stays null if its id is missing from the
     * layout.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivSettings: ImageView? = null
        var tvSettingsTitle: TextView? = null
        var tvSettingsSubTitle: TextView? = null
        var ivArrowRight: ImageView? = null
        var llContainer: ConstraintLayout? = null

        init {

            ivSettings = itemView.findViewById(R.id.iv_settings)
            ivArrowRight = itemView.findViewById(R.id.iv_arrow_right)
            tvSettingsTitle = itemView.findViewById(R.id.tv_settings_title)
            tvSettingsSubTitle = itemView.findViewById(R.id.tv_settings_subtitle)
            llContainer = itemView.findViewById(R.id.ll_container)
        }
    }

    inner class OnFocusChangeAccountListener(
        private val holder: ViewHolder?,
        var position: Int
    ) :
        View.OnFocusChangeListener {
        @SuppressLint("ResourceType")
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            if (hasFocus) {
                // The cast comes first: if the context is not a SettingsActivity, the exception is
                // caught and neither the recoloring nor the fragment swap runs. When the cast
                // succeeds, it smart-casts the context for the supportFragmentManager calls below.
                try {
                    (context as SettingsActivity).updateThirdFragmentTitle(itemsList?.get(position)?.settingsName)
                    // SRC_IN draws white wherever the icon is opaque, keeping its shape but
                    // dropping its own colors.
                    holder?.ivSettings?.setColorFilter(
                        ResourcesCompat.getColor(
                            context.resources,
                            R.color.white,
                            null
                        ), PorterDuff.Mode.SRC_IN
                    )
                    holder?.ivArrowRight?.setColorFilter(
                        ResourcesCompat.getColor(
                            context.resources,
                            R.color.white,
                            null
                        ), PorterDuff.Mode.SRC_IN
                    )
                    holder?.tvSettingsTitle?.setTextColor(
                        ResourcesCompat.getColor(
                            context.resources,
                            R.color.white,
                            null
                        )
                    )
                    holder?.tvSettingsSubTitle?.setTextColor(
                        ResourcesCompat.getColor(
                            context.resources,
                            R.color.white,
                            null
                        )
                    )


                    // Each known name maps to one fragment class. The type check skips the replace
                    // when that fragment is already shown, so focus moving back to the same row
                    // does not rebuild the pane or replay the fade.
                    if (itemsList?.get(position)?.fragmentNames == "fragment_epg_source") {
                        if (context.supportFragmentManager.findFragmentById(
                                R.id.fl_third_container_fragments
                            ) !is EPGSourceFragment
                        ) {
                            val fragment = EPGSourceFragment()
                            val transaction =
                                context.supportFragmentManager.beginTransaction()
                            transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                            transaction.replace(R.id.fl_third_container_fragments, fragment)
                                .commit()
                        }
                    } else if (itemsList?.get(position)?.fragmentNames == "fragment_epg_days") {
                        if (context.supportFragmentManager.findFragmentById(
                                R.id.fl_third_container_fragments
                            ) !is EPGDaysFragment
                        ) {
                            val fragment = EPGDaysFragment()
                            val transaction =
                                context.supportFragmentManager.beginTransaction()
                            transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                            transaction.replace(R.id.fl_third_container_fragments, fragment)
                                .commit()
                        }
                    } else if (itemsList?.get(position)?.fragmentNames == "fragment_epg_timeline") {
                        if (context.supportFragmentManager.findFragmentById(
                                R.id.fl_third_container_fragments
                            ) !is EPGTimelineFragment
                        ) {
                            val fragment = EPGTimelineFragment()
                            val transaction =
                                context.supportFragmentManager.beginTransaction()
                            transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                            transaction.replace(R.id.fl_third_container_fragments, fragment)
                                .commit()
                        }
                    } else {
                        // A name matching none of the strings, including null, falls back to
                        // EmptyFragment. There is no type check here, so an already shown
                        // EmptyFragment is replaced again on each focus.
                        val fragment = EmptyFragment()
                        val transaction = context.supportFragmentManager.beginTransaction()
                        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                        transaction.replace(R.id.fl_third_container_fragments, fragment)
                            .commit()
                    }
                } catch (ex: Exception) {
                }

            } else {
                // The unfocused color is resolved from the theme attribute through Common on every
                // focus loss.
                val clr = Common.getColorAccordingToTheme(context, R.attr.default_text_color)
                holder?.tvSettingsTitle?.setTextColor(clr)
                holder?.tvSettingsSubTitle?.setTextColor(clr)
                // The one-argument setColorFilter uses SRC_ATOP, unlike the SRC_IN used when
                // focused.
                holder?.ivSettings?.setColorFilter(clr)
                holder?.ivArrowRight?.setColorFilter(clr)
            }
        }
    }

}
