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
package app.order;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.LoginClickListener;
import app.dialog.DialogLayout;
import app.input.InputFocusListener;
import app.widget.AmountCard;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.cydato.app.MainActivity;
import com.cydato.app.R;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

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
public abstract class CatalogPanels {

    /**
     * Service codes the form understands; each one matches a string comparison in buildForm that
     * picks its recipient fields.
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
    public static final String[] currencies = new String[]{
            "USDT",

    };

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
                serviceTitle(form.serviceCode, state.isRussian()),
                serviceDescription(form.serviceCode, state.isRussian()),
                true
        );
        // The phone service skips the header card with logo and title, keeping its form shorter.
        boolean compactPhone = "phone".equals(form.serviceCode);
        LinearLayout content = (LinearLayout) layout.content;
        if (!compactPhone) {
            ViewGroup categoryCard = ui.createCard();
            LinearLayout categoryRow = ui.createHorizontalLayout();
            categoryRow.setPadding(ui.dp(17), ui.dp(13), ui.dp(17), ui.dp(13));
            FrameLayout logoBox = new FrameLayout(activity);
            // telecom and gb get a dark logo background with the logo tinted in the accent colour,
            // film gets the alternate surface colour, and every other service gets a light
            // background.
            boolean accentLogo = "telecom".equals(form.serviceCode) || "gb".equals(form.serviceCode);
            logoBox.setBackground(ui.roundedBackground(
                    accentLogo ? Color.rgb(20, 53, 57)
                            : "film".equals(form.serviceCode) ? ViewFactory.colorSurfaceAlt
                                    : Color.rgb(233, 244, 245),
                    16
            ));
            ImageView logo = activity.appRegistry.createServiceLogo(form.serviceCode);
            if (accentLogo) {
                logo.setColorFilter(ViewFactory.colorAccent);
            }
            logoBox.addView(logo, new FrameLayout.LayoutParams(-1, -1));
            categoryRow.addView(logoBox, new LinearLayout.LayoutParams(ui.dp(61), ui.dp(61)));
            LinearLayout categoryText = ui.createVerticalLayout();
            categoryText.addView(ui.createTitleText(serviceTitle(form.serviceCode, state.isRussian()), 18));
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
        if ("phone".equals(form.serviceCode) || "gb".equals(form.serviceCode)) {
            TextInputEditText phoneInput = ui.createTextInput(
                    content,
                    R.id.inputPhoneNumber,
                    activity.localize("Dolduryljak telefon belgisi", "Номер для пополнения"),
                    form.phoneNumber,
                    "+993",
                    3,
                    22,
                    new StringSetter(form, 2));
            phoneInput.setImeOptions(5);  // IME_ACTION_NEXT
            phoneInput.setOnFocusChangeListener(new InputFocusListener(2, phoneInput));
        } else if ("telecom".equals(form.serviceCode) || "astu".equals(form.serviceCode) || "landline".equals(form.serviceCode)) {
            View provinceCard;
            View localityCard;
            ViewFactory formUi = activity.uiFactory;
            AppState formState = activity.viewModel;
            OrderInfo orderForm = formState.orderForm;
            JSONObject recipientData = formState.recipients;
            JSONArray provinces = arrayOrEmpty(recipientData, "provinces");
            JSONArray localities = arrayOrEmpty(recipientData, "locations");
            JSONObject provinceItem = findJsonObjectById(provinces, orderForm.provinceId);
            JSONObject locationItem = findJsonObjectById(localities, orderForm.localityId);
            // astu shows only the locality picker, with no province card.
            if (!"astu".equals(orderForm.serviceCode)) {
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
                    locationItem == null ? activity.localize("Saýlaň", "Выберите") : getStringOrEmpty(locationItem, formState.language) + " · +993 " + orderForm.phoneSuffix,
                    2131165340,
                    new RegionPickerTask(orderForm, formState, activity, localities)
            );
            localityCard.setId(R.id.localityCard);
            content.addView(localityCard);
            // The subscriber number input stays disabled until a locality is chosen, and its
            // prefix hint includes the locality suffix when there is one.
            formUi.createTextInput(content, R.id.inputContactPhone, activity.localize("Abonent belgisi", "Номер абонента"), orderForm.numberText, orderForm.phoneSuffix.isEmpty() ? "+993" : "+993 " + orderForm.phoneSuffix, 3, 22, new StringSetter(orderForm, 1)).setEnabled(locationItem != null);
            if (!orderForm.phoneSuffix.isEmpty()) {
                // The hint counts the digits left after the code as 8 minus the suffix length, so
                // a two-digit suffix such as "12" asks for 6 digits.
                formUi.addSecondaryText(content, activity.localize("Koddan soň ", "После кода — ") + (8 - orderForm.phoneSuffix.length()) + activity.localize(" san.", " цифр."));
            }
            // telecom gets no contact phone row; astu and landline do.
            if (!"telecom".equals(orderForm.serviceCode)) {
                addContactPhoneRow(activity, content);
            }
        } else if ("alem".equals(form.serviceCode)) {
            String phoneHintTk;
            String phoneHintRu;
            // The chips switch iptvMode between satellite and iptv; the chosen mode decides the
            // hint and input type of the number field below.
            addChoiceChips(activity, content,
                    new String[]{"satellite", "iptv"},
                    new String[]{activity.localize("Sputnik", "Спутниковое ТВ"), "IPTV"},
                    form.iptvMode,
                    new ResultConsumer(form, state, 2));
            if ("satellite".equals(form.iptvMode)) {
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
                    form.numberText,
                    "",
                    "satellite".equals(form.iptvMode) ? 2 : 1,
                    32,
                    new StringSetter(form, 3));
            addContactPhoneRow(activity, content);
        } else if ("film".equals(form.serviceCode)) {
            ui.createTextInput(content, R.id.inputContactPhone, activity.localize("Belet Film telefon belgisi", "Телефон аккаунта Belet Film"), form.numberText, "+993", 3, 22, new StringSetter(form, 0));
            addContactPhoneRow(activity, content);
        } else if ("pubg".equals(form.serviceCode)) {
            // The PUBG product is looked up by productId among the products of the chosen region;
            // if it is not found, the product card is left out but the button to change the
            // product is still shown.
            JSONObject selectedItem = findJsonObjectById(getRegionProducts(state.pricingData, form.regionKey), form.productId);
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
        if ("gb".equals(form.serviceCode)) {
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
                AmountCard packageCard = ui.createCard();
                LinearLayout.LayoutParams packageParams = new LinearLayout.LayoutParams(0, -2, 1f);
                // Even-index cards get a 5dp right margin and odd-index cards a 5dp left margin,
                // leaving a 10dp gap between the two cards of a row and none at the outer edges.
                packageParams.setMargins(i % 2 == 0 ? 0 : ui.dp(5), ui.dp(6), i % 2 == 0 ? ui.dp(5) : 0, ui.dp(6));
                packageCard.setLayoutParams(packageParams);
                // A card is marked selected when the order form's selectedAmount equals its
                // amount; the selected card gets an accent 2dp stroke, a dark background and
                // accent price text.
                boolean selected = activity.viewModel.orderForm.selectedAmount == amount;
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
        } else if (!"pubg".equals(form.serviceCode)) {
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
        // selected when its method equals orderForm.network.
        if ("phone".equals(form.serviceCode)) {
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
                        method.equals(orderForm.network),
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
            limitsHint.setText(getTransferLimitMessage(limitInput, orderForm.network, formState.isRussian()));
            // Extra phone inputs and the limits button exist only for the 0804 method.
            if ("0804".equals(orderForm.network)) {
                boolean contactsChanged = orderForm.hasExtraPhones;
                ArrayList<String> contacts = orderForm.extraPhones;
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
        if ("pubg".equals(form.serviceCode) || "gb".equals(form.serviceCode)) {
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

}
