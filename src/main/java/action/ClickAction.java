/*
 * Runnable behind the order screen's buttons, by kind: 2 copies the order number, 3 opens the
 * order's chat, 4 prepares the USDT payment on the network given as value.
 */
package action;

import app.order.AppState;
import app.order.ErrorMessages;
import com.cydato.app.MainActivity;

import org.json.JSONObject;

public final class ClickAction implements Runnable {
    /** The MainActivity for kind 2, the AppState otherwise. */
    public final Object target;
    public final int kind;
    /** The order for kinds 2 and 3, the network code for kind 4. */
    public final Object value;

    public ClickAction(Object target, int kind, Object value) {
        this.target = target;
        this.kind = kind;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 2:
                ((MainActivity) this.target).copyToClipboard(ErrorMessages.getStringOrEmpty((JSONObject) this.value, "code"));
                break;
            case 3:
                ((AppState) this.target).showChat(ErrorMessages.getStringOrEmpty((JSONObject) this.value, "id"));
                break;
            default:
                ((AppState) this.target).preparePayment((String) this.value);
                break;
        }
    }
}
