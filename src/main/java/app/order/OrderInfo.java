/*
 * The order form draft held in AppState.orderForm. Strings start empty and the extra phone list
 * starts empty, since the form and buildOrderRequest read them without null checks; the PUBG region
 * starts on the first one, "global", so the catalogue opens with its products.
 */
package app.order;

import java.util.ArrayList;

public final class OrderInfo {
    public String serviceId = "";
    public String phone = "";
    public String regionId = "";
    public String locationId = "";
    public String areaCode = "";
    public String account = "";
    public String tvMode = "";
    public String region = "global";
    public String productId = "";
    public String playerId = "";
    public String nickname = "";
    public long amount;
    public String amountText = "";
    public String topupMethod = "";
    public final ArrayList<String> values = new ArrayList<>();
    public boolean hasExtraPhones;
    public String contact = "";
    public String error = "";
    public long quantity;
    public String promoCode = "";
    public String comment = "";
}
