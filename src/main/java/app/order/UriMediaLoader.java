/*
 * Reads the content behind a Uri into memory, capped at 20 MiB, checks it with ErrorMessages, and
 * copies it into a new temporary file in the cache's chat-media directory. The copy happens only
 * while state.mediaLock is held, and only if sessionId and userId still match
 * state.requestGeneration and state.chatTarget, so a load started for an abandoned session or
 * another chat is refused with 409. The FileNamePair it returns carries the file and the detected
 * media type on to the next consumer.
 */
package app.order;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class UriMediaLoader implements ResultCallback {
    public final AppState state;
    public final Uri uri;
    public final int sessionId;
    public final String userId;

    public UriMediaLoader(
            final AppState state,
            final Uri uri,
            final int sessionId,
            final String userId) {
        this.state = state;
        this.uri = uri;
        this.sessionId = sessionId;
        this.userId = userId;
    }

    @Override
    public Object process(final ApiClient apiClient) throws Exception {
        final byte[] data;
        try (InputStream input = state.appContext.getContentResolver().openInputStream(uri)) {
            final ByteArrayOutputStream output = new ByteArrayOutputStream();
            // The resolver can hand back a null stream, and this turns that case into an
            // IOException so the caller sees an ordinary I/O failure.
            if (input == null) {
                throw new IOException();
            }
            final byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) != -1) {
                // The total is checked before each write, so the buffer never grows past 20 * 1024
                // * 1024 = 20,971,520 bytes. A stream of exactly that size is accepted, and one
                // more byte is rejected with 413.
                if (output.size() + count > 20 * 1024 * 1024) {
                    throw new ApiException("MEDIA_TOO_LARGE", 413);
                }
                output.write(buffer, 0, count);
            }
            data = output.toByteArray();
        }
        final String mediaType = ErrorMessages.detectMediaType(data);
        if (!ErrorMessages.isValidFile(data, mediaType)) {
            throw new ApiException("MEDIA_TOO_LARGE", 413);
        }
        // Holding mediaLock makes the staleness check and the file creation one step with respect
        // to other code that takes the same lock.
        synchronized (state.mediaLock) {
            if (sessionId != state.requestGeneration
                    || !userId.equals(state.chatTarget)) {
                throw new ApiException("REQUEST_CANCELLED", 409);
            }
            final File directory = new File(state.appContext.getCacheDir(), "chat-media");
            if (!directory.exists() && !directory.mkdirs()) {
                throw new IOException();
            }
            final String suffix = switch (mediaType) {
                case "image/jpeg" -> "jpg";
                case "image/png" -> "png";
                case "image/webp" -> "webp";
                case "video/quicktime" -> "mov";
                case "video/webm" -> "webm";
                // Any media type not listed here falls back to the mp4 suffix.
                default -> "mp4";
            };
            final File file = File.createTempFile("selected-", "." + suffix, directory);
            try (FileOutputStream fileOutput = new FileOutputStream(file)) {
                fileOutput.write(data);
            } catch (final Exception ex) {
                // A partly written temp file is deleted before the error is rethrown.
                file.delete();
                throw ex;
            }
            return new FileNamePair(file, mediaType);
        }
    }
}
