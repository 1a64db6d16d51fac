/*
 * Shows a list of color themes as tinted tiles, with a tick on the row whose index equals
 * positionToSelect. Clicking a tile opens a confirmation dialog for that theme. Confirming it
 * shows a progress loader, saves the chosen style through Common, dismisses both dialogs and, one
 * second later on the main thread, starts the dashboard and finishes the SettingsActivity. The
 * adapter's context is shared by all nested classes: for resources, for theme-color lookups, and
 * as the SettingsActivity that dims its screen while the dialog is open. The progressDialog field
 * links showProgressLoader to the later dismissProgressLoader call, so the loader must be shown
 * first.
 */
package com.lorvira.sunsetiptvbox.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvira.sunsetiptvbox.R;
import com.lorvira.sunsetiptvbox.activity.SettingsActivity;
import com.lorvira.sunsetiptvbox.model.ThemeModel;
import com.lorvira.sunsetiptvbox.utils.Common;

import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Uses the raw RecyclerView.Adapter type. Binding goes through a bridge method that casts to the
 * nested ViewHolder, which is the only holder type onCreateViewHolder creates.
 */
public final class ThemesAdapter extends RecyclerView.Adapter  {

    /**
     * The context supplies colors and strings. It is also checked with instanceof SettingsActivity
     * before the dialog shadow is shown or hidden and before a theme is switched, so passing any
     * other context turns those steps off.
     */
    @NotNull
    private final Context contextt;

    /**
     * When this is null, the adapter shows zero rows, and every bind step guards against it.
     */
    @Nullable
    private final ArrayList<ThemeModel> itemsList;
    /**
     * Adapter index of the row that shows the tick. A value outside 0..size-1 leaves every tick
     * hidden.
     */
    private final int positionToSelect;
    /**
     * Owner activity for the confirmation dialog. The progress loader instead receives the context
     * cast to Activity.
     */
    @NotNull
    private final FragmentActivity requireActivity;

    /**
     * Only the most recent loader from showProgressLoader is held here. dismissProgressLoader
     * reads it, and nothing in this class sets it back to null.
     */
    @Nullable
    private CustomDialogProgressLoader progressDialog;
    /**
     * Stores the arguments as given, without checks. Index arithmetic against the list happens
     * only in onBindViewHolder.
     */
    public ThemesAdapter(@NotNull Context contextt, @Nullable ArrayList<ThemeModel> itemsList, int positionToSelect, @NotNull FragmentActivity requireActivity) {
        this.contextt = contextt;
        this.itemsList = itemsList;
        this.positionToSelect = positionToSelect;
        this.requireActivity = requireActivity;
    }

    @NotNull
    public final Context getContextt() {
        return this.contextt;
    }

    @Override
    public int getItemCount() {
        ArrayList<ThemeModel> itemsList = this.itemsList;
        // A null list counts as empty, so RecyclerView never asks to bind a row.
        return itemsList != null ? itemsList.size() : 0;
    }

    @Override
    @NotNull
    public ViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view itself. Attaching here
        // would add it twice.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_themes_adapter, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Bridge from the raw adapter signature to the typed overload. The cast holds because
     * onCreateViewHolder builds only this ViewHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder((ViewHolder) holder, position);
    }

    /**
     * Binds one row: title, background color, tick visibility, then the click and focus listeners.
     * The whole body sits in one try block, so an exception at any step skips every later step for
     * that row. A recycled holder can then keep the tick state and listeners from its previous
     * row.
     */
    public void onBindViewHolder(@NotNull ViewHolder holder, int position) {
        try
        {
            String text;
            ArrayList<ThemeModel> items = this.itemsList;
            // The theme name is read once here so the click lambda captures a fixed string, not a
            // position that may be stale by the time of the click.
            ThemeModel model = items != null ? items.get(position) : null;
            String theme = model != null ? model.getThemeName() : null;
            TextView tvTitle = holder.getTvTitle();
            if (tvTitle != null) {
                ArrayList<ThemeModel> arrayList = this.itemsList;
                ThemeModel titleModel = arrayList != null ? arrayList.get(position) : null;
                text = titleModel != null ? titleModel.getThemeName() : null;
                // String.valueOf turns a null name into the literal text "null" rather than
                // throwing.
                tvTitle.setText(String.valueOf(text));
            }


            View container = holder.getContainer();
            if (container != null) {
                String themeC = null;
                ArrayList<ThemeModel> arrayList = this.itemsList;
                if (arrayList != null) {
                    ThemeModel colorModel = arrayList.get(position);
                    if (colorModel != null) {
                        themeC = colorModel.getThemeColor();
                    }
                }
                // Color.parseColor accepts strings such as "#RRGGBB" or "#AARRGGBB", so "#FF0000"
                // gives opaque red. A null or malformed value throws, and the catch below then
                // skips the tick and listener steps.
                container.setBackgroundColor(Color.parseColor(themeC));
            }
            // Both branches set visibility because a recycled holder keeps whatever its last row
            // set. INVISIBLE rather than GONE keeps the tick's space, so titles do not shift
            // between rows.
            if (position == positionToSelect) {
                ImageView ivTick = holder.getIvTick();
                if (ivTick != null) {
                    ivTick.setVisibility(View.VISIBLE);
                }
            } else {
                ImageView ivTick = holder.getIvTick();
                if (ivTick != null ) {
                    ivTick.setVisibility(View.INVISIBLE);
                }
            }
            View v = holder.getLlCcontainer();
            if (v!= null){
                // The click opens the confirmation dialog for the theme captured above. Setting a
                // listener replaces the one from the holder's previous bind.
                v.setOnClickListener(view -> showConfirmationDialog(theme));

                v = holder.getLlCcontainer();
                // A new focus listener is created on every bind, bound to this holder, and
                // replaces any earlier one on the same view.
                v.setOnFocusChangeListener(new OnFocusChangeAccountListener(holder, position));
            }

        }
        catch (Exception ignored)
        {

        }

    }


    /**
     * Highlights a focused row by turning its tick and title white. On focus loss it restores both
     * to the current theme's default text color. The holder is fixed when the listener is created,
     * and each step checks it for null.
     */
    public final class OnFocusChangeAccountListener implements View.OnFocusChangeListener {
        private int position;
        @Nullable
        private final ViewHolder holder;

        public final int getPosition() {
            return this.position;
        }

        public final void setPosition(int v) {
            this.position = v;
        }

        public OnFocusChangeAccountListener(@Nullable ViewHolder holder, int position) {
            super();
            this.holder = holder;
            this.position =position;
        }

        @Override
        @SuppressLint("ResourceType")
        public void onFocusChange(@NotNull View v, boolean hasFocus) {
            // Only the focus-gained path is wrapped in try. The focus-lost path below relies on
            // its own null checks.
            if (hasFocus) {
                try {
                    ViewHolder viewHolder = holder;
                    if (viewHolder != null) {
                        ImageView imageView = viewHolder.getIvTick();
                        if (imageView != null) {
                            // SRC_IN keeps the tick's shape and replaces its pixels with white.
                            imageView.setColorFilter(ResourcesCompat.getColor(contextt.getResources(), R.color.white, null), PorterDuff.Mode.SRC_IN);
                        }
                    }
                    ViewHolder viewHolder1 = holder;
                    if (viewHolder1 != null){
                        TextView textView = viewHolder1.getTvTitle();
                        if (textView!= null ){
                            textView.setTextColor(ResourcesCompat.getColor(getContextt().getResources(), R.color.white, null));
                        }
                    }
                } catch (Exception ignored) {
                }
            }
            else {
                int currentColor;
                // The default text color is resolved from the theme attribute each time focus
                // leaves, so it follows the theme the activity is running with.
                currentColor = Common.INSTANCE.getColorAccordingToTheme(getContextt(), R.attr.default_text_color);
                ViewHolder viewHolder = holder;
                if (viewHolder != null){
                    TextView titleText = viewHolder.getTvTitle();
                    if (titleText!=null){
                        titleText.setTextColor(currentColor);
                    }
                }
                ViewHolder viewHolder1 = holder;
                if (viewHolder1 != null){
                    ImageView ivTick = viewHolder1.getIvTick();
                    if (ivTick !=null){
                        // This replaces the white filter set on focus, tinting the tick back to
                        // the default text color.
                        ivTick.setColorFilter(currentColor);
                    }
                }

            }
        }
    }
    /**
     * Dismisses the stored loader only when it is showing, so calling this twice or before any
     * loader exists does nothing. Exceptions, such as a window that has already gone, are
     * swallowed.
     */
    public final void dismissProgressLoader() {
        try {
            CustomDialogProgressLoader loader = this.progressDialog;
            if (loader != null && loader.isShowing()) {
                loader = this.progressDialog;
                if (loader != null) {
                    loader.dismiss();
                }

            }
        } catch (Exception ignored) {
        }

    }
    @Nullable
    public final CustomDialogProgressLoader getProgressDialog() {
        return this.progressDialog;
    }
    /**
     * Lets callers swap the loader that dismissProgressLoader acts on. A loader replaced here is
     * not dismissed.
     */
    public final void setProgressDialog(@Nullable CustomDialogProgressLoader progressDialog) {
        this.progressDialog = progressDialog;
    }
    /**
     * Shows the restart-confirmation dialog, then asks a SettingsActivity to show its dialog
     * shadow. The dismiss listener hides that shadow again, so every way the dialog closes undoes
     * the dimming. The back key cannot close the dialog.
     */
    public final void showConfirmationDialog(@Nullable String themeName) {
        Dialog dialog = new CustomDialogConfirmation(this.requireActivity, themeName);
        dialog.show();
        try {
            Context context = this.contextt;
            // With any context other than SettingsActivity, the cast yields null and no shadow is
            // shown.
            SettingsActivity activity = context instanceof SettingsActivity ? (SettingsActivity)context : null;
            if (activity != null) {
                activity.showDialogShadow();
            }
        } catch (Exception ignored) {
        }

        // Consume the back key (keycode 4)
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(@Nullable DialogInterface dialogInterface, int keycode, @Nullable KeyEvent event) {
                // Returning true consumes both the down and up events of the back key. Every other
                // key returns false and gets default dialog handling.
                return keycode == KeyEvent.KEYCODE_BACK;
            }
        });
        // Runs after either button closes the dialog, including the confirm path, which calls
        // dismiss() before scheduling the restart.
        dialog.setOnDismissListener((it) -> {
            try {
                Context context = contextt;
                SettingsActivity activity = context instanceof SettingsActivity ? (SettingsActivity)context : null;
                if (activity != null) {
                    activity.hideDialogShadow();
                }

            } catch (Exception ignored) {
            }
        });
    }

    /**
     * Creates a fresh loader and stores it before showing it, so dismissProgressLoader can find
     * it. Any earlier loader in the field is overwritten without being dismissed. The loader
     * cannot be cancelled by touch, and the back key is consumed, so it closes only through
     * dismissProgressLoader. Any failure while building or showing it is swallowed.
     */
    public final void showProgressLoader(@NotNull Activity activity, @NotNull String message) {
        try {
            CustomDialogProgressLoader loader = new CustomDialogProgressLoader(activity, message);
            this.progressDialog = loader;
            Dialog dialog = loader;
            // setCancelable(false) already stops back from cancelling. The key listener added
            // below also consumes the back event itself.
            dialog.setCancelable(false);
            dialog = this.progressDialog;
            if (dialog != null) {
                dialog.setCanceledOnTouchOutside(false);
            }

            dialog = this.progressDialog;
            if (dialog != null) {
                dialog.show();
            }

            dialog = this.progressDialog;
            if (dialog != null) {
                // Consume the back key (keycode 4)
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    public boolean onKey(@Nullable DialogInterface dialogInterface, int keycode, @Nullable KeyEvent event) {
                        return keycode == KeyEvent.KEYCODE_BACK;
                    }
                });
            }
        } catch (Exception ignored) {
        }

    }

    /**
     * Static, so it holds no reference to the adapter. It needs only an activity and the message
     * text.
     */
    public static final class CustomDialogProgressLoader extends Dialog {
        @NotNull
        private final String message;

        public CustomDialogProgressLoader(@NotNull Activity c, @NotNull String message) {
            super(c);
            this.message = message;
        }

        @NotNull
        public final String getMessage() {
            return this.message;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The layout is set in onCreate, which Dialog runs when the dialog is first shown, not
            // in the constructor.
            this.setContentView(R.layout.custom_progress_loader);
            TextView progressMessage = this.findViewById(R.id.progress_message);
            // Either test is true for any non-empty message. An empty message leaves the layout's
            // own text in place.
            if (this.message.length() > 0 || !Objects.equals(this.message, "")) {
                progressMessage.setText(this.message);
            }

        }
    }


    /**
     * Non-static, because it reads the adapter's context for strings and colors and calls back
     * into showProgressLoader and dismissProgressLoader. It reuses the exit-app layout and
     * relabels it for a theme restart.
     */
    public final class CustomDialogConfirmation extends Dialog {
        @Nullable
        private final String themeName;
        @NotNull
        private final Activity c;
        @Nullable
        private LinearLayout btnCancel;
        @Nullable
        private LinearLayout btnExit;
        @Nullable
        private TextView tvMessage;
        @Nullable
        private TextView tvNegativeButton;
        @Nullable
        private TextView tvPositiveButton;
        @Nullable
        private TextView tvTitle;

        @Nullable
        public final LinearLayout getBtnCancel() {
            return this.btnCancel;
        }

        public final void setBtnCancel(@Nullable LinearLayout btnCancel) {
            this.btnCancel = btnCancel;
        }

        @Nullable
        public final LinearLayout getBtnExit() {
            return this.btnExit;
        }

        public final void setBtnExit(@Nullable LinearLayout btnExit) {
            this.btnExit = btnExit;
        }

        @Nullable
        public final TextView getTvMessage() {
            return this.tvMessage;
        }

        public final void setTvMessage(@Nullable TextView tvMessage) {
            this.tvMessage = tvMessage;
        }

        @Nullable
        public final TextView getTvNegativeButton() {
            return this.tvNegativeButton;
        }

        public final void setTvNegativeButton(@Nullable TextView tvNegativeButton) {
            this.tvNegativeButton = tvNegativeButton;
        }

        @Nullable
        public final TextView getTvPositiveButton() {
            return this.tvPositiveButton;
        }

        public final void setTvPositiveButton(@Nullable TextView tvPositiveButton) {
            this.tvPositiveButton = tvPositiveButton;
        }

        @Nullable
        public final TextView getTvTitle() {
            return this.tvTitle;
        }

        public final void setTvTitle(@Nullable TextView tvTitle) {
            this.tvTitle = tvTitle;
        }

        /**
         * The theme name may be null. The confirm handler then falls through to the default theme.
         */
        public CustomDialogConfirmation(@NotNull Activity c, @Nullable String themeName) {
            super(c);
            this.c = c;
            this.themeName = themeName;
        }

        /**
         * Finds all views after setContentView, wires focus colors, fills in the restart texts,
         * and gives the confirm button initial focus. It then sets the confirm and cancel click
         * actions.
         */
        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            this.setContentView(R.layout.custom_layout_exit_app);
            this.btnExit = this.findViewById(R.id.btn_exit);
            this.btnCancel = this.findViewById(R.id.btn_cancel);
            this.tvTitle = this.findViewById(R.id.container_top);
            this.tvMessage = this.findViewById(R.id.title_exit_app);
            this.tvPositiveButton = this.findViewById(R.id.tv_positive_button);
            this.tvNegativeButton = this.findViewById(R.id.tv_negative_button);
            LinearLayout button = this.btnExit;
            if (button != null) {
                // The nested listener below tells the two buttons apart by view tag, not by which
                // field holds them, so one class serves both buttons.
                View.OnFocusChangeListener exitListener = new OnFocusChangeAccountListener();
                button.setOnFocusChangeListener(exitListener);
            }

            button = this.btnCancel;
            if (button != null) {
                View.OnFocusChangeListener cancelListener = new OnFocusChangeAccountListener();
                button.setOnFocusChangeListener(cancelListener);
            }

            TextView textView = this.tvPositiveButton;
            if (textView != null) {
                textView.setText(contextt.getString(R.string.restart));
            }

            textView = this.tvTitle;
            if (textView != null) {
                textView.setText(contextt.getString(R.string.restart_app));
            }

            textView = this.tvMessage;
            if (textView != null) {
                // The theme name fills the format argument of the message string.
                textView.setText(contextt.getString(R.string.app_needs_a_restart_to_load_theme, this.themeName));
            }

            button = this.btnExit;
            if (button != null) {
                // Requesting focus here lets remote or D-pad users confirm at once. It also
                // triggers the white highlight through the focus listener.
                button.requestFocus();
            }

            button = this.btnExit;
            if (button != null) {
                // Confirm path: show the loader, save the chosen style, clear the exit status,
                // close both dialogs, then restart after a delay.
                button.setOnClickListener(it -> {
                    try {
                        // If the adapter's context is not a SettingsActivity, the whole click does
                        // nothing, and the cast at the restart step below depends on this check.
                        if (ThemesAdapter.this.getContextt() instanceof SettingsActivity) {

                            Activity activity = (Activity)ThemesAdapter.this.getContextt();
                            String switchingMessage = CustomDialogConfirmation.this.getContext().getString(R.string.switching_theme);

                            // The loader is shown before the theme is saved, and it is dismissed
                            // again just before the restart is scheduled.
                            ThemesAdapter.this.showProgressLoader(activity, switchingMessage);
                            try {
                                Common common;
                                Context context;
                                int style;
                                String name;
                                // Matches the stored name exactly, case included, against the
                                // known theme names, and passes each one with its style to
                                // Common.setTheme. For example, "Rose Gold" saves
                                // AppTheme_RoseGold under "Rose Gold", while "rose gold", an
                                // unknown name or null reaches the final else and saves AppTheme
                                // under "Default".
                                if (Objects.equals(CustomDialogConfirmation.this.themeName, "Default")) {
                                    common = Common.INSTANCE;
                                    context = ThemesAdapter.this.getContextt();
                                    style = R.style.AppTheme;
                                    name = "Default";
                                    common.setTheme(context, style, name);
                                } else if (Objects.equals(CustomDialogConfirmation.this.themeName, "Green")) {
                                    common = Common.INSTANCE;
                                    context = ThemesAdapter.this.getContextt();
                                    style = R.style.AppTheme_Green;
                                    name = "Green";
                                    common.setTheme(context, style, name);
                                } else if (Objects.equals(CustomDialogConfirmation.this.themeName, "Purple")) {
                                    common = Common.INSTANCE;
                                    context = ThemesAdapter.this.getContextt();
                                    style = R.style.AppTheme_Purple;
                                    name = "Purple";
                                    common.setTheme(context, style, name);
                                } else if (Objects.equals(CustomDialogConfirmation.this.themeName, "Mustard")) {
                                    common = Common.INSTANCE;
                                    context = ThemesAdapter.this.getContextt();
                                    style = R.style.AppTheme_Mustard;
                                    name = "Mustard";
                                    common.setTheme(context, style, name);
                                } else if (Objects.equals(CustomDialogConfirmation.this.themeName, "Pink")) {
                                    common = Common.INSTANCE;
                                    context = ThemesAdapter.this.getContextt();
                                    style = R.style.AppTheme_Pink;
                                    name = "Pink";
                                    common.setTheme(context, style, name);
                                } else if (Objects.equals(CustomDialogConfirmation.this.themeName, "Blue")) {
                                    common = Common.INSTANCE;
                                    context = ThemesAdapter.this.getContextt();
                                    style = R.style.AppTheme_FacebookBlue;
                                    name = "Blue";
                                    common.setTheme(context, style, name);
                                } else if (Objects.equals(CustomDialogConfirmation.this.themeName, "Red")) {
                                    common = Common.INSTANCE;
                                    context = ThemesAdapter.this.getContextt();
                                    style = R.style.AppTheme_Red;
                                    name = "Red";
                                    common.setTheme(context, style, name);
                                } else if (Objects.equals(CustomDialogConfirmation.this.themeName, "Orange")) {
                                    common = Common.INSTANCE;
                                    context = ThemesAdapter.this.getContextt();
                                    style = R.style.AppTheme_Orange;
                                    name = "Orange";
                                    common.setTheme(context, style, name);
                                } else if (Objects.equals(CustomDialogConfirmation.this.themeName, "Seagreen")) {
                                    common = Common.INSTANCE;
                                    context = ThemesAdapter.this.getContextt();
                                    style = R.style.AppTheme_SeaGreen;
                                    name = "Seagreen";
                                    common.setTheme(context, style, name);
                                } else if (Objects.equals(CustomDialogConfirmation.this.themeName, "Parrot Green")) {
                                    common = Common.INSTANCE;
                                    context = ThemesAdapter.this.getContextt();
                                    style = R.style.AppTheme_ParrotGreen;
                                    name = "Parrot Green";
                                    common.setTheme(context, style, name);
                                } else if (Objects.equals(CustomDialogConfirmation.this.themeName, "Rose Gold")) {
                                    common = Common.INSTANCE;
                                    context = ThemesAdapter.this.getContextt();
                                    style = R.style.AppTheme_RoseGold;
                                    name = "Rose Gold";
                                    common.setTheme(context, style, name);
                                } else if (Objects.equals(CustomDialogConfirmation.this.themeName, "Olive Green")) {
                                    common = Common.INSTANCE;
                                    context = ThemesAdapter.this.getContextt();
                                    style = R.style.AppTheme_OliveGreen;
                                    name = "Olive Green";
                                    common.setTheme(context, style, name);
                                } else if (Objects.equals(CustomDialogConfirmation.this.themeName, "Brown")) {
                                    common = Common.INSTANCE;
                                    context = ThemesAdapter.this.getContextt();
                                    style = R.style.AppTheme_Brown;
                                    name = "Brown";
                                    common.setTheme(context, style, name);
                                } else if (Objects.equals(CustomDialogConfirmation.this.themeName, "Peacock Blue")) {
                                    common = Common.INSTANCE;
                                    context = ThemesAdapter.this.getContextt();
                                    style = R.style.AppTheme_PeacockBlue;
                                    name = "Peacock Blue";
                                    common.setTheme(context, style, name);
                                } else if (Objects.equals(CustomDialogConfirmation.this.themeName, "Onion")) {
                                    common = Common.INSTANCE;
                                    context = ThemesAdapter.this.getContextt();
                                    style = R.style.AppTheme_Onion;
                                    name = "Onion";
                                    common.setTheme(context, style, name);
                                } else if (Objects.equals(CustomDialogConfirmation.this.themeName, "Bittersweet")) {
                                    common = Common.INSTANCE;
                                    context = ThemesAdapter.this.getContextt();
                                    style = R.style.AppTheme_BitterSweet;
                                    name = "Bittersweet";
                                    common.setTheme(context, style, name);
                                } else if (Objects.equals(CustomDialogConfirmation.this.themeName, "Slate Green")) {
                                    common = Common.INSTANCE;
                                    context = ThemesAdapter.this.getContextt();
                                    style = R.style.AppTheme_SlateGreen;
                                    name = "Slate Green";
                                    common.setTheme(context, style, name);
                                } else if (Objects.equals(CustomDialogConfirmation.this.themeName, "Midnight Indigo")) {
                                    common = Common.INSTANCE;
                                    context = ThemesAdapter.this.getContextt();
                                    style = R.style.AppTheme_MidnightIndigo;
                                    name = "Midnight Indigo";
                                    common.setTheme(context, style, name);
                                } else if (Objects.equals(CustomDialogConfirmation.this.themeName, "Rustic Bronze")) {
                                    common = Common.INSTANCE;
                                    context = ThemesAdapter.this.getContextt();
                                    style = R.style.AppTheme_RusticBronze;
                                    name = "Rustic Bronze";
                                    common.setTheme(context, style, name);
                                } else if (Objects.equals(CustomDialogConfirmation.this.themeName, "Maroon")) {
                                    common = Common.INSTANCE;
                                    context = ThemesAdapter.this.getContextt();
                                    style = R.style.AppTheme_Maroon;
                                    name = "Maroon";
                                    common.setTheme(context, style, name);
                                } else if (Objects.equals(CustomDialogConfirmation.this.themeName, "Salmon")) {
                                    common = Common.INSTANCE;
                                    context = ThemesAdapter.this.getContextt();
                                    style = R.style.AppTheme_Salmon;
                                    name = "Salmon";
                                    common.setTheme(context, style, name);
                                } else if (Objects.equals(CustomDialogConfirmation.this.themeName, "Navy Blue")) {
                                    common = Common.INSTANCE;
                                    context = ThemesAdapter.this.getContextt();
                                    style = R.style.AppTheme_NavyBlue;
                                    name = "Navy Blue";
                                    common.setTheme(context, style, name);
                                } else if (Objects.equals(CustomDialogConfirmation.this.themeName, "French Rose")) {
                                    common = Common.INSTANCE;
                                    context = ThemesAdapter.this.getContextt();
                                    style = R.style.AppTheme_FrenchRose;
                                    name = "French Rose";
                                    common.setTheme(context, style, name);
                                } else if (Objects.equals(CustomDialogConfirmation.this.themeName, "Pavlova")) {
                                    common = Common.INSTANCE;
                                    context = ThemesAdapter.this.getContextt();
                                    style = R.style.AppTheme_Pavlova;
                                    name = "Pavlova";
                                    common.setTheme(context, style, name);
                                } else {
                                    common = Common.INSTANCE;
                                    context = ThemesAdapter.this.getContextt();
                                    style = R.style.AppTheme;
                                    name = "Default";
                                    common.setTheme(context, style, name);
                                }
                                // Runs after the theme is saved and before either dialog closes.
                                Common.INSTANCE.setAppExitStatus(CustomDialogConfirmation.this.getContext(), false);
                                // The loader is closed before the dialog so neither is left on
                                // screen when the activity finishes. Dismissing the dialog also
                                // fires its dismiss listener, which hides the shadow.
                                ThemesAdapter.this.dismissProgressLoader();
                                CustomDialogConfirmation.this.dismiss();
                                // Restart into the dashboard after a short delay so the new theme is applied
                                (new Handler(Looper.getMainLooper())).postDelayed(() -> {
                                    try {
                                        Common.INSTANCE.startDashboardAsFreshInstance(CustomDialogConfirmation.this.getContext());
                                        ((SettingsActivity) ThemesAdapter.this.getContextt()).finish();
                                    } catch (Exception e) {
                                        // A failure in the delayed restart is only logged under
                                        // this tag. The new theme stays saved either way.
                                        Log.e("exceptioninswitch", String.valueOf(e.getMessage()));
                                    }
                                }, 1000L);

                            } catch (Exception e) {
                                // Catches failures in the save-and-schedule steps. The loader may
                                // then still be showing, because dismissProgressLoader is never
                                // reached.
                                Log.e("exceptioninswitch 2", String.valueOf(e.getMessage()));
                            }
                        }
                    } catch (Exception ignored) {
                    }
                });
            }
            button = this.btnCancel;
            if (button != null) {
                // Cancel only closes the dialog. The dismiss listener set in
                // showConfirmationDialog then hides the shadow, and no theme is saved.
                button.setOnClickListener(it -> dismiss());
            }

        }
        /**
         * Turns the focused button's label white and resets it to the theme's default text color
         * when focus leaves. Buttons are told apart by the tags "btn_exit" and "btn_cancel", and a
         * view with any other tag, or a null view, is left unchanged.
         */
        public final class OnFocusChangeAccountListener implements View.OnFocusChangeListener {
            @Override
            public void onFocusChange(@Nullable View v, boolean hasFocus) {
                try {
                    if (hasFocus) {
                        if (v != null && Objects.equals(v.getTag(), "btn_exit")) {
                            TextView positiveButton = tvPositiveButton;
                            if (positiveButton == null) {
                                // A missing positive label ends the handler. Returning here also
                                // skips the cancel-tag check, which cannot match a view already
                                // tagged "btn_exit".
                                return;
                            }

                            positiveButton.setTextColor(ResourcesCompat.getColor(contextt.getResources(), R.color.white, null));
                            return;
                        }

                        if (v != null && Objects.equals(v.getTag(), "btn_cancel")) {
                            TextView negativeButton = tvNegativeButton;
                            if (negativeButton != null) {

                                negativeButton.setTextColor(ResourcesCompat.getColor(contextt.getResources(), R.color.white, null));
                            }
                        }
                    } else if (v != null && Objects.equals(v.getTag(), "btn_exit")) {
                        TextView positiveButton = tvPositiveButton;
                        if (positiveButton == null) {
                            return;
                        }

                        // The restored color comes from the current theme's default_text_color
                        // attribute, resolved on each focus loss.
                        positiveButton.setTextColor(Common.INSTANCE.getColorAccordingToTheme(contextt, R.attr.default_text_color));
                    } else if (v != null && Objects.equals(v.getTag(), "btn_cancel")) {
                        TextView negativeButton = tvNegativeButton;
                        if (negativeButton == null) {
                            return;
                        }

                        negativeButton.setTextColor(Common.INSTANCE.getColorAccordingToTheme(contextt, R.attr.default_text_color));
                    }
                } catch (Exception ignored) {
                }

            }
        }

    }

    /**
     * Looks up the row's views once per holder. Any lookup can return null if the layout lacks
     * that id, which is why every bind and focus step checks for null first.
     */
    public final class ViewHolder extends RecyclerView.ViewHolder {
        @Nullable
        private TextView tvTitle;
        @Nullable
        private ImageView ivTick;
        @Nullable
        private View container;
        @Nullable
        private ConstraintLayout llCcontainer;

        public ViewHolder(@NotNull View itemView) {
            super(itemView);
            this.ivTick = itemView.findViewById(R.id.iv_tick);
            this.tvTitle = itemView.findViewById(R.id.tv_title);
            this.container = itemView.findViewById(R.id.container);
            // This constraint layout receives the click and focus listeners. The separate
            // container view only receives the theme's background color.
            this.llCcontainer = itemView.findViewById(R.id.ll_container);
        }
        @Nullable
        public final ImageView getIvTick() {
            return ivTick;
        }

        public final void setIvTick(@Nullable ImageView imageView) {
            this.ivTick = imageView;
        }
        @Nullable
        public final TextView getTvTitle() {
            return tvTitle;
        }

        public final void setTvTitle(@Nullable TextView textView) {
            this.tvTitle = textView;
        }

        @Nullable
        public final View getContainer() {
            return container;
        }


        public final void setContainer(@Nullable View view) {
            this.container = view;
        }
        @Nullable
        public final ConstraintLayout getLlCcontainer() {
            return llCcontainer;
        }

        public final void setLlCcontainer(@Nullable ConstraintLayout constraintLayout) {
            this.llCcontainer = constraintLayout;
        }
    }

}
