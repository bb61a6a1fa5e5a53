/*
 * Handles the server reply after a chat message is sent. If the user is still in the same thread,
 * it merges the returned message, clears the draft and attachment that were sent, resets the retry
 * key state and reloads the chat.
 */
package app.order;

import java.io.File;

import org.json.JSONObject;

public final class MessageSentHandler implements Callback {
    public final AppState chat;

    public final String sentText;

    public final String previousText;

    public final File sourceFile;

    public MessageSentHandler(AppState chat, String sentText, String previousText, File sourceFile) {
        this.chat = chat;
        this.sentText = sentText;
        this.previousText = previousText;
        this.sourceFile = sourceFile;
    }
    @Override
    public final void accept(Object value) {
        JSONObject reply = (JSONObject)value;
        AppState chat = this.chat;
        String target = chat.chatTarget;
        // Drops the reply when the user has switched threads since sending.
        if (!this.sentText.equals(target)) {
            return;
        }
        JSONObject message = reply.optJSONObject("message");
        if (message != null) {
            boolean found = false;
            // Skips the append when a message with the same seq is already listed, so a repeated
            // reply does not duplicate it.
            for (JSONObject msg : chat.messages) {
                if (msg.optLong("seq") != message.optLong("seq")) continue;
                found = true;
            }
            if (!found) {
                chat.messages.add(message);
            }
        }
        // Clears the input only if it still holds the sent text, keeping anything typed in the
        // meantime.
        if (chat.chatState.trim().equals(this.previousText)) {
            chat.chatState = "";
        }
        // Identity check: the attachment is cleared only if it is the same File object that was
        // sent.
        if (this.sourceFile == chat.mediaFile) {
            chat.clearReceipt();
        }
        // Clearing these two fields makes ActionRunnable generate a fresh request id for the next
        // message instead of reusing this one.
        chat.paymentError = "";
        chat.quoteError = "";
        chat.loadChat(true, false);
    }
}
