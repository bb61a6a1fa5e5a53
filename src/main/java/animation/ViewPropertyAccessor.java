/*
 * Maps a numeric property id to one View transform, so a single FloatProperty class can animate
 * alpha, scale or rotation. The Object-typed target is cast to View in both directions, so a
 * non-View target throws ClassCastException.
 */
package animation;

import androidx.dynamicanimation.animation.FloatPropertyCompat;

import android.view.View;

/** Reads and writes a view's alpha, scale or rotation, selected by the property id. */
public final class ViewPropertyAccessor extends FloatPropertyCompat<Object> {
    public final int propertyId;

    public ViewPropertyAccessor(int propertyId) {
        super(String.valueOf(propertyId));
        this.propertyId = propertyId;
    }

    @Override
    public final void setValue(Object apiException, float f) {
        // Ids 0 to 4 pick alpha, scaleX, scaleY, rotation and rotationX. Every other id, negative
        // ones included, falls through to rotationY.
        switch (this.propertyId) {
            case 0:
                ((View) apiException).setAlpha(f);
                return;
            case 1:
                ((View) apiException).setScaleX(f);
                return;
            case 2:
                ((View) apiException).setScaleY(f);
                return;
            case 3:
                ((View) apiException).setRotation(f);
                return;
            case 4:
                ((View) apiException).setRotationX(f);
                return;
            default:
                ((View) apiException).setRotationY(f);
                return;
        }
    }

    @Override
    public final float getValue(Object apiException) {
        // Must use the same id mapping as setValue; keep both switches in step when adding an id.
        switch (this.propertyId) {
            case 0:
                return ((View) apiException).getAlpha();
            case 1:
                return ((View) apiException).getScaleX();
            case 2:
                return ((View) apiException).getScaleY();
            case 3:
                return ((View) apiException).getRotation();
            case 4:
                return ((View) apiException).getRotationX();
            default:
                return ((View) apiException).getRotationY();
        }
    }
}
