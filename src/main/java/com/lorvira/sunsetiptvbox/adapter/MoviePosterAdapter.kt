package com.lorvira.sunsetiptvbox.adapter

import android.content.Context
import android.view.View
import androidx.lifecycle.LifecycleCoroutineScope
import com.google.firebase.database.DatabaseReference
import com.lorvira.sunsetiptvbox.database.LiveStreamDBHandler
import com.lorvira.sunsetiptvbox.model.LiveStreamsDBModel

/**
 * The posters of one movie category row of MovieCategoriesAdapter (poster_sub cards). A click opens
 * MoviesInfoActivity; a long-press opens the favourites popup; movies of a locked category open only
 * after the parental password. posterBGColorPalleteView and rowTitle are what the row hands over;
 * the focused row's index goes to the dashboard. The row logic is CategoryPosterAdapter's.
 */
class MoviePosterAdapter(
    private val context: Context,
    private val moviesList: ArrayList<LiveStreamsDBModel?>,
    posterBGColorPalleteView: View,
    currentIndexPosition: Int,
    liveStreamDBHandler: LiveStreamDBHandler?,
    lifecycleScope: LifecycleCoroutineScope,
    firebaseDBReference: DatabaseReference?,
    rootNode: String,
    rowTitle: String,
) : CategoryPosterAdapter<LiveStreamsDBModel>(
    context, moviesList, currentIndexPosition, liveStreamDBHandler, lifecycleScope, firebaseDBReference, rootNode, "vod",
) {

    override fun nameOf(item: LiveStreamsDBModel): String? = item.name

    override fun coverOf(item: LiveStreamsDBModel): String? = item.streamIcon

    override fun ratingOf(item: LiveStreamsDBModel): String? = item.ratingFromTen

    override fun streamIDOf(item: LiveStreamsDBModel): String? = item.streamId

    override fun categoryIDOf(item: LiveStreamsDBModel): String? = item.categoryId

    override fun numOf(item: LiveStreamsDBModel): String? = item.num

    override fun openInfoScreen(item: LiveStreamsDBModel) = openMovieInfoScreen(context, item, moviesList)
}
