/*
 * A value and a velocity that SpringModel.update writes and returns, like the library's
 * DynamicAnimation.MassState, which is not public.
 */
package values;

/** The value and velocity of a spring after one step. */
public final class MutableFloatPair {
    public float value;
    public float velocity;

    /** The int is the kind the minified code passed; the pair does not use it. */
    public MutableFloatPair(int kind) {
    }
}
