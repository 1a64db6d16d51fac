package com.lorvira.sunsetiptvbox.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.lorvira.sunsetiptvbox.fragment.TVArchiveFragment;
import com.lorvira.sunsetiptvbox.pojo.XMLTVProgrammePojo;

import java.util.ArrayList;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates one TVArchiveFragment per category. All pages share the EPG list and the opened channel
 * values. They differ only by category, a "frag-" + position tag and the position itself.
 */
public final class TVArchiveViewPagerAdapter extends FragmentStateAdapter {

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
     * Records fragments by position as they are created. An entry is replaced when the pager
     * recreates that position.
     */
    @NotNull
    private HashMap<Integer, TVArchiveFragment> fragmentList;

    public TVArchiveViewPagerAdapter(@Nullable ArrayList<String> arrayList, @NotNull ArrayList<XMLTVProgrammePojo> arrayList2, @NotNull String str, @Nullable String str2, @Nullable String str3, @Nullable String str4, @Nullable String str5, @Nullable String str6, @NotNull FragmentActivity e2Var) {
        super(e2Var);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(arrayList2, "liveStreamsEpgCallback");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(str, "opened_stream_id");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(e2Var, "fa");
        this.liveStreamCategories = arrayList;
        this.liveStreamsEpgCallback = arrayList2;
        this.opened_stream_id = str;
        this.opened_num = str2;
        this.opened_channel_name = str3;
        this.opened_channel_icon = str4;
        this.opened_channel_id = str5;
        this.opened_channel_duration = str6;
        this.fragmentList = new HashMap<>();
    }

    @Override // androidx.viewpager2.adapter.FragmentStateAdapter
    @NotNull
    public Fragment createFragment(int i) {
        TVArchiveFragment newInstance;
        TVArchiveFragment.Companion companion = TVArchiveFragment.Companion;
        ArrayList<String> arrayList = this.liveStreamCategories;
        // The tag for position 2 is "frag-2".
        newInstance = companion.newInstance(arrayList != null ? arrayList.get(i) : null, this.liveStreamsEpgCallback, this.opened_stream_id, this.opened_num, this.opened_channel_name, this.opened_channel_icon, this.opened_channel_id, this.opened_channel_duration, "frag-" + i, i);
        this.fragmentList.put(i, newInstance);
        return newInstance;
    }

    /**
     * Only positions that have already been created are in the map. Any other position gives null
     * from the lookup before the check.
     */
    @NotNull
    public final TVArchiveFragment getFragmentAtPosition(int i) {
        TVArchiveFragment tVArchiveFragment = this.fragmentList.get(Integer.valueOf(i));
        kotlin.jvm.internal.Intrinsics.checkNotNull(tVArchiveFragment);
        return tVArchiveFragment;
    }

    /**
     * A null category list means the pager has no pages.
     */
    @Override
    public int getItemCount() {
        ArrayList<String> arrayList = this.liveStreamCategories;
        if (arrayList != null) {
            return arrayList.size();
        }
        return 0;
    }


}
