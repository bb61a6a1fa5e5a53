/*
 * Consumer that writes a chosen string into one slot of the order's values list and refreshes the
 * total.
 */
package app.order;

import com.cydato.app.MainActivity;

import java.util.function.Consumer;

public final class ListItemSetter implements Consumer {
    public final OrderInfo order;

    public final int index;

    public final MainActivity activity;

    public ListItemSetter(OrderInfo order, int index, MainActivity activity) {
        this.order = order;
        this.index = index;
        this.activity = activity;
    }
    @Override
    public final void accept(Object value) {
        String selected = (String)value;
        // index must be within the list; otherwise List.set throws IndexOutOfBoundsException and
        // the total is not refreshed.
        order.values.set(index, selected);
        ErrorMessages.updateTotalView(activity);
    }
}
