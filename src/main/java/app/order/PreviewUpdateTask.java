/*
 * Applies one page-load result on the UI thread. Results for a destroyed activity, or for a
 * request that no longer matches renderToken, are dropped. A failure shows a localized error in
 * statusView. A success hides statusView, shows the bitmap and, when the document has several
 * pages, adds previous and next buttons around a page counter to pagerContainer.
 */
package app.order;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.actions.ReceiptPageClick;
import tasks.ImageRefresh;

import com.google.android.material.button.MaterialButton;
import com.cydato.app.MainActivity;

public final class PreviewUpdateTask implements Runnable {
    public final MainActivity activity;
    public final int requestId;
    public final Exception error;
    public final Bitmap bitmap;
    public final TextView statusView;
    public final AppState document;
    public final ZoomImageView imageView;
    public final int pageCount;
    public final ViewFactory uiFactory;
    public final int pageIndex;
    public final LinearLayout pagerContainer;

    public PreviewUpdateTask(MainActivity activity, int requestId, Exception error, Bitmap bitmap, TextView statusView, AppState document, ZoomImageView imageView, int pageCount, ViewFactory uiFactory, int pageIndex, LinearLayout pagerContainer) {
        this.activity = activity;
        this.requestId = requestId;
        this.error = error;
        this.bitmap = bitmap;
        this.statusView = statusView;
        this.document = document;
        this.imageView = imageView;
        this.pageCount = pageCount;
        this.uiFactory = uiFactory;
        this.pageIndex = pageIndex;
        this.pagerContainer = pagerContainer;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        // If the activity's renderToken has changed since this request was created, the result
        // belongs to an earlier request and is discarded, so it cannot overwrite the current page.
        if (activity.isDestroyed() || this.requestId != activity.renderToken) {
            return;
        }
        // The error text reuses statusView, which stays visible; its language follows
        // document.isRussian().
        if (this.error != null || this.bitmap == null) {
            this.statusView.setText(ErrorMessages.getErrorMessage("INVALID_RECEIPT", this.document.isRussian()));
            return;
        }

        this.statusView.setVisibility(8);
        ZoomImageView imageView = this.imageView;
        Bitmap bitmap = this.bitmap;
        // The bitmap is kept on the view's own field as well as set as its image; ImageRefresh is
        // posted so it runs on a later pass of the message queue rather than now.
        imageView.bitmap = bitmap;
        imageView.setImageBitmap(bitmap);
        this.imageView.post(new ImageRefresh(10, this.imageView));

        int pageCount = this.pageCount;
        // Buttons are disabled at the ends, so on index 0 of 3 the label reads "1 / 3", previous
        // is off and next is on; on index 2 only next is off.
        if (pageCount > 1) {
            MaterialButton previousButton = this.uiFactory.createButton("‹", View.generateViewId(), false, new ContactClickListener(activity, 3));
            int pageIndex = this.pageIndex;
            previousButton.setEnabled(pageIndex > 0);
            // The fixed 64x48 dp params replace the margin params that createButton stored on the
            // button.
            this.pagerContainer.addView(previousButton, new LinearLayout.LayoutParams(this.uiFactory.dp(64.0f), this.uiFactory.dp(48.0f)));

            TextView pageLabel = this.uiFactory.createTextView((this.pageIndex + 1) + " / " + pageCount, 14.0f, ViewFactory.colorTextPrimary);
            pageLabel.setGravity(17);
            // Zero width with weight 1 lets the counter fill the space between the two buttons,
            // and gravity 17 centers its text.
            this.pagerContainer.addView(pageLabel, new LinearLayout.LayoutParams(0, -2, 1.0f));

            MaterialButton nextButton = this.uiFactory.createButton("›", View.generateViewId(), false, new ReceiptPageClick(activity, pageCount, 3));
            nextButton.setEnabled(pageIndex < pageCount - 1);
            this.pagerContainer.addView(nextButton, new LinearLayout.LayoutParams(this.uiFactory.dp(64.0f), this.uiFactory.dp(48.0f)));
        }
    }
}
