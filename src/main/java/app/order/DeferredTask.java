/*
 * Runnable that applies a change later. Mode 0 removes an entry from an OrderInfo's values list by
 * index and notifies the AppState passed as value. Other modes do nothing.
 */
package app.order;

public final class DeferredTask implements Runnable {
    public final int mode;

    public final Object target;

    public final int index;

    public final Object value;

    public DeferredTask(Object target, int index, Object value, int mode) {
        this.mode = mode;
        this.target = target;
        this.index = index;
        this.value = value;
    }
    @Override
    public final void run() {
        switch (this.mode) {
            // Removal shifts later entries down, so the index must still point at the intended
            // entry when this runs.
            case 0: {
                ((OrderInfo)target).values.remove(this.index);
                ((AppState)value).notifyChange();
                break;
            }
        }
    }
}
