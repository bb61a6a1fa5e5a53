/*
 * Submits the email on the Done action. busy and locked are copied at construction, so the
 * listener must be rebuilt to see new values.
 */
package app.order;

import android.view.KeyEvent;
import android.widget.TextView;

import com.cydato.app.MainActivity;

/** Submits the email when the keyboard's Done action (6) is pressed, unless busy or locked. */
public final class ImeDoneListener implements TextView.OnEditorActionListener {
    public final boolean busy;
    public final boolean locked;
    public final MainActivity activity;
    public final AppState screen;

    public ImeDoneListener(boolean busy, boolean locked, MainActivity mainActivity, AppState orderViewModel) {
        this.busy = busy;
        this.locked = locked;
        this.activity = mainActivity;
        this.screen = orderViewModel;
    }

    @Override // android.widget.TextView.OnEditorActionListener
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Action 6 is EditorInfo.IME_ACTION_DONE. Any other action, or any action while busy or
        // locked, returns false so default handling runs; true marks Done as consumed.
        if (actionId != 6 || this.busy || this.locked) {
            return false;
        }
        this.activity.hideKeyboard();
        this.screen.submitEmail();
        return true;
    }
}
