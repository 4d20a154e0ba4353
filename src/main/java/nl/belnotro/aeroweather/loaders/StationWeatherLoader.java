/*
 * Fetches METAR or TAF text for a set of stations over HTTP and hands it to subclass parsers,
 * which report stations through a listener. getRefreshedStationList stores the search parameter
 * first, because the fetch helpers read the stored copy to build their query. It then picks the
 * METAR or TAF query, downloads the body from the aviationweather.gov API, and either parses it or
 * reports every station as not found. getRefreshedStation takes the same route with a
 * second-source query built as a full URL. The httpStatus field is shared state: the first fetch
 * helper and executeRequest write it, and getRefreshedStationList passes it on to the listener.
 */
package nl.belnotro.aeroweather.loaders;

import android.net.Uri;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.belnotro.aeroweather.entity.Group;
import nl.belnotro.aeroweather.entity.Station;
import nl.belnotro.aeroweather.entity.Taf;
import nl.belnotro.aeroweather.enums.Enums;
import nl.belnotro.aeroweather.listeners.LoadCompleteListener;
import nl.belnotro.aeroweather.utils.http.HttpManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;

public abstract class StationWeatherLoader {
    protected static final String LOG_TAG = "StationWeatherLoader";
    private final String website;
    private final String mHost;
    private SearchParameter searchParameter;
    /**
     * Last HTTP status seen by the first fetch helper or executeRequest, with -1 when no code
     * arrived; getRefreshedStation neither sets nor reports it.
     */
    private int httpStatus;

    public StationWeatherLoader(String website, String mHost) {
        this.website = website;
        this.mHost = mHost;
    }

    /**
     * A null argument is ignored and the earlier parameter stays in place; a non-null one is
     * stamped with this loader's website string.
     */
    protected void setSearchParameter(SearchParameter searchParameter) {
        if (searchParameter != null) {
            this.searchParameter = searchParameter;
            searchParameter.setWebsite(website);
        }
    }

    public String getWebsite() {
        return website;
    }

    public String getHost() {
        return mHost;
    }

    public SearchParameter getSearchParameter() {
        return searchParameter;
    }

    /**
     * Runs the refresh only for its listener callbacks and returns the parameter's own station
     * list; the result list built during the refresh is dropped.
     */
    public ArrayList<Station> getStationWeather(SearchParameter searchParameter, StationWeatherSearchListener listener) throws IOException {
        getRefreshedStationList(searchParameter, listener);
        return searchParameter.getStationList();
    }

    /**
     * Every fetch or parse error is caught and printed inside the try, so callers get a possibly
     * empty result list instead of an exception.
     */
    public StationWeatherParseResultList getRefreshedStationList(SearchParameter searchParameter, StationWeatherSearchListener listener) throws IOException {
        setSearchParameter(searchParameter);
        String responseText = null;
        StationWeatherParseResultList results = new StationWeatherParseResultList();
        try {
            // isMetar is read again for each not-found callback below, so this one flag picks both
            // the query and the callback type.
            if (searchParameter.isMetar()) {
                responseText = getRefreshedMetar();
                Log.v(StationWeatherLoader.LOG_TAG, "Metar response = " + responseText);
            } else {
                responseText = getRefreshedTaf();
                Log.v(StationWeatherLoader.LOG_TAG, "Taf response = " + responseText);
            }
            // The fetch helpers return "" on failure: an empty body reports every station as not found.
            if (responseText != null && responseText.length() > 0) {
                parseStationWeathers(responseText, results, listener);
            } else if (listener != null) {
                for (Station station : searchParameter.getStationList()) {
                    if (searchParameter.isMetar()) listener.onMetarNotFound(station);
                    else listener.onTafNotFound(station);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // httpStatus holds the code of the fetch above, or -1 if no response came.
        if (listener != null) {
            listener.setHttpStatus(httpStatus);
        }
        return results;
    }

    /**
     * Any failure returns "". The builder yields a relative
     * path that is appended to the aviationweather.gov API base.
     */
    private String getUpdatedStationDetails(Uri.Builder builder) {
        StringBuilder responseBody = new StringBuilder();
        InputStream inputStream = null;
        HttpURLConnection httpConnection = null;
        try {
            // Reset first so that a failure before getResponseCode leaves -1 for the listener
            // rather than the previous request's code.
            httpStatus = -1;
            URL url;
            // The builder's encoded commas are turned back into literal commas, and the two path
            // orders are swapped; for example "metar/data?ids=A%2CB" becomes "data/metar?ids=A,B"
            // before the API base is prefixed.
            String builderUrl = builder.build().toString().replace("%2C", ",").
                    replace("taf/data","data/taf").
                    replace("metar/data","data/metar");
            Log.d("Request URL : " , "getUpdatedStationDetails: builderUrl"+" "+ "https://aviationweather.gov/api/"+builderUrl);
            url = new URL("https://aviationweather.gov/api/"+builderUrl);
            httpConnection = (HttpURLConnection) url.openConnection();
            httpConnection.addRequestProperty("User-Agent",
                    "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:25.0) Gecko/20100101 Firefox/25.0");
            httpConnection.setDefaultUseCaches(true);
            // Both limits are in milliseconds, so 40 seconds each; a stalled connect or read ends
            // in the IOException branch.
            httpConnection.setConnectTimeout(40000);
            httpConnection.setReadTimeout(40000);
            httpConnection.setRequestMethod("GET");
            httpConnection.setDoInput(true);
            httpConnection.connect();
            // The code is read before getInputStream because HttpURLConnection throws IOException
            // there for error responses, and the status would otherwise be lost.
            httpStatus = httpConnection.getResponseCode();
            inputStream = httpConnection.getInputStream();
            DataInputStream inputStream2 = new DataInputStream(
                    new BufferedInputStream(inputStream));
            String inputLineStr = null;
            // Lines are joined with a single space, so line breaks vanish and the text ends with a
            // trailing space: "X" then "Y" gives "X Y ".
            while ((inputLineStr = inputStream2.readLine()) != null) {
                responseBody.append(inputLineStr + " ");
            }
        } catch (MalformedURLException e) {
            Log.e(LOG_TAG, "Ouch - a MalformedURLException happened.");
            e.printStackTrace();
        } catch (IOException e) {
            Log.e(LOG_TAG,
                    "Oops- an IOException happened.");
            e.printStackTrace();
            // Drops any partly read text, so a failure mid-read returns "" and the caller treats
            // it as no data rather than parsing a truncated body.
            responseBody.setLength(0);
        } finally {
            // Close errors are swallowed so they cannot replace the return value; disconnect then
            // releases the connection.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception ex) {
            }
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
        }
        return responseBody.toString();
    }

    private String getRefreshedMetar(){
        return getUpdatedStationDetails(buildMetarSearchQuery(getSearchParameter()));
    }

    private String getRefreshedTaf() {
        return getUpdatedStationDetails(buildTafSearchQuery(getSearchParameter()));
    }

    /**
     * Sends the request through HttpManager and passes the body to the handler only for a 200
     * response while the task is still running; listener must not be null, since it is
     * dereferenced unconditionally.
     */
    protected void executeRequest(HttpHost targetHost, HttpGet httpget, StationWeatherSearchListener listener, ResponseHandler responseHandler) throws IOException {
        HttpResponse response = null;
        HttpEntity entity = null;
        try {
            response = HttpManager.execute(targetHost, httpget);
            if (!listener.isTaskCancelled() && response.getStatusLine().getStatusCode() == 200) {
                entity = response.getEntity();
                responseHandler.handleResponse(entity.getContent(), listener);
            }
            // The status is recorded even when the task was cancelled or the code was not 200; any
            // exception, including one from the handler, lands in the catch and replaces it with
            // -1.
            httpStatus = response.getStatusLine().getStatusCode();
        } catch (Exception e) {
            e.printStackTrace();
            httpStatus = -1;
        } finally {
            // Aborting in finally releases the request on every path, including after a successful
            // read.
            if (httpget != null) {
                httpget.abort();
            }
            if (entity != null) {
                entity.consumeContent();
            }
        }
    }

    /**
     * Reads the stream in 10 KiB chunks, decoding each chunk separately with the platform charset,
     * and stops early if the task is cancelled.
     */
    protected void parseResponse(InputStream inputStream, StationWeatherSearchListener listener, ResponseParser responseParser) throws IOException {
        StringBuilder sb = new StringBuilder();
        byte[] buff = new byte[1024 * 10];
        int readBytes;
        int progress = 0;
        while ((!listener.isTaskCancelled()) && ((readBytes = inputStream.read(buff)) >= 0)) {
            sb.append(new String(buff, 0, readBytes));
            // Progress grows by 10 per read call, not by bytes: three reads report 10, 20 and 30,
            // and more than ten reads pass 100.
            progress += 10;
            listener.updateProgressLabel(progress);
        }
        // The stream is closed and whatever was read is still handed to the parser, even after a
        // cancellation.
        inputStream.close();
        String metarResponse = sb.toString();
        responseParser.parseResponse(metarResponse);
    }

    /**
     * Callbacks a search task implements; found and not-found methods are called per station, and
     * isTaskCancelled is polled between reads in parseResponse and before handling in
     * executeRequest.
     */
    public interface StationWeatherSearchListener {
        boolean isTaskCancelled();

        void onMetarFound(Station station, int source);

        void onMetarNotFound(Station station);

        void onTafFound(Taf taf);

        void onTafNotFound(Station station);

        void updateProgressLabel(int progress);

        String[] getSearchStationCodes();

        void setHttpStatus(int httpStatus);

        int getHttpStatus();

        void onSource2TafComplete(ArrayList<Station> list);

        void onSource2MetarComplete(ArrayList<Station> list);
    }

    public interface StationGroupSearchListener {
        void onStationGroupFound(Group group);

        boolean isTaskCancelled();

        void updateProgressLabel(int progress);
    }

    /**
     * Receives the raw body stream from executeRequest, only for a 200 response.
     */
    protected interface ResponseHandler {
        void handleResponse(InputStream inputStream, StationWeatherSearchListener listener) throws IOException;
    }

    /**
     * Receives the whole body as one string, assembled by parseResponse.
     */
    protected interface ResponseParser {
        void parseResponse(String response);
    }

    /**
     * Subclass hooks: the METAR and TAF builders give a path relative to the API base, while the
     * source-2 builder must give a full URL, because its fetch helper uses the string as is.
     */
    protected abstract Uri.Builder buildSearchStationsQuery(SearchParameter searchParameter);

    protected abstract HttpPost buildSearchStationsHttpPost(SearchParameter searchParameter);

    protected abstract Uri.Builder buildMetarSearchQuery(SearchParameter searchParameter);

    protected abstract Uri.Builder buildSource2SearchQuery(SearchParameter searchParameter);

    protected abstract Uri.Builder buildTafSearchQuery(SearchParameter searchParameter);

    /**
     * Used by getRefreshedStationList; the boolean result is ignored by the caller.
     */
    protected abstract boolean parseStationWeathers(String input, StationWeatherParseResultList stationWeatherParseResultList, StationWeatherSearchListener listener);

    /**
     * Used by getRefreshedStation with a completion listener in place of the search listener; its
     * result is ignored too.
     */
    protected abstract boolean parseStationWeathers(String input, StationWeatherParseResultList stationWeatherParseResultList, SearchParameter searchParameter, LoadCompleteListener listener);

    /**
     * The pattern is compiled on every call, and replace is a regex replacement, so "$1" inserts
     * group 1 and a literal "$" or "\" must be escaped.
     */
    protected String replaceAllOccurancesOfString(String input, String pattern, String replace) {
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(input);
        return m.replaceAll(replace);
    }

    /**
     * Returns the first match, or "" when there is none, so an empty match and no match look the
     * same to callers.
     */
    protected String getMatchedString(String input, String pattern) {
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(input);
        if (m.find()) {
            return m.group();
        }
        return "";
    }

    /**
     * Unlike getRefreshedStationList, an empty body triggers no not-found callbacks and no HTTP
     * status is reported.
     */
    public StationWeatherParseResultList getRefreshedStation(SearchParameter searchParameter, LoadCompleteListener listener) throws IOException {
        StationWeatherParseResultList results = new StationWeatherParseResultList();
        setSearchParameter(searchParameter);
        Uri.Builder query = buildSource2SearchQuery(searchParameter);
        String responseText = null;
        try {
            responseText = getUpdatedStationDetails(query,Enums.WeatherSource.SOURCE2);
            if (responseText != null && responseText.length() > 0) {
                parseStationWeathers(responseText, results, searchParameter,listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return results;
    }

    /**
     * Asks the second source for one station's METAR or TAF in a window of whole UTC hours ending
     * at the current hour.
     */
    private String getUpdatedStationDetails(Station station, boolean isMetar) {
        StringBuilder responseBody = new StringBuilder();
        InputStream inputStream = null;

        try{
            Date date = new Date();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH");
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            // The pattern gives "yyyy-MM-dd HH"; removing the dash and space leaves ten digits,
            // date followed by hour.
            String currentDateTime = dateFormat.format(date).replace("-","").replace(" ","");
            long datetime = date.getTime();
            // Request range starts four hours before now (UTC)
            Date afterAddingHour = new Date(datetime - (4*3600000));
            String formerDateTime = dateFormat.format(afterAddingHour).replace("-","").replace(" ","");
            // If the current UTC hour is 14, the start hour is 10; between 00 and 03 the earlier
            // Date falls on the previous day, so the day digits roll back as well.
            int endTime = Integer.parseInt(currentDateTime);
            int startTime = Integer.parseInt(formerDateTime);
            String requestUrl = "";
            // The two URLs differ only in the msg value, metar or taf.
            if (isMetar){
                 requestUrl = "http://www.redemet.aer.mil.br/api/consulta_automatica/index.php?local="+ station.Code +"&msg=metar&data_ini="+startTime +"&data_fim="+endTime;
            }
            else{
                requestUrl = "http://www.redemet.aer.mil.br/api/consulta_automatica/index.php?local="+ station.Code +"&msg=taf&data_ini="+startTime +"&data_fim="+endTime;
            }
            Log.e("SECOND SOURCE", requestUrl);
            URL url = new URL(requestUrl);
            HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
            httpConnection.addRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:25.0) " + "Gecko/20100101 Firefox/25.0");
            httpConnection.setDefaultUseCaches(true);
            httpConnection.setConnectTimeout(40000);
            httpConnection.setReadTimeout(40000);
            httpConnection.setRequestMethod("GET");
            httpConnection.setDoInput(true);
            httpConnection.connect();
            String inputLineStr = httpConnection.getResponseMessage();
            inputStream = httpConnection.getInputStream();
            DataInputStream inputStream2 = new DataInputStream(new BufferedInputStream(inputStream));
            while ((inputLineStr = inputStream2.readLine()) != null) {
                responseBody.append(inputLineStr + " ");
            }
        } catch (MalformedURLException e) {
            Log.e(LOG_TAG, "Ouch - a MalformedURLException happened.");
            e.printStackTrace();
        } catch (IOException e) {
            Log.e(LOG_TAG, "Oops- an IOException happened.");
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e2) {
            }
        }
        return responseBody.toString();
    }

    /**
     * Second-source fetch for getRefreshedStation; like the first helper, any IOException yields
     * "".
     */
    private String getUpdatedStationDetails(Uri.Builder builder,Enums.WeatherSource source) {
        StringBuilder responseBody = new StringBuilder();
        InputStream inputStream = null;
        HttpURLConnection httpConnection = null;
        try {
            URL url;
            // Decodes commas and colons that Uri.Builder encoded, so "a%2Cb%3Ac" is sent as
            // "a,b:c".
            String builderUrl = builder.build().toString().replace("%2C", ",").replace("%3A",":");
            Log.e("SECOND SOURCE builder", builderUrl);
            url = new URL(builderUrl);
            httpConnection = (HttpURLConnection) url.openConnection();
            httpConnection.addRequestProperty("User-Agent",
                    "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:25.0) Gecko/20100101 Firefox/25.0");
            httpConnection.setDefaultUseCaches(true);
            httpConnection.setConnectTimeout(40000);
            httpConnection.setReadTimeout(40000);
            httpConnection.setRequestMethod("GET");
            httpConnection.setDoInput(true);
            httpConnection.connect();
            String responseMsg = httpConnection.getResponseMessage();
            inputStream = httpConnection.getInputStream();
            DataInputStream inputStream2 = new DataInputStream(
                    new BufferedInputStream(inputStream));
            String inputLineStr = null;
            while ((inputLineStr = inputStream2.readLine()) != null) {
                responseBody.append(inputLineStr + " ");
            }
        } catch (MalformedURLException e) {
            Log.e(LOG_TAG, "Ouch - a MalformedURLException happened.");
            e.printStackTrace();
        } catch (IOException e) {
            Log.e(LOG_TAG,
                    "Oops- an IOException happened.");
            e.printStackTrace();
            // Drops any partial body, so the caller sees "" and skips parsing.
            responseBody.setLength(0);
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e2) {
            }
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
        }
        return responseBody.toString();
    }
}
