/*
 * Consumer that writes an incoming String into an OrderInfo field chosen by kind: kind 2 sets
 * draft.phone and every other kind sets draft.account.
 */
package app.order;

import java.util.function.Consumer;

public final class StringSetter implements Consumer {
    public final int kind;
    public final OrderInfo draft;

    public StringSetter(final OrderInfo draft, final int kind) {
        this.kind = kind;
        this.draft = draft;
    }

    @Override
    public void accept(final Object value) {
        final String text = (String) value;
        switch (kind) {
            case 0 -> draft.account = text;
            case 1 -> draft.account = text;
            case 2 -> draft.phone = text;
            default -> draft.account = text;
        }
    }
}
