/*
 * Click listener that selects a time slot on the order form and redraws.
 */
package app.order;

import android.view.View;

public final class RecordClickListener implements android.view.View.OnClickListener {
    public final AppState chat;

    public final long timestamp;

    public RecordClickListener(AppState chat, long timestamp) {
        this.chat = chat;
        this.timestamp = timestamp;
    }
    @Override
    public final void onClick(View view) {
        AppState chat = this.chat;
        // Each listener stores the timestamp captured when it was created, so one instance serves
        // exactly one slot.
        chat.orderForm.amount = this.timestamp;
        chat.notifyChange();
    }
}
