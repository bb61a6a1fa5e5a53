/*
 * Stands for the frame scheduler and duration-scale listener that AnimationHost holds; the
 * library's own types for these are not public. host is the object DurationScaleListener casts to
 * AnimationHost.
 */
package registry;

/** Holds the host that an animation callback writes to. */
public final class ActivityRegistry {
    public Object host;
}
