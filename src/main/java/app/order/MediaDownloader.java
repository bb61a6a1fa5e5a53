/*
 * Downloads either an order receipt (mode 1) or a chat attachment (any other mode) through
 * ApiClient, checks the bytes against the response content type, and saves them in the app cache
 * as a FileNamePair of file and media type. Both paths re-check client.requestGeneration under a
 * lock before writing, so results from an earlier session never reach disk. accept is a separate
 * consumer step for a FileNamePair. If the session and chat target still match, it installs the
 * file as client.mediaFile; otherwise it deletes the file.
 */
package app.order;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

public final class MediaDownloader implements Callback, ResultCallback {
    public final AppState client;
    public final int sessionId;
    public final String key;
    public final int mode;

    /**
     * Mode is fixed at 0, which takes the attachment path in process. Note that the argument order
     * differs from the four-argument constructor.
     */
    public MediaDownloader(
            final int sessionId,
            final AppState client,
            final String key) {
        this.mode = 0;
        this.client = client;
        this.sessionId = sessionId;
        this.key = key;
    }

    /**
     * Mode 1 selects the receipt download, and any other value behaves like mode 0.
     */
    public MediaDownloader(
            final AppState client,
            final String key,
            final int sessionId,
            final int mode) {
        this.mode = mode;
        this.client = client;
        this.key = key;
        this.sessionId = sessionId;
    }

    @Override
    public void accept(final Object value) {
        // The cast expects the FileNamePair that process returns.
        final FileNamePair pair = (FileNamePair) value;
        synchronized (client.mediaLock) {
            // A stale session or a different chat target means the file is no longer wanted, so it
            // is deleted instead of being attached.
            if (sessionId != client.requestGeneration
                    || !key.equals(client.chatTarget)) {
                pair.file.delete();
                return;
            }
            // client.clearReceipt runs before the new media fields are set, and all of this
            // happens under mediaLock.
            client.clearReceipt();
            client.mediaFile = pair.file;
            client.uploadKey = pair.name;
            // Each attached file gets a fresh random UUID as uploadUrl, and pair.name is stored as
            // uploadKey.
            client.uploadUrl = java.util.UUID.randomUUID().toString();
        }
    }

    @Override
    public Object process(final ApiClient apiClient) throws Exception {
        switch (mode) {
            case 1 -> {
                // Keys rejected by ErrorMessages.isUuid are reported as 404 and never become part
                // of the request path.
                if (!ErrorMessages.isUuid(key)) {
                    throw new ApiException("ORDER_NOT_FOUND", 404);
                }
                final String path = "/api/orders/" + key + "/receipt";
                // The 5 * 1024 * 1024 argument passes a 5 MiB limit for the receipt request.
                final HttpHelper.HttpResponse response = apiClient.exchangeBytes(
                        "GET",
                        path,
                        null,
                        null,
                        null,
                        5 * 1024 * 1024);
                final byte[] data = (byte[]) response.body;
                final int status = response.status;
                if (status != 200) {
                    // On a non-200 status the body is read as JSON looking for an error field. If
                    // it is not JSON or lacks that field, the code stays RECEIPT_NOT_FOUND, and
                    // the HTTP status is kept either way.
                    String errorCode = "RECEIPT_NOT_FOUND";
                    try {
                        errorCode = new JSONObject(new String(
                                data,
                                java.nio.charset.StandardCharsets.UTF_8))
                                .optString("error", "RECEIPT_NOT_FOUND");
                    } catch (final Exception ignored) {
                    }
                    throw new ApiException(errorCode, status);
                }
                // Only the part before the first semicolon is kept, trimmed and lowercased, so
                // "Image/PNG; charset=x" becomes "image/png".
                final String mediaType = ((String) response.contentType)
                        .split(";", 2)[0]
                        .trim()
                        .toLowerCase(java.util.Locale.ROOT);
                // The png, jpeg and pdf flags compare the body's leading bytes with fixed
                // signatures. Each flag has a length guard, so short bodies never index out of
                // range.
                final boolean png = data.length >= 8
                        && data[0] == (byte) 0x89
                        && data[1] == 0x50
                        && data[2] == 0x4E
                        && data[3] == 0x47
                        && data[4] == 0x0D
                        && data[5] == 0x0A
                        && data[6] == 0x1A
                        && data[7] == 0x0A;
                final boolean jpeg = data.length >= 3
                        && data[0] == (byte) 0xFF
                        && data[1] == (byte) 0xD8
                        && data[2] == (byte) 0xFF;
                final boolean pdf = data.length >= 5
                        && data[0] == '%'
                        && data[1] == 'P'
                        && data[2] == 'D'
                        && data[3] == 'F'
                        && data[4] == '-';
                // A receipt is accepted only when the declared type and its own signature agree. A
                // png body labelled image/jpeg, or any other type, is rejected with 415.
                if (!("image/png".equals(mediaType) && png)
                        && !("image/jpeg".equals(mediaType) && jpeg)
                        && !("application/pdf".equals(mediaType) && pdf)) {
                    throw new ApiException("INVALID_RECEIPT", 415);
                }
                synchronized (client.receiptLock) {
                    // A changed requestGeneration is reported here as 401 SIGN_IN_REQUIRED, unlike
                    // the 409 used on the attachment path.
                    if (sessionId != client.requestGeneration) {
                        throw new ApiException("SIGN_IN_REQUIRED", 401);
                    }
                    final File directory = new File(
                            client.appContext.getCacheDir(),
                            "receipts");
                    if (!directory.exists() && !directory.mkdirs()) {
                        throw new IOException();
                    }
                    // The suffix follows the type that was already checked, so the jpg fallback
                    // only covers image/jpeg.
                    final String suffix = "application/pdf".equals(mediaType)
                            ? "pdf"
                            : "image/png".equals(mediaType)
                                    ? "png"
                                    : "jpg";
                    // The target name depends only on the order key, so every download for the
                    // same order aims at the same file.
                    final File target = new File(
                            directory,
                            "receipt-" + key + "." + suffix);
                    // Bytes go to a uniquely named .part file first, are synced to storage, and
                    // only then are renamed, so this path never exposes a half-written target.
                    final File temporary = File.createTempFile(
                            "receipt-",
                            ".part",
                            directory);
                    try (FileOutputStream output = new FileOutputStream(temporary)) {
                        output.write(data);
                        output.getFD().sync();
                    } catch (final Throwable ex) {
                        temporary.delete();
                        throw ex;
                    }
                    // If the rename fails, the temporary file is removed and an IOException
                    // without a message is thrown.
                    if (!temporary.renameTo(target)) {
                        temporary.delete();
                        throw new IOException();
                    }
                    return new FileNamePair(target, mediaType);
                }
            }
            default -> {
                if (!ErrorMessages.isUuid(key)) {
                    throw new ApiException("MEDIA_NOT_FOUND", 404);
                }
                // The attachment download allows 20 MiB and passes null for the body, the content
                // type and the upload key.
                final HttpHelper.HttpResponse response = apiClient.exchangeBytes(
                        "GET",
                        "/api/chat/attachments/" + key,
                        null,
                        null,
                        null,
                        20 * 1024 * 1024);
                final int status = response.status;
                if (status != 200) {
                    throw new ApiException("MEDIA_UNAVAILABLE", status);
                }
                final String mediaType = ((String) response.contentType)
                        .split(";", 2)[0]
                        .trim()
                        .toLowerCase(java.util.Locale.ROOT);
                final byte[] data = (byte[]) response.body;
                // ErrorMessages.isValidFile checks the bytes against the header's type, and a
                // failure yields 415.
                if (!ErrorMessages.isValidFile(data, mediaType)) {
                    throw new ApiException("MEDIA_TYPE_UNSUPPORTED", 415);
                }
                synchronized (client.mediaLock) {
                    // Unlike accept, this check compares only the session generation and does not
                    // look at chatTarget.
                    if (sessionId != client.requestGeneration) {
                        throw new ApiException("REQUEST_CANCELLED", 409);
                    }
                    final File directory = new File(
                            client.appContext.getCacheDir(),
                            "chat-media");
                    if (!directory.exists() && !directory.mkdirs()) {
                        throw new IOException();
                    }
                    final String suffix = switch (mediaType) {
                        case "image/jpeg" -> "jpg";
                        case "image/png" -> "png";
                        case "image/webp" -> "webp";
                        case "video/quicktime" -> "mov";
                        case "video/webm" -> "webm";
                        default -> "mp4";
                    };
                    // The name comes from the attachment key, so downloading the same attachment
                    // again truncates and rewrites the same file.
                    final File file = new File(
                            directory,
                            "received-" + key + "." + suffix);
                    try (FileOutputStream output = new FileOutputStream(file)) {
                        output.write(data);
                    }
                    return new FileNamePair(file, mediaType);
                }
            }
        }
    }
}
