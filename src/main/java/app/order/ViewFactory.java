/*
 * Builds the dark-themed receipt screen views in code, all bound to one MainActivity, which
 * supplies the view context and the display density. The shared color constants and dp feed every
 * builder, so sizes given in density-independent units become whole pixels. Each helper either
 * returns a new view for the caller to place, or adds the view straight to a passed LinearLayout
 * with full-width margin params. createTextInput and createActionCard compose several of the
 * smaller builders. Clicks are wrapped in RunnableClickListener, and text edits are wrapped in
 * ConsumerTextWatcher.
 */
package app.order;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.InputFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.cydato.app.MainActivity;

import java.util.function.Consumer;

public final class ViewFactory {
    /**
     * Context for every view created here, and the source of the density that dp uses.
     */
    public final MainActivity activity;
    /**
     * Opaque theme colors that other classes also read, such as the page counter in
     * PreviewUpdateTask.
     */
    public static final int colorBackground = Color.rgb(9, 14, 18);
    public static final int colorSurface = Color.rgb(18, 28, 35);
    public static final int colorSurfaceAlt = Color.rgb(23, 37, 45);
    public static final int colorOutline = Color.rgb(38, 56, 66);
    public static final int colorTextPrimary = Color.rgb(244, 247, 250);
    public static final int colorTextSecondary = Color.rgb(159, 180, 194);
    public static final int colorAccent = Color.rgb(35, 222, 208);
    public static final int colorError = Color.rgb(255, 180, 171);

    public ViewFactory(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Width is MATCH_PARENT (-1) and height is WRAP_CONTENT (-2); a new object is returned on
     * every call, so callers may change its margins freely.
     */
    public static LinearLayout.LayoutParams fullWidthParams() {
        return new LinearLayout.LayoutParams(-1, -2);
    }

    /**
     * Pill-shaped label whose background keeps the text color's RGB at alpha 22 of 255 (about 9
     * percent), giving a faint wash of the same hue behind the text; the 30 dp radius rounds the
     * ends.
     */
    public final TextView createTag(String text, int color) {
        TextView view = createTextView(text, 11.0f, color);
        view.setTypeface(Typeface.create("sans-serif-medium", 0));
        view.setPadding(dp(10), dp(5), dp(10), dp(5));
        view.setBackground(roundedBackground(Color.argb(22, Color.red(color), Color.green(color), Color.blue(color)), 30));
        return view;
    }

    /**
     * accent chooses colorAccent with dark text, and otherwise colorSurfaceAlt with
     * colorTextPrimary. Insets are zeroed so the 56 dp minimum height is the drawn height. The
     * margin params are stored on the button, so an addView without params keeps the 5 dp top and
     * bottom margins.
     */
    public final MaterialButton createButton(String text, int id, boolean accent, Runnable onClick) {
        MaterialButton button = new MaterialButton(this.activity, null);
        button.setText(text);
        button.setId(id);
        button.setAllCaps(false);
        button.setTextSize(15.0f);
        button.setTypeface(Typeface.create("sans-serif-medium", 0));
        button.setCornerRadius(dp(18));
        button.setMinHeight(dp(56));
        button.setInsetTop(0);
        button.setInsetBottom(0);
        button.setPadding(dp(16), dp(8), dp(16), dp(8));
        button.setBackgroundTintList(ColorStateList.valueOf(accent ? colorAccent : colorSurfaceAlt));
        button.setTextColor(accent ? Color.rgb(6, 38, 39) : colorTextPrimary);
        button.setRippleColor(ColorStateList.valueOf(Color.argb(40, 255, 255, 255)));
        button.setOnClickListener(new RunnableClickListener(onClick, 1));
        button.setLayoutParams(marginParams(5, 5));
        return button;
    }

    /**
     * Flat card with no elevation and a 1 dp colorOutline stroke; its ripple is colorAccent's RGB
     * at alpha 25.
     */
    public final MaterialCardView createCard() {
        MaterialCardView card = new MaterialCardView(this.activity);
        card.setRadius(dp(23));
        card.setCardElevation(0.0f);
        card.setStrokeWidth(dp(1));
        card.setStrokeColor(colorOutline);
        card.setCardBackgroundColor(colorSurface);
        card.setLayoutParams(marginParams(5, 5));
        card.setRippleColor(ColorStateList.valueOf(Color.argb(25, 35, 222, 208)));
        return card;
    }

    /**
     * padding is in dp and applied equally on all four sides; the returned layout is already
     * attached to the card, so the caller only fills it.
     */
    public final LinearLayout addPaddedLayout(MaterialCardView card, int padding) {
        LinearLayout layout = createVerticalLayout();
        float dpPadding = dp(padding);
        layout.setPadding((int) dpPadding, (int) dpPadding, (int) dpPadding, (int) dpPadding);
        card.addView(layout);
        return layout;
    }

    public final LinearLayout createVerticalLayout() {
        LinearLayout layout = new LinearLayout(this.activity);
        layout.setOrientation(1);
        return layout;
    }

    /**
     * Multiplies by the display density and rounds; for example, 16 dp at density 2.75 gives 44
     * px. int arguments widen to float.
     */
    public final int dp(float value) {
        return Math.round(value * this.activity.getResources().getDisplayMetrics().density);
    }

    /**
     * The view starts GONE (8) when text is empty and VISIBLE (0) otherwise, so an empty hint
     * stays in the layout without taking space.
     */
    public final TextView addHintText(LinearLayout linearLayout, String text) {
        TextView view = createTextView(text, 13.0f, colorError);
        view.setVisibility(text.isEmpty() ? 8 : 0);
        linearLayout.addView(view, marginParams(7, 7));
        return view;
    }

    /**
     * Label and value split the width 43 to 57 percent through zero-width weighted params. The
     * value is end-aligned (Gravity.END) and selectable, so it can be copied. The row is
     * top-aligned (48), so a wrapped value keeps the label level with its first line.
     */
    public final void addLabelValueRow(LinearLayout layout, String label, String value) {
        LinearLayout row = createHorizontalLayout();
        row.setGravity(48);
        TextView labelView = createTextView(label, 13.0f, colorTextSecondary);
        TextView valueView = createTextView(value, 14.0f, colorTextPrimary);
        valueView.setGravity(8388613);
        valueView.setTextIsSelectable(true);
        row.addView(labelView, new LinearLayout.LayoutParams(0, -2, 0.43f));
        row.addView(valueView, new LinearLayout.LayoutParams(0, -2, 0.57f));
        layout.addView(row, marginParams(6, 6));
    }

    public final ImageView createIcon(int res, int color) {
        ImageView image = new ImageView(this.activity);
        image.setImageResource(res);
        ImageViewCompat.setImageTintList(image, ColorStateList.valueOf(color));
        return image;
    }

    /**
     * Icon-only button in which empty text, zero icon padding and icon gravity 2 leave the 23 dp
     * icon alone inside the 44 dp minimum touch area; description is its only accessible label.
     * Unlike createButton, it sets no layout params, so placement is up to the caller.
     */
    public final MaterialButton createIconButton(int res, String description, Runnable action) {
        MaterialButton button = new MaterialButton(this.activity, null, com.google.android.material.R.attr.materialButtonOutlinedStyle);
        button.setIconResource(res);
        button.setIconTint(ColorStateList.valueOf(colorTextPrimary));
        button.setIconSize(dp(23));
        button.setContentDescription(description);
        button.setOnClickListener(new RunnableClickListener(action, 2));
        button.setMinimumWidth(dp(44));
        button.setMinimumHeight(dp(44));
        button.setIconPadding(0);
        button.setIconGravity(2);
        button.setText("");
        button.setCornerRadius(dp(22));
        button.setBackgroundTintList(ColorStateList.valueOf(colorSurfaceAlt));
        button.setStrokeWidth(0);
        button.setInsetTop(0);
        button.setInsetBottom(0);
        button.setPadding(dp(10), 0, dp(10), 0);
        return button;
    }

    /**
     * Builds an outlined TextInputLayout around a single-line TextInputEditText, appends it to
     * parentLayout with 8 dp margins, and returns the edit text. prefix is shown only when it is
     * non-null and non-empty.
     */
    public final TextInputEditText createTextInput(LinearLayout parentLayout, int id, String label, String text, String prefix, int inputType, int maxLength, Consumer onTextChanged) {
        TextInputLayout textInputLayout = new TextInputLayout(this.activity, null);
        textInputLayout.setHint(label);
        // Box background mode 2 is the outlined style.
        textInputLayout.setBoxBackgroundMode(2);
        // All four corners get the same 17 dp radius, so the RTL swaps below never change a value;
        // they only decide which variable feeds which corner.
        float cornerRadius = dp(17);

        // Rebuild the box shape only when the background does not already use these radii
        textInputLayout.setBoxCornerRadii(cornerRadius, cornerRadius, cornerRadius, cornerRadius);

        textInputLayout.setBoxBackgroundColor(colorSurface);
        textInputLayout.setBoxStrokeColor(colorAccent);
        textInputLayout.setDefaultHintTextColor(ColorStateList.valueOf(colorTextSecondary));
        if (prefix != null && !prefix.isEmpty()) {
            textInputLayout.setPrefixText(prefix);
            textInputLayout.setPrefixTextColor(ColorStateList.valueOf(colorTextPrimary));
        }
        TextInputEditText editText = new TextInputEditText(textInputLayout.getContext(), null);
        editText.setId(id);
        editText.setInputType(inputType);
        editText.setTextColor(colorTextPrimary);
        editText.setHintTextColor(colorTextSecondary);
        editText.setTextSize(16.0f);
        editText.setSingleLine(true);
        // Filters are set before setText, so the initial text is also cut to maxLength characters;
        // for example, maxLength 4 turns "12345" into "1234".
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        editText.setPadding(dp(16), dp(17), dp(14), dp(17));
        editText.setText(text);
        // With saving off, the framework does not restore earlier text into this view after
        // recreation; the text argument is the only source.
        editText.setSaveEnabled(false);
        textInputLayout.addView(editText, new LinearLayout.LayoutParams(-1, -2));
        parentLayout.addView(textInputLayout, marginParams(8, 8));
        // The watcher is added after setText, so the initial text never reaches onTextChanged;
        // only later edits do.
        editText.addTextChangedListener(new ConsumerTextWatcher(onTextChanged));
        return editText;
    }

    /**
     * Both margins are given in dp; for example, marginParams(8, 8) at density 2 gives 16 px above
     * and below with no side margins.
     */
    public final LinearLayout.LayoutParams marginParams(int topDp, int bottomDp) {
        LinearLayout.LayoutParams params = fullWidthParams();
        params.setMargins(0, dp(topDp), 0, dp(bottomDp));
        return params;
    }

    public final TextView addSecondaryText(LinearLayout linearLayout, String text) {
        TextView view = createTextView(text, 13.0f, colorTextSecondary);
        linearLayout.addView(view, marginParams(8, 8));
        return view;
    }

    /**
     * Indeterminate 28 dp spinner in colorAccent, centered horizontally (gravity 1), with 20 dp
     * above and below.
     */
    public final void addLoadingIndicator(LinearLayout linearLayout) {
        ProgressBar progressBar = new ProgressBar(this.activity);
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(colorAccent));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(28), dp(28));
        params.gravity = 1;
        params.setMargins(0, dp(20), 0, dp(20));
        linearLayout.addView(progressBar, params);
    }

    /**
     * radiusDp is converted through dp, and a new drawable is made each time, so no two views
     * share one background.
     */
    public final GradientDrawable roundedBackground(int color, int radiusDp) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(dp(radiusDp));
        return drawable;
    }

    /**
     * Children are centered vertically (gravity 16), so an icon lines up with text of a different
     * height.
     */
    public final LinearLayout createHorizontalLayout() {
        LinearLayout layout = new LinearLayout(this.activity);
        layout.setOrientation(0);
        layout.setGravity(16);
        return layout;
    }

    /**
     * Builds a clickable row with a leading accent icon, a title column that takes the remaining
     * width (weight 1 on zero width), and a trailing secondary-colored icon. subtitle must not be
     * null; an empty subtitle adds neither the 4 dp spacer nor a second line.
     */
    public final MaterialCardView createActionCard(String title, String subtitle, int iconRes, Runnable onClick) {
        MaterialCardView card = createCard();
        LinearLayout layout = createHorizontalLayout();
        layout.setPadding(dp(16), dp(16), dp(15), dp(16));
        View icon = createIcon(iconRes, colorAccent);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(dp(26), dp(26));
        iconParams.setMargins(0, 0, dp(15), 0);
        layout.addView(icon, iconParams);

        LinearLayout textColumn = createVerticalLayout();
        textColumn.addView(createTitleText(title, 15.0f));
        if (!subtitle.isEmpty()) {
            addSpacer(textColumn, 4);
            textColumn.addView(createTextView(subtitle, 12.0f, colorTextSecondary));
        }
        layout.addView(textColumn, new LinearLayout.LayoutParams(0, -2, 1.0f));
        layout.addView(createIcon(2131165318, colorTextSecondary), new LinearLayout.LayoutParams(dp(21), dp(21)));

        card.addView(layout);
        card.setClickable(true);
        card.setOnClickListener(new RunnableClickListener(onClick, 0));
        return card;
    }

    /**
     * The blank view is 1 px wide, and its height is converted from dp.
     */
    public final void addSpacer(LinearLayout layout, int height) {
        layout.addView(new View(this.activity), new LinearLayout.LayoutParams(1, dp(height)));
    }

    /**
     * Base for every text view here: textSize is in sp (TextView.setTextSize's default unit), font
     * padding is off for tighter alignment, and each line gets 3 dp of extra spacing.
     */
    public final TextView createTextView(String text, float textSize, int textColor) {
        TextView view = new TextView(this.activity);
        view.setText(text);
        view.setTextSize(textSize);
        view.setTextColor(textColor);
        view.setIncludeFontPadding(false);
        view.setLineSpacing(dp(3), 1.0f);
        return view;
    }

    public final TextView createTitleText(String text, float textSize) {
        TextView textView = createTextView(text, textSize, colorTextPrimary);
        textView.setTypeface(Typeface.create("sans-serif-medium", 0));
        return textView;
    }

    // The callers' other names for the members above; each hands on to the one definition.
    public final LinearLayout cardBody(MaterialCardView card, int padding) { return addPaddedLayout(card, padding); }
    public final LinearLayout cardContent(MaterialCardView card, int padding) { return addPaddedLayout(card, padding); }
    public final LinearLayout addCardContent(MaterialCardView card, int padding) { return addPaddedLayout(card, padding); }
    public final TextView badge(String text, int color) { return createTag(text, color); }
    public final void addSpace(LinearLayout layout, int height) { addSpacer(layout, height); }
    public final TextView title(String text, float textSize) { return createTitleText(text, textSize); }
    public final TextView titleText(String text, float textSize) { return createTitleText(text, textSize); }
    public final TextView text(String text, float textSize, int textColor) { return createTextView(text, textSize, textColor); }
    public final TextView coloredText(String text, float textSize, int textColor) { return createTextView(text, textSize, textColor); }
    public final TextView label(String text, float textSize, int textColor) { return createTextView(text, textSize, textColor); }
    public final TextView addNote(LinearLayout layout, String text) { return addSecondaryText(layout, text); }
    public final TextView addParagraph(LinearLayout layout, String text) { return addSecondaryText(layout, text); }
    public final TextView addEmptyMessage(LinearLayout layout, String text) { return addSecondaryText(layout, text); }
    public final void addRow(LinearLayout layout, String label, String value) { addLabelValueRow(layout, label, value); }
    public final TextView addError(LinearLayout layout, String text) { return addHintText(layout, text); }
    public final TextView addErrorText(LinearLayout layout, String text) { return addHintText(layout, text); }
    public final TextView addErrorBox(LinearLayout layout, String text) { return addHintText(layout, text); }
    public final void addProgress(LinearLayout layout) { addLoadingIndicator(layout); }
    public final MaterialButton button(String text, int id, boolean accent, Runnable onClick) { return createButton(text, id, accent, onClick); }
    public final LinearLayout.LayoutParams margins(int topDp, int bottomDp) { return marginParams(topDp, bottomDp); }
    public final MaterialCardView actionRow(String title, String subtitle, int iconRes, Runnable onClick) { return createActionCard(title, subtitle, iconRes, onClick); }
    public final MaterialCardView menuItem(String title, String subtitle, int iconRes, Runnable onClick) { return createActionCard(title, subtitle, iconRes, onClick); }
    public final MaterialCardView infoRow(String title, String subtitle, int iconRes, Runnable onClick) { return createActionCard(title, subtitle, iconRes, onClick); }
    public final ImageView icon(int res, int color) { return createIcon(res, color); }
    public final ImageView createTintedIcon(int res, int color) { return createIcon(res, color); }
    public final LinearLayout row() { return createHorizontalLayout(); }
    public final LinearLayout horizontalRow() { return createHorizontalLayout(); }
    public static LinearLayout.LayoutParams matchWidthParams() { return fullWidthParams(); }
}
