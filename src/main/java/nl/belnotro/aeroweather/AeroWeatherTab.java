/*
 * Hosts the main weather screen: a group list and a station list in a side container, a station
 * detail panel driven by a TabStationDetails loader, a quick-search box, and overlay panels for
 * settings and sharing. A transparent overlay view is the hub. Tapping it, or calling onClick with
 * it, hides the side list in portrait, closes search results and a fixed set of named back-stack
 * fragments, hides the settings and share panels, and applies pending setting changes. A
 * quick-search pick starts METAR and TAF loads that share one listener feeding loadWeatherDetails.
 * Push payloads from the launch intent, a new intent or the application listener all end in one
 * custom dialog. Permission results are routed back to the station list and settings fragments.
 */
package nl.belnotro.aeroweather;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;

import com.facebook.Session;
import com.sparklingapps.inapp.AeroWeatherInAppRepository;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.belnotro.aeroweather.activity.TabStationDetails;
import nl.belnotro.aeroweather.activity.TabStationNotesEditActivity;
import nl.belnotro.aeroweather.entity.Group;
import nl.belnotro.aeroweather.entity.NearbyGroup;
import nl.belnotro.aeroweather.entity.Station;
import nl.belnotro.aeroweather.enums.Enums;
import nl.belnotro.aeroweather.fragments.AeroweatherGroupsFragment;
import nl.belnotro.aeroweather.fragments.BackupRestoreFragment;
import nl.belnotro.aeroweather.fragments.SettingsFragment;
import nl.belnotro.aeroweather.fragments.StationDetailsFragment;
import nl.belnotro.aeroweather.fragments.StationFrameUpdateListener;
import nl.belnotro.aeroweather.fragments.StationListFragment;
import nl.belnotro.aeroweather.fragments.StationSearchFragment;
import nl.belnotro.aeroweather.listeners.LoadCompleteListener;
import nl.belnotro.aeroweather.listeners.PushNotificationListener;
import nl.belnotro.aeroweather.loaders.PreferenceLoader;
import nl.belnotro.aeroweather.loaders.SearchParameter;
import nl.belnotro.aeroweather.utils.CommonFunctions;
import nl.belnotro.aeroweather.utils.TaskType;
import nl.belnotro.android.notams.loaders.MetarLoaderTask;
import nl.belnotro.android.notams.loaders.TafLoaderTask;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements the fragment callback and push interfaces so fragments and the application object can
 * call back into this screen, and the EasyPermissions callbacks so permission results land here.
 */
public class AeroWeatherTab extends AppCompatActivity implements View.OnClickListener,
        StationFrameUpdateListener, PushNotificationListener, EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {


    private static String LOG_TAG = "AeroweatherTab : ";
    /**
     * Request code for the station-notes editor; onActivityResult reloads notes only for this code
     * combined with RESULT_OK.
     */
    private static final int STATION_NOTES_REQUEST_CODE = 4844;
    /**
     * Set to true from outside this class when a setting changes. Only the overlay branch of
     * onClick reads it: it clears the flag, then refreshes the station list and the current
     * details once.
     */
    public boolean isSettingsChanged;
    /**
     * Holds the last push-notification dialog so that a new notification cancels the one still
     * showing before replacing it.
     */
    Dialog alertDialog;
    ImageView bannerImage;
    TextView btnGetNow;
    TextView btnCancel;
    private AeroweatherGroupsFragment groupsFragment;
    private FrameLayout settingsView;
    //factory to managed fragments.
    private FragmentManager fragmentManager;
    private View popUpShareView;
    /**
     * Full-screen overlay behind open panels. It is made clickable whenever a panel, the side list
     * or search opens, and non-clickable when everything closes, so taps only reach it while
     * something needs closing.
     */
    private View popOverlayContainer;
    private TabStationDetails stationDetailsLoader;
    private StationDetailsFragment stationDetailsFragment;
    private StationSearchFragment stationSearchFragment;
    private SettingsFragment settingsFragment;
    /**
     * Shared preferences
     */
    SharedPreferences settings;
    SharedPreferences.Editor prefsEditor;
    private EditText quickSearchEditText;
    /**
     * This button exists only in the portrait layout, so onCreate uses its presence to tell
     * portrait from landscape.
     */
    private View stationsPortraitButton;
    /**
     * Replaced with a new instance each time showStationFragment runs; null until a group has been
     * opened in this activity instance.
     */
    private StationListFragment stationListFragment;
    private Group currentGroup;
    ProgressBar detailsLoadProgress;
    private PreferenceLoader preferenceLoader;
    /**
     * Requested through EasyPermissions with RC_LOCATION_PERMISSION; a grant restarts the station
     * list's location service.
     */
    private static final String LOCATION_PERMISSION = Manifest.permission.ACCESS_FINE_LOCATION;

    /**
     * Request code used to invoke notification permissions
     */
    private static final int RC_LOCATION_PERMISSION = 123;


    public AeroWeatherTab() {
        super();
        isSettingsChanged = false;
    }

    /**
     * Derived from the inflated layout, not from the device configuration. It is saved under
     * "islandscape" and compared again in onSaveInstanceState and onRestoreInstanceState.
     */
    private boolean isLandScape = false;

    private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The superclass gets null instead of savedInstanceState, so no saved fragment state is
        // restored here; the groups fragment and any station list are built fresh below.
        super.onCreate(null);
        fragmentManager = getSupportFragmentManager();
        setContentView(R.layout.tab_station_list_main_layout);

        // CommonFunctions keeps a static application context, so it must be set before anything
        // below calls into it.
        CommonFunctions.setContext(getApplicationContext());

        this.preferenceLoader = new PreferenceLoader(this);

        findViewById(R.id.main_page_settings_button).setOnClickListener(this);
        findViewById(R.id.main_page_nightmode_button).setOnClickListener(this);
        findViewById(R.id.main_page_text_size_button).setOnClickListener(this);

        settingsView = (FrameLayout) findViewById(R.id.settings_fragment_container);
        View grouPanel = findViewById(R.id.station_details_action_button_group_panel);
        // The station action buttons stay hidden until loadWeatherDetails shows them for a loaded
        // station.
        grouPanel.setVisibility(View.INVISIBLE);

        stationDetailsLoader = new TabStationDetails(this);

        popOverlayContainer = findViewById(R.id.popOverlayContainer);

        popUpShareView = findViewById(R.id.pop_over_shareview);

        findViewById(R.id.share_button).setOnClickListener(this);
        findViewById(R.id.share_by_mail_button).setOnClickListener(this);
        findViewById(R.id.share_by_facebook_button).setOnClickListener(this);
        findViewById(R.id.add_station_notes_button).setOnClickListener(this);

        // Search results are a fragment declared in the layout; the text watcher shows it, fills
        // it and hides it.
        stationSearchFragment = (StationSearchFragment) fragmentManager.findFragmentById(R.id.list_quick_search_result_fragment);

        //hook text watcher with edit text.
        this.quickSearchEditText = (EditText) findViewById(R.id.quick_search_input_search_query);
        // Focusing or tapping the search field arms the overlay, so a tap outside the field goes
        // to the overlay branch of onClick, which closes the search.
        quickSearchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View arg0, boolean isFocusOpen) {

                if (popOverlayContainer != null)
                    popOverlayContainer.setClickable(true);
            }
        });

        quickSearchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                if (popOverlayContainer != null)
                    popOverlayContainer.setClickable(true);
            }
        });

        quickSearchEditText.addTextChangedListener(new SearchFieldWatcher());

        detailsLoadProgress = (ProgressBar) findViewById(R.id.details_progress_bar);

        // The listener is attached now, but the overlay starts non-clickable so touches pass
        // through until a panel opens.
        popOverlayContainer.setOnClickListener(this);
        popOverlayContainer.setClickable(false);

        settingsFragment = (SettingsFragment) fragmentManager
                .findFragmentById(R.id.settings_fragment);

        stationDetailsFragment = (StationDetailsFragment) getSupportFragmentManager()
                .findFragmentById(R.id.article_fragment);


        stationsPortraitButton = findViewById(R.id.stations_button_portrait_only);

        // In landscape the side list is always on screen. In portrait it is hidden until the
        // stations button slides it in, and a tap on the list container is routed to this
        // activity's onClick.
        if (stationsPortraitButton == null) {
            isLandScape = true;
        } else {
            isLandScape = false;
            findViewById(R.id.list_fragment_container).setOnClickListener(this);

            // Opening the side list in portrait also arms the overlay, so the next outside tap
            // hides the list again.
            stationsPortraitButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    findViewById(R.id.list_fragment_container).setVisibility(View.VISIBLE);

                    Animation fromRightAnim = AnimationUtils.loadAnimation(AeroWeatherTab.this, R.anim.animation_slide1);

                    findViewById(R.id.list_fragment_container).setAnimation(fromRightAnim);
                    popOverlayContainer.setClickable(true);
                }
            });
        }


        //groups fragment loading.
        groupsFragment = new AeroweatherGroupsFragment();
        // The groups fragment is added without a back-stack entry, so it stays at the bottom of
        // the list container; station lists are stacked over it by showStationFragment.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.list_fragment_container, groupsFragment);
        fragmentTransaction.setCustomAnimations(
                android.R.anim.fade_in, android.R.anim.fade_out,
                android.R.anim.fade_in, android.R.anim.fade_out);
        fragmentTransaction.commit();

        // CommonFunctions.group is static and outlives this activity. If a group was open, its
        // station list is reopened; onBackPressed clears the field when the user leaves through
        // the default back action.
        if (CommonFunctions.group != null) {
            showStationFragment(CommonFunctions.group);
        }

        CommonFunctions.setContext(getApplicationContext());

        this.settings = getSharedPreferences(PreferenceLoader.SHARED_PREF_NAME, 0);

        this.prefsEditor = settings.edit();

        // Night mode is applied at start-up only to the header and detail views. Fragment themes
        // are changed later through setNightMode when the user toggles the mode.
        if (PreferenceLoader.getInstance().isNightMode()) {
            LinearLayout panel = (LinearLayout) findViewById(R.id.station_details_header_panel);
            panel.setBackgroundResource(R.color.title_bg_color_night);
            stationDetailsLoader.setTheme();
            RelativeLayout weatherInfoView = (RelativeLayout) findViewById(R.id.station_details_screen_top);

            weatherInfoView.setBackgroundColor(getResources().getColor(R.color.panel_night_mode_color));

            TextView stationCode = (TextView) findViewById(R.id.station_weather_info_panel).findViewById(R.id.station_code_text);
            stationCode.setTextColor(Color.WHITE);

            TextView stationName = (TextView) findViewById(R.id.station_weather_info_panel).findViewById(R.id.station__name_text_details_page);
            stationName.setTextColor(Color.WHITE);
        }
        if (settings.getBoolean("initialrun", true)) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setCancelable(false).setPositiveButton("I agree", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    prefsEditor.putBoolean("initialrun", false);
                    // commit writes synchronously, so the flag is stored before the dialog closes.
                    prefsEditor.commit();
                    dialog.dismiss();

                }
            });
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View layout_Disclaimer = inflater.inflate(R.layout.disclaimer_dialog,
                    (ViewGroup) findViewById(R.id.custom_dialoglayout));
            TextView disclaimerNoticeTextview = (TextView) layout_Disclaimer.findViewById(R.id.disclaimer_notice_textview);


            disclaimerNoticeTextview.setText("You agree that the authors will not be liable nor responsible for any resulting damage caused by using this application.");

            builder.setTitle("Notice");
            builder.setView(layout_Disclaimer);
            AlertDialog alert = builder.create();
            alert.show();
        }

        // The no-network notice is informational only; onCreate carries on and the dialog just has
        // an OK button.
        if (!checkInternetConnection()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    this);
            builder.setPositiveButton(
                    getResources()
                            .getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int id) {
                            dialog.dismiss();
                        }
                    });
            builder.setMessage(getResources().getString(R.string.no_network));
            builder.show();
        }

        ((AeroweatherApplication) getApplication()).setPushNotificationListener(this);

        try {

            // A launch intent may carry a ready-made "PAYLOAD" bundle with the FLAG, TITLE,
            // DESCRIPTION, PACKAGE_NAME and BANNER_URL keys read by showPushnotificationDialog.
            // Any failure is only printed, so start-up continues.
            Intent intent = getIntent();
            if (intent != null) {
                Bundle payload = intent.getBundleExtra("PAYLOAD");

                if (payload != null) {
                    showPushnotificationDialog(payload);
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        checkProductPurchased();
    }

    /**
     * Observes the purchase state of the "aeroweatherpro" product, scoped to this activity's
     * lifecycle. Only a true value changes anything, by turning premium mode on in preferences; a
     * false value leaves the stored mode as it is.
     */
    private void checkProductPurchased() {

        AeroWeatherInAppRepository.isPurchased("aeroweatherpro").observe(AeroWeatherTab.this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean purchased) {
                if (purchased) {
                    preferenceLoader.setPremiumModeEnabled(true);
                }
            }
        });
    }

    /**
     * setIntent is needed because the payload code below reads getIntent(), which would otherwise
     * still return the intent that first started the activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        //close fragments if they are opened...
        int clearCount = fragmentManager.getBackStackEntryCount();

        List<String> otherFragments = new ArrayList<String>();

        // Scans the back stack from the bottom and stops at the first entry with one of the listed
        // names; the loop does nothing when the stack is empty.
        for (int i = 0; i < clearCount; ++i) {
            String fragmentName = fragmentManager.getBackStackEntryAt(i).getName();
            otherFragments.add(fragmentName);
            if (fragmentName != null &&
                    (fragmentName.equals("other_products_fragment")
                            || fragmentName.equals("dropboxfragment") ||
                            fragmentName.equals("backup_restore_fragment") ||
                            fragmentName.equals("disclaimerfragment") ||
                            fragmentName.equals("supportfragment") ||
                            fragmentName.equals("helpfragment") ||
                            fragmentName.equals("unitsettingsfragment") ||
                            fragmentName.equals("formatsettingsfragment") ||
                            fragmentName.equals("overviewlistfragment") ||
                            fragmentName.equals("nearbystationfragment"))
                    ) {
                // An inclusive pop removes the matched entry and every entry above it. Because the
                // scan starts at the bottom, one pop clears all the listed screens. Example: for
                // [stationweatherlistfragment, helpfragment, supportfragment], i=1 matches, both
                // settings screens go and the station list stays.
                fragmentManager.popBackStack(fragmentManager
                        .getBackStackEntryAt(i).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                break;
            }
        }

        // After the back stack is cleaned, the settings panel is hidden and the detail panel
        // reset, so the new intent always lands on the list view.
        settingsView.setVisibility(View.INVISIBLE);
        clearStationDetails();
        Log.v(LOG_TAG, "Update view");

        try {
            if (groupsFragment != null)
                groupsFragment.refreshListView();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Rebuilds a dialog payload from flat extras: type becomes FLAG, title TITLE,
        // firebasemessage DESCRIPTION, packageName PACKAGE_NAME and bannerUrl BANNER_URL. Any
        // value is turned into text with toString.
        Bundle payload = null;

        try {
            if (getIntent().getExtras() != null) {
                if (payload == null)
                    payload = new Bundle();

                if (getIntent().getExtras().containsKey("type")) {
                    payload.putString("FLAG", getIntent().getExtras().get("type").toString());
                }

                if (getIntent().getExtras().containsKey("title")) {
                    payload.putString("TITLE", getIntent().getExtras().get("title").toString());
                }

                if (getIntent().getExtras().containsKey("firebasemessage")) {
                    payload.putString("DESCRIPTION", getIntent().getExtras().get("firebasemessage").toString());
                }

                if (getIntent().getExtras().containsKey("packageName")) {
                    payload.putString("PACKAGE_NAME", getIntent().getExtras().get("packageName").toString());
                }

                if (getIntent().getExtras().containsKey("bannerUrl")) {
                    payload.putString("BANNER_URL", getIntent().getExtras().get("bannerUrl").toString());
                }
            }


            // Extras that carry none of those keys leave the bundle empty, so no dialog is shown
            // for an ordinary intent.
            if (payload != null && !payload.isEmpty()) {
                showPushnotificationDialog(payload);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Shows the action buttons, closes any radar, webcam or NOTAM view opened for the previous
     * station, and then hands the group id and station to the details loader. Callers pass
     * isUpdated=false for a newly chosen station and true for a refresh of the selected one.
     */
    public void loadWeatherDetails(Group group, Station station, boolean isUpdated) {
        View grouPanel = findViewById(R.id.station_details_action_button_group_panel);
        grouPanel.setVisibility(View.VISIBLE);

        //close fragments if they are opened...
        int clearCount = fragmentManager.getBackStackEntryCount();

        // Same bottom-up, first-match, inclusive pop used elsewhere, so a single pop removes every
        // station sub-view stacked above the match.
        for (int i = 0; i < clearCount; ++i) {
            String fragmentName = fragmentManager.getBackStackEntryAt(i).getName();
            if (fragmentName != null &&
                    (fragmentName.equals("radarfragment") ||
                            fragmentName.equals("webcamfragment") ||
                            fragmentName.equals("notamfragment"))
                    ) {
                fragmentManager.popBackStack(fragmentManager
                        .getBackStackEntryAt(i).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                break;

            }
        }
        // A newly chosen station in portrait simulates an overlay tap, which slides the side list
        // away so the details are visible. Refreshes and landscape leave the list where it is.
        if (!isUpdated && !this.isLandScape) {

            onClick(popOverlayContainer);
        }


        this.stationDetailsLoader.load(group.id, station);
    }

    /**
     * Clears and hides the search UI and keyboard, shows the spinner, then starts separate METAR
     * and TAF loads for the one chosen station. The station is also stored in the static
     * selectedStation, which the onMetarLoaded and onTafLoaded callbacks read back.
     */
    public void loadQuickSearchStation(Group group, Station station) {
        if (quickSearchEditText != null) {
            quickSearchEditText.setText("");
        }

        stationSearchFragment.hide();

        hideKeyboard();


        this.detailsLoadProgress.setVisibility(View.VISIBLE);

        CommonFunctions.selectedStation = station;
        SearchParameter searchParameter = new SearchParameter();

        ArrayList<Station> stationList = new ArrayList<Station>();
        stationList.add(station);

        searchParameter.setStationList(stationList);
        // The query is the station code followed by a comma; for code EHAM the query is "EHAM,".
        // The TAF query below is built the same way.
        searchParameter.setSearchQuery(station.Code + ",");
        MetarLoaderTask metarLoader = new MetarLoaderTask(searchParameter, AeroWeatherTab.this);
        // The METAR flag is set on the same parameter object passed to the loader, before execute
        // starts it.
        searchParameter.setMetar(true);
        metarLoader.setLoadCompleteListener(weatherLoaderListener);
        metarLoader.execute(TaskType.REFRESH_WEATHER_TASK);

        SearchParameter tafSearchParameter = new SearchParameter();
        tafSearchParameter.setStationList(stationList);
        tafSearchParameter.setSearchQuery(station.Code + ",");
        TafLoaderTask tafLoader = new TafLoaderTask(tafSearchParameter);
        tafLoader.setLoadCompleteListener(weatherLoaderListener);
        tafLoader.execute(TaskType.REFRESH_WEATHER_TASK);
    }

    /**
     * One listener is shared by both loaders, so each completion can call loadWeatherDetails, and
     * the details may be loaded once per loader. Every handled callback hides the spinner, so the
     * first loader to finish hides it.
     */
    LoadCompleteListener weatherLoaderListener = new LoadCompleteListener() {
        @Override
        public void onTafLoadComplete(ArrayList<Station> searchResults, TaskType taskType) {
            if (searchResults != null && searchResults.size() > 0) {
                // Only the first result is shown, wrapped in a new NearbyGroup; isUpdated=false
                // means a portrait screen closes the side list.
                AeroWeatherTab.this.loadWeatherDetails(new NearbyGroup(AeroWeatherTab.this), searchResults.get(0), false);
            }

            detailsLoadProgress.setVisibility(View.GONE);
        }

        @Override
        public void onStationTafLoaded(Station station) {

        }

        @Override
        public void onTafLoaded(Enums.WeatherSource source) {
            // These callbacks reload the static selectedStation with isUpdated=true, so the side
            // list is not touched.
            if (CommonFunctions.selectedStation != null) {
                AeroWeatherTab.this.loadWeatherDetails(new NearbyGroup(AeroWeatherTab.this), CommonFunctions.selectedStation, true);
            }

            detailsLoadProgress.setVisibility(View.GONE);
        }

        @Override
        public void onMetarLoadComplete(ArrayList<Station> searchResults,
                                        TaskType taskType) {
            if (searchResults != null && searchResults.size() > 0) {
                AeroWeatherTab.this.loadWeatherDetails(new NearbyGroup(AeroWeatherTab.this), searchResults.get(0), false);
            }

            detailsLoadProgress.setVisibility(View.GONE);
        }

        @Override
        public void onMetarLoaded(Enums.WeatherSource source) {
            if (CommonFunctions.selectedStation != null) {
                AeroWeatherTab.this.loadWeatherDetails(new NearbyGroup(AeroWeatherTab.this), CommonFunctions.selectedStation, true);
            }

            detailsLoadProgress.setVisibility(View.GONE);
        }

        @Override
        public void onMetarLoadedDemo(ArrayList<Station> searchResults,
                                      Enums.WeatherSource source) {

        }

        @Override
        public void onStationMetarLoaded(Station station) {

        }

        @Override
        public void onStationFound(Station station) {

        }
    };

    /**
     * Central click dispatcher. Other methods also call it directly with popOverlayContainer to
     * run the close-everything branch. The local fragmentManager hides the field of the same name
     * but refers to the same support manager.
     */
    @Override
    public void onClick(View v) {

        FragmentManager fragmentManager = getSupportFragmentManager();
        switch (v.getId()) {

            // Settings toggle: the overlay's clickability follows the panel, so an outside tap
            // closes it.
            case R.id.main_page_settings_button:
                if (settingsView.getVisibility() == View.VISIBLE) {
                    settingsView.setVisibility(View.INVISIBLE);
                    popOverlayContainer.setClickable(false);
                } else {

                    settingsView.setVisibility(View.VISIBLE);
                    popOverlayContainer.setClickable(true);
                }
                break;
            case R.id.main_page_text_size_button:
                try {
                    stationDetailsLoader.setFontSize();

                } catch (Exception ex) {

                }
                break;
            case R.id.main_page_nightmode_button:
                // Night mode is a pro feature. When it is allowed, the stored flag is flipped and
                // setTheme restyles views and fragments; otherwise the pro-feature dialog is shown
                // and nothing changes.
                if (AeroweatherApplication.isProFeatureEnabled()) {
                    if (preferenceLoader.isNightMode()) {
                        preferenceLoader.setPreference("nightmode", false);
                    } else {
                        preferenceLoader.setPreference("nightmode", true);
                    }
                    setTheme();
                } else {
                    AeroweatherApplication.showProFeatureDialog(this);
                }
                break;
            // The order matters. In portrait the side list is hidden first. If search results are
            // visible, only the search is cleared and the method returns, so that tap leaves
            // panels and the back stack alone. Otherwise the keyboard, listed back-stack screens,
            // settings and share panels are closed, and pending setting changes are applied.
            case R.id.popOverlayContainer:

                if (!this.isLandScape) {
                    View groupsFragmentContainer = findViewById(R.id.list_fragment_container);
                    groupsFragmentContainer.setVisibility(View.INVISIBLE);
                }


                if (stationSearchFragment != null && stationSearchFragment.isVisible()) {
                    quickSearchEditText.setText("");
                    stationSearchFragment.hide();
                    return;
                }
                hideKeyboard();


                //close fragments if they are opened...
                int clearCount = fragmentManager.getBackStackEntryCount();

                List<String> otherFragments = new ArrayList<String>();

                for (int i = 0; i < clearCount; ++i) {
                    String fragmentName = fragmentManager.getBackStackEntryAt(i).getName();
                    otherFragments.add(fragmentName);
                    if (fragmentName != null) {
                        if (fragmentName.equals("other_products_fragment")
                                || fragmentName.equals("dropboxfragment") ||
                                fragmentName.equals("backup_restore_fragment") ||
                                fragmentName.equals("disclaimerfragment") ||
                                fragmentName.equals("supportfragment") ||
                                fragmentName.equals("helpfragment") ||
                                fragmentName.equals("unitsettingsfragment") ||
                                fragmentName.equals("formatsettingsfragment") ||
                                fragmentName.equals("overviewlistfragment") ||
                                fragmentName.equals("nearbystationfragment")
                                ) {
                            fragmentManager.popBackStack(fragmentManager
                                    .getBackStackEntryAt(i).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            break;
                        } else if (fragmentName.equals("finallanguagesettingsfragment")) {
                            fragmentManager.popBackStack(fragmentManager
                                    .getBackStackEntryAt(i).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            break;
                        }
                    }
                }

                settingsView.setVisibility(View.INVISIBLE);
                popUpShareView.setVisibility(View.INVISIBLE);

                popOverlayContainer.setClickable(false);

                // The flag is cleared before the refresh, so the refresh runs once per change even
                // though this branch runs on every close.
                if (isSettingsChanged) {
                    isSettingsChanged = false;

                    if (stationListFragment != null)
                        stationListFragment.onUpdatePreference();

                    // Details are reloaded only when a station is shown, since the loader has
                    // nothing to redraw otherwise.
                    if (this.stationDetailsLoader != null && this.stationDetailsLoader.currentStation != null)
                        stationDetailsLoader.loadStationDetails();
                }
                break;
            // The share popup toggles like the settings panel, with the overlay armed while it is
            // open.
            case R.id.share_button:
                if (popUpShareView.getVisibility() == View.VISIBLE) {
                    popUpShareView.setVisibility(View.INVISIBLE);
                    popOverlayContainer.setClickable(false);
                } else {
                    popUpShareView.setVisibility(View.VISIBLE);
                    popOverlayContainer.setClickable(true);
                }
                break;
            case R.id.share_by_facebook_button:
                // Each share action first closes the popup and other panels through the overlay
                // branch, then asks the details loader to share.
                onClick(popOverlayContainer);

                if (this.stationDetailsLoader != null) {
                    stationDetailsLoader.shareByFacebook();
                }
                break;
            case R.id.share_by_mail_button:
                onClick(popOverlayContainer);
                if (this.stationDetailsLoader != null) {
                    stationDetailsLoader.sendmail();
                }


                break;

            // The notes editor opens only when a station is loaded. It receives the station code
            // and reports back through onActivityResult with STATION_NOTES_REQUEST_CODE.
            case R.id.add_station_notes_button:
                onClick(popOverlayContainer);
                if (this.stationDetailsLoader != null && stationDetailsLoader.currentStation != null) {
                    Intent i = new Intent(this, TabStationNotesEditActivity.class);
                    i.putExtra("stationcode", stationDetailsLoader.currentStation.Code);
                    startActivityForResult(i, STATION_NOTES_REQUEST_CODE);
                }
                break;
        }
    }

    /**
     * The day branch mirrors setNightMode with light colours: white background and black station
     * text. In either mode the settings fragment is told the current mode afterwards, and a
     * failure there is only printed.
     */
    private void setTheme() {
        if (preferenceLoader.isNightMode()) {
            setNightMode();
        } else {
            LinearLayout panel = (LinearLayout) findViewById(R.id.station_details_header_panel);
            panel.setBackgroundResource(R.color.title_bg_color);

            RelativeLayout weatherInfoView = (RelativeLayout) findViewById(R.id.station_details_screen_top);
            weatherInfoView.setBackgroundColor(Color.WHITE);

            TextView stationCode = (TextView) findViewById(R.id.station_weather_info_panel).findViewById(R.id.station_code_text);
            stationCode.setTextColor(Color.BLACK);

            TextView stationName = (TextView) findViewById(R.id.station_weather_info_panel).findViewById(R.id.station__name_text_details_page);
            stationName.setTextColor(Color.BLACK);
            if (stationListFragment != null)
                stationListFragment.setTheme();
            groupsFragment.setTheme();
            groupsFragment.refreshListView();
            stationDetailsLoader.setTheme();
        }

        try {
            if (settingsFragment != null)
                settingsFragment.setTheme(preferenceLoader.isNightMode());
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    /**
     * Applies dark header and panel colours and white station text, then asks the station list
     * (when present), the groups fragment and the details loader to restyle. The groups list is
     * refreshed so its rows pick up the new colours.
     */
    private void setNightMode() {
        LinearLayout panel = (LinearLayout) findViewById(R.id.station_details_header_panel);
        panel.setBackgroundResource(R.color.title_bg_color_night);

        RelativeLayout weatherInfoView = (RelativeLayout) findViewById(R.id.station_details_screen_top);
        weatherInfoView.setBackgroundColor(getResources().getColor(R.color.panel_night_mode_color));

        TextView stationCode = (TextView) findViewById(R.id.station_weather_info_panel).findViewById(R.id.station_code_text);
        stationCode.setTextColor(Color.WHITE);

        TextView stationName = (TextView) findViewById(R.id.station_weather_info_panel).findViewById(R.id.station__name_text_details_page);
        stationName.setTextColor(Color.WHITE);
        if (stationListFragment != null)
            stationListFragment.setTheme();
        groupsFragment.setTheme();
        groupsFragment.refreshListView();
        stationDetailsLoader.setTheme();

    }

    /**
     * @return true if Internet is present.
     */
    private boolean checkInternetConnection() {
        // A null active network means no connection. Otherwise the network must be both available
        // and connected to count as online.
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMgr.getActiveNetworkInfo() != null
                && conMgr.getActiveNetworkInfo().isAvailable()
                && conMgr.getActiveNetworkInfo().isConnected()) {
            return true;
        } else {
            Log.v(LOG_TAG, "Internet Connection Not Present");
            return false;
        }
    }

    /**
     * A backup file written earlier in the session is deleted when the activity is destroyed. Its
     * static path is cleared so a later destroy does not try again.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.v(LOG_TAG, "Delete backup file if any created");
        if (CommonFunctions.createdBackupFilePath != null) {
            CommonFunctions.deleteFile(CommonFunctions.createdBackupFilePath);
            CommonFunctions.createdBackupFilePath = null;
        }
    }

    /**
     * View state is restored only while no groups fragment has been assigned, and only when the
     * saved orientation flag matches the current layout. A mismatch skips the superclass restore
     * completely.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (this.groupsFragment == null) {

            // A bundle without the key is treated as saved in landscape.
            boolean isLandScape = savedInstanceState.getBoolean("islandscape", true);

            if (isLandScape && this.isLandScape) {
                super.onRestoreInstanceState(savedInstanceState);
            } else if (!isLandScape && !this.isLandScape) {

                super.onRestoreInstanceState(savedInstanceState);
            }
        }
    }

    @Override
    protected void onResume() {
        // Purchase state is checked again on every resume so a purchase made elsewhere turns
        // premium mode on, and this runs before the superclass resume.
        checkProductPurchased();
        super.onResume();

    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * When the current configuration orientation differs from the layout this activity was built
     * with, the groups fragment is removed and the whole back stack is popped from entry 0.
     * Example: built without the portrait button (landscape) and now reporting portrait, both
     * clean-ups run.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {

// orientation changed: remove the fragments
        if (this.isLandScape && this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            fragmentManager.beginTransaction().remove(this.groupsFragment).commit();

            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStack(
                        fragmentManager.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }

        } else if (!this.isLandScape && this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            fragmentManager.beginTransaction().remove(this.groupsFragment).commit();
            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStack(
                        fragmentManager.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }

        // Read back in onRestoreInstanceState to compare the saved layout with the current one.
        savedInstanceState.putBoolean("islandscape", isLandScape);
        // call superclass to save any view hierarchy
        super.onSaveInstanceState(savedInstanceState);
    }


    /**
     * Stacks a new station list for the group over the groups fragment, passing the group as the
     * Parcelable "group" argument. The back-stack name "stationweatherlistfragment" is what
     * onBackPressed and onClearStations search for.
     */
    public void showStationFragment(Group selectedGroup) {
        currentGroup = selectedGroup;
        //group is selected.

        stationListFragment = new StationListFragment();

        Bundle arguments = new Bundle();
        arguments.putParcelable("group", selectedGroup);
        stationListFragment.setArguments(arguments);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.list_fragment_container, stationListFragment);
        fragmentTransaction.addToBackStack("stationweatherlistfragment");
        fragmentTransaction.setCustomAnimations(
                android.R.anim.fade_in, android.R.anim.fade_out,
                android.R.anim.fade_in, android.R.anim.fade_out);
        fragmentTransaction.commit();


    }

    /**
     * Precondition: a station list must have been created by showStationFragment, because the
     * field is used without a null check.
     */
    public void addNewStationWeather(Station station) {
        stationListFragment.addNewStationWeather(station);
    }

    /**
     * Back is handled in priority order: an open share popup, then the top back-stack entry by
     * name, then the settings panel, and finally the default back action. Any exception during
     * this is swallowed, so back never crashes the screen.
     */
    @Override
    public void onBackPressed() {
        try {

            if (popUpShareView.getVisibility() == View.VISIBLE) {
                onClick(popOverlayContainer);
                return;
            }

            int count = fragmentManager.getBackStackEntryCount();
            if (count > 0) {

                // Only the topmost entry, index count-1, decides what back does.
                String fragmentName = fragmentManager.getBackStackEntryAt(count - 1).getName();

                if (fragmentName != null) {
                    if (fragmentName.equals("finalsettingsfragment") ||
                            fragmentName.equals("overviewlistfragment") ||
                            fragmentName.equals("formatsettingsfragment") ||
                            fragmentName.equals("unitsettingsfragment") ||
                            fragmentName.equals("helpfragment") ||
                            fragmentName.equals("supportfragment") ||
                            fragmentName.equals("disclaimerfragment") ||
                            fragmentName.equals("backup_restore_fragment") ||
                            fragmentName.equals("dropboxfragment") || fragmentName.equals("other_products_fragment")) {
                        super.onBackPressed();
                        return;
                    } else if (fragmentName.equals("webcamfragment") || fragmentName.equals("radarfragment") || fragmentName.equals("notamfragment")) {
                        super.onBackPressed();
                        // After a radar, webcam or NOTAM view is popped, the detail action buttons
                        // are restyled to their normal state.
                        this.stationDetailsLoader.setButtonTheme();

                        return;
                    } else if (fragmentName.equals("stationweatherlistfragment")) {
                        // In edit mode, back leaves edit mode instead of closing the station list.
                        if (stationListFragment != null && stationListFragment.isEditMode()) {
                            stationListFragment.onEditButtonClicked();
                            return;
                        } else {
                            super.onBackPressed();
                            return;
                        }

                    }
                }
            }
            // Reached when the stack is empty or its top entry has none of the handled names.
            if (settingsView.getVisibility() == View.VISIBLE) {
                onClick(popOverlayContainer);
                return;
            }
            // Clearing the static group means the next onCreate does not reopen a station list.
            CommonFunctions.group = null;
            super.onBackPressed();
        } catch (Exception ex) {
        }
    }

    /**
     * Passes reordered stations to the open station list; when no list is open the new order is
     * dropped.
     */
    @Override
    public void onOrderChanged(ArrayList<Station> stationList) {
        if (stationListFragment != null) {
            stationListFragment.onOrderChanged(stationList);
        }
    }


    /**
     * Passes false to reloadGroupsList, whereas onClearStations passes true.
     */
    @Override
    public void onUpdateGroupList() {
        if (groupsFragment != null) {
            groupsFragment.reloadGroupsList(false);
        }
    }

    @Override
    public void onPreferenceChanged() {
        if (settingsFragment != null) {
            settingsFragment.updatePreferenceChanges();
        }
    }

    /**
     * Pops the station list entry, together with anything above it, only when a station list
     * exists, then resets the details and reloads the groups with true.
     */
    @Override
    public void onClearStations() {
        if (stationListFragment != null) {

            /* close existing stationlistfragment*/
            int count = fragmentManager.getBackStackEntryCount();
            for (int i = 0; i < count; ++i) {
                String fragmentName = fragmentManager.getBackStackEntryAt(i).getName();
                if (fragmentName != null && fragmentName.equals("stationweatherlistfragment")) {
                    fragmentManager.popBackStack(fragmentManager
                            .getBackStackEntryAt(i).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    break;
                }
            }
        }

        if (stationDetailsLoader != null)
            stationDetailsLoader.reset();

        if (groupsFragment != null)
            groupsFragment.reloadGroupsList(true);
    }

    @Override
    public void clearStationDetails() {
        if (stationDetailsLoader != null)
            stationDetailsLoader.reset();
    }

    /**
     * Notes are reloaded only after a successful return from the notes editor. Every result is
     * then also forwarded to the active Session for its own request codes, and any exception from
     * that forwarding is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == STATION_NOTES_REQUEST_CODE && resultCode == RESULT_OK) {
            if (stationDetailsLoader != null) {
                try {
                    stationDetailsLoader.loadStationNotes();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }
        try {
            Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
        } catch (Exception ex) {

        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * getCurrentFocus returns null when no view has focus; the resulting exception is caught and
     * printed, so calling this with nothing focused is harmless.
     */
    public void hideKeyboard() {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Drives the quick search from the field's full text rather than the changed slice the
     * callback passes in.
     */
    private class SearchFieldWatcher implements TextWatcher {

        public SearchFieldWatcher() {
            super();
        }

        @Override
        public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
            if (stationSearchFragment != null && AeroWeatherTab.this.quickSearchEditText != null) {
                String query = AeroWeatherTab.this.quickSearchEditText.getText().toString().trim();
                // At least two non-space characters are needed. "E" hides the results, while "EH"
                // looks up stations by code, shows the results and arms the overlay.
                if (query.length() > 1) {
                    stationSearchFragment.show();
                    Station station = new Station();
                    ArrayList<Station> searchResults = station.getStationsWithCode(query);

                    stationSearchFragment.setDataSet(searchResults);
                    popOverlayContainer.setClickable(true);
                } else {
                    // Short or empty input hides the results and empties their data set, so old
                    // matches do not reappear when the fragment is shown again.
                    if (stationSearchFragment != null)
                        stationSearchFragment.hide();
                    stationSearchFragment.setDataSet(new ArrayList<Station>());
                }
            }

        }

        @Override
        public void afterTextChanged(Editable arg0) {
//Do Nothing
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
//Do Nothing

        }
    }


    /**
     * Pushes received while this activity is alive use the same dialog as pushes from intents.
     */
    @Override
    public void onNotificationReceived(Bundle payload) {
        showPushnotificationDialog(payload);
    }

    /**
     * runOnUiThread runs the body at once on the main thread and posts it otherwise, so callers on
     * any thread can use this method. A null payload does nothing. TITLE and DESCRIPTION fill the
     * text views, BANNER_URL adds an image, and FLAG with PACKAGE_NAME can add a store button.
     */
    public void showPushnotificationDialog(final Bundle payload) {
        if (payload != null) {
            try {
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only one push dialog is kept open; a new payload cancels the previous
                        // dialog.
                        if (alertDialog != null)
                            alertDialog.cancel();

                        alertDialog = new Dialog(AeroWeatherTab.this);
                        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                        LayoutInflater inflater = getLayoutInflater();
                        View diagView = inflater.inflate(R.layout.app_custom_message, null);
                        final String flag = payload.getString("FLAG");
                        final String packageName = payload.getString("PACKAGE_NAME");
                        ((TextView) diagView.findViewById(R.id.md_styled_dialog_title)).setText(payload.getString("TITLE"));
                        ((TextView) diagView.findViewById(R.id.md_styled_dialog_description)).setText(payload.getString("DESCRIPTION"));
                        bannerImage = (ImageView) diagView.findViewById(R.id.md_styled_banner_image);
                        String url = payload.getString("BANNER_URL");
                        // The banner area is shown only for a non-blank URL; otherwise it keeps
                        // the layout's own visibility.
                        if (url != null && url.trim().length() > 0) {
                            diagView.findViewById(R.id.md_styled_banner).setVisibility(View.VISIBLE);

                        }

                        btnGetNow = (TextView) diagView.findViewById(R.id.btnGetNow);

                        // The "get now" button is wired only when FLAG is "googleplay" and a
                        // package name is present; otherwise it keeps the visibility set in the
                        // layout.
                        if (flag != null && packageName != null) {
                            if (flag.equals("googleplay")) {
                                btnGetNow.setVisibility(View.VISIBLE);
                                btnGetNow.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                                            startActivity(intent);
                                            alertDialog.cancel();
                                        } catch (Exception ex) {
                                            Toast.makeText(AeroWeatherTab.this, "Can't open google playstore", Toast.LENGTH_SHORT).show();
                                        }

                                    }
                                });
                            }
                        }

                        btnCancel = (TextView) diagView.findViewById(R.id.btnCancel);
                        btnCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.cancel();
                            }
                        });
                        alertDialog.setContentView(diagView);

                        //Transparent background of custom dialog box
                        alertDialog.getWindow().setBackgroundDrawable(
                                new ColorDrawable(Color.TRANSPARENT));

                        // The dialog can be dismissed with back or an outside tap, as well as with
                        // the cancel button.
                        alertDialog.setCancelable(true);
                        //Showing the custom dialog box
                        try {
                            alertDialog.show();
                            if (url != null && url.trim().length() > 0) {
                                // The banner image is requested after the dialog is shown. The
                                // placeholder stays until the image loads, and load errors inside
                                // show are only printed.
                                Picasso.get().load(url).placeholder(R.drawable.banner_place_holder).into(bannerImage);
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Shows the rationale text when needed and asks for fine location. The outcome comes back
     * through onRequestPermissionsResult into onPermissionsGranted or onPermissionsDenied.
     */
    public void onLocationPermissionRequired() {
        String rationale = getString(R.string.rationale_location);
        EasyPermissions.requestPermissions(this, rationale, RC_LOCATION_PERMISSION, LOCATION_PERMISSION);

    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
// Restart the location service once location permission is granted
        if (requestCode == RC_LOCATION_PERMISSION) {

            if (stationListFragment != null) {
                stationListFragment.restartService();
            }

        } else if (requestCode == BackupRestoreFragment.RC_STORAGE_PERMISSION) {
            // storage permission request
            if (settingsFragment != null) {
                settingsFragment.onStoragePermissionGranted();
            }
        }

    }

    /**
     * Permission denied.
     *
     * @param requestCode the request code
     * @param perms       the perms
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
// If denied permission is permanently denied, show the app settings dialog
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            // Only a permanently denied permission opens the app settings dialog; a plain denial
            // does nothing here.
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the raw result to EasyPermissions, which calls this activity's grant and deny
        // callbacks.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Returns true without calling super, so the search key does not start the default search UI.
     */
    @Override
    public boolean onSearchRequested() {
        return true;
    }


    @Override
    public void onAppLanguageChanged() {

    }

    @Override
    public void onRationaleAccepted(int requestCode) {

    }

    @Override
    public void onRationaleDenied(int requestCode) {

    }
}
