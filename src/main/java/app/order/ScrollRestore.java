/*
 * Scrolls a view to scrollY; MainActivity posts it after a rebuild so the new screen keeps the
 * old scroll position.
 */
package app.order;

import android.view.View;

public final class ScrollRestore implements Runnable {
    public final View view;
    public final int scrollY;

    public ScrollRestore(View view, int scrollY) {
        this.view = view;
        this.scrollY = scrollY;
    }

    @Override
    public final void run() {
        view.scrollTo(0, scrollY);
    }
}
