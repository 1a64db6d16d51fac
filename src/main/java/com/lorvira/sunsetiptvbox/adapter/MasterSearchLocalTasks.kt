package com.lorvira.sunsetiptvbox.adapter

import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.widget.ProgressBar
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import com.lorvira.sunsetiptvbox.R
import com.lorvira.sunsetiptvbox.activity.DashboardTVActivity
import com.lorvira.sunsetiptvbox.utils.Common
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.text.SimpleDateFormat
import java.util.Locale

// MasterSearchAdapter's tasks that have no twin (it calls them unqualified). As in its
// twins CheckFavoriteStatusCoroutine and ShowAddToFavPopupCoroutine, the database work runs on IO and
// the views change back on the caller's (main) dispatcher; the dashboard's rows then follow the change.

/** Adds the movie to the current user's local favourites, then shows the row's star. */
suspend fun favouriteAddLocalTask(holder: MasterSearchAdapter.ViewHolder, adapter: MasterSearchAdapter, categoryID: String?, streamID: String, titleString: String?, position: Int) =
    addLocalFavouriteTask(holder, adapter, categoryID, streamID, titleString, position, "vod")

/** Adds the series to the current user's local favourites, then shows the row's star. */
suspend fun seriesFavouriteAddLocalTask(holder: MasterSearchAdapter.ViewHolder, adapter: MasterSearchAdapter, categoryID: String?, streamID: String, titleString: String?, position: Int) =
    addLocalFavouriteTask(holder, adapter, categoryID, streamID, titleString, position, "series")

/** Removes the series from the current user's local favourites, then hides the row's star. */
suspend fun seriesFavouriteRemoveLocalTask(holder: MasterSearchAdapter.ViewHolder, adapter: MasterSearchAdapter, position: Int, streamID: String) {
    withContext(Dispatchers.IO) {
        // The delete matches on streamID and user ID only, as in ShowAddToFavPopupCoroutine.
        writeLocalFavourite(adapter.liveStreamDBHandler, adapter.context, "series", streamID, null, null, null, false)
    }
    holder.ivFavorite?.visibility = View.GONE
    if (adapter.context is DashboardTVActivity) {
        adapter.context.onFavouritesChanged("series", streamID, adapter.searchList?.getOrNull(position)?.categoryID, "")
    }
}

/** Adds the movie ("vod") or series to the current user's local favourites, then shows the row's star. */
private suspend fun addLocalFavouriteTask(holder: MasterSearchAdapter.ViewHolder, adapter: MasterSearchAdapter, categoryID: String?, streamID: String, titleString: String?, position: Int, type: String) {
    withContext(Dispatchers.IO) {
        writeLocalFavourite(adapter.liveStreamDBHandler, adapter.context, type, streamID, categoryID, titleString, adapter.searchList?.getOrNull(position)?.num?.toString(), true)
    }
    holder.ivFavorite?.visibility = View.VISIBLE
    if (adapter.context is DashboardTVActivity) {
        adapter.context.onFavouritesChanged(type, streamID, categoryID, "")
    }
}

/** The popup's favourite lookup for the adapter's selected movie (runs on the caller's IO context). */
fun favouriteMovieListFromDb(adapter: MasterSearchAdapter): Collection<*>? =
    adapter.liveStreamDBHandler?.checkFavourite(adapter.selectedStreamID, adapter.selectedCategoryID, "vod", Common.getUserID(adapter.context))

/** The popup's favourite lookup for the adapter's selected series. */
fun favouriteSeriesListFromDb(adapter: MasterSearchAdapter): Collection<*>? =
    adapter.liveStreamDBHandler?.checkFavourite(adapter.selectedStreamID, adapter.selectedCategoryID, "series", Common.getUserID(adapter.context))

/**
 * Fills the full-EPG popup's table with the channel's programmes (start, end, title, description;
 * the one on air marked), or shows the empty label when there are none.
 */
suspend fun loadFullEpgTask(progressBar: ProgressBar?, adapter: MasterSearchAdapter, tableLayout: TableLayout?, emptyEpg: TextView?, epgChannelId: String?) {
    val programmeList = withContext(Dispatchers.IO) {
        try {
            Common.findProgrammeListByChannelID(epgChannelId)
        } catch (e: Exception) {
            null
        }
    }
    progressBar?.visibility = View.GONE
    if (programmeList.isNullOrEmpty() || tableLayout == null) {
        tableLayout?.visibility = View.GONE
        emptyEpg?.visibility = View.VISIBLE
        return
    }
    val context = adapter.context
    // 12-hour times with an English AM/PM marker, as in LiveTVChannelsAdapter's full EPG.
    val outputFormatter = SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.US)
    val textColor = Common.getColorAccordingToTheme(context, com.google.android.material.R.attr.colorOnSurface)

    fun addRow(cells: List<String?>, isHeader: Boolean, rowBackground: Int?) {
        val tableRow = TableRow(context)
        // Only programme rows take focus, so D-pad movement skips the header.
        tableRow.isFocusable = !isHeader
        tableRow.isFocusableInTouchMode = !isHeader
        rowBackground?.let { tableRow.setBackgroundResource(it) }
        for (cell in cells) {
            val textView = TextView(context)
            textView.text = cell
            textView.textSize = if (isHeader) 17.0f else 16.0f
            if (isHeader) textView.setTypeface(null, Typeface.BOLD)
            textView.gravity = Gravity.START or Gravity.CENTER_VERTICAL
            textView.setPadding(25, 20, 25, 20)
            textView.setTextColor(textColor)
            textView.setBackgroundResource(if (isHeader) R.drawable.shape_full_view_epg_title_bar else R.drawable.shape_table_row_unfocused)
            tableRow.addView(textView)
        }
        tableLayout.addView(tableRow)
    }

    addRow(listOf(R.string.start_time, R.string.end_time, R.string.title, R.string.description).map { context.getString(it).uppercase(Locale.ROOT) }, true, null)
    for (programme in programmeList) {
        val start = Common.epgTimeConverter(programme.start, context)
        val end = Common.epgTimeConverter(programme.stop, context)
        val onAir = Common.isEventVisible(start, end, context)
        addRow(
            listOf(outputFormatter.format(start), outputFormatter.format(end), programme.title, programme.desc?.replace("\n", ". ")),
            false,
            if (onAir) R.drawable.selector_new_table_row_currently_ongoing_program else R.drawable.selector_new_table_row,
        )
    }
    tableLayout.visibility = View.VISIBLE
    emptyEpg?.visibility = View.GONE
    // Child 0 is the header, so focus starts on the first programme.
    tableLayout.getChildAt(1)?.requestFocus()
}
