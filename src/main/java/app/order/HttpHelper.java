/*
 * Performs one HTTP exchange over HttpURLConnection: sends the cookies stored for the address and an
 * optional body, stores the cookies the reply sets, and reads the status, the content type and the
 * body. A body longer than the given cap fails as 413 TOO_LARGE.
 */
package app.order;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;

public final class HttpHelper {
    /** The reply: status, body bytes and content type ("" when the reply names none). */
    public static final class HttpResponse {
        public final int status;
        public final byte[] body;
        public final String contentType;

        public HttpResponse(final int status, final byte[] body, final String contentType) {
            this.status = status;
            this.body = body;
            this.contentType = contentType;
        }
    }

    public HttpResponse exchange(
            final String method,
            final String url,
            final byte[] body,
            final String contentType,
            final String uploadKey,
            final long maxBytes,
            final CookieManager cookies) throws Exception {
        final URI uri = URI.create(url);
        final HttpURLConnection connection = (HttpURLConnection) uri.toURL().openConnection();
        try {
            connection.setConnectTimeout(15_000);
            connection.setReadTimeout(30_000);
            connection.setUseCaches(false);
            connection.setRequestMethod(method);
            // The header is built by hand as name=value pairs: CookieManager.get would quote the
            // values of cookies that carry Max-Age.
            final StringBuilder cookie = new StringBuilder();
            for (final HttpCookie stored : cookies.getCookieStore().get(uri)) {
                cookie.append(cookie.length() == 0 ? "" : "; ").append(stored.getName()).append('=').append(stored.getValue());
            }
            if (cookie.length() > 0) {
                connection.setRequestProperty("Cookie", cookie.toString());
            }
            // The upload key travels in a header so a repeated upload can be recognised.
            if (uploadKey != null) {
                connection.setRequestProperty("X-Upload-Key", uploadKey);
            }
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                connection.setFixedLengthStreamingMode(body.length);
                try (OutputStream output = connection.getOutputStream()) {
                    output.write(body);
                }
            }
            final int status = connection.getResponseCode();
            cookies.put(uri, connection.getHeaderFields());
            final ByteArrayOutputStream output = new ByteArrayOutputStream();
            try (InputStream input = status >= 400 ? connection.getErrorStream() : connection.getInputStream()) {
                final byte[] buffer = new byte[8192];
                int count;
                while (input != null && (count = input.read(buffer)) != -1) {
                    if (output.size() + count > maxBytes) {
                        throw new ApiException("TOO_LARGE", 413);
                    }
                    output.write(buffer, 0, count);
                }
            }
            final String type = connection.getContentType();
            return new HttpResponse(status, output.toByteArray(), type == null ? "" : type);
        } finally {
            connection.disconnect();
        }
    }
}
