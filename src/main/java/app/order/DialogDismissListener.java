/*
 * Confirm-button listener for the limits dialog that performs no action of its own.
 */
package app.order;

import android.content.DialogInterface;

import com.cydato.app.MainActivity;

public final class DialogDismissListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int initTab = MainActivity.INITIAL_TAB;
    }
}
