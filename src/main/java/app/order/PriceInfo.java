/*
 * Mutable delivery record holding an attempt count, nullable timestamps, an error code and draft
 * strings that start empty.
 */
package app.order;

public final class DeliveryState {
    public long attempts;
    public Long sentAt;
    public Long deliveredAt;
    public Long readAt;
    public String errorCode;
    public String draftNote = "";
    public String draftText = "";
    public String draftTitle = "";
}
