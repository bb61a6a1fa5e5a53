/*
 * Casts its argument to String and discards it; a non-String argument throws ClassCastException.
 */
package app.order;

import java.util.function.Consumer;

/** Accepts a string and ignores it. */
public final class NoOpStringConsumer implements Consumer {

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        String value = (String) obj;
    }
}
