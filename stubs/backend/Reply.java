// Stand-in for the app's backend: what an endpoint answers, either the envelope
// {success, errorCode, message, result} that the app reads, or raw bytes (stored files, text).
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

public class Reply {
    /** Failure codes the app does not branch on. */
    public static final String NOT_FOUND = "000404";
    public static final String SERVER_ERROR = "000500";
    public static final String INVALID = "000001";
    /** The app's "session expired" code: it logs in again by itself. */
    public static final String SESSION_EXPIRED = "010035";

    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    final int status;
    final String contentType;
    final byte[] body;

    private Reply(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    /** Success; result is any value gson can write (a JsonElement, a map, a list, a number...). */
    public static Reply ok(Object result) {
        return envelope(200, true, "", "", result);
    }

    public static Reply fail(String code, String message) {
        return envelope(200, false, code, message, null);
    }

    public static Reply bytes(String contentType, byte[] body) {
        return new Reply(200, contentType, body);
    }

    /** Plain text, as the pay services' notices are answered. */
    public static Reply text(String text) {
        return bytes("text/plain", text.getBytes(StandardCharsets.UTF_8));
    }

    static Reply envelope(int status, boolean success, String code, String message, Object result) {
        JsonObject json = new JsonObject();
        json.addProperty("success", success);
        json.addProperty("errorCode", code);
        json.addProperty("message", message);
        json.add("result", result == null ? JsonNull.INSTANCE : GSON.toJsonTree(result));
        return new Reply(status, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
    }
}
