/*
 * Presents a plain http connection as an HttpsURLConnection, so app code that casts or queries an
 * https connection keeps working while the bytes travel over http to the local stub server.
 * HostNetwork's handler wraps the connection it opens for each https URL in this class. The TLS
 * queries answer fixed values, and every request and response call is forwarded to the wrapped
 * connection.
 */
package nl.belnotro.aeroweather.host;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.security.cert.Certificate;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/** An https URL's connection as the app sees it (an HttpsURLConnection), carried over a local http connection. */
final class LocalHttpsConnection extends HttpsURLConnection {

    /**
     * Receives every forwarded request setting and response read; the overridden calls never touch
     * the matching superclass fields, such as the method or request properties.
     */
    private final HttpURLConnection local;

    /**
     * url is the app's original https URL, so getURL still reports it, while local points at the
     * rewritten http address.
     */
    LocalHttpsConnection(URL url, HttpURLConnection local) {
        super(url);
        this.local = local;
    }

    /**
     * No handshake takes place, so the suite name is a fixed value.
     */
    @Override public String getCipherSuite() { return "TLS_AES_128_GCM_SHA256"; }
    @Override public Certificate[] getLocalCertificates() { return null; }
    /**
     * An empty array rather than null, so callers that loop over the server chain simply find no
     * certificates.
     */
    @Override public Certificate[] getServerCertificates() { return new Certificate[0]; }
    /**
     * The inherited connected flag is set only after the local connect returns; if that throws,
     * the flag stays false.
     */
    @Override public void connect() throws IOException { local.connect(); connected = true; }
    @Override public void disconnect() { local.disconnect(); }
    @Override public boolean usingProxy() { return false; }
    @Override public InputStream getInputStream() throws IOException { return local.getInputStream(); }
    @Override public OutputStream getOutputStream() throws IOException { return local.getOutputStream(); }
    @Override public InputStream getErrorStream() { return local.getErrorStream(); }
    @Override public int getResponseCode() throws IOException { return local.getResponseCode(); }
    @Override public String getResponseMessage() throws IOException { return local.getResponseMessage(); }
    @Override public String getHeaderField(String name) { return local.getHeaderField(name); }
    @Override public String getHeaderField(int n) { return local.getHeaderField(n); }
    @Override public String getHeaderFieldKey(int n) { return local.getHeaderFieldKey(n); }
    @Override public Map<String, List<String>> getHeaderFields() { return local.getHeaderFields(); }
    /**
     * Forwarded so the stub server sees the real method; getRequestMethod reads it back from local
     * so both agree.
     */
    @Override public void setRequestMethod(String method) throws ProtocolException { local.setRequestMethod(method); }
    @Override public String getRequestMethod() { return local.getRequestMethod(); }
    @Override public void setRequestProperty(String key, String value) { local.setRequestProperty(key, value); }
    @Override public void addRequestProperty(String key, String value) { local.addRequestProperty(key, value); }
    @Override public String getRequestProperty(String key) { return local.getRequestProperty(key); }
    @Override public Map<String, List<String>> getRequestProperties() { return local.getRequestProperties(); }
    @Override public void setDoInput(boolean doInput) { local.setDoInput(doInput); }
    @Override public void setDoOutput(boolean doOutput) { local.setDoOutput(doOutput); }
    @Override public boolean getDoOutput() { return local.getDoOutput(); }
    @Override public void setUseCaches(boolean useCaches) { local.setUseCaches(useCaches); }
    @Override public void setConnectTimeout(int timeout) { local.setConnectTimeout(timeout); }
    @Override public void setReadTimeout(int timeout) { local.setReadTimeout(timeout); }
    @Override public void setInstanceFollowRedirects(boolean follow) { local.setInstanceFollowRedirects(follow); }
    /**
     * The streaming modes are forwarded so a request body is framed on the connection that
     * actually sends it.
     */
    @Override public void setFixedLengthStreamingMode(int length) { local.setFixedLengthStreamingMode(length); }
    @Override public void setFixedLengthStreamingMode(long length) { local.setFixedLengthStreamingMode(length); }
    @Override public void setChunkedStreamingMode(int chunk) { local.setChunkedStreamingMode(chunk); }
}
