/*
 * Builds one of three API calls from an id: kind 0 posts the id as an email to the auth send
 * endpoint, kind 1 fetches an order's payment, and any other kind fetches the order itself.
 */
package app.order;

public final class RequestFactory implements ResultCallback {
    public final int kind;
    public final String id;

    public RequestFactory(final String id, final int kind) {
        this.kind = kind;
        this.id = id;
    }

    @Override
    public Object process(final ApiClient apiClient) throws Exception {
        return switch (kind) {
            case 0 ->
                apiClient.requestJson("POST", "/api/auth/send", ErrorMessages.jsonOf("email", id));
            case 1 -> apiClient.requestJson("GET", "/api/orders/" + id + "/payment", null);
            default -> apiClient.requestJson("GET", "/api/orders/" + id, null);
        };
    }
}
