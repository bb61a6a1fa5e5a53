/*
 * Reports on the UI, as a localized toast, whether saving a receipt file succeeded.
 */
package app.order;

import com.cydato.app.MainActivity;

public final class SaveResultRunnable implements Runnable {
    public final MainActivity activity;
        public final boolean success;
    public SaveResultRunnable(MainActivity activity, boolean success) {
        this.activity = activity;
            this.success = success;
    }

    @Override
    public final void run() {
        int initTab = MainActivity.INITIAL_TAB;
        MainActivity activity = this.activity;
        // A result arriving after the activity is destroyed is dropped instead of toasting on a
        // dead activity.
        if (activity.isDestroyed()) {
            return;
        }
        String msg = this.success ?
                activity.localize("Çek saklandy", "Чек сохранён") :
                activity.localize("Faýly saklap bolmady", "Не удалось сохранить файл");
            activity.showToast(msg);
    }
}
