/*
 * Mutable price record holding an expiry time, nullable minor-unit amounts, a reason code and
 * strings that start empty.
 */
package app.order;

public final class PriceInfo {
    public long expiresAt;
    public Long rubMinor;
    public Long tmtMinor;
    public Long payableMinor;
    public String reason = "";
    public String currency = "";
    public String usdtRate = "";
    public String revision = "";
}
