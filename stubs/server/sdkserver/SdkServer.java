// A stand-in for the SDK's sign-in and billing-notify server (the maker's service is not rebuilt
// here). It keeps everything in memory, so all state is lost when it stops. JDK 11+ only.
//
// Run it:   java stubs/server/sdkserver/SdkServer.java [port] [app=ID:KEY] [product=ID:VALUE:CURRENCY]
// In tests: SdkServer s = new SdkServer(0); s.start(); int port = s.port(); ... s.stop();
//
// Every reply is HTTP 200 with {"code":N,"message":"...","data":{...}}; code 1 is success and the
// negative codes are those of com.weltario.play.support.Code.
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.*;
import java.util.function.Function;

public class SdkServer {
    private static final int MAX_LOGS = 500;

    private static final class Account {
        long id;
        String source;                                        // primary: "android", "facebook", "account"
        String name;
        String sha1;                                          // null until the account has a password
        String email;                                         // bound email, or null
        String resetCode;                                     // pending password-reset code, or null
        final Map<String, String> oauth = new HashMap<>();    // third-party source -> id
        final Map<String, String> emailCodes = new HashMap<>(); // lower-case email -> pending code
    }

    private static final class Product {
        final String id;
        final double value;
        final String currency;

        Product(String id, double value, String currency) {
            this.id = id;
            this.value = value;
            this.currency = currency;
        }
    }

    private static final class Order {
        long id;
        long userId;
        String clientId;
        Product product;
        String serverCode;
        String gameExt;
        String state = "created";                             // "created" or "delivered"
    }

    /** A failed request; dispatch() turns it into {"code":code,"message":...,"data":{}}. */
    private static final class Failure extends RuntimeException {
        final int code;

        Failure(int code, String message) {
            super(message, null, false, false);
            this.code = code;
        }
    }

    private final int requestedPort;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Function<Map<String, String>, Map<String, Object>>> routes = new HashMap<>();
    private final Map<String, String> apps = new HashMap<>();          // clientID -> appKey
    private final Map<String, Product> products = new HashMap<>();
    private final Map<String, Set<String>> tokens = new HashMap<>();   // clientID -> issued tokens
    private final Map<String, Account> byName = new HashMap<>();
    private final Map<String, Account> byEmail = new HashMap<>();      // lower-case email
    private final Map<String, Account> byOauth = new HashMap<>();      // source + '\n' + id
    private final Map<String, Account> tickets = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();     // lower-case address -> code
    private final Map<Long, Order> orders = new HashMap<>();
    private final Set<String> usedPurchaseTokens = new HashSet<>();
    private final Deque<String> logs = new ArrayDeque<>();
    private final Map<String, String> lastRequests = new HashMap<>();  // path -> "METHOD query"
    private long nextUserId = 10001;
    private long nextTransactionId = 100001;
    private HttpServer server;

    public SdkServer(int port) {
        requestedPort = port;
        app("1001", "demo-key");
        product("gem_100", 0.99, "USD").product("gem_500", 4.99, "USD").product("vip_month", 9.99, "USD");
        routes.put("/SDKV2/init.do", this::init);
        routes.put("/SDKV2/oauth.do", this::oauth);
        routes.put("/SDKV2/oauthAccount.do", this::oauthAccount);
        routes.put("/SDKV2/backendSignup.do", this::signup);
        routes.put("/SDKV2/backendSignin.do", this::signin);
        routes.put("/SDKV2/backendAccountExist.do", this::accountExist);
        routes.put("/SDKV2/backendBindEmail.do", this::bindEmail);
        routes.put("/SDKV2/backendVerifyEmailByCode.do", this::verifyEmail);
        routes.put("/SDKV2/backendResetPasswordEmailSend.do", this::resetPasswordSend);
        routes.put("/SDKV2/backendResetPasswordByCode.do", this::resetPassword);
        routes.put("/SDKV2/thirdBindAccount.do", this::thirdBindAccount);
        routes.put("/SDKV2/accountBindThird.do", this::accountBindThird);
        routes.put("/SDKV2/queryOauthInfo.do", this::queryOauthInfo);
        routes.put("/SDKV2/applyGoogleIap.do", this::applyGoogleIap);
        routes.put("/Pay/Notify/googleiap.do", this::notifyGoogleIap);
        routes.put("/SDKV2/pushLog.do", this::pushLog);
    }

    public synchronized SdkServer app(String clientId, String key) {
        apps.put(clientId, key);
        return this;
    }

    public synchronized SdkServer product(String id, double value, String currency) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            throw new IllegalArgumentException("product value must be finite: " + value);
        }
        products.put(id, new Product(id, value, currency));
        return this;
    }

    /** Binds 127.0.0.1 on the port given to the constructor (0 = any free port) and starts serving. */
    public synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), requestedPort), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", this::handle);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public synchronized int port() {
        return server != null ? server.getAddress().getPort() : requestedPort;
    }

    /** The last verification code mailed to this address (or sent for this reset request), or null. */
    public synchronized String lastCode(String email) {
        return email == null ? null : lastCodes.get(lower(email));
    }

    /** The method and raw query string of the last request to this path, e.g. "POST null", or null. */
    public synchronized String lastRequest(String path) {
        return lastRequests.get(path);
    }

    /** The most recent pushLog.do entries, oldest first. */
    public synchronized List<String> logs() {
        return new ArrayList<>(logs);
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, Object> reply;
        try {
            Map<String, String> params = new HashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
            }
            synchronized (this) {
                lastRequests.put(exchange.getRequestURI().getPath(), exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery());
            }
            reply = dispatch(exchange.getRequestURI().getPath(), params);
        } catch (RuntimeException e) {
            reply = reply(-5, "Bad request: " + e.getMessage(), new LinkedHashMap<>());
        }
        byte[] body = json(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.putIfAbsent(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private synchronized Map<String, Object> dispatch(String path, Map<String, String> p) {
        try {
            Function<Map<String, String>, Map<String, Object>> route = routes.get(path);
            check(route != null, -5, "Unknown endpoint " + path + ".");
            if (!path.equals("/SDKV2/init.do")) {
                Set<String> issued = tokens.get(p.get("clientID"));
                check(issued != null && issued.contains(p.get("token")), -13, "Token is invalid.");
            }
            return route.apply(p);
        } catch (Failure f) {
            return reply(f.code, f.getMessage(), new LinkedHashMap<>());
        }
    }

    // ---- endpoints ----

    private Map<String, Object> init(Map<String, String> p) {
        String clientId = need(p, "clientID"), time = need(p, "time"), mac = need(p, "mac");
        String key = apps.get(clientId);
        check(key != null && hex("MD5", clientId + time + key).equalsIgnoreCase(mac), -9, "Game is invalid.");
        String token = randomHex(16);
        tokens.computeIfAbsent(clientId, k -> new HashSet<>()).add(token);
        return ok("Initialized.", "accessToken", token, "showGoogleLogin", false, "showFacebookLogin", true,
                "debugMark", 0);
    }

    private Map<String, Object> oauth(Map<String, String> p) {
        String source = need(p, "oauthSource"), oauthId = need(p, "oauthId");
        Account a = byOauth.get(oauthKey(source, oauthId));
        if (a == null) {
            a = newAccount(source);
            String prefix = "android".equals(source) ? "guest_" : "facebook".equals(source) ? "fb_" : source + "_";
            a.name = prefix + a.id;
            for (int i = 2; byName.containsKey(a.name); i++) {
                a.name = prefix + a.id + "_" + i;   // someone signed up with that name already
            }
            byName.put(a.name, a);
            bindOauth(a, source, oauthId);
        }
        return ok("Signed in.", "ticket", issueTicket(a), "userid", a.id);
    }

    private Map<String, Object> oauthAccount(Map<String, String> p) {
        Account a = ticketAccount(p);
        return ok("Account found.", "account", a.name, "id", a.id, "oauthSource", a.source);
    }

    private Map<String, Object> signup(Map<String, String> p) {
        String name = need(p, "account"), sha1 = need(p, "second");
        check(!byName.containsKey(name), -1, "Account already exists.");
        Account a = newAccount("account");
        a.name = name;
        a.sha1 = lower(sha1);
        byName.put(name, a);
        return ok("Account created.", "userid", a.id);
    }

    private Map<String, Object> signin(Map<String, String> p) {
        String name = need(p, "account"), sha1 = need(p, "second");
        Account a = byName.get(name);
        check(a != null, -2, "Account does not exist.");
        check(a.sha1 != null && a.sha1.equals(lower(sha1)), -3, "Wrong password.");
        return ok("Signed in.", "ticket", issueTicket(a), "userid", a.id);
    }

    private Map<String, Object> accountExist(Map<String, String> p) {
        check(!byName.containsKey(need(p, "account")), -1, "Account already exists.");
        return ok("Account name is available.");
    }

    private Map<String, Object> bindEmail(Map<String, String> p) {
        Account a = ticketAccount(p);
        String email = need(p, "email");
        check(a.email == null, -8, "This account already has a bound email.");
        check(!byEmail.containsKey(lower(email)), -4, "Email is already used by another account.");
        a.emailCodes.put(lower(email), mail(email));
        return ok("Verification code sent.");
    }

    private Map<String, Object> verifyEmail(Map<String, String> p) {
        Account a = ticketAccount(p);
        String email = need(p, "email");
        String code = a.emailCodes.get(lower(email));
        check(code != null && code.equals(p.get("code")), -7, "Verification code is invalid.");
        check(a.email == null, -8, "This account already has a bound email.");
        check(!byEmail.containsKey(lower(email)), -4, "Email is already used by another account.");
        a.emailCodes.remove(lower(email));
        a.email = email;
        byEmail.put(lower(email), a);
        return ok("Email bound.");
    }

    /** The SDK sends whatever the user typed (account name or email) in the "email" parameter. */
    private Map<String, Object> resetPasswordSend(Map<String, String> p) {
        String typed = need(p, "email");
        Account a = findAccount(typed);
        a.resetCode = mail(a.email != null ? a.email : a.name);
        lastCodes.put(lower(typed), a.resetCode);
        return ok("Verification code sent.");
    }

    private Map<String, Object> resetPassword(Map<String, String> p) {
        String typed = need(p, "email"), sha1 = need(p, "secound");   // sic: the SDK's field name
        Account a = findAccount(typed);
        check(a.resetCode != null && a.resetCode.equals(p.get("code")), -7, "Verification code is invalid.");
        a.sha1 = lower(sha1);
        a.resetCode = null;
        return ok("Password changed.", "ticket", issueTicket(a), "userid", a.id);
    }

    private Map<String, Object> thirdBindAccount(Map<String, String> p) {
        String source = need(p, "oauthSource"), oauthId = need(p, "oauthId");
        String sha1 = need(p, "passwd"), name = need(p, "account");
        Account a = byOauth.get(oauthKey(source, oauthId));
        check(a != null, -2, "Account does not exist.");
        check(a.sha1 == null, -8, "Account is already bound.");
        Account other = byName.get(name);
        check(other == null || other == a, -1, "Account already exists.");
        byName.remove(a.name);
        a.name = name;
        a.sha1 = lower(sha1);
        byName.put(name, a);
        return ok("Account bound.");
    }

    private Map<String, Object> accountBindThird(Map<String, String> p) {
        Account a = ticketAccount(p);
        String source = need(p, "oauthSource"), oauthId = need(p, "oauthId");
        check(!a.oauth.containsKey(source), -8, "Account is already bound to " + source + ".");
        check(!byOauth.containsKey(oauthKey(source, oauthId)), -29,
                "Third-party account is already used by another account.");
        bindOauth(a, source, oauthId);
        return ok("Third-party account bound.");
    }

    private Map<String, Object> queryOauthInfo(Map<String, String> p) {
        Account a = ticketAccount(p);
        String source = a.oauth.containsKey("facebook") ? "facebook" : a.source;
        return ok("Account found.", "account", a.name, "id", a.id, "oauthSource", source);
    }

    private Map<String, Object> applyGoogleIap(Map<String, String> p) {
        Account a = ticketAccount(p);
        Product product = products.get(need(p, "referenceId"));
        check(product != null, -17, "Unknown product.");
        Order order = new Order();
        order.id = nextTransactionId++;
        order.userId = a.id;
        order.clientId = p.get("clientID");
        order.product = product;
        order.serverCode = p.get("serverCode");
        order.gameExt = p.get("gameExt");
        orders.put(order.id, order);
        return ok("Order created.", "transactionId", order.id);
    }

    private Map<String, Object> notifyGoogleIap(Map<String, String> p) {
        Map<String, String> purchase;
        try {
            purchase = topLevelStrings(need(p, "Purchase"));
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            throw new Failure(-5, "Purchase is not a JSON object: " + e.getMessage());
        }
        String payload = purchase.getOrDefault("mDeveloperPayload", "").trim();
        Order order = payload.matches("\\d{1,18}") ? orders.get(Long.parseLong(payload)) : null;
        check(order != null && order.clientId.equals(p.get("clientID")), -5, "No order for this purchase.");
        check(order.product.id.equals(purchase.get("mSku")), -5, "Purchase product does not match the order.");
        String purchaseToken = purchase.get("mToken");
        boolean tokenUsed = !blank(purchaseToken) && usedPurchaseTokens.contains(purchaseToken);
        check(!"delivered".equals(order.state) && !tokenUsed, -30, "Transaction already done.");
        order.state = "delivered";
        if (!blank(purchaseToken)) {
            usedPurchaseTokens.add(purchaseToken);
        }
        return ok("Item delivered.", "transactionId", order.id, "nutsValue", order.product.value,
                "tradeCurrency", order.product.currency);
    }

    private Map<String, Object> pushLog(Map<String, String> p) {
        String content = need(p, "logContent");
        logs.addLast("[" + p.get("clientID") + "] user=" + p.get("userid") + " device=" + p.get("deviceId")
                + " lang=" + p.get("language") + ": " + content);
        while (logs.size() > MAX_LOGS) {
            logs.removeFirst();
        }
        return ok("Log received.");
    }

    // ---- state helpers ----

    private Account newAccount(String source) {
        Account a = new Account();
        a.id = nextUserId++;
        a.source = source;
        return a;
    }

    private void bindOauth(Account a, String source, String oauthId) {
        a.oauth.put(source, oauthId);
        byOauth.put(oauthKey(source, oauthId), a);
    }

    private Account ticketAccount(Map<String, String> p) {
        Account a = tickets.get(p.get("ticket"));
        check(a != null, -6, "Ticket is invalid.");
        return a;
    }

    /** Finds an account by account name or by bound email, or fails with -2. */
    private Account findAccount(String nameOrEmail) {
        Account a = byName.get(nameOrEmail);
        a = a != null ? a : byEmail.get(lower(nameOrEmail));
        check(a != null, -2, "Account does not exist.");
        return a;
    }

    private String issueTicket(Account a) {
        String ticket = randomHex(16);
        tickets.put(ticket, a);
        return ticket;
    }

    /** Makes a 6-digit code, "mails" it by printing it, and remembers it for lastCode(). */
    private String mail(String address) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        lastCodes.put(lower(address), code);
        System.out.println("[sdkserver] mail to " + address + ": verification code " + code);
        return code;
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return toHex(b);
    }

    // ---- small utilities ----

    private static String oauthKey(String source, String id) {
        return source + "\n" + id;
    }

    private static void check(boolean condition, int code, String message) {
        if (!condition) {
            throw new Failure(code, message);
        }
    }

    /** A required, non-blank parameter; fails with -5 otherwise. */
    private static String need(Map<String, String> p, String key) {
        String value = p.get(key);
        check(!blank(value), -5, "Missing parameter " + key + ".");
        return value;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String lower(String s) {
        return s.toLowerCase(Locale.ROOT);
    }

    private static Map<String, Object> ok(String message, Object... keyValues) {
        Map<String, Object> data = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            data.put((String) keyValues[i], keyValues[i + 1]);
        }
        return reply(1, message, data);
    }

    private static Map<String, Object> reply(int code, String message, Map<String, Object> data) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("code", code);
        r.put("message", message);
        r.put("data", data);
        return r;
    }

    private static String hex(String algorithm, String text) {
        try {
            return toHex(MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    // ---- JSON ----

    /** Writes maps, strings, numbers, booleans and null. */
    private static String json(Object value) {
        if (value == null || value instanceof Number || value instanceof Boolean) {
            return String.valueOf(value);
        }
        StringBuilder sb = new StringBuilder();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                sb.append(sb.length() == 0 ? "{" : ",").append(json(String.valueOf(e.getKey())))
                        .append(':').append(json(e.getValue()));
            }
            return sb.length() == 0 ? "{}" : sb.append('}').toString();
        }
        sb.append('"');
        for (char c : value.toString().toCharArray()) {
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default: sb.append(c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
        }
        return sb.append('"').toString();
    }

    /**
     * The string-valued members of a JSON object, top level only: nested objects and arrays,
     * numbers and literals are skipped. Throws IllegalArgumentException (or IndexOutOfBoundsException
     * when cut short) if the text is not one JSON object.
     */
    static Map<String, String> topLevelStrings(String text) {
        int[] pos = {0};
        Map<String, String> result = new HashMap<>();
        expect(text, pos, '{');
        boolean more = peek(text, pos) != '}';
        while (more) {
            String key = readString(text, pos);
            expect(text, pos, ':');
            if (peek(text, pos) == '"') {
                result.put(key, readString(text, pos));
            } else {
                skipValue(text, pos);
            }
            more = peek(text, pos) == ',';
            if (more) {
                pos[0]++;
            }
        }
        expect(text, pos, '}');
        if (!text.substring(pos[0]).trim().isEmpty()) {
            throw new IllegalArgumentException("trailing text at " + pos[0]);
        }
        return result;
    }

    /** Skips whitespace; returns the next character without consuming it. */
    private static char peek(String s, int[] pos) {
        while (pos[0] < s.length() && Character.isWhitespace(s.charAt(pos[0]))) {
            pos[0]++;
        }
        if (pos[0] >= s.length()) {
            throw new IllegalArgumentException("unexpected end");
        }
        return s.charAt(pos[0]);
    }

    private static void expect(String s, int[] pos, char c) {
        if (peek(s, pos) != c) {
            throw new IllegalArgumentException("expected '" + c + "' at " + pos[0]);
        }
        pos[0]++;
    }

    private static String readString(String s, int[] pos) {
        expect(s, pos, '"');
        StringBuilder sb = new StringBuilder();
        while (true) {
            char c = s.charAt(pos[0]++);   // out of bounds = unterminated string, reported as -5
            if (c == '"') {
                return sb.toString();
            } else if (c != '\\') {
                sb.append(c);
                continue;
            }
            char e = s.charAt(pos[0]++);
            if (e == 'u') {
                sb.append((char) Integer.parseInt(s.substring(pos[0], pos[0] + 4), 16));
                pos[0] += 4;
            } else {
                int i = "bfnrt".indexOf(e);
                sb.append(i >= 0 ? "\b\f\n\r\t".charAt(i) : e);   // \" \\ \/ stand for themselves
            }
        }
    }

    /** Skips a number, literal, string, object or array. */
    private static void skipValue(String s, int[] pos) {
        int depth = 0;
        do {
            char c = peek(s, pos);
            if (c == '"') {
                readString(s, pos);
            } else if (c == '{' || c == '[' || c == '}' || c == ']') {
                pos[0]++;
                depth += (c == '{' || c == '[') ? 1 : -1;
            } else if (c == ',' || c == ':') {
                pos[0]++;
            } else {
                while (pos[0] < s.length() && ",:}] \t\r\n".indexOf(s.charAt(pos[0])) < 0) {
                    pos[0]++;
                }
            }
        } while (depth > 0);
    }

    // ---- command line ----

    public static void main(String[] args) {
        SdkServer server;
        try {
            int port = 8080;
            for (String arg : args) {
                port = arg.matches("\\d+") ? Integer.parseInt(arg) : port;
            }
            server = new SdkServer(port);
            for (String arg : args) {
                boolean app = arg.startsWith("app=");
                String[] f = arg.substring(arg.indexOf('=') + 1).split(":", app ? 2 : 3);
                if (app && f.length == 2) {
                    server.app(f[0], f[1]);
                } else if (arg.startsWith("product=") && f.length == 3) {
                    server.product(f[0], Double.parseDouble(f[1]), f[2]);
                } else if (!arg.matches("\\d+")) {
                    throw new IllegalArgumentException("bad argument " + arg);
                }
            }
        } catch (RuntimeException e) {
            System.err.println("usage: java SdkServer.java [port] [app=ID:KEY] [product=ID:VALUE:CURRENCY] ("
                    + e.getMessage() + ")");
            System.exit(2);
            return;
        }
        server.start();
        System.out.println("[sdkserver] listening on http://127.0.0.1:" + server.port() + "/");
    }
}
