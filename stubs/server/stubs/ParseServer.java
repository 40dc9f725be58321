// Stand-in for the Parse server the app's push set-up talks to (parse_server_url, <host>/parse/), which can't be had
// here: the REST calls of the Parse Android SDK 1.17.3 that save an installation (POST classes/_Installation,
// PUT classes/_Installation/<id>, __op operations applied), kept in memory for tests. Mounted by CustomersService.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers the Parse REST routes for saving installations from an in-memory map guarded by the
 * instance lock, so saved installations last only as long as this object, unlike Parse Server,
 * which keeps them in its database.
 */
public class ParseServer {
    public static final String PATH = "/parse/";
    static final String CLASS_PATH = "classes/_Installation";
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private static final SecureRandom RANDOM = new SecureRandom();

    private final String appId;
    private final Map<String, JsonObject> installations = new LinkedHashMap<>();
    private final List<String> requests = new ArrayList<>();
    private String lastSaved;

    public ParseServer(String appId) { this.appId = appId; }

    /** Copies of the installations by objectId, in the order they were created. */
    public synchronized Map<String, JsonObject> installations() {
        Map<String, JsonObject> m = new LinkedHashMap<>();
        installations.forEach((k, v) -> m.put(k, v.deepCopy()));
        return m;
    }

    /** A copy of the installation saved last (created or updated), or null. */
    public synchronized JsonObject lastSaved() {
        return lastSaved == null ? null : installations.get(lastSaved).deepCopy();
    }

    /** "METHOD path" of every request received, oldest first. */
    public synchronized List<String> requests() { return new ArrayList<>(requests); }

    void handle(HttpExchange ex) throws IOException {
        String rest = ex.getRequestURI().getPath().substring(PATH.length());
        String method = ex.getRequestMethod();
        byte[] raw = ex.getRequestBody().readAllBytes();
        int status;
        JsonObject reply;
        synchronized (this) {
            requests.add(method + " " + PATH + rest);
            JsonObject body = null;
            try {
                if (raw.length > 0) body = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (RuntimeException e) {
                body = null;
                raw = null;
            }
            if (body != null && body.has("_method")) method = body.remove("_method").getAsString();
            if (!appId.equals(ex.getRequestHeaders().getFirst("X-Parse-Application-Id"))) {
                status = 403;
                reply = error(0, "unauthorized");
            } else if (raw == null) {
                status = 400;
                reply = error(107, "invalid JSON");
            } else if (rest.equals("config") && method.equals("GET")) {
                status = 200;
                reply = new JsonObject();
                reply.add("params", new JsonObject());
            } else if (rest.equals(CLASS_PATH) && method.equals("POST")) {
                String now = ISO.format(Instant.now());
                String id = body == null ? null : existing(body);
                reply = new JsonObject();
                if (id != null) {
                    apply(installations.get(id), body);
                    installations.get(id).addProperty("updatedAt", now);
                    reply.addProperty("objectId", id);
                    reply.addProperty("updatedAt", now);
                    status = 200;
                } else {
                    id = newId();
                    JsonObject o = new JsonObject();
                    o.addProperty("objectId", id);
                    o.addProperty("createdAt", now);
                    o.addProperty("updatedAt", now);
                    if (body != null) apply(o, body);
                    installations.put(id, o);
                    reply.addProperty("objectId", id);
                    reply.addProperty("createdAt", now);
                    ex.getResponseHeaders().set("Location", "http://" + ex.getRequestHeaders().getFirst("Host") + PATH + CLASS_PATH + "/" + id);
                    status = 201;
                }
                lastSaved = id;
            } else if (rest.startsWith(CLASS_PATH + "/")) {
                String id = rest.substring(CLASS_PATH.length() + 1);
                JsonObject o = installations.get(id);
                if (o == null) {
                    status = 404;
                    reply = error(101, "Object not found.");
                } else if (method.equals("PUT")) {
                    String now = ISO.format(Instant.now());
                    if (body != null) apply(o, body);
                    o.addProperty("updatedAt", now);
                    lastSaved = id;
                    status = 200;
                    reply = new JsonObject();
                    reply.addProperty("updatedAt", now);
                } else if (method.equals("GET")) {
                    status = 200;
                    reply = o.deepCopy();
                } else if (method.equals("DELETE")) {
                    installations.remove(id);
                    if (id.equals(lastSaved)) lastSaved = null;
                    status = 200;
                    reply = new JsonObject();
                } else {
                    status = 405;
                    reply = error(0, "method not allowed");
                }
            } else {
                status = 404;
                reply = error(0, "no such route: " + method + " " + PATH + rest);
            }
        }
        CustomersService.send(ex, status, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The installation that has the body's installationId already, as Parse Server merges them. */
    private String existing(JsonObject body) {
        JsonElement iid = body.get("installationId");
        if (iid == null || !iid.isJsonPrimitive()) return null;
        for (Map.Entry<String, JsonObject> e : installations.entrySet())
            if (iid.equals(e.getValue().get("installationId"))) return e.getKey();
        return null;
    }

    /** Applies plain values and the __op operations (Delete, Increment, Add, AddUnique, Remove, Batch). */
    static void apply(JsonObject target, JsonObject body) {
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            String k = e.getKey();
            if (k.equals("objectId") || k.equals("createdAt") || k.equals("updatedAt")) continue;
            applyOne(target, k, e.getValue());
        }
    }

    private static void applyOne(JsonObject target, String k, JsonElement v) {
        JsonObject op = v.isJsonObject() && v.getAsJsonObject().has("__op") ? v.getAsJsonObject() : null;
        if (op == null) {
            target.add(k, v.deepCopy());
            return;
        }
        JsonArray current = target.has(k) && target.get(k).isJsonArray() ? target.getAsJsonArray(k) : new JsonArray();
        switch (op.get("__op").getAsString()) {
            case "Delete":
                target.remove(k);
                break;
            case "Increment":
                double n = target.has(k) ? target.get(k).getAsDouble() : 0;
                double sum = n + op.get("amount").getAsDouble();
                if (sum == Math.rint(sum)) target.addProperty(k, (long) sum);
                else target.addProperty(k, sum);
                break;
            case "Add":
                current.addAll(op.getAsJsonArray("objects").deepCopy());
                target.add(k, current);
                break;
            case "AddUnique":
                for (JsonElement o : op.getAsJsonArray("objects")) if (!current.contains(o)) current.add(o.deepCopy());
                target.add(k, current);
                break;
            case "Remove":
                for (JsonElement o : op.getAsJsonArray("objects")) while (current.remove(o)) { }
                target.add(k, current);
                break;
            case "Batch":
                for (JsonElement o : op.getAsJsonArray("ops")) applyOne(target, k, o);
                break;
            default: // relations and the like: kept as sent
                target.add(k, op.deepCopy());
        }
    }

    private static JsonObject error(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("error", message);
        return o;
    }

    private static String newId() {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 10; i++) sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        return sb.toString();
    }
}
