/*
 * A value and a velocity that SpringModel.update writes and returns, like the library's
 * DynamicAnimation.MassState, which is not public.
 */
package values;

/** The value and velocity of a spring after one step. */
public final class MutableFloatPair {
    public float value;
    public float velocity;

    /** The pair does not use the int. */
    public MutableFloatPair(int kind) {
    }
}
