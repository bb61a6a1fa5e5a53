/*
 * The resend-code countdown: shows the seconds left until emailRetryAt on the resend button,
 * keeps it disabled until then, and runs again each second while it waits. AttachStateListener
 * runs it when the button is attached and removes it when the button goes.
 */
package timer;

import app.order.AppState;
import com.cydato.app.MainActivity;
import com.google.android.material.button.MaterialButton;

public final class ResendButtonUpdater implements Runnable {
    public final AppState state;
    public final MaterialButton button;
    public final MainActivity activity;

    public ResendButtonUpdater(AppState state, MaterialButton button, MainActivity activity) {
        this.state = state;
        this.button = button;
        this.activity = activity;
    }

    @Override
    public final void run() {
        long left = state.emailRetryAt - System.currentTimeMillis();
        String label = activity.localize("Kody täzeden ibermek", "Отправить повторно");
        // Rounded up, so the last second shows 1 rather than 0.
        button.setText(left > 0 ? label + " · " + (left + 999) / 1000 : label);
        button.setEnabled(left <= 0);
        if (left > 0) {
            button.postDelayed(this, 1000L);
        }
    }
}
