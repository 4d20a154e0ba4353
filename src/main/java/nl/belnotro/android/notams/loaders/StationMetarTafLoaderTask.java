/*
 * Fetches weather for a list of stations from a second source in the background, then parses and
 * stores each METAR or updates each TAF, as isMetar chooses. The fetch is handed the
 * LoadCompleteListener, while completion goes to the StationWeatherSearchListener through
 * onSource2MetarComplete or onSource2TafComplete. The METAR and TAF loader tasks build it with the
 * third constructor to learn when the stations they missed are done.
 */
package nl.belnotro.android.notams.loaders;

import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;

import nl.belnotro.aeroweather.entity.Station;
import nl.belnotro.aeroweather.listeners.LoadCompleteListener;
import nl.belnotro.aeroweather.loaders.AviationWeatherLoader;
import nl.belnotro.aeroweather.loaders.SearchParameter;
import nl.belnotro.aeroweather.loaders.StationWeatherLoader;
import nl.belnotro.aeroweather.parsing.metar.MetarParser;
import nl.belnotro.aeroweather.utils.TaskType;

public class StationMetarTafLoaderTask extends AsyncTask<TaskType, Station, Void> {

    /**
     * Set only by the first constructor; doInBackground does no work unless searchParameter is
     * set.
     */
    Station station;
    TaskType taskType;
    SearchParameter searchParameter;
    boolean isMetar;
    LoadCompleteListener listener;
    /**
     * Receives completion in onPostExecute; only the third constructor sets it.
     */
    StationWeatherLoader.StationWeatherSearchListener weatherSearchListener;

    public StationMetarTafLoaderTask(Station station, boolean isMetar, LoadCompleteListener listener) {
        this.station = station;
        this.isMetar = isMetar;
        this.listener = listener;
    }

    public StationMetarTafLoaderTask(SearchParameter searchParameter, boolean isMetar, LoadCompleteListener listener) {
        this.searchParameter = searchParameter;
        this.isMetar = isMetar;
        this.listener = listener;
    }



    public StationMetarTafLoaderTask(SearchParameter searchParameter, boolean isMetar, StationWeatherLoader.StationWeatherSearchListener listener) {
        this.searchParameter = searchParameter;
        this.isMetar = isMetar;
        this.weatherSearchListener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(TaskType... params) {
        Log.d("Demo123", "doInBackground: StationMetarTAF");
        // No argument, as from TafLoaderTask's executeOnExecutor call, means REFRESH_WEATHER_TASK;
        // any other type does nothing.
        taskType = (params != null && params.length > 0) ? params[0] : TaskType.REFRESH_WEATHER_TASK;
        if (taskType == TaskType.REFRESH_WEATHER_TASK) {
            // Elapsed time in nanoseconds is measured and logged for the refresh only.
            long start = System.nanoTime();

            if (searchParameter != null) {
                final ArrayList<Station> stationList = searchParameter.getStationList();
                if (stationList != null && stationList.size() > 0) {
                    try {
                        // After the fetch, each station's raw METAR is parsed and saved, or its
                        // TAF is updated. A station that fails is skipped and the rest still run.
                        new AviationWeatherLoader().getRefreshedStation(searchParameter, listener);
                        for (Station s : stationList) {
                            try {
                                if (isMetar) {
                                    // The flag passed to the parser is always true in this branch.
                                    new MetarParser().parseMetarString(s.currentMetar, s.currentMetar.MetarRawString, isMetar);
                                    s.saveWeather();
                                } else {
                                    s.updateTaf();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                long end = System.nanoTime();
                long total = end - start;
                Log.d("completed in Source 2", "doInBackground: " + total);
            }
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Station... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        Log.d("Demo123", "onPostExecute: StationMetarTAF");
        if (isMetar){
            if (weatherSearchListener !=null)
             weatherSearchListener.onSource2MetarComplete(searchParameter.getStationList());
        }else {
            if (weatherSearchListener != null)
                weatherSearchListener.onSource2TafComplete(searchParameter.getStationList());
        }
    }
}
