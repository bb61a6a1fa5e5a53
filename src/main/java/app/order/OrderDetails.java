package app.order;

import java.util.UUID;

import org.json.JSONObject;

/**
 * Holds one outgoing message: the content and requestId fixed at construction, plus response,
 * delivery and sent fields that are filled in later.
 */
public final class PendingMessage {
    public final String text;
    public final long timestamp;
    public final String type;
    public final JSONObject payload;
    /**
     * Every instance gets its own random id at construction, kept apart from the caller-supplied
     * requestId.
     */
    public final String id = UUID.randomUUID().toString();
    public final String requestId;
    public JSONObject response;
    public DeliveryState delivery;
    public boolean sent;

    public PendingMessage(
            final String text,
            final long timestamp,
            final String type,
            final JSONObject payload,
            final String requestId) {
        this.text = text;
        this.timestamp = timestamp;
        this.type = type;
        this.payload = payload;
        this.requestId = requestId;
    }
}
