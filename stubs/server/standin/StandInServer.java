/*
 * Stand-in for the photo-sharing service's servers (www.instagram.com and i.instagram.com), which
 * can't be had here. It answers the requests the app makes, over HTTPS on 127.0.0.1:443, computed
 * from stubs/server/data.json: the web sign-in form and its POST (cookies ds_user_id, csrftoken
 * and sessionid for a right password), the private API calls (login_required without a valid
 * sessionid cookie, 404 for unknown ids, pages by max_id) and the media, as solid-colour PNGs.
 * The run, not the app, points the host names here: -Djdk.net.hosts.file and
 * -Djavax.net.ssl.trustStore, made by tools/android-res.sh.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {
    static final int POSTS_PAGE = 3;
    static final int IGTV_PAGE = 2;
    static final String MEDIA = "https://i.instagram.com/media/";

    private static HttpsServer running;

    private final Map<String, JSONObject> accounts = new HashMap<>();
    /** sessionid -> {pk, csrftoken} */
    private final Map<String, String[]> sessions = new ConcurrentHashMap<>();
    /** media pk -> colour */
    private final Map<String, String> colours = new HashMap<>();

    StandInServer(JSONObject data) throws JSONException {
        JSONArray list = data.getJSONArray("accounts");
        for (int i = 0; i < list.length(); i++) {
            JSONObject account = list.getJSONObject(i);
            accounts.put(account.getString("pk"), account);
            colours.put(account.getString("pk"), account.getString("color"));
            for (String kind : new String[]{"posts", "stories", "igtv"}) index(account.getJSONArray(kind));
            JSONArray highlights = account.getJSONArray("highlights");
            for (int h = 0; h < highlights.length(); h++) index(highlights.getJSONObject(h).getJSONArray("items"));
        }
    }

    private void index(JSONArray items) throws JSONException {
        for (int i = 0; i < items.length(); i++) {
            colours.put(items.getJSONObject(i).getString("pk"), items.getJSONObject(i).getString("color"));
        }
    }

    /** Starts the server once for this JVM, from the data file and the key store the build made. */
    public static synchronized void start() throws Exception {
        if (running != null) return;
        String data = new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8);
        StandInServer handler = new StandInServer(new JSONObject(data));
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("target/tls/server.p12")) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(keys.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", handler::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        running = server;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-in server on https://127.0.0.1:443");
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Answer answer = answer(exchange);
            exchange.getResponseHeaders().set("Content-Type", answer.type);
            for (String cookie : answer.cookies) exchange.getResponseHeaders().add("Set-Cookie", cookie);
            exchange.sendResponseHeaders(answer.code, answer.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer.body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        }
    }

    static class Answer {
        int code = 200;
        String type = "application/json";
        byte[] body;
        String[] cookies = new String[0];

        Answer(int code, String text) {
            this.code = code;
            body = text.getBytes(StandardCharsets.UTF_8);
        }
    }

    private static Answer json(int code, JSONObject object) {
        return new Answer(code, object.toString());
    }

    private static Answer fail(int code, String message) throws JSONException {
        return json(code, new JSONObject().put("status", "fail").put("message", message));
    }

    private static Map<String, String> params(String encoded) {
        Map<String, String> params = new HashMap<>();
        if (encoded == null) return params;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static Map<String, String> cookies(HttpExchange exchange) {
        Map<String, String> cookies = new HashMap<>();
        for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", java.util.List.of())) {
            for (String pair : header.split(";")) {
                int eq = pair.indexOf('=');
                if (eq > 0) cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
        }
        return cookies;
    }

    Answer answer(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        Map<String, String> query = params(exchange.getRequestURI().getRawQuery());
        if (path.startsWith("/media/")) return media(path.substring("/media/".length()));
        if (path.equals("/") || path.equals("/accounts/login/")) {
            if (method.equals("POST")) return signIn(params(read(exchange)));
            return loginPage("");
        }
        Map<String, String> cookies = cookies(exchange);
        String[] session = sessions.get(cookies.getOrDefault("sessionid", ""));
        if (session == null) return fail(403, "login_required");
        if (path.equals("/web/search/topsearch/")) return search(query.getOrDefault("query", ""));
        if (path.equals("/api/v1/feed/reels_tray")) return tray(accounts.get(session[0]));
        if (path.equals("/api/v1/feed/reels_media/")) return highlightReel(query.getOrDefault("user_ids", ""));
        if (path.equals("/api/v1/igtv/channel/") && method.equals("POST")) {
            Map<String, String> form = params(read(exchange));
            if (!session[1].equals(form.get("_csrftoken")) || !session[1].equals(cookies.get("csrftoken"))) {
                return fail(403, "CSRF token missing or incorrect");
            }
            JSONObject account = accounts.get(form.getOrDefault("id", "").replaceFirst("^user_", ""));
            if (account == null) return fail(404, "Not Found");
            return page(account, "igtv", IGTV_PAGE, form.get("max_id"), "max_id");
        }
        Matcher m = Pattern.compile("/api/v1/(users|feed/user|highlights)/([^/]+)/(info|reel_media/|highlights_tray/)?").matcher(path);
        if (!m.matches()) return fail(404, "Not Found");
        JSONObject account = accounts.get(m.group(2));
        if (account == null) return fail(404, "Not Found");
        String what = m.group(1) + "/" + (m.group(3) == null ? "" : m.group(3));
        switch (what) {
            case "users/info":
                JSONObject user = userInfo(account);
                // one's own profile has no mutual followers
                if (account.getString("pk").equals(session[0])) user.remove("mutual_followers_count");
                return json(200, new JSONObject().put("status", "ok").put("user", user));
            case "feed/user/":
                return page(account, "posts", POSTS_PAGE, query.get("max_id"), "next_max_id");
            case "feed/user/reel_media/":
                return json(200, new JSONObject().put("status", "ok").put("items", items(account, account.getJSONArray("stories"))));
            case "highlights/highlights_tray/":
                return highlightsTray(account);
            default:
                return fail(404, "Not Found");
        }
    }

    private static String read(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    private Answer loginPage(String message) {
        Answer answer = new Answer(200, "<html><body><p>" + message + "</p>"
                + "<form method=\"post\" action=\"/accounts/login/\">"
                + "<input name=\"username\"><input name=\"password\" type=\"password\">"
                + "<button type=\"submit\">Log in</button></form></body></html>");
        answer.type = "text/html";
        return answer;
    }

    private Answer signIn(Map<String, String> form) throws JSONException {
        for (JSONObject account : accounts.values()) {
            if (account.getString("username").equals(form.get("username"))
                    && account.getString("password").equals(form.get("password"))) {
                String sessionId = UUID.randomUUID().toString().replace("-", "");
                String csrf = UUID.randomUUID().toString().replace("-", "");
                sessions.put(sessionId, new String[]{account.getString("pk"), csrf});
                Answer answer = new Answer(200, "<html><body>Signed in</body></html>");
                answer.type = "text/html";
                answer.cookies = new String[]{"ds_user_id=" + account.getString("pk") + "; Path=/",
                        "csrftoken=" + csrf + "; Path=/", "sessionid=" + sessionId + "; Path=/; HttpOnly"};
                return answer;
            }
        }
        return loginPage("Sorry, your password was incorrect.");
    }

    private JSONObject user(JSONObject account) throws JSONException {
        return new JSONObject().put("pk", account.getString("pk"))
                .put("username", account.getString("username"))
                .put("full_name", account.getString("full_name"))
                .put("is_private", account.getBoolean("is_private"))
                .put("is_verified", account.getBoolean("is_verified"))
                .put("profile_pic_url", MEDIA + account.getString("pk") + "/profile.jpg");
    }

    private JSONObject userInfo(JSONObject account) throws JSONException {
        int followers = 0;
        for (JSONObject other : accounts.values()) {
            JSONArray follows = other.getJSONArray("follows");
            for (int i = 0; i < follows.length(); i++) {
                if (follows.getString(i).equals(account.getString("pk"))) followers++;
            }
        }
        // mutual_followers_count is set to 0 for every account here, where the real service
        // reports an actual count of accounts in common.
        return user(account)
                .put("follower_count", followers)
                .put("following_count", account.getJSONArray("follows").length())
                .put("media_count", account.getJSONArray("posts").length())
                .put("biography", account.getString("biography"))
                .put("external_url", account.getString("external_url"))
                .put("total_igtv_videos", account.getJSONArray("igtv").length())
                .put("has_highlight_reels", account.getJSONArray("highlights").length() > 0)
                .put("mutual_followers_count", 0);
    }

    /**
     * Every request recomputes taken_at from the current clock minus hours_ago, so the same item
     * carries a later timestamp on a later call, unlike real media, whose time is fixed when
     * posted.
     */
    private static long takenAt(JSONObject item) throws JSONException {
        return System.currentTimeMillis() / 1000 - item.getLong("hours_ago") * 3600;
    }

    private JSONObject item(JSONObject account, JSONObject item) throws JSONException {
        String pk = item.getString("pk");
        JSONObject json = new JSONObject()
                .put("pk", pk)
                .put("id", pk + "_" + account.getString("pk"))
                .put("taken_at", takenAt(item))
                .put("media_type", item.getInt("media_type"))
                .put("image_versions2", new JSONObject().put("candidates", new JSONArray()
                        .put(new JSONObject().put("url", MEDIA + pk + "/hd.jpg"))
                        .put(new JSONObject().put("url", MEDIA + pk + "/thumb.jpg"))))
                .put("user", user(account));
        if (item.getInt("media_type") == 2) {
            json.put("video_versions", new JSONArray().put(new JSONObject().put("url", MEDIA + pk + "/video.mp4")));
        }
        return json;
    }

    private JSONArray items(JSONObject account, JSONArray items) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < items.length(); i++) out.put(item(account, items.getJSONObject(i)));
        return out;
    }

    /** One page of a feed, newest first: the items after the one whose pk is maxId. */
    private Answer page(JSONObject account, String kind, int size, String maxId, String cursorName) throws JSONException {
        JSONArray all = account.getJSONArray(kind);
        int start = 0;
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(all.length() - 1 - i).getString("pk").equals(maxId)) start = i + 1;
        }
        JSONArray page = new JSONArray();
        for (int i = start; i < Math.min(start + size, all.length()); i++) {
            page.put(item(account, all.getJSONObject(all.length() - 1 - i)));
        }
        boolean more = start + size < all.length();
        JSONObject json = new JSONObject().put("status", "ok").put("more_available", more).put("items", page)
                .put("num_results", page.length());
        if (more) json.put(cursorName, all.getJSONObject(all.length() - start - size).getString("pk"));
        return json(200, json);
    }

    private Answer tray(JSONObject viewer) throws JSONException {
        JSONArray tray = new JSONArray();
        JSONArray follows = viewer.getJSONArray("follows");
        for (int i = 0; i < follows.length(); i++) {
            JSONObject account = accounts.get(follows.getString(i));
            JSONArray stories = account == null ? new JSONArray() : account.getJSONArray("stories");
            if (stories.length() == 0) continue;
            long latest = 0;
            for (int s = 0; s < stories.length(); s++) latest = Math.max(latest, takenAt(stories.getJSONObject(s)));
            tray.put(new JSONObject().put("id", account.getString("pk")).put("latest_reel_media", latest)
                    .put("user", user(account)));
        }
        return json(200, new JSONObject().put("status", "ok").put("tray", tray));
    }

    /**
     * Only accounts are searched, by a case-insensitive substring of username or full name in map
     * order, and an empty query finds nothing; the real topsearch also returns places and
     * hashtags.
     */
    private Answer search(String query) throws JSONException {
        JSONArray users = new JSONArray();
        String q = query.toLowerCase();
        for (JSONObject account : accounts.values()) {
            if (!q.isEmpty() && (account.getString("username").toLowerCase().contains(q)
                    || account.getString("full_name").toLowerCase().contains(q))) {
                users.put(new JSONObject().put("position", users.length()).put("user", user(account)));
            }
        }
        return json(200, new JSONObject().put("status", "ok").put("users", users));
    }

    private Answer highlightsTray(JSONObject account) throws JSONException {
        JSONArray tray = new JSONArray();
        JSONArray highlights = account.getJSONArray("highlights");
        for (int i = 0; i < highlights.length(); i++) {
            JSONObject highlight = highlights.getJSONObject(i);
            String cover = highlight.getJSONArray("items").getJSONObject(0).getString("pk");
            tray.put(new JSONObject().put("id", highlight.getString("id"))
                    .put("title", highlight.getString("title"))
                    .put("ranked_position", i + 1)
                    .put("media_count", highlight.getJSONArray("items").length())
                    .put("cover_media", new JSONObject().put("media_id", cover)
                            .put("cropped_image_version", new JSONObject().put("url", MEDIA + cover + "/thumb.jpg")))
                    .put("user", new JSONObject().put("pk", account.getString("pk"))));
        }
        return json(200, new JSONObject().put("status", "ok").put("tray", tray));
    }

    /**
     * The whole user_ids value is matched as one highlight id, so a request naming several ids at
     * once gets 404, while the real reels_media endpoint returns a reel for each id asked.
     */
    private Answer highlightReel(String highlightId) throws JSONException {
        for (JSONObject account : accounts.values()) {
            JSONArray highlights = account.getJSONArray("highlights");
            for (int i = 0; i < highlights.length(); i++) {
                JSONObject highlight = highlights.getJSONObject(i);
                if (highlight.getString("id").equals(highlightId)) {
                    JSONObject reel = new JSONObject().put("id", highlightId).put("title", highlight.getString("title"))
                            .put("items", items(account, highlight.getJSONArray("items")));
                    return json(200, new JSONObject().put("status", "ok").put("reels", new JSONObject().put(highlightId, reel)));
                }
            }
        }
        return fail(404, "Not Found");
    }

    /** /media/<pk>/<hd.jpg|thumb.jpg|video.mp4|profile.jpg>: a plain PNG of the item's colour. */
    private Answer media(String name) {
        String[] parts = name.split("/");
        String colour = parts.length == 2 ? colours.get(parts[0]) : null;
        if (colour == null || !parts[1].matches("hd\\.jpg|thumb\\.jpg|video\\.mp4|profile\\.jpg")) {
            Answer answer = new Answer(404, "not found");
            answer.type = "text/plain";
            return answer;
        }
        Answer answer = new Answer(200, "");
        answer.type = parts[1].endsWith(".mp4") ? "video/mp4" : "image/png";
        // Every media name, video.mp4 and the .jpg ones included, gets a PNG of the item's colour
        // parsed as hex: 16 pixels square for thumb names, 64 for the rest. The real service sends
        // JPEG photos and MP4 videos at such addresses.
        answer.body = png(parts[1].startsWith("thumb") ? 16 : 64, Integer.parseInt(colour, 16));
        return answer;
    }

    static byte[] png(int size, int rgb) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8);
                raw.write(rgb);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        byte[] buffer = new byte[65536];
        byte[] idat = java.util.Arrays.copyOf(buffer, deflater.deflate(buffer));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", new byte[]{0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
        chunk(png, "IDAT", idat);
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, data.length);
        out.writeBytes(typeBytes);
        out.writeBytes(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }
}
