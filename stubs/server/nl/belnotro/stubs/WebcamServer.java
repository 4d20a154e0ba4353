// Replacement for the webcam servers: the nearby list of the webcam API on webcamstravel.p.rapidapi.com
// (/webcams/list/nearby=LAT,LNG,RADIUS, radius in km, answered as {"result":{"webcams":[{"id","title",
// "location":{...},"image":{"current":{...},"update"}}]}}), the older REST list on api.webcams.travel
// (/rest?method=wct.webcams.list_nearby&lat=&lng=&radius=, answered with the same list in flat items),
// and the image host images.webcams.travel, which serves thumbnail/ID.jpg and webcam/ID.jpg from
// stubs/data/webcams/images. Both lists hold the webcams of stubs/data/webcams/webcams.txt that lie within
// the radius of the asked point, nearest first. The image times are moved forward by whole hours, all by
// the same amount, so that the newest image is less than an hour old.
package nl.belnotro.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses the webcam list once, at registration. Each list request copies the webcams into fresh
 * objects that carry their distance from the asked point, so the stored list is left unchanged. It
 * then keeps those within the radius, sorts them and shifts every update time by one offset
 * computed from all webcams. Both answers are built as JSON by hand with StubServer.quote.
 */
public class WebcamServer {

    private static final String IMAGE_HOST = "http://images.webcams.travel/";
    private static final Pattern NEARBY = Pattern.compile("/nearby=(-?[\\d.]+),(-?[\\d.]+),([\\d.]+)");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final int LIMIT = 10;

    private static class Webcam {
        String id, title, city;
        double latitude, longitude;
        LocalDateTime updated;
        double distance;
    }

    private final List<Webcam> webcams = new ArrayList<>();
    private final File images;

    WebcamServer(File data) throws IOException {
        File dir = new File(data, "webcams");
        images = new File(dir, "images");
        for (String line : Files.readAllLines(new File(dir, "webcams.txt").toPath(), StandardCharsets.UTF_8)) {
            if (line.startsWith("#") || line.trim().isEmpty()) continue;
            String[] f = line.split("\\|");
            Webcam cam = new Webcam();
            cam.id = f[0].trim();
            cam.title = f[1].trim();
            cam.city = f[2].trim();
            cam.latitude = Double.parseDouble(f[3].trim());
            cam.longitude = Double.parseDouble(f[4].trim());
            cam.updated = LocalDateTime.parse(f[5].trim(), TIME);
            webcams.add(cam);
        }
    }

    static void register(HttpServer server, File data) throws IOException {
        WebcamServer webcam = new WebcamServer(data);
        // No request header is checked here, so a call without the RapidAPI key header still gets
        // a list, whereas the RapidAPI gateway rejects such calls.
        StubServer.context(server, "/webcamstravel.p.rapidapi.com/webcams/list/", webcam::nearby);
        StubServer.context(server, "/api.webcams.travel/rest", webcam::rest);
        StubServer.context(server, "/images.webcams.travel/", webcam::image);
    }

    /** Great-circle distance in km. */
    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371.0 * Math.asin(Math.sqrt(a));
    }

    /** The webcams within radius km of the point, nearest first, at most LIMIT. */
    private List<Webcam> near(double latitude, double longitude, double radius) {
        List<Webcam> found = new ArrayList<>();
        for (Webcam cam : webcams) {
            Webcam c = new Webcam();
            c.id = cam.id;
            c.title = cam.title;
            c.city = cam.city;
            c.latitude = cam.latitude;
            c.longitude = cam.longitude;
            c.updated = cam.updated;
            c.distance = distance(latitude, longitude, cam.latitude, cam.longitude);
            if (c.distance <= radius) found.add(c);
        }
        found.sort(Comparator.comparingDouble(c -> c.distance));
        return found.size() > LIMIT ? found.subList(0, LIMIT) : found;
    }

    /** Whole hours that move the images forward so that the newest of all is less than an hour old. */
    private long shiftHours() {
        List<LocalDateTime> times = new ArrayList<>();
        for (Webcam c : webcams) times.add(c.updated);
        return StubServer.shiftHours(times, LocalDateTime.now(ZoneOffset.UTC));
    }

    /** Unix seconds of a webcam's image, moved forward by the given hours. */
    private static long update(Webcam cam, long hours) {
        return cam.updated.plusHours(hours).toEpochSecond(ZoneOffset.UTC);
    }

    private static String number(double d) {
        return String.format(Locale.ROOT, "%.4f", d);
    }

    private static void sendJson(HttpExchange exchange, String json) throws IOException {
        StubServer.send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private void nearby(HttpExchange exchange) throws IOException {
        Matcher m = NEARBY.matcher(exchange.getRequestURI().getPath());
        if (!m.find()) {
            StubServer.send(exchange, 400, "text/plain", "nearby=lat,lng,radius expected".getBytes(StandardCharsets.UTF_8));
            return;
        }
        List<Webcam> found = near(Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2)), Double.parseDouble(m.group(3)));
        long hours = shiftHours();
        List<String> items = new ArrayList<>();
        for (Webcam cam : found) {
            items.add("{\"id\":" + StubServer.quote(cam.id) + ",\"status\":\"active\",\"title\":" + StubServer.quote(cam.title)
                    + ",\"image\":{\"current\":{\"thumbnail\":" + StubServer.quote(IMAGE_HOST + "thumbnail/" + cam.id + ".jpg")
                    + ",\"preview\":" + StubServer.quote(IMAGE_HOST + "webcam/" + cam.id + ".jpg") + "},\"update\":" + update(cam, hours) + "}"
                    + ",\"location\":{\"city\":" + StubServer.quote(cam.city) + ",\"latitude\":" + number(cam.latitude)
                    + ",\"longitude\":" + number(cam.longitude) + "}}");
        }
        sendJson(exchange, "{\"status\":\"OK\",\"result\":{\"offset\":0,\"limit\":" + LIMIT + ",\"total\":" + found.size()
                + ",\"webcams\":[" + String.join(",", items) + "]}}");
    }

    private void rest(HttpExchange exchange) throws IOException {
        Map<String, String> query = StubServer.query(exchange);
        if (!"wct.webcams.list_nearby".equals(query.get("method")) || query.get("lat") == null || query.get("lng") == null) {
            StubServer.send(exchange, 400, "text/plain", "method wct.webcams.list_nearby with lat and lng expected".getBytes(StandardCharsets.UTF_8));
            return;
        }
        double radius = query.get("radius") == null ? 30 : Double.parseDouble(query.get("radius"));
        List<Webcam> found = near(Double.parseDouble(query.get("lat")), Double.parseDouble(query.get("lng")), radius);
        long hours = shiftHours();
        List<String> items = new ArrayList<>();
        for (Webcam cam : found) {
            items.add("{\"id\":" + StubServer.quote(cam.id) + ",\"title\":" + StubServer.quote(cam.title) + ",\"city\":" + StubServer.quote(cam.city)
                    + ",\"latitude\":" + number(cam.latitude) + ",\"longitude\":" + number(cam.longitude)
                    + ",\"thumbnail\":" + StubServer.quote(IMAGE_HOST + "thumbnail/" + cam.id + ".jpg")
                    + ",\"update\":" + update(cam, hours) + "}");
        }
        sendJson(exchange, "{\"status\":\"OK\",\"result\":{\"count\":" + found.size() + ",\"webcams\":["
                + String.join(",", items) + "]}}");
    }

    private void image(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/images.webcams.travel/".length());
        File file = new File(images, name);
        if (name.contains("..") || !file.isFile()) {
            StubServer.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        StubServer.send(exchange, 200, "image/jpeg", Files.readAllBytes(file.toPath()));
    }
}
