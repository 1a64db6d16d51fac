package com.lorvira.sunsetiptvbox.adapter

import android.content.Context
import android.view.View
import androidx.lifecycle.LifecycleCoroutineScope
import com.google.firebase.database.DatabaseReference
import com.lorvira.sunsetiptvbox.database.LiveStreamDBHandler
import com.lorvira.sunsetiptvbox.model.SeriesDBModel

/**
 * The posters of one series category row of SeriesCategoriesAdapter (poster_sub cards): a click
 * opens SeriesInfoActivity, a long-press the favourites popup; series of a locked category open only
 * after the parental password. Note the constructor order: lifecycleScope before the database handler.
 * The row logic is CategoryPosterAdapter's.
 */
class SeriesPosterAdapter(
    private val context: Context,
    private val seriesList: ArrayList<SeriesDBModel?>,
    posterBGColorPalleteView: View,
    currentIndexPosition: Int,
    lifecycleScope: LifecycleCoroutineScope,
    liveStreamDBHandler: LiveStreamDBHandler?,
    firebaseDBReference: DatabaseReference?,
    rootNode: String,
    rowTitle: String,
) : CategoryPosterAdapter<SeriesDBModel>(
    context, seriesList, currentIndexPosition, liveStreamDBHandler, lifecycleScope, firebaseDBReference, rootNode, "series",
) {

    override fun nameOf(item: SeriesDBModel): String? = item.name

    override fun coverOf(item: SeriesDBModel): String? = item.cover

    override fun ratingOf(item: SeriesDBModel): String? = item.rating

    override fun streamIDOf(item: SeriesDBModel): String? = item.seriesID

    override fun categoryIDOf(item: SeriesDBModel): String? = item.categoryId

    override fun numOf(item: SeriesDBModel): String? = item.num

    override fun openInfoScreen(item: SeriesDBModel) = openSeriesInfoScreen(context, item)
}
