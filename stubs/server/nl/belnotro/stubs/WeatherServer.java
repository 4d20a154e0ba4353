// Replacement for the two weather sources: the aviation weather API (/api/data/metar, /api/data/taf) and
// REDEMET (/api/consulta_automatica/index.php). Reports come from stubs/data/weather/*.txt (one report
// per paragraph; TAF continuation lines indented). The reports are moved forward in time by whole hours,
// all by the same amount, so that the newest METAR in the files is less than an hour old.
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
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the four report files once, when the server is registered. On each request, it computes a
 * single hour shift from the METARs of both sources and rewrites every day-hour group of each
 * matching report by that shift. aviationWeather joins the rewritten reports station by station,
 * newest first. redemet instead keeps only those whose shifted issue time falls within the asked
 * hours and lists them oldest first.
 */
public class WeatherServer {

    private static final Pattern ISSUE = Pattern.compile("\\b(\\d{2})(\\d{2})(\\d{2})Z\\b");
    private static final Pattern PERIOD = Pattern.compile("\\b(\\d{2})(\\d{2})/(\\d{2})(\\d{2})\\b");
    private static final Pattern FROM = Pattern.compile("\\bFM(\\d{2})(\\d{2})(\\d{2})\\b");
    private static final Pattern TEMPERATURE_AT = Pattern.compile("/(\\d{2})(\\d{2})Z\\b");
    private static final DateTimeFormatter REDEMET_HOUR = DateTimeFormatter.ofPattern("yyyyMMddHH");

    private final List<String> awcMetars;
    private final List<String> awcTafs;
    private final List<String> redemetMetars;
    private final List<String> redemetTafs;

    WeatherServer(File data) throws IOException {
        File dir = new File(data, "weather");
        awcMetars = reports(new File(dir, "awc-metar.txt"));
        awcTafs = reports(new File(dir, "awc-taf.txt"));
        redemetMetars = reports(new File(dir, "redemet-metar.txt"));
        redemetTafs = reports(new File(dir, "redemet-taf.txt"));
    }

    static void register(HttpServer server, File data) throws IOException {
        WeatherServer weather = new WeatherServer(data);
        StubServer.context(server, "/aviationweather.gov/api/data/", weather::aviationWeather);
        StubServer.context(server, "/www.redemet.aer.mil.br/api/consulta_automatica/index.php", weather::redemet);
    }

    /** Reports of a file: paragraphs, or single lines where a line starts a new report. */
    private static List<String> reports(File file) throws IOException {
        List<String> result = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (line.startsWith("#")) continue;
            boolean continuation = line.startsWith(" ");
            if (!continuation && current.length() > 0) {
                result.add(current.toString());
                current.setLength(0);
            }
            if (line.trim().isEmpty()) continue;
            if (current.length() > 0) current.append('\n');
            current.append(line);
        }
        if (current.length() > 0) result.add(current.toString());
        return result;
    }

    private static String station(String report) {
        String[] words = report.trim().split("\\s+");
        return words[0].equals("TAF") || words[0].equals("METAR") || words[0].equals("SPECI") ? words[1] : words[0];
    }

    /** The issue time of a report, in the month that puts it at or before now. */
    private static LocalDateTime issued(String report, LocalDateTime now) {
        Matcher m = ISSUE.matcher(report);
        if (!m.find()) return null;
        return at(now, Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
    }

    private static LocalDateTime at(LocalDateTime now, int day, int hour, int minute) {
        LocalDateTime t = now.withDayOfMonth(1).withHour(0).withMinute(0).withSecond(0).withNano(0)
                .plusDays(day - 1).plusHours(hour).plusMinutes(minute);
        return t.isAfter(now) ? t.minusMonths(1) : t;
    }

    /** Whole hours that bring the newest METAR of all sources to within the last hour. */
    private long shiftHours(LocalDateTime now) {
        List<LocalDateTime> times = new ArrayList<>();
        List<String> all = new ArrayList<>(awcMetars);
        all.addAll(redemetMetars);
        for (String report : all) times.add(issued(report, now));
        return StubServer.shiftHours(times, now);
    }

    private static String shift(String report, long hours, LocalDateTime now) {
        LocalDateTime issue = issued(report, now);
        LocalDateTime ref = issue == null ? now : issue;
        report = replace(ISSUE, report, m -> format(at(now, i(m, 1), i(m, 2), i(m, 3)).plusHours(hours), "ddHHmm") + "Z");
        report = replace(FROM, report, m -> "FM" + format(near(ref, i(m, 1), i(m, 2), i(m, 3)).plusHours(hours), "ddHHmm"));
        report = replace(PERIOD, report, m -> format(near(ref, i(m, 1), i(m, 2), 0).plusHours(hours), "ddHH") + "/"
                + format(near(ref, i(m, 3), 0, 0).plusHours(i(m, 4) + hours), "ddHH"));
        return replace(TEMPERATURE_AT, report, m -> "/" + format(near(ref, i(m, 1), i(m, 2), 0).plusHours(hours), "ddHH") + "Z");
    }

    /** A day and time of a forecast group, in the month that puts it nearest to the report's issue time. */
    private static LocalDateTime near(LocalDateTime ref, int day, int hour, int minute) {
        LocalDateTime best = null;
        for (int month = -1; month <= 1; month++) {
            LocalDateTime t = ref.withDayOfMonth(1).withHour(0).withMinute(0).withSecond(0).withNano(0)
                    .plusMonths(month).plusDays(day - 1).plusHours(hour).plusMinutes(minute);
            if (best == null || Math.abs(ChronoUnit.MINUTES.between(ref, t)) < Math.abs(ChronoUnit.MINUTES.between(ref, best))) best = t;
        }
        return best;
    }

    private interface Rewrite {
        String apply(Matcher m);
    }

    private static String replace(Pattern p, String s, Rewrite rewrite) {
        Matcher m = p.matcher(s);
        StringBuilder out = new StringBuilder();
        while (m.find()) m.appendReplacement(out, Matcher.quoteReplacement(rewrite.apply(m)));
        m.appendTail(out);
        return out.toString();
    }

    private static int i(Matcher m, int group) {
        return Integer.parseInt(m.group(group));
    }

    private static String format(LocalDateTime t, String pattern) {
        return t.format(DateTimeFormatter.ofPattern(pattern));
    }

    private static Set<String> ids(String list) {
        Set<String> ids = new LinkedHashSet<>();
        if (list == null) return ids;
        for (String id : list.split(",")) {
            if (!id.trim().isEmpty()) ids.add(id.trim().toUpperCase());
        }
        return ids;
    }

    /** The reports of the asked stations, moved forward by the given hours, newest first within each station. */
    private List<String> select(List<String> reports, Set<String> ids, long hours, LocalDateTime now) {
        List<String> result = new ArrayList<>();
        for (String id : ids) {
            List<String> own = new ArrayList<>();
            for (String report : reports) {
                if (station(report).equals(id)) own.add(shift(report, hours, now));
            }
            own.sort(Comparator.comparing((String r) -> issued(r, now), Comparator.nullsLast(Comparator.naturalOrder())).reversed());
            result.addAll(own);
        }
        return result;
    }

    private void aviationWeather(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        boolean metar = path.endsWith("/metar");
        if (!metar && !path.endsWith("/taf")) {
            StubServer.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        Map<String, String> query = StubServer.query(exchange);
        LocalDateTime now = LocalDateTime.now(ZoneOffset.UTC);
        // Only the ids field of the query is read. Other fields the aviation weather API accepts,
        // such as format, change nothing here, so the answer is always raw report text.
        List<String> found = select(metar ? awcMetars : awcTafs, ids(query.get("ids")), shiftHours(now), now);
        StubServer.sendText(exchange, found.isEmpty() ? "" : String.join("\n", found) + "\n");
    }

    private void redemet(HttpExchange exchange) throws IOException {
        Map<String, String> query = StubServer.query(exchange);
        boolean metar = "metar".equalsIgnoreCase(query.get("msg"));
        LocalDateTime now = LocalDateTime.now(ZoneOffset.UTC);
        LocalDateTime from = LocalDateTime.parse(query.get("data_ini") + "00", DateTimeFormatter.ofPattern("yyyyMMddHHmm"));
        LocalDateTime until = LocalDateTime.parse(query.get("data_fim") + "59", DateTimeFormatter.ofPattern("yyyyMMddHHmm"));
        long hours = shiftHours(now);
        StringBuilder body = new StringBuilder();
        for (String id : ids(query.get("local"))) {
            List<String> own = select(metar ? redemetMetars : redemetTafs, new LinkedHashSet<>(Arrays.asList(id)), hours, now);
            List<String> inWindow = new ArrayList<>();
            for (String report : own) {
                LocalDateTime t = issued(report, now);
                if (t != null && !t.isBefore(from) && !t.isAfter(until)) {
                    inWindow.add(0, t.format(REDEMET_HOUR) + " - " + report.replaceAll("\\s+", " ").trim() + "=");
                }
            }
            if (inWindow.isEmpty()) {
                body.append("Mensagem '").append(id).append("' não localizada na base de dados da REDEMET\n");
            }
            for (String line : inWindow) body.append(line).append('\n');
        }
        StubServer.sendText(exchange, body.toString());
    }
}
