/*
 * Runnable that maps an integer action code to one AppState operation, such as navigation,
 * reloading, pricing or sending a chat message. Send (8) validates the draft and derives a request
 * id that stays the same across retries of the same text and upload. It then hands the work to
 * AttachmentUploader and MessageSentHandler through AppState.request. Receipt (10) fetches the
 * current order's receipt and passes the screen description, so the result is dropped if the user
 * navigates away.
 */
package app.order;

import java.io.File;
import java.util.UUID;

import org.json.JSONObject;

public final class ActionRunnable implements Runnable {
    /**
     * Codes without their own case fall through to default, which loads pricing like code 19.
     */
    public final int action;

    public final AppState chat;

    public ActionRunnable(AppState chat, int action) {
        this.action = action;
        this.chat = chat;
    }
    @Override
    public final void run() {
        switch (action) {
            case 0: {
                AppState appState = this.chat;
                appState.submitPlayerId(false);
                break;
            }
            case 1: {
                AppState appState2 = this.chat;
                appState2.loadChat(true, false);
                break;
            }
            case 2: {
                AppState appState3 = this.chat;
                appState3.resetTo(9);
                break;
            }
            case 3: {
                AppState appState4 = this.chat;
                appState4.submitEmail();
                break;
            }
            // Clears the pending code id and reset time, then the inputs, and redraws.
            case 4: {
                AppState appState5 = this.chat;
                appState5.pendingCodeId = "";
                appState5.codeExpiresAt = 0L;
                appState5.clearInputs();
                appState5.notifyChange();
                break;
            }
            case 5: {
                this.chat.pushScreen(new ScreenState(10));
                break;
            }
            case 6: {
                this.chat.pushScreen(new ScreenState(11));
                break;
            }
            case 7: {
                this.chat.openChatFor("support");
                break;
            }
            case 16: {
                final AppState chat = this.chat;
                // Removing the attachment is skipped while canSend() is false, as is sending in
                // code 8.
                if (!chat.canSend()) break;
                chat.clearReceipt();
                chat.notifyChange();
                break;
            }
            case 8: {
                final AppState chat2 = this.chat;
                if (!chat2.canSend()) break;
                final String trimmed = chat2.chatState.trim();
                // Converts CRLF and lone CR to LF, so the length limit and character check see a
                // single form of line break.
                final String rawState = trimmed.replace("\r\n", "\n").replace('\r', '\n');
                // Rejects an empty message without an attachment, a message over 2000 characters
                // after trimming, or any control character other than tab and newline. For
                // example, text with a bell character fails, while "a\tb\nc" passes.
                if ((rawState.isEmpty() && chat2.mediaFile == null) || rawState.length() > 2000 || rawState.matches("(?s).*[\\x00-\\x08\\x0b\\x0c\\x0e-\\x1f\\x7f].*")) {
                    chat2.setError("INVALID_MESSAGE");
                    break;
                }
                // Values are copied into finals now, so later edits to the chat state do not
                // change what this request sends.
                final String chatThreadTarget = chat2.chatTarget;
                final String sentText = chat2.uploadKey;
                final String requestKey = chat2.uploadUrl;
                final File mediaFile = chat2.mediaFile;
                final int currentGeneration = chat2.requestGeneration;
                final JSONObject currentOrder = chat2.paymentData;
                // The key combines the text and the upload url. An identical retry keeps the
                // previous UUID as its request id, while a change in either part creates a new
                // one.
                final String state = rawState + "|" + requestKey;
                if (!state.equals(chat2.quoteError)) {
                    chat2.paymentError = UUID.randomUUID().toString();
                    chat2.quoteError = state;
                }
                final String requestId = chat2.paymentError;
                chat2.request("send-message", true, false, new AttachmentUploader(chat2, currentOrder, mediaFile, chatThreadTarget, sentText, requestKey, currentGeneration, rawState, requestId), new MessageSentHandler(chat2, chatThreadTarget, rawState, mediaFile));
                break;
            }
            case 9: {
                AppState appState6 = this.chat;
                appState6.loadOrder(appState6.screen.param, false);
                break;
            }
            case 10: {
                final AppState chat3 = this.chat;
                final JSONObject order = chat3.currentOrder;
                // Nothing is requested unless the open order reports hasReceipt.
                if (order == null || !order.optBoolean("hasReceipt")) break;
                final String receiptId = ErrorMessages.getStringOrEmpty(chat3.currentOrder, "id");
                final int currentGen = chat3.requestGeneration;
                // The description is passed as VerifyCodeCallback's email, so its mode 0 can check
                // that the screen is unchanged before opening RECEIPT.
                final String descState = chat3.screen.describe();
                chat3.request("receipt", true, false, new MediaDownloader(chat3, receiptId, currentGen, 1), new VerifyCodeCallback(chat3, descState, receiptId, 0));
                break;
            }
            case 11: {
                AppState appState7 = this.chat;
                appState7.loadOrder(appState7.screen.param, false);
                break;
            }
            case 12: {
                AppState appState8 = this.chat;
                appState8.loadOrder(appState8.screen.param, false);
                break;
            }
            case 13: {
                AppState appState9 = this.chat;
                appState9.loadOrders(false);
                break;
            }
            case 14: {
                this.chat.goBack();
                break;
            }
            case 15: {
                AppState appState10 = this.chat;
                appState10.loadChat(false, true);
                break;
            }
            case 17: {
                AppState appState11 = this.chat;
                appState11.getClass();
                // Opens screen type 3 with a fixed param, then loads pricing for it.
                appState11.pushScreen(new ScreenState("pubg", 3));
                appState11.loadPricing(false);
                break;
            }
            case 18: {
                AppState appState12 = this.chat;
                appState12.submitPlayerId(false);
                break;
            }
            case 19: {
                AppState appState13 = this.chat;
                appState13.loadPricing(false);
                break;
            }
            case 20: {
                this.chat.loadQuote();
                break;
            }
            default: {
                final AppState chat4 = this.chat;
                chat4.loadPricing(false);
            }
        }
    }
}
