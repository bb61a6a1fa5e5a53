/*
 * Runs one of three deferred actions chosen by mode, with three untyped slots cast differently per
 * mode: submit a code field's text, set an order's hint, or show a transfer-limits dialog for an
 * order's amount. Callers must pass the types each mode casts to, or run fails with
 * ClassCastException.
 */
package app.order;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.cydato.app.MainActivity;

public final class TaskRunnable implements Runnable {
    public final int mode;
    public final Object first;
    public final Object second;
    public final Object third;
    /**
     * Arguments arrive as (second, third, first). For mode 0 pass the MainActivity, the AppState,
     * then the TextInputEditText.
     */
    public TaskRunnable(Object second, Object third, Object first, int mode) {
        this.mode = mode;
        this.second = second;
        this.third = third;
        this.first = first;
    }
    public TaskRunnable(OrderInfo first, String second, AppState third) {
        this.mode = 1;
        this.first = first;
        this.second = second;
        this.third = third;
    }
    public TaskRunnable(OrderInfo first, MainActivity second, AppState third) {
        this.mode = 2;
        this.first = first;
        this.second = second;
        this.third = third;
    }
    @Override
    public final void run() {
        switch (this.mode) {
        case 0: {
            MainActivity activity = (MainActivity) this.second;
            activity.hideKeyboard();
                    TextInputEditText field = (TextInputEditText) this.first;
                    // A field with null text submits an empty string rather than failing.
                    String text = field.getText() == null ? "" : field.getText().toString();
                    AppState viewModel = (AppState) this.third;
                    viewModel.submitCode(text);
            break;
        }
        case 1: {
            OrderInfo order = (OrderInfo) this.first;
            String hint = (String) this.second;
            AppState chatState = (AppState) this.third;
                order.topupMethod = hint;
            chatState.notifyChange();
            break;
        }
        case 2: {
        OrderInfo order = (OrderInfo) this.first;
        MainActivity activity = (MainActivity) this.second;
        AppState chatState = (AppState) this.third;
            // Stays null when the amount cannot be parsed, because the parse exception is
            // swallowed; then only the fixed limit text is shown.
            Long amount = null;
        try {
            amount = ErrorMessages.parseAmountCents(order.amountText);
        } catch (Exception ignored) {
        }
            String title = activity.localize("0804 limitleri", "Лимиты 0804");
            String body;
        order.values.size();
            boolean russian = chatState.isRussian();
        if (russian) {
                body = "0804: за раз от 0,10 до 50 манат; на номер — до 7 входящих переводов в день (до 350 манат при свободном лимите).";
        } else {
                body = "0804: bir gezekde 0,10–50 manat; bir belgä günde iň köp 7 gezek (limit boş bolsa, iň köp 350 manat).";
        }
        if (amount != null && amount > 0L) {
                    // Ceiling division, with at most 5000 per transfer and at most 35000 per
                    // number. For 12345, (12345+4999)/5000 = 3 transfers and (12345+34999)/35000 =
                    // 1 number. For 80000 it gives 16 transfers and 3 numbers.
                    long minTransfers = (amount + 4999L) / 5000L;
                    long minNumbers = (amount + 34999L) / 35000L;
            body = body + (russian
                    ? " Для этой суммы нужно минимум " + minTransfers + " переводов."
                    : " Bu summa üçin azyndan " + minTransfers + " geçiriş gerek.");
                // Only amounts above 35000, too large for one number, get the sentence asking for
                // more numbers or the terminal.
                if (amount > 35000L) {
                body = body + (russian
                        ? " Вся сумма на один номер не поместится. Номеров нужно минимум: " + minNumbers + "; добавьте номера или выберите терминал."
                        : " Ähli summa bir belgä sygmaýar. Azyndan " + minNumbers + " belgi gerek; goşmaça belgiler goşuň ýa-da Terminal saýlaň.");
            }
        }
            body = body + (russian
                ? " Если номер уже получал переводы сегодня, доступный лимит меньше. Дополнительные номера необязательны; если суммы не поместятся, сотрудник напишет в чате заказа."
                : " Belgi şu gün öň pul kabul eden bolsa, galan limit az bolar. Goşmaça belgiler hökmany däl; summa sygmasa, işgär sargyt chatynda size ýazar.");
        // Title, body, confirm label and listener go into the builder before create() builds the
        // dialog.
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
            builder.setTitle(title);
            builder.setMessage(body);
            String ok = activity.localize("Düşnükli", "Понятно");
            DialogDismissListener okListener = new DialogDismissListener();
            builder.setPositiveButton(ok, okListener);
        builder.create().show();
            break;
        }
        }
    }
}
