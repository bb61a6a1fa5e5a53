/*
 * Holds a copy-on-write listener list, which can be iterated while others add or remove, plus an
 * owner. Built for MainActivity it starts enabled with state 0. Back returns to the previous
 * screen while there is one, and otherwise finishes the activity.
 */
package app.order;

import androidx.activity.OnBackPressedCallback;

import com.cydato.app.MainActivity;

import java.util.concurrent.CopyOnWriteArrayList;

public final class ListenerHolder extends OnBackPressedCallback {
    public final CopyOnWriteArrayList listeners;
    public int state;
    public Object owner;
    public ListenerHolder(MainActivity mainActivity) {
        this(true);
        this.state = 0;
        this.owner = mainActivity;
    }
    public ListenerHolder(boolean enabled) {
        super(enabled);
        this.listeners = new CopyOnWriteArrayList();
    }
    @Override
    public void handleOnBackPressed() {
        MainActivity activity = (MainActivity) this.owner;
        if (!activity.viewModel.backStack.isEmpty()) {
            activity.viewModel.goBack();
            return;
        }
        activity.finish();
    }
}
