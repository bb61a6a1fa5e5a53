/*
 * Builds two screens, order check and settings, from MainActivity's uiFactory and viewModel, and
 * holds static helpers that turn service keys, order statuses and JSON amounts into labels, build
 * a key from the order form, and detect the media type of uploaded bytes. Both builders read
 * AppState once when called (quote, inFlight, errorFor(), isSignedIn()), so a view shows the state
 * at build time and must be built again to show changes. Request names in the inFlight set
 * ("quote", "create-order", "logout") switch parts of the views to progress or saving states.
 */
package order;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import card.AmountCard;
import com.google.android.material.button.MaterialButton;
import com.cydato.app.MainActivity;
import com.cydato.app.R;
import dialog.DialogLayout;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import org.json.JSONObject;
import widget.ToggleSwitch;

/**
 * Every member is static, and no code here creates an instance.
 */
public abstract class ErrorMessages {

    /**
     * Returns the dialog root, not the content; every card, note and button is added to content in
     * order, so the order of the addView calls is the order on screen.
     */
    public static LinearLayout createOrderCheckView(MainActivity activity) {
        ViewFactory viewFactory = activity.uiFactory;
        AppState appState = activity.viewModel;
        DialogLayout dialogLayout = new DialogLayout(viewFactory, activity.localize("Hemmesi dogrumy?", "Всё правильно?"), activity.localize("Sargydy barlamak", "Проверка заказа"), true);
        PendingMessage pendingMessage = appState.quote;
        LinearLayout linearLayout = (LinearLayout) dialogLayout.root;
        LinearLayout linearLayout2 = (LinearLayout) dialogLayout.content;
        // Without a pending quote, content holds only the login view built with ScreenState(1),
        // and none of the order cards or buttons are created.
        if (pendingMessage == null) {
            buildLoginView(activity, linearLayout2, new ScreenState(1));
            return linearLayout;
        }
        AmountCard amountCardC = viewFactory.createCard();
        LinearLayout linearLayout3 = viewFactory.cardContent(amountCardC, 18);
        String str = pendingMessage.title;
        // An empty title falls back to the localized name for serviceKey, so the card heading is
        // never blank.
        linearLayout3.addView(viewFactory.title(str.isEmpty() ? serviceName(pendingMessage.serviceKey, appState.isRussian()) : str, 20.0f));
        viewFactory.addSpace(linearLayout3, 14);
        String strLocalize = activity.localize("Möçberi", "Количество");
        String str2 = pendingMessage.unit;
        boolean zIsRussian = appState.isRussian();
        long j = pendingMessage.quantity;
        viewFactory.addRow(linearLayout3, strLocalize, formatQuantity(j, str2, zIsRussian));
        addDetailRows(activity, linearLayout3, pendingMessage.details);
        viewFactory.addRow(linearLayout3, activity.localize("Töleg walýutasy", "Валюта оплаты"), "USDT");
        linearLayout2.addView(amountCardC);
        viewFactory.addSpace(linearLayout2, 10);
        QuoteData quoteData = pendingMessage.quote;
        HashSet hashSet = appState.inFlight;
        // The spinner shows both before the first quote arrives and while a new "quote" request
        // runs, so a stale quote is hidden during a refresh.
        if (quoteData == null || hashSet.contains("quote")) {
            viewFactory.addProgress(linearLayout2);
            viewFactory.addNote(linearLayout2, activity.localize("Baha barlanýar…", "Проверяем цену…"));
        } else {
            addAmountCard(activity, linearLayout2, pendingMessage.quote);
        }
        AmountCard amountCardC2 = viewFactory.createCard();
        LinearLayout linearLayout4 = viewFactory.cardContent(amountCardC2, 16);
        linearLayout4.addView(viewFactory.badge("USDT", ViewFactory.colorAccent));
        viewFactory.addNote(linearLayout4, activity.localize("Sargyt döredilenden soň tory saýlaň we görkezilen takyk möçberi geçiriň. Töleg blokçeýnde barlanýar.", "После создания заказа выберите сеть и переведите указанную точную сумму. Платёж проверяется в блокчейне."));
        linearLayout2.addView(amountCardC2);
        ToggleSwitch toggleSwitch = new ToggleSwitch(activity, null);
        toggleSwitch.setId(2131230735);
        toggleSwitch.setText(activity.localize("Alyjynyň maglumatlaryny we möçberi barladym.", "Я проверил данные получателя и сумму."));
        toggleSwitch.setTextColor(ViewFactory.colorTextPrimary);
        toggleSwitch.setTextSize(13.0f);
        // The switch starts from the stored confirmed flag, so a rebuilt view keeps the user's
        // earlier check.
        toggleSwitch.setChecked(pendingMessage.confirmed);
        linearLayout2.addView(toggleSwitch, viewFactory.marginParams(10, 8));
        if (!appState.errorFor().isEmpty()) {
            viewFactory.addError(linearLayout2, getErrorMessage(appState.errorFor(), appState.isRussian()));
        }
        QuoteData quoteData2 = pendingMessage.quote;
        // With a price the label becomes the pay prefix plus formatPrice's text; with no quote or
        // a null price it asks to create the order instead.
        String strPrice = (quoteData2 == null || quoteData2.price == null) ? activity.localize("Sargydy döretmek", "Создать заказ") : activity.localize("Tölemek · ", "Оплатить · ") + formatPrice(pendingMessage.quote, appState.isRussian());
        // While "create-order" is in flight the saving label replaces the price label, whichever
        // that would have been.
        MaterialButton materialButtonB = viewFactory.button(hashSet.contains("create-order") ? activity.localize("Saklanýar…", "Сохраняем…") : strPrice, 2131230854, true, new ActionClickListener(activity, appState, 3));
        // Paying needs the confirmation, a quote and no quote or order request in flight.
        materialButtonB.setEnabled(!(!pendingMessage.confirmed || pendingMessage.quote == null || hashSet.contains("quote") || hashSet.contains("create-order")));
        // The listener gets the pay button, so checking the switch can change it without the whole
        // view being built again.
        toggleSwitch.setOnCheckedChangeListener(new SubmitToggleListener(pendingMessage, appState, materialButtonB));
        dialogLayout.setActionButton(materialButtonB);
        // The retry button appears only when no quote exists and none is being fetched, so it
        // never shows next to the spinner.
        if (pendingMessage.quote == null && !hashSet.contains("quote")) {
            linearLayout2.addView(viewFactory.button(activity.localize("Gaýtadan barlamak", "Проверить ещё раз"), View.generateViewId(), false, new ActionListener(appState, 20)));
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
            AmountCard amountCardC = viewFactory.createCard();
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
        linearLayout2.addView(viewFactory.menuItem("FAQ", activity.localize("Soraglar we jogaplar", "Вопросы и ответы"), 2131165336, new ActionListener(appState, 5)));
        linearLayout2.addView(viewFactory.menuItem(activity.localize("Biz barada", "О сервисе"), "ExampleWallet", 2131165338, new ActionListener(appState, 6)));
        linearLayout2.addView(viewFactory.menuItem(activity.localize("Goldaw", "Поддержка"), activity.localize("Bize habar ýazmak", "Написать нам"), 2131165327, new ActionListener(appState, 7)));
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
        // Attachments count only by their number, so replacing one attachment with another leaves
        // the key unchanged; the currency is the fixed text "USDT" rather than a form field.
        Draft draft = appState.orderForm;
        return draft.serviceKey + ":" + draft.amount + ":USDT:" + draft.network + ":" + draft.account + ":" + draft.phone + ":" + draft.region + ":" + draft.packageId + ":" + draft.quantity + ":" + draft.promoCode + ":" + draft.comment + ":" + draft.attachments.size() + ":" + appState.isSignedIn();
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

}
