// Stand-in for com.rubensousa.dpadrecyclerview.ExtraLayoutSpaceStrategy (the library is not served by any
// registry here): how many extra pixels DpadRecyclerView's layout manager lays out before the start and after
// the end of the visible area. Written from the callers (MovieCategoriesAdapter, SeriesCategoriesAdapter).
package com.rubensousa.dpadrecyclerview

import androidx.recyclerview.widget.RecyclerView

interface ExtraLayoutSpaceStrategy {

    /** Extra pixels laid out before the first visible item. */
    fun calculateStartExtraLayoutSpace(state: RecyclerView.State): Int

    /** Extra pixels laid out after the last visible item. */
    fun calculateEndExtraLayoutSpace(state: RecyclerView.State): Int
}
