/*
 * Shows a list of billing devices as radio-button rows and tracks which one was clicked.
 * onCreateViewHolder inflates each row. onBindViewHolder fills in the device name, sets the radio
 * button from the shared activeDevice index, and attaches click and focus listeners. The focus
 * listener recolours the row as it gains or loses focus. activeDevice is the only state the rows
 * share: a click stores the row's position there, and a row shows as checked the next time it is
 * bound.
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
import com.lorvira.sunsetiptvbox.pojo.BillingDeviceInfo;
import com.lorvira.sunsetiptvbox.utils.Common;

import androidx.core.content.res.ResourcesCompat;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DevicesListAdapter extends RecyclerView.Adapter {

    /**
     * Holds the position of the clicked device. The constructor sets -1, which matches no row, so
     * every radio button binds unchecked until a click.
     */
    private int activeDevice;

    @Nullable
    private List<BillingDeviceInfo> devicesList;

    @Nullable
    private final Context context;
    /**
     * Caches the row's name text, radio button and container. Each is null if the inflated layout
     * lacks its id, and callers check for that before use.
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
     * Gives the focused row white text and a white radio tint, and on focus loss restores the
     * theme's default text colour to both.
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
                    Context context = DevicesListAdapter.this.context;
                    Resources resources = context != null ? context.getResources() : null;
                    // With a null context this throws NullPointerException, because focus changes
                    // are not wrapped in a try the way binding is.
                    Objects.requireNonNull(resources);
                    tvName.setTextColor(ResourcesCompat.getColor(resources, R.color.white, null));
                }
                RadioButton ivCheckbox = this.holder != null ? this.holder.getIvCheckbox() : null;
                if (ivCheckbox != null) {
                    Context context = DevicesListAdapter.this.context;
                    Resources resources = context != null ? context.getResources() : null;
                    Objects.requireNonNull(resources);
                    ivCheckbox.setButtonTintList(ColorStateList.valueOf(ResourcesCompat.getColor(resources, R.color.white, null)));
                    return;
                }
                return;
            }
            // The colour is resolved from the theme attribute default_text_color through Common,
            // so the unfocused colour follows the active theme rather than a fixed colour
            // resource.
            int colorAccordingToTheme = Common.INSTANCE.getColorAccordingToTheme(DevicesListAdapter.this.context, R.attr.default_text_color);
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


    public DevicesListAdapter(@Nullable Context context, @Nullable List<BillingDeviceInfo> list) {
        this.context = context;
        this.devicesList = list;
        this.activeDevice = -1;
    }


    @Override
    public int getItemCount() {
        // A null list makes requireNonNull throw, and the catch turns that into zero rows.
        try {
            List<BillingDeviceInfo> list = this.devicesList;
            Integer size = list != null ? Integer.valueOf(list.size()) : null;
            Objects.requireNonNull(size);
            return size.intValue();
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder((ViewHolder) holder, position);
    }

    public void onBindViewHolder(@NotNull ViewHolder viewHolder, int position) {
        Objects.requireNonNull(viewHolder, "holder");
        // Any failure here, such as a position past the end of the list, is swallowed, and the
        // recycled row keeps whatever it showed before.
        try {
            BillingDeviceInfo billingDeviceInfo = null;
            List<BillingDeviceInfo> list = this.devicesList;
            if (list != null) {
                billingDeviceInfo = list.get(position);
            }

            TextView tvName = viewHolder.getTvName();
            if (tvName != null) {
                tvName.setText(billingDeviceInfo != null ? billingDeviceInfo.getDevicename() : null);
            }
            View containerDeviceListItem = viewHolder.getContainerDeviceListItem();
            if (containerDeviceListItem != null) {
                // The lambda captures this bind's position, so a click records the position the
                // row had at its last bind.
                containerDeviceListItem.setOnClickListener(view -> onDeviceClick(this, position, view));
            }
            RadioButton ivCheckbox = viewHolder.getIvCheckbox();
            if (ivCheckbox != null) {
                // Only the row whose position equals activeDevice is checked; with the initial -1,
                // none is.
                ivCheckbox.setChecked(this.activeDevice == position);
            }
            View containerDeviceListItem2 = viewHolder.getContainerDeviceListItem();
            if (containerDeviceListItem2 != null) {
                containerDeviceListItem2.setOnFocusChangeListener(new OnFocusChangeAccountListener(viewHolder));
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Only records the position and does not notify the adapter, so checked states change on
     * screen when rows are next bound.
     */
    private static final void onDeviceClick(DevicesListAdapter adapter, int position, View view) {
        adapter.activeDevice = position;
    }

    @Override
    @NotNull
    public ViewHolder onCreateViewHolder(@NotNull ViewGroup viewGroup, int viewType) {
        Objects.requireNonNull(viewGroup, "parent");
        // Inflating against the parent with attachToRoot false applies the row layout's parameters
        // for the RecyclerView while leaving the RecyclerView to attach the view.
        View view = LayoutInflater.from(this.context).inflate(R.layout.list_devices_adapter, viewGroup, false);
        Objects.requireNonNull(view, "inflate(...)");
        return new ViewHolder(view);
    }


}
