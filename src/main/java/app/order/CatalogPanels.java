/*
 * Builds the order-detail screen as a LinearLayout from the activity's shared AppState, taking one
 * of three paths. If the state is not ready it shows a fallback screen. If no order is loaded it
 * shows progress, any error and a refresh button. Otherwise it renders the order card, an optional
 * USDT payment card, the chat and receipt actions, the event history and a trailing refresh
 * button. It reads currentOrder, payment, paymentOptions, orderHistory and the inFlight request
 * keys, and changes none of them; actions are handed to ClickAction, ActionRunnable and
 * ClipboardListener objects.
 */
package app.order;
import action.ClickAction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import card.AmountCard;
import com.cydato.app.MainActivity;
import layout.DialogLayout;

import org.json.JSONArray;
import org.json.JSONObject;

/** Builds screen layouts. */
public abstract class CatalogPanels {

    /**
     * Every branch fills the dialog's content view, and the caller always receives the dialog's
     * root view, so the result already includes the title bar.
     */
    public static LinearLayout buildOrderScreen(MainActivity activity) {
        ViewFactory viewFactory = activity.viewFactory;
        AppState appState = activity.appState;
        DialogLayout dialogLayout = new DialogLayout(viewFactory, activity.localized("Sargyt", "Заказ"), "", true);
        LinearLayout root = (LinearLayout) dialogLayout.root;
        LinearLayout content = (LinearLayout) dialogLayout.content;
        if (!appState.isReady()) {
            // The fallback gets a fresh ScreenState built from the current screen param and 7, so
            // the order-loading branches below never run while the state is not ready.
            addFallbackScreen(activity, content, new ScreenState(appState.screen.param, 7));
        } else if (appState.currentOrder == null) {
            // Order not loaded yet: show progress, any error and a refresh button.
            if (appState.inFlight.contains("order:" + appState.screen.param)) {
                // The progress indicator appears only while a request keyed "order:" plus this
                // screen's param is in flight; a load for any other param does not trigger it.
                viewFactory.addProgress(content);
            }
            // The error is drawn in addition to the progress indicator, so both can appear
            // together.
            if (!appState.errorFor().isEmpty()) {
                viewFactory.addError(content, getErrorMessage(appState.errorFor(), appState.isRussian()));
            }
            content.addView(viewFactory.button(activity.localized("Täzelemek", "Обновить"), View.generateViewId(), false, new ActionRunnable(appState, 9)));
        } else {
            AmountCard orderCard = viewFactory.card();
            LinearLayout orderBody = viewFactory.cardBody(orderCard, 19);
            JSONObject currentOrder = appState.currentOrder;
            // The status is read twice: once for the localized label and once for the colour. Only
            // the exact value "completed" gets the accent colour; every other status gets the
            // secondary text colour.
            orderBody.addView(viewFactory.badge(statusLabel(getStringOrEmpty(currentOrder, "status"), appState.isRussian()), "completed".equals(getStringOrEmpty(currentOrder, "status")) ? ViewFactory.colorAccent : ViewFactory.colorTextSecondary));
            viewFactory.addSpace(orderBody, 16);
            orderBody.addView(viewFactory.title(getKindLabel(getStringOrEmpty(currentOrder, "kind"), appState.isRussian()), 24.0F));
            viewFactory.addNote(orderBody, getStringOrEmpty(currentOrder, "code"));
            // optLong returns 0 when amountMinor is absent, so a missing amount is still formatted
            // rather than skipped.
            viewFactory.addRow(orderBody, activity.localized("Möçberi", "Количество"), formatQuantity(currentOrder.optLong("amountMinor"), getStringOrEmpty(currentOrder, "receiveCurrency"), appState.isRussian()));
            addDetailRows(activity, orderBody, optObjectOrEmpty(currentOrder, "details"));
            viewFactory.addRow(orderBody, activity.localized("Tölemeli baha", "Стоимость к оплате"), formatAmount(optObjectOrEmpty(currentOrder, "pricing"), appState.isRussian()));
            // The performer row appears only once the order carries a non-empty claimLabel.
            if (!getStringOrEmpty(currentOrder, "claimLabel").isEmpty()) {
                viewFactory.addRow(orderBody, activity.localized("Ýerine ýetirýän", "Исполнитель"), getStringOrEmpty(currentOrder, "claimLabel"));
            }
            // A missing createdAt becomes 0 through optLong and is still passed to
            // formatMessageTime.
            viewFactory.addRow(orderBody, activity.localized("Döredildi", "Создан"), formatMessageTime(currentOrder.optLong("createdAt")));
            content.addView(orderCard);
            content.addView(viewFactory.button(activity.localized("Sargyt belgisini göçürmek", "Скопировать номер заказа"), View.generateViewId(), false, new ClickAction(activity, 2, currentOrder)));
            // USDT payment card for real (non-test) orders.
            if (!currentOrder.optBoolean("isTest") && "USDT".equals(getStringOrEmpty(currentOrder, "payCurrency"))) {
                // These are the same activity fields already held in viewFactory and appState,
                // fetched again under new names.
                ViewFactory paymentViews = activity.viewFactory;
                AppState paymentAppState = activity.appState;
                AmountCard paymentCard = paymentViews.card();
                LinearLayout paymentBody = paymentViews.cardBody(paymentCard, 18);
                // The card is attached before its body is filled, so the branches below only add
                // views to paymentBody.
                content.addView(paymentCard);
                int accent = ViewFactory.colorAccent;
                paymentBody.addView(paymentViews.badge("USDT", accent));
                paymentViews.addSpace(paymentBody, 12);
                String paymentState = getStringOrEmpty(currentOrder, "paymentState");
                JSONObject payment = paymentAppState.payment;
                // The branches are checked in priority order: review or refund, then paid, then
                // cancelled, then pay instructions. For example, paymentState "paid" on an order
                // whose status is "cancelled" shows the confirmation, because that check comes
                // first.
                if ("payment_review".equals(paymentState) || "refund_required".equals(paymentState)) {
                    paymentBody.addView(paymentViews.title(activity.localized("Töleg boýunça goldawa ýazyň", "Напишите в поддержку по оплате"), 19.0F));
                    paymentViews.addNote(paymentBody, activity.localized("Pul hasaba alyndy. Ýatyrylan sargydyň tölegi aýratyn barlanýar.", "Средства учтены. Оплата отменённого заказа рассматривается отдельно."));
                } else if ("paid".equals(paymentState) || (payment != null && "confirmed".equals(getStringOrEmpty(payment, "status")))) {
                    paymentBody.addView(paymentViews.title(activity.localized("Töleg tassyklandy", "Оплата подтверждена"), 21.0F));
                    // The amount row is skipped when confirmation came only from the order's
                    // paymentState.
                    if (payment != null) {
                        paymentViews.addRow(paymentBody, "USDT", getStringOrEmpty(payment, "amount"));
                    }
                    paymentViews.addNote(paymentBody, activity.localized("Ýagdaý we ýerine ýetiriş çeki şu sahypada görünýär.", "Статус и чек выполнения доступны на этой странице."));
                } else if ("cancelled".equals(getStringOrEmpty(currentOrder, "status"))) {
                    paymentViews.addNote(paymentBody, activity.localized("Sargyt ýatyryldy. Pul ibermäň. Öň iberen bolsaňyz TxID bilen goldawa ýazyň.", "Заказ отменён. Не отправляйте деньги. Если уже отправили, сообщите TxID поддержке."));
                } else {
                    paymentBody.addView(paymentViews.title(activity.localized("Sargydy tölemek", "Оплата заказа"), 21.0F));
                    // Only the address display below uses this label; the network buttons repeat
                    // the same literal.
                    String bep20Label = "BNB Smart Chain · BEP20";
                    if (payment == null) {
                        // No invoice yet: let the user pick a network.
                        paymentViews.addNote(paymentBody, activity.localized("Tory saýlaň. Soň takyk möçber we alyjy salgy görkeziler.", "Выберите сеть. Затем появятся точная сумма и адрес получателя."));
                        paymentViews.addNote(paymentBody, activity.localized("Sargydy tanamak üçin hasaplanan baha iň köp 0.01 USDT goşundy goşulýar.", "Для привязки перевода к заказу к цене добавляется не более 0,01 USDT."));
                        // paymentOptions may be null, which the enable check below also allows
                        // for, so the networks array is read through arrayOrEmpty.
                        JSONArray networks = arrayOrEmpty(paymentAppState.paymentOptions, "networks");
                        for (int index = 0; index < networks.length(); index++) {
                            JSONObject network = networks.optJSONObject(index);
                            if (network != null) {
                                String networkCode = getStringOrEmpty(network, "code");
                                // Any code other than "bep20" gets the TRC20 label and the second
                                // resource id. Clicking passes the raw network code to a
                                // ClickAction with 4.
                                View networkButton = paymentViews.button("bep20".equals(networkCode) ? "BNB Smart Chain · BEP20" : "TRON · TRC20", "bep20".equals(networkCode) ? 2131231099 : 2131231100, true, new ClickAction(paymentAppState, 4, networkCode));
                                JSONObject paymentOptions = paymentAppState.paymentOptions;
                                // Buttons stay visible but are disabled unless the options exist
                                // with enabled set to true and no "prepare-payment" request is in
                                // flight, which blocks repeated invoice requests.
                                networkButton.setEnabled(paymentOptions != null && paymentOptions.optBoolean("enabled") && !paymentAppState.inFlight.contains("prepare-payment"));
                                paymentBody.addView(networkButton);
                            }
                        }
                        // This note depends on array length, not on buttons drawn. An array
                        // holding only non-object entries therefore shows neither buttons nor this
                        // note.
                        if (networks.length() == 0) {
                            paymentViews.addNote(paymentBody, activity.localized("Töleg maglumatlary ýüklenýär ýa-da wagtlaýyn elýeterli däl.", "Реквизиты загружаются или временно недоступны."));
                        }
                    } else {
                        String amount = getStringOrEmpty(payment, "amount");
                        String address = getStringOrEmpty(payment, "address");
                        // Any network value other than "bep20", including a missing one, is shown
                        // as TRC20.
                        paymentViews.addNote(paymentBody, !"bep20".equals(getStringOrEmpty(payment, "network")) ? "TRON · TRC20" : bep20Label);
                        TextView amountView = paymentViews.title(amount + " USDT", 28.0F);
                        amountView.setTextColor(accent);
                        paymentBody.addView(amountView);
                        paymentViews.addSpace(paymentBody, 10);
                        // The amount and address copy buttons share ClipboardListener and differ
                        // only in the copied text and the trailing 0 or 1.
                        paymentBody.addView(paymentViews.button(activity.localized("Takyk möçberi göçür", "Скопировать точную сумму"), View.generateViewId(), false, new ClipboardListener(activity, amount, 0)));
                        TextView addressView = paymentViews.text(address, 14.0F, ViewFactory.colorTextPrimary);
                        // The address stays selectable so it can also be copied by hand, besides
                        // the copy button below.
                        addressView.setTextIsSelectable(true);
                        paymentBody.addView(addressView, paymentViews.margins(10, 10));
                        paymentBody.addView(paymentViews.button(activity.localized("Salgyny göçür", "Скопировать адрес"), View.generateViewId(), false, new ClipboardListener(activity, address, 1)));
                        String hintTurkmen;
                        String hintRussian;
                        // A missing expiresAt reads as 0, which is always earlier than the current
                        // time, so such an invoice shows the expired hint.
                        if (payment.optLong("expiresAt") < System.currentTimeMillis()) {
                            hintTurkmen = "Hasabyň wagty gutardy. Täze pul ibermäň. Öň iberen bolsaňyz barlagyň netijesine garaşyň ýa-da goldawa ýazyň.";
                            hintRussian = "Срок счёта истёк. Не отправляйте деньги. Если уже отправили, дождитесь проверки или напишите в поддержку.";
                        } else {
                            hintTurkmen = "Diňe görkezilen torda takyk möçberi iberiň. Tor komissiýasy aýry: görkezilen möçber gapjyga doly gelmeli.";
                            hintRussian = "Отправляйте точную сумму только в указанной сети. Комиссия сети оплачивается отдельно: на адрес должна поступить вся сумма.";
                        }
                        paymentViews.addNote(paymentBody, activity.localized(hintTurkmen, hintRussian));
                        // The deadline row is shown for both expired and live invoices, using the
                        // same expiresAt value as the check above.
                        paymentViews.addRow(paymentBody, activity.localized("Möhleti", "Срок"), formatMessageTime(payment.optLong("expiresAt")));
                        paymentBody.addView(paymentViews.title(activity.localized("Töleg awtomatik barlanýar", "Оплата проверяется автоматически"), 19.0F));
                        paymentViews.addNote(paymentBody, activity.localized("TxID ýazmak gerek däl. Pul gelende serwer tassyklamany özi barlar. Programmany ýapsaňyz hem barlag dowam edýär. Gaýtadan pul ibermäň.", "Вводить TxID не нужно. Сервер сам найдёт перевод и проверит подтверждение. Проверка продолжится, даже если закрыть приложение. Не отправляйте деньги повторно."));
                        JSONObject autoStatus = payment.optJSONObject("autoStatus");
                        // The delay note needs both an autoStatus object and its delayed flag set
                        // to true; otherwise nothing extra is drawn.
                        if (autoStatus != null && autoStatus.optBoolean("delayed")) {
                            paymentViews.addNote(paymentBody, activity.localized("Tor maglumatlary wagtlaýyn gijä galýar. Barlag awtomatik gaýtalanar.", "Данные сети временно задерживаются. Проверка повторится автоматически."));
                        }
                    }
                }
            }
            // This note goes into the main content, not a card. It can only appear when the
            // payment card did not, since both depend on isTest.
            if (currentOrder.optBoolean("isTest")) {
                viewFactory.addNote(content, activity.localized("Bu synag sargydy. Hakyky pul geçirilmedi.", "Это тестовая заявка. Реального платежа не было."));
            }
            // The chat row passes the whole order object to a ClickAction with 3.
            content.addView(viewFactory.actionRow(activity.localized("Sargyt boýunça ýazmak", "Чат по заказу"), activity.localized("Işgär bilen habarlaşmak", "Сообщение сотруднику"), 2131165327, new ClickAction(appState, 3, currentOrder)));
            if (currentOrder.optBoolean("hasReceipt")) {
                // While a "receipt" request is in flight, both label variants switch to the
                // loading text and the next line disables the button, so a second tap cannot start
                // another fetch.
                View receiptButton = viewFactory.button(activity.localized(appState.inFlight.contains("receipt") ? "Çek alynýar…" : "Çeki açmak", appState.inFlight.contains("receipt") ? "Загружаем чек…" : "Открыть чек"), 2131231123, true, new ActionRunnable(appState, 10));
                receiptButton.setEnabled(!appState.inFlight.contains("receipt"));
                content.addView(receiptButton);
            } else {
                // Without a receipt, a waiting row with an ActionRunnable with 11 is shown in
                // place of the button.
                content.addView(viewFactory.actionRow(activity.localized("Çek garaşylýar", "Ожидаем чек"), activity.localized("Ýerine ýetirilenden soň şu ýerde peýda bolar", "Появится здесь после выполнения"), 2131165350, new ActionRunnable(appState, 11)));
            }
            // The header is drawn whenever the history is non-empty, even if every event turns out
            // null or of an unrecognised kind.
            if (appState.orderHistory.length() > 0) {
                viewFactory.addSpace(content, 15);
                content.addView(viewFactory.title(activity.localized("Sargydyň taryhy", "История заказа"), 17.0F));
                for (int index = 0; index < appState.orderHistory.length(); index++) {
                    JSONObject event = appState.orderHistory.optJSONObject(index);
                    if (event != null) {
                        String kind = getStringOrEmpty(event, "kind");
                        // Events of unknown kinds are skipped.
                        String label = null;
                        switch (kind) {
                            case "completed":
                                label = activity.localized("Çek goşuldy", "Чек добавлен");
                                break;
                            case "cancel":
                                label = activity.localized("Ýatyryldy", "Отменён");
                                break;
                            case "payment_confirmed":
                                label = activity.localized("USDT tölegi tassyklandy", "Оплата USDT подтверждена");
                                break;
                            case "payment_review":
                                label = activity.localized("Töleg barlanýar", "Оплата проверяется");
                                break;
                            case "test_confirm":
                                label = activity.localized("Synag tölegi tassyklandy", "Тестовая оплата подтверждена");
                                break;
                            case "claim":
                                label = activity.localized("Işgär işe aldy", "Сотрудник взял в работу");
                                break;
                            case "created":
                                label = activity.localized("Sargyt döredildi", "Заявка создана");
                                break;
                        }
                        if (label != null) {
                            // History events carry their timestamp under "created_at", unlike the
                            // order's "createdAt"; a missing value reads as 0.
                            viewFactory.addRow(content, label, formatMessageTime(event.optLong("created_at")));
                        }
                    }
                }
            }
            // In the loaded view the error goes at the bottom, after the history, rather than
            // above the content.
            if (!appState.errorFor().isEmpty()) {
                viewFactory.addError(content, getErrorMessage(appState.errorFor(), appState.isRussian()));
            }
            // This refresh button is added through the dialog's addContent, not to content
            // directly, and uses action 12 rather than the 9 used by the empty-order refresh.
            dialogLayout.addContent(viewFactory.button(activity.localized("Täzelemek", "Обновить"), View.generateViewId(), false, new ActionRunnable(appState, 12)));
        }
        return root;
    }
}
