// Replacement for the Dropbox API v2 (api.dropboxapi.com, content.dropboxapi.com) as the Dropbox SDK
// calls it: users/get_current_account, files/list_folder, files/move_v2, files/upload, files/download
// (the file in the body, its metadata in the Dropbox-API-Result header) and auth/token/revoke.
// Every call needs "Authorization: Bearer TOKEN": any token is taken until it is revoked (the sign-in
// itself is not replaced; the host gives the app a token). The account is stubs/data/dropbox/account.txt,
// the stored files are stubs/data/dropbox/files/. Each token gets its own copy of the stored files in a
// temp folder (a fresh account per sign-in), so uploads and moves never touch the repo.
package nl.belnotro.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.FileTime;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Keeps per-token state across requests: handle is synchronized, so the plain HashMap and HashSet
 * below are used by one exchange at a time.
 */
public class DropboxServer {

    /**
     * Formats instants in UTC to the second; for example, epoch millis 0 gives
     * "1970-01-01T00:00:00Z".
     */
    private static final DateTimeFormatter TIME =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);
    /**
     * Matches "key":"value" pairs whose value is a JSON string with backslash escapes. Numbers,
     * booleans and objects are never matched, so {"path":"/a","recursive":false} yields only
     * path=/a.
     */
    private static final Pattern STRING_FIELD = Pattern.compile("\"([^\"]+)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    /**
     * JSON body for get_current_account: account.txt with its #-lines dropped, joined by newlines
     * and trimmed.
     */
    private final String account;
    private final Path stored;
    private final Path temp;
    /**
     * Maps each accepted token to its own copied folder; entries are never removed, not even on
     * revoke.
     */
    private final Map<String, Path> roots = new HashMap<>();
    private final Set<String> revoked = new HashSet<>();

    /**
     * Reads account.txt eagerly, so if it is missing the IOException leaves register and no
     * context is added.
     */
    DropboxServer(File data) throws IOException {
        account = Files.readAllLines(new File(data, "account.txt").toPath(), StandardCharsets.UTF_8).stream()
                .filter(line -> !line.startsWith("#")).collect(Collectors.joining("\n")).trim();
        stored = new File(data, "files").toPath();
        temp = Files.createTempDirectory("dropbox-");
        // Removes the temp folder, with every per-token copy, when the JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> delete(temp)));
    }

    static void register(HttpServer server, File data) throws IOException {
        DropboxServer dropbox = new DropboxServer(new File(data, "dropbox"));
        StubServer.context(server, "/api.dropboxapi.com/2/", dropbox::handle);
        StubServer.context(server, "/content.dropboxapi.com/2/", dropbox::handle);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // The call is everything after "/2/"; for example,
        // "/api.dropboxapi.com/2/files/list_folder" gives "files/list_folder".
        String call = path.substring(path.indexOf("/2/") + 3);
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        // "Bearer abc " gives "abc". A missing header or another scheme gives "", which the next
        // check answers with 401.
        String token = authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7).trim() : "";
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (token.isEmpty() || revoked.contains(token)) {
            json(exchange, 401, "{\"error_summary\":\"invalid_access_token/\",\"error\":{\".tag\":\"invalid_access_token\"}}");
            return;
        }
        boolean content = path.startsWith("/content.");
        // Content-host calls carry their arguments in the Dropbox-API-Arg header, because their
        // body holds file bytes. RPC calls carry them as the JSON body.
        Map<String, String> arg = fields(content ? exchange.getRequestHeaders().getFirst("Dropbox-API-Arg")
                : new String(body, StandardCharsets.UTF_8));
        // Runs for every accepted call, including get_current_account and revoke, so a token's
        // first call of any kind makes its copy.
        Path root = root(token);
        switch (call) {
            case "users/get_current_account":
                json(exchange, 200, account);
                break;
            case "auth/token/revoke":
                // From now on every call with this token gets 401, though its folder stays in
                // roots.
                revoked.add(token);
                json(exchange, 200, "null");
                break;
            case "files/list_folder":
                listFolder(exchange, root, arg.get("path"));
                break;
            case "files/move_v2":
                move(exchange, root, arg.get("from_path"), arg.get("to_path"));
                break;
            case "files/upload":
                // Overwrites an existing file with no conflict check and creates any missing
                // parent folders.
                Path target = file(root, arg.get("path"));
                Files.createDirectories(target.getParent());
                Files.write(target, body);
                json(exchange, 200, metadata(root, target));
                break;
            case "files/download":
                Path source = file(root, arg.get("path"));
                if (!Files.isRegularFile(source)) {
                    notFound(exchange, "path");
                    return;
                }
                exchange.getResponseHeaders().set("Dropbox-API-Result", metadata(root, source));
                StubServer.send(exchange, 200, "application/octet-stream", Files.readAllBytes(source));
                break;
            default:
                StubServer.send(exchange, 404, "text/plain", ("Unknown API function: " + call).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The token's own copy of the stored files, made on its first call. */
    private Path root(String token) throws IOException {
        Path root = roots.get(token);
        if (root == null) {
            // Folders are named account0, account1 and so on from the map size. Because roots only
            // grows, each name is new.
            root = temp.resolve("account" + roots.size());
            Files.createDirectories(root);
            // Files.walk yields the stored folder first, which relativizes to "" and so resolves
            // to root, and yields parents before children. Each directory therefore exists before
            // files are copied into it.
            try (Stream<Path> files = Files.walk(stored)) {
                for (Path source : files.collect(Collectors.toList())) {
                    Path copy = root.resolve(stored.relativize(source).toString());
                    if (Files.isDirectory(source)) Files.createDirectories(copy);
                    else Files.copy(source, copy, StandardCopyOption.COPY_ATTRIBUTES);
                }
            }
            roots.put(token, root);
        }
        return root;
    }

    private void listFolder(HttpExchange exchange, Path root, String path) throws IOException {
        Path folder = file(root, path);
        // A path naming a file rather than a folder also gives path/not_found. The listing is one
        // level deep and sorted by path.
        if (!Files.isDirectory(folder)) {
            notFound(exchange, "path");
            return;
        }
        StringBuilder entries = new StringBuilder();
        try (Stream<Path> children = Files.list(folder)) {
            for (Path child : children.sorted().collect(Collectors.toList())) {
                entries.append(entries.length() == 0 ? "" : ",").append(metadata(root, child));
            }
        }
        // The cursor is fresh on each call, and has_more is always false, so a client has nothing
        // to continue.
        json(exchange, 200, "{\"entries\":[" + entries + "],\"cursor\":" + StubServer.quote(Long.toHexString(System.nanoTime()))
                + ",\"has_more\":false}");
    }

    private void move(HttpExchange exchange, Path root, String from, String to) throws IOException {
        Path source = file(root, from);
        Path target = file(root, to);
        // A missing source gives from_lookup/not_found. An existing target, folder or file, gives
        // the to/conflict/file error; both answers use status 409.
        if (!Files.exists(source)) {
            notFound(exchange, "from_lookup");
        } else if (Files.exists(target)) {
            json(exchange, 409, "{\"error_summary\":\"to/conflict/file/\",\"error\":{\".tag\":\"to\",\"to\":{\".tag\":\"conflict\",\"conflict\":{\".tag\":\"file\"}}}}");
        } else {
            Files.createDirectories(target.getParent());
            Files.move(source, target);
            json(exchange, 200, "{\"metadata\":" + metadata(root, target) + "}");
        }
    }

    private static void notFound(HttpExchange exchange, String tag) throws IOException {
        // For tag "path" this builds
        // {"error_summary":"path/not_found/","error":{".tag":"path","path":{".tag":"not_found"}}}.
        json(exchange, 409, "{\"error_summary\":\"" + tag + "/not_found/\",\"error\":{\".tag\":\"" + tag + "\",\""
                + tag + "\":{\".tag\":\"not_found\"}}}");
    }

    /** A Dropbox path ("" or "/a/b") as a file under the account's folder. */
    private static Path file(Path root, String path) {
        // Drops the first character without checking that it is a slash: "/a/b" becomes root/a/b.
        // Null, "" and "/" all mean the root.
        return path == null || path.isEmpty() || path.equals("/") ? root : root.resolve(path.substring(1));
    }

    private static String metadata(Path root, Path file) throws IOException {
        // root/Docs/A.txt gives "/Docs/A.txt". The separator is replaced so Windows paths read the
        // same.
        String display = "/" + root.relativize(file).toString().replace(File.separatorChar, '/');
        String common = "\"name\":" + StubServer.quote(file.getFileName().toString())
                + ",\"id\":" + StubServer.quote("id:" + Integer.toHexString(display.toLowerCase().hashCode()))
                + ",\"path_lower\":" + StubServer.quote(display.toLowerCase()) + ",\"path_display\":" + StubServer.quote(display);
        if (Files.isDirectory(file)) return "{\".tag\":\"folder\"," + common + "}";
        FileTime modified = Files.getLastModifiedTime(file);
        String time = StubServer.quote(TIME.format(Instant.ofEpochMilli(modified.toMillis())));
        // rev is the modified millis as 15-digit zero-padded hex, e.g. 255 gives
        // "0000000000000ff"; client_modified and server_modified are always equal.
        return "{\".tag\":\"file\"," + common + ",\"client_modified\":" + time + ",\"server_modified\":" + time
                + ",\"rev\":" + StubServer.quote(String.format("%015x", modified.toMillis())) + ",\"size\":" + Files.size(file)
                + ",\"is_downloadable\":true}";
    }

    /** The string fields of a small JSON object (the calls' arguments hold only strings the server reads). */
    private static Map<String, String> fields(String json) {
        Map<String, String> result = new HashMap<>();
        // A call without a Dropbox-API-Arg header gets an empty map, so its path is null and
        // resolves to the root.
        if (json == null) return result;
        Matcher m = STRING_FIELD.matcher(json);
        while (m.find()) result.putIfAbsent(m.group(1), unescape(m.group(2)));
        return result;
    }

    private static String unescape(String s) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\\') {
                out.append(c);
                continue;
            }
            char e = s.charAt(++i);
            switch (e) {
                case 'u': out.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; break;
                case 'n': out.append('\n'); break;
                case 't': out.append('\t'); break;
                case 'r': out.append('\r'); break;
                case 'b': out.append('\b'); break;
                case 'f': out.append('\f'); break;
                default: out.append(e);
            }
        }
        return out.toString();
    }

    private static void json(HttpExchange exchange, int status, String json) throws IOException {
        StubServer.send(exchange, status, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void delete(Path folder) {
        try (Stream<Path> files = Files.walk(folder)) {
            // Reverse path order puts each child before its parent, so every folder is already
            // empty when its turn comes.
            List<Path> all = files.sorted(Comparator.reverseOrder()).collect(Collectors.toList());
            for (Path p : all) Files.deleteIfExists(p);
        } catch (IOException e) {
            // a temp folder left behind is harmless
        }
    }
}
