/*
 * Builds the theme list for ThemesAdapter from a fixed table of label and style pairs. For each
 * style it reads the colorPrimary attribute and turns it into a hex string on a ThemeModel. It
 * then finds the entry whose style equals the stored theme and passes that position to the
 * adapter.
 */
package com.lorvira.sunsetiptvbox.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorvira.sunsetiptvbox.R
import com.lorvira.sunsetiptvbox.adapter.ThemesAdapter
import com.lorvira.sunsetiptvbox.model.ThemeModel
import com.lorvira.sunsetiptvbox.utils.Common

/** The themes (ThemesAdapter's labels, each with its style's primary colour), the current one ticked. */
class SwitchThemeFragment : Fragment() {
    /**
     * Rows appear in this order, and the selected index is searched in this same list, so the two
     * stay in step when entries are added or moved.
     */
    private val themes = listOf(
        "Default" to R.style.AppTheme, "Green" to R.style.AppTheme_Green, "Purple" to R.style.AppTheme_Purple,
        "Mustard" to R.style.AppTheme_Mustard, "Pink" to R.style.AppTheme_Pink, "Blue" to R.style.AppTheme_FacebookBlue,
        "Red" to R.style.AppTheme_Red, "Orange" to R.style.AppTheme_Orange, "Seagreen" to R.style.AppTheme_SeaGreen,
        "Parrot Green" to R.style.AppTheme_ParrotGreen, "Rose Gold" to R.style.AppTheme_RoseGold,
        "Olive Green" to R.style.AppTheme_OliveGreen, "Brown" to R.style.AppTheme_Brown,
        "Peacock Blue" to R.style.AppTheme_PeacockBlue, "Onion" to R.style.AppTheme_Onion,
        "Bittersweet" to R.style.AppTheme_BitterSweet, "Slate Green" to R.style.AppTheme_SlateGreen,
        "Midnight Indigo" to R.style.AppTheme_MidnightIndigo, "Rustic Bronze" to R.style.AppTheme_RusticBronze,
        "Maroon" to R.style.AppTheme_Maroon, "Salmon" to R.style.AppTheme_Salmon, "Navy Blue" to R.style.AppTheme_NavyBlue,
        "French Rose" to R.style.AppTheme_FrenchRose, "Pavlova" to R.style.AppTheme_Pavlova,
    )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_switch_theme, container, false)
        val context = requireContext()
        val models = themes.mapTo(ArrayList()) { (name, style) ->
            val attrs = context.obtainStyledAttributes(style, intArrayOf(androidx.appcompat.R.attr.colorPrimary))
            // The colour is 0 when the style defines no colorPrimary.
            val color = attrs.getColor(0, 0)
            // The TypedArray is recycled as soon as the one value is read.
            attrs.recycle()
            ThemeModel().apply {
                themeName = name
                // The alpha byte is masked off so the string always has six hex digits: 0xFF3F51B5
                // becomes "#3F51B5".
                themeColor = String.format("#%06X", color and 0xFFFFFF)
            }
        }
        // The index is -1 when the stored theme matches none of these styles, and that value is
        // passed to the adapter as is.
        val selected = themes.indexOfFirst { it.second == Common.getSelectedTheme(context) }
        val list = view.findViewById<RecyclerView>(R.id.rv_themes)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = ThemesAdapter(requireActivity(), models, selected, requireActivity())
        return view
    }
}
