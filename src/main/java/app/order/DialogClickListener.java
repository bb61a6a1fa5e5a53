/*
 * Handles dialog clicks for two unrelated uses, with the types of owner and argument depending on
 * the action id; wrong types throw ClassCastException.
 */
package app.order;

import android.content.DialogInterface;

import com.cydato.app.MainActivity;

import requests.SimpleTask;

import java.util.ArrayList;
import java.util.function.Consumer;

import org.json.JSONObject;

/**
 * Dialog click listener: action 0 logs the user out, any other action passes the chosen
 * JSON item to a consumer.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final Object owner;
    public final Object argument;

    public DialogClickListener(Object owner, int action, Object argument) {
        this.action = action;
        this.owner = owner;
        this.argument = argument;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.action) {
            case 0:
                // Action 0 expects a MainActivity owner and an AppState argument.
                MainActivity mainActivity = (MainActivity) this.owner;
                AppState orderViewModel = (AppState) this.argument;
                mainActivity.hideKeyboard();
                orderViewModel.requestGeneration++;
                orderViewModel.clearInputs();
                orderViewModel.request("logout", false, false, new SimpleTask(8), new AppStateCallback(orderViewModel, 3));
                break;
            default:
                // Other ids expect an ArrayList of JSONObject and a Consumer. The clicked index
                // selects the item, so the list must be in the same order as the dialog's items.
                JSONObject item = (JSONObject) ((ArrayList) this.argument).get(i);
                ((Consumer) this.owner).accept(item);
                break;
        }
    }
}
