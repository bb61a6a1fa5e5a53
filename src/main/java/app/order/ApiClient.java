/*
 * The server client: the base URL, the HTTP helper and the cookie store that holds the session
 * cookie. Copies made for authorized requests share the store, so they all send the same session.
 */
package app.order;

import java.net.CookieManager;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public final class ApiClient {
    public final String baseUrl;
    public final HttpHelper httpClient;
    public final boolean authorized;
    public final CookieManager cookieStore;

    public ApiClient(
            final String baseUrl,
            final HttpHelper httpClient,
            final boolean authorized,
            final CookieManager cookieStore) {
        this.baseUrl = baseUrl;
        this.httpClient = httpClient;
        this.authorized = authorized;
        this.cookieStore = cookieStore;
    }

    /** Sends `body` (none when null) as JSON and returns the JSON reply; a non-2xx status throws
     *  ApiException with the reply's error code, or HTTP_ and the status when it has none. */
    public JSONObject requestJson(final String method, final String path, final JSONObject body) throws Exception {
        final HttpHelper.HttpResponse response = exchangeBytes(
                method,
                path,
                body == null ? null : body.toString().getBytes(StandardCharsets.UTF_8),
                "application/json; charset=utf-8",
                null,
                2 * 1024 * 1024);
        final String text = new String(response.body, StandardCharsets.UTF_8);
        if (response.status < 200 || response.status > 299) {
            String error = "HTTP_" + response.status;
            try {
                error = new JSONObject(text).optString("error", error);
            } catch (final Exception ignored) {
            }
            throw new ApiException(error, response.status);
        }
        return text.isEmpty() ? new JSONObject() : new JSONObject(text);
    }

    /** Raw exchange: the status is returned, not checked; a body over maxBytes fails as TOO_LARGE. */
    public HttpHelper.HttpResponse exchangeBytes(
            final String method,
            final String path,
            final byte[] body,
            final String contentType,
            final String uploadKey,
            final long maxBytes) throws Exception {
        return httpClient.exchange(method, baseUrl + path, body, contentType, uploadKey, maxBytes, cookieStore);
    }
}
