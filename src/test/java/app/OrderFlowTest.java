/*
 * Runs the ordering path against the stub server: a service form is filled, priced on review,
 * placed, listed, opened and paid in USDT on a chosen network. The copy buttons are checked
 * through the clipboard. Some orders and invoices are made directly through the app's own session
 * client, as another device would, so the app's refresh paths have something new to show. The
 * error test switches the server into test mode and tries unknown ids and bad networks, reading
 * the view model's error code. Fields and buttons are found by view id or by shown text.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

import app.order.ApiClient;
import app.order.AppState;
import app.order.ErrorMessages;
import app.order.OrderDetails;

import com.cydato.app.R;

import java.util.UUID;

import org.json.JSONObject;
import org.junit.Test;

import stubserver.StubServer;
import tasks.OrderPayload;

/** The review, placing the order, the orders list and details, the USDT payment, and their error paths. */
public class OrderFlowTest extends AppTestBase {
    /**
     * The same address is used by every test in this class.
     */
    static final String EMAIL = "flow@example.com";

    /** A film order made on the signed-in account through the app's own session, as another device would. */
    static String createOrder(ApiClient client) throws Exception {
        // jsonOf takes alternating keys and values; the fresh request id makes each call a
        // separate order.
        JSONObject body = ErrorMessages.jsonOf("service", "film", "amount", 100L, "unit", "TMT", "title", "",
                "details", ErrorMessages.jsonOf("account", "+99361234567", "phone", "+99361234567"), "requestId", UUID.randomUUID().toString());
        return client.requestJson("POST", "/api/orders", body).getJSONObject("order").getString("id");
    }

    private AppState state() {
        return activity.viewModel;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String clip() {
        // Reads back what a copy button put on the clipboard; it throws if nothing was copied.
        return ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    private void open(String orderId) {
        // openOrder starts a fetch, and idle waits for it to finish.
        state().openOrder(orderId);
        idle();
    }

    @Test
    public void reviewShowsThePriceAndPlacesTheConfirmedOrder() throws Exception {
        launch();
        // Signed out, checkout asks for the sign-in first; then the review is priced and can be confirmed.
        tap(activity.findViewById(R.id.servicePhone));
        ((TextView) activity.findViewById(R.id.inputPhoneNumber)).setText("65123456");
        ((TextView) activity.findViewById(R.id.inputAmount)).setText("20");
        // Terminal is chosen as the top-up method before continuing.
        tap(activity.findViewById(R.id.methodTerminalButton));
        tap(activity.findViewById(R.id.continueButton));
        // Signed out, continue leads to screen type 4 rather than to the review.
        assertEquals(4, state().screen.type);
        signIn(EMAIL);
        // After sign-in the app resumes at the review, type 5, with the price already fetched.
        assertEquals(5, state().screen.type);
        // The 20 entered on the phone form is priced at 1.11 USDT by the stub server.
        assertEquals("1.11 USDT", text(R.id.dynamicAmount));
        tap(activity.findViewById(R.id.confirmSwitch));
        assertTrue(activity.findViewById(R.id.createOrderButton).isEnabled());
        // Returns to screen type 1 to start a second order.
        state().resetTo(1);
        tap(activity.findViewById(R.id.serviceGb));
        idle();
        ((TextView) activity.findViewById(R.id.inputPhoneNumber)).setText("61234567");
        // Choosing a package by its shown text sets the amount, which is priced at 2.05 USDT.
        tapText("1.5 GB");
        assertEquals("2.05 USDT", text(R.id.dynamicAmount));
        // With the server down, continue still reaches the review, but the quote has no delivery.
        server.stop();
        tap(activity.findViewById(R.id.continueButton));
        idle();
        assertEquals(5, state().screen.type);
        assertNull(state().quote.delivery);
        // The network comes back: the same cookie store signs in to the new server.
        server = StubServer.start(8787);
        ApiClient client = state().sessionConfig;
        // Send and verify go through the app's own client, using the code the new server issued.
        String challenge = client.requestJson("POST", "/api/auth/send", ErrorMessages.jsonOf("email", EMAIL)).getString("challengeId");
        client.requestJson("POST", "/api/auth/verify", ErrorMessages.jsonOf("email", EMAIL, "challengeId", challenge, "code", server.lastCode(EMAIL)));
        // Tapping the retry text fetches the review again, now showing the package and the entered
        // 61234567 with the +993 prefix.
        tapText("Gaýtadan barlamak");
        idle();
        assertEquals("2.05 USDT", text(R.id.dynamicAmount));
        assertTrue(texts().contains("1.5 GB"));
        assertTrue(texts().contains("+99361234567"));
        assertEquals("Tölemek · 2.05 USDT", text(R.id.createOrderButton));
        // The pay button shows the amount but stays disabled, because confirmSwitch was tapped for
        // the first order, not this one.
        assertFalse(activity.findViewById(R.id.createOrderButton).isEnabled());
        // Tapping it anyway shows the confirmation error instead of placing the order.
        tap(activity.findViewById(R.id.createOrderButton));
        assertTrue(texts().contains(ErrorMessages.getErrorMessage("CONFIRM_REQUIRED", false)));
        tap(activity.findViewById(R.id.confirmSwitch));
        assertTrue(activity.findViewById(R.id.createOrderButton).isEnabled());
        tap(activity.findViewById(R.id.createOrderButton));
        idle();
        // Placing the order opens it; its id is the screen parameter and also the first entry in
        // the orders list.
        assertEquals(7, state().screen.type);
        String id = state().screen.param;
        assertEquals(id, state().orders.getJSONObject(0).getString("id"));
        assertTrue(texts().containsAll(java.util.List.of("Tölege garaşýar", "Internet GB", "CY-100001", "2.05 USDT")));
        // Back, then the orders tab, shows the same order code in the list.
        activity.getOnBackPressedDispatcher().onBackPressed();
        tapText("Sargytlar");
        idle();
        assertTrue(texts().contains("CY-100001"));
    }

    @Test
    public void ordersListRefreshesOpensAnOrderAndCopiesItsNumber() throws Exception {
        launch();
        signIn(EMAIL);
        tapText("Sargytlar");
        idle();
        // The empty-list text shows before any order exists.
        assertTrue(texts().contains("Entek sargyt ýok"));
        // An order created outside the app appears only after the refresh text is tapped.
        String id = createOrder(state().sessionConfig);
        tapText("Täzelemek");
        idle();
        tapText("CY-100001");
        idle();
        assertEquals("ORDER:" + id, state().screen.describe());
        assertTrue(texts().contains("Sargyt döredildi"));
        // An order that is not completed has no receipt yet: the waiting row stands in its place.
        assertTrue(texts().contains("Çek garaşylýar"));
        // The receipt button is absent from the layout altogether, not merely hidden.
        assertNull(activity.findViewById(R.id.receiptButton));
        tapText("Sargyt belgisini göçürmek");
        assertEquals("CY-100001", clip());
        // An invoice made elsewhere shows once the order is refreshed.
        assertNull(state().orderItems);
        // Creates a BEP20 invoice on the server without going through the app.
        state().sessionConfig.requestJson("POST", "/api/orders/" + id + "/payment", ErrorMessages.jsonOf("network", "bep20"));
        tapText("Täzelemek");
        idle();
        // After the refresh, the invoice amount from orderItems is shown with the USDT unit.
        assertTrue(texts().contains(state().orderItems.getString("amount") + " USDT"));
    }

    @Test
    public void payWithUsdtOnTheChosenNetworkAndCopyAmountAndAddress() throws Exception {
        launch();
        signIn(EMAIL);
        open(createOrder(state().sessionConfig));
        // The BEP20 button is enabled before any invoice exists.
        assertTrue(activity.findViewById(R.id.payBep20Button).isEnabled());
        // Picking TRC20 asks the server for an invoice on that network.
        tap(activity.findViewById(R.id.payTrc20Button));
        idle();
        JSONObject payment = state().orderItems;
        String amount = payment.getString("amount"), address = payment.getString("address");
        assertEquals("trc20", payment.getString("network"));
        // Only the start of the invoice amount for the 100 TMT order is checked.
        assertTrue(amount, amount.startsWith("0.06"));
        assertTrue(texts().containsAll(java.util.List.of("TRON · TRC20", amount + " USDT", address)));
        // Once an invoice exists, the network buttons are gone.
        assertNull(activity.findViewById(R.id.payBep20Button));
        tapText("Takyk möçberi göçür");
        assertEquals(amount, clip());
        tapText("Salgyny göçür");
        assertEquals(address, clip());
    }

    @Test
    public void orderAndPaymentErrorPaths() throws Exception {
        launch();
        signIn(EMAIL);
        // A random UUID names no order, so the fetch fails with ORDER_NOT_FOUND and its message is
        // shown.
        open(UUID.randomUUID().toString());
        assertEquals("ORDER_NOT_FOUND", state().errorFor());
        assertTrue(texts().contains(ErrorMessages.getErrorMessage("ORDER_NOT_FOUND", false)));
        // Test mode is on only while this order is made; the label still shows after it is turned
        // off.
        server.testMode = true;
        open(createOrder(state().sessionConfig));
        server.testMode = false;
        assertTrue(texts().contains("Bu synag sargydy. Hakyky pul geçirilmedi."));
        assertNull(activity.findViewById(R.id.payBep20Button));
        // Calling preparePayment directly, without a button, is refused with USDT_NOT_ENABLED.
        state().preparePayment("bep20");
        idle();
        assertEquals("USDT_NOT_ENABLED", state().errorFor());
        open(createOrder(state().sessionConfig));
        // erc20 is not accepted, and no invoice is stored.
        state().preparePayment("erc20");
        idle();
        assertEquals("INVALID_NETWORK", state().errorFor());
        assertNull(state().orderItems);
        // A retry of the same quote makes no second order; another quote makes a new one.
        OrderDetails quote = new OrderDetails("film", 100, "TMT", ErrorMessages.jsonOf("account", "+99361234567", "phone", "+99361234567"), "");
        // process returns the server's JSON, cast here to read the order id.
        String first = ((JSONObject) new OrderPayload(quote).process(state().sessionConfig)).getJSONObject("order").getString("id");
        assertEquals(first, ((JSONObject) new OrderPayload(quote).process(state().sessionConfig)).getJSONObject("order").getString("id"));
        // A new OrderDetails with equal service, amount, unit and details still produces a
        // different order.
        OrderDetails again = new OrderDetails("film", 100, "TMT", quote.details, "");
        assertNotEquals(first, ((JSONObject) new OrderPayload(again).process(state().sessionConfig)).getJSONObject("order").getString("id"));
    }
}
