/*
 * Sorts continue-watching entries by timestamp converted to Int, smaller first. For example, 100
 * against 250 gives a negative result.
 */
package com.lorvira.sunsetiptvbox.adapter

import com.lorvira.sunsetiptvbox.model.ContinueWatchingMoviesSeriesClass

class UpdateDataSetMoviesComparator: Comparator<ContinueWatchingMoviesSeriesClass> {
	override fun compare(cwmsc1: ContinueWatchingMoviesSeriesClass?, cwmsc2: ContinueWatchingMoviesSeriesClass?): Int {

		// Both entries and their timestamps must be non-null, or !! throws.
		return (cwmsc1?.timestamp?.toInt())!!.compareTo(cwmsc2?.timestamp?.toInt()!!)

	}

}
