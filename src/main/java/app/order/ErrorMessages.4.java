/*
 * Builds and refreshes the chat, order form, about and login screens of the main activity from its
 * shared view model, and checks the amounts, files and identifiers those screens use. The activity
 * and its AppState hold all the state: each update method reads the model and pushes text,
 * visibility and enabled flags into views that must already exist, returning early when a needed
 * view is missing. addAmountCard tags its views with ids, and updateAmountViews, reached through
 * bindFormViews, later finds and refreshes them by those ids. parseAmountCents turns typed text
 * into whole cents, and updateTotalView uses it but treats bad input as no amount.
 */
package app.order;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.cydato.app.MainActivity;
import com.cydato.app.R;
import java.math.BigDecimal;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import ui.DialogLayout;
import widget.AmountCard;

/**
 * Holds only static members and is abstract, so it is used without creating instances.
 */
public abstract class ErrorMessages {
    /**
     * Service ids the order code recognises; "pubg" is the only one bindFormViews treats
     * specially, with its player-id field and helper text.
     */
    public static final String[] services = {"phone", "telecom", "astu", "gb", "alem", "film", "landline", "pubg"};

    public static final String[] currencies = {"USDT"};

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
        int oldCount = activity.messageAdapter.items.size();
        int firstPos = manager == null ? 0 : manager.N0();
        View firstView = manager == null ? null : manager.q(firstPos);
        int firstOffset = firstView == null ? 0 : firstView.getTop();
        long firstSeq = oldCount > 0 ? activity.messageAdapter.b(0) : -1L;
        activity.messageAdapter.items.clear();
        activity.messageAdapter.items.addAll(s.messages);
        activity.messageAdapter.a.b();
        activity.rightButton.setVisibility(s.mediaPending ? View.VISIBLE : View.GONE);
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
            manager.x = Math.max(0, firstPos) + targetIndex;
            manager.y = firstOffset;
            k0.u_2 anchor = manager.z;
            if (anchor != null) anchor.a = -1;
            manager.o0();
        } else if (!keptBottom && !s.messages.isEmpty()) {
            activity.recyclerView.f0(s.messages.size() - 1);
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
                activity.localize("Elektron poçta", "Электронная почта"), 2131165333, activity::showContacts));
        root.addView(activity.uiFactory.button(activity.localize("Bize ýazmak", "Написать нам"), 2131231208, true, activity.viewModel::openContactChat));
        return (android.widget.LinearLayout) layout.root;
    }

    /**
     * Refreshes the order form under root: the error line, the amount card, the total, the
     * player-id hint for the "pubg" service, and the next button.
     */
    public static void bindFormViews(MainActivity activity, ViewGroup root) {
        AppState s = activity.viewModel;
        TextView error = root.findViewById(R.id.errorText);
        if (error != null) {
            // An empty errorFor() string means no error, and the text view is then hidden rather
            // than left blank.
            error.setText(s.errorFor().isEmpty() ? "" : getErrorMessage(s.errorFor(), s.isRussian()));
            error.setVisibility(s.errorFor().isEmpty() ? View.GONE : View.VISIBLE);
        }
        updateAmountViews(activity, root);
        updateTotalView(activity);

        if ("pubg".equals(s.orderForm.serviceId)) {
            TextInputEditText field = root.findViewById(R.id.dynamicField);
            if (field != null && !field.getText().toString().equals(s.orderForm.playerId)) field.setText(s.orderForm.playerId);
            TextView hint = root.findViewById(R.id.helperText);
            if (hint != null) {
                // Hint priority: a running name lookup first, then the last error, then a valid
                // quote, then the default prompt. The colour below only tells error from normal.
                hint.setText(s.quoteInFlight ? activity.localize("Oýundaky at gözlenýär…", "Ищем имя игрока…") : !s.lastError.isEmpty() ? getErrorMessage(s.lastError, s.isRussian()) : s.isQuoteValid() ? activity.localize("At tapyldy. Dogrudygyny barlaň.", "Имя найдено. Проверьте его.") : activity.localize("ID ýazanyňyzda at awtomat çykar.", "Имя появится автоматически после ввода ID."));
                hint.setTextColor(s.lastError.isEmpty() ? ViewFactory.colorTextSecondary : ViewFactory.colorError);
            }
            View status = root.findViewById(R.id.helperStatus);
            if (status != null) status.setVisibility(s.lastError.isEmpty() ? View.GONE : View.VISIBLE);
        }
        MaterialButton next = root.findViewById(R.id.nextButton);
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
        AmountCard card = activity.uiFactory.createCard();
        card.setCardBackgroundColor(android.graphics.Color.rgb(15, 42, 46));
        card.setStrokeColor(android.graphics.Color.rgb(32, 92, 94));
        android.widget.LinearLayout body = activity.uiFactory.cardContent(card, 19);
        body.addView(activity.uiFactory.label(activity.localize("Tölemeli baha", "Стоимость к оплате"), 13, ViewFactory.colorTextSecondary));
        activity.uiFactory.addSpace(body, 8);
        TextView amount = activity.uiFactory.title("ENTER_AMOUNT".equals(p.statusCode) ? activity.localize("Möçberi giriziň", "Введите сумму") : describePrice(p, activity.viewModel.isRussian()), 27);
        amount.setId(R.id.dynamicAmount);
        amount.setTextColor(ViewFactory.colorAccent);
        body.addView(amount);
        View hint = activity.uiFactory.addParagraph(body, describeStatus(p.statusCode, activity.viewModel.isRussian()));
        hint.setId(R.id.dynamicStatus);
        hint.setVisibility(p.statusCode.isEmpty() || "ENTER_AMOUNT".equals(p.statusCode) ? View.GONE : View.VISIBLE);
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
        amount.setText("ENTER_AMOUNT".equals(quoted.statusCode) ? activity.localize("Möçberi giriziň", "Введите сумму") : describePrice(quoted, activity.viewModel.isRussian()));
        TextView status = root.findViewById(R.id.dynamicStatus);
        if (status != null) {
            status.setText(describeStatus(quoted.statusCode, activity.viewModel.isRussian()));
            status.setVisibility(quoted.statusCode.isEmpty() || "ENTER_AMOUNT".equals(quoted.statusCode) ? View.GONE : View.VISIBLE);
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
        TextView total = activity.findViewById(R.id.totalText);
        if (total == null) return;
        OrderInfo form = activity.viewModel.orderForm;
        Long amount = null;
        // Unparsable or out-of-range text leaves amount null, which is passed on as no amount
        // instead of failing the refresh.
        try { amount = parseAmountCents(form.amountText); } catch (Exception ignored) { }
        String networkCode = form.networkCode;
        form.networks.size();
        total.setText(getTransferLimitMessage(amount, networkCode, activity.viewModel.isRussian()));
        // The total is shown in the warning colour only for network code "0804" when the amount is
        // at least 30_000 cents, that is 300.00.
        boolean over0804 = "0804".equals(form.networkCode) && amount != null && amount >= 30_000;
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
     * listener.login() only when the button is pressed.
     */
    public static void buildLoginView(MainActivity activity, android.widget.LinearLayout view, LoginHandler listener) {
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
                () -> listener.login()));
    }

    /**
     * Accepts only a whole hex string grouped 8-4-4-4-12 with hyphens, in either case; null,
     * braces or extra characters give false.
     */
    public static boolean isUuid(String value) {
        return value != null && value.matches("[a-fA-F0-9]{8}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{12}");
    }

}
