/*
 * Chooses the tapped PUBG product into the order form and shows the form.
 */
package app.order;

import android.view.View;

import org.json.JSONObject;

public final class ProductClickListener implements View.OnClickListener {
    public final AppState state;
    public final JSONObject product;
    public final int kind;

    public ProductClickListener(AppState state, JSONObject product, int kind) {
        this.state = state;
        this.product = product;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        AppState state = this.state;
        state.orderForm.productId = ErrorMessages.getStringOrEmpty(product, "id");
        // When the catalog was opened from the form ("change product"), it returns there;
        // otherwise the form opens over the catalog.
        ScreenState previous = state.backStack.peekLast();
        if (previous != null && previous.type == 2) {
            state.goBack();
        } else {
            state.pushScreen(new ScreenState("pubg", 2));
        }
    }
}
