/*
 * When the field loses focus and the trimmed playerId is 5 to 20 digits, submits it through
 * state.submitPlayerId(false) and leaves any other input alone.
 */
package app.order;

import android.view.View;

public final class PhoneFocusListener implements View.OnFocusChangeListener {
    public final OrderInfo draft;
    public final AppState state;

    public PhoneFocusListener(final OrderInfo draft, final AppState state) {
        this.draft = draft;
        this.state = state;
    }

    @Override
    public void onFocusChange(final View view, final boolean focused) {
        if (!focused && draft.playerId.trim().matches("\\d{5,20}")) {
            state.submitPlayerId(false);
        }
    }
}
