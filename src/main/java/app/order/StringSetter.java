/*
 * Consumer that writes an incoming String into a Draft field chosen by kind: kind 2 sets
 * draft.code and every other kind sets draft.text.
 */
package app.order;

import java.util.function.Consumer;

public final class StringSetter implements Consumer {
    public final int kind;
    public final Draft draft;

    public StringSetter(final Draft draft, final int kind) {
        this.kind = kind;
        this.draft = draft;
    }

    @Override
    public void accept(final Object value) {
        final String text = (String) value;
        switch (kind) {
            case 0 -> draft.text = text;
            case 1 -> draft.text = text;
            case 2 -> draft.code = text;
            default -> draft.text = text;
        }
    }
}
