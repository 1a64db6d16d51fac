/*
 * Supplies ViewPager2 with one archive page per category string. createFragment builds each
 * TVArchiveFragment from that position's category, the shared EPG programme list and the values of
 * the opened channel. It tags the fragment "frag-" plus the position and records it in
 * fragmentList, so getFragmentAtPosition can hand it back to callers later.
 */
package com.lorvira.sunsetiptvbox.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.lorvira.sunsetiptvbox.fragment.TVArchiveFragment;
import com.lorvira.sunsetiptvbox.pojo.XMLTVProgrammePojo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TVArchiveViewPagerAdapter extends FragmentStateAdapter {

    /**
     * Its size sets the page count, and its entry at each position becomes that page's category.
     */
    @Nullable
    private final ArrayList<String> liveStreamCategories;

    @NotNull
    private final ArrayList<XMLTVProgrammePojo> liveStreamsEpgCallback;

    @NotNull
    private final String opened_stream_id;

    @Nullable
    private final String opened_num;

    @Nullable
    private final String opened_channel_name;

    @Nullable
    private final String opened_channel_icon;

    @Nullable
    private final String opened_channel_id;

    @Nullable
    private final String opened_channel_duration;

    /**
     * Maps each position to the fragment most recently created for it; a later createFragment for
     * the same position replaces the entry.
     */
    @NotNull
    private HashMap<Integer, TVArchiveFragment> fragmentList;

    public TVArchiveViewPagerAdapter(@Nullable ArrayList<String> liveStreamCategories, @NotNull ArrayList<XMLTVProgrammePojo> liveStreamsEpgCallback, @NotNull String opened_stream_id, @Nullable String opened_num, @Nullable String opened_channel_name, @Nullable String opened_channel_icon, @Nullable String opened_channel_id, @Nullable String opened_channel_duration, @NotNull FragmentActivity fa) {
        super(fa);
        Objects.requireNonNull(liveStreamsEpgCallback, "liveStreamsEpgCallback");
        Objects.requireNonNull(opened_stream_id, "opened_stream_id");
        Objects.requireNonNull(fa, "fa");
        this.liveStreamCategories = liveStreamCategories;
        this.liveStreamsEpgCallback = liveStreamsEpgCallback;
        this.opened_stream_id = opened_stream_id;
        this.opened_num = opened_num;
        this.opened_channel_name = opened_channel_name;
        this.opened_channel_icon = opened_channel_icon;
        this.opened_channel_id = opened_channel_id;
        this.opened_channel_duration = opened_channel_duration;
        this.fragmentList = new HashMap<>();
    }

    @Override // androidx.viewpager2.adapter.FragmentStateAdapter
    @NotNull
    public Fragment createFragment(int position) {
        ArrayList<String> arrayList = this.liveStreamCategories;
        // For example, position 3 gets the fourth category and the tag "frag-3", and the position
        // itself is passed as the last argument.
        TVArchiveFragment fragment = TVArchiveFragment.Companion.newInstance(arrayList != null ? arrayList.get(position) : null, this.liveStreamsEpgCallback, this.opened_stream_id, this.opened_num, this.opened_channel_name, this.opened_channel_icon, this.opened_channel_id, this.opened_channel_duration, "frag-" + position, position);
        this.fragmentList.put(position, fragment);
        return fragment;
    }

    @NotNull
    public final TVArchiveFragment getFragmentAtPosition(int position) {
        TVArchiveFragment fragment = this.fragmentList.get(Integer.valueOf(position));
        // Throws NullPointerException when no fragment has been created for this position yet,
        // such as a page ViewPager2 has not requested.
        Objects.requireNonNull(fragment);
        return fragment;
    }

    @Override
    public int getItemCount() {
        // A null category list means zero pages, so ViewPager2 asks createFragment for none.
        ArrayList<String> arrayList = this.liveStreamCategories;
        if (arrayList != null) {
            return arrayList.size();
        }
        return 0;
    }


}
