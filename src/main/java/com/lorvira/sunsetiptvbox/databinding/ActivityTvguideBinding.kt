/*
 * Inflates activity_tvguide and holds its root and fragment_container as typed FrameLayouts. Both
 * inflate variants inflate without attaching and, when asked, add the root to the parent
 * themselves. bind then finds the container, throwing NullPointerException naming the missing id,
 * and casts the root, which must be a FrameLayout.
 */
package com.lorvira.sunsetiptvbox.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.lorvira.sunsetiptvbox.R

/** View binding of res/layout/activity_tvguide.xml, written by hand in the form view binding generates. */
class ActivityTvguideBinding private constructor(
    val root: FrameLayout,
    val fragmentContainer: FrameLayout,
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityTvguideBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ActivityTvguideBinding {
            val root = inflater.inflate(R.layout.activity_tvguide, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(rootView: View): ActivityTvguideBinding {
            val fragmentContainer = rootView.findViewById<FrameLayout>(R.id.fragment_container)
                ?: throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(R.id.fragment_container))
            // The cast throws ClassCastException if the layout's root is another view type.
            return ActivityTvguideBinding(rootView as FrameLayout, fragmentContainer)
        }
    }
}
