/*
 * Loads a downloaded image in two steps. Kind 0 decodes the file at a reduced scale and hands the
 * result to a kind 1 task via runOnUiThread. Kind 1 shows it in a ZoomImageView only if the screen
 * and request are still current. The bitmap field holds the File for kind 0 and the decoded Bitmap
 * for kind 1.
 */
package app.order;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cydato.app.MainActivity;

import java.io.File;

import tasks.ImageRefresh;

public final class ImageLoadTask implements Runnable {
    public final int kind;
    public final MainActivity activity;
    public final int requestId;
    public final AppState chatState;
    public final int requestTag;
    public final Object bitmap;
    public final ZoomImageView imageView;
    public ImageLoadTask(File file, MainActivity activity, int requestId, AppState chatState, int requestTag, ZoomImageView imageView) {
        this.kind = 0;
        this.bitmap = file;
        this.activity = activity;
        this.requestId = requestId;
        this.chatState = chatState;
        this.requestTag = requestTag;
        this.imageView = imageView;
    }
    public ImageLoadTask(MainActivity activity, int requestId, AppState chatState, int requestTag, Bitmap bitmap, ZoomImageView imageView) {
        this.kind = 1;
        this.activity = activity;
        this.requestId = requestId;
        this.chatState = chatState;
        this.requestTag = requestTag;
        this.bitmap = bitmap;
        this.imageView = imageView;
    }
    @Override
    public final void run() {
        switch (this.kind) {
        case 0: {
            File downloaded = (File) this.bitmap;
            BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    // The bounds-only decode reads the dimensions without allocating pixels.
                    BitmapFactory.decodeFile(downloaded.getAbsolutePath(), options);
                    int sample = 1;
                    // Doubles the sample size until both sides fit within 2200, so a 6000x4000
                    // image stops at 4, giving 1500x1000. An unreadable file reports -1 sizes, so
                    // the loop is skipped and the decode below returns null.
                    while (
                            options.outWidth / sample > 2200
                            || options.outHeight / sample > 2200
                    ) {
                sample *= 2;
            }
                    BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
                    decodeOptions.inSampleSize = sample;
                    Bitmap bitmap = BitmapFactory.decodeFile(downloaded.getAbsolutePath(), decodeOptions);
                    ZoomImageView imageView = this.imageView;
                    MainActivity activity = this.activity;
                    ImageLoadTask uiTask = new ImageLoadTask(
                    activity,
                    this.requestId,
                    this.chatState,
                    this.requestTag,
                    bitmap,
                    imageView
            );
            activity.runOnUiThread(uiTask);
            break;
        }
        default: {
            MainActivity activity = this.activity;
                    int requestId = this.requestId;
            AppState chatState = this.chatState;
                    int requestTag = this.requestTag;
                    Bitmap bitmap = (Bitmap) this.bitmap;
                    ZoomImageView imageView = this.imageView;
            // The result is stale if the activity is gone, renderToken changed since the load
            // began, or requestGeneration moved on.
            boolean stale = activity.isDestroyed()
                    || activity.renderToken != requestId
                    || chatState.requestGeneration != requestTag;
            if (stale) {
                // A stale bitmap is recycled at once, since it will never be displayed.
                if (bitmap != null) {
                    bitmap.recycle();
                }
            } else if (bitmap != null) {
                // The bitmap is also stored in the view's bitmap field before being displayed.
                imageView.bitmap = bitmap;
                imageView.setImageBitmap(bitmap);
                ImageRefresh imageRefresh = new ImageRefresh(10, imageView);
                imageView.post(imageRefresh);
            } else {
                // A null bitmap means the file could not be decoded, which is reported with the
                // MEDIA_UNAVAILABLE message.
                String mediaUnavailable = ErrorMessages.getErrorMessage("MEDIA_UNAVAILABLE", chatState.isRussian());
                activity.showToast(mediaUnavailable);
            }
            break;
        }
        }
    }
}
