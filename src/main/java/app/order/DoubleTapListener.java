/*
 * Gesture listener that resets the zoom image to its fitted view on a double tap.
 */
package app.order;

import android.view.GestureDetector;
import android.view.MotionEvent;

public final class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {
    public final ZoomImageView owner;

    public DoubleTapListener(ZoomImageView owner) {
        this.owner = owner;
    }
    @Override
    public final boolean onDoubleTap(MotionEvent event) {
        owner.fitImage();
        return true;
    }
    @Override
    public final boolean onDown(MotionEvent event) {
        return true;
    }
}
