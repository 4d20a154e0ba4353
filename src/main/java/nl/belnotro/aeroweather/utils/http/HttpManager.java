package nl.belnotro.aeroweather.utils.http;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import java.io.IOException;

/**
 * Runs a request with Apache HttpClient. The caller reads, consumes and aborts the response.
 */
public class HttpManager {

	public static HttpResponse execute(HttpHost targetHost, HttpGet httpget) throws IOException {
		DefaultHttpClient client = new DefaultHttpClient();
		return client.execute(targetHost, httpget);
	}
}
