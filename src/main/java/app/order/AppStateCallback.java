/*
 * Stores a JSON reply in AppState by kind: 0 the pricing, 1 the signed-in status after a verified
 * code (and resumes the screen that asked for sign-in), 2 the unread count from the summary,
 * 3 logout (drops the session and returns home), any other kind the meta reply as testConfig.
 */
package app.order;

import org.json.JSONObject;

public final class AppStateCallback implements Callback {
    public final AppState state;
    public final int kind;

    public AppStateCallback(final AppState state, final int kind) {
        this.state = state;
        this.kind = kind;
    }

    @Override
    public void accept(final Object value) {
        final JSONObject response = (JSONObject) value;
        switch (kind) {
            case 0 -> state.pricingData = response;
            case 1 -> {
                state.account = response;
                state.restoreScreen();
            }
            case 2 -> state.unreadCount = response.optInt("unreadMessages");
            case 3 -> {
                state.clearSession();
                state.resetTo(1);
            }
            default -> state.testConfig = response;
        }
    }
}
