// Stand-in for the app's server: the in-memory store of the backend stand-in, loaded from seed.json.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;

/**
 * Tables are lists of JSON objects named as in seed.json (users, music, sheets, programs, videos, accs, gifts,
 * comments, collects, follows, likes, dynamics, signs, ...); each row's key is "id". Top-level values that are
 * not arrays (about, cities) stay in {@link #misc}. Tests read and change rows directly, e.g.
 * {@code store.find("users", "u1").addProperty("vip", 1)} marks a user paid. The server handles each request
 * while it holds this store's lock, so the lookups that a test makes meanwhile take it too.
 */
public class Store {

    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    /** Top-level seed values that are not tables. */
    public final JsonObject misc = new JsonObject();
    /** The last SMS code sent to each phone. */
    public final Map<String, String> codes = new HashMap<>();
    private final Random random = new Random();
    private int nextId = 1000;

    Store(Path seed) throws IOException {
        JsonObject root = JsonParser.parseString(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : root.entrySet()) {
            if (e.getValue().isJsonArray()) {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonElement row : e.getValue().getAsJsonArray()) {
                    rows.add(row.getAsJsonObject());
                }
                tables.put(e.getKey(), rows);
            } else {
                misc.add(e.getKey(), e.getValue());
            }
        }
    }

    /** The rows of a table, newest first for the tables rows are added to; never null. */
    public List<JsonObject> rows(String table) {
        return tables.computeIfAbsent(table, k -> new ArrayList<>());
    }

    public JsonObject find(String table, String id) {
        return first(table, r -> id != null && id.equals(str(r, "id")));
    }

    public synchronized JsonObject first(String table, Predicate<JsonObject> p) {
        for (JsonObject r : rows(table)) {
            if (p.test(r)) {
                return r;
            }
        }
        return null;
    }

    public synchronized List<JsonObject> where(String table, Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : rows(table)) {
            if (p.test(r)) {
                out.add(r);
            }
        }
        return out;
    }

    public synchronized int count(String table, Predicate<JsonObject> p) {
        return where(table, p).size();
    }

    /** Puts the row first in its table, giving it a new id when it has none; returns the id. */
    public synchronized String add(String table, JsonObject row) {
        if (!row.has("id")) {
            row.addProperty("id", table.substring(0, 1) + (++nextId));
        }
        rows(table).add(0, row);
        return str(row, "id");
    }

    public synchronized boolean remove(String table, Predicate<JsonObject> p) {
        return rows(table).removeIf(p);
    }

    String newCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        return code;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static int num(JsonObject o, String key) {
        String s = str(o, key);
        return s.isEmpty() ? 0 : (int) Double.parseDouble(s);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String today() {
        return now().substring(0, 10);
    }
}
