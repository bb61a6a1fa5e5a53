/*
 * Pinch gesture listener that scales the owner's image matrix around the gesture focus point.
 */
package app.order;

import android.graphics.Matrix;
import android.view.ScaleGestureDetector;

public final class PinchZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    public final ZoomImageView owner;

    public PinchZoomListener(ZoomImageView owner) {
        this.owner = owner;
    }
    @Override
    public final boolean onScale(ScaleGestureDetector detector) {
        ZoomImageView owner = this.owner;
        float current = owner.scale;
        float delta = detector.getScaleFactor();
        // Clamps the total scale to the range 1 to 5. For example, at scale 4 a factor of 1.5
        // gives 5, not 6.
        float desiredScale = Math.max(1.0f, Math.min(5.0f, current * delta));
        Matrix matrix = owner.matrix;
        // Applies only the ratio to the old scale, here 5 / 4 = 1.25, because the matrix already
        // holds the previous scale.
        matrix.postScale(desiredScale / owner.scale, desiredScale / owner.scale, detector.getFocusX(), detector.getFocusY());
        owner.scale = desiredScale;
        owner.setImageMatrix(owner.matrix);
        return true;
    }
}
