/*
 * Shows the station list of one group and keeps its weather current. The group comes from the
 * application, or else from the "groupid" extra, where -1 builds a location-based nearby group.
 * Loads run through MetarLoaderTask and TafLoaderTask, which report back to this activity as their
 * LoadCompleteListener; each result is moved onto the UI thread to rebuild the adapter, re-sort it
 * and hide the progress bar. The list is a DragSortListView: the edit button toggles an edit mode,
 * and leaving it writes the dragged order back to the group as 1-based sequences. Menus, row
 * context menus, email sharing, location permissions and native ads for non-premium users all run
 * through this same activity.
 */
package nl.belnotro.aeroweather;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.github.javiersantos.appupdater.AppUpdater;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortItemView;
import com.mobeta.android.dslv.DragSortListView;
import com.sparklingapps.inapp.AeroWeatherInAppRepository;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import nl.belnotro.aeroweather.activity.BaseAppCompatActivity;
import nl.belnotro.aeroweather.activity.Help;
import nl.belnotro.aeroweather.activity.PreferencesScreenActivity;
import nl.belnotro.aeroweather.activity.StationDetailsActivity;
import nl.belnotro.aeroweather.activity.StationSearchActivity;
import nl.belnotro.aeroweather.adapters.StationWeatherListAdapter;
import nl.belnotro.aeroweather.entity.Group;
import nl.belnotro.aeroweather.entity.NearbyGroup;
import nl.belnotro.aeroweather.entity.Station;
import nl.belnotro.aeroweather.entity.StationWeather;
import nl.belnotro.aeroweather.enums.Enums;
import nl.belnotro.aeroweather.listeners.LoadCompleteListener;
import nl.belnotro.aeroweather.listeners.PushNotificationListener;
import nl.belnotro.aeroweather.loaders.PreferenceLoader;
import nl.belnotro.aeroweather.loaders.SearchParameter;
import nl.belnotro.aeroweather.utils.CommonFunctions;
import nl.belnotro.aeroweather.utils.DistanceCalculator;
import nl.belnotro.aeroweather.utils.MyLocation;
import nl.belnotro.aeroweather.utils.OnLocationFoundListener;
import nl.belnotro.aeroweather.utils.TaskType;
import nl.belnotro.aeroweather.view.helpers.CompareCountry;
import nl.belnotro.aeroweather.view.helpers.CompareICAO;
import nl.belnotro.aeroweather.view.helpers.CompareStation;
import nl.belnotro.android.notams.loaders.MetarLoaderTask;
import nl.belnotro.android.notams.loaders.TafLoaderTask;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * The activity is its own listener for button clicks, list taps, loader results, location fixes,
 * push notifications, permission results and popup menu items, so every callback shares the fields
 * below.
 */
public class AeroWeather extends BaseAppCompatActivity implements
        AdapterView.OnItemClickListener, View.OnClickListener, LoadCompleteListener, OnLocationFoundListener, PushNotificationListener, EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks, PopupMenu.OnMenuItemClickListener {

    public static final String TAG = "AeroWeather";
    private static final String LOCATION_PERMISSION = Manifest.permission.ACCESS_FINE_LOCATION;
    /**
     * Request code that ties the location permission request to onPermissionsGranted and
     * onPermissionsDenied.
     */
    private static final int RC_LOCATION_PERMISSION = 123;
    private static final int GET_FROM_STATION_SEARCH = 100;
    /**
     * Request code for the settings screen; onActivityResult clears and reloads the list for it
     * whatever result comes back.
     */
    private static final int SETTINGS_PAGE = 4448;
    private static final int CHANGE_ORDER = 4488;
    /**
     * Set on each onCreate and handed out by getInstance(), so it points at the most recently
     * created screen.
     */
    private static AeroWeather instance;
    ListView weatherListView;
    /**
     * The group being shown; an id of -1 marks the nearby group, whose stations come from the
     * device location instead of a saved list.
     */
    private Group currentGroup;
    /**
     * Replaced by a new adapter each time reflectDataToListView gets data; edit mode is the only
     * state carried over to the new one.
     */
    private StationWeatherListAdapter weatherListAdapter = null;
    /**
     * Created only for the nearby group, so it is null for every other group; each use below is
     * guarded by an id or null check.
     */
    private MyLocation currentLocation;
    private MetarLoaderTask loadMetar;
    private TafLoaderTask loadTaf;
    private TextView station_list_header_label;
    private DragSortController mController;
    private DragSortListView mDslv;
    private TextView station_list_updated_label;
    private Intent emailIntent;
    private View station_list_progress_bar;
    private View station_list_refresh_button, stationListEditButton, station_list_share_button,
            stationListAddButton;
    private AppCompatImageView menuOverFlow;
    private RelativeLayout adv_rlv;
    /**
     * Backs the first adapter built in onCreate; onStationReferesh later reassigns it to the
     * stations read from the group.
     */
    private ArrayList<Station> stationlist = new ArrayList<>();
    /**
     * Shows the spinner in place of the "updated" label and disables refresh, so a second refresh
     * cannot be started from the button while a load runs.
     */
    private Runnable setProgressBarVisible = new Runnable() {
        @Override
        public void run() {
            station_list_progress_bar.setVisibility(View.VISIBLE);
            station_list_updated_label.setVisibility(View.GONE);
            station_list_refresh_button.setEnabled(false);
        }
    };
    /**
     * Undoes setProgressBarVisible and then re-sorts the current adapter by the group's orderBy,
     * so it has to run after the adapter for the new data is in place.
     */
    private Runnable setProgressBarGone = new Runnable() {
        @Override
        public void run() {
            station_list_progress_bar.setVisibility(View.GONE);
            station_list_updated_label.setVisibility(View.VISIBLE);
            station_list_refresh_button.setEnabled(true);
            // An empty adapter gets the fixed "no stations defined" text instead of a last-update
            // time.
            if (weatherListAdapter.getCount() <= 0)
                station_list_updated_label.setText("no stations defined");
            else
                station_list_updated_label.setText(String.format(getResources().getString(R.string.station_list_updated_label), currentGroup.last_update));

            // For example, orderBy 2 sorts rows with CompareStation; orderBy 0, or any value above
            // 3, matches no branch and keeps the stored order that edit mode can change.
            if (currentGroup.orderBy == 1)
                weatherListAdapter.sort(new CompareICAO());
            else if (currentGroup.orderBy == 2)
                weatherListAdapter.sort(new CompareStation());
            else if (currentGroup.orderBy == 3)
                weatherListAdapter.sort(new CompareCountry());
            weatherListAdapter.notifyDataSetChanged();
        }
    };
    /**
     * Called when a drag ends; for example, dragging row 3 to 0 removes that station and inserts
     * it at 0, so the rows above it each move down one place.
     */
    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            // A drop on its own position is skipped, so the adapter is not changed for nothing.
            if (from != to) {
                Station item = weatherListAdapter.getItem(from);
                weatherListAdapter.remove(item);
                weatherListAdapter.insert(item, to);
            }

        }
    };
    /**
     * Removes the station at position which from the adapter only; group storage is not touched
     * here.
     */
    private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
        @Override
        public void remove(int which) {
            if (weatherListAdapter != null) {
                weatherListAdapter.remove(weatherListAdapter.getItem(which));
            }
        }
    };
    private Animation enableAnimation, disableAnimation;
    private static String LOG_TAG = "AeroWeather";
    /**
     * Opened in onCreate on PreferenceLoader.SHARED_PREF_NAME.
     */
    SharedPreferences settings;
    SharedPreferences.Editor prefsEditor;

    /*ads variables.*/

    private TextView nativeAdTitle;
    private MediaView nativeAdMedia;
    private MediaView nativeAdIcon;
    private TextView nativeAdSocialContext;
    private TextView nativeAdBody;
    private TextView sponsoredLabel;
    private Button nativeAdCallToAction;
    private NativeAd nativeAd;
    private NativeAdLayout nativeAdLayout;
    private com.google.android.gms.ads.nativead.NativeAd templateNativeAd;
    private LinearLayout facebookAdView;
    private LinearLayout nativeTemplateAdView;

    /**
     * Field used by refreshNativeAds to request a new ad.
     */
    private AdLoader adLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(LOG_TAG, "onCreate: Invoked_test");
        // Starts observing the pro purchase state with this activity as the lifecycle owner.
        checkProductPurchased();
        Log.d(LOG_TAG, "onCreate: Invoked when the proVersion or not "+AeroweatherApplication.isProFeatureEnabled() );
        super.onCreate(savedInstanceState);

        setContentView(R.layout.station_list_screen);

        // Published before anything else reads it, so getInstance() returns this screen from here
        // on.
        instance = this;
        // CommonFunctions gets the application context, which outlives this activity.
        CommonFunctions.setContext(getApplicationContext());
        currentGroup = ((AeroweatherApplication) this.getApplication()).getCurrentGroup();


        // A groupid extra is read only when the application has no current group. Without extras
        // the id stays 0; for example, an extra of 5 loads group 5 with getGroupWithId, while -1
        // builds a NearbyGroup.
        if (currentGroup == null) {
            int groupId = 0;
            if (this.getIntent().getExtras() != null) {
                groupId = this.getIntent().getExtras().getInt("groupid");
            }
            if (groupId == -1) {
                currentGroup = new NearbyGroup(this);
            } else {
                currentGroup = new Group().getGroupWithId(groupId);
            }
        }
        // Only the nearby group tracks the device location.
        if (currentGroup.id == -1) {
             currentLocation = new MyLocation(AeroWeather.this,this);
        }
        settings = getSharedPreferences(PreferenceLoader.SHARED_PREF_NAME, 0);
        prefsEditor = settings.edit();
        station_list_header_label = findViewById(R.id.station_list_header_label);
        station_list_updated_label = findViewById(R.id.station_list_updated_label);
        adv_rlv = findViewById(R.id.adv_rlv);
        adv_rlv.setVisibility(View.GONE);
        // The header reads name(count), for example "Home(4)" for a group with four stations;
        // setStationcount rewrites it after each load or delete.
        station_list_header_label.setText(currentGroup.name + "(" + currentGroup.stationCount + ")");
        String lastupdate = settings.getString("lastupdateddate", "no stations defined");

        disableAnimation = AnimationUtils.loadAnimation(this, R.anim.view_disable_animation);
        enableAnimation = AnimationUtils.loadAnimation(this, R.anim.view_enable_animation);
        menuOverFlow = findViewById(R.id.menuOverflow);
        menuOverFlow.setOnClickListener(this);
        // A group that was never updated shows the fallback text inside the formatted "updated"
        // label.
        String lastupdateRawString = "no stations defined";
        if (currentGroup.last_update != null)
            lastupdateRawString = currentGroup.last_update;
        station_list_updated_label.setText(String.format(getResources().getString(R.string.station_list_updated_label), lastupdateRawString));
        station_list_progress_bar = findViewById(R.id.station_list_progress_bar);
        station_list_refresh_button = findViewById(R.id.station_list_refresh_button);
        station_list_refresh_button.setOnClickListener(this);
        stationListEditButton = findViewById(R.id.station_list_edit_button);
        stationListEditButton.setOnClickListener(this);
        station_list_share_button = findViewById(R.id.station_list_screen_share_button);
        // Non-pro users see a settings icon on the share button, and onClick sends them to
        // settings instead of sharing; onResume swaps in the share icon once pro is enabled.
        if (!AeroweatherApplication.isProFeatureEnabled())
            station_list_share_button.setBackgroundResource(R.drawable.ic_action_settings);
        station_list_share_button.setOnClickListener(this);

        // Night mode only recolours the header, bottom panel and list; day colours come from the
        // layout.
        if (PreferenceLoader.getInstance().isNightMode()) {
            LinearLayout topPanel = this.findViewById(R.id.station_list_header_panel);
            topPanel.setBackgroundResource(R.color.title_bg_color_night);

            RelativeLayout bottomPanel = findViewById(R.id.station_list_bottom_panel);
            bottomPanel.setBackgroundResource(R.color.title_bg_color_night);
            findViewById(R.id.station_list_listview).setBackgroundResource(R.color.title_bg_color_night);
        }

        Log.d("StationList", "onCreate: " + stationlist.size());

        // The first adapter wraps the still-empty stationlist, so the list starts blank until a
        // load completes.
        weatherListAdapter = new StationWeatherListAdapter(this,
                R.layout.station_list_item, stationlist);

        weatherListView = findViewById(R.id.station_list_listview);
        weatherListView.setDivider(null);
        weatherListView.setDividerHeight(0);
        weatherListView.setOnItemClickListener(this);
        weatherListView.setAdapter(weatherListAdapter);
        // The cast requires the layout's list view to be a DragSortListView; the controller serves
        // both as float view manager and touch listener.
        mDslv = (DragSortListView) weatherListView;
        mController = buildController(mDslv);
        mDslv.setFloatViewManager(mController);
        mDslv.setOnTouchListener(mController);
        mDslv.setDragEnabled(true);
        mDslv.setDropListener(onDrop);
        mDslv.setRemoveListener(onRemove);
        // The nearby group gets no add button and no context menu, and stationListAddButton stays
        // null, which is why later code null-checks it.
        if (currentGroup.id == -1) {
            findViewById(R.id.station_list_add_button).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.station_list_add_button).setVisibility(View.VISIBLE);
            registerForContextMenu(weatherListView);
            stationListAddButton = findViewById(R.id.station_list_add_button);
            stationListAddButton.setOnClickListener(this);

        }
        // With no network the user gets a notice, and pressing OK still starts
        // onStationWeatherSearch(false).
        if (!CommonFunctions.checkInternetConnection(this)) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AeroWeather.this);
            alertDialogBuilder.setPositiveButton(getResources().getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onStationWeatherSearch(false);
                            dialog.dismiss();
                        }
                    });

            // set dialog message
            alertDialogBuilder.setMessage(getResources().getString(R.string.no_network));
            // show it
            alertDialogBuilder.show();
        } else {
            // With load-on-startup, saved groups get a full refresh of METAR and TAF, while the
            // nearby group goes through the location search. Without it, the search runs on the
            // codes already in the adapter.
            if (PreferenceLoader.getInstance().loadDataOnStartup()) {
                if (currentGroup
                        .id == -1) {
                    onStationWeatherSearch(false);
                } else {
                    onStationReferesh();
                }
            } else {
                onStationWeatherSearch(false);
            }
        }

        // Non-pro users get update checks through AppUpdater, throttled with showEvery(10).
        if (!AeroweatherApplication.isProFeatureEnabled()) {
            AppUpdater appUpdater = new AppUpdater(this);
            appUpdater.showEvery(10);
            appUpdater.start();
        }


        // A launch from a push notification carries its data in the "PAYLOAD" bundle, which is
        // shown as a dialog straight away.
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getBundleExtra("PAYLOAD");
            if(bundle!=null){
                AeroweatherApplication.showPushnotificationDialog(this,bundle);
            }

        }

        Log.v(LOG_TAG, "Checkpoint oncreate......");
        nativeAdIcon = findViewById(R.id.native_ad_icon);
        nativeAdTitle = findViewById(R.id.native_ad_title);
        nativeAdMedia = findViewById(R.id.native_ad_media);
        nativeAdSocialContext = findViewById(R.id.native_ad_social_context);
        nativeAdBody = findViewById(R.id.native_ad_body);
        sponsoredLabel = findViewById(R.id.native_ad_sponsored_label);
        nativeAdCallToAction = findViewById(R.id.native_ad_call_to_action);
        facebookAdView = findViewById(R.id.facebook_ad_container);
        nativeTemplateAdView = findViewById(R.id.ll_tem_native_ads);
        // The Facebook ad container is hidden here, and only the template native ad is loaded
        // below.
        facebookAdView.setVisibility(View.GONE);

        if (adv_rlv != null) {
            // Premium users never load ads; everyone else sees the ad area and a template ad
            // request.
            if (!PreferenceLoader.getInstance().isPremiumModeEnabled()) {
                adv_rlv.setVisibility(View.VISIBLE);
                loadTemplateNativeAds();
            } else {
                adv_rlv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds a loader for the native ad unit in resources. Each delivered ad is kept in
     * templateNativeAd, so onDestroy can destroy it, and is bound to the TemplateView.
     */
    public void loadTemplateNativeAds(){
        AdLoader adLoader = new AdLoader.Builder(this, getResources().getString(R.string.native_ad_unit_id))
                .forNativeAd(nativeAd -> {
                    templateNativeAd = nativeAd;
                    TemplateView template = findViewById(R.id.template_native_adView);
                    template.setNativeAd(nativeAd);
                })
                .build();
        AdRequest request = new AdRequest.Builder()
                .build();
        adLoader.loadAd(request);
    }
    /**
     * Posts an ad request every 10 seconds from a Timer thread. The request is moved to the UI
     * thread with runOnUiThread.
     */
    private void refreshNativeAds(){
        Timer refreshAdTimer = new Timer();

        // Schedule a task to refresh the native ads every 10 seconds
        refreshAdTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Call the method to load the native ad
                        adLoader.loadAd(new AdRequest.Builder().build());
                    }
                });
            }
        }, 0, 10000);
    }

    /**
     * In edit mode taps are ignored, so touching a row while dragging does not open the details
     * screen.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (weatherListAdapter.isEditMode)
            return;
        // An ad row (a FrameLayout, as in onCreateContextMenu) has no station of its own.
        if (((ViewGroup) view).getChildAt(0) instanceof FrameLayout)
            return;
        onStationWeatherView(weatherListAdapter.getItem(position));
    }



    /**
     * Publishes the station through the application and the static fields in CommonFunctions, then
     * opens the details screen with request code 48. That code matches neither special case in
     * onActivityResult, so a RESULT_OK coming back from details clears and reloads the list.
     */
    private void onStationWeatherView(Station stationData) {
        if (stationData != null) {
            Intent detailNoteIntent = new Intent(this, StationDetailsActivity.class);
            ((AeroweatherApplication) this.getApplication()).setCurrentStation(stationData);
            CommonFunctions.SelectedStationWeather = stationData.currentMetar;
            CommonFunctions.selectedStation = stationData;
            detailNoteIntent.putExtra("stationcode", stationData.Code);
            detailNoteIntent.putExtra("group", this.currentGroup);
            detailNoteIntent.putExtra("groupid", this.currentGroup.id);
            this.startActivityForResult(detailNoteIntent, 48);
        }
    }

    /**
     * Called from the location helper when fine location is missing; EasyPermissions shows the
     * rationale text and asks using RC_LOCATION_PERMISSION.
     */
    @Override
    public void onLocationPermissionRequired() {
        EasyPermissions.requestPermissions(this, getString(R.string.rationale_location), RC_LOCATION_PERMISSION, LOCATION_PERMISSION);
    }



    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode == RC_LOCATION_PERMISSION) {
            // Once location is granted, the location helper restarts so a fix can arrive and
            // trigger onLocationFound.
            currentLocation.restartService();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only a permanent denial sends the user to the app settings dialog; an ordinary denial
        // does nothing.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results must be forwarded to EasyPermissions, or onPermissionsGranted and
        // onPermissionsDenied are never called.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menuOverflow:
                // A PopupMenu built fresh on each tap, with this activity handling its items in
                // onMenuItemClick.
                PopupMenu popup = new PopupMenu(AeroWeather.this, v);
                popup.setOnMenuItemClickListener(this);
                popup.inflate(R.menu.main_menu);
                // The nearby group's stations come from the location, so it has no Clear
                // (onMenuOpened is not called for a PopupMenu).
                if (currentGroup.id == -1)
                    popup.getMenu().findItem(R.id.main_menu_item_clear).setVisible(false);
                popup.show();
                break;
            case R.id.station_list_add_button:
                // Adding is blocked in edit mode. The search screen opens with request code 2244,
                // and a RESULT_OK from it reloads the list through onActivityResult.
                if (weatherListAdapter != null && weatherListAdapter.isEditMode)
                    return;
                Intent stationSearchIntent = new Intent(this, StationSearchActivity.class);
                stationSearchIntent.putExtra("group", this.currentGroup);
                stationSearchIntent.putExtra("groupid", this.currentGroup.id);
                this.startActivityForResult(stationSearchIntent, 2244);
                break;
            case R.id.station_list_edit_button:
                onEditButtonClicked();
                break;

            case R.id.station_list_refresh_button:
                // The refresh button checks connectivity first; offline it only shows a notice and
                // starts no load.
                if (CommonFunctions.checkInternetConnection(this)) {
                    onStationReferesh();
                } else {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AeroWeather.this);
                    alertDialogBuilder.setPositiveButton(getResources().getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                    // set dialog message
                    alertDialogBuilder.setMessage(getResources().getString(R.string.no_network));
                    // show it
                    alertDialogBuilder.show();
                }
                break;
            case R.id.station_list_screen_share_button:

                try {
                    // Only pro users share; others land on the settings screen, whose return
                    // reloads the list.
                    if (AeroweatherApplication.isProFeatureEnabled()) {
                        shareWeatherData();
                    } else {

                        Intent settingsIntent = new Intent(this, PreferencesScreenActivity.class);
                        this.startActivityForResult(settingsIntent, SETTINGS_PAGE);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            default:
                break;
        }
    }


    /**
     * The SETTINGS_PAGE block runs whatever the result code, before the RESULT_CANCELED (0) check.
     * For every other request, including 48 and 2244, only RESULT_OK clears and reloads the list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("ProActivity", "onActivityResult: ");
        if (requestCode == SETTINGS_PAGE) {
            onStationsClear();
            onStationWeatherSearch(false);
        }
        // For a reorder result, every station now in the adapter is removed from the group in
        // storage. The returned list is then saved back in its given order; for example, [C, A, B]
        // is saved as C, then A, then B.
        if (requestCode == CHANGE_ORDER) {
            // A cancelled or empty reorder result leaves the group untouched.
            if (resultCode == 0)
                return;
            if (data == null)
                return;
            ArrayList<Station> orderedstations = new ArrayList<Station>();
            orderedstations = data.getParcelableArrayListExtra("orderedstationlist");
            ArrayList<Station> currentlist = new ArrayList<Station>();
            for (int i = 0; i < weatherListAdapter.getCount(); i++) {
                currentlist.add(weatherListAdapter.getItem(i));
                StationWeather obj = new StationWeather();
                obj.StationCode = weatherListAdapter.getItem(i).Code;
                obj.Mygroupid = currentGroup.id;
                obj.deleteFromGroupOnly(currentGroup.id);
            }
            for (Station data1 : orderedstations) {
                StationWeather obj = new StationWeather();
                obj.Station = data1;
                obj.StationCode = data1.Code;
                obj.Mygroupid = currentGroup.id;
                obj.savetoGroup();
            }
        }
        if (resultCode == 0)
            return;

        if (resultCode == Activity.RESULT_OK) {
            onStationsClear();
            onStationWeatherSearch(false);
        }
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // Hides Clear in the options menu for the nearby group; the try/catch covers a menu
        // without that item.
        if (currentGroup.id == -1) {
            try {
                menu.findItem(R.id.main_menu_item_clear).setVisible(false);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return super.onMenuOpened(featureId, menu);
    }

    /**
     * Builds one plain-text block per station and sends it through an ACTION_SEND chooser with an
     * email subject. Nothing is sent when the list is empty.
     */
    private void shareWeatherData() {
        String AllText = "";
        for (int i = 0; i < weatherListAdapter.getCount(); i++) {
            // An ad row maps onto the station before it, which is already in the text.
            if (i > 0 && weatherListAdapter.getItem(i) == weatherListAdapter.getItem(i - 1))
                continue;

            // A "--" METAR or TAF becomes "no data available", and a station without a TAF object
            // gets an empty TAF line.
            String metarString = weatherListAdapter.getItem(i).currentMetar.MetarRawString;
            String tafString = "";
            if (weatherListAdapter.getItem(i).taf != null)
                tafString = weatherListAdapter.getItem(i).taf.rawString;
            if (metarString.equals("--"))
                metarString = "no data available";
            if (tafString.equals("--"))
                tafString = "no data available";

            // Stations with an IATA code are headed Name(ICAO/IATA), for example
            // "Alpha(ABCD/ABC)"; others are headed "Alpha(ABCD)".
            if (weatherListAdapter.getItem(i).iata != null)
                AllText += weatherListAdapter.getItem(i).Name + "(" + weatherListAdapter.getItem(i).Code + "/" + weatherListAdapter.getItem(i).iata + ")" + "\n\n" + "METAR : " + metarString
                        .trim() + "\n\n" + "TAF : " + tafString.trim() + "\n\n\n\n";

            else
                AllText += weatherListAdapter.getItem(i).Name + "(" + weatherListAdapter.getItem(i).Code + ")" + "\n\n" + "METAR : " + metarString
                        .trim() + "\n\n" + "TAF : " + tafString.trim() + "\n\n\n\n";
        }

        if (AllText.equals(""))
            return;

        // A local timestamp and a disclaimer are added once, after all stations.
        AllText = AllText + "Printed at:" + new Date().toLocaleString();
        AllText = AllText
                + "\nThis data is provided as is. Do not rely on this data for flight planning.";

        emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{""});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Pilot Weather METAR/TAF Mail");
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, AllText);
        emailIntent.setType("text/html");
        // Offline, the user is asked whether to go on, because the mail app may not be able to
        // send. "Continue" starts the same intent as the online branch.
        if (!CommonFunctions.checkInternetConnection(this)) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setPositiveButton("Continue",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            try {
                                startActivity(emailIntent);
                            } catch (Exception e) {
                                Log.e(LOG_TAG + "EmailShare", "No Activity found " + e.getMessage());
                                CommonFunctions.showAlert(AeroWeather.this, "Sorry !! There is no email client installed !");
                            }
                        }
                    });
            alertDialogBuilder.setNegativeButton("Close",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            alertDialogBuilder.setMessage("Internet Connection Not Present,\nDo you want to continue?");
            alertDialogBuilder.show();
        } else {
            try {
                startActivity(emailIntent);
            } catch (Exception e) {
                Log.e(LOG_TAG + "EmailShare", "No Activity found " + e.getMessage());
                CommonFunctions.showAlert(AeroWeather.this, "Sorry !! There is no email client installed !");
            }
        }
    }

    /**
     * Used when the nearby group has no usable location source. The dialog cannot be cancelled;
     * "Yes" opens the system location settings and finishes this screen, while "No" only closes
     * the dialog.
     */
    private void buildAlertMessageNoGps() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
                .setMessage(
                        "Your Location Service seems to be disabled, do you want to enable it?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(@SuppressWarnings("unused") final DialogInterface dialog,
                                        @SuppressWarnings("unused") final int id) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                        AeroWeather.this.finish();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Uses the adapter's station count and shows 0 for any value that is not positive.
     */
    private void setStationcount() {
        if (weatherListAdapter.getStationCount() <= 0)
            station_list_header_label.setText(currentGroup.name + "(" + 0 + ")");
        else
            station_list_header_label.setText(currentGroup.name + "(" + weatherListAdapter.getStationCount() + ")");
    }

    /**
     * Empties both the adapter and stationlist, then resets the header count.
     */
    private void onStationsClear() {
        Log.d("stationList", "onStationsClear: " + weatherListAdapter.getCount());

        if (weatherListAdapter != null) {
            weatherListAdapter.clear();
            stationlist.clear();
            setStationcount();

        }
    }

    /**
     * In edit mode, Back only leaves edit mode: it restores the button animations, the context
     * menu and the Edit label, redraws, and stays on this screen.
     */
    @Override
    public void onBackPressed() {
        Log.d("Test_Demo", "onBackPressed: AeroWeather Invoked");
        Log.d("Invoked", "onBackPressed: Button");
        if (weatherListAdapter != null && weatherListAdapter.isEditMode) {
            weatherListAdapter.isEditMode = false;
            try {
                station_list_share_button.startAnimation(enableAnimation);
                if (stationListAddButton != null)
                    stationListAddButton.startAnimation(enableAnimation);
                registerForContextMenu(weatherListView);
                ((TextView) stationListEditButton).setText(getResources().getString(R.string.edit));
            } catch (Exception e) {
                e.printStackTrace();
            }
            weatherListAdapter.notifyDataSetChanged();
            return;
        }
        // Outside edit mode the fragment back stack is popped first. Pro users then get the groups
        // screen started before this activity finishes.
        this.getFragmentManager().popBackStackImmediate();
        if (AeroweatherApplication.isProFeatureEnabled()) {
            startActivity(new Intent(AeroWeather.this, AeroweatherGroups.class));
        }
        super.onBackPressed();
    }

    /**
     * Full refresh: re-reads the group's stations, recomputes their distances for the nearby
     * group, and starts METAR and TAF loads at the same time on the same station list.
     */
    private void onStationReferesh() {
        Log.d("Test_Demo", "onStationReferesh: AeroWeather Invoked");
        long preTime = System.nanoTime();
        this.runOnUiThread(setProgressBarVisible);
        stationlist = currentGroup.getStations(null);
        if (currentGroup.id == -1) {
            // Distances are recomputed only when a location source is on and a fix exists;
            // otherwise the stored distances stay.
            if (currentLocation != null
                    && (currentLocation.gps_enabled || (currentLocation.network_enabled && currentLocation.netAvailable))) {
                if (currentLocation.currentLocation != null) {
                    double mylat = currentLocation.current_lat;
                    double mylong = currentLocation.current_long;
                    if (stationlist != null && stationlist.size() > 0) {
                        for (Station tempstation : stationlist) {
                            // The distance from the current fix is stored on each station.
                            tempstation.distance = DistanceCalculator.calculateDistance(mylat, mylong, tempstation.Latitude, tempstation.Longitude);
                        }
                    }
                }
            }
        }

        String stationString = "";
        // Joins the codes with commas, for example ["ABCD","EFGH"] becomes "ABCD,EFGH". The comma
        // is added only once the string holds text, so there is none before the first code.
        for (int i = 0; i < stationlist.size(); i++) {
            if (stationString.trim().length() > 0) {
                stationString += ",";
            }
            stationString += stationlist.get(i).Code;
        }
        Log.d("Test", "onStationReferesh: " + stationString);
        Log.d("Test_Demo", "onStationReferesh: before entering the async task");
        // The true and false flags are the only thing that separates the METAR search parameter
        // from the TAF one. Both tasks report back to this activity.
        SearchParameter searchParam = new SearchParameter(stationString, stationlist, true);
        loadMetar = new MetarLoaderTask(searchParam, this);
        loadMetar.setLoadCompleteListener(this);
        loadMetar.execute(TaskType.REFRESH_WEATHER_TASK);
        SearchParameter searchParamTaf = new SearchParameter(stationString, stationlist, false);
        loadTaf = new TafLoaderTask(searchParamTaf);
        loadTaf.setLoadCompleteListener(this);
        loadTaf.execute(TaskType.REFRESH_WEATHER_TASK);
        long postTime = System.nanoTime();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(LOG_TAG, "onStart: Invoked_test");
    }

    /**
     * Searches for weather without re-reading the group from storage.
     */
    private void onStationWeatherSearch(boolean IsForceLoaded) {
        this.runOnUiThread(setProgressBarVisible);

        Log.v(LOG_TAG, "Checkpoint metarloader onStationWeatherSearch");

        if (currentGroup.id == -1) {
            // For the nearby group, a disabled location source shows the enable-location dialog.
            // With no fix yet, no task starts and the spinner stays until onLocationFound calls
            // this again.
            if (currentLocation == null || !(currentLocation.gps_enabled || (currentLocation.network_enabled && currentLocation.netAvailable))) {
                buildAlertMessageNoGps();
            } else if (currentLocation.currentLocation != null) {
                SearchParameter searchParam = new SearchParameter();
                // IsForceLoaded picks the MetarLoaderTask constructor that takes the force flag.
                if (IsForceLoaded)
                    loadMetar = new MetarLoaderTask(searchParam, currentLocation, IsForceLoaded, this);
                else
                    loadMetar = new MetarLoaderTask(searchParam, currentLocation, this);
                loadMetar.setLoadCompleteListener(this);
                loadMetar.execute(TaskType.LOAD_NEARBY_WEATHER_TASK);
            }

        } else {
            // Saved groups take their codes from the current adapter, joined with commas as in
            // onStationReferesh, and load them with the group.
            Log.v(LOG_TAG, "AdapterCount : "+weatherListAdapter.getCount());
            String stationString = "";
            for (int i = 0; i < weatherListAdapter.getCount(); i++) {
                if (stationString.trim().length() > 0) {
                    stationString += ",";
                }
                stationString += weatherListAdapter.getItem(i).Code;
            }
            SearchParameter searchParam = new SearchParameter(stationString, stationlist, true);
            loadMetar = new MetarLoaderTask(searchParam, currentGroup, this);
            loadMetar.setLoadCompleteListener(this);
            loadMetar.execute(TaskType.LOAD_WEATHER_TASK);
        }
    }

    /**
     * Titles the menu with the row's station code. An ad row, whose first child is a FrameLayout,
     * gets no items. If reading the row fails, the items are still inflated.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        boolean ismyAds = false;
        try {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            DragSortItemView view = (DragSortItemView) info.targetView;
            View viewmycontent = view.getChildAt(0);

            if ((viewmycontent instanceof RelativeLayout)) {
                RelativeLayout rlmycontent = (RelativeLayout) viewmycontent;
                TextView codeText = (TextView) rlmycontent.findViewById(R.id.station_code_text);
                menu.setHeaderTitle(codeText.getText());
            } else if (viewmycontent instanceof FrameLayout) {
                ismyAds = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!ismyAds) {
            MenuInflater inflater = this.getMenuInflater();
            inflater.inflate(R.menu.weather_list_context_menu, menu);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The row's ViewHolder, read from the tag of its content view, gives the station the
        // chosen action works on.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        DragSortItemView view = (DragSortItemView) info.targetView;
        RelativeLayout viewmycontent = (RelativeLayout) view.getChildAt(0);

        StationWeatherListAdapter.ViewHolder holder = (StationWeatherListAdapter.ViewHolder) viewmycontent
                .getTag();

        switch (item.getItemId()) {
            case R.id.context_menu_item_view:
                onStationWeatherView(holder.station);
                return true;
            // Deletes the station from the group in storage and from the shown list. The edit
            // button is hidden once fewer than two stations remain, for the nearby group, or when
            // the group is sorted by a non-zero orderBy.
            case R.id.context_menu_item_delete:
                StationWeather weather = new StationWeather();
                weather.StationCode = holder.station.Code;
                weather.PrimaryKey = holder.station.weatherKey;
                // Removes the station by its code and weatherKey from this group's stored list.
                weather.deleteFromGroup(currentGroup.id);
                if (stationlist != null) {
                    stationlist.remove(holder.station);
                    weatherListAdapter.notifyDataSetChanged();
                    setStationcount();
                }
                if (weatherListAdapter == null || (weatherListAdapter.getStationCount() < 2 || (currentGroup != null && (currentGroup.id == -1 || currentGroup.orderBy != 0)))) {
                    stationListEditButton.setVisibility(View.INVISIBLE);
                } else {
                    stationListEditButton.setVisibility(View.VISIBLE);
                }

                return true;

            default:
                return super.onContextItemSelected(item);
        }
    }


    /**
     * Claims the search key and opens no search UI.
     */
    @Override
    public boolean onSearchRequested() {
        return true;
    }

    /**
     * Ignores null results. Each non-null result gets a new adapter, and the old adapter's edit
     * mode carries over so a load cannot drop the user out of editing.
     */
    public void reflectDataToListView(ArrayList<Station> data, TaskType type) {
        if (data != null) {
            boolean IsEditmode = weatherListAdapter != null && weatherListAdapter.isEditMode;
            weatherListAdapter = new StationWeatherListAdapter(this,
                    R.layout.station_list_item, data);
            weatherListAdapter.isEditMode = IsEditmode;
            weatherListView.setAdapter(weatherListAdapter);
            weatherListAdapter.notifyDataSetChanged();

            setStationcount();
            // Only a full refresh stamps the group's last update time, which setProgressBarGone
            // then shows in the label.
            if (type == TaskType.REFRESH_WEATHER_TASK) {
                currentGroup.setLastUpdateTime(new Date().toLocaleString());
            }


            // Manual reordering is offered only for saved groups with at least two stations and
            // orderBy 0. For example, a group sorted by ICAO (orderBy 1) hides the edit button.
            if (data.size() < 2 || currentGroup.id == -1 || currentGroup.orderBy != 0) {
                stationListEditButton.setVisibility(View.INVISIBLE);
            } else {
                stationListEditButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onMetarLoadedDemo(final ArrayList<Station> stations, final Enums.WeatherSource source) {
    }

    @Override
    public void onMetarLoaded(Enums.WeatherSource source) {

    }

    /**
     * Both runnables go through runOnUiThread in this order, so the new adapter is in place before
     * setProgressBarGone sorts it and shows the update time.
     */
    @Override
    public void onMetarLoadComplete(final ArrayList<Station> stationList, final TaskType type) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                reflectDataToListView(stationList, type);
            }
        });
        this.runOnUiThread(setProgressBarGone);
    }

    /**
     * TAF completion needs no work here; TAF arrival shows up through onStationTafLoaded and
     * onTafLoaded.
     */
    @Override
    public void onTafLoadComplete(ArrayList<Station> stationList, TaskType type) {
    }

    @Override
    public void onStationFound(final Station data) {
        weatherListAdapter.notifyDataSetChanged();
    }

    /**
     * Redraws on the UI thread as each station's METAR arrives.
     */
    @Override
    public void onStationMetarLoaded(final Station data) {

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                weatherListAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Redraws on the UI thread as each station's TAF arrives.
     */
    @Override
    public void onStationTafLoaded(final Station data) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                weatherListAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Only a SOURCE2 result hides the progress bar (and so re-sorts the list); other sources only
     * redraw.
     */
    @Override
    public void onTafLoaded(Enums.WeatherSource source) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (source == Enums.WeatherSource.SOURCE2) {
                    AeroWeather.this.runOnUiThread(setProgressBarGone);
                }
                weatherListAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Rows move only when dragged by the handle view in each row, and drag-to-remove is turned
     * off.
     */
    public DragSortController buildController(DragSortListView dslv) {
        DragSortController controller = new DragSortController(dslv);
        controller.setDragHandleId(R.id.station_list_row_handle); // Id of the view which should be use as
        // the drag handle.
        controller.setRemoveEnabled(false); // Whether you want to remove a list element with a drag
        // action.
        controller.setSortEnabled(true); // Whether the sorting actions should be enabled (through a
        // drag).
        controller.setDragInitMode(0); // You can choose between: onDown, onDrag and onLongPress.
        controller.setRemoveMode(1); // The style of removal you want to use: flingRemove or slideRight.
        return controller;
    }

    /**
     * Toggles edit mode. Leaving it turns sorting off, restores the buttons and, except for the
     * nearby group, the context menu. It then writes each row's position to the group as a 1-based
     * sequence: rows ABCD, EFGH become 1 and 2.
     */
    public void onEditButtonClicked() {
        if (weatherListAdapter != null) {
            if (weatherListAdapter.isEditMode) {
                weatherListAdapter.isEditMode = false;
                if (mController != null)
                    mController.setSortEnabled(false);
                station_list_share_button.startAnimation(enableAnimation);
                if (stationListAddButton != null)
                    stationListAddButton.startAnimation(enableAnimation);

                if (currentGroup.id != -1)
                    registerForContextMenu(weatherListView);
                ((TextView) stationListEditButton).setText(getResources().getString(R.string.edit));
                for (int i = 0; i < weatherListAdapter.getCount(); i++) {
                    Station station = weatherListAdapter.getItem(i);
                    if (currentGroup != null)
                        currentGroup.updateStationSequence(station.Code, i + 1);
                }
            } else {
                // Entering edit mode turns drag sorting on, relabels the button Done, removes the
                // context menu so long presses do not open it while dragging, and dims the add and
                // share buttons.
                if (mController != null)
                    mController.setSortEnabled(true);
                weatherListAdapter.isEditMode = true;
                ((TextView) stationListEditButton).setText(getResources().getString(R.string.done));
                unregisterForContextMenu(weatherListView);
                station_list_share_button.startAnimation(disableAnimation);
                if (stationListAddButton != null)
                    stationListAddButton.startAnimation(disableAnimation);
            }
            weatherListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(LOG_TAG, "onDestroy: Invoked_test");
        // Releases the template ad and the location helper with the screen.
        if (templateNativeAd != null) {
            templateNativeAd.destroy();
            templateNativeAd = null;
        }
        if (currentLocation != null)
            currentLocation.close();
    }

    /**
     * May return null before the first onCreate.
     */
    public static AeroWeather getInstance() {
        return instance;
    }

    @Override
    public void onLocationFound(Location location) {
        // Only the nearby group reacts to a fix. Load-on-startup makes it a forced nearby load;
        // otherwise it is an ordinary one.
        if (currentGroup.id == -1) {
            if (PreferenceLoader.getInstance().loadDataOnStartup())
                onStationWeatherSearch(true);
            else
                onStationWeatherSearch(false);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(LOG_TAG, "onStop: Invoked_test");
    }

    private void checkProductPurchased() {

        // Observes the purchase state of the "aeroweatherpro" product with this activity as the
        // lifecycle owner. A purchase turns on premium mode in PreferenceLoader and hides the ad
        // area.
        AeroWeatherInAppRepository.isPurchased("aeroweatherpro").observe(this, isPurchased -> {

            if (isPurchased) {
                PreferenceLoader.getInstance().setPremiumModeEnabled(true);
                adv_rlv.setVisibility(View.GONE);
            }

        });
    }
    /**
     * Re-checks the purchase on each return to this screen, then passes the pro state to the
     * adapter and the share icon. It also registers this activity for push notifications while it
     * is in front.
     */
    @Override
    protected void onResume() {
        super.onResume();

        Log.d(LOG_TAG, "onResume: Invoked_test");
        // After successful in-app purchase, refresh the screen
        // or perform necessary actions
        checkProductPurchased();
        Log.d(LOG_TAG, "onResume: Test for pro version "+AeroweatherApplication.isProFeatureEnabled());
        if (weatherListAdapter != null) {
            weatherListAdapter.setPremiumPurchased(AeroweatherApplication.isProFeatureEnabled());
            weatherListAdapter.notifyDataSetChanged();
        }
        if (AeroweatherApplication.isProFeatureEnabled()) {
            if (station_list_share_button != null)
                station_list_share_button.setBackgroundResource(R.drawable.ic_action_share);
        }
        ((AeroweatherApplication) this.getApplication()).setPushNotificationListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(LOG_TAG, "onPause: Invoked_test");
    }

    /**
     * A push that arrives while this screen is registered is shown right away as a dialog.
     */
    @Override
    public void onNotificationReceived(Bundle bundle) {

        AeroweatherApplication.showPushnotificationDialog(this,bundle);
    }

    @Override
    public void onRationaleAccepted(int requestCode) {

    }

    @Override
    public void onRationaleDenied(int requestCode) {

    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            // Clear asks for confirmation. On Yes it empties the list, deletes every station of
            // the group from storage, and hides the edit button with its Edit label restored.
            case R.id.main_menu_item_clear:
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AeroWeather.this);
                alertDialogBuilder.setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onStationsClear();
                                currentGroup.deleteallStations();
                                if (stationListEditButton != null) {
                                    ((TextView) stationListEditButton).setText(getResources().getString(R.string.edit));
                                    stationListEditButton.setVisibility(View.INVISIBLE);
                                    if (weatherListAdapter != null && weatherListAdapter.isEditMode) {
                                        weatherListAdapter.isEditMode = false;
                                        if (mController != null)
                                            mController.setSortEnabled(false);
                                        station_list_share_button.startAnimation(enableAnimation);
                                        if (stationListAddButton != null)
                                            stationListAddButton.startAnimation(enableAnimation);

                                        if (currentGroup.id != -1)
                                            registerForContextMenu(weatherListView);
                                    }
                                }
                                dialog.dismiss();
                            }
                        });
                alertDialogBuilder.setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                alertDialogBuilder.setMessage("This will remove all your stations, are you sure?");
                alertDialogBuilder.show();


                // This block runs as soon as Clear is picked, before the user answers, so edit
                // mode ends whether the answer is Yes or No.
                try {
                    if (weatherListAdapter != null) {
                        if (weatherListAdapter.isEditMode) {
                            if (mController != null)
                                mController.setSortEnabled(false);
                            if (currentGroup.id != -1)
                                registerForContextMenu(weatherListView);
                        }
                        weatherListAdapter.isEditMode = false;
                        weatherListAdapter.notifyDataSetChanged();
                        if (stationListEditButton != null) {
                            ((TextView) stationListEditButton).setText(getResources().getString(R.string.edit));
                        }
                        station_list_share_button.startAnimation(enableAnimation);
                        if (stationListAddButton != null)
                            stationListAddButton.startAnimation(enableAnimation);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return true;

            case R.id.main_menu_item_help:
                startActivity(new Intent(AeroWeather.this, Help.class));
                return true;
            case R.id.main_menu_item_settings:
                Intent settingsIntent = new Intent(AeroWeather.this, PreferencesScreenActivity.class);
                // Settings opens with SETTINGS_PAGE, so the list is rebuilt when the user comes
                // back.
                this.startActivityForResult(settingsIntent, SETTINGS_PAGE);
                return true;
            case R.id.main_menu_item_send:
                shareWeatherData();
                return true;
            default:
                // Items not handled here go to the regular options menu handling.
                return super.onOptionsItemSelected(item);
        }
    }

}
