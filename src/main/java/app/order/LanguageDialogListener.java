/*
 * Single-choice handler: it closes the dialog, maps index 1 to ru and any other index to tk, saves
 * the choice and notifies the screen.
 */
package app.order;

import android.content.DialogInterface;

/** Stores the chosen language ("tk" or "ru") and refreshes the screen. */
public final class LanguageDialogListener implements DialogInterface.OnClickListener {
    public final AppState screen;

    public LanguageDialogListener(AppState orderViewModel) {
        this.screen = orderViewModel;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        String str = i == 1 ? "ru" : "tk";
        AppState orderViewModel = this.screen;
        orderViewModel.language = "ru".equals(str) ? "ru" : "tk";
        // Mode 0 is Context.MODE_PRIVATE. apply writes in the background, while the language field
        // in memory is already updated.
        orderViewModel.appContext.getSharedPreferences("preferences", 0).edit().putString("language", orderViewModel.language).apply();
        orderViewModel.notifyChange();
    }
}
