// Stand-in for the app's backend: one request as an endpoint sees it: path parameters, the body
// (JSON, form or multipart) and the session its cookie names.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Req {
    public static final String SESSION_COOKIE = "JSESSIONID";

    public final String method;
    /** The path without the /AppServer prefix and without a trailing .do. */
    public final String path;
    public final Map<String, String> params;
    public final Store store;
    final byte[] body;
    final String contentType;
    String sessionId;
    String setCookie;

    Req(String method, String path, Map<String, String> params, byte[] body, String contentType,
        String sessionId, Store store) {
        this.method = method;
        this.path = path;
        this.params = params;
        this.body = body;
        this.contentType = contentType;
        this.sessionId = sessionId;
        this.store = store;
    }

    public String param(String name) {
        return params.get(name);
    }

    public int intParam(String name) {
        try {
            return Integer.parseInt(params.get(name));
        } catch (NumberFormatException e) {
            throw new Fail(Reply.INVALID, "bad number in path: " + name + "=" + params.get(name));
        }
    }

    public long longParam(String name) {
        try {
            return Long.parseLong(params.get(name));
        } catch (NumberFormatException e) {
            throw new Fail(Reply.INVALID, "bad number in path: " + name + "=" + params.get(name));
        }
    }

    public String text() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** The body's form fields (application/x-www-form-urlencoded), decoded. */
    public Map<String, String> form() {
        Map<String, String> fields = new HashMap<>();
        for (String pair : text().split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    /** The body parsed as JSON whatever its content type says; JSON null when empty. */
    public JsonElement json() {
        String text = text().trim();
        if (text.isEmpty()) {
            return JsonNull.INSTANCE;
        }
        try {
            return JsonParser.parseString(text);
        } catch (RuntimeException e) {
            throw new Fail(Reply.INVALID, "body is not JSON");
        }
    }

    /** The body as a JSON object; an empty object when there is no body. */
    public JsonObject jsonObject() {
        JsonElement json = json();
        if (json.isJsonNull()) {
            return new JsonObject();
        }
        if (!json.isJsonObject()) {
            throw new Fail(Reply.INVALID, "body is not a JSON object");
        }
        return json.getAsJsonObject();
    }

    /** The logged-in user's row, or null. */
    public JsonObject user() {
        Integer userId = sessionId == null ? null : store.sessionUser(sessionId);
        return userId == null ? null : store.users.get(userId);
    }

    /** The logged-in user's row; without a session the app is told that its session expired. */
    public JsonObject requireUser() {
        JsonObject user = user();
        if (user == null) {
            throw new Fail(Reply.SESSION_EXPIRED, "请重新登录");
        }
        return user;
    }

    /** Starts a session for the user; its cookie goes out with the reply. */
    public void login(int userId) {
        sessionId = UUID.randomUUID().toString().replace("-", "");
        store.startSession(sessionId, userId);
        setCookie = SESSION_COOKIE + "=" + sessionId + "; Path=/";
    }

    public void logout() {
        if (sessionId != null) {
            store.endSession(sessionId);
        }
    }

    /** The parts of a multipart body, in order; the whole body as one part otherwise. */
    public List<Part> parts() {
        String boundary = boundary();
        List<Part> parts = new ArrayList<>();
        if (boundary == null) {
            parts.add(new Part("file", null, contentType, body));
            return parts;
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int lineEnd = start + delimiter.length;
            if (lineEnd + 1 < body.length && body[lineEnd] == '-' && body[lineEnd + 1] == '-') {
                break;
            }
            int headersStart = lineEnd + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headersEnd);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            parts.add(Part.of(headers, Arrays.copyOfRange(body, headersEnd + 4, next)));
            start = next + 2;
        }
        return parts;
    }

    private String boundary() {
        if (contentType == null || !contentType.toLowerCase().startsWith("multipart/")) {
            return null;
        }
        for (String piece : contentType.split(";")) {
            String p = piece.trim();
            if (p.startsWith("boundary=")) {
                return p.substring("boundary=".length()).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    public static class Part {
        public final String name;
        /** Null for a text field. */
        public final String filename;
        public final String contentType;
        public final byte[] bytes;

        Part(String name, String filename, String contentType, byte[] bytes) {
            this.name = name;
            this.filename = filename;
            this.contentType = contentType;
            this.bytes = bytes;
        }

        static Part of(String headers, byte[] bytes) {
            String name = null;
            String filename = null;
            String type = null;
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    name = attribute(line, "name");
                    filename = attribute(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    type = line.substring("content-type:".length()).trim();
                }
            }
            return new Part(name, filename, type, bytes);
        }

        private static String attribute(String line, String key) {
            for (String piece : line.split(";")) {
                String p = piece.trim();
                if (p.startsWith(key + "=")) {
                    return p.substring(key.length() + 1).replace("\"", "");
                }
            }
            return null;
        }
    }
}
