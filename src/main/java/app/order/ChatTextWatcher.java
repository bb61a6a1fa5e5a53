/*
 * Keeps the chat draft in AppState as it is typed and turns the send button on or off to match.
 */
package app.order;

import android.text.Editable;
import android.text.TextWatcher;

import com.cydato.app.MainActivity;

public final class ChatTextWatcher implements TextWatcher {
    public final AppState state;
    public final MainActivity activity;

    public ChatTextWatcher(AppState state, MainActivity activity) {
        this.state = state;
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        state.chatState = editable.toString();
        // The same rule as updateChatScreen: non-blank text or a file, and sending allowed.
        activity.leftButton.setEnabled((!state.chatState.trim().isEmpty() || state.mediaFile != null) && state.canSend());
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
