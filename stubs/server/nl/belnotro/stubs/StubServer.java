// Replacement for the outside servers the app asks (they can't be reached here): one plain JDK HTTP
// server on 127.0.0.1. Each outside host is a path prefix, e.g. https://aviationweather.gov/api/data/metar
// is served at http://127.0.0.1:PORT/aviationweather.gov/api/data/metar. It answers from the data files
// under stubs/data.
// Settings (system properties): stubs.port (0 = any free port), stubs.data (data folder).
package nl.belnotro.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class StubServer {

    private static final String PORT_PROPERTY = "stubs.port.running";

    /** Starts the server once per JVM and returns its port. */
    public static synchronized int start() throws IOException {
        String running = System.getProperty(PORT_PROPERTY);
        if (running != null) return Integer.parseInt(running);
        HttpServer server = HttpServer.create(
                new InetSocketAddress("127.0.0.1", Integer.getInteger("stubs.port", 0)), 0);
        File data = new File(System.getProperty("stubs.data", "stubs/data"));
        WeatherServer.register(server, data);
        NotamServer.register(server, data);
        RadarServer.register(server, data);
        WebcamServer.register(server, data);
        ProductsServer.register(server, data);
        DropboxServer.register(server, data);
        server.start();
        int port = server.getAddress().getPort();
        System.setProperty(PORT_PROPERTY, String.valueOf(port));
        return port;
    }

    public static void main(String[] args) throws IOException {
        System.out.println("stub server on port " + start());
    }

    static void context(HttpServer server, String path, HttpHandler handler) {
        server.createContext(path, exchange -> {
            try {
                handler.handle(exchange);
            } catch (RuntimeException e) {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    static Map<String, String> query(HttpExchange exchange) {
        return form(exchange.getRequestURI().getRawQuery());
    }

    /** The fields of a query string or a form body (name=value&...), decoded. */
    static Map<String, String> form(String q) {
        Map<String, String> result = new LinkedHashMap<>();
        if (q == null) return result;
        for (String pair : q.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            result.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return result;
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static void sendText(HttpExchange exchange, String text) throws IOException {
        send(exchange, 200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    /** Whole hours that bring the newest of the times to within the last hour before now; 0 if there is none. */
    static long shiftHours(Collection<LocalDateTime> times, LocalDateTime now) {
        LocalDateTime newest = null;
        for (LocalDateTime t : times) {
            if (t != null && (newest == null || t.isAfter(newest))) newest = t;
        }
        return newest == null ? 0 : ChronoUnit.HOURS.between(newest, now);
    }

    /** A JSON string; everything outside ASCII is escaped (the app reads some answers byte by byte). */
    static String quote(String s) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') out.append('\\').append(c);
            else if (c < 0x20 || c > 0x7e) out.append(String.format("\\u%04x", (int) c));
            else out.append(c);
        }
        return out.append('"').toString();
    }
}
