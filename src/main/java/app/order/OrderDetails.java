package app.order;

import java.util.UUID;

import org.json.JSONObject;

/**
 * Holds one order quote: the content and requestId fixed at construction, plus serverQuote,
 * delivery and sent fields that are filled in later.
 */
public final class OrderDetails {
    public final String service;
    public final long amount;
    public final String type;
    public final JSONObject details;
    /**
     * Every instance gets its own random id at construction, kept apart from the caller-supplied
     * requestId.
     */
    public final String id = UUID.randomUUID().toString();
    public final String requestId;
    public JSONObject serverQuote;
    public PriceInfo delivery;
    public boolean sent;
    public boolean quoteFailed;

    public OrderDetails(
            final String text,
            final long timestamp,
            final String type,
            final JSONObject payload,
            final String requestId) {
        this.service = text;
        this.amount = timestamp;
        this.type = type;
        this.details = payload;
        this.requestId = requestId;
    }
}
