/*
 * Puts the cursor at the end of its field when the field gains focus, so typing goes on after
 * the number already there.
 */
package app.input;

import android.view.View;
import android.widget.EditText;

public final class InputFocusListener implements View.OnFocusChangeListener {
    public final int kind;
    public final EditText field;

    public InputFocusListener(int kind, EditText field) {
        this.kind = kind;
        this.field = field;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            field.setSelection(field.length());
        }
    }
}
