/*
 * Watches the chat list: scrolling up to its top loads older messages while the server has more,
 * and followLatest records whether the list sits at its newest message.
 */
package app.order;

import androidx.recyclerview.widget.RecyclerView;

public final class ScrollListener extends RecyclerView.OnScrollListener {
    public final int kind;
    public final AppState state;

    public ScrollListener(int kind, AppState state) {
        this.kind = kind;
        this.state = state;
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // The list cannot scroll further down only when its newest message is in view.
        state.followLatest = !recyclerView.canScrollVertically(1);
        // Only an upward scroll that reaches the top loads, so laying out a short list does not.
        if (dy < 0 && !recyclerView.canScrollVertically(-1) && state.hasMoreMessages) {
            state.loadChat(true, true);
        }
    }
}
