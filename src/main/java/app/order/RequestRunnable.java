/*
 * Runs one request task on the executor thread, then hands the outcome to the main thread. There
 * the request key leaves inFlight, a result from an older session (or after the view model is
 * gone) is dropped, a success goes to the callback, and a failure is shown as the error of the
 * screen the request started on, unless the request is passive.
 */
package app.order;

public final class RequestRunnable implements Runnable {
    public final AppState state;
    public final boolean authorized;
    public final int generation;
    public final ResultCallback task;
    public final ApiClient client;
    public final String key;
    public final Callback onResult;
    public final boolean passive;
    public final String screenAtCall;

    public RequestRunnable(
            final AppState state,
            final boolean authorized,
            final int generation,
            final ResultCallback task,
            final ApiClient client,
            final String key,
            final Callback onResult,
            final boolean passive,
            final String screenAtCall) {
        this.state = state;
        this.authorized = authorized;
        this.generation = generation;
        this.task = task;
        this.client = client;
        this.key = key;
        this.onResult = onResult;
        this.passive = passive;
        this.screenAtCall = screenAtCall;
    }

    @Override
    public void run() {
        Object result = null;
        Exception failure = null;
        try {
            result = task.process(client);
        } catch (final Exception ex) {
            failure = ex;
        }
        final Object value = result;
        final Exception error = failure;
        state.mainHandler.post(() -> deliver(value, error));
    }

    private void deliver(final Object value, final Exception failure) {
        state.inFlight.remove(key);
        if (!state.destroyed && state.requestGeneration == generation) {
            // A callback may reject the reply by throwing, which is shown like a failed request.
            try {
                if (failure != null) {
                    throw failure;
                }
                onResult.accept(value);
            } catch (final Exception ex) {
                if (!passive) {
                    // Codes without a message of their own, NETWORK included, read as a
                    // connection problem.
                    state.errorCode = ex instanceof ApiException api ? api.errorCode : "NETWORK";
                    state.errorFor = screenAtCall;
                }
            }
        }
        state.notifyChange();
    }
}
