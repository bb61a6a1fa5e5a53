/*
 * Click handler tied to one string value: id 0 passes it to selectService, and any other id stores
 * it as the order filter.
 */
package app.order;

import android.view.View;

/** Click listener that either selects a service or sets the order filter, by action id. */
public final class ClickAction implements View.OnClickListener {
    public final int action;
    public final AppState screen;
    public final String value;

    public ClickAction(int action, AppState orderViewModel, String str) {
        this.action = action;
        this.screen = orderViewModel;
        this.value = str;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                this.screen.selectService(this.value);
                break;
            default:
                AppState orderViewModel = this.screen;
                // The filter field is set directly, so notifyChange is called here to announce the
                // change.
                orderViewModel.orderFilter = this.value;
                orderViewModel.notifyChange();
                break;
        }
    }
}
