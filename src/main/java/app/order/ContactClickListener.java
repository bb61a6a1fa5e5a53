/*
 * Runs one activity action chosen by the number given at construction, so many UI handlers can
 * share a single Runnable type. Some actions open links, move pendingScroll or share a receipt.
 * Others start the save-document picker for viewModel's export file, or start the media picker for
 * the current chat thread. Both pickers show a localized toast when they cannot be opened.
 */
package app.order;

import android.content.Intent;

import com.cydato.app.MainActivity;

import java.io.File;

/** Activity actions picked by index: links, receipt sharing, file export and media picking. */
public final class ContactClickListener implements Runnable {
    public final int action;
    public final MainActivity activity;

    public ContactClickListener(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Cases 0 and 1 open the same page; case 2 starts an email to support.
        switch (action) {
            case 0:
                activity.openUrl("https://app.example/?view=privacy");
                break;
            case 1:
                activity.openUrl("https://app.example/?view=privacy");
                break;
            case 2:
                activity.openUrl("mailto:support@app.example");
                break;
            case 3:
                // Lowers pendingScroll by one without going below 0, then redraws.
                activity.pendingScroll = Math.max(0, activity.pendingScroll - 1);
                activity.render();
                break;
            case 4:
                activity.shareReceipt(false);
                break;
            case 5:
                activity.shareReceipt(true);
                break;
            case 6: {
                File file = activity.viewModel.exportFile;
                // Export runs only when a file is set and still exists; otherwise the tap does
                // nothing.
                if (file != null && file.isFile()) {
                    // Stored on the activity before the picker opens.
                    activity.cacheFile = activity.viewModel.exportFile;
                    // The user chooses where to save, with the file's name and MIME type filled
                    // in.
                    Intent save = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                    save.addCategory(Intent.CATEGORY_OPENABLE);
                    save.setType(activity.viewModel.exportMimeType);
                    save.putExtra(Intent.EXTRA_TITLE, activity.viewModel.exportFile.getName());
                    try {
                        activity.documentLauncher.launch(save);
                    } catch (Exception error) {
                        activity.showToast(activity.localize(
                                "Faýllar programmasy tapylmady",
                                "Не найдено приложение для сохранения файла"));
                    }
                }
                break;
            }
            default: // media
                // Picking is allowed only when signed in and while no send or pick request is
                // running.
                if (activity.viewModel.isSignedIn() && activity.viewModel.canSend()) {
                    AppState state = activity.viewModel;
                    activity.pendingOrder = state.chatTarget; // the thread of this tap
                    // verifyCode and clearSession bump this generation, so a later value means the
                    // session changed after this tap.
                    activity.pendingRequestCode = state.requestGeneration;
                    // Only photos and videos in these formats can be picked.
                    try {
                        activity.imagePicker.launch(new String[]{
                                "image/jpeg", "image/png", "image/webp",
                                "video/mp4", "video/webm", "video/quicktime"});
                    } catch (Exception error) {
                        activity.showToast(activity.localize(
                                "Faýl saýlaýjy açylmady",
                                "Не удалось открыть выбор файла"));
                    }
                }
                break;
        }
    }
}
