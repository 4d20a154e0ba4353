/*
 * Loads TAFs for the search stations in the background from a first source, then fetches any it
 * missed from a second source before telling the LoadCompleteListener. Only REFRESH_WEATHER_TASK
 * does background work. While the fetch runs, onTafNotFound gathers stations without a TAF in
 * noTafSet. onPostExecute either reports completion at once or starts a StationMetarTafLoaderTask
 * for them and reports from onSource2TafComplete when that task ends.
 */
package nl.belnotro.android.notams.loaders;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import nl.belnotro.aeroweather.entity.Station;
import nl.belnotro.aeroweather.entity.Taf;
import nl.belnotro.aeroweather.enums.Enums;
import nl.belnotro.aeroweather.listeners.LoadCompleteListener;
import nl.belnotro.aeroweather.loaders.AviationWeatherLoader;
import nl.belnotro.aeroweather.loaders.SearchParameter;
import nl.belnotro.aeroweather.loaders.StationWeatherLoader;
import nl.belnotro.aeroweather.utils.TaskType;

@SuppressWarnings({"unchecked", "CanBeFinal"})
public class TafLoaderTask extends AsyncTask<TaskType, Station, Void> implements StationWeatherLoader.StationWeatherSearchListener {
    private static String LOG_TAG = "TafLoaderTask : ";
    LoadCompleteListener loadCompleteListener;
    ArrayList<Station> noTafList = new ArrayList<Station>();
    // Filled by onTafNotFound during the fetch; being a set, the same Station object reported
    // twice appears once. noTafList is rebuilt from it in onPostExecute.
    Set<Station> noTafSet = new HashSet<>();    SearchParameter searchParameter;
    Context context;
    private StationMetarTafLoaderTask loadMetarTafSource;
    // Kept so both completion paths can tell the listener which task finished.
    TaskType taskType;
    public TafLoaderTask(SearchParameter searchParameter) {
        Log.d("testing", "TafLoaderTask: ");
        this.searchParameter = searchParameter;
    }

    public TafLoaderTask(SearchParameter searchParameter, Context context) {
        Log.d("testing", "TafLoaderTask: context");
        this.searchParameter = searchParameter;
        this.context=context;
    }

    public void setLoadCompleteListener(LoadCompleteListener loadCompleteListener) {
        this.loadCompleteListener = loadCompleteListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(TaskType... params) {
        // execute must be given at least one TaskType, and there is no null fallback here. The
        // load and nearby types do nothing, so onPostExecute reports the list unchanged.
        taskType = params[0];
        if (taskType == TaskType.LOAD_WEATHER_TASK) {

        } else
        if (taskType == TaskType.REFRESH_WEATHER_TASK) {
            Log.d("Demo123", "doInBackground: REFRESH_WEATHER_TASK in TafLoaderTask");
            if (searchParameter.getStationList() != null && searchParameter.getStationList().size() > 0) {
                try {
                    // Sets the flag on the caller's SearchParameter, so it stays false after this
                    // task.
                    searchParameter.setMetar(false);
                    // Passing this routes onTafNotFound callbacks here; the returned list is only
                    // counted for the log. Any exception is printed and the run ends normally, so
                    // onPostExecute still reports.
                    ArrayList<Station> updatedStationList = new AviationWeatherLoader().getStationWeather(searchParameter, this);
                    Log.d("Testing ", "doInBackground: "+searchParameter.getStationList().size());
                    for (Station s : searchParameter.getStationList()) {
                        // updateTaf is called for every station, whether or not a TAF was found
                        // for it.
                        s.updateTaf();
                    }
                    Log.v(LOG_TAG+ "Taf", "updated station List " + updatedStationList.size());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (taskType == TaskType.LOAD_NEARBY_WEATHER_TASK) {

        }

        return null;
    }

    @Override
    protected void onProgressUpdate(Station... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Void result) {
        Log.d("Invoked first", "onPostExecute: ");
        Log.d("Demo123", "onPostExecute: ");
        super.onPostExecute(result);
        // Without a listener nothing is reported and no follow-up task is started.
        if (loadCompleteListener != null) {
            noTafList.clear();
            noTafList.addAll(noTafSet);
            if (noTafList.size() > 0) {
                try {
                    // Joins the missing codes with commas and no trailing one: ABCD then WXYZ
                    // gives ABCD,WXYZ. A code already contained in the string is skipped.
                    String newSearchQuery = "";
                    for (int i = 0; i < noTafList.size(); i++) {
                        if (!newSearchQuery.contains(noTafList.get(i).Code)) {
                            if (newSearchQuery.trim().length() > 0) newSearchQuery += ",";
                            newSearchQuery += noTafList.get(i).Code;
                        }
                    }
                    SearchParameter parameter = new SearchParameter(newSearchQuery, noTafList, false);
                    // isMetar is false and this is the listener, so the follow-up task ends in
                    // onSource2TafComplete.
                    loadMetarTafSource = new StationMetarTafLoaderTask(parameter, false, this);
                    // From Honeycomb on, plain execute runs tasks one at a time on a shared serial
                    // executor. The thread pool lets this follow-up run alongside other tasks, and
                    // with no argument it defaults to a refresh.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                        loadMetarTafSource.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    else
                        loadMetarTafSource.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                // Nothing is missing, so completion is reported at once with the search stations.
                loadCompleteListener.onTafLoadComplete(searchParameter.getStationList(), taskType);
            }

            Log.e(LOG_TAG, "No Taf for " + noTafList.size() + " station(s)");
        }
    }

    // Fixed answers for the loader: HTTP status 0, no station codes and never cancelled. Status
    // and label updates and the METAR callbacks are ignored.
    @Override
    public int getHttpStatus() {
        return 0;
    }

    @Override
    public void setHttpStatus(int status) {

    }

    @Override
    public String[] getSearchStationCodes() {
        return null;
    }

    @Override
    public boolean isTaskCancelled() {
        return false;
    }

    @Override
    public void updateProgressLabel(int labelId) {

    }

    @Override
    public void onMetarFound(Station station, int stationCount) {

    }

    @Override
    public void onMetarNotFound(Station station) {

    }

    @Override
    public void onTafFound(Taf taf) {

    }

    @Override
    public void onTafNotFound(Station s) {
        Log.d("First Invoked", "onTafNotFound: ");
        // Each missing TAF is recorded; onPostExecute asks the second source for them.
        noTafSet.add(s);
        Log.d("Demo123", "onTafNotFound: "+noTafSet.size());
        Log.e(LOG_TAG, "Taf not found for " + s.Code + " from source1.");
    }

    @Override
    public void onSource2MetarComplete(ArrayList<Station> stationList) {

    }

    @Override
    public void onSource2TafComplete(ArrayList<Station> stationList) {
        if (loadCompleteListener != null){
            if (searchParameter != null) {
                if (searchParameter != null) {
                    Log.d("Demo123", "onSource2TafComplete: ");
                    loadCompleteListener.onTafLoadComplete(searchParameter.getStationList(), taskType);
                } else {
                    Log.d("Invoke Test", "onSource2TafComplete: ");
                    loadCompleteListener.onTafLoaded(Enums.WeatherSource.SOURCE2);
                }
            }
        }
    }
}
