// Stand-in for the app's backend: one in-memory table of JSON rows keyed by a numbered id field.
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class Table {
    private final String idField;
    private final Map<Integer, JsonObject> rows = new LinkedHashMap<>();
    private int lastId;

    public Table(String idField) {
        this.idField = idField;
    }

    /** Stores the row under a new id, which is also written into the row's id field. */
    public synchronized int insert(JsonObject row) {
        int id = ++lastId;
        row.addProperty(idField, id);
        rows.put(id, row);
        return id;
    }

    public synchronized JsonObject get(int id) {
        return rows.get(id);
    }

    public synchronized JsonObject remove(int id) {
        return rows.remove(id);
    }

    /** The rows in insertion order. */
    public synchronized List<JsonObject> all() {
        return new ArrayList<>(rows.values());
    }

    public synchronized List<JsonObject> where(Predicate<JsonObject> test) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject row : rows.values()) {
            if (test.test(row)) {
                found.add(row);
            }
        }
        return found;
    }

    /** The first row that passes, or null. */
    public synchronized JsonObject first(Predicate<JsonObject> test) {
        for (JsonObject row : rows.values()) {
            if (test.test(row)) {
                return row;
            }
        }
        return null;
    }
}
