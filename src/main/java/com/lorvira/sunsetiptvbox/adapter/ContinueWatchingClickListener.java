/*
 * Bridges a click on a continue-watching row to the adapter's static handler. The handler runs
 * with the item, stream id, title, image URL, position and holder fixed when this listener was
 * built, instead of values read again at click time.
 */
package com.lorvira.sunsetiptvbox.adapter;

import android.view.View;

import com.lorvira.sunsetiptvbox.model.ContinueWatchingMoviesSeriesClass;

/**
 * Holds one continue-watching row's item and the values captured at bind time. On click, it
 * forwards them with the clicked view to ContinueWatchingMoviesSeriesAdapter.handleItemClick.
 */
public final class ContinueWatchingClickListener implements View.OnClickListener {
    public final ContinueWatchingMoviesSeriesAdapter adapter;
    public final String streamId;
    public final int position;
    public final ContinueWatchingMoviesSeriesAdapter.ViewHolder holder;
    public final String title;
    public final String imageUrl;
    public final ContinueWatchingMoviesSeriesClass item;

    public ContinueWatchingClickListener(ContinueWatchingMoviesSeriesClass item, ContinueWatchingMoviesSeriesAdapter adapter, String streamId, ContinueWatchingMoviesSeriesAdapter.ViewHolder holder, int position, String title, String imageUrl) {
        this.item = item;
        this.adapter = adapter;
        this.streamId = streamId;
        this.holder = holder;
        this.position = position;
        this.title = title;
        this.imageUrl = imageUrl;
    }

    @Override
    public final void onClick(View view) {
        // The clicked view is passed last, after the captured values, in the order handleItemClick
        // takes them.
        ContinueWatchingMoviesSeriesAdapter.handleItemClick(item, adapter, streamId, holder, position, title, imageUrl, view);
    }
}
