/*
 * Receives typed text for one field per action id. Ids 0 to 2 target an AppState; any other
 * id targets a MainActivity, whose view model's order form gets the note.
 */
package app.order;

import com.cydato.app.MainActivity;

import java.util.function.Consumer;

/** Stores text typed into one of the order screen's fields, selected by the action id. */
public final class TextInputConsumer implements Consumer {
    public final int action;
    public final Object target;

    public TextInputConsumer(int action, Object obj) {
        this.action = action;
        this.target = obj;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        switch (this.action) {
            // Email here and the note in the default case are stored without notifyChange or a
            // quote reset.
            case 0:
                ((AppState) this.target).email = (String) obj;
                break;
            case 1:
                String str = (String) obj;
                AppState orderViewModel = (AppState) this.target;
                orderViewModel.orderForm.playerId = str;
                // A new player id drops the quote and clears the inputs before the screen is
                // notified.
                orderViewModel.resetQuote();
                orderViewModel.clearInputs();
                orderViewModel.notifyChange();
                // A plausible player id schedules a delayed lookup.
                if (str.trim().matches("\\d{5,20}")) {
                    // Example: " 12345 " trims to five digits and schedules ActionRunnable after
                    // 650 ms, while "1234" or "12a45" schedules nothing. The untrimmed text is
                    // what is stored.
                    ActionRunnable actionRunnable = new ActionRunnable(orderViewModel, 0);
                    orderViewModel.pollTask = actionRunnable;
                    orderViewModel.mainHandler.postDelayed(actionRunnable, 650L);
                }
                break;
            case 2:
                String str2 = (String) obj;
                AppState orderViewModel2 = (AppState) this.target;
                orderViewModel2.resetQuote();
                OrderInfo draft = orderViewModel2.orderForm;
                draft.region = str2;
                // Choosing the region invalidates the quote and clears any earlier error.
                draft.error = "";
                orderViewModel2.notifyChange();
                break;
            default:
                ((MainActivity) this.target).viewModel.orderForm.contact = (String) obj;
                break;
        }
    }
}
