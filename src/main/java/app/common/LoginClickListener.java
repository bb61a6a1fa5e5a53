/*
 * Adds an empty extra 0804 phone to the order form, up to limit numbers, and redraws the form.
 */
package app.common;

import app.order.AppState;
import app.order.OrderInfo;

public final class LoginClickListener implements Runnable {
    public final OrderInfo form;
    public final int limit;
    public final AppState state;

    public LoginClickListener(OrderInfo form, int limit, AppState state) {
        this.form = form;
        this.limit = limit;
        this.state = state;
    }

    @Override
    public final void run() {
        // The first tap also switches the extra numbers on, so their inputs are drawn.
        form.hasExtraPhones = true;
        if (form.values.size() < limit) {
            form.values.add("");
        }
        state.notifyChange();
    }
}
