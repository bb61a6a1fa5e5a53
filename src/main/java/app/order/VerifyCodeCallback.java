/*
 * Request worker and result callback whose behaviour is selected by mode. As a worker, mode 2
 * fetches a path built from email and challengeId; other modes post a verification code and then
 * confirm sign-in. As a callback, mode 0 stores an exported receipt file and opens the RECEIPT
 * screen, and other modes store an attachment and open the MEDIA screen. Both callback cases act
 * only if the screen has not changed since the request started.
 */
package app.order;

import org.json.JSONObject;

public final class VerifyCodeCallback implements Callback, app.order.ResultCallback {
    public final int mode;

    public final Object payload;

    public final String email;

    public final String challengeId;

    /**
     * In callback modes, email carries the screen description captured at request time and
     * challengeId carries the id for the next screen.
     */
    public VerifyCodeCallback(AppState chat, String email, String challengeId, int mode) {
        this.mode = mode;
        this.payload = chat;
        this.email = email;
        this.challengeId = challengeId;
    }

    @Override
    public Object process(ApiClient client) {
        try {
            switch (this.mode) {
                case 2: {
                    AppState chat = (AppState)payload;
                    // getClass() throws NullPointerException when chat is null, before any request
                    // is made.
                    chat.getClass();
                    return client.requestJson("GET", AppState.chatPath(email) + challengeId, null);
                }
                default: {
                    return this.processDefault(client);
                }
            }
        } catch (Throwable throwable) {
            // sneakyThrow lets checked exceptions from the client leave process() without being
            // wrapped.
            throw sneakyThrow(throwable);
        }
    }

    private Object processDefault(ApiClient client) throws Exception {
        // payload holds the code string only when the mode 3 constructor was used.
        client.requestJson("POST", "/api/auth/verify", ErrorMessages.jsonOf("email", email, "challengeId", challengeId, "code", (String)payload));

        JSONObject session = client.requestJson("GET", "/api/auth/status", null);

        // A successful verify is not enough on its own; if status does not report signedIn, the
        // flow fails with a 503 ApiException.
        if (!session.optBoolean("signedIn")) {
            throw new ApiException("SESSION_STORAGE_UNAVAILABLE", 503);
        }

        return (Object)session;
    }
    @Override
    public void accept(Object value) {
        int mode = this.mode;
        FileNamePair result = (FileNamePair)value;
        switch (mode) {
            case 0: {
                final AppState chat = (AppState)this.payload;
                String currentDescription = chat.screen.describe();
                // Comparing describe() strings drops the result when the user navigated away while
                // the request ran.
                if (!email.equals(currentDescription)) break;
                chat.exportFile = result.file;
                chat.exportMimeType = result.name;
                chat.pushScreen(new ScreenState(challengeId, 12));
                break;
            }
            default: {
                final AppState chat2 = (AppState)this.payload;
                String currentDesc = chat2.screen.describe();
                if (!email.equals(currentDesc)) break;
                chat2.attachmentFile = result.file;
                chat2.receiptKey = result.name;
                ScreenState newScreen = new ScreenState(challengeId, 13);
                chat2.pushScreen(newScreen);
            }
        }
    }



    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T)t;
    }

    /**
     * Code-verification constructor: mode 3, with the entered code as payload.
     */
    public VerifyCodeCallback(String email, String challengeId, String payload) {
        this.mode = 3;
        this.email = email;
        this.challengeId = challengeId;
        this.payload = payload;
    }
}
