/*
 * Shows chat messages, each a JSONObject, as bubbles aligned by sender. onCreateViewHolder builds
 * one row with a rounded card holding sender, body, attachment link and time views, and
 * onBindViewHolder fills those views from the message at a position. Stable ids come from each
 * message's seq.
 */
package app.order;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydato.app.MainActivity;
import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public final class MessageAdapter extends RecyclerView.Adapter<MessageViewHolder> {
    /**
     * Messages are JSONObjects; getItemCount, getItemId and onBindViewHolder read this list
     * directly by position.
     */
    public final ArrayList messages = new ArrayList();
        public final MainActivity activity;
    public MessageAdapter(MainActivity activity) {
        this.activity = activity;
        // Stable ids are switched on here. setHasStableIds refuses this once observers are
        // registered.
        setHasStableIds(true);
    }

    @Override
    public final int getItemCount() {
        return messages.size();
    }

    @Override
    public final long getItemId(int position) {
        // A message lacking seq yields 0, so two such messages share an id; seq values should be
        // unique.
        return ((JSONObject) messages.get(position)).optLong("seq");
    }

    @Override
    public final MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewFactory ui = activity.uiFactory;

        // row
        LinearLayout row = ui.createHorizontalLayout();

        row.setPadding(ui.dp(16.0F), ui.dp(5.0F), ui.dp(16.0F), ui.dp(5.0F));

        RecyclerView.LayoutParams rowLp = new RecyclerView.LayoutParams(-1, -2);
            row.setLayoutParams(rowLp);

        // card
        MaterialCardView card = ui.createCard();
        card.setRadius(ui.dp(19.0F));
        LinearLayout content = ui.addPaddedLayout(card, 13);

        FrameLayout.LayoutParams cardLp = new FrameLayout.LayoutParams(-2, -2);
            content.setLayoutParams(cardLp);

        // views
            TextView sender = ui.createTextView("", 10.0f, ViewFactory.colorAccent);
            TextView body = ui.createTextView("", 15.0f, ViewFactory.colorTextPrimary);
            TextView time = ui.createTextView("", 10.0f, ViewFactory.colorTextSecondary);

        body.setTextIsSelectable(true);
            // Body width is held between 110 and 270 dp, so short messages keep a minimum bubble
            // and long ones wrap.
            body.setMaxWidth(ui.dp(270.0F));
            body.setMinWidth(ui.dp(110.0F));
        time.setGravity(Gravity.END);

        content.addView(sender, new LinearLayout.LayoutParams(-2, -2));
            ui.addSpacer(content, 5);
        content.addView(body, new LinearLayout.LayoutParams(-2, -2));

            TextView attachment = ui.createTextView("", 15.0f, ViewFactory.colorAccent);
            attachment.setPadding(0, ui.dp(12.0F), 0, ui.dp(12.0F));

        content.addView(attachment, new LinearLayout.LayoutParams(-1, -2));
            ui.addSpacer(content, 6);
        content.addView(time, new LinearLayout.LayoutParams(-2, -2));

            LinearLayout.LayoutParams cardRowLp = new LinearLayout.LayoutParams(-2, -2);
            row.addView(card, cardRowLp);

        return new MessageViewHolder(row, card, sender, body, time, attachment);
    }

    @Override
    public final void onBindViewHolder(MessageViewHolder holder, int position) {
        MessageViewHolder h = (MessageViewHolder) holder;

        JSONObject msg = (JSONObject) messages.get(position);

            boolean mine = msg.optBoolean("mine");
        h.row.setGravity(mine ? Gravity.END : Gravity.START);

            // Own messages use a fixed RGB background; others use the theme surface color.
            int bg = mine ?
                Color.rgb(19, 59, 62) :
                ViewFactory.colorSurface;

        h.card.setCardBackgroundColor(bg);

        JSONObject attachment = msg.optJSONObject("attachment");
        h.attachment.setVisibility(attachment == null ? View.GONE : View.VISIBLE);

            String attachText = "";
            MainActivity activity  = this.activity;
            if (attachment != null) {
            // Video attachments get the open-video label; any other type, including a missing one,
            // gets the open-photo label.
            String icon = "video".equals(attachment.optString("type")) ?
                    activity.localize("▶ Wideony açmak", "▶ Открыть видео") :
                    activity.localize("▧ Suraty açmak", "▧ Открыть фото");

            // Converts bytes to MiB: a size of 3145728 gives 3.0, shown as " · 3.0 MB".
            // Locale.ROOT keeps the decimal point whatever the device locale.
            double sizeMb = attachment.optLong("size") / 1048576.0;

            attachText = icon + String.format(Locale.ROOT, " · %.1f MB", sizeMb);
        }

        h.attachment.setText(attachText);
        // A new listener is set on every bind, so a recycled row never opens the previous
        // message's attachment.
        h.attachment.setOnClickListener(new ClickListener(this, 0, attachment));
        h.attachment.setContentDescription(h.attachment.getText());

            String user = mine ? activity.localize("Siz", "Вы")  : activity.localize("Goldaw",  "Поддержка");

        h.sender.setText(user);

        String body = ErrorMessages.getStringOrEmpty(msg, "body");
        h.body.setText(body);

            // An empty or missing body hides the text view, leaving only the attachment for
            // media-only messages.
            boolean hasText = !ErrorMessages.getStringOrEmpty(msg, "body").isEmpty();
        h.body.setVisibility(hasText ? View.VISIBLE : View.GONE);

        String time = ErrorMessages.formatMessageTime(msg.optLong("createdAt"));
        h.time.setText(time);
    }

}
