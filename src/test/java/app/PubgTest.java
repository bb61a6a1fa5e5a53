/*
 * Drives the pubg product catalogue and its order form through the UI. openCatalogue signs in and
 * taps the service card, expecting screen 3. Tapping a product opens the form (screen 2), and a
 * passing continue leads to screen 5. Player ids go through typePlayerId, which runs the main
 * looper past the lookup delay and waits for the request to finish, so the assertions see the
 * lookup's result.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.order.AppState;
import app.order.ErrorMessages;
import app.order.ViewFactory;

import com.cydato.app.R;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;

/** The PUBG catalogue and the player-name check. */
public class PubgTest extends AppTestBase {
    private AppState state() {
        return activity.viewModel;
    }

    private void openCatalogue() {
        launch();
        signIn("pubg@example.com");
        tap(activity.findViewById(R.id.servicePubg));
        idle();
        assertEquals(3, state().screen.type);
    }

    /** The colour of the picture on the product card that shows `name`. */
    private int color(String name) {
        // The card is the parent of the name's text view; its first child is taken as the picture,
        // and that GradientDrawable's fill colour is returned.
        ViewGroup card = (ViewGroup) withText(name).getParent();
        return ((GradientDrawable) ((ImageView) card.getChildAt(0)).getDrawable()).getColor().getDefaultColor();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Types a player id; the form looks the name up by itself 650 ms later. */
    private void typePlayerId(String id) {
        ((TextView) activity.findViewById(R.id.inputPubgUserId)).setText(id);
        // 700 ms covers the 650 ms delay, and the await then waits out any request the timer
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        await(() -> !state().quoteInFlight);
    }

    @Test
    public void catalogueByRegionAndCategoryRefreshesAndPicksAProduct() {
        openCatalogue();
        // It opens on Global's products, each picture in its group's colour.
        assertTrue(texts().containsAll(java.util.List.of("60 UC", "1800 UC", "Prime (1 month)", "Royale Pass")));
        // Products in different groups differ in colour, while the two UC products share one.
        assertNotEquals(color("60 UC"), color("Prime (1 month)"));
        assertEquals(color("60 UC"), color("1800 UC"));
        // Its price shows in the accent colour, as the form shows it.
        ViewGroup card = (ViewGroup) withText("60 UC").getParent();
        // The price is the card's last child.
        TextView price = (TextView) card.getChildAt(card.getChildCount() - 1);
        assertEquals("1.05 USDT", price.getText().toString());
        assertEquals(ViewFactory.colorAccent, price.getCurrentTextColor());
        // The category tab filters the list: Prime keeps Prime products and hides the UC ones.
        tapText("Prime");
        assertTrue(texts().contains("Prime (1 month)"));
        assertFalse(texts().contains("60 UC"));
        // Switching the region changes the listed products.
        tapText("CIS");
        assertTrue(texts().contains("Prime Plus (1 month)"));
        assertFalse(texts().contains("Prime (1 month)"));
        JSONObject before = state().pricingData;
        tapText("Katalogy täzelemek");
        idle();
        // Tapping that label must replace pricingData with a new object rather than leave the same
        // one.
        assertNotSame(before, state().pricingData);
        tapText("Prime Plus (1 month)");
        assertEquals("FORM:pubg", state().screen.describe());
        // The chosen product's id is carried into orderForm.
        assertEquals("cis-prime-plus", state().orderForm.productId);
        assertTrue(texts().contains("Prime Plus (1 month)"));
        assertTrue(texts().contains("8.42 USDT"));
    }

    @Test
    public void playerNameIsLookedUpAndCheckedBeforeReview() {
        openCatalogue();
        tapText("Global");
        tapText("60 UC");
        typePlayerId("1234");
        tap(activity.findViewById(R.id.continueButton));
        // A four-digit id keeps the form open, and the status text and the check button show.
        assertEquals(2, state().screen.type);
        assertEquals(ErrorMessages.getErrorMessage("INVALID_PLAYER_ID", false), text(R.id.pubgNicknameStatusText));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.checkPubgNicknameButton).getVisibility());
        // 6123456789 plays in the CIS region only: not found for Global.
        typePlayerId("6123456789");
        // A not-found id sets lastError and leaves the name empty.
        assertEquals("INVALID_PLAYER_ID", state().lastError);
        assertEquals("", text(R.id.inputPubgNickname));
        typePlayerId("5123456789");
        // A found id fills in the name, and the check button is hidden.
        assertEquals("ShadowFox", text(R.id.inputPubgNickname));
        assertEquals("At tapyldy. Dogrudygyny barlaň.", text(R.id.pubgNicknameStatusText));
        assertEquals(View.GONE, activity.findViewById(R.id.checkPubgNicknameButton).getVisibility());
        tap(activity.findViewById(R.id.continueButton));
        idle();
        assertEquals(5, state().screen.type);
        // The review details carry the looked-up name and the product id.
        assertEquals("ShadowFox", state().quote.details.optString("playerName"));
        assertEquals("global-uc-60", state().quote.details.optString("productId"));
        assertEquals("1.05 USDT", text(R.id.dynamicAmount));
    }
}
