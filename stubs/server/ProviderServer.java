/*
 * Stand-in for the IPTV provider's server (and the licence panel, which always refuses): replaces the
 * provider's Xtream-style player API (player_api.php, xmltv.php, stream URLs), the OneStream API
 * (/onestream/api), the TMDB credits and image host (/tmdb/...) and the licence panel's DNS check
 * (/panel/api/dns), on 127.0.0.1 with a port chosen at start. Serves from provider-data.json and
 * the placeholder images in images/ next to it. Checks credentials, expiry, status and filters for real.
 *
 * By hand: java -cp <gson-2.11.0.jar> stubs/server/ProviderServer.java [stubs/server/provider-data.json] [port]
 */
package com.lorvira.sunsetiptvbox.stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves one JSON data set that is read once at start-up and never re-read, so edits to the file
 * need a restart. Numeric dates in that data are day offsets from the moment of loading, so expiry
 * and guide times move with the clock. Bearer tokens live only in memory: they are never removed
 * while the server runs and are all lost on stop. Every request passes through handle and route to
 * one handler per API. The handlers build replies from the same account and item helpers, so a
 * change to those helpers affects every API.
 */
public final class ProviderServer {
    private static final DateTimeFormatter TIME =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter XMLTV_TIME =
            DateTimeFormatter.ofPattern("yyyyMMddHHmmss '+0000'").withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter TIMESHIFT_START = DateTimeFormatter.ofPattern("yyyy-MM-dd:HH-mm");
    private static final String JSON = "application/json; charset=utf-8";
    private static final long DAY = 86_400L;
    private static final int GUIDE_HOURS_BEFORE = 6;
    private static final int GUIDE_HOURS_AFTER = 24;

    private final HttpServer http;
    private final ExecutorService pool;
    private final JsonObject data;
    private final Path imageDir;
    private final long loadedAt = nowSec();
    private final Map<String, String> tokens = new ConcurrentHashMap<>(); // OneStream token -> username
    private final SecureRandom random = new SecureRandom();

    private ProviderServer(Path dataFile, int port) throws IOException {
        try (Reader in = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(in, JsonObject.class);
        }
        imageDir = dataFile.toAbsolutePath().getParent().resolve("images");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "provider-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the server on 127.0.0.1 with a free port. */
    public static ProviderServer start(Path dataFile) throws IOException {
        return new ProviderServer(dataFile, 0);
    }

    /** e.g. "http://127.0.0.1:43211" (no trailing slash). */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** args: [dataFile] [port]; prints the base URL and runs until killed. */
    public static void main(String[] args) throws Exception {
        Path file = Paths.get(args.length > 0 ? args[0] : "stubs/server/provider-data.json");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        ProviderServer server = new ProviderServer(file, port);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println(server.baseUrl());
        System.out.flush();
        new CountDownLatch(1).await();
    }

    // ---------------------------------------------------------------- dispatch

    private record Reply(int code, String type, byte[] body) {}

    private void handle(HttpExchange ex) throws IOException {
        try {
            Reply r;
            try {
                r = route(ex);
            } catch (RuntimeException e) {
                r = json(500, obj("error", String.valueOf(e)));
            }
            ex.getResponseHeaders().set("Content-Type", r.type());
            boolean noBody = r.body().length == 0 || "HEAD".equals(ex.getRequestMethod());
            ex.sendResponseHeaders(r.code(), noBody ? -1 : r.body().length);
            if (!noBody) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(r.body());
                }
            }
        } finally {
            ex.close();
        }
    }

    private Reply route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
        Map<String, String> q = params(ex);
        String base = baseFor(ex);
        if (path.equals("/player_api.php")) return playerApi(ex, q, base);
        if (path.equals("/xmltv.php")) {
            JsonObject acc = account(q.get("username"), q.get("password"));
            if (!active(acc)) return json(401, obj("user_info", obj("auth", 0)));
            return xml(xmltv());
        }
        if (path.equals("/panel/api/dns")) return json(200, obj("dns", new JsonArray(), "sc", "", "status", "false"));
        if (path.startsWith("/onestream/api/")) return oneStream(ex, path.substring("/onestream/api".length()), q, base);
        if (path.startsWith("/images/")) return image(path.substring("/images/".length()));
        if (path.startsWith("/tmdb/")) return tmdb(path.substring("/tmdb".length()));
        String[] seg = path.split("/");
        if (seg.length >= 5 && List.of("live", "movie", "series", "timeshift").contains(seg[1])) return stream(seg);
        return json(404, obj("error", "Not found"));
    }

    // ---------------------------------------------------------------- Xtream-style player API

    private Reply playerApi(HttpExchange ex, Map<String, String> q, String base) {
        JsonObject acc = account(q.get("username"), q.get("password"));
        String action = q.getOrDefault("action", "");
        if (action.isEmpty()) {
            if (acc == null) return json(200, obj("user_info", obj("auth", 0)));
            return json(200, obj("user_info", userInfo(acc), "server_info", serverInfo(ex)));
        }
        if (!active(acc)) return json(401, obj("user_info", obj("auth", 0)));
        String cat = q.get("category_id");
        switch (action) {
            case "get_live_categories": return json(200, categories("live_categories"));
            case "get_vod_categories": return json(200, categories("vod_categories"));
            case "get_series_categories": return json(200, categories("series_categories"));
            case "get_live_streams": return json(200, listOf("live_streams", cat, (o, n) -> liveItem(o, n, base)));
            case "get_vod_streams": return json(200, listOf("movies", cat, (o, n) -> vodItem(o, n, base)));
            case "get_series": return json(200, listOf("series", cat, (o, n) -> seriesItem(o, n, base)));
            case "get_series_info": {
                if (!q.containsKey("series_id")) return json(400, obj("error", "series_id is required"));
                int i = indexById("series", q.get("series_id"));
                if (i < 0) return json(404, obj("error", "Series not found"));
                return json(200, seriesInfo(items("series").get(i), i + 1, base));
            }
            case "get_vod_info": {
                if (!q.containsKey("vod_id")) return json(400, obj("error", "vod_id is required"));
                int i = indexById("movies", q.get("vod_id"));
                if (i < 0) return json(404, obj("error", "Movie not found"));
                return json(200, vodInfo(items("movies").get(i), base));
            }
            case "get_simple_data_table": {
                if (!q.containsKey("stream_id")) return json(400, obj("error", "stream_id is required"));
                int i = indexById("live_streams", q.get("stream_id"));
                if (i < 0) return json(404, obj("error", "Stream not found"));
                return json(200, obj("epg_listings", epgListings(i)));
            }
            default: return json(400, obj("error", "Unknown action: " + action));
        }
    }

    private JsonObject userInfo(JsonObject acc) {
        // active_cons is always "0", and max_connections is only echoed back, never enforced. A
        // real Xtream-style panel reports the account's open connections and refuses connections
        // over the limit.
        return obj("username", str(acc, "username"), "password", str(acc, "password"),
                "message", str(data, "message"), "auth", 1, "status", statusOf(acc),
                "exp_date", String.valueOf(when(acc.get("exp"))),
                "is_trial", bool(acc, "is_trial") ? "1" : "0", "active_cons", "0",
                "created_at", String.valueOf(when(acc.get("created"))),
                "max_connections", String.valueOf(num(acc, "max_connections")),
                "allowed_output_formats", List.of("m3u8", "ts"));
    }

    private JsonObject serverInfo(HttpExchange ex) {
        String port = String.valueOf(http.getAddress().getPort());
        String host = ex.getRequestHeaders().getFirst("Host");
        String url = host == null || host.isEmpty() ? "127.0.0.1" : host.replaceFirst(":\\d+$", "");
        long now = nowSec();
        return obj("url", url, "port", port, "https_port", port, "server_protocol", "http", "rtmp_port", "0",
                "timezone", "UTC", "timestamp_now", now, "time_now", TIME.format(java.time.Instant.ofEpochSecond(now)));
    }

    private JsonArray categories(String key) {
        JsonArray a = new JsonArray();
        for (JsonObject c : items(key)) a.add(obj("category_id", str(c, "id"), "category_name", str(c, "name"), "parent_id", 0));
        return a;
    }

    private JsonObject liveItem(JsonObject c, int num, String base) {
        boolean archive = num(c, "tv_archive") == 1;
        return obj("num", num, "name", str(c, "name"), "stream_type", "live", "stream_id", num(c, "id"),
                "stream_icon", url(base, str(c, "icon")), "epg_channel_id", str(c, "epg_channel_id"),
                "added", String.valueOf(when(c.get("added"))), "is_adult", isAdult("live_categories", c) ? "1" : "0",
                "category_id", str(c, "category_id"), "custom_sid", "",
                "tv_archive", archive ? 1 : 0, "direct_source", "",
                "tv_archive_duration", archive ? String.valueOf(num(c, "archive_days")) : "0");
    }

    private JsonObject vodItem(JsonObject m, int num, String base) {
        return obj("num", num, "name", str(m, "name"), "stream_type", "movie", "stream_id", num(m, "id"),
                "stream_icon", url(base, str(m, "icon")), "rating", str(m, "rating"), "rating_5based", fiveBased(m),
                "added", String.valueOf(when(m.get("added"))), "is_adult", isAdult("vod_categories", m) ? "1" : "0",
                "category_id", str(m, "category_id"), "container_extension", str(m, "container_extension"),
                "custom_sid", "", "direct_source", "", "tmdb", str(m, "tmdb"), "genre", str(m, "genre"),
                "plot", str(m, "plot"), "duration", hms(num(m, "duration_secs")), "duration_secs", num(m, "duration_secs"));
    }

    private JsonObject seriesItem(JsonObject s, int num, String base) {
        return obj("num", num, "name", str(s, "name"), "series_id", num(s, "id"), "cover", url(base, str(s, "cover")),
                "plot", str(s, "plot"), "cast", castNames(s), "director", str(s, "director"), "genre", str(s, "genre"),
                "releaseDate", str(s, "release_date"), "last_modified", String.valueOf(when(s.get("last_modified"))),
                "rating", str(s, "rating"), "rating_5based", fiveBased(s), "backdrop_path", urls(base, s.get("backdrop")),
                "youtube_trailer", str(s, "youtube_trailer"), "episode_run_time", str(s, "episode_run_time"),
                "category_id", str(s, "category_id"), "tmdb", str(s, "tmdb"));
    }

    private JsonObject seriesInfo(JsonObject s, int num, String base) {
        JsonArray seasons = new JsonArray();
        JsonObject episodes = new JsonObject();
        for (JsonObject season : items(s, "seasons")) {
            List<JsonObject> eps = items(season, "episodes");
            long n = num(season, "season_number");
            seasons.add(obj("season_number", n, "name", str(season, "name"), "episode_count", eps.size(),
                    "cover", url(base, str(season, "cover"))));
            JsonArray list = new JsonArray();
            int e = 0;
            for (JsonObject ep : eps) {
                list.add(obj("id", String.valueOf(num(ep, "id")), "episode_num", ++e, "title", str(ep, "title"),
                        "container_extension", str(s, "container_extension"), "season", n,
                        "added", String.valueOf(when(ep.get("added"))), "direct_source", "",
                        "info", obj("movie_image", url(base, episodeImage(s, season, ep)), "plot", str(ep, "plot"),
                                "duration_secs", num(ep, "duration_secs"), "duration", hms(num(ep, "duration_secs")),
                                "rating", str(ep, "rating"), "releasedate", str(ep, "release_date"))));
            }
            episodes.add(String.valueOf(n), list);
        }
        return obj("seasons", seasons, "info", seriesItem(s, num, base), "episodes", episodes);
    }

    private JsonObject vodInfo(JsonObject m, String base) {
        JsonObject info = obj("tmdb_id", str(m, "tmdb"), "name", str(m, "name"), "plot", str(m, "plot"),
                "cast", castNames(m), "director", str(m, "director"), "genre", str(m, "genre"),
                "releasedate", str(m, "release_date"), "rating", str(m, "rating"),
                "duration", hms(num(m, "duration_secs")), "duration_secs", num(m, "duration_secs"),
                "movie_image", url(base, str(m, "icon")), "backdrop_path", urls(base, m.get("backdrop")));
        JsonObject movieData = obj("stream_id", num(m, "id"), "name", str(m, "name"), "category_id", str(m, "category_id"),
                "container_extension", str(m, "container_extension"), "added", String.valueOf(when(m.get("added"))));
        return obj("info", info, "movie_data", movieData);
    }

    // ---------------------------------------------------------------- guide

    private record Programme(long start, long stop, String title, String desc) {}

    /** One-hour slots from now-6h to now+24h; title picked by the absolute hour, so a slot keeps its title. */
    private List<Programme> programmes(int channelIndex) {
        JsonObject c = items("live_streams").get(channelIndex);
        List<Programme> out = new ArrayList<>();
        if (str(c, "epg_channel_id").isEmpty()) return out;
        List<String> titles = new ArrayList<>();
        if (c.has("guide")) for (JsonElement t : c.getAsJsonArray("guide")) titles.add(t.getAsString());
        if (titles.isEmpty()) titles.add(str(c, "name") + " programme");
        long first = (nowSec() / 3600 - GUIDE_HOURS_BEFORE) * 3600;
        for (int h = 0; h < GUIDE_HOURS_BEFORE + GUIDE_HOURS_AFTER; h++) {
            long start = first + h * 3600L;
            String title = titles.get((int) ((start / 3600 + channelIndex) % titles.size()));
            out.add(new Programme(start, start + 3600, title, title + " on " + str(c, "name") + "."));
        }
        return out;
    }

    private JsonArray epgListings(int channelIndex) {
        JsonObject c = items("live_streams").get(channelIndex);
        long now = nowSec();
        boolean archive = num(c, "tv_archive") == 1;
        long archiveFrom = now - num(c, "archive_days") * DAY;
        JsonArray a = new JsonArray();
        for (Programme p : programmes(channelIndex)) {
            // Title and description are sent as plain text. Xtream-style panels send these two
            // fields Base64-encoded in get_simple_data_table, so a client that decodes them will
            // not show these values as they are.
            a.add(obj("id", String.valueOf(p.start() / 3600 * 1000 + channelIndex), "epg_id", "1", "title", p.title(),
                    "lang", "en", "start", TIME.format(java.time.Instant.ofEpochSecond(p.start())),
                    "end", TIME.format(java.time.Instant.ofEpochSecond(p.stop())), "description", p.desc(),
                    "channel_id", str(c, "epg_channel_id"), "start_timestamp", String.valueOf(p.start()),
                    "stop_timestamp", String.valueOf(p.stop()), "now_playing", p.start() <= now && now < p.stop() ? 1 : 0,
                    "has_archive", archive && p.stop() <= now && p.start() >= archiveFrom ? 1 : 0));
        }
        return a;
    }

    private String xmltv() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv generator-info-name=\"ProviderServer stand-in\">\n");
        List<JsonObject> channels = items("live_streams");
        for (JsonObject c : channels) {
            if (str(c, "epg_channel_id").isEmpty()) continue;
            sb.append("  <channel id=\"").append(esc(str(c, "epg_channel_id"))).append("\"><display-name>")
                    .append(esc(str(c, "name"))).append("</display-name></channel>\n");
        }
        for (int i = 0; i < channels.size(); i++) {
            String id = esc(str(channels.get(i), "epg_channel_id"));
            for (Programme p : programmes(i)) {
                sb.append("  <programme start=\"").append(XMLTV_TIME.format(java.time.Instant.ofEpochSecond(p.start())))
                        .append("\" stop=\"").append(XMLTV_TIME.format(java.time.Instant.ofEpochSecond(p.stop())))
                        .append("\" channel=\"").append(id).append("\"><title>").append(esc(p.title()))
                        .append("</title><desc>").append(esc(p.desc())).append("</desc></programme>\n");
            }
        }
        return sb.append("</tv>\n").toString();
    }

    // ---------------------------------------------------------------- streams and images

    /** /live/U/P/ID.ext, /movie/U/P/ID.ext, /series/U/P/ID.ext, /timeshift/U/P/MIN/yyyy-MM-dd:HH-mm/ID.ts */
    private Reply stream(String[] seg) {
        String kind = seg[1];
        JsonObject acc = account(decode(seg[2]), decode(seg[3]));
        if (!active(acc)) return text(401, "Unauthorized\n");
        boolean timeshift = kind.equals("timeshift");
        if (seg.length != (timeshift ? 7 : 5)) return text(404, "Not found\n");
        String file = seg[seg.length - 1];
        int dot = file.lastIndexOf('.');
        if (dot <= 0) return text(404, "Not found\n");
        String id = file.substring(0, dot), ext = file.substring(dot + 1);
        boolean ok;
        switch (kind) {
            case "live" -> ok = indexById("live_streams", id) >= 0 && (ext.equals("ts") || ext.equals("m3u8"));
            case "movie" -> {
                int i = indexById("movies", id);
                ok = i >= 0 && ext.equals(str(items("movies").get(i), "container_extension"));
            }
            case "series" -> ok = ext.equals(episodeExtension(id));
            default -> { // timeshift
                int i = indexById("live_streams", id);
                // The duration segment is only checked to be above zero, and the start is only
                // checked to parse. Neither one selects any content, and every valid request gets
                // the same fixed packet. A real archive serves the recording from that start for
                // that many minutes.
                ok = i >= 0 && ext.equals("ts") && num(items("live_streams").get(i), "tv_archive") == 1
                        && seg[4].matches("\\d+") && Long.parseLong(seg[4]) > 0 && parsesAsStart(decode(seg[5]));
            }
        }
        if (!ok) return text(404, "Not found\n");
        // Every accepted stream gets a fixed body instead of media: a bare playlist header for
        // m3u8, one packet for ts, and a short text naming the kind and id for other extensions. A
        // real provider serves the actual video.
        if (ext.equals("m3u8")) return new Reply(200, "application/vnd.apple.mpegurl", "#EXTM3U\n".getBytes(StandardCharsets.UTF_8));
        if (ext.equals("ts")) { // one MPEG-TS null packet
            byte[] b = new byte[188];
            java.util.Arrays.fill(b, (byte) 0xFF);
            b[0] = 0x47; b[1] = 0x1F; b[2] = (byte) 0xFF; b[3] = 0x10;
            return new Reply(200, "video/mp2t", b);
        }
        return new Reply(200, "application/octet-stream", ("stand-in " + kind + " " + id + "\n").getBytes(StandardCharsets.UTF_8));
    }

    private static boolean parsesAsStart(String s) {
        try {
            LocalDateTime.parse(s, TIMESHIFT_START);
            return true;
        } catch (DateTimeParseException e) {
            return false;
        }
    }

    private String episodeExtension(String id) {
        for (JsonObject s : items("series"))
            for (JsonObject season : items(s, "seasons"))
                for (JsonObject ep : items(season, "episodes"))
                    if (String.valueOf(num(ep, "id")).equals(id)) return str(s, "container_extension");
        return null;
    }

    private Reply image(String name) throws IOException {
        if (!name.matches("[A-Za-z0-9_.-]+\\.png")) return text(404, "Not found\n");
        Path f = imageDir.resolve(name);
        if (!Files.isRegularFile(f)) return text(404, "Not found\n");
        return new Reply(200, "image/png", Files.readAllBytes(f));
    }

    /** /3/movie/{tmdb}/credits, /3/tv/{tmdb}/credits, /t/p/{size}/[images/]file.png */
    private Reply tmdb(String path) throws IOException {
        String[] seg = path.split("/");
        // No API key is checked, although TMDB answers 401 without one. Each cast entry carries
        // only name, character and profile_path, and there is no crew array, whereas TMDB's
        // credits reply has crew and more fields per cast member. The cast order is the order in
        // the data.
        if (seg.length == 5 && seg[1].equals("3") && seg[4].equals("credits") && (seg[2].equals("movie") || seg[2].equals("tv"))) {
            for (JsonObject o : items(seg[2].equals("movie") ? "movies" : "series")) {
                if (!str(o, "tmdb").equals(seg[3])) continue;
                JsonArray cast = new JsonArray();
                for (JsonObject p : items(o, "cast"))
                    cast.add(obj("name", str(p, "name"), "character", str(p, "character"), "profile_path", str(p, "profile_path")));
                return json(200, obj("id", seg[3].matches("\\d{1,18}") ? (Object) Long.parseLong(seg[3]) : seg[3], "cast", cast));
            }
            return json(404, obj("success", false, "status_code", 34, "status_message", "The resource you requested could not be found."));
        }
        // The size segment is ignored, so every size returns the same placeholder file. TMDB's
        // image host serves the image scaled to the size asked for.
        if (seg.length == 5 && seg[1].equals("t") && seg[2].equals("p")) return image(seg[4]);
        if (seg.length == 6 && seg[1].equals("t") && seg[2].equals("p") && seg[4].equals("images")) return image(seg[5]);
        return json(404, obj("success", false, "status_code", 34, "status_message", "The resource you requested could not be found."));
    }

    // ---------------------------------------------------------------- OneStream API

    private Reply oneStream(HttpExchange ex, String path, Map<String, String> q, String base) {
        String method = ex.getRequestMethod();
        if (path.equals("/token")) {
            if (!method.equals("POST")) return json(405, obj("message", "Method not allowed"));
            JsonObject acc = account(q.get("username"), q.get("password"));
            if (acc == null) return json(401, obj("message", "Invalid credentials"));
            byte[] b = new byte[24];
            random.nextBytes(b);
            String token = HexFormat.of().formatHex(b);
            tokens.put(token, str(acc, "username"));
            return json(200, obj("token", token));
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String token = auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7) ? auth.substring(7).trim() : null;
        String user = token == null ? null : tokens.get(token);
        JsonObject acc = user == null ? null : accountByName(user);
        if (acc == null) return json(401, obj("message", "Unauthorized"));
        if (!method.equals("GET") && !method.equals("HEAD")) return json(405, obj("message", "Method not allowed"));
        String status = statusOf(acc);
        if (path.equals("/user")) {
            return json(200, obj("user_info", obj("auth", 1, "status", status, "username", str(acc, "username"),
                    "expire_at", TIME.format(java.time.Instant.ofEpochSecond(when(acc.get("exp")))), "active_connections", "0",
                    "created_at", TIME.format(java.time.Instant.ofEpochSecond(when(acc.get("created")))),
                    "max_connections", String.valueOf(num(acc, "max_connections"))),
                    "server_info", obj("time_zone", "UTC")));
        }
        if (!"Active".equals(status)) return json(403, obj("message", "Account " + status.toLowerCase()));
        String u = enc(str(acc, "username")), p = enc(str(acc, "password"));
        String cat = q.get("category_id");
        switch (path) {
            case "/live/categories": return json(200, obj("categories", oneStreamCategories("live_categories")));
            case "/vod/categories": return json(200, obj("categories", oneStreamCategories("vod_categories")));
            case "/series/categories": return json(200, obj("categories", oneStreamCategories("series_categories")));
            case "/live/streams":
                return json(200, obj("streams", listOf("live_streams", cat, (c, n) -> obj("id", num(c, "id"), "num", n,
                        "name", str(c, "name"), "category_id", str(c, "category_id"), "icon", url(base, str(c, "icon")),
                        "epg_channel_id", str(c, "epg_channel_id"), "is_adult", isAdult("live_categories", c) ? "1" : "0",
                        "url", base + "/live/" + u + "/" + p + "/" + num(c, "id") + ".ts"))));
            case "/vod/streams":
                return json(200, obj("streams", listOf("movies", cat, (m, n) -> obj("id", num(m, "id"), "num", n,
                        "name", str(m, "name"), "category_id", str(m, "category_id"), "icon", url(base, str(m, "icon")),
                        "rating", str(m, "rating"), "container_extension", str(m, "container_extension"),
                        "added", String.valueOf(when(m.get("added"))), "tmdb_id", str(m, "tmdb"), "genre", str(m, "genre"),
                        "plot", str(m, "plot"), "duration", hms(num(m, "duration_secs")),
                        "is_adult", isAdult("vod_categories", m) ? "1" : "0",
                        "url", base + "/movie/" + u + "/" + p + "/" + num(m, "id") + "." + str(m, "container_extension")))));
            case "/series/streams":
                return json(200, obj("series", listOf("series", cat, (s, n) -> oneStreamSeries(s, n, base))));
            case "/series/info": {
                if (!q.containsKey("series_id")) return json(400, obj("message", "series_id is required"));
                int i = indexById("series", q.get("series_id"));
                if (i < 0) return json(404, obj("message", "Series not found"));
                JsonObject s = items("series").get(i);
                JsonArray seasons = new JsonArray();
                JsonObject episodes = new JsonObject();
                for (JsonObject season : items(s, "seasons")) {
                    long sn = num(season, "season_number");
                    seasons.add(obj("season_number", sn, "name", str(season, "name")));
                    JsonArray list = new JsonArray();
                    int e = 0;
                    for (JsonObject ep : items(season, "episodes")) {
                        String ext = str(s, "container_extension");
                        list.add(obj("id", String.valueOf(num(ep, "id")), "episode_num", ++e, "title", str(ep, "title"),
                                "container_extension", ext, "season", sn,
                                "url", base + "/series/" + u + "/" + p + "/" + num(ep, "id") + "." + ext,
                                "info", obj("movie_image", url(base, episodeImage(s, season, ep)), "plot", str(ep, "plot"),
                                        "duration", hms(num(ep, "duration_secs")), "rating", str(ep, "rating"))));
                    }
                    episodes.add(String.valueOf(sn), list);
                }
                return json(200, obj("info", oneStreamSeries(s, i + 1, base), "seasons", seasons, "episodes", episodes));
            }
            case "/epg": return xml(xmltv());
            default: return json(404, obj("message", "Not found"));
        }
    }

    private JsonArray oneStreamCategories(String key) {
        JsonArray a = new JsonArray();
        for (JsonObject c : items(key)) a.add(obj("id", str(c, "id"), "name", str(c, "name")));
        return a;
    }

    private JsonObject oneStreamSeries(JsonObject s, int num, String base) {
        JsonArray backdrops = urls(base, s.get("backdrop"));
        return obj("id", num(s, "id"), "num", num, "name", str(s, "name"), "category_id", str(s, "category_id"),
                "cover", url(base, str(s, "cover")), "plot", str(s, "plot"), "cast", castNames(s),
                "director", str(s, "director"), "genre", str(s, "genre"), "release_date", str(s, "release_date"),
                "last_modified", String.valueOf(when(s.get("last_modified"))), "rating", str(s, "rating"),
                "backdrop", backdrops.isEmpty() ? "" : backdrops.get(0).getAsString(),
                "youtube_trailer", str(s, "youtube_trailer"), "tmdb_id", str(s, "tmdb"));
    }

    // ---------------------------------------------------------------- accounts and data helpers

    private JsonObject account(String username, String password) {
        if (username == null || password == null) return null;
        JsonObject a = accountByName(username);
        return a != null && str(a, "password").equals(password) ? a : null;
    }

    private JsonObject accountByName(String username) {
        for (JsonObject a : items("accounts")) if (str(a, "username").equals(username)) return a;
        return null;
    }

    private boolean active(JsonObject acc) {
        return acc != null && "Active".equals(statusOf(acc));
    }

    /** Banned/Disabled as in the data; an Active account past its exp is "Expired". */
    private String statusOf(JsonObject acc) {
        String s = str(acc, "status");
        if (!"Active".equals(s)) return s;
        return when(acc.get("exp")) <= nowSec() ? "Expired" : "Active";
    }

    /** Day offset from server start (number) or absolute UTC "yyyy-MM-dd" / "yyyy-MM-dd HH:mm:ss" -> epoch seconds. */
    private long when(JsonElement e) {
        if (e == null || e.isJsonNull()) return 0;
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isNumber()) return loadedAt + Math.round(p.getAsDouble() * DAY);
        String s = p.getAsString();
        if (s.length() == 10) return LocalDate.parse(s).atStartOfDay().toEpochSecond(ZoneOffset.UTC);
        return LocalDateTime.parse(s, TIME).toEpochSecond(ZoneOffset.UTC);
    }

    private interface ItemMaker {
        JsonObject make(JsonObject item, int num);
    }

    /** Items of a list (num = 1-based position in the whole list), only those of category_id when one is given. */
    private JsonArray listOf(String key, String categoryId, ItemMaker maker) {
        JsonArray a = new JsonArray();
        List<JsonObject> all = items(key);
        for (int i = 0; i < all.size(); i++) {
            JsonObject o = all.get(i);
            if (categoryId != null && !categoryId.isEmpty() && !str(o, "category_id").equals(categoryId)) continue;
            a.add(maker.make(o, i + 1));
        }
        return a;
    }

    private int indexById(String key, String id) {
        List<JsonObject> all = items(key);
        for (int i = 0; i < all.size(); i++) if (String.valueOf(num(all.get(i), "id")).equals(id)) return i;
        return -1;
    }

    private boolean isAdult(String categoriesKey, JsonObject item) {
        for (JsonObject c : items(categoriesKey))
            if (str(c, "id").equals(str(item, "category_id"))) return bool(c, "adult");
        return false;
    }

    private static String episodeImage(JsonObject series, JsonObject season, JsonObject ep) {
        if (!str(ep, "image").isEmpty()) return str(ep, "image");
        return !str(season, "cover").isEmpty() ? str(season, "cover") : str(series, "cover");
    }

    private static String castNames(JsonObject o) {
        List<String> names = new ArrayList<>();
        for (JsonObject p : items(o, "cast")) names.add(str(p, "name"));
        return String.join(", ", names);
    }

    private static double fiveBased(JsonObject o) {
        String r = str(o, "rating");
        return r.isEmpty() ? 0 : Math.round(Double.parseDouble(r) * 5) / 10.0;
    }

    private List<JsonObject> items(String key) {
        return items(data, key);
    }

    private static List<JsonObject> items(JsonObject o, String key) {
        List<JsonObject> out = new ArrayList<>();
        if (o.has(key)) for (JsonElement e : o.getAsJsonArray(key)) out.add(e.getAsJsonObject());
        return out;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static long num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    private static boolean bool(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    // ---------------------------------------------------------------- HTTP helpers

    /** Query parameters, plus form fields of a url-encoded POST body (body wins). */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> m = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), m);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if ("POST".equals(ex.getRequestMethod()) && (type == null || type.startsWith("application/x-www-form-urlencoded"))) {
            try (InputStream in = ex.getRequestBody()) {
                parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8), m);
            }
        }
        return m;
    }

    private static void parseForm(String s, Map<String, String> m) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            m.put(k, v);
        }
    }

    private String baseFor(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return host == null || host.isEmpty() ? baseUrl() : "http://" + host;
    }

    private static String url(String base, String path) {
        return path.startsWith("/") ? base + path : path;
    }

    private static JsonArray urls(String base, JsonElement paths) {
        JsonArray a = new JsonArray();
        if (paths != null && paths.isJsonArray()) for (JsonElement e : paths.getAsJsonArray()) a.add(url(base, e.getAsString()));
        return a;
    }

    private static String hms(long secs) {
        return String.format("%02d:%02d:%02d", secs / 3600, secs / 60 % 60, secs % 60);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String decode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private static String enc(String s) {
        return java.net.URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
    }

    private static long nowSec() {
        return System.currentTimeMillis() / 1000;
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], el(kv[i + 1]));
        return o;
    }

    private static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement e) return e;
        if (v instanceof Number n) return new JsonPrimitive(n);
        if (v instanceof Boolean b) return new JsonPrimitive(b);
        if (v instanceof List<?> l) {
            JsonArray a = new JsonArray();
            for (Object x : l) a.add(el(x));
            return a;
        }
        return new JsonPrimitive(v.toString());
    }

    private static Reply json(int code, JsonElement body) {
        return new Reply(code, JSON, body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Reply xml(String body) {
        return new Reply(200, "application/xml; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply text(int code, String body) {
        return new Reply(code, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }
}
