package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's own API server, which can't be had here: an in-memory server on
 * 127.0.0.1 (free port) that answers the way the app's request classes read. Every call is a
 * POST (form fields or multipart) or one of a few GETs; the answer is always HTTP 200 with the
 * envelope {ret_code, msg, data, session_id}. ret_code 20000000 is success, codes starting with 5
 * are errors. Uploaded files are kept and served under /files/. Started by the tests and the start
 * command; {@link #start()} points the app at it through the system property "ta.api.host".
 */
public final class ApiServer {

    public static final int OK = 20000000;

    /** A handler answers one path: it returns the envelope's data (or null) or throws ApiError. */
    public interface Handler {
        Object handle(Call call) throws ApiError;
    }

    private static ApiServer instance;

    private final HttpServer http;
    private final Map<String, Handler> routes = new HashMap<String, Handler>();
    public final Store store = new Store();
    public final String host;

    private ApiServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
        host = "http://127.0.0.1:" + http.getAddress().getPort();
        store.fileUrlPrefix = host + "/files/";
        Areas.registerAll(this);
    }

    /** Starts the server once per JVM (or returns it) and points the app at it. */
    public static synchronized ApiServer start() throws IOException {
        if (instance == null) {
            instance = new ApiServer();
        }
        System.setProperty("ta.api.host", instance.host);
        return instance;
    }

    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                byte[] file = store.file(path.substring("/files/".length()));
                send(ex, file == null ? 404 : 200, file == null ? new byte[0] : file, "application/octet-stream");
                return;
            }
            Call call = new Call(this, path);
            parseQuery(ex.getRequestURI().getRawQuery(), call.params);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                Multipart.parse(body, type, call);
            } else if (body.length > 0) {
                parseQuery(new String(body, StandardCharsets.UTF_8), call.params);
            }
            Handler handler = routes.get(path);
            JSONObject out = new JSONObject();
            if (handler == null) {
                out.put("ret_code", 50000002); // function not found
            } else {
                try {
                    Object data = handler.handle(call);
                    if (call.raw) {
                        send(ex, 200, String.valueOf(data).getBytes(StandardCharsets.UTF_8), "application/json");
                        return;
                    }
                    out.put("ret_code", OK);
                    if (data != null) {
                        out.put("data", data);
                    }
                } catch (ApiError e) {
                    out.put("ret_code", e.code);
                    out.put("msg", e.getMessage());
                }
            }
            if (call.newSessionId != null) {
                out.put("session_id", call.newSessionId);
            }
            send(ex, 200, out.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    private static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
        ex.close();
    }

    static void parseQuery(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
