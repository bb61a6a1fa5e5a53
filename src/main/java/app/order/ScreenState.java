/*
 * Immutable value for one navigation screen: a numeric type and a string parameter such as an
 * order id.
 */
package app.order;

public final class ScreenState {
    public final int type;

    public final String param;

    /**
     * Builds "NAME:param"; for example, type 7 with param "42" gives "ORDER:42". Callbacks compare
     * these strings to detect a change of screen.
     */
    public final String describe() {
        return new StringBuilder().append(switch (this.type) {
            case 1 -> "HOME";
            case 2 -> "FORM";
            case 3 -> "PUBG";
            case 4 -> "LOGIN";
            case 5 -> "REVIEW";
            case 6 -> "ORDERS";
            case 7 -> "ORDER";
            case 8 -> "CHAT";
            case 9 -> "SETTINGS";
            case 10 -> "FAQ";
            case 11 -> "ABOUT";
            case 12 -> "RECEIPT";
            case 13 -> "MEDIA";
            // Types outside 1 to 13 throw a NullPointerException.
            default -> throw null;
        }).append(":").append(this.param).toString();
    }

    /**
     * Uses an empty param, so type 1 describes as "HOME:".
     */
    public ScreenState(int type) {
        this("", type);
    }

    public ScreenState(String param, int type) {
        this.type = type;
        this.param = param;
    }
}
