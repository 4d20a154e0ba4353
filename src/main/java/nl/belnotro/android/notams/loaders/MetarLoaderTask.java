/*
 * Loads METAR weather for a list of stations on a background thread and reports stations and
 * completion to a LoadCompleteListener. doInBackground picks one of three paths by TaskType: parse
 * the reports already held on the search and group stations, fetch fresh reports from the first
 * source, or build the stations near a location, store them and optionally fetch for them. The
 * first-source loader reports back through the StationWeatherSearchListener methods here, and
 * stations without a METAR collect in noMetarSet. onPostExecute then either reports completion or
 * starts a StationMetarTafLoaderTask for the missing stations, and completion is reported from
 * onSource2MetarComplete once that task ends.
 */
package nl.belnotro.android.notams.loaders;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import nl.belnotro.aeroweather.entity.Group;
import nl.belnotro.aeroweather.entity.Metar;
import nl.belnotro.aeroweather.entity.NearbyGroup;
import nl.belnotro.aeroweather.entity.Station;
import nl.belnotro.aeroweather.entity.StationWeather;
import nl.belnotro.aeroweather.entity.Taf;
import nl.belnotro.aeroweather.enums.Enums;
import nl.belnotro.aeroweather.listeners.LoadCompleteListener;
import nl.belnotro.aeroweather.loaders.AviationWeatherLoader;
import nl.belnotro.aeroweather.loaders.SearchParameter;
import nl.belnotro.aeroweather.loaders.StationWeatherLoader;
import nl.belnotro.aeroweather.parsing.metar.MetarParser;
import nl.belnotro.aeroweather.utils.MyLocation;
import nl.belnotro.aeroweather.utils.TaskType;

@SuppressWarnings({"unchecked", "CanBeFinal"})
public class MetarLoaderTask extends AsyncTask<TaskType, Station, Void> implements StationWeatherLoader.StationWeatherSearchListener {
    private static String LOG_TAG = "MetarLoaderTask : ";
    LoadCompleteListener loadCompleteListener;
    // Set only when the refresh block throws; onPostExecute then hands the listener a null list
    // instead of stations. It is reset at the start of each background run.
    boolean isNetworkFailure = false;
    ArrayList<Station> noMetarList = new ArrayList<Station>();
    // Filled by onMetarNotFound while the fetch runs; being a set, the same Station object
    // reported twice appears once. onPostExecute rebuilds noMetarList from it.
    Set<Station> noMetarSet = new HashSet<>();    SearchParameter searchParameter;
    private Context mContext;
    // Read only by LOAD_WEATHER_TASK, which appends its stations; only the second constructor sets
    // it.
    Group currentGroup;
    // Read only by LOAD_NEARBY_WEATHER_TASK for the centre latitude and longitude; only the last
    // two constructors set it.
    MyLocation myLocation;
    // When true, the nearby path also fetches METARs and then TAFs after storing the stations.
    boolean loadOnStartUp;
    // Holds the follow-up task started from onPostExecute for stations the first source missed.
    private StationMetarTafLoaderTask loadMetarTafSource;
    // Kept from the execute argument so onPostExecute and onSource2MetarComplete can tell the
    // listener which task finished.
    TaskType taskType;

    public MetarLoaderTask(SearchParameter searchParameter, Context context) {
        Log.d("Testing", "MetarLoaderTask: Invoked");
        this.searchParameter = searchParameter;
        this.mContext = context;
    }

    public MetarLoaderTask(SearchParameter searchParameter, Group currentGroup, Context context) {
        this.searchParameter = searchParameter;
        this.currentGroup = currentGroup;
        this.mContext = context;
    }

    public MetarLoaderTask(SearchParameter searchParameter, MyLocation oMyLocation, Context context) {
        this.searchParameter = searchParameter;
        this.myLocation = oMyLocation;
        this.mContext = context;
    }

    public MetarLoaderTask(SearchParameter searchParameter, MyLocation oMyLocation, boolean onStartUp, Context context) {
        this.searchParameter = searchParameter;
        this.myLocation = oMyLocation;
        this.loadOnStartUp = onStartUp;
        this.mContext = context;
    }

    public void setLoadCompleteListener(LoadCompleteListener listener) {
        loadCompleteListener = listener;
    }

    @Override
    protected void onPreExecute() {
        Log.d("Test_Demo", "onPreExecute: Metar Loader Task Invoked");
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(TaskType... params) {
        Log.d("Invoked", "doInBackground: Metar loader Task executed");
        isNetworkFailure = false;
        // execute must be given at least one TaskType or this index fails; a null element falls
        // back to LOAD_WEATHER_TASK.
        taskType = params[0];
        if (taskType == null) taskType = TaskType.LOAD_WEATHER_TASK;
        if (taskType == TaskType.LOAD_WEATHER_TASK) {
            // The search parameter's list is extended in place with the group's stations, so the
            // caller's list grows. No fetch happens in this branch; only reports already held on
            // each station are parsed.
            ArrayList<Station> stationList = searchParameter.getStationList();
            stationList.addAll(currentGroup.getStations(null));
            try {
                for (Station s : stationList) {
                    // Each station goes to the listener before its reports are parsed;
                    // onProgressUpdate runs later on the main thread.
                    publishProgress(s);
                    new MetarParser().parseMetarString(s.currentMetar, s.currentMetar.MetarRawString, true);
                    Metar previousMetar = new Metar();
                    try {
                        // Previous reports are held as one string and only the text before the
                        // first blank line is parsed. Example: a blank line at index 40 parses
                        // characters 0 to 39, while an index of 4 or less, including -1 when there
                        // is none, parses the whole string. A null or unparsable string leaves
                        // previousMetar as a new empty Metar.
                        int index = s.currentMetar.metarRawStringPrevious.indexOf("\n\n");
                        if (index > 4) {
                            new MetarParser().parseMetarString(previousMetar, s.currentMetar.metarRawStringPrevious.substring(0, index), true);
                        } else
                            new MetarParser().parseMetarString(previousMetar, s.currentMetar.metarRawStringPrevious, true);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    new MetarParser().parseMetarString(s.currentMetar, s.currentMetar.MetarRawString, true);
                    s.previousMetar = previousMetar;
                    s.updateTaf();
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "" + e.getMessage());
                e.printStackTrace();
            }
        } else if (taskType == TaskType.REFRESH_WEATHER_TASK) {
            Log.d("Demo123", "doInBackground: Metar Loader task REFRESH_WEATHER_TASK");
            final ArrayList<Station> stationList = searchParameter.getStationList();
            if (stationList != null && stationList.size() > 0) {
                // Builds a comma-separated code list for the log only; the fetch below works from
                // searchParameter itself.
                String code = "";
                for (Station s : stationList) {
                    if (!code.equals(s.Code)) {
                        if (code.trim().length() > 0) code += ",";
                        code += s.Code;
                    }
                }
                Log.v(LOG_TAG, "StationCodes : " + code);
                try {
                    // Passing this makes the loader call onMetarFound and onMetarNotFound, filling
                    // noMetarSet. The returned list is used only for log counts; the loop reads
                    // raw strings from the stations of stationList.
                    ArrayList<Station> updatedStationList = new AviationWeatherLoader().getStationWeather(searchParameter, this);

                    Log.d("DemoTest", "doInBackground: updated List " + updatedStationList.size() + "stationList " + stationList.size());
                    for (Station s : stationList) {
                        Metar previousMetar = new Metar();
                        try {
                            int index = s.currentMetar.metarRawStringPrevious.indexOf("\n\n");
                            if (index > 4) {
                                new MetarParser().parseMetarString(previousMetar, s.currentMetar.metarRawStringPrevious.substring(0, index), true);
                            } else new MetarParser().parseMetarString(previousMetar, s.currentMetar.metarRawStringPrevious, true);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        new MetarParser().parseMetarString(s.currentMetar, s.currentMetar.MetarRawString, true);
                        s.previousMetar = previousMetar;
                        s.saveWeather();
                    }
                    Log.v(LOG_TAG, "MetarLoader : updated station List " + updatedStationList.size());
                } catch (Exception e) {
                    e.printStackTrace();
                    isNetworkFailure = true;
                }
            }
        }else if (taskType == TaskType.LOAD_NEARBY_WEATHER_TASK) {
            // A bare Station only carries the current coordinates into getAllNearByStations; the
            // result replaces the search parameter's station list.
            Station station = new Station();
            station.Latitude = myLocation.current_lat;
            station.Longitude = myLocation.current_long;
            searchParameter.setStationList(station.getAllNearByStations(null, station, 150.0));
            // Runs before any station of the new list is stored below.
            new NearbyGroup(mContext).deleteallStations();
            for (Station s : searchParameter.getStationList()) {
                StationWeather weather = new StationWeather();
                // nearby stations are stored under group id -1
                weather.Mygroupid = -1;
                weather.StationId = s.PrimaryKey;
                weather.StationCode = s.Code;
                weather.StationName = s.Name;
                // When a stored record for this code exists, its key goes onto the weather written
                // below and onto the station as weatherKey.
                StationWeather stationWeather = weather.getStationWeather(weather.StationCode);
                if (stationWeather != null) {
                    weather.PrimaryKey = stationWeather.PrimaryKey;
                    s.weatherKey = stationWeather.PrimaryKey;
                }
                // A station already stored gets its cached METAR, previous METAR and TAF strings
                // copied in, so it can be parsed and shown before any fetch, and is then attached
                // to the group; otherwise a new record is saved.
                boolean stationAlreadyAdded = weather.isStationAlreadyAdded(weather.StationId);
                if (stationAlreadyAdded) {
                    StationWeather stationWeather1 = weather.getStationWeather(s.Code);
                    s.currentMetar.MetarRawString = stationWeather1.MetarRawString;
                    s.currentMetar.metarRawStringPrevious = stationWeather1.metarRawStringPrevious;
                    s.taf.rawString = stationWeather1.TafRawString;
                    weather.savetoGroup();
                } else {
                    weather.save();
                }
                Metar previousMetar = new Metar();
                try {
                    int index = s.currentMetar.metarRawStringPrevious.indexOf("\n\n");
                    if (index > 4) {
                        new MetarParser().parseMetarString(previousMetar, s.currentMetar.metarRawStringPrevious.substring(0, index), true);
                    } else new MetarParser().parseMetarString(previousMetar, s.currentMetar.metarRawStringPrevious, true);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                new MetarParser().parseMetarString(s.currentMetar, s.currentMetar.MetarRawString, true);
                s.previousMetar = previousMetar;
                // Unlike the load path, progress is published after parsing, so the listener
                // receives parsed reports.
                publishProgress(s);
            }
            // Only at start-up with at least one nearby station. Each code is followed by a comma,
            // so codes ABCD and WXYZ give the query ABCD,WXYZ, with a trailing comma.
            if (loadOnStartUp && searchParameter.getStationList() != null && searchParameter.getStationList().size() > 0) {
                String newSearchQuery = "";
                for (Station station_new : searchParameter.getStationList()) {
                    if (!newSearchQuery.contains(station_new.Code)) {
                        newSearchQuery += station_new.Code + ",";
                    }
                }
                searchParameter.setSearchQuery(newSearchQuery);
                // METARs are fetched first and TAFs second through the same helper by flipping the
                // flag on the shared search parameter, which stays false afterwards. A failed
                // METAR pass does not stop the TAF pass.
                try {
                    searchParameter.setMetar(true);
                    refreshMetarTafValues(searchParameter);
                } catch (Exception e) {
                }
                try {
                    searchParameter.setMetar(false);
                    refreshMetarTafValues(searchParameter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    @Override
    protected void onProgressUpdate(Station... values) {
        Log.d("Test_Demo", "onProgressUpdate: Metar Loader Task");
        super.onProgressUpdate(values);
        if (loadCompleteListener != null) {
            loadCompleteListener.onStationFound(values[0]);
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (loadCompleteListener != null) {
            if (isNetworkFailure) {
                loadCompleteListener.onMetarLoadComplete(null, taskType);
            } else {
                noMetarList.clear();
                noMetarList.addAll(noMetarSet);
                if (noMetarList.size() > 0) {
                    try {
                        // Joins the missing codes with commas and no trailing one: ABCD then WXYZ
                        // gives ABCD,WXYZ. A code already contained in the string is not added
                        // again.
                        String newSearchQuery = "";
                        for (int i = 0; i < noMetarList.size(); i++) {
                            Log.d("No Metar List", "onPostExecute: Inside"+newSearchQuery.contains(noMetarList.get(i).Code));
                              if (!newSearchQuery.contains(noMetarList.get(i).Code)) {
                                if (newSearchQuery.trim().length() > 0) newSearchQuery += ",";
                                newSearchQuery += noMetarList.get(i).Code;
                            }
                            Log.d("No Metar List Station ", "onPostExecute: Station IDs " + newSearchQuery);
                        }
                        Log.d("Demo123", "onPostExecute: Metar Loader Task executed");
                        boolean b = true;
                        // isMetar is true and this is passed as the StationWeatherSearchListener,
                        // so the follow-up task ends in onSource2MetarComplete.
                        SearchParameter parameter = new SearchParameter(newSearchQuery, noMetarList, b);
                        loadMetarTafSource = new StationMetarTafLoaderTask(parameter, true, this);
                        // REFRESH_WEATHER_TASK is the only type that task acts on; execute is
                        // called here on the main thread, as AsyncTask requires.
                        loadMetarTafSource.execute(TaskType.REFRESH_WEATHER_TASK);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    loadCompleteListener.onMetarLoadComplete(searchParameter.getStationList(), taskType);
                }
            }
        }

        // Logged whether or not a listener is set; on a network failure the list was never filled,
        // so it logs zero.
        Log.e(LOG_TAG, "No metar for " + noMetarList.size() + " station(s)");
    }

    // Fixed answers for the loader: HTTP status 0, no station codes and never cancelled; status
    // and progress-label updates are ignored.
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
        loadCompleteListener.onStationMetarLoaded(station);
    }

    @Override
    public void onMetarNotFound(Station station) {
        noMetarSet.add(station);
        Log.e(LOG_TAG, "Metar not found for " + station.Code + " from source1.");
    }

    @Override
    public void onTafFound(Taf taf) {

    }

    @Override
    public void onTafNotFound(Station station) {

    }

    @Override
    public void onSource2TafComplete(ArrayList<Station> stationList) {

    }

    @Override
    public void onSource2MetarComplete(ArrayList<Station> stationList) {

        if (loadCompleteListener != null) {
            if (searchParameter != null) {
                if (searchParameter != null) {
                    Log.d("Demo123", "onSource2MetarComplete:  Metar Loader Task invoked");
                    Log.d("Invoke", "onSource2MetarComplete: if");
                    loadCompleteListener.onMetarLoadComplete(searchParameter.getStationList(), taskType);
                } else {
                    loadCompleteListener.onMetarLoaded(Enums.WeatherSource.SOURCE2);
                }
            }
        }
    }

    // Fetches METAR or TAF for every station depending on isMetar(). METARs are parsed together
    // with their previous report and saved, while TAFs go through updateTaf. Any exception is
    // logged and swallowed; a station that fails is skipped and the rest still run.
    private void refreshMetarTafValues(SearchParameter searchParameter) {
        try {
            // Passing this routes found and not-found callbacks here, so METARs missed in this
            // pass also land in noMetarSet; the returned list is used only for the logged count.
            ArrayList<Station> updatedStationList = new AviationWeatherLoader().getStationWeather(searchParameter, this);
            for (Station s : searchParameter.getStationList()) {
                try {
                    if (searchParameter.isMetar()) {
                        Metar previousMetar = new Metar();
                        try {
                            int index = s.currentMetar.metarRawStringPrevious.indexOf("\n\n");
                            if (index > 4) {
                                new MetarParser().parseMetarString(previousMetar, s.currentMetar.metarRawStringPrevious.substring(0, index), true);
                            } else new MetarParser().parseMetarString(previousMetar, s.currentMetar.metarRawStringPrevious, true);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        new MetarParser().parseMetarString(s.currentMetar, s.currentMetar.MetarRawString, true);
                        s.previousMetar = previousMetar;

                        s.saveWeather();
                    } else {
                        // TAF misses are not recorded, since onTafNotFound does nothing in this
                        // class.
                        s.updateTaf();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Log.v(LOG_TAG, "Update station count = " + updatedStationList.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
