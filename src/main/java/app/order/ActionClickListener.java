/*
 * Holds one deferred order-screen action, chosen by id, and carries it out in run. Id 0 opens a
 * single-choice language dialog and 1 a logout confirmation. Id 2 submits the email, 3 places the
 * order from the current quote, and any other id recomputes the quote. Dialog texts come from
 * localize with Turkmen and Russian pairs, and the dialog buttons pass control to
 * LanguageDialogListener and DialogClickListener.
 */
package app.order;

import com.cydato.app.MainActivity;

import tasks.OrderPayload;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/** Runs one of the order screen's UI actions, selected by the action id. */
public final class ActionClickListener implements Runnable {
    public final int action;
    public final MainActivity activity;
    public final AppState screen;

    public ActionClickListener(MainActivity mainActivity, AppState orderViewModel, int action) {
        this.action = action;
        this.activity = mainActivity;
        this.screen = orderViewModel;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0: {
                MainActivity mainActivity = this.activity;
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(mainActivity);
                String title = mainActivity.localize("Dil saýlaň", "Выберите язык");
                builder.setTitle(title);
                // The item order must match LanguageDialogListener, which maps index 1 to ru and
                // every other index to tk; checkedItem marks the current language.
                String[] strArr = {"Türkmençe", "Русский"};
                AppState orderViewModel = this.screen;
                int checkedItem = orderViewModel.isRussian() ? 1 : 0;
                LanguageDialogListener listener = new LanguageDialogListener(orderViewModel);
                builder.setSingleChoiceItems(strArr, checkedItem, listener);
                builder.create().show();
                return;
            }
            case 1: {
                MainActivity mainActivity2 = this.activity;
                MaterialAlertDialogBuilder builder2 = new MaterialAlertDialogBuilder(mainActivity2);
                String title = mainActivity2.localize("Hasapdan çykmalymy?", "Выйти из аккаунта?");
                builder2.setTitle(title);
                builder2.setMessage(mainActivity2.localize("Täzeden girmek üçin poçta kody gerek bolar.", "Для повторного входа понадобится код из почты."));
                String positiveText = mainActivity2.localize("Çykmak", "Выйти");
                // Action 0 of DialogClickListener carries out the logout; no listener is set for
                // the negative button.
                DialogClickListener positiveListener = new DialogClickListener(mainActivity2, 0, this.screen);
                builder2.setPositiveButton(positiveText, positiveListener);
                builder2.setNegativeButton(mainActivity2.localize("Ýatyrmak", "Отмена"), null);
                builder2.create().show();
                return;
            }
            case 2:
                this.activity.hideKeyboard();
                this.screen.submitEmail();
                return;
            case 3:
                this.activity.hideKeyboard();
                AppState orderViewModel2 = this.screen;
                OrderDetails pendingMessage = orderViewModel2.quote;
                // An order needs a quote whose delivery exists and was sent; otherwise the screen
                // shows CONFIRM_REQUIRED and nothing is requested.
                if (pendingMessage == null || pendingMessage.delivery == null || !pendingMessage.sent) {
                    orderViewModel2.setError("CONFIRM_REQUIRED");
                    return;
                }
                // Applies when no response has arrived, delivery.expiresAt is positive and the
                // current time in milliseconds has reached it. The delivery is then dropped and
                // loadQuote runs instead of the order request; an expiresAt value of 0 skips this
                // branch.
                if (pendingMessage.serverQuote == null && pendingMessage.delivery.expiresAt > 0 && System.currentTimeMillis() >= pendingMessage.delivery.expiresAt) {
                    pendingMessage.delivery = null;
                    orderViewModel2.loadQuote();
                    return;
                }
                // The order payload and the callback both carry the same quote object.
                orderViewModel2.request("create-order", true, false, new OrderPayload(pendingMessage), new OrderPaymentCallback(orderViewModel2, 0, pendingMessage));
                return;
            // Any id above 3 or below 0 ends up here.
            default:
                this.activity.hideKeyboard();
                this.screen.computeQuote();
                return;
        }
    }
}
