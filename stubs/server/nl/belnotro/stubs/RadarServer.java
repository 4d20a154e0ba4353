// Replacement for the radar image hosts, answering from the image files under stubs/data/radar/HOST/PATH:
// - the NWS RIDGE host (radar.weather.gov/ridge/): overlay images as they are, and for a folder an
// Apache directory listing built from the files in it. Radar frames are named AREA_yyyyMMdd_HHmm_TYPE.gif;
// the listing moves all frames of a folder forward by the same whole hours so that the newest is less
// than an hour old, and a frame is asked by that moved name;
// - Environment Canada (weather.gc.ca/data/radar/temp_image/AREA/AREA_PRECIP_RAIN_yyyy_MM_dd_HH_mm.GIF):
// a frame asked for any time; the rivers and roads layers (weather.gc.ca/cacheable/images/radar/layers/) as
// they are;
// - the buienradar still image (api.buienradar.nl/image/1.0/radarmapnl/png/), scaled to the asked
// w and h; the MeteoSwiss still image (www.meteoschweiz.admin.ch/...jpg) as it is.
// The data frames of a folder lie within one hour, so a frame of any hour is answered by the data frame
// of the same minute.
package nl.belnotro.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class RadarServer {

    private static final Pattern NWS_FRAME = Pattern.compile("([A-Z0-9]+)_(\\d{8}_\\d{4})_([A-Z0-9]+)\\.gif");
    private static final Pattern EC_FRAME = Pattern.compile("([A-Z0-9]+)_PRECIP_RAIN_(\\d{4}_\\d{2}_\\d{2}_\\d{2}_\\d{2})\\.GIF");
    private static final DateTimeFormatter NWS_TIME = DateTimeFormatter.ofPattern("yyyyMMdd_HHmm");
    private static final DateTimeFormatter EC_TIME = DateTimeFormatter.ofPattern("yyyy_MM_dd_HH_mm");
    private static final DateTimeFormatter LISTED = DateTimeFormatter.ofPattern("dd-MMM-yyyy HH:mm", Locale.US);

    private final File dir;

    RadarServer(File data) {
        dir = new File(data, "radar");
    }

    static void register(HttpServer server, File data) throws IOException {
        RadarServer radar = new RadarServer(data);
        StubServer.context(server, "/radar.weather.gov/ridge/", radar::nws);
        StubServer.context(server, "/weather.gc.ca/data/radar/temp_image/", radar::environmentCanada);
        StubServer.context(server, "/weather.gc.ca/cacheable/images/radar/layers/", radar::file);
        StubServer.context(server, "/api.buienradar.nl/image/1.0/radarmapnl/png/", radar::buienradar);
        StubServer.context(server, "/www.meteoschweiz.admin.ch/web/de/wetter/aktuelles_wetter/", radar::file);
    }

    private File local(HttpExchange exchange) {
        String path = exchange.getRequestURI().getPath();
        return path.contains("..") ? null : new File(dir, path.substring(1));
    }

    private static String type(File file) {
        String name = file.getName().toLowerCase(Locale.US);
        return name.endsWith(".gif") ? "image/gif" : name.endsWith(".png") ? "image/png" : "image/jpeg";
    }

    private static void send(HttpExchange exchange, File file) throws IOException {
        if (file == null || !file.isFile()) {
            StubServer.send(exchange, 404, "text/plain", new byte[0]);
        } else {
            StubServer.send(exchange, 200, type(file), Files.readAllBytes(file.toPath()));
        }
    }

    private void file(HttpExchange exchange) throws IOException {
        send(exchange, local(exchange));
    }

    /** The data frame of a folder whose minute equals the asked one (the data frames lie within one hour). */
    private static File frame(File folder, Pattern pattern, String minute, int minuteAt) {
        File[] files = folder.listFiles();
        if (files == null) return null;
        for (File f : files) {
            Matcher m = pattern.matcher(f.getName());
            if (m.matches() && m.group(2).substring(minuteAt).equals(minute)) return f;
        }
        return null;
    }

    private void nws(HttpExchange exchange) throws IOException {
        File file = local(exchange);
        if (file != null && file.isDirectory()) {
            listing(exchange, file);
            return;
        }
        Matcher m = file == null ? null : NWS_FRAME.matcher(file.getName());
        if (m != null && !file.exists() && m.matches()) {
            file = frame(file.getParentFile(), NWS_FRAME, m.group(2).substring(11), 11);
        }
        send(exchange, file);
    }

    private void environmentCanada(HttpExchange exchange) throws IOException {
        File file = local(exchange);
        Matcher m = file == null ? null : EC_FRAME.matcher(file.getName());
        if (m != null && !file.exists() && m.matches()) {
            file = frame(file.getParentFile(), EC_FRAME, m.group(2).substring(14), 14);
        }
        send(exchange, file);
    }

    private void buienradar(HttpExchange exchange) throws IOException {
        File file = new File(dir, "api.buienradar.nl/image/1.0/radarmapnl/radarmapnl.png");
        Map<String, String> query = StubServer.query(exchange);
        if (!query.containsKey("w") || !query.containsKey("h")) {
            send(exchange, file);
            return;
        }
        BufferedImage source = ImageIO.read(file);
        BufferedImage scaled = new BufferedImage(Integer.parseInt(query.get("w")), Integer.parseInt(query.get("h")),
                BufferedImage.TYPE_INT_RGB);
        scaled.createGraphics().drawImage(source.getScaledInstance(scaled.getWidth(), scaled.getHeight(),
                Image.SCALE_FAST), 0, 0, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(scaled, "png", out);
        StubServer.send(exchange, 200, "image/png", out.toByteArray());
    }

    /** Whole hours that bring the newest frame of a folder to within the last hour. */
    private static long shiftHours(File[] files, LocalDateTime now) {
        List<LocalDateTime> times = new ArrayList<>();
        for (File f : files) {
            Matcher m = NWS_FRAME.matcher(f.getName());
            if (m.matches()) times.add(LocalDateTime.parse(m.group(2), NWS_TIME));
        }
        return StubServer.shiftHours(times, now);
    }

    /** An Apache directory listing (name order) of the folder, frames moved to the last hour. */
    private void listing(HttpExchange exchange, File folder) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/radar.weather.gov".length());
        if (!path.endsWith("/")) path += "/";
        File[] files = folder.listFiles();
        LocalDateTime now = LocalDateTime.now(ZoneOffset.UTC);
        long hours = shiftHours(files, now);
        String[] names = new String[files.length];
        LocalDateTime[] times = new LocalDateTime[files.length];
        for (int i = 0; i < files.length; i++) {
            Matcher m = NWS_FRAME.matcher(files[i].getName());
            if (m.matches()) {
                times[i] = LocalDateTime.parse(m.group(2), NWS_TIME).plusHours(hours);
                names[i] = m.group(1) + "_" + times[i].format(NWS_TIME) + "_" + m.group(3) + ".gif";
            } else {
                times[i] = LocalDateTime.ofEpochSecond(files[i].lastModified() / 1000, 0, ZoneOffset.UTC);
                names[i] = files[i].getName() + (files[i].isDirectory() ? "/" : "");
            }
        }
        Integer[] order = new Integer[files.length];
        for (int i = 0; i < order.length; i++) order[i] = i;
        Arrays.sort(order, (a, b) -> names[a].compareTo(names[b]));

        String parent = path.substring(0, path.lastIndexOf('/', path.length() - 2) + 1);
        StringBuilder html = new StringBuilder();
        html.append("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 3.2 Final//EN\">\n<html>\n <head>\n  <title>Index of ")
                .append(path, 0, path.length() - 1).append("</title>\n </head>\n <body>\n<h1>Index of ")
                .append(path, 0, path.length() - 1).append("</h1>\n")
                .append("<table><tr><th><img src=\"/icons/blank.gif\" alt=\"[ICO]\"></th><th><a href=\"?C=N;O=D\">Name</a></th>")
                .append("<th><a href=\"?C=M;O=A\">Last modified</a></th><th><a href=\"?C=S;O=A\">Size</a></th>")
                .append("<th><a href=\"?C=D;O=A\">Description</a></th></tr><tr><th colspan=\"5\"><hr></th></tr>\n")
                .append("<tr><td valign=\"top\"><img src=\"/icons/back.gif\" alt=\"[DIR]\"></td><td><a href=\"")
                .append(parent).append("\">Parent Directory</a></td><td>&nbsp;</td><td align=\"right\">  - </td><td>&nbsp;</td></tr>\n");
        for (int i : order) {
            boolean folderRow = files[i].isDirectory();
            String icon = folderRow ? "/icons/folder.gif\" alt=\"[DIR]" : "/icons/image2.gif\" alt=\"[IMG]";
            String size = folderRow ? "-" : String.format(Locale.US, "%.1fK", files[i].length() / 1024.0);
            html.append("<tr><td valign=\"top\"><img src=\"").append(icon).append("\"></td><td><a href=\"")
                    .append(names[i]).append("\">").append(names[i]).append("</a></td><td align=\"right\">")
                    .append(times[i].format(LISTED)).append("  </td><td align=\"right\">").append(size)
                    .append("</td><td>&nbsp;</td></tr>\n");
        }
        html.append("<tr><th colspan=\"5\"><hr></th></tr>\n</table>\n</body></html>\n");
        StubServer.send(exchange, 200, "text/html;charset=ISO-8859-1", html.toString().getBytes(StandardCharsets.ISO_8859_1));
    }
}
