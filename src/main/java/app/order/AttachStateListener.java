/*
 * Ties work to a view's attachment. Kind 0 runs a ResendButtonUpdater when the MaterialButton
 * attaches and removes its pending posts on detach.
 */
package app.order;

import android.view.View;

import com.google.android.material.button.MaterialButton;

import timer.ResendButtonUpdater;

public final class AttachStateListener implements View.OnAttachStateChangeListener {
    public final int kind;
    public final Object target;
    public final Object view;
    public AttachStateListener(ResendButtonUpdater target, MaterialButton view) {
        this.kind = 0;
        this.target = target;
        this.view = view;
    }
    @Override
    public final void onViewAttachedToWindow(View v) {
        switch (this.kind) {
        case 0: {
            ResendButtonUpdater check = (ResendButtonUpdater) this.target;
            check.run();
            break;
        }
        }
    }
    @Override
    public final void onViewDetachedFromWindow(View v) {
        switch (this.kind) {
        // Removing the runnable's pending callbacks on detach stops it firing on a view no longer
        // in a window.
        case 0:
            ((MaterialButton) this.view).removeCallbacks((ResendButtonUpdater) this.target);
            break;
        default:
            break;
        }
    }
}
