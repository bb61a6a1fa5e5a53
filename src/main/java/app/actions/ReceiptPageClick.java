/*
 * Shows the next page of the receipt: raises pendingScroll, the page index, by one up to the last
 * of pageCount pages, then redraws (the previous page is ContactClickListener 3).
 */
package app.actions;

import com.cydato.app.MainActivity;

public final class ReceiptPageClick implements Runnable {
    public final MainActivity activity;
    public final int pageCount;
    public final int kind;

    public ReceiptPageClick(MainActivity activity, int pageCount, int kind) {
        this.activity = activity;
        this.pageCount = pageCount;
        this.kind = kind;
    }

    @Override
    public final void run() {
        activity.pendingScroll = Math.min(pageCount - 1, activity.pendingScroll + 1);
        activity.render();
    }
}
