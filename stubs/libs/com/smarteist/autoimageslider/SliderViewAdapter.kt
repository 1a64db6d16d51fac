// Stand-in for com.smarteist.autoimageslider.SliderViewAdapter (the library is not served by any registry
// here): the page adapter of SliderView, written from its caller SliderAdapterExample (Java, which extends it
// raw, so the erased onBindViewHolder(ViewHolder, int) is what it overrides).
package com.smarteist.autoimageslider

import android.view.View
import android.view.ViewGroup

abstract class SliderViewAdapter<VH : SliderViewAdapter.ViewHolder> {

    /** Holder of one slider page. */
    open class ViewHolder(@JvmField val itemView: View)

    /** Run (by the SliderView showing this adapter) on notifyDataSetChanged. */
    private val observers = mutableListOf<() -> Unit>()

    abstract fun getCount(): Int

    abstract fun onCreateViewHolder(parent: ViewGroup): VH

    abstract fun onBindViewHolder(viewHolder: VH, position: Int)

    /** Tells the SliderView showing this adapter to rebind its page (and recheck the count). */
    fun notifyDataSetChanged() {
        observers.toList().forEach { it() }
    }

    internal fun registerObserver(observer: () -> Unit) {
        observers.add(observer)
    }

    internal fun unregisterObserver(observer: () -> Unit) {
        observers.remove(observer)
    }

    /** Creates a holder for [parent] if [holder] is null, then binds [position]; returns the holder used. */
    @Suppress("UNCHECKED_CAST")
    internal fun bindPage(parent: ViewGroup, holder: ViewHolder?, position: Int): ViewHolder {
        val h = (holder as VH?) ?: onCreateViewHolder(parent)
        onBindViewHolder(h, position)
        return h
    }
}
