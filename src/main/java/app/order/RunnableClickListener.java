/*
 * Runs the wrapped action on every click. Kinds 0, 1 and all others take the same path, so kind
 * does not change behaviour.
 */
package app.order;

import android.view.View;

public final class RunnableClickListener implements View.OnClickListener {
    public final int kind;
    public final Runnable action;
    public RunnableClickListener(Runnable action, int kind) {
        this.kind = kind;
        this.action = action;
    }
    @Override
    public final void onClick(View v) {
        switch (this.kind) {
        case 0:
            this.action.run();
            break;
        case 1:
            this.action.run();
            break;
        default:
            this.action.run();
            break;
        }
    }
}
