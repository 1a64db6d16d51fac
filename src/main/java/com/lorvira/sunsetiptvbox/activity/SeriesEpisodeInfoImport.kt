/*
 * Copies the activity's current series-info fields into a new recent-movies model and stores it
 * through the database handler under "user".
 */
package com.lorvira.sunsetiptvbox.activity

import com.lorvira.sunsetiptvbox.model.RecentMoviesInfoModel

internal class SeriesEpisodeInfoImport(private val activity: ImportDataActivity) {
    fun run() {
        // The model is built even when the handler is null, and is then dropped without being
        // saved.
        val importModel = RecentMoviesInfoModel()
        importModel.name = activity.currentSeriesInfoName
        importModel.director = activity.currentSeriesInfoDirector
        importModel.backdropPath = activity.currentSeriesInfoBackdrop
        importModel.cast = activity.currentSeriesInfoCast
        importModel.streamID = activity.currentSeriesInfoSeriesID
        importModel.description = activity.currentSeriesInfoPlot
        importModel.genre = activity.currentSeriesInfoGenre
        importModel.categoryID = activity.currentSeriesInfoCategoryID
        importModel.releaseDate = activity.currentSeriesReleaseDate
        importModel.rating = activity.currentSeriesInfoRating
        // The type is always "series" whatever the activity state, and the url comes from the
        // movie URL field.
        importModel.type = "series"
        importModel.url = activity.currentMovieURL
        // The season count is the number of entries in seasonsArray, so three entries store 3 and
        // an empty array stores 0.
        importModel.seasons = activity.seasonsArray.size
        importModel.cover = activity.currentSeriesInfoCover
        importModel.youtubeTrailer = activity.currentSeriesInfoTrailer
        importModel.lastModified = activity.currentSeriesInfoLastModified
        importModel.num = activity.currentSeriesNum
        activity.liveStreamDBHandlerActivity?.addToRecentMoviesSeriesInfoTable(importModel, "user")
    }
}
