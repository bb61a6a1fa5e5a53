/*
 * Consumer that stores a picker or input result on an OrderInfo. Its target is the AppState to
 * notify or, in the default mode, the MainActivity to re-render. Mode 0 takes a region object,
 * mode 1 a code object, mode 2 a TV mode string, and other modes an amount string.
 */
package app.order;

import com.cydato.app.MainActivity;

import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ResultConsumer implements Consumer {
    public final int mode;

    public final OrderInfo order;

    public final Object target;

    public ResultConsumer(OrderInfo order, Object target, int mode) {
        this.mode = mode;
        this.order = order;
        this.target = target;
    }
    @Override
    public final void accept(Object value) {
        switch (mode) {
            case 0: {
                String regionId = ErrorMessages.getStringOrEmpty((JSONObject)value, "id");
                // Choosing a region clears the code, its id and any error, since they belonged to
                // the previous region.
                order.regionId = regionId;
                order.locationId = "";
                order.areaCode = "";
                order.error = "";
                ((AppState)target).notifyChange();
                break;
            }
            case 1: {
                JSONObject code = (JSONObject)value;
                String codeId = ErrorMessages.getStringOrEmpty(code, "id");
                order.locationId = codeId;
                JSONArray array = ErrorMessages.arrayOrEmpty(code, "codes");
                // Takes the first entry of the codes array; optString gives an empty string when
                // the array is empty.
                order.areaCode = array.optString(0);
                order.error = "";
                ((AppState)target).notifyChange();
                break;
            }
            case 2: {
                order.tvMode = (String)value;
                order.error = "";
                ((AppState)target).notifyChange();
                break;
            }
            default: {
                order.amountText = (String)value;
                MainActivity activity = (MainActivity)target;
                // Re-renders the fields in contentFrame and then the total, so both reflect the
                // new selection.
                ErrorMessages.updateAmountViews(activity, activity.contentFrame);
                ErrorMessages.updateTotalView(activity);
            }
        }
    }
}
