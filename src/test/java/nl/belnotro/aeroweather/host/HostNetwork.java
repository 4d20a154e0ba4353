package nl.belnotro.aeroweather.host;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

import nl.belnotro.stubs.StubServer;

/**
 * The host's network: starts the replacement servers of stubs/ and sends every http and https URL
 * that the app opens to them, keeping host and path (https://host/path -> http://127.0.0.1:PORT/host/path).
 */
public final class HostNetwork {

    private static final String INSTALLED = "host.network.installed";

    private HostNetwork() {
    }

    /** Starts the servers and installs the URL handlers once per JVM; returns the servers' base URL. */
    public static synchronized String install() throws IOException {
        int port = StubServer.start();
        String base = "http://127.0.0.1:" + port + "/";
        if (System.getProperty(INSTALLED) == null) {
            final URL server = new URL(base);
            URL.setURLStreamHandlerFactory(protocol -> "http".equals(protocol) || "https".equals(protocol)
                    ? new URLStreamHandler() {
                        @Override
                        protected URLConnection openConnection(URL u) throws IOException {
                            boolean local = "127.0.0.1".equals(u.getHost()) || "localhost".equals(u.getHost());
                            String spec = local ? "http://" + u.getAuthority() + u.getFile() : "/" + u.getHost() + u.getFile();
                            URLConnection c = new URL(server, spec).openConnection();
                            return "https".equals(u.getProtocol()) ? new LocalHttpsConnection(u, (java.net.HttpURLConnection) c) : c;
                        }
                    }
                    : null);
            System.setProperty(INSTALLED, base);
        }
        return base;
    }
}
