// Stand-in for com.rubensousa.dpadrecyclerview.DpadRecyclerView (the library is not served by any registry
// here): a RecyclerView for D-pad rows, written from the callers (MovieCategoriesAdapter,
// SeriesCategoriesAdapter, PosterAdapter). It installs a horizontal LinearLayoutManager, feeds an
// ExtraLayoutSpaceStrategy to that layout manager, keeps the focused child at the ParentAlignment edge +
// offset, times smoothScrollBy with a SmoothScrollByBehavior and can keep focus from leaving at the ends.
package com.rubensousa.dpadrecyclerview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.Interpolator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

open class DpadRecyclerView : RecyclerView {

    /** Duration and interpolator of every smoothScrollBy(dx, dy) of this list. */
    interface SmoothScrollByBehavior {
        fun configSmoothScrollByDuration(dx: Int, dy: Int): Int
        fun configSmoothScrollByInterpolator(dx: Int, dy: Int): Interpolator?
    }

    private var extraLayoutSpaceStrategy: ExtraLayoutSpaceStrategy? = null
    private var parentAlignment: ParentAlignment? = null
    private var smoothScrollBehavior: SmoothScrollByBehavior? = null
    private var focusOutFront = true
    private var focusOutBack = true

    constructor(context: Context) : super(context) {
        installLayoutManager()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        installLayoutManager()
    }

    /**
     * Horizontal by default (the rows are poster rows). A LinearLayoutManager named in the layout file
     * gives its orientation and reverseLayout to the replacement.
     */
    private fun installLayoutManager() {
        val given = layoutManager as? LinearLayoutManager
        layoutManager = DpadLayoutManager(
            given?.orientation ?: LinearLayoutManager.HORIZONTAL,
            given?.reverseLayout ?: false
        )
    }

    fun setExtraLayoutSpaceStrategy(strategy: ExtraLayoutSpaceStrategy?) {
        extraLayoutSpaceStrategy = strategy
        requestLayout()
    }

    /**
     * From now on, whenever a child gets focus the list scrolls (smoothly) so that the child's start sits
     * `alignment.offset` pixels after the start edge (for Edge.MAX: its end that far before the end edge).
     * The list does not scroll past its first or last item. [smooth] says whether the child focused right
     * now is realigned with a smooth scroll or at once.
     */
    fun setParentAlignment(alignment: ParentAlignment, smooth: Boolean) {
        parentAlignment = alignment
        val child = focusedChild ?: return
        if (isComputingLayout) post { alignChild(child, smooth) } else alignChild(child, smooth)
    }

    fun setSmoothScrollBehavior(behavior: SmoothScrollByBehavior?) {
        smoothScrollBehavior = behavior
    }

    /**
     * [throughFront]: focus may leave the list past its first item (left in a left-to-right horizontal
     * list, up in a vertical one); [throughBack]: past its last item. Moves across the list are not
     * affected.
     */
    fun setFocusOutAllowed(throughFront: Boolean, throughBack: Boolean) {
        focusOutFront = throughFront
        focusOutBack = throughBack
    }

    override fun smoothScrollBy(dx: Int, dy: Int) {
        val behavior = smoothScrollBehavior
        if (behavior == null) {
            super.smoothScrollBy(dx, dy)
        } else {
            super.smoothScrollBy(
                dx, dy,
                behavior.configSmoothScrollByInterpolator(dx, dy),
                behavior.configSmoothScrollByDuration(dx, dy)
            )
        }
    }

    override fun focusSearch(focused: View, direction: Int): View? {
        val next = super.focusSearch(focused, direction)
        if (next != null && isInside(next)) return next
        val lm = layoutManager as? LinearLayoutManager ?: return next
        val towardsFront = when (direction) {
            View.FOCUS_LEFT -> if (lm.orientation == LinearLayoutManager.HORIZONTAL) !isRtl() else null
            View.FOCUS_RIGHT -> if (lm.orientation == LinearLayoutManager.HORIZONTAL) isRtl() else null
            View.FOCUS_UP -> if (lm.orientation == LinearLayoutManager.VERTICAL) true else null
            View.FOCUS_DOWN -> if (lm.orientation == LinearLayoutManager.VERTICAL) false else null
            View.FOCUS_BACKWARD -> true
            View.FOCUS_FORWARD -> false
            else -> null
        } ?: return next
        val allowed = if (towardsFront xor lm.reverseLayout) focusOutFront else focusOutBack
        return if (allowed) next else focused
    }

    private fun isInside(view: View): Boolean {
        var v: View? = view
        while (v != null) {
            if (v === this) return true
            v = v.parent as? View
        }
        return false
    }

    private fun isRtl() = layoutDirection == View.LAYOUT_DIRECTION_RTL

    /** Scrolls so that [child] (a direct child) sits where the parent alignment wants it. */
    private fun alignChild(child: View, smooth: Boolean) {
        val alignment = parentAlignment ?: return
        val lm = layoutManager as? LinearLayoutManager ?: return
        if (child.parent !== this) return
        val horizontal = lm.orientation == LinearLayoutManager.HORIZONTAL
        // "Start" is the side of the first item: right in an RTL horizontal list, far side when reversed.
        var fromEnd = alignment.edge == ParentAlignment.Edge.MAX
        if (horizontal && isRtl()) fromEnd = !fromEnd
        if (lm.reverseLayout) fromEnd = !fromEnd
        val delta = if (horizontal) {
            if (fromEnd) lm.getDecoratedRight(child) - (width - paddingRight - alignment.offset)
            else lm.getDecoratedLeft(child) - (paddingLeft + alignment.offset)
        } else {
            if (fromEnd) lm.getDecoratedBottom(child) - (height - paddingBottom - alignment.offset)
            else lm.getDecoratedTop(child) - (paddingTop + alignment.offset)
        }
        if (delta == 0) return
        val dx = if (horizontal) delta else 0
        val dy = if (horizontal) 0 else delta
        if (smooth) smoothScrollBy(dx, dy) else scrollBy(dx, dy)
    }

    private inner class DpadLayoutManager(orientation: Int, reverseLayout: Boolean) :
        LinearLayoutManager(context, orientation, reverseLayout) {

        override fun calculateExtraLayoutSpace(state: RecyclerView.State, extraLayoutSpace: IntArray) {
            val strategy = extraLayoutSpaceStrategy
            if (strategy == null) {
                super.calculateExtraLayoutSpace(state, extraLayoutSpace)
            } else {
                // The array is by screen side ([0] left/top, [1] right/bottom); the strategy is by list side.
                val start = maxOf(0, strategy.calculateStartExtraLayoutSpace(state))
                val end = maxOf(0, strategy.calculateEndExtraLayoutSpace(state))
                val flipped = (orientation == HORIZONTAL && isRtl()) xor reverseLayout
                extraLayoutSpace[0] = if (flipped) end else start
                extraLayoutSpace[1] = if (flipped) start else end
            }
        }

        override fun onRequestChildFocus(
            parent: RecyclerView,
            state: RecyclerView.State,
            child: View,
            focused: View?
        ): Boolean {
            if (parentAlignment == null) return super.onRequestChildFocus(parent, state, child, focused)
            if (parent.isComputingLayout) parent.post { alignChild(child, true) } else alignChild(child, true)
            return true
        }
    }
}
