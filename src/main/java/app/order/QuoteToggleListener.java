/*
 * Checkbox listener that records the checked state on the order draft and enables the quote button
 * to match.
 */
package app.order;

import android.widget.CompoundButton;

import com.google.android.material.button.MaterialButton;

public final class QuoteToggleListener implements android.widget.CompoundButton.OnCheckedChangeListener {
    public final OrderDetails draft;

    public final AppState chat;

    public final MaterialButton button;

    public QuoteToggleListener(OrderDetails draft, AppState chat, MaterialButton button) {
        this.draft = draft;
        this.chat = chat;
        this.button = button;
    }
    @Override
    public final void onCheckedChanged(CompoundButton view, boolean enabled) {
        OrderDetails draft = this.draft;
        draft.sent = enabled;
        AppState chat = this.chat;
        if (enabled) {
            // Checking the box also clears the input fields.
            chat.clearInputs();
        }
        // The button is enabled only when the box is checked, a delivery price exists, and neither
        // a quote nor a create-order request is running.
        enabled = enabled && draft.delivery != null && !chat.inFlight.contains("quote") && !chat.inFlight.contains("create-order");
        this.button.setEnabled(enabled);
    }
}
