/*
 * Exercises moving between screens: the bottom tabs, the system back dispatcher, deep link intents
 * at launch and on a new intent, and the view model's back stack around sign-in. Screens are
 * checked through the view model's screen type or through describe(), which gives a kind and a
 * parameter such as FORM:film or HOME:. Orders are created directly on the stub server through the
 * app's session client, so that unread counts and order links have real targets.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import app.order.AppState;
import app.order.ScreenState;

import com.cydato.app.MainActivity;

import java.util.UUID;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The bottom tabs and unread badge, system back, deep links, and the navigation rules. */
public class NavigationTest extends AppTestBase {
    static final int HOME = 2131231043, ORDERS = 2131231044, SETTINGS = 2131231045, FILM_CARD = 2131231163;

    private int type() {
        return activity.viewModel.screen.type;
    }

    private void tab(int id) {
        // Taps the item view found under the bottom navigation, so the tab's own listener runs.
        tap(activity.bottomNav.findViewById(id));
    }

    private void back() {
        // Goes through the dispatcher as system back would, then waits for any request the new
        // screen started.
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
    }

    /** A film order made on the signed-in account through the app's own session. */
    private String createOrder() throws Exception {
        // The same number is used for account and phone, the amount is 100 TMT, and a fresh
        // request id is sent on each call.
        JSONObject details = new JSONObject().put("account", "+99361234567").put("phone", "+99361234567");
        JSONObject body = new JSONObject().put("service", "film").put("amount", 100).put("unit", "TMT")
                .put("details", details).put("title", "").put("requestId", UUID.randomUUID().toString());
        return activity.viewModel.sessionConfig.requestJson("POST", "/api/orders", body).getJSONObject("order").getString("id");
    }

    @Test
    public void tabsOpenTheirScreensAndOrdersCarryTheUnreadBadge() throws Exception {
        // Tabs work while signed out; signing in is only needed once orders are made.
        launch();
        tab(ORDERS);
        assertEquals(6, type());
        assertTrue(texts().contains("Sargytlarym"));
        tab(SETTINGS);
        assertEquals(9, type());
        tab(HOME);
        assertEquals(1, type());
        signIn("tabs@example.com");
        for (int i = 0; i < 2; i++) {
            // The stand-in's automatic reply to each message is unread.
            activity.viewModel.sessionConfig.requestJson("POST", "/api/orders/" + createOrder() + "/messages",
                    new JSONObject().put("body", "hello").put("requestId", UUID.randomUUID().toString()));
        }
        tab(ORDERS);
        await(() -> activity.viewModel.orders.length() == 2 && activity.viewModel.inFlight.isEmpty());
        // The badge shows 2 after two orders, each holding one unread reply.
        assertEquals(2, activity.bottomNav.getBadge(ORDERS).getNumber());
    }

    @Test
    public void backReturnsToThePreviousScreenAndLeavesAtHome() {
        launch();
        // The film card opens the form with film as its parameter.
        tap(activity.findViewById(FILM_CARD));
        assertEquals("FORM:film", activity.viewModel.screen.describe());
        back();
        assertEquals(1, type());
        tab(SETTINGS);
        tapText("FAQ");
        assertEquals(10, type());
        back();
        assertEquals(9, type());
        tab(HOME);
        // Back from home finishes the activity instead of changing the screen.
        assertFalse(activity.isFinishing());
        back();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deepLinksOpenAServiceAtLaunchAndAnOrderOnNewIntent() throws Exception {
        // The launch intent's link is handled during setup, so the form is already open once the
        // first load settles.
        controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://orders.example/?service=film"))).setup();
        activity = controller.get();
        await(() -> activity.viewModel.account != null && activity.viewModel.inFlight.isEmpty());
        assertEquals("FORM:film", activity.viewModel.screen.describe());
        signIn("link@example.com");
        String id = createOrder();
        // A link delivered to the running activity opens the order once it has been fetched.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://orders.example/?order=" + id)));
        await(() -> activity.viewModel.currentOrder != null && activity.viewModel.inFlight.isEmpty());
        assertEquals(7, type());
        assertEquals(id, activity.viewModel.currentOrder.optString("id"));
    }

    @Test
    public void linkGuardsBackStackAndSignInTargets() {
        launch();
        AppState state = activity.viewModel;
        // Each URL breaks one rule: plain http, another host, user info, a non-default port, an
        // unknown service, and an order id that is not a UUID; each leaves the home screen.
        for (String url : new String[] {"http://orders.example/?service=film", "https://evil.example/?service=film",
                "https://u@orders.example/?service=film", "https://orders.example:8443/?service=film",
                "https://orders.example/?service=taxi", "https://orders.example/?order=not-a-uuid"}) {
            activity.handleIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            assertEquals(url, "HOME:", state.screen.describe());
        }
        // Host case and port 443 are accepted; a bad order id falls back to the service.
        activity.handleIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://ORDERS.example:443/?order=42&service=gb")));
        assertEquals("FORM:gb", state.screen.describe());
        // A valid order wins over the service, and signed out it asks for sign-in first.
        String id = UUID.randomUUID().toString();
        // The order screen waits in pendingScreen while screen type 4 is shown.
        activity.handleIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://orders.example/?service=film&order=" + id)));
        assertEquals(4, type());
        assertEquals("ORDER:" + id, state.pendingScreen.describe());
        // After sign-in the target replaces both the login screen and the one it came from.
        state.restoreScreen();
        assertEquals("ORDER:" + id, state.screen.describe());
        // The first back lands at home and a second one stays there, so neither the login screen
        // nor the form is left below.
        state.goBack();
        assertEquals(1, type());
        state.goBack();
        assertEquals(1, type());
        // No stashed target resumes at home.
        state.pushScreen(new ScreenState(10));
        state.requireLogin(null);
        state.restoreScreen();
        assertEquals(1, type());
    }
}
