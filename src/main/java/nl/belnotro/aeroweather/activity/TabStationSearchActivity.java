/*
 * Lets the user find weather stations and pick some to add to a group. Text of two or more
 * characters starts a StationSearchTask, which looks stations up in the background by the selected
 * tab (name, ICAO code, IATA code or country); its result replaces points, which refreshAdpterData
 * binds to the list. The nearby button instead reads the device position from MyLocation and
 * fetches stations around it on a worker thread. Control then returns through messageHandler to
 * refreshnearbyAdpterData, which sorts that list by distance. Row taps toggle isSelected and build
 * stationList; the add button saves those records to the group, sets RESULT_OK and finishes.
 */
package nl.belnotro.aeroweather.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.adapters.NearByStationListAdapter;
import nl.belnotro.aeroweather.adapters.StationListAdapter;
import nl.belnotro.aeroweather.entity.Group;
import nl.belnotro.aeroweather.entity.Station;
import nl.belnotro.aeroweather.entity.StationWeather;
import nl.belnotro.aeroweather.loaders.PreferenceLoader;
import nl.belnotro.aeroweather.parsing.converters.CoordinateConverter;
import nl.belnotro.aeroweather.utils.CommonFunctions;
import nl.belnotro.aeroweather.utils.MyLocation;
import nl.belnotro.aeroweather.utils.OnLocationFoundListener;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Serves as its own listener: clicks for tabs, the go button and the add button; keys for Enter in
 * the query field; row clicks for typed-search results; MyLocation callbacks; and EasyPermissions
 * callbacks for the location permission.
 */
public class TabStationSearchActivity extends Activity implements OnClickListener, View.OnKeyListener,
        AdapterView.OnItemClickListener,OnLocationFoundListener, EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {
    private static String LOG_TAG = "TabStationSearchActivity";
    private View icaoTab;
    private View iataTab;
    private View countryTab;
    private View nameTab;
    /**
     * Two adapters exist because the typed-search list and the nearby list use different row
     * adapters; both are built over the shared points list.
     */
    private StationListAdapter waypointListAdapter;
    private NearByStationListAdapter nearbypointListAdapter;
    /**
     * Backing list for whichever adapter is current. A search result or nearby lookup replaces it
     * wholesale, and row positions from clicks index straight into it, so it must match what the
     * adapter shows.
     */
    private ArrayList<Station> points = new ArrayList<Station>();
    private ListView waypointListView;
    /**
     * Target group that every selection is tagged with through its id, and whose id is passed to
     * the lookups and adapters.
     */
    private Group group;
    /**
     * Latest search; searchWayPoints and the text watcher cancel it before starting or abandoning
     * a search, so results of an outdated query are not shown.
     */
    private StationSearchTask searchTask;
    /**
     * While true, tab, button and row clicks are ignored. It is cleared by refreshAdpterData,
     * refreshnearbyAdpterData, the blank-query branch of searchWayPoints, or the short-query
     * branch of the text watcher.
     */
    boolean isBusy = false;
    private EditText mSearchQuery;
    private View mSearchButton;
    private ProgressBar searchProgress;
    private TextView addSelectedStationButton;
    private ImageButton nearbybutton;
    private TextView instructionView;
    private RelativeLayout currentLocationHeaderLayout;
    private TextView currentLocationText;
    /**
     * Created lazily on the first nearby tap and closed in onDestroy.
     */
    private MyLocation currentLocation;
    private Thread getLocationthread;
    /**
     * Written by the nearby worker thread and read by messageHandler for the header text.
     */
    private String currentLocationString = "";
    private ProgressBar nearbyprogressbar;
    /**
     * 0 is name, 1 is ICAO, 2 is IATA and 3 is country. It starts at 1 to match the ICAO tab that
     * setupView marks as selected.
     */
    private int currentlySelectedTabIndex = 1;
    private boolean isNightMode = false;
    /**
     * Background resource ids for the tab buttons. setupView swaps in night variants before
     * setTabButtonBackgrounds ever reads them.
     */
    int leftButtonUnSelecedBackground = R.drawable.curved_left_button_unselected_background;
    int middleButtonUnSelectedBackground = R.drawable.rectangular_button_unselected_background;
    int rightButtonUnSelectedBackground = R.drawable.curved_right_button_unselected_background;
    int leftButtonSelecedBackground = R.drawable.curved_left_button_selected_background;
    int middleButtonSelectedBackground = R.drawable.rectangular_button_selected_background;
    int rightButtonSelectedBackground = R.drawable.curved_right_button_selected_background;

    /**
     * Created on the main thread, so the nearby worker thread's message 1 is handled there, where
     * views may be touched.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // onDestroy nulls instructionView, so a message that arrives after the screen is gone
            // is ignored.
            if(instructionView == null){
                return;
            }
            if (msg.what == 1) {
                nearbyprogressbar.setVisibility(View.INVISIBLE);
                currentLocationHeaderLayout.setVisibility(View.VISIBLE);
                // Appends the local time of the fix, for example "Current location: <lat>  <lon>
                // (14:05 )".
                DateFormat df = new SimpleDateFormat("HH:mm");
                currentLocationText.setText("Current location: "+currentLocationString+" ("+df.format(new Date())+" )");
                refreshnearbyAdpterData();

            }
        }
    };

    /**
     * Pending selections waiting to be saved. Its size drives the add button's label and enabled
     * state, and it is cleared whenever the shown list changes.
     */
    private ArrayList<StationWeather> stationList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title must be removed before setContentView; Android rejects window features
        // requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.relative_station_search_screen);
        CommonFunctions.setContext(getApplicationContext());
        // Takes a parcelled group from the intent, or else looks one up by the integer "groupid"
        // extra.
        group = getIntent().getParcelableExtra("group");
        if (group == null) {
            int gid = getIntent().getExtras().getInt("groupid");
            group = (new Group()).getGroupWithId(gid);
        }
        // Read before setupView because setupView picks the day or night colours from it.
        isNightMode = PreferenceLoader.getInstance().isNightMode();
        setupView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the reference is dropped; a lookup thread already running still finishes and posts
        // its message.
        getLocationthread = null;
        if (waypointListAdapter != null) {
            waypointListAdapter.clear();
            waypointListAdapter = null;
        }
        if (points != null) {
            points.clear();
            points = null;
        }
        waypointListView = null;
        mSearchButton = null;
        mSearchQuery = null;
        instructionView = null;
        searchProgress = null;
        if (searchTask != null) {
            // cancel(true) also interrupts the background thread, and AsyncTask then skips
            // onPostExecute.
            searchTask.cancel(true);
            searchTask = null;
        }
        if(currentLocation != null){
            currentLocation.close();
        }
    }

    /**
     * Binds views and listeners and applies the day or night colours. It must run after
     * setContentView and before any click can arrive.
     */
    private void setupView() {
        icaoTab = findViewById(R.id.station_search_tab_icao);
        iataTab = findViewById(R.id.station_search_tab_iata);
        countryTab = findViewById(R.id.station_search_tab_country);
        nameTab = findViewById(R.id.station_search_tab_name);

        icaoTab.setOnClickListener(this);
        // The ICAO tab starts selected, matching currentlySelectedTabIndex = 1.
        icaoTab.setSelected(true);
        iataTab.setOnClickListener(this);
        countryTab.setOnClickListener(this);
        nameTab.setOnClickListener(this);

        mSearchButton = findViewById(R.id.button_go);
        mSearchButton.setOnClickListener(this);
        mSearchButton.setEnabled(false);

        mSearchQuery = (EditText) findViewById(R.id.input_search_query);
        TextWatcher textWatcher = new SearchFieldWatcher();
        mSearchQuery.addTextChangedListener(textWatcher);
        mSearchQuery.setOnKeyListener(this);
        // Adds no-suggestion and filter flags to the existing input type, so the keyboard offers
        // no word suggestions for codes.
        mSearchQuery.setInputType(mSearchQuery.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_FILTER);

        mSearchQuery.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header is visible only while nearby results are shown. refreshAdpterData
                // then rebinds the empty list and hides the header.
                if(currentLocationHeaderLayout.getVisibility() == View.VISIBLE){
                    if(points!=null) {
                        points.clear();//showing empty list so that old nearby points are removed
                        refreshAdpterData();
                    }
                }
            }
        });


        View searchBar = findViewById(R.id.station_search_bar);
        searchProgress = (ProgressBar) searchBar.findViewById(R.id.search_progress_bar);
        instructionView = (TextView) findViewById(R.id.station_search_instruction_message);


        waypointListView = (ListView) findViewById(R.id.station_list);
        nearbyprogressbar = (ProgressBar)findViewById(R.id.search_station_list_progress_bar);
        currentLocationHeaderLayout = (RelativeLayout)findViewById(R.id.nearbylistheader);
        currentLocationText = (TextView)findViewById(R.id.currentlocation_header);
        // Hidden until a nearby lookup has finished.
        currentLocationHeaderLayout.setVisibility(View.INVISIBLE);
        stationList = new ArrayList<StationWeather>();
        addSelectedStationButton = (TextView) findViewById(R.id.add_selected_station_button);
        // Starts with a count of "(0)", which also leaves the add button disabled.
        setAddSelectedStationButtonText(stationList);
        addSelectedStationButton.setOnClickListener(this);
        nearbybutton = (ImageButton) findViewById(R.id.nearbystationsbutton);
        nearbybutton.setOnClickListener(new OnClickListener() {
            // Resets pending selections and hides the keyboard. If no provider can be used it
            // offers the location settings; if a fix already exists it starts the lookup. With
            // usable providers but no fix yet, the tap does nothing.
            @Override
            public void onClick(View v) {
                stationList = new ArrayList<StationWeather>();
                setAddSelectedStationButtonText(stationList);
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mSearchQuery.getWindowToken(), 0);
                if(currentLocation == null){
                    currentLocation = new MyLocation(TabStationSearchActivity.this, TabStationSearchActivity.this);
                }
                // Needs GPS, or network location that is both enabled and available. For example,
                // GPS off with network enabled but unavailable shows the dialog.
                if(!currentLocation.gps_enabled && !(currentLocation.network_enabled && currentLocation.netAvailable)){
                    buildAlertMessageNoGps();
                }
                else if(currentLocation.currentLocation != null) {

                    if (mSearchQuery != null) {
                        mSearchQuery.setText("");
                    }
                    instructionView.setVisibility(View.VISIBLE);
                    instructionView.setText("Fixing Location");
                    nearbyprogressbar.setVisibility(View.VISIBLE);
                    // Blocks tab, button and row clicks until refreshnearbyAdpterData clears the
                    // flag on the main thread.
                    isBusy = true;
                                        getLocationthread = new Thread(){
                        public void run() {

                            Station myLocation = new Station();
                            myLocation.Latitude = currentLocation.current_lat;
                            myLocation.Longitude = currentLocation.current_long;
                            CoordinateConverter conv = new CoordinateConverter(myLocation.Latitude,myLocation.Longitude);
                            // Rounds each coordinate to three decimals before formatting. For
                            // example, 52.37891 gives 52378.91, rounds to 52379 and ends as
                            // 52.379.
                            currentLocationString = conv.getFormattedLatitude(CoordinateConverter.CoordinateConverterTypes.DD, Math.round(myLocation.Latitude*1000)/1000.0) + "  "+conv.getFormattedLongitude(CoordinateConverter.CoordinateConverterTypes.DD, Math.round(myLocation.Longitude*1000)/1000.0);
                            myLocation.groupId = group.id;
                            // Passes a radius argument of 140 around the fix, and the result
                            // becomes the shared points list.
                            points = myLocation.getAllNearByStations(null, myLocation, 140);
                            // Hands control back to the main thread, where messageHandler shows
                            // the header and binds the list.
                            messageHandler.sendEmptyMessage(1);
                        }
                    };
                    getLocationthread.start();

                }
            }
        });

        // Night mode repaints the panels and replaces the tab background ids, so later
        // setTabButtonBackgrounds calls use the night drawables.
        if(isNightMode)
        {
            LinearLayout searchBarPanel = (LinearLayout)findViewById(R.id.station_search_header_panel);
            searchBarPanel.setBackgroundResource(R.color.title_bg_color_night);
            LinearLayout searchbottombar = (LinearLayout)findViewById(R.id.station_search_bottom_panel);
            searchbottombar.setBackgroundResource(R.color.title_bg_color_night);

            // Colours are ARGB, with alpha FF meaning fully opaque.
            currentLocationHeaderLayout.setBackgroundColor(0xFF1D1D1D);
            currentLocationText.setTextColor(0xFFFFFFFF);

            RelativeLayout camRel = (RelativeLayout)findViewById(R.id.station_search_container_layout);
            camRel.setBackgroundColor(0xFF888888);
            leftButtonUnSelecedBackground = R.drawable.curved_left_button_unselected_nightmode_background;
            middleButtonUnSelectedBackground = R.drawable.rectangular_button_unselected_nightmode_background;
            rightButtonUnSelectedBackground = R.drawable.curved_right_button_unselected_nightmode_background;
            leftButtonSelecedBackground = R.drawable.curved_left_button_selected_nightmode_background;
            middleButtonSelectedBackground = R.drawable.rectangular_button_selected_nightmode_background;
            rightButtonSelectedBackground = R.drawable.curved_right_button_selected_nightmode_background;
            // Paints the initial state directly: name, IATA and country unselected, ICAO selected.
            nameTab.setBackgroundResource(R.drawable.curved_left_button_unselected_nightmode_background);
            icaoTab.setBackgroundResource(middleButtonSelectedBackground);
            iataTab.setBackgroundResource(middleButtonUnSelectedBackground);
            countryTab.setBackgroundResource(rightButtonUnSelectedBackground);

        }
        else {
            // Day mode only sets the container colour; the tabs keep their layout backgrounds
            // until the first tab change repaints them.
            RelativeLayout camRel = (RelativeLayout)findViewById(R.id.station_search_container_layout);
            camRel.setBackgroundColor(0xFF3E537A);
        }
    }




    @Override
    public void onClick(View button) {
        if (isBusy) {
            return;
        }
        switch (button.getId()) {
            case R.id.station_search_tab_name:
                if(currentlySelectedTabIndex != 0) {
                    currentlySelectedTabIndex = 0;
                    stationList.clear();
                    setAddSelectedStationButtonText(stationList);
                    setTabButtonBackgrounds();
                    // Reruns the search only when the field holds at least two characters, the
                    // same threshold the text watcher uses.
                    if (mSearchQuery.getText().toString() != null && mSearchQuery.getText().toString().trim() != "" && mSearchQuery.getText().toString().length() >= 2) {
                        searchWayPoints();
                    }
                }
                break;
            case R.id.station_search_tab_icao:
                if(currentlySelectedTabIndex != 1) {
                    currentlySelectedTabIndex = 1;
                    stationList.clear();
                    setAddSelectedStationButtonText(stationList);
                    setTabButtonBackgrounds();
                    if (mSearchQuery.getText().toString() != null && mSearchQuery.getText().toString().trim() != "" && mSearchQuery.getText().toString().length() >= 2) {
                        searchWayPoints();
                    }
                }
                break;
            case R.id.station_search_tab_iata:
                if(currentlySelectedTabIndex != 2) {
                    currentlySelectedTabIndex = 2;
                    stationList.clear();
                    setAddSelectedStationButtonText(stationList);
                    setTabButtonBackgrounds();
                    if (mSearchQuery.getText().toString() != null && mSearchQuery.getText().toString().trim() != "" && mSearchQuery.getText().toString().length() >= 2) {
                        searchWayPoints();
                    }
                }
                break;
            case R.id.station_search_tab_country:
                if(currentlySelectedTabIndex != 3) {
                    currentlySelectedTabIndex = 3;
                    stationList.clear();
                    setAddSelectedStationButtonText(stationList);
                    setTabButtonBackgrounds();
                    if (mSearchQuery.getText().toString() != null && mSearchQuery.getText().toString().trim() != "" && mSearchQuery.getText().toString().length() >= 2) {
                        searchWayPoints();
                    }
                }
                break;
            case R.id.button_go:
                stationList.clear();
                setAddSelectedStationButtonText(stationList);
                // Set before searching. searchWayPoints clears it at once for a blank query;
                // otherwise refreshAdpterData clears it after the task.
                isBusy = true;
                mSearchButton.setEnabled(false);
                InputMethodManager iMM = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                iMM.hideSoftInputFromWindow(mSearchQuery.getWindowToken(), 0);
                searchWayPoints();
                // Re-enabled right after the call because the search itself runs asynchronously.
                mSearchButton.setEnabled(true);

                break;
            case R.id.add_selected_station_button:
                // Saves selections before finish, so the result code set during saving reaches the
                // calling activity.
                addSelectedStations(stationList);
                iMM = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                iMM.hideSoftInputFromWindow(mSearchQuery.getWindowToken(), 0);
                finish();
                break;
        }
        // Runs for every click that gets past the busy check, so the go and add buttons are also
        // marked selected here.
        setTabSelectorButtonState(button);

    }

    /**
     * Marks the clicked view selected. For a tab it also clears the other three; for any other id
     * only the clicked view changes.
     */
    private void setTabSelectorButtonState(View button) {
        button.setSelected(true);
        switch (button.getId()) {
            case R.id.station_search_tab_name:
                findViewById(R.id.station_search_tab_icao).setSelected(false);
                findViewById(R.id.station_search_tab_iata).setSelected(false);
                findViewById(R.id.station_search_tab_country).setSelected(false);
                break;
            case R.id.station_search_tab_icao:
                findViewById(R.id.station_search_tab_name).setSelected(false);
                findViewById(R.id.station_search_tab_iata).setSelected(false);
                findViewById(R.id.station_search_tab_country).setSelected(false);
                break;
            case R.id.station_search_tab_iata:
                findViewById(R.id.station_search_tab_name).setSelected(false);
                findViewById(R.id.station_search_tab_icao).setSelected(false);
                findViewById(R.id.station_search_tab_country).setSelected(false);
                break;
            case R.id.station_search_tab_country:
                findViewById(R.id.station_search_tab_name).setSelected(false);
                findViewById(R.id.station_search_tab_icao).setSelected(false);
                findViewById(R.id.station_search_tab_iata).setSelected(false);
                break;
        }
    }

    /**
     * Name is the left-curved button, ICAO and IATA are the middle ones, and country is the
     * right-curved one.
     */
    private void setTabButtonBackgrounds() {
        switch (currentlySelectedTabIndex)
        {
            case 0:
                nameTab.setBackgroundResource(leftButtonSelecedBackground);
                icaoTab.setBackgroundResource(middleButtonUnSelectedBackground);
                iataTab.setBackgroundResource(middleButtonUnSelectedBackground);
                countryTab.setBackgroundResource(rightButtonUnSelectedBackground);
                break;
            case 1:
                nameTab.setBackgroundResource(leftButtonUnSelecedBackground);
                icaoTab.setBackgroundResource(middleButtonSelectedBackground);
                iataTab.setBackgroundResource(middleButtonUnSelectedBackground);
                countryTab.setBackgroundResource(rightButtonUnSelectedBackground);
                break;
            case 2:
                nameTab.setBackgroundResource(leftButtonUnSelecedBackground);
                icaoTab.setBackgroundResource(middleButtonUnSelectedBackground);
                iataTab.setBackgroundResource(middleButtonSelectedBackground);
                countryTab.setBackgroundResource(rightButtonUnSelectedBackground);
                break;
            case 3:
                nameTab.setBackgroundResource(leftButtonUnSelecedBackground);
                icaoTab.setBackgroundResource(middleButtonUnSelectedBackground);
                iataTab.setBackgroundResource(middleButtonUnSelectedBackground);
                countryTab.setBackgroundResource(rightButtonSelectedBackground);
                break;
        }

    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Enter in the query field is treated as a tap on the go button and consumed; other keys
        // pass through to the field.
        if (KeyEvent.KEYCODE_ENTER == keyCode) {
            onClick(findViewById(R.id.button_go));
            return true;
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int pos, long arg3) {
        if (isBusy) {
            return;
        }
        Station wp = null;
        wp = (Station) waypointListView.getItemAtPosition(pos);

        // Deselects by finding the pending record with the row's key. The break is needed because
        // removing from stationList inside the for-each would throw
        // ConcurrentModificationException on the next step. If no record matches, the row stays
        // marked.
        if (points.get(pos).isSelected) {
            Log.e(LOG_TAG, "Station already added in this group with id = " + group.id);
            for (StationWeather existingStation : stationList) {
                if (existingStation.StationId == wp.PrimaryKey) {
                    points.get(pos).isSelected = false;
                    waypointListAdapter.notifyDataSetChanged();
                    stationList.remove(existingStation);
                    break;
                }
            }
            setAddSelectedStationButtonText(stationList);

        } else {
            points.get(pos).isSelected = true;
            waypointListAdapter.notifyDataSetChanged();
            // Sets the checkbox image on the tapped row right away as well as through the adapter
            // refresh.
            ImageView imgview = (ImageView) view.findViewById(R.id.station_selectImage);
            imgview.setImageResource(R.drawable.checkbox_checked);

            // Builds the record that addSelectedStations will save: the station, its key, code,
            // name and the target group id.
            StationWeather saveStation = new StationWeather();
            saveStation.Station = wp;
            saveStation.StationId = wp.PrimaryKey;
            saveStation.StationCode = wp.Code;
            saveStation.StationName = wp.Name;
            saveStation.Mygroupid = group.id;
            stationList.add(saveStation);
            setAddSelectedStationButtonText(stationList);
        }
        Log.v(LOG_TAG, "AddStationsTab:: Number of stations to save = " + stationList.size());
    }



    /**
     * For each selection: a station already stored anywhere is only linked to this group, and
     * skipped if it is already in it; a new station is saved. RESULT_OK is set inside the loop, so
     * an empty buffer leaves the result unset.
     */
    private void addSelectedStations(ArrayList<StationWeather> buffer) {
        for (StationWeather aStation : buffer) {
            if (aStation.isStationAlreadyAdded(aStation.StationId)) {
                if (!aStation.isStationAlreadyAdded(aStation.StationId, group.id)) {
                    aStation.savetoGroup();
                }
            } else {
                aStation.save();
            }
            setResult(RESULT_OK);
        }
    }

    private void setAddSelectedStationButtonText(ArrayList<StationWeather> stationList) {
        // Shows the pending count, for example "(3)", and enables the button only when at least
        // one station is chosen.
        addSelectedStationButton.setText(getString(R.string.add_selected_station) + "(" + stationList.size() + ")");
        if (stationList.size() < 1) {
            addSelectedStationButton.setEnabled(false);
        } else {
            addSelectedStationButton.setEnabled(true);
        }
    }

    /**
     * Runs one query off the main thread. It fills foundPoints in the background, and
     * onPostExecute applies them on the main thread.
     */
    private class StationSearchTask extends AsyncTask<String, Station, Void> {
        String searchQuery;
        public boolean isCancelled = false;
        private final Object mLock = new Object();
        private ArrayList<Station> foundPoints = null;


        @Override
        public void onPreExecute() {
            // onPreExecute already runs on the UI thread, so runOnUiThread runs the Runnable
            // immediately.
            runOnUiThread(showSearchProgressBar);
        }

        @Override
        public Void doInBackground(String... params) {
            synchronized (mLock) {
                searchQuery = params[0];
                Station fwp = new Station();
                fwp.groupId = group.id;
                try {
                    // The tab index picks the lookup; any index outside 0 to 3 falls back to the
                    // combined name-or-code lookup.
                    if(currentlySelectedTabIndex == 0 ) {
                        foundPoints = fwp.getStationsWithName(searchQuery);
                    }
                    else if(currentlySelectedTabIndex == 1 ) {
                        foundPoints = fwp.getStationsWithCode(searchQuery);
                    }
                    else if(currentlySelectedTabIndex == 2 ) {
                        foundPoints = fwp.getStationsWithIATACode(searchQuery);
                    }
                    else if(currentlySelectedTabIndex == 3 ) {
                        foundPoints = fwp.getStationsWithCountryName(searchQuery);
                    }
                    else{
                        foundPoints = fwp.getStationsWithNameOrCode(searchQuery);
                    }
                } catch (Exception e) {
                    fwp.cleardbobj();
                    deleteDatabase("station_country_v21_db");
                    fwp = new Station();
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            runOnUiThread(hideSearchProgressBar);
            if (foundPoints != null) {
                points = foundPoints;
            }
            refreshAdpterData();
        }

        @Override
        public void onCancelled() {
        }

        @Override
        public void onProgressUpdate(final Station... progress) {

        }
    }

    /**
     * Reacts only in onTextChanged; the other two callbacks are left empty.
     */
    private class SearchFieldWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable arg0) {
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
        }

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                  int arg3) {
            // Any edit discards pending selections because the shown list is about to change.
            stationList.clear();
            setAddSelectedStationButtonText(stationList);
            if (mSearchQuery == null) {
                mSearchQuery = (EditText) findViewById(R.id.input_search_query);
            }
            // For example, typing "E" clears the list, and typing "EH" starts a search.
            if (mSearchQuery.getText().toString() != null && mSearchQuery.getText().toString().trim() != "" && mSearchQuery.getText().toString().length() >= 2) {
                searchWayPoints();
            } else {
                // Too short: hides progress, cancels any running task and empties the list so
                // stale rows disappear.
                runOnUiThread(hideSearchProgressBar);
                isBusy = false;
                if (searchTask != null) {
                    searchTask.cancel(true);
                    searchTask.isCancelled = true;
                }
                if (points != null) {
                    points.clear();
                }
                if (waypointListAdapter != null) {
                    waypointListAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Reusable Runnables that show and hide the spinner in the search bar.
     */
    private Runnable showSearchProgressBar = new Runnable() {
        @Override
        public void run() {
            searchProgress.setVisibility(View.VISIBLE);
        }
    };

    private Runnable hideSearchProgressBar = new Runnable() {
        @Override
        public void run() {
            searchProgress.setVisibility(View.GONE);
        }
    };

    private void refreshAdpterData() {
        // Hides the nearby header and builds a fresh adapter over the current points, with this
        // activity handling row clicks. It shows the "no items" message when the list is empty and
        // clears isBusy.
        currentLocationHeaderLayout.setVisibility(View.INVISIBLE);
        waypointListAdapter = new StationListAdapter(TabStationSearchActivity.this, R.layout.tab_station_row_item, points, group.id);
        waypointListView = (ListView) findViewById(R.id.station_list);
        waypointListView.setAdapter(waypointListAdapter);
        waypointListView.setOnItemClickListener(this);
        waypointListView.setDivider(null);
        waypointListView.setDividerHeight(0);
        if (points.size() == 0) {
            instructionView.setVisibility(View.VISIBLE);
            instructionView.setText(R.string.station_search_no_items_message);
        } else {
            instructionView.setVisibility(View.GONE);

        }
        isBusy = false;
    }

    private void refreshnearbyAdpterData() {
        // Skips work if onDestroy has already run.
        if(instructionView == null){
            return;
        }
        nearbypointListAdapter = new NearByStationListAdapter(TabStationSearchActivity.this, R.layout.tab_station_row_item, points, group.id);
        waypointListView = (ListView) findViewById(R.id.station_list);
        waypointListView.setAdapter(nearbypointListAdapter);
        // Uses its own row listener because the toggle must refresh nearbypointListAdapter rather
        // than waypointListAdapter; otherwise it follows the same steps as onItemClick.
        waypointListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int pos, long arg3) {
                if (isBusy) {
                    return;
                }
                Station wp = null;
                wp = (Station) waypointListView.getItemAtPosition(pos);

                if (points.get(pos).isSelected) {
                    Log.e(LOG_TAG, "Station already added in this group with id = " + group.id);
                    for (StationWeather existingStation : stationList) {
                        if (existingStation.StationId == wp.PrimaryKey) {
                            points.get(pos).isSelected = false;
                            nearbypointListAdapter.notifyDataSetChanged();
                            stationList.remove(existingStation);
                            break;
                        }
                    }
                    setAddSelectedStationButtonText(stationList);

                } else {
                    points.get(pos).isSelected = true;
                    nearbypointListAdapter.notifyDataSetChanged();
                    ImageView imgview = (ImageView) view.findViewById(R.id.station_selectImage);
                    imgview.setImageResource(R.drawable.checkbox_checked);

                    StationWeather saveStation = new StationWeather();
                    saveStation.Station = wp;
                    saveStation.StationId = wp.PrimaryKey;
                    saveStation.StationCode = wp.Code;
                    saveStation.StationName = wp.Name;
                    saveStation.Mygroupid = group.id;
                    stationList.add(saveStation);
                    setAddSelectedStationButtonText(stationList);
                }
                Log.v(LOG_TAG, "AddStationsTab:: Number of stations to save = " + stationList.size());
            }
        });

        waypointListView.setDivider(null);
        waypointListView.setDividerHeight(0);
        if (points.size() == 0) {
            instructionView.setVisibility(View.VISIBLE);
            instructionView.setText(R.string.station_search_no_items_message);
        } else {
            instructionView.setVisibility(View.GONE);


            // Orders nearest first; for example distances 12.5, 3.2 and 7.0 are shown as 3.2, 7.0
            // and 12.5.
            Comparator s = new Comparator<Station>() {
                @Override
                public int compare(Station lhs, Station rhs) {
                    return Double.compare(lhs.distance, rhs.distance);
                }
            };
            nearbypointListAdapter.sort(s);

        }
        isBusy = false;
    }

    @Override
    public boolean onSearchRequested() {
        Log.v(LOG_TAG, "onsearch pressed");
        InputMethodManager iMM = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        iMM.showSoftInput(mSearchQuery, 0);
        return false;
    }

    private void searchWayPoints() {
        // Shows progress, cancels an earlier task and then either starts a new one or resets the
        // screen for blank text.
        runOnUiThread(showSearchProgressBar);
        if (mSearchQuery == null) {
            mSearchQuery = (EditText) findViewById(R.id.input_search_query);
        }
        if (searchTask != null) {
            searchTask.cancel(true);
            searchTask.isCancelled = true;
        }
        // Proceeds only if the trimmed text is non-blank.
        if(mSearchQuery.getText().toString() != null && !mSearchQuery.getText().toString().trim().equals("") && mSearchQuery.getText().toString().length() > 0) {
            String oldSearchQuery = mSearchQuery.getText().toString().trim();
            String query ;
            // Dots are stripped only when the text ends with one, and then every dot goes:
            // "E.H.A." becomes "EHA", but "E.H" stays as typed.
            if(oldSearchQuery.endsWith(".")){
                query = oldSearchQuery.replace(".", "");
            }
            else{
                query = oldSearchQuery;
            }
            // Removes single and double quotes, so "O'Hare" is searched as "OHare".
            query = query.replaceAll("'", "");
            query = query.replaceAll("\"", "");
            if (waypointListAdapter != null) {
                waypointListAdapter.clear();
            }
            searchTask = new StationSearchTask();
            searchTask.execute(query);
        }
        else{
            // Blank query: hides progress, clears isBusy, restores the instruction text and
            // empties points.
            runOnUiThread(hideSearchProgressBar);
            isBusy = false;
            instructionView.setText(R.string.station_search_instruction_message);
            instructionView.setVisibility(View.VISIBLE);
            if (points != null) {
                points.clear();
            }

        }
    }
    private void buildAlertMessageNoGps() {
        // Cannot be dismissed by back or an outside tap. "Yes" opens the system location settings
        // and "No" closes the dialog.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        final Intent callGPSSettingIntent = new Intent(
                                android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(callGPSSettingIntent);
                    }
                });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.cancel();
            }
        });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onLocationFound(Location loc) {

    }


    /**
     * Request code that ties EasyPermissions callbacks back to the location request.
     */
    private static final int RC_LOCATION_PERMISSION = 123;
    private static final String LOCATION_PERMISSION = android.Manifest.permission.ACCESS_FINE_LOCATION;
    @Override
    public void onLocationPermissionRequired() {
        // Asks for fine location through EasyPermissions, which shows the rationale string when
        // needed.
        EasyPermissions.requestPermissions(
                this,
                getString(R.string.rationale_location),
                RC_LOCATION_PERMISSION,
                LOCATION_PERMISSION);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // After the grant, MyLocation is restarted so it can start getting fixes.
        if (requestCode == RC_LOCATION_PERMISSION) {
            currentLocation.restartService();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Offers the app settings screen only when the denial is permanent; an ordinary denial
        // does nothing.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the system result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Rationale accept and deny need no handling here.
     */
    @Override
    public void onRationaleAccepted(int requestCode) {}

    @Override
    public void onRationaleDenied(int requestCode) {}
}
