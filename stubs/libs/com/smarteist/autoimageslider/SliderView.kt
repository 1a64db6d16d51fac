// Stand-in for com.smarteist.autoimageslider.SliderView (the library is not served by any registry here): a
// FrameLayout that shows one page of a SliderViewAdapter at a time, with one holder rebound when the page
// changes. No animation and no auto-cycling.
package com.smarteist.autoimageslider

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout

open class SliderView : FrameLayout {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    private var adapter: SliderViewAdapter<*>? = null
    private var holder: SliderViewAdapter.ViewHolder? = null
    private var page = 0
    private val onDataChanged: () -> Unit = { showPage(page) }

    /** Index of the page shown; setting it shows that page (wrapping around past either end). */
    var currentPagePosition: Int
        get() = page
        set(value) = showPage(value)

    fun setSliderAdapter(adapter: SliderViewAdapter<*>) {
        this.adapter?.unregisterObserver(onDataChanged)
        removeAllViews()
        holder = null
        this.adapter = adapter
        adapter.registerObserver(onDataChanged)
        showPage(0)
    }

    private fun showPage(position: Int) {
        val a = adapter
        val count = a?.getCount() ?: 0
        if (a == null || count <= 0) {
            removeAllViews()
            holder = null
            page = 0
            return
        }
        page = ((position % count) + count) % count
        val h = a.bindPage(this, holder, page)
        holder = h
        if (h.itemView.parent !== this) {
            (h.itemView.parent as? ViewGroup)?.removeView(h.itemView)
            removeAllViews()
            addView(h.itemView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }
    }
}
