/*
 * Listens for changes to the system animator duration scale and writes each new value into the
 * timeScale of the AnimationHost held as the registry's host; the cast fails for any other host
 * type.
 */
package animation;

import registry.ActivityRegistry;

import android.animation.ValueAnimator;

/** Copies the system animator duration scale into the animation host's time scale. */
public final class DurationScaleListener implements ValueAnimator.DurationScaleChangeListener {
    public final ActivityRegistry anim;

    public DurationScaleListener(ActivityRegistry from) {
        this.anim = from;
    }

    @Override
    public final void onChanged(float durationScale) {
        ((AnimationHost) this.anim.host).timeScale = durationScale;
    }
}
