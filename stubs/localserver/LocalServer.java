// Stand-in for the app's server and the Cynetor ad server (not served): one small local HTTP
// server on 127.0.0.1 and a free port. AppServerRoutes and AdServerRoutes answer from the
// request; every request is recorded in hits so tracking calls can be seen.
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * Unlike the two remote services it stands in for, this answers both the sign-in paths and the ad
 * paths in-process, under one loopback base url. A path of either service is therefore reachable
 * through the same address as the other.
 */
public class LocalServer {
    /** A route's answer: status, content type and body. */
    public static class Reply {
        public final int status;
        public final String type;
        public final byte[] body;

        public Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Reply json(String json) {
            return new Reply(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** One request as a route sees it: method, path, query and form parameters, raw body. */
    public static class Request {
        public String method;
        public String path;
        public String query;
        public String body;
        public Map<String, String> params = new TreeMap<>();
    }

    public interface Route {
        Reply answer(Request request) throws IOException;
    }

    public final List<String> hits = new CopyOnWriteArrayList<>();
    private final Map<String, Route> routes = new TreeMap<>();
    private HttpServer server;

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** Starts on 127.0.0.1 at a free port with both route sets; returns the base url. */
    public String start() throws IOException {
        AppServerRoutes.register(this);
        AdServerRoutes.register(this);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return baseUrl();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        request.path = exchange.getRequestURI().getPath();
        request.query = exchange.getRequestURI().getRawQuery();
        request.body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        parse(request.query, request.params);
        if (request.method.equals("POST")) {
            parse(request.body, request.params);
        }
        hits.add(request.path + (request.query == null ? "" : "?" + request.query));
        Route route = routes.get(request.path);
        Reply reply = route == null ? new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8))
                : route.answer(request);
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static void parse(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
