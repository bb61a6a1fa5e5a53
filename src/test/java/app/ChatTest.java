package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import app.order.ActionRunnable;
import app.order.AppState;
import app.order.ErrorMessages;

import java.time.Duration;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Test;

/** The support and order chats, and the send and read-mark rules they rest on. */
public class ChatTest extends AppTestBase {
    /** Posts straight to the stand-in with the app's session, as another device of the user would. */
    private JSONObject post(String path, JSONObject body) throws Exception {
        return activity.viewModel.sessionConfig.requestJson("POST", path, body);
    }

    private void postMessage(String target, String text) throws Exception {
        post(AppState.chatPath(target), ErrorMessages.jsonOf("body", text, "requestId", UUID.randomUUID().toString()));
    }

    /** Types and taps send; returns the request id the tap gave the message (before any reply). */
    private String send(String text) {
        activity.searchField.setText(text);
        activity.leftButton.performClick();
        return activity.viewModel.paymentError;
    }

    private long bodies(String text) {
        return activity.viewModel.messages.stream().filter(m -> text.equals(m.optString("body"))).count();
    }

    @Test
    public void supportChatAnswersPagesOlderPollsAndMarksRead() throws Exception {
        launch();
        signIn("chat@example.com");
        AppState s = activity.viewModel;
        for (int i = 1; i <= 16; i++) postMessage("support", "seed " + i); // 32 messages, 16 unread replies
        s.loadSummary();
        await(() -> s.unreadCount == 16);

        tapText("Bize ýazmak");
        // The newest page (seq 3..32) is shown and marked read, so the server's unread count drops.
        await(() -> s.messages.size() == 30 && s.lastReadSeq == 32 && s.unreadCount == 0);
        assertEquals(View.VISIBLE, activity.rightButton.getVisibility());

        send("Salam");
        await(() -> s.messages.size() == 32 && texts().stream().anyMatch(t -> t.startsWith("Support (automatic reply)")));
        assertEquals(1, bodies("Salam"));
        assertEquals("", activity.searchField.getText().toString());

        // Scrolling to the top loads the page before the oldest shown message.
        activity.recyclerView.scrollBy(0, -100000);
        await(() -> s.messages.size() == 34 && s.inFlight.isEmpty());
        assertEquals(1, s.messages.get(0).optLong("seq"));
        assertFalse(s.hasMoreMessages);
        assertEquals(View.GONE, activity.rightButton.getVisibility());

        // A message from elsewhere arrives with the poll 8 s later; while the list shows older
        // messages it is not marked read.
        postMessage("support", "from the web");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        await(() -> s.messages.size() == 36 && s.inFlight.isEmpty());
        assertEquals(34, s.lastReadSeq);
        // Back at the newest message, the next poll marks it read.
        activity.recyclerView.scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        await(() -> s.lastReadSeq == 36 && s.unreadCount == 0 && s.inFlight.isEmpty());
    }

    @Test
    public void orderChatAnswersAndClearsTheOrdersUnreadCount() throws Exception {
        launch();
        signIn("order@example.com");
        AppState s = activity.viewModel;
        JSONObject order = post("/api/orders", ErrorMessages.jsonOf("service", "phone", "amount", 1000L, "unit", "TMT",
                "details", ErrorMessages.jsonOf("phone", "+99361234567", "topupMethod", "terminal"), "title", "",
                "requestId", UUID.randomUUID().toString())).getJSONObject("order");
        String id = order.getString("id");
        postMessage(id, "first"); // the automatic reply is unread
        s.openOrder(id);
        await(() -> s.currentOrder != null && s.currentOrder.optInt("unreadMessages") == 1);

        tapText("Sargyt boýunça ýazmak");
        await(() -> s.messages.size() == 2 && s.inFlight.isEmpty());
        assertTrue(texts().contains("Sargyt boýunça chat"));
        send("Where is it?");
        String reply = "Order " + order.getString("code") + " (automatic reply)";
        await(() -> texts().stream().anyMatch(t -> t.startsWith(reply)) && s.inFlight.isEmpty());

        s.goBack();
        await(() -> s.screen.type == 7 && s.inFlight.isEmpty());
        assertEquals(0, s.currentOrder.optInt("unreadMessages"));
    }

    @Test
    public void sendRulesRetryDedupeAndReadMarks() throws Exception {
        launch();
        signIn("rules@example.com");
        AppState s = activity.viewModel;
        tapText("Bize ýazmak");
        idle();

        // Blank text without a file cannot be sent; control characters are refused.
        activity.searchField.setText("x");
        assertTrue(activity.leftButton.isEnabled());
        activity.searchField.setText("   ");
        assertFalse(activity.leftButton.isEnabled());
        s.chatState = "a\u0007b";
        new ActionRunnable(s, 8).run();
        idle();
        assertEquals("INVALID_MESSAGE", s.errorFor());
        assertEquals(View.VISIBLE, activity.titleView.getVisibility());

        String requestId = send("Retry me");
        assertEquals(36, requestId.length());
        await(() -> s.messages.size() == 2 && s.inFlight.isEmpty());
        assertEquals("", s.paymentError);

        // The reply was lost: the retry of the same text keeps the request id, and the server
        // answers with the first message instead of a second one.
        s.paymentError = requestId;
        s.quoteError = "Retry me|";
        assertEquals(requestId, send("Retry me"));
        idle();
        assertEquals(1, bodies("Retry me"));
        // Other text gets a new id (the same id would give back the first message).
        assertNotEquals(requestId, send("Retry me again"));
        await(() -> bodies("Retry me again") == 1 && s.inFlight.isEmpty());

        // Read marks at or below lastReadSeq send nothing; a higher one is posted.
        long read = s.lastReadSeq;
        assertEquals(4, read);
        s.markRead("support", read);
        assertFalse(s.inFlight.contains("read:support"));
        postMessage("support", "more");
        s.loadSummary();
        await(() -> s.unreadCount == 1);
        s.markRead("support", 6);
        assertTrue(s.inFlight.contains("read:support"));
        await(() -> s.lastReadSeq == 6 && s.unreadCount == 0);
    }
}
