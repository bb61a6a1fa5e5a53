/*
 * Merges a page of chat messages into the AppState while the user is still viewing that thread,
 * ordering them by seq. It then marks the newest message as read and requests the next page if the
 * server says more remain.
 */
package app.order;

import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MessagesLoadedHandler implements Callback {
    public final AppState chat;

    public final String threadId;

    public final boolean initial;

    public final long afterSeq;

    public MessagesLoadedHandler(AppState chat, String threadId, boolean initial, long afterSeq) {
        this.chat = chat;
        this.threadId = threadId;
        this.initial = initial;
        this.afterSeq = afterSeq;
    }
    @Override
    public final void accept(Object value) {
        JSONObject response = (JSONObject)value;
        AppState chat = this.chat;
        // Only the CHAT screen (type 8) showing the same thread accepts the page.
        if (chat.screen.type != 8 || !this.threadId.equals(chat.chatTarget)) return;
        // Because the map is keyed by seq, a fetched message replaces a held one with the same
        // seq, and the result is sorted in ascending order. For example, held 3 and 5 plus fetched
        // 4 and 5 give 3, 4, 5, keeping the fetched 5.
        java.util.TreeMap<Long, JSONObject> bySeq = new java.util.TreeMap<>();
        for (JSONObject object : chat.messages) {
            bySeq.put(object.optLong("seq"), object);
        }
        JSONArray responseMessages = ErrorMessages.arrayOrEmpty(response, "messages");
        for (int i = 0; i < responseMessages.length(); ++i) {
            JSONObject object = responseMessages.optJSONObject(i);
            if (object == null) continue;
            bySeq.put(object.optLong("seq"), object);
        }
        chat.messages.clear();
        chat.messages.addAll(bySeq.values());
        // hasOlder is read only from the first page, where afterSeq is 0 or initial is set.
        if (this.initial || this.afterSeq == 0L) {
            chat.hasMoreMessages = response.optBoolean("hasOlder");
        }
        if (chat.loading && chat.followLatest && !chat.messages.isEmpty()) {
            chat.markRead(this.threadId, chat.messages.get(chat.messages.size() - 1).optLong("seq"));
        }
        // Posting action 1 runs loadChat(true, false) again on the main handler to fetch the rest.
        if (response.optBoolean("hasMore")) {
            chat.mainHandler.post(new ActionRunnable(chat, 1));
        }
    }
}
