/*
 * Lets the user find weather stations by typed text under one of four search modes (name, ICAO,
 * IATA, country) or by the device's position, tick stations in the result list, and save the
 * ticked ones into a group. Text changes, tab clicks and the go button call searchWayPoints, which
 * starts a StationSearchTask; its result replaces the shared points list, and refreshAdpterData
 * rebinds the list view. The nearby button starts a plain thread that fills points from the
 * location fix and posts message 1 to messageHandler, which rebinds through
 * refreshnearbyAdpterData sorted by distance. Ticked rows collect in stationList, whose size
 * drives the add button's label and enabled state. The isBusy flag holds off clicks while a load
 * runs.
 */
package nl.belnotro.aeroweather.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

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
 * The activity is itself the listener for the tab views, the go and add buttons, Enter in the
 * query field, row taps on text-search results, and the location and permission callbacks.
 */
public class StationSearchActivity extends AppCompatActivity implements OnClickListener, OnKeyListener,
        OnItemClickListener,
        OnLocationFoundListener, EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {

    private static String LOG_TAG = "StationSearchActivity";

    private View mSearchButton;
    private EditText mSearchQuery;
    private View nameTab;
    private View icaoTab;
    private View iataTab;
    private View countryTab;
    private TextView instructionView;
    private ProgressBar nearbyprogressbar;
    private ProgressBar searchProgress;
    private ListView waypointListView;
    /**
     * The most recently started text search; starting a new one cancels the previous one so only
     * its results reach the list.
     */
    private StationSearchTask searchTask;
    private TextView addSelectedStationButton;

    /**
     * Created on the first nearby tap and closed in onDestroy; its gps_enabled, network_enabled,
     * netAvailable, currentLocation and coordinate fields are read directly by the nearby click
     * handler.
     */
    private MyLocation currentLocation;
    private ImageButton nearbybutton;
    private Thread getLocationthread;
    /**
     * Rows currently shown in the list, replaced by the location thread and by
     * StationSearchTask.onPostExecute. Both adapters are built over this list, and row taps index
     * it by the list position, so its order has to match the rows on screen.
     */
    private ArrayList<Station> points = new ArrayList<Station>();
    private NearByStationListAdapter nearbypointListAdapter;
    /**
     * Selections waiting to be saved; it is cleared whenever the tab, the query text or the search
     * changes, so the saved set always comes from the current result list.
     */
    private ArrayList<StationWeather> stationList;
    private Group group;
    private StationListAdapter waypointListAdapter;

    private RelativeLayout currentLocationHeaderLayout;
    private TextView currentLocationText;
    /**
     * Set while a search or nearby lookup is loading; onClick and both row handlers return early
     * while it is true.
     */
    boolean isBusy = false;
    /**
     * Written by the location thread and read by messageHandler after message 1 arrives, so the
     * header shows the coordinates of the same fix that produced points.
     */
    private String currentLocationString = "";
    /**
     * 0 is name, 1 ICAO, 2 IATA and 3 country; it starts at 1 to match icaoTab being marked
     * selected in setupView, and StationSearchTask reads it to pick the lookup.
     */
    private int currentlySelectedTabIndex = 1;

    private boolean isNightMode = false;


    /**
     * Drawable ids for the four tab backgrounds; setupView swaps them for the night variants, and
     * setTabButtonBackgrounds paints from whichever set is active.
     */
    int leftButtonUnSelecedBackground = R.drawable.curved_left_button_unselected_background;
    int middleButtonUnSelectedBackground = R.drawable.rectangular_button_unselected_background;
    int rightButtonUnSelectedBackground = R.drawable.curved_right_button_unselected_background;
    int leftButtonSelecedBackground = R.drawable.curved_left_button_selected_background;
    int middleButtonSelectedBackground = R.drawable.rectangular_button_selected_background;
    int rightButtonSelectedBackground = R.drawable.curved_right_button_selected_background;

    private static final String LOCATION_PERMISSION = Manifest.permission.ACCESS_FINE_LOCATION;
    /**
     * The request code passed with the location permission request; onPermissionsGranted acts only
     * when the reply carries this code.
     */
    private static final int RC_LOCATION_PERMISSION = 123;


    /**
     * Resolves the target group before building the view, because every search, selection and save
     * uses group.id.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(LOG_TAG, "onCreate: " + LOG_TAG + "Invoked");
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.relative_station_search_screen);
        CommonFunctions.setContext(getApplicationContext());
        int groupId = -1;
        // A parcelable group in the intent is used as is; otherwise the group is loaded by the
        // integer "groupid" extra.
        group = (Group) getIntent().getParcelableExtra("group");
        if (group == null) {
            groupId = getIntent().getExtras().getInt("groupid");
            group = new Group().getGroupWithId(groupId);
        }
        setupView();
    }

    /**
     * Stops pending work and drops references when the screen goes away.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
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
        // A null instructionView marks the activity as destroyed: messageHandler and
        // refreshnearbyAdpterData return early when they see it, so a nearby result that arrives
        // late is dropped.
        instructionView = null;
        searchProgress = null;
        if (searchTask != null) {
            // Once an AsyncTask is cancelled its onPostExecute is not called, so a search that
            // finishes after this point does not touch the list.
            searchTask.cancel(true);
            searchTask = null;
        }
        if (currentLocation != null) {
            // Closes the location source only when the nearby button created one.
            currentLocation.close();
        }

    }

    /**
     * EasyPermissions interface implementations
     */

    @Override
    public void onRationaleAccepted(int requestCode) {
    }

    @Override
    public void onRationaleDenied(int requestCode) {
    }

    /**
     * Asks for fine location through EasyPermissions, showing the rationale string when needed;
     * the reply comes back through onRequestPermissionsResult.
     */
    @Override
    public void onLocationPermissionRequired() {
        EasyPermissions.requestPermissions(
                this,
                getString(R.string.rationale_location),
                RC_LOCATION_PERMISSION,
                LOCATION_PERMISSION);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        // Only the location request is handled; restarting the location service lets it obtain a
        // fix now that access is granted.
        if (requestCode == RC_LOCATION_PERMISSION) {
            currentLocation.restartService();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // If the user chose never to be asked again, only the system settings screen can grant the
        // permission, so the settings dialog is shown; a plain denial does nothing.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    /**
     * Hands the platform result to EasyPermissions, which calls back onPermissionsGranted or
     * onPermissionsDenied on this activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Looks up the views and wires their listeners, then applies the day or night colour scheme.
     */
    private void setupView() {
        icaoTab = findViewById(R.id.station_search_tab_icao);
        iataTab = findViewById(R.id.station_search_tab_iata);
        countryTab = findViewById(R.id.station_search_tab_country);
        nameTab = findViewById(R.id.station_search_tab_name);
        icaoTab.setOnClickListener(this);
        // The ICAO tab starts selected, in step with currentlySelectedTabIndex starting at 1.
        icaoTab.setSelected(true);
        iataTab.setOnClickListener(this);
        countryTab.setOnClickListener(this);
        nameTab.setOnClickListener(this);
        mSearchButton = findViewById(R.id.button_go);
        mSearchButton.setOnClickListener(this);
        // The go button stays disabled until SearchFieldWatcher sees at least one character in the
        // query.
        mSearchButton.setEnabled(false);
        mSearchQuery = (EditText) findViewById(R.id.input_search_query);
        mSearchQuery.addTextChangedListener(new SearchFieldWatcher());
        mSearchQuery.setOnKeyListener(this);
        // Adds the filter variation and turns off keyboard suggestions on top of the layout's
        // input type.
        mSearchQuery.setInputType(mSearchQuery.getInputType() |
                InputType.TYPE_TEXT_VARIATION_FILTER |
                InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        // Tapping the query while nearby results are shown (their header is visible) empties
        // points and rebinds through refreshAdpterData, which also hides that header.
        mSearchQuery.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentLocationHeaderLayout.getVisibility() == View.VISIBLE) {
                    if (points != null) {
                        points.clear();
                        refreshAdpterData();

                    }

                }

            }
        });

        searchProgress = (ProgressBar) findViewById(R.id.station_search_bar).findViewById(
                R.id.search_progress_bar);

        instructionView = (TextView) findViewById(R.id.station_search_instruction_message);

        waypointListView = (ListView) findViewById(R.id.station_list);
        nearbyprogressbar = (ProgressBar) this.findViewById(R.id.search_station_list_progress_bar);

        currentLocationHeaderLayout = (RelativeLayout) findViewById(R.id.nearbylistheader);
        currentLocationText = (TextView) findViewById(R.id.currentlocation_header);
        currentLocationHeaderLayout.setVisibility(View.INVISIBLE);

        stationList = new ArrayList<StationWeather>();
        addSelectedStationButton = (TextView) findViewById(R.id.add_selected_station_button);
        // With an empty selection the add button shows a count of 0 and is disabled.
        setAddSelectedStationButtonText(stationList);
        addSelectedStationButton.setOnClickListener(this);

        nearbybutton = (ImageButton) findViewById(R.id.nearbystationsbutton);
        nearbybutton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // A nearby lookup starts with a fresh, empty selection.
                stationList = new ArrayList<StationWeather>();
                setAddSelectedStationButtonText(stationList);
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mSearchQuery.getWindowToken(), 0);

                if (currentLocation == null) {
                    currentLocation = new MyLocation(StationSearchActivity.this, StationSearchActivity.this);
                }


                // The alert appears when GPS is off and the network source is either off or
                // unavailable; for example GPS off with network on but netAvailable false still
                // shows it.
                if (!currentLocation.gps_enabled && (!currentLocation.network_enabled || !currentLocation.netAvailable)) {
                    buildAlertMessageNoGps();
                } else if (currentLocation.currentLocation != null) {
                    if (mSearchQuery != null) {
                        mSearchQuery.setText("");
                    }
                    instructionView.setVisibility(View.VISIBLE);
                    instructionView.setText("Fixing Location");
                    nearbyprogressbar.setVisibility(View.VISIBLE);
                    // Blocks clicks and row taps until messageHandler rebinds the list, where
                    // refreshnearbyAdpterData clears the flag.
                    isBusy = true;

                    // Runs the station query off the UI thread; it only writes fields and posts a
                    // message, and the view work happens in messageHandler.
                    getLocationthread = new Thread() {
                        @Override
                        public void run() {
                            final Station station = new Station();
                            station.Latitude = currentLocation.current_lat;
                            station.Longitude = currentLocation.current_long;
                            CoordinateConverter cc = new CoordinateConverter(station.Latitude,
                                    station.Longitude);
                            // Coordinates are rounded to three decimals for display: 52.37216
                            // times 1000 rounds to 52372, which divided by 1000.0 gives 52.372.
                            currentLocationString = cc.getFormattedLatitude(
                                    CoordinateConverter.CoordinateConverterTypes.DD,
                                    (Math.round(station.Latitude * 1000) / 1000.0)) + "  " + cc.getFormattedLongitude(
                                    CoordinateConverter.CoordinateConverterTypes.DD,
                                    (Math.round(station.Longitude * 1000) / 1000.0));
                            station.groupId = group.id;
                            // Replaces the shared list with the nearby stations, passing the fix
                            // as the reference station and 140 as the third argument.
                            points = station.getAllNearByStations(null, station, 140);
                            // Message 1 is the only code messageHandler acts on.
                            messageHandler.sendEmptyMessage(1);
                        }
                    };
                    getLocationthread.start();
                }
            }
        });

        // Night mode repaints the panels, header and container and switches the six tab drawable
        // ids to their night variants, then paints the tabs with ICAO shown selected.
        if (PreferenceLoader.getInstance().isNightMode()) {
            LinearLayout searchlayout = (LinearLayout) findViewById(R.id.station_search_header_panel);
            searchlayout.setBackgroundResource(R.color.title_bg_color_night);
            LinearLayout stationbottompanel = (LinearLayout) findViewById(R.id.station_search_bottom_panel);
            stationbottompanel.setBackgroundResource(R.color.title_bg_color_night);
            currentLocationHeaderLayout.setBackgroundColor(0xff1D1D1D);
            currentLocationText.setTextColor(Color.WHITE);
            RelativeLayout containerlayout = (RelativeLayout) findViewById(R.id.station_search_container_layout);
            containerlayout.setBackgroundColor(Color.GRAY);
            leftButtonUnSelecedBackground = R.drawable.curved_left_button_unselected_nightmode_background;
            middleButtonUnSelectedBackground = R.drawable.rectangular_button_unselected_nightmode_background;
            rightButtonUnSelectedBackground = R.drawable.curved_right_button_unselected_nightmode_background;
            leftButtonSelecedBackground = R.drawable.curved_left_button_selected_nightmode_background;
            middleButtonSelectedBackground = R.drawable.rectangular_button_selected_nightmode_background;
            rightButtonSelectedBackground = R.drawable.curved_right_button_selected_nightmode_background;
            nameTab.setBackgroundResource(R.drawable.curved_left_button_unselected_nightmode_background);
            icaoTab.setBackgroundResource(middleButtonSelectedBackground); //icao is selected by default
            iataTab.setBackgroundResource(middleButtonUnSelectedBackground);
            countryTab.setBackgroundResource(rightButtonUnSelectedBackground);
        } else {
            // In day mode only the container colour is set; the tabs keep the backgrounds given by
            // the layout.
            RelativeLayout containerLayout = (RelativeLayout) findViewById(R.id.station_search_container_layout);
            containerLayout.setBackgroundColor(0xff3E537A);
        }

    }


    /**
     * Created as a field while the activity is constructed on the main thread, so its messages are
     * handled there and may touch views.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The activity was destroyed while the location thread was running; the result is
            // dropped.
            if (instructionView == null) {
                return;
            }
            if (msg.what == 1) {
                nearbyprogressbar.setVisibility(View.INVISIBLE);
                currentLocationHeaderLayout.setVisibility(View.VISIBLE);
                // The time shown is when the result reached the UI, formatted as hours and
                // minutes.
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                currentLocationText.setText("Current location: " + currentLocationString + " (" + sdf.format(
                        new Date()) + " )");
                refreshnearbyAdpterData();
            }

        }
    };

    /**
     * Handles the four tabs, the go button and the add button; every click, even on a tab already
     * selected, also updates the tab selection state at the end.
     */
    @Override
    public void onClick(View view) {
        if (isBusy) {//dont do anything if app is already busy
            return;
        }
        switch (view.getId()) {

            case R.id.add_selected_station_button:
                // Saves the selection and closes the screen; the result code is set inside
                // addSelectedStations.
                addSelectedStations(stationList);
                finish();
                break;
            case R.id.station_search_tab_icao:
                // A tap on the tab already chosen does nothing. A real change clears the pending
                // selection, repaints the tabs and reruns the current query under the new mode
                // when it has at least two characters.
                if (currentlySelectedTabIndex != 1) {
                    currentlySelectedTabIndex = 1;
                    stationList.clear();
                    setAddSelectedStationButtonText(stationList);
                    setTabButtonBackgrounds();
                    if (mSearchQuery.getText().toString() != null &&
                            mSearchQuery.getText().toString().trim() != "" && mSearchQuery.getText().toString().length() >= 2) {
                        searchWayPoints();
                    }
                }
                break;

            case R.id.station_search_tab_iata:
                if (currentlySelectedTabIndex != 2) {
                    currentlySelectedTabIndex = 2;
                    stationList.clear();
                    setAddSelectedStationButtonText(stationList);
                    setTabButtonBackgrounds();
                    if (mSearchQuery.getText().toString() != null &&
                            mSearchQuery.getText().toString().trim() != "" && mSearchQuery.getText().toString().length() >= 2) {
                        searchWayPoints();
                    }
                }
                break;

            case R.id.station_search_tab_name:
                if (currentlySelectedTabIndex != 0) {
                    currentlySelectedTabIndex = 0;
                    stationList.clear();
                    setAddSelectedStationButtonText(stationList);
                    setTabButtonBackgrounds();
                    if (mSearchQuery.getText().toString() != null &&
                            mSearchQuery.getText().toString().trim() != "" && mSearchQuery.getText().toString().length() >= 2) {
                        searchWayPoints();
                    }
                }
                break;

            case R.id.station_search_tab_country:
                if (currentlySelectedTabIndex != 3) {
                    currentlySelectedTabIndex = 3;
                    stationList.clear();
                    setAddSelectedStationButtonText(stationList);
                    setTabButtonBackgrounds();
                    if (mSearchQuery.getText().toString() != null &&
                            mSearchQuery.getText().toString().trim() != "" && mSearchQuery.getText().toString().length() >= 2) {
                        searchWayPoints();
                    }
                }
                break;

            case R.id.button_go:
                stationList.clear();
                setAddSelectedStationButtonText(stationList);
                // searchWayPoints returns as soon as the task is started, so the go button is
                // enabled again right away; isBusy is what holds off other clicks until
                // refreshAdpterData runs.
                isBusy = true;
                mSearchButton.setEnabled(false);
                searchWayPoints();
                mSearchButton.setEnabled(true);
                break;
        }
        // For a tab this marks it selected and clears the other three; for the go or add button
        // only that view is marked selected.
        setTabSelectorButtonState(view);
    }

    /**
     * Sets the selected state on the clicked view and clears it on the other three tabs, so
     * exactly one tab is selected after a tab click.
     */
    private void setTabSelectorButtonState(View view) {
        view.setSelected(true);

        switch (view.getId()) {
            case R.id.station_search_tab_icao:
                findViewById(R.id.station_search_tab_name).setSelected(false);
                findViewById(R.id.station_search_tab_iata).setSelected(false);
                findViewById(R.id.station_search_tab_country).setSelected(false);
                break;

            case R.id.station_search_tab_name:
                findViewById(R.id.station_search_tab_icao).setSelected(false);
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
     * Paints the tabs from currentlySelectedTabIndex: name uses the left-curved drawable, ICAO and
     * IATA the rectangular middle one, country the right-curved one. An index outside 0 to 3
     * leaves the backgrounds unchanged.
     */
    private void setTabButtonBackgrounds() {
        switch (currentlySelectedTabIndex) {
            case 0://name tab is selected
                nameTab.setBackgroundResource(leftButtonSelecedBackground);
                icaoTab.setBackgroundResource(middleButtonUnSelectedBackground);
                iataTab.setBackgroundResource(middleButtonUnSelectedBackground);
                countryTab.setBackgroundResource(rightButtonUnSelectedBackground);
                break;
            case 1://icao tab is selected
                nameTab.setBackgroundResource(leftButtonUnSelecedBackground);
                icaoTab.setBackgroundResource(middleButtonSelectedBackground);
                iataTab.setBackgroundResource(middleButtonUnSelectedBackground);
                countryTab.setBackgroundResource(rightButtonUnSelectedBackground);
                break;
            case 2://iata tab is selected
                nameTab.setBackgroundResource(leftButtonUnSelecedBackground);
                icaoTab.setBackgroundResource(middleButtonUnSelectedBackground);
                iataTab.setBackgroundResource(middleButtonSelectedBackground);
                countryTab.setBackgroundResource(rightButtonUnSelectedBackground);
                break;
            case 3://country tab is selected
                nameTab.setBackgroundResource(leftButtonUnSelecedBackground);
                icaoTab.setBackgroundResource(middleButtonUnSelectedBackground);
                iataTab.setBackgroundResource(middleButtonUnSelectedBackground);
                countryTab.setBackgroundResource(rightButtonSelectedBackground);

                break;
        }

    }

    /**
     * Enter only refreshes the add button label and hides the keyboard, since SearchFieldWatcher
     * has already started the search as the text changed. Returning true consumes both the down
     * and up events of Enter so no newline reaches the field; other keys pass through.
     */
    @Override
    public boolean onKey(View arg0, int keyCode, KeyEvent arg2) {

        if (KeyEvent.KEYCODE_ENTER == keyCode) {
            setAddSelectedStationButtonText(stationList);
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mSearchQuery.getWindowToken(), 0);
            return true;
        }

        return false;
    }

    /**
     * Toggles a row in a text-search result: a selected row is removed from stationList, an
     * unselected one is wrapped in a new StationWeather and added.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
        if (isBusy) {
            return;   //don't do anything if app is already busy loading
        }
        Station station = (Station) waypointListView.getItemAtPosition(position);

        Log.d(LOG_TAG, "onItemClick: position " + position);

        // A row marked selected that has no matching entry in stationList stays selected; only the
        // label is refreshed.
        if (points.get(position).isSelected) {
            Log.e(LOG_TAG, "Station already added in this group with id = " + group.id);

            for (StationWeather stn : stationList) {
                if (stn.StationId == station.PrimaryKey) {
                    points.get(position).isSelected = false;
                    waypointListAdapter.notifyDataSetChanged();
                    stationList.remove(stn);
                    // Leaving the loop right after the removal is required, because a for-each
                    // loop over an ArrayList throws ConcurrentModificationException on the next
                    // step once the list has changed.
                    break;
                }
            }
            setAddSelectedStationButtonText(stationList);

        } else {
            points.get(position).isSelected = true;
            waypointListAdapter.notifyDataSetChanged();
            // The checkbox image is set directly on the tapped row so it shows at once, alongside
            // the adapter refresh.
            ImageView img = (ImageView) view.findViewById(R.id.station_selectImage);
            img.setImageResource(R.drawable.checkbox_checked);
            StationWeather stationweather = new StationWeather();
            stationweather.Station = station;
            stationweather.StationId = station.PrimaryKey;
            stationweather.StationCode = station.Code;
            stationweather.StationName = station.Name;
            stationweather.Mygroupid = group.id;
            stationList.add(stationweather);

            setAddSelectedStationButtonText(stationList);
        }
        Log.v(LOG_TAG, "AddStations : Number of stations to save = " + stationList.size());
    }

    /**
     * A station already stored somewhere is only linked to this group, and only if it is not
     * linked yet; a station not stored at all gets a full save. RESULT_OK is set inside the loop,
     * so an empty list leaves the result code untouched.
     */
    private void addSelectedStations(ArrayList<StationWeather> selectedStationList) {
        for (StationWeather stationweather : selectedStationList) {
            if (stationweather.isStationAlreadyAdded(stationweather.StationId)) {
                boolean isStationAlreadyAddedInThisGroup = stationweather.isStationAlreadyAdded(stationweather.StationId, group.id);
                if (!isStationAlreadyAddedInThisGroup) {
                    stationweather.savetoGroup();
                }
            } else {
                stationweather.save();
            }
            setResult(RESULT_OK);
        }

    }

    /**
     * The label counts stationList while the enabled state follows the argument; every caller
     * passes stationList, so both agree. For example, three selections show the text followed by
     * "(3)" with the button enabled.
     */
    private void setAddSelectedStationButtonText(ArrayList<StationWeather> selectedStationList) {
        String text = getString(R.string.add_selected_station);
        addSelectedStationButton.setText(text + "(" + stationList.size() + ")");
        if (selectedStationList.size() < 1) {
            addSelectedStationButton.setEnabled(false);
        } else {
            addSelectedStationButton.setEnabled(true);
        }

    }

    /**
     * Built non-cancelable so it has to be answered: Yes opens the system location settings and No
     * dismisses it. Nothing here reruns the nearby lookup on return, so the button has to be
     * tapped again.
     */
    private void buildAlertMessageNoGps() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        final Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shows the keyboard on the query field and returns false so the system search interface does
     * not open.
     */
    @Override
    public boolean onSearchRequested() {
        Log.v(LOG_TAG, "onsearch pressed");
        InputMethodManager inputManager = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(mSearchQuery, 0);
        return false;
    }

    /**
     * Binds points to a new StationListAdapter and makes this activity the row listener again,
     * replacing the listener refreshnearbyAdpterData installs. It hides the nearby header, shows
     * the no-items text for an empty list, and clears isBusy.
     */
    private void refreshAdpterData() {
        currentLocationHeaderLayout.setVisibility(View.INVISIBLE);
        waypointListAdapter = new StationListAdapter(StationSearchActivity.this,
                R.layout.station_row_item, points, group.id);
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

    /**
     * Binds points to a NearByStationListAdapter with its own row listener, which repeats the
     * toggle logic of onItemClick against that adapter. A non-empty list is sorted by ascending
     * distance; isBusy is cleared at the end.
     */
    private void refreshnearbyAdpterData() {
        // The activity was destroyed before the nearby result arrived.
        if (instructionView == null) {
            return;
        }
        nearbypointListAdapter = new NearByStationListAdapter(StationSearchActivity.this,
                R.layout.station_row_item, points, group.id);
        waypointListView = (ListView) findViewById(R.id.station_list);
        waypointListView.setAdapter(nearbypointListAdapter);
        waypointListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                if (isBusy) {
                    return;//dont do anything if app is busy
                }
                Station station = (Station) waypointListView.getItemAtPosition(position);
                if (points.get(position).isSelected) {
                    Log.e(LOG_TAG,
                            "Station already added in this group with id=" + group.id);
                    for (StationWeather stn : stationList) {
                        if (stn.StationId == station.PrimaryKey) {
                            points.get(position).isSelected = false;
                            // As in onItemClick, the break right after the removal keeps the
                            // for-each loop from advancing over a changed list.
                            nearbypointListAdapter.notifyDataSetChanged();
                            stationList.remove(stn);
                            break;
                        }
                    }
                    setAddSelectedStationButtonText(stationList);

                } else {
                    points.get(position).isSelected = true;
                    nearbypointListAdapter.notifyDataSetChanged();
                    ImageView img = (ImageView) view.findViewById(R.id.station_selectImage);
                    img.setImageResource(R.drawable.checkbox_checked);
                    StationWeather stationweather = new StationWeather();
                    stationweather.Station = station;
                    stationweather.StationId = station.PrimaryKey;
                    stationweather.StationCode = station.Code;
                    stationweather.StationName = station.Name;
                    stationweather.Mygroupid = group.id;
                    stationList.add(stationweather);
                    setAddSelectedStationButtonText(stationList);
                }
                Log.v(LOG_TAG, "AddStations:: Number of stations to save = " + stationList.size());
            }
        });
        waypointListView.setDivider(null);
        waypointListView.setDividerHeight(0);
        if (points.size() == 0) {
            instructionView.setVisibility(View.VISIBLE);
            instructionView.setText(R.string.station_search_no_items_message);
        } else {
            instructionView.setVisibility(View.GONE);

            Comparator<Station> byDistance = new Comparator<Station>() {
                @Override
                public int compare(Station stn1, Station stn2) {
                    // Ascending order: stations at 12.5 and 3.0 are shown as 3.0 first, then 12.5.
                    return Double.compare(stn1.distance, stn2.distance);
                }
            };

            nearbypointListAdapter.sort(byDistance);
        }
        isBusy = false;
    }

    /**
     * Both runnables check for null because onDestroy clears searchProgress while a search may
     * still post to them.
     */
    private Runnable showSearchProgressBar = new Runnable() {
        public void run() {
            if (searchProgress != null) {
                searchProgress.setVisibility(View.VISIBLE);
            }
        }
    };

    private Runnable hideSearchProgressBar = new Runnable() {
        public void run() {
            if (searchProgress != null) {
                searchProgress.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Shows progress, cancels any running search, cleans the query and starts a new
     * StationSearchTask; with empty text it hides progress, shows the instruction message and
     * empties points instead.
     */
    private void searchWayPoints() {
        runOnUiThread(showSearchProgressBar);
        if (mSearchQuery == null) {
            mSearchQuery = (EditText) findViewById(R.id.input_search_query);
        }
        if (searchTask != null) {
            searchTask.cancel(true);
            // onPostExecute checks this flag, so a task that has already finished its background
            // work still does not replace the list.
            searchTask.isCancelled = true;
        }

        if (mSearchQuery.getText().toString() != null && mSearchQuery.getText().toString() != "" &&
                mSearchQuery.getText().toString().length() > 0) {
            final String userInputText = mSearchQuery.getText().toString().trim();
            String searchText = userInputText;
            // A trailing dot removes every dot in the text, not only the last one: "EHAM." becomes
            // "EHAM" and "E.H.A." becomes "EHA".
            if (searchText.endsWith(".")) {
                searchText = searchText.replace(".", "");
            }
            // Single and double quotes are stripped before the query reaches the lookup, so
            // "O'Hare" is searched as "OHare".
            String searchQuery = searchText.replaceAll("'", "");
            searchQuery = searchQuery.replaceAll("\"", "");
            if (waypointListAdapter != null) {
                // Empties the text-search adapter so old rows disappear while the new search runs.
                waypointListAdapter.clear();
            }
            searchTask = new StationSearchTask();
            searchTask.execute(searchQuery);
        } else {
            runOnUiThread(hideSearchProgressBar);
            isBusy = false;
            instructionView.setText(R.string.station_search_instruction_message);
            instructionView.setVisibility(View.VISIBLE);
            if (points != null)
                points.clear();
        }
    }

    /**
     * Runs the lookup for one query in the background and hands the found stations to the UI
     * thread in onPostExecute.
     */
    private class StationSearchTask extends AsyncTask<String, Station, Void> {

        String searchQuery;
        boolean isCancelled = false;
        private final Object mLock = new Object();

        /**
         * Starts empty, so a failed lookup leaves no results and refreshAdpterData shows the
         * no-items message.
         */
        ArrayList<Station> stations = new ArrayList<Station>();

        @Override
        public void onPreExecute() {
            runOnUiThread(showSearchProgressBar);
        }

        @Override
        public Void doInBackground(String... searchQueries) {
            synchronized (mLock) {
                searchQuery = searchQueries[0];
                Station station = new Station();
                station.groupId = group.id;

                try {
                    // The mode is read when the background work runs, not when the task was
                    // created; an index outside 0 to 3 falls back to a combined name-or-code
                    // lookup.
                    if (currentlySelectedTabIndex == 0) {
                        stations = station.getStationsWithName(searchQuery);
                    } else if (currentlySelectedTabIndex == 1) {
                        stations = station.getStationsWithCode(searchQuery);
                    } else if (currentlySelectedTabIndex == 2) {
                        stations = station.getStationsWithIATACode(searchQuery);
                    } else if (currentlySelectedTabIndex == 3) {
                        stations = station.getStationsWithCountryName(searchQuery);
                    } else {
                        stations = station.getStationsWithNameOrCode(searchQuery);
                    }
                    Log.e("", "fetching stationssssssssssssss " + isCancelled);
                } catch (Exception e) {
                    // the station database is unusable; drop it so it gets recreated
                    station.cleardbobj();
                    // On any lookup error the station database file is deleted; stations keeps its
                    // empty starting value.
                    deleteDatabase("station_country_v21_db");
                    station = new Station();
                }
                return null;
            }
        }

        @Override
        public void onProgressUpdate(Station... progress) {


        }

        /**
         * Runs on the UI thread; unless flagged as cancelled it hides progress, replaces points
         * with the results and rebinds the list, which clears isBusy.
         */
        @Override
        public void onPostExecute(Void result) {
            if (!isCancelled) {
                runOnUiThread(hideSearchProgressBar);
                points = stations;
                refreshAdpterData();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * Every edit invalidates the current results and selection: two or more characters start a new
     * search, anything shorter cancels the running one and empties the list.
     */
    private class SearchFieldWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable editable) {
            // No implementation
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // No implementation
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The go button is enabled whenever the field holds at least one character.
            mSearchButton.setEnabled(s.length() > 0);
            stationList.clear();
            setAddSelectedStationButtonText(stationList);
            if (mSearchQuery == null) {
                mSearchQuery = (EditText) findViewById(R.id.input_search_query);
            }

            // Searches start from two characters: typing "E" only clears the list, while "EH" runs
            // a search in the current mode.
            if (mSearchQuery.getText().toString() != null && mSearchQuery.getText().toString().trim() != "" &&
                    mSearchQuery.getText().toString().length() >= 2) {
                searchWayPoints();
            } else {
                runOnUiThread(hideSearchProgressBar);
                isBusy = false;
                if (searchTask != null) {
                    searchTask.cancel(true);
                    // Set together with cancel so the task's onPostExecute ignores its results
                    // even if its background work has already finished.
                    searchTask.isCancelled = true;
                }
                if (points != null)
                    points.clear();
                if (waypointListAdapter != null) {
                    // Refreshes the text-search adapter so the rows removed from points disappear
                    // from the screen.
                    waypointListAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Left empty; the nearby lookup reads currentLocation's fields directly when the button is
     * tapped.
     */
    @Override
    public void onLocationFound(Location location) {
    }

}
