package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in's data, held in memory while it runs: one JSON array per kind, seeded from the data
 * file. Match times may be given as StartIn (minutes from the server's start) and top scorers
 * without a year belong to the current one, so a seed stays current.
 */
final class Store {

    final JsonObject data;
    final Path files;
    final Map<String, byte[]> uploads = new HashMap<>();

    Store(Path dataFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8))
                .getAsJsonObject();
        files = dataFile.toAbsolutePath().getParent().resolve("files").normalize();
        long now = System.currentTimeMillis() / 60000 * 60000;
        for (JsonObject match : all("matches")) {
            if (match.has("StartIn")) {
                match.addProperty("StartTime", format(now + num(match, "StartIn") * 60000));
            }
        }
        for (JsonObject shooter : all("shooters")) {
            if (!shooter.has("year")) {
                shooter.addProperty("year", String.valueOf(Calendar.getInstance().get(Calendar.YEAR)));
            }
        }
    }

    JsonArray list(String kind) {
        if (!data.has(kind)) {
            data.add(kind, new JsonArray());
        }
        return data.getAsJsonArray(kind);
    }

    List<JsonObject> all(String kind) {
        List<JsonObject> objects = new ArrayList<>();
        for (JsonElement e : list(kind)) {
            objects.add(e.getAsJsonObject());
        }
        return objects;
    }

    JsonObject find(String kind, String field, long id) {
        for (JsonObject o : all(kind)) {
            if (num(o, field) == id) {
                return o;
            }
        }
        return null;
    }

    JsonObject first(String kind, String field, String value) {
        for (JsonObject o : all(kind)) {
            if (str(o, field).equals(value)) {
                return o;
            }
        }
        return null;
    }

    long nextId(String kind, String field) {
        long max = 0;
        for (JsonObject o : all(kind)) {
            max = Math.max(max, num(o, field));
        }
        return max + 1;
    }

    JsonObject user(long id) {
        return id == 0 ? null : find("users", "Id", id);
    }

    /** The name others see: the nickname, else the account name. */
    static String displayName(JsonObject user) {
        return str(user, "NiName").trim().isEmpty() ? str(user, "Name") : str(user, "NiName");
    }

    static long num(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    static String str(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** A copy holding only the named fields. */
    static JsonObject pick(JsonObject o, String... fields) {
        JsonObject copy = new JsonObject();
        for (String field : fields) {
            if (o.has(field)) {
                copy.add(field, o.get(field).deepCopy());
            }
        }
        return copy;
    }

    static List<JsonObject> sorted(List<JsonObject> items, String field, boolean descending) {
        Comparator<JsonObject> order = Comparator.comparingLong(o -> num(o, field));
        items.sort(descending ? order.reversed() : order);
        return items;
    }

    /** The page-th block of size items, pages counted from 1. */
    static JsonArray page(List<JsonObject> items, long size, long page) {
        JsonArray out = new JsonArray();
        for (long i = Math.max(0, (page - 1) * size); i < Math.min(items.size(), page * size); i++) {
            out.add(items.get((int) i));
        }
        return out;
    }

    static String now() {
        return format(System.currentTimeMillis());
    }

    static String format(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }
}
