/*
 * Shows the details screen for one weather station: the raw or decoded METAR and TAF with their
 * age, local and UTC clocks with sunrise, sunset and twilight, station data, AWOS contact, paired
 * runways with wind components, altitude and heat-index calculations, user notes, and a native ad
 * for non-premium users. onCreate takes the station from the application object and the group from
 * the intent, then loadStationDetails fills every panel from currentStation and its currentMetar,
 * which is held in selectedStation. The same method runs again after a refresh, a return from
 * settings, or a loader callback. Refreshes go through MetarLoaderTask and TafLoaderTask, which
 * report back through the LoadCompleteListener methods and swap in the reloaded station. The
 * raw/decoded choice is kept in the shared preference "currentstatebool": onDestroy writes it and
 * each reload reads it back. Premium mode gates runways, AWOS, note editing, NOTAMs, radar and
 * webcams.
 */
package nl.belnotro.aeroweather.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;

import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.sparklingapps.inapp.AeroWeatherInAppRepository;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import nl.belnotro.aeroweather.AeroweatherApplication;
import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.adapters.RunwayAdapter;
import nl.belnotro.aeroweather.entity.Group;
import nl.belnotro.aeroweather.entity.Metar;
import nl.belnotro.aeroweather.entity.Runway;
import nl.belnotro.aeroweather.entity.Station;
import nl.belnotro.aeroweather.entity.StationWeather;
import nl.belnotro.aeroweather.enums.Enums;
import nl.belnotro.aeroweather.listeners.LoadCompleteListener;
import nl.belnotro.aeroweather.listeners.StationSearchListener;
import nl.belnotro.aeroweather.loaders.PreferenceLoader;
import nl.belnotro.aeroweather.loaders.SearchParameter;
import nl.belnotro.aeroweather.parsing.converters.DistanceConverter;
import nl.belnotro.aeroweather.parsing.converters.TemperatureConverter;
import nl.belnotro.aeroweather.parsing.metar.MetarParser;
import nl.belnotro.aeroweather.parsing.time.JulianDateConverter;
import nl.belnotro.aeroweather.parsing.time.LatitudeLongitude;
import nl.belnotro.aeroweather.parsing.time.Time;
import nl.belnotro.aeroweather.parsing.time.TimeCalculator;
import nl.belnotro.aeroweather.utils.CommonFunctions;
import nl.belnotro.aeroweather.utils.FileCache;
import nl.belnotro.aeroweather.utils.MoonPhase;
import nl.belnotro.aeroweather.utils.TaskType;
import nl.belnotro.aeroweather.utils.WeatherCalculator;
import nl.belnotro.aeroweather.view.helpers.CompareRunway;
import nl.belnotro.aeroweather.view.helpers.GUIHelper;
import nl.belnotro.aeroweather.view.helpers.MetarCreator;
import nl.belnotro.aeroweather.view.helpers.TafCreator;
import nl.belnotro.android.notams.loaders.MetarLoaderTask;
import nl.belnotro.android.notams.loaders.TafLoaderTask;

public class StationDetailsActivity extends BaseActivity implements View.OnClickListener, LoadCompleteListener, PopupMenu.OnMenuItemClickListener {
    public static final String TAG = "StationDetailsActiv";
    private static String LOG_TAG = "StationDetailsActivity:";
    private static final String LAOD_WEATHER_TASK = "LOAD";
    private static final String REFRESH_WEATHER_TASK = "REFRESH";
    /**
     * The METAR shown on screen, despite its name. It is always taken from
     * currentStation.currentMetar: in onCreate, after a refresh in loadUIAfterRefresh, and in
     * onMetarLoaded. The runway, calculation and weather panels all read it, so it must be kept in
     * step with currentStation.
     */
    private Metar selectedStation = null;
    /**
     * The station whose details are shown. It comes from the application object in onCreate and is
     * replaced by the first station a loader returns. Almost every method dereferences it, so it
     * has to be set before loadStationDetails runs.
     */
    private Station currentStation = null;
    /**
     * Mirrors the raw/decoded toggle; showHideRawText sets it and onDestroy stores it under
     * "currentstatebool" so the next visit opens in the same mode.
     */
    private boolean isRaw = true;
    /**
     * Set from the background thread started in onCreate once the station reports radar. Until
     * then the radar button does nothing for premium users, and the webcam intent carries no
     * "isradaravailable" extra.
     */
    private boolean isradarAvailable = false;
    RunwayAdapter runwayListAdapter = null;
    /**
     * Holds the last premium-upsell dialog so that onResume can watch for a completed purchase and
     * dismiss the dialog.
     */
    Dialog alertDialog = null;
    SharedPreferences settings;
    SharedPreferences.Editor prefsEditor;
    Intent emailIntent;
    private Group group;
    /**
     * Views of the four-button selector (raw, decoded, radar, webcam) and the AWOS phone field;
     * showHideRawText restyles the four buttons together.
     */
    private View rawButton, decodedButton, webCamButton, radarButton, txtContactNumber;
    private View metarRawView, tafRawView, metarDecodedView, tafDecodedView;
    private TextView stationNotesHeading, userNotesTextView;
    private RelativeLayout userNotesPanel;
    private View imgCallPhone;
    private ArrayList<Runway> runways;
    private String stationCode;
    ProgressBar detailsLoadProgress;
    View nearByProgressBar, googlemapProgressbar;
    /**
     * The running nearby-station search; it is kept so that a new search or onDestroy can cancel
     * it.
     */
    private NearByStationSearchTask searchTask;

    private TextView sponsoredLabel;
    private AppCompatImageView menuOverFlow;
    private ProgressDialog progressDiag;
    private MetarLoaderTask loadMetar;
    private TafLoaderTask loadTaf;
    private MediaView nativeAdMedia;
    private MediaView nativeAdIcon;
    private TextView nativeAdTitle;
    private TextView nativeAdBody;
    private TextView nativeAdSocialContext;
    private Button nativeAdCallToAction;
    private NativeAd nativeAd;
    private NativeAdLayout nativeAdLayout;
    private com.google.android.gms.ads.nativead.NativeAd templateNativeAd;
    private LinearLayout facebookAdView;
    private LinearLayout nativeTemplateAdView;
    private AdLoader adLoader;
    private RelativeLayout adv_rlv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Removing the title bar has to happen before setContentView, because window features
        // can't be requested once content is set.
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.station_details_screen);
        progressDiag = new ProgressDialog(this);
        CommonFunctions.setContext(getApplicationContext());
        // The group arrives either as a parcel or as an id under "groupid". The id form is looked
        // up through Group.getGroupWithId.
        group = getIntent().getParcelableExtra("group");
        if (group == null) {
            int groupId = getIntent().getExtras().getInt("groupid");
            group = new Group().getGroupWithId(groupId);
        }
        // The decoded views are later passed to MetarCreator and TafCreator as TableLayouts, and
        // the raw views hold plain text. showHideRawText shows one pair and hides the other.
        metarDecodedView = findViewById(R.id.metar_info_panel).findViewById(R.id.metar_decoded_content);
        tafDecodedView = findViewById(R.id.taf_info_panel).findViewById(R.id.taf_decoded_content);
        metarRawView = findViewById(R.id.metar_info_panel).findViewById(R.id.metar_raw_content);
        tafRawView = findViewById(R.id.taf_info_panel).findViewById(R.id.taf_raw_content);
        rawButton = findViewById(R.id.text_selector_layout).findViewById(R.id.text_button_1);
        rawButton.setOnClickListener(this);
        decodedButton = findViewById(R.id.text_selector_layout).findViewById(R.id.text_button_2);
        decodedButton.setOnClickListener(this);
        adv_rlv = findViewById(R.id.adv_rlv);
        adv_rlv.setVisibility(View.GONE);
        userNotesTextView =  findViewById(R.id.station_details_usernotes);
        stationNotesHeading =  findViewById(R.id.station_notes_info_header_label);
        userNotesPanel =  findViewById(R.id.userNotesPanel);
        radarButton = findViewById(R.id.text_selector_layout).findViewById(R.id.text_button_3);
        webCamButton = findViewById(R.id.text_selector_layout).findViewById(R.id.text_button_4);
        radarButton.setOnClickListener(this);
        webCamButton.setOnClickListener(this);
        menuOverFlow = findViewById(R.id.menuOverflow);
        menuOverFlow.setOnClickListener(this);
        findViewById(R.id.station_details_edit_button).setOnClickListener(this);
        // A group id of -1 collapses the nearby-stations panel (fourthPanel, which opens
        // NearByStationListActivity) to zero height and disables it, so it takes no space and
        // can't be tapped. For any other group the panel gets this activity as its click listener.
        if (group.id == -1) {
            findViewById(R.id.fourthPanel).setEnabled(false);
            findViewById(R.id.fourthPanel).setVisibility(View.INVISIBLE);
            findViewById(R.id.fourthPanel).getLayoutParams().height = 0;
        } else {
            findViewById(R.id.fourthPanel).setOnClickListener(this);
        }
        // stationCode comes from the intent, not from currentStation. The notes lookup, radar,
        // webcam and nearby screens all key on it.
        stationCode = getIntent().getStringExtra("stationcode");
        findViewById(R.id.thirdPanel).setOnClickListener(this);
        findViewById(R.id.fifthPanel).setOnClickListener(this);
        // The share panel opens a context menu on tap (see onClick); registering it here is what
        // lets openContextMenu build it through onCreateContextMenu.
        registerForContextMenu(findViewById(R.id.fifthPanel));
        findViewById(R.id.notamsPanel).setOnClickListener(this);
        nearByProgressBar = findViewById(R.id.station_nearby_station_progress_bar);
        googlemapProgressbar = findViewById(R.id.station_google_maps_progress_bar);
        // Mode 0 is Context.MODE_PRIVATE. These settings carry "currentstatebool" and
        // "show_previous_metar_preference".
        settings = getSharedPreferences(PreferenceLoader.SHARED_PREF_NAME, 0);
        imgCallPhone = findViewById(R.id.station_awos_panel).findViewById(R.id.imgCallPhone);
        imgCallPhone.setOnClickListener(this);
        txtContactNumber = findViewById(R.id.station_awos_panel).findViewById(R.id.awosContact);
        txtContactNumber.setOnClickListener(this);
        // Night mode recolours the layout by hand: primary text becomes white, secondary captions
        // become a light grey (0xffBABABA), and every panel gets the night curved background. Any
        // text view added to the layout needs a matching line here, or it keeps its day colour at
        // night.
        if (PreferenceLoader.getInstance().isNightMode()) {
            ((TextView) findViewById(R.id.station_weather_info_panel).findViewById(R.id.station_name_text)).setTextColor(Color.WHITE);
            ((TextView) findViewById(R.id.metar_info_panel).findViewById(R.id.metar_time_label)).setTextColor(Color.WHITE);
            ((TextView) findViewById(R.id.taf_info_panel).findViewById(R.id.taf_time_label)).setTextColor(Color.WHITE);
            ((TextView) findViewById(R.id.google_map_header_label)).setTextColor(Color.WHITE);
            ((TextView) findViewById(R.id.nearby_header_label)).setTextColor(Color.WHITE);
            ((TextView) findViewById(R.id.station_runways_header_label)).setTextColor(Color.WHITE);
            ((TextView) findViewById(R.id.station_info_header_label)).setTextColor(Color.WHITE);
            ((TextView) findViewById(R.id.station_weather_info_panel).findViewById(R.id.time_2)).setTextColor(Color.WHITE);
            ((TextView) findViewById(R.id.station_weather_info_panel).findViewById(R.id.time_1)).setTextColor(Color.WHITE);
            ((TextView) findViewById(R.id.taf_info_panel).findViewById(R.id.taf_raw_content_text)).setTextColor(Color.WHITE);
            ((TextView) findViewById(R.id.metar_info_panel).findViewById(R.id.metar_raw_content_text)).setTextColor(Color.WHITE);
            ((RelativeLayout) findViewById(R.id.station_details_container)).setBackgroundColor(Color.GRAY);
            ((RelativeLayout) findViewById(R.id.firstPanelinside)).setBackgroundResource(R.drawable.curved_panel_background_night);
            ((RelativeLayout) findViewById(R.id.secondPanel)).setBackgroundResource(R.drawable.curved_panel_background_night);
            ((RelativeLayout) findViewById(R.id.thirdPanel)).setBackgroundResource(R.drawable.curved_panel_background_night);
            ((RelativeLayout) findViewById(R.id.fourthPanel)).setBackgroundResource(R.drawable.curved_panel_background_night);
            ((RelativeLayout) findViewById(R.id.runwayPanel)).setBackgroundResource(R.drawable.curved_panel_background_night);
            ((RelativeLayout) findViewById(R.id.fifthPanel)).setBackgroundResource(R.drawable.curved_panel_background_night);
            ((RelativeLayout) findViewById(R.id.notamsPanel)).setBackgroundResource(R.drawable.curved_panel_background_night);
            findViewById(R.id.station_info_panel).setBackgroundResource(R.drawable.curved_panel_background_night);
            findViewById(R.id.calculations_panel).setBackgroundResource(R.drawable.curved_panel_background_night);
            findViewById(R.id.heat_index_panel).setBackgroundResource(R.drawable.curved_panel_background_night);
            findViewById(R.id.airport_details_section).setBackgroundResource(R.drawable.curved_panel_background_night);
            ((TextView) findViewById(R.id.station_weather_info_panel).findViewById(R.id.country_name_text)).setTextColor(0xffBABABA);
            ((TextView) findViewById(R.id.station_weather_info_panel).findViewById(R.id.local_time_label)).setTextColor(0xffBABABA);
            ((TextView) findViewById(R.id.station_weather_info_panel).findViewById(R.id.local_time_text)).setTextColor(0xffBABABA);
            ((TextView) findViewById(R.id.station_weather_info_panel).findViewById(R.id.utc_time_label)).setTextColor(0xffBABABA);
            ((TextView) findViewById(R.id.station_weather_info_panel).findViewById(R.id.utc_time_text)).setTextColor(0xffBABABA);
            ((TextView) findViewById(R.id.station_weather_info_panel).findViewById(R.id.time_message)).setTextColor(0xffBABABA);
            ((TextView) findViewById(R.id.station_weather_info_panel).findViewById(R.id.moon_data_label)).setTextColor(0xffBABABA);
            ((TextView) findViewById(R.id.station_info_panel).findViewById(R.id.latitude_text)).setTextColor(Color.WHITE);
            ((TextView) findViewById(R.id.station_info_panel).findViewById(R.id.logitude_text)).setTextColor(Color.WHITE);
            ((TextView) findViewById(R.id.station_info_panel).findViewById(R.id.variation_text)).setTextColor(Color.WHITE);
            ((TextView) findViewById(R.id.station_info_panel).findViewById(R.id.elevation_text)).setTextColor(Color.WHITE);
            ((TextView) findViewById(R.id.station_info_panel).findViewById(R.id.timezone_text)).setTextColor(Color.WHITE);
            ((TextView) findViewById(R.id.station_info_panel).findViewById(R.id.summertime_text)).setTextColor(Color.WHITE);
            ((TextView) findViewById(R.id.station_info_panel).findViewById(R.id.latitude_label)).setTextColor(0xffBABABA);
            ((TextView) findViewById(R.id.station_info_panel).findViewById(R.id.logitude_label)).setTextColor(0xffBABABA);
            ((TextView) findViewById(R.id.station_info_panel).findViewById(R.id.variation_label)).setTextColor(0xffBABABA);
            ((TextView) findViewById(R.id.station_info_panel).findViewById(R.id.elevation_label)).setTextColor(0xffBABABA);
            ((TextView) findViewById(R.id.station_info_panel).findViewById(R.id.timezone_label)).setTextColor(0xffBABABA);
            ((TextView) findViewById(R.id.station_info_panel).findViewById(R.id.summertime_label)).setTextColor(0xffBABABA);
            ((TextView) findViewById(R.id.station_runway_panel).findViewById(R.id.runway_info_headwind_label)).setTextColor(Color.WHITE);
            ((TextView) findViewById(R.id.station_runway_panel).findViewById(R.id.runway_info_tailwind_label)).setTextColor(Color.WHITE);
            ((TextView) findViewById(R.id.station_runway_panel).findViewById(R.id.runway_info_crosswind_label)).setTextColor(Color.WHITE);
            ((TextView) findViewById(R.id.station_runway_panel).findViewById(R.id.variation_in_runway_panel)).setTextColor(Color.WHITE);
            ((TextView) findViewById(R.id.station_runway_panel).findViewById(R.id.variation_label_in_runway_panel)).setTextColor(Color.WHITE);
            stationNotesHeading.setTextColor(Color.WHITE);
            userNotesPanel.setBackgroundResource(R.drawable.curved_panel_background_night);
            userNotesTextView.setTextColor(Color.WHITE);
            ((TextView) findViewById(R.id.share_header_label)).setTextColor(Color.WHITE);
            ((TextView) findViewById(R.id.notams_header_label)).setTextColor(Color.WHITE);
            ((TextView) findViewById(R.id.station_awos_header_label)).setTextColor(Color.WHITE);
            ((RelativeLayout) findViewById(R.id.station_awos_label)).setBackgroundResource(R.drawable.curved_panel_background_night);
            ((TextView) findViewById(R.id.station_awos_panel).findViewById(R.id.awosTypeCaption)).setTextColor(0xffBABABA);
            ((TextView) findViewById(R.id.station_awos_panel).findViewById(R.id.awosType)).setTextColor(Color.WHITE);
            ((TextView) findViewById(R.id.station_awos_panel).findViewById(R.id.awosFrequencyCaption)).setTextColor(0xffBABABA);
            ((TextView) findViewById(R.id.station_awos_panel).findViewById(R.id.awosFrequency)).setTextColor(Color.WHITE);
            ((TextView) findViewById(R.id.station_awos_panel).findViewById(R.id.awosContactCaption)).setTextColor(0xffBABABA);
            ((TextView) findViewById(R.id.station_awos_panel).findViewById(R.id.awosContact)).setTextColor(Color.WHITE);
            ((TextView) findViewById(R.id.station_elevation_calculation_label)).setTextColor(Color.WHITE);
            ((TextView) findViewById(R.id.station_elevation_calculation)).setTextColor(Color.WHITE);
            ((TextView) findViewById(R.id.pressure_altitude_calculation_label)).setTextColor(Color.WHITE);
            ((TextView) findViewById(R.id.pressure_altitude_calculation)).setTextColor(Color.WHITE);
            ((TextView) findViewById(R.id.density_altitude_calculation_label)).setTextColor(Color.WHITE);
            ((TextView) findViewById(R.id.density_altitude_calculation)).setTextColor(Color.WHITE);
            ((TextView) findViewById(R.id.freezing_level_calculation_label)).setTextColor(Color.WHITE);
            ((TextView) findViewById(R.id.freezing_level_calculation)).setTextColor(Color.WHITE);
            ((TextView) findViewById(R.id.heat_index_label_station_details)).setTextColor(Color.WHITE);
            ((TextView) findViewById(R.id.heat_index_textview)).setTextColor(Color.WHITE);
        }
        // Every setup step that touches currentStation sits in one try block. Any exception is
        // printed, and onCreate then carries on to the progress bar and ad setup below.
        try {
            // With no current station, finish() is called but execution still continues through
            // the rest of this block.
            currentStation = ((AeroweatherApplication) getApplication()).getCurrentStation();
            if (currentStation != null) {
                selectedStation = currentStation.currentMetar;
            } else {
                Log.v(LOG_TAG, "currentStation is null.");
                finish();
            }
            // Order matters: loadStationDetails fills the text panels and raw/decoded state,
            // loadStationNotes shows or hides the notes panel, and the nearby search starts an
            // AsyncTask that disables the map and nearby panels until it completes.
            loadStationDetails();
            loadStationNotes();
            onNearByStationsSearch();
            ((Button) findViewById(R.id.text_selector_layout).findViewById(R.id.text_button_3)).setTextColor(getResources().getColor(R.color.disabled_text_color));
            // The radar check runs off the UI thread. Views may only be changed on the main
            // thread, so the result is passed back as message 2 to messageHandler instead of being
            // applied here.
            new Thread() {
                @Override
                public void run() {
                    if (currentStation.isRadarAvailable()) {
                        isradarAvailable = true;
                        messageHandler.sendEmptyMessage(2);
                    }
                }
            }.start();
            setRunwaysInformation();
            // The file cache is emptied each time the details screen opens.
            FileCache cache = new FileCache(getApplicationContext());
            cache.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        detailsLoadProgress = findViewById(R.id.details_progress_bar);
        // A quick search opens the screen and then fetches fresh weather right away, instead of
        // only showing what currentStation already holds.
        if (getIntent().getExtras().getBoolean("isQuickSearch")) {
            refreshStationWeather();
        }
        nativeAdIcon = findViewById(R.id.native_ad_icon);
        nativeAdTitle = findViewById(R.id.native_ad_title);
        nativeAdMedia = findViewById(R.id.native_ad_media);
        nativeAdSocialContext = findViewById(R.id.native_ad_social_context);
        nativeAdBody = findViewById(R.id.native_ad_body);
        sponsoredLabel = findViewById(R.id.native_ad_sponsored_label);
        nativeAdCallToAction = findViewById(R.id.native_ad_call_to_action);
        /*facebook ads*/
        facebookAdView = findViewById(R.id.facebook_ad_container);
        /*Google Ad View*/
        nativeTemplateAdView = findViewById(R.id.ll_tem_native_ads);
        /*facebookAdView visibility gone*/
        facebookAdView.setVisibility(View.GONE);
        // Ads show only when premium mode is off. checkProductPurchased hides adv_rlv again if a
        // purchase finishes while the screen is open.
        if (adv_rlv != null) {
            if (!PreferenceLoader.getInstance().isPremiumModeEnabled()) {
                adv_rlv.setVisibility(View.VISIBLE);
                loadTemplateNativeAds();
            } else {
                adv_rlv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds an AdLoader for the native ad unit id in resources and requests one ad. When it
     * loads, the ad is kept in templateNativeAd so that onDestroy can release it, and it is bound
     * to the template view. The local adLoader here is separate from the field of the same name.
     */
    public void loadTemplateNativeAds() {
        AdLoader adLoader = new AdLoader.Builder(this, getResources().getString(R.string.native_ad_unit_id)).forNativeAd(new com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(com.google.android.gms.ads.nativead.NativeAd nativeAd) {
                // Show the ad.
                templateNativeAd = nativeAd;
                TemplateView templateView = findViewById(R.id.template_native_adView);
                templateView.setNativeAd(nativeAd);
            }
        }).build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    @Override
    protected void onDestroy() {
        // Teardown releases the loaded native ad, cancels the nearby search, and commits the
        // raw/decoded choice. commit() writes synchronously, so the value is stored before the
        // next screen reads it. The result code 62 is what the launching screen receives.
        super.onDestroy();
        if (templateNativeAd != null) {
            templateNativeAd.destroy();
            templateNativeAd = null;
        }
        if (searchTask != null) {
            searchTask.cancel(true);
        }
        prefsEditor = settings.edit();
        prefsEditor.putBoolean("currentstatebool", isRaw);
        prefsEditor.commit();
        setResult(62);
    }

    @Override
    protected void onResume() {
        // Coming back from the purchase flow, the upsell dialog is checked against the purchase
        // state. If premium is now on, the premium-only runway and AWOS panels are rebuilt.
        super.onResume();
        Log.d(TAG, "onResume: StationDetailsActivity");
        if (alertDialog != null){
            checkProductPurchased(alertDialog);
        }
        if (isProFeatureEnabled()) {
            setRunwaysInformation();
            setAWOSDetails();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * Runs on the main thread, where the activity is built. Message 2, sent by the radar check in
     * onCreate, restores the radar button's normal text colour.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2) {
                ((Button) findViewById(R.id.text_selector_layout).findViewById(R.id.text_button_3)).setTextColor(getResources().getColor(R.color.text_color));
            }
        }
    };

    /**
     * Routes every registered click. Several destinations are premium-only and show the upsell
     * dialog instead. Radar, webcam, notes edit and nearby screens are started for a result, and
     * onActivityResult tells them apart by request codes 34, 44, 8884 and 48.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.notamsPanel:
                // NOTAMs are premium-only. The NOTAM screen gets the station's code and name from
                // currentStation.
                if (!isProFeatureEnabled()) {
                    showProFeatureDialog();

                } else {
                    Intent intent = new Intent(this, NotamsScreenActivity.class);
                    intent.putExtra("stationcode", currentStation.Code);
                    intent.putExtra("stationname", currentStation.Name);
                    startActivity(intent);
                }
                break;
            case R.id.text_button_1:
                showHideRawText(true);
                break;
            case R.id.text_button_2:
                showHideRawText(false);
                break;
            case R.id.fifthPanel:
                openContextMenu(v);
                break;
            // Tapping the AWOS phone number or the phone icon both dial the number shown in the
            // AWOS panel.
            case R.id.awosContact:
                try {
                    callAwosStation();
                } catch (Exception exception) {
                    Log.e(LOG_TAG, "ERROR : Something failed while accessing method to call the station\n" + exception);
                    exception.printStackTrace();
                }
                break;
            case R.id.imgCallPhone:
                try {
                    callAwosStation();
                } catch (Exception exception) {
                    Log.e(LOG_TAG, "ERROR : Something failed while accessing method to call the station\n" + exception);
                    exception.printStackTrace();
                }
                break;
            case R.id.station_details_edit_button:
                // The notes editor is started with request code 8884 so that onActivityResult
                // reloads the notes when it returns.
                if (isProFeatureEnabled()) {
                    Intent editIntent = new Intent(this, StationNotesEditActivity.class);
                    editIntent.putExtra("stationcode", stationCode);
                    startActivityForResult(editIntent, 8884);
                } else {
                    showProFeatureDialog();
                }
                break;
            // Radar opens only when premium is on and the background check has set
            // isradarAvailable. A premium user tapping before the check finishes gets no response.
            case R.id.text_button_3:
                if (!isProFeatureEnabled()) {
                    showProFeatureDialog();

                } else if (isradarAvailable) {
                    setTextSelectorButtonState(v);
                    Intent radarIntent = new Intent(this, RadarActivity.class);
                    radarIntent.putExtra("stationcode", stationCode);
                    startActivityForResult(radarIntent, 34);
                }
                break;
            // The webcam screen is told radar exists so it can offer a switch to radar.
            // onActivityResult handles that switch through request codes 34 and 44.
            case R.id.text_button_4:
                if (!isProFeatureEnabled()) {
                    showProFeatureDialog();

                } else {
                    setTextSelectorButtonState(v);
                    Intent webIntent = new Intent(this, WebCamActivity.class);
                    if (isradarAvailable) {
                        webIntent.putExtra("isradaravailable", true);
                    }
                    webIntent.putExtra("stationcode", stationCode);
                    startActivityForResult(webIntent, 44);
                }
                break;
            case R.id.fourthPanel:
                Intent nearByStationList = new Intent(this, NearByStationListActivity.class);
                nearByStationList.putExtra("stationcode", stationCode);
                nearByStationList.putExtra("group", group);
                startActivityForResult(nearByStationList, 48);
                break;
            // The map screen reads the station from the application object, so it is stored there
            // again before the map starts.
            case R.id.thirdPanel:
                Intent mapView = new Intent(this, StationMapFragmentActivity.class);
                mapView.putExtra("stationcode", stationCode);
                ((AeroweatherApplication) getApplication()).setCurrentStation(currentStation);
                startActivity(mapView);
                break;
            case R.id.menuOverflow:
                PopupMenu popup = new PopupMenu(this, v);
                popup.setOnMenuItemClickListener(this);
                popup.inflate(R.menu.detailpage_menu);
                popup.show();
                break;
        }
    }

    /**
     * Makes the four selector buttons behave as a radio group: the given button is selected and
     * the other three are deselected. A view with any other id is selected and nothing else
     * changes.
     */
    private void setTextSelectorButtonState(View selectedButtonView) {
        selectedButtonView.setSelected(true);
        switch (selectedButtonView.getId()) {
            case R.id.text_button_1:
                findViewById(R.id.text_button_2).setSelected(false);
                findViewById(R.id.text_button_3).setSelected(false);
                findViewById(R.id.text_button_4).setSelected(false);
                break;
            case R.id.text_button_2:
                findViewById(R.id.text_button_1).setSelected(false);
                findViewById(R.id.text_button_3).setSelected(false);
                findViewById(R.id.text_button_4).setSelected(false);
                break;
            case R.id.text_button_3:
                findViewById(R.id.text_button_1).setSelected(false);
                findViewById(R.id.text_button_2).setSelected(false);
                findViewById(R.id.text_button_4).setSelected(false);
                break;
            case R.id.text_button_4:
                findViewById(R.id.text_button_1).setSelected(false);
                findViewById(R.id.text_button_2).setSelected(false);
                findViewById(R.id.text_button_3).setSelected(false);

                break;
            default:
                break;
        }
    }

    /**
     * Returns false when there is no active network, or the active network is not available or not
     * connected. getActiveNetworkInfo is called once for each check.
     */
    private boolean checkInternetConnection() {
        ConnectivityManager connectionmanager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectionmanager.getActiveNetworkInfo() == null || !connectionmanager.getActiveNetworkInfo().isAvailable()
                || !connectionmanager.getActiveNetworkInfo().isConnected()) {
            return false;
        }
        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // All three share options get the same group and the same item id (the panel's id), so
        // onContextItemSelected can only tell them apart by title.
        menu.setHeaderTitle(getResources().getString(R.string.share));
        menu.add(1, v.getId(), 0, "Mail");
        menu.add(1, v.getId(), 0, "METAR SMS");
        menu.add(1, v.getId(), 0, "TAF SMS");
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    /**
     * The title picks the action: "Mail" builds an email and "METAR SMS" sends the METAR. Any
     * other title falls through to the TAF SMS branch. Both SMS branches open an SMS composer with
     * the station name and the raw text, and show an alert if no activity can handle it.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getTitle() == "Mail") {
            sendmail();
        } else if (item.getTitle() == "METAR SMS") {
            Uri uri = Uri.parse("sms:");
            Intent messageIntent = new Intent(Intent.ACTION_SENDTO, uri);
            // The raw METAR "--" marks missing data and is sent as "no data available". Any other
            // text is trimmed before it goes into the SMS body.
            if (selectedStation.MetarRawString.equals("--")) {
                messageIntent.putExtra("sms_body", currentStation.Name + "\n" + "METAR" + ": " + "no data available");
            } else {
                messageIntent.putExtra("sms_body", currentStation.Name + "\n" + "METAR" + ": " + selectedStation.MetarRawString.trim());
            }
            try {
                startActivity(messageIntent);
            } catch (Exception exp) {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                alertBuilder.setMessage("Not supported in your device");
                alertBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                alertBuilder.show();
            }
        } else {
            Uri uri = Uri.parse("sms:");
            Intent messageIntent = new Intent(Intent.ACTION_SENDTO, uri);
            // The TAF counts as missing when its raw string is "--" or blank after trimming.
            // Either case sends "no data available" instead of the report.
            if (currentStation.taf.rawString.equals("--") || currentStation.taf.rawString.trim().equals("")) {
                messageIntent.putExtra("sms_body", currentStation.Name + "\n" + "TAF" + ": " + "no data available");
            } else {
                messageIntent.putExtra("sms_body", currentStation.Name + "\n" + "TAF" + ": " + currentStation.taf.rawString.trim());
            }
            try {
                startActivity(messageIntent);
            } catch (Exception exp) {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                alertBuilder.setMessage("Not supported in your device");
                alertBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                alertBuilder.show();
            }
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Radar (34) and webcam (44) hand off to each other: a RESULT_OK from one opens the other
        // with the same station code, and the screens can keep bouncing. Any other result restores
        // the stored raw/decoded state, since the selector button was changed when the screen
        // opened.
        if (requestCode == 34 || requestCode == 44) {
            if (resultCode == RESULT_OK) {
                if (requestCode == 34) {
                    Intent intent = new Intent(this, WebCamActivity.class);
                    intent.putExtra("isradaravailable", true);
                    intent.putExtra("stationcode", stationCode);
                    startActivityForResult(intent, 44);
                } else {
                    Intent radarIntent = new Intent(this, RadarActivity.class);
                    radarIntent.putExtra("stationcode", stationCode);
                    startActivityForResult(radarIntent, 34);
                }
            } else {
                showHideRawText(settings.getBoolean("currentstatebool", true));
            }
        } else if (requestCode == 8884) {
            loadStationNotes();
        } else {
            // Any other request marks this screen's result as RESULT_OK. For the preferences
            // screen (68), the METAR is parsed again from its raw string, with the last argument
            // set to true, so unit and display settings take effect, and every panel is then
            // rebuilt.
            setResult(RESULT_OK);
            if (requestCode == 68) {
                if (selectedStation != null) {
                    try {
                        MetarParser mp = new MetarParser();
                        mp.parseMetarString(selectedStation, selectedStation.MetarRawString, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                loadStationDetails();
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Builds an email with the station name, the code, and the IATA code when one is set, followed
     * by the trimmed METAR and TAF (or the no-data string for "--"), a timestamp and a disclaimer.
     * With no connection the user is asked to continue first. Either path shows an alert when no
     * email app is installed.
     */
    private void sendmail() {
        String rawMetarString = currentStation.currentMetar.MetarRawString;
        String rawTafString = currentStation.taf.rawString;
        String emailMessageBody = "";
        if (rawMetarString.equals("--")) {
            rawMetarString = getString(R.string.no_data_available);
        }
        if (rawTafString.equals("--")) {
            rawTafString = getString(R.string.no_data_available);
        }
        if (currentStation.iata != null && !currentStation.iata.equals("")) {
            emailMessageBody += currentStation.Name + "(" + currentStation.Code + "/" + currentStation.iata + ")\n\n";
        } else {
            emailMessageBody += currentStation.Name + "(" + currentStation.Code + ")\n\n";
        }
        emailMessageBody += "METAR" + " : " + rawMetarString.trim() + "\n\n";
        emailMessageBody += "TAF" + " : " + rawTafString.trim() + "\n\n\n\n";
        emailMessageBody += "Printed at:" + new Date().toLocaleString();
        emailMessageBody += "\nThis data is provided as is. Do not rely on this data for flight planning.";
        emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        // The recipient list has a single empty address, so the user fills it in inside the email
        // app.
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{""});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Pilot Weather METAR/TAF Mail");
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailMessageBody);
        emailIntent.setType("text/html");
        if (!checkInternetConnection()) {
            AlertDialog.Builder connectionErrorDialog = new AlertDialog.Builder(this);
            connectionErrorDialog.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    try {
                        startActivity(emailIntent);
                    } catch (Exception exp) {
                        Log.e(LOG_TAG, "Email Share : No Activity found " + exp.getMessage());
                        CommonFunctions.showAlert(StationDetailsActivity.this, "Sorry !! There is no email client installed !");
                    }
                }
            });
            connectionErrorDialog.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            connectionErrorDialog.setMessage("Internet Connection Not Present,\nDo you want to continue?");
            connectionErrorDialog.show();
        } else {
            try {
                startActivity(emailIntent);
            } catch (Exception exp) {
                Log.e(LOG_TAG, "Email Share : No Activity found " + exp.getMessage());
                CommonFunctions.showAlert(StationDetailsActivity.this, "Sorry !! There is no email client installed !");
            }
        }
    }

    /**
     * The AWOS panel shows only when currentStation.setAWOS() returns true and premium is on. In
     * that case the type, frequency and phone fields are filled, and otherwise the panel is
     * hidden. A null station leaves the panel as it is, and any exception is printed.
     */
    private void setAWOSDetails() {
        try {
            if (currentStation != null) {
                if (currentStation.setAWOS() && AeroweatherApplication.isProFeatureEnabled()) {
                    ((TextView) findViewById(R.id.station_awos_panel).findViewById(R.id.awosType)).setText(
                            currentStation.awosType);
                    ((TextView) findViewById(R.id.station_awos_panel).findViewById(R.id.awosFrequency)).setText(
                            currentStation.awosFrequency);
                    ((TextView) findViewById(R.id.station_awos_panel).findViewById(R.id.awosContact)).setText(
                            currentStation.awosPhone);
                    ((RelativeLayout) findViewById(R.id.awosPanel)).setVisibility(View.VISIBLE);
                } else {
                    ((RelativeLayout) findViewById(R.id.awosPanel)).setVisibility(View.GONE);
                }
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Rebuilds every station panel from currentStation and selectedStation, and is rerun after
     * each refresh and after settings change. The header shows "IATA-ICAO" when an IATA code
     * exists, for example "XYZ-KXYZ", and the code alone when it is empty or null. The order ends
     * with weather text, calculations and runways because all three read the current METAR.
     */
    private void loadStationDetails() {
        setAWOSDetails();
        TextView locationTextView = (TextView) (findViewById(R.id.station_list_header_label));
        TextView stationNameTextView = (TextView) (findViewById(R.id.station_weather_info_panel).findViewById(R.id.station_name_text));
        TextView countryNameTextView = (TextView) (findViewById(R.id.station_weather_info_panel).findViewById(R.id.country_name_text));
        if (currentStation.iata != null) {
            if (!currentStation.iata.equals("")) {
                locationTextView.setText(currentStation.iata + "-" + currentStation.Code);
            } else {
                locationTextView.setText("" + currentStation.Code);
            }
        } else {
            locationTextView.setText(currentStation.Code);
        }
        stationNameTextView.setText(currentStation.Name);
        countryNameTextView.setText(currentStation.getCountryName());
        // The stored mode defaults to true (raw) when nothing has been saved yet.
        showHideRawText(settings.getBoolean("currentstatebool", true));
        setStationInformations();
        onStationDetailsSearch();
        setCalculations();
        setRunwaysInformation();
    }

    /**
     * Reads the notes for stationCode from the station database. When Station reports the database
     * is not up to date, that database file is deleted and a new Station is made before the
     * lookup. Blank notes hide both the heading and the panel.
     */
    private void loadStationNotes() {
        Station stationNotes = new Station();
        if (!stationNotes.isDBUpdated()) {
            deleteDatabase("station_country_v21_db");
            stationNotes = new Station();
        }
        stationNotes.Code = stationCode;
        String note = stationNotes.getNotes();
        Log.d(LOG_TAG, "notes length = " + note.length() + "  value" + note + ".");
        if (!note.trim().equals("")) {
            userNotesTextView.setText(note);
            stationNotesHeading.setVisibility(View.VISIBLE);
            userNotesPanel.setVisibility(View.VISIBLE);
        } else {
            stationNotesHeading.setVisibility(View.GONE);
            userNotesPanel.setVisibility(View.GONE);
        }
        userNotesPanel.invalidate();
        stationNotesHeading.invalidate();
    }

    /**
     * Pairs the two ends of each runway and computes wind components for them. Non-premium users
     * get both runway views hidden and the method returns early. Runways are read only when the
     * showRunways preference is on, so an empty list also hides the panel.
     */
    private void setRunwaysInformation() {
        if (!isProFeatureEnabled()) {
            findViewById(R.id.station_runways_header_label).setVisibility(View.GONE);
            findViewById(R.id.runwayPanel).setVisibility(View.GONE);
            return;
        }
        // The ad panel is emptied once premium is confirmed, so that no ad sits among the premium
        // content.
        FrameLayout adpanel = (FrameLayout) findViewById(R.id.adpanel);
        if (adpanel != null) {
            adpanel.removeAllViews();
        }
        findViewById(R.id.station_runways_header_label).setVisibility(View.VISIBLE);
        findViewById(R.id.runwayPanel).setVisibility(View.VISIBLE);
        runways = new ArrayList<>();
        ArrayList<Runway> finalRunways = new ArrayList<>();
        boolean isParallel = false;
        if (PreferenceLoader.getInstance().showRunways()) {
            runways = currentStation.getRunways();
        }
        if (runways.size() == 0) {
            ((TextView) findViewById(R.id.station_runways_header_label)).setVisibility(View.GONE);
            ((RelativeLayout) findViewById(R.id.runwayPanel)).setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.station_runways_header_label)).setVisibility(View.VISIBLE);
            ((RelativeLayout) findViewById(R.id.runwayPanel)).setVisibility(View.VISIBLE);
            // Each runway x not yet taken is marked taken, then compared with every later runway
            // y. Two directions count as ends of one runway when their suffixes are L/R, R/L or
            // C/C, or when x has no such suffix. A runway that never finds a partner of equal
            // length is never added to the list shown.
            for (int x = 0; x < runways.size(); x++) {
                if (!runways.get(x).isadded) {
                    runways.get(x).isadded = true;
                    for (int y = x + 1; y < runways.size(); y++) {
                        try {
                            int diff;
                            // The first two characters of a direction are read as tens of degrees.
                            // A direction too short or not numeric throws, and the catch below
                            // then treats the pair as matching on suffix.
                            diff = 10 * Integer.parseInt(runways.get(x).direction.substring(0, 2));
                            diff -= 10 * Integer.parseInt(runways.get(y).direction.substring(0, 2));
                            diff = Math.abs(diff);
                            // Decide whether the two directions can be the ends of the same runway
                            if (runways.get(x).direction.substring(2).equals("L")) {
                                if (runways.get(y).direction.substring(2).equals("R")) {
                                    isParallel = true;
                                } else {
                                    isParallel = false;
                                }
                            } else if (runways.get(x).direction.substring(2).equals("R")) {
                                if (runways.get(y).direction.substring(2).equals("L")) {
                                    isParallel = true;
                                } else {
                                    isParallel = false;
                                }
                            } else if (runways.get(x).direction.substring(2).equals("C")) {
                                if (runways.get(y).direction.substring(2).equals("C")) {
                                    isParallel = true;
                                } else {
                                    isParallel = false;
                                }
                            } else {
                                isParallel = true;
                            }
                        } catch (Exception e) {
                            Log.e(LOG_TAG, e.getMessage());
                            isParallel = true;
                        }
                        // A pair is made only when y is still free, the lengths are equal, and the
                        // suffixes match. Once paired, the inner loop breaks, so x takes at most
                        // one partner.
                        if (!runways.get(y).isadded && runways.get(x).length == runways.get(y).length && isParallel) {

                            int windspeed = -1;
                            try {
                                // The wind speed is the text before the first space, for example
                                // "20 kt" gives 20. If there is no space or the number won't
                                // parse, windspeed stays -1.
                                windspeed = Integer.parseInt(selectedStation.WindSpeed.substring(
                                        0, selectedStation.WindSpeed.indexOf(" ")));
                            } catch (Exception e) {
                                Log.e(LOG_TAG, e.getMessage());
                            }
                            runways.get(y).isadded = true;
                            // Wind direction "var" marks the runway as having variable wind; the
                            // adapter can show this instead of fixed components.
                            if (selectedStation.WindDirectionString.equals("var")) {
                                runways.get(x).isvariablewind = true;
                            }
                            // When the speed is unknown, the runway is added with only its
                            // opposite direction filled in, and no wind components. Its own taken
                            // flag is reset to false before it is added.
                            if (windspeed == -1) {
                                Runway r = runways.get(x);
                                r.direction2 = runways.get(y).direction;
                                r.isadded = false;
                                finalRunways.add(r);
                                break;
                            }
                            // Components come from the angle between the wind and runway x's
                            // heading. Example: wind 300 degrees at 20 kt on runway 27 gives an
                            // angle of 30, so crosswind is 20 times sin 30, which is 10, and
                            // along-runway wind is 20 times cos 30, about 17.3. The unit keeps its
                            // leading space (" kt").
                            try {
                                double windspeedAcross = windspeed;
                                double crosswind = windspeedAcross
                                        * (Math.sin(Math.toRadians((selectedStation.WindDirection
                                        - Integer.parseInt(runways.get(x).direction.substring(0, 2)) * 10))));
                                double windspeedAlong = windspeed;
                                double headortailwind = windspeedAlong
                                        * (Math.cos(Math.toRadians((selectedStation.WindDirection
                                        - Integer.parseInt(runways.get(x).direction.substring(0, 2)) * 10))));
                                runways.get(x).direction2 = runways.get(y).direction;
                                runways.get(x).crosswind = crosswind;
                                runways.get(x).headortailwind = headortailwind;
                                runways.get(x).windunit = selectedStation.WindSpeed.substring(
                                        selectedStation.WindSpeed.indexOf(" "),
                                        selectedStation.WindSpeed.length());

                                finalRunways.add(runways.get(x));
                                break;
                            } catch (NumberFormatException | StringIndexOutOfBoundsException numberFormatException) {

                                numberFormatException.printStackTrace();
                            }
                        }
                    }
                }
            }
            // The paired runways are sorted with CompareRunway and copied into the list the
            // adapter displays. The local array named runways hides the field of the same name
            // inside this block.
            ArrayList<Runway> temp2 = new ArrayList<Runway>();
            if (finalRunways.size() > 0) {
                Runway[] runways = new Runway[finalRunways.size()];
                finalRunways.toArray(runways);
                Arrays.sort(runways, new CompareRunway());
                for (int x = 0; x < runways.length; x++) {
                    temp2.add(runways[x]);
                }
            }
            runwayListAdapter = new RunwayAdapter(this, R.layout.station_runway_layout, temp2);
            ListView varstationList = (ListView) findViewById(R.id.station_runway_listview);
            varstationList.setScrollContainer(false);
            varstationList.setAdapter(runwayListAdapter);
            varstationList.setDivider(null);
            varstationList.setDividerHeight(2);
            varstationList.setSelected(false);
            varstationList.invalidate();

            RelativeLayout rlv = (RelativeLayout) findViewById(R.id.runwayPanel);
            // The list height is set explicitly so that every row shows without scrolling inside
            // the page. The row height is 47 dp converted to pixels and rounded. Example: at
            // density 2.0 a row is (int)(94 + 0.5) = 94 px, so three runways give 94 * 3 + 2 = 284
            // px.
            final float scale = getResources().getDisplayMetrics().density;
            int rowHeight = (int) (47 * scale + 0.5f);
            varstationList.getLayoutParams().height = rowHeight * finalRunways.size() + 2;
            rlv.invalidate();
        }
    }

    /**
     * Shows the progress bar, clears the raw METAR text, and starts separate METAR and TAF loaders
     * for currentStation, each with this activity as listener. The SearchParameter flag is true
     * for METAR and false for TAF. Each completion callback hides the progress bar, so it goes
     * away when the first loader finishes.
     */
    private void refreshStationWeather() {
        try {
            detailsLoadProgress.setVisibility(View.VISIBLE);
            TextView metarTextView = (TextView) (findViewById(R.id.metar_info_panel).findViewById(R.id.metar_raw_content_text));
            metarTextView.setText(null);
            ArrayList<Station> listOfStations = new ArrayList<Station>();

            listOfStations.add(currentStation);

            SearchParameter searchParameter = new SearchParameter(currentStation.Code, listOfStations, true);

            loadMetar = new MetarLoaderTask(searchParameter, this);
            loadMetar.setLoadCompleteListener(this);
            loadMetar.execute(TaskType.REFRESH_WEATHER_TASK);

            SearchParameter searchParameterTaf = new SearchParameter(currentStation.Code, listOfStations, false);
            loadTaf = new TafLoaderTask(searchParameterTaf);
            loadTaf.setLoadCompleteListener(this);
            loadTaf.execute(TaskType.REFRESH_WEATHER_TASK);

        } catch (Exception exception) {
            Log.v(LOG_TAG, exception.toString());
            exception.printStackTrace();
        }
    }

    /**
     * Fills the METAR and TAF time labels and the badges for the current METAR. Missing reports
     * ("--" or empty) have their time strings replaced by the no-data text first, so the fallback
     * labels in the catch blocks read sensibly. The local-time branch writes its own "at HH:mm LT"
     * labels, while the UTC branch reuses the parsed time strings and appends the age.
     */
    private void setWeatherInformations() {

        MetarCreator.createMetarDecodedView(this, (TableLayout) metarDecodedView, selectedStation);
        // The station's UTC offset in minutes, for example 5.5 hours gives 330. It is truncated to
        // an int when added to the calendar.
        double timeDifferenceMinutes = currentStation.TimeDifferenceInHours * 60;
        Date date = new Date();

        if (selectedStation.MetarRawString.equals("--") || selectedStation.MetarRawString.equals("")) {
            selectedStation.MetarTime = getResources().getString(R.string.no_data_available);
        }
        if (selectedStation.TafRawString.equals("--")) {
            selectedStation.TafTime = getResources().getString(R.string.no_data_available);
        }
        if (currentStation.taf.rawString.equals("--") || currentStation.taf.rawString.equals("")) {
            currentStation.taf.issueTime = getResources().getString(R.string.no_data_available);
        }
        // The AUTO icon is hidden with INVISIBLE rather than GONE, so the label layout stays the
        // same whether or not the report is automated.
        if (selectedStation.isAUTO) {
            ((ImageView) findViewById(R.id.metar_info_panel).findViewById(R.id.auto)).setVisibility(View.VISIBLE);
        } else {
            ((ImageView) findViewById(R.id.metar_info_panel).findViewById(R.id.auto)).setVisibility(View.INVISIBLE);
        }
        if (PreferenceLoader.getInstance().showLocalTimes()) {
            try {
                Calendar calendar = Calendar.getInstance();
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.AM_PM, 10);
                Date d1 = selectedStation.metarIssueTime;
                calendar.set(Calendar.AM_PM, 10);
                calendar.set(Calendar.HOUR, d1.getHours());
                calendar.set(Calendar.MINUTE, d1.getMinutes());
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                // setTime replaces the fields set just above, so the issue time plus the UTC
                // offset is what ends up in calendar.
                calendar.setTime(d1);
                calendar.add(Calendar.MINUTE, (int) timeDifferenceMinutes);
                d1 = calendar.getTime();
                TimeCalculator.getSummertimeAdjustment(d1, currentStation.SummerTimeType);
                calendar.setTime(d1);
                SimpleDateFormat localDateFormat;

                localDateFormat = new SimpleDateFormat("HH:mm");
                localDateFormat.format(calendar.getTime());

                String t = "";
                Date d = TimeCalculator.convertToLocalTime(new Date(), currentStation.SummerTimeType,
                        currentStation.TimeDifferenceInHours);
                cal.setTime(d);
                // Age is the local time now minus the local issue time, in whole minutes, with
                // negative values set to 0. Example: issued 12:20 LT, now 13:35 LT gives 75, which
                // is more than 60 and shows red. Exactly 60 stays green, and 480 or more shows the
                // expired text.
                long minutesOfAge = (cal.getTimeInMillis() - calendar.getTimeInMillis()) / (1000 * 60);
                if (minutesOfAge < 0) {
                    minutesOfAge = 0;
                }
                int color;
                if (minutesOfAge >= 480) {
                    t = getResources().getString(R.string.at) +
                            " : "
                            +
                            new SimpleDateFormat("HH:mm").format(calendar.getTime())
                            + " LT " +
                            "(" + calendar.get(Calendar.DAY_OF_MONTH) + ".)\n" + getResources().getString(R.string.expired);

                    color = getResources().getColor(R.color.age_of_loading_color_red);
                } else {
                    t = getResources().getString(R.string.at) +
                            " : "
                            +
                            new SimpleDateFormat("HH:mm").format(calendar.getTime())
                            + " LT " +
                            "(" + calendar.get(Calendar.DAY_OF_MONTH) + ".)\n" + String.format(getResources().getString(R.string.xx_minutes_old), "" + minutesOfAge);

                    if (minutesOfAge > 60) {
                        color = getResources().getColor(R.color.age_of_loading_color_red);
                    } else {
                        color = getResources().getColor(R.color.age_of_loading_color_green);
                    }
                }
                // Only the second line (from the newline to the end) is coloured and bolded, so
                // the age or expiry text stands out and the issue time stays plain.
                final Spannable sp = new SpannableString(t);
                final int from = t.indexOf("\n");
                final int to = t.length();
                sp.setSpan(new ForegroundColorSpan(color), from, to, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sp.setSpan(new StyleSpan(Typeface.BOLD), from, to, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ((TextView) findViewById(R.id.metar_info_panel).findViewById(R.id.metar_time_label)).setText(sp);

            } catch (Exception exp) {
                ((TextView) findViewById(R.id.metar_info_panel).findViewById(R.id.metar_time_label)).setText(selectedStation.MetarTime);
            }

            // The TAF issue time gets the same offset shift as the METAR but no age line. A
            // failure shows the raw issueTime string, which is the no-data text when the TAF is
            // missing.
            TafCreator.createTafDecodedView(this, (TableLayout) tafDecodedView, currentStation);
            try {
                Calendar calendar = Calendar.getInstance();
                Date d1;
                d1 = currentStation.taf.tafIssueTime;
                calendar.set(Calendar.AM_PM, 10);
                calendar.set(Calendar.HOUR, d1.getHours());
                calendar.set(Calendar.MINUTE, d1.getMinutes());
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);

                calendar.setTime(d1);
                calendar.add(Calendar.MINUTE, (int) timeDifferenceMinutes);
                d1 = calendar.getTime();
                TimeCalculator.getSummertimeAdjustment(d1, currentStation.SummerTimeType);
                calendar.setTime(d1);
                String t = "";

                ((TextView) findViewById(R.id.taf_info_panel).findViewById(R.id.taf_time_label).findViewById(R.id.taf_time_label)).setText(
                        t
                                + getResources().getString(R.string.issued_at)
                                +
                                " : "

                                +
                                new SimpleDateFormat("HH:mm").format(calendar.getTime())
                                + " LT " +
                                "(" + calendar.get(Calendar.DAY_OF_MONTH) + ".)\n"

                );
            } catch (Exception exp) {
                ((TextView) findViewById(R.id.taf_info_panel).findViewById(R.id.taf_time_label)).setText(currentStation.taf.issueTime);
            }
        } else {
            try {

                Calendar calendar = Calendar.getInstance();
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.AM_PM, 10);
                Date d1 = selectedStation.metarIssueTime;
                calendar.set(Calendar.AM_PM, 10);
                calendar.set(Calendar.HOUR, d1.getHours());
                calendar.set(Calendar.MINUTE, d1.getMinutes());
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                calendar.setTime(d1);
                calendar.add(Calendar.MINUTE, (int) timeDifferenceMinutes);
                d1 = calendar.getTime();
                TimeCalculator.adjustSummertime(d1, currentStation.SummerTimeType, false);
                calendar.setTime(d1);
                SimpleDateFormat localDateFormat;
                localDateFormat = new SimpleDateFormat("HH:mm");
                localDateFormat.format(calendar.getTime());

                String t = "";
                Date d = TimeCalculator.convertToLocalTime(new Date(), currentStation.SummerTimeType,
                        currentStation.TimeDifferenceInHours);
                cal.setTime(d);
                long minutesOfAge = (cal.getTimeInMillis() - calendar.getTimeInMillis()) / (1000 * 60);
                if (minutesOfAge < 0) {
                    minutesOfAge = 0;
                }
                int color;
                // The UTC branch computes the age the same way as the local branch, with the same
                // cut-offs of 60 and 480 minutes, but the first line is the METAR's own time
                // string instead of a formatted local time.
                if (minutesOfAge >= 480) {
                    t = selectedStation.MetarTime + "\n" + getResources().getString(R.string.expired);
                    color = getResources().getColor(R.color.age_of_loading_color_red);
                } else {
                    t = selectedStation.MetarTime + "\n" + String.format(getResources().getString(R.string.xx_minutes_old), "" + minutesOfAge);
                    if (minutesOfAge > 60) {
                        color = getResources().getColor(R.color.age_of_loading_color_red);
                    } else {
                        color = getResources().getColor(R.color.age_of_loading_color_green);
                    }
                }
                final Spannable sp = new SpannableString(t);
                final int from = t.indexOf("\n");
                final int to = t.length();
                sp.setSpan(new ForegroundColorSpan(color), from, to, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sp.setSpan(new StyleSpan(Typeface.BOLD), from, to, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ((TextView) findViewById(R.id.metar_info_panel).findViewById(R.id.metar_time_label)).setText(sp);
            } catch (Exception exp) {
                ((TextView) findViewById(R.id.metar_info_panel).findViewById(R.id.metar_time_label)).setText(selectedStation.MetarTime);
            }
            TafCreator.createTafDecodedView(this, (TableLayout) tafDecodedView, currentStation);
            ((TextView) findViewById(R.id.taf_info_panel).findViewById(R.id.taf_time_label)).setText(currentStation.taf.issueTime);
        }

        String flightRuleString = selectedStation.FlightRule;
        View flightRuleTextView = findViewById(R.id.metar_info_panel).findViewById(R.id.flight_rule_text);

        // The flight-rule image is drawn unless the preference is "Off". The MIL colour code is
        // applied only when that preference is on and the METAR has colour text.
        if (!PreferenceLoader.getInstance().getFlightRule().equals("Off")) {
            GUIHelper.setFlightRuleImage(flightRuleTextView, flightRuleString);
        }
        View rlv = findViewById(R.id.milcode_metar_info_layout);
        if (PreferenceLoader.getInstance().isMILCode() && selectedStation.ColorText != null) {
            GUIHelper.setMILColorCode(rlv, selectedStation.ColorText);
        }
    }

    /**
     * Fills the clock, daylight and station-fact panels. In local mode the first clock row is
     * local time and the second is UTC, and UTC mode swaps both the labels and the values. Sunrise
     * and sunset come from TimeCalculator using the truncated Julian day, the station position and
     * its UTC offset.
     */
    private void setStationInformations() {
        Calendar calendar = Calendar.getInstance();
        if (PreferenceLoader.getInstance().showLocalTimes()) {
            ((TextView) findViewById(R.id.station_weather_info_panel).findViewById(R.id.local_time_label)).setText(getResources().getString(R.string.local_time) + ":");
            ((TextView) findViewById(R.id.station_weather_info_panel).findViewById(R.id.utc_time_label)).setText("UTC:");
            ((TextView) findViewById(R.id.station_weather_info_panel).findViewById(R.id.local_time_text)).setText(
                    TimeCalculator.convertToLocalTimeString(
                            new Date(),
                            currentStation.SummerTimeType,
                            currentStation.TimeDifferenceInHours));
            ((TextView) findViewById(R.id.station_weather_info_panel).findViewById(R.id.utc_time_text)).setText(TimeCalculator.getUTCTimeString());
            ((TextView) findViewById(R.id.station_weather_info_panel).findViewById(R.id.time_message))
                    .setText(R.string.time_message_local);
            double julianDayDouble = JulianDateConverter.dateToJulian(calendar);
            LatitudeLongitude location = new LatitudeLongitude(currentStation.Latitude, currentStation.Longitude);

            TextView daytime = ((TextView) findViewById(R.id.station_weather_info_panel).findViewById(R.id.time_1));
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
            String startTime = " ";
            String endTime = " ";

            String twilight = PreferenceLoader.getInstance().getTwilightPreference();
            // With no twilight preference or "Off", only sunrise and sunset show. Each Time's
            // string form is parsed with the HH:mm pattern, adjusted for summer time, and
            // formatted back. If parsing fails, the slots keep their single-space placeholder.
            if (twilight == null || twilight.equals("Off")) {
                try {
                    Time sunrise = TimeCalculator.sunriseTime((int) julianDayDouble, location,
                            currentStation.TimeDifferenceInHours, false);
                    Date sunriseDate = dateFormat.parse(String.valueOf(sunrise));
                    TimeCalculator.adjustSummertime(sunriseDate, currentStation.SummerTimeType,
                            false);
                    startTime = dateFormat.format(sunriseDate);

                    Time sunset = TimeCalculator.sunsetTime((int) julianDayDouble, location,
                            currentStation.TimeDifferenceInHours, false);
                    Date sunsetDate = dateFormat.parse(String.valueOf(sunset));
                    TimeCalculator.adjustSummertime(sunsetDate, currentStation.SummerTimeType,
                            false);
                    endTime = dateFormat.format(sunsetDate);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // With twilight on, "nautical" picks nautical twilight and any other value picks
                // civil twilight. Start shows twilight then sunrise, and end shows sunset then
                // twilight, each pair joined by a separator built with Html.fromHtml.
                try {
                    String morningTwilight;
                    if (twilight.equals("nautical")) {
                        morningTwilight = String.valueOf(TimeCalculator.morningNauticalTwilightTime(
                                (int) julianDayDouble, location, currentStation.TimeDifferenceInHours, false));
                    } else {
                        morningTwilight = String.valueOf(TimeCalculator.morningCivilTwilightTime(
                                (int) julianDayDouble, location, currentStation.TimeDifferenceInHours, false));
                    }
                    Date proAstronomyMorningTwilightDate = dateFormat.parse(morningTwilight);
                    TimeCalculator.adjustSummertime(proAstronomyMorningTwilightDate, currentStation.SummerTimeType, false);

                    Time sunrise = TimeCalculator.sunriseTime((int) julianDayDouble, location,
                            currentStation.TimeDifferenceInHours, false);
                    Date sunriseDate = dateFormat.parse(String.valueOf(sunrise));
                    TimeCalculator.adjustSummertime(sunriseDate, currentStation.SummerTimeType, false);

                    startTime = dateFormat.format(proAstronomyMorningTwilightDate) + Html.fromHtml("&rarr") + dateFormat.format(sunriseDate);

                    String eveningTwilight;
                    if (twilight.equals("nautical")) {
                        eveningTwilight = String.valueOf(TimeCalculator.eveningNauticalTwilightTime(
                                (int) julianDayDouble, location, currentStation.TimeDifferenceInHours, false));
                    } else {
                        eveningTwilight = String.valueOf(TimeCalculator.eveningCivilTwilightTime(
                                (int) julianDayDouble, location, currentStation.TimeDifferenceInHours, false));
                    }
                    Date proAstronomyEveningTwilightDate = dateFormat.parse(eveningTwilight);
                    TimeCalculator.adjustSummertime(proAstronomyEveningTwilightDate, currentStation.SummerTimeType, false);

                    Time sunset = TimeCalculator.sunsetTime((int) julianDayDouble, location,
                            currentStation.TimeDifferenceInHours, false);
                    Date sunsetDate = dateFormat.parse(String.valueOf(sunset));
                    TimeCalculator.adjustSummertime(sunsetDate, currentStation.SummerTimeType, false);

                    endTime = dateFormat.format(sunsetDate) + Html.fromHtml("&rarr") + dateFormat.format(proAstronomyEveningTwilightDate);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            daytime.setText(startTime);
            ((TextView) findViewById(R.id.station_weather_info_panel).findViewById(R.id.time_2)).setText(endTime);
        } else {
            ((TextView) findViewById(R.id.station_weather_info_panel).findViewById(R.id.local_time_label)).setText("UTC:");
            ((TextView) findViewById(R.id.station_weather_info_panel).findViewById(R.id.utc_time_label)).setText(getResources().getString(R.string.local_time) + ":");
            ((TextView) findViewById(R.id.station_weather_info_panel).findViewById(R.id.utc_time_text)).setText(TimeCalculator.convertToLocalTimeString(new Date(),
                    currentStation.SummerTimeType, currentStation.TimeDifferenceInHours));
            TextView localTimeTextView = ((TextView) findViewById(R.id.station_weather_info_panel).findViewById(R.id.local_time_text));
            localTimeTextView.setText(TimeCalculator.getUTCTimeString());

            ((TextView) findViewById(R.id.station_weather_info_panel).findViewById(R.id.time_message))
                    .setText(getResources().getString(R.string.time_message_utc));
            double julianDayDouble = JulianDateConverter.dateToJulian(calendar);
            LatitudeLongitude location = new LatitudeLongitude(currentStation.Latitude, currentStation.Longitude);

            TextView daytime = ((TextView) findViewById(R.id.station_weather_info_panel).findViewById(R.id.time_1));

            String twilight = PreferenceLoader.getInstance().getTwilightPreference();
            // In UTC mode each computed time's hour and minute are set on today's Calendar, and
            // TimeCalculator.convertToUTCTimeString renders it for this station. There is no try
            // block here, unlike the local branch.
            if (twilight == null || twilight.equals("Off")) {
                Calendar sunriseCalendar = Calendar.getInstance();
                Time sunrise = TimeCalculator.sunriseTime((int) julianDayDouble, location,
                        currentStation.TimeDifferenceInHours, false);
                sunriseCalendar.set(Calendar.HOUR_OF_DAY, sunrise.getHours());
                sunriseCalendar.set(Calendar.MINUTE, sunrise.getMinutes());
                String startTime = TimeCalculator.convertToUTCTimeString(currentStation, sunriseCalendar.getTime());

                Calendar sunsetCalendar = Calendar.getInstance();
                Time sunset = TimeCalculator.sunsetTime((int) julianDayDouble, location,
                        currentStation.TimeDifferenceInHours, false);
                sunsetCalendar.set(Calendar.HOUR_OF_DAY, sunset.getHours());
                sunsetCalendar.set(Calendar.MINUTE, sunset.getMinutes());
                String endTime = TimeCalculator.convertToUTCTimeString(currentStation, sunsetCalendar.getTime());
                daytime.setText(startTime);
                ((TextView) findViewById(R.id.station_weather_info_panel).findViewById(R.id.time_2)).setText(endTime);
            } else {
                Calendar morningTwilightCalendar = Calendar.getInstance();
                Calendar sunriseCalendar = Calendar.getInstance();
                Time sunrise = TimeCalculator.sunriseTime((int) julianDayDouble, location,
                        currentStation.TimeDifferenceInHours, false);
                Time twilightTime;
                if (twilight.equals("nautical")) {
                    twilightTime = TimeCalculator.morningNauticalTwilightTime((int) julianDayDouble,
                            location, currentStation.TimeDifferenceInHours, false);
                } else {
                    twilightTime = TimeCalculator.morningCivilTwilightTime((int) julianDayDouble,
                            location, currentStation.TimeDifferenceInHours, false);
                }
                sunriseCalendar.set(Calendar.HOUR_OF_DAY, sunrise.getHours());
                sunriseCalendar.set(Calendar.MINUTE, sunrise.getMinutes());
                morningTwilightCalendar.set(Calendar.HOUR_OF_DAY, twilightTime.getHours());
                morningTwilightCalendar.set(Calendar.MINUTE, twilightTime.getMinutes());
                String startTime = TimeCalculator.convertToUTCTimeString(currentStation, morningTwilightCalendar.getTime()) +
                        Html.fromHtml("&rarr") + TimeCalculator.convertToUTCTimeString(currentStation, sunriseCalendar.getTime());

                Calendar sunsetCalendar = Calendar.getInstance();
                Calendar eveningTwilightCalendar = Calendar.getInstance();
                Time sunset = TimeCalculator.sunsetTime((int) julianDayDouble, location,
                        currentStation.TimeDifferenceInHours, false);
                Time eveningTwilightTime;
                if (twilight.equals("nautical")) {
                    eveningTwilightTime = TimeCalculator.eveningNauticalTwilightTime(
                            (int) julianDayDouble, location, currentStation.TimeDifferenceInHours, false);
                } else {
                    eveningTwilightTime = TimeCalculator.eveningCivilTwilightTime(
                            (int) julianDayDouble, location, currentStation.TimeDifferenceInHours, false);
                }
                sunsetCalendar.set(Calendar.HOUR_OF_DAY, sunset.getHours());
                sunsetCalendar.set(Calendar.MINUTE, sunset.getMinutes());
                eveningTwilightCalendar.set(Calendar.HOUR_OF_DAY, eveningTwilightTime.getHours());
                eveningTwilightCalendar.set(Calendar.MINUTE, eveningTwilightTime.getMinutes());
                String endTime = TimeCalculator.convertToUTCTimeString(currentStation, sunsetCalendar.getTime()) +
                        Html.fromHtml("&rarr") + TimeCalculator.convertToUTCTimeString(currentStation, eveningTwilightCalendar.getTime());
                daytime.setText(startTime);
                ((TextView) findViewById(R.id.station_weather_info_panel).findViewById(R.id.time_2)).setText(endTime);
            }
        }
        ((TextView) findViewById(R.id.station_info_panel).findViewById(R.id.latitude_text))
                .setText(currentStation.getLatitude());
        ((TextView) findViewById(R.id.station_info_panel).findViewById(R.id.logitude_text))
                .setText(currentStation.getLongitude());

        ((TextView) findViewById(R.id.station_info_panel).findViewById(R.id.elevation_text))
                .setText(String.format(getResources().getString(R.string.station_elevation_text),
                        currentStation.Elevation, (int) DistanceConverter.meterToFeet(currentStation.Elevation)));

        // The offset shown includes summer time. Example: an offset of -5 hours is -300 minutes,
        // -240 while summer time applies, and then shows as "-" with 240 minutes given to
        // convertTime.
        TextView timezoneTextView = ((TextView) findViewById(R.id.station_info_panel).findViewById(R.id.timezone_text));
        double timeDifference = currentStation.TimeDifferenceInHours * 60;
        if (TimeCalculator.adjustSummertime(new Date(), currentStation.SummerTimeType, false)) {
            timeDifference = timeDifference + 60;
        }
        String timePrefix;
        if (timeDifference < 0) {
            timePrefix = "-";
            timeDifference = timeDifference * -1;
        } else {
            timePrefix = "+";
        }
        timezoneTextView.setText(String.format(getResources().getString(R.string.station_timezone_text), timePrefix,
                TimeCalculator.convertTime(timeDifference).toString()));

        ((TextView) findViewById(R.id.station_info_panel).findViewById(R.id.summertime_text))
                .setText(Html.fromHtml(TimeCalculator.getSummertimeAdjustment(new Date(), currentStation.SummerTimeType)));
        TextView variationTextView = ((TextView) findViewById(R.id.station_info_panel).findViewById(R.id.variation_text));
        // The variation text's first character is placed after the number. For example, "E12"
        // shows as "12° E" in both the station panel and the runway panel. Values of two
        // characters or fewer are not shown.
        if (currentStation.variation != null && currentStation.variation.length() > 2) {
            variationTextView.setText(currentStation.variation.substring(1)
                    + Html.fromHtml("&#176; ") + (currentStation.variation.charAt(0)));
            ((TextView) findViewById(R.id.station_runway_panel)
                    .findViewById(R.id.variation_in_runway_panel)).setText(currentStation.variation.substring(1)
                    + Html.fromHtml("&#176; ") + (currentStation.variation.charAt(0)));
        }
        // Moon data uses the station's local date without summer-time adjustment (type 0). The
        // phase is shown as an absolute percentage with up to two decimals (45.678 gives "45.68"),
        // and the age in days with one decimal (12.34 gives "12.3").
        if (PreferenceLoader.getInstance().showMoonData()) {
            DecimalFormat moonPhaseFormat = new DecimalFormat("###.##");
            DecimalFormat moonDaysFormat = new DecimalFormat("###.#");
            Date localTime = TimeCalculator.convertToLocalTime(new Date(),
                    0, currentStation.TimeDifferenceInHours);
            Calendar localCal = Calendar.getInstance();
            localCal.setTime(localTime);
            MoonPhase moonPhase = new MoonPhase(localCal);
            ((TextView) findViewById(R.id.station_weather_info_panel).findViewById(R.id.moon_data_label))
                    .setText(getResources().getString(R.string.moon_phase) + " : " +
                            moonPhaseFormat.format(Math.abs(moonPhase.getPhase())) + "% (" +
                            moonDaysFormat.format(moonPhase.getMoonAge()) + " days)");
            ((TextView) findViewById(R.id.station_weather_info_panel).findViewById(R.id.moon_data_label)).setVisibility(View.VISIBLE);
        } else {
            ((TextView) findViewById(R.id.station_weather_info_panel).findViewById(R.id.moon_data_label)).setVisibility(View.GONE);
        }
        // The external airport-details links appear only for stations whose country code is "US",
        // compared case-insensitively. Each link builds a web address from the station code and
        // opens it in a browser, and any failure there is only printed.
        try {
            if (currentStation.CountryCode == null
                    || !currentStation.CountryCode.equalsIgnoreCase("US")) {
                findViewById(R.id.airport_details_section).setVisibility(View.GONE);
            } else {
                findViewById(R.id.airport_details_section).setVisibility(View.VISIBLE);
                TextView ifplanner = findViewById(R.id.airport_details_button_iflightplanner);
                if (PreferenceLoader.getInstance().isNightMode()) {
                    ifplanner.setText(Html.fromHtml(getString(R.string.airport_details_iflightplanner_text_formatted_for_nightmode)));
                } else {
                    ifplanner.setText(Html.fromHtml(getString(R.string.airport_details_iflightplanner_text_formatted_normal)));
                }
                ifplanner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            String link = "https://www.iflightplanner.com/Airports/" + currentStation.Code + "?MPA=AeroWeather";
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                            browserIntent.setData(Uri.parse(link));
                            startActivity(browserIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                TextView airnav = findViewById(R.id.airport_details_button_airnav);
                if (PreferenceLoader.getInstance().isNightMode()) {
                    airnav.setText(Html.fromHtml(getString(R.string.airport_details_airnav_text__formatted_for_nightmode)));
                } else {
                    airnav.setText(Html.fromHtml(getString(R.string.airport_details_airnav_text__formatted_normal)));
                }
                airnav.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            String link = "https://www.airnav.com/airport/" + currentStation.Code;
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                            browserIntent.setData(Uri.parse(link));
                            startActivity(browserIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * true shows the raw METAR/TAF and false shows the decoded tables. In both cases the four
     * selector buttons are restyled for day or night mode and isRaw is updated, which onDestroy
     * later stores.
     */
    private void showHideRawText(boolean flag) {
        if (flag) {
            setTextSelectorButtonState(rawButton);
            if (PreferenceLoader.getInstance().isNightMode()) {
                rawButton.setBackgroundResource(R.drawable.curved_left_button_selected_nightmode_background);
                decodedButton.setBackgroundResource(R.drawable.rectangular_button_unselected_nightmode_background);
                radarButton.setBackgroundResource(R.drawable.rectangular_button_unselected_nightmode_background);
                webCamButton.setBackgroundResource(R.drawable.curved_right_button_unselected_nightmode_background);
                ((LinearLayout) findViewById(R.id.station_details_header_panel)).setBackgroundResource(R.color.title_bg_color_night);
                ((LinearLayout) findViewById(R.id.station_details_bottom_panel)).setBackgroundResource(R.color.title_bg_color_night);
            } else {
                rawButton.setBackgroundResource(R.drawable.curved_left_button_selected_background);
                decodedButton.setBackgroundResource(R.drawable.rectangular_button_unselected_background);
                radarButton.setBackgroundResource(R.drawable.rectangular_button_unselected_background);
                webCamButton.setBackgroundResource(R.drawable.curved_right_button_unselected_background);
            }
            metarRawView.setVisibility(View.VISIBLE);
            tafRawView.setVisibility(View.VISIBLE);
            metarDecodedView.setVisibility(View.GONE);
            tafDecodedView.setVisibility(View.GONE);
            isRaw = true;
        } else {
            setTextSelectorButtonState(decodedButton);
            if (PreferenceLoader.getInstance().isNightMode()) {
                decodedButton.setBackgroundResource(R.drawable.rectangular_button_selected_nightmode_background);
                rawButton.setBackgroundResource(R.drawable.curved_left_button_unselected_nightmode_background);
                radarButton.setBackgroundResource(R.drawable.rectangular_button_unselected_nightmode_background);
                webCamButton.setBackgroundResource(R.drawable.curved_right_button_unselected_nightmode_background);
                ((LinearLayout) findViewById(R.id.station_details_header_panel)).setBackgroundResource(R.color.title_bg_color_night);
                ((LinearLayout) findViewById(R.id.station_details_bottom_panel)).setBackgroundResource(R.color.title_bg_color_night);
            } else {
                decodedButton.setBackgroundResource(R.drawable.rectangular_button_selected_background);
                rawButton.setBackgroundResource(R.drawable.curved_left_button_unselected_background);
                radarButton.setBackgroundResource(R.drawable.rectangular_button_unselected_background);
                webCamButton.setBackgroundResource(R.drawable.curved_right_button_unselected_background);
            }
            metarDecodedView.setVisibility(View.VISIBLE);
            tafDecodedView.setVisibility(View.VISIBLE);
            metarRawView.setVisibility(View.GONE);
            tafRawView.setVisibility(View.GONE);
            isRaw = false;
        }
    }

    /**
     * Only one nearby search runs at a time: any earlier task is cancelled before a new one
     * starts. The empty string becomes the task's searchQuery.
     */
    private void onNearByStationsSearch() {
        if (searchTask != null) {
            searchTask.cancel(true);
        }
        searchTask = new NearByStationSearchTask();
        searchTask.execute("");
    }

    /**
     * Menu items are matched by their displayed title against string resources. "Webcams" is
     * matched as a literal, and any unmatched title opens radar. Delete asks for confirmation,
     * removes the station from the current group by code and weather key, and finishes with
     * RESULT_OK so the list screen can update.
     */
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getTitle().equals(getString(R.string.delete_station))) {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
            alertBuilder.setMessage("Do you really want to delete the station with station code " + currentStation.Code + " from this group ?");
            alertBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Nothing is deleted, and the dialog stays open, when no METAR is loaded.
                    if (selectedStation != null) {
                        StationWeather stationToDelete = new StationWeather();
                        stationToDelete.StationCode = currentStation.Code;
                        stationToDelete.PrimaryKey = currentStation.weatherKey;
                        stationToDelete.deleteFromGroup(group.id);
                        dialog.dismiss();
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            });
            alertBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            alertBuilder.show();
        } else if (item.getTitle().equals(getString(R.string.refresh))) {
            refreshStationWeather();
        } else if (item.getTitle().equals(getString(R.string.settings_title_label))) {
            Intent intent = new Intent(this, PreferencesScreenActivity.class);
            // Settings start with request code 68, so that onActivityResult reparses the METAR and
            // reloads the panels with the new preferences.
            startActivityForResult(intent, 68);
        } else if (item.getTitle().equals("Webcams")) {
            Intent webcamIntent = new Intent(this, WebCamActivity.class);
            startActivity(webcamIntent);
        } else {
            Intent radarIntent = new Intent(this, RadarActivity.class);
            startActivity(radarIntent);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Writes the raw METAR and TAF text and then calls setWeatherInformations. A METAR of "--"
     * leaves the text view as it was. When "show_previous_metar_preference" is on, the previous
     * METAR is appended after a blank line.
     */
    private void onStationDetailsSearch() {
        findViewById(R.id.station_details_progress_bar).setVisibility(View.GONE);
        if (!selectedStation.MetarRawString.equals("--")) {
            if (settings.getBoolean("show_previous_metar_preference", false)) {
                ((TextView) findViewById(R.id.metar_info_panel).findViewById(R.id.metar_raw_content_text))
                        .setText(selectedStation.MetarRawString + "\n\n" + selectedStation.metarRawStringPrevious);
            } else {
                ((TextView) findViewById(R.id.metar_info_panel).findViewById(R.id.metar_raw_content_text))
                        .setText(selectedStation.MetarRawString);
            }
        }
        setWeatherInformations();
        if (!currentStation.taf.rawString.equals("--")) {
            String rawTaf = currentStation.taf.rawString;
            // A TAF that starts with a newline and a space is trimmed and given a single leading
            // newline. Runs of seven spaces then become line breaks, so each change group starts
            // on its own line.
            String tafText = rawTaf.startsWith("\n ") ? "\n" + rawTaf.trim() : rawTaf;
            ((TextView) findViewById(R.id.taf_info_panel).findViewById(R.id.taf_raw_content_text))
                    .setText(tafText.replace("       ", "\n"));
        } else if (currentStation.taf.rawString.equals("--")) {
            ((TextView) findViewById(R.id.taf_info_panel).findViewById(R.id.taf_raw_content_text)).setText("");
        }
        // The raw/decoded selector is shown only after the weather text has been filled.
        findViewById(R.id.text_selector_layout).setVisibility(View.VISIBLE);
    }

    /**
     * While the nearby search runs, the nearby and map panels are disabled and their arrows are
     * replaced by progress bars. The hide runnable restores both.
     */
    private Runnable showNearByStationSearchProgressBar = new Runnable() {
        public void run() {

            findViewById(R.id.fourthPanel).setEnabled(false);
            findViewById(R.id.nearby_details_arrow).setVisibility(View.GONE);
            nearByProgressBar.setVisibility(View.VISIBLE);

            findViewById(R.id.thirdPanel).setEnabled(false);
            findViewById(R.id.google_map_details_arrow).setVisibility(View.GONE);
            googlemapProgressbar.setVisibility(View.VISIBLE);
        }
    };
    private Runnable hideNearByStationSearchProgressBar = new Runnable() {
        public void run() {
            nearByProgressBar.setVisibility(View.GONE);
            findViewById(R.id.nearby_details_arrow).setVisibility(View.VISIBLE);
            findViewById(R.id.fourthPanel).setEnabled(true);

            googlemapProgressbar.setVisibility(View.GONE);
            findViewById(R.id.google_map_details_arrow).setVisibility(View.VISIBLE);
            findViewById(R.id.thirdPanel).setEnabled(true);
        }
    };


    /**
     * Fills the nearby-station list on CommonFunctions.selectedStation, a shared static, off the
     * UI thread. The list uses the current group's id and the configured radius. onPreExecute
     * shows the progress runnable and onPostExecute hides it. The work is done under mLock.
     */
    private class NearByStationSearchTask extends
            AsyncTask<String, Station, Void> implements StationSearchListener {
        private final Object mLock = new Object();
        String searchQuery;
        ArrayList<Station> nears = new ArrayList<Station>();

        @Override
        protected void onPreExecute() {
            runOnUiThread(showNearByStationSearchProgressBar);
            nears.clear();
        }

        @Override
        protected Void doInBackground(String... params) {
            synchronized (mLock) {
                searchQuery = params[0];
                CommonFunctions.selectedStation.groupId = group.id;
                CommonFunctions.selectedStation.nearbyStations = CommonFunctions.selectedStation.getAllNearByStations(
                        null,
                        CommonFunctions.selectedStation,
                        CommonFunctions.getNearByStationRadius());
                return null;
            }

        }

        @Override
        protected void onPostExecute(final Void v) {
            if (!isCancelled()) {
                runOnUiThread(hideNearByStationSearchProgressBar);
            }

        }

        @Override
        public void onStationFound(final Station station) {
            // Stations reported through the search listener are forwarded with publishProgress
            // only while the task is still live.
            if (station != null && !isCancelled()) {
                publishProgress(station);
            }
        }

        @Override
        public void onCancelled() {

        }

    }

    /**
     * Dials whatever number the AWOS contact field currently shows. ACTION_DIAL opens the dialer
     * with the number filled in and does not place the call. Failures are logged and shown as a
     * long toast.
     */
    private void callAwosStation() {
        String contactNumber = ((TextView) findViewById(R.id.station_awos_panel).findViewById(R.id.awosContact)).getText().toString();
        try {
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            Log.v(LOG_TAG, "Contact number = " + contactNumber);
            callIntent.setData(Uri.parse("tel:" + String.valueOf(contactNumber)));
            startActivity(callIntent);
        } catch (Exception call_exp) {
            Log.e(LOG_TAG, "ERROR : Something failed while calling to the station with number : " + contactNumber);
            call_exp.printStackTrace();
            Toast.makeText(this, "WARNING : Something went wrong while contacting the station", Toast.LENGTH_LONG).show();
        }

    }


    /**
     * Takes the first returned station as the new current station together with its METAR. A null
     * or empty result keeps the old station. The details are redrawn either way.
     */
    private void loadUIAfterRefresh(ArrayList<Station> stations) {
        if (stations != null && stations.size() > 0) {

            currentStation = stations.get(0);
            selectedStation = currentStation.currentMetar;
        }
        loadStationDetails();
    }

    @Override
    public void onMetarLoadComplete(ArrayList<Station> stations, TaskType taskType) {
        // A finished METAR refresh redraws the screen and marks the result RESULT_OK, so the
        // launching screen knows the data changed.
        loadUIAfterRefresh(stations);
        setRunwaysInformation();
        setResult(RESULT_OK);
        detailsLoadProgress.setVisibility(View.GONE);
    }
    @Override
    public void onMetarLoadedDemo(ArrayList<Station> stations, Enums.WeatherSource source) {

    }

    @Override
    public void onTafLoadComplete(ArrayList<Station> stations, TaskType taskType) {
        loadUIAfterRefresh(stations);
        detailsLoadProgress.setVisibility(View.GONE);
    }

    @Override
    public void onStationTafLoaded(Station station) {
        // This callback may arrive off the main thread, so the redraw is posted with
        // runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadStationDetails();
            }
        });
    }

    @Override
    public void onStationMetarLoaded(Station station) {

    }

    @Override
    public void onStationFound(Station station) {

    }

    @Override
    public void onMetarLoaded(Enums.WeatherSource weatherSource) {
        // Only reports from WeatherSource.SOURCE2 trigger a redraw. selectedStation is re-read
        // from currentStation first, because the loader updates the station in place.
        if (weatherSource == Enums.WeatherSource.SOURCE2) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    selectedStation = currentStation.currentMetar;
                    loadStationDetails();
                    setRunwaysInformation();
                    setResult(RESULT_OK);
                    detailsLoadProgress.setVisibility(View.GONE);

                }
            });
        }
    }

    @Override
    public void onTafLoaded(Enums.WeatherSource weatherSource) {
        // Same as the METAR handler: only SOURCE2 redraws, on the UI thread, and hides the
        // progress bar.
        if (weatherSource == Enums.WeatherSource.SOURCE2) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadStationDetails();
                    detailsLoadProgress.setVisibility(View.GONE);
                }
            });
        }

    }

    /**
     * Shows station elevation, pressure altitude, density altitude, freezing level and heat index
     * from the current METAR. Both panels are hidden when there is no station or the METAR is
     * missing, empty or "--". Each value shows "--" when a reading it needs is null, blank or
     * starts with "--". Feet or metres follow the altitude-unit preference.
     */
    public void setCalculations() {
        View calculationsPanel = findViewById(R.id.calculations_panel);
        View heatIndexPanel = findViewById(R.id.heat_index_panel);
        if (currentStation != null) {
            Metar metar = currentStation.currentMetar;
            if (metar != null && metar.MetarRawString != null && metar.MetarRawString.length() > 0 && !metar.MetarRawString.equals("--")) {
                if (PreferenceLoader.getInstance().showCalculations()) {
                    if (calculationsPanel != null) {
                        calculationsPanel.setVisibility(View.VISIBLE);
                    }
                    boolean isfeet = PreferenceLoader.getInstance().getAltitudeUnit().equals("feet");
                    TextView stationElevationCalculation = (TextView) findViewById(R.id.station_elevation_calculation);
                    // Elevation in feet is truncated to an int, and this integer feeds the
                    // pressure-altitude and freezing-level inputs.
                    int stationElevationFt = (int) DistanceConverter.meterToFeet(currentStation.Elevation);
                    if (isfeet) {
                        stationElevationCalculation.setText(stationElevationFt + " ft");
                    } else {
                        stationElevationCalculation.setText(currentStation.Elevation + " m");
                    }
                    boolean pressurePresent = true, temperaturePresent = true, dewpointPresent = true;
                    if (metar.PressureString == null || metar.PressureString.trim().equals("") || metar.PressureString.trim().startsWith("--")) {
                        pressurePresent = false;
                    }
                    if (metar.Temperature == null || metar.Temperature.trim().equals("") || metar.Temperature.trim().startsWith("--")) {
                        temperaturePresent = false;
                    }
                    if (metar.Dewpoint == null || metar.Dewpoint.trim().equals("") || metar.Dewpoint.trim().startsWith("--")) {
                        dewpointPresent = false;
                    }
                    TextView pressureAltitudeCalculation = (TextView) findViewById(R.id.pressure_altitude_calculation);
                    if (pressurePresent) {
                        // Adding 0.5 and flooring rounds half up, so 1234.5 ft shows as 1235. The
                        // metre value is rounded the same way from the already rounded feet.
                        int pressureAltitudeFt = (int) Math.floor(WeatherCalculator.getPressureAltitude(stationElevationFt, metar.Pressure) + 0.5);
                        if (isfeet) {
                            pressureAltitudeCalculation.setText(pressureAltitudeFt + " ft");
                        } else {
                            int pressureAltitudeMeter = (int) Math.floor(DistanceConverter.feetToMeter(pressureAltitudeFt) + 0.5);
                            pressureAltitudeCalculation.setText(pressureAltitudeMeter + " m");
                        }
                    } else {
                        pressureAltitudeCalculation.setText("--");
                    }
                    TextView densityAltitudeCalculation = (TextView) findViewById(R.id.density_altitude_calculation);
                    if (pressurePresent && temperaturePresent && dewpointPresent) {
                        // Density altitude needs pressure, temperature and dew point. It is given
                        // the elevation in metres, not the feet value used above, and is rounded
                        // to the nearest foot.
                        int densityAltitudeFt = Math.round(
                                WeatherCalculator.getDensityAltitude_ft(
                                        currentStation.Elevation,
                                        (float) metar.Pressure,
                                        metar.temperature,
                                        metar.dewTemperature));
                        if (isfeet) {
                            densityAltitudeCalculation.setText(densityAltitudeFt + " ft");
                        } else {
                            int densityAltitudeMeter = (int) (DistanceConverter.feetToMeter(densityAltitudeFt));
                            densityAltitudeCalculation.setText(densityAltitudeMeter + " m");
                        }
                    } else {
                        densityAltitudeCalculation.setText("--");
                    }
                    TextView freezingLevelCalculation = (TextView) findViewById(R.id.freezing_level_calculation);
                    if (temperaturePresent) {
                        int freezingLevelFt = (int) WeatherCalculator.getFreezingLevel(
                                metar.temperature,
                                stationElevationFt);
                        if (isfeet) {
                            freezingLevelCalculation.setText(freezingLevelFt + " ft");
                        } else {
                            int freezingLevelMeter = (int) (DistanceConverter.feetToMeter(freezingLevelFt));
                            freezingLevelCalculation.setText(freezingLevelMeter + " m");
                        }
                    } else {
                        freezingLevelCalculation.setText("--");
                    }
                } else {
                    if (calculationsPanel != null) {
                        calculationsPanel.setVisibility(View.GONE);
                    }
                }
                // The heat-index panel shows only when the preference is on and a temperature is
                // present. The index is computed in Fahrenheit from the temperature and relative
                // humidity, and a result of -1 shows the below-threshold string instead of a
                // number.
                if (!PreferenceLoader.getInstance().showHeatIndex() || metar.Temperature == null || metar.Temperature.length() <= 0 || metar.Temperature.startsWith("--")) {
                    heatIndexPanel.setVisibility(View.GONE);
                } else {
                    heatIndexPanel.setVisibility(View.VISIBLE);
                    TextView heatIndex = (TextView) findViewById(R.id.heat_index_textview);
                    int HI = Math.round(WeatherCalculator.getHeatIndex(
                            TemperatureConverter.celciusToFahrenheit(metar.temperature),
                            metar.rh));
                    String shade = WeatherCalculator.getHeatIndexShade(HI);
                    if (PreferenceLoader.getInstance().getTemperatureUnit().equalsIgnoreCase("F")) {
                        if (HI == -1) {
                            heatIndex.setText(R.string.heat_index_below_80_fahren);
                            if (PreferenceLoader.getInstance().isNightMode()) {
                                heatIndex.setTextColor(Color.WHITE);
                            } else {
                                heatIndex.setTextColor(Color.BLACK);
                            }

                            heatIndex.setBackgroundColor(Color.TRANSPARENT);
                        } else {

                            // The shade label picks one of four background drawables. Any other
                            // label keeps the previous background.
                            heatIndex.setText(HI + " " + (Html.fromHtml("&#176;F")) + "  " + shade);
                            if (shade.equalsIgnoreCase("Caution")) {
                                heatIndex.setBackgroundResource(R.drawable.heat_index_background_caution);
                            } else if (shade.equalsIgnoreCase("extreme caution")) {
                                heatIndex.setBackgroundResource(R.drawable.heat_index_background_extreme_caution);
                            } else if (shade.equalsIgnoreCase("danger")) {
                                heatIndex.setBackgroundResource(R.drawable.heat_index_background_danger);
                            } else if (shade.equalsIgnoreCase("extreme danger")) {
                                heatIndex.setBackgroundResource(R.drawable.heat_index_background_extreme_danger);
                            }
                            heatIndex.setTextColor(Color.BLACK);
                        }

                    } else {
                        if (HI == -1) {
                            heatIndex.setText(R.string.heat_index_below_27_celsius);
                            if (PreferenceLoader.getInstance().isNightMode()) {
                                heatIndex.setTextColor(Color.WHITE);
                            } else {
                                heatIndex.setTextColor(Color.BLACK);
                            }

                            heatIndex.setBackgroundColor(Color.TRANSPARENT);
                        } else {
                            // In Celsius mode the Fahrenheit index is converted and rounded. The
                            // shade and background come from the Fahrenheit value, so the colour
                            // is the same in both unit modes.
                            int heatIndexInCelcius = (int) Math.round(TemperatureConverter.fahrenheitToCelcius(HI));

                            heatIndex.setText(heatIndexInCelcius + " " + (Html.fromHtml("&#176;C")) + " " + shade);
                            if (shade.equalsIgnoreCase("Caution")) {
                                heatIndex.setBackgroundResource(R.drawable.heat_index_background_caution);
                            } else if (shade.equalsIgnoreCase("extreme caution")) {
                                heatIndex.setBackgroundResource(R.drawable.heat_index_background_extreme_caution);
                            } else if (shade.equalsIgnoreCase("danger")) {
                                heatIndex.setBackgroundResource(R.drawable.heat_index_background_danger);
                            } else if (shade.equalsIgnoreCase("extreme danger")) {
                                heatIndex.setBackgroundResource(R.drawable.heat_index_background_extreme_danger);
                            }
                            heatIndex.setTextColor(Color.BLACK);

                        }
                    }
                }
            } else {
                if (calculationsPanel != null) {
                    calculationsPanel.setVisibility(View.GONE);
                }
                if (heatIndexPanel != null) {
                    heatIndexPanel.setVisibility(View.GONE);
                }
            }
        } else {
            if (calculationsPanel != null) {
                calculationsPanel.setVisibility(View.GONE);
            }
            if (heatIndexPanel != null) {
                heatIndexPanel.setVisibility(View.GONE);
            }
        }
    }

    private boolean isProFeatureEnabled() {
        return PreferenceLoader.getInstance().isPremiumModeEnabled();
    }

    public void showProFeatureDialog() {
        // The dialog is kept in alertDialog so that onResume can check the purchase state after
        // the user comes back from the purchase flow.
        alertDialog = AeroweatherApplication.showProFeatureDialog(this);
    }

    /**
     * Observes the purchase state of "aeroweatherpro" for this activity's lifecycle. Once it
     * reports purchased, premium mode is switched on in preferences, the given dialog is
     * dismissed, and the ad area is hidden.
     */
    private void checkProductPurchased(Dialog alertDialog) {
        AeroWeatherInAppRepository.isPurchased("aeroweatherpro").observe(this, isPurchased -> {
            if (isPurchased) {
                Log.d(TAG, "showProFeatureDialog: product purchased dialog");
                PreferenceLoader.getInstance().setPremiumModeEnabled(true);
                alertDialog.dismiss();
                adv_rlv.setVisibility(View.GONE);
            }
        });
    }
}
