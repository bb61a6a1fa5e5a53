/*
 * Has a single method taking the client, so a lambda can be passed as the task.
 */
package app.order;

/** A request task: runs on the work thread with the request's client and returns the result
 *  that is handed to the request's {@link Callback}. */
@FunctionalInterface
public interface ResultCallback {
    Object process(ApiClient client) throws Exception;
}
