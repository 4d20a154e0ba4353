/*
 * Keeps one process-wide Dropbox client, built from an access token on the first init call.
 * getClient fails until init has run. A later init with a different token is ignored until revoke
 * clears the client.
 */
package nl.belnotro.aeroweather.backup;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.OkHttp3Requestor;
import com.dropbox.core.v2.DbxClientV2;

public class DropboxClientFactory {

    private static DbxClientV2 sDbxClient;


    public static void init(String accessToken) {

        if (sDbxClient == null) {
            DbxRequestConfig requestConfig = DbxRequestConfig
                    .newBuilder("PilotWeather")
                    .withHttpRequestor(new OkHttp3Requestor(OkHttp3Requestor.defaultOkHttpClient()))
                    .build();
            sDbxClient = new DbxClientV2(requestConfig, accessToken);
        }
    }

    public static DbxClientV2 getClient() {

        if (sDbxClient == null) {
            throw new IllegalStateException("Client not initialized.");
        }

        return sDbxClient;
    }


    /**
     * Asks the server to revoke the token and only logs a failure. The client is dropped either
     * way, so the next init builds a new one.
     */
    public static void revoke() {

        if (sDbxClient != null) {
            try {
                sDbxClient.auth().tokenRevoke();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            sDbxClient = null;
        }
    }
}
