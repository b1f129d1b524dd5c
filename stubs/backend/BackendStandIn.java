package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Stands in for the app's own REST backend (which can't be had): a small HTTP server on a free
 * loopback port, data in memory, serving the URLs that com.ralmeto.adoosapp.sync.RalmetoUrls
 * builds (relative to getBaseUrl()), the Algolia search API under getBaseUrl() + "1/indexes/", and,
 * where the app's settings point them here, the geocoding service, the photo host and the static maps.
 * Requests carry their fields as a JSON body, a form body or the query string; the session is the
 * "session" cookie that a login sets. Starts empty; data come in through the API.
 */
public final class BackendStandIn {

    /** Told of every chat message posted through the API; by default the Layer service stand-in, as the server did. */
    public interface MessageListener {
        /**
         * @param message {conversationID, participants:[numeric user ids], metadata:{conversationID, from,
         *                to, post}, sender, body, messageType, messageSent}
         */
        void onMessage(JsonObject message);
    }

    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private String baseUrl;
    private MessageListener messageListener = com.layer.sdk.messaging.Store::platformMessage;
    private boolean paymentsAccepted;
    private long nextNumber = 1001;

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, Item> items = new LinkedHashMap<>();
    private final Map<String, Like> likes = new LinkedHashMap<>();
    private final Map<String, Conversation> conversations = new LinkedHashMap<>();
    private final Map<String, byte[]> photos = new HashMap<>();
    private final Map<String, JsonObject> collections = new LinkedHashMap<>();
    private final Map<String, JsonObject> pages = new LinkedHashMap<>();
    private final List<JsonObject> fbGroups = new ArrayList<>();
    private final List<JsonObject> records = new ArrayList<>();
    private final List<JsonObject> places = new ArrayList<>();
    private final Map<Integer, List<Integer>> taxonomyPaths = new HashMap<>();
    private final Map<Integer, Map<String, String>> verticalFields = new HashMap<>();

    private static final class User {
        String id;
        long num;
        boolean guest;
        String facebookID, googleID, accountKitToken, email, password, autoLoginToken;
        long memberSince;
        final JsonObject profile = new JsonObject();
        final Map<String, Boolean> following = new LinkedHashMap<>(); // user id -> close friend
        final Set<String> blocked = new LinkedHashSet<>();
        final Set<String> favourites = new LinkedHashSet<>(); // item ids
        final List<JsonObject> searches = new ArrayList<>();
        final List<JsonObject> invitations = new ArrayList<>();
        final List<JsonObject> sentItems = new ArrayList<>();
        final List<JsonObject> transactions = new ArrayList<>();
    }

    private static final class Item {
        String id, userId, status = "online";
        long postId, created, updated, offerDate;
        int views;
        double offer;
        final JsonObject data = new JsonObject();
        final List<String> photos = new ArrayList<>();
    }

    private static final class Like {
        String id, userId, itemId, message;
        long date;
        int type;
        double counteroffer;
    }

    private static final class Conversation {
        String id, itemId, buyerId, sellerId;
        final Set<String> readBy = new LinkedHashSet<>(), deletedBy = new LinkedHashSet<>();
        final JsonArray messages = new JsonArray();
    }

    /** An HTTP answer. */
    private static final class Answer extends RuntimeException {
        final int status;
        final JsonElement body;

        Answer(int status, JsonElement body) {
            super(null, null, false, false);
            this.status = status;
            this.body = body;
        }
    }

    private static Answer error(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return new Answer(status, o);
    }

    /** Starts a backend on a free loopback port. */
    public static BackendStandIn start() throws IOException {
        BackendStandIn backend = new BackendStandIn();
        backend.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        backend.server.createContext("/", backend::handle);
        backend.server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        }));
        backend.baseUrl = "http://127.0.0.1:" + backend.server.getAddress().getPort() + "/";
        backend.loadPlaces(new File("stubs/backend/places.json"));
        backend.loadTaxonomies(new File("src/main/res/raw"));
        backend.server.start();
        return backend;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void setMessageListener(MessageListener listener) {
        messageListener = listener;
    }

    /** Payments are declined unless a test's own call accepts them. */
    public synchronized void setPaymentsAccepted(boolean accepted) {
        paymentsAccepted = accepted;
    }

    private void loadPlaces(File file) throws IOException {
        if (!file.isFile()) return;
        for (JsonElement place : new JsonParser().parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonArray()) {
            places.add(place.getAsJsonObject());
        }
    }

    /** Ancestor paths of the app's categories (raw "categories" data: CategoryID / Children). */
    private void loadTaxonomies(File rawDir) throws IOException {
        File[] files = rawDir.listFiles((dir, name) -> name.equals("categories") || name.startsWith("categories."));
        if (files == null || files.length == 0) return;
        walkTaxonomy(new JsonParser().parse(new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8)), new ArrayList<>());
        File[] extensions = rawDir.listFiles((dir, name) -> name.startsWith("categories_extension"));
        if (extensions == null || extensions.length == 0) return;
        for (JsonElement e : new JsonParser().parse(new String(Files.readAllBytes(extensions[0].toPath()), StandardCharsets.UTF_8)).getAsJsonArray()) {
            Map<String, String> fields = new HashMap<>();
            for (JsonElement f : e.getAsJsonObject().getAsJsonArray("fields")) fields.put(text(f.getAsJsonObject(), "id"), text(f.getAsJsonObject(), "index"));
            verticalFields.put(e.getAsJsonObject().get("cat-id").getAsInt(), fields);
        }
    }

    private void walkTaxonomy(JsonElement node, List<Integer> path) {
        if (node.isJsonArray()) {
            for (JsonElement child : node.getAsJsonArray()) walkTaxonomy(child, path);
        } else if (node.isJsonObject()) {
            JsonObject o = node.getAsJsonObject();
            List<Integer> own = new ArrayList<>(path);
            if (o.has("CategoryID") && o.get("CategoryID").isJsonPrimitive()) {
                int id = o.get("CategoryID").getAsInt();
                boolean root = !o.has("ParentID") || o.get("ParentID").isJsonNull();
                if (!root) own.add(id);
                taxonomyPaths.put(id, root ? java.util.Collections.singletonList(id) : own);
            }
            if (o.has("Children")) walkTaxonomy(o.get("Children"), own);
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        int status;
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            Map<String, String> query = Search.parseParams(exchange.getRequestURI().getRawQuery());
            byte[] raw = read(exchange.getRequestBody());
            // Photos: the stored ones (also under the photo host's directories imgcx1/ and imgc1/), the
            // placeholder that stands for a user without a photo, and a plain image for each static map.
            if (exchange.getRequestMethod().equals("GET") && (path.matches("(photos|imgcx1|imgc1)/.*") || path.equals(NO_PHOTO) || path.equals(STATIC_MAP))) {
                byte[] photo;
                synchronized (this) {
                    // The static map and the no-photo placeholder are drawn anew on each request
                    // and ignore every query parameter. Google Static Maps draws the requested
                    // centre, zoom and size, but here the answer is always the same 64 by 64
                    // square. A stored photo is looked up by the name after the first slash, so
                    // photos/, imgcx1/ and imgc1/ give the same bytes.
                    photo = path.equals(NO_PHOTO) ? placeholder(Color.LIGHT_GRAY) : path.equals(STATIC_MAP) ? placeholder(new Color(0xCDE6C7))
                            : photos.get(path.substring(path.indexOf('/') + 1));
                }
                if (photo == null) throw error(404, "no such photo");
                exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
                exchange.sendResponseHeaders(200, photo.length);
                exchange.getResponseBody().write(photo);
                exchange.close();
                return;
            }
            JsonObject body = parseBody(raw, exchange.getRequestHeaders().getFirst("Content-Type"));
            JsonObject params = new JsonObject();
            for (Map.Entry<String, String> q : query.entrySet()) params.addProperty(q.getKey(), q.getValue());
            for (Map.Entry<String, JsonElement> b : body.entrySet()) params.add(b.getKey(), b.getValue());
            String method = exchange.getRequestMethod();
            if (params.has("_method") && method.equals("POST")) method = text(params, "_method").toUpperCase(Locale.ROOT);
            JsonElement answer;
            synchronized (this) {
                String session = cookie(exchange.getRequestHeaders().getFirst("Cookie"));
                User me = session == null ? null : users.get(sessions.get(session));
                Request request = new Request(method, path.isEmpty() ? new String[0] : path.split("/"), params, body, me);
                answer = route(request);
                if (request.newSession != null) {
                    exchange.getResponseHeaders().add("Set-Cookie", "session=" + request.newSession + "; Path=/; HttpOnly");
                }
            }
            status = 200;
            out = answer.toString().getBytes(StandardCharsets.UTF_8);
        } catch (Answer a) {
            status = a.status;
            out = a.body.toString().getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            status = 400;
            JsonObject o = new JsonObject();
            o.addProperty("error", String.valueOf(e));
            out = o.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        exchange.close();
    }

    private static final String NO_PHOTO = "staticcache/web/icons/nophoto.jpg";
    private static final String STATIC_MAP = "maps/api/staticmap";

    /** A plain square of one colour. */
    private static byte[] placeholder(Color color) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; ) buffer.write(chunk, 0, n);
        return buffer.toByteArray();
    }

    private static JsonObject parseBody(byte[] raw, String contentType) {
        String text = new String(raw, StandardCharsets.UTF_8).trim();
        JsonObject body = new JsonObject();
        if (text.isEmpty()) return body;
        if (text.startsWith("{")) return new JsonParser().parse(text).getAsJsonObject();
        if (contentType == null || contentType.contains("form")) {
            for (Map.Entry<String, String> e : Search.parseParams(text).entrySet()) body.addProperty(e.getKey(), e.getValue());
        }
        return body;
    }

    private static String cookie(String header) {
        if (header == null) return null;
        for (String part : header.split(";")) {
            String[] kv = part.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals("session")) return kv[1];
        }
        return null;
    }

    private static final class Request {
        final String method;
        final String[] path;
        final JsonObject params, body;
        final User me;
        String newSession;

        Request(String method, String[] path, JsonObject params, JsonObject body, User me) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.body = body;
            this.me = me;
        }

        boolean is(String method, String... pattern) {
            if (!this.method.equals(method) || pattern.length != path.length) return false;
            for (int i = 0; i < pattern.length; i++) {
                if (!pattern[i].equals("*") && !pattern[i].equals(path[i])) return false;
            }
            return true;
        }

        String p(String key) {
            return text(params, key);
        }

        User user() {
            if (me == null) throw error(401, "not logged in");
            return me;
        }
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v) : v instanceof Boolean ? new JsonPrimitive((Boolean) v)
                    : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    private static JsonArray array(Iterable<? extends JsonElement> elements) {
        JsonArray a = new JsonArray();
        for (JsonElement e : elements) a.add(e);
        return a;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private String token() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    // ---------------------------------------------------------------- routes

    private JsonElement route(Request r) {
        String[] p = r.path;
        if (p.length >= 2 && p[0].equals("1") && p[1].equals("indexes")) return algolia(r);
        switch (p.length == 0 ? "" : p[0]) {
            case "users": return users(r);
            case "items": return items(r);
            case "likes": return likes(r);
            case "conversations": return conversations(r);
            case "searches": return searches(r);
            case "layer": return layerIdentity(r);
            default: return other(r);
        }
    }

    private JsonElement users(Request r) {
        if (r.is("POST", "users", "login")) return login(r);
        if (r.is("GET", "users", "guest")) {
            User u = newUser();
            u.guest = true;
            r.newSession = session(u);
            return obj("id", u.id, "id_num", String.valueOf(u.num));
        }
        if (r.is("POST", "users", "autologin")) {
            User u = findUser(r.p("userId"));
            if (u == null || u.autoLoginToken == null || !u.autoLoginToken.equals(r.p("token"))) throw error(500, "unknown user");
            u.autoLoginToken = null;
            r.newSession = session(u);
            return userJson(u, u, true);
        }
        if (r.is("GET", "users", "me", "autologintoken")) {
            r.user().autoLoginToken = token();
            return obj("token", r.me.autoLoginToken);
        }
        if (r.is("GET", "users", "me")) return userJson(r.user(), r.me, true);
        if (r.is("PUT", "users", "me")) {
            for (String key : new String[]{"name", "surname", "gender", "bio", "dateOfBirth", "language", "showPhone",
                    "website", "notificationSoundOn", "notificationActivities", "emailActivities", "emailOnNewMessage",
                    "emailWeeklyDigest", "emailNewsletter"}) {
                if (r.params.has(key)) r.user().profile.add(key, typed(key, r.p(key)));
            }
            return userJson(r.user(), r.me, true);
        }
        if (r.is("POST", "users", "me", "avatar")) {
            r.user().profile.addProperty("photo", savePhoto(r.p("file")));
            return userJson(r.me, r.me, true);
        }
        if (r.is("GET", "users", "me", "following")) {
            List<JsonElement> list = new ArrayList<>();
            for (String id : r.user().following.keySet()) {
                JsonObject followed = userJson(users.get(id), r.me, false);
                followed.addProperty("email", users.get(id).email);
                list.add(followed);
            }
            return obj("users", array(list));
        }
        if (r.is("GET", "users", "me", "blocked")) {
            List<JsonElement> list = new ArrayList<>();
            for (String id : r.user().blocked) list.add(userJson(users.get(id), r.me, false));
            return obj("users", array(list));
        }
        if (r.is("POST", "users", "me", "phone", "verification")) {
            if (empty(r.p("code"))) throw error(400, "no code");
            // The Account Kit stand-in's authorization code stands for the verified number.
            r.user().profile.addProperty("phone", r.p("code"));
            return userJson(r.me, r.me, true);
        }
        if (r.is("GET", "users", "me", "balance")) {
            Map<String, Double> totals = new LinkedHashMap<>();
            for (JsonObject t : r.user().transactions) {
                if (text(t, "type").equals("sale")) totals.merge(text(t, "currency"), t.get("amount").getAsDouble(), Double::sum);
            }
            List<JsonElement> total = new ArrayList<>();
            for (Map.Entry<String, Double> e : totals.entrySet()) total.add(obj("currency", e.getKey(), "amount", e.getValue()));
            return obj("balance", obj("total", array(total)));
        }
        if (r.is("GET", "users", "me", "likes")) {
            List<JsonElement> list = new ArrayList<>();
            for (Like l : likes.values()) if (l.userId.equals(r.user().id)) list.add(likeJson(l, r.me));
            return obj("likes", array(list));
        }
        if (r.is("GET", "users", "me", "likes", "received")) {
            List<JsonElement> list = new ArrayList<>();
            for (Like l : likes.values()) if (items.get(l.itemId).userId.equals(r.user().id)) list.add(likeJson(l, r.me));
            return obj("likes", array(list));
        }
        if (r.is("GET", "users", "me", "favourites")) {
            List<Item> favs = new ArrayList<>();
            for (String id : r.user().favourites) favs.add(items.get(id));
            return obj("items", itemsPage(favs, r, r.me));
        }
        if (r.is("POST", "users", "me", "favourites", "*")) {
            r.user().favourites.add(findItem(r.path[3]).id);
            return obj("id", r.path[3], "favourite", true);
        }
        if (r.is("DELETE", "users", "me", "favourites", "*")) {
            r.user().favourites.remove(findItem(r.path[3]).id);
            return obj("id", r.path[3], "favourite", false);
        }
        if (r.is("GET", "users", "search")) {
            String text = r.p("searchvalue") == null ? "" : r.p("searchvalue").toLowerCase(Locale.ROOT);
            List<JsonElement> list = new ArrayList<>();
            for (User u : users.values()) {
                String name = (text(u.profile, "name") + " " + text(u.profile, "surname") + " " + u.email).toLowerCase(Locale.ROOT);
                if (!u.guest && !text.isEmpty() && name.contains(text)) list.add(userJson(u, r.me, false));
            }
            return obj("users", array(list));
        }
        if (r.is("GET", "users", "recommended")) {
            List<User> list = new ArrayList<>();
            for (User u : users.values()) {
                if (!u.guest && u != r.me && (r.me == null || (!r.me.following.containsKey(u.id) && !r.me.blocked.contains(u.id)))) list.add(u);
            }
            list.sort(Comparator.comparingInt((User u) -> -onlineItems(u).size()));
            List<JsonElement> out = new ArrayList<>();
            for (User u : list) out.add(userJson(u, r.me, false));
            return obj("users", array(out));
        }
        if (r.is("POST", "users", "suggested")) {
            Set<String> contacts = new LinkedHashSet<>();
            collectContacts(r.body, contacts);
            List<JsonElement> out = new ArrayList<>();
            for (User u : users.values()) {
                String phone = text(u.profile, "phone");
                boolean known = (u.email != null && contacts.contains(u.email.toLowerCase(Locale.ROOT)))
                        || (phone != null && contacts.contains(phone.replaceAll("[^0-9+]", "")));
                if (!known || u == r.me) continue;
                if (r.me != null && r.params.has("autofollow") && r.params.get("autofollow").getAsBoolean()) r.me.following.put(u.id, false);
                out.add(userJson(u, r.me, false));
            }
            return obj("users", array(out));
        }
        if (r.path.length == 2 && r.method.equals("GET")) {
            User u = findUser(r.path[1]);
            if (u == null) throw error(404, "no such user");
            return userJson(u, r.me, false);
        }
        if (r.path.length == 3) {
            User other = findUser(r.path[1]);
            if (other == null) throw error(404, "no such user");
            User me = r.user();
            switch (r.method + " " + r.path[2]) {
                case "POST follow":
                    me.following.put(other.id, "1".equals(r.p("closeFriend")) || "true".equals(r.p("closeFriend")));
                    return userJson(other, me, false);
                case "DELETE follow":
                case "POST unfollow":
                case "DELETE unfollow":
                    me.following.remove(other.id);
                    return userJson(other, me, false);
                case "POST block":
                    me.blocked.add(other.id);
                    me.following.remove(other.id);
                    return obj();
                case "POST unblock":
                    me.blocked.remove(other.id);
                    return obj();
                case "POST flag":
                    return report(r, "user", other.id);
                default:
                    break;
            }
        }
        throw error(404, "no such call");
    }

    /** Reports kept: {by (the reporter's user id, null when signed out), user or item (the id reported), reason, notes}. */
    private final List<JsonObject> reports = new ArrayList<>();
    /** Group shares kept: {groupID, item (the item's id), user (the sharer's user id)}. */
    private final List<JsonObject> shares = new ArrayList<>();

    private JsonObject report(Request r, String what, String id) {
        reports.add(obj("by", r.me == null ? null : r.me.id, what, id, "reason", r.p("reason"), "notes", r.p("notes")));
        return obj("reported", id, "reason", r.p("reason"));
    }

    public synchronized List<JsonObject> getReports() {
        return new ArrayList<>(reports);
    }

    public synchronized List<JsonObject> getShares() {
        return new ArrayList<>(shares);
    }

    private JsonElement login(Request r) {
        User u = null;
        if (r.params.has("facebookToken") || r.params.has("facebookID")) {
            // The Facebook token is only checked for being present and is never verified with
            // Facebook. An account is matched or created by facebookID alone.
            if (empty(r.p("facebookToken")) || empty(r.p("facebookID"))) throw error(401, "no facebook token");
            for (User x : users.values()) if (r.p("facebookID").equals(x.facebookID)) u = x;
            if (u == null) {
                u = newUser();
                u.facebookID = r.p("facebookID");
                u.profile.addProperty("name", r.p("name"));
                u.profile.addProperty("surname", r.p("surname"));
                if (!empty(r.p("sex"))) u.profile.addProperty("gender", "female".equals(r.p("sex")) ? 2 : 1);
            }
        } else if (r.params.has("googleToken") || r.params.has("googleID")) {
            // The Google token is likewise never verified. If the googleID contains "@", it
            // becomes the email, and the part before "@" becomes the name.
            if (empty(r.p("googleToken")) || empty(r.p("googleID"))) throw error(401, "no google token");
            for (User x : users.values()) if (r.p("googleID").equals(x.googleID)) u = x;
            if (u == null) {
                u = newUser();
                u.googleID = r.p("googleID");
                if (r.p("googleID").contains("@")) u.email = r.p("googleID");
                u.profile.addProperty("name", r.p("googleID").split("@")[0]);
            }
        } else if (r.params.has("accountKitToken")) {
            // Any non-empty Account Kit token logs in. Sending the same token string again finds
            // the same user.
            if (empty(r.p("accountKitToken"))) throw error(401, "no account kit token");
            for (User x : users.values()) if (r.p("accountKitToken").equals(x.accountKitToken)) u = x;
            if (u == null) {
                u = newUser();
                u.accountKitToken = r.p("accountKitToken");
            }
        } else if (!empty(r.p("email"))) {
            for (User x : users.values()) if (r.p("email").equalsIgnoreCase(x.email)) u = x;
            if (u == null) throw error(500, "unknown user");
            if (u.password == null || !u.password.equals(r.p("password"))) throw error(400, "wrong password");
        } else {
            throw error(400, "no credentials");
        }
        for (String key : new String[]{"latitude", "longitude", "country", "language"}) {
            if (!empty(r.p(key))) u.profile.addProperty(key, r.p(key));
        }
        r.newSession = session(u);
        JsonObject answer = userJson(u, u, true);
        answer.addProperty("firebase_token", unsignedJwt(obj("uid", u.id)));
        return answer;
    }

    private JsonElement items(Request r) {
        String[] p = r.path;
        if (r.is("GET", "items")) {
            return obj("items", itemsPage(userItems(r.user()), r, r.me));
        }
        if (r.is("POST", "items")) {
            Item item = new Item();
            item.postId = nextNumber++;
            item.id = "p" + Long.toHexString(item.postId) + token().substring(0, 8);
            item.userId = r.user().id;
            item.created = item.updated = now();
            item.data.addProperty("title", "");
            item.data.addProperty("price", "0");
            item.data.addProperty("taxonomyID", "1");
            if (r.me.profile.has("latitude")) item.data.add("latitude", r.me.profile.get("latitude"));
            if (r.me.profile.has("longitude")) item.data.add("longitude", r.me.profile.get("longitude"));
            editItem(item, r.params);
            items.put(item.id, item);
            index();
            return itemJson(item, r.me);
        }
        if (r.is("GET", "items", "send")) {
            return obj("invitations", array(r.user().sentItems));
        }
        if (r.is("POST", "items", "send")) {
            Item item = findItem(r.p("postBaseID"));
            JsonObject sent = obj("id", token(), "name", r.p("name"), "post", itemJson(item, r.me), "postID", item.id,
                    "emails", listParam(r.params, "emails[]"), "phones", listParam(r.params, "phones[]"));
            r.user().sentItems.add(sent);
            return sent;
        }
        if (r.is("GET", "items", "search") || r.is("GET", "items", "social")) {
            String text = firstOf(r, "query", "Query");
            String taxonomy = firstOf(r, "taxonomyID", "SectionID");
            List<Item> found = new ArrayList<>();
            for (Item item : items.values()) {
                if (!item.status.equals("online")) continue;
                if (r.path[1].equals("social") && (r.me == null || !r.me.following.containsKey(item.userId))) continue;
                if (!empty(taxonomy) && !taxonomies(item).contains(Integer.valueOf(taxonomy))) continue;
                String title = (text(item.data, "title") + " " + text(item.data, "description")).toLowerCase(Locale.ROOT);
                if (!empty(text) && !title.contains(text.toLowerCase(Locale.ROOT))) continue;
                found.add(item);
            }
            found.sort(Comparator.comparingLong((Item i) -> -i.postId));
            if (!empty(r.p("latitude")) && !empty(r.p("longitude"))) {
                final double lat = Double.parseDouble(r.p("latitude")), lng = Double.parseDouble(r.p("longitude"));
                found.sort(Comparator.comparingDouble((Item i) -> distance(i, lat, lng)));
            }
            JsonArray page = itemsPage(found, r, r.me);
            for (JsonElement e : page) {
                JsonObject record = record(findItem(text(e.getAsJsonObject(), "id")));
                for (Map.Entry<String, JsonElement> f : record.entrySet()) e.getAsJsonObject().add(f.getKey(), f.getValue());
            }
            return obj("items", page);
        }
        if (p.length < 2) throw error(404, "no such call");
        Item item = findItem(p[1]);
        if (p.length == 2) {
            switch (r.method) {
                case "GET":
                    if (r.me == null || !r.me.id.equals(item.userId)) item.views++;
                    return itemJson(item, r.me);
                case "PUT":
                case "POST":
                    ownItem(r, item);
                    editItem(item, r.params);
                    item.updated = now();
                    index();
                    return itemJson(item, r.me);
                case "DELETE":
                    ownItem(r, item);
                    item.status = "sold";
                    item.updated = now();
                    index();
                    return itemJson(item, r.me);
                default:
                    break;
            }
        }
        if (r.is("POST", "items", "*", "flag")) return report(r, "item", item.id);
        if (r.is("GET", "items", "*", "phone")) {
            User owner = users.get(item.userId);
            boolean shown = owner.profile.has("showPhone") && owner.profile.get("showPhone").getAsBoolean();
            if (!shown || empty(text(owner.profile, "phone"))) throw error(404, "no phone");
            return obj("phone", text(owner.profile, "phone"));
        }
        throw error(404, "no such call");
    }

    private JsonElement likes(Request r) {
        if (r.is("POST", "likes")) {
            Item item = findItem(r.p("postID"));
            Like like = null;
            for (Like l : likes.values()) if (l.userId.equals(r.user().id) && l.itemId.equals(item.id)) like = l;
            if (like == null) {
                like = new Like();
                like.id = "l" + nextNumber++;
                like.userId = r.me.id;
                like.itemId = item.id;
                likes.put(like.id, like);
            }
            like.type = r.p("type") == null ? 5 : Integer.parseInt(r.p("type"));
            like.message = r.p("message");
            like.date = now();
            return likeJson(like, r.me);
        }
        if (r.path.length < 2 || !likes.containsKey(r.path[1])) throw error(404, "no such like");
        Like like = likes.get(r.path[1]);
        Item item = items.get(like.itemId);
        boolean mine = r.user().id.equals(like.userId) || r.me.id.equals(item.userId);
        if (!mine) throw error(403, "not your like");
        if (r.is("GET", "likes", "*")) return likeJson(like, r.me);
        if (r.is("DELETE", "likes", "*")) {
            likes.remove(like.id);
            return obj("id", like.id);
        }
        if (r.is("POST", "likes", "*", "counteroffer")) {
            if (!r.me.id.equals(item.userId)) throw error(403, "not your item");
            like.counteroffer = Double.parseDouble(r.p("offer"));
            item.offer = like.counteroffer;
            item.offerDate = now();
            index();
            return likeJson(like, r.me);
        }
        throw error(404, "no such call");
    }

    private JsonElement conversations(Request r) {
        User me = r.user();
        if (r.is("POST", "conversations")) {
            Item item = findItem(r.p("postID"));
            boolean fromSeller = me.id.equals(item.userId);
            String buyer = fromSeller ? findUser(r.p("recipientID")).id : me.id;
            if (buyer.equals(item.userId)) throw error(400, "own item");
            User other = users.get(fromSeller ? buyer : item.userId);
            if (other.blocked.contains(me.id) || me.blocked.contains(other.id)) throw error(403, "blocked");
            Conversation c = null;
            for (Conversation x : conversations.values()) if (x.itemId.equals(item.id) && x.buyerId.equals(buyer)) c = x;
            if (c == null) {
                c = new Conversation();
                c.id = "c" + nextNumber++;
                c.itemId = item.id;
                c.buyerId = buyer;
                c.sellerId = item.userId;
                conversations.put(c.id, c);
            }
            if ("true".equals(r.p("fromLike"))) {
                for (Like l : new ArrayList<>(likes.values())) if (l.itemId.equals(item.id) && l.userId.equals(buyer)) likes.remove(l.id);
            }
            addMessage(c, me, r.params);
            return conversationJson(c, me);
        }
        if (r.path.length < 2 || !conversations.containsKey(r.path[1])) throw error(404, "no such conversation");
        Conversation c = conversations.get(r.path[1]);
        if (!me.id.equals(c.buyerId) && !me.id.equals(c.sellerId)) throw error(403, "not your conversation");
        if (r.is("GET", "conversations", "*")) return conversationJson(c, me);
        if (r.is("POST", "conversations", "*")) {
            User other = users.get(me.id.equals(c.buyerId) ? c.sellerId : c.buyerId);
            if (other.blocked.contains(me.id) || me.blocked.contains(other.id)) throw error(403, "blocked");
            addMessage(c, me, r.params);
            return conversationJson(c, me);
        }
        if (r.is("PUT", "conversations", "*", "markread")) {
            c.readBy.add(me.id);
            return conversationJson(c, me);
        }
        if (r.is("DELETE", "conversations", "*")) {
            c.deletedBy.add(me.id);
            return obj("id", c.id);
        }
        throw error(404, "no such call");
    }

    private void addMessage(Conversation c, User sender, JsonObject params) {
        JsonObject message = obj("sender", sender.id, "body", text(params, "body"),
                "messageType", text(params, "messageType") == null ? "1" : text(params, "messageType"),
                "amount", text(params, "amount"), "date", now());
        c.messages.add(message);
        c.readBy.clear();
        c.readBy.add(sender.id);
        c.deletedBy.clear();
        if (messageListener != null) {
            Item item = items.get(c.itemId);
            JsonObject metadata = obj("conversationID", c.id, "from", chatUser(users.get(c.buyerId)),
                    "to", chatUser(users.get(c.sellerId)), "post", obj("id", item.id, "title", text(item.data, "title"),
                            "photoUrl", item.photos.isEmpty() ? "" : item.photos.get(0), "price", text(item.data, "price"),
                            "currency", text(item.data, "currency")));
            JsonArray participants = new JsonArray();
            participants.add(String.valueOf(users.get(c.buyerId).num));
            participants.add(String.valueOf(users.get(c.sellerId).num));
            messageListener.onMessage(obj("conversationID", c.id, "participants", participants, "metadata", metadata,
                    "sender", String.valueOf(sender.num), "body", text(message, "body"),
                    "messageType", text(message, "messageType"), "messageSent", text(params, "messageSent") == null ? "0" : text(params, "messageSent")));
        }
    }

    private static JsonObject chatUser(User u) {
        return obj("id", String.valueOf(u.num), "name", text(u.profile, "name"), "photo", text(u.profile, "photo"));
    }

    private JsonObject conversationJson(Conversation c, User me) {
        User other = users.get(me.id.equals(c.buyerId) ? c.sellerId : c.buyerId);
        return obj("id", c.id, "conversationID", c.id, "post", itemJson(items.get(c.itemId), me),
                "buyer", userJson(users.get(c.buyerId), me, false), "seller", userJson(users.get(c.sellerId), me, false),
                "messages", c.messages, "read", c.readBy.contains(me.id), "moderation", false,
                "blocked", other.blocked.contains(me.id) || me.blocked.contains(other.id));
    }

    private JsonElement searches(Request r) {
        User me = r.user();
        if (r.is("GET", "searches")) {
            int offset = r.p("offset") == null ? 0 : Integer.parseInt(r.p("offset"));
            int limit = r.p("limit") == null ? 20 : Integer.parseInt(r.p("limit"));
            List<JsonElement> page = new ArrayList<>();
            for (int i = me.searches.size() - 1 - offset; i >= 0 && page.size() < limit; i--) page.add(me.searches.get(i));
            return obj("searches", array(page));
        }
        if (r.is("POST", "searches")) {
            JsonObject search = new JsonObject();
            for (Map.Entry<String, JsonElement> e : r.body.entrySet()) {
                if (!e.getValue().isJsonNull()) search.addProperty(e.getKey(), text(r.body, e.getKey()));
            }
            String id = "s" + nextNumber++;
            search.addProperty("searchId", id);
            me.searches.add(search);
            return obj("savedSearchId", id);
        }
        if (r.is("POST", "searches", "track")) return obj("query", r.p("query"));
        if (r.path.length == 2) {
            for (JsonObject s : me.searches) {
                if (text(s, "searchId").equals(r.path[1])) {
                    if (r.method.equals("GET")) return s;
                    if (r.method.equals("DELETE")) {
                        me.searches.remove(s);
                        return obj("id", r.path[1]);
                    }
                }
            }
            throw error(404, "no such search");
        }
        throw error(404, "no such call");
    }

    private JsonElement layerIdentity(Request r) {
        if (!r.is("POST", "layer", "identity")) throw error(404, "no such call");
        if (empty(r.p("nonce"))) throw error(400, "no nonce");
        // The nonce is copied into the token without any check against a Layer session, and the
        // token is unsigned (see unsignedJwt).
        return obj("identity_token", unsignedJwt(obj("sub", String.valueOf(r.user().num), "nce", r.p("nonce"))));
    }

    private JsonElement other(Request r) {
        String[] p = r.path;
        if (r.is("GET", "places", "autocomplete")) {
            // Google Places ranks predictions for any text. Here, a prediction is each listed
            // place from places.json whose description contains the input, compared in lower case.
            // An empty input, or no places.json, gives ZERO_RESULTS.
            String input = r.p("input") == null ? "" : r.p("input").toLowerCase(Locale.ROOT);
            List<JsonElement> predictions = new ArrayList<>();
            for (JsonObject place : places) {
                String description = text(place, "description");
                if (!input.isEmpty() && description.toLowerCase(Locale.ROOT).contains(input)) {
                    predictions.add(obj("description", description, "id", text(place, "place_id"), "place_id", text(place, "place_id")));
                }
            }
            return obj("predictions", array(predictions), "status", predictions.isEmpty() ? "ZERO_RESULTS" : "OK");
        }
        if (r.is("GET", "maps", "api", "geocode", "json")) { // the geocoding service: reverse geocoding over the places
            // No API key or language is read, and a missing latlng throws and becomes a 400.
            // Google reverse geocoding locates real addresses; here the one result is the place
            // nearest the point by Search.meters, and its geometry repeats the requested
            // coordinates.
            String[] latLng = r.p("latlng").split(",");
            double lat = Double.parseDouble(latLng[0]), lng = Double.parseDouble(latLng[1]);
            if (places.isEmpty()) return obj("results", new JsonArray(), "status", "ZERO_RESULTS");
            JsonObject nearest = java.util.Collections.min(places, Comparator.comparingDouble(
                    (JsonObject place) -> Search.meters(lat, lng, place.get("lat").getAsDouble(), place.get("lng").getAsDouble())));
            // A description such as "A, B, C" yields locality A, region B and country C, with the
            // country's short_name taken from the place's country field. A description with two
            // parts adds no region.
            String[] parts = text(nearest, "description").split(", ");
            JsonArray components = new JsonArray();
            components.add(obj("long_name", parts[0], "short_name", parts[0], "types", array(strings(java.util.Arrays.asList("locality", "political")))));
            if (parts.length > 2) components.add(obj("long_name", parts[1], "short_name", parts[1], "types", array(strings(java.util.Arrays.asList("administrative_area_level_1", "political")))));
            components.add(obj("long_name", parts[parts.length - 1], "short_name", text(nearest, "country"), "types", array(strings(java.util.Arrays.asList("country", "political")))));
            JsonObject result = obj("address_components", components, "formatted_address", text(nearest, "description"),
                    "geometry", obj("location", obj("lat", lat, "lng", lng)), "place_id", text(nearest, "place_id"));
            JsonArray results = new JsonArray();
            results.add(result);
            return obj("results", results, "status", "OK");
        }
        if (r.is("GET", "autocomplete")) {
            String prefix = r.p("query") == null ? "" : r.p("query").toLowerCase(Locale.ROOT);
            Map<String, Item> words = new LinkedHashMap<>();
            for (Item item : items.values()) {
                if (!item.status.equals("online")) continue;
                for (String w : text(item.data, "title").toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
                    if (!prefix.isEmpty() && w.startsWith(prefix)) words.putIfAbsent(w, item);
                }
            }
            List<JsonElement> keywords = new ArrayList<>();
            for (Map.Entry<String, Item> e : words.entrySet()) {
                keywords.add(obj("query", prefix, "name", e.getKey(), "keyword", e.getKey(), "taxonomyId", text(e.getValue().data, "taxonomyID")));
            }
            return obj("keywords", array(keywords));
        }
        if (r.is("POST", "payments")) {
            User buyer = r.user();
            Item item = findItem(r.p("postID"));
            // The card token is only checked for being present and no card is charged. Unless
            // setPaymentsAccepted(true) was called, every payment ends in a 402.
            if (empty(r.p("token"))) throw error(400, "no card token");
            if (!paymentsAccepted) throw error(402, "Your card was declined.");
            if (!item.status.equals("online")) throw error(409, "The item is not on sale.");
            User seller = users.get(item.userId);
            String id = String.valueOf(nextNumber++);
            JsonObject card = obj("last4", "", "brand", "", "country", "");
            JsonObject purchase = obj("id", Long.parseLong(id), "type", "purchase", "post", itemJson(item, buyer), "status", "in_progress",
                    "date", now(), "seller", userJson(seller, buyer, false), "buyer", userJson(buyer, buyer, false), "card", card,
                    "amount", Double.parseDouble(r.p("amount")), "currency", r.p("currency"));
            JsonObject sale = purchase.deepCopy();
            sale.addProperty("type", "sale");
            buyer.transactions.add(purchase);
            seller.transactions.add(sale);
            item.status = "in_progress";
            index();
            return purchase;
        }
        if (r.is("GET", "payments")) {
            List<JsonElement> list = new ArrayList<>(r.user().transactions);
            return obj("transactions", array(list));
        }
        if (r.is("POST", "invitations")) {
            JsonObject invitation = obj("id", "i" + nextNumber++, "name", r.p("name"), "email", r.p("email"));
            r.user().invitations.add(invitation);
            return invitation;
        }
        if (r.is("GET", "invitations")) return obj("invitations", array(r.user().invitations));
        if (r.is("GET", "fbgroups")) {
            List<JsonObject> list = new ArrayList<>(fbGroups);
            if (!empty(r.p("latitude")) && !empty(r.p("longitude"))) {
                final double lat = Double.parseDouble(r.p("latitude")), lng = Double.parseDouble(r.p("longitude"));
                list.sort(Comparator.comparingDouble((JsonObject g) -> g.has("latitude")
                        ? Search.meters(lat, lng, g.get("latitude").getAsDouble(), g.get("longitude").getAsDouble()) : Double.MAX_VALUE));
            }
            return obj("fbgroups", array(list));
        }
        if (r.is("POST", "fbgroups")) { // stand-in administration: registers a group
            JsonObject group = r.body.deepCopy();
            if (!group.has("groupID")) group.addProperty("groupID", "g" + nextNumber++);
            fbGroups.add(group);
            return group;
        }
        if (r.is("POST", "fbgroups", "share")) {
            User me = r.user();
            Item item = findItem(r.p("postID"));
            // The Facebook code is only checked for being present. Nothing is posted to Facebook;
            // the share is only recorded for getShares().
            if (empty(r.p("code"))) throw error(401, "no facebook token");
            shares.add(obj("groupID", r.p("groupID"), "item", item.id, "user", me.id));
            return obj("groupID", r.p("groupID"), "postID", r.p("postID"), "shared", true);
        }
        if (p.length == 2 && p[0].equals("collections")) {
            if (r.method.equals("POST")) { // stand-in administration: {name, description, items:[ids], itemsFeatured:[ids], ...}
                collections.put(p[1], r.body.deepCopy());
                return r.body;
            }
            JsonObject c = collections.get(p[1]);
            if (c == null) throw error(404, "no such collection");
            JsonObject answer = c.deepCopy();
            answer.addProperty("collectionID", Integer.parseInt(p[1]));
            answer.add("items", collectionItems(c.get("items"), r));
            answer.add("itemsFeatured", collectionItems(c.get("itemsFeatured"), r));
            return answer;
        }
        if (p.length == 2 && p[0].equals("pages")) {
            if (r.method.equals("POST")) { // stand-in administration: {title, body}
                pages.put(p[1], obj("title", r.p("title"), "body", r.p("body")));
                return pages.get(p[1]);
            }
            if (!pages.containsKey(p[1])) throw error(404, "no such page");
            return pages.get(p[1]);
        }
        if (r.is("GET", "landing")) return landing(r.p("url"));
        throw error(404, "no such call");
    }

    private JsonArray collectionItems(JsonElement ids, Request r) {
        List<Item> list = new ArrayList<>();
        if (ids != null && ids.isJsonArray()) {
            for (JsonElement id : ids.getAsJsonArray()) {
                Item item = findItemOrNull(id.getAsString());
                if (item != null && item.status.equals("online")) list.add(item);
            }
        }
        if (!empty(r.p("latitude")) && !empty(r.p("longitude"))) {
            final double lat = Double.parseDouble(r.p("latitude")), lng = Double.parseDouble(r.p("longitude"));
            list.sort(Comparator.comparingDouble((Item i) -> distance(i, lat, lng)));
        }
        List<JsonElement> out = new ArrayList<>();
        for (Item item : list) out.add(itemJson(item, r.me));
        return array(out);
    }

    /** A landing URL: query from "q" (or the last path segment), the rest from its parameters. */
    private static JsonObject landing(String url) {
        if (empty(url)) throw error(400, "no url");
        java.net.URI uri = java.net.URI.create(url);
        Map<String, String> q = Search.parseParams(uri.getRawQuery());
        String[] segments = uri.getPath() == null ? new String[0] : uri.getPath().replaceAll("^/+|/+$", "").split("/");
        String last = segments.length == 0 ? "" : segments[segments.length - 1].replace('-', ' ');
        String query = q.containsKey("q") ? q.get("q") : last;
        String host = uri.getHost() == null ? "" : uri.getHost();
        String country = host.matches("^[a-z]{2}\\..*") ? host.substring(0, 2).toUpperCase(Locale.ROOT) : "";
        return obj("query", query, "category", q.containsKey("category") ? q.get("category") : "1",
                "country", country, "locality", q.containsKey("locality") ? q.get("locality") : "",
                "administrativeAreaLevel1", q.containsKey("region") ? q.get("region") : "",
                "administrativeAreaLevel2", q.containsKey("subregion") ? q.get("subregion") : "",
                "title", query, "description", "");
    }

    // ---------------------------------------------------------------- Algolia

    private JsonElement algolia(Request r) {
        // No X-Algolia-Application-Id or API key header is checked. The index name is only handed
        // to Search.run, and every call searches the same records list that index() builds.
        String[] p = r.path;
        if (r.is("POST", "1", "indexes", "*", "queries")) {
            List<JsonElement> results = new ArrayList<>();
            for (JsonElement q : r.body.getAsJsonArray("requests")) {
                JsonObject query = q.getAsJsonObject();
                results.add(Search.run(text(query, "indexName"), text(query, "params"), records));
            }
            return obj("results", array(results));
        }
        if (r.is("POST", "1", "indexes", "*", "query") || r.is("POST", "1", "indexes", "*", "browse")) {
            return Search.run(p[2], text(r.body, "params"), records);
        }
        if (r.is("GET", "1", "indexes", "*")) {
            StringBuilder params = new StringBuilder();
            for (Map.Entry<String, JsonElement> e : r.params.entrySet()) {
                if (params.length() > 0) params.append('&');
                params.append(java.net.URLEncoder.encode(e.getKey())).append('=').append(java.net.URLEncoder.encode(text(r.params, e.getKey())));
            }
            return Search.run(p[2], params.toString(), records);
        }
        if (r.is("GET", "1", "indexes", "*", "*")) {
            for (JsonObject record : records) if (text(record, "objectID").equals(p[3])) return record;
            throw new Answer(404, obj("message", "ObjectID does not exist", "status", 404));
        }
        throw new Answer(404, obj("message", "Not found", "status", 404));
    }

    /** Rebuilds the search records of the items on sale. */
    private void index() {
        // The records are rebuilt in full within the same request, so a search made right after a
        // write already sees the change. Algolia applies index updates asynchronously.
        records.clear();
        for (Item item : items.values()) if (item.status.equals("online")) records.add(record(item));
    }

    private JsonObject record(Item item) {
        User owner = users.get(item.userId);
        List<Integer> levels = taxonomies(item);
        JsonArray taxonomies = new JsonArray();
        for (Integer t : levels) taxonomies.add(t);
        String photo = item.photos.isEmpty() ? null : item.photos.get(0);
        JsonObject record = obj("objectID", item.id, "PostBaseID", item.id, "PostID", String.valueOf(item.postId),
                "Title", text(item.data, "title"), "Description", text(item.data, "description"),
                "Price", text(item.data, "price"), "PriceValue", priceValue(item), "Currency", text(item.data, "currency"),
                "previewPhotoApp", photo, "previewPhotoMedium", photo, "postPicsLarge", array(strings(item.photos)),
                "PhotoNumber", item.photos.size(), "User", userJson(owner, null, false), "UserID", owner.id,
                "DateCreate", item.created, "DateUpdate", item.updated, "TaxonomyID", levels.get(levels.size() - 1),
                "Taxonomies", taxonomies, "Latitude", text(item.data, "latitude"), "Longitude", text(item.data, "longitude"),
                "StripeEnabled", isTrue(item.data, "stripeEnabled"), "CountryID", text(item.data, "country"),
                "CityName", text(item.data, "locality"), "SubregionName", text(item.data, "administrativeAreaLevel2"),
                "RegionName", text(item.data, "administrativeAreaLevel1"), "ImageRatio", 1,
                "LikeOffer", item.offer, "OfferDateCreate", item.offerDate);
        for (int i = 0; i < 4; i++) record.addProperty("TaxonomyID" + (i + 1), i < levels.size() ? levels.get(i) : 0);
        if (item.data.has("latitude") && item.data.has("longitude")) {
            record.add("_geoloc", obj("lat", item.data.get("latitude").getAsDouble(), "lng", item.data.get("longitude").getAsDouble()));
        }
        for (Map.Entry<String, JsonElement> f : fields(item).entrySet()) record.add("F" + f.getKey().substring(1), f.getValue());
        return record;
    }

    /** The item's vertical values field1..field10 (its "fields", keyed fieldN or by the category's attribute ids). */
    private Map<String, JsonElement> fields(Item item) {
        Map<String, JsonElement> out = new LinkedHashMap<>();
        JsonElement fields = item.data.get("fields");
        Map<String, String> byId = new HashMap<>();
        for (Integer t : taxonomies(item)) if (verticalFields.containsKey(t)) byId.putAll(verticalFields.get(t));
        if (fields != null && fields.isJsonObject()) {
            for (Map.Entry<String, JsonElement> f : fields.getAsJsonObject().entrySet()) {
                String key = byId.containsKey(f.getKey()) ? byId.get(f.getKey()) : f.getKey();
                if (key.matches("(?i)field([1-9]|10)")) out.put(key.toLowerCase(Locale.ROOT), f.getValue());
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- data helpers

    private User newUser() {
        User u = new User();
        u.num = nextNumber++;
        u.id = "u" + Long.toHexString(u.num) + token().substring(0, 8);
        u.memberSince = now();
        for (String pref : new String[]{"notificationSoundOn", "notificationActivities", "emailActivities",
                "emailOnNewMessage", "emailWeeklyDigest", "emailNewsletter"}) {
            u.profile.addProperty(pref, 1);
        }
        users.put(u.id, u);
        return u;
    }

    private String session(User u) {
        String session = token();
        sessions.put(session, u.id);
        return session;
    }

    private User findUser(String id) {
        if (id == null) return null;
        for (User u : users.values()) if (u.id.equals(id) || String.valueOf(u.num).equals(id)) return u;
        return null;
    }

    private Item findItemOrNull(String id) {
        if (id == null) return null;
        for (Item i : items.values()) if (i.id.equals(id) || String.valueOf(i.postId).equals(id)) return i;
        return null;
    }

    private Item findItem(String id) {
        Item item = findItemOrNull(id);
        if (item == null) throw error(404, "no such item");
        return item;
    }

    private static void ownItem(Request r, Item item) {
        if (!r.user().id.equals(item.userId)) throw error(403, "not your item");
    }

    private List<Item> userItems(User u) {
        List<Item> list = new ArrayList<>();
        for (Item item : items.values()) if (item.userId.equals(u.id)) list.add(item);
        list.sort(Comparator.comparingLong((Item i) -> -i.postId));
        return list;
    }

    private List<Item> onlineItems(User u) {
        List<Item> list = new ArrayList<>();
        for (Item item : userItems(u)) if (item.status.equals("online")) list.add(item);
        return list;
    }

    private JsonArray itemsPage(List<Item> list, Request r, User viewer) {
        int offset = r.p("offset") == null ? 0 : Integer.parseInt(r.p("offset"));
        int limit = r.p("limit") == null ? 20 : Integer.parseInt(r.p("limit"));
        if (r.p("page") != null && r.p("offset") == null) offset = Integer.parseInt(r.p("page")) * limit;
        JsonArray out = new JsonArray();
        for (int i = offset; i < Math.min(list.size(), offset + limit); i++) out.add(itemJson(list.get(i), viewer));
        return out;
    }

    private void editItem(Item item, JsonObject params) {
        for (String key : new String[]{"title", "description", "price", "currency", "taxonomyID", "stripeEnabled",
                "shareFacebook", "country", "latitude", "longitude", "postData"}) {
            if (params.has(key) && !params.get(key).isJsonNull()) item.data.addProperty(key, text(params, key));
        }
        if (params.has("fields") && !params.get("fields").isJsonNull()) {
            JsonElement fields = params.get("fields").isJsonPrimitive() ? new JsonParser().parse(text(params, "fields")) : params.get("fields");
            item.data.add("fields", fields);
        }
        if (!empty(text(params, "geoGoogle"))) readGeocode(item, text(params, "geoGoogle"));
        List<String> newPhotos = new ArrayList<>();
        for (int i = 1; params.has("image" + i); i++) {
            if (!empty(text(params, "image" + i))) newPhotos.add(savePhoto(text(params, "image" + i)));
        }
        if (!newPhotos.isEmpty()) {
            item.photos.clear();
            item.photos.addAll(newPhotos);
        }
    }

    /** Location of an item from a Google geocoding answer: coordinates and address parts. */
    private static void readGeocode(Item item, String geocode) {
        JsonElement parsed;
        try {
            parsed = new JsonParser().parse(geocode);
        } catch (RuntimeException e) {
            return;
        }
        if (!parsed.isJsonObject() || !parsed.getAsJsonObject().has("results")) return;
        JsonArray results = parsed.getAsJsonObject().getAsJsonArray("results");
        if (results.size() == 0) return;
        JsonObject first = results.get(0).getAsJsonObject();
        if (first.has("geometry")) {
            JsonObject location = first.getAsJsonObject("geometry").getAsJsonObject("location");
            item.data.addProperty("latitude", location.get("lat").getAsString());
            item.data.addProperty("longitude", location.get("lng").getAsString());
        }
        if (first.has("address_components")) {
            for (JsonElement c : first.getAsJsonArray("address_components")) {
                JsonObject component = c.getAsJsonObject();
                String types = component.getAsJsonArray("types").toString();
                if (types.contains("\"country\"")) item.data.addProperty("country", text(component, "short_name"));
                else if (types.contains("\"locality\"")) item.data.addProperty("locality", text(component, "long_name"));
                else if (types.contains("administrative_area_level_1")) item.data.addProperty("administrativeAreaLevel1", text(component, "long_name"));
                else if (types.contains("administrative_area_level_2")) item.data.addProperty("administrativeAreaLevel2", text(component, "long_name"));
            }
        }
    }

    /** Stores a Base64 photo and gives its URL. */
    private String savePhoto(String base64) {
        if (empty(base64)) throw error(400, "no photo");
        byte[] data = Base64.getMimeDecoder().decode(base64.replaceFirst("^data:[^,]*,", ""));
        String name = token() + ".jpg";
        photos.put(name, data);
        return baseUrl + "photos/" + name;
    }

    private List<Integer> taxonomies(Item item) {
        int id = Integer.parseInt(text(item.data, "taxonomyID"));
        return taxonomyPaths.containsKey(id) ? taxonomyPaths.get(id) : java.util.Collections.singletonList(id);
    }

    private static double priceValue(Item item) {
        try {
            return Double.parseDouble(text(item.data, "price"));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static boolean isTrue(JsonObject o, String key) {
        return "true".equals(text(o, key)) || "1".equals(text(o, key));
    }

    private static double distance(Item item, double lat, double lng) {
        if (!item.data.has("latitude") || !item.data.has("longitude")) return Double.MAX_VALUE;
        return Search.meters(lat, lng, item.data.get("latitude").getAsDouble(), item.data.get("longitude").getAsDouble());
    }

    private static List<JsonElement> strings(List<String> list) {
        List<JsonElement> out = new ArrayList<>();
        for (String s : list) out.add(new JsonPrimitive(s));
        return out;
    }

    private static JsonArray listParam(JsonObject params, String key) {
        JsonElement e = params.get(key);
        if (e == null || e.isJsonNull()) return new JsonArray();
        if (e.isJsonArray()) return e.getAsJsonArray();
        JsonArray a = new JsonArray();
        a.add(e.getAsString());
        return a;
    }

    private static String firstOf(Request r, String... keys) {
        for (String key : keys) if (!empty(r.p(key))) return r.p(key);
        return null;
    }

    /** Profile values as the app's User reads them: numbers for its int / long fields. */
    private static JsonElement typed(String key, String value) {
        if (value == null) return JsonNull.INSTANCE;
        if (key.equals("showPhone")) return new JsonPrimitive(Boolean.parseBoolean(value) || "1".equals(value));
        if (key.equals("gender") || key.startsWith("notification") || key.startsWith("email") || key.equals("dateOfBirth")) {
            return new JsonPrimitive(Long.parseLong(value));
        }
        return new JsonPrimitive(value);
    }

    private static void collectContacts(JsonElement e, Set<String> out) {
        if (e == null || e.isJsonNull()) return;
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> c : e.getAsJsonObject().entrySet()) collectContacts(c.getValue(), out);
        } else if (e.isJsonArray()) {
            for (JsonElement c : e.getAsJsonArray()) collectContacts(c, out);
        } else if (e.isJsonPrimitive()) {
            String s = e.getAsString().trim();
            if (s.contains("@")) out.add(s.toLowerCase(Locale.ROOT));
            else if (s.replaceAll("[^0-9]", "").length() >= 6) out.add(s.replaceAll("[^0-9+]", ""));
        }
    }

    private JsonObject userJson(User u, User viewer, boolean self) {
        JsonObject o = u.profile.deepCopy();
        o.addProperty("id", u.id);
        o.addProperty("id_num", String.valueOf(u.num));
        if (!o.has("name")) o.addProperty("name", "");
        int followers = 0;
        for (User x : users.values()) if (x.following.containsKey(u.id)) followers++;
        List<Item> online = onlineItems(u);
        o.addProperty("numberOfFollowers", followers);
        o.addProperty("numberOfFollowings", u.following.size());
        o.addProperty("numberOfFavorites", u.favourites.size());
        o.addProperty("numberOfAds", online.size());
        o.addProperty("memberSince", u.memberSince);
        if (viewer != null && viewer != u) {
            o.addProperty("following", viewer.following.containsKey(u.id));
            o.addProperty("closeFriend", Boolean.TRUE.equals(viewer.following.get(u.id)));
        }
        if (self) {
            o.addProperty("email", u.email);
            o.addProperty("numberOfSavedSearch", String.valueOf(u.searches.size()));
        } else {
            o.remove("email");
            if (!(o.has("showPhone") && o.get("showPhone").getAsBoolean())) o.remove("phone");
        }
        return o;
    }

    private JsonObject itemJson(Item item, User viewer) {
        User owner = users.get(item.userId);
        JsonObject o = obj("id", item.id, "postId", item.postId, "title", text(item.data, "title"),
                "description", text(item.data, "description"), "price", text(item.data, "price"),
                "currency", text(item.data, "currency"), "latitude", text(item.data, "latitude"),
                "longitude", text(item.data, "longitude"), "photoUrl", item.photos.isEmpty() ? null : item.photos.get(0),
                "largePhotos", array(strings(item.photos)), "imageRatio", 1, "status", item.status,
                "views", item.views, "user", userJson(owner, viewer, false), "stripeEnabled", isTrue(item.data, "stripeEnabled"),
                "taxonomyID", Integer.parseInt(text(item.data, "taxonomyID")), "taxonomyID1", taxonomies(item).get(0),
                "countryID", text(item.data, "country"), "locationDescription", text(item.data, "locality"),
                "dateCreate", item.created, "dateUpdate", item.updated, "likeOffer", item.offer);
        for (Map.Entry<String, JsonElement> f : fields(item).entrySet()) o.add(f.getKey().toLowerCase(Locale.ROOT), f.getValue());
        return o;
    }

    private JsonObject likeJson(Like l, User viewer) {
        return obj("id", l.id, "user", userJson(users.get(l.userId), viewer, false), "item", itemJson(items.get(l.itemId), viewer),
                "message", l.message, "date", l.date, "type", l.type, "counteroffer", l.counteroffer);
    }

    /**
     * The header says alg none and the signature part is empty. Firebase custom tokens and Layer
     * identity tokens are signed JWTs that those services verify, while these carry only the
     * claims.
     */
    private static String unsignedJwt(JsonObject claims) {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        return b64.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8)) + ".";
    }
}
