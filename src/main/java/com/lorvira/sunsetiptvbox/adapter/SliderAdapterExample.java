/*
 * Feeds an image slider with pages built from SliderItem entries, each showing a drawable resource
 * and a line of description. onCreateViewHolder inflates the page layout and also reads the
 * theme's default text colour into slider_desc_text_color. onBindViewHolder then applies that
 * colour along with the item's text and image. Because binding needs a holder this adapter
 * created, the colour is set before that holder is bound.
 */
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
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SliderAdapterExample extends SliderViewAdapter {

    @NotNull
    private final Context context;

    @NotNull
    private List<SliderItem> mSliderItems;

    /**
     * Stays zero until the first onCreateViewHolder call, and is read again from the theme on
     * every later call.
     */
    private int slider_desc_text_color;

    /**
     * Caches the page's image and description views. The constructor throws NullPointerException
     * if the layout lacks iv_slider_image or tv_info, and ClassCastException if those views are of
     * other types.
     */
    public final class SliderAdapterVH extends SliderViewAdapter.ViewHolder {


        @NotNull
        private ImageView imageViewBackground;

        @NotNull
        private View itemVieww;

        @NotNull
        private TextView textViewDescription;

        public SliderAdapterVH(@NotNull View view) {
            super(view);
            Objects.requireNonNull(view, "itemView");
            View imageView = view.findViewById(R.id.iv_slider_image);
            Objects.requireNonNull(imageView, "findViewById(...)");
            this.imageViewBackground = (ImageView) imageView;
            View descriptionView = view.findViewById(R.id.tv_info);
            Objects.requireNonNull(descriptionView, "findViewById(...)");
            this.textViewDescription = (TextView) descriptionView;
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
            Objects.requireNonNull(imageView, "imageView");
            this.imageViewBackground = imageView;
        }

        public final void setItemVieww(@NotNull View view) {
            Objects.requireNonNull(view, "view");
            this.itemVieww = view;
        }

        public final void setTextViewDescription(@NotNull TextView textView) {
            Objects.requireNonNull(textView, "textView");
            this.textViewDescription = textView;
        }
    }

    public SliderAdapterExample(@NotNull Context context, @NotNull ArrayList<SliderItem> sliderItems) {
        Objects.requireNonNull(context, "context");
        Objects.requireNonNull(sliderItems, "sliderItem");
        this.mSliderItems = sliderItems;
        this.context = context;
    }


    @Override // com.smarteist.autoimageslider.SliderViewAdapter
    public int getCount() {
        return this.mSliderItems.size();
    }

    @Override
    public void onBindViewHolder(SliderViewAdapter.ViewHolder viewHolder, int position) {
        onBindViewHolder((SliderAdapterVH) viewHolder, position);
    }

    public void onBindViewHolder(@Nullable SliderAdapterVH sliderAdapterVH, int position) {
        // An out-of-range position throws here, before any view is touched. A null holder is
        // tolerated and only skips the view updates.
        SliderItem sliderItem = this.mSliderItems.get(position);
        TextView textView = null;
        TextView textViewDescription = sliderAdapterVH != null ? sliderAdapterVH.getTextViewDescription() : null;
        if (textViewDescription != null) {
            textViewDescription.setText(sliderItem.getDescription());
        }
        TextView textViewDescription2 = sliderAdapterVH != null ? sliderAdapterVH.getTextViewDescription() : null;
        // Reads the same description view again, so the colour lands on the view whose text was
        // just set.
        if (!(textViewDescription2 == null || sliderAdapterVH == null)) {
            textView = sliderAdapterVH.getTextViewDescription();
        }
        if (textView != null) {
            textView.setTextColor(this.slider_desc_text_color);
        }
        ImageView imageViewBackground = sliderAdapterVH != null ? sliderAdapterVH.getImageViewBackground() : null;
        if (imageViewBackground != null) {
            // getImageUrl supplies an int resource id, as setImageResource requires, so the image
            // comes from the app's resources.
            imageViewBackground.setImageResource(sliderItem.getImageUrl());
        }
    }

    @Override // com.smarteist.autoimageslider.SliderViewAdapter
    @NotNull
    public SliderAdapterVH onCreateViewHolder(@NotNull ViewGroup viewGroup) {
        Objects.requireNonNull(viewGroup, "parent");
        // Inflating with a null root drops the layout_* attributes set on the page layout's root
        // view.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.image_slider_layout_item, null);
        // Uses the constructor's context rather than the parent's, so the colour comes from that
        // context's theme.
        this.slider_desc_text_color = Common.INSTANCE.getColorAccordingToTheme(this.context, R.attr.default_text_color);
        Objects.requireNonNull(view);
        return new SliderAdapterVH(view);
    }


}
