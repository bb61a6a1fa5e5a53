/*
 * Applies the result of a player lookup to the order form, but only if it still matches the state
 * that started the lookup. A valid result fills in the player name, caches the checked id and
 * region, and may go on to compute a quote.
 */
package app.order;

import org.json.JSONObject;

public final class PlayerValidationTask implements Runnable {
    public final AppState chat;

    public final int requestId;

    public final int sequence;

    public final OrderInfo draft;

    public final String playerId;

    public final String region;

    public final JSONObject player;

    public final String error;

    public final boolean validate;

    public PlayerValidationTask(AppState chat, int requestId, int sequence, OrderInfo draft, String playerId, String region, JSONObject player, String error, boolean validate) {
        this.chat = chat;
        this.requestId = requestId;
        this.sequence = sequence;
        this.draft = draft;
        this.playerId = playerId;
        this.region = region;
        this.player = player;
        this.error = error;
        this.validate = validate;
    }
    @Override
    public final void run() {
        AppState chat = this.chat;
        int requestId = this.requestId;
        int polledRegion = this.sequence;
        OrderInfo orderForm = this.draft;
        String targetPlayerId = this.playerId;
        String targetRegion = this.region;
        JSONObject targetRegion2 = this.player;
        String errorMsg = this.error;
        boolean region2 = this.validate;
        // Stale results are discarded when the screen is destroyed, a newer request or poll
        // generation has started, the form was replaced, or its player id or region has changed.
        if (chat.destroyed || chat.requestGeneration != requestId || polledRegion != chat.pollGeneration || chat.orderForm != orderForm || !targetPlayerId.equals(chat.orderForm.playerId.trim()) || !targetRegion.equals(chat.orderForm.region)) return;
        // The in-flight flag is cleared only for a current result, so a stale result never ends a
        // newer lookup.
        chat.quoteInFlight = false;
        String playerName = ErrorMessages.getStringOrEmpty(targetRegion2, "playerName").trim();
        // A name is accepted only if the reply is valid, echoes the same player id and region, and
        // gives a trimmed name of 1 to 80 characters with no control characters.
        if (errorMsg.isEmpty() && targetRegion2 != null && targetRegion2.optBoolean("valid") && targetPlayerId.equals(ErrorMessages.getStringOrEmpty(targetRegion2, "playerId")) && targetRegion.equals(ErrorMessages.getStringOrEmpty(targetRegion2, "region")) && !playerName.isEmpty() && playerName.length() <= 80 && !playerName.matches("(?s).*[\\x00-\\x1F\\x7F].*")) {
            orderForm.nickname = playerName;
            chat.quoteKey = targetPlayerId + ":" + targetRegion;
            // The cached key stays good for 240000 ms, which is four minutes.
            chat.quoteExpiresAt = System.currentTimeMillis() + 240000L;
            chat.notifyChange();
            // A quote follows only when validate is set and the FORM screen (type 2) is showing.
            if (!region2 || chat.screen.type != 2) return;
            chat.computeQuote();
            return;
        }
        orderForm.nickname = "";
        // Without a server error message, the generic INVALID_PLAYER_ID is shown.
        chat.lastError = errorMsg.isEmpty() ? "INVALID_PLAYER_ID" : errorMsg;
        chat.notifyChange();
    }
}
