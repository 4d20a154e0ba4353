// Replacement for the FAA NOTAM query (www.notams.faa.gov/dinsQueryWeb/queryRetrievalMapAction.do): a form
// POST with reportType=Raw|Report, retrieveLocId=CODE[ CODE...] and actionType=notamRetrievalByICAOs. It
// answers the HTML result page: a notamRetrievalResponseForm holding each NOTAM of the asked locations as
// <span> <PRE>...</PRE></span>, followed by an &nbsp; trailer. Raw gives the NOTAM as
// issued (Q) A) B) C) E) ... lines, or the US domestic line); Report gives one line
// "ID - TEXT. dd MMM HH:mm yyyy UNTIL dd MMM HH:mm yyyy|PERM[ ESTIMATED]. CREATED: dd MMM HH:mm yyyy".
// The NOTAMs come from stubs/data/notams/CODE.txt; all are moved forward by the same whole days so that the
// newest was created yesterday (UTC). With the system property stubs.notams.down=true the query answers
// 503, as when the FAA server is down.
package nl.belnotro.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NotamServer {

    private static final Pattern TIME = Pattern.compile("(?<!\\d)(\\d{2})(\\d{2})(\\d{2})(\\d{2})(\\d{2})(?!\\d)");
    private static final Pattern CREATED = Pattern.compile("CREATED: (\\d{2} \\w{3} \\d{4} \\d{2}:\\d{2}:\\d{2})");
    private static final DateTimeFormatter CREATED_FORMAT = DateTimeFormatter.ofPattern("dd MMM yyyy HH:mm:ss", Locale.US);
    private static final DateTimeFormatter REPORT_FORMAT = DateTimeFormatter.ofPattern("dd MMM HH:mm yyyy", Locale.US);
    private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("yyMMddHHmm");

    private final Map<String, List<String>> notams = new LinkedHashMap<>();

    NotamServer(File data) throws IOException {
        File[] files = new File(data, "notams").listFiles((dir, name) -> name.endsWith(".txt"));
        if (files == null) return;
        for (File file : files) {
            List<String> own = new ArrayList<>();
            StringBuilder current = new StringBuilder();
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                if (line.startsWith("#")) continue;
                if (line.trim().isEmpty()) {
                    if (current.length() > 0) own.add(current.toString());
                    current.setLength(0);
                    continue;
                }
                if (current.length() > 0) current.append('\n');
                current.append(line.trim());
            }
            if (current.length() > 0) own.add(current.toString());
            notams.put(file.getName().replace(".txt", "").toUpperCase(), own);
        }
    }

    static void register(HttpServer server, File data) throws IOException {
        NotamServer notamServer = new NotamServer(data);
        StubServer.context(server, "/www.notams.faa.gov/dinsQueryWeb/queryRetrievalMapAction.do", notamServer::query);
    }

    /** Whole days that move the newest CREATED time of all NOTAMs to yesterday. */
    private long shiftDays() {
        LocalDate newest = null;
        for (List<String> own : notams.values()) {
            for (String notam : own) {
                Matcher m = CREATED.matcher(notam);
                if (m.find()) {
                    LocalDate d = LocalDateTime.parse(m.group(1), CREATED_FORMAT).toLocalDate();
                    if (newest == null || d.isAfter(newest)) newest = d;
                }
            }
        }
        return newest == null ? 0 : ChronoUnit.DAYS.between(newest, LocalDate.now(ZoneOffset.UTC).minusDays(1));
    }

    /** The NOTAM with every yyMMddHHmm time and the CREATED time moved forward by the given days. */
    private static String shift(String notam, long days) {
        Matcher m = TIME.matcher(notam);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            m.appendReplacement(out, LocalDateTime.parse(m.group(), TIME_FORMAT).plusDays(days).format(TIME_FORMAT));
        }
        m.appendTail(out);
        m = CREATED.matcher(out.toString());
        out = new StringBuilder();
        while (m.find()) {
            m.appendReplacement(out, "CREATED: " + LocalDateTime.parse(m.group(1), CREATED_FORMAT).plusDays(days).format(CREATED_FORMAT));
        }
        m.appendTail(out);
        // The number carries the year (ICAO "A0217/24") or the month (US "!JFK 01/123") of issue.
        LocalDateTime created = LocalDateTime.parse(field(out.toString(), "CREATED: (.*?)(?=\\n|$)"), CREATED_FORMAT);
        return out.toString().replaceFirst("^([A-Z]\\d{4}/)\\d{2}", "$1" + created.format(DateTimeFormatter.ofPattern("yy")))
                .replaceFirst("^(![A-Z]{3} )\\d{2}/", "$1" + created.format(DateTimeFormatter.ofPattern("MM")) + "/");
    }

    private static String field(String notam, String regex) {
        Matcher m = Pattern.compile(regex, Pattern.DOTALL).matcher(notam);
        return m.find() ? m.group(1).replaceAll("\\s+", " ").trim() : null;
    }

    private static String reportTime(String yyMMddHHmm) {
        return LocalDateTime.parse(yyMMddHHmm, TIME_FORMAT).format(REPORT_FORMAT).toUpperCase(Locale.US);
    }

    /** The one-line report form of a NOTAM in raw form. */
    static String report(String notam) {
        String id;
        String text;
        String from;
        String until;
        if (notam.startsWith("!")) {
            // US domestic: "!JFK 01/123 JFK TEXT WEF yyMMddHHmm-yyMMddHHmm"
            String line = notam.split("\n")[0];
            String[] words = line.split(" ", 4);
            id = words[1];
            text = words[3].replaceAll(" WEF (\\d{10})-(\\d{10})$", "");
            from = reportTime(field(line, "WEF (\\d{10})-"));
            until = reportTime(field(line, "WEF \\d{10}-(\\d{10})"));
        } else {
            id = notam.split("\\s")[0];
            text = field(notam, "E\\) (.*?)(?=\\n[FG]\\) |\\nCREATED:|$)");
            String f = field(notam, "F\\) (.*?)(?= G\\) |\\n)");
            String g = field(notam, "G\\) (.*?)(?=\\n|$)");
            if (f != null) text = text.replaceAll("\\.$", "") + ", " + f;
            if (g != null) text = text.replaceAll("\\.$", "") + ", " + g;
            from = reportTime(field(notam, "B\\) (\\d{10})"));
            String c = field(notam, "C\\) (\\d{10}|PERM)");
            until = c.equals("PERM") ? "PERM" : reportTime(c);
            if (notam.matches("(?s).*C\\) \\d{10} EST.*")) until += " ESTIMATED";
        }
        String created = LocalDateTime.parse(field(notam, "CREATED: (.*?)(?=\\n|$)"), CREATED_FORMAT)
                .format(REPORT_FORMAT).toUpperCase(Locale.US);
        return id + " - " + text.replaceAll("\\.$", "") + ". " + from + " UNTIL " + until + ". CREATED: " + created;
    }

    private void query(HttpExchange exchange) throws IOException {
        if (Boolean.getBoolean("stubs.notams.down")) {
            StubServer.send(exchange, 503, "text/plain", "Service Unavailable".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (!"POST".equals(exchange.getRequestMethod())) {
            StubServer.send(exchange, 405, "text/plain", new byte[0]);
            return;
        }
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Map<String, String> form = StubServer.form(body);
        if (!"notamRetrievalByICAOs".equals(form.get("actionType")) || form.get("retrieveLocId") == null) {
            StubServer.send(exchange, 400, "text/plain", new byte[0]);
            return;
        }
        boolean report = "Report".equals(form.get("reportType"));
        long days = shiftDays();
        List<String> locations = new ArrayList<>();
        List<String> found = new ArrayList<>();
        for (String code : form.get("retrieveLocId").trim().toUpperCase().split("[\\s,]+")) {
            if (code.isEmpty()) continue;
            locations.add(code);
            for (String notam : notams.getOrDefault(code, new ArrayList<>())) {
                String shifted = shift(notam, days);
                found.add(report ? report(shifted) : shifted);
            }
        }
        StringBuilder page = new StringBuilder();
        page.append("<html>\n<head><title>NOTAM Retrieval</title></head>\n<body>\n")
                .append("<form name=\"notamRetrievalResponseForm\" method=\"post\" action=\"/dinsQueryWeb/queryRetrievalMapAction.do\">\n")
                .append("<table width=\"100%\">\n")
                .append("<tr><td>Locations: ").append(String.join(" ", locations)).append("</td></tr>\n")
                .append("<tr><td>Number of NOTAMs: ").append(found.size()).append("</td></tr>\n");
        for (String notam : found) {
            page.append("<tr><td><span> <PRE>").append(notam).append("</PRE></span></td></tr>\n");
        }
        page.append("</table>\n</form>\n<table><tr><td>&nbsp;</td></tr></table>\n</body>\n</html>\n");
        StubServer.send(exchange, 200, "text/html; charset=utf-8", page.toString().getBytes(StandardCharsets.UTF_8));
    }
}
