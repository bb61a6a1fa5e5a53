/*
 * Handles the keyboard's Done action on the code field by hiding the keyboard and submitting the
 * typed text, unless a send or load is in progress.
 */
package app.order;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.cydato.app.MainActivity;

public final class SendActionListener implements TextView.OnEditorActionListener {
    /**
     * Both flags are captured at construction, so a new listener must be installed when they
     * change.
     */
    public final boolean sending;
    public final boolean loading;
    public final MainActivity activity;
    public final AppState chatState;
    public final TextInputEditText input;
    public SendActionListener(boolean sending, boolean loading, MainActivity activity, AppState chatState, TextInputEditText input) {
        this.sending = sending;
        this.loading = loading;
        this.activity = activity;
        this.chatState = chatState;
        this.input = input;
    }
    @Override
    public final boolean onEditorAction(TextView view, int id, KeyEvent key) {
        // Returning true consumes the action. Any other action, or a busy state, returns false and
        // leaves default handling in place.
        if (id == EditorInfo.IME_ACTION_DONE && !this.sending && !this.loading) {
            MainActivity activity = this.activity;
                    activity.hideKeyboard();
                    TextInputEditText field = this.input;
                    String text = field.getText() == null ? "" : field.getText().toString();
                    AppState viewModel = this.chatState;
                    viewModel.submitCode(text);
            return true;
        }
        return false;
    }
}
