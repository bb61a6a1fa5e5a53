/*
 * Sends a chat message, first uploading a local file as an attachment when a file is given and no
 * attachment object exists yet. The upload reads the file into memory, checks it, posts it to the
 * chat's attachments endpoint under uploadKey, and stores the returned attachment in
 * state.paymentData if the session and chat are unchanged. The message post then carries body,
 * requestId and, whenever an attachment is known, its id.
 */
package app.order;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.json.JSONObject;

public final class AttachmentUploader implements ResultCallback {
    public final AppState state;
    public final JSONObject attachment;
    public final File file;
    public final String chatKey;
    public final String mime;
    public final String uploadKey;
    public final int generation;
    public final String body;
    public final String requestId;

    public AttachmentUploader(
            final AppState state,
            final JSONObject attachment,
            final File file,
            final String chatKey,
            final String mime,
            final String uploadKey,
            final int generation,
            final String body,
            final String requestId) {
        this.state = state;
        this.attachment = attachment;
        this.file = file;
        this.chatKey = chatKey;
        this.mime = mime;
        this.uploadKey = uploadKey;
        this.generation = generation;
        this.body = body;
        this.requestId = requestId;
    }

    @Override
    public Object process(final ApiClient apiClient) throws Exception {
        JSONObject uploaded = attachment;
        // A supplied attachment skips the upload entirely, and only its id is added to the
        // message.
        if (file != null && uploaded == null) {
            final byte[] data;
            try (InputStream input = new FileInputStream(file)) {
                final ByteArrayOutputStream output = new ByteArrayOutputStream();
                final byte[] buffer = new byte[8192];
                int count = 0;
                while ((count = input.read(buffer)) != -1) {
                    // As with the read loop elsewhere, the running total is checked before each
                    // write, so the buffer stays within the 20 MiB cap.
                    if (output.size() + count > 20 * 1024 * 1024) {
                        throw new ApiException("MEDIA_TOO_LARGE", 413);
                    }
                    output.write(buffer, 0, count);
                }
                data = output.toByteArray();
            }
            // An empty file, a key failing isUuid, or content that fails isValidFile are all
            // reported as 415 MEDIA_TYPE_UNSUPPORTED.
            if (!ErrorMessages.isUuid(uploadKey)
                    || data.length == 0
                    || data.length > 20 * 1024 * 1024
                    || !ErrorMessages.isValidFile(data, mime)) {
                throw new ApiException("MEDIA_TYPE_UNSUPPORTED", 415);
            }
            // This passes a 2 MiB limit for the exchange, even though the upload body itself may
            // be up to 20 MiB.
            final HttpHelper.HttpResponse response = apiClient.exchangeBytes(
                    "POST",
                    AppState.chatPath(chatKey) + "/attachments",
                    data,
                    mime,
                    uploadKey,
                    2 * 1024 * 1024);
            // The reply is parsed as JSON before the status is checked, so a non-JSON reply fails
            // with a JSON exception rather than an ApiException.
            final JSONObject response2 = new JSONObject(new String(
                    (byte[]) response.body,
                    java.nio.charset.StandardCharsets.UTF_8));
            if (response.status < 200 || response.status > 299) {
                throw new ApiException(
                        response2.optString("error", "MEDIA_UPLOAD_FAILED"),
                        response.status);
            }
            uploaded = response2.getJSONObject("attachment");
            final Object uploadLock = state.mediaLock;
            synchronized (uploadLock) {
                // After the upload, a changed session or chat target aborts with 409 before the
                // message post, so the message never goes to a chat the user has left.
                if (generation != state.requestGeneration
                        || !chatKey.equals(state.chatTarget)) {
                    throw new ApiException("REQUEST_CANCELLED", 409);
                }
                state.paymentData = uploaded;
            }
        }
        final JSONObject request = ErrorMessages.jsonOf(
                "body",
                body,
                "requestId",
                requestId);
        if (uploaded != null) {
            request.put("attachmentId", uploaded.getString("id"));
        }
        return apiClient.requestJson("POST", AppState.chatPath(chatKey), request);
    }
}
