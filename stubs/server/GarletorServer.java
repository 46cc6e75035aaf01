// Stand-in for the app's HTTP API server: the real one cannot be had, so this small replacement does
// the real work for every endpoint the app calls (users with PBKDF2 password hashes, login tokens in the
// `auth_token` cookie, SMS-style codes printed on stdout, creator/category/message lists, likes, version
// checks, media files and pictures, plain pages), reading its data from data.txt (+ media/) in the data directory.
// It decrypts the form fields the app encrypts (RSA-OAEP-wrapped AES key in `ar_ept`, AES/CBC fields).
// Plain JDK only (com.sun.net.httpserver, javax.crypto), state in memory (never written back).
// Start: java stubs/server/GarletorServer.java [port=8080] [dataDir=stubs/server]
// Hash a password for data.txt: java stubs/server/GarletorServer.java hash <password>
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;

public class GarletorServer {
    /** The project's RSA private key (PKCS#8, Base64 DER); the app holds the matching public key. */
    static final String PRIVATE_KEY = ""
            + "MIIEvQIBADANBgkqhkiG9w0BAQEFAASCBKcwggSjAgEAAoIBAQCjCcuQEleOS+VfVJEDywyVrsSAkC9b03iAenYeC9dj1ru1ZYFt"
            + "zFFVA5vl5rvEEIiJnaz04fQtFVxTwuhoL/GbvElwizOw6xs8N60zt/VYH1Rq+zAvkCv9mTEQzuwgRg+Y6DKFA6NR5tBi0GDgoAO9"
            + "ngV+2lJiFbx5bfz5NVKuz9YXkol92O5S9ZSTyQwZpv+JG/kV6WQjrp/3VNvRtPJP8x8RO7RuBcaBC5KHjJrjzVt3aPeLnGRpcrGP"
            + "Fxy/EOMnNd4M7IkMgvVqVhlOBhUDzPHCBDOiADb3ZGEHASlWprEg27QPwHaukbHZMk67eBDADBG/x4ouKQbjLpLVuzRXAgMBAAEC"
            + "ggEABualPSXpmtZPkSdtM/HmSHerTZ3Mw2BCG34TfdYWed1e+KChR9p8HtMWSDbp/7SLcve/mGXwBfB/hfQcDjzpRyRDH4Zk27o3"
            + "3uakaCoDMoWw9w5GzdyWYBeZ4hJAIGWWx2wcp1CuGwtgCq6zSw662c3UgbgQAKLW5XToXkwJgeis3PoWroyKifuOPIlrXvBFMSx+"
            + "eBZWjXROc7R6r2mGLDTmoBtGSO9avm8/v4vbVZCrPTy6woNF7m7P3MXGoGrA1dWvmmzFrQ0z2nViz+bm7MAA5A+Api8LGadBKthy"
            + "6lO2VfT8AMMiAFId7T/bgCc+2H6r+31qacrrrwNxQlJ+UQKBgQDZhTttRxp5m031kyWYZdJaXZrZYoIaBUDKfWRqZbOfOtezo6x7"
            + "urqOQz1N8QZWem225h8ziU5tslxD74lf6lXJ36xXq29X1pf41SghoPA4WtlM3IMcrfAXbliSqrLYjvOqOHiVzM+cKGutY4A3x8vD"
            + "rzLn89wGADERVr7jpc/UYwKBgQC/4T+zgNQiiPMXJlKeTipGKsuJ9cZI2JT4unQBlPXrYN3hdd/Xx//CgSzAXJsK4Pmvd0Q6ktIT"
            + "Wc+GlCTFrC61joyHqZ8k3FHkzem+VxoH4bbE0kXG4OVeaOXkrza2aDfbYSjMJpi+Joeh9RHQE1m0olW0ZPwi+9OloqpaTmWAfQKB"
            + "gBoC6alWsF7MaJUuRHel7XKq8OJ/+ijcafQM7J4gjUtEQRkVQIIHQVnTxpf0c5qRx17ww9ho2f0aMBhbo6TZo+qhGb3eHVF2svOp"
            + "ocPrt+41Rvj/AZrDXgufQW5AhWSKK682U40uUcFNwBqa5HFHLiG3aLH+IliBW1zEb81PPbwbAoGAP4KSzxtJG9UwgO0SU4uTun3X"
            + "uOY8p0fopxsv4oYnj60UQ9f8KzPrl7mh0lnUh5lHi6hyUODf37/OTMEkGrmPDFEOeqjOICk8gfsV7wZte0ZedG8U4Wr3AHTAAx1r"
            + "gpykQFy8YDY2QFoIcrbnGnQNMRi6PWdffUTVHPHmaNWiCxECgYEApGfz/R4t3I4f6QNibCwpt+UNAqHIDbSPU2a1g4IrpOeJui2n"
            + "u7m3ZVHRpFkPwq7lf1puF7piIjPez7febvV65yOcUDdI7l04WMLo7OX0ipKjkIpPDayHaOBMmdO/tRb6copwGOcTbz/GBxYSz0HP"
            + "u14a3HB4N/yzwqCL6Mtbjg0=";

    /** Encrypted form fields per path suffix (the called paths of the app's http/EncryptConfig). */
    static final Map<String, List<String>> ENCRYPTED = Map.of(
            "/api/passport/login", List.of("account", "password"),
            "/api/passport/register", List.of("account", "password", "code"),
            "/api/passport/send-verify-code", List.of("account", "password"),
            "/api/passport/send-quick-login-code", List.of("account"),
            "/api/passport/quick-login", List.of("account", "code"),
            "/api/account/send-verify-code", List.of("account"),
            "/api/account/bind", List.of("account", "code"));

    static final int PBKDF2_ITERATIONS = 10000;
    static final long CODE_TTL_MS = 10 * 60 * 1000;
    static final int CODE_TRIES = 5;

    static class User { String id, slug, name, avatar, phone = "", email = "", hash = "", wx = "", qq = ""; }
    static class Creator { String userId, categoryId, doing, publicSponsor, cover; int fans, verified; long created; }
    static class Post { String id, author, duration, file, thumb, title, content; int comments; Set<String> likes = new HashSet<>(); }
    static class Dialog { String user, other, in, out, desc; int unread; long sendTime; }
    static class Sponsorship { String from, to; BigDecimal amount; long time; }
    static class Release { String version, content; boolean show; }
    static class Code { String value; long expires; int attempts; }

    /** An answer with ec != 200. */
    static class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int ec;
        ApiError(int ec, String em) { super(em); this.ec = ec; }
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String[]> categories = new LinkedHashMap<>(); // id -> {name, pic}
    final Map<String, Creator> creators = new LinkedHashMap<>();
    final Map<String, Post> posts = new LinkedHashMap<>();
    final List<Dialog> dialogs = new ArrayList<>();
    final List<Sponsorship> sponsorships = new ArrayList<>();
    final Map<String, int[]> notices = new HashMap<>(); // user id -> {like, comment}
    final List<Release> releases = new ArrayList<>();
    final List<String[]> channels = new ArrayList<>();
    String minVersion = "0";
    final Map<String, String> tokens = new HashMap<>(); // token -> user id
    final Map<String, Code> codes = new HashMap<>(); // "purpose account" -> code
    final Map<String, Map<String, String>> lastForms = new HashMap<>();
    String mediaBase = ""; // "http://<Host header>/media/" of the request being answered

    final File dataDir;
    final long startSec = System.currentTimeMillis() / 1000;
    final SecureRandom random = new SecureRandom();
    final PrivateKey privateKey;
    HttpServer server;
    ExecutorService executor;

    GarletorServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        try {
            privateKey = KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
        } catch (Exception e) {
            throw new IOException("bad private key", e);
        }
        load(new File(dataDir, "data.txt"));
    }

    // ------------------------------------------------------------------ public surface

    public static void main(String[] args) throws Exception {
        if (args.length == 2 && args[0].equals("hash")) {
            System.out.println(hashPassword(args[1], null));
            return;
        }
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dir = new File(args.length > 1 ? args[1] : "stubs/server");
        GarletorServer s = start(port, dir);
        System.out.println("GarletorServer listening on http://127.0.0.1:" + s.port() + "/ (data: " + dir + ")");
        Thread.currentThread().join(); // server threads are daemons: keep the JVM alive
    }

    /** Starts on 127.0.0.1:port (0 = a free port); all threads are daemons. */
    public static GarletorServer start(int port, File dataDir) throws IOException {
        GarletorServer s = new GarletorServer(dataDir);
        s.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "garletor-server");
            t.setDaemon(true);
            return t;
        });
        s.server.setExecutor(s.executor);
        s.server.createContext("/", s::handle);
        // The dispatcher thread inherits daemon status from the thread that starts the server.
        Thread starter = new Thread(s.server::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return s;
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The latest live code issued for that purpose ("register", "quick", "bind") and account, or null. */
    public synchronized String code(String purpose, String account) {
        Code c = codes.get(purpose + " " + account);
        return c != null && c.expires > System.currentTimeMillis() ? c.value : null;
    }

    /** The raw form fields of the last POST to that path (e.g. "api/passport/login"), before decryption. */
    public synchronized Map<String, String> lastForm(String path) {
        Map<String, String> f = lastForms.get(path.startsWith("/") ? path.substring(1) : path);
        return f == null ? null : Collections.unmodifiableMap(new LinkedHashMap<>(f));
    }

    // ------------------------------------------------------------------ data file

    void load(File file) throws IOException {
        int n = 0;
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            n++;
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            try {
                switch (f[0]) {
                    case "user" -> {
                        User u = new User();
                        u.id = f[1]; u.slug = f[2]; u.name = f[3]; u.avatar = f[4]; u.phone = f[5]; u.email = f[6];
                        u.hash = f[7]; u.wx = f[8]; u.qq = f[9];
                        users.put(u.id, u);
                    }
                    case "category" -> categories.put(f[1], new String[]{f[2], f[3]});
                    case "creator" -> {
                        Creator c = new Creator();
                        c.userId = f[1]; c.categoryId = f[2]; c.doing = f[3]; c.fans = Integer.parseInt(f[4]);
                        c.publicSponsor = f[5]; c.verified = Integer.parseInt(f[6]); c.created = time(f[7]); c.cover = f[8];
                        creators.put(c.userId, c);
                    }
                    case "post" -> {
                        Post p = new Post();
                        p.id = f[1]; p.author = f[2]; p.duration = f[3]; p.file = f[4]; p.thumb = f[5];
                        p.comments = Integer.parseInt(f[6]); p.title = f[7]; p.content = f[8].replace("\\n", "\n");
                        posts.put(p.id, p);
                    }
                    case "like" -> posts.get(f[2]).likes.add(f[1]);
                    case "dialog" -> {
                        Dialog d = new Dialog();
                        d.user = f[1]; d.other = f[2]; d.unread = Integer.parseInt(f[3]); d.sendTime = time(f[4]);
                        d.in = f[5]; d.out = f[6]; d.desc = f[7];
                        dialogs.add(d);
                    }
                    case "sponsor" -> {
                        Sponsorship s = new Sponsorship();
                        s.from = f[1]; s.to = f[2]; s.amount = new BigDecimal(f[3]); s.time = time(f[4]);
                        sponsorships.add(s);
                    }
                    case "notice" -> notices.put(f[1], new int[]{Integer.parseInt(f[2]), Integer.parseInt(f[3])});
                    case "release" -> {
                        Release r = new Release();
                        r.version = f[1]; r.show = f[2].equals("1"); r.content = f[3].replace("\\n", "\n");
                        releases.add(r);
                    }
                    case "min_version" -> minVersion = f[1];
                    case "channel" -> channels.add(new String[]{f[1], f[2]});
                    default -> throw new IllegalArgumentException("unknown row type " + f[0]);
                }
            } catch (RuntimeException e) {
                throw new IOException(file + ":" + n + ": " + e, e);
            }
        }
    }

    /** Unix seconds; "-N" means N seconds before the server started. */
    long time(String s) {
        long t = Long.parseLong(s);
        return t < 0 ? startSec + t : t;
    }

    // ------------------------------------------------------------------ HTTP

    void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            int media = path.indexOf("/media/");
            int api = path.indexOf("/api/");
            if (media >= 0 && api < 0) {
                serveMedia(ex, path.substring(media + 7));
                return;
            }
            Map<String, String> query = decodeForm(ex.getRequestURI().getRawQuery());
            String token = token(ex);
            if (api < 0) {
                synchronized (this) { page(path, token); }
                send(ex, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                        + "<title>garletor</title></head><body><p>Garletor stand-in page: " + escapeHtml(path)
                        + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
                return;
            }
            String key = path.substring(api + 1);
            Map<String, String> form = new LinkedHashMap<>();
            if (ex.getRequestMethod().equals("POST")) {
                form = decodeForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null || host.isEmpty()) host = "127.0.0.1:" + port();
            Map<String, Object> answer;
            synchronized (this) {
                if (ex.getRequestMethod().equals("POST")) lastForms.put(key, form);
                try {
                    Map<String, String> p = new LinkedHashMap<>(query);
                    p.putAll(decrypt(key, form));
                    answer = obj("ec", 200, "em", "ok", "data", api(key, p, token, host));
                } catch (ApiError e) {
                    answer = obj("ec", e.ec, "em", e.getMessage(), "data", null);
                }
            }
            send(ex, 200, "application/json; charset=utf-8", json(answer).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", ("server error: " + e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    void serveMedia(HttpExchange ex, String name) throws IOException {
        File f = new File(new File(dataDir, "media"), name);
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".") || !f.isFile()) {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        ex.getResponseHeaders().set("Content-Type", name.endsWith(".mp3") ? "audio/mpeg" : name.endsWith(".png") ? "image/png" : "application/octet-stream");
        ex.sendResponseHeaders(200, f.length()); // a fixed length: sent as Content-Length
        try (OutputStream out = ex.getResponseBody()) {
            Files.copy(f.toPath(), out);
        }
    }

    /** The auth_token cookie value ("" when absent). */
    static String token(HttpExchange ex) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String c : header.split(";")) {
                c = c.trim();
                if (c.startsWith("auth_token=")) return c.substring(11);
            }
        }
        return "";
    }

    static Map<String, String> decodeForm(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    /** Replaces the encrypted fields of that path by their plain text (when the form carries ar_ept). */
    Map<String, String> decrypt(String key, Map<String, String> form) {
        Map<String, String> f = new LinkedHashMap<>(form);
        String wrapped = f.remove("ar_ept");
        if (wrapped == null) return f;
        List<String> fields = ENCRYPTED.entrySet().stream().filter(e -> ("/" + key).endsWith(e.getKey()))
                .map(Map.Entry::getValue).findFirst().orElse(List.of());
        try {
            Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPPadding");
            rsa.init(Cipher.DECRYPT_MODE, privateKey, new OAEPParameterSpec("SHA-256", "MGF1",
                    MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT));
            byte[] aesKey = rsa.doFinal(Base64.getDecoder().decode(wrapped));
            if (aesKey.length != 16) throw new IllegalArgumentException("AES key must be 16 bytes");
            SecretKeySpec spec = new SecretKeySpec(aesKey, "AES");
            for (String name : fields) {
                String v = f.get(name);
                if (v == null) continue;
                byte[] b = Base64.getDecoder().decode(v);
                Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
                aes.init(Cipher.DECRYPT_MODE, spec, new IvParameterSpec(b, 0, 16));
                f.put(name, new String(aes.doFinal(b, 16, b.length - 16), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            throw new ApiError(40001, "Could not decrypt the request");
        }
        return f;
    }

    /** Side effects of web pages opened with a valid cookie: reading a dialog or a notice list. */
    void page(String path, String token) {
        User u = user(token, false);
        if (u == null) return;
        if (path.endsWith("/notice/like")) notice(u)[0] = 0;
        if (path.endsWith("/notice/comment")) notice(u)[1] = 0;
        int m = path.lastIndexOf("/message/");
        if (m >= 0) {
            String other = path.substring(m + 9).replaceAll("/+$", "");
            for (Dialog d : dialogs) if (d.user.equals(u.id) && d.other.equals(other)) d.unread = 0;
        }
    }

    // ------------------------------------------------------------------ endpoints

    Object api(String key, Map<String, String> p, String token, String host) {
        mediaBase = "http://" + host + "/media/";
        switch (key) {
            case "api/passport/login": {
                String account = required(p, "account"), password = required(p, "password");
                User u = byAccount(account);
                if (u == null || u.hash.isEmpty() || !checkPassword(password, u.hash))
                    throw new ApiError(40004, "Wrong account or password");
                return issue(u);
            }
            case "api/passport/send-verify-code": {
                String account = account(p);
                required(p, "name");
                password(p);
                if (byAccount(account) != null) throw new ApiError(40003, "This account is already registered");
                issueCode("register", account);
                return null;
            }
            case "api/passport/register": {
                String account = account(p), name = required(p, "name").trim(), password = password(p);
                if (byAccount(account) != null) throw new ApiError(40003, "This account is already registered");
                checkCode("register", account, required(p, "code"));
                User u = newUser(name);
                if (account.contains("@")) u.email = account; else u.phone = account;
                u.hash = hashPassword(password, null);
                return issue(u);
            }
            case "api/passport/send-quick-login-code": {
                String account = account(p);
                if (byAccount(account) == null) throw new ApiError(40401, "No account with this phone number or email");
                issueCode("quick", account);
                return null;
            }
            case "api/passport/quick-login": {
                String account = account(p);
                checkCode("quick", account, required(p, "code"));
                User u = byAccount(account);
                if (u == null) throw new ApiError(40401, "No account with this phone number or email");
                return issue(u);
            }
            case "api/passport/logout": {
                user(token, true);
                tokens.remove(token);
                return null;
            }
            case "api/passport/onekey": {
                String phone = oneKeyPhone(p);
                User u = byPhone(phone);
                if (u == null) {
                    u = newUser("User " + phone.substring(phone.length() - 4));
                    u.phone = phone;
                }
                return issue(u);
            }
            case "api/account/onekey-bind": {
                User u = user(token, true);
                bindPhone(u, oneKeyPhone(p));
                return login(u, token);
            }
            case "api/account/send-verify-code": {
                User u = user(token, true);
                String phone = phone(p);
                User owner = byPhone(phone);
                if (owner != null && owner != u) throw new ApiError(40003, "This phone number belongs to another account");
                issueCode("bind", phone);
                return null;
            }
            case "api/account/bind": {
                User u = user(token, true);
                String phone = phone(p);
                checkCode("bind", phone, required(p, "code"));
                bindPhone(u, phone);
                return login(u, token);
            }
            case "api/oauth/app-code":
                return oauth(required(p, "code"), "wx:", true);
            case "api/oauth/qq-code-mobile":
                return oauth(required(p, "access_token"), "qq:", false);
            case "api/my/profile": {
                User u = user(token, true);
                return obj("user", obj("user_id", u.id, "name", u.name, "avatar", pic(u.avatar)));
            }
            case "api/my/client-dashboard": return dashboard(user(token, true), p.getOrDefault("user_id", ""));
            case "api/my/check": {
                User u = user(token, true);
                int messages = dialogs.stream().filter(d -> d.user.equals(u.id)).mapToInt(d -> d.unread).sum();
                int[] n = notice(u);
                return obj("unread_count", obj("message", messages, "like", n[0], "comment", n[1]),
                        "unread_message_num", messages);
            }
            case "api/my/edit-basic": {
                User u = user(token, true);
                String name = p.getOrDefault("name", "").trim(), avatar = p.getOrDefault("avatar", "");
                if (name.isEmpty()) throw new ApiError(40001, "Please enter a name");
                u.name = name;
                if (!avatar.isEmpty()) u.avatar = avatar;
                return null;
            }
            case "api/message/dialogs": return dialogs(user(token, true), page(p));
            case "api/creator/list": return creatorList(p);
            case "api/category/list": {
                List<Object> list = new ArrayList<>();
                categories.forEach((id, c) -> list.add(obj("category_id", id, "name", c[0], "pic", pic(c[1]))));
                return obj("list", list);
            }
            case "api/init/version": return version(required(p, "version"));
            case "api/init/push-channels":
                return obj("channels", channels.stream().map(c -> obj("id", c[0], "name", c[1])).collect(Collectors.toList()));
            case "api/post/get-detail": {
                User u = user(token, false);
                Post post = post(p);
                User author = users.get(post.author);
                return obj("post", obj("post_id", post.id, "title", post.title, "content", post.content,
                        "audio", mediaBase + post.file, "audio_thumb", pic(post.thumb),
                        "time", post.duration, "user", obj("name", author == null ? "" : author.name),
                        "has_like", u != null && post.likes.contains(u.id) ? 1 : 0,
                        "like_count", post.likes.size(), "comment_count", post.comments));
            }
            case "api/post/like": {
                User u = user(token, true);
                post(p).likes.add(u.id);
                return null;
            }
            case "api/post/unlike": {
                User u = user(token, true);
                post(p).likes.remove(u.id);
                return null;
            }
            default:
                throw new ApiError(40401, "Unknown API path: " + key);
        }
    }

    Object oauth(String code, String prefix, boolean wechat) {
        if (!code.startsWith(prefix) || code.length() == prefix.length()) throw new ApiError(40001, "Invalid authorization code");
        String openid = code.substring(prefix.length());
        User u = users.values().stream().filter(x -> openid.equals(wechat ? x.wx : x.qq)).findFirst().orElse(null);
        if (u == null) {
            u = newUser((wechat ? "WeChat " : "QQ ") + openid);
            if (wechat) u.wx = openid; else u.qq = openid;
        }
        return issue(u);
    }

    Object dashboard(User u, String userId) {
        if (!u.id.equals(userId)) throw new ApiError(40001, "user_id does not match the signed-in user");
        Creator c = creators.get(u.id);
        LocalDate now = LocalDate.now();
        BigDecimal month = BigDecimal.ZERO, balance = BigDecimal.ZERO;
        Set<String> monthSponsors = new HashSet<>();
        for (Sponsorship s : sponsorships) {
            if (!s.to.equals(u.id)) continue;
            balance = balance.add(s.amount);
            LocalDate d = java.time.Instant.ofEpochSecond(s.time).atZone(ZoneId.systemDefault()).toLocalDate();
            if (d.getYear() == now.getYear() && d.getMonth() == now.getMonth()) {
                month = month.add(s.amount);
                monthSponsors.add(s.from);
            }
        }
        List<Object> sponsoring = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        sponsorships.stream().filter(s -> s.from.equals(u.id)).sorted((a, b) -> Long.compare(b.time, a.time)).forEach(s -> {
            User to = users.get(s.to);
            if (to != null && seen.add(to.id))
                sponsoring.add(obj("user", obj("url_slug", to.slug, "avatar", pic(to.avatar), "name", to.name, "is_verified", verified(to))));
        });
        return obj("user", obj("name", u.name, "url_slug", u.slug, "avatar", pic(u.avatar), "is_verified", verified(u),
                        "creator", c == null ? null : obj("doing", c.doing, "category_id", c.categoryId)),
                "summary", obj("month_sponsor_count", monthSponsors.size(), "balance", money(balance), "month_amount", money(month)),
                "sponsoring", sponsoring);
    }

    Object dialogs(User u, int page) {
        List<Dialog> mine = dialogs.stream().filter(d -> d.user.equals(u.id))
                .sorted((a, b) -> Long.compare(b.sendTime, a.sendTime)).collect(Collectors.toList());
        List<Object> list = new ArrayList<>();
        for (Dialog d : slice(mine, page, 20)) {
            User o = users.get(d.other);
            list.add(obj("desc", d.desc, "unread_count", d.unread, "send_time", d.sendTime,
                    "user", o == null ? null : obj("name", o.name, "url_slug", o.slug, "user_id", o.id, "avatar", pic(o.avatar)),
                    "sponsor_info", obj("in_detail", obj("all_sum_amount", d.in), "out_detail", obj("all_sum_amount", d.out))));
        }
        return obj("has_more", mine.size() > page * 20 ? 1 : 0, "list", list);
    }

    Object creatorList(Map<String, String> p) {
        String type = p.getOrDefault("type", ""), cat = p.getOrDefault("category_id", "");
        Comparator<Creator> order = switch (type) {
            case "hot" -> Comparator.comparingInt((Creator c) -> c.fans).reversed();
            case "new" -> Comparator.comparingLong((Creator c) -> c.created).reversed();
            case "rec" -> Comparator.comparingInt((Creator c) -> c.verified).reversed()
                    .thenComparing(Comparator.comparingInt((Creator c) -> c.fans).reversed());
            default -> throw new ApiError(40001, "type must be hot, new or rec");
        };
        int page = page(p);
        List<Creator> all = creators.values().stream().filter(c -> users.containsKey(c.userId))
                .filter(c -> cat.isEmpty() || cat.equals("all") || cat.equals(c.categoryId))
                .sorted(order).collect(Collectors.toList());
        List<Object> list = new ArrayList<>();
        for (Creator c : slice(all, page, 10)) {
            User u = users.get(c.userId);
            String[] category = categories.get(c.categoryId);
            list.add(obj("name", u.name, "cover", pic(c.cover), "avatar", pic(u.avatar), "url_slug", u.slug, "user_id", u.id,
                    "creator", obj("monthly_fans", c.fans, "doing", c.doing, "privacy_public_sponsor", c.publicSponsor,
                            "category", obj("name", category == null ? "" : category[0]))));
        }
        return obj("has_more", all.size() > page * 10 ? 1 : 0, "list", list);
    }

    Object version(String version) {
        Release latest = releases.stream().max((a, b) -> compareVersions(a.version, b.version)).orElse(null);
        if (latest == null || compareVersions(version, latest.version) >= 0) return obj("info", null);
        return obj("info", obj("version", latest.version, "isForce", compareVersions(version, minVersion) < 0,
                "content", latest.content, "isShow", latest.show));
    }

    // ------------------------------------------------------------------ helpers

    /** A picture of data.txt: a file name in media/ is answered as its URL on this server, a full URL as it is. */
    String pic(String name) {
        return name.isEmpty() || name.contains("://") ? name : mediaBase + name;
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Long.compare(versionPart(x, i), versionPart(y, i));
            if (c != 0) return c;
        }
        return 0;
    }

    static long versionPart(String[] parts, int i) {
        if (i >= parts.length) return 0;
        String digits = parts[i].replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    static <T> List<T> slice(List<T> all, int page, int size) {
        int from = Math.min(all.size(), (page - 1) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    static int page(Map<String, String> p) {
        String s = p.getOrDefault("page", "");
        if (s.isEmpty()) return 1;
        try {
            int page = Integer.parseInt(s.trim());
            if (page >= 1) return page;
        } catch (NumberFormatException ignored) {
        }
        throw new ApiError(40001, "page must be a number from 1");
    }

    static String required(Map<String, String> p, String name) {
        String v = p.get(name);
        if (v == null || v.isBlank()) throw new ApiError(40001, "Missing " + name);
        return v;
    }

    static String account(Map<String, String> p) {
        String a = required(p, "account").trim();
        if (!a.matches("1\\d{10}") && !a.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
            throw new ApiError(40001, "Please enter a valid phone number or email");
        return a;
    }

    static String phone(Map<String, String> p) {
        String a = required(p, "account").trim();
        if (!a.matches("1\\d{10}")) throw new ApiError(40001, "Please enter a valid phone number");
        return a;
    }

    static String password(Map<String, String> p) {
        String pw = required(p, "password");
        if (pw.length() < 6) throw new ApiError(40001, "The password needs at least 6 characters");
        return pw;
    }

    static String oneKeyPhone(Map<String, String> p) {
        String t = required(p, "loginToken");
        if (!"1".equals(p.get("oneKeyType")) || !t.matches("onekey:1\\d{10}")) throw new ApiError(40001, "Invalid one-key login token");
        return t.substring(7);
    }

    static String money(BigDecimal v) { return v.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString(); }

    int verified(User u) {
        Creator c = creators.get(u.id);
        return c == null ? 0 : c.verified;
    }

    int[] notice(User u) { return notices.computeIfAbsent(u.id, k -> new int[2]); }

    Post post(Map<String, String> p) {
        Post post = posts.get(required(p, "post_id"));
        if (post == null) throw new ApiError(40401, "No such post");
        return post;
    }

    User user(String token, boolean required) {
        User u = token.isEmpty() ? null : users.get(tokens.get(token));
        if (u == null && required) throw new ApiError(40101, "Please log in");
        return u;
    }

    User byPhone(String phone) {
        return users.values().stream().filter(u -> u.phone.equals(phone)).findFirst().orElse(null);
    }

    User byAccount(String account) {
        return users.values().stream().filter(u -> u.phone.equals(account) || (!u.email.isEmpty() && u.email.equalsIgnoreCase(account)))
                .findFirst().orElse(null);
    }

    void bindPhone(User u, String phone) {
        User owner = byPhone(phone);
        if (owner != null && owner != u) throw new ApiError(40003, "This phone number belongs to another account");
        u.phone = phone;
    }

    User newUser(String name) {
        User u = new User();
        u.id = hex(16);
        u.slug = "u" + u.id.substring(0, 10);
        u.name = name;
        u.avatar = "";
        users.put(u.id, u);
        return u;
    }

    /** A new login token for the user, answered as LoginModel. */
    Object issue(User u) {
        String token = hex(20);
        tokens.put(token, u.id);
        return login(u, token);
    }

    Object login(User u, String token) {
        return obj("auth_token", token, "isTempLogin", u.phone.isEmpty(),
                "account", obj("login", obj("phone", u.phone, "email", u.email),
                        "oauth", obj("qq", u.qq.isEmpty() ? null : obj("nickname", u.name, "figureurl_qq", pic(u.avatar)),
                                "wechat", u.wx.isEmpty() ? null : obj("nickname", u.name, "headimgurl", pic(u.avatar), "user_private_id", u.wx))));
    }

    void issueCode(String purpose, String account) {
        Code c = new Code();
        c.value = String.format("%04d", random.nextInt(10000));
        c.expires = System.currentTimeMillis() + CODE_TTL_MS;
        codes.put(purpose + " " + account, c);
        System.out.println("code " + purpose + " " + account + ": " + c.value);
    }

    void checkCode(String purpose, String account, String value) {
        String key = purpose + " " + account;
        Code c = codes.get(key);
        if (c == null || c.expires <= System.currentTimeMillis()) {
            codes.remove(key);
            throw new ApiError(40002, "No valid code (expired or used up), please request a new one");
        }
        if (!c.value.equals(value.trim())) {
            int left = CODE_TRIES - ++c.attempts;
            if (left <= 0) {
                codes.remove(key);
                throw new ApiError(40002, "Wrong code, no tries left: please request a new one");
            }
            throw new ApiError(40002, "Wrong code, " + left + (left == 1 ? " try" : " tries") + " left");
        }
        codes.remove(key);
    }

    String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    /** "salt:hash" in hex, PBKDF2WithHmacSHA256; a null salt draws a new one. */
    static String hashPassword(String password, byte[] salt) {
        try {
            if (salt == null) {
                salt = new byte[16];
                new SecureRandom().nextBytes(salt);
            }
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                    .generateSecret(new PBEKeySpec(password.toCharArray(), salt, PBKDF2_ITERATIONS, 256)).getEncoded();
            return HexFormat.of().formatHex(salt) + ":" + HexFormat.of().formatHex(hash);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static boolean checkPassword(String password, String stored) {
        String salt = stored.substring(0, stored.indexOf(':'));
        String again = hashPassword(password, HexFormat.of().parseHex(salt));
        return MessageDigest.isEqual(again.getBytes(StandardCharsets.US_ASCII), stored.getBytes(StandardCharsets.US_ASCII));
    }

    static String escapeHtml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ------------------------------------------------------------------ JSON writer

    /** An ordered JSON object from key, value pairs. */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String json(Object o) {
        StringBuilder sb = new StringBuilder();
        write(sb, o);
        return sb.toString();
    }

    static void write(StringBuilder sb, Object o) {
        if (o == null) {
            sb.append("null");
        } else if (o instanceof Number || o instanceof Boolean) {
            sb.append(o);
        } else if (o instanceof Map<?, ?> m) {
            sb.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : m.entrySet()) {
                sb.append(sep);
                write(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
                sep = ",";
            }
            sb.append('}');
        } else if (o instanceof Collection<?> c) {
            sb.append('[');
            String sep = "";
            for (Object x : c) {
                sb.append(sep);
                write(sb, x);
                sep = ",";
            }
            sb.append(']');
        } else {
            String s = o.toString();
            sb.append('"');
            for (int i = 0; i < s.length(); i++) {
                char ch = s.charAt(i);
                switch (ch) {
                    case '"' -> sb.append("\\\"");
                    case '\\' -> sb.append("\\\\");
                    case '\n' -> sb.append("\\n");
                    case '\r' -> sb.append("\\r");
                    case '\t' -> sb.append("\\t");
                    default -> {
                        if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
                        else sb.append(ch);
                    }
                }
            }
            sb.append('"');
        }
    }
}
