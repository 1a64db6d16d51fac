// Stand-in for com.rubensousa.dpadrecyclerview.ParentAlignment (the library is not served by any registry
// here): where DpadRecyclerView keeps its focused child. Only the edge and the offset are used by this
// stand-in (see DpadRecyclerView.setParentAlignment); fraction, isFractionEnabled and preferKeylineOverEdge
// are kept as given.
package com.rubensousa.dpadrecyclerview

class ParentAlignment(
    val edge: Edge,
    val offset: Int,
    val fraction: Float,
    val isFractionEnabled: Boolean,
    val preferKeylineOverEdge: Boolean
) {

    enum class Edge {
        /** The focused child's start sits `offset` pixels after the start (min) edge. */
        MIN,
        /** The focused child's end sits `offset` pixels before the end (max) edge. */
        MAX,
        /** As MIN in this stand-in. */
        MIN_MAX,
        /** As MIN in this stand-in. */
        NONE
    }
}
