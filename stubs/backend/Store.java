// Stand-in for the app's backend: everything the server keeps, in memory: users, sessions by
// cookie, stored files, named tables for the areas' own records, and the requests received.
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Store {
    /** User rows; keys as the app reads them (userId, account, telephone, nickname, headPhoto...). */
    public final Table users = new Table("userId");
    private final Map<String, Integer> sessions = new HashMap<>();
    private final Map<String, StoredFile> files = new HashMap<>();
    private final Map<String, Table> tables = new HashMap<>();
    private final List<Received> received = new ArrayList<>();
    private int fileCount;

    /** The key the app encrypts passwords with; the same on every run, since the app caches it. */
    public final String cryptKey = System.getProperty("bicycle.cryptKey", "bicycle-crypt-key");

    /** The table of that name, made empty on first use; idField names its numbered id. */
    public synchronized Table table(String name, String idField) {
        Table table = tables.get(name);
        if (table == null) {
            table = new Table(idField);
            tables.put(name, table);
        }
        return table;
    }

    public JsonObject userByAccount(String account) {
        return users.first(u -> account != null
                && (account.equals(str(u, "account")) || account.equals(str(u, "telephone"))));
    }

    synchronized void startSession(String sessionId, int userId) {
        sessions.put(sessionId, userId);
    }

    synchronized void endSession(String sessionId) {
        sessions.remove(sessionId);
    }

    synchronized Integer sessionUser(String sessionId) {
        return sessions.get(sessionId);
    }

    /** Keeps the bytes and returns the new file's name, which holds no "/". */
    public synchronized String putFile(byte[] bytes, String contentType, String extension) {
        String name = "T" + (++fileCount) + "_" + Long.toHexString(System.nanoTime()) + extension;
        files.put(name, new StoredFile(contentType, bytes));
        return name;
    }

    public synchronized StoredFile file(String name) {
        return files.get(name);
    }

    synchronized void record(Received request) {
        received.add(request);
    }

    /** The requests received so far, oldest first. */
    public synchronized List<Received> received() {
        return new ArrayList<>(received);
    }

    static String str(JsonObject row, String key) {
        return row.has(key) && !row.get(key).isJsonNull() ? row.get(key).getAsString() : null;
    }

    public static class StoredFile {
        public final String contentType;
        public final byte[] bytes;

        StoredFile(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    /** One request as it arrived: method, path (as routed) and body text. */
    public static class Received {
        public final String method;
        public final String path;
        public final String body;

        Received(String method, String path, String body) {
            this.method = method;
            this.path = path;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + " " + body;
        }
    }
}
