// Replacement for the app maker's own web site (www.appmaker.example/aeroweather/), which the settings
// screen asks: the other-products service (otherproducts?package=ID answers
// {"products":[{title, description, payTag, packageId, storeUrl, iconUrl}]} with every product of
// stubs/data/products/products.txt except the asking app itself), the product icons
// (icons/NAME.png) and the help and support pages (help.html, and index.html for the site root),
// from stubs/data/products/pages/.
package nl.belnotro.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class ProductsServer {

    private static final String SITE = "/aeroweather/";
    private static final String STORE = "https://play.google.com/store/apps/details?id=";

    private final File dir;

    ProductsServer(File data) {
        dir = new File(data, "products");
    }

    static void register(HttpServer server, File data) throws IOException {
        ProductsServer products = new ProductsServer(data);
        StubServer.context(server, "/www.appmaker.example" + SITE, products::handle);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String host = path.substring(1, path.indexOf('/', 1));
        String name = path.substring(path.indexOf(SITE) + SITE.length());
        if (name.equals("otherproducts")) {
            String json = products(StubServer.query(exchange).get("package"), "http://" + host + SITE + "icons/");
            StubServer.send(exchange, 200, "application/json", json.getBytes(StandardCharsets.US_ASCII));
            return;
        }
        File file = name.startsWith("icons/") ? new File(dir, name) : new File(dir, "pages/" + (name.isEmpty() ? "index.html" : name));
        if (name.contains("..") || !file.isFile()) {
            StubServer.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String type = name.endsWith(".png") ? "image/png" : "text/html; charset=utf-8";
        StubServer.send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    /** The product list as JSON: every product but the asking one, icons and store pages as full URLs. */
    private String products(String asking, String iconBase) throws IOException {
        List<String> items = new ArrayList<>();
        for (String line : Files.readAllLines(new File(dir, "products.txt").toPath(), StandardCharsets.UTF_8)) {
            if (line.startsWith("#") || line.trim().isEmpty()) continue;
            String[] f = line.split("\\s*\\|\\s*");
            String packageId = f[0].trim();
            if (packageId.equals(asking)) continue;
            items.add("{\"title\":" + StubServer.quote(f[3]) + ",\"description\":" + StubServer.quote(f[4].trim())
                    + ",\"payTag\":" + StubServer.quote(f[1]) + ",\"packageId\":" + StubServer.quote(packageId)
                    + ",\"storeUrl\":" + StubServer.quote(STORE + packageId) + ",\"iconUrl\":" + StubServer.quote(iconBase + f[2]) + "}");
        }
        return "{\"products\":[" + String.join(",", items) + "]}";
    }
}
