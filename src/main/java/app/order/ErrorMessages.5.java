/*
 * Builds the login and services screens from the activity's shared state, and formats prices and
 * phone numbers for display. Each builder reads the activity's view model and view factory, puts
 * its content into a new DialogLayout, and returns that layout's root. Which controls appear and
 * whether they are enabled is decided from the state read at build time. The login screen shows an
 * email step or a code step depending on whether a code id is pending. Both screens show the
 * current error through getErrorMessage, and user actions are handed to small handler objects that
 * receive the activity and state.
 */
package app.order;

import android.graphics.Color;
import android.text.InputFilter;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import card.AmountCard;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.cydato.app.MainActivity;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;
import screen.DialogLayout;
import timer.ResendButtonUpdater;

// This file holds part of the ErrorMessages class: the builders for the services and login
// screens, plus helpers for phone numbers and prices. The members it uses from the
// rest of the class are declared elsewhere:
//   public static String normalizePhone(String s)
//   public static String getErrorMessage(String s, boolean z)
//   public static String serviceTitle(String s, boolean z)
//   public static String serviceDescription(String s, boolean z)
public abstract class ErrorMessages {
    public static final String[] currencies = {"USDT"};
    /**
     * The order of this array is the order in which buildServicesScreen stacks the service cards;
     * each key also picks the card id, tile colours, icon, title and description there.
     */
    public static final String[] services = {"phone", "telecom", "astu", "gb", "alem", "film", "landline", "pubg"};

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
        TextInputEditText emailInput = viewFactory.createTextInput(linearLayout, 2131230909, mainActivity.localize("Elektron poçta", "Электронная почта"), appState.email, "", 33, 254, new EmailWatcher(0, appState));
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
            MaterialButton sendButton = viewFactory.createButton(sendLabel, 2131231159, true, new ActivityAction(mainActivity, appState, 2));
            sendButton.setEnabled((sendingCode || loggingOut) ? false : true);
            linearLayout.addView(sendButton);
            // The done key on the keyboard gets its own listener, built with the sending and
            // logout flags captured at build time.
            emailInput.setOnEditorActionListener(new EmailEditorAction(sendingCode, loggingOut, mainActivity, appState));
        } else {
            // Code step: a centred six-digit field with wide letter spacing.
            TextInputEditText codeInput = viewFactory.createTextInput(linearLayout, 2131230850, mainActivity.localize("6 sanly kod", "Код из письма — 6 цифр"), "", "", 2, 6, new CodeWatcher());
            codeInput.setTextSize(25.0f);
            codeInput.setLetterSpacing(0.18f);
            codeInput.setGravity(17);
            // The LengthFilter caps the field at six characters, so anything typed or pasted
            // beyond that is cut off.
            codeInput.setFilters(new InputFilter[]{new DigitsFilter(), new InputFilter.LengthFilter(6)});
            codeInput.setEnabled((verifyingCode || loggingOut) ? false : true);
            codeInput.setImeOptions(6);
            // VerifyCodeClick receives the code field itself, so it reads the entered digits when
            // it is clicked rather than at build time.
            MaterialButton loginButton = viewFactory.createButton(mainActivity.localize(verifyingCode ? "Barlanýar…" : "Girmek", verifyingCode ? "Проверяем…" : "Войти"), 2131231270, true, new VerifyCodeClick(mainActivity, appState, codeInput, 0));
            loginButton.setEnabled((verifyingCode || loggingOut) ? false : true);
            linearLayout.addView(loginButton);
            codeInput.setOnEditorActionListener(new CodeEditorAction(verifyingCode, loggingOut, mainActivity, appState, codeInput));
            MaterialButton resendButton = viewFactory.createButton(mainActivity.localize("Kody täzeden ibermek", "Отправить повторно"), View.generateViewId(), false, new StateAction(appState, 3));
            linearLayout.addView(resendButton);
            ResendButtonUpdater resendUpdater = new ResendButtonUpdater(appState, resendButton, mainActivity);
            // The updater is handed to an attach-state listener on the button rather than started
            // here, so its work is driven by the button being attached to or detached from the
            // window.
            resendButton.addOnAttachStateChangeListener(new ResendAttachListener(resendUpdater, resendButton));
            MaterialButton changeEmailButton = viewFactory.createButton(mainActivity.localize("Poçtany üýtgetmek", "Изменить почту"), View.generateViewId(), false, new StateAction(appState, 4));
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
        linearLayout.addView(viewFactory.createActionCard(mainActivity.localize("Maglumatlar barada", "Конфиденциальность"), "", 2131165338, new ActivityClickAction(mainActivity, 0)));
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
        headerLayout.addView(viewFactory.createIconButton(2131165356, mainActivity.localize("Hasabym", "Мой аккаунт"), new StateAction(appState, 2)), new LinearLayout.LayoutParams(viewFactory.dp(46.0f), viewFactory.dp(46.0f)));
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
            AmountCard serviceCard = viewFactory.createCard();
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
            serviceCard.setOnClickListener(new ServiceClick(0, appState, str));
            linearLayout.addView(serviceCard);
            index++;
        }
        viewFactory.addSpacer(linearLayout, 17);
        View chatCard = viewFactory.createActionCard(mainActivity.localize("Bize ýazmak", "Чат с нами"), mainActivity.localize("Soraglaryňyz üçin goldaw", "Поможем с вашим вопросом"), 2131165327, new StateAction(appState, 7));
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
}
