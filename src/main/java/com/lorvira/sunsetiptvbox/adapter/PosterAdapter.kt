/*
 * Supplies a RecyclerView with one poster row per entry in the posters list. Each row is inflated
 * from R.layout.poster, and a ViewHolder caches the row's nested DpadRecyclerView and category
 * label.
 */
package com.lorvira.sunsetiptvbox.adapter

import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.rubensousa.dpadrecyclerview.DpadRecyclerView
import com.lorvira.sunsetiptvbox.R
import com.lorvira.sunsetiptvbox.model.ModalDemo

class PosterAdapter(private var posters: ArrayList<ModalDemo>?, var posterBGColorPalleteView: View) : RecyclerView.Adapter<PosterAdapter.ViewHolder>() {
    var viewPool = RecyclerView.RecycledViewPool()
    private var mRecyclerView: RecyclerView? = null
    private val handler = Handler()

    /**
     * Looks up both child views once when the row is created, so a recycled row needs no further
     * lookups; the poster layout must contain both ids.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var mainRecyclerView: DpadRecyclerView
        var categoryName: TextView

        init {
            mainRecyclerView = itemView.findViewById(R.id.mainRecyclerView)
            categoryName = itemView.findViewById(R.id.category_name)
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView adds the row to the parent itself; the parent
        // is still passed so the row's layout params come from it.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.poster, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount():Int {
        // The posters list must be non-null whenever RecyclerView asks for the count; an empty
        // list yields zero rows.
        return posters!!.size
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Remembers the RecyclerView this adapter is attached to; the field stays null until this
        // runs.
        mRecyclerView = recyclerView
    }

}
