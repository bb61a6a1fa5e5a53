/*
 * Dispatches a click by kind. Kind 0 opens a message attachment through the view model's
 * open-media request, and any other kind passes a stored string to a consumer.
 */
package app.order;

import android.view.View;

import java.util.function.Consumer;

import org.json.JSONObject;

public final class ClickListener implements View.OnClickListener {
    public final int kind;
    public final Object owner;
    public final Object payload;
    public ClickListener(Object owner, int kind, Object payload) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
    }
    @Override
    public final void onClick(View v) {
        switch (this.kind) {
        case 0: {
            MessageAdapter adapter = (MessageAdapter) this.owner;
                    JSONObject attachment = (JSONObject) this.payload;
            // A row without an attachment still gets this listener, so a null payload is ignored.
            if (attachment != null) {
                        AppState viewModel = adapter.activity.viewModel;
                viewModel.getClass();
                String attachmentId = ErrorMessages.getStringOrEmpty(attachment, "id");
                        // Only UUID ids are requested, and only while signed in; other clicks do
                        // nothing.
                        if (ErrorMessages.isUuid(attachmentId) && viewModel.isSignedIn()) {
                            // The token and requestGeneration are read at click time and passed to
                            // both the downloader and its callback.
                            String token = viewModel.screen.describe();
                            int generation = viewModel.requestGeneration;
                            MediaDownloader download = new MediaDownloader(viewModel, attachmentId, generation, 2);
                            VerifyCodeCallback callback = new VerifyCodeCallback(
                                    viewModel,
                                    token,
                                    attachmentId,
                                    1
                            );
                    viewModel.request("open-media", true, false, download, callback);
                }
            } else {
                adapter.getClass();
            }
            break;
        }
        default: {
            // Any kind other than 0 expects owner to be a Consumer<String> and payload a String.
            Consumer<String> consumer = (Consumer<String>) this.owner;
                    String value = (String) this.payload;
            consumer.accept(value);
            break;
        }
        }
    }
}
