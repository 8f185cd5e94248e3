package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The replacement of the app's backend API. Routes "/api/v1/<path>" by method and path to handlers that
 * the area classes register, answers the ip-api lookup at "/json", hands the push service stand-in a device's
 * pushes at "/push" and stores the objects that the OSS replacement PUTs at any other path.
 */
public class Server {

    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** Thrown by handlers: answered with its status and {"detail": message}. */
    public static class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        public final int status;

        public ApiError(int status, String detail) {
            super(detail);
            this.status = status;
        }
    }

    /** A 400 error with this detail. */
    public static ApiError error(String detail) {
        return new ApiError(400, detail);
    }

    /** One API request: query, JSON body, and the signed-in user for token routes. */
    public static class Req {
        public final String method, path;
        public final Map<String, String> query;
        /** The parsed body: a Map, a List, or null for an empty body. */
        public final Object json;
        public final Store.User user;

        Req(String method, String path, Map<String, String> query, Object json, Store.User user) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.json = json;
            this.user = user;
        }

        /** A body field, or null. */
        public Object field(String k) {
            return json instanceof Map ? ((Map<?, ?>) json).get(k) : null;
        }

        /** A body field as text (numbers as written, without ".0" for whole ones), or null. */
        public String str(String k) {
            Object v = field(k);
            if (v instanceof Double && (Double) v == Math.rint((Double) v)) {
                return String.valueOf(((Double) v).longValue());
            }
            return v == null ? null : v.toString();
        }

        /** A body field that must be present and not empty. */
        public String need(String k) {
            String v = str(k);
            if (v == null || v.trim().isEmpty()) {
                throw error(k + " is required");
            }
            return v.trim();
        }

        public double num(String k) {
            try {
                return Double.parseDouble(need(k));
            } catch (NumberFormatException e) {
                throw error(k + " must be a number");
            }
        }

        /** A query parameter, or null. */
        public String q(String k) {
            return query.get(k);
        }
    }

    private static class Route {
        final boolean auth;
        final Handler handler;

        Route(boolean auth, Handler handler) {
            this.auth = auth;
            this.handler = handler;
        }
    }

    public final Store store = new Store();
    private final Map<String, Route> routes = new HashMap<>();
    private HttpServer http;

    public Server() {
        AccountApi.register(this);
        ContactsApi.register(this);
        ChatApi.register(this);
        ChampionshipApi.register(this);
        EventsApi.register(this);
    }

    /** Registers a handler for METHOD and an API path (the part after /api/v1/, trailing slash ignored). */
    public void route(String method, String path, boolean auth, Handler h) {
        routes.put(method + " " + trim(path), new Route(auth, h));
    }

    private static String trim(String p) {
        while (p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p;
    }

    /** Starts on 127.0.0.1; port 0 picks a free port. */
    public Server start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::exchange);
        http.start();
        return this;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    private void exchange(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getRawPath();
        byte[] in = ex.getRequestBody().readAllBytes();
        int status = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            if (path.startsWith("/api/v1/")) {
                String p = trim(URLDecoder.decode(path.substring(8), StandardCharsets.UTF_8));
                Route r = routes.get(method + " " + p);
                byte[] obj;
                synchronized (store) {
                    obj = store.objects.get("/" + p);
                }
                if (r == null && method.equals("GET") && obj != null) {
                    out = obj;
                    type = contentType(p);
                } else {
                    out = api(ex, method, p, r, new String(in, StandardCharsets.UTF_8))
                            .getBytes(StandardCharsets.UTF_8);
                }
            } else if (path.equals("/json")) {
                String[] pos = System.getProperty("stubserver.position", "31.2304,121.4737").split(",");
                out = Json.write(Json.obj("status", "success",
                        "countryCode", System.getProperty("stubserver.country", "CN"),
                        "lat", Double.valueOf(pos[0].trim()), "lon", Double.valueOf(pos[1].trim()),
                        "query", "127.0.0.1")).getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/push")) {
                out = Json.write(store.takePushes(query(ex.getRequestURI().getRawQuery()).get("registration_id")))
                        .getBytes(StandardCharsets.UTF_8);
            } else {
                out = object(method, path, in);
                type = contentType(path);
            }
        } catch (ApiError e) {
            status = e.status;
            out = Json.write(Json.obj("detail", e.getMessage())).getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = Json.write(Json.obj("detail", String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        }
        System.out.println("stubserver: " + method + " " + path + " -> " + status);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        if (out.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        }
        ex.close();
    }

    private String api(HttpExchange ex, String method, String path, Route r, String body) throws Exception {
        if (r == null) {
            throw new ApiError(404, "Not found.");
        }
        Object json = null;
        if (!body.trim().isEmpty()) {
            try {
                json = Json.parse(body);
            } catch (RuntimeException e) {
                throw error("JSON parse error: " + e.getMessage());
            }
        }
        synchronized (store) {
            Store.User user = null;
            if (r.auth) {
                user = store.userByToken(token(ex));
                if (user == null) {
                    throw new ApiError(401, "Invalid token.");
                }
            }
            return Json.write(r.handler.handle(new Req(method, path, query(ex.getRequestURI().getRawQuery()),
                    json, user)));
        }
    }

    /** The token from "Authorization: Token t", "Bearer t", a bare "t", or X-Auth-Token. */
    private static String token(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        if (h == null) {
            h = ex.getRequestHeaders().getFirst("X-Auth-Token");
        }
        if (h == null) {
            return null;
        }
        h = h.trim();
        int sp = h.indexOf(' ');
        return sp > 0 ? h.substring(sp + 1).trim() : h;
    }

    /** Query parameters; '+' is kept as is, since the app does not encode its values. */
    static Map<String, String> query(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return m;
        }
        for (String kv : raw.split("&")) {
            int eq = kv.indexOf('=');
            String k = eq < 0 ? kv : kv.substring(0, eq);
            String v = eq < 0 ? "" : kv.substring(eq + 1);
            m.put(dec(k), dec(v));
        }
        return m;
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** The object store of the OSS replacement. */
    private byte[] object(String method, String path, byte[] in) {
        synchronized (store) {
            switch (method) {
                case "PUT":
                    // PUT here answers 200 with no ETag header and DELETE answers 200, where OSS
                    // sends an ETag for an upload and 204 for a delete.
                    store.objects.put(path, in);
                    return new byte[0];
                case "DELETE":
                    store.objects.remove(path);
                    return new byte[0];
                case "GET":
                case "HEAD":
                    byte[] b = store.objects.get(path);
                    if (b == null) {
                        // A missing object gives 404 with a JSON detail body here, where OSS
                        // answers with an XML error whose code is NoSuchKey.
                        throw new ApiError(404, "Not found.");
                    }
                    return method.equals("GET") ? b : new byte[0];
                default:
                    throw new ApiError(404, "Not found.");
            }
        }
    }

    private static String contentType(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".png")) {
            return "image/png";
        }
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (p.endsWith(".gif")) {
            return "image/gif";
        }
        if (p.endsWith(".webp")) {
            return "image/webp";
        }
        if (p.endsWith(".json")) {
            return "application/json";
        }
        return p.endsWith(".txt") ? "text/plain" : "application/octet-stream";
    }

    public static void main(String[] args) throws IOException {
        Server s = new Server().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("stubserver listening on " + s.baseUrl());
    }
}
