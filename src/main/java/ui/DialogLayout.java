/*
 * The frame of a screen: a header with an optional back button, a title and a subtitle, then a
 * scrolling content column, and below it a footer outside the scroll for the screen's main button.
 */
package ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.order.ActionRunnable;
import app.order.ViewFactory;
import com.cydato.app.MainActivity;
import com.cydato.app.R;

public final class DialogLayout {
    /** What the screen builders return. */
    public final LinearLayout root;
    /**
     * The column the builders fill; it sits in the only ScrollView of the screen, which
     * MainActivity.findScrollView finds to keep the scroll position.
     */
    public final LinearLayout content;
    public final LinearLayout footer;

    public DialogLayout(ViewFactory factory, String title, String subtitle, boolean showBack) {
        MainActivity activity = factory.activity;
        root = factory.createVerticalLayout();
        root.setBackgroundColor(ViewFactory.colorBackground);
        // A screen with neither a title nor a back button draws its own header in the content.
        if (showBack || !title.isEmpty()) {
            LinearLayout header = factory.createHorizontalLayout();
            header.setPadding(factory.dp(showBack ? 8 : 16), factory.dp(9), factory.dp(17), factory.dp(9));
            // The back button goes back like the chat header's (ActionRunnable 14).
            if (showBack) {
                header.addView(factory.createIconButton(R.drawable.ic_arrow_back_round, activity.localize("Yza", "Назад"), new ActionRunnable(activity.viewModel, 14)), new LinearLayout.LayoutParams(factory.dp(46), factory.dp(46)));
            }
            LinearLayout titles = factory.createVerticalLayout();
            titles.addView(factory.createTitleText(title, 20));
            if (!subtitle.isEmpty()) {
                factory.addSpacer(titles, 5);
                titles.addView(factory.createTextView(subtitle, 11, ViewFactory.colorTextSecondary));
            }
            header.addView(titles, new LinearLayout.LayoutParams(0, -2, 1));
            root.addView(header, ViewFactory.fullWidthParams());
        }
        ScrollView scrollView = new ScrollView(activity);
        content = factory.createVerticalLayout();
        content.setPadding(factory.dp(16), factory.dp(4), factory.dp(16), factory.dp(20));
        scrollView.addView(content);
        // Height 0 with weight 1 gives the scroll all the height the header and footer leave.
        root.addView(scrollView, new LinearLayout.LayoutParams(-1, 0, 1));
        footer = factory.createVerticalLayout();
        footer.setPadding(factory.dp(16), factory.dp(4), factory.dp(16), factory.dp(12));
        // Hidden until a screen puts a button there, so screens without one lose no space.
        footer.setVisibility(View.GONE);
        root.addView(footer, ViewFactory.fullWidthParams());
    }

    /** Adds a button below the scrolling content, where it stays in view. */
    public final void addFooterButton(View button) {
        footer.addView(button);
        footer.setVisibility(View.VISIBLE);
    }

    // The callers' other names for addFooterButton.
    public final void addButton(View button) { addFooterButton(button); }
    public final void setActionButton(View button) { addFooterButton(button); }
}
