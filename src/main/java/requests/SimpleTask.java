/*
 * A request task that takes no argument, chosen by kind: 3 summary, 4 pricing, 5 orders, 6 meta,
 * 7 quote (the pricing again), 8 logout and any other kind the sign-in status. It returns the JSON
 * reply.
 */
package requests;

import app.order.ApiClient;
import app.order.ResultCallback;

public final class SimpleTask implements ResultCallback {
    public final int kind;

    public SimpleTask(final int kind) {
        this.kind = kind;
    }

    @Override
    public Object process(final ApiClient apiClient) throws Exception {
        return switch (kind) {
            case 3 -> apiClient.requestJson("GET", "/api/summary", null);
            case 4, 7 -> apiClient.requestJson("GET", "/api/pricing", null);
            case 5 -> apiClient.requestJson("GET", "/api/orders", null);
            case 6 -> apiClient.requestJson("GET", "/api/meta", null);
            case 8 -> apiClient.requestJson("POST", "/api/auth/logout", null);
            default -> apiClient.requestJson("GET", "/api/auth/status", null);
        };
    }
}
