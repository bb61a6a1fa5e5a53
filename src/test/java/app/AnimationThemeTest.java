/*
 * Checks three small helpers under Robolectric, each built directly with no activity or server.
 * The first is a spring stepper that must be given a target before it steps. The second is a view
 * property accessor chosen by an int. The third is a theme overlay helper that returns the context
 * unchanged when no style is given, and wraps it with the overlay a style names.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import androidx.appcompat.view.ContextThemeWrapper;

import animation.SpringModel;
import animation.ViewPropertyAccessor;

import com.google.android.material.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import theme.ThemeOverlay;
import values.MutableFloatPair;

/** The spring step, the view property accessor and the theme overlay wrap. */
@RunWith(RobolectricTestRunner.class)
public class AnimationThemeTest {
    @Test
    public void springStepsTowardTheTargetAndSettlesForEveryDamping() {
        // A spring built with no target refuses to step and throws IllegalStateException before
        // any state is returned.
        assertThrows(IllegalStateException.class, () -> new SpringModel().update(0, 0, 16));
        // Ratios 0.5, 1.0 and 2.0 cover an underdamped, a critically damped and an overdamped
        // spring.
        for (double ratio : new double[] {0.5, 1.0, 2.0}) {
            SpringModel spring = new SpringModel(100f);
            spring.dampingRatio = ratio;
            // One 16 ms step from rest at 0 toward 100 must move partway up with a positive
            // velocity, whatever the damping.
            MutableFloatPair state = spring.update(0, 0, 16);
            float value = state.value, velocity = state.velocity;
            assertTrue(ratio + ": " + value, value > 0 && value < 100 && velocity > 0);
            // Two 8 ms steps land where one 16 ms step does, so the returned velocity fits the motion.
            state = spring.update(0, 0, 8);
            // Feeds the first half-step's value and velocity into the second; the tolerances of
            // 0.01 on value and 0.5 on velocity allow the two paths to differ slightly.
            state = spring.update(state.value, state.velocity, 8);
            assertEquals(value, state.value, 0.01);
            assertEquals(velocity, state.velocity, 0.5);
            // 200 frames of 16 ms, 3.2 s in all, must bring every ratio to rest within 0.01 of the
            // target.
            for (int frame = 0; frame < 200; frame++) {
                state = spring.update(value, velocity, 16);
                value = state.value;
                velocity = state.velocity;
            }
            assertEquals(100, value, 0.01);
            assertEquals(0, velocity, 0.01);
        }
    }

    @Test
    public void viewPropertyReadsBackWhatItSets() {
        // The view is never attached or laid out; the accessor needs only the view object.
        View view = new View(RuntimeEnvironment.getApplication());
        float[] values = {0.25f, 1.5f, 2.5f, 30f, 40f, 50f};
        // Ids 0 to 5 each get a distinct value, so the later checks can tell which view property
        // each id wrote.
        for (int id = 0; id < values.length; id++) {
            ViewPropertyAccessor property = new ViewPropertyAccessor(id);
            property.setValue(view, values[id]);
            assertEquals(values[id], property.getValue(view), 0f);
        }
        // Read back through the view's own getters, this ties id 0 to alpha, ids 1 and 2 to the
        // two scales, and ids 3 to 5 to the three rotations.
        assertEquals(0.25f, view.getAlpha(), 0f);
        assertEquals(1.5f, view.getScaleX(), 0f);
        assertEquals(2.5f, view.getScaleY(), 0f);
        assertEquals(30f, view.getRotation(), 0f);
        assertEquals(40f, view.getRotationX(), 0f);
        assertEquals(50f, view.getRotationY(), 0f);
    }

    @Test
    public void themeOverlayWrapsOnlyWhenAStyleNamesOne() {
        Context context = RuntimeEnvironment.getApplication();
        // With no attribute set, no default style attribute and no style resource, the very same
        // context instance comes back.
        assertSame(context, ThemeOverlay.createThemedContext(context, null, 0, 0));
        Context themed = ThemeOverlay.createThemedContext(context, null, 0, R.style.Widget_Design_TextInputLayout);
        assertEquals(R.style.ThemeOverlay_Design_TextInputEditText, ((ContextThemeWrapper) themed).getThemeResId());
        // Passing an already wrapped context with the same style returns that same instance rather
        // than wrapping it again.
        assertSame(themed, ThemeOverlay.createThemedContext(themed, null, 0, R.style.Widget_Design_TextInputLayout));
    }
}
