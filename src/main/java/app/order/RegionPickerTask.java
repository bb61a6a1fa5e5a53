/*
 * Runnable that does one of three jobs picked by mode. Mode 0 opens a region picker dialog. Mode 1
 * opens a second picker for the region already chosen. Any other mode copies a file into a content
 * Uri and reports the outcome on the UI thread. Both pickers hand the chosen JSON object to a
 * ResultConsumer, which writes it into the shared OrderInfo and notifies the AppState. The untyped
 * fields are read differently in each mode, so each constructor must be paired with the mode whose
 * casts match what it stored.
 */
package app.order;

import android.content.Context;
import android.net.Uri;

import com.cydato.app.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.json.JSONArray;

public final class RegionPickerTask implements Runnable {
    /**
     * 0 and 1 select a picker dialog; any other value selects the file copy in run().
     */
    public final int mode;

    public final Object order;

    public final Object chat;

    public final MainActivity activity;

    /**
     * Holds the JSONArray of choices for the pickers, or the source File for the copy mode.
     */
    public final Object regionsArray;



    /**
     * Picker constructor fixed to mode 1, the second-level picker.
     */
    public RegionPickerTask(OrderInfo order, AppState chat, MainActivity activity, JSONArray regionsArray) {
        this.mode = 1;
        this.order = order;
        this.chat = chat;
        this.activity = activity;
        this.regionsArray = regionsArray;
    }
    /**
     * General constructor. For the copy mode, pass the File as regionsArray, the Context as order
     * and the destination Uri as chat.
     */
    public RegionPickerTask(MainActivity activity, Object regionsArray, Object order, Object chat, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.regionsArray = regionsArray;
        this.order = order;
        this.chat = chat;
    }
    @Override
    public final void run() {
        boolean ok = true;
        MainActivity activity = this.activity;
        Object chat = this.chat;
        Object order = this.order;
        Object regionsArray = this.regionsArray;
        switch (this.mode) {
            case 0: {
                String title = activity.localize("Wela\u00fdaty sa\u00fdla\u0148", "\u0412\u044b\u0431\u0435\u0440\u0438\u0442\u0435 \u0440\u0435\u0433\u0438\u043e\u043d");
                ErrorMessages.showCodeSelectionDialog(activity, title, (JSONArray)regionsArray, null, new ResultConsumer((OrderInfo)order, (AppState)chat, 0));
                break;
            }
            case 1: {
                OrderInfo info = (OrderInfo)order;
                AppState state = (AppState)chat;
                // The second picker depends on a chosen region, so with none chosen it reports
                // INVALID_LOCATION and shows no dialog.
                if (info.regionId.isEmpty()) {
                    state.setError("INVALID_LOCATION");
                    break;
                }
                String title2 = activity.localize("Etraby sa\u00fdla\u0148", "\u0412\u044b\u0431\u0435\u0440\u0438\u0442\u0435 \u0440\u0430\u0439\u043e\u043d");
                String currentCodeId = info.regionId;
                // The current region id is passed as the preselected id, and ResultConsumer mode 1
                // stores the pick as the code.
                ErrorMessages.showCodeSelectionDialog(activity, title2, (JSONArray)regionsArray, currentCodeId, new ResultConsumer(info, state, 1));
                break;
            }
            default: {
                // Copies the file into the document chosen by the user
                File file = (File)regionsArray;
                Context context = (Context)order;
                Uri uri = (Uri)chat;
                FileInputStream input = null;
                try {
                    input = new FileInputStream(file);
                } catch (Exception exception) {
                    // If the source cannot be opened, ok becomes false and nothing is written, but
                    // the result is still reported below.
                    ok = false;
                }
                if (input != null) {
                    Throwable failure = null;
                    OutputStream output = null;
                    try {
                        // The "w" mode opens the document for writing. A null stream is turned
                        // into an IOException so it goes through the same failure path as other
                        // errors.
                        output = context.getContentResolver().openOutputStream(uri, "w");
                        if (output == null) {
                            throw new IOException();
                        }
                        // Copies in 8 KB chunks until read returns -1, so the whole file is never
                        // held in memory at once.
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = input.read(buffer)) != -1) {
                            output.write(buffer, 0, read);
                        }
                    } catch (Throwable e) {
                        failure = e;
                        ok = false;
                        // On failure the output is closed here, and any close error is attached to
                        // the original as a suppressed exception.
                        if (output != null) {
                            try {
                                output.close();
                            } catch (Throwable closeError) {
                                e.addSuppressed(closeError);
                            }
                        }
                    }
                    // Only the success path closes the output here, because the failure path has
                    // already closed it.
                    if (failure == null) {
                        try {
                            output.close();
                        } catch (Throwable e) {
                            // A failed close after a complete copy still counts as saved
                            failure = e;
                        }
                    }
                    if (failure == null) {
                        try {
                            input.close();
                        } catch (Exception ignored) {
                        }
                    } else {
                        try {
                            input.close();
                        } catch (Throwable e) {
                            failure.addSuppressed(e);
                        }
                        // An Error is rethrown only after both streams are closed; other
                        // throwables are reported only through ok.
                        if (failure instanceof Error) {
                            throw (Error)failure;
                        }
                    }
                }
                // runOnUiThread delivers ok to SaveResultRunnable on the main thread, whatever
                // thread ran the copy.
                activity.runOnUiThread(new SaveResultRunnable(activity, ok));
            }
        }
    }
}
