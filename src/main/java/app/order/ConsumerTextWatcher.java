/*
 * Forwards every text edit to a Consumer as the whole current text, converted to a String; the
 * before and after hooks do nothing.
 */
package app.order;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.function.Consumer;

public final class ConsumerTextWatcher implements TextWatcher {
    public final Consumer callback;

    public ConsumerTextWatcher(Consumer callback) {
        this.callback = callback;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs once per edit, and s holds the complete text after the change, not just the changed
        // span.
        this.callback.accept(s.toString());
    }
}
