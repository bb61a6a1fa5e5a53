package app.order;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.LoginClickListener;
import app.input.InputFocusListener;
import app.listener.VisibilityToggleListener;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.cydato.app.MainActivity;
import com.cydato.app.R;
import timer.ResendButtonUpdater;
import ui.DialogLayout;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.widget.LinearLayout;
import android.widget.TextView;
import org.json.JSONArray;
import android.content.res.ColorStateList;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.google.android.material.chip.Chip;
import com.google.android.material.textfield.TextInputEditText;
import com.cydato.app.R;
import java.io.File;
import java.math.BigDecimal;
import java.util.Locale;
import org.json.JSONException;
import android.widget.LinearLayout;
import com.cydato.app.R;
import ui.DialogLayout;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import org.json.JSONException;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.Arrays;
import java.util.HashSet;
import ui.DialogLayout;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.view.ViewGroup;
import android.widget.TextView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import android.view.ViewGroup;

/** Builds screen layouts. */
/**
 * Only static members are declared here, so callers use the class name and never need an instance.
 * Every member is static, and no code here creates an instance.
 * Declared abstract with only static members, so it cannot be instantiated directly.
 * Holds only static members and is abstract, so it is used without creating instances.
 */
public abstract class ErrorMessages {
    /*
     * Provides static JSON helpers and fixed lists of service and currency names; one helper reads
     * exact whole numbers, the other builds objects from key/value pairs.
     */
    /**
     * Service codes the form understands; each one matches a string comparison in buildForm that
     * picks its recipient fields.
     */
    /**
     * Whitelist checked first by buildOrderRequest. Every id except "pubg" has its own branch
     * there, so the final else branch only ever handles "pubg".
     */
    /**
     * Service ids the order code recognises; "pubg" is the only one bindFormViews treats
     * specially, with its player-id field and helper text.
     */
    /**
     * The order of this array is the order in which buildServicesScreen stacks the service cards;
     * each key also picks the card id, tile colours, icon, title and description there.
     */
    public static final String[] services = new String[]{
            "phone",
            "telecom",
            "astu",
            "gb",
            "alem",
            "film",
            "landline",
            "pubg"
    };
    /**
     * Currency codes; it holds one entry.
     */
    /**
     * Holds the single currency code "USDT", the same code quotePrice always assigns.
     */
    public static final String[] currencies = new String[]{
            "USDT",

    };

    /** Returns the value under the key as a Long only if it is a number with no fractional part. */
    public static Long optLongExact(final JSONObject object, final String key) {
        final var val = object == null ? null : object.opt(key);
        // A null object, a missing key and a non-numeric value all give null.
        if (!(val instanceof Number)) {
            return null;
        }
        final var n = (Number) val;
        final var longNum = n.longValue();
        // The round trip rejects fractions: 2.5 gives longValue 2, and 2.0 differs from 2.5, so
        // the result is null.
        return (double) longNum == n.doubleValue() ? longNum : null;
    }

    /** Builds a JSONObject from alternating key/value arguments. */
    public static JSONObject jsonOf(final Object... kv) {
        final JSONObject jsonObject = new JSONObject();

        try {
            // An odd argument count makes kv[i + 1] go out of bounds, and a key that is not a
            // String throws ClassCastException.
            for (int i = 0; i < kv.length; i += 2) {
                jsonObject.put((String) kv[i], kv[i + 1]);
            }
        } catch (final JSONException ex) {
            throw new IllegalArgumentException("Invalid data", ex);
        }

        return jsonObject;
    }

    /*
     * Builds the order-detail screen as a LinearLayout from the activity's shared AppState, taking one
     * of three paths. If the state is not ready it shows a fallback screen. If no order is loaded it
     * shows progress, any error and a refresh button. Otherwise it renders the order card, an optional
     * USDT payment card, the chat and receipt actions, the event history and a trailing refresh
     * button. It reads currentOrder, orderItems, orderReceipt, orderEvents and the inFlight request
     * keys, and changes none of them; actions are handed to ClickAction, ActionRunnable and
     * ClipboardListener objects.
     */
    /**
     * Every branch fills the dialog's content view, and the caller always receives the dialog's
     * root view, so the result already includes the title bar.
     */
    public static LinearLayout buildOrderScreen(MainActivity activity) {
        ViewFactory viewFactory = activity.uiFactory;
        AppState appState = activity.viewModel;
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
            MaterialCardView orderCard = viewFactory.createCard();
            LinearLayout orderBody = viewFactory.cardBody(orderCard, 19);
            JSONObject currentOrder = appState.currentOrder;
            // The status is read twice: once for the localized label and once for the colour. Only
            // the exact value "completed" gets the accent colour; every other status gets the
            // secondary text colour.
            orderBody.addView(viewFactory.badge(statusLabel(getStringOrEmpty(currentOrder, "status"), appState.isRussian()), "completed".equals(getStringOrEmpty(currentOrder, "status")) ? ViewFactory.colorAccent : ViewFactory.colorTextSecondary));
            viewFactory.addSpace(orderBody, 16);
            orderBody.addView(viewFactory.createTitleText(serviceTitle(getStringOrEmpty(currentOrder, "kind"), appState.isRussian()), 24.0F));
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
            content.addView(viewFactory.createButton(activity.localize("Sargyt belgisini göçürmek", "Скопировать номер заказа"), View.generateViewId(), false, new action.ClickAction(activity, 2, currentOrder)));
            // USDT payment card for real (non-test) orders.
            if (!currentOrder.optBoolean("isTest") && "USDT".equals(getStringOrEmpty(currentOrder, "payCurrency"))) {
                // These are the same activity fields already held in viewFactory and appState,
                // fetched again under new names.
                ViewFactory paymentViews = activity.uiFactory;
                AppState paymentAppState = activity.viewModel;
                MaterialCardView paymentCard = paymentViews.createCard();
                LinearLayout paymentBody = paymentViews.cardBody(paymentCard, 18);
                // The card is attached before its body is filled, so the branches below only add
                // views to paymentBody.
                content.addView(paymentCard);
                int accent = ViewFactory.colorAccent;
                paymentBody.addView(paymentViews.badge("USDT", accent));
                paymentViews.addSpace(paymentBody, 12);
                String paymentState = getStringOrEmpty(currentOrder, "paymentState");
                JSONObject payment = paymentAppState.orderItems;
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
                        // orderReceipt may be null, which the enable check below also allows
                        // for, so the networks array is read through arrayOrEmpty.
                        JSONArray networks = arrayOrEmpty(paymentAppState.orderReceipt, "networks");
                        for (int index = 0; index < networks.length(); index++) {
                            JSONObject network = networks.optJSONObject(index);
                            if (network != null) {
                                String networkCode = getStringOrEmpty(network, "code");
                                // Any code other than "bep20" gets the TRC20 label and the second
                                // resource id. Clicking passes the raw network code to a
                                // ClickAction with 4.
                                View networkButton = paymentViews.createButton("bep20".equals(networkCode) ? "BNB Smart Chain · BEP20" : "TRON · TRC20", "bep20".equals(networkCode) ? 2131231099 : 2131231100, true, new action.ClickAction(paymentAppState, 4, networkCode));
                                JSONObject paymentOptions = paymentAppState.orderReceipt;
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
            content.addView(viewFactory.createActionCard(activity.localize("Sargyt boýunça ýazmak", "Чат по заказу"), activity.localize("Işgär bilen habarlaşmak", "Сообщение сотруднику"), 2131165327, new action.ClickAction(appState, 3, currentOrder)));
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
            if (appState.orderEvents.length() > 0) {
                viewFactory.addSpace(content, 15);
                content.addView(viewFactory.title(activity.localized("Sargydyň taryhy", "История заказа"), 17.0F));
                for (int index = 0; index < appState.orderEvents.length(); index++) {
                    JSONObject event = appState.orderEvents.optJSONObject(index);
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
            // This refresh button is added through the dialog's addFooterButton, not to content
            // directly, and uses action 12 rather than the 9 used by the empty-order refresh.
            dialogLayout.addFooterButton(viewFactory.createButton(activity.localize("Täzelemek", "Обновить"), View.generateViewId(), false, new ActionRunnable(appState, 12)));
        }
        return root;
    }

    /*
     * Static helpers that build the order and support-chat screens of MainActivity and format the
     * values shown in them. The screen builders read AppState from a.viewModel and create views
     * through a.uiFactory. They also store the chat widgets they create in fields on MainActivity
     * (rightButton, recyclerView, titleView, topButton, bottomButton, subtitleView, searchField,
     * leftButton) for later use by updateChatScreen. The JSON helpers treat missing or null data as
     * empty, so detail rows and selection dialogs can be built from partly filled objects.
     */
    // Hint text for the chosen top-up method; the 0804 hint depends on the amount.
    public static String getTopupMethodHint(Long amount, String method, boolean ru) {
        // Any method other than "0804", including null, gets the terminal hint whatever the
        // amount. For "0804", 36000 gives the first warning, 30000 or 32000 the second, and 29999
        // or a null amount the general hint.
        if (!"0804".equals(method)) return ru ? "Любая сумма. Пополнение через терминал." : "Islendik möçber. Terminal arkaly dolduryş.";
        if (amount != null && amount > 35000L) return ru ? "На один номер сумма не поместится. Добавьте запасной номер или выберите терминал." : "Summa bir belgä sygmaýar. Goşmaça belgi goşuň ýa-da Terminal saýlaň.";
        if (amount != null && amount >= 30000L) return ru ? "Номер уже получал переводы сегодня? Можно добавить запасной номер." : "Belgi şu gün pul kabul etdimi? Goşmaça belgi goşup bilersiňiz.";
        return ru ? "Дешевле на 5%. Дневной лимит номера ограничен." : "5% arzan. Belginiň günlük limiti bar.";
    }

    public static String formatMessageTime(long timestamp) {
        // Zero and negative timestamps are treated as unset and show a dash instead of a 1970
        // date.
        if (timestamp <= 0) return "—";
        // A new formatter is made on every call, so no SimpleDateFormat instance is shared between
        // callers.
        return new SimpleDateFormat("dd.MM · HH:mm", Locale.getDefault()).format(new Date(timestamp));
    }

    public static String formatAmount(long amountMinor) {
        // The value is in minor units with scale 2: 12345 becomes 123.45, 1200 becomes 12.00 and
        // then "12", and -150 becomes "-1.5".
        BigDecimal value = BigDecimal.valueOf(amountMinor, 2);
        // Any zero is replaced with plain BigDecimal.ZERO, so the output is "0" and does not
        // depend on how stripTrailingZeros treats a zero that has a scale.
        if (value.signum() == 0) value = BigDecimal.ZERO;
        return value.stripTrailingZeros().toPlainString();
    }

    public static LinearLayout buildAttachmentView(MainActivity a) {
        // A receiptKey starting with "video/" selects the video player, otherwise the image
        // viewer; receiptKey must not be null here.
        AppState s = a.viewModel; ViewFactory f = a.uiFactory; boolean video = s.receiptKey.startsWith("video/");
        DialogLayout h = new DialogLayout(f, video ? a.localize("Wideo", "Видео") : a.localize("Surat", "Фото"), a.localize("Goldaw chatynyň faýly", "Файл из чата поддержки"), true);
        // If the file is missing or is not a regular file, the panel shows only the
        // MEDIA_NOT_FOUND message and returns early, so no player or loader is created.
        if (s.attachmentFile == null || !s.attachmentFile.isFile()) { f.addHintText((LinearLayout)h.content, getErrorMessage("MEDIA_NOT_FOUND", s.isRussian())); return (LinearLayout)h.root; }
        if (video) {
            VideoView v = new VideoView(a); v.setContentDescription(a.localize("Wideo", "Видео"));
            ((LinearLayout)h.content).addView(v, new LinearLayout.LayoutParams(-1, f.dp(420)));
            MediaController mc = new MediaController(a); mc.setAnchorView(v); v.setMediaController(mc);
            v.setVideoURI(Uri.fromFile(s.attachmentFile)); v.setOnPreparedListener(new VideoPreparedListener(v));
            // The attach-state listener on the root is given the VideoView, so playback is tied to
            // when the panel is attached or detached.
            v.setOnErrorListener(new VideoErrorListener(a)); ((LinearLayout)h.root).addOnAttachStateChangeListener(new listeners.AttachListener(1, v));
        } else { ZoomImageView z = new ZoomImageView(a); ((LinearLayout)h.content).addView(z, new LinearLayout.LayoutParams(-1, f.dp(480))); int t=++a.renderToken; int g=s.requestGeneration; File file=s.attachmentFile; s.executor.execute(new ImageLoadTask(file, a, t, s, g, z)); }
        return (LinearLayout)h.root;
    }

    public static LinearLayout buildChatScreen(MainActivity a) {
        ViewFactory f = a.uiFactory; AppState s = a.viewModel;
        // Signed-out users get a login view in a dialog layout instead of the chat. The current
        // screen param is passed on through ScreenState with 8.
        if (!s.isSignedIn()) { DialogLayout h = new DialogLayout(f,a.localize("Goldaw","Поддержка"),"",true); buildLoginView(a,h.content,new ScreenState(s.screen.param,8)); return h.root; }
        LinearLayout root = f.createVerticalLayout(); root.setBackgroundColor(ViewFactory.colorBackground); LinearLayout header=f.createHorizontalLayout(); header.setPadding(f.dp(8),f.dp(9),f.dp(17),f.dp(9));
        header.addView(f.createIconButton(R.drawable.ic_arrow_back_round,a.localize("Yza","Назад"),new ActionRunnable(s,14)),new LinearLayout.LayoutParams(f.dp(46),f.dp(46)));
        // The title is "Support" only when the screen param is exactly "support"; every other
        // value, including null, shows the order-chat title.
        LinearLayout titles=f.createVerticalLayout(); titles.addView(f.createTitleText("support".equals(s.screen.param)?a.localize("Goldaw","Поддержка"):a.localize("Sargyt boýunça chat","Чат по заказу"),20)); f.addSpacer(titles,5); titles.addView(f.createTextView(a.localize("Habarlar şu hasapda saklanýar","Переписка сохраняется в аккаунте"),11,ViewFactory.colorTextSecondary)); header.addView(titles,new LinearLayout.LayoutParams(0,-2,1));
        root.addView(header,ViewFactory.fullWidthParams());
        // a.rightButton holds the button that loads earlier messages (action 15).
        a.rightButton=f.createButton(a.localize("Öňki habarlary görkezmek","Показать предыдущие сообщения"),View.generateViewId(),false,new ActionRunnable(s,15)); ViewGroup.MarginLayoutParams rp=ViewFactory.fullWidthParams(); rp.setMargins(f.dp(16),0,f.dp(16),0); root.addView(a.rightButton,rp);
        // The message list takes the remaining height through weight 1 and height 0, which keeps
        // the header above it and the input row below it.
        a.recyclerView=new RecyclerView(a, null); a.recyclerView.setId(R.id.recyclerView); LinearLayoutManager lm=new LinearLayoutManager(a); lm.setStackFromEnd(true); a.recyclerView.setLayoutManager(lm); a.messageAdapter=new MessageAdapter(a); a.recyclerView.setAdapter(a.messageAdapter); root.addView(a.recyclerView,new LinearLayout.LayoutParams(-1,0,1)); a.recyclerView.addOnScrollListener(new ScrollListener(0,s));
        a.titleView=f.createTextView("",12,ViewFactory.colorError); a.titleView.setPadding(f.dp(20),f.dp(6),f.dp(20),f.dp(5)); root.addView(a.titleView,ViewFactory.fullWidthParams());
        LinearLayout attach=f.createVerticalLayout(); attach.setPadding(f.dp(16),0,f.dp(16),f.dp(4)); LinearLayout ab=f.createHorizontalLayout(); a.topButton=f.createButton(a.localize("＋ Surat / wideo","＋ Фото / видео"),R.id.topButton,false,new ContactClickListener(a,7)); ab.addView(a.topButton,new LinearLayout.LayoutParams(0,-2,1)); a.bottomButton=f.createButton(a.localize("Aýyrmak","Убрать"),R.id.bottomButton,false,new ActionRunnable(s,16)); ab.addView(a.bottomButton); attach.addView(ab); a.subtitleView=f.createTextView("",12,ViewFactory.colorAccent); a.subtitleView.setId(R.id.subtitleView); attach.addView(a.subtitleView); attach.addView(f.createTextView(a.localize("Surat: 8 MB · Wideo: 20 MB","Фото: 8 МБ · Видео: 20 МБ"),10,ViewFactory.colorTextSecondary)); root.addView(attach,ViewFactory.fullWidthParams());
        // The message field is refilled from s.chatState, and the view's own state saving is
        // switched off so that AppState is the only source of the draft. Input is capped at 2000
        // characters and 4 visible lines.
        LinearLayout input=f.createHorizontalLayout(); input.setPadding(f.dp(16),f.dp(9),f.dp(16),f.dp(12)); input.setBackgroundColor(ViewFactory.colorSurface); a.searchField=new TextInputEditText(a, null); a.searchField.setId(R.id.searchField); a.searchField.setText(s.chatState); a.searchField.setHint(a.localize("Habar ýazyň…","Напишите сообщение…")); a.searchField.setTextColor(ViewFactory.colorTextPrimary); a.searchField.setHintTextColor(ViewFactory.colorTextSecondary); a.searchField.setTextSize(15); a.searchField.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_MULTI_LINE|InputType.TYPE_TEXT_FLAG_CAP_SENTENCES); a.searchField.setMaxLines(4); a.searchField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2000)}); a.searchField.setSaveEnabled(false); a.searchField.setBackground(f.roundedBackground(ViewFactory.colorSurfaceAlt,18)); a.searchField.setPadding(f.dp(14),f.dp(13),f.dp(12),f.dp(13)); input.addView(a.searchField,new LinearLayout.LayoutParams(0,-2,1)); a.leftButton=f.createIconButton(R.drawable.ic_send_round,a.localize("Ibermek","Отправить"),new ActionRunnable(s,8)); a.leftButton.setId(R.id.leftButton); ViewGroup.MarginLayoutParams sendParams=new LinearLayout.LayoutParams(f.dp(48),f.dp(48)); sendParams.setMargins(f.dp(9),0,0,0); input.addView(a.leftButton,sendParams); root.addView(input,ViewFactory.fullWidthParams());
        // The watcher is attached after setText, so restoring the draft does not trigger it.
        // updateChatScreen runs once all fields on MainActivity are set.
        a.searchField.addTextChangedListener(new ChatTextWatcher(s,a)); updateChatScreen(a); return root;
    }

    /**
     * A null target, or a key that is missing or not an object, gives a new empty JSONObject. That
     * object is not stored back into target.
     */
    public static JSONObject optObjectOrEmpty(JSONObject target, String key) { JSONObject v = target == null ? null : target.optJSONObject(key); return v != null ? v : new JSONObject(); }

    /**
     * values and labels must have the same length. Only the chip whose key equals selected is
     * checked and drawn in the accent colour; a null selected leaves all chips unchecked. Each
     * chip passes its key to select through ClickListener.
     */
    public static void addChoiceChips(MainActivity a, LinearLayout parent, String[] values, String[] labels, String selected, Consumer select) { ChipGroup g=new ChipGroup(a); g.setSingleSelection(true); g.setSelectionRequired(true); g.setChipSpacingHorizontal(a.uiFactory.dp(5)); for(int i=0;i<values.length;i++){String key=values[i];Chip c=new Chip(a, null);c.setText(labels[i]);c.setCheckable(true);c.setChecked(key.equals(selected));c.setEnsureMinTouchTargetSize(true);c.setTextColor(key.equals(selected)?ViewFactory.colorBackground:ViewFactory.colorTextPrimary);c.setChipBackgroundColor(ColorStateList.valueOf(key.equals(selected)?ViewFactory.colorAccent:ViewFactory.colorSurfaceAlt));c.setChipStrokeWidth(a.uiFactory.dp(1));c.setChipStrokeColor(ColorStateList.valueOf(ViewFactory.colorOutline));c.setOnClickListener(new ClickListener(select,1,key));g.addView(c);} parent.addView(g,a.uiFactory.marginParams(6,8)); }

    public static String getFieldLabel(String key, boolean ru) {
        switch (key) {
            case "areaCode": return ru ? "Код района" : "Etrap kody";
            case "productName": return ru ? "Товар" : "Önüm";
            case "account": return ru ? "Номер абонента" : "Abonent belgisi";
            case "provider": return ru ? "Поставщик" : "Üpjin ediji";
            case "province": return ru ? "Регион" : "Welaýat";
            case "region": return ru ? "Регион игры" : "Sebit";
            case "tvMode": return ru ? "Тип ТВ" : "TV görnüşi";
            case "phone": return ru ? "Телефон" : "Telefon";
            case "additionalPhones": return ru ? "Дополнительные номера" : "Goşmaça belgiler";
            case "district": return ru ? "Город / район" : "Şäher / etrap";
            case "topupMethod": return ru ? "Способ пополнения" : "Dolduryş usuly";
            case "playerId": return "Player ID";
            case "playerName": return ru ? "Никнейм" : "Oýundaky ady";
            // Unknown keys fall back to the key itself, so a new field still gets a label row.
            default: return key;
        }
    }

    /**
     * Rows follow the order of details.keys(), skipping locationId, productId and empty values.
     * Some keys are shown in a friendlier form: for example areaCode "12" shows as "+993 12", and
     * any tvMode other than "satellite" shows as IPTV. When the locationId matches a location,
     * district is shown as that location's name in the current language. If there is no district
     * key, a district row is still added at the end.
     */
    public static void addDetailRows(MainActivity a, LinearLayout parent, JSONObject details){ViewFactory f=a.uiFactory;JSONArray locations=arrayOrEmpty(a.viewModel.recipients,"locations");JSONObject location=findJsonObjectById(locations,getStringOrEmpty(details,"locationId"));for(Iterator<String> keys=details.keys();keys.hasNext();){String key=keys.next();if("locationId".equals(key)||"productId".equals(key))continue;String value=getStringOrEmpty(details,key);if(value.isEmpty())continue;if("topupMethod".equals(key))value="0804".equals(value)?a.localize("0804 · −5% arzan","0804 · −5% дешевле"):"Terminal";if("additionalPhones".equals(key)){JSONArray phones=arrayOrEmpty(details,key);StringBuilder joined=new StringBuilder();for(int i=0;i<phones.length();i++){if(i>0)joined.append(", ");joined.append(phones.optString(i));}value=joined.toString();}if("areaCode".equals(key))value="+993 "+value;if("district".equals(key)&&location!=null)value=getStringOrEmpty(location,a.viewModel.language);if("tvMode".equals(key))value="satellite".equals(value)?a.localize("Sputnik","Спутниковое ТВ"):"IPTV";f.addLabelValueRow(parent,getFieldLabel(key,a.viewModel.isRussian()),value);}if(location!=null&&!details.has("district"))f.addLabelValueRow(parent,getFieldLabel("district",a.viewModel.isRussian()),getStringOrEmpty(location,a.viewModel.language));}
    /**
     * Entries that are not objects, or that belong to a different province when filterProvince is
     * set, are skipped. items and labels grow together, so a tapped row index points to the same
     * entry in items. An item named "X" with codes ["12","13"] is listed as "X · 12".
     */
    public static void showCodeSelectionDialog(MainActivity a,String title,JSONArray source,String filterProvince,Consumer select){ArrayList<JSONObject>items=new ArrayList<>();ArrayList<String>labels=new ArrayList<>();for(int i=0;i<source.length();i++){JSONObject item=source.optJSONObject(i);if(item==null)continue;if(filterProvince!=null&&!filterProvince.equals(getStringOrEmpty(item,"province")))continue;String label=getStringOrEmpty(item,a.viewModel.language);JSONArray codes=arrayOrEmpty(item,"codes");if(codes.length()>0)label+=" · "+codes.optString(0);items.add(item);labels.add(label);}MaterialAlertDialogBuilder builder=new MaterialAlertDialogBuilder(a);builder.setTitle(title);CharSequence[] rows=(CharSequence[])labels.toArray(new String[0]);DialogClickListener listener=new DialogClickListener(select,1,items);builder.setItems(rows,listener);builder.setNegativeButton(a.localize("Ýatyrmak","Отмена"),null);builder.create().show();}
    public static void addContactPhoneRow(MainActivity a, LinearLayout parent) {
        // The 20-character limit matches the maximum length that isValidPhone accepts.
        a.uiFactory.createTextInput(parent, R.id.field_contactPhone,
                a.localize("Habarlaşmak üçin telefon", "Контактный номер телефона"),
                a.viewModel.orderForm.contact, "", InputType.TYPE_CLASS_PHONE, 20,
            new TextInputConsumer(3, a));
    }
    public static boolean isValidPhone(String value) {
        String phone = value == null ? "" : value.trim();
        // Only digits are counted. "+993 (12) 34-56-78" has 11 digits and 18 characters, so it
        // passes; "12-34-56" has 6 digits and fails.
        int digits = phone.replaceAll("\\D", "").length();
        // A null or blank value becomes "" and fails the pattern, because the pattern needs at
        // least one allowed character.
        return phone.matches("\\+?[\\d\\s()-]+") && digits >= 8 && digits <= 15 && phone.length() <= 20;
    }
    /**
     * The copy is deep because it is made by serializing to a string and parsing it back. A parse
     * failure is rethrown as IllegalArgumentException, and a null source throws
     * NullPointerException.
     */
    public static JSONObject copyJson(JSONObject source) { try { return new JSONObject(source.toString()); } catch (JSONException e) { throw new IllegalArgumentException("Invalid data", e); } }

    /*
     * Turns an error code string into one fixed user-facing sentence, in Russian or Turkmen, through a
     * single static lookup. Callers pass the code and the language flag and get the text back. Nothing
     * is stored between calls, so calls can come in any order. Any code without its own case gets a
     * generic connection message.
     */
  // Maps a server error code to the message shown to the user: Russian when ru is set, Turkmen otherwise.
  public static String getErrorMessage(String code, boolean ru) {
    // A switch on a String matches with equals, so the match is exact and case-sensitive:
    // "rate_limit" does not hit the RATE_LIMIT case and falls to default. A null code throws
    // NullPointerException, because there is no case null. The default branch makes the expression
    // cover every input, so it always yields a string.
    return switch (code) {
      // Several codes share one label and therefore one message. Java rejects the same string
      // appearing in two labels, so each code can map to only one message.
      case "RATE_LIMIT", "TOO_MANY_ORDERS", "TOO_MANY_MESSAGES" -> ru
          ? "Слишком много попыток. Подождите и повторите."
          : "Synanyşyk köp boldy. Biraz garaşyp täzeden synanyşyň.";
      case "CONFIRM_REQUIRED" -> ru
          ? "Проверьте данные и отметьте подтверждение."
          : "Maglumatlary barlap, tassyklama belligini goýuň.";
      case "INVALID_ADDITIONAL_PHONE" -> ru
          ? "Проверьте дополнительные номера. Номера не должны повторяться."
          : "Goşmaça belgileri barlaň. Belgiler gaýtalanmaly däl.";
      // The accepted phone format exists here only as prose. If the allowed prefixes or digit
      // count change, edit both language strings together so they stay consistent.
      case "INVALID_PHONE" -> ru
          ? "Введите 8 цифр после +993, начиная с 61–65 или 71–72."
          : "+993-den soň 61–65 ýa-da 71–72 bilen başlaýan 8 san giriziň.";
      case "INVALID_FIXED_PHONE" -> ru
          ? "Номер абонента должен соответствовать коду района."
          : "Abonent belgisi etrap koduna gabat gelmeli.";
      case "INVALID_LOCATION" -> ru ? "Выберите регион и район." : "Welaýaty we etraby saýlaň.";
      // Covers two account shapes in one message: a 10-digit number for satellite and a dalem-
      // login for IPTV.
      case "INVALID_ALEM_ACCOUNT" -> ru
          ? "Для спутникового ТВ нужны 10 цифр, для IPTV — логин с dalem-."
          : "Sputnik üçin 10 san, IPTV üçin dalem- bilen başlaýan hasap giriziň.";
      // Differs from the other payment errors in that the user is asked to confirm again, not to
      // contact support.
      case "PRICE_CHANGED" -> ru
          ? "Цена изменилась. Проверьте новую цену и подтвердите ещё раз."
          : "Baha täzelendi. Täze bahany barlap, ýene tassyklaň.";
      // The amount range and the two-decimal limit are written into the text. Keep them in step
      // with whatever bounds the server applies.
      case "INVALID_AMOUNT" -> ru
          ? "Введите сумму от 0,01 до 100 000, не больше двух знаков после запятой."
          : "0-dan uly, 100 000-den uly bolmadyk möçberi giriziň. Iň köp 2 onluk san.";
      case "TX_PAYMENT_MISMATCH" -> ru
          ? "Не совпадают сеть, адрес или сумма. Напишите в поддержку с TxID."
          : "Tor, salgy ýa-da möçber gabat gelenok. TxID bilen goldawa ýazyň.";
      case "INVALID_TXID" -> ru
          ? "Введите полный корректный TxID."
          : "TxID-ni doly we dogry giriziň.";
      case "TOO_LARGE" -> ru
          ? "Файл или сообщение превышает допустимый размер."
          : "Faýl ýa-da habar rugsat edilen möçberden uly.";
      case "INVALID_PLAYER_ID" -> ru
          ? "Игрок не найден. Проверьте ID."
          : "Oýunçy tapylmady. ID-ni barlaň.";
      case "INVALID_DETAILS" -> ru
          ? "Проверьте данные получателя. Player ID: 5–20 цифр."
          : "Alyjynyň maglumatlaryny barlaň. Player ID 5–20 san bolmaly.";
      // Warns the user not to send money again. TX_PAYMENT_MISMATCH and TX_OUTSIDE_WINDOW instead
      // send the user to support, so keep these cases separate.
      case "CHAIN_UNAVAILABLE" -> ru
          ? "Сеть не ответила. Повторите проверку позже. Не отправляйте деньги снова."
          : "Toruň jogaby gelmedi. Biraz soň täzeläň. Gaýtadan pul ibermäň.";
      case "TX_OUTSIDE_WINDOW" -> ru
          ? "Перевод вне срока счёта. Напишите в поддержку."
          : "Geçirim hasabyň wagtyna gabat gelenok. Goldawa ýazyň.";
      case "SIGN_IN_REQUIRED" -> ru
          ? "Войдите в аккаунт, чтобы продолжить."
          : "Dowam etmek üçin hasabyňyza giriň.";
      case "INVALID_CODE" -> ru
          ? "Код неверный или истёк. Введите 6 цифр из письма."
          : "Kod nädogry ýa-da wagty gutardy. Poçta gelen 6 sanly kody giriziň.";
      case "INVALID_EMAIL" -> ru
          ? "Введите корректный адрес электронной почты."
          : "Dogry elektron poçta salgysyny giriziň.";
      case "INVALID_RECEIPT" -> ru
          ? "Не удалось открыть чек. Обратитесь в поддержку."
          : "Çeki açyp bolmady. Goldawa ýüz tutuň.";
      case "INVALID_PLAYER" -> ru
          ? "Проверьте Player ID и дождитесь имени игрока."
          : "Player ID-ni barlaň we oýundaky adyň tapylmagyna garaşyň.";
      case "EMAIL_NOT_CONFIGURED" -> ru
          ? "Вход по почте временно недоступен. Обратитесь в поддержку."
          : "Poçta arkaly giriş wagtlaýyn elýeterli däl. Goldawa ýüz tutuň.";
      // ORDER_NOT_FOUND and NOT_FOUND give the same answer. The message also covers an order that
      // belongs to another account, so it does not reveal which case applied.
      case "ORDER_NOT_FOUND", "NOT_FOUND" -> ru
          ? "Заказ не найден или недоступен этому аккаунту."
          : "Sargyt tapylmady ýa-da bu hasaba degişli däl.";
      // These three codes all tell the user to wait and resend, including when a quota is reached.
      case "UPLOAD_IN_PROGRESS", "UPLOAD_BUSY", "MEDIA_QUOTA_REACHED" -> ru
          ? "Подождите немного и отправьте снова."
          : "Biraz garaşyp, täzeden iberiň.";
      case "UPLOAD_RESELECT_REQUIRED" -> ru
          ? "Уберите файл и выберите его заново."
          : "Faýly aýryp, täzeden saýlaň.";
      case "MEDIA_TYPE_UNSUPPORTED" -> ru
          ? "Выберите фото JPEG, PNG, WEBP или видео MP4, WEBM, MOV."
          : "JPEG, PNG, WEBP surat ýa-da MP4, WEBM, MOV wideo saýlaň.";
      // The 8 MB photo and 20 MB video limits exist here only as text. Change both strings if the
      // limits move.
      case "MEDIA_TOO_LARGE" -> ru ? "Фото — до 8 МБ, видео — до 20 МБ." : "Surat iň köp 8 MB, wideo 20 MB bolmaly.";
      case "MEDIA_UPLOAD_FAILED", "MEDIA_UNAVAILABLE", "MEDIA_NOT_FOUND" -> ru
          ? "Не удалось открыть или отправить файл. Повторите попытку."
          : "Faýl açylmady ýa-da iberilmedi. Täzeden synanyşyň.";
      case "INVALID_CONTACT" -> ru
          ? "Укажите корректный контактный номер телефона."
          : "Habarlaşmak üçin dogry telefon belgisini giriziň.";
      case "INVALID_MESSAGE" -> ru
          ? "Введите сообщение длиной от 1 до 2000 символов."
          : "1-den 2000-e çenli nyşanly habar ýazyň.";
      // States the 0,10 manat minimum for 0804 top-ups, written with a decimal comma in both
      // languages.
      case "TMCELL_MINIMUM_AMOUNT" -> ru
          ? "Минимальная сумма для 0804 — 0,10 маната."
          : "0804 üçin iň az möçber 0,10 manat.";
      case "USDT_NOT_ENABLED" -> ru ? "Оплата USDT временно отключена." : "USDT tölegi wagtlaýyn ýapyk.";
      // The USDT minimum uses a comma in the Russian text and a point in the Turkmen text.
      case "INVALID_PAYMENT_PRICE" -> ru
          ? "Минимальная оплата — 0,10 USDT. Проверьте цену."
          : "Tölegiň iň az möçberi 0.10 USDT. Bahany barlaň.";
      case "INVALID_TOPUP_METHOD" -> ru
          ? "Выберите терминал или 0804."
          : "Terminal ýa-da 0804 saýlaň.";
      case "CHECK_TOO_SOON" -> ru
          ? "Подождите. Сервер продолжает проверку."
          : "Biraz garaşyň. Serwer barlagy dowam etdirýär.";
      case "RECEIPT_NOT_FOUND" -> ru
          ? "Чек ещё не добавлен. Обновите заказ немного позже."
          : "Çek entek goşulmady. Sargydy biraz soň täzeläň.";
      case "SESSION_STORAGE_UNAVAILABLE" -> ru
          ? "Не удалось сохранить вход. Перезапустите приложение и повторите."
          : "Girişi telefonda saklap bolmady. Programmany täzeden açyp synanyşyň.";
      // CHOOSE_PRODUCT and INVALID_PRODUCT both steer the user back to picking a PUBG product or
      // refreshing the catalog.
      case "CHOOSE_PRODUCT", "INVALID_PRODUCT" -> ru
          ? "Выберите товар PUBG или обновите каталог."
          : "PUBG önümini saýlaň ýa-da katalogy täzeläň.";
      case "PLAYER_LOOKUP_UNAVAILABLE" -> ru
          ? "Не удалось проверить имя. Попробуйте ещё раз."
          : "Ady barlap bolmady. Täzeden synanyşyň.";
      case "PLAYER_LOOKUP_UNCONFIRMED" -> ru
          ? "Не удалось подтвердить ID. Напишите в поддержку."
          : "ID tassyklanmady. Goldawa ýazyň.";
      case "PLAYER_LOOKUP_LIMIT" -> ru
          ? "Подождите немного и проверьте имя снова."
          : "Biraz garaşyp, ady ýene barlaň.";
      case "EMAIL_UNAVAILABLE" -> ru
          ? "Не удалось отправить письмо. Повторите позже."
          : "Hat iberilmedi. Biraz soň gaýtadan synanyşyň.";
      case "TX_ALREADY_USED" -> ru
          ? "Этот перевод уже использован."
          : "Bu geçirim eýýäm ulanyldy.";
      // Catches every code not listed above, including the empty string and any new code the
      // server starts sending. Such codes reach the user as a connectivity problem until a
      // matching case is added.
      default -> ru
          ? "Не удалось подключиться. Проверьте интернет и повторите."
          : "Baglanyşyk başa barmady. Interneti barlap, täzeden synanyşyň.";
    };
  }

    /*
     * Builds a localized FAQ panel of expandable question-and-answer rows with a support button, and
     * looks up a JSON object by its "id" in a JSON array. Each text is passed to activity.localize as
     * a Turkmen and Russian pair.
     */
	/**
	 * Rows go into the dialog body in the order they are written here, and the support button is
	 * added last.
	 */
	public static LinearLayout createFaqSection(MainActivity activity) {
		ViewFactory factory = activity.uiFactory;
		DialogLayout dialogLayout = new DialogLayout(factory, "FAQ", activity.localize("Soraglar we jogaplar", "Вопросы и ответы"), true);
		// The cast requires content to be a LinearLayout, or it throws ClassCastException.
		LinearLayout contentLayout = (LinearLayout) dialogLayout.content;
		addExpandableRow(activity, contentLayout, activity.localize("Nädip sargyt bermeli?", "Как оформить заказ?"), activity.localize("Hyzmaty saýlaň, alyjynyň maglumatlaryny we möçberi giriziň. Barlag ekranynda maglumatlary tassyklap, sargyt dörediň.", "Выберите услугу, укажите данные получателя и сумму. Проверьте данные на экране подтверждения и создайте заявку."));
		addExpandableRow(activity, contentLayout, activity.localize("Hakyky töleg alynýarmy?", "Списываются ли реальные деньги?"), activity.localize("Hyzmat üçin USDT tölegi ulanylýar. Sargytda görkezilen tory, salgyny we takyk möçberi barlaň.", "Используется оплата USDT. Проверьте сеть, адрес и точную сумму на странице заказа."));
		addExpandableRow(activity, contentLayout, activity.localize("Çek nirede görünýär?", "Где появится чек?"), activity.localize("Sargyt tamamlananda tassyknama şol sargydyň içinde görünýär. Ony şu programmada açyp, saklap ýa-da paýlaşyp bilersiňiz.", "После выполнения подтверждение появится внутри заказа. Его можно открыть, сохранить или отправить из приложения."));
		addExpandableRow(activity, contentLayout, activity.localize("Poçta kody gelmese näme etmeli?", "Что делать, если код не пришёл?"), activity.localize("Poçta salgysyny we Spam bukjasyny barlaň. Gaýtadan ibermek düwmesi açylandan soň täze kod sorap bilersiňiz.", "Проверьте адрес почты и папку «Спам». Когда станет доступна повторная отправка, запросите новый код."));
		addExpandableRow(activity, contentLayout, activity.localize("Öňki sargytlarym nirede?", "Где прежние заказы?"), activity.localize("Saýtda ulanan şol bir poçtaňyz bilen giriň. Telegram-daky telefon hasaby bilen poçta hasaby aýratyn hasaplardyr.", "Войдите с той же почтой, которую использовали на сайте. Телефонный аккаунт в Telegram и аккаунт с почтой остаются разными аккаунтами."));
		// The lambda reads activity.viewModel only on tap, and then opens the support chat.
		contentLayout.addView(factory.createButton(activity.localize("Goldawa ýazmak", "Написать в поддержку"), R.drawable.ic_support, true, () -> activity.viewModel.showChat("support")));
		// Returns the dialog root rather than the body, so the caller gets the whole framed panel.
		return (LinearLayout) dialogLayout.root;
	}

	/**
	 * Linear scan where the first match wins. For [{"id":"a"}, 5, {"id":"a"}] and "a", it returns
	 * the first object, and the number is skipped because optJSONObject yields null for it.
	 */
	public static JSONObject findJsonObjectById(JSONArray array, String entryId) {
		for (int i = 0; i < array.length(); i++) {
			JSONObject entry = array.optJSONObject(i);
			if (entry != null && entryId.equals(getStringOrEmpty(entry, "id")))
				return entry;
		}
		// Reached for an empty array or when no entry matches.
		return null;
	}

    /*
     * Builds the order form for the service currently held in the view model's order form, choosing
     * which fields to show by comparing the service code against fixed strings. buildForm reads
     * activity.uiFactory, activity.viewModel and its orderForm, then appends blocks in a fixed order:
     * a header card, service-specific recipient inputs, GB package cards or an amount input, the
     * top-up method section for phone, a price card from quoteOrder, the error text and a continue
     * button. Input and click callbacks are handed the order form or state object, so edits flow back
     * into that shared state. Each call reads the state afresh, so every value, selection and enabled
     * flag shows the state at the moment of the call.
     */
    // Builds the order form for a chosen service. Members used here and declared in other parts of the class:
    //   public static String serviceTitle(String serviceCode, boolean russian)
    //   public static String serviceDescription(String serviceCode, boolean russian)
    //   public static String getStringOrEmpty(JSONObject object, String key)
    //   public static JSONArray arrayOrEmpty(JSONObject object, String key)
    //   public static JSONObject findJsonObjectById(JSONArray array, String id)
    //   public static JSONArray getRegionProducts(JSONObject pricing, String regionKey)
    //   public static Long optLongExact(JSONObject object, String key)
    //   public static String formatPrice(JSONObject object, boolean russian)
    //   public static String formatMinorPrice(Long amount, boolean russian)
    //   public static String formatAmount(long amountMinor)
    //   public static long parseAmountCents(String text) throws ApiException
    //   public static String getTransferLimitMessage(Long amount, String network, boolean russian)
    //   public static void addContactPhoneRow(MainActivity activity, LinearLayout layout)
    //   public static void addAmountCard(MainActivity activity, LinearLayout layout, PriceInfo price)
    //   public static PriceInfo quoteOrder(OrderInfo order, JSONObject pricing)
    //   public static void bindFormViews(MainActivity activity, ViewGroup group)
    //   public static void addChoiceChips(MainActivity activity, LinearLayout layout, String[] values, String[] labels, String selected, Consumer consumer)
    //   public static String getErrorMessage(String error, boolean russian)
    /**
     * Returns the dialog's root layout with every block appended to one content layout, so
     * on-screen order follows the order of the if chains below. A code not handled by any branch
     * still gets the header card, the amount input, the price card, the error text and the
     * continue button.
     */
    public static LinearLayout buildForm(MainActivity activity) {
        ViewFactory ui = activity.uiFactory;
        AppState state = activity.viewModel;
        OrderInfo form = state.orderForm;
        DialogLayout layout = new DialogLayout(
                ui,
                serviceTitle(form.serviceId, state.isRussian()),
                serviceDescription(form.serviceId, state.isRussian()),
                true
        );
        // The phone service skips the header card with logo and title, keeping its form shorter.
        boolean compactPhone = "phone".equals(form.serviceId);
        LinearLayout content = (LinearLayout) layout.content;
        if (!compactPhone) {
            ViewGroup categoryCard = ui.createCard();
            LinearLayout categoryRow = ui.createHorizontalLayout();
            categoryRow.setPadding(ui.dp(17), ui.dp(13), ui.dp(17), ui.dp(13));
            FrameLayout logoBox = new FrameLayout(activity);
            // telecom and gb get a dark logo background with the logo tinted in the accent colour,
            // film gets the alternate surface colour, and every other service gets a light
            // background.
            boolean accentLogo = "telecom".equals(form.serviceId) || "gb".equals(form.serviceId);
            logoBox.setBackground(ui.roundedBackground(
                    accentLogo ? Color.rgb(20, 53, 57)
                            : "film".equals(form.serviceId) ? ViewFactory.colorSurfaceAlt
                                    : Color.rgb(233, 244, 245),
                    16
            ));
            ImageView logo = activity.appRegistry.serviceIcon(form.serviceId);
            if (accentLogo) {
                logo.setColorFilter(ViewFactory.colorAccent);
            }
            logoBox.addView(logo, new FrameLayout.LayoutParams(-1, -1));
            categoryRow.addView(logoBox, new LinearLayout.LayoutParams(ui.dp(61), ui.dp(61)));
            LinearLayout categoryText = ui.createVerticalLayout();
            categoryText.addView(ui.createTitleText(serviceTitle(form.serviceId, state.isRussian()), 18));
            ui.addSpacer(categoryText, 5);
            categoryText.addView(ui.createTextView(activity.localize("Alyjynyň maglumatlary", "Данные получателя"), 12, ViewFactory.colorTextSecondary));
            // Width 0 with weight 1 lets the title column take whatever space the fixed 61dp logo
            // leaves, and the left margin separates text from logo.
            LinearLayout.LayoutParams categoryLabelParams = new LinearLayout.LayoutParams(0, -2, 1f);
            categoryLabelParams.setMargins(ui.dp(14), 0, 0, 0);
            categoryRow.addView(categoryText, categoryLabelParams);
            categoryCard.addView(categoryRow);
            content.addView(categoryCard);
            ui.addSpacer(content, 13);
        }
        // phone and gb share one recipient phone input pre-filled with "+993"; gb then adds
        // package cards instead of a free amount further down.
        if ("phone".equals(form.serviceId) || "gb".equals(form.serviceId)) {
            TextInputEditText phoneInput = ui.createTextInput(
                    content,
                    R.id.inputPhoneNumber,
                    activity.localize("Dolduryljak telefon belgisi", "Номер для пополнения"),
                    form.phone,
                    "+993",
                    3,
                    22,
                    new StringSetter(form, 2));
            phoneInput.setImeOptions(5);  // IME_ACTION_NEXT
            phoneInput.setOnFocusChangeListener(new InputFocusListener(2, phoneInput));
        } else if ("telecom".equals(form.serviceId) || "astu".equals(form.serviceId) || "landline".equals(form.serviceId)) {
            View provinceCard;
            View localityCard;
            ViewFactory formUi = activity.uiFactory;
            AppState formState = activity.viewModel;
            OrderInfo orderForm = formState.orderForm;
            JSONObject recipientData = formState.recipients;
            JSONArray provinces = arrayOrEmpty(recipientData, "provinces");
            JSONArray localities = arrayOrEmpty(recipientData, "locations");
            JSONObject provinceItem = findJsonObjectById(provinces, orderForm.regionId);
            JSONObject locationItem = findJsonObjectById(localities, orderForm.locationId);
            // astu shows only the locality picker, with no province card.
            if (!"astu".equals(orderForm.serviceId)) {
                provinceCard = formUi.createActionCard(
                        activity.localize("Welaýat", "Регион"),
                        provinceItem == null ? activity.localize("Saýlaň", "Выберите") : getStringOrEmpty(provinceItem, formState.language),
                        2131165340,
                        new RegionPickerTask(activity, provinces, orderForm, formState, 0)
                );
                provinceCard.setId(R.id.provinceCard);
                content.addView(provinceCard);
            }
            localityCard = formUi.createActionCard(
                    activity.localize("Şäher / etrap", "Город / район"),
                    locationItem == null ? activity.localize("Saýlaň", "Выберите") : getStringOrEmpty(locationItem, formState.language) + " · +993 " + orderForm.areaCode,
                    2131165340,
                    new RegionPickerTask(orderForm, formState, activity, localities)
            );
            localityCard.setId(R.id.localityCard);
            content.addView(localityCard);
            // The subscriber number input stays disabled until a locality is chosen, and its
            // prefix hint includes the locality suffix when there is one.
            formUi.createTextInput(content, R.id.inputContactPhone, activity.localize("Abonent belgisi", "Номер абонента"), orderForm.account, orderForm.areaCode.isEmpty() ? "+993" : "+993 " + orderForm.areaCode, 3, 22, new StringSetter(orderForm, 1)).setEnabled(locationItem != null);
            if (!orderForm.areaCode.isEmpty()) {
                // The hint counts the digits left after the code as 8 minus the suffix length, so
                // a two-digit suffix such as "12" asks for 6 digits.
                formUi.addSecondaryText(content, activity.localize("Koddan soň ", "После кода — ") + (8 - orderForm.areaCode.length()) + activity.localize(" san.", " цифр."));
            }
            // telecom gets no contact phone row; astu and landline do.
            if (!"telecom".equals(orderForm.serviceId)) {
                addContactPhoneRow(activity, content);
            }
        } else if ("alem".equals(form.serviceId)) {
            String phoneHintTk;
            String phoneHintRu;
            // The chips switch tvMode between satellite and iptv; the chosen mode decides the
            // hint and input type of the number field below.
            addChoiceChips(activity, content,
                    new String[]{"satellite", "iptv"},
                    new String[]{activity.localize("Sputnik", "Спутниковое ТВ"), "IPTV"},
                    form.tvMode,
                    new ResultConsumer(form, state, 2));
            if ("satellite".equals(form.tvMode)) {
                phoneHintTk = "10 sanly abonent belgisi";
                phoneHintRu = "Номер абонента — 10 цифр";
            } else {
                phoneHintTk = "IPTV hasaby · dalem-…";
                phoneHintRu = "Логин IPTV · dalem-…";
            }
            // Satellite subscribers get a numeric field, per the 10-digit hint, while IPTV logins
            // get a text field; both allow up to 32 characters.
            ui.createTextInput(
                    content,
                    R.id.inputContactPhone,
                    activity.localize(phoneHintTk, phoneHintRu),
                    form.account,
                    "",
                    "satellite".equals(form.tvMode) ? 2 : 1,
                    32,
                    new StringSetter(form, 3));
            addContactPhoneRow(activity, content);
        } else if ("film".equals(form.serviceId)) {
            ui.createTextInput(content, R.id.inputContactPhone, activity.localize("Belet Film telefon belgisi", "Телефон аккаунта Belet Film"), form.account, "+993", 3, 22, new StringSetter(form, 0));
            addContactPhoneRow(activity, content);
        } else if ("pubg".equals(form.serviceId)) {
            // The PUBG product is looked up by productId among the products of the chosen region;
            // if it is not found, the product card is left out but the button to change the
            // product is still shown.
            JSONObject selectedItem = findJsonObjectById(getRegionProducts(state.pricingData, form.region), form.productId);
            if (selectedItem != null) {
                ViewGroup product = ui.createCard();
                LinearLayout productRow = ui.createHorizontalLayout();
                productRow.setPadding(ui.dp(14), ui.dp(12), ui.dp(14), ui.dp(12));
                productRow.addView(activity.appRegistry.createProductImage(selectedItem), new LinearLayout.LayoutParams(ui.dp(80), ui.dp(75)));
                LinearLayout productText = ui.createVerticalLayout();
                productText.addView(ui.createTitleText(getStringOrEmpty(selectedItem, "name"), 16));
                ui.addSpacer(productText, 7);
                productText.addView(ui.createTextView(formatPrice(selectedItem, state.isRussian()), 17, ViewFactory.colorAccent));
                productRow.addView(productText, new LinearLayout.LayoutParams(0, -2, 1f));
                product.addView(productRow);
                content.addView(product);
            }
            content.addView(ui.createButton(activity.localize("Önümi üýtgetmek", "Выбрать другой товар"), View.generateViewId(), false, new ActionRunnable(state, 17)));
            ui.createTextInput(
                    content,
                    R.id.inputPubgUserId,
                    "PUBG Player ID",
                    form.playerId,
                    "",
                    2,
                    20,
                    new TextInputConsumer(1, state)).setOnFocusChangeListener(new PhoneFocusListener(form, state));
            // The nickname field shows form.nickname but cannot be typed into, focused or given a
            // cursor, so the user can only fill it through the check button.
            TextInputEditText nicknameInput = ui.createTextInput(
                    content, R.id.inputPubgNickname,
                    activity.localize("Oýundaky ady · awtomat", "Никнейм · автоматически"),
                    form.nickname, "", 1, 80, new NoOpStringConsumer());
            nicknameInput.setKeyListener(null);
            nicknameInput.setFocusable(false);
            nicknameInput.setCursorVisible(false);
            TextView nicknameStatus = ui.addSecondaryText(content, "");
            nicknameStatus.setId(R.id.pubgNicknameStatusText);
            // A polite live region makes accessibility services read out changes to the nickname
            // status text without interrupting the user.
            nicknameStatus.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
            content.addView(ui.createButton(
                    activity.localize("Ady barla", "Проверить имя"),
                    R.id.checkPubgNicknameButton, false,
                    new ActionRunnable(state, 18)));
            ui.addSecondaryText(content, activity.localize(
                    "ID-ni oýundaky profilden alyň. Oýun paroly gerek däl.",
                    "Player ID можно найти в профиле игры. Пароль от игры не нужен."));
        }
        // gb shows fixed package cards, pubg takes its price from the product, and every other
        // service gets a free amount input.
        if ("gb".equals(form.serviceId)) {
            ui.addSpacer(content, 12);
            content.addView(ui.createTitleText(activity.localize("Internet paketini saýlaň", "Выберите пакет интернета"), 17));
            JSONArray gbPackages = arrayOrEmpty(activity.viewModel.pricingData, "gb");
            // Four fixed package amounts laid out two per row, giving two rows.
            long[] amounts = new long[]{25L, 150L, 400L, 2000L};
            LinearLayout gbRow = null;
            for (int i = 0; i < amounts.length; i++) {
                long amount = amounts[i];
                // A new row starts on each even index; index 0 creates the first row, so gbRow is
                // never null when a card is added to it.
                if (i % 2 == 0) {
                    gbRow = ui.createHorizontalLayout();
                    content.addView(gbRow, ViewFactory.fullWidthParams());
                }
                JSONObject selectedPackage = null;
                // Scans all priced packages for one whose amountMinor equals the card's amount; if
                // several match, the last one wins. optLong returns 0 for a missing key, so a
                // package without amountMinor never matches these non-zero amounts.
                for (int j = 0; j < gbPackages.length(); j++) {
                    JSONObject packageObject = gbPackages.optJSONObject(j);
                    if (packageObject != null && packageObject.optLong("amountMinor") == amount) {
                        selectedPackage = packageObject;
                    }
                }
                MaterialCardView packageCard = ui.createCard();
                LinearLayout.LayoutParams packageParams = new LinearLayout.LayoutParams(0, -2, 1f);
                // Even-index cards get a 5dp right margin and odd-index cards a 5dp left margin,
                // leaving a 10dp gap between the two cards of a row and none at the outer edges.
                packageParams.setMargins(i % 2 == 0 ? 0 : ui.dp(5), ui.dp(6), i % 2 == 0 ? ui.dp(5) : 0, ui.dp(6));
                packageCard.setLayoutParams(packageParams);
                // A card is marked selected when the order form's amount equals its
                // amount; the selected card gets an accent 2dp stroke, a dark background and
                // accent price text.
                boolean selected = activity.viewModel.orderForm.amount == amount;
                packageCard.setStrokeColor(selected ? ViewFactory.colorAccent : ViewFactory.colorOutline);
                packageCard.setStrokeWidth(ui.dp(selected ? 2 : 1));
                if (selected) {
                    packageCard.setCardBackgroundColor(Color.rgb(18, 47, 51));
                }
                LinearLayout packageContent = ui.addPaddedLayout(packageCard, 15);
                // The amount 25 is shown with the fixed label "250 MB"; every other amount goes
                // through formatAmount with a " GB" suffix.
                String size = amount == 25 ? "250 MB" : formatAmount(amount) + " GB";
                packageContent.addView(ui.createTitleText(size, 21));
                ui.addSpacer(packageContent, 9);
                // With no matching package the price reads as pending; otherwise rubMinor is
                // formatted, and tmtMinor is added as a second line in TMT.
                packageContent.addView(ui.createTextView(
                        selectedPackage == null ? activity.localize("Baha garaşylýar", "Цена уточняется")
                                : formatMinorPrice(optLongExact(selectedPackage, "rubMinor"), activity.viewModel.isRussian()),
                        15,
                        selected ? ViewFactory.colorAccent : ViewFactory.colorTextPrimary));
                if (selectedPackage != null) {
                    ui.addSecondaryText(packageContent, formatAmount(selectedPackage.optLong("tmtMinor")) + " TMT");
                }
                // The content description adds a "selected" marker so screen readers can tell
                // which package is chosen, since that is otherwise shown only by colour.
                packageCard.setContentDescription(size + (!selected ? "" : activity.localize(" · saýlandy", " · выбрано")));
                packageCard.setClickable(true);
                packageCard.setOnClickListener(new RecordClickListener(state, amount));
                gbRow.addView(packageCard);
            }
        } else if (!"pubg".equals(form.serviceId)) {
            ui.addSpacer(content, 6);
            // The amount text is kept as typed in form.amountText; the existing comment gives the
            // decimal input type and the limit is 14 characters.
            ui.createTextInput(
                    content,
                    R.id.inputAmount,
                    activity.localize("Näçe manat tölemeli?", "Сколько манатов зачислить?"),
                    form.amountText,
                    "",
                    8194,  // TYPE_CLASS_NUMBER | TYPE_NUMBER_FLAG_DECIMAL
                    14,
                    new ResultConsumer(form, activity, 3));
        }
        // The phone service adds a choice between terminal and 0804 top-up; a button is drawn as
        // selected when its method equals orderForm.topupMethod.
        if ("phone".equals(form.serviceId)) {
            ViewFactory formUi = activity.uiFactory;
            AppState formState = activity.viewModel;
            OrderInfo orderForm = formState.orderForm;
            content.addView(formUi.createTitleText(activity.localize("Dolduryş usuly", "Способ пополнения"), 15));
            ViewGroup methodRow = formUi.createHorizontalLayout();
            String[] methods = new String[]{"terminal", "0804"};
            for (int i = 0; i < methods.length; i++) {
                String method = methods[i];
                MaterialButton methodButton = formUi.createButton(
                        "0804".equals(method) ? activity.localize("0804 · −5% arzan", "0804 · −5% дешевле") : "Terminal",
                        "0804".equals(method) ? R.id.method0804Button : R.id.methodTerminalButton,
                        method.equals(orderForm.topupMethod),
                        new TaskRunnable(orderForm, method, formState));
                // Weight 1 with width 0 splits the row evenly between the two method buttons.
                LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(0, -2, 1f);
                buttonParams.setMargins(formUi.dp(3), formUi.dp(5), formUi.dp(3), formUi.dp(5));
                methodRow.addView(methodButton, buttonParams);
            }
            content.addView(methodRow);
            TextView limitsHint = formUi.addSecondaryText(content, "");
            limitsHint.setId(R.id.transferLimitsHintText);
            // If the amount text cannot be parsed, for example when it is empty or not numeric,
            // the exception is swallowed and the limit message is built with a null amount.
            Long limitInput = null;
            try {
                limitInput = parseAmountCents(orderForm.amountText);
            } catch (Exception ex) {
            }
            limitsHint.setText(getTransferLimitMessage(limitInput, orderForm.topupMethod, formState.isRussian()));
            // Extra phone inputs and the limits button exist only for the 0804 method.
            if ("0804".equals(orderForm.topupMethod)) {
                boolean contactsChanged = orderForm.hasExtraPhones;
                ArrayList<String> contacts = orderForm.values;
                // One input and one remove button per saved extra phone; each callback gets index
                // i, so it acts on the list entry shown at build time.
                if (contactsChanged) {
                    for (int i = 0; i < contacts.size(); i++) {
                        // Only the first extra phone keeps a fixed id; later inputs get a
                        // generated id that differs on each build.
                        int inputId = i == 0 ? R.id.inputExtraPhone1 : View.generateViewId();
                        formUi.createTextInput(
                                content,
                                inputId,
                                activity.localize("Goşmaça belgi ", "Запасной номер ") + (i + 1),
                                contacts.get(i),
                                "+993",
                                3,
                                22,
                                new ListItemSetter(orderForm, i, activity));
                        content.addView(formUi.createButton(
                                activity.localize("Belgini aýyrmak", "Убрать номер"),
                                View.generateViewId(),
                                false,
                                new DeferredTask(orderForm, i, formState, 0)));
                    }
                }
                // The add button shows while the extra phone flag is off or fewer than five
                // numbers are stored, so the list stops growing at five through this button.
                if (!orderForm.hasExtraPhones || contacts.size() < 5) {
                    content.addView(formUi.createButton(
                            activity.localize("+ Goşmaça belgi (hökmany däl)", "+ Запасной номер (необязательно)"),
                            R.id.addExtraPhoneButton,
                            false,
                            new LoginClickListener(orderForm, 5, formState)));
                }
                content.addView(formUi.createButton(
                        activity.localize("0804 limitleri barada", "О лимитах 0804"),
                        R.id.open0804LimitButton,
                        false,
                        new TaskRunnable(orderForm, activity, formState)));
            }
        }
        // The price card is quoted from the current form and pricing data, so it shows the price
        // as of this build.
        addAmountCard(activity, content, quoteOrder(form, state.pricingData));
        // Only pubg and gb, whose prices come from priced products or packages, get a button to
        // refresh the price.
        if ("pubg".equals(form.serviceId) || "gb".equals(form.serviceId)) {
            content.addView(ui.createButton(activity.localize("Bahany täzelemek", "Обновить цену"), View.generateViewId(), false, new ActionRunnable(state, 21)));
        }
        // The error line comes from the state's current error, turned into text in the chosen
        // language, and has a fixed id.
        TextView errorText = ui.addHintText(content, getErrorMessage(state.errorFor(), state.isRussian()));
        errorText.setId(R.id.formErrorText);
        ui.addSecondaryText(content, activity.localize("Belgini üns bilen barlaň. Sargyt şu alyjy üçin ýerine ýetiriler.", "Внимательно проверьте номер. Заказ будет оформлен для этого получателя."));
        // The continue button is added to the dialog's button area rather than to the scrolling
        // content.
        layout.addButton(ui.createButton(activity.localize("Dowam etmek", "Продолжить"), R.id.continueButton, true, new ActionClickListener(activity, state, 4)));
        LinearLayout root = (LinearLayout) layout.root;
        // Binding runs after every view is added, so it receives the complete form tree before it
        // is returned.
        bindFormViews(activity, root);
        return root;
    }

    /**
     * Maps a product category code to a display label; prime, uc and passes share one label in
     * both languages, and any unknown code, including an unrecognised one, falls to the "other"
     * label. A null category would throw, since switch on a String dereferences it.
     */
    public static String getCategoryLabel(String category, boolean russian) {
        switch (category) {
            case "prime":
                return "Prime";
            case "uc":
                return "UC";
            case "passes":
                return "Pass";
            case "crates":
                return russian ? "Наборы" : "Sunduklar";
            case "all":
                return russian ? "Все" : "Hemmesi";
            default:
                return russian ? "Другие" : "Beýlekiler";
        }
    }

    /*
     * Builds the signed-in order list screen from the orders in AppState, turns a draft order into an
     * OrderDetails request after per-service validation, and formats quotes and stored pricing as
     * text. buildOrderRequest and quoteOrder share one amount rule: the fixed amount for "gb", 100 for
     * "pubg", and the parsed text for every other service. Both use getRegionProducts to resolve PUBG
     * products. quoteOrder, describePrice and describeStatus feed the live price display.
     * formatPricing reads the "pricing" object stored on an order.
     */
    // Order list screen, order validation and order pricing.
    /**
     * Returns the dialog's root, not the inner list. When signed out, the root holds only the
     * login view, so the support card, order cards, error hint and refresh button are never added.
     */
    public static LinearLayout buildOrdersLayout(MainActivity activity) {
        ViewFactory factory = activity.uiFactory;
        AppState state = activity.viewModel;

        DialogLayout dialog = new DialogLayout(factory, activity.localize("Sargytlarym", "Мои заказы"), activity.localize("Ýagdaý we çekler", "Статусы и чеки"), false);
        boolean signedIn = state.isSignedIn();
        LinearLayout root = dialog.root;
        LinearLayout content = dialog.content;
        if (!signedIn) {
            buildLoginView(activity, content, new ScreenState(6));
            return root;
        }
        content.addView(factory.createActionCard(activity.localize("Goldaw", "Поддержка"), activity.localize("Umumy soraglar üçin ýazmak", "Чат по общим вопросам"), 2131165327, new ActionRunnable(state, 7)));
        factory.addSpacer(content, 10);

        LinearLayout list = factory.createVerticalLayout();
        list.setId(2131231086);
        content.addView(list, ViewFactory.fullWidthParams());

        // With no orders, a loading indicator appears while an "orders" request is in flight, and
        // empty-state text appears otherwise. The loop below then adds nothing.
        if (state.orders.length() == 0) {
            if (state.inFlight.contains("orders")) factory.addLoadingIndicator(list);
            else {
                factory.addSpacer(list, 25);
                list.addView(factory.createTitleText(activity.localize("Entek sargyt ýok", "Пока нет заказов"), 23));
                factory.addSecondaryText(list, activity.localize("Täze sargydyňyz we onuň ýagdaýy şu ýerde görüner.", "Новые заявки и их статусы появятся здесь."));
            }
        }
        for (int i = 0; i < state.orders.length(); i++) {
            JSONObject order = state.orders.optJSONObject(i);
            // Entries that are not JSON objects are skipped without leaving a gap or a placeholder
            // card.
            if (order == null) continue;
            String kind = getStringOrEmpty(order, "kind");
            MaterialCardView row = factory.createCard();
            LinearLayout cardContent = factory.addCardContent(row, 17);
            ViewGroup header = factory.createHorizontalLayout();
            header.addView(activity.appRegistry.createServiceIcon(kind), new LinearLayout.LayoutParams(factory.dp(41), factory.dp(41)));
            TextView title = factory.createTitleText(serviceTitle(kind, state.isRussian()), 16);
            LinearLayout.LayoutParams titleP = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            titleP.setMargins(factory.dp(12), 0, 0, 0);
            header.addView(title, titleP);
            String amountText = formatAmount(optObjectOrEmpty(order, "pricing"), state.isRussian());
            int accent = ViewFactory.colorAccent;
            header.addView(factory.createTextView(amountText, 15, accent));
            cardContent.addView(header);
            factory.addSpacer(cardContent, 12);
            factory.addLabelValueRow(cardContent, getStringOrEmpty(order, "code"), formatMessageTime(order.optLong("createdAt")));
            ViewGroup meta = factory.createHorizontalLayout();
            // Only the exact status "completed" gets the accent colour. Every other status,
            // including an empty one, uses the secondary text colour.
            meta.addView(factory.createTag(statusLabel(getStringOrEmpty(order, "status"), state.isRussian()), "completed".equals(getStringOrEmpty(order, "status")) ? accent : ViewFactory.colorTextSecondary));
            // optInt gives 0 when the field is missing, so the unread tag only shows for a
            // positive count.
            if (order.optInt("unreadMessages") > 0) {
                TextView unread = factory.createTag(order.optInt("unreadMessages") + activity.localize(" täze habar", " новых"), accent);
                LinearLayout.LayoutParams unreadP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                unreadP.setMargins(factory.dp(9), 0, 0, 0);
                meta.addView(unread, unreadP);
            }
            cardContent.addView(meta);
            row.setClickable(true);
            row.setOnClickListener(new OrderClickAction(state, order, 0));
            list.addView(row);
        }
        // The error hint goes into the outer content, below the whole list, and only when
        // errorFor() returns a non-empty value.
        if (!state.errorFor().isEmpty())
            factory.addHintText(content, getErrorMessage(state.errorFor(), state.isRussian()));

        dialog.addFooterButton(factory.createButton(activity.localize("Täzelemek", "Обновить"), View.generateViewId(), false, new ActionRunnable(state, 13)));
        return root;
    }

    /**
     * Returns "" for null, and for any text holding characters other than +, digits, whitespace,
     * parentheses or hyphens. Otherwise it returns only the digits, and an 11-digit result
     * starting with 993 loses that prefix. For example, "+993 (12) 345678" gives 99312345678,
     * which becomes "12345678", while "12-34-56" gives "123456" unchanged.
     */
    public static String normalizePhone(String value) {
        String phone = value == null ? "" : value.trim();
        if(!phone.matches("[+\\d\\s()-]+")) return "";
        String digits = phone.replaceAll("\\D", "");
        return digits.length() == 11 && digits.startsWith("993") ? digits.substring(3) : digits;
    }

    /**
     * Validates the draft branch by branch and throws ApiException with an error code and 400 on
     * the first failed rule. It returns the amount, a unit ("GB", "ITEM", "TMT" or, for legacy
     * PUBG products, "UC"), a details object and a product name, which is empty except for PUBG.
     */
    public static OrderDetails buildOrderRequest(OrderInfo draft, JSONObject locations, JSONObject catalogue) throws ApiException {
        if(!Arrays.asList(services).contains(draft.serviceId) || !Arrays.asList(currencies).contains("USDT")) throw new ApiException("INVALID_ORDER", 400);
        long rubMinor =
            "gb".equals(draft.serviceId) ? draft.amount :
            "pubg".equals(draft.serviceId) ? 100 :
            parseAmountCents(draft.amountText);
        String currency = "gb".equals(draft.serviceId) ? "GB" : "pubg".equals(draft.serviceId) ? "ITEM" : "TMT";
        String productName = "";
        JSONObject details;
        // "phone" and "gb" share phone normalisation through toTurkmenPhone, where a null result
        // means the number was rejected.
        if("phone".equals(draft.serviceId) || "gb".equals(draft.serviceId)) {
            String phone = toTurkmenPhone(draft.phone);
            if(phone == null) throw new ApiException("INVALID_PHONE", 400);
            // The gb amount must equal one of the four listed values exactly. Anything else, even
            // a close value, is rejected.
            if("gb".equals(draft.serviceId) && !Arrays.asList(new Long[] {25L, 150L, 400L, 2000L}).contains(rubMinor))
                throw new ApiException("INVALID_AMOUNT", 400);
            details = jsonOf("phone", phone);
            if("phone".equals(draft.serviceId)) {
                // Only the "0804" method enforces the minimum of 10, and only it reads the
                // additional phones. With "terminal", any additional phones are ignored.
                if(!"terminal".equals(draft.topupMethod) && !"0804".equals(draft.topupMethod))
                    throw new ApiException("INVALID_TOPUP_METHOD", 400);
                if("0804".equals(draft.topupMethod) && rubMinor < 10L)
                    throw new ApiException("TMCELL_MINIMUM_AMOUNT", 400);
                JSONArray additional = new JSONArray();
                // Seeding the set with the main phone makes an extra number equal to it count as a
                // duplicate.
                HashSet<String> seen = new HashSet<>();
                seen.add(phone);
                if("0804".equals(draft.topupMethod)) {
                    for(String item : draft.values) {
                        if(item.trim().isEmpty()) continue;
                        String normalized = toTurkmenPhone(item);
                        // Blank entries are skipped before the limit check. The size check runs
                        // before put, so five valid extras are accepted and a sixth non-blank one
                        // throws.
                        if(normalized == null || !seen.add(normalized) || additional.length() >= 5)
                            throw new ApiException("INVALID_ADDITIONAL_PHONE", 400);
                        additional.put(normalized);
                    }
                }
                try {
                    details.put("topupMethod", draft.topupMethod);
                    if(additional.length() > 0) details.put("additionalPhones", additional);
                } catch(JSONException error) {
                    throw new ApiException("INVALID_DETAILS", 400);
                }
            }
            productName = "";
        } else if("telecom".equals(draft.serviceId) || "astu".equals(draft.serviceId) || "landline".equals(draft.serviceId)) {
            // The location is looked up by id in the "locations" array. For "astu" it must also be
            // in the province "ashgabat".
            JSONObject location = findJsonObjectById(arrayOrEmpty(locations, "locations"), draft.locationId);
            if(location == null || "astu".equals(draft.serviceId) && !"ashgabat".equals(getStringOrEmpty(location, "province")))
                throw new ApiException("INVALID_LOCATION", 400);
            boolean validCode = false;
            JSONArray codes = arrayOrEmpty(location, "codes");
            // The loop does not stop at the first match. It only records whether the area code
            // appears anywhere in the location's codes.
            for(int i = 0; i < codes.length(); i++) if(draft.areaCode.equals(codes.optString(i))) validCode = true;
            if(!validCode) throw new ApiException("INVALID_LOCATION", 400);
            String fixedPhone = null;
            // The area code must be 2 to 4 digits starting with 1 to 5, and the local number is
            // padded to 8 digits with it. For example, code "12" with account "345678" gives
            // "12345678" and then "+99312345678". An 8-digit account already starting with "12" is
            // used as it is.
            if(draft.areaCode != null && draft.areaCode.matches("[1-5]\\d{1,3}")) {
                String local = normalizePhone(draft.account);
                if(local.length() == 8 - draft.areaCode.length()) local = draft.areaCode + local;
                if(local.length() == 8 && local.startsWith(draft.areaCode)) fixedPhone = "+993" + local;
            }
            if(fixedPhone == null) throw new ApiException("INVALID_FIXED_PHONE", 400);
            // "astu" and "landline" need a valid contact phone, which is also stored in details.
            // "telecom" needs none.
            if(!"telecom".equals(draft.serviceId) && !isValidPhone(draft.contact))
                throw new ApiException("INVALID_CONTACT", 400);
            details = jsonOf("locationId", draft.locationId, "areaCode", draft.areaCode, "account", fixedPhone);
            if(!"telecom".equals(draft.serviceId)) {
                try { details.put("phone", draft.contact.trim()); } catch(Exception ignored) {}
            }
        } else if("alem".equals(draft.serviceId)) {
            String account = draft.account.trim();
            // Satellite accounts must be exactly 10 digits. IPTV accounts must be "dalem-" plus 1
            // to 24 letters or digits in any case, and are then lowercased. Any other tvMode
            // fails.
            if("satellite".equals(draft.tvMode)) {
                if(!account.matches("\\d{10}")) throw new ApiException("INVALID_ALEM_ACCOUNT", 400);
            } else if("iptv".equals(draft.tvMode)) {
                if(!account.matches("(?i)dalem-[a-z\\d]{1,24}")) throw new ApiException("INVALID_ALEM_ACCOUNT", 400);
                account = account.toLowerCase(Locale.ROOT);
            } else throw new ApiException("INVALID_ALEM_ACCOUNT", 400);
            if(!isValidPhone(draft.contact)) throw new ApiException("INVALID_CONTACT", 400);
            details = jsonOf("tvMode", draft.tvMode, "account", account, "phone", draft.contact.trim());
        } else if("film".equals(draft.serviceId)) {
            // For "film" the account itself must be a phone number. It is stored normalised, next
            // to the trimmed contact.
            String phone = toTurkmenPhone(draft.account);
            if(phone == null) throw new ApiException("INVALID_PHONE", 400);
            if(!isValidPhone(draft.contact)) throw new ApiException("INVALID_CONTACT", 400);
            details = jsonOf("account", phone, "phone", draft.contact.trim());
        } else {
            // The player id must be 5 to 20 digits after trimming, and the player name 1 to 80
            // characters after trimming.
            if(!draft.playerId.trim().matches("\\d{5,20}") || draft.nickname.trim().length() < 1 || draft.nickname.trim().length() > 80)
                throw new ApiException("INVALID_PLAYER", 400);
            JSONObject product = findJsonObjectById(getRegionProducts(catalogue, draft.region), draft.productId);
            if(product == null) throw new ApiException("CHOOSE_PRODUCT", 400);
            details = jsonOf("playerId", draft.playerId.trim(), "playerName", draft.nickname.trim(), "region", draft.region);
            productName = getStringOrEmpty(product, "name");
            // A legacy product replaces the amount with uc × 100, so uc 60 gives 6000 with unit
            // "UC", and no productId is sent. A non-legacy product keeps amount 100 and unit
            // "ITEM", and sends its id.
            if(product.optBoolean("legacy")) {
                rubMinor = product.optLong("uc") * 100;
                currency = "UC";
            } else try { details.put("productId", getStringOrEmpty(product, "id")); } catch(Exception ignored) {}
        }
        return new OrderDetails(draft.serviceId, rubMinor, currency, details, productName);
    }

    /**
     * Prices a draft without the validation done in buildOrderRequest, and hands quotePrice an
     * OrderDetails with an empty currency and product name. It never throws. A missing PUBG
     * product returns CHOOSE_PRODUCT, and any ApiException raised on the way returns ENTER_AMOUNT,
     * both with currency "USDT" and no amount.
     */
    public static PriceInfo quoteOrder(OrderInfo draft, JSONObject catalogue) {
        try {
            long amount = "gb".equals(draft.serviceId) ? draft.amount : "pubg".equals(draft.serviceId) ? 100 : parseAmountCents(draft.amountText);
            JSONObject details = jsonOf("region", draft.region, "topupMethod", draft.topupMethod);
            if("pubg".equals(draft.serviceId)) {
                JSONObject product = findJsonObjectById(getRegionProducts(catalogue, draft.region), draft.productId);
                if(product == null) {
                    PriceInfo missing = new PriceInfo();
                    missing.currency = "USDT";
                    missing.reason = "CHOOSE_PRODUCT";
                    return missing;
                }
                // The amount rule matches buildOrderRequest, so a quote for a legacy product uses
                // the same uc × 100 figure as the real order.
                if(product.optBoolean("legacy")) amount = product.optLong("uc") * 100;
                else try { details.put("productId", draft.productId); } catch(Exception ignored) {}
            }
            return quotePrice(new OrderDetails(draft.serviceId, amount, "", details, ""), catalogue);
        } catch(ApiException error) {
            PriceInfo empty = new PriceInfo();
            empty.currency = "USDT";
            empty.reason = "ENTER_AMOUNT";
            return empty;
        }
    }

    /**
     * A USDT quote shows its payableMinor or an unavailable message. It never falls back to
     * rubMinor, and the " RUB" suffix from formatPrice is rewritten to " USDT".
     */
    public static String describePrice(PriceInfo price, boolean russian) {
        if(price == null) return russian ? "Цена уточняется" : "Baha garaşylýar";
        if("USDT".equals(price.currency)) {
            if(price.payableMinor == null) return russian ? "Оплата пока недоступна" : "Töleg wagtlaýyn elýeterli däl";
            return formatPrice(price.payableMinor, russian).replace(" RUB", " USDT");
        }
        return formatPrice(price.rubMinor, russian);
    }

    /**
     * The checks run in order, so "ENTER_AMOUNT" wins, and then any code containing "EXPIRED".
     * Every other non-empty code gets the generic message, and an empty code gives "".
     */
    public static String describeStatus(String errorCode, boolean russian) {
        if("ENTER_AMOUNT".equals(errorCode))
            return russian ? "Введите сумму" : "Möçberi giriziň";
        if(errorCode.contains("EXPIRED"))
            return russian ? "Нужно обновить цену или курс доллара. Сейчас не переводите реальные деньги." : "Baha ýa-da dollar kursy täzelenmeli. Häzir hakyky pul ugratmaň.";
        if(!errorCode.isEmpty())
            return russian ? "Цена временно недоступна. Нажмите «Обновить»." : "Baha wagtlaýyn elýeterli däl. Täzelemek düwmesine basyň.";
        return "";
    }

    public static String formatPricing(JSONObject pricing, boolean russian) {
        if(pricing != null && pricing.has("usdtUc")) {
            // The USDT quote in "usdtUc" takes priority over the rub amount whenever the key is
            // present.
            JSONObject usdt = optObjectOrEmpty(pricing, "usdtUc");
            Long paid = optLongExact(usdt, "payableMinor");
            // A missing expiresAt defaults to 0 here, and the current time is always at least 0,
            // so a USDT quote without an expiry is shown as not payable.
            long expires = usdt.optLong("expiresAt", 0L);
            // An USDT quote with a reason or past its expiry is not payable.
            if(!getStringOrEmpty(usdt, "reason").isEmpty() || System.currentTimeMillis() >= expires) paid = null;
            return formatPrice(paid, russian).replace(" RUB", " USDT");
        }
        Long amount = null;
        if(pricing != null) {
            long expires = pricing.optLong("expiresAt", 0L);
            // In the rub branch the rule is reversed: an expiry of 0 or below, or a missing one,
            // means the quote never expires. For example, expiresAt 0 shows the amount, while a
            // past positive time shows formatPrice(null).
            if(expires <= 0L || System.currentTimeMillis() < expires) amount = optLongExact(pricing, "rubMinor");
        }
        return formatPrice(amount, russian);
    }

    /**
     * Keeps catalogue products whose "region" equals the given region exactly, in catalogue order.
     * A null catalogue gives an empty array.
     */
    public static JSONArray getRegionProducts(JSONObject catalogue, String region) {
        JSONArray products = new JSONArray();
        if(catalogue == null) return products;
        JSONArray source = arrayOrEmpty(catalogue, "products");
        int i;
        for(i = 0; i < source.length(); i++) {
            JSONObject product = source.optJSONObject(i);
            if(product != null && region.equals(getStringOrEmpty(product, "region"))) products.put(product);
        }
        // A connected catalogue with no product for the region returns the empty list. It never
        // falls back to the manual list.
        if(products.length() > 0 || catalogue.optBoolean("catalogueConnected")) return products;
        // Without a connected catalogue, fall back to the manual UC list of the region.
        JSONArray fallback = arrayOrEmpty(optObjectOrEmpty(catalogue, "pubg"), region);
        for(i = 0; i < fallback.length(); i++) {
            JSONObject item = fallback.optJSONObject(i);
            if(item == null) continue;
            JSONObject product = copyJson(item);
            try {
                // Each manual entry gets a synthetic id built from region and uc, such as
                // "manual:<region>:60" with name "60 UC". It is marked legacy, so orders and
                // quotes price it as uc × 100.
                product.put("id", "manual:" + region + ":" + item.optLong("uc"));
                product.put("name", item.optLong("uc") + " UC");
                product.put("group", "uc");
                product.put("legacy", true);
                product.put("region", region);
            } catch(Exception ignored) {}
            products.put(product);
        }
        return products;
    }

    /*
     * Builds the screens of an order flow and prices orders. buildProductCatalog assembles a dialog
     * from the app state's pricing JSON: region chips, category filter chips and a grid of product
     * cards. buildReceiptPanel shows an exported receipt image, loaded on a background executor, with
     * share and save actions. quotePrice turns an order's type, amount and options into a PriceInfo by
     * looking up the bootstrap JSON and converting minor-unit amounts with BigDecimal. It sets a
     * reason code whenever no payable amount can be given. The UI builders read AppState and
     * ViewFactory from the passed MainActivity and return the dialog root for the caller to attach.
     */
    /**
     * Returns the dialog root. A signed-out user gets only a login form. Otherwise the builder
     * adds, in order, region chips, category chips, the product grid, an optional error box and a
     * refresh footer button.
     */
    public static LinearLayout buildProductCatalog(MainActivity activity) {
        ViewFactory uiFactory = activity.uiFactory;
        AppState viewModel = activity.viewModel;
        DialogLayout dialogLayout = new DialogLayout(uiFactory, "PUBG Mobile", activity.localize("Önümi saýlaň", "Выберите товар"), true);
        LinearLayout dialogRoot = (LinearLayout) dialogLayout.root;
        LinearLayout dialogScrollContent = (LinearLayout) dialogLayout.content;
        // The early return means no catalog content is built for a signed-out user.
        if (!viewModel.isSignedIn()) {
            buildLoginView(activity, dialogScrollContent, new ScreenState("pubg", 3));
            return dialogRoot;
        }
        // The chip matching the order form's current region is preselected, and the
        // TextInputConsumer is handed the choice.
        addChoiceChips(activity, dialogScrollContent, new String[]{"global", "cis"}, new String[]{"Global", "CIS"}, viewModel.orderForm.region, new TextInputConsumer(2, viewModel));
        HorizontalScrollView filterScrollView = new HorizontalScrollView(activity);
        filterScrollView.setHorizontalScrollBarEnabled(false);
        ChipGroup filterContainer = new ChipGroup(activity);
        filterContainer.setSingleLine(true);
        String[] categories = {"all", "uc", "prime", "passes", "crates", "other"};
        // Each chip's checked state, text colour and background all follow whether its category
        // equals orderFilter, so only the chip of the active filter is highlighted. If the filter
        // matches none of these six, no chip is.
        for (String category : categories) {
            Chip chip = new Chip(activity, null);
            chip.setText(getCategoryLabel(category, viewModel.isRussian()));
            chip.setCheckable(true);
            chip.setChecked(category.equals(viewModel.orderFilter));
            chip.setTextColor(category.equals(viewModel.orderFilter) ? ViewFactory.colorAccent : ViewFactory.colorTextPrimary);
            chip.setChipBackgroundColor(ColorStateList.valueOf(category.equals(viewModel.orderFilter) ? ViewFactory.colorSurfaceAlt : ViewFactory.colorBackground));
            chip.setOnClickListener(new ClickAction(1, viewModel, category));
            filterContainer.addView(chip);
        }
        filterScrollView.addView(filterContainer);
        dialogScrollContent.addView(filterScrollView, uiFactory.marginParams(3, 12));
        String region = viewModel.orderForm.region;
        JSONArray regionProducts = getRegionProducts(viewModel.pricingData, region);
        ArrayList<JSONObject> filteredProducts = new ArrayList<>();
        // The filter "all" keeps every product, and any other filter keeps products whose "group"
        // equals it exactly. Null entries in the array are skipped.
        for (int i = 0; i < regionProducts.length(); i++) {
            JSONObject product = regionProducts.optJSONObject(i);
            if (product != null && ("all".equals(viewModel.orderFilter) || viewModel.orderFilter.equals(getStringOrEmpty(product, "group")))) {
                filteredProducts.add(product);
            }
        }
        JSONObject pricingData = viewModel.pricingData;
        HashSet<String> inFlight = viewModel.inFlight;
        // The loading indicator shows while pricing is absent or a "pricing" request is in flight.
        // The empty message below is suppressed while in flight, so a running refresh does not
        // read as an empty catalog.
        if (pricingData == null || inFlight.contains("pricing")) {
            uiFactory.addLoadingIndicator(dialogScrollContent);
        }
        if (filteredProducts.isEmpty() && !inFlight.contains("pricing")) {
            uiFactory.addEmptyMessage(dialogScrollContent, activity.localize("Bu sebit we bölüm üçin önümler häzir elýeterli däl. Katalogy täzeläp görüň.", "В этом разделе пока нет товаров для выбранного региона. Попробуйте обновить каталог."));
        }
        // A font scale above 1.25 switches the grid to one card per row.
        boolean useSingleColumn = activity.getResources().getConfiguration().fontScale > 1.25f;
        LinearLayout currentRow = null;
        for (int i = 0; i < filteredProducts.size(); i++) {
            JSONObject product = filteredProducts.get(i);
            // In two-column mode even indexes open a new row. With three products, for example,
            // rows are [0,1] and [2].
            if (useSingleColumn || i % 2 == 0) {
                currentRow = uiFactory.horizontalRow();
                currentRow.setGravity(Gravity.TOP);
                dialogScrollContent.addView(currentRow, ViewFactory.matchWidthParams());
            }
            MaterialCardView productCard = uiFactory.createCard();
            LinearLayout.LayoutParams cardLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            // In a two-column row the left card gets a right margin and the right card a left
            // margin, each 5dp, giving a 10dp gutter. Single-column cards get no side margins.
            int leftMargin = (!useSingleColumn && i % 2 != 0) ? uiFactory.dp(5.0f) : 0;
            int topMargin = uiFactory.dp(5.0f);
            int rightMargin = (!useSingleColumn && i % 2 != 1) ? uiFactory.dp(5.0f) : 0;
            int bottomMargin = uiFactory.dp(5.0f);
            cardLayoutParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
            productCard.setLayoutParams(cardLayoutParams);
            LinearLayout cardContent = uiFactory.cardContent(productCard, 13);
            View imageView = activity.appRegistry.createProductImage(product);
            cardContent.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, uiFactory.dp(107.0f)));
            uiFactory.addSpace(cardContent, 9);
            String categoryLabel = getCategoryLabel(getStringOrEmpty(product, "group"), viewModel.isRussian());
            cardContent.addView(uiFactory.coloredText(categoryLabel, 10.0f, ViewFactory.colorTextSecondary));
            uiFactory.addSpace(cardContent, 6);
            TextView description = uiFactory.titleText(getStringOrEmpty(product, "name"), 14.0f);
            description.setMinLines(2);
            cardContent.addView(description);
            uiFactory.addSpace(cardContent, 10);
            String priceText = formatPrice(product, viewModel.isRussian());
            cardContent.addView(uiFactory.coloredText(priceText, 15.0f, ViewFactory.colorAccent));
            productCard.setClickable(true);
            productCard.setOnClickListener(new ProductClickListener(viewModel, product, 1));
            currentRow.addView(productCard);
            // When the count is odd, a weighted empty view fills the second slot of the last row.
            // This keeps the lone card at half width instead of stretching across the row.
            if (!useSingleColumn && i == filteredProducts.size() - 1 && i % 2 == 0) {
                View spacer = new View(activity);
                currentRow.addView(spacer, new LinearLayout.LayoutParams(0, 1, 1.0f));
            }
        }
        if (!viewModel.errorFor().isEmpty()) {
            uiFactory.addErrorBox(dialogScrollContent, getErrorMessage(viewModel.errorFor(), viewModel.isRussian()));
        }
        dialogLayout.addFooterButton(uiFactory.createButton(activity.localize("Katalogy täzelemek", "Обновить каталог"), View.generateViewId(), false, new ActionRunnable(viewModel, 19)));
        return dialogRoot;
    }

    /**
     * "ITEM" always yields a fixed one-package label, and "GB" with quantity 25 is shown as "250
     * MB". Any other pair is formatAmount(quantity) plus a space and the id, so (5, "GB") gives
     * formatAmount(5) followed by " GB".
     */
    public static String formatQuantity(long quantity, String serviceItemId, boolean russian) {
        if ("ITEM".equals(serviceItemId)) return russian ? "1 пакет" : "1 paket";
        if ("GB".equals(serviceItemId) && quantity == 25L) return "250 MB";
        return formatAmount(quantity) + " " + serviceItemId;
    }

    public static void addExpandableRow(MainActivity activity, LinearLayout container, String title, String content) {
        ViewFactory uiFactory = activity.uiFactory;
        MaterialCardView card = uiFactory.createCard();
        LinearLayout cardLayout = uiFactory.cardContent(card, 18);
        cardLayout.addView(uiFactory.titleText(title, 15.0f));
        TextView contentView = uiFactory.coloredText(content, 14.0f, ViewFactory.colorTextSecondary);
        // The body starts hidden. The card's click listener receives this view, so tapping the
        // card is what reveals it.
        contentView.setVisibility(View.GONE);
        ViewGroup.MarginLayoutParams contentParams = ViewFactory.matchWidthParams();
        contentParams.setMargins(0, uiFactory.dp(12.0f), 0, 0);
        cardLayout.addView(contentView, contentParams);
        card.setClickable(true);
        card.setOnClickListener(new VisibilityToggleListener(3, contentView));
        container.addView(card);
    }

    // Resolves the order's price from the bootstrap catalog; the quote is always in USDT.
    public static PriceInfo quotePrice(OrderDetails details, JSONObject bootstrap) {
        PriceInfo result = new PriceInfo();
        result.currency = "USDT";
        JSONObject pricingSnapshot = null;
        // A "pubg" order is priced from its options. Every other type starts from details.amount.
        if ("pubg".equals(details.service)) {
            JSONObject pubgSupply = details.details;
            String productId = getStringOrEmpty(pubgSupply, "productId");
            String region = getStringOrEmpty(pubgSupply, "region");
            JSONObject matchedProduct = null;
            // With a productId the product is looked up by id. Otherwise it is matched when its
            // "uc" times 100 equals the amount, so uc 60 matches amount 6000. The loop has no
            // break, so the last match wins.
            if (!productId.isEmpty()) {
                matchedProduct = findJsonObjectById(getRegionProducts(bootstrap, region), productId);
            } else {
                JSONObject pubgCatalog = optObjectOrEmpty(bootstrap, "pubg");
                JSONArray regionProducts = arrayOrEmpty(pubgCatalog, region);
                for (int i = 0; i < regionProducts.length(); i++) {
                    JSONObject product = regionProducts.optJSONObject(i);
                    if (product != null && product.optLong("uc") * 100L == details.amount) {
                        matchedProduct = product;
                    }
                }
            }
            if (matchedProduct == null) {
                result.reason = "PACKAGE_UNAVAILABLE";
                return result;
            }
            result.rubMinor = optLongExact(matchedProduct, "rubMinor");
            result.reason = getStringOrEmpty(matchedProduct, "reason");
            result.expiresAt = matchedProduct.optLong("expiresAt", 0L);
            // A "usdtUc" snapshot overrides the product's reason and expiry. rubMinor is cleared,
            // so the payable amount later comes from the snapshot's own payableMinor.
            if ("USDT".equals(result.currency) && matchedProduct.has("usdtUc")) {
                pricingSnapshot = optObjectOrEmpty(matchedProduct, "usdtUc");
                result.rubMinor = null;
                result.reason = getStringOrEmpty(pricingSnapshot, "reason");
                result.expiresAt = pricingSnapshot.optLong("expiresAt", 0L);
            }
            // An expiresAt of 0 means no expiry. Once the current time reaches it, the price is
            // dropped and PRICE_EXPIRED is set, which also blocks the USDT step below because
            // reason is no longer empty.
            if (result.expiresAt > 0L && System.currentTimeMillis() >= result.expiresAt) {
                result.rubMinor = null;
                result.reason = "PRICE_EXPIRED";
            }
            if (pricingSnapshot == null) {
                JSONObject fxData = optObjectOrEmpty(bootstrap, "fx");
                getStringOrEmpty(fxData, "value");
                fxData.optLong("observedAt");
            }
        } else {
            result.tmtMinor = details.amount;
            // For "gb" the amount is not a price. It selects the entry whose amountMinor equals
            // it, and tmtMinor stays null when none match.
            if ("gb".equals(details.service)) {
                result.tmtMinor = null;
                JSONArray gbProducts = arrayOrEmpty(bootstrap, "gb");
                for (int i = 0; i < gbProducts.length(); i++) {
                    JSONObject gbProduct = gbProducts.optJSONObject(i);
                    if (gbProduct != null && gbProduct.optLong("amountMinor") == details.amount) {
                        result.tmtMinor = optLongExact(gbProduct, "tmtMinor");
                    }
                }
            }
            // A null, zero or negative tmtMinor means no sellable package.
            if (result.tmtMinor != null && result.tmtMinor > 0) {
                if ("phone".equals(details.service)) {
                    // Phone pricing needs a "tmcell" block with version 1 in the bootstrap.
                    // Without it the quote fails with CATALOG_UNAVAILABLE.
                    boolean tmcellAvailable = bootstrap != null && optObjectOrEmpty(bootstrap, "tmcell").optInt("version") == 1;
                    if (tmcellAvailable) {
                        long tmtMinor = result.tmtMinor;
                        String provider = details.details.optString("topupMethod", "terminal");
                        // For example, tmtMinor 190 with the default "terminal" method gives
                        // 190*1000/190 = 1000. With "0804" it gives 190*1000/200 = 950, rounded
                        // half-up.
                        BigDecimal denominator = BigDecimal.valueOf("0804".equals(provider) ? 200L : 190L);
                        // longValueExact throws ArithmeticException if the rounded value does not
                        // fit in a long. That exception is not caught inside this method.
                        result.rubMinor = BigDecimal.valueOf(tmtMinor).multiply(BigDecimal.valueOf(1000L)).divide(denominator, 0, RoundingMode.HALF_UP).longValueExact();
                    } else {
                        result.reason = "CATALOG_UNAVAILABLE";
                    }
                } else {
                    // For other types, tmtMinor 180 gives 180*100/18 = 1000, rounded half-up.
                    BigDecimal numerator = BigDecimal.valueOf(result.tmtMinor).multiply(BigDecimal.valueOf(100L));
                    result.rubMinor = numerator.divide(BigDecimal.valueOf(18L), 0, RoundingMode.HALF_UP).longValueExact();
                }
            } else {
                result.reason = "PACKAGE_UNAVAILABLE";
            }
        }
        if ("RUB".equals(result.currency)) result.payableMinor = result.rubMinor;
        // Conversion happens only when there is a snapshot or a rubMinor and no reason has been
        // set.
        if ("USDT".equals(result.currency) && (pricingSnapshot != null || result.rubMinor != null) && result.reason.isEmpty()) {
            JSONObject paymentData = optObjectOrEmpty(bootstrap, "payment");
            result.usdtRate = getStringOrEmpty(paymentData, "usdtRub");
            result.revision = getStringOrEmpty(paymentData, "revision");
            // Payment must be enabled and carry a non-empty usdtRub rate, otherwise the quote
            // reports USDT_NOT_ENABLED.
            if (paymentData.optBoolean("enabled") && !result.usdtRate.isEmpty()) {
                try {
                    // Without a snapshot, rubMinor is divided by the rate and rounded up, so 1000
                    // at "95" gives 10.53, then 11. A non-numeric or zero rate throws, and the
                    // catch turns that into USDT_NOT_ENABLED with no payable amount.
                    result.payableMinor = (pricingSnapshot != null ? optLongExact(pricingSnapshot, "payableMinor").longValue() : BigDecimal.valueOf(result.rubMinor).divide(new BigDecimal(result.usdtRate), 0, RoundingMode.CEILING).longValueExact());
                } catch (Exception e) {
                    result.reason = "USDT_NOT_ENABLED";
                    result.payableMinor = null;
                }
            } else {
                result.reason = "USDT_NOT_ENABLED";
            }
        }
        return result;
    }

    /**
     * Returns a dialog showing the exported receipt image with share, open-elsewhere and save
     * actions. It shows only an error box when no receipt file exists.
     */
    public static LinearLayout buildReceiptPanel(MainActivity activity) {
        ViewFactory uiFactory = activity.uiFactory;
        AppState viewModel = activity.viewModel;
        DialogLayout dialogLayout = new DialogLayout(uiFactory, activity.localize("Ýerine ýetiriş çeki", "Чек выполнения"), activity.localize("Ulaltmak üçin iki barmak bilen açyň", "Масштабируйте двумя пальцами"), true);
        File receiptFile = viewModel.exportFile;
        LinearLayout dialogRoot = (LinearLayout) dialogLayout.root;
        LinearLayout dialogScrollContent = (LinearLayout) dialogLayout.content;
        // A null path or one that is not a regular file yields RECEIPT_NOT_FOUND and no image
        // area.
        if (receiptFile == null || !receiptFile.isFile()) {
            uiFactory.addErrorBox(dialogScrollContent, getErrorMessage("RECEIPT_NOT_FOUND", viewModel.isRussian()));
            return dialogRoot;
        }
        File exportedFile = viewModel.exportFile;
        FrameLayout imageContainer = new FrameLayout(activity);
        imageContainer.setBackground(uiFactory.roundedBackground(ViewFactory.colorSurface, 20));
        // The container has a fixed height of 480dp. The status text is stacked over the zoomable
        // image in the same FrameLayout, and the loader is given both views.
        dialogScrollContent.addView(imageContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, uiFactory.dp(480.0f)));
        ZoomImageView imageView = new ZoomImageView(activity);
        imageView.setContentDescription(activity.localize("Sargydyň çeki", "Чек заказа"));
        imageContainer.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView statusView = uiFactory.coloredText(activity.localize("Çek açylýar…", "Открываем чек…"), 14.0f, ViewFactory.colorTextSecondary);
        statusView.setGravity(Gravity.CENTER);
        imageContainer.addView(statusView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LinearLayout shareRow = uiFactory.horizontalRow();
        dialogScrollContent.addView(shareRow, uiFactory.marginParams(7, 7));
        // renderToken is incremented before use. Its new value and the current pendingScroll are
        // handed to the loader along with the views and the share row it may fill.
        int buttonId = ++activity.renderToken;
        int currentToken = activity.pendingScroll;
        BitmapLoaderTask imageLoader = new BitmapLoaderTask(viewModel, exportedFile, currentToken, activity, buttonId, statusView, imageView, uiFactory, shareRow);
        // Decoding runs on the app state's executor, so the dialog returns before the image is
        // ready.
        viewModel.executor.execute(imageLoader);
        dialogScrollContent.addView(uiFactory.button(activity.localize("Paýlaşmak", "Поделиться"), View.generateViewId(), false, new ContactClickListener(activity, 4)));
        dialogScrollContent.addView(uiFactory.button(activity.localize("Başga programmada açmak", "Открыть в другом приложении"), View.generateViewId(), false, new ContactClickListener(activity, 5)));
        // Saving is the footer action and the only button here created with the flag set to true.
        // Share and open-elsewhere stay in the scrolling content.
        dialogLayout.addFooterButton(uiFactory.button(activity.localize("Çeki telefonda saklamak", "Сохранить чек на телефоне"), View.generateViewId(), true, new ContactClickListener(activity, 6)));
        return dialogRoot;
    }

    /*
     * Builds and refreshes the chat, order form, about and login screens of the main activity from its
     * shared view model, and checks the amounts, files and identifiers those screens use. The activity
     * and its AppState hold all the state: each update method reads the model and pushes text,
     * visibility and enabled flags into views that must already exist, returning early when a needed
     * view is missing. addAmountCard tags its views with ids, and updateAmountViews, reached through
     * bindFormViews, later finds and refreshes them by those ids. parseAmountCents turns typed text
     * into whole cents, and updateTotalView uses it but treats bad input as no amount.
     */
    /**
     * Copies the model's messages into the chat adapter and syncs the buttons, input text,
     * subtitle and error line, keeping the scroll position stable.
     */
    public static void updateChatScreen(MainActivity activity) {
        AppState s = activity.viewModel;
        RecyclerView list = activity.recyclerView;
        // Nothing is built yet if any of these views is missing, so the whole refresh is skipped.
        if (list == null || activity.messageAdapter == null || activity.searchField == null) return;
        androidx.recyclerview.widget.LinearLayoutManager manager = (LinearLayoutManager) activity.recyclerView.getLayoutManager();
        // canScrollVertically(1) is false only when the list already sits at its bottom edge; that
        // case later scrolls to the newest message.
        boolean keptBottom = activity.recyclerView.canScrollVertically(1);
        // The old count and first-item position, offset and seq must be read before the adapter's
        // items are cleared below, because afterwards they describe the new list.
        int oldCount = activity.messageAdapter.messages.size();
        int firstPos = manager == null ? 0 : manager.findFirstVisibleItemPosition();
        View firstView = manager == null ? null : manager.findViewByPosition(firstPos);
        int firstOffset = firstView == null ? 0 : firstView.getTop();
        long firstSeq = oldCount > 0 ? activity.messageAdapter.getItemId(0) : -1L;
        activity.messageAdapter.messages.clear();
        activity.messageAdapter.messages.addAll(s.messages);
        activity.messageAdapter.notifyDataSetChanged();
        activity.rightButton.setVisibility(s.hasMoreMessages ? View.VISIBLE : View.GONE);
        // The send-related button is disabled while a request keyed "chat:" plus the current chat
        // target is in flight, so it can't be sent twice.
        activity.rightButton.setEnabled(!s.inFlight.contains("chat:" + s.chatTarget));
        // The input is rewritten only when it differs from the model, so ordinary typing is left
        // alone; after a rewrite the cursor moves to the end.
        if (!activity.searchField.getText().toString().equals(s.chatState)) {
            activity.searchField.setText(s.chatState);
            activity.searchField.setSelection(activity.searchField.length());
        }
        // Sending needs non-blank text or an attached media file, and also canSend();
        // whitespace-only text with no file keeps the button off.
        activity.leftButton.setEnabled((!s.chatState.trim().isEmpty() || s.mediaFile != null) && s.canSend());
        activity.topButton.setEnabled(s.canSend());
        activity.bottomButton.setEnabled(s.canSend());
        activity.bottomButton.setVisibility(s.mediaFile != null ? View.VISIBLE : View.GONE);
        // The subtitle checks in order: a file being prepared, then a message being sent, then an
        // attached file. For a 3145728-byte file the size reads " · 3.0 MB"; Locale.ROOT keeps the
        // decimal point a dot in every language.
        activity.subtitleView.setText(s.inFlight.contains("pick-media")
                ? activity.localize("Faýl taýýarlanýar…", "Подготавливаем файл…")
                : s.inFlight.contains("send-message")
                ? activity.localize("Iberilýär…", "Отправляем…")
                : s.mediaFile == null ? ""
                : activity.localize("Saýlandy: ", "Выбрано: ") + (s.uploadKey.startsWith("image/") ? activity.localize("surat", "фото") : activity.localize("wideo", "видео")) + String.format(Locale.ROOT, " · %.1f MB", s.mediaFile.length() / 1048576.0));
        String chatError = s.errorFor();
        activity.titleView.setText(chatError.isEmpty() ? "" : getErrorMessage(chatError, s.isRussian()));
        activity.titleView.setVisibility(chatError.isEmpty() ? View.GONE : View.VISIBLE);
        int targetIndex = -1;
        // Looks for the message whose seq equals the seq read from the old first item; it stays -1
        // when the list was empty or that message is gone.
        for (int i = 0; i < s.messages.size(); i++) if (((JSONObject) s.messages.get(i)).optLong("seq") == firstSeq) { targetIndex = i; break; }
        // A match at index 0 means nothing was inserted above, so no anchor is set; the else
        // branch then scrolls to the end only if the list had been at the bottom.
        if (manager != null && oldCount > 0 && targetIndex > 0) {
            // Keep the message that was on top in place after older messages were inserted above it
            manager.scrollToPositionWithOffset(Math.max(0, firstPos) + targetIndex, firstOffset);
        } else if (!keptBottom && !s.messages.isEmpty()) {
            activity.recyclerView.scrollToPosition(s.messages.size() - 1);
        }
    }

    /**
     * Builds the about dialog: logo, app title, three localized paragraphs, an email row that
     * opens contacts, and a button that opens the contact chat.
     */
    public static android.widget.LinearLayout buildAboutView(MainActivity activity) {
        DialogLayout layout = new DialogLayout(activity.uiFactory, activity.localize("Biz barada", "О сервисе"), "", true);
        android.widget.LinearLayout root = (android.widget.LinearLayout) layout.content;
        activity.uiFactory.addSpace(root, 20);
        android.widget.ImageView logo = activity.appRegistry.createLogo();
        android.widget.LinearLayout.LayoutParams logoP = new android.widget.LinearLayout.LayoutParams(activity.uiFactory.dp(96), activity.uiFactory.dp(96));
        logoP.gravity = android.view.Gravity.CENTER_HORIZONTAL;
        root.addView(logo, logoP);
        activity.uiFactory.addSpace(root, 25);
        root.addView(activity.uiFactory.title("DemoWallet", 27));
        activity.uiFactory.addParagraph(root, activity.localize(
                "Telefon, internet, TV we oýun hyzmatlaryny bir ýerde ulanmak üçin hyzmat.",
                "Телефон, интернет, ТВ и игровые услуги в одном приложении."));
        activity.uiFactory.addParagraph(root, activity.localize(
                "Sargytlaryň ýagdaýy, goldaw bilen ýazgylar we ýerine ýetiriş çekleri şahsy hasabyňyzda saklanýar. Işlemek üçin internet gerek.",
                "Статусы заявок, переписка с поддержкой и чеки выполнения доступны в вашем аккаунте. Для работы нужен интернет."));
        activity.uiFactory.addParagraph(root, activity.localize(
                "USDT tölegi blokçeýnde barlanýar. Sargytlar we ýerine ýetiriş çekleri hasabyňyzda saklanýar.",
                "Оплата USDT проверяется в блокчейне. Заказы и чеки выполнения сохраняются в аккаунте."));
        root.addView(activity.uiFactory.infoRow("support@company.example",
                activity.localize("Elektron poçta", "Электронная почта"), 2131165333, new ContactClickListener(activity, 2)));
        root.addView(activity.uiFactory.createButton(activity.localize("Bize ýazmak", "Написать нам"), 2131231208, true, () -> activity.viewModel.showChat("support")));
        return (android.widget.LinearLayout) layout.root;
    }

    /**
     * Refreshes the order form under root: the error line, the amount card, the total, the
     * player-id hint for the "pubg" service, and the next button.
     */
    public static void bindFormViews(MainActivity activity, ViewGroup root) {
        AppState s = activity.viewModel;
        TextView error = root.findViewById(R.id.formErrorText);
        if (error != null) {
            // An empty errorFor() string means no error, and the text view is then hidden rather
            // than left blank.
            error.setText(s.errorFor().isEmpty() ? "" : getErrorMessage(s.errorFor(), s.isRussian()));
            error.setVisibility(s.errorFor().isEmpty() ? View.GONE : View.VISIBLE);
        }
        updateAmountViews(activity, root);
        updateTotalView(activity);

        if ("pubg".equals(s.orderForm.serviceId)) {
            TextInputEditText field = root.findViewById(R.id.inputPubgUserId);
            if (field != null && !field.getText().toString().equals(s.orderForm.playerId)) field.setText(s.orderForm.playerId);
            TextView hint = root.findViewById(R.id.pubgNicknameStatusText);
            if (hint != null) {
                // Hint priority: a running name lookup first, then the last error, then a valid
                // quote, then the default prompt. The colour below only tells error from normal.
                hint.setText(s.quoteInFlight ? activity.localize("Oýundaky at gözlenýär…", "Ищем имя игрока…") : !s.lastError.isEmpty() ? getErrorMessage(s.lastError, s.isRussian()) : s.isQuoteValid() ? activity.localize("At tapyldy. Dogrudygyny barlaň.", "Имя найдено. Проверьте его.") : activity.localize("ID ýazanyňyzda at awtomat çykar.", "Имя появится автоматически после ввода ID."));
                hint.setTextColor(s.lastError.isEmpty() ? ViewFactory.colorTextSecondary : ViewFactory.colorError);
            }
            View status = root.findViewById(R.id.checkPubgNicknameButton);
            if (status != null) status.setVisibility(s.lastError.isEmpty() ? View.GONE : View.VISIBLE);
        }
        MaterialButton next = root.findViewById(R.id.continueButton);
        if (next != null) {
            // Continuing is blocked while the player name lookup runs, and the label says so.
            next.setEnabled(!s.quoteInFlight);
            next.setText(s.quoteInFlight ? activity.localize("Ady barlanýar…", "Проверяем имя…") : activity.localize("Dowam etmek", "Продолжить"));
        }
    }

    /**
     * Adds the price card to container. The ids given to the amount, status and error views let
     * updateAmountViews update them in place later. The status is hidden when its code is empty or
     * ENTER_AMOUNT, and the error paragraph starts empty.
     */
    public static void addAmountCard(MainActivity activity, android.widget.LinearLayout container, PriceInfo p) {
        MaterialCardView card = activity.uiFactory.createCard();
        card.setCardBackgroundColor(android.graphics.Color.rgb(15, 42, 46));
        card.setStrokeColor(android.graphics.Color.rgb(32, 92, 94));
        android.widget.LinearLayout body = activity.uiFactory.cardContent(card, 19);
        body.addView(activity.uiFactory.label(activity.localize("Tölemeli baha", "Стоимость к оплате"), 13, ViewFactory.colorTextSecondary));
        activity.uiFactory.addSpace(body, 8);
        TextView amount = activity.uiFactory.createTitleText("ENTER_AMOUNT".equals(p.reason) ? activity.localize("Möçberi giriziň", "Введите сумму") : describePrice(p, activity.viewModel.isRussian()), 27);
        amount.setId(R.id.dynamicAmount);
        amount.setTextColor(ViewFactory.colorAccent);
        body.addView(amount);
        View hint = activity.uiFactory.addSecondaryText(body, describeStatus(p.reason, activity.viewModel.isRussian()));
        hint.setId(R.id.dynamicStatus);
        hint.setVisibility(p.reason.isEmpty() || "ENTER_AMOUNT".equals(p.reason) ? View.GONE : View.VISIBLE);
        View error = activity.uiFactory.addParagraph(body, "");
        error.setId(R.id.dynamicError);
        container.addView(card);
    }

    /**
     * Recomputes the quote from the current form and pricing data on every call and rewrites the
     * card's texts; if the card was never added to root, nothing happens.
     */
    public static void updateAmountViews(MainActivity activity, ViewGroup root) {
        TextView amount = root.findViewById(R.id.dynamicAmount);
        if (amount == null) return;
        PriceInfo quoted = quoteOrder(activity.viewModel.orderForm, activity.viewModel.pricingData);
        amount.setText("ENTER_AMOUNT".equals(quoted.reason) ? activity.localize("Möçberi giriziň", "Введите сумму") : describePrice(quoted, activity.viewModel.isRussian()));
        TextView status = root.findViewById(R.id.dynamicStatus);
        if (status != null) {
            status.setText(describeStatus(quoted.reason, activity.viewModel.isRussian()));
            status.setVisibility(quoted.reason.isEmpty() || "ENTER_AMOUNT".equals(quoted.reason) ? View.GONE : View.VISIBLE);
        }
        TextView error = root.findViewById(R.id.dynamicError);
        if (error != null) error.setVisibility(View.GONE);
    }

    /**
     * Accepts digits with at most two decimals, with a comma taken as the point, and returns
     * cents. For example " 12,5 " becomes "12.5" and then 1250. "1.234", "-3" and "" fail the
     * pattern. Zero or anything above 10,000,000 cents (100000.00) is rejected, and so is a digit
     * string too long for a long, since longValueExact throws. Every rejection is ApiException
     * "INVALID_AMOUNT" with 400.
     */
    public static long parseAmountCents(String rawAmount) throws ApiException {
        String normalized = rawAmount == null ? "" : rawAmount.trim().replace(',', '.');
        if (!normalized.matches("\\d+(?:\\.\\d{1,2})?")) throw new ApiException("INVALID_AMOUNT", 400);
        try {
            long cents = new BigDecimal(normalized).movePointRight(2).longValueExact();
            if (cents <= 0 || cents > 10_000_000L) throw new ArithmeticException();
            return cents;
        } catch (ArithmeticException exception) {
            throw new ApiException("INVALID_AMOUNT", 400);
        }
    }

    public static void updateTotalView(MainActivity activity) {
        TextView total = activity.findViewById(R.id.transferLimitsHintText);
        if (total == null) return;
        OrderInfo form = activity.viewModel.orderForm;
        Long amount = null;
        // Unparsable or out-of-range text leaves amount null, which is passed on as no amount
        // instead of failing the refresh.
        try { amount = parseAmountCents(form.amountText); } catch (Exception ignored) { }
        String networkCode = form.topupMethod;
        form.values.size();
        total.setText(getTransferLimitMessage(amount, networkCode, activity.viewModel.isRussian()));
        // The total is shown in the warning colour only for network code "0804" when the amount is
        // at least 30_000 cents, that is 300.00.
        boolean over0804 = "0804".equals(form.topupMethod) && amount != null && amount >= 30_000;
        total.setTextColor(over0804 ? android.graphics.Color.rgb(244, 199, 103) : ViewFactory.colorTextSecondary);
    }

    /**
     * Returns a new empty JSONArray when root is null or the key is missing or not an array, so
     * callers can loop without null checks; that empty array is not put into root.
     */
    public static JSONArray arrayOrEmpty(JSONObject root, String key) {
        JSONArray value = root == null ? null : root.optJSONArray(key);
        return value == null ? new JSONArray() : value;
    }

    /**
     * Accepts at most 20 MiB, and at most 8 MiB for "image/" types, and the type found from the
     * bytes must equal mime exactly. Null bytes or mime, or a failure during detection, give
     * false.
     */
    public static boolean isValidFile(byte[] bytes, String mime) {
        try { return bytes.length <= 20 * 1024 * 1024 && (!mime.startsWith("image/") || bytes.length <= 8 * 1024 * 1024) && detectMediaType(bytes).equals(mime); }
        catch (Exception exception) { return false; }
    }

    /**
     * Appends the logo, heading, explanation and login button to the given view; the lambda calls
     * activity.viewModel.requireLogin(listener) only when the button is pressed.
     */
    public static void buildLoginView(MainActivity activity, android.widget.LinearLayout view, ScreenState listener) {
        activity.uiFactory.addSpace(view, 22);
        android.widget.ImageView logo = activity.appRegistry.createLogo();
        android.widget.LinearLayout.LayoutParams logoP = new android.widget.LinearLayout.LayoutParams(activity.uiFactory.dp(82), activity.uiFactory.dp(82));
        logoP.gravity = android.view.Gravity.CENTER_HORIZONTAL;
        view.addView(logo, logoP);
        activity.uiFactory.addSpace(view, 22);
        view.addView(activity.uiFactory.title(activity.localize("Hasabyňyza giriň", "Войдите в аккаунт"), 24));
        activity.uiFactory.addParagraph(view, activity.localize(
                "Sargytlaryňyzy we çekleriňizi görmek üçin poçta kody bilen giriň.",
                "Войдите по коду из почты, чтобы видеть свои заказы и чеки."));
        view.addView(activity.uiFactory.button(
                activity.localize("Girmek", "Войти"),
                2131230982,
                true,
                () -> activity.viewModel.requireLogin(listener)));
    }

    /**
     * Accepts only a whole hex string grouped 8-4-4-4-12 with hyphens, in either case; null,
     * braces or extra characters give false.
     */
    public static boolean isUuid(String value) {
        return value != null && value.matches("[a-fA-F0-9]{8}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{12}");
    }

    /*
     * Builds the login and services screens from the activity's shared state, and formats prices and
     * phone numbers for display. Each builder reads the activity's view model and view factory, puts
     * its content into a new DialogLayout, and returns that layout's root. Which controls appear and
     * whether they are enabled is decided from the state read at build time. The login screen shows an
     * email step or a code step depending on whether a code id is pending. Both screens show the
     * current error through getErrorMessage, and user actions are handed to small handler objects that
     * receive the activity and state.
     */
    // This part of the ErrorMessages class holds the builders for the services and login
    // screens, plus helpers for phone numbers and prices. The members it uses from the
    // rest of the class are declared elsewhere:
    //   public static String normalizePhone(String s)
    //   public static String getErrorMessage(String s, boolean z)
    //   public static String serviceTitle(String s, boolean z)
    //   public static String serviceDescription(String s, boolean z)
    /**
     * Shows the email step while pendingCodeId is empty and the code step otherwise. The three
     * inFlight flags are read once and gate the controls: the email field and code field also lock
     * for logout, the send button ignores verify-code, and the change-email button ignores logout.
     */
    public static LinearLayout buildLoginScreen(MainActivity mainActivity) {
        AppState appState = mainActivity.viewModel;
        ViewFactory viewFactory = mainActivity.uiFactory;
        DialogLayout dialogLayout = new DialogLayout(viewFactory, mainActivity.localize("Giriş", "Вход"), "", true);
        LinearLayout linearLayout = (LinearLayout) dialogLayout.content;
        viewFactory.addSpacer(linearLayout, 20);
        ImageView logoView = mainActivity.appRegistry.logoView();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(viewFactory.dp(88.0f), viewFactory.dp(88.0f));
        layoutParams.gravity = 1;
        linearLayout.addView(logoView, layoutParams);
        viewFactory.addSpacer(linearLayout, 23);
        TextView titleView = viewFactory.createTitleText(mainActivity.localize("Hoş geldiňiz", "Рады вас видеть"), 29.0f);
        titleView.setGravity(17);
        linearLayout.addView(titleView, ViewFactory.fullWidthParams());
        // The subtitle depends on the step: before a code is requested it asks for the email, and
        // afterwards it appends appState.email so the user sees where the code was sent.
        viewFactory.addSecondaryText(linearLayout, appState.pendingCodeId.isEmpty() ? mainActivity.localize("Poçtaňyzy giriziň. Girmek üçin kody şol ýere ibereris.", "Введите почту — мы отправим код для входа.") : mainActivity.localize("Kody şu salga iberdik: ", "Код отправлен на ") + appState.email).setGravity(17);
        viewFactory.addSpacer(linearLayout, 18);
        // Pre-filled from appState.email, so a rebuilt screen shows the address already held in
        // state.
        TextInputEditText emailInput = viewFactory.createTextInput(linearLayout, 2131230909, mainActivity.localize("Elektron poçta", "Электронная почта"), appState.email, "", 33, 254, new TextInputConsumer(0, appState));
        boolean sendingCode = appState.inFlight.contains("send-code");
        boolean verifyingCode = appState.inFlight.contains("verify-code");
        boolean loggingOut = appState.inFlight.contains("logout");
        // Locked once a code is pending and while any of the three requests is running.
        emailInput.setEnabled(appState.pendingCodeId.isEmpty() && !sendingCode && !verifyingCode && !loggingOut);
        emailInput.setImeOptions(6);
        if (appState.pendingCodeId.isEmpty()) {
            // localize takes the Turkmen text first and the Russian text second; the label
            // switches to a progress wording while send-code is in flight.
            String sendLabel = mainActivity.localize(sendingCode ? "Iberilýär…" : "Kod ibermek", sendingCode ? "Отправляем…" : "Отправить код");
            MaterialButton sendButton = viewFactory.createButton(sendLabel, 2131231159, true, new ActionClickListener(mainActivity, appState, 2));
            sendButton.setEnabled((sendingCode || loggingOut) ? false : true);
            linearLayout.addView(sendButton);
            // The done key on the keyboard gets its own listener, built with the sending and
            // logout flags captured at build time.
            emailInput.setOnEditorActionListener(new ImeDoneListener(sendingCode, loggingOut, mainActivity, appState));
        } else {
            // Code step: a centred six-digit field with wide letter spacing.
            TextInputEditText codeInput = viewFactory.createTextInput(linearLayout, 2131230850, mainActivity.localize("6 sanly kod", "Код из письма — 6 цифр"), "", "", 2, 6, new NoOpStringConsumer());
            codeInput.setTextSize(25.0f);
            codeInput.setLetterSpacing(0.18f);
            codeInput.setGravity(17);
            // The LengthFilter caps the field at six characters, so anything typed or pasted
            // beyond that is cut off.
            codeInput.setFilters(new InputFilter[]{new OtpInputFilter(), new InputFilter.LengthFilter(6)});
            codeInput.setEnabled((verifyingCode || loggingOut) ? false : true);
            codeInput.setImeOptions(6);
            // TaskRunnable receives the code field itself, so it reads the entered digits when
            // it is clicked rather than at build time.
            MaterialButton loginButton = viewFactory.createButton(mainActivity.localize(verifyingCode ? "Barlanýar…" : "Girmek", verifyingCode ? "Проверяем…" : "Войти"), 2131231270, true, new TaskRunnable(mainActivity, appState, codeInput, 0));
            loginButton.setEnabled((verifyingCode || loggingOut) ? false : true);
            linearLayout.addView(loginButton);
            codeInput.setOnEditorActionListener(new SendActionListener(verifyingCode, loggingOut, mainActivity, appState, codeInput));
            MaterialButton resendButton = viewFactory.createButton(mainActivity.localize("Kody täzeden ibermek", "Отправить повторно"), View.generateViewId(), false, new ActionRunnable(appState, 3));
            linearLayout.addView(resendButton);
            ResendButtonUpdater resendUpdater = new ResendButtonUpdater(appState, resendButton, mainActivity);
            // The updater is handed to an attach-state listener on the button rather than started
            // here, so its work is driven by the button being attached to or detached from the
            // window.
            resendButton.addOnAttachStateChangeListener(new AttachStateListener(resendUpdater, resendButton));
            MaterialButton changeEmailButton = viewFactory.createButton(mainActivity.localize("Poçtany üýtgetmek", "Изменить почту"), View.generateViewId(), false, new ActionRunnable(appState, 4));
            // Changing the email is blocked while a code is being sent or verified, but not during
            // logout.
            changeEmailButton.setEnabled((verifyingCode || sendingCode) ? false : true);
            linearLayout.addView(changeEmailButton);
        }
        // On this screen the error view is added only when there is an error. The services screen
        // always adds it and toggles visibility instead.
        if (!appState.errorFor().isEmpty()) {
            viewFactory.addErrorText(linearLayout, ErrorMessages.getErrorMessage(appState.errorFor(), appState.isRussian()));
        }
        viewFactory.addSpacer(linearLayout, 12);
        viewFactory.addSecondaryText(linearLayout, mainActivity.localize("Poçtaňyzyň paroly gerek däl. Ilkinji girişde hasabyňyz awtomat döredilýär.", "Пароль от почты не нужен. При первом входе аккаунт создаётся автоматически."));
        linearLayout.addView(viewFactory.createActionCard(mainActivity.localize("Maglumatlar barada", "Конфиденциальность"), "", 2131165338, new ContactClickListener(mainActivity, 0)));
        return (LinearLayout) dialogLayout.root;
    }

    /**
     * Builds a header with the logo, a title row, and one clickable card per entry in services,
     * followed by a chat card and an error line.
     */
    public static LinearLayout buildServicesScreen(MainActivity mainActivity) {
        AppState appState = mainActivity.viewModel;
        ViewFactory viewFactory = mainActivity.uiFactory;
        int i;
        DialogLayout dialogLayout = new DialogLayout(viewFactory, "", "", false);
        LinearLayout linearLayout = (LinearLayout) dialogLayout.content;
        viewFactory.addSpacer(linearLayout, 16);
        LinearLayout headerLayout = viewFactory.createHorizontalLayout();
        ImageView logoView = mainActivity.appRegistry.logoView();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(viewFactory.dp(53.0f), viewFactory.dp(53.0f));
        layoutParams.setMargins(0, 0, viewFactory.dp(12.0f), 0);
        headerLayout.addView(logoView, layoutParams);
        LinearLayout brandLayout = viewFactory.createVerticalLayout();
        brandLayout.addView(viewFactory.createTitleText("DemoPay", 19.0f));
        viewFactory.addSpacer(brandLayout, 4);
        brandLayout.addView(viewFactory.createTextView(mainActivity.localize("Ýakynlaryňyz üçin", "Для ваших близких"), 12.0f, ViewFactory.colorTextSecondary));
        // Width 0 with weight 1 lets the brand column take all the space left between the logo and
        // the account button.
        headerLayout.addView(brandLayout, new LinearLayout.LayoutParams(0, -2, 1.0f));
        headerLayout.addView(viewFactory.createIconButton(2131165356, mainActivity.localize("Hasabym", "Мой аккаунт"), new ActionRunnable(appState, 2)), new LinearLayout.LayoutParams(viewFactory.dp(46.0f), viewFactory.dp(46.0f)));
        linearLayout.addView(headerLayout, ViewFactory.fullWidthParams());
        viewFactory.addSpacer(linearLayout, 27);
        LinearLayout titleRow = viewFactory.createHorizontalLayout();
        TextView titleView = viewFactory.createTitleText(mainActivity.localize("Hyzmatlar", "Услуги"), 29.0f);
        titleView.setId(2131231140);
        titleRow.addView(titleView, new LinearLayout.LayoutParams(0, -2, 1.0f));
        // A missing testMode key counts as false, so the tag beside the title appears only when
        // the config sets it true.
        if (appState.testConfig.optBoolean("testMode", false)) {
            titleRow.addView(viewFactory.createTag(mainActivity.localize("Synag", "Тест"), ViewFactory.colorAccent));
        }
        linearLayout.addView(titleRow, ViewFactory.fullWidthParams());
        viewFactory.addSecondaryText(linearLayout, mainActivity.localize("Gerekli hyzmatyňyzy saýlaň", "Выберите нужную услугу"));
        viewFactory.addSpacer(linearLayout, 6);
        String[] serviceList = services;
        int length = serviceList.length;
        int index = 0;
        while (index < length) {
            String str = serviceList[index];
            MaterialCardView serviceCard = viewFactory.createCard();
            // The switch only chooses the card's view id; the default branch covers pubg, the one
            // listed service without its own case.
            switch (str) {
                case "landline":
                    i = 2131231165;
                    break;
                case "telecom":
                    i = 2131231168;
                    break;
                case "gb":
                    i = 2131231164;
                    break;
                case "alem":
                    i = 2131231161;
                    break;
                case "astu":
                    i = 2131231162;
                    break;
                case "film":
                    i = 2131231163;
                    break;
                case "phone":
                    i = 2131231166;
                    break;
                default:
                    i = 2131231167;
                    break;
            }
            serviceCard.setId(i);
            LinearLayout rowLayout = viewFactory.createHorizontalLayout();
            rowLayout.setPadding(viewFactory.dp(14.0f), viewFactory.dp(14.0f), viewFactory.dp(14.0f), viewFactory.dp(14.0f));
            FrameLayout frameLayout = new FrameLayout(mainActivity);
            // Telecom and GB get a dark tile with an accent-tinted icon
            boolean z = "telecom".equals(str) || "gb".equals(str);
            // Tile background: dark for telecom and gb, colorSurfaceAlt for film, and a light tint
            // for every other service, with 16 passed to roundedBackground for the corners.
            frameLayout.setBackground(viewFactory.roundedBackground(z ? Color.rgb(20, 53, 57) : "film".equals(str) ? ViewFactory.colorSurfaceAlt : Color.rgb(233, 244, 245), 16));
            ImageView serviceIcon = mainActivity.appRegistry.serviceIcon(str);
            if (z) {
                serviceIcon.setColorFilter(ViewFactory.colorAccent);
            }
            // The -1, -1 params make the icon fill the whole tile, whose size is set by the 54 dp
            // params below.
            frameLayout.addView(serviceIcon, new FrameLayout.LayoutParams(-1, -1));
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(viewFactory.dp(54.0f), viewFactory.dp(54.0f));
            layoutParams2.setMargins(0, 0, viewFactory.dp(15.0f), 0);
            rowLayout.addView(frameLayout, layoutParams2);
            LinearLayout textLayout = viewFactory.createVerticalLayout();
            textLayout.addView(viewFactory.createTitleText(ErrorMessages.serviceTitle(str, appState.isRussian()), 17.0f));
            viewFactory.addSpacer(textLayout, 5);
            String str2 = ErrorMessages.serviceDescription(str, appState.isRussian());
            int secondaryColor = ViewFactory.colorTextSecondary;
            textLayout.addView(viewFactory.createTextView(str2, 11.0f, secondaryColor));
            // The text column gets width 0 and weight 1, which pushes the trailing icon to the
            // card's right edge.
            rowLayout.addView(textLayout, new LinearLayout.LayoutParams(0, -2, 1.0f));
            rowLayout.addView(viewFactory.createTintedIcon(2131165318, secondaryColor), new LinearLayout.LayoutParams(viewFactory.dp(20.0f), viewFactory.dp(20.0f)));
            serviceCard.addView(rowLayout);
            serviceCard.setClickable(true);
            // The title and description are joined with a full stop so a screen reader announces
            // the card as two sentences.
            serviceCard.setContentDescription(ErrorMessages.serviceTitle(str, appState.isRussian()) + ". " + ErrorMessages.serviceDescription(str, appState.isRussian()));
            // Each card's listener carries its own service key, so one handler class serves every
            // card.
            serviceCard.setOnClickListener(new ClickAction(0, appState, str));
            linearLayout.addView(serviceCard);
            index++;
        }
        viewFactory.addSpacer(linearLayout, 17);
        View chatCard = viewFactory.createActionCard(mainActivity.localize("Bize ýazmak", "Чат с нами"), appState.unreadCount > 0 ? appState.unreadCount + mainActivity.localize(" täze habar", " новых") : mainActivity.localize("Soraglaryňyz üçin goldaw", "Поможем с вашим вопросом"), 2131165327, new ActionRunnable(appState, 7));
        chatCard.setId(2131231208);
        linearLayout.addView(chatCard);
        // Always added; visibility 8 hides it when errorFor() is empty and 0 shows it otherwise,
        // so the view exists even with no error.
        viewFactory.addErrorText(linearLayout, ErrorMessages.getErrorMessage(appState.errorFor(), appState.isRussian())).setVisibility(appState.errorFor().isEmpty() ? 8 : 0);
        return (LinearLayout) dialogLayout.root;
    }

    // The amount is in hundredths of a rouble
    public static String formatPrice(Long userId, boolean priceLoading) {
        if (userId == null) {
            return priceLoading ? "Цена уточняется" : "Baha garaşylýar";
        }
        NumberFormat numberFormat = NumberFormat.getNumberInstance(priceLoading ? new Locale("ru", "RU") : Locale.US);
        numberFormat.setMinimumFractionDigits(2);
        numberFormat.setMaximumFractionDigits(2);
        return numberFormat.format(BigDecimal.valueOf(userId.longValue(), 2)) + " RUB";
    }

    // Accepts eight-digit local mobile numbers (61-65 or 71-72 prefix) and adds the +993 country code
    public static String toTurkmenPhone(String phone) {
        String normalizedPhone = ErrorMessages.normalizePhone(phone);
        return normalizedPhone.matches("(6[1-5]|7[12])\\d{6}") ? "+993" + normalizedPhone : null;
    }

    /*
     * Builds two screens, order check and settings, from MainActivity's uiFactory and viewModel, and
     * holds static helpers that turn service keys, order statuses and JSON amounts into labels, build
     * a key from the order form, and detect the media type of uploaded bytes. Both builders read
     * AppState once when called (quote, inFlight, errorFor(), isSignedIn()), so a view shows the state
     * at build time and must be built again to show changes. Request names in the inFlight set
     * ("quote", "create-order", "logout") switch parts of the views to progress or saving states.
     */
    /**
     * Returns the dialog root, not the content; every card, note and button is added to content in
     * order, so the order of the addView calls is the order on screen.
     */
    public static LinearLayout createOrderCheckView(MainActivity activity) {
        ViewFactory viewFactory = activity.uiFactory;
        AppState appState = activity.viewModel;
        DialogLayout dialogLayout = new DialogLayout(viewFactory, activity.localize("Hemmesi dogrumy?", "Всё правильно?"), activity.localize("Sargydy barlamak", "Проверка заказа"), true);
        OrderDetails pendingMessage = appState.quote;
        LinearLayout linearLayout = (LinearLayout) dialogLayout.root;
        LinearLayout linearLayout2 = (LinearLayout) dialogLayout.content;
        // Without a pending quote, content holds only the login view built with ScreenState(1),
        // and none of the order cards or buttons are created.
        if (pendingMessage == null) {
            buildLoginView(activity, linearLayout2, new ScreenState(1));
            return linearLayout;
        }
        MaterialCardView amountCardC = viewFactory.createCard();
        LinearLayout linearLayout3 = viewFactory.cardContent(amountCardC, 18);
        String str = pendingMessage.requestId;
        // An empty title falls back to the localized name for service, so the card heading is
        // never blank.
        linearLayout3.addView(viewFactory.createTitleText(str.isEmpty() ? serviceTitle(pendingMessage.service, appState.isRussian()) : str, 20.0f));
        viewFactory.addSpace(linearLayout3, 14);
        String strLocalize = activity.localize("Möçberi", "Количество");
        String str2 = pendingMessage.type;
        boolean zIsRussian = appState.isRussian();
        long j = pendingMessage.amount;
        viewFactory.addRow(linearLayout3, strLocalize, formatQuantity(j, str2, zIsRussian));
        addDetailRows(activity, linearLayout3, pendingMessage.details);
        viewFactory.addRow(linearLayout3, activity.localize("Töleg walýutasy", "Валюта оплаты"), "USDT");
        linearLayout2.addView(amountCardC);
        viewFactory.addSpace(linearLayout2, 10);
        PriceInfo quoteData = pendingMessage.delivery;
        HashSet hashSet = appState.inFlight;
        // The spinner shows both before the first quote arrives and while a new "quote" request
        // runs, so a stale quote is hidden during a refresh.
        if (quoteData == null || hashSet.contains("quote")) {
            viewFactory.addProgress(linearLayout2);
            viewFactory.addNote(linearLayout2, activity.localize("Baha barlanýar…", "Проверяем цену…"));
        } else {
            addAmountCard(activity, linearLayout2, pendingMessage.delivery);
        }
        MaterialCardView amountCardC2 = viewFactory.createCard();
        LinearLayout linearLayout4 = viewFactory.cardContent(amountCardC2, 16);
        linearLayout4.addView(viewFactory.badge("USDT", ViewFactory.colorAccent));
        viewFactory.addNote(linearLayout4, activity.localize("Sargyt döredilenden soň tory saýlaň we görkezilen takyk möçberi geçiriň. Töleg blokçeýnde barlanýar.", "После создания заказа выберите сеть и переведите указанную точную сумму. Платёж проверяется в блокчейне."));
        linearLayout2.addView(amountCardC2);
        SwitchMaterial toggleSwitch = new SwitchMaterial(activity, null);
        toggleSwitch.setId(2131230735);
        toggleSwitch.setText(activity.localize("Alyjynyň maglumatlaryny we möçberi barladym.", "Я проверил данные получателя и сумму."));
        toggleSwitch.setTextColor(ViewFactory.colorTextPrimary);
        toggleSwitch.setTextSize(13.0f);
        // The switch starts from the stored confirmed flag, so a rebuilt view keeps the user's
        // earlier check.
        toggleSwitch.setChecked(pendingMessage.sent);
        linearLayout2.addView(toggleSwitch, viewFactory.marginParams(10, 8));
        if (!appState.errorFor().isEmpty()) {
            viewFactory.addError(linearLayout2, getErrorMessage(appState.errorFor(), appState.isRussian()));
        }
        PriceInfo quoteData2 = pendingMessage.delivery;
        // With a price the label becomes the pay prefix plus describePrice's text; with no quote or
        // a null price it asks to create the order instead.
        String strPrice = (quoteData2 == null || quoteData2.payableMinor == null) ? activity.localize("Sargydy döretmek", "Создать заказ") : activity.localize("Tölemek · ", "Оплатить · ") + describePrice(pendingMessage.delivery, appState.isRussian());
        // While "create-order" is in flight the saving label replaces the price label, whichever
        // that would have been.
        MaterialButton materialButtonB = viewFactory.button(hashSet.contains("create-order") ? activity.localize("Saklanýar…", "Сохраняем…") : strPrice, 2131230854, true, new ActionClickListener(activity, appState, 3));
        // Paying needs the confirmation, a quote and no quote or order request in flight.
        materialButtonB.setEnabled(!(!pendingMessage.sent || pendingMessage.delivery == null || hashSet.contains("quote") || hashSet.contains("create-order")));
        // The listener gets the pay button, so checking the switch can change it without the whole
        // view being built again.
        toggleSwitch.setOnCheckedChangeListener(new QuoteToggleListener(pendingMessage, appState, materialButtonB));
        dialogLayout.setActionButton(materialButtonB);
        // The retry button appears only when no quote exists and none is being fetched, so it
        // never shows next to the spinner.
        if (pendingMessage.delivery == null && !hashSet.contains("quote")) {
            linearLayout2.addView(viewFactory.createButton(activity.localize("Gaýtadan barlamak", "Проверить ещё раз"), View.generateViewId(), false, new ActionRunnable(appState, 20)));
        }
        return linearLayout;
    }

    /**
     * Unknown keys get the generic localized service label; a null key throws
     * NullPointerException, as any Java switch on a null String does.
     */
    public static String serviceName(String str, boolean z) {
        switch (str) {
            case "telecom":
                return "WiFi";
            case "gb":
                return "Internet GB";
            case "alem":
                return "Älem TV";
            case "astu":
                return "AŞTU";
            case "pubg":
                return "PUBG Mobile";
            case "film":
                return "Belet Film";
            case "landline":
                return z ? "Домашний телефон" : "Öý telefony";
            case "phone":
                return "TMCELL";
            default:
                return z ? "Услуга" : "Hyzmat";
        }
    }

    /**
     * Same dialog pattern as the order check: content is filled in order and the root is returned.
     */
    public static LinearLayout createSettingsView(MainActivity activity) {
        ViewFactory viewFactory = activity.uiFactory;
        AppState appState = activity.viewModel;
        DialogLayout dialogLayout = new DialogLayout(viewFactory, activity.localize("Sazlamalar", "Настройки"), "", false);
        LinearLayout linearLayout = (LinearLayout) dialogLayout.root;
        LinearLayout linearLayout2 = (LinearLayout) dialogLayout.content;
        // Signed-in users see their account card; everyone else sees the login view built with
        // ScreenState(9) in the same place.
        if (appState.isSignedIn()) {
            MaterialCardView amountCardC = viewFactory.createCard();
            LinearLayout linearLayout3 = viewFactory.cardContent(amountCardC, 19);
            ViewGroup linearLayoutQ = viewFactory.row();
            linearLayoutQ.addView(viewFactory.icon(2131165356, ViewFactory.colorAccent), new LinearLayout.LayoutParams(viewFactory.dp(30.0f), viewFactory.dp(30.0f)));
            TextView textViewU = viewFactory.title(activity.localize("Şahsy hasabym", "Мой аккаунт"), 17.0f);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
            layoutParams.setMargins(viewFactory.dp(13.0f), 0, 0, 0);
            linearLayoutQ.addView(textViewU, layoutParams);
            linearLayout3.addView(linearLayoutQ);
            viewFactory.addSpace(linearLayout3, 14);
            // The email comes from getStringOrEmpty, so a missing account or email shows an empty,
            // selectable line and does not throw.
            TextView textViewT = viewFactory.text(getStringOrEmpty(appState.account, "email"), 16.0f, ViewFactory.colorTextPrimary);
            textViewT.setTextIsSelectable(true);
            linearLayout3.addView(textViewT);
            viewFactory.addNote(linearLayout3, activity.localize("Poçta tassyklandy", "Почта подтверждена"));
            linearLayout2.addView(amountCardC);
        } else {
            buildLoginView(activity, linearLayout2, new ScreenState(9));
        }
        viewFactory.addSpace(linearLayout2, 12);
        View textViewR = viewFactory.menuItem(activity.localize("Dil", "Язык"), appState.isRussian() ? "Русский" : "Türkmençe", 2131165340, new ActionClickListener(activity, appState, 0));
        textViewR.setId(R.id.languageButton);
        linearLayout2.addView(textViewR);
        linearLayout2.addView(viewFactory.createActionCard("FAQ", activity.localize("Soraglar we jogaplar", "Вопросы и ответы"), 2131165336, new ActionRunnable(appState, 5)));
        linearLayout2.addView(viewFactory.createActionCard(activity.localize("Biz barada", "О сервисе"), "ExampleWallet", 2131165338, new ActionRunnable(appState, 6)));
        linearLayout2.addView(viewFactory.createActionCard(activity.localize("Goldaw", "Поддержка"), activity.localize("Bize habar ýazmak", "Написать нам"), 2131165327, new ActionRunnable(appState, 7)));
        linearLayout2.addView(viewFactory.menuItem(activity.localize("Maglumatlar barada", "Конфиденциальность"), "", 2131165338, new ContactClickListener(activity, 1)));
        // The logout button exists only for a signed-in user, but the progress check below runs
        // regardless, so a "logout" still in flight shows a spinner after sign-out.
        if (appState.isSignedIn()) {
            linearLayout2.addView(viewFactory.button(activity.localize("Hasapdan çykmak", "Выйти из аккаунта"), 2131230983, false, new ActionClickListener(activity, appState, 1)));
        }
        if (appState.inFlight.contains("logout")) {
            viewFactory.addProgress(linearLayout2);
        }
        if (!appState.errorFor().isEmpty()) {
            viewFactory.addError(linearLayout2, getErrorMessage(appState.errorFor(), appState.isRussian()));
        }
        TextView textViewN = viewFactory.addNote(linearLayout2, activity.localize("Wersiýa ", "Версия ").concat("2.4.0"));
        // 17 is Gravity.CENTER, which centers the version note.
        textViewN.setGravity(17);
        return linearLayout;
    }

    /**
     * When requestedCurrency is "USDT" the payableMinor value is formatted and any " RUB" text in
     * the result becomes " USDT"; otherwise rubMinor is formatted as is.
     */
    public static String formatAmount(JSONObject jSONObject, boolean z) {
        if ("USDT".equals(getStringOrEmpty(jSONObject, "requestedCurrency"))) {
            return formatRub(optLongExact(jSONObject, "payableMinor"), z).replace(" RUB", " USDT");
        }
        return formatRub(optLongExact(jSONObject, "rubMinor"), z);
    }

    /**
     * Any status not listed, including an empty string, gets the localized fallback label.
     */
    public static String statusLabel(String str, boolean z) {
        switch (str) {
            case "queued":
                return z ? "В очереди" : "Nobatda";
            case "processing":
                return z ? "В работе" : "Işlenýär";
            case "completed":
                return z ? "Выполнен" : "Tamamlandy";
            case "cancelled":
                return z ? "Отменён" : "Ýatyryldy";
            case "pending_payment":
                return z ? "Ждёт оплаты" : "Tölege garaşýar";
            default:
                return z ? "Обновляется" : "Täzelenýär";
        }
    }

    // Joins the order form fields and the sign-in state into one key.
    public static String buildStateKey(AppState appState) {
        // Extra phones count only by their number, so replacing one extra phone with another leaves
        // the key unchanged; the currency is the fixed text "USDT" rather than a form field.
        // The pricing is part of the key, so its arrival or refresh rebuilds the priced cards.
        OrderInfo draft = appState.orderForm;
        return draft.serviceId + ":" + draft.amount + ":USDT:" + draft.topupMethod + ":" + draft.account + ":" + draft.phone + ":" + draft.region + ":" + draft.productId + ":" + draft.quantity + ":" + draft.promoCode + ":" + draft.comment + ":" + draft.values.size() + ":" + appState.isSignedIn() + ":" + draft.regionId + ":" + draft.locationId + ":" + draft.tvMode + ":" + draft.nickname + ":" + appState.pricingData;
    }

    public static String serviceDescription(String str, boolean z) {
        switch (str) {
            case "telecom":
                return z ? "Оплата интернета TürkmenTelekom" : "TürkmenTelekom internet tölegi";
            case "gb":
                return z ? "Пакеты мобильного интернета" : "Internet paketleri";
            case "alem":
                return z ? "Спутниковое ТВ и IPTV" : "Sputnik we IPTV hyzmatlary";
            case "astu":
                return z ? "Ашхабадская телефонная сеть" : "Aşgabat şäher telefon ulgamy";
            case "pubg":
                return z ? "UC, Prime, пропуски и наборы" : "UC, Prime, Pass we sunduklar";
            case "film":
                return z ? "Фильмы и сериалы" : "Filmler we seriallar";
            case "landline":
                return z ? "Оплата стационарного телефона" : "Öý telefonynyň tölegi";
            case "phone":
                return z ? "Пополнение баланса телефона" : "Telefon balansyny doldurmak";
            default:
                return "";
        }
    }

    /**
     * org.json's isNull is true both for an absent key and for JSONObject.NULL, so either case,
     * like a null object, yields "" instead of the text "null".
     */
    public static String getStringOrEmpty(JSONObject jSONObject, String str) {
        return (jSONObject == null || jSONObject.isNull(str)) ? "" : jSONObject.optString(str, "");
    }

    // Identifies the media type from the file's leading magic bytes.
    public static String detectMediaType(byte[] bArr) throws ApiException {
        // Checks the eight leading signature bytes but needs at least 24 bytes, so a shorter
        // buffer never matches here and falls through to the later tests.
        if (bArr.length >= 24 && (bArr[0] & 255) == 137 && (bArr[1] & 255) == 80 && (bArr[2] & 255) == 78 && (bArr[3] & 255) == 71 && (bArr[4] & 255) == 13 && (bArr[5] & 255) == 10 && (bArr[6] & 255) == 26 && (bArr[7] & 255) == 10) {
            return "image/png";
        }
        // Checks both the first three and the last two bytes, so a buffer that only starts right
        // does not match.
        if (bArr.length >= 4 && (bArr[0] & 255) == 255 && (bArr[1] & 255) == 216 && (bArr[2] & 255) == 255 && (bArr[bArr.length - 2] & 255) == 255 && (bArr[bArr.length - 1] & 255) == 217) {
            return "image/jpeg";
        }
        if (bArr.length >= 16) {
            Charset charset = StandardCharsets.ISO_8859_1;
            // Both tags are read as ISO-8859-1, which maps each byte to one char, so the string
            // comparisons match raw bytes.
            if (new String(bArr, 0, 4, charset).equals("RIFF") && new String(bArr, 8, 4, charset).equals("WEBP")) {
                return "image/webp";
            }
        }
        // The box size must be at least 16 and at most the buffer length or 4096, whichever is
        // smaller, so every 4-byte brand read in the loop stays inside the array.
        if (bArr.length >= 24 && new String(bArr, 4, 4, StandardCharsets.ISO_8859_1).equals("ftyp")) {
            // Size of the ftyp box, big-endian
            long j = (long) (bArr[0] & 255) << 24 | (long) (bArr[1] & 255) << 16 | (bArr[2] & 255) << 8 | (bArr[3] & 255);
            if (j >= 16 && j <= Math.min(bArr.length, 4096)) {
                String str = "";
                // Offset 12 holds the minor version, not a brand
                for (int i = 8; i + 4 <= j; i += 4) {
                    // Example: a box size of 24 reads brands at offsets 8, 16 and 20, and skips
                    // 12.
                    if (i != 12) {
                        String str2 = new String(bArr, i, 4, StandardCharsets.ISO_8859_1);
                        // A QuickTime brand returns at once, even when an MP4 brand was seen
                        // earlier in the box.
                        if (str2.equals("qt  ")) {
                            return "video/quicktime";
                        }
                        // An MP4 brand only records the result, so later brands can still turn it
                        // into QuickTime.
                        if (Arrays.asList("isom", "iso2", "iso4", "iso5", "iso6", "mp41", "mp42", "avc1", "M4V ", "MSNV").contains(str2)) {
                            str = "video/mp4";
                        }
                    }
                }
                // A valid box with no known brand falls through to the WebM test and then to the
                // exception.
                if (!str.isEmpty()) {
                    return str;
                }
            }
        }
        if (bArr.length >= 16 && (bArr[0] & 255) == 26 && (bArr[1] & 255) == 69 && (bArr[2] & 255) == 223 && (bArr[3] & 255) == 163) {
            // Searches for "webm" anywhere from offset 4 up to the first 4096 bytes, so the tag is
            // not tied to a fixed offset.
            if (new String(bArr, 4, Math.min(bArr.length, 4096) - 4, StandardCharsets.ISO_8859_1).contains("webm")) {
                return "video/webm";
            }
        }
        // Every buffer that matches none of the tests, including an empty one, ends here with
        // status 415.
        throw new ApiException("MEDIA_TYPE_UNSUPPORTED", 415);
    }

    // The callers' other names for the members above; each hands on to the one definition.
    public static String serviceTitle(String serviceCode, boolean russian) { return serviceName(serviceCode, russian); }
    public static String getTransferLimitMessage(Long amount, String network, boolean russian) { return getTopupMethodHint(amount, network, russian); }
    public static String formatMinorPrice(Long amount, boolean russian) { return formatPrice(amount, russian); }
    public static String formatRub(Long amount, boolean russian) { return formatPrice(amount, russian); }
    public static String formatPrice(JSONObject pricing, boolean russian) { return formatPricing(pricing, russian); }
    public static void addFallbackScreen(MainActivity activity, android.widget.LinearLayout view, ScreenState listener) { buildLoginView(activity, view, listener); }
    public static View buildOrderView(MainActivity activity) { return buildOrderScreen(activity); }
}
