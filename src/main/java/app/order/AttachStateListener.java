/*
 * Ties work to a view's attachment. Kind 0 runs a K.m_2 when the MaterialButton attaches and
 * removes its pending posts on detach. Kind 1 calls k() on a b0.K_2, then e() on the b0.i.f result
 * for its container's parent, and does nothing on detach.
 */
package app.order;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.button.MaterialButton;

public final class AttachStateListener implements View.OnAttachStateChangeListener {
    public final int kind;
    public final Object target;
    public final Object view;
    public AttachStateListener(b0.u_2 view, b0.K_2 target) {
        this.kind = 1;
        this.view = view;
        this.target = target;
    }
    public AttachStateListener(K.m_2 target, MaterialButton view) {
        this.kind = 0;
        this.target = target;
        this.view = view;
    }
    @Override
    public final void onViewAttachedToWindow(View v) {
        switch (this.kind) {
        case 0: {
            K.m_2 check = (K.m_2) this.target;
            check.run();
            break;
        }
        default: {
            b0.K_2 stateManager = (b0.K_2) this.target;
            stateManager.k();
            b0.i.f(
                    (ViewGroup) stateManager.c.J.getParent(),
                    ((b0.u_2) this.view).f.D()
            ).e();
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
            ((MaterialButton) this.view).removeCallbacks((K.m_2) this.target);
            break;
        default:
            break;
        }
    }
}
