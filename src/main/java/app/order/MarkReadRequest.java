/*
 * Posts a read marker through sequence for a chat. On success it records that sequence as
 * lastReadSeq if the chat is still the current target, and it always calls loadSummary.
 */
package app.order;

import org.json.JSONObject;

public final class MarkReadRequest implements ResultCallback, Callback {
    public final AppState state;
    public final String chatKey;
    public final long sequence;

    public MarkReadRequest(
            final AppState state,
            final String chatKey,
            final long sequence) {
        this.state = state;
        this.chatKey = chatKey;
        this.sequence = sequence;
    }

    @Override
    public Object process(final ApiClient apiClient) throws Exception {
        return apiClient.requestJson(
                "POST",
                AppState.chatPath(chatKey) + "/read",
                ErrorMessages.jsonOf("through", sequence));
    }

    @Override
    public void accept(final Object value) {
        final JSONObject response = (JSONObject) value;
        // A late reply for a chat the user has left therefore cannot move the current chat's read
        // position.
        if (chatKey.equals(state.chatTarget)) {
            state.lastReadSeq = sequence;
        }
        state.loadSummary();
    }
}
