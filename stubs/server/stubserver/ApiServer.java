/*
 * Stand-in for the IPTV service's API server, which cannot be had here. It answers the app's
 * ApiClient on http://127.0.0.1:8089/api (the R.string.api_url setting) with answers computed from
 * stubs/server/data.json (or the file named by the system property "stubserver.data"): activation
 * codes and their accounts, packages and channels, movie and series categories with their items,
 * details, reviews and like counts. Reviews, likes, dislikes, demands and the devices activated
 * are kept in memory while it runs.
 *
 * Every request is a POST of one JSON object: "mode", that mode's keys, and what ApiClient adds
 * (code, mac, username, password). "active" checks the code; every other mode needs the username
 * and password of a valid, unexpired code, or gets HTTP 401. Modes the app reads with
 * ApiCallback get a JSON array, those read with ApiObjectCallback a JSON object.
 *
 * Tests: ApiServer.start() (idempotent) and ApiServer.stop(). By hand, from the project root:
 *   javac -cp <android-all.jar> -d /tmp/stubserver stubs/server/stubserver/ApiServer.java
 *   java -cp /tmp/stubserver:<android-all.jar> stubserver.ApiServer
 *   curl -d '{"mode":"active","code":"123456789","mac":"00:11:22:33:44:55"}' http://127.0.0.1:8089/api
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ApiServer implements HttpHandler {

    public static final int PORT = 8089;
    private static final String BASE = "http://127.0.0.1:" + PORT;
    // How many of the newest items the pseudo-category -2 ("recently added") lists
    private static final int RECENT = 6;

    private static ApiServer running;

    private final HttpServer server;
    private final JSONObject data;
    // "code|mac" of every device activated while the server runs: the first activation gets 100, later ones 101
    private final Set<String> activated = new HashSet<>();
    // "movie:101" / "series:201" -> its reviews
    private final Map<String, JSONArray> reviews = new HashMap<>();
    private final JSONArray demands = new JSONArray();

    private ApiServer(JSONObject data) throws IOException, JSONException {
        this.data = data;
        JSONArray stored = data.getJSONArray("reviews");
        for (int i = 0; i < stored.length(); i++) {
            JSONObject r = stored.getJSONObject(i);
            reviewsOf(r.getString("for") + ":" + r.getInt("id")).put(pick(r, "name", "comment", "dtime", "rating"));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/api", this);
    }

    /** Starts the server unless it runs already; returns the running instance. */
    public static synchronized ApiServer start() throws IOException {
        if (running == null) {
            String file = System.getProperty("stubserver.data", "stubs/server/data.json");
            try {
                running = new ApiServer(new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)));
            } catch (JSONException e) {
                throw new IOException("Bad data file " + file + ": " + e.getMessage(), e);
            }
            running.server.start();
            log("listening on " + BASE + "/api, data " + file);
        }
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running = null;
            log("stopped");
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        Thread.currentThread().join();
    }

    /** The demands received while running (username, name, title, dtime), for tests to check. */
    public synchronized JSONArray demands() {
        return demands;
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        int httpCode = 200;
        String mode = "";
        Object reply;
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                httpCode = 405;
                reply = status(405, "Only POST is answered");
            } else {
                JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                mode = request.optString("mode");
                if ("active".equals(mode)) {
                    reply = active(request);
                } else if (account(request) == null) {
                    httpCode = 401;
                    reply = status(401, "Invalid username or password");
                } else {
                    reply = answer(mode, request);
                    if (reply == null) {
                        httpCode = 400;
                        reply = status(400, "Unknown mode: " + mode);
                    }
                }
            }
        } catch (JSONException e) {
            httpCode = 400;
            reply = "{\"status\":400,\"message\":" + JSONObject.quote("Bad request: " + e.getMessage()) + "}";
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(httpCode, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        log(mode + " -> " + httpCode + " " + (body.length > 160 ? new String(body, 0, 160, StandardCharsets.UTF_8) + "..." : new String(body, StandardCharsets.UTF_8)));
    }

    private Object answer(String mode, JSONObject request) throws JSONException {
        switch (mode) {
            case "packages":
                return packages();
            case "channels":
                return channels();
            case "movies_cat":
                return categories(data.getJSONArray("movie_categories"), "movie_cat", request);
            case "series_cat":
                return categories(data.getJSONArray("series_categories"), "series_cat", request);
            case "movies_list":
                return list(data.getJSONArray("movies"), request.getInt("catid"), true);
            case "series_list":
                return list(data.getJSONArray("series"), request.getInt("catid"), false);
            case "movies_info":
                return movieInfo(request.getInt("movie_id"));
            case "series_details":
                return seriesDetails(request.getInt("series_id"));
            case "review_get":
                return reviewGet(request);
            case "review_add":
                return reviewAdd(request);
            case "likes":
            case "dislikes":
                return vote(mode, request);
            case "demand":
                return demand(request);
            default:
                return null;
        }
    }

    /** Status 100 first activation of a code on a MAC, 101 later ones, 102 unknown code, 103 expired. */
    private JSONObject active(JSONObject request) throws JSONException {
        String code = request.optString("code");
        JSONObject reply = new JSONObject().put("username", "").put("password", "").put("expire", "").put("code_id", "");
        JSONObject app = data.getJSONObject("app");
        for (String key : new String[] {"update_url", "apk_page", "force_update", "host", "user_agent"}) {
            reply.put(key, app.getString(key));
        }
        JSONObject account = find(data.getJSONArray("codes"), "code", code);
        if (account == null) {
            return reply.put("status", 102).put("message", "Invalid activation code");
        }
        reply.put("expire", account.getString("expire")).put("code_id", account.getString("code_id"));
        if (expired(account)) {
            return reply.put("status", 103).put("message", "This activation code expired on " + account.getString("expire"));
        }
        reply.put("username", account.getString("username")).put("password", account.getString("password"));
        if (activated.add(code + "|" + request.optString("mac"))) {
            return reply.put("status", 100).put("message", "Your device is activated");
        }
        return reply.put("status", 101).put("message", "Welcome back");
    }

    /** The valid, unexpired code whose account has the request's username and password, or null. */
    private JSONObject account(JSONObject request) throws JSONException {
        JSONArray codes = data.getJSONArray("codes");
        for (int i = 0; i < codes.length(); i++) {
            JSONObject c = codes.getJSONObject(i);
            if (c.getString("username").equals(request.optString("username"))
                    && c.getString("password").equals(request.optString("password")) && !expired(c)) {
                return c;
            }
        }
        return null;
    }

    private static boolean expired(JSONObject code) throws JSONException {
        return LocalDate.parse(code.getString("expire")).isBefore(LocalDate.now());
    }

    private JSONArray packages() throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray packages = data.getJSONArray("packages");
        for (int i = 0; i < packages.length(); i++) {
            JSONObject p = packages.getJSONObject(i);
            out.put(pick(p, "id", "category_name", "parent", "view_order").put("category_icon", image("package", p)));
        }
        return out;
    }

    /** Channels with the audio tracks named in data.json get them as the stream URL's "audio" parameter. */
    private JSONArray channels() throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray channels = data.getJSONArray("channels");
        for (int i = 0; i < channels.length(); i++) {
            JSONObject c = channels.getJSONObject(i);
            String url = BASE + "/stream/live/" + c.getInt("id") + ".ts" + (c.has("audio") ? "?audio=" + c.getString("audio") : "");
            out.put(pick(c, "id", "stream_display_name", "category_id").put("stream_icon", image("channel", c)).put("stream_url", url));
        }
        return out;
    }

    /** The categories under the request's "parent" (all of them when it sends none). */
    private JSONArray categories(JSONArray categories, String kind, JSONObject request) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < categories.length(); i++) {
            JSONObject c = categories.getJSONObject(i);
            if (!request.has("parent") || c.getInt("parent_id") == request.getInt("parent")) {
                out.put(pick(c, "id", "category_name", "parent_id").put("category_icon", image(kind, c)));
            }
        }
        return out;
    }

    /** Items of a category; -1 lists all items, -2 the RECENT newest by their "added" date. */
    private JSONArray list(JSONArray items, int catId, boolean movies) throws JSONException {
        List<JSONObject> hits = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (catId == -1 || catId == -2 || item.getInt("category_id") == catId) {
                hits.add(item);
            }
        }
        if (catId == -2) {
            hits.sort(Comparator.comparing((JSONObject o) -> o.optString("added")).thenComparingInt(o -> o.optInt("id")).reversed());
            hits = hits.subList(0, Math.min(RECENT, hits.size()));
        }
        JSONArray out = new JSONArray();
        for (JSONObject item : hits) {
            if (movies) {
                out.put(pick(item, "id", "category_id").put("stream_display_name", item.getString("title"))
                        .put("stream_icon", image("movie", item)).put("stream_url", BASE + "/stream/movie/" + item.getInt("id") + ".mp4"));
            } else {
                out.put(pick(item, "id", "category_id", "title").put("icon", image("series", item)));
            }
        }
        return out;
    }

    /** An array holding the movie's details (empty for an unknown id): the app reads its first element. */
    private JSONArray movieInfo(int movieId) throws JSONException {
        JSONArray out = new JSONArray();
        JSONObject m = find(data.getJSONArray("movies"), "id", movieId);
        if (m != null) {
            out.put(pick(m, "id", "category_id", "title", "plot", "cast", "release_date", "user_rating", "trailer", "likes", "dislikes")
                    .put("stream_icon", image("movie", m)));
        }
        return out;
    }

    /** {info: {...}, seasons: [{season_num, episodes: [{id, episode_num, episode_name, stream_url}]}]} */
    private JSONObject seriesDetails(int seriesId) throws JSONException {
        JSONObject s = find(data.getJSONArray("series"), "id", seriesId);
        if (s == null) {
            return status(104, "Unknown series " + seriesId);
        }
        JSONObject info = pick(s, "id", "title", "plot", "cast", "releaseDate", "rating", "likes", "dislikes").put("icon", image("series", s));
        JSONArray seasons = new JSONArray();
        JSONArray names = s.getJSONArray("seasons");
        for (int i = 0; i < names.length(); i++) {
            JSONArray episodeNames = names.getJSONArray(i);
            JSONArray episodes = new JSONArray();
            for (int j = 0; j < episodeNames.length(); j++) {
                int id = seriesId * 100 + (i + 1) * 10 + j + 1;
                episodes.put(new JSONObject().put("id", id).put("episode_num", j + 1).put("episode_name", episodeNames.getString(j))
                        .put("stream_url", BASE + "/stream/series/" + id + ".mp4"));
            }
            seasons.put(new JSONObject().put("season_num", i + 1).put("episodes", episodes));
        }
        return status(100, "OK").put("info", info).put("seasons", seasons);
    }

    private JSONObject reviewGet(JSONObject request) throws JSONException {
        if (item(request) == null) {
            return status(104, "Unknown item").put("comments", new JSONArray());
        }
        return status(100, "OK").put("comments", reviewsOf(itemKey(request)));
    }

    private JSONObject reviewAdd(JSONObject request) throws JSONException {
        if (item(request) == null) {
            return status(104, "Unknown item");
        }
        reviewsOf(itemKey(request)).put(new JSONObject().put("name", request.optString("name")).put("comment", request.optString("comment"))
                .put("dtime", now()).put("rating", request.optDouble("ratingPoints", 0)));
        return status(100, "Review added");
    }

    /** op "add" raises the item's likes (or dislikes), "remove" lowers them; answers the new counts. */
    private JSONObject vote(String mode, JSONObject request) throws JSONException {
        JSONObject item = item(request);
        if (item == null) {
            return status(104, "Unknown item");
        }
        String op = request.optString("op");
        if ("add".equals(op)) {
            item.put(mode, item.getInt(mode) + 1);
        } else if ("remove".equals(op)) {
            item.put(mode, Math.max(0, item.getInt(mode) - 1));
        } else {
            return status(105, "Unknown op: " + op);
        }
        return status(100, "OK").put("likes", item.getInt("likes")).put("dislikes", item.getInt("dislikes"));
    }

    private JSONObject demand(JSONObject request) throws JSONException {
        demands.put(new JSONObject().put("username", request.optString("username")).put("name", request.optString("name"))
                .put("title", request.optString("title")).put("dtime", now()));
        return status(100, "Your request has been received");
    }

    /** The movie or series a request names: "for" is "movie" (movie_id) or "series" (series_id). */
    private JSONObject item(JSONObject request) throws JSONException {
        boolean series = "series".equals(request.optString("for"));
        return find(data.getJSONArray(series ? "series" : "movies"), "id", request.optInt(series ? "series_id" : "movie_id"));
    }

    private static String itemKey(JSONObject request) {
        boolean series = "series".equals(request.optString("for"));
        return (series ? "series:" : "movie:") + request.optInt(series ? "series_id" : "movie_id");
    }

    private JSONArray reviewsOf(String key) {
        return reviews.computeIfAbsent(key, k -> new JSONArray());
    }

    private static JSONObject find(JSONArray array, String key, Object value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            if (String.valueOf(value).equals(o.optString(key))) {
                return o;
            }
        }
        return null;
    }

    private static JSONObject pick(JSONObject source, String... keys) throws JSONException {
        JSONObject out = new JSONObject();
        for (String key : keys) {
            out.put(key, source.get(key));
        }
        return out;
    }

    private static String image(String kind, JSONObject item) {
        return BASE + "/img/" + kind + "_" + item.optInt("id") + ".png";
    }

    private static JSONObject status(int status, String message) throws JSONException {
        return new JSONObject().put("status", status).put("message", message);
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
    }

    private static void log(String line) {
        System.out.println("[stubserver] " + line);
    }
}
