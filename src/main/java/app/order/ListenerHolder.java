/*
 * Holds a copy-on-write listener list, which can be iterated while others add or remove, plus an
 * owner. Built for MainActivity it starts enabled with state 0; built for a b0.E_2 it starts
 * disabled with state 1. callback stays null until assigned.
 */
package app.order;

import com.cydato.app.MainActivity;

import java.util.concurrent.CopyOnWriteArrayList;

public final class ListenerHolder {
    public final CopyOnWriteArrayList listeners;
    public a.x_2 callback;
    public boolean enabled;
    public int state;
    public Object owner;
    public ListenerHolder(MainActivity mainActivity) {
        this(true);
        this.state = 0;
        this.owner = mainActivity;
    }
    public ListenerHolder(b0.E_2 listFragment) {
        this(false);
        this.state = 1;
        this.owner = listFragment;
    }
    public ListenerHolder(boolean enabled) {
        this.enabled = enabled;
        this.listeners = new CopyOnWriteArrayList();
    }
}
