/*
 * Runnable that posts a player id and region to the player lookup endpoint on whichever thread
 * runs it, then hands the outcome to the main handler as a PlayerValidationTask. Exactly one side
 * carries the outcome: success gives a response with an empty errorCode, and failure gives a null
 * response with a code.
 */
package app.order;

import org.json.JSONObject;

public final class PlayerLookupTask implements Runnable {
    public final AppState state;
    public final ApiClient client;
    public final String playerId;
    public final String region;
    public final int requestId;
    public final int sequence;
    public final OrderInfo draft;
    public final boolean validate;

    public PlayerLookupTask(
            final AppState state,
            final ApiClient client,
            final String playerId,
            final String region,
            final int requestId,
            final int sequence,
            final OrderInfo draft,
            final boolean validate) {
        this.state = state;
        this.client = client;
        this.playerId = playerId;
        this.region = region;
        this.requestId = requestId;
        this.sequence = sequence;
        this.draft = draft;
        this.validate = validate;
    }

    @Override
    public void run() {
        JSONObject response;
        String errorCode;
        try {
            response = client.requestJson(
                    "POST",
                    "/api/pubg/player",
                    ErrorMessages.jsonOf(
                            "playerId",
                            playerId,
                            "region",
                            region));
            errorCode = "";
        } catch (final Exception ex) {
            // An ApiException keeps its own error code, and any other exception becomes
            // PLAYER_LOOKUP_UNAVAILABLE.
            errorCode = ex instanceof ApiException exception
                    ? exception.errorCode
                    : "PLAYER_LOOKUP_UNAVAILABLE";
            response = null;
        }
        // Posting to mainHandler moves the state update off the lookup thread, and requestId,
        // sequence, draft and validate are passed through unchanged.
        state.mainHandler.post(new PlayerValidationTask(
                state,
                requestId,
                sequence,
                draft,
                playerId,
                region,
                response,
                errorCode,
                validate));
    }
}
