// Backend stand-in (LeanCloud REST API 1.1 and OSS uploads) on loopback, answering the real cn.leancloud SDK for tests and RunApp.
package stubs.leancloud;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Start with {@link #start()} before the application starts: it sets the system properties {@code xcz.server}
 * (the LeanCloud server URL the app's Application passes to the SDK) and {@code xcz.oss} (the OSS endpoint).
 */
public class LeanCloudServer {

    /** An error answer: HTTP status and LeanCloud's {"code", "error"} body, which the SDK turns into an AVException. */
    public static class LcError extends RuntimeException {
        final int status;
        final int code;

        public LcError(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    private static LeanCloudServer instance;

    final Store store = new Store();
    final String base;
    private final HttpServer http;
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final Map<String, String> captchas = new ConcurrentHashMap<>();
    private final Map<String, String> validateTokens = new ConcurrentHashMap<>();
    private final Map<String, byte[]> blobs = new ConcurrentHashMap<>();
    private final Map<String, String> blobTypes = new ConcurrentHashMap<>();
    private final Random random = new Random();

    private LeanCloudServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "leancloud-stub");
            t.setDaemon(true);
            return t;
        }));
        loadSeed();
        http.start();
    }

    /** Starts the server once per JVM (seeded from stubs/leancloud/seed.json) and points the app at it; returns its URL. */
    public static synchronized String start() {
        if (instance == null) {
            try {
                instance = new LeanCloudServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("xcz.server", instance.base);
            System.setProperty("xcz.oss", instance.base);
            System.setProperty("xcz.widget", instance.base);
            System.out.println("[leancloud-stub] serving at " + instance.base);
        }
        return instance.base;
    }

    public static Store store() {
        return instance.store;
    }

    /** The last SMS code "sent" to a phone number, or null. */
    public static String smsCode(String phone) {
        return instance.smsCodes.get(phone);
    }

    /** The code shown in a captcha image, by its captcha token. */
    public static String captchaCode(String captchaToken) {
        return instance.captchas.get(captchaToken);
    }

    // ---- seed ----

    @SuppressWarnings("unchecked")
    private void loadSeed() throws IOException {
        Path seed = Paths.get(System.getProperty("user.dir"), "stubs", "leancloud", "seed.json");
        if (!Files.exists(seed)) {
            System.out.println("[leancloud-stub] no seed file at " + seed);
            return;
        }
        String text = new String(Files.readAllBytes(seed), StandardCharsets.UTF_8).replace("{server}", base);
        Map<String, Object> all = (Map<String, Object>) GSON.fromJson(text, Object.class);
        for (Map.Entry<String, Object> e : all.entrySet()) {
            if (!(e.getValue() instanceof List)) {
                continue; // the "//" note
            }
            for (Object o : (List<Object>) e.getValue()) {
                store.create(e.getKey(), (Map<String, Object>) o);
            }
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        Object answer;
        try {
            String path = ex.getRequestURI().getRawPath();
            String method = ex.getRequestMethod();
            byte[] body = readAll(ex.getRequestBody());
            if (path.startsWith("/1.1/")) {
                Object json = body.length == 0 ? null : GSON.fromJson(new String(body, StandardCharsets.UTF_8), Object.class);
                // Only the X-LC-Session header is read, and no X-LC-Id, X-LC-Key or X-LC-Sign
                // header is checked, so this stub answers any caller. The real LeanCloud server
                // refuses a request without valid app credentials with 401.
                String session = ex.getRequestHeaders().getFirst("X-LC-Session");
                Object[] res = api(method, path.substring(5), query(ex.getRequestURI().getRawQuery()), json, session);
                status = (Integer) res[0];
                answer = res[1];
            } else if (path.startsWith("/xiaomi/widget/")) {
                answer = ShopFunctions.widgetEntry(store, path.substring(15));
            } else {
                blob(ex, method, path, body);
                return;
            }
        } catch (LcError e) {
            status = e.status;
            Map<String, Object> err = new LinkedHashMap<>();
            err.put("code", e.code);
            err.put("error", e.getMessage());
            answer = err;
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            Map<String, Object> err = new LinkedHashMap<>();
            err.put("code", 1);
            err.put("error", "stand-in failure: " + e);
            answer = err;
        }
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                String k = i < 0 ? pair : pair.substring(0, i);
                q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    /** File bodies: a PUT to /upload/KEY (AVFile) or /BUCKET/KEY (OSS, path style) stores them, GET serves them; /img/NAME.png is a small picture. */
    private void blob(HttpExchange ex, String method, String path, byte[] body) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (method.equals("PUT")) {
            String key = path.startsWith("/upload/") ? "/files/" + path.substring(8) : path;
            blobs.put(key, body);
            blobTypes.put(key, type == null ? "application/octet-stream" : type);
            String callback = ex.getRequestHeaders().getFirst("x-oss-callback");
            byte[] answer = new byte[0];
            if (callback != null) { // OSS: the app's callback answer carries the stored URL
                Map<String, Object> res = new LinkedHashMap<>();
                res.put("url", base + key);
                answer = GSON.toJson(res).getBytes(StandardCharsets.UTF_8);
                type = "application/json";
            }
            ex.getResponseHeaders().set("ETag", "\"" + Integer.toHexString(Arrays.hashCode(body)) + "\"");
            send(ex, 200, type == null ? "text/plain" : type, answer);
        } else if (method.equals("GET") && blobs.containsKey(path)) {
            send(ex, 200, blobTypes.get(path), blobs.get(path));
        } else if (method.equals("GET") && path.startsWith("/books/") && path.endsWith(".zip")) {
            send(ex, 200, "application/zip", bookZip(path.substring(7, path.length() - 4)));
        } else if (method.equals("GET") && path.startsWith("/fonts/") && Files.exists(font(path))) {
            send(ex, 200, "font/otf", Files.readAllBytes(font(path)));
        } else if (method.equals("GET") && path.startsWith("/img/")) {
            send(ex, 200, "image/png", png(path.hashCode(), null));
        } else {
            send(ex, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A font file as the app downloads it (Font.url): /fonts/NAME serves the app's own bundled font of that name. */
    private static Path font(String path) {
        return Paths.get(System.getProperty("user.dir"), "src", "main", "assets", "fonts", Paths.get(path).getFileName().toString());
    }

    /** An e-book as the app downloads it (Book.bookUrl): stubs/leancloud/books/NAME.txt zipped as one entry. */
    private static byte[] bookZip(String name) throws IOException {
        byte[] txt = Files.readAllBytes(Paths.get(System.getProperty("user.dir"), "stubs", "leancloud", "books", name + ".txt"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out)) {
            zip.putNextEntry(new java.util.zip.ZipEntry(name + ".txt"));
            zip.write(txt);
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    private static byte[] png(int seed, String text) throws IOException {
        BufferedImage img = new BufferedImage(text == null ? 16 : 100, text == null ? 16 : 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x808080 | (seed & 0x7f7f7f)));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        if (text != null) {
            try {
                g.setColor(Color.BLACK);
                g.drawString(text, 20, 26);
            } catch (Throwable noFonts) {
                // the code stays readable through captchaCode()
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---- REST API ----

    private static Object[] ok(Object body) {
        return new Object[]{200, body};
    }

    @SuppressWarnings("unchecked")
    private Object[] api(String method, String path, Map<String, String> q, Object json, String session) {
        Map<String, Object> body = json instanceof Map ? (Map<String, Object>) json : new LinkedHashMap<>();
        List<String> p = Arrays.asList(path.split("/"));
        String head = p.get(0);
        Map<String, Object> user = session == null ? null : store.get("_User", sessions.get(session));
        switch (head) {
            case "date": {
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("__type", "Date");
                d.put("iso", Store.now());
                return ok(d);
            }
            case "functions":
            case "call":
                return ok(CloudFunctions.call(this, p.get(1), json, user, head.equals("call")));
            case "batch":
                return p.size() > 1 ? ok(batchSave(body, session)) : ok(batch(body, session));
            case "login":
                return ok(login(body));
            case "requestSmsCode":
                return ok(requestSms(body));
            case "verifySmsCode":
                checkSms((String) body.get("mobilePhoneNumber"), p.get(1));
                return ok(new LinkedHashMap<>());
            case "requestCaptcha":
                return ok(requestCaptcha());
            case "verifyCaptcha":
                return ok(verifyCaptcha(body));
            case "fileTokens":
                return ok(fileToken(body));
            case "fileCallback":
                if (!Boolean.TRUE.equals(body.get("result"))) {
                    store.delete("_File", (String) body.get("token"));
                }
                return ok(new LinkedHashMap<>());
            case "users":
                if (p.size() == 1 && method.equals("POST")) {
                    return signUp(body, q);
                }
                if (p.size() == 2 && p.get(1).equals("me")) {
                    if (user == null) {
                        throw new LcError(400, 211, "Could not find user.");
                    }
                    return ok(self(user));
                }
                if (p.size() == 3 && p.get(2).equals("updatePassword")) {
                    return ok(updatePassword(user, p.get(1), body));
                }
                if (p.size() == 4 && p.get(2).equals("friendship")) {
                    return ok(friendship(method, requireSelf(user, p.get(1)), p.get(3)));
                }
                return objects(method, "_User", p.size() > 1 ? p.get(1) : null, q, body, user);
            case "classes":
                return objects(method, p.get(1), p.size() > 2 ? p.get(2) : null, q, body, user);
            case "files":
                return objects(method, "_File", p.size() > 1 ? p.get(1) : null, q, body, user);
            default:
                throw new LcError(404, 1, "The stand-in does not serve /1.1/" + path);
        }
    }

    /** Create, update, delete, get and query objects of one class. */
    private Object[] objects(String method, String cls, String id, Map<String, String> q, Map<String, Object> body, Map<String, Object> user) {
        List<String> include = split(q.get("include"));
        switch (method) {
            case "POST": {
                if (cls.equals("_User")) {
                    throw new LcError(400, 1, "use /1.1/users to sign up");
                }
                if (cls.equals("WorkErrata") || cls.equals("RecommendWork")) {
                    body.putIfAbsent("processing", true); // awaiting review: the stand-in has no reviewers
                }
                Map<String, Object> obj = store.create(cls, body);
                return new Object[]{201, "true".equals(q.get("fetchWhenSave")) ? store.output(obj, null) : created(obj)};
            }
            case "PUT": {
                if (cls.equals("_User")) {
                    requireSelf(user, id);
                }
                Map<String, Object> obj = store.update(cls, id, body);
                if (obj == null) {
                    throw new LcError(404, 101, "Object not found.");
                }
                if ("true".equals(q.get("fetchWhenSave"))) {
                    return ok(store.output(obj, null));
                }
                Map<String, Object> res = new LinkedHashMap<>();
                res.put("objectId", id);
                res.put("updatedAt", obj.get("updatedAt"));
                return ok(res);
            }
            case "DELETE":
                // No session is checked before the row goes, not even for _User. The real server
                // lets a user row be deleted only with that user's own session or the master key.
                store.delete(cls, id);
                return ok(new LinkedHashMap<>());
            default:
                if (id != null) {
                    Map<String, Object> obj = store.get(cls, id);
                    if (obj == null) {
                        throw new LcError(404, 101, "Object not found.");
                    }
                    return ok(store.output(obj, include));
                }
                Map<String, Object> where = whereOf(q);
                // The default page of 100 matches LeanCloud. This stub takes any larger limit as
                // given, though, while the real server caps limit at 1000.
                int limit = q.containsKey("limit") ? Integer.parseInt(q.get("limit")) : 100;
                int skip = q.containsKey("skip") ? Integer.parseInt(q.get("skip")) : 0;
                List<Object> results = new ArrayList<>();
                for (Map<String, Object> o : store.find(cls, where, q.get("order"), skip, limit)) {
                    results.add(store.output(o, include));
                }
                Map<String, Object> res = new LinkedHashMap<>();
                res.put("results", results);
                if ("1".equals(q.get("count"))) {
                    res.put("count", store.find(cls, where, null, 0, -1).size());
                }
                return ok(res);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> whereOf(Map<String, String> q) {
        String w = q.get("where");
        return w == null || w.isEmpty() ? null : (Map<String, Object>) GSON.fromJson(w, Object.class);
    }

    private static List<String> split(String s) {
        return s == null || s.isEmpty() ? new ArrayList<>() : Arrays.asList(s.split(","));
    }

    private static Map<String, Object> created(Map<String, Object> obj) {
        Map<String, Object> res = new LinkedHashMap<>();
        res.put("objectId", obj.get("objectId"));
        res.put("createdAt", obj.get("createdAt"));
        return res;
    }

    /** POST /1.1/batch: each request run in turn, answered with {"success": …} or {"error": …}. */
    @SuppressWarnings("unchecked")
    private List<Object> batch(Map<String, Object> body, String session) {
        List<Object> out = new ArrayList<>();
        for (Object r : (List<Object>) body.get("requests")) {
            Map<String, Object> req = (Map<String, Object>) r;
            String path = String.valueOf(req.get("path"));
            Map<String, Object> one = new LinkedHashMap<>();
            try {
                Map<String, String> q = new LinkedHashMap<>();
                if (req.get("params") instanceof Map) {
                    ((Map<String, Object>) req.get("params")).forEach((k, v) -> q.put(k, v instanceof String ? (String) v : GSON.toJson(v)));
                }
                one.put("success", api(String.valueOf(req.get("method")), path.substring(path.indexOf("1.1/") + 4), q, req.get("body"), session)[1]);
            } catch (LcError e) {
                Map<String, Object> err = new LinkedHashMap<>();
                err.put("code", e.code);
                err.put("error", e.getMessage());
                one.put("error", err);
            }
            out.add(one);
        }
        return out;
    }

    /** POST /1.1/batch/save (an object saved with compound operations): answered by objectId. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> batchSave(Map<String, Object> body, String session) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Object one : batch(body, session)) {
            Map<String, Object> success = Store.map(((Map<String, Object>) one).get("success"));
            if (success != null && success.get("objectId") != null) {
                out.put((String) success.get("objectId"), success);
            }
        }
        return out;
    }

    // ---- users ----

    private Map<String, Object> self(Map<String, Object> user) {
        Map<String, Object> out = store.output(user, null);
        out.put("sessionToken", user.get("sessionToken"));
        return out;
    }

    private Map<String, Object> newSession(Map<String, Object> user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        user.put("sessionToken", token);
        sessions.put(token, (String) user.get("objectId"));
        return self(user);
    }

    private Map<String, Object> requireSelf(Map<String, Object> user, String id) {
        if (user == null || !user.get("objectId").equals(id)) {
            throw new LcError(403, 206, "The user cannot be altered by a client without the session.");
        }
        return user;
    }

    private Map<String, Object> findUser(String key, Object value) {
        Map<String, Object> where = new LinkedHashMap<>();
        where.put(key, value);
        List<Map<String, Object>> found = store.find("_User", where, null, 0, 1);
        return found.isEmpty() ? null : found.get(0);
    }

    private Map<String, Object> login(Map<String, Object> body) {
        // Only a phone number or a username is looked up here. The real /1.1/login also accepts an
        // email with the password.
        Map<String, Object> user = body.get("mobilePhoneNumber") != null
                ? findUser("mobilePhoneNumber", body.get("mobilePhoneNumber")) : findUser("username", body.get("username"));
        if (user == null) {
            throw new LcError(400, 211, "Could not find user.");
        }
        if (!String.valueOf(user.get("password")).equals(String.valueOf(body.get("password")))) {
            throw new LcError(400, 210, "The username and password mismatch.");
        }
        return newSession(user);
    }

    /** POST /1.1/users: sign up, or log in by auth data (the user whose auth data has the same uid/openid, else a new one). */
    @SuppressWarnings("unchecked")
    private Object[] signUp(Map<String, Object> body, Map<String, String> q) {
        Map<String, Object> authData = Store.map(body.get("authData"));
        if (authData != null) {
            for (Map<String, Object> u : store.find("_User", null, null, 0, -1)) {
                Map<String, Object> known = Store.map(u.get("authData"));
                for (Map.Entry<String, Object> e : authData.entrySet()) {
                    Map<String, Object> mine = known == null ? null : Store.map(known.get(e.getKey()));
                    if (mine != null && sameAccount(mine, Store.map(e.getValue()))) {
                        return ok(newSession(u));
                    }
                }
            }
            if ("true".equals(q.get("failOnNotExist"))) {
                throw new LcError(400, 211, "Could not find user.");
            }
            if (body.get("username") == null) {
                body.put("username", UUID.randomUUID().toString().replace("-", "").substring(0, 25));
            }
        } else {
            // A missing password gets code 200 here, the same as a missing username. The real
            // server answers a missing password with its own code, 201 ("Password is missing or
            // empty").
            if (body.get("username") == null || body.get("password") == null) {
                throw new LcError(400, 200, "Username is missing or empty.");
            }
        }
        if (findUser("username", body.get("username")) != null) {
            throw new LcError(400, 202, "Username has already been taken.");
        }
        // Only username and phone number are checked for duplicates in this stub. The real server
        // also refuses an email that another user already has, with code 203.
        if (body.get("mobilePhoneNumber") != null && findUser("mobilePhoneNumber", body.get("mobilePhoneNumber")) != null) {
            throw new LcError(400, 214, "Mobile phone number has already been taken.");
        }
        // Every new user starts with the server's default avatar (FragmentMy knows its address).
        body.putIfAbsent("avatar", CloudFunctions.where("__type", "File", "objectId", "file-default-avatar",
                "name", "c3b740afe0edc90abe7e.png", "url", "http://files.example/c3b740afe0edc90abe7e.png"));
        Map<String, Object> user = store.create("_User", body);
        return new Object[]{201, newSession(user)};
    }

    private static boolean sameAccount(Map<String, Object> a, Map<String, Object> b) {
        for (String k : new String[]{"uid", "openid", "unionid"}) {
            if (a.get(k) != null && a.get(k).equals(b.get(k))) {
                return true;
            }
        }
        return false;
    }

    private Map<String, Object> updatePassword(Map<String, Object> user, String id, Map<String, Object> body) {
        requireSelf(user, id);
        if (!String.valueOf(user.get("password")).equals(String.valueOf(body.get("old_password")))) {
            throw new LcError(400, 210, "The username and password mismatch.");
        }
        user.put("password", body.get("new_password"));
        sessions.remove((String) user.get("sessionToken"));
        return newSession(user);
    }

    /** Follow (POST) or unfollow (DELETE): _Followee rows for the user, _Follower rows for the one followed. */
    private Map<String, Object> friendship(String method, Map<String, Object> user, String targetId) {
        if (store.get("_User", targetId) == null) {
            throw new LcError(404, 211, "Could not find user.");
        }
        Map<String, Object> me = Store.pointer("_User", (String) user.get("objectId"));
        Map<String, Object> target = Store.pointer("_User", targetId);
        Map<String, Object> followee = new LinkedHashMap<>();
        followee.put("user", me);
        followee.put("followee", target);
        Map<String, Object> follower = new LinkedHashMap<>();
        follower.put("user", target);
        follower.put("follower", me);
        for (Map<String, Object> o : store.find("_Followee", followee, null, 0, -1)) {
            store.delete("_Followee", (String) o.get("objectId"));
        }
        for (Map<String, Object> o : store.find("_Follower", follower, null, 0, -1)) {
            store.delete("_Follower", (String) o.get("objectId"));
        }
        if (method.equals("POST")) {
            store.create("_Followee", followee);
            store.create("_Follower", follower);
        }
        return new LinkedHashMap<>();
    }

    // ---- SMS and captcha ----

    private Map<String, Object> requestSms(Map<String, Object> body) {
        String phone = (String) body.get("mobilePhoneNumber");
        if (phone == null || phone.isEmpty()) {
            throw new LcError(400, 127, "Invalid mobile phone number.");
        }
        Object validate = body.get("validate_token");
        if (validate != null && validateTokens.remove(String.valueOf(validate)) == null) {
            throw new LcError(400, 1, "Invalid validate token.");
        }
        // The code is only printed and kept for smsCode(), and nothing reaches the phone. The real
        // service sends it by SMS and limits how often one number may request a code.
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        System.out.println("[leancloud-stub] SMS code for " + phone + ": " + code);
        return new LinkedHashMap<>();
    }

    private void checkSms(String phone, String code) {
        if (phone == null || code == null || !code.equals(smsCodes.get(phone))) {
            throw new LcError(400, 603, "Invalid SMS code.");
        }
        smsCodes.remove(phone);
    }

    private Map<String, Object> requestCaptcha() {
        String token = UUID.randomUUID().toString().replace("-", "");
        String code = String.format("%04d", random.nextInt(10000));
        captchas.put(token, code);
        try {
            blobs.put("/captcha/" + token, png(token.hashCode(), code));
            blobTypes.put("/captcha/" + token, "image/png");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.out.println("[leancloud-stub] captcha " + token + ": " + code);
        Map<String, Object> res = new LinkedHashMap<>();
        res.put("captcha_token", token);
        res.put("captcha_url", base + "/captcha/" + token);
        return res;
    }

    private Map<String, Object> verifyCaptcha(Map<String, Object> body) {
        String token = (String) body.get("captcha_token");
        String code = token == null ? null : captchas.get(token);
        if (code == null || !code.equals(body.get("captcha_code"))) {
            throw new LcError(400, 600, "Invalid captcha code.");
        }
        captchas.remove(token);
        String validate = UUID.randomUUID().toString().replace("-", "");
        validateTokens.put(validate, token);
        Map<String, Object> res = new LinkedHashMap<>();
        res.put("validate_token", validate);
        return res;
    }

    // ---- files ----

    /** POST /1.1/fileTokens: a _File row whose upload (provider "s3": a PUT of the body) and URL are on this server. */
    private Map<String, Object> fileToken(Map<String, Object> body) {
        String key = UUID.randomUUID().toString().replace("-", "");
        String name = body.get("name") == null ? key : String.valueOf(body.get("name"));
        Map<String, Object> data = new LinkedHashMap<>(body);
        data.remove("__type");
        data.put("name", name);
        data.put("key", key);
        data.put("url", base + "/files/" + key);
        data.put("provider", "s3");
        data.put("bucket", "stub");
        Map<String, Object> file = store.create("_File", data);
        Map<String, Object> res = new LinkedHashMap<>();
        res.put("objectId", file.get("objectId"));
        res.put("token", file.get("objectId"));
        res.put("upload_url", base + "/upload/" + key);
        res.put("url", data.get("url"));
        res.put("provider", "s3");
        res.put("bucket", "stub");
        res.put("key", key);
        return res;
    }
}
