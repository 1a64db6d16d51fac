package com.lorvira.sunsetiptvbox.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvira.sunsetiptvbox.R;
import com.lorvira.sunsetiptvbox.interfaces.OnFontSizeSelectionListener;
import com.lorvira.sunsetiptvbox.utils.Common;

import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A single-choice list of font sizes that reuses the devices row layout. A row's checked state
 * comes from comparing fontSize with that row's entry.
 */
public final class FontSizeAdapterPlayer extends RecyclerView.Adapter {

    @NotNull
    private ArrayList<String> fontSizeList;

    /**
     * The currently selected size. If it is null or matches no entry, every row shows unchecked.
     */
    @Nullable
    private String fontSize;

    @Nullable
    private OnFontSizeSelectionListener onFontSizeSelectionListener;

    @Nullable
    private final Context context;
    public final class ViewHolder extends RecyclerView.ViewHolder {

        @Nullable
        private ConstraintLayout containerDeviceListItem;

        @Nullable
        private RadioButton ivCheckbox;

        @Nullable
        private TextView tvName;

        public ViewHolder(@NotNull View view) {
            super(view);
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(view, "itemView");
            this.tvName = (TextView) view.findViewById(R.id.tv_name);
            this.ivCheckbox = (RadioButton) view.findViewById(R.id.iv_checkbox);
            this.containerDeviceListItem = (ConstraintLayout) view.findViewById(R.id.cl_device_list);
        }

        @Nullable
        public final ConstraintLayout getContainerDeviceListItem() {
            return this.containerDeviceListItem;
        }

        @Nullable
        public final RadioButton getIvCheckbox() {
            return this.ivCheckbox;
        }

        @Nullable
        public final TextView getTvName() {
            return this.tvName;
        }

        public final void setContainerDeviceListItem(@Nullable ConstraintLayout constraintLayout) {
            this.containerDeviceListItem = constraintLayout;
        }

        public final void setIvCheckbox(@Nullable RadioButton radioButton) {
            this.ivCheckbox = radioButton;
        }

        public final void setTvName(@Nullable TextView textView) {
            this.tvName = textView;
        }
    }

    /**
     * Applies the same focus colouring as the devices list: white when focused, the theme colour
     * otherwise.
     */
    public final class OnFocusChangeAccountListener implements View.OnFocusChangeListener {

        @Nullable
        private final ViewHolder holder;

        public OnFocusChangeAccountListener(@Nullable ViewHolder viewHolder) {
            this.holder = viewHolder;
        }

        @Override // android.view.View.OnFocusChangeListener
        public void onFocusChange(@NotNull View view, boolean z) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(view, "v");
            if (z) {
                ViewHolder viewHolder = this.holder;
                if (!(viewHolder == null || viewHolder.getTvName() == null)) {
                    TextView tvName = this.holder.getTvName();
                    Context context = FontSizeAdapterPlayer.this.context;
                    Resources resources = context != null ? context.getResources() : null;
                    kotlin.jvm.internal.Intrinsics.checkNotNull(resources);
                    tvName.setTextColor(ResourcesCompat.getColor(resources, R.color.white, null));
                }
                ViewHolder viewHolder2 = this.holder;
                RadioButton ivCheckbox = viewHolder2 != null ? viewHolder2.getIvCheckbox() : null;
                if (ivCheckbox != null) {
                    Context context2 = FontSizeAdapterPlayer.this.context;
                    Resources resources2 = context2 != null ? context2.getResources() : null;
                    kotlin.jvm.internal.Intrinsics.checkNotNull(resources2);
                    ivCheckbox.setButtonTintList(ColorStateList.valueOf(ResourcesCompat.getColor(resources2, R.color.white, null)));
                    return;
                }
                return;
            }
            int colorAccordingToTheme = Common.INSTANCE.getColorAccordingToTheme(FontSizeAdapterPlayer.this.context, R.attr.default_text_color);
            ViewHolder viewHolder3 = this.holder;
            if (!(viewHolder3 == null || viewHolder3.getTvName() == null)) {
                this.holder.getTvName().setTextColor(colorAccordingToTheme);
            }
            ViewHolder viewHolder4 = this.holder;
            if (!(viewHolder4 == null || viewHolder4.getIvCheckbox() == null)) {
                RadioButton ivCheckbox2 = this.holder.getIvCheckbox();
                if (ivCheckbox2 != null) {
                    ivCheckbox2.setButtonTintList(ColorStateList.valueOf(colorAccordingToTheme));
                }
            }
        }
    }


    public FontSizeAdapterPlayer(@Nullable Context context2, @NotNull ArrayList<String> arrayList, @Nullable String str, @Nullable OnFontSizeSelectionListener onFontSizeSelectionListener2) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(arrayList, "fontSizeList");
        this.context = context2;
        this.fontSizeList = arrayList;
        this.fontSize = str;
        this.onFontSizeSelectionListener = onFontSizeSelectionListener2;
    }


    /**
     * The row count is the list size, falling back to 0 if an exception occurs.
     */
    @Override
    public int getItemCount() {
        try {
            return this.fontSizeList.size();
        } catch (Exception unused) {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        onBindViewHolder((ViewHolder) holder, i);
    }

    /**
     * Exceptions during binding are swallowed, and the holder keeps its previous content.
     */
    public void onBindViewHolder(@NotNull ViewHolder viewHolder, int i) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(viewHolder, "holder");
        try {
            String str = this.fontSizeList.get(i);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(str, "get(...)");
            String str2 = str;
            TextView tvName = viewHolder.getTvName();

            if (tvName != null) {
                tvName.setText(str2);
            }
            View containerDeviceListItem = viewHolder.getContainerDeviceListItem();
            if (containerDeviceListItem != null) {
                containerDeviceListItem.setOnClickListener(view -> onBindViewHolder$lambda$0(this, i, view));
            }
            RadioButton ivCheckbox = viewHolder.getIvCheckbox();
            if (ivCheckbox != null) {
                // The checked state is recomputed on each bind so that recycled rows do not keep a
                // stale check.
                ivCheckbox.setChecked(kotlin.jvm.internal.Intrinsics.areEqual(this.fontSize, this.fontSizeList.get(i)));
            }
            View containerDeviceListItem2 = viewHolder.getContainerDeviceListItem();
            if (containerDeviceListItem2 != null) {
                containerDeviceListItem2.setOnFocusChangeListener(new OnFocusChangeAccountListener(viewHolder));
            }
        } catch (Exception unused) {
        }
    }

    /**
     * A click stores the row's entry and reports it to the listener if one is set. It then rebinds
     * every row so the check moves to the clicked item.
     */
    private static final void onBindViewHolder$lambda$0(FontSizeAdapterPlayer fontSizeAdapterPlayer, int i, View view) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fontSizeAdapterPlayer, "this$0");
        // i is the position captured when this row was last bound.
        fontSizeAdapterPlayer.fontSize = fontSizeAdapterPlayer.fontSizeList.get(i);
        OnFontSizeSelectionListener onFontSizeSelectionListener2 = fontSizeAdapterPlayer.onFontSizeSelectionListener;
        if (onFontSizeSelectionListener2 != null) {
            String str = fontSizeAdapterPlayer.fontSize;
            kotlin.jvm.internal.Intrinsics.checkNotNull(str);
            onFontSizeSelectionListener2.onSelectedFontSize(str);
        }
        // A full refresh is needed because the previously checked row may be anywhere in the list.
        fontSizeAdapterPlayer.notifyDataSetChanged();
    }

    @Override
    @NotNull
    public ViewHolder onCreateViewHolder(@NotNull ViewGroup viewGroup, int i) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(viewGroup, "parent");
        // Reuses the devices row layout, so it must contain the ids tv_name, iv_checkbox and
        // cl_device_list.
        View inflate = LayoutInflater.from(this.context).inflate(R.layout.list_devices_adapter, viewGroup, false);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(inflate, "inflate(...)");
        return new ViewHolder(inflate);
    }


}
