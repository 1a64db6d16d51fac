package com.lorvira.sunsetiptvbox.adapter;

import android.view.View;

/**
 * Holds the values of one channel row, captured at bind time. On click, it runs the adapter's own
 * click of that row (the listener LiveTVChannelsAdapter sets on the row's container).
 */
public final class LiveTVChannelClickListener implements View.OnClickListener {
    public final LiveTVChannelsAdapter adapter;
    public final String streamId;
    public final int position;
    public final LiveTVChannelsAdapter.ViewHolder holder;
    public final String name;
    public final String icon;
    public final String num;
    public final String streamType;

    public LiveTVChannelClickListener(LiveTVChannelsAdapter adapter, String streamId, int position, LiveTVChannelsAdapter.ViewHolder holder, String name, String icon, String num, String streamType) {
        this.adapter = adapter;
        this.streamId = streamId;
        this.position = position;
        this.holder = holder;
        this.name = name;
        this.icon = icon;
        this.num = num;
        this.streamType = streamType;
    }

    @Override
    public final void onClick(View view) {
        holder.getContainerLiveChannel().performClick();
    }
}
