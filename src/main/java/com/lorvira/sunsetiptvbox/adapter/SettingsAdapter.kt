/*
 * Shows the settings menu as a list of rows, each with a name and an icon, and lets the focused
 * row decide which settings page appears beside the list. Binding gives every row a focus listener
 * that stores that row's position. When a row gains focus, the listener sets the screen title and
 * turns the row white. It then reads the row's fragmentNames key, puts the matching fragment into
 * fl_second_container_fragments and usually empties fl_third_container_fragments. It also tells
 * SettingsActivity whether moving right should be allowed, and when the row loses focus its colors
 * go back to the theme color.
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
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.lorvira.sunsetiptvbox.R
import com.lorvira.sunsetiptvbox.activity.SettingsActivity
import com.lorvira.sunsetiptvbox.fragment.AboutFragment
import com.lorvira.sunsetiptvbox.fragment.EPGSettingsFragment
import com.lorvira.sunsetiptvbox.fragment.EmptyFragment
import com.lorvira.sunsetiptvbox.fragment.GeneralSettingsFragment
import com.lorvira.sunsetiptvbox.fragment.ParentalControlFragment
import com.lorvira.sunsetiptvbox.fragment.PlayerSettingsFragment
import com.lorvira.sunsetiptvbox.fragment.SpeedTestFragment
import com.lorvira.sunsetiptvbox.fragment.SwitchThemeFragment
import com.lorvira.sunsetiptvbox.model.SettingsModel
import com.lorvira.sunsetiptvbox.utils.Common

/**
 * The context must be the hosting SettingsActivity, because the focus listener casts it to call
 * the activity's methods and reach its fragment manager. Each SettingsModel supplies the row
 * label, a drawable resource id, and a fragmentNames key that picks the page to show.
 */
class SettingsAdapter(
    private val context: Context,
    private val settingsData: ArrayList<SettingsModel>?
) : RecyclerView.Adapter<SettingsAdapter.ViewHolder>() {

    /**
     * Reads the label and icon for this position and attaches a fresh focus listener. Recycled
     * holders therefore always react for the item they currently show, not the one they were first
     * bound to.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val text = settingsData?.get(position)?.settingsName
        val icon = settingsData?.get(position)?.settingsIcons

        holder.tvSettingsName.text = text
        // settingsIcons must be non-null, because the !! throws NullPointerException otherwise. A
        // null settingsData also ends here, since both lookups above then give null.
        holder.ivSettings.setImageResource(icon!!)

        // Replaces any listener left from an earlier bind of this recycled holder, so only the
        // current position's listener is active.
        holder.llContainer.onFocusChangeListener =
            OnFocusChangeAccountListener(holder, position)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Passes attachToRoot as false because RecyclerView attaches the row itself; the parent is
        // only used to resolve layout params.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.settings_adapter, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        // settingsData must be non-null here: with a null list, `?.size` yields null and the !!
        // throws. An empty list simply gives zero rows.
        return settingsData?.size!!
    }

    /**
     * Looks up the row's child views once per inflated row and keeps them for every later bind of
     * that holder.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivSettings: ImageView = itemView.findViewById(R.id.iv_settings)
        var ivArrowRight: ImageView = itemView.findViewById(R.id.iv_arrow_right)
        var tvSettingsName: TextView = itemView.findViewById(R.id.tv_settings_name)
        var llContainer: ConstraintLayout = itemView.findViewById(R.id.ll_container)

    }

    /**
     * Holds the holder and the position captured at bind time, and uses both to recolor the row
     * and look up its SettingsModel when focus changes.
     */
    inner class OnFocusChangeAccountListener(
        private val holder: ViewHolder?,
        var position: Int
    ) :
        View.OnFocusChangeListener {

        @SuppressLint("ResourceType")
        override fun onFocusChange(view: View, hasFocus: Boolean) {
            // Only focus gain switches pages; focus loss only restores the default colors in the
            // else branch below.
            if (hasFocus) {
                // Everything on focus gain sits in one try. An exception at any step, such as a
                // failed SettingsActivity cast, skips the steps after it and is dropped without
                // any further handling.
                try {
                    (context as SettingsActivity).changeTitleOfFragment(settingsData?.get(position)?.settingsName)
                    // SRC_IN paints white over the icon's own colors but keeps its alpha shape, so
                    // the icon stays visible as a white silhouette.
                    holder?.ivSettings?.setColorFilter(
                        ResourcesCompat.getColor(
                            (context as SettingsActivity).resources,
                            R.color.white,
                            null
                        ),
                        PorterDuff.Mode.SRC_IN
                    )

                    holder?.ivArrowRight?.setColorFilter(
                        ResourcesCompat.getColor(
                            (context as SettingsActivity).resources,
                            R.color.white,
                            null
                        ),
                        PorterDuff.Mode.SRC_IN
                    )
                    holder?.tvSettingsName?.setTextColor(
                        ResourcesCompat.getColor(
                            (context as SettingsActivity).resources,
                            R.color.white,
                            null
                        )
                    )

                    // The branches compare the key with fixed strings in order, and the first
                    // match wins. General and player settings allow navigating right and leave the
                    // third container alone. EPG also allows it but clears the third container.
                    // Parental control, about, speed test and theme, plus any unknown key, forbid
                    // it and clear the third container.
                    if (settingsData?.get(position)?.fragmentNames == "fragment_general_settings") {

                        (context as SettingsActivity).setShouldNavigateToRight(true)
                        // Skips the replace when the second container already holds this fragment
                        // type. Refocusing the same row, for example after coming back from the
                        // page, keeps the existing fragment and its state instead of rebuilding
                        // it.
                        if ((context as SettingsActivity).supportFragmentManager.findFragmentById(R.id.fl_second_container_fragments) is GeneralSettingsFragment) {
                        } else {

                            val generalSettingsFragment = GeneralSettingsFragment()

                            (context as SettingsActivity).supportFragmentManager.beginTransaction()
                                .apply {
                                    // The fade_in and fade_out animations apply to the entering
                                    // and leaving fragment of this replace.
                                    setCustomAnimations(
                                        R.anim.fade_in,
                                        R.anim.fade_out
                                    )
                                    replace(R.id.fl_second_container_fragments, generalSettingsFragment)
                                }
                                .commit()
                        }
                    } else if (settingsData?.get(position)?.fragmentNames == "fragment_epg") {

                        // The current fragment is read before the transactions below are
                        // committed. The type check at the end of this branch therefore sees the
                        // page that was showing when focus arrived.
                        val fMContainer = (context as SettingsActivity).supportFragmentManager.findFragmentById(
                            R.id.fl_second_container_fragments
                        )
                        (context as SettingsActivity).setShouldNavigateToRight(true)

                        //delete fragment from fl_third_container_fragments
                        val fragment = EmptyFragment()
                        (context as SettingsActivity).supportFragmentManager.beginTransaction()
                            .apply {
                                setCustomAnimations(
                                    R.anim.fade_in,
                                    R.anim.fade_out
                                )
                                // Putting an EmptyFragment into the third container removes any
                                // deeper page opened from the previous row, so no stale detail
                                // stays on screen.
                                replace(R.id.fl_third_container_fragments, fragment)
                            }
                            .commit()

                        // With the third container already emptied, the EPG page is only recreated
                        // when a different page was showing.
                        if (fMContainer is EPGSettingsFragment) {
                        } else {
                            val epgSettingsFragment = EPGSettingsFragment()
                            (context as SettingsActivity).supportFragmentManager.beginTransaction()
                                .apply {
                                    setCustomAnimations(
                                        R.anim.fade_in,
                                        R.anim.fade_out
                                    )
                                    replace(R.id.fl_second_container_fragments, epgSettingsFragment)
                                }
                                .commit()
                        }
                    } else if (settingsData?.get(position)?.fragmentNames == "fragment_parental_control") {

                        // Parental control sets navigate-right to false, unlike EPG, but still
                        // clears the third container before swapping the second.
                        val fMContainer = (context as SettingsActivity).supportFragmentManager.findFragmentById(
                            R.id.fl_second_container_fragments
                        )
                        //delete fragment from fl_third_container_fragments
                        val fragment = EmptyFragment()
                        (context as SettingsActivity).setShouldNavigateToRight(false)
                        (context as SettingsActivity).supportFragmentManager.beginTransaction()
                            .apply {
                                setCustomAnimations(
                                    R.anim.fade_in,
                                    R.anim.fade_out
                                )
                                replace(R.id.fl_third_container_fragments, fragment)
                            }
                            .commit()

                        // Keeps an existing ParentalControlFragment in place, as the other
                        // branches do for their own types.
                        if (fMContainer is ParentalControlFragment) {
                        } else {
                            val parentalControlFragment = ParentalControlFragment()
                            (context as SettingsActivity).supportFragmentManager.beginTransaction()
                                .apply {
                                    setCustomAnimations(
                                        R.anim.fade_in,
                                        R.anim.fade_out
                                    )
                                    replace(R.id.fl_second_container_fragments, parentalControlFragment)
                                }.commit()
                        }
                    } else if (settingsData?.get(position)?.fragmentNames == "fragment_player_settings") {
                        (context as SettingsActivity).setShouldNavigateToRight(true)
                        // Like general settings, this branch leaves fl_third_container_fragments
                        // untouched, so a page already open there stays.
                        if ((context as SettingsActivity).supportFragmentManager.findFragmentById(R.id.fl_second_container_fragments) is PlayerSettingsFragment) {
                        } else {
                            val playerSettingsFragment = PlayerSettingsFragment()
                            (context as SettingsActivity).supportFragmentManager.beginTransaction()
                                .apply {
                                    setCustomAnimations(
                                        R.anim.fade_in,
                                        R.anim.fade_out
                                    )
                                    replace(R.id.fl_second_container_fragments, playerSettingsFragment)
                                }
                                .commit()
                        }
                    } else if (settingsData?.get(position)?.fragmentNames == "fragment_about") {
                        (context as SettingsActivity).setShouldNavigateToRight(false)

                        //delete fragment from fl_third_container_fragments
                        val emptyFragment = EmptyFragment()
                        (context as SettingsActivity).supportFragmentManager.beginTransaction()
                            .apply {
                                setCustomAnimations(
                                    R.anim.fade_in,
                                    R.anim.fade_out
                                )
                                replace(R.id.fl_third_container_fragments, emptyFragment)
                            }
                            .commit()

                        // About uses the same pattern as the branches above: right navigation off,
                        // third container emptied, and the second replaced only when its type
                        // differs.
                        if ((context as SettingsActivity).supportFragmentManager.findFragmentById(R.id.fl_second_container_fragments) is AboutFragment) {
                        } else {
                            val aboutFragment = AboutFragment()
                            (context as SettingsActivity).supportFragmentManager.beginTransaction()
                                .apply {
                                    setCustomAnimations(
                                        R.anim.fade_in,
                                        R.anim.fade_out
                                    )
                                    replace(R.id.fl_second_container_fragments, aboutFragment)
                                }
                                .commit()
                        }
                    } else if (settingsData?.get(position)?.fragmentNames == "fragment_speed_test") {
                        (context as SettingsActivity).setShouldNavigateToRight(false)

                        // Empties the third container first; a separate transaction then replaces
                        // the second one only if it is not already a SpeedTestFragment.
                        val emptyFragment = EmptyFragment()
                        (context as SettingsActivity).supportFragmentManager.beginTransaction()
                            .apply {
                                setCustomAnimations(
                                    R.anim.fade_in,
                                    R.anim.fade_out
                                )
                                replace(R.id.fl_third_container_fragments, emptyFragment)
                            }
                            .commit()

                        // With a SpeedTestFragment already present, nothing is recreated and the
                        // speed test page keeps its state.
                        if ((context as SettingsActivity).supportFragmentManager.findFragmentById(R.id.fl_second_container_fragments) is SpeedTestFragment) {
                        } else {
                            val speedTestFragment = SpeedTestFragment()
                            (context as SettingsActivity).supportFragmentManager.beginTransaction()
                                .apply {
                                    setCustomAnimations(
                                        R.anim.fade_in,
                                        R.anim.fade_out
                                    )
                                    replace(R.id.fl_second_container_fragments, speedTestFragment)
                                }
                                .commit()
                        }
                    } else if (settingsData?.get(position)?.fragmentNames == "fragment_switch_theme") {
                        (context as SettingsActivity).setShouldNavigateToRight(false)

                        // Same sequence as the speed test branch, applied to the theme page.
                        val emptyFragment = EmptyFragment()
                        (context as SettingsActivity).supportFragmentManager.beginTransaction()
                            .apply {
                                setCustomAnimations(
                                    R.anim.fade_in,
                                    R.anim.fade_out
                                )
                                replace(R.id.fl_third_container_fragments, emptyFragment)
                            }
                            .commit()

                        // Skipping the replace avoids reloading the theme page every time its row
                        // is refocused.
                        if ((context as SettingsActivity).supportFragmentManager.findFragmentById(R.id.fl_second_container_fragments) is SwitchThemeFragment) {
                        } else {
                            val switchThemeFragment = SwitchThemeFragment()
                            (context as SettingsActivity).supportFragmentManager.beginTransaction()
                                .apply {
                                    setCustomAnimations(
                                        R.anim.fade_in,
                                        R.anim.fade_out
                                    )
                                    replace(R.id.fl_second_container_fragments, switchThemeFragment)
                                }
                                .commit()
                        }


                    } else {
                        (context as SettingsActivity).setShouldNavigateToRight(false)

                        // Any key not matched above clears both containers without checking their
                        // current contents. Rows with an unknown or null fragmentNames therefore
                        // show an empty area with right navigation off.
                        val emptyFragment = EmptyFragment()
                        (context as SettingsActivity).supportFragmentManager.beginTransaction()
                            .apply {
                                setCustomAnimations(
                                    R.anim.fade_in,
                                    R.anim.fade_out
                                )
                                replace(R.id.fl_second_container_fragments, emptyFragment)
                            }
                            .commit()

                        //delete fragment from fl_third_container_fragments
                        (context as SettingsActivity).supportFragmentManager.beginTransaction()
                            .apply {
                                setCustomAnimations(
                                    R.anim.fade_in,
                                    R.anim.fade_out
                                )
                                // A second, separate EmptyFragment is created here, because one
                                // fragment instance cannot be placed in two containers.
                                replace(R.id.fl_third_container_fragments, EmptyFragment())
                            }
                            .commit()

                    }


                } catch (e: Exception) {
                }
            } else {
                // Resolves the row's resting color from the theme attribute through Common, so
                // unfocused rows follow the active theme instead of a fixed color.
                val colorAccordingToTheme = Common.getColorAccordingToTheme(context, R.attr.default_text_color)
                holder?.tvSettingsName?.setTextColor(colorAccordingToTheme)
                // This setColorFilter overload takes only a color and uses ImageView's default
                // SRC_ATOP mode, unlike the explicit SRC_IN used on focus gain.
                holder?.ivSettings?.setColorFilter(colorAccordingToTheme)
                holder?.ivArrowRight?.setColorFilter(colorAccordingToTheme)
            }
        }

        private fun performScaleXAnimation(s: Float) {

        }

        private fun performScaleYAnimation(s: Float) {

        }
    }
}
