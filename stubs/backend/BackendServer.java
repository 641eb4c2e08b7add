// Stand-in for the app's backend (the server behind AppConstants.SERVER_URL), on the JDK's HTTP
// server. It answers the paths the app calls with the envelope {success, errorCode, message,
// result}, keeps what it receives in a Store, and serves uploaded files under /v1/tfs/. Paths are
// taken with or without the /AppServer prefix and with or without a trailing .do. The endpoints
// come from the areas listed in Areas.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {
    private static final String PREFIX = "/AppServer";

    private final Store store = new Store();
    private final Router router = new Router();
    private HttpServer server;
    private ExecutorService executor;

    public BackendServer() {
        for (Area area : Areas.all()) {
            area.register(router, store);
        }
    }

    public Store store() {
        return store;
    }

    /** Listens on the loopback interface. */
    public synchronized void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "backend");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::serve);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** Starts the server on the port of AppConstants.SERVER_URL (or of the first argument). */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0])
                : URI.create(com.melravex.bicycle.util.AppConstants.SERVER_URL).getPort();
        new BackendServer().start(port);
        System.out.println("backend listening on http://127.0.0.1:" + port);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply = null;
        String setCookie = null;
        try {
            String[] segments = routedSegments(exchange.getRequestURI().getRawPath());
            String path = "/" + String.join("/", segments);
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            byte[] body = readAll(exchange.getRequestBody());
            boolean multipart = contentType != null && contentType.toLowerCase().startsWith("multipart/");
            store.record(new Store.Received(exchange.getRequestMethod(), path,
                    multipart ? "" : new String(body, StandardCharsets.UTF_8)));

            Map<String, String> params = new HashMap<>();
            Endpoint endpoint = router.find(segments, params);
            if (endpoint != null) {
                Req req = new Req(exchange.getRequestMethod(), path, params, body, contentType,
                        sessionId(exchange.getRequestHeaders().get("Cookie")), store);
                try {
                    reply = endpoint.handle(req);
                } catch (Fail fail) {
                    reply = Reply.fail(fail.code, fail.getMessage());
                }
                setCookie = req.setCookie;
            }
            if (reply == null) {
                reply = Reply.envelope(404, false, Reply.NOT_FOUND, "not found: " + path, null);
            }
        } catch (Exception e) {
            reply = Reply.envelope(500, false, Reply.SERVER_ERROR, String.valueOf(e), null);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        if (setCookie != null) {
            exchange.getResponseHeaders().add("Set-Cookie", setCookie);
        }
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /** The decoded segments of the path without the /AppServer prefix and a trailing .do. */
    static String[] routedSegments(String rawPath) {
        String path = rawPath;
        if (path.equals(PREFIX) || path.startsWith(PREFIX + "/")) {
            path = path.substring(PREFIX.length());
        }
        if (path.endsWith(".do")) {
            path = path.substring(0, path.length() - 3);
        }
        String[] segments = Router.split(path);
        for (int i = 0; i < segments.length; i++) {
            // A "+" in a path is a plus, not a space.
            segments[i] = URLDecoder.decode(segments[i].replace("+", "%2B"), StandardCharsets.UTF_8);
        }
        return segments;
    }

    private static String sessionId(List<String> cookieHeaders) {
        if (cookieHeaders == null) {
            return null;
        }
        for (String header : cookieHeaders) {
            for (String cookie : header.split(";")) {
                String c = cookie.trim();
                if (c.startsWith(Req.SESSION_COOKIE + "=")) {
                    return c.substring(Req.SESSION_COOKIE.length() + 1);
                }
            }
        }
        return null;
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
