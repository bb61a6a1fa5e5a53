/*
 * Copies its text to the clipboard when its button is pressed; kind 0 is the payment amount and
 * 1 the address, and both copy the same way.
 */
package app.order;

import com.cydato.app.MainActivity;

public final class ClipboardListener implements Runnable {
    public final MainActivity activity;
    public final String text;
    public final int kind;

    public ClipboardListener(MainActivity activity, String text, int kind) {
        this.activity = activity;
        this.text = text;
        this.kind = kind;
    }

    @Override
    public final void run() {
        activity.copyToClipboard(text);
    }
}
