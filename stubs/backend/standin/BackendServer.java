// Stand-in for the app's backends (customer, sign-in, CMS, stores, consent): a small local HTTP server for runs and tests.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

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
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The server: binds 127.0.0.1, routes requests to {@link Auth} (sign-in), {@link Customers}
 * (customer API and consent) and {@link Content} (CMS, images, web pages, stores), and logs one
 * line per request. State lives in memory; every start reads the data files afresh.
 */
public final class BackendServer {

    /** JSON as the app's clients read it: dates as yyyy-MM-dd'T'HH:mm:ss, explicit nulls kept. */
    static final Gson GSON = new GsonBuilder()
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
            .serializeNulls()
            .disableHtmlEscaping()
            .create();

    private final HttpServer http;
    private final ExecutorService workers;
    private final String baseUrl;
    private final List<Route> routes = new ArrayList<>();
    private final Customers customers;
    private final Auth auth;
    private final Map<String, Integer> carts = new java.util.concurrent.ConcurrentHashMap<>();

    private BackendServer(int port, Path dataDir) throws IOException {
        if (!Files.isDirectory(dataDir)) {
            throw new IOException("stand-in data folder not found: " + dataDir.toAbsolutePath()
                    + " (run from the project folder or set -Dstandin.data=...)");
        }
        if (System.getProperty("sun.net.httpserver.nodelay") == null) {
            System.setProperty("sun.net.httpserver.nodelay", "true"); // else ~40 ms per keep-alive request
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        customers = new Customers(dataDir);
        auth = new Auth(customers);
        auth.register(this);
        customers.register(this, auth);
        new Content(dataDir, baseUrl).register(this);
        // The other versions' API (under the environment's path): its session lives in the "sid"
        // cookie, and the cart sync stores the cart's open items for the session.
        route("POST", "(?:staging/|test/)?api/v1/cart", r -> {
            String sid = sessionOf(r);
            Reply reply = Reply.noContent();
            if (sid == null) {
                sid = java.util.UUID.randomUUID().toString();
                reply.header("Set-Cookie", "sid=" + sid + "; Path=/; HttpOnly");
            }
            carts.put(sid, r.jsonObject().get("items").getAsInt());
            return reply;
        });
        workers = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(workers);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Port 0 picks a free port. Data comes from stubs/backend/data or -Dstandin.data. */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port, Paths.get(System.getProperty("standin.data", "stubs/backend/data")));
    }

    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        http.stop(0);
        workers.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Backend stand-in running at " + server.baseUrl());
        try {
            new CountDownLatch(1).await(); // until killed
        } catch (InterruptedException e) {
            server.stop();
        }
    }

    // -- Test hooks: read-only views of the state (null for an unknown e-mail) --

    public boolean isPermanentRounding(String email) {
        return customers.isPermanentRounding(email);
    }

    public String cardStatus(String email) {
        return customers.cardStatus(email);
    }

    public Map<String, Boolean> communicationSettings(String email) {
        return customers.communicationSettings(email);
    }

    public String firstname(String email) {
        return customers.firstname(email);
    }

    public String password(String email) {
        return customers.password(email);
    }

    /** Makes every customer access token issued so far expired (refresh tokens stay valid). */
    public void expireAccessTokens() {
        auth.expireAccessTokens();
    }

    public void forgetSessions() {
        auth.forgetSessions();
    }

    /** The open items of every API session's cart. */
    public Map<String, Integer> carts() {
        return carts;
    }

    /** The request's API session ("sid" cookie), or null without one; 401 for one this server did not issue. */
    private String sessionOf(Request r) {
        String cookie = r.header("Cookie");
        String sid = cookie != null && cookie.startsWith("sid=") ? cookie.substring(4) : null;
        if (sid != null && !carts.containsKey(sid)) {
            throw new HttpError(401, "unknown_session");
        }
        return sid;
    }

    // -- Routing --

    interface Handler {
        Reply handle(Request request) throws IOException;
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final Handler handler;

        Route(String method, Pattern path, Handler handler) {
            this.method = method;
            this.path = path;
            this.handler = handler;
        }
    }

    /** Adds a route; pathRegex matches the whole path without its leading '/'. */
    void route(String method, String pathRegex, Handler handler) {
        routes.add(new Route(method, Pattern.compile(pathRegex), handler));
    }

    private Reply dispatch(Request request) throws IOException {
        Set<String> allowed = new LinkedHashSet<>();
        for (Route route : routes) {
            Matcher m = route.path.matcher(request.path);
            if (!m.matches()) {
                continue;
            }
            if (route.method.equals(request.method)) {
                request.match = m;
                return route.handler.handle(request);
            }
            allowed.add(route.method);
        }
        if (allowed.isEmpty()) {
            throw new HttpError(404, "not_found");
        }
        return Reply.json(405, error("method_not_allowed")).header("Allow", String.join(", ", allowed));
    }

    private void handle(HttpExchange exchange) throws IOException {
        long started = System.nanoTime();
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        Reply reply;
        try (InputStream in = exchange.getRequestBody()) {
            Request request = new Request(method, path.startsWith("/") ? path.substring(1) : path,
                    query, exchange, in.readAllBytes());
            reply = dispatch(request);
        } catch (HttpError e) {
            reply = Reply.json(e.status, error(e.getMessage()));
            if (e.status == 401) {
                reply.header("WWW-Authenticate", "Bearer realm=\"standin\"");
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            reply = Reply.json(500, error("server_error"));
        }
        try {
            reply.headers.forEach((k, v) -> exchange.getResponseHeaders().set(k, v));
            if (reply.contentType != null) {
                exchange.getResponseHeaders().set("Content-Type", reply.contentType);
            }
            boolean noBody = reply.body.length == 0 || reply.status == 204;
            exchange.sendResponseHeaders(reply.status, noBody ? -1 : reply.body.length);
            if (!noBody) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(reply.body);
                }
            }
        } finally {
            exchange.close();
            System.out.printf("%s standin %s /%s%s -> %d (%d ms)%n",
                    LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss.SSS")), method,
                    path.startsWith("/") ? path.substring(1) : path, query == null ? "" : "?" + query,
                    reply.status, (System.nanoTime() - started) / 1_000_000);
        }
    }

    static JsonObject error(String code) {
        JsonObject o = new JsonObject();
        o.addProperty("error", code);
        return o;
    }

    // -- Request, reply, errors --

    /** An error reply: status plus {"error": message}. */
    static final class HttpError extends RuntimeException {
        final int status;

        HttpError(int status, String error) {
            super(error);
            this.status = status;
        }
    }

    static final class Request {
        final String method;
        final String path;
        final Map<String, String> query;
        final byte[] body;
        private final HttpExchange exchange;
        Matcher match;

        Request(String method, String path, String rawQuery, HttpExchange exchange, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = decodeForm(rawQuery);
            this.exchange = exchange;
            this.body = body;
        }

        String group(int i) {
            return match.group(i);
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** The body as form fields (application/x-www-form-urlencoded). */
        Map<String, String> form() {
            return decodeForm(new String(body, StandardCharsets.UTF_8));
        }

        /** The body as a JSON object, or 400. */
        JsonObject jsonObject() {
            try {
                JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                if (e.isJsonObject()) {
                    return e.getAsJsonObject();
                }
            } catch (JsonParseException e) {
                // falls through to 400
            }
            throw new HttpError(400, "body must be a JSON object");
        }

        private static Map<String, String> decodeForm(String s) {
            Map<String, String> fields = new LinkedHashMap<>();
            if (s == null || s.isEmpty()) {
                return fields;
            }
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                try {
                    fields.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
                } catch (IOException | IllegalArgumentException e) {
                    throw new HttpError(400, "malformed form or query");
                }
            }
            return fields;
        }
    }

    static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply json(int status, JsonElement json) {
            return new Reply(status, "application/json; charset=utf-8",
                    GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
        }

        static Reply json(JsonElement json) {
            return json(200, json);
        }

        static Reply noContent() {
            return new Reply(204, null, new byte[0]);
        }

        Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }
}
