package com.lorvira.sunsetiptvbox.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.smarteist.autoimageslider.SliderViewAdapter;
import com.lorvira.sunsetiptvbox.R;
import com.lorvira.sunsetiptvbox.model.SliderItem;
import com.lorvira.sunsetiptvbox.utils.Common;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Slider pages built from a list of SliderItem. The description text colour comes from the theme.
 */
public final class SliderAdapterExample extends SliderViewAdapter {

    @NotNull
    private final Context context;

    @NotNull
    private List<SliderItem> mSliderItems;

    /**
     * Stays 0 until onCreateViewHolder sets it. Holders are bound only after they are created, so
     * bound text gets the theme colour.
     */
    private int slider_desc_text_color;

    public final class SliderAdapterVH extends SliderViewAdapter.ViewHolder {


        @NotNull
        private ImageView imageViewBackground;

        @NotNull
        private View itemVieww;

        @NotNull
        private TextView textViewDescription;

        public SliderAdapterVH(@NotNull View view) {
            super(view);
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(view, "itemView");
            View findViewById = view.findViewById(R.id.iv_slider_image);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(...)");
            this.imageViewBackground = (ImageView) findViewById;
            View findViewById2 = view.findViewById(R.id.tv_info);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(findViewById2, "findViewById(...)");
            this.textViewDescription = (TextView) findViewById2;
            this.itemVieww = view;
        }

        @NotNull
        public final ImageView getImageViewBackground() {
            return this.imageViewBackground;
        }

        @NotNull
        public final View getItemVieww() {
            return this.itemVieww;
        }

        @NotNull
        public final TextView getTextViewDescription() {
            return this.textViewDescription;
        }

        public final void setImageViewBackground(@NotNull ImageView imageView) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(imageView, "<set-?>");
            this.imageViewBackground = imageView;
        }

        public final void setItemVieww(@NotNull View view) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(view, "<set-?>");
            this.itemVieww = view;
        }

        public final void setTextViewDescription(@NotNull TextView textView) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(textView, "<set-?>");
            this.textViewDescription = textView;
        }
    }

    public SliderAdapterExample(@NotNull Context context2, @NotNull ArrayList<SliderItem> arrayList) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context2, "context");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(arrayList, "sliderItem");
        new ArrayList<>();
        // Keeps the caller's list reference rather than a copy, so changes to that list affect
        // getCount and binding.
        this.mSliderItems = arrayList;
        this.context = context2;
    }


    @Override // com.smarteist.autoimageslider.SliderViewAdapter
    public int getCount() {
        return this.mSliderItems.size();
    }

    @Override
    public void onBindViewHolder(SliderViewAdapter.ViewHolder viewHolder, int i) {
        onBindViewHolder((SliderAdapterVH) viewHolder, i);
    }

    /**
     * A null holder skips every view update. The item is still fetched first, so a bad position
     * still throws.
     */
    public void onBindViewHolder(@Nullable SliderAdapterVH sliderAdapterVH, int i) {
        SliderItem sliderItem = this.mSliderItems.get(i);
        TextView textView = null;
        TextView textViewDescription = sliderAdapterVH != null ? sliderAdapterVH.getTextViewDescription() : null;
        if (textViewDescription != null) {
            textViewDescription.setText(sliderItem.getDescription());
        }
        TextView textViewDescription2 = sliderAdapterVH != null ? sliderAdapterVH.getTextViewDescription() : null;
        if (!(textViewDescription2 == null || sliderAdapterVH == null)) {
            textView = sliderAdapterVH.getTextViewDescription();
        }
        if (textView != null) {
            textView.setTextColor(this.slider_desc_text_color);
        }
        ImageView imageViewBackground = sliderAdapterVH != null ? sliderAdapterVH.getImageViewBackground() : null;
        if (imageViewBackground != null) {
            // getImageUrl is passed as a drawable resource id, not loaded as a URL.
            imageViewBackground.setImageResource(sliderItem.getImageUrl());
        }
    }

    @Override // com.smarteist.autoimageslider.SliderViewAdapter
    @NotNull
    public SliderAdapterVH onCreateViewHolder(@NotNull ViewGroup viewGroup) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(viewGroup, "parent");
        // Inflating with a null root means the item root's layout_* attributes are not applied.
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.image_slider_layout_item, (ViewGroup) null);
        // The colour is recomputed each time a holder is created, so pages created after a theme
        // change pick up the new colour.
        this.slider_desc_text_color = Common.INSTANCE.getColorAccordingToTheme(this.context, R.attr.default_text_color);
        kotlin.jvm.internal.Intrinsics.checkNotNull(inflate);
        return new SliderAdapterVH(inflate);
    }


}
