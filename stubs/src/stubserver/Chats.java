/*
 * Chat stand-in: the support chat and each order's chat, with attachments held in memory. The staff
 * side is an automatic responder that answers each new user message once (mine: false), so unread
 * counts, read markers and polling have something to show. Nobody reads the messages.
 */
package stubserver;

import static stubserver.StubServer.obj;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONObject;

final class Chats {
    static final int MAX_MEDIA = 20 * 1024 * 1024, MAX_IMAGE = 8 * 1024 * 1024, PAGE = 30, MAX_BODY = 4000;
    static final Map<String, String> KINDS = Map.of("image/jpeg", "image", "image/png", "image", "image/webp", "image",
            "video/mp4", "video", "video/webm", "video", "video/quicktime", "video");

    static final class Chat {
        final String key, orderCode; // key: "support" or the order id; orderCode null for support
        final List<JSONObject> messages = new ArrayList<>(); // seq = index + 1
        final Map<String, JSONObject> byRequest = new HashMap<>();
        final Map<String, Attachment> uploads = new HashMap<>(); // by upload key
        long readThrough;
        Chat(String key, String orderCode) { this.key = key; this.orderCode = orderCode; }
        int unread() {
            int n = 0;
            for (JSONObject m : messages) if (!m.optBoolean("mine") && m.optLong("seq") > readThrough) n++;
            return n;
        }
    }

    static final class Attachment {
        final String id = UUID.randomUUID().toString(), owner, mediaType;
        final byte[] data;
        Attachment(String owner, String mediaType, byte[] data) { this.owner = owner; this.mediaType = mediaType; this.data = data; }
        JSONObject json() { return obj("id", id, "type", KINDS.get(mediaType), "size", data.length, "mediaType", mediaType); }
    }

    private final Map<String, Attachment> attachments = new HashMap<>();

    private static long seqParam(Map<String, String> query, String name) throws StubServer.Fail {
        String v = query.get(name);
        if (v == null) return 0;
        if (!v.matches("\\d{1,18}")) throw new StubServer.Fail(400, "INVALID_REQUEST");
        return Long.parseLong(v);
    }

    /** GET {chat}: the newest page, or ?after=seq the page after it, or ?before=seq the page before it. */
    JSONObject page(Chat chat, Map<String, String> query) throws StubServer.Fail {
        long after = seqParam(query, "after"), before = seqParam(query, "before");
        int size = chat.messages.size(), from, to;
        if (before > 0) { to = (int) Math.min(before - 1, size); from = Math.max(0, to - PAGE); }
        else if (after > 0) { from = (int) Math.min(after, size); to = Math.min(size, from + PAGE); }
        else { to = size; from = Math.max(0, size - PAGE); }
        JSONArray list = new JSONArray();
        for (int i = from; i < to; i++) list.put(chat.messages.get(i));
        return obj("messages", list, "hasOlder", from > 0, "hasMore", before == 0 && to < size);
    }

    /** POST {chat} {body, requestId, attachmentId?} → {message}; a repeated requestId gives the first message. */
    JSONObject post(StubServer.Account account, Chat chat, JSONObject body, long now) throws Exception {
        String requestId = body.optString("requestId", "").trim();
        if (requestId.isEmpty() || requestId.length() > 100) throw new StubServer.Fail(400, "INVALID_REQUEST");
        JSONObject same = chat.byRequest.get(requestId);
        if (same != null) return obj("message", same);
        String text = body.optString("body", "").trim(), attachmentId = body.optString("attachmentId", "");
        Attachment att = null;
        if (!attachmentId.isEmpty()) {
            att = attachments.get(attachmentId);
            if (att == null || !att.owner.equals(account.email)) throw new StubServer.Fail(404, "MEDIA_NOT_FOUND");
        }
        if ((text.isEmpty() && att == null) || text.length() > MAX_BODY) throw new StubServer.Fail(400, "INVALID_MESSAGE");
        JSONObject message = obj("seq", chat.messages.size() + 1, "body", text, "mine", true, "createdAt", now,
                "attachment", att == null ? null : att.json());
        chat.messages.add(message);
        chat.byRequest.put(requestId, message);
        String what = (text.isEmpty() ? "" : text.codePointCount(0, text.length()) + " characters")
                + (att == null ? "" : (text.isEmpty() ? "" : " and ") + "a " + KINDS.get(att.mediaType) + " of " + (att.data.length + 1023) / 1024 + " KB");
        String reply = (chat.orderCode == null ? "Support" : "Order " + chat.orderCode)
                + " (automatic reply): we received your message (" + what + "). An operator will answer here.";
        // In place of staff, a reply with mine false is appended right after the user's message,
        // so each new send adds two messages and leaves one more unread. A repeated requestId
        // returns earlier and adds no second reply.
        chat.messages.add(obj("seq", chat.messages.size() + 1, "body", reply, "mine", false, "createdAt", now));
        return obj("message", message);
    }

    /** POST {chat}/read {through} → the read position and what stays unread. */
    JSONObject read(Chat chat, JSONObject body) throws StubServer.Fail {
        if (!(body.opt("through") instanceof Number) || body.optLong("through") < 0) throw new StubServer.Fail(400, "INVALID_REQUEST");
        chat.readThrough = Math.max(chat.readThrough, Math.min(body.optLong("through"), chat.messages.size()));
        return obj("through", chat.readThrough, "unreadMessages", chat.unread());
    }

    /** POST {chat}/attachments: raw bytes of one photo or video → {attachment {id, type, size, mediaType}}. */
    JSONObject upload(StubServer.Account account, Chat chat, byte[] data, String contentType, String uploadKey, long now) throws StubServer.Fail {
        String type = contentType.split(";", 2)[0].trim().toLowerCase(Locale.ROOT);
        if (!KINDS.containsKey(type)) throw new StubServer.Fail(415, "MEDIA_TYPE_UNSUPPORTED");
        if (!Orders.isUuid(uploadKey)) throw new StubServer.Fail(400, "INVALID_UPLOAD_KEY");
        Attachment same = chat.uploads.get(uploadKey.toLowerCase(Locale.ROOT));
        if (same != null) return obj("attachment", same.json());
        if (data.length > MAX_MEDIA || (type.startsWith("image/") && data.length > MAX_IMAGE)) throw new StubServer.Fail(413, "MEDIA_TOO_LARGE");
        if (!type.equals(sniff(data))) throw new StubServer.Fail(415, "MEDIA_TYPE_UNSUPPORTED");
        Attachment att = new Attachment(account.email, type, data);
        attachments.put(att.id, att);
        chat.uploads.put(uploadKey.toLowerCase(Locale.ROOT), att);
        return obj("attachment", att.json());
    }

    /** GET /api/chat/attachments/{id}: the bytes with their media type, for their owner only. */
    StubServer.Reply download(StubServer.Account account, String id) throws StubServer.Fail {
        Attachment att = attachments.get(id);
        if (att == null || !att.owner.equals(account.email)) throw new StubServer.Fail(404, "MEDIA_NOT_FOUND");
        return new StubServer.Reply(200, att.mediaType, att.data);
    }

    /** The media type the bytes' own signature shows (the app's detectMediaType rules), or "". */
    static String sniff(byte[] b) {
        String head = new String(b, 0, Math.min(b.length, 4096), StandardCharsets.ISO_8859_1);
        if (b.length >= 24 && head.startsWith("\u0089PNG\r\n\u001a\n")) return "image/png";
        if (b.length >= 4 && head.startsWith("\u00ff\u00d8\u00ff") && (b[b.length - 2] & 0xff) == 0xff && (b[b.length - 1] & 0xff) == 0xd9) return "image/jpeg";
        if (b.length >= 16 && head.startsWith("RIFF") && head.startsWith("WEBP", 8)) return "image/webp";
        if (b.length >= 24 && head.startsWith("ftyp", 4)) {
            long box = ((b[0] & 0xffL) << 24) | ((b[1] & 0xff) << 16) | ((b[2] & 0xff) << 8) | (b[3] & 0xff);
            String found = "";
            if (box >= 16 && box <= Math.min(b.length, 4096)) for (int i = 8; i + 4 <= box; i += 4) {
                String brand = head.substring(i, i + 4);
                if (i == 12) continue;
                if (brand.equals("qt  ")) return "video/quicktime";
                if (List.of("isom", "iso2", "iso4", "iso5", "iso6", "mp41", "mp42", "avc1", "M4V ", "MSNV").contains(brand)) found = "video/mp4";
            }
            if (!found.isEmpty()) return found;
        }
        if (b.length >= 16 && head.startsWith("\u001a\u0045\u00df\u00a3") && head.substring(4).contains("webm")) return "video/webm";
        return "";
    }
}
