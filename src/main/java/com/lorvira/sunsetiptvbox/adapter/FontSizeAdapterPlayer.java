/*
 * Lists font size names as radio-button rows and reports the one the user picks. The rows reuse
 * the device-list layout. onBindViewHolder labels each row, checks it when its name equals the
 * stored fontSize, and attaches click and focus listeners. A click stores the row's name in
 * fontSize, passes it to the OnFontSizeSelectionListener if one was given, then rebinds every row
 * so the check marks move to the new choice. The focus listener switches the row between white and
 * the theme's default text colour.
 */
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
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FontSizeAdapterPlayer extends RecyclerView.Adapter {

    @NotNull
    private ArrayList<String> fontSizeList;

    @Nullable
    private String fontSize;

    @Nullable
    private OnFontSizeSelectionListener onFontSizeSelectionListener;

    @Nullable
    private final Context context;
    /**
     * Has the same row fields as the device list. Any view the layout lacks stays null and is
     * skipped when binding.
     */
    public final class ViewHolder extends RecyclerView.ViewHolder {

        @Nullable
        private ConstraintLayout containerDeviceListItem;

        @Nullable
        private RadioButton ivCheckbox;

        @Nullable
        private TextView tvName;

        public ViewHolder(@NotNull View view) {
            super(view);
            Objects.requireNonNull(view, "itemView");
            this.tvName = view.findViewById(R.id.tv_name);
            this.ivCheckbox = view.findViewById(R.id.iv_checkbox);
            this.containerDeviceListItem = view.findViewById(R.id.cl_device_list);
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
     * On focus, paints the name and the radio tint white from resources; on focus loss, applies
     * the theme's default_text_color. The focused branch needs a non-null context, or it throws
     * NullPointerException outside any try.
     */
    public final class OnFocusChangeAccountListener implements View.OnFocusChangeListener {

        @Nullable
        private final ViewHolder holder;

        public OnFocusChangeAccountListener(@Nullable ViewHolder viewHolder) {
            this.holder = viewHolder;
        }

        @Override // android.view.View.OnFocusChangeListener
        public void onFocusChange(@NotNull View view, boolean hasFocus) {
            Objects.requireNonNull(view, "v");
            if (hasFocus) {
                if (!(this.holder == null || this.holder.getTvName() == null)) {
                    TextView tvName = this.holder.getTvName();
                    Context context = FontSizeAdapterPlayer.this.context;
                    Resources resources = context != null ? context.getResources() : null;
                    Objects.requireNonNull(resources);
                    tvName.setTextColor(ResourcesCompat.getColor(resources, R.color.white, null));
                }
                RadioButton ivCheckbox = this.holder != null ? this.holder.getIvCheckbox() : null;
                if (ivCheckbox != null) {
                    Context context = FontSizeAdapterPlayer.this.context;
                    Resources resources = context != null ? context.getResources() : null;
                    Objects.requireNonNull(resources);
                    ivCheckbox.setButtonTintList(ColorStateList.valueOf(ResourcesCompat.getColor(resources, R.color.white, null)));
                    return;
                }
                return;
            }
            int colorAccordingToTheme = Common.INSTANCE.getColorAccordingToTheme(FontSizeAdapterPlayer.this.context, R.attr.default_text_color);
            if (!(this.holder == null || this.holder.getTvName() == null)) {
                this.holder.getTvName().setTextColor(colorAccordingToTheme);
            }
            if (!(this.holder == null || this.holder.getIvCheckbox() == null)) {
                RadioButton ivCheckbox = this.holder.getIvCheckbox();
                if (ivCheckbox != null) {
                    ivCheckbox.setButtonTintList(ColorStateList.valueOf(colorAccordingToTheme));
                }
            }
        }
    }


    /**
     * The list reference is stored as passed. fontSize may be null, which means no row starts
     * checked.
     */
    public FontSizeAdapterPlayer(@Nullable Context context, @NotNull ArrayList<String> fontSizeList, @Nullable String fontSize, @Nullable OnFontSizeSelectionListener onFontSizeSelectionListener) {
        Objects.requireNonNull(fontSizeList, "fontSizeList");
        this.context = context;
        this.fontSizeList = fontSizeList;
        this.fontSize = fontSize;
        this.onFontSizeSelectionListener = onFontSizeSelectionListener;
    }


    @Override
    public int getItemCount() {
        try {
            // The constructor rejects a null list, so this normally returns the list's size.
            return this.fontSizeList.size();
        } catch (Exception ignored) {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder((ViewHolder) holder, position);
    }

    public void onBindViewHolder(@NotNull ViewHolder viewHolder, int position) {
        Objects.requireNonNull(viewHolder, "holder");
        // A null entry fails requireNonNull and, like an out-of-range position, is swallowed by
        // the catch, so that row keeps its previous content.
        try {
            String sizeName = this.fontSizeList.get(position);
            Objects.requireNonNull(sizeName, "get(...)");
            TextView tvName = viewHolder.getTvName();

            if (tvName != null) {
                tvName.setText(sizeName);
            }
            View containerDeviceListItem = viewHolder.getContainerDeviceListItem();
            if (containerDeviceListItem != null) {
                containerDeviceListItem.setOnClickListener(view -> onFontSizeClick(this, position, view));
            }
            RadioButton ivCheckbox = viewHolder.getIvCheckbox();
            if (ivCheckbox != null) {
                // Equality, not position, decides the check: if the list holds the same name
                // twice, selecting it checks both rows.
                ivCheckbox.setChecked(Objects.equals(this.fontSize, this.fontSizeList.get(position)));
            }
            View containerDeviceListItem2 = viewHolder.getContainerDeviceListItem();
            if (containerDeviceListItem2 != null) {
                containerDeviceListItem2.setOnFocusChangeListener(new OnFocusChangeAccountListener(viewHolder));
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Example: with the list ["Small", "Medium", "Large"] and a click on the row bound at position
     * 2, fontSize becomes "Large", a non-null listener receives "Large", and the rebind leaves
     * only that row checked.
     */
    private static final void onFontSizeClick(FontSizeAdapterPlayer adapter, int position, View view) {
        // position is the one captured when this row was last bound.
        adapter.fontSize = adapter.fontSizeList.get(position);
        OnFontSizeSelectionListener listener = adapter.onFontSizeSelectionListener;
        if (listener != null) {
            String selected = adapter.fontSize;
            Objects.requireNonNull(selected);
            listener.onSelectedFontSize(selected);
        }
        // Rebinding every row is what unchecks the old choice and checks the new one, since the
        // checked state is set only in onBindViewHolder.
        adapter.notifyDataSetChanged();
    }

    @Override
    @NotNull
    public ViewHolder onCreateViewHolder(@NotNull ViewGroup viewGroup, int viewType) {
        Objects.requireNonNull(viewGroup, "parent");
        // Inflates the same list_devices_adapter layout as the device list, so the R.id lookups in
        // ViewHolder match it.
        View view = LayoutInflater.from(this.context).inflate(R.layout.list_devices_adapter, viewGroup, false);
        Objects.requireNonNull(view, "inflate(...)");
        return new ViewHolder(view);
    }


}
