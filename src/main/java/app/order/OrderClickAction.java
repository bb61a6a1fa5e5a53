/*
 * Opens the tapped order of the orders list by its id.
 */
package app.order;

import android.view.View;

import org.json.JSONObject;

public final class OrderClickAction implements View.OnClickListener {
    public final AppState state;
    public final JSONObject order;
    public final int kind;

    public OrderClickAction(AppState state, JSONObject order, int kind) {
        this.state = state;
        this.order = order;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        state.openOrder(ErrorMessages.getStringOrEmpty(order, "id"));
    }
}
