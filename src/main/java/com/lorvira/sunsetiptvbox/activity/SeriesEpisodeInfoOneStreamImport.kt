/*
 * Builds the one-stream version of the series-info record from the activity's OneStream fields. It
 * saves the record with the handler's one-stream insert, which takes no "user" argument.
 */
package com.lorvira.sunsetiptvbox.activity

import com.lorvira.sunsetiptvbox.model.RecentMoviesInfoModel

internal class SeriesEpisodeInfoOneStreamImport(private val activity: ImportDataActivity) {
    fun run() {
        // Unlike the standard import, this model gets no url but does get tmdbID and the episode
        // runtime as duration.
        val importModel = RecentMoviesInfoModel()
        importModel.name = activity.currentSeriesInfoNameOneStream
        importModel.director = activity.currentSeriesInfoDirectorOneStream
        importModel.backdropPath = activity.currentSeriesInfoBackdropOneStream
        importModel.cast = activity.currentSeriesInfoCastOneStream
        importModel.streamID = activity.currentSeriesInfoSeriesIDOneStream
        importModel.description = activity.currentSeriesInfoPlotOneStream
        importModel.genre = activity.currentSeriesInfoGenreOneStream
        importModel.categoryID = activity.currentSeriesInfoCategoryIDOneStream
        importModel.releaseDate = activity.currentSeriesReleaseDateOneStream
        importModel.rating = activity.currentSeriesInfoRatingOneStream
        importModel.type = "series"
        // seasonsArray is shared with the standard import rather than being a OneStream field, so
        // its size must already match this series. For example, two seasons give 2.
        importModel.seasons = activity.seasonsArray.size
        importModel.cover = activity.currentSeriesInfoCoverOneStream
        importModel.youtubeTrailer = activity.currentSeriesInfoTrailerOneStream
        importModel.lastModified = activity.currentSeriesInfoLastModifiedOneStream
        importModel.tmdbID = activity.currentSeriesInfoTmdbIDOneStream
        importModel.duration = activity.currentSeriesInfoEpisodeRuntimeOneStream
        importModel.num = activity.currentSeriesNumOneStream
        // A null handler skips the save without any error.
        activity.liveStreamDBHandlerActivity?.addToRecentMoviesSeriesInfoTableOneStream(importModel)
    }
}
