/*
 * Shows its view when it is hidden and hides it when it is shown: tapping an FAQ card opens or
 * closes the answer.
 */
package app.listener;

import android.view.View;

public final class VisibilityToggleListener implements View.OnClickListener {
    public final int kind;
    public final View view;

    public VisibilityToggleListener(int kind, View view) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public final void onClick(View clicked) {
        view.setVisibility(view.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }
}
