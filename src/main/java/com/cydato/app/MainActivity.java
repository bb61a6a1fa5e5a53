/*
 * Runs the app's single screen host: onCreate builds a root layout with a content frame above an
 * 80dp bottom navigation bar, obtains an AppState and attaches an observer to its updates.
 * render swaps the content frame for a view from CatalogPanels chosen by the view model's screen
 * type. It rebuilds only when the screen, the language or a per-screen state string changed, and
 * keeps scroll, focus and search text when the screen stays the same. Deep links reaching onCreate
 * or onNewIntent are checked in handleIntent. pollTask is posted 8 seconds after onStart and
 * removed in onStop and onDestroy, and shareReceipt exposes the view model's export file to other
 * apps through a content URI.
 */
package com.cydato.app;

import app.order.ActivityCallback;
import app.order.AppState;
import app.order.AppStateCallback;
import app.order.AppStateFactory;
import app.order.CatalogPanels;
import app.order.ImageFactory;
import app.order.ListenerHolder;
import app.order.MessageAdapter;
import app.order.OrdersCallback;
import app.order.PollTask;
import app.order.ScrollRestore;
import app.order.ViewFactory;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import java.io.File;
import java.util.Arrays;

import org.json.JSONObject;

import requests.SimpleTask;

public class MainActivity extends AppCompatActivity {
    public static final int INITIAL_TAB = 0;

    public AppState viewModel;
    public ViewFactory uiFactory;
    public ImageFactory appRegistry;
    public LinearLayout rootLayout;
    public FrameLayout contentFrame;
    public BottomNavigationView bottomNav;
    public TextView titleView;
    public TextView subtitleView;
    public TextInputEditText searchField;
    public MaterialButton leftButton;
    public MaterialButton rightButton;
    public MaterialButton topButton;
    public MaterialButton bottomButton;
    public MessageAdapter messageAdapter;
    public RecyclerView recyclerView;
    /**
     * Bumped each time render switches to a different screen and once in onDestroy. It never
     * resets, so a value read earlier no longer matches after either event.
     */
    public int renderToken;
    /**
     * Set back to 0 whenever render switches to a different screen.
     */
    public int pendingScroll;
    /**
     * lastScreen, lastState, lastKey and lastPayload record the screen key, language,
     * CatalogPanels state key and payload of the last full rebuild, and render compares against
     * them to decide whether to rebuild.
     */
    public String lastScreen = "";
    public String lastState = "";
    public String lastKey = "";
    public String lastPayload = "";
    public boolean isRefreshing;
    /**
     * True only while render calls setSelectedItemId, so that call can be told apart from a
     * selection by the user.
     */
    public boolean isNavUpdating;
    /**
     * Re-entry guard for render; cleared in its finally block.
     */
    public boolean isRendering;
    public File cacheFile;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final PollTask pollTask = new PollTask(this);
    public final ActivityResultLauncher<Intent> documentLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityCallback(this, 3));
    public String pendingOrder = "";
    public int pendingRequestCode = -1;
    public final ActivityResultLauncher<String[]> imagePicker = registerForActivityResult(new ActivityResultContracts.OpenDocument(), new ActivityCallback(this, 4));

    /**
     * Picks the Russian text when the view model reports Russian and the Turkmen text otherwise,
     * so it needs viewModel, which is set only partway through onCreate.
     */
    public final String localize(String turkmen, String russian) {
        return viewModel.isRussian() ? russian : turkmen;
    }

    /** The other name the screen builders use for localize. */
    public final String localized(String turkmen, String russian) {
        return localize(turkmen, russian);
    }

    public final void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        Window window = getWindow();
        WindowCompat.getInsetsController(window, window.getDecorView()).setAppearanceLightStatusBars(false);
        // A second controller is built the same way for the setAppearanceLightNavigationBars(false)
        // call.
        Window navigationWindow = getWindow();
        WindowCompat.getInsetsController(navigationWindow, navigationWindow.getDecorView()).setAppearanceLightNavigationBars(false);
        // viewModel is assigned here, and localize, onStart and every later method read it, so
        // nothing that uses it may run earlier in this method.
        viewModel = new ViewModelProvider(this, new AppStateFactory(this)).get(AppState.class);
        uiFactory = new ViewFactory(this);
        appRegistry = new ImageFactory(this);
        rootLayout = uiFactory.createVerticalLayout();
        rootLayout.setBackgroundColor(ViewFactory.colorBackground);
        contentFrame = new FrameLayout(this);
        // A height of 0 with weight 1 gives the frame all the height the 80dp navigation bar
        // leaves.
        rootLayout.addView(contentFrame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        bottomNav = new BottomNavigationView(this);
        bottomNav.setBackgroundColor(ViewFactory.colorSurface);
        bottomNav.setLabelVisibilityMode(1);
        bottomNav.setItemIconSize(uiFactory.dp(23f));
        bottomNav.setItemActiveIndicatorEnabled(true);
        bottomNav.setItemActiveIndicatorColor(ColorStateList.valueOf(Color.rgb(25, 63, 65)));
        // A state list uses the first entry that matches, and the empty set matches every state.
        // Checked items therefore get the accent colour and all others the muted one, so the two
        // entries must stay in this order.
        ColorStateList colorStateList = new ColorStateList(
            new int[][] { {android.R.attr.state_checked}, {} },
            new int[] { ViewFactory.colorAccent, ViewFactory.colorTextSecondary }
        );
        bottomNav.setItemIconTintList(colorStateList);
        bottomNav.setItemTextColor(colorStateList);
        // Items start with empty titles; render sets the titles through localize so they follow
        // the current language.
        bottomNav.getMenu().add(0, 2131231043, 0, "").setIcon(2131165337);
        bottomNav.getMenu().add(0, 2131231044, 1, "").setIcon(2131165349);
        bottomNav.getMenu().add(0, 2131231045, 2, "").setIcon(2131165354);
        bottomNav.setOnItemSelectedListener(new ActivityCallback(this, 0));
        rootLayout.addView(bottomNav, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, uiFactory.dp(80f)));
        setContentView(rootLayout);
        ViewCompat.setOnApplyWindowInsetsListener(rootLayout, new ActivityCallback(this, 1));
        ViewCompat.requestApplyInsets(rootLayout);
        getOnBackPressedDispatcher().addCallback(this, new ListenerHolder(this));
        // Observe view model updates for as long as this activity is not destroyed.
        ActivityCallback updateObserver = new ActivityCallback(this, 2);
        // No observer is attached once the lifecycle is DESTROYED.
        // Adding the same observer again under a different owner throws.
        // Only a newly created wrapper is added to the lifecycle, so repeating this never
        // subscribes twice.
        viewModel.updates.observe(this, updateObserver);
        // With no account loaded, "meta" and "auth" are requested. The request generation is read
        // just before the auth call and passed to its callback, and lastSyncTime records when the
        // sync began.
        if (viewModel.account == null) {
            viewModel.request("meta", false, true, new SimpleTask(6), new AppStateCallback(viewModel, 4));
            int requestGeneration = viewModel.requestGeneration;
            viewModel.lastSyncTime = System.currentTimeMillis();
            viewModel.request("auth", false, false, new SimpleTask(9), new OrdersCallback(viewModel, requestGeneration, 1));
        }
        // Intents are handled only on a fresh start, so a restored activity does not act on the
        // same link again.
        if (savedInstanceState == null) {
            handleIntent(getIntent());
        }
    }

    @Override
    public final void onDestroy() {
        renderToken++;
        // A null token removes every pending callback and message, including pollTask, so nothing
        // posted runs after destruction.
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls return it instead of the launching one.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    public final void onStart() {
        super.onStart();
        if (viewModel != null) {
            viewModel.loading = true;
            // Removing before posting leaves at most one pending pollTask, first due 8000 ms after
            // onStart.
            mainHandler.removeCallbacks(pollTask);
            mainHandler.postDelayed(pollTask, 8000L);
        }
    }

    @Override
    public final void onStop() {
        if (viewModel != null) {
            viewModel.loading = false;
        }
        mainHandler.removeCallbacks(pollTask);
        super.onStop();
    }

    public final void copyToClipboard(String text) {
        ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(localize("Sargyt", "Заказ"), text));
        showToast(localize("Göçürildi", "Скопировано"));
    }

    public final void openUrl(String url) {
        // startActivity throws when no app can handle the URI; any exception becomes a localized
        // toast.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            showToast(localize("Salgyny açyp bolmady", "Не удалось открыть ссылку"));
        }
    }

    public final void handleIntent(Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        if (data == null || !"https".equals(data.getScheme()) || !"orders.example".equalsIgnoreCase(data.getHost())) return;
        if (data.getUserInfo() != null || (data.getPort() != -1 && data.getPort() != 443)) return;
        String orderId = data.getQueryParameter("order");
        String serviceId = data.getQueryParameter("service");
        // A UUID order parameter wins; the service parameter is used only when there is no valid
        // order and the value appears in CatalogPanels.services.
        if (CatalogPanels.isUuid(orderId)) {
            viewModel.openOrder(orderId);
        } else if (Arrays.asList(CatalogPanels.services).contains(serviceId)) {
            viewModel.selectService(serviceId);
        }
    }

    public final void hideKeyboard() {
        Window window = getWindow();
        // The controller is built over rootLayout; after hiding the keyboard the layout drops
        // focus so no field keeps it.
        WindowCompat.getInsetsController(window, rootLayout).hide(WindowInsetsCompat.Type.ime());
        rootLayout.clearFocus();
    }

    public final String buildOrderStateKey() {
        // A null orderItems counts as an empty object. checkedAt is removed from the object that
        // CatalogPanels.copyJson returns, so a change in only that timestamp leaves the key
        // unchanged.
        JSONObject orderSnapshot = viewModel.orderItems == null ? new JSONObject() : CatalogPanels.copyJson(viewModel.orderItems);
        JSONObject autoStatus = orderSnapshot.optJSONObject("autoStatus");
        if (autoStatus != null) {
            autoStatus.remove("checkedAt");
        }
        // Concatenates the parts into one string; the last two parts are whether "prepare-payment"
        // and "receipt" are in flight.
        return "" + viewModel.currentOrder + viewModel.orderEvents + orderSnapshot + viewModel.orderReceipt +
            viewModel.errorFor() + viewModel.inFlight.contains("prepare-payment") + viewModel.inFlight.contains("receipt");
    }

    public final void render() {
        // Nothing is drawn while a render is under way or the activity is finishing or destroyed.
        if (isRendering || isFinishing() || isDestroyed()) return;
        isRendering = true;
        try {
            String screenKey = viewModel.screen.describe();
            // Same screen means both the screen key and the language are unchanged since the last
            // full rebuild.
            boolean isSameScreen = screenKey.equals(lastScreen) && viewModel.language.equals(lastState);
            bottomNav.getMenu().findItem(2131231043).setTitle(localize("Baş sahypa", "Главная"));
            bottomNav.getMenu().findItem(2131231044).setTitle(localize("Sargytlar", "Заказы"));
            bottomNav.getMenu().findItem(2131231045).setTitle(localize("Sazlamalar", "Настройки"));
            int screenId = viewModel.screen.type;
            // The bar shows only for types 1, 6 and 9. Type 6 selects the orders item, 9 the
            // settings item, and every other type the home item.
            boolean isNavVisible = screenId == 1 || screenId == 6 || screenId == 9;
            bottomNav.setVisibility(isNavVisible ? 0 : 8);
            isNavUpdating = true;
            bottomNav.setSelectedItemId(screenId == 6 ? 2131231044 : screenId == 9 ? 2131231045 : 2131231043);
            isNavUpdating = false;
            int totalUnread = 0;
            // optInt yields 0 when unreadMessages is missing, so such orders add nothing to the
            // total.
            for (int i = 0; i < viewModel.orders.length(); i++) {
                JSONObject order = viewModel.orders.optJSONObject(i);
                if (order != null) totalUnread += order.optInt("unreadMessages");
            }
            if (totalUnread > 0) {
                // Show the unread count as a badge on the orders tab.
                // One badge is created per menu id and kept in the menu view's SparseArray for
                // later renders.
                int badgeNumber = Math.max(0, totalUnread);
                bottomNav.getOrCreateBadge(2131231044).setNumber(badgeNumber);
                // The badge is read back from the map and its background set to the accent colour.
                int accent = ViewFactory.colorAccent;
                bottomNav.getBadge(2131231044).setBackgroundColor(accent);
            } else {
                // With no unread messages, the badge is detached from the item view and its map
                // entry is removed.
                bottomNav.removeBadge(2131231044);
            }
            // Chat type 8 on the same screen with a list present is updated in place, with no
            // rebuild; the finally block still clears isRendering.
            if (isSameScreen && screenId == 8 && recyclerView != null) {
                CatalogPanels.updateChatScreen(this);
                return;
            }
            // Form type 2 whose state key is unchanged only rebinds its views.
            if (isSameScreen && screenId == 2 && lastKey.equals(CatalogPanels.buildStateKey(viewModel))) {
                CatalogPanels.bindFormViews(this, contentFrame);
                return;
            }
            // Only types 7 and 1 produce a payload. For example, on type 1 with account,
            // testConfig, unreadCount and error all unchanged, render returns here. Other types
            // give an empty payload, which never returns early, so they are rebuilt on every call.
            String payload = screenId == 7 ? buildOrderStateKey()
                : screenId == 1 ? "" + viewModel.account + viewModel.testConfig + viewModel.unreadCount + viewModel.errorFor() : "";
            if (isSameScreen && !payload.isEmpty() && payload.equals(lastPayload)) return;
            lastPayload = payload;
            // Focus id, cursor position, search text and scroll offset are captured before the old
            // views are removed; the text and scroll are kept only when the screen is the same.
            View focusedView = getCurrentFocus();
            int focusId = focusedView == null ? -1 : focusedView.getId();
            int selectionStart = focusedView instanceof EditText ? ((EditText) focusedView).getSelectionStart() : 0;
            View contentView = contentFrame.findViewById(2131230850);
            String searchText = isSameScreen && contentView instanceof EditText ? ((EditText) contentView).getText().toString() : "";
            ScrollView scrollView = findScrollView(contentFrame);
            int scrollY = isSameScreen && scrollView != null ? scrollView.getScrollY() : 0;
            // A different screen bumps renderToken and resets pendingScroll.
            if (!isSameScreen) {
                renderToken++;
                pendingScroll = 0;
            }
            View mainView;
            // Switches on screenId - 1, so type 1 is case 0; any index without a case falls back to
            // the services screen.
            switch (screenId - 1) {
                case 0:
                    mainView = CatalogPanels.buildServicesScreen(this);
                    break;
                case 1:
                    mainView = CatalogPanels.buildForm(this);
                    break;
                case 2:
                    mainView = CatalogPanels.buildProductCatalog(this);
                    break;
                case 3:
                    mainView = CatalogPanels.buildLoginScreen(this);
                    break;
                case 4:
                    mainView = CatalogPanels.createOrderCheckView(this);
                    break;
                case 5:
                    mainView = CatalogPanels.buildOrdersLayout(this);
                    break;
                case 6:
                    mainView = CatalogPanels.buildOrderView(this);
                    break;
                case 7:
                    mainView = CatalogPanels.buildChatScreen(this);
                    break;
                case 8:
                    mainView = CatalogPanels.createSettingsView(this);
                    break;
                case 9:
                    mainView = CatalogPanels.createFaqSection(this);
                    break;
                case 10:
                    mainView = CatalogPanels.buildAboutView(this);
                    break;
                case 11:
                    mainView = CatalogPanels.buildReceiptPanel(this);
                    break;
                case 12:
                    mainView = CatalogPanels.buildAttachmentView(this);
                    break;
                default:
                    mainView = CatalogPanels.buildServicesScreen(this);
                    break;
            }
            contentFrame.removeAllViews();
            contentFrame.addView(mainView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Recorded only after a full rebuild, so the early returns above leave the previous
            // values in place.
            lastScreen = screenKey;
            lastState = viewModel.language;
            lastKey = CatalogPanels.buildStateKey(viewModel);
            // Restores the search text into the new view with the same id.
            if (!searchText.isEmpty()) {
                View searchView = contentFrame.findViewById(2131230850);
                if (searchView instanceof EditText) ((EditText) searchView).setText(searchText);
            }
            if (isSameScreen) {
                View currentScrollView = findScrollView(contentFrame);
                // The scroll is restored in a posted ScrollRestore so it runs after the new view
                // has been laid out.
                if (currentScrollView != null) currentScrollView.post(new ScrollRestore(currentScrollView, scrollY));
                View restoredFocusView = focusId == -1 ? null : contentFrame.findViewById(focusId);
                if (restoredFocusView instanceof EditText && restoredFocusView.isEnabled()) {
                    restoredFocusView.requestFocus();
                    EditText editText = (EditText) restoredFocusView;
                    // The cursor is clamped to the new text: a saved position of 12 in text of
                    // length 5 becomes 5, and a negative one becomes 0.
                    editText.setSelection(Math.max(0, Math.min(selectionStart, editText.length())));
                }
            } else if (Settings.Global.getFloat(getContentResolver(), "animator_duration_scale", 1f) > 0f) {
                mainView.setAlpha(0f);
                mainView.setTranslationY(uiFactory.dp(7f));
                mainView.animate().alpha(1f).translationY(0f).setDuration(180L).start();
            }
        } finally {
            isRendering = false;
        }
    }

    /**
     * Depth-first search in child order that checks the view itself before its children and
     * returns the first ScrollView found, or null when there is none.
     */
    public static ScrollView findScrollView(View view) {
        if (view instanceof ScrollView) return (ScrollView) view;
        if (!(view instanceof ViewGroup)) return null;
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            ScrollView scrollView = findScrollView(group.getChildAt(i));
            if (scrollView != null) return scrollView;
        }
        return null;
    }

    public final void shareReceipt(boolean viewOnly) {
        // Returns without any message when there is no export file or the path is not a regular
        // file.
        if (viewModel.exportFile == null || !viewModel.exportFile.isFile()) return;
        String authority = getPackageName() + ".receipts";
        File receiptFile = viewModel.exportFile;
        // The canonical path resolves links and relative parts before it is matched against
        // the configured roots.
        // Pick the most specific configured root that contains the file.
        // Keeps the longest root path that contains the file. With roots "/data/x" and
        // "/data/x/receipts", the file "/data/x/receipts/a.pdf" uses the second root, giving the
        // relative path "a.pdf".
        // The separator after the root is skipped unless the root path already ends with "/".
        // The root name is fully encoded; the relative path keeps its "/" separators.
        Uri uri = FileProvider.getUriForFile(this, authority, receiptFile);
        Intent intent = new Intent(viewOnly ? Intent.ACTION_VIEW : Intent.ACTION_SEND);
        if (viewOnly) {
            intent.setDataAndType(uri, viewModel.exportMimeType);
        } else {
            intent.setType(viewModel.exportMimeType);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
        }
        // Clip data together with the read grant lets the receiving app open the content URI.
        intent.setClipData(ClipData.newRawUri("receipt", uri));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // Any failure to start the chooser is reported as a toast saying no app was found for
            // the file.
            startActivity(Intent.createChooser(intent, localize("Çek", "Чек")));
        } catch (Exception e) {
            showToast(localize("Faýly açýan programma tapylmady", "Не найдено приложение для этого файла"));
        }
    }
}
