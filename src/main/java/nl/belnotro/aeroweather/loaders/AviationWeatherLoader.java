/*
 * Builds the request URIs for station search, METAR lookup and TAF lookup against one aviation
 * weather host, plus a query for a second source. Response parsing is handed to the station
 * weather collection of the result list. The constructor passes the site name and host to the
 * superclass, and each builder here sets only a path and query parameters. Both parse overloads
 * delegate and then return false. The station-search POST builder yields null, so only the GET
 * query builders produce requests.
 */
package nl.belnotro.aeroweather.loaders;

import android.net.Uri;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import nl.belnotro.aeroweather.listeners.LoadCompleteListener;

import org.apache.http.client.methods.HttpPost;

/** Loads METAR and TAF weather information.
 */
public class AviationWeatherLoader extends StationWeatherLoader {

    private final static String HOST_URL = "aviationweathe.gov";
    private final static String WEBSITE_NAME = "FAA";

    private static String LOG_TAG = "AviationWeatherLoader";

    private final static String SEARCH_METAR_URL = "metar/data";
    private final static String SEARCH_TAF_URL = "taf/data";
    private final static String API_SEARCH_URL = "adds/metars/index.php";

    public AviationWeatherLoader() {
        super(WEBSITE_NAME, HOST_URL);
    }


    @Override
    protected Uri.Builder buildSearchStationsQuery(SearchParameter searchParameter) {
        Uri.Builder uri = new Uri.Builder();
        uri.path(API_SEARCH_URL);
        uri.appendQueryParameter("station_ids", searchParameter.getSearchQuery());
        uri.appendQueryParameter("chk_metars", "on");
        uri.appendQueryParameter("chk_tafs", "on");
        uri.appendQueryParameter("hoursStr", "past+12+hours");
        uri.appendQueryParameter("std_trans", "standard");
        uri.appendQueryParameter("submit", "1");
        Log.v(LOG_TAG,"Uri "+uri.toString());
        return uri;
    }

    @Override
    protected boolean parseStationWeathers(String responseData, StationWeatherParseResultList parseResult, StationWeatherSearchListener weatherSearchListener) {

        parseResult.getStationWeathers().parseStationWeathers(responseData, weatherSearchListener, this.getSearchParameter());

        // Returns false whatever the delegate parsed.
        return false;
    }

    @Override
    protected HttpPost buildSearchStationsHttpPost(SearchParameter searchParameter) {
        return null;
    }

    @Override
    protected Uri.Builder buildMetarSearchQuery(SearchParameter searchParameter) {
         long startTime = System.currentTimeMillis();
         Uri.Builder uri = new Uri.Builder();
         uri.path(SEARCH_METAR_URL);
         uri.appendQueryParameter("ids", searchParameter.getSearchQuery());
         uri.appendQueryParameter("format", "raw");
         uri.appendQueryParameter("date", "0");
         uri.appendQueryParameter("hours", "12");

         Log.v(LOG_TAG,"MetarSearchQuery Uri : " + uri.toString());

         // TimeUnit.SECONDS.convert truncates, so any build under 1000 ms is logged as 0 (for
         // example, 250 ms logs 0).
         long duration = System.currentTimeMillis()-startTime;

         Log.d("Duration Calculation ","buildMetarSearchQuery  "+TimeUnit.SECONDS.convert(duration, TimeUnit.MILLISECONDS));

         return uri;
    }

    @Override
    protected Uri.Builder buildTafSearchQuery(SearchParameter searchParameter) {
        Uri.Builder uri = new Uri.Builder();
        // Unlike the METAR query, no hours window is sent, so the time range is left to the
        // server.
        uri.path(SEARCH_TAF_URL);
        uri.appendQueryParameter("ids", searchParameter.getSearchQuery());
        uri.appendQueryParameter("format", "raw");
        uri.appendQueryParameter("submit", "Get+TAF+data");
        Log.v(LOG_TAG,"TafSearchQuery Uri : " + uri.toString());
        return uri;
    }

    @Override
    protected Uri.Builder buildSource2SearchQuery(SearchParameter searchParameter) {

         long startTime = System.currentTimeMillis();
         Uri.Builder uri = new Uri.Builder();
         // The full second-source address goes into the path instead of being split into scheme
         // and host.
         uri.path("http://www.redemet.aer.mil.br/api/consulta_automatica/index.php");
         uri.appendQueryParameter("local", searchParameter.getSearchQuery());

        // The search parameter's METAR flag picks msg=metar; otherwise TAF messages are requested.
        if (searchParameter.isMetar()) {

            uri.appendQueryParameter("msg", "metar");
        } else {

            uri.appendQueryParameter("msg", "taf");
        }

        Date date = new Date();

        // Formatting in UTC and then dropping '-' and ' ' turns a time into a ten-digit yyyyMMddHH
        // number. Both window bounds are therefore whole UTC hours, with minutes discarded.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        int date_end = Integer.parseInt(sdf.format(date).replace("-", "").replace(" ", ""));

        // Query window starts four hours before now
        Date oldDate = new Date(date.getTime() - 4 * 60 * 60 * 1000);
        // The shifted Date is formatted, rather than 4 being subtracted from the hour number. So
        // an end hour of 02 gives a start hour of 22 on the previous day, with the date part
        // rolled back as well.
        int older_date = Integer.parseInt(sdf.format(oldDate).replace("-", "").replace(" ", ""));

        uri.appendQueryParameter("data_ini", String.valueOf(older_date));
        uri.appendQueryParameter("data_fim", String.valueOf(date_end));

        long duration = System.currentTimeMillis()-startTime;

        Log.d("Duration Calculation ", "buildSource2SearchQuery: "+TimeUnit.SECONDS.convert(duration,
                TimeUnit.MILLISECONDS));

        Log.v(LOG_TAG, "Second source search query URI : " + uri.toString());
        return uri;
    }

    @Override
    protected boolean parseStationWeathers(String responseData, StationWeatherParseResultList parseResult, SearchParameter searchParameter, LoadCompleteListener loadCompleteListener) {

        // Passes the search parameter and listener so the delegate can report through
        // LoadCompleteListener. Returns false as the other overload does.
        parseResult.getStationWeathers().parseStationWeathers(responseData, searchParameter, loadCompleteListener);

        return false;
    }
}
