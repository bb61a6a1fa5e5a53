/*
 * Holds one chat row built by MessageAdapter.onCreateViewHolder: the row, its card and the sender,
 * body, time and attachment views that onBindViewHolder fills.
 */
package app.order;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

public final class MessageViewHolder extends RecyclerView.ViewHolder {
    public final LinearLayout row;
    public final MaterialCardView card;
    public final TextView sender;
    public final TextView body;
    public final TextView time;
    public final TextView attachment;

    public MessageViewHolder(LinearLayout row, MaterialCardView card, TextView sender, TextView body, TextView time, TextView attachment) {
        super(row);
        this.row = row;
        this.card = card;
        this.sender = sender;
        this.body = body;
        this.time = time;
        this.attachment = attachment;
    }
}
