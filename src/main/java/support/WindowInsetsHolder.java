/*
 * Stands for the frame-callback dispatcher that AnimationHost builds around itself; the library's
 * own type for it is not public, and nothing reads it back.
 */
package support;

/** The frame dispatcher of an AnimationHost, built from a kind and the host. */
public final class WindowInsetsHolder {

    public WindowInsetsHolder(int kind, Object host) {
    }
}
