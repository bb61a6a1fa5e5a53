/*
 * Turns one page of an exported receipt into a Bitmap, then always posts the outcome to the UI
 * thread as a PreviewUpdateTask. A PDF export, identified by exportMimeType, is rendered one page
 * at a time with PdfRenderer; any other file is decoded as an image with down-sampling. Failures
 * are caught and forwarded instead of thrown. requestId and the target views travel along
 * unchanged, so the UI side can match the result to its request.
 */
package app.order;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydato.app.MainActivity;

import java.io.File;
import java.io.IOException;

public final class BitmapLoaderTask implements Runnable {
    public final AppState document;
    public final File file;
    public final int pageIndex;
    public final MainActivity activity;
    public final int requestId;
    public final TextView pageView;
    public final ZoomImageView imageView;
    public final ViewFactory uiFactory;
    public final LinearLayout pagerContainer;

    public BitmapLoaderTask(AppState document, File file, int pageIndex, MainActivity activity, int requestId, TextView pageView, ZoomImageView imageView, ViewFactory uiFactory, LinearLayout pagerContainer) {
        this.document = document;
        this.file = file;
        this.pageIndex = pageIndex;
        this.activity = activity;
        this.requestId = requestId;
        this.pageView = pageView;
        this.imageView = imageView;
        this.uiFactory = uiFactory;
        this.pagerContainer = pagerContainer;
    }

    @Override
    public final void run() {
        Bitmap bitmap = null;
        // Stays 1 for images and for a PDF that fails before its pages are counted, so the pager
        // in PreviewUpdateTask appears only for a multi-page PDF.
        int pageCount = 1;
        Exception exception = null;
        try {
            AppState document = this.document;
            int pageIndex = this.pageIndex;
            MainActivity activity = this.activity;
            boolean isPdf = "application/pdf".equals(document.exportMimeType);
            File file = this.file;
            if (isPdf) {
                // Try-with-resources closes the page, then the renderer, then the descriptor, even
                // when rendering throws.
                try (ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, 268435456);
                     PdfRenderer renderer = new PdfRenderer(descriptor)) {
                    pageCount = renderer.getPageCount();
                    // The index is clamped to 0..pageCount-1, so pageIndex 7 on a 3-page file
                    // opens page 2. A zero-page PDF clamps to 0, openPage then throws, and the
                    // outer catch forwards the error.
                    try (PdfRenderer.Page page = renderer.openPage(Math.max(0, Math.min(pageIndex, pageCount - 1)))) {
                        // Fit the page to the screen width (max 1440 px) and cap it at about 3 megapixels
                        float targetWidth = Math.min(1440, activity.getResources().getDisplayMetrics().widthPixels);
                        float targetHeight = page.getHeight() * targetWidth / page.getWidth();
                        // Example: a 595x842 page on a 1080 px screen gives a height of about
                        // 1528, and 1080*1528 is about 1.65 MP, so scale stays 1. At 1440 px the
                        // area is about 2.93 MP, still 1. A larger area is shrunk by the square
                        // root of the ratio, landing near 3 MP.
                        float scale = (float) Math.min(1.0, Math.sqrt(3000000.0d / (targetWidth * targetHeight)));
                        // Each side is at least 1 px, so createBitmap never receives zero.
                        bitmap = Bitmap.createBitmap(Math.max(1, Math.round(targetWidth * scale)), Math.max(1, Math.round(targetHeight * scale)), Bitmap.Config.ARGB_8888);
                        // Filled opaque white (-1) first, because PdfRenderer draws over existing
                        // pixels and areas the page leaves blank would otherwise stay transparent.
                        bitmap.eraseColor(-1);
                        page.render(bitmap, null, null, 1);
                    }
                }
            } else {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The bounds-only pass reads the size without allocating pixels; for an unreadable
                // file both sizes are -1, the loop ends at once, and the second decode returns
                // null.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                // Halve the sample size until both sides fit within 2200 px
                int i = 1;
                // Example: 4000x3000 fails at i=1, then 2000x1500 fits at i=2. Only powers of two
                // are produced, which is what inSampleSize honours exactly.
                while (options.outWidth / i > 2200 || options.outHeight / i > 2200) {
                    i *= 2;
                }
                BitmapFactory.Options options2 = new BitmapFactory.Options();
                options2.inSampleSize = i;
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options2);
                // decodeFile reports failure with null rather than an exception, so this sends it
                // down the shared error path.
                if (bitmap == null) {
                    throw new IOException();
                }
            }
        } catch (Exception loadException) {
            exception = loadException;
        }
        // Posted in every case; if render throws after allocation, both bitmap and exception are
        // set, and PreviewUpdateTask checks the error first.
        this.activity.runOnUiThread(new PreviewUpdateTask(this.activity, this.requestId, exception, bitmap, this.pageView, this.document, this.imageView, pageCount, this.uiFactory, this.pageIndex, this.pagerContainer));
    }
}
