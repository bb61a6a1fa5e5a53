/*
 * Runnable posted by MainActivity 8 seconds after onStart and removed in onStop and onDestroy.
 * While the activity is started it passively reloads what the current screen shows (the chat, the
 * open order, the orders list or the home summary) and posts itself again.
 */
package app.order;

import com.cydato.app.MainActivity;

public final class PollTask implements Runnable {
    public final MainActivity activity;

    public PollTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        AppState state = activity.viewModel;
        ScreenState screen = state.screen;
        if (screen.type == 8) {
            state.loadChat(true, false);
        } else if (screen.type == 7) {
            state.loadOrder(screen.param, true);
        } else if (screen.type == 6) {
            state.loadOrders(true);
        } else if (screen.type == 1) {
            state.loadSummary();
        }
        activity.mainHandler.postDelayed(this, 8000L);
    }
}
