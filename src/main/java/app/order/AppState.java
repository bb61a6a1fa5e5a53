/*
 * Routes every user action through three steps: a sign-in gate, a screen change and a load.
 * requireLogin stashes the destination and restoreScreen resumes it after sign-in; pushScreen,
 * goBack and resetTo move between screens. request skips any key already in inFlight. It also
 * records requestGeneration and the current screen description, then hands both to the executor in
 * a RequestRunnable together with the task and callback. requestGeneration and pollGeneration are
 * bumped on sign-in, sign-out and lookup reset, and their values at start travel with each task.
 * Every visible change ends in notifyChange.
 */
package app.order;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONObject;

import requests.SimpleTask;

/** AppState — the app's observable state: the current screen and its back stack, sign-in,
 *  the service order flow, orders and chat. All network work goes through {@link #request},
 *  which runs it on the executor. */
public final class AppState extends androidx.lifecycle.ViewModel {
    public File exportFile;
    public File mediaFile;
    public File attachmentFile;
    public JSONObject paymentData;
    /**
     * Epoch millis before which sendCode refuses with RATE_LIMIT; requireLogin sets it to 0 so the
     * first send is allowed.
     */
    public long emailRetryAt;
    /**
     * Epoch millis after which verifyCode rejects any code; requireLogin zeroes it, so a new code
     * must be sent first.
     */
    public long codeExpiresAt;
    /** Monotonic change counter posted to {@link #updates}. */
    public long updateSeq;
    public long lastSyncTime;
    /** True from the activity's onStart to its onStop; chat pages are marked read only then. */
    public boolean loading;
    public boolean destroyed;
    public boolean loadingOlder;
    /**
     * Highest message seq already marked read; markRead skips anything at or below it.
     */
    public long lastReadSeq;
    public int unreadCount;
    /** Request generation, bumped when a code is verified and on sign-out. */
    public volatile int requestGeneration;
    /**
     * Bumped by every nickname lookup and by resetQuote; each PlayerLookupTask receives the value
     * current when it started.
     */
    public int pollGeneration;
    /**
     * Read when loadOrders starts and passed to OrdersCallback with the request.
     */
    public int orderCursor;
    /**
     * isVerified accepts the nickname only until this time.
     */
    public long quoteExpiresAt;
    /**
     * While true, lookupNickname starts no second lookup; resetQuote clears it.
     */
    public boolean quoteInFlight;
    public ActionRunnable pollTask;
    public JSONObject account;
    public JSONObject pricingData;
    public JSONObject currentOrder;
    public JSONObject orderItems;
    public JSONObject orderReceipt;
    public OrderDetails quote;
    /** Next screen once the user signs in; set just before pushing the login screen. */
    public ScreenState pendingScreen;
    /**
     * Starts at 0; notifyChange posts each new updateSeq here for observers.
     */
    public final androidx.lifecycle.MutableLiveData<Long> updates = new androidx.lifecycle.MutableLiveData<Long>(0L);
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Keys of requests in flight: a request whose key is already running is skipped. */
    public final HashSet<String> inFlight = new HashSet<>();
    public final ArrayDeque<ScreenState> backStack = new ArrayDeque<>();
    /**
     * Guards the receipts cache folder; clearSession deletes its files under this lock.
     */
    public final Object receiptLock = new Object();
    public final ArrayList<JSONObject> messages = new ArrayList<>();
    public JSONObject recipients = new JSONObject();
    public JSONObject testConfig = ErrorMessages.jsonOf("testMode", Boolean.FALSE);
    public JSONArray orders = new JSONArray();
    public JSONArray orderEvents = new JSONArray();
    public OrderInfo orderForm = new OrderInfo();
    /**
     * Starts on kind 1, which goBack and restoreScreen also use as the fallback screen.
     */
    public ScreenState screen = new ScreenState(1);
    /**
     * Overwritten in the constructor by the saved preference when there is one.
     */
    public String language = "tk";
    public String errorCode = "";
    public String errorFor = "";
    public String email = "";
    public String pendingCodeId = "";
    public String chatState = "";
    public String chatTarget = "support";
    public String orderFilter = "all";
    public String chatTitle = "";
    public String chatSubtitle = "";
    public String uploadKey = "";
    public String uploadUrl = "";
    public String receiptKey = "";
    /**
     * Guards the media attachment fields, the preview fields and the chat-media cache folder.
     */
    public final Object mediaLock = new Object();
    public String exportMimeType = "";
    public boolean hasMoreMessages = true;
    /** Whether a loaded chat page marks its newest message read; the list starts at the newest. */
    public boolean followLatest = true;
    /** Request id of the chat message being sent; kept while retries send the same text and upload. */
    public String paymentError = "";
    /** The text and upload url ("text|url") that paymentError was made for. */
    public String quoteError = "";
    /**
     * The player id and currency the nickname was verified for, joined as "id:currency".
     */
    public String quoteKey = "";
    public String lastError = "";
    public final Context appContext;
    /**
     * Shared client. Authorized requests get a copy built from its base URL, HTTP client and
     * cookie store.
     */
    public final ApiClient sessionConfig;
    public final ExecutorService executor;

    public AppState(Context context, ApiClient sessionConfig, ExecutorService executor) {
        appContext = context.getApplicationContext();
        this.sessionConfig = sessionConfig;
        this.executor = executor;
        // A stored language wins over the field default; "tk" is used again when none is stored.
        language = appContext.getSharedPreferences("preferences", Context.MODE_PRIVATE).getString("language", "tk");
        // A missing or unreadable asset leaves the recipients empty.
        try (InputStream in = appContext.getAssets().open("recipients.json");
             ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            // The whole asset is copied into memory in 4 KB chunks, then parsed once as UTF-8
            // JSON.
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) >= 0) out.write(chunk, 0, n);
            recipients = new JSONObject(out.toString("UTF-8"));
        } catch (Exception ignored) {
        }
    }

    /**
     * Maps a chat target to its API path: "support" goes to the support thread, and anything else
     * is treated as an order id, so "42" gives /api/orders/42/messages.
     */
    public static String chatPath(String target) {
        if ("support".equals(target)) {
            return "/api/chat/support";
        }
        return "/api/orders/" + target + "/messages";
    }

    /** After sign-in: leaves the login screen and opens the screen stashed by {@link #requireLogin}. */
    public final void restoreScreen() {
        // When login is showing, the entry beneath it is also taken off the back stack, so the
        // target replaces both the login screen and the screen it was opened from.
        if (screen.type == 4) {
            if (!backStack.isEmpty()) {
                screen = backStack.removeLast();
            }
        }
        ScreenState target = pendingScreen;
        pendingScreen = null;
        if (target == null) {
            target = new ScreenState(1);
        }
        screen = target;
        clearInputs();
        notifyChange();
        // Starts the load each destination needs: kind 5 prices the quote, 3 loads pricing, 6 the
        // order list, 7 one order and 8 the chat; other kinds load nothing.
        int kind = target.type;
        if (kind == 5) {
            loadQuote();
            return;
        }
        if (kind == 3) {
            loadPricing(false);
            return;
        }
        if (kind == 6) {
            loadOrders(false);
            return;
        }
        String param = target.param;
        if (kind == 7) {
            loadOrder(param, false);
            return;
        }
        if (kind == 8) {
            openChat(param);
        }
    }

    public final boolean isRussian() {
        return "ru".equals(language);
    }

    /** The error code, but only while the screen it was raised on is still shown. */
    public final String currentError() {
        // Errors are keyed by the screen's description, so an error raised on one screen
        // disappears once another screen is shown.
        if (errorFor.equals(screen.describe())) {
            return errorCode;
        }
        return "";
    }

    public final void sendCode() {
        // While a logout request is in flight, the call is ignored without setting any error.
        if (inFlight.contains("logout")) {
            return;
        }
        String address = email.trim();
        // The address needs non-space text, an @, then a dot with text on both sides, and at most
        // 254 characters; anything else gets INVALID_EMAIL.
        if (address.matches("[^\\s@]+@[^\\s@]+\\.[^\\s@]+") && address.length() <= 254) {
            if (System.currentTimeMillis() < emailRetryAt) {
                setError("RATE_LIMIT");
                return;
            }
            // Not passive, so any shown error is cleared before the send starts.
            request("send-code", false, false, new RequestFactory(address, 0), new ResponseHandler(0, this, address));
            return;
        }
        setError("INVALID_EMAIL");
    }

    /** False while a logout request is in flight. */
    public final boolean isSignedIn() {
        JSONObject account = this.account;
        return account != null && account.optBoolean("signedIn") && !inFlight.contains("logout");
    }

    /** Gates a destination behind sign-in: stashes it, clears the code challenge and opens the login screen. */
    public final void requireLogin(ScreenState target) {
        pendingScreen = target;
        pendingCodeId = "";
        codeExpiresAt = 0L;
        emailRetryAt = 0L;
        pushScreen(new ScreenState(4));
    }

    /** Replaces the back stack with a single screen of the given kind. */
    public final void resetTo(int kind) {
        backStack.clear();
        screen = new ScreenState(kind);
        clearInputs();
        notifyChange();
        if (kind == 6 && isSignedIn()) {
            loadOrders(false);
        }
        if (kind == 1 && isSignedIn()) {
            loadSummary();
        }
    }

    /** Runs `task` on the executor with the request's client (an authorized copy when asked);
     *  skipped after {@link #onCleared()} or while a request with the same key is in flight. */
    public final void request(String key, boolean authorized, boolean passive, ResultCallback task, Callback onResult) {
        // After onCleared(), or while the same key is running, the call is dropped silently and onResult
        // is never invoked.
        if (!destroyed && !inFlight.contains(key)) {
            // The generation is read now, so the runnable carries the value from the moment of the
            // call, not from when it runs.
            int generation = requestGeneration;
            ApiClient client;
            if (authorized) {
                ApiClient base = sessionConfig;
                // Authorized requests get a fresh client flagged true that shares the base URL,
                // HTTP client and cookie store.
                client = new ApiClient(base.baseUrl, base.httpClient, true, base.cookieStore);
            } else {
                client = sessionConfig;
            }
            // Captured before the request starts, so the runnable knows which screen it was
            // started from.
            String screenAtCall = screen.describe();
            // The key is marked before execute, so a repeat call is skipped even before the task
            // has begun.
            inFlight.add(key);
            // Passive loads leave any shown error in place; other requests clear it and notify.
            if (!passive) {
                clearInputs();
                notifyChange();
            }
            executor.execute(new RequestRunnable(this, authorized, generation, task, client, key, onResult, passive, screenAtCall));
        }
    }

    public final void verifyCode(String input) {
        if (inFlight.contains("logout")) {
            return;
        }
        // Non-digits are stripped first, so "123 456" and "123-456" both become 123456. Exactly
        // six digits are then required, plus a pending code id and an unexpired code.
        String code = input.replaceAll("\\D", "");
        if (code.matches("\\d{6}") && !pendingCodeId.isEmpty() && System.currentTimeMillis() < codeExpiresAt) {
            String address = email.trim();
            String codeId = pendingCodeId;
            // The bump happens before request reads the generation, so the verify task carries the
            // new value and every earlier request an older one.
            requestGeneration++;
            request("verify-code", false, false, new VerifyCodeCallback(address, codeId, code), new AppStateCallback(this, 1));
            return;
        }
        setError("INVALID_CODE");
    }

    /** Stops all pending main-thread callbacks and the executor; later requests are skipped. */
    @Override
    protected void onCleared() {
        // The flag is set first so notifyChange and request stop at once; shutdownNow then tries
        // to interrupt running tasks.
        destroyed = true;
        mainHandler.removeCallbacksAndMessages(null);
        executor.shutdownNow();
    }

    /** Returns to the previous screen, or to the home screen when there is none. */
    public final void goBack() {
        screen = backStack.isEmpty() ? new ScreenState(1) : backStack.removeLast();
        clearInputs();
        notifyChange();
        ScreenState current = screen;
        int kind = current.type;
        // Returning to the order list or to an order reloads it as a passive request.
        if (kind == 6) {
            loadOrders(true);
            return;
        }
        if (kind == 7) {
            loadOrder(current.param, true);
        }
    }

    public final boolean canSend() {
        return !inFlight.contains("send-message") && !inFlight.contains("pick-media");
    }

    public final void notifyChange() {
        if (!destroyed) {
            // The counter rises on every call, so each post is a new value even when nothing else
            // changed.
            Long seq = ++updateSeq;
            updates.setValue(seq);
        }
    }

    /** Drops the error and the screen it belongs to. */
    public final void clearInputs() {
        errorCode = "";
        errorFor = "";
    }

    /** Deletes the pending media attachment. */
    public final void discardMedia() {
        // Java locks are reentrant, so clearSession can call this while it already holds
        // mediaLock.
        synchronized (mediaLock) {
            File file = mediaFile;
            if (file != null) {
                // A failed delete is ignored; the fields are cleared either way.
                file.delete();
            }
            mediaFile = null;
            uploadKey = "";
            uploadUrl = "";
            paymentData = null;
        }
    }

    /** Switches the chat to `target` (resetting the thread when it changes) and loads it. */
    public final void openChat(String target) {
        // Only a change of target wipes the thread. Reopening the same thread keeps its messages,
        // so loadChat asks only for newer ones.
        if (!chatTarget.equals(target)) {
            discardMedia();
            messages.clear();
            chatState = "";
            chatTitle = "";
            chatSubtitle = "";
            lastReadSeq = 0L;
            hasMoreMessages = true;
            loadingOlder = false;
        }
        chatTarget = target;
        loadChat(false, false);
    }

    /** Drops all account data and the cached chat media and receipt files. */
    public final void clearSession() {
        // Runs first so any pending lookup callback is cancelled and pollGeneration moves on.
        resetQuote();
        requestGeneration++;
        account = ErrorMessages.jsonOf("signedIn", Boolean.FALSE);
        pricingData = null;
        currentOrder = null;
        orderItems = null;
        orderReceipt = null;
        orders = new JSONArray();
        orderEvents = new JSONArray();
        messages.clear();
        chatState = "";
        chatTitle = "";
        chatSubtitle = "";
        orderForm = new OrderInfo();
        quote = null;
        exportFile = null;
        exportMimeType = "";
        unreadCount = 0;
        lastReadSeq = 0L;
        hasMoreMessages = true;
        synchronized (mediaLock) {
            discardMedia();
            attachmentFile = null;
            receiptKey = "";
            // listFiles returns null when the folder is missing, hence the check; subfolders are
            // left in place.
            File[] files = new File(appContext.getCacheDir(), "chat-media").listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile()) {
                        file.delete();
                    }
                }
            }
        }
        synchronized (receiptLock) {
            File[] files = new File(appContext.getCacheDir(), "receipts").listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile()) {
                        file.delete();
                    }
                }
            }
        }
    }

    /** Shows `code` as the error of the current screen. */
    public final void setError(String code) {
        this.errorCode = code;
        // Ties the error to the current screen's description, so currentError hides it once the
        // screen changes.
        errorFor = screen.describe();
        notifyChange();
    }

    /** Cancels the nickname lookup and forgets the verified nickname. */
    public final void resetQuote() {
        // After this bump, a lookup that is already running holds an older number than the state.
        pollGeneration++;
        ActionRunnable task = pollTask;
        if (task != null) {
            mainHandler.removeCallbacks(task);
        }
        orderForm.nickname = "";
        quoteKey = "";
        quoteExpiresAt = 0L;
        quoteInFlight = false;
        lastError = "";
    }

    /** Looks up the nickname for the entered player id; once verified, `proceed` goes on to checkout. */
    public final void lookupNickname(boolean proceed) {
        // Any scheduled pollTask is cancelled first, whichever path follows.
        ActionRunnable task = pollTask;
        if (task != null) {
            mainHandler.removeCallbacks(task);
        }
        // When already verified, proceed leads to checkout; otherwise nothing happens.
        if (isVerified()) {
            if (proceed) {
                checkout();
                return;
            }
        } else {
            OrderInfo form = this.orderForm;
            String id = form.playerId.trim();
            String currency = form.region;
            // The trimmed id must be 5 to 20 digits: "12345" passes, while "1234" or "12a45" sets
            // INVALID_PLAYER_ID.
            if (!id.matches("\\d{5,20}")) {
                lastError = "INVALID_PLAYER_ID";
                notifyChange();
                return;
            }
            if (!isSignedIn()) {
                // A lookup needs an account; after login the user resumes on a kind 2 screen for
                // pubg.
                requireLogin(new ScreenState("pubg", 2));
                return;
            }
            // A call made while a lookup is running does nothing; calls are not queued.
            if (!quoteInFlight) {
                // Both generations are captured when the lookup starts and passed to
                // PlayerLookupTask.
                int lookup = ++pollGeneration;
                int generation = requestGeneration;
                ApiClient base = sessionConfig;
                ApiClient client = new ApiClient(base.baseUrl, base.httpClient, true, base.cookieStore);
                quoteInFlight = true;
                lastError = "";
                // Clearing the nickname keeps isVerified false until a lookup fills it again.
                form.nickname = "";
                notifyChange();
                executor.execute(new PlayerLookupTask(this, client, id, currency, generation, lookup, form, proceed));
                return;
            }
        }
    }

    public final void markRead(String target, long seq) {
        // A seq at or below the last one read sends nothing. Because the key includes the target,
        // each thread has at most one read mark in flight, and a higher seq sent meanwhile is
        // dropped.
        if (seq <= lastReadSeq) {
            return;
        }
        request("read:" + target, true, true, new MarkReadRequest(this, target, seq), new MarkReadRequest(this, target, seq));
    }

    /** Opens the support chat or an order's chat, behind sign-in. */
    public final void showChat(String target) {
        // Only "support" or a UUID order id is accepted; anything else is ignored without an
        // error.
        if (!"support".equals(target) && !ErrorMessages.isUuid(target)) {
            return;
        }
        ScreenState next = new ScreenState(target, 8);
        if (!isSignedIn()) {
            requireLogin(next);
            return;
        }
        pushScreen(next);
        openChat(target);
    }

    public final void openOrder(String orderId) {
        if (!ErrorMessages.isUuid(orderId)) {
            return;
        }
        ScreenState next = new ScreenState(orderId, 7);
        if (!isSignedIn()) {
            requireLogin(next);
            return;
        }
        JSONObject order = this.currentOrder;
        // Cached order data is kept only for the same id, so a different order never shows the
        // previous order's details while it loads.
        if (order == null || !orderId.equals(ErrorMessages.getStringOrEmpty(order, "id"))) {
            this.currentOrder = null;
            orderItems = null;
            this.orderReceipt = null;
            orderEvents = new JSONArray();
        }
        pushScreen(next);
        loadOrder(orderId, false);
    }

    public final void selectService(String service) {
        // Services that are not listed are ignored.
        if (Arrays.asList(ErrorMessages.services).contains(service)) {
            resetQuote();
            orderForm = new OrderInfo();
            orderForm.serviceId = service;
            quote = null;
            orderFilter = "all";
            // The astu service starts with a preset province, city and area code.
            if ("astu".equals(service)) {
                OrderInfo form = this.orderForm;
                form.regionId = "ashgabat";
                form.locationId = "ashgabat-city";
                form.areaCode = "12";
            }
            // pubg opens kind 3 and every other service kind 2. Only pubg requires sign-in here;
            // other services open signed out and simply skip loading pricing.
            ScreenState next = new ScreenState(service, "pubg".equals(service) ? 3 : 2);
            if ("pubg".equals(service) && !isSignedIn()) {
                requireLogin(next);
                return;
            }
            pushScreen(next);
            if (isSignedIn()) {
                loadPricing(true);
            }
        }
    }

    /** True while the nickname verified for the current player id and currency is still valid. */
    public final boolean isVerified() {
        // For example, the id " 12345 " matches only a quoteKey of "12345:" followed by the
        // current currency.
        return !orderForm.nickname.isEmpty()
                && quoteKey.equals(orderForm.playerId.trim() + ":" + orderForm.region)
                && System.currentTimeMillis() < quoteExpiresAt;
    }

    /** Builds the quote from the form and opens the checkout screen; an unchanged quote that the
     *  server already answered is kept. */
    public final void checkout() {
        // pubg needs a verified nickname first; lookupNickname(true) is used instead, and it goes
        // on to checkout when the nickname is already verified.
        if ("pubg".equals(orderForm.serviceId) && !isVerified()) {
            lookupNickname(true);
            return;
        }
        try {
            OrderDetails built = ErrorMessages.buildOrderRequest(orderForm, recipients, pricingData);
            OrderDetails previous = this.quote;
            // The earlier quote is reused only if the server already answered it and the service,
            // amount and details string all match. Otherwise the new quote replaces it and
            // loadQuote prices it again.
            if (previous != null && previous.serverQuote != null && built.service.equals(previous.service)) {
                if (built.amount == this.quote.amount && built.details.toString().equals(this.quote.details.toString())) {
                    built = this.quote;
                }
            }
            this.quote = built;
            // The failure flag is cleared even on a reused quote.
            built.quoteFailed = false;
            ScreenState next = new ScreenState(5);
            // The quote is stored before the sign-in gate, so after login restoreScreen reaches
            // kind 5 and prices it.
            if (!isSignedIn()) {
                requireLogin(next);
                return;
            }
            pushScreen(next);
            loadQuote();
        } catch (ApiException error) {
            // Shows the code from buildOrderRequest on the current screen.
            setError(error.errorCode);
        }
    }

    public final void pushScreen(ScreenState next) {
        // The current screen goes onto the stack so that goBack can return to it.
        backStack.addLast(this.screen);
        this.screen = next;
        clearInputs();
        notifyChange();
    }

    /** Loads chat messages after the newest one, or before the oldest one when `older`. */
    public final void loadChat(boolean passive, boolean older) {
        // Loads only while signed in and while the chat screen is shown.
        if (isSignedIn() && screen.type == 8) {
            String target = chatTarget;
            ArrayList<JSONObject> messages = this.messages;
            long seq;
            if (messages.isEmpty()) {
                seq = 0L;
            } else {
                // Index 0 holds the oldest message: older loads start from it and newer loads from
                // the last one.
                seq = messages.get(older ? 0 : messages.size() - 1).optLong("seq");
            }
            // Example: with oldest seq 120 and older set, the query is "?before=120"; an empty
            // list sends no query and gets the first page.
            String query = seq > 0L ? (older ? "?before=" : "?after=") + seq : "";
            request("chat:" + target, true, passive, new VerifyCodeCallback(this, target, query, 2), new MessagesLoadedHandler(this, target, older, seq));
        }
    }

    public final void loadOrder(String orderId, boolean passive) {
        if (isSignedIn() && ErrorMessages.isUuid(orderId)) {
            request("order:" + orderId, true, passive, new RequestFactory(orderId, 2), new ResponseHandler(3, this, orderId));
        }
    }

    public final void loadOrders(boolean passive) {
        if (isSignedIn()) {
            // The cursor is captured now and passed to OrdersCallback.
            int cursor = this.orderCursor;
            request("orders", true, passive, new SimpleTask(5), new OrdersCallback(this, cursor, 0));
        }
    }

    public final void loadPricing(boolean passive) {
        if (isSignedIn()) {
            request("pricing", true, passive, new SimpleTask(4), new AppStateCallback(this, 0));
        }
    }

    /** Prices the quote: locally for most services, through the server for gb and pubg. */
    public final void loadQuote() {
        OrderDetails current = this.quote;
        if (current == null) {
            return;
        }
        // A quote the server has already answered is shown as it is, without a new request.
        if (current.serverQuote != null) {
            notifyChange();
            return;
        }
        current.quoteFailed = false;
        String service = current.service;
        // Every service except gb and pubg is priced locally from pricingData, with no request.
        // Until pricingData has loaded (after a sign-in at checkout), the quote request loads it.
        if (!"gb".equals(service) && !"pubg".equals(service) && pricingData != null) {
            current.delivery = ErrorMessages.quotePrice(current, pricingData);
            notifyChange();
            return;
        }
        request("quote", true, false, new SimpleTask(7), new OrderPaymentCallback(this, 1, current));
    }

    /** Asks for the open order's USDT invoice on `network`; ResponseHandler kind 1 stores the payment. */
    public final void preparePayment(String network) {
        String orderId = screen.param;
        request("prepare-payment", true, false, new OrderPaymentCallback(orderId, 1, network), new ResponseHandler(1, this, orderId));
    }

    public final void loadSummary() {
        if (isSignedIn()) {
            // Passive, so refreshing the summary never clears a shown error.
            request("summary", true, true, new SimpleTask(3), new AppStateCallback(this, 2));
        }
    }

    // The callers' other names for the members above; each hands on to the one definition.
    public final String errorFor() { return currentError(); }
    public final void clearReceipt() { discardMedia(); }
    public final void submitEmail() { sendCode(); }
    public final void submitCode(String input) { verifyCode(input); }
    public final void submitPlayerId(boolean proceed) { lookupNickname(proceed); }
    public final void computeQuote() { checkout(); }
    public final boolean isQuoteValid() { return isVerified(); }
    public final boolean isReady() { return isSignedIn(); }
    public final void openChatFor(String target) { showChat(target); }
}
