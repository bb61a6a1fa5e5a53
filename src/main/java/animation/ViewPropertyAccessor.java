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
    public final void setValue(Object target, float f) {
        // Ids 0 to 4 pick alpha, scaleX, scaleY, rotation and rotationX. Every other id, negative
        // ones included, falls through to rotationY.
        switch (this.propertyId) {
            case 0:
                ((View) target).setAlpha(f);
                return;
            case 1:
                ((View) target).setScaleX(f);
                return;
            case 2:
                ((View) target).setScaleY(f);
                return;
            case 3:
                ((View) target).setRotation(f);
                return;
            case 4:
                ((View) target).setRotationX(f);
                return;
            default:
                ((View) target).setRotationY(f);
                return;
        }
    }

    @Override
    public final float getValue(Object target) {
        // Must use the same id mapping as setValue; keep both switches in step when adding an id.
        switch (this.propertyId) {
            case 0:
                return ((View) target).getAlpha();
            case 1:
                return ((View) target).getScaleX();
            case 2:
                return ((View) target).getScaleY();
            case 3:
                return ((View) target).getRotation();
            case 4:
                return ((View) target).getRotationX();
            default:
                return ((View) target).getRotationY();
        }
    }
}
