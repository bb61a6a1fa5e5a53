/*
 * Shows a bitmap through an image matrix. fitImage scales the bitmap to the largest size that fits
 * the view and centers it, and it runs again on every size change so the fit follows layout. Every
 * touch goes to both gesture detectors first. After that, a one-finger move pans the matrix only
 * while scale is above 1 and no pinch is running, using lastX and lastY as the previous pointer
 * position. Each fit resets scale to 1, so panning stays off until something raises it.
 */
package app.order;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.cydato.app.MainActivity;

/** ZoomImageView — an image view with pinch zoom and drag panning: the bitmap is fitted and
 *  centered on every size change, and can be dragged once zoomed in. */
public final class ZoomImageView extends AppCompatImageView {
    public float lastX;
    public float lastY;
    public Bitmap bitmap;
    public final Matrix matrix = new Matrix();
    public float scale = 1f;
    public final ScaleGestureDetector scaleDetector;
    public final GestureDetector gestureDetector;

    public ZoomImageView(MainActivity activity) {
        super(activity);
        setScaleType(ImageView.ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(activity, new PinchZoomListener(this));
        gestureDetector = new GestureDetector(activity, new DoubleTapListener(this));
    }

    /** Centers the image at the largest scale that fits the view. */
    public final void fitImage() {
        // Nothing can be fitted before a bitmap is set or before layout has given the view a
        // non-zero size.
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) return;
        // Example: a 1080x1920 view and a 2000x1000 bitmap give min(0.54, 1.92) = 0.54, so the
        // image is 1080x540 and is shifted by (0, 690) to center it vertically.
        float fit = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        matrix.reset();
        matrix.postScale(fit, fit);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * fit) / 2f, (getHeight() - bitmap.getHeight() * fit) / 2f);
        // scale measures zoom relative to the fitted size, so 1 means fitted and dragging is
        // disabled.
        scale = 1f;
        setImageMatrix(matrix);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        ScaleGestureDetector sd = scaleDetector;
        sd.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // DOWN records the start point, so the first MOVE pans only by the distance dragged since
        // then.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastX = event.getX();
            lastY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !sd.isInProgress() && scale > 1f) {
            matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            setImageMatrix(matrix);
            lastX = event.getX();
            lastY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
            // When a finger lifts, the one left down pans on from where it is now.
            int kept = event.getActionIndex() == 0 ? 1 : 0;
            lastX = event.getX(kept);
            lastY = event.getY(kept);
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // Every gesture that ends in UP counts as a click, including drags and pinches.
            super.performClick();
        }
        // The event is always consumed, so the view keeps receiving the rest of the gesture.
        return true;
    }

    @Override
    public final boolean performClick() {
        super.performClick();
        return true;
    }
}
