/*
 * Fills and drives the station details screen of the hosting activity: it looks up the screen's
 * views, fills them from the selected Station and its Metar and TAF, and reacts to the tab
 * selector and action buttons. load() is the entry point for each newly chosen station. It
 * publishes the station through the static CommonFunctions fields and rebuilds every panel through
 * loadStationDetails, loadStationNotes and setRunwaysInformation. Two pieces of work run off the
 * UI thread: a thread that checks radar availability and reports to messageHandler, and an
 * AsyncTask that collects nearby stations. The chosen tab (0 raw, 1 decoded, 2 radar, 3 webcam, 4
 * NOTAMs) lives in currently_selected_tab, and the raw or decoded choice is persisted through
 * PreferenceLoader. The context passed in must be an Activity that is also a FragmentActivity,
 * because it is cast to both.
 */
package nl.belnotro.aeroweather.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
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
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;

import nl.belnotro.aeroweather.AeroweatherApplication;
import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.adapters.RunwayAdapter;
import nl.belnotro.aeroweather.entity.Group;
import nl.belnotro.aeroweather.entity.Metar;
import nl.belnotro.aeroweather.entity.Runway;
import nl.belnotro.aeroweather.entity.Station;
import nl.belnotro.aeroweather.fragments.NearbyFragment;
import nl.belnotro.aeroweather.fragments.NotamsFragment;
import nl.belnotro.aeroweather.fragments.RadarFragment;
import nl.belnotro.aeroweather.fragments.WebCamFragment;
import nl.belnotro.aeroweather.listeners.StationSearchListener;
import nl.belnotro.aeroweather.loaders.PreferenceLoader;
import nl.belnotro.aeroweather.parsing.converters.DistanceConverter;
import nl.belnotro.aeroweather.parsing.converters.TemperatureConverter;
import nl.belnotro.aeroweather.parsing.metar.MetarParser;
import nl.belnotro.aeroweather.parsing.time.JulianDateConverter;
import nl.belnotro.aeroweather.parsing.time.LatitudeLongitude;
import nl.belnotro.aeroweather.parsing.time.Time;
import nl.belnotro.aeroweather.parsing.time.TimeCalculator;
import nl.belnotro.aeroweather.utils.CommonFunctions;
import nl.belnotro.aeroweather.utils.Extras;
import nl.belnotro.aeroweather.utils.FileCache;
import nl.belnotro.aeroweather.utils.MoonPhase;
import nl.belnotro.aeroweather.utils.WeatherCalculator;
import nl.belnotro.aeroweather.view.helpers.CompareRunway;
import nl.belnotro.aeroweather.view.helpers.GUIHelper;
import nl.belnotro.aeroweather.view.helpers.MetarCreator;
import nl.belnotro.aeroweather.view.helpers.TafCreator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class handles the showing of the station details screen.
 * 
 */
public class TabStationDetails implements OnClickListener {
	/**
	 * Scroll view holding all station panels; load() shows it and hides
	 * noStationSelectedAlertView, and reset() does the reverse.
	 */
	private View detailsMainView;
	private View noStationSelectedAlertView;
	/**
	 * Metar of the current station, assigned in load() from currentStation.currentMetar, so both
	 * names refer to the same object. The runway wind maths, the METAR time labels, the e-mail
	 * text and the share dialog all read it.
	 */
	public Metar selectedStationWeather = null;
	/**
	 * Station whose details are on screen. It is null until the first load(), and most methods
	 * below dereference it without a check.
	 */
	public Station currentStation = null;
	/**
	 * Group the station belongs to, taken from the activity's "group" intent extra or looked up by
	 * id in load(). The nearby search reads its id.
	 */
	private Group group;
	private RelativeLayout userNotesPanel;
	private RelativeLayout mapButton;
	private TextView nearbyButton;
	private TextView userNotesTextView;
	private TextView stationNotesHeading;
	private TextView stationTextView;
	private TextView stationNameTextView;
	private TextView countryNameTextView;
	/**
	 * Support fragment manager of the host activity. onClick inspects its back stack to decide
	 * whether a radar, webcam or NOTAM fragment must be popped first.
	 */
	FragmentManager fragmentManager;
	/**
	 * Last NOTAM fragment that was added, kept so setTheme can ask it to restyle itself; it stays
	 * null until the NOTAM tab has been opened once.
	 */
	private NotamsFragment notamsFragment;
	private View metarDecodedView;
	private View tafDecodedView;
	private View metarRawView;
	private View tafRawView;
	private View rawButton;
	private View decodedButton;
	private View radarButton;
	private View webCamButton;
	SharedPreferences settings;
	/**
	 * True while the raw METAR and TAF views are visible and false while the decoded tables are;
	 * only showHideRawText writes it.
	 */
	private boolean isRaw = true;
	private View notamsButton;
	/**
	 * Written by the background thread started in load() and read by the radar click handler;
	 * load() resets it to false first, so a previous station's result never opens radar for the
	 * next one.
	 */
	private boolean isradarAvailable = false;
	/**
	 * Index of the highlighted tab: 0 raw, 1 decoded, 2 radar, 3 webcam, 4 NOTAMs. setTabButtons
	 * maps it to button backgrounds, and any other value is drawn as raw.
	 */
	private int currently_selected_tab = 0;
	SharedPreferences.Editor prefsEditor;
	private Context myContext;
	/**
	 * Shared 24-hour "HH:mm" formatter used for METAR and TAF issue times; setStationInformations
	 * declares its own local formatter with the same pattern.
	 */
	private SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
	/**
	 * The single nearby-station search in flight; onNearByStationsSearch cancels it before
	 * starting a new one.
	 */
	private NearByStationSearchTask searchTask;
	/**
	 * Nearby stations handed to NearbyFragment. load() replaces it with an empty list, and the
	 * search task swaps in its result when it finishes.
	 */
	private ArrayList<Station> nearbyStations;
	/**
	 * Runways of the current station as returned by the station, rebuilt on every
	 * setRunwaysInformation call; it stays empty when the runway preference is off.
	 */
	private ArrayList<Runway> runways;
	private View popOverlayContainer;
	/**
	 * Adapter of the runway list. setTheme calls notifyDataSetChanged on it so rows redraw after a
	 * theme change.
	 */
	RunwayAdapter runwayListAdapter;
	private View imgCallPhone;
	private View txtContactNumber;
	/**
	 * Kept as a field so the anonymous "Continue" listener in sendmail can start the same intent
	 * after the offline warning.
	 */
	Intent emailIntent;
	/**
	 * Facebook share dialog, stored so its Cancel and Share button listeners can dismiss it.
	 */
	private AlertDialog facebookDialog;
	PreferenceLoader preferenceLoader;
	boolean pendingPublishReauthorization;
	View nearByProgressBar;
	/**
	 * Prefix for every log line written by this class.
	 */
	private static String LOG_TAG = "TabStationDetails : ";

	/**
	 * Builds the controller for an already inflated details layout. If CommonFunctions still holds
	 * a group and a selected station from earlier, it reloads that station straight away.
	 */
	public TabStationDetails(Context context) {
		myContext = context;
		// The cast fails unless the context is a FragmentActivity, so this class can only serve
		// such an activity.
		fragmentManager = ((FragmentActivity) myContext).getSupportFragmentManager();
		preferenceLoader = new PreferenceLoader(myContext);
		// initialize must run before setTheme, because setTheme uses the views initialize looks
		// up, such as stationNotesHeading, userNotesPanel, mapButton and the tab buttons.
		initialize();
		setTheme();
		// A station is restored only when both static values are set; reset() clears both, so
		// after a reset a new instance starts with the "no station selected" view.
		if (CommonFunctions.group != null) {
			// This local int shadows the group field; load() resolves the Group object itself from
			// the intent or from this id.
			int group = CommonFunctions.group.id;
			Station currentStation = CommonFunctions.selectedStation;
			if (currentStation != null) {
				((Activity) myContext).findViewById(R.id.station_details_action_button_group_panel).setVisibility(View.VISIBLE);
				load(group, currentStation);
			}
		}
	}

	/**
	 * To initialize station notes and station information views
	 */
	@SuppressWarnings("deprecation")
	private void initialize() {
		// The moon label starts hidden; setStationInformations shows it again when the moon
		// preference is on. Any exception from a missing view is swallowed so initialisation
		// continues.
		try {
			((TextView) ((Activity) myContext).findViewById(R.id.station_weather_info_panel).findViewById(R.id.moon_data_label)).setVisibility(View.GONE);
		} catch (Exception exception) {
		}
		// Every view below is looked up once through the activity and cached; a missing id yields
		// null and fails at the first use.
		noStationSelectedAlertView = ((Activity) myContext).findViewById(R.id.stationdetails_no_station_selected_alert);
		detailsMainView = ((Activity) myContext).findViewById(R.id.station_details_scrollView);
		stationTextView = (TextView) ((Activity) myContext).findViewById(R.id.station_code_text);
		stationNameTextView = (TextView) ((Activity) myContext).findViewById(R.id.station_weather_info_panel).findViewById(R.id.station__name_text_details_page);
		countryNameTextView = (TextView) ((Activity) myContext).findViewById(R.id.station_weather_info_panel).findViewById(R.id.country_name_text);
		popOverlayContainer = ((Activity) myContext).findViewById(R.id.popOverlayContainer);
		// The overlay is registered as a click target but made non-clickable here;
		// loadNearbyStationFragment makes it clickable while the nearby list is shown.
		popOverlayContainer.setOnClickListener(this);
		popOverlayContainer.setClickable(false);
		metarDecodedView = ((Activity) myContext).findViewById(R.id.metar_info_panel).findViewById(R.id.metar_decoded_content);
		tafDecodedView = ((Activity) myContext).findViewById(R.id.taf_info_panel).findViewById(R.id.taf_decoded_content);
		metarRawView = ((Activity) myContext).findViewById(R.id.metar_info_panel).findViewById(R.id.metar_raw_content);
		tafRawView = ((Activity) myContext).findViewById(R.id.taf_info_panel).findViewById(R.id.taf_raw_content);
		// text_button_1 to text_button_4 plus notam_button form the five-tab selector: raw,
		// decoded, radar, webcam and NOTAMs. All of them report to onClick.
		rawButton = ((Activity) myContext).findViewById(R.id.text_selector_layout).findViewById(R.id.text_button_1);
		rawButton.setOnClickListener(this);
		decodedButton = ((Activity) myContext).findViewById(R.id.text_selector_layout).findViewById(R.id.text_button_2);
		decodedButton.setOnClickListener(this);
		radarButton = ((Activity) myContext).findViewById(R.id.text_selector_layout).findViewById(R.id.text_button_3);
		webCamButton = ((Activity) myContext).findViewById(R.id.text_selector_layout).findViewById(R.id.text_button_4);
		notamsButton = ((Activity) myContext).findViewById(R.id.text_selector_layout).findViewById(R.id.notam_button);
		radarButton.setOnClickListener(this);
		webCamButton.setOnClickListener(this);
		notamsButton.setOnClickListener(this);

		// The map panel is shown only when Extras reports Google Play services as available. If
		// that check throws, the panel is hidden.
		mapButton = (RelativeLayout) ((Activity) myContext).findViewById(R.id.mapButtonPanel);
		mapButton.setOnClickListener(this);
		try {
			if (Extras.getInstance().isGooglePlayServicesAvailable(myContext))
				mapButton.setVisibility(View.VISIBLE);
			else
				mapButton.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
			mapButton.setVisibility(View.GONE);
		}
		// User notes views; loadStationNotes shows or hides the panel and heading together.
		userNotesTextView = (TextView) ((Activity) myContext).findViewById(R.id.station_details_usernotes);
		stationNotesHeading = (TextView) ((Activity) myContext).findViewById(R.id.station_notes_info_header_label);
		userNotesPanel = (RelativeLayout) ((Activity) myContext).findViewById(R.id.userNotesPanel);
		((Activity) myContext).findViewById(R.id.station_details_edit_button).setOnClickListener(this);
		// Same preference file PreferenceLoader uses, opened in private mode (0); onClick reads
		// the "nightmode" key from it directly.
		settings = ((Activity) myContext).getSharedPreferences(PreferenceLoader.SHARED_PREF_NAME, 0);
		txtContactNumber = ((Activity) myContext).findViewById(R.id.station_awos_panel).findViewById(R.id.awosContact);
		imgCallPhone = ((Activity) myContext).findViewById(R.id.station_awos_panel).findViewById(R.id.imgCallPhone);
		// The dial icon and click handlers exist only on devices with telephony. Without it the
		// AWOS number is still shown as plain text with no listener.
		if (myContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
			imgCallPhone.setVisibility(View.VISIBLE);
			txtContactNumber.setOnClickListener(this);
			imgCallPhone.setOnClickListener(this);
		} else {
			imgCallPhone.setVisibility(View.GONE);
		}
	}

	/**
	 * This function is called when new weather data is loaded
	 */
	public void load(int groupId, Station currentStation) {
		// Reset before the radar thread below sets it again, so the radar tab stays locked until
		// this station's check reports success.
		isradarAvailable = false;
		// currentMetar must not be null: its Pressure is read a few lines down, and
		// selectedStationWeather is dereferenced throughout the class.
		Metar currentMetar = currentStation.currentMetar;
		selectedStationWeather = currentMetar;
		this.currentStation = currentStation;
		// Publishing to the static fields lets a later TabStationDetails restore this station and
		// lets the nearby search task read it from its worker thread.
		CommonFunctions.selectedStation = currentStation;
		CommonFunctions.SelectedStationWeather = currentStation.currentMetar;
		WeatherCalculator.getPressureAltitude(DistanceConverter.meterToFeet(currentStation.Elevation), currentMetar.Pressure);

		// Switches from the placeholder to the details only on the first load after a reset; later
		// loads find the placeholder already hidden.
		if (noStationSelectedAlertView.getVisibility() == View.VISIBLE) {
			noStationSelectedAlertView.setVisibility(View.INVISIBLE);
			detailsMainView.setVisibility(View.VISIBLE);
		}

		// A fresh empty list, so opening the nearby list before the new search finishes never
		// shows the previous station's neighbours.
		nearbyStations = new ArrayList<Station>();

		// The Group passed with the activity's intent takes priority; the id is used only when
		// that extra is absent.
		group = ((Activity) myContext).getIntent().getParcelableExtra("group");
		if (group == null)
			group = new Group().getGroupWithId(groupId);
		// Fills the header, station info, raw and decoded weather, calculations and runways;
		// loadStationNotes then handles the user notes panel.
		loadStationDetails();
		loadStationNotes();
		// groupId -1 hides the nearby button and skips the search entirely; any other id starts a
		// new background search first.
		nearbyButton = (TextView) ((Activity) myContext).findViewById(R.id.nearby_button);
		nearbyButton.setOnClickListener(this);
		if (groupId == -1) {
			CommonFunctions.setVisibility(nearbyButton, View.GONE);
		} else {
			onNearByStationsSearch();
			CommonFunctions.setVisibility(nearbyButton, View.VISIBLE);
		}

		// The radar button is deselected before its availability is known; messageHandler restyles
		// it once the check below returns.
		Button btn = (Button) ((Activity) myContext).findViewById(R.id.text_selector_layout).findViewById(R.id.text_button_3);
		btn.setSelected(false);
		// The availability check runs on a plain worker thread and only posts a message (2
		// available, 0 not). messageHandler does the view work on the thread it was created on.
		Thread thread = new Thread() {
			@Override
			public void run() {
				// Reads the field through TabStationDetails.this, so a load() for another station
				// before this thread runs checks the newer station.
				if (TabStationDetails.this.currentStation.isRadarAvailable()) {
					isradarAvailable = true;
					messageHandler.sendEmptyMessage(2);
				} else
					messageHandler.sendEmptyMessage(0);
			}
		};
		thread.start();
		// Rebuilds the runway list and its adapter again after loadStationDetails has already done
		// so once.
		setRunwaysInformation();
		// Clears the application's file cache on every station load.
		FileCache fileCache = new FileCache(myContext.getApplicationContext());
		fileCache.clear();

		// Restores the last raw or decoded choice and keeps currently_selected_tab in step with
		// it, so a later setTabButtons highlights the same tab.
		if (preferenceLoader.getPreviousRawState()) {
			showHideRawText(true);
			currently_selected_tab = 0;
		} else {
			showHideRawText(false);
			currently_selected_tab = 1;
		}
	}

	/**
	 * Applies day or night colours to every panel of the screen. Both branches set the same views
	 * and differ only in colours and drawables. It also restyles the tab buttons, the decoded
	 * tables, the NOTAM fragment and the US airport buttons, and syncs the text-size toggle.
	 */
	@SuppressWarnings("deprecation")
	/**
	 * functions that will take care of using  of appropriate colors and backgrounds in the night mode
	 */
	public void setTheme() {
		// Night mode is read from the PreferenceLoader singleton on each call, so calling setTheme
		// again after the preference changes recolours the screen.
		if (PreferenceLoader.getInstance().isNightMode()) {

			((TextView) ((Activity) myContext).findViewById(R.id.metar_info_panel).findViewById(R.id.metar_time_label)).setTextColor(Color.WHITE);
			((TextView) ((Activity) myContext).findViewById(R.id.taf_info_panel).findViewById(R.id.taf_time_label)).setTextColor(Color.WHITE);
			((TextView) ((Activity) myContext).findViewById(R.id.station_runways_header_label)).setTextColor(Color.WHITE);
			((TextView) ((Activity) myContext).findViewById(R.id.station_info_header_label)).setTextColor(Color.WHITE);
			((TextView) ((Activity) myContext).findViewById(R.id.station_weather_info_panel).findViewById(R.id.time_2)).setTextColor(Color.WHITE);
			((TextView) ((Activity) myContext).findViewById(R.id.station_weather_info_panel).findViewById(R.id.time_1)).setTextColor(Color.WHITE);
			((TextView) ((Activity) myContext).findViewById(R.id.taf_info_panel).findViewById(R.id.taf_raw_content_text)).setTextColor(Color.WHITE);
			((TextView) ((Activity) myContext).findViewById(R.id.metar_info_panel).findViewById(R.id.metar_raw_content_text)).setTextColor(Color.WHITE);
			// The container and runway panel are looked up with a null check, so layouts without
			// them still get themed.
			if (((Activity) myContext).findViewById(R.id.station_details_container) != null) {
				((RelativeLayout) ((Activity) myContext).findViewById(R.id.station_details_container)).setBackgroundColor(Color.GRAY);
			}
			((RelativeLayout) ((Activity) myContext).findViewById(R.id.firstPanelinside)).setBackgroundResource(R.drawable.curved_panel_background_night);
			((RelativeLayout) ((Activity) myContext).findViewById(R.id.secondPanel)).setBackgroundResource(R.drawable.curved_panel_background_night);
			((Activity) myContext).findViewById(R.id.airport_details_button_iflightplanner).setBackgroundResource(R.drawable.curved_panel_background_night);
			((Activity) myContext).findViewById(R.id.airport_details_button_airnav).setBackgroundResource(R.drawable.curved_panel_background_night);
			if (((Activity) myContext).findViewById(R.id.runwayPanel) != null) {
				((RelativeLayout) ((Activity) myContext).findViewById(R.id.runwayPanel)).setBackgroundResource(R.drawable.curved_panel_background_night);
			}
			((TextView) ((Activity) myContext).findViewById(R.id.station_weather_info_panel).findViewById(R.id.country_name_text)).setTextColor(0xFFBABABA);
			((TextView) ((Activity) myContext).findViewById(R.id.station_weather_info_panel).findViewById(R.id.local_time_label)).setTextColor(0xFFBABABA);
			((TextView) ((Activity) myContext).findViewById(R.id.station_weather_info_panel).findViewById(R.id.local_time_text)).setTextColor(0xFFBABABA);
			((TextView) ((Activity) myContext).findViewById(R.id.station_weather_info_panel).findViewById(R.id.utc_time_label)).setTextColor(0xFFBABABA);
			((TextView) ((Activity) myContext).findViewById(R.id.station_weather_info_panel).findViewById(R.id.utc_time_text)).setTextColor(0xFFBABABA);
			((TextView) ((Activity) myContext).findViewById(R.id.station_weather_info_panel).findViewById(R.id.time_message)).setTextColor(0xFFBABABA);
			((TextView) ((Activity) myContext).findViewById(R.id.station_weather_info_panel).findViewById(R.id.moon_data_label)).setTextColor(0xFFBABABA);
			((TextView) ((Activity) myContext).findViewById(R.id.station_info_panel).findViewById(R.id.latitude_text)).setTextColor(Color.WHITE);
			((TextView) ((Activity) myContext).findViewById(R.id.station_info_panel).findViewById(R.id.logitude_text)).setTextColor(Color.WHITE);
			((TextView) ((Activity) myContext).findViewById(R.id.station_info_panel).findViewById(R.id.variation_text)).setTextColor(Color.WHITE);
			((TextView) ((Activity) myContext).findViewById(R.id.station_info_panel).findViewById(R.id.elevation_text)).setTextColor(Color.WHITE);
			((TextView) ((Activity) myContext).findViewById(R.id.station_info_panel).findViewById(R.id.timezone_text)).setTextColor(Color.WHITE);
			((TextView) ((Activity) myContext).findViewById(R.id.station_info_panel).findViewById(R.id.summertime_text)).setTextColor(Color.WHITE);
			((TextView) ((Activity) myContext).findViewById(R.id.station_info_panel).findViewById(R.id.latitude_label)).setTextColor(0xFFBABABA);
			((TextView) ((Activity) myContext).findViewById(R.id.station_info_panel).findViewById(R.id.logitude_label)).setTextColor(0xFFBABABA);
			((TextView) ((Activity) myContext).findViewById(R.id.station_info_panel).findViewById(R.id.variation_label)).setTextColor(0xFFBABABA);
			((TextView) ((Activity) myContext).findViewById(R.id.station_info_panel).findViewById(R.id.elevation_label)).setTextColor(0xFFBABABA);
			((TextView) ((Activity) myContext).findViewById(R.id.station_info_panel).findViewById(R.id.timezone_label)).setTextColor(0xFFBABABA);
			((TextView) ((Activity) myContext).findViewById(R.id.station_info_panel).findViewById(R.id.summertime_label)).setTextColor(0xFFBABABA);
			((TextView) ((Activity) myContext).findViewById(R.id.station_runway_panel).findViewById(R.id.runway_info_headwind_label)).setTextColor(Color.WHITE);
			((TextView) ((Activity) myContext).findViewById(R.id.station_runway_panel).findViewById(R.id.runway_info_tailwind_label)).setTextColor(Color.WHITE);
			((TextView) ((Activity) myContext).findViewById(R.id.station_runway_panel).findViewById(R.id.runway_info_crosswind_label)).setTextColor(Color.WHITE);
			((TextView) ((Activity) myContext).findViewById(R.id.station_runway_panel).findViewById(R.id.variation_in_runway_panel)).setTextColor(Color.WHITE);
			((TextView) ((Activity) myContext).findViewById(R.id.station_runway_panel).findViewById(R.id.variation_label_in_runway_panel)).setTextColor(Color.WHITE);
			// The notes views were cached in initialize, so they are themed even while hidden.
			stationNotesHeading.setTextColor(Color.WHITE);
			userNotesPanel.setBackgroundResource(R.drawable.curved_panel_background_night);
			userNotesTextView.setTextColor(Color.WHITE);
			// setTabButtons uses currently_selected_tab, so the active tab keeps its highlight
			// under the new theme.
			setTabButtons(true);
			// Recolours the value column (child 1) of each decoded METAR row. Each child must be a
			// TableRow with at least two TextViews, or the cast or setTextColor throws.
			if (metarDecodedView != null) {
				TableLayout metartable = (TableLayout) metarDecodedView;
				int max = metartable.getChildCount();
				int i;
				for (i = 0; i < max; i++) {
					TextView metarValueLabel = (TextView) ((TableRow) metartable.getChildAt(i)).getChildAt(1);
					metarValueLabel.setTextColor(Color.WHITE);
				}
			}
			// In the decoded TAF table only column 0 is recoloured, and only for rows with a tag
			// other than "header". Untagged rows and header rows keep the colours TafCreator gave
			// them.
			if (tafDecodedView != null) {
				TableLayout taftable = (TableLayout) tafDecodedView;
				int max = taftable.getChildCount();
				int i;
				for (i = 0; i < max; i++) {
					TextView metarLabel = ((TextView) ((TableRow) taftable.getChildAt(i)).getChildAt(0));
					if (metarLabel.getTag() != null) {
						if (!metarLabel.getTag().equals("header")) {
							metarLabel.setTextColor(Color.WHITE);
						}
					}
				}
			}
			// The NOTAM fragment themes its own views; it is only reached after the NOTAM tab has
			// been opened once.
			if (notamsFragment != null) {
				notamsFragment.setTheme();
			}
			// The map, AWOS and calculation panels follow the same scheme: captions get the softer
			// label colour and values get white.
			mapButton.setBackgroundResource(R.drawable.curved_panel_background_night);
			((TextView) ((Activity) myContext).findViewById(R.id.mapButtonPanel).findViewById(R.id.map_header_label)).setTextColor(Color.WHITE);
			((TextView) ((Activity) myContext).findViewById(R.id.station_awos_header_label)).setTextColor(Color.WHITE);
			((RelativeLayout) ((Activity) myContext).findViewById(R.id.station_awos_label)).setBackgroundResource(R.drawable.curved_panel_background_night);
			((TextView) ((Activity) myContext).findViewById(R.id.station_awos_panel).findViewById(R.id.awosTypeCaption)).setTextColor(0xFFBABABA);
			((TextView) ((Activity) myContext).findViewById(R.id.station_awos_panel).findViewById(R.id.awosType)).setTextColor(Color.WHITE);
			((TextView) ((Activity) myContext).findViewById(R.id.station_awos_panel).findViewById(R.id.awosFrequencyCaption)).setTextColor(0xFFBABABA);
			((TextView) ((Activity) myContext).findViewById(R.id.station_awos_panel).findViewById(R.id.awosFrequency)).setTextColor(Color.WHITE);
			((TextView) ((Activity) myContext).findViewById(R.id.station_awos_panel).findViewById(R.id.awosContactCaption)).setTextColor(0xFFBABABA);
			((TextView) ((Activity) myContext).findViewById(R.id.station_awos_panel).findViewById(R.id.awosContact)).setTextColor(Color.WHITE);

			((TextView) ((Activity) myContext).findViewById(R.id.station_elevation_calculation_label)).setTextColor(Color.WHITE);
			((TextView) ((Activity) myContext).findViewById(R.id.station_elevation_calculation)).setTextColor(Color.WHITE);
			((TextView) ((Activity) myContext).findViewById(R.id.pressure_altitude_calculation_label)).setTextColor(Color.WHITE);
			((TextView) ((Activity) myContext).findViewById(R.id.pressure_altitude_calculation)).setTextColor(Color.WHITE);
			((TextView) ((Activity) myContext).findViewById(R.id.density_altitude_calculation_label)).setTextColor(Color.WHITE);
			((TextView) ((Activity) myContext).findViewById(R.id.density_altitude_calculation)).setTextColor(Color.WHITE);
			((TextView) ((Activity) myContext).findViewById(R.id.freezing_level_calculation_label)).setTextColor(Color.WHITE);
			((TextView) ((Activity) myContext).findViewById(R.id.freezing_level_calculation)).setTextColor(Color.WHITE);
			((TextView) ((Activity) myContext).findViewById(R.id.heat_index_label_station_details)).setTextColor(Color.WHITE);
			((TextView) ((Activity) myContext).findViewById(R.id.heat_index_textview)).setTextColor(Color.WHITE);
		} else {
			((TextView) ((Activity) myContext).findViewById(R.id.metar_info_panel).findViewById(R.id.metar_time_label)).setTextColor(Color.BLACK);
			((TextView) ((Activity) myContext).findViewById(R.id.taf_info_panel).findViewById(R.id.taf_time_label)).setTextColor(Color.BLACK);
			((TextView) ((Activity) myContext).findViewById(R.id.station_runways_header_label)).setTextColor(Color.BLACK);
			((TextView) ((Activity) myContext).findViewById(R.id.station_info_header_label)).setTextColor(Color.BLACK);
			((TextView) ((Activity) myContext).findViewById(R.id.station_weather_info_panel).findViewById(R.id.time_2)).setTextColor(Color.BLACK);
			((TextView) ((Activity) myContext).findViewById(R.id.station_weather_info_panel).findViewById(R.id.time_1)).setTextColor(Color.BLACK);
			((TextView) ((Activity) myContext).findViewById(R.id.taf_info_panel).findViewById(R.id.taf_raw_content_text)).setTextColor(Color.BLACK);
			((TextView) ((Activity) myContext).findViewById(R.id.metar_info_panel).findViewById(R.id.metar_raw_content_text)).setTextColor(Color.BLACK);
			if (((Activity) myContext).findViewById(R.id.station_details_container) != null) {
				((RelativeLayout) ((Activity) myContext).findViewById(R.id.station_details_container)).setBackgroundColor(Color.GRAY);
			}
			((RelativeLayout) ((Activity) myContext).findViewById(R.id.firstPanelinside)).setBackgroundResource(R.drawable.curved_panel_background);
			((RelativeLayout) ((Activity) myContext).findViewById(R.id.secondPanel)).setBackgroundResource(R.drawable.curved_panel_background);
			((Activity) myContext).findViewById(R.id.airport_details_button_iflightplanner).setBackgroundColor(Color.WHITE);
			((Activity) myContext).findViewById(R.id.airport_details_button_airnav).setBackgroundColor(Color.WHITE);
			if (((Activity) myContext).findViewById(R.id.runwayPanel) != null) {
				((RelativeLayout) ((Activity) myContext).findViewById(R.id.runwayPanel)).setBackgroundResource(R.drawable.curved_panel_background);
			}
			((TextView) ((Activity) myContext).findViewById(R.id.station_weather_info_panel).findViewById(R.id.country_name_text)).setTextColor(0xFF94969C);
			((TextView) ((Activity) myContext).findViewById(R.id.station_weather_info_panel).findViewById(R.id.local_time_label)).setTextColor(0xFF94969C);
			((TextView) ((Activity) myContext).findViewById(R.id.station_weather_info_panel).findViewById(R.id.local_time_text)).setTextColor(0xFF94969C);
			((TextView) ((Activity) myContext).findViewById(R.id.station_weather_info_panel).findViewById(R.id.utc_time_label)).setTextColor(0xFF94969C);
			((TextView) ((Activity) myContext).findViewById(R.id.station_weather_info_panel).findViewById(R.id.utc_time_text)).setTextColor(0xFF94969C);
			((TextView) ((Activity) myContext).findViewById(R.id.station_weather_info_panel).findViewById(R.id.time_message)).setTextColor(0xFF94969C);
			((TextView) ((Activity) myContext).findViewById(R.id.station_weather_info_panel).findViewById(R.id.moon_data_label)).setTextColor(0xFF94969C);
			((TextView) ((Activity) myContext).findViewById(R.id.station_info_panel).findViewById(R.id.latitude_text)).setTextColor(Color.BLACK);
			((TextView) ((Activity) myContext).findViewById(R.id.station_info_panel).findViewById(R.id.logitude_text)).setTextColor(Color.BLACK);
			((TextView) ((Activity) myContext).findViewById(R.id.station_info_panel).findViewById(R.id.variation_text)).setTextColor(Color.BLACK);
			((TextView) ((Activity) myContext).findViewById(R.id.station_info_panel).findViewById(R.id.elevation_text)).setTextColor(Color.BLACK);
			((TextView) ((Activity) myContext).findViewById(R.id.station_info_panel).findViewById(R.id.timezone_text)).setTextColor(Color.BLACK);
			((TextView) ((Activity) myContext).findViewById(R.id.station_info_panel).findViewById(R.id.summertime_text)).setTextColor(Color.BLACK);
			((TextView) ((Activity) myContext).findViewById(R.id.station_info_panel).findViewById(R.id.latitude_label)).setTextColor(0xFF94969C);
			((TextView) ((Activity) myContext).findViewById(R.id.station_info_panel).findViewById(R.id.logitude_label)).setTextColor(0xFF94969C);
			((TextView) ((Activity) myContext).findViewById(R.id.station_info_panel).findViewById(R.id.variation_label)).setTextColor(0xFF94969C);
			((TextView) ((Activity) myContext).findViewById(R.id.station_info_panel).findViewById(R.id.elevation_label)).setTextColor(0xFF94969C);
			((TextView) ((Activity) myContext).findViewById(R.id.station_info_panel).findViewById(R.id.timezone_label)).setTextColor(0xFF94969C);
			((TextView) ((Activity) myContext).findViewById(R.id.station_info_panel).findViewById(R.id.summertime_label)).setTextColor(0xFF94969C);
			((TextView) ((Activity) myContext).findViewById(R.id.station_runway_panel).findViewById(R.id.runway_info_headwind_label)).setTextColor(Color.BLACK);
			((TextView) ((Activity) myContext).findViewById(R.id.station_runway_panel).findViewById(R.id.runway_info_tailwind_label)).setTextColor(Color.BLACK);
			((TextView) ((Activity) myContext).findViewById(R.id.station_runway_panel).findViewById(R.id.runway_info_crosswind_label)).setTextColor(Color.BLACK);
			((TextView) ((Activity) myContext).findViewById(R.id.station_runway_panel).findViewById(R.id.variation_in_runway_panel)).setTextColor(Color.BLACK);
			((TextView) ((Activity) myContext).findViewById(R.id.station_runway_panel).findViewById(R.id.variation_label_in_runway_panel)).setTextColor(Color.BLACK);
			// Day branch: the same views as above, with day drawables and black or softer label
			// colours.
			mapButton.setBackgroundResource(R.drawable.curved_panel_background);
			((TextView) ((Activity) myContext).findViewById(R.id.mapButtonPanel).findViewById(R.id.map_header_label)).setTextColor(Color.BLACK);
			((TextView) ((Activity) myContext).findViewById(R.id.station_awos_header_label)).setTextColor(Color.BLACK);
			((RelativeLayout) ((Activity) myContext).findViewById(R.id.station_awos_label)).setBackgroundResource(R.drawable.curved_panel_background);
			((TextView) ((Activity) myContext).findViewById(R.id.station_awos_panel).findViewById(R.id.awosTypeCaption)).setTextColor(0xFF94969C);
			((TextView) ((Activity) myContext).findViewById(R.id.station_awos_panel).findViewById(R.id.awosType)).setTextColor(Color.BLACK);
			((TextView) ((Activity) myContext).findViewById(R.id.station_awos_panel).findViewById(R.id.awosFrequencyCaption)).setTextColor(0xFF94969C);
			((TextView) ((Activity) myContext).findViewById(R.id.station_awos_panel).findViewById(R.id.awosFrequency)).setTextColor(Color.BLACK);
			((TextView) ((Activity) myContext).findViewById(R.id.station_awos_panel).findViewById(R.id.awosContactCaption)).setTextColor(0xFF94969C);
			((TextView) ((Activity) myContext).findViewById(R.id.station_awos_panel).findViewById(R.id.awosContact)).setTextColor(Color.BLACK);
			stationNotesHeading.setTextColor(Color.BLACK);
			userNotesPanel.setBackgroundResource(R.drawable.curved_panel_background);
			userNotesTextView.setTextColor(Color.BLACK);
			((TextView) ((Activity) myContext).findViewById(R.id.station_elevation_calculation_label)).setTextColor(Color.BLACK);
			((TextView) ((Activity) myContext).findViewById(R.id.station_elevation_calculation)).setTextColor(Color.BLACK);
			((TextView) ((Activity) myContext).findViewById(R.id.pressure_altitude_calculation_label)).setTextColor(Color.BLACK);
			((TextView) ((Activity) myContext).findViewById(R.id.pressure_altitude_calculation)).setTextColor(Color.BLACK);
			((TextView) ((Activity) myContext).findViewById(R.id.density_altitude_calculation_label)).setTextColor(Color.BLACK);
			((TextView) ((Activity) myContext).findViewById(R.id.density_altitude_calculation)).setTextColor(Color.BLACK);
			((TextView) ((Activity) myContext).findViewById(R.id.freezing_level_calculation_label)).setTextColor(Color.BLACK);
			((TextView) ((Activity) myContext).findViewById(R.id.freezing_level_calculation)).setTextColor(Color.BLACK);
			((TextView) ((Activity) myContext).findViewById(R.id.heat_index_label_station_details)).setTextColor(Color.BLACK);
			((TextView) ((Activity) myContext).findViewById(R.id.heat_index_textview)).setTextColor(Color.BLACK);
			// Tab backgrounds are reapplied with day drawables for the current tab index.
			setTabButtons(false);
			if (metarDecodedView != null) {
				TableLayout metartable = (TableLayout) metarDecodedView;
				int max = metartable.getChildCount();
				int i;
				for (i = 0; i < max; i++) {
					TextView metarValueLabel = (TextView) ((TableRow) metartable.getChildAt(i)).getChildAt(1);
					metarValueLabel.setTextColor(Color.BLACK);
				}
			}
			if (tafDecodedView != null) {
				TableLayout taftable = (TableLayout) tafDecodedView;
				int max = taftable.getChildCount();
				int i;
				for (i = 0; i < max; i++) {
					TextView metarLabel = ((TextView) ((TableRow) taftable.getChildAt(i)).getChildAt(0));
					if (metarLabel.getTag() != null) {
						if (!metarLabel.getTag().equals("header")) {
							metarLabel.setTextColor(Color.BLACK);
						}
					}
				}
			}
			if (notamsFragment != null)
				notamsFragment.setTheme();
		}

		// Makes the runway list rebind its rows after the theme change.
		if (runwayListAdapter != null)
			runwayListAdapter.notifyDataSetChanged();

		// A stored text size of 0 means small text, so the size toggle is shown unselected; any
		// other value marks it selected.
		int textSize = PreferenceLoader.getInstance().getTextSize();
		if (textSize == 0) {
			((Activity) myContext).findViewById(R.id.main_page_text_size_button).setSelected(false);
		} else {
			((Activity) myContext).findViewById(R.id.main_page_text_size_button).setSelected(true);
		}
		// The airport details section appears only for stations whose CountryCode is "US",
		// ignoring case. The two link buttons get HTML labels that match the theme; their click
		// handlers are attached in setStationInformations.
		try {
			if (currentStation != null && currentStation.CountryCode != null && currentStation.CountryCode.equalsIgnoreCase("US")) {
				((Activity) myContext).findViewById(R.id.airport_details_section).setVisibility(View.VISIBLE);
				TextView iFlightPlannerButton = (TextView) ((Activity) myContext).findViewById(R.id.airport_details_button_iflightplanner);
				if (PreferenceLoader.getInstance().isNightMode()) {
					iFlightPlannerButton.setText(Html.fromHtml(((Activity) myContext).getString(R.string.airport_details_iflightplanner_text_formatted_for_nightmode)));
				} else
					iFlightPlannerButton.setText(Html.fromHtml(((Activity) myContext).getString(R.string.airport_details_iflightplanner_text_formatted_normal)));
				TextView airNavButton = (TextView) ((Activity) myContext).findViewById(R.id.airport_details_button_airnav);
				if (PreferenceLoader.getInstance().isNightMode()) {
					airNavButton.setText(Html.fromHtml(((Activity) myContext).getString(R.string.airport_details_airnav_text__formatted_for_nightmode)));
				} else
					airNavButton.setText(Html.fromHtml(((Activity) myContext).getString(R.string.airport_details_airnav_text__formatted_normal)));
			} else {
				((Activity) myContext).findViewById(R.id.airport_details_section).setVisibility(View.GONE);
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * This method would set the buttons and tabHeader according to the night mode status
	 * @param isNightModeEnabled whether night mode is enabled or not
	 */
	private void setTabButtons(boolean isNightModeEnabled) {
		// Maps currently_selected_tab to backgrounds: exactly one of the five buttons gets its
		// "selected" drawable. Raw uses the left-curved shape, NOTAMs the right-curved one, and
		// the middle three are rectangular.
		if (isNightModeEnabled) {
			if (currently_selected_tab == 3) {
				decodedButton.setBackgroundResource(R.drawable.rectangular_button_unselected_nightmode_background);
				rawButton.setBackgroundResource(R.drawable.tab_curved_left_button_unselected_nightmode_background);
				radarButton.setBackgroundResource(R.drawable.rectangular_button_unselected_nightmode_background);
				webCamButton.setBackgroundResource(R.drawable.rectangular_button_selected_nightmode_background);
				notamsButton.setBackgroundResource(R.drawable.tab_curved_right_button_unselected_nightmode_background);
			} else if (currently_selected_tab == 2) {
				decodedButton.setBackgroundResource(R.drawable.rectangular_button_unselected_nightmode_background);
				rawButton.setBackgroundResource(R.drawable.tab_curved_left_button_unselected_nightmode_background);
				radarButton.setBackgroundResource(R.drawable.rectangular_button_selected_nightmode_background);
				webCamButton.setBackgroundResource(R.drawable.rectangular_button_unselected_nightmode_background);
				notamsButton.setBackgroundResource(R.drawable.tab_curved_right_button_unselected_nightmode_background);
			} else if (currently_selected_tab == 1) {
				decodedButton.setBackgroundResource(R.drawable.rectangular_button_selected_nightmode_background);
				rawButton.setBackgroundResource(R.drawable.tab_curved_left_button_unselected_nightmode_background);
				radarButton.setBackgroundResource(R.drawable.rectangular_button_unselected_nightmode_background);
				webCamButton.setBackgroundResource(R.drawable.rectangular_button_unselected_nightmode_background);
				notamsButton.setBackgroundResource(R.drawable.tab_curved_right_button_unselected_nightmode_background);
			} else if (currently_selected_tab == 4) {
				decodedButton.setBackgroundResource(R.drawable.rectangular_button_unselected_nightmode_background);
				rawButton.setBackgroundResource(R.drawable.tab_curved_left_button_unselected_nightmode_background);
				radarButton.setBackgroundResource(R.drawable.rectangular_button_unselected_nightmode_background);
				webCamButton.setBackgroundResource(R.drawable.rectangular_button_unselected_nightmode_background);
				notamsButton.setBackgroundResource(R.drawable.tab_curved_right_button_selected_nightmode_background);
			} else {
				// Fallback for 0 and any value outside 1 to 4: raw is drawn as selected.
				decodedButton.setBackgroundResource(R.drawable.rectangular_button_unselected_nightmode_background);
				rawButton.setBackgroundResource(R.drawable.tab_curved_left_button_selected_nightmode_background);
				radarButton.setBackgroundResource(R.drawable.rectangular_button_unselected_nightmode_background);
				webCamButton.setBackgroundResource(R.drawable.rectangular_button_unselected_nightmode_background);
				notamsButton.setBackgroundResource(R.drawable.tab_curved_right_button_unselected_nightmode_background);
			}
		} else {
			if (currently_selected_tab == 3) {
				decodedButton.setBackgroundResource(R.drawable.rectangular_button_unselected_background);
				rawButton.setBackgroundResource(R.drawable.tab_curved_left_button_unselected_background);
				radarButton.setBackgroundResource(R.drawable.rectangular_button_unselected_background);
				webCamButton.setBackgroundResource(R.drawable.rectangular_button_selected_background);
				notamsButton.setBackgroundResource(R.drawable.tab_curved_right_button_unselected_background);
			} else if (currently_selected_tab == 2) {
				decodedButton.setBackgroundResource(R.drawable.rectangular_button_unselected_background);
				rawButton.setBackgroundResource(R.drawable.tab_curved_left_button_unselected_background);
				radarButton.setBackgroundResource(R.drawable.rectangular_button_selected_background);
				webCamButton.setBackgroundResource(R.drawable.rectangular_button_unselected_background);
				notamsButton.setBackgroundResource(R.drawable.tab_curved_right_button_unselected_background);
			} else if (currently_selected_tab == 1) {
				decodedButton.setBackgroundResource(R.drawable.rectangular_button_selected_background);
				rawButton.setBackgroundResource(R.drawable.tab_curved_left_button_unselected_background);
				radarButton.setBackgroundResource(R.drawable.rectangular_button_unselected_background);
				webCamButton.setBackgroundResource(R.drawable.rectangular_button_unselected_background);
				notamsButton.setBackgroundResource(R.drawable.tab_curved_right_button_unselected_background);
			} else if (currently_selected_tab == 4) {
				decodedButton.setBackgroundResource(R.drawable.rectangular_button_unselected_background);
				rawButton.setBackgroundResource(R.drawable.tab_curved_left_button_unselected_background);
				radarButton.setBackgroundResource(R.drawable.rectangular_button_unselected_background);
				webCamButton.setBackgroundResource(R.drawable.rectangular_button_unselected_background);
				notamsButton.setBackgroundResource(R.drawable.tab_curved_right_button_selected_background);
			} else {
				decodedButton.setBackgroundResource(R.drawable.rectangular_button_unselected_background);
				rawButton.setBackgroundResource(R.drawable.tab_curved_left_button_selected_background);
				radarButton.setBackgroundResource(R.drawable.rectangular_button_unselected_background);
				webCamButton.setBackgroundResource(R.drawable.rectangular_button_unselected_background);
				notamsButton.setBackgroundResource(R.drawable.tab_curved_right_button_unselected_background);
			}
		}
	}

	/**
	 * this handles the click events
	 */
	@Override
	public void onClick(View v) {
		// Dispatches by view id. Every path that does not return early ends in
		// setTextSelectorButtonState(v), which marks the clicked view as selected.
		switch (v.getId()) {
			case R.id.nearby_button :
				loadNearbyStationFragment();
				break;
			case R.id.mapButtonPanel :
				Extras.getInstance().showMap(myContext, currentStation);
				break;
			// Raw tab: if the top back-stack entry is a radar, webcam or NOTAM fragment it is
			// popped, which reveals the text panels again. A nearby-list entry on top is left in
			// place.
			case R.id.text_button_1 :
				currently_selected_tab = 0;
				showHideRawText(true);
				// Only the top entry is examined and popped. popBackStack is asynchronous, so the
				// fragment leaves after this handler returns.
				if (fragmentManager.getBackStackEntryCount() > 0) {
					FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1);
					String entryTag = entry.getName();
					if (entryTag != null)
						if (entryTag.equals("radarfragment") || entryTag.equals("webcamfragment") || entryTag.equals("notamfragment"))
							fragmentManager.popBackStack();
				}
				// Persisting the choice makes load() and setButtonTheme reopen the raw tab next
				// time.
				preferenceLoader.setPreviousRawState(true);
				break;
			case R.id.text_button_2 :
				currently_selected_tab = 1;
				showHideRawText(false);
				if (fragmentManager.getBackStackEntryCount() > 0) {
					FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1);
					String entryTag = entry.getName();
					if (entryTag != null)
						if (entryTag.equals("radarfragment") || entryTag.equals("webcamfragment") || entryTag.equals("notamfragment"))
							fragmentManager.popBackStack();
				}
				preferenceLoader.setPreviousRawState(false);
				break;
			// Radar tab: nothing happens until the background check has set isradarAvailable. Even
			// then the pro check can return before the tab state changes.
			case R.id.text_button_3 :
				if (isradarAvailable) {
					// Returning here also skips setTextSelectorButtonState, so the previously
					// selected tab keeps its look after the pro-feature dialog.
					if (!AeroweatherApplication.isProFeatureEnabled()) {
						AeroweatherApplication.showProFeatureDialog((Activity) myContext);
						return;
					}
					currently_selected_tab = 2;
					if (fragmentManager.getBackStackEntryCount() > 0) {
						FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1);
						String entryTag = entry.getName();
						if (entryTag != null) {
							// If radar is already on top, break leaves it in place and skips
							// loading a second copy, but the selector state after the switch is
							// still updated.
							if (entryTag.equals("radarfragment")) {
								break;
							} else if (entryTag.equals("webcamfragment")) {
								// A webcam or NOTAM fragment on top is popped before the radar
								// fragment is added to the same container.
								fragmentManager.popBackStack();
							} else if (entryTag.equals("notamfragment"))
								fragmentManager.popBackStack();
						}
					}
					loadRadarFragment();
					// Night mode here comes straight from the "nightmode" key of the shared
					// preferences, defaulting to false.
					setTabButtons(settings.getBoolean("nightmode", false));
				}
				break;
			// Webcam tab: same pattern as radar, without the availability check; the backgrounds
			// are updated before the fragment is added.
			case R.id.text_button_4 :
				if (!AeroweatherApplication.isProFeatureEnabled()) {
					AeroweatherApplication.showProFeatureDialog((Activity) myContext);
					return;
				}
				// The index is set before the back-stack check, so an early break on an already
				// visible webcam still leaves index 3.
				currently_selected_tab = 3;
				if (fragmentManager.getBackStackEntryCount() > 0) {
					FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1);
					String entryTag = entry.getName();
					if (entryTag != null) {
						if (entryTag.equals("webcamfragment")) {
							break;
						} else if (entryTag.equals("radarfragment"))
							fragmentManager.popBackStack();
						else if (entryTag.equals("notamfragment"))
							fragmentManager.popBackStack();
					}
				}
				setTabButtons(settings.getBoolean("nightmode", false));
				loadWebCamFragment();
				break;
			// NOTAM tab: the same pattern again; the fragment receives the station code and name
			// through its arguments.
			case R.id.notam_button :
				if (!AeroweatherApplication.isProFeatureEnabled()) {
					AeroweatherApplication.showProFeatureDialog((Activity) myContext);
					return;
				}
				currently_selected_tab = 4;
				if (fragmentManager.getBackStackEntryCount() > 0) {
					FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1);
					String entryTag = entry.getName();
					if (entryTag != null) {
						if (entryTag.equals("notamfragment")) {
							break;
						} else if (entryTag.equals("radarfragment"))
							fragmentManager.popBackStack();
						else if (entryTag.equals("webcamfragment"))
							fragmentManager.popBackStack();
					}
				}
				setTabButtons(settings.getBoolean("nightmode", false));
				loadNotamsFragment();
				break;
			// Opens the notes editor for this station's code with request code 4844. The result is
			// delivered to the host activity's onActivityResult.
			case R.id.station_details_edit_button :
				Intent st_intent = new Intent(myContext, TabStationNotesEditActivity.class);
				st_intent.putExtra("stationcode", currentStation.Code);
				((Activity) myContext).startActivityForResult(st_intent, 4844);
				break;
			// The contact text and the phone icon both dial the AWOS number. Their listeners are
			// attached only when the device has telephony.
			case R.id.awosContact :
				try {
					callAwosStation();
				} catch (Exception e) {
					Log.e(LOG_TAG, "ERROR : Something failed while accessing method to call the station" + "\n" + e);
					e.printStackTrace();
				}
				break;
			case R.id.imgCallPhone :
				try {
					callAwosStation();
				} catch (Exception e) {
					Log.e(LOG_TAG, "ERROR : Something failed while accessing method to call the station" + "\n" + e);
					e.printStackTrace();
				}
				break;
		}
		// Runs for every click that reaches the end, including the map, edit and nearby buttons,
		// and marks that view as selected.
		setTextSelectorButtonState(v);
	}

	/**
	 * Set the status of text selector buttons  
	 */
	private void setTextSelectorButtonState(View v) {
		// The clicked view is always marked selected first; the switch then clears the other four
		// tab buttons.
		v.setSelected(true);
		switch (v.getId()) {
			case R.id.text_button_1 :
				((Activity) myContext).findViewById(R.id.text_button_2).setSelected(false);
				((Activity) myContext).findViewById(R.id.text_button_3).setSelected(false);
				((Activity) myContext).findViewById(R.id.text_button_4).setSelected(false);
				((Activity) myContext).findViewById(R.id.notam_button).setSelected(false);
				break;
			case R.id.text_button_2 :
				((Activity) myContext).findViewById(R.id.text_button_1).setSelected(false);
				((Activity) myContext).findViewById(R.id.text_button_3).setSelected(false);
				((Activity) myContext).findViewById(R.id.text_button_4).setSelected(false);
				((Activity) myContext).findViewById(R.id.notam_button).setSelected(false);
				break;
			// For radar the others are cleared only when radar is available. A click on
			// unavailable radar therefore leaves both it and the previous tab marked as selected.
			case R.id.text_button_3 :
				if (isradarAvailable) {
					((Activity) myContext).findViewById(R.id.text_button_1).setSelected(false);
					((Activity) myContext).findViewById(R.id.text_button_2).setSelected(false);
					((Activity) myContext).findViewById(R.id.text_button_4).setSelected(false);
					((Activity) myContext).findViewById(R.id.notam_button).setSelected(false);
				}
				break;
			case R.id.text_button_4 :
				((Activity) myContext).findViewById(R.id.text_button_1).setSelected(false);
				((Activity) myContext).findViewById(R.id.text_button_2).setSelected(false);
				((Activity) myContext).findViewById(R.id.text_button_3).setSelected(false);
				((Activity) myContext).findViewById(R.id.notam_button).setSelected(false);
				break;
			case R.id.notam_button :
				((Activity) myContext).findViewById(R.id.text_button_1).setSelected(false);
				((Activity) myContext).findViewById(R.id.text_button_2).setSelected(false);
				((Activity) myContext).findViewById(R.id.text_button_3).setSelected(false);
				((Activity) myContext).findViewById(R.id.text_button_4).setSelected(false);
				break;
		}
	}

	/**
	 * This function would be called when search for nearby station is active. It shows a fragment with list of nearby stations.
	 */
	private void loadNearbyStationFragment() {
		// Adds a new NearbyFragment over the details in the nearby container, named
		// "nearbystationfragment" on the back stack. Each call adds another instance.
		NearbyFragment nearbyFragment = new NearbyFragment();
		FragmentTransaction transaction = ((FragmentActivity) myContext).getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.nearby_list_fragment_container, nearbyFragment);
		transaction.addToBackStack("nearbystationfragment");
		transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
		transaction.commit();
		// The list passed is the nearbyStations field. It is still empty if the background search
		// has not finished, and the call is skipped when the station's own list is null.
		if (currentStation.nearbyStations != null) {
			nearbyFragment.setStationList(nearbyStations, group);
		}
		// The overlay becomes clickable while the nearby list is open.
		popOverlayContainer.setClickable(true);
	}

	/**
	 * Adds the radar fragment to article_fragment under the back-stack name "radarfragment".
	 * onClick matches that exact string, so the names must stay in sync.
	 */
	private void loadRadarFragment() {
		RadarFragment radarFragment = new RadarFragment();
		FragmentTransaction transaction = ((FragmentActivity) myContext).getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.article_fragment, radarFragment);
		transaction.addToBackStack("radarfragment");
		transaction.commit();
	}

	/**
	 * Adds the webcam fragment with an open transition under "webcamfragment", the name onClick
	 * checks before popping.
	 */
	private void loadWebCamFragment() {
		WebCamFragment webcamfragment = new WebCamFragment();
		FragmentTransaction transaction = ((FragmentActivity) myContext).getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.article_fragment, webcamfragment);
		transaction.addToBackStack("webcamfragment");
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		transaction.commit();
	}

	/**
	 * Creates the NOTAM fragment with the station code and name in its arguments and adds it under
	 * "notamfragment".
	 */
	private void loadNotamsFragment() {
		NotamsFragment notamsfragment = new NotamsFragment();
		Bundle bundle = new Bundle();
		bundle.putString("stationcode", currentStation.Code);
		bundle.putString("stationname", currentStation.Name);
		notamsfragment.setArguments(bundle);
		FragmentTransaction transaction = ((FragmentActivity) myContext).getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.article_fragment, notamsfragment);
		transaction.addToBackStack("notamfragment");
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		transaction.commit();
		// The reference is kept so setTheme can restyle the fragment; it is not cleared when the
		// fragment is popped.
		notamsFragment = notamsfragment;

	}

	/**
	 * Reports connectivity for the e-mail flow: true only when an active network exists and
	 * reports itself as both available and connected.
	 */
	private boolean checkInternetConnection() {
		ConnectivityManager conMgr = (ConnectivityManager) myContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo is called up to three times; a null result short-circuits to the
		// offline branch.
		if (conMgr.getActiveNetworkInfo() != null && conMgr.getActiveNetworkInfo().isAvailable() && conMgr.getActiveNetworkInfo().isConnected()) {
			return true;
		}

		else {
			Log.v(LOG_TAG, "Internet Connection Not Present");
			return false;
		}
	}

	/**
	 * functionality used for calling AWOS station
	 */
	private void callAwosStation() {
		// The number is read back from the AWOS contact view that loadStationDetails filled, so it
		// dials whatever text that view currently shows.
		TextView awosContactTextView = (TextView) ((Activity) myContext).findViewById(R.id.station_awos_panel).findViewById(R.id.awosContact);
		String number = awosContactTextView.getText().toString();
		try {
			// ACTION_DIAL opens the dialer with the number filled in and does not place the call,
			// so no call permission is needed.
			Intent dial = new Intent(Intent.ACTION_DIAL);
			Log.v(LOG_TAG, "Contact number = " + number);
			// The text is put after "tel:" unchanged; if no activity can handle the intent, the
			// catch below logs the error and shows a toast.
			dial.setData(Uri.parse("tel:" + number));
			myContext.startActivity(dial);
		} catch (Exception e) {
			Log.e(LOG_TAG, "ERROR : Something failed while calling to the station with number : " + number);
			e.printStackTrace();
			Toast.makeText(myContext, "WARNING : Something went wrong while contacting the station", Toast.LENGTH_LONG).show();
		}
	}

	/** Call this function to share weather data of current station via email */
	public void sendmail() {
		// Builds a plain-text METAR and TAF summary and hands it to an e-mail app.
		// selectedStationWeather and currentStation.taf must both be non-null.
		final String metarRawString = selectedStationWeather.MetarRawString;
		String tafRawString = currentStation.taf.rawString;
		String metarRawDummyString, tafRawDummyString;
		// "--" is the placeholder for a missing report and is replaced by readable text; other
		// values are trimmed and used as they are.
		if (metarRawString.equals("--"))
			metarRawDummyString = "no data available";
		else
			metarRawDummyString = metarRawString;
		if (tafRawString.equals("--"))
			tafRawDummyString = "no data available";
		else
			tafRawDummyString = tafRawString;
		String Body = "";
		// With an IATA code the heading reads Name(Code/iata), for example "Field(ABCD/XYZ)";
		// otherwise it reads Name(Code).
		if (currentStation.iata != null && !currentStation.iata.equals(""))
			Body = currentStation.Name + "(" + currentStation.Code + "/" + currentStation.iata + ")\n\n" + "METAR : " + metarRawDummyString.trim() + "\n\n" + "TAF : " + tafRawDummyString.trim() + "\n\n\n\n";
		else
			Body = currentStation.Name + "(" + currentStation.Code + ")\n\n" + "METAR : " + metarRawDummyString.trim() + "\n\n" + "TAF : " + tafRawDummyString.trim() + "\n\n\n\n";

		// The footer stamps the device's current time in its default locale and its time zone
		// display name.
		Calendar c = Calendar.getInstance(); // this takes current date
		String printText = "Printed at:" + c.getTime().toLocaleString() + " (" + c.getTimeZone().getDisplayName() + ")";
		Body += printText;
		Body = Body + "\nThis data is provided as is. Do not rely on this data for flight planning.";

		emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		// A single empty recipient leaves the address field for the user to fill in.
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{""});
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Pilot Weather METAR/TAF Mail");
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Body);
		// The MIME type is text/html although the body is plain text with newlines.
		emailIntent.setType("text/html");
		// Offline, the user is asked first; "Continue" starts the same intent through the
		// emailIntent field and "Close" only dismisses the dialog.
		if (!checkInternetConnection()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(myContext);
			// If no activity handles ACTION_SEND, the failure is logged and an alert tells the
			// user that no e-mail client is installed.
			builder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					try {
						((Activity) myContext).startActivity(emailIntent);
					} catch (Exception ex) {
						Log.e(LOG_TAG, "Email Share : No Activity found " + ex.getMessage());
						CommonFunctions.showAlert(myContext, "Sorry !! There is no email client installed !");
					}
				}
			});
			builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.setMessage("Internet Connection Not Present,\nDo you want to continue?");
			builder.show();
		} else {
			try {
				((Activity) myContext).startActivity(emailIntent);
			} catch (Exception e) {
				Log.e(LOG_TAG, "Email Share : No Activity found " + e.getMessage());
				CommonFunctions.showAlert(myContext, "Sorry !! There is no email client installed !");
			}
		}
	}

	/**
	 *  Loads the weather panel information
	 */
	public void loadStationDetails() {
		// Fills the top panels for currentStation. The AWOS block is null-guarded, but the code
		// below dereferences currentStation without a check.
		if (currentStation != null) {

			// The AWOS panel is shown only when setAWOS() returns true; then the type, frequency
			// and phone fields are copied into the panel.
			if (currentStation.setAWOS()) {
				((TextView) ((Activity) myContext).findViewById(R.id.station_awos_panel).findViewById(R.id.awosType)).setText(currentStation.awosType);
				((TextView) ((Activity) myContext).findViewById(R.id.station_awos_panel).findViewById(R.id.awosFrequency)).setText(currentStation.awosFrequency);
				((TextView) ((Activity) myContext).findViewById(R.id.station_awos_panel).findViewById(R.id.awosContact)).setText(currentStation.awosPhone);
				((RelativeLayout) ((Activity) myContext).findViewById(R.id.awosPanel)).setVisibility(View.VISIBLE);
			} else
				((RelativeLayout) ((Activity) myContext).findViewById(R.id.awosPanel)).setVisibility(View.GONE);
		}
		// The header shows "iata-Code" when an IATA code exists, for example "XYZ-ABCD", and only
		// Code otherwise.
		if (currentStation.iata != null && !currentStation.iata.equals(""))
			stationTextView.setText(currentStation.iata + "-" + currentStation.Code);
		else
			stationTextView.setText(currentStation.Code);
		stationNameTextView.setText(currentStation.Name);
		countryNameTextView.setText(currentStation.getCountryName());
		// Order matters: onStationDetailsSearch hands the current Metar to the parser and builds
		// the decoded tables before setCalculations reads its temperature, dew point and pressure.
		setStationInformations();
		onStationDetailsSearch();
		setCalculations();
		// Runway pairing also reads the parsed wind fields, so it runs last.
		setRunwaysInformation();
	}

	/**
	 * this method will set user defined station notes in the station detils screen
	 */
	public void loadStationNotes() {
		// A temporary Station carrying only the code is used to fetch the user's notes for that
		// code.
		Station notesStation = new Station();
		notesStation.Code = currentStation.Code;
		// getNotes must return a non-null string, since equals is called on it directly; an empty
		// string hides both the panel and its heading.
		String userNotes = notesStation.getNotes();
		if (!userNotes.equals("")) {
			userNotesTextView.setText(userNotes);
			userNotesPanel.setVisibility(View.VISIBLE);
			stationNotesHeading.setVisibility(View.VISIBLE);
		} else {
			userNotesPanel.setVisibility(View.GONE);
			stationNotesHeading.setVisibility(View.GONE);
		}
		// The invalidate calls request a redraw after the visibility changes.
		userNotesPanel.invalidate();
		stationNotesHeading.invalidate();
	}

	/**
	 * getting runway positions and their properties from the database
	 */
	private void setRunwaysInformation() {
		// Pairs the two ends of each physical runway, works out crosswind and head or tail wind
		// for one end, and fills the sorted runway list. The list height is then fixed so every
		// row shows.
		runways = new ArrayList<Runway>();
		ArrayList<Runway> rws = new ArrayList<Runway>();
		Runway _runway;
		// Runways are loaded only when the show-runways preference is on; otherwise the list stays
		// empty and the panel and its header are hidden.
		if (PreferenceLoader.getInstance().showRunways())
			runways = currentStation.getRunways();
		if (runways.size() == 0) {
			((TextView) ((Activity) myContext).findViewById(R.id.station_runways_header_label)).setVisibility(View.GONE);
			((RelativeLayout) ((Activity) myContext).findViewById(R.id.runwayPanel)).setVisibility(View.GONE);
		} else {
			((TextView) ((Activity) myContext).findViewById(R.id.station_runways_header_label)).setVisibility(View.VISIBLE);
			((RelativeLayout) ((Activity) myContext).findViewById(R.id.runwayPanel)).setVisibility(View.VISIBLE);

			// Outer loop: each runway not yet paired becomes the first end i and is flagged; the
			// inner loop looks for its opposite end j among later entries.
			for (int i = 0; i < runways.size(); i++) {
				if (!runways.get(i).isadded) {
					runways.get(i).isadded = true;

					for (int j = i + 1; j < runways.size(); j++) {
						boolean isparralel = true;
						try {
							// Two ends are taken as opposite when their first two digits times ten
							// differ by exactly 180. For example "09L" and "27R" give 90 and 270,
							// a difference of 180.
							isparralel = Math.abs(Integer.parseInt(runways.get(i).direction.substring(0, 2)) * 10 - Integer.parseInt(runways.get(j).direction.substring(0, 2)) * 10) == 180;
							// The side suffix must mirror: L pairs only with R, R only with L, and
							// C only with C. Designators without a suffix, such as "09" and "27",
							// skip this check.
							if (runways.get(i).direction.substring(2).equals("L")) {
								if (!runways.get(j).direction.substring(2).equals("R")) {
									isparralel = false;
								}
							} else if (runways.get(i).direction.substring(2).equals("R")) {
								if (!runways.get(j).direction.substring(2).equals("L")) {
									isparralel = false;
								}
							} else if (runways.get(i).direction.substring(2).equals("C")) {
								if (!runways.get(j).direction.substring(2).equals("C")) {
									isparralel = false;
								}
							}
						} catch (Exception exception) {
							// If parsing throws, for example on a designator shorter than two
							// characters or with non-digits, isparralel keeps its initial true and
							// only the length test below decides.
							Log.e(LOG_TAG, exception.getMessage());
						}
						// A match also needs j still unpaired and exactly the same length; the
						// first match ends the inner loop through the breaks below.
						if (!runways.get(j).isadded && runways.get(i).length == runways.get(j).length && isparralel) {
							Log.v(LOG_TAG, "runways " + runways.get(i).direction + "        " + runways.get(i).length + "        " + runways.get(j).direction);
							// -1 marks "no usable wind speed"; it stays -1 if either parse below
							// fails.
							int windspeed = -1;
							try {
								Integer.parseInt(runways.get(i).direction.substring(0, 2));
								// The speed is the text before the first space of WindSpeed, so
								// "12 kt" gives 12. The remainder, " kt" with its leading space,
								// becomes windunit further down.
								windspeed = Integer.parseInt(selectedStationWeather.WindSpeed.substring(0, selectedStationWeather.WindSpeed.indexOf(" ")));
							} catch (Exception e) {
								Log.e(LOG_TAG, e.getMessage());
							}
							runways.get(j).isadded = true;
							// A "var" wind direction flags the first end, so the row can mark the
							// wind as variable.
							if (selectedStationWeather.WindDirectionString.equals("var")) {
								runways.get(i).isvariablewind = true;
							}
							// Components use the first end's heading (first two digits times ten).
							// Crosswind is speed times the sine of the wind-to-runway angle, and
							// headortailwind is speed times its cosine.
							if (windspeed != -1) {
								// Example: wind from 120° at 10 kt on runway "09" (90°) gives an
								// angle of 30°, crosswind 10·sin30° = 5.0 and head wind 10·cos30°
								// ≈ 8.66. A negative cosine, beyond 90°, means tail wind.
								double crosswind = windspeed * Math.sin(Math.toRadians(selectedStationWeather.WindDirection - Integer.parseInt(runways.get(i).direction.substring(0, 2)) * 10));
								double headwind = windspeed * Math.cos(Math.toRadians(selectedStationWeather.WindDirection - Integer.parseInt(runways.get(i).direction.substring(0, 2)) * 10));
								// Only the first end is added to the display list; the second end
								// contributes just its designator through direction2.
								_runway = runways.get(i);
								runways.get(i).direction2 = runways.get(j).direction;
								runways.get(i).crosswind = crosswind;
								runways.get(i).headortailwind = headwind;
								runways.get(i).windunit = selectedStationWeather.WindSpeed.substring(selectedStationWeather.WindSpeed.indexOf(" "), selectedStationWeather.WindSpeed.length());
								rws.add(_runway);
								break;
							} else {
								_runway = runways.get(i);
								runways.get(i).direction2 = runways.get(j).direction;
								// Without a wind speed the pair is still listed, with no
								// components, and the first end's flag is cleared again while the
								// second end stays flagged.
								_runway.isadded = false;
								rws.add(_runway);
								break;
							}

						}
					}
				}
			}
			// Runways that never found an opposite end are not in rws and so never appear in the
			// list.
			ArrayList<Runway> rws1 = new ArrayList<Runway>();

			if (rws.size() > 0) {
				int size = rws.size();
				Runway[] data = new Runway[size];
				rws.toArray(data);
				// The paired runways are sorted with CompareRunway before being copied into the
				// list the adapter shows.
				Arrays.sort(data, new CompareRunway());
				for (int i = 0; i < size; i++)
					rws1.add(data[i]);

			}
			// Each call creates a new adapter over the sorted list; setTheme later notifies
			// whichever adapter was created last.
			runwayListAdapter = new RunwayAdapter(myContext, R.layout.station_runway_layout, rws1);

			ListView runwaylistview = (ListView) ((Activity) myContext).findViewById(R.id.station_runway_listview);
			// The list sits inside the details scroll view, so its height is set below to fit
			// every row.
			runwaylistview.setScrollContainer(false);
			runwaylistview.setAdapter(runwayListAdapter);
			runwaylistview.setDivider(null);
			runwaylistview.setDividerHeight(2);
			runwaylistview.setSelected(false);
			runwaylistview.invalidate();
			RelativeLayout runwayPanel = (RelativeLayout) ((Activity) myContext).findViewById(R.id.runwayPanel);
			// Row height is 47 dp converted to pixels and rounded; on a density of 2.0 that is 94
			// px, so three runways give 2 + 94·3 = 284 px.
			final float _scale = myContext.getResources().getDisplayMetrics().density;
			int row_height = (int) (47 * _scale + 0.5f);
			runwaylistview.getLayoutParams().height = 2 + row_height * rws.size();
			runwayPanel.invalidate();
		}
	}

	/**
	 * setting weather information in the detail screen panels
	 */
	private void setWeatherInformations() {
		// Builds the decoded METAR table and the METAR and TAF time labels, then applies the
		// flight-rule and MIL colour indicators.
		TableLayout metartable = (TableLayout) metarDecodedView;
		MetarCreator.createMetarDecodedView(myContext, metartable, currentStation.currentMetar);
		// The station's UTC offset in minutes, for example 5.5 hours gives 330. It is cast to int
		// when added, so fractional minutes are dropped.
		final double timeDifferenceMinutes = currentStation.TimeDifferenceInHours * 60;
		Date timeNow = new Date();
		Date date;
		// Missing reports ("--" or empty) have their time text replaced, and that text is the
		// fallback the labels below show when time parsing fails.
		if (selectedStationWeather.MetarRawString.equals("--") || selectedStationWeather.MetarRawString.equals(""))
			selectedStationWeather.MetarTime = "no data available";
		if (selectedStationWeather.TafRawString.equals("--"))
			selectedStationWeather.TafTime = "no data available";
		if (currentStation.taf.rawString.equals("--") || currentStation.taf.rawString.equals(""))
			currentStation.taf.issueTime = "no data available";
		// The AUTO marker is shown for automated reports and only made invisible otherwise, so it
		// keeps its layout space.
		if (selectedStationWeather.isAUTO) {
			((ImageView) ((Activity) myContext).findViewById(R.id.metar_info_panel).findViewById(R.id.auto)).setVisibility(View.VISIBLE);
		} else {
			((ImageView) ((Activity) myContext).findViewById(R.id.metar_info_panel).findViewById(R.id.auto)).setVisibility(View.INVISIBLE);
		}

		// Local-time mode: issue times are shifted into station local time and shown with an "LT"
		// suffix, the day of month and the METAR age. If anything in the try fails, for example a
		// null metarIssueTime, the label falls back to the plain MetarTime text.
		if (PreferenceLoader.getInstance().showLocalTimes()) {
			try {
				Calendar metarTime = Calendar.getInstance();
				Calendar currentTime = Calendar.getInstance();
				currentTime.set(Calendar.AM_PM, Calendar.HOUR);

				Date metarIssueTime = selectedStationWeather.metarIssueTime;
				Log.v(LOG_TAG, "time metar isssue time  " + metarIssueTime.toString());
				metarTime.set(Calendar.AM_PM, Calendar.HOUR);
				metarTime.set(Calendar.HOUR, metarIssueTime.getHours());
				metarTime.set(Calendar.MINUTE, metarIssueTime.getMinutes());
				metarTime.set(Calendar.SECOND, 0);
				metarTime.set(Calendar.MILLISECOND, 0);

				// setTime replaces every field set on the lines above with metarIssueTime; the
				// station offset in minutes is then added to it.
				metarTime.setTime(metarIssueTime);
				metarTime.add(Calendar.MINUTE, (int) timeDifferenceMinutes);
				date = metarTime.getTime();
				TimeCalculator.getSummertimeAdjustment(date, currentStation.SummerTimeType);
				metarTime.setTime(date);
				String formattedTime = formatter.format(metarTime.getTime());
				// The current time goes through the same station offset and summer-time rule, so
				// the age compares two local times.
				timeNow = TimeCalculator.convertToLocalTime(new Date(), currentStation.SummerTimeType, currentStation.TimeDifferenceInHours);
				currentTime.setTime(timeNow);

				// Age in whole minutes, with negative results clamped to 0. For example, issued
				// 10:20 local and now 11:05 local gives 45.
				long ageOfMetar = (currentTime.getTimeInMillis() - metarTime.getTimeInMillis()) / (1000 * 60);
				// Beyond this point 0 to 60 minutes is shown green, 61 to 479 red, and 480 or more
				// (eight hours) is replaced by the "expired" text in red.
				if (ageOfMetar < 0) {
					ageOfMetar = 0;
				}

				String ageTime = "";
				int color;
				if (ageOfMetar >= 480) {

					ageTime = myContext.getResources().getString(R.string.at) + " : " + formattedTime + " LT" + " (" + metarTime.get(Calendar.DAY_OF_MONTH) + ".)\n" + myContext.getResources().getString(R.string.expired);
					color = myContext.getResources().getColor(R.color.age_of_loading_color_red);
				} else {
					ageTime = myContext.getResources().getString(R.string.at) + " : " + formattedTime + " LT" + " (" + metarTime.get(Calendar.DAY_OF_MONTH) + ".)\n" + String.format(myContext.getResources().getString(R.string.xx_minutes_old), (ageOfMetar + ""));

					if (ageOfMetar > 60)
						color = myContext.getResources().getColor(R.color.age_of_loading_color_red);
					else
						color = myContext.getResources().getColor(R.color.age_of_loading_color_green);
				}

				// Colour and bold cover only the second line, from the newline to the end, so the
				// time stays plain and only the age or "expired" is highlighted.
				Spannable WordtoSpan = new SpannableString(ageTime);
				int startno = ageTime.indexOf("\n");
				int endno = ageTime.length();
				WordtoSpan.setSpan(new ForegroundColorSpan(color), startno, endno, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				WordtoSpan.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), startno, endno, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				((TextView) ((Activity) myContext).findViewById(R.id.metar_info_panel).findViewById(R.id.metar_time_label)).setText(WordtoSpan);

			} catch (Exception e) {
				((TextView) ((Activity) myContext).findViewById(R.id.metar_info_panel).findViewById(R.id.metar_time_label)).setText(selectedStationWeather.MetarTime);
			}

			// The decoded TAF table is rebuilt from the station's TAF before its issue-time label
			// is set.
			TableLayout taftable = (TableLayout) tafDecodedView;
			TafCreator.createTafDecodedView(myContext, taftable, currentStation);

			// The TAF issue time goes through the same offset steps as the METAR and is shown with
			// "LT" and the day of month, but no age; on failure the raw issueTime text is shown.
			try {
				Calendar tafTime = Calendar.getInstance();
				Date tafIssueTime = currentStation.taf.tafIssueTime;
				Log.v(LOG_TAG, "time metar isssue time  " + tafIssueTime.toString());

				tafTime.set(Calendar.AM_PM, Calendar.HOUR);
				tafTime.set(Calendar.HOUR, tafIssueTime.getHours());
				tafTime.set(Calendar.MINUTE, tafIssueTime.getMinutes());
				tafTime.set(Calendar.SECOND, 0);
				tafTime.set(Calendar.MILLISECOND, 0);

				tafTime.setTime(tafIssueTime);
				tafTime.add(Calendar.MINUTE, (int) timeDifferenceMinutes);
				date = tafTime.getTime();
				TimeCalculator.getSummertimeAdjustment(date, currentStation.SummerTimeType);
				tafTime.setTime(date);
				String formattedTime = formatter.format(tafTime.getTime());
				((TextView) ((Activity) myContext).findViewById(R.id.taf_info_panel).findViewById(R.id.taf_time_label).findViewById(R.id.taf_time_label)).setText(myContext.getResources().getString(R.string.issued_at) + " : " + formattedTime + " LT" + " (" + tafTime.get(Calendar.DAY_OF_MONTH) + ".)\n");
			} catch (Exception e) {
				((TextView) ((Activity) myContext).findViewById(R.id.taf_info_panel).findViewById(R.id.taf_time_label)).setText(currentStation.taf.issueTime);
			}

		} else {

			// UTC mode: the label keeps MetarTime as is and adds an HTML age line with the same
			// thresholds, but a negative age is shown as "<0 minutes" in green instead of clamped.
			try {
				Calendar metarTime = Calendar.getInstance();
				Calendar currentTime = Calendar.getInstance();
				currentTime.set(Calendar.AM_PM, Calendar.HOUR);
				Date metarIssueTime = selectedStationWeather.metarIssueTime;
				metarTime.set(Calendar.AM_PM, Calendar.HOUR);
				metarTime.set(Calendar.HOUR, metarIssueTime.getHours());
				metarTime.set(Calendar.MINUTE, metarIssueTime.getMinutes());
				metarTime.set(Calendar.SECOND, 0);
				metarTime.set(Calendar.MILLISECOND, 0);

				metarTime.setTime(metarIssueTime);
				metarTime.add(Calendar.MINUTE, (int) timeDifferenceMinutes);
				date = metarTime.getTime();
				TimeCalculator.adjustSummertime(date, currentStation.SummerTimeType, false);
				metarTime.setTime(date);
				formatter.format(metarTime.getTime());
				timeNow = TimeCalculator.convertToLocalTime(new Date(), currentStation.SummerTimeType, currentStation.TimeDifferenceInHours);
				currentTime.setTime(timeNow);
				// The age is computed exactly as in the local-time branch.
				long ageOfMetar = (currentTime.getTimeInMillis() - metarTime.getTimeInMillis()) / (1000 * 60);
				if (ageOfMetar < 0) {
					String agetime = selectedStationWeather.MetarTime + "<br/> <b><font color=\"green\"> &lt;0 minutes </font> </b>";
					((TextView) ((Activity) myContext).findViewById(R.id.metar_info_panel).findViewById(R.id.metar_time_label)).setText(Html.fromHtml(agetime));
				} else if (ageOfMetar >= 480) {
					String agetime = selectedStationWeather.MetarTime + "<br/> <b><font color=\"red\">expired </font> </b>";
					((TextView) ((Activity) myContext).findViewById(R.id.metar_info_panel).findViewById(R.id.metar_time_label)).setText(Html.fromHtml(agetime));
				} else {
					String agetime = "";
					// More than 60 minutes is red; 60 or less is green.
					if (ageOfMetar > 60) {
						agetime = selectedStationWeather.MetarTime + "<br/> <b><font color=\"red\">" + String.format(myContext.getResources().getString(R.string.xx_minutes_old), (ageOfMetar + "")) + "</font> </b>";
					} else
						agetime = selectedStationWeather.MetarTime + "<br/> <b><font color=\"green\">" + String.format(myContext.getResources().getString(R.string.xx_minutes_old), (ageOfMetar + "")) + "</font> </b>";

					((TextView) ((Activity) myContext).findViewById(R.id.metar_info_panel).findViewById(R.id.metar_time_label)).setText(Html.fromHtml(agetime));
				}
			} catch (Exception e) {
				((TextView) ((Activity) myContext).findViewById(R.id.metar_info_panel).findViewById(R.id.metar_time_label)).setText(selectedStationWeather.MetarTime);
			}
			// In UTC mode the TAF label shows issueTime unchanged, with no conversion.
			TableLayout taftable = (TableLayout) tafDecodedView;
			TafCreator.createTafDecodedView(myContext, taftable, currentStation);
			((TextView) ((Activity) myContext).findViewById(R.id.taf_info_panel).findViewById(R.id.taf_time_label)).setText(currentStation.taf.issueTime);
		}

		// The flight-rule image is set unless the flight-rule preference is "Off"; in that case
		// the view is left as it was.
		String flightRule = selectedStationWeather.FlightRule;
		View flightRuleview = ((Activity) myContext).findViewById(R.id.metar_info_panel).findViewById(R.id.flight_rule_text);
		if (!PreferenceLoader.getInstance().getFlightRule().equals("Off")) {
			GUIHelper.setFlightRuleImage(flightRuleview, flightRule);
		}
		// The MIL colour code is applied only when the preference is on and ColorText is present;
		// otherwise the view keeps its earlier state.
		View milView = ((Activity) myContext).findViewById(R.id.milcode_metar_info_layout);
		if (PreferenceLoader.getInstance().isMILCode() && selectedStationWeather.ColorText != null) {
			GUIHelper.setMILColorCode(milView, selectedStationWeather.ColorText);
		}
	}

	/**
	 * setting station informations in the detail screen panels
	 */
	@SuppressWarnings("deprecation")
	private void setStationInformations() {
		// Fills the time, sun, position, elevation, time zone, variation and moon rows, and wires
		// the US airport link buttons. The same two time views swap roles between local-time and
		// UTC mode.
		TextView utcTextView;

		TextView localTimeTextView;
		TextView moonDataLabel;
		double julianDate;
		LatitudeLongitude latLon;
		Calendar currentTime = Calendar.getInstance();

		// Local-time mode: the first row shows station local time and the second UTC, and sun
		// times are shown in local time.
		if (PreferenceLoader.getInstance().showLocalTimes()) {
			((TextView) ((Activity) myContext).findViewById(R.id.station_weather_info_panel).findViewById(R.id.local_time_label)).setText(myContext.getResources().getString(R.string.local_time));
			((TextView) ((Activity) myContext).findViewById(R.id.station_weather_info_panel).findViewById(R.id.utc_time_label)).setText("UTC:");
			utcTextView = (TextView) ((Activity) myContext).findViewById(R.id.station_weather_info_panel).findViewById(R.id.local_time_text);
			double timeDifferenceInHours = currentStation.TimeDifferenceInHours;
			utcTextView.setText(TimeCalculator.convertToLocalTimeString(new Date(), currentStation.SummerTimeType, timeDifferenceInHours));
			((TextView) ((Activity) myContext).findViewById(R.id.station_weather_info_panel).findViewById(R.id.utc_time_text)).setText(TimeCalculator.getUTCTimeString());
			((TextView) ((Activity) myContext).findViewById(R.id.station_weather_info_panel).findViewById(R.id.time_message)).setText(R.string.time_message_local);

			// Julian date of the device's current moment. It is cast to int in every sun call
			// below, which drops the fractional day.
			julianDate = JulianDateConverter.dateToJulian(currentTime);
			latLon = new LatitudeLongitude(currentStation.Latitude, currentStation.Longitude);
			localTimeTextView = (TextView) ((Activity) myContext).findViewById(R.id.station_weather_info_panel).findViewById(R.id.time_1);
			SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
			// Twilight preference: null or "Off" shows bare sunrise and sunset, "nautical" uses
			// nautical twilight, and any other value uses civil twilight.
			String twilightPreference = PreferenceLoader.getInstance().getTwilightPreference();
			String sunriseTVDisplayText = " ";
			String sunsetTVDisplayText = " ";
			if (twilightPreference != null && !twilightPreference.equals("Off")) {
				try {
					Date morningTimeLocal;
					if (twilightPreference.equals("nautical")) {
						// The Time result is turned into a string and parsed with "HH:mm", so this
						// relies on that string form. A ParseException lands in the catch and
						// leaves the display text as a single space.
						morningTimeLocal = formatter.parse(String.valueOf(TimeCalculator.morningNauticalTwilightTime((int) julianDate, latLon, currentStation.TimeDifferenceInHours, false)));
					} else
						morningTimeLocal = formatter.parse(String.valueOf(TimeCalculator.morningCivilTwilightTime((int) julianDate, latLon, currentStation.TimeDifferenceInHours, false)));

					// Each parsed time goes through adjustSummertime with the station's
					// summer-time type before it is formatted.
					TimeCalculator.adjustSummertime(morningTimeLocal, currentStation.SummerTimeType, false);
					Date sunriseTimeLocal = formatter.parse(String.valueOf(TimeCalculator.sunriseTime((int) julianDate, latLon, currentStation.TimeDifferenceInHours, false)));
					TimeCalculator.adjustSummertime(sunriseTimeLocal, currentStation.SummerTimeType, false);
					// Morning text reads "twilight start → sunrise", joined by an arrow built with
					// Html.fromHtml.
					sunriseTVDisplayText = formatter.format(morningTimeLocal) + Html.fromHtml("&rarr") + formatter.format(sunriseTimeLocal);

					Date eveningTimeLocal;
					if (twilightPreference.equals("nautical")) {
						eveningTimeLocal = formatter.parse(String.valueOf(TimeCalculator.eveningNauticalTwilightTime((int) julianDate, latLon, currentStation.TimeDifferenceInHours, false)));
					} else
						eveningTimeLocal = formatter.parse(String.valueOf(TimeCalculator.eveningCivilTwilightTime((int) julianDate, latLon, currentStation.TimeDifferenceInHours, false)));
					TimeCalculator.adjustSummertime(eveningTimeLocal, currentStation.SummerTimeType, false);
					Date sunsetTimeLocal = formatter.parse(String.valueOf(TimeCalculator.sunsetTime((int) julianDate, latLon, currentStation.TimeDifferenceInHours, false)));
					TimeCalculator.adjustSummertime(sunsetTimeLocal, currentStation.SummerTimeType, false);
					// Evening text is ordered the other way, "sunset → twilight end".
					sunsetTVDisplayText = formatter.format(sunsetTimeLocal) + Html.fromHtml("&rarr") + formatter.format(eveningTimeLocal);
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			} else {
				// Without twilight, only sunrise and sunset are shown, in the same local-time
				// form.
				try {
					Date sunriseTimeLocal = formatter.parse(String.valueOf(TimeCalculator.sunriseTime((int) julianDate, latLon, currentStation.TimeDifferenceInHours, false)));
					TimeCalculator.adjustSummertime(sunriseTimeLocal, currentStation.SummerTimeType, false);
					sunriseTVDisplayText = formatter.format(sunriseTimeLocal);
					Date sunsetTimeLocal = formatter.parse(String.valueOf(TimeCalculator.sunsetTime((int) julianDate, latLon, currentStation.TimeDifferenceInHours, false)));
					TimeCalculator.adjustSummertime(sunsetTimeLocal, currentStation.SummerTimeType, false);
					sunsetTVDisplayText = formatter.format(sunsetTimeLocal);
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			}
			localTimeTextView.setText(sunriseTVDisplayText);
			((TextView) ((Activity) myContext).findViewById(R.id.station_weather_info_panel).findViewById(R.id.time_2)).setText(sunsetTVDisplayText);
		} else {
			((TextView) ((Activity) myContext).findViewById(R.id.station_weather_info_panel).findViewById(R.id.local_time_label)).setText("UTC:");
			((TextView) ((Activity) myContext).findViewById(R.id.station_weather_info_panel).findViewById(R.id.utc_time_label)).setText(myContext.getResources().getString(R.string.local_time) + ":");
			// UTC mode: the labels are swapped, so utc_time_text carries station local time and
			// local_time_text carries UTC.
			utcTextView = (TextView) ((Activity) myContext).findViewById(R.id.station_weather_info_panel).findViewById(R.id.utc_time_text);
			double timeDifferenceInHours = currentStation.TimeDifferenceInHours;
			utcTextView.setText((TimeCalculator.convertToLocalTimeString(new Date(), currentStation.SummerTimeType, timeDifferenceInHours)));
			((TextView) ((Activity) myContext).findViewById(R.id.station_weather_info_panel).findViewById(R.id.local_time_text)).setText(TimeCalculator.getUTCTimeString());
			((TextView) ((Activity) myContext).findViewById(R.id.station_weather_info_panel).findViewById(R.id.time_message)).setText(myContext.getResources().getString(R.string.time_message_utc));

			// Sun times are computed the same way but formatted through convertToUTCTimeString
			// from Calendars built on today's date.
			julianDate = JulianDateConverter.dateToJulian(currentTime);
			latLon = new LatitudeLongitude(currentStation.Latitude, currentStation.Longitude);
			localTimeTextView = (TextView) ((Activity) myContext).findViewById(R.id.station_weather_info_panel).findViewById(R.id.time_1);

			String twilightPreference = PreferenceLoader.getInstance().getTwilightPreference();
			String sunriseTVDisplayText;
			String sunsetTVDisplayText;
			if (twilightPreference != null && !twilightPreference.equals("Off")) {
				Time morningTimeUtc;
				Time eveningTimeUtc;
				Time sunriseTimeUtc;
				Time sunsetTimeUtc;
				Calendar sunriseTime = Calendar.getInstance();
				Calendar sunsetTime = Calendar.getInstance();
				// The sunrise calendar takes the sunrise hour and minute; the calendar named
				// sunsetTime first takes the morning twilight time.
				sunriseTimeUtc = TimeCalculator.sunriseTime((int) julianDate, latLon, currentStation.TimeDifferenceInHours, false);

				if (twilightPreference.equals("nautical")) {
					morningTimeUtc = TimeCalculator.morningNauticalTwilightTime((int) julianDate, latLon, currentStation.TimeDifferenceInHours, false);
				} else
					morningTimeUtc = TimeCalculator.morningCivilTwilightTime((int) julianDate, latLon, currentStation.TimeDifferenceInHours, false);

				sunriseTime.set(Calendar.HOUR_OF_DAY, sunriseTimeUtc.getHours());
				sunriseTime.set(Calendar.MINUTE, sunriseTimeUtc.getMinutes());
				sunsetTime.set(Calendar.HOUR_OF_DAY, morningTimeUtc.getHours());
				sunsetTime.set(Calendar.MINUTE, morningTimeUtc.getMinutes());

				// The morning line reads "twilight → sunrise", matching the local-time branch.
				sunriseTVDisplayText = TimeCalculator.convertToUTCTimeString(currentStation, sunsetTime.getTime()) + Html.fromHtml("&rarr") + TimeCalculator.convertToUTCTimeString(currentStation, sunriseTime.getTime());

				sunsetTimeUtc = TimeCalculator.sunsetTime((int) julianDate, latLon, currentStation.TimeDifferenceInHours, false);
				if (twilightPreference.equals("nautical")) {
					eveningTimeUtc = TimeCalculator.eveningNauticalTwilightTime((int) julianDate, latLon, currentStation.TimeDifferenceInHours, false);
				} else
					eveningTimeUtc = TimeCalculator.eveningCivilTwilightTime((int) julianDate, latLon, currentStation.TimeDifferenceInHours, false);

				// The two calendars are reused: sunriseTime now holds sunset and sunsetTime holds
				// evening twilight, giving "sunset → twilight end".
				sunriseTime.set(Calendar.HOUR_OF_DAY, sunsetTimeUtc.getHours());
				sunriseTime.set(Calendar.MINUTE, sunsetTimeUtc.getMinutes());
				sunsetTime.set(Calendar.HOUR_OF_DAY, eveningTimeUtc.getHours());
				sunsetTime.set(Calendar.MINUTE, eveningTimeUtc.getMinutes());

				sunsetTVDisplayText = TimeCalculator.convertToUTCTimeString(currentStation, sunriseTime.getTime()) + Html.fromHtml("&rarr") + TimeCalculator.convertToUTCTimeString(currentStation, sunsetTime.getTime());
			} else {
				// Without twilight, each of sunrise and sunset is shown alone.
				Calendar sunriseTime = Calendar.getInstance();
				Calendar sunsetTime;
				Time sunriseTimeUtc = TimeCalculator.sunriseTime((int) julianDate, latLon, currentStation.TimeDifferenceInHours, false);
				sunriseTime.set(Calendar.HOUR_OF_DAY, sunriseTimeUtc.getHours());
				sunriseTime.set(Calendar.MINUTE, sunriseTimeUtc.getMinutes());
				sunriseTVDisplayText = TimeCalculator.convertToUTCTimeString(currentStation, sunriseTime.getTime());
				Time sunsetTimeUtc = TimeCalculator.sunsetTime((int) julianDate, latLon, currentStation.TimeDifferenceInHours, false);
				sunsetTime = Calendar.getInstance();
				sunsetTime.set(Calendar.HOUR_OF_DAY, sunsetTimeUtc.getHours());
				sunsetTime.set(Calendar.MINUTE, sunsetTimeUtc.getMinutes());
				sunsetTVDisplayText = TimeCalculator.convertToUTCTimeString(currentStation, sunsetTime.getTime());
			}
			localTimeTextView.setText(sunriseTVDisplayText);
			((TextView) ((Activity) myContext).findViewById(R.id.station_weather_info_panel).findViewById(R.id.time_2)).setText(sunsetTVDisplayText);
		}
		((TextView) ((Activity) myContext).findViewById(R.id.station_info_panel).findViewById(R.id.latitude_text)).setText(currentStation.getLatitude());
		((TextView) ((Activity) myContext).findViewById(R.id.station_info_panel).findViewById(R.id.logitude_text)).setText(currentStation.getLongitude());

		((TextView) ((Activity) myContext).findViewById(R.id.station_info_panel).findViewById(R.id.elevation_text)).setText(String.format(myContext.getResources().getString(R.string.station_elevation_text), Integer.valueOf(currentStation.Elevation), Integer.valueOf((int) DistanceConverter.meterToFeet(currentStation.Elevation))));

		// The time-zone text starts from the station's offset in minutes and adds 60 while
		// adjustSummertime reports summer time as active.
		double timeDifferenceMinutes = currentStation.TimeDifferenceInHours * 60;
		TextView timeZoneTextView = (TextView) ((Activity) myContext).findViewById(R.id.station_info_panel).findViewById(R.id.timezone_text);

		if (TimeCalculator.adjustSummertime(new Date(), currentStation.SummerTimeType, false)) {
			timeDifferenceMinutes += 60;
		}

		// The sign is split off and the minutes made positive before convertTime. For example,
		// -4.5 hours in summer gives -270 + 60 = -210, shown with "-" and 210 minutes.
		String sign = "+";
		if (timeDifferenceMinutes < 0) {
			sign = "-";
			timeDifferenceMinutes *= -1;
		}

		timeZoneTextView.setText(String.format(myContext.getResources().getString(R.string.station_timezone_text), sign, TimeCalculator.convertTime(timeDifferenceMinutes).toString()));
		((TextView) ((Activity) myContext).findViewById(R.id.station_info_panel).findViewById(R.id.summertime_text)).setText(Html.fromHtml(TimeCalculator.getSummertimeAdjustment(new Date(), currentStation.SummerTimeType)));

		TextView variationTextView = (TextView) ((Activity) myContext).findViewById(R.id.station_info_panel).findViewById(R.id.variation_text);
		// A variation longer than two characters is shown as the rest, a degree sign, and its
		// first letter, so "E12" becomes "12° E", in both the info and runway panels.
		if (currentStation.variation != null) {
			if (currentStation.variation.length() > 2) {
				variationTextView.setText(currentStation.variation.substring(1) + Html.fromHtml("&#176; ") + currentStation.variation.charAt(0));
				((TextView) ((Activity) myContext).findViewById(R.id.station_runway_panel).findViewById(R.id.variation_in_runway_panel)).setText(currentStation.variation.substring(1) + Html.fromHtml("&#176; ") + currentStation.variation.charAt(0));
			} else if (currentStation.variation.trim().length() == 0) {
				// A blank variation clears both views. A one- or two-character value, or null,
				// leaves them unchanged.
				variationTextView.setText("");
				((TextView) ((Activity) myContext).findViewById(R.id.station_runway_panel).findViewById(R.id.variation_in_runway_panel)).setText("");
			}
		}
		// The moon row shows the absolute phase with up to two decimals and the moon age with one,
		// computed for today's date at the station's offset with summer type 0.
		if (PreferenceLoader.getInstance().showMoonData()) {
			DecimalFormat precision3f = new DecimalFormat("###.##");
			DecimalFormat precision31 = new DecimalFormat("###.#");

			Date todaysDate = TimeCalculator.convertToLocalTime(new Date(), 0, currentStation.TimeDifferenceInHours);
			Calendar current = Calendar.getInstance();
			current.setTime(todaysDate);
			MoonPhase phases = new MoonPhase(current);
			moonDataLabel = (TextView) ((Activity) myContext).findViewById(R.id.station_weather_info_panel).findViewById(R.id.moon_data_label);
			moonDataLabel.setText(myContext.getResources().getString(R.string.moon_phase) + " : " + precision3f.format(Math.abs(phases.getPhase())) + "% (" + precision31.format(phases.getMoonAge()) + " days)");
			((TextView) ((Activity) myContext).findViewById(R.id.station_weather_info_panel).findViewById(R.id.moon_data_label)).setVisibility(View.VISIBLE);
		} else
			((TextView) ((Activity) myContext).findViewById(R.id.station_weather_info_panel).findViewById(R.id.moon_data_label)).setVisibility(View.GONE);
		// For US stations the airport section is shown again and its two buttons open the
		// station's page in a browser via ACTION_VIEW, with the station Code in the URL. Failures
		// are printed and ignored.
		try {
			if (currentStation.CountryCode != null && currentStation.CountryCode.equalsIgnoreCase("US")) {
				((Activity) myContext).findViewById(R.id.airport_details_section).setVisibility(View.VISIBLE);
				TextView iFlightPlannerButton = (TextView) ((Activity) myContext).findViewById(R.id.airport_details_button_iflightplanner);
				if (PreferenceLoader.getInstance().isNightMode()) {
					iFlightPlannerButton.setText(Html.fromHtml(((Activity) myContext).getString(R.string.airport_details_iflightplanner_text_formatted_for_nightmode)));
				} else
					iFlightPlannerButton.setText(Html.fromHtml(((Activity) myContext).getString(R.string.airport_details_iflightplanner_text_formatted_normal)));
				TextView airNavButton = (TextView) ((Activity) myContext).findViewById(R.id.airport_details_button_airnav);
				if (PreferenceLoader.getInstance().isNightMode()) {
					airNavButton.setText(Html.fromHtml(((Activity) myContext).getString(R.string.airport_details_airnav_text__formatted_for_nightmode)));
				} else
					airNavButton.setText(Html.fromHtml(((Activity) myContext).getString(R.string.airport_details_airnav_text__formatted_normal)));

				iFlightPlannerButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						try {
							String url = "https://www.iflightplanner.com/Airports/" + currentStation.Code + "?MPA=AeroWeather";

							Intent i = new Intent(Intent.ACTION_VIEW);
							i.setData(Uri.parse(url));

							((Activity) myContext).startActivity(i);

						} catch (Exception ex) {
							ex.printStackTrace();
						}

					}
				});
					airNavButton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								String url = "https://www.airnav.com/airport/" + currentStation.Code;

								Intent i = new Intent(Intent.ACTION_VIEW);
								i.setData(Uri.parse(url));

								((Activity) myContext).startActivity(i);

							} catch (Exception ex) {
								ex.printStackTrace();
							}

						}
					});
			} else {
				((Activity) myContext).findViewById(R.id.airport_details_section).setVisibility(View.GONE);
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Switches the METAR and TAF panels between raw text and decoded tables and restyles the tab
	 * buttons to match. Callers set currently_selected_tab themselves.
	 */
	private void showHideRawText(boolean showRaw) {
		if (showRaw) {
			// Marks raw as the selected tab before setting backgrounds, so the other four buttons
			// lose their selected state.
			setTextSelectorButtonState(rawButton);
			if (PreferenceLoader.getInstance().isNightMode()) {
				rawButton.setBackgroundResource(R.drawable.tab_curved_left_button_selected_nightmode_background);
				decodedButton.setBackgroundResource(R.drawable.rectangular_button_unselected_nightmode_background);
				radarButton.setBackgroundResource(R.drawable.rectangular_button_unselected_nightmode_background);
				webCamButton.setBackgroundResource(R.drawable.rectangular_button_unselected_nightmode_background);
				notamsButton.setBackgroundResource(R.drawable.tab_curved_right_button_unselected_nightmode_background);

			} else {
				rawButton.setBackgroundResource(R.drawable.tab_curved_left_button_selected_background);
				decodedButton.setBackgroundResource(R.drawable.rectangular_button_unselected_background);
				radarButton.setBackgroundResource(R.drawable.rectangular_button_unselected_background);
				webCamButton.setBackgroundResource(R.drawable.rectangular_button_unselected_background);
				notamsButton.setBackgroundResource(R.drawable.tab_curved_right_button_unselected_background);
			}
			// Raw and decoded views are always set in opposite states, so exactly one pair is
			// visible.
			metarRawView.setVisibility(View.VISIBLE);
			tafRawView.setVisibility(View.VISIBLE);
			metarDecodedView.setVisibility(View.GONE);
			tafDecodedView.setVisibility(View.GONE);
			isRaw = true;
		} else {
			// Decoded branch: the mirror image of the raw branch.
			setTextSelectorButtonState(decodedButton);
			if (PreferenceLoader.getInstance().isNightMode()) {
				decodedButton.setBackgroundResource(R.drawable.rectangular_button_selected_nightmode_background);
				rawButton.setBackgroundResource(R.drawable.tab_curved_left_button_unselected_nightmode_background);
				radarButton.setBackgroundResource(R.drawable.rectangular_button_unselected_nightmode_background);
				webCamButton.setBackgroundResource(R.drawable.rectangular_button_unselected_nightmode_background);
				notamsButton.setBackgroundResource(R.drawable.tab_curved_right_button_unselected_nightmode_background);

			} else {
				decodedButton.setBackgroundResource(R.drawable.rectangular_button_selected_background);
				rawButton.setBackgroundResource(R.drawable.tab_curved_left_button_unselected_background);
				radarButton.setBackgroundResource(R.drawable.rectangular_button_unselected_background);
				webCamButton.setBackgroundResource(R.drawable.rectangular_button_unselected_background);
				notamsButton.setBackgroundResource(R.drawable.tab_curved_right_button_unselected_background);
			}
			metarDecodedView.setVisibility(View.VISIBLE);
			tafDecodedView.setVisibility(View.VISIBLE);
			metarRawView.setVisibility(View.GONE);
			tafRawView.setVisibility(View.GONE);
			isRaw = false;

		}
	}

	/**
	 * Starts a nearby-station search, cancelling any earlier one. A cancelled AsyncTask never
	 * reaches onPostExecute, so only the newest search publishes results.
	 */
	private void onNearByStationsSearch() {
		if (searchTask != null)
			searchTask.cancel(true);
		searchTask = new NearByStationSearchTask();
		// The single empty string becomes query[0] and is kept in searchQuery.
		searchTask.execute(new String[]{""});
	}

	private Runnable showNearByStationSearchProgressBar = new Runnable() {
		@Override
		public void run() {
		}
	};

	private Runnable hideNearByStationSearchProgressBar = new Runnable() {

		@Override
		public void run() {
		}
	};

	/**
	 * Background search for stations near the selected one. It clears the old lists on the UI
	 * thread, searches on a worker thread, and publishes the result to the station and the field
	 * unless it was cancelled.
	 */
	private class NearByStationSearchTask extends AsyncTask<String, Station, Void> implements StationSearchListener {
		String searchQuery;
		/**
		 * A lock private to this task instance; only doInBackground synchronizes on it.
		 */
		private final Object mLock = new Object();
		/**
		 * Result list; it stays empty if the search throws.
		 */
		ArrayList<Station> nears = new ArrayList<Station>();

		@Override
		public void onPreExecute() {
			((Activity) myContext).runOnUiThread(showNearByStationSearchProgressBar);
			// Runs on the UI thread before the search; currentStation.nearbyStations must already
			// be non-null here.
			currentStation.nearbyStations.clear();
			nears.clear();
		}

		@Override
		public Void doInBackground(String... query) {
			try {
				synchronized (mLock) {
					searchQuery = query[0];
					if (CommonFunctions.selectedStation != null) {
						// Stamps the static selected station with this screen's group id before
						// searching within the radius from CommonFunctions.
						CommonFunctions.selectedStation.groupId = group.id;
						ArrayList<Station> stations = CommonFunctions.selectedStation.getAllNearByStations(null, CommonFunctions.selectedStation, CommonFunctions.getNearByStationRadius());
						nears = stations;
					}
				}
			} catch (Exception ex) {
				// Exceptions are only printed; onPostExecute then publishes the empty list.
				ex.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			// Results are applied only when the task was not cancelled; the station and the field
			// then share the same list instance.
			if (!isCancelled()) {
				((Activity) myContext).runOnUiThread(hideNearByStationSearchProgressBar);
				currentStation.nearbyStations = nears;
				nearbyStations = nears;
			}
		}

		@Override
		public void onCancelled() {
		}

		@Override
		public void onStationFound(Station station) {
			// Publishes each non-null station found, unless the task has been cancelled.
			if (station != null) {
				if (!isCancelled()) {
					publishProgress(station);
				}
			}
		}
	}

	// fills the raw METAR/TAF texts and the weather panels of the selected station
	private void onStationDetailsSearch() {
		((Activity) myContext).findViewById(R.id.station_details_progress_bar).setVisibility(View.GONE);
		// The raw METAR is shown only when present; with the previous-METAR preference on, the
		// previous report follows after a blank line.
		if (!selectedStationWeather.MetarRawString.equals("--")) {
				if (settings.getBoolean("show_previous_metar_preference", false)) {
					((TextView) ((Activity) myContext).findViewById(R.id.metar_info_panel).findViewById(R.id.metar_raw_content_text)).setText(selectedStationWeather.MetarRawString + "\n\n" + selectedStationWeather.metarRawStringPrevious);
				} else
					((TextView) ((Activity) myContext).findViewById(R.id.metar_info_panel).findViewById(R.id.metar_raw_content_text)).setText(selectedStationWeather.MetarRawString);
				try {
					MetarParser metarParser = new MetarParser();
					// The raw string is parsed again into the same Metar object
					// (selectedStationWeather) with the flag true; parse errors are only printed.
					metarParser.parseMetarString(selectedStationWeather, selectedStationWeather.MetarRawString, true);
				} catch (Exception exception) {
					exception.printStackTrace();
				}
		} else
			((TextView) ((Activity) myContext).findViewById(R.id.metar_info_panel).findViewById(R.id.metar_raw_content_text)).setText("");
		// Runs after the parse, so the decoded table and time labels are built from the freshly
		// parsed Metar.
		setWeatherInformations();
		// A TAF starting with "\n " is normalized to a single leading newline. Each run of seven
		// spaces then becomes a line break, so a TAF whose change groups are separated that way
		// shows one group per line.
		if (!currentStation.taf.rawString.equals("--")) {
			String rawText = currentStation.taf.rawString;
			if (rawText.startsWith("\n "))
				rawText = "\n" + rawText.trim();
			((TextView) ((Activity) myContext).findViewById(R.id.taf_info_panel).findViewById(R.id.taf_raw_content_text)).setText(rawText.replace("       ", "\n"));
		} else
			((TextView) ((Activity) myContext).findViewById(R.id.taf_info_panel).findViewById(R.id.taf_raw_content_text)).setText("");
		((Activity) myContext).findViewById(R.id.text_selector_layout).setVisibility(View.VISIBLE);

	}

	/**
	 * This will reset layout (if no station is selected)	  
	 */
	public void reset() {
		// Returns the screen to its "no station" state. Each view is null-checked, and the static
		// group and station are cleared, so a new instance will not reload them.
		if (noStationSelectedAlertView != null)
			noStationSelectedAlertView.setVisibility(View.VISIBLE);
		if (detailsMainView != null)
			detailsMainView.setVisibility(View.INVISIBLE);
		if (stationTextView != null)
			stationTextView.setText("--");
		if (stationNameTextView != null)
			stationNameTextView.setText("--");
		if (countryNameTextView != null)
			countryNameTextView.setText("--");

		// Time texts go back to "--:--" and the action buttons are hidden; any exception here is
		// swallowed and leaves the static values as they were.
		try {
			((TextView) ((Activity) myContext).findViewById(R.id.station_weather_info_panel).findViewById(R.id.local_time_text)).setText("--:--");
			((TextView) ((Activity) myContext).findViewById(R.id.station_weather_info_panel).findViewById(R.id.utc_time_text)).setText("--:--");
			((TextView) ((Activity) myContext).findViewById(R.id.station_weather_info_panel).findViewById(R.id.time_1)).setText("--:--");
			((TextView) ((Activity) myContext).findViewById(R.id.station_weather_info_panel).findViewById(R.id.time_2)).setText("--:--");
			((Activity) myContext).findViewById(R.id.station_details_action_button_group_panel).setVisibility(View.INVISIBLE);
			CommonFunctions.group = null;
			CommonFunctions.selectedStation = null;
		} catch (Exception exception) {
		}
	}

	/**
	 * Set buttons status - selected or not
	 */
	@SuppressWarnings("deprecation")
	public void setButtonTheme() {
		// Restyles only the raw and decoded buttons from the persisted raw state; radar, webcam
		// and NOTAM are always drawn unselected here, whatever tab is open.
		if (preferenceLoader.isNightMode()) {

			// Raw selected: the raw button gets the selected state and its left-curved selected
			// drawable.
			if (preferenceLoader.getPreviousRawState()) {
				setTextSelectorButtonState(rawButton);
				rawButton.setBackgroundResource(R.drawable.tab_curved_left_button_selected_nightmode_background);
				decodedButton.setBackgroundResource(R.drawable.rectangular_button_unselected_nightmode_background);
				radarButton.setBackgroundResource(R.drawable.rectangular_button_unselected_nightmode_background);
				webCamButton.setBackgroundResource(R.drawable.rectangular_button_unselected_nightmode_background);
				notamsButton.setBackgroundResource(R.drawable.tab_curved_right_button_unselected_nightmode_background);
			} else {
				setTextSelectorButtonState(decodedButton);
				rawButton.setBackgroundResource(R.drawable.tab_curved_left_button_unselected_nightmode_background);
				decodedButton.setBackgroundResource(R.drawable.rectangular_button_selected_nightmode_background);
				radarButton.setBackgroundResource(R.drawable.rectangular_button_unselected_nightmode_background);
				webCamButton.setBackgroundResource(R.drawable.rectangular_button_unselected_nightmode_background);
				notamsButton.setBackgroundResource(R.drawable.tab_curved_right_button_unselected_nightmode_background);
			}

		} else {
			if (preferenceLoader.getPreviousRawState()) {
				setTextSelectorButtonState(rawButton);
				rawButton.setBackgroundResource(R.drawable.tab_curved_left_button_selected_background);
				decodedButton.setBackgroundResource(R.drawable.rectangular_button_unselected_background);
				radarButton.setBackgroundResource(R.drawable.rectangular_button_unselected_background);
				webCamButton.setBackgroundResource(R.drawable.rectangular_button_unselected_background);
				notamsButton.setBackgroundResource(R.drawable.tab_curved_right_button_unselected_background);
			} else {
				setTextSelectorButtonState(decodedButton);
				rawButton.setBackgroundResource(R.drawable.tab_curved_left_button_unselected_background);
				decodedButton.setBackgroundResource(R.drawable.rectangular_button_selected_background);
				radarButton.setBackgroundResource(R.drawable.rectangular_button_unselected_background);
				webCamButton.setBackgroundResource(R.drawable.rectangular_button_unselected_background);
				notamsButton.setBackgroundResource(R.drawable.tab_curved_right_button_unselected_background);
			}
		}
	}

	/**
	 * this will set calculated values of pressure, density altitude, freezing level etc
	 */
	public void setCalculations() {
		// Fills the calculations panel (elevation, pressure altitude, density altitude, freezing
		// level) and the heat-index panel. Both panels are hidden when there is no station or no
		// real METAR text.
		View calculationsView = ((Activity) myContext).findViewById(R.id.calculations_panel);
		View heatIndexView = ((Activity) myContext).findViewById(R.id.heat_index_panel);
		if (currentStation != null) {
			Metar metar = (Metar) currentStation.currentMetar;

			// A usable METAR needs non-null, non-empty raw text other than "--".
			if (metar != null && metar.MetarRawString != null && metar.MetarRawString.length() > 0 && !metar.MetarRawString.equals("--")) {
				boolean showCalculations = PreferenceLoader.getInstance().showCalculations();
				
				if (showCalculations) {
					boolean showFeet = false;
					// Altitudes are shown in feet when the altitude unit is "feet" and in metres
					// for any other value.
					String unit = PreferenceLoader.getInstance().getAltitudeUnit();
					if (unit.equals("feet"))
						showFeet = true;
					int stationElevationInFeet = 0;
					if (calculationsView != null)
						calculationsView.setVisibility(View.VISIBLE);
					TextView altitudeTextView = (TextView) ((Activity) myContext).findViewById(R.id.station_elevation_calculation);
					int stationElevation = currentStation.Elevation;
					// Station elevation is stored in metres; the feet value is truncated by the
					// cast and feeds the pressure-altitude and freezing-level formulas.
					stationElevationInFeet = (int) DistanceConverter.meterToFeet(stationElevation);
					if (showFeet)
						altitudeTextView.setText(stationElevationInFeet + " ft");
					else
						altitudeTextView.setText(stationElevation + " m");

					Log.v("weather calculation", "pressure value = " + metar.Pressure + " checking ");
					boolean isPressurePresent = false;
					boolean isTemperaturePresent = false;
					boolean isDewpointPresent = false;
					
					// Each input counts as present only when its text is non-null, not blank, and
					// does not start with "--".
					if (metar.PressureString != null && !metar.PressureString.trim().equals("") && !metar.PressureString.trim().startsWith("--"))
						isPressurePresent = true;
					if (metar.Temperature != null && !metar.Temperature.trim().equals("") && !metar.Temperature.trim().startsWith("--"))
						isTemperaturePresent = true;
					if (metar.Dewpoint != null && !metar.Dewpoint.trim().equals("") && !metar.Dewpoint.trim().startsWith("--"))
						isDewpointPresent = true;
					altitudeTextView = (TextView) ((Activity) myContext).findViewById(R.id.pressure_altitude_calculation);
					if (isPressurePresent) {
						// Rounded half up with floor(x + 0.5), so 1234.5 ft becomes 1235. The
						// metre value is converted from that rounded figure and rounded the same
						// way.
						int pressureAltInFeet = (int) Math.floor(WeatherCalculator.getPressureAltitude(stationElevationInFeet, metar.Pressure) + 0.5);
						if (showFeet)
							altitudeTextView.setText(pressureAltInFeet + " ft");
						else
							altitudeTextView.setText((int) Math.floor(DistanceConverter.feetToMeter(pressureAltInFeet) + 0.5) + " m");
					} else
						altitudeTextView.setText("--");

					altitudeTextView = (TextView) ((Activity) myContext).findViewById(R.id.density_altitude_calculation);
					if (isPressurePresent && isTemperaturePresent && isDewpointPresent) {
						// Density altitude needs pressure, temperature and dew point; it is
						// rounded with Math.round, while the metre conversion is truncated by the
						// cast.
						int densityAltitudeInFeet = Math.round(WeatherCalculator.getDensityAltitude_ft(currentStation.Elevation, (float) metar.Pressure, metar.temperature, metar.dewTemperature));
						if (showFeet) {
							altitudeTextView.setText(densityAltitudeInFeet + " ft");
						} else {
							altitudeTextView.setText((int) DistanceConverter.feetToMeter(densityAltitudeInFeet) + " m");
						}
					} else {
						altitudeTextView.setText("--");
					}

					altitudeTextView = (TextView) ((Activity) myContext).findViewById(R.id.freezing_level_calculation);
					if (isTemperaturePresent) {
						// Freezing level needs only the temperature; the feet result and its metre
						// conversion are both truncated.
						int freezingLevelInFeet = (int) WeatherCalculator.getFreezingLevel(metar.temperature, stationElevationInFeet);
						if (showFeet) {
							altitudeTextView.setText(freezingLevelInFeet + " ft");
						} else {
							altitudeTextView.setText((int) DistanceConverter.feetToMeter(freezingLevelInFeet) + " m");
						}
					} else
						altitudeTextView.setText("--");
				} else {
					if (calculationsView != null)
						calculationsView.setVisibility(View.GONE);
				}
				// The heat index needs the heat-index preference and a temperature; it is computed
				// in Fahrenheit from the Celsius temperature and the Metar's rh value.
				if (PreferenceLoader.getInstance().showHeatIndex() && metar.Temperature != null && metar.Temperature.length() > 0 && !metar.Temperature.startsWith("--")) {
					heatIndexView.setVisibility(View.VISIBLE);
					TextView heatIndexTextView = (TextView) ((Activity) myContext).findViewById(R.id.heat_index_textview);
					int hi = Math.round(WeatherCalculator.getHeatIndex(TemperatureConverter.celciusToFahrenheit(metar.temperature), metar.rh));
					// The shade name chooses the background drawable; a shade matching none of the
					// four names keeps the previous background.
					String hiShade = WeatherCalculator.getHeatIndexShade(hi);
					if (PreferenceLoader.getInstance().getTemperatureUnit().equalsIgnoreCase("F")) {
						// -1 from getHeatIndex selects the "below threshold" text, shown without a
						// background in the theme's text colour.
						if (hi == -1) {
							heatIndexTextView.setText(R.string.heat_index_below_80_fahren);
							if (PreferenceLoader.getInstance().isNightMode())
								heatIndexTextView.setTextColor(Color.WHITE);
							else
								heatIndexTextView.setTextColor(Color.BLACK);
							heatIndexTextView.setBackgroundColor(Color.TRANSPARENT);
						} else {
							heatIndexTextView.setText(hi + " " + Html.fromHtml("&#176;F") + "  " + hiShade);
							if (hiShade.equalsIgnoreCase("Caution")) {
								heatIndexTextView.setBackgroundResource(R.drawable.heat_index_background_caution);
							} else if (hiShade.equalsIgnoreCase("extreme caution")) {
								heatIndexTextView.setBackgroundResource(R.drawable.heat_index_background_extreme_caution);
							} else if (hiShade.equalsIgnoreCase("danger")) {
								heatIndexTextView.setBackgroundResource(R.drawable.heat_index_background_danger);
							} else if (hiShade.equalsIgnoreCase("extreme danger")) {
								heatIndexTextView.setBackgroundResource(R.drawable.heat_index_background_extreme_danger);
							}
							heatIndexTextView.setTextColor(Color.BLACK);
						}
					} else {
						if (hi == -1) {
							heatIndexTextView.setText(R.string.heat_index_below_27_celsius);
							if (PreferenceLoader.getInstance().isNightMode())
								heatIndexTextView.setTextColor(Color.WHITE);
							else
								heatIndexTextView.setTextColor(Color.BLACK);
							heatIndexTextView.setBackgroundColor(Color.TRANSPARENT);
						} else {
							// In Celsius mode the Fahrenheit index is converted back and rounded
							// for display; the shade is still taken from the Fahrenheit value.
							heatIndexTextView.setText(Math.round(TemperatureConverter.fahrenheitToCelcius(hi)) + " " + Html.fromHtml("&#176;C") + " " + hiShade);
							if (hiShade.equalsIgnoreCase("Caution")) {
								heatIndexTextView.setBackgroundResource(R.drawable.heat_index_background_caution);
							} else if (hiShade.equalsIgnoreCase("extreme caution")) {
								heatIndexTextView.setBackgroundResource(R.drawable.heat_index_background_extreme_caution);
							} else if (hiShade.equalsIgnoreCase("danger")) {
								heatIndexTextView.setBackgroundResource(R.drawable.heat_index_background_danger);
							} else if (hiShade.equalsIgnoreCase("extreme danger")) {
								heatIndexTextView.setBackgroundResource(R.drawable.heat_index_background_extreme_danger);
							}
							heatIndexTextView.setTextColor(Color.BLACK);
						}
					}
				} else {
					heatIndexView.setVisibility(View.GONE);
				}
			} else {
				if (calculationsView != null)
					calculationsView.setVisibility(View.GONE);
				if (heatIndexView != null)
					heatIndexView.setVisibility(View.GONE);
			}
		} else {
			if (calculationsView != null)
				calculationsView.setVisibility(View.GONE);
			if (heatIndexView != null)
				heatIndexView.setVisibility(View.GONE);
		}
	}

	/**
	 * Toggles the font size of the station details screen between small and large
	 * and stores the new choice in the preferences
	 */
	public void setFontSize() {
		// Toggles between small (14 sp) and large (16 sp) text: a stored size of 0 switches to
		// large and anything else to small.
		boolean largeFontSize = false;
		int textSize = preferenceLoader.getTextSize();
		if (textSize == 0) {
			largeFontSize = true;
		}
		float tafFontSize = 14F;
		if (largeFontSize)
			tafFontSize = 16F;

		if (metarDecodedView != null) {
			TableLayout metartable = (TableLayout) metarDecodedView;
			int max = metartable.getChildCount();
			int i;
			// Both columns of each decoded METAR row are resized, and the toggle button's selected
			// state is set on each pass of the loop.
			for (i = 0; i < max; i++) {
				TextView metarLabel = (TextView) ((TableRow) metartable.getChildAt(i)).getChildAt(0);
				TextView metarValueLabel = (TextView) ((TableRow) metartable.getChildAt(i)).getChildAt(1);
				if (largeFontSize) {
					((Activity) myContext).findViewById(R.id.main_page_text_size_button).setSelected(true);
					metarLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					metarValueLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				} else {
					((Activity) myContext).findViewById(R.id.main_page_text_size_button).setSelected(false);
					metarLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					metarValueLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				}
			}
			// The labels and the new preference are written only when the METAR table has rows.
			// With an empty table the stored size stays the same, so the next call toggles the
			// same way again.
			if (max > 0) {
				if (largeFontSize) {
					((TextView) ((Activity) myContext).findViewById(R.id.metar_info_panel).findViewById(R.id.metar_time_label)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					((TextView) ((Activity) myContext).findViewById(R.id.metar_info_panel).findViewById(R.id.metar_raw_content_text)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					((TextView) ((Activity) myContext).findViewById(R.id.station_elevation_calculation_label)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					((TextView) ((Activity) myContext).findViewById(R.id.station_elevation_calculation)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					((TextView) ((Activity) myContext).findViewById(R.id.pressure_altitude_calculation_label)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					((TextView) ((Activity) myContext).findViewById(R.id.pressure_altitude_calculation)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					((TextView) ((Activity) myContext).findViewById(R.id.density_altitude_calculation_label)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					((TextView) ((Activity) myContext).findViewById(R.id.density_altitude_calculation)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					((TextView) ((Activity) myContext).findViewById(R.id.freezing_level_calculation_label)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					((TextView) ((Activity) myContext).findViewById(R.id.freezing_level_calculation)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					((TextView) ((Activity) myContext).findViewById(R.id.heat_index_label_station_details)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					((TextView) ((Activity) myContext).findViewById(R.id.heat_index_textview)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					// 1 is stored for large text; load() and setTheme read it back through
					// getTextSize.
					preferenceLoader.setTextSizePreference(1);
				} else {
					((TextView) ((Activity) myContext).findViewById(R.id.metar_info_panel).findViewById(R.id.metar_time_label)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					((TextView) ((Activity) myContext).findViewById(R.id.metar_info_panel).findViewById(R.id.metar_raw_content_text)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					((TextView) ((Activity) myContext).findViewById(R.id.station_elevation_calculation_label)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					((TextView) ((Activity) myContext).findViewById(R.id.station_elevation_calculation)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					((TextView) ((Activity) myContext).findViewById(R.id.pressure_altitude_calculation_label)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					((TextView) ((Activity) myContext).findViewById(R.id.pressure_altitude_calculation)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					((TextView) ((Activity) myContext).findViewById(R.id.density_altitude_calculation_label)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					((TextView) ((Activity) myContext).findViewById(R.id.density_altitude_calculation)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					((TextView) ((Activity) myContext).findViewById(R.id.freezing_level_calculation_label)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					((TextView) ((Activity) myContext).findViewById(R.id.freezing_level_calculation)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					((TextView) ((Activity) myContext).findViewById(R.id.heat_index_label_station_details)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					((TextView) ((Activity) myContext).findViewById(R.id.heat_index_textview)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					preferenceLoader.setTextSizePreference(0);
				}
			}
		}
		// Only column 0 of each TAF row is resized; the time and raw labels follow only when the
		// table has rows.
		if (tafDecodedView != null) {
			TableLayout taftable = (TableLayout) tafDecodedView;
			int max = taftable.getChildCount();
			int i;
			for (i = 0; i < max; i++) {
				TextView tafLabel = (TextView) ((TableRow) taftable.getChildAt(i)).getChildAt(0);
				if (largeFontSize)
					tafLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				else
					tafLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			}
			if (max > 0) {
				((TextView) ((Activity) myContext).findViewById(R.id.taf_info_panel).findViewById(R.id.taf_time_label)).setTextSize(TypedValue.COMPLEX_UNIT_SP, tafFontSize);
				((TextView) ((Activity) myContext).findViewById(R.id.taf_info_panel).findViewById(R.id.taf_raw_content_text)).setTextSize(TypedValue.COMPLEX_UNIT_SP, tafFontSize);
			}
		}
	}

	/**
	 * This  method shares the METAR String and station name & code via facebook
	 */
	public void shareByFacebook() {
		// Shows a custom dialog with the station name, code and METAR, and on Share posts them to
		// the user's feed through the Facebook SDK's Session and Graph request classes.
		AlertDialog.Builder builder = new AlertDialog.Builder(myContext);
		LayoutInflater layoutInflater = (LayoutInflater) ((Activity) myContext).getLayoutInflater();
		View contentView = layoutInflater.inflate(R.layout.facebook_dialog, null);
		View cancelButton = contentView.findViewById(R.id.facebook_dialog_cancel_button);
		View shareButton = contentView.findViewById(R.id.facebook_dialog_share_button);
		TextView titleTextView = (TextView) contentView.findViewById(R.id.facebook_dialog_title);
		TextView contentTextView = (TextView) contentView.findViewById(R.id.facebook_dialog_content);
		// The title repeats the same "Name (Code)" text that the post uses as its name.
		String content = currentStation.Name + " " + "(" + currentStation.Code + ")";
		titleTextView.setText(content);
		contentTextView.setText("METAR:" + selectedStationWeather.MetarRawString);
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (facebookDialog != null)
					facebookDialog.dismiss();
			}
		});
		shareButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					String description = "METAR:" + selectedStationWeather.MetarRawString;
					String name = currentStation.Name + " " + "(" + currentStation.Code + ")";
					// An active session posts right away; otherwise openActiveSession, with the
					// login UI allowed, and the post is made in its status callback.
					Session session = Session.getActiveSession();
					if (session != null) {
						session.getPermissions();
						// The post carries the station name, a caption, the METAR as its
						// description, a link and a picture.
						Bundle params = new Bundle();
						params.putString("name", name);
						params.putString("caption", "WWW.APPMAKER.EXAMPLE");
						params.putString("description", description);
						params.putString("link", "http://www.appmaker.example/aeroweather/");
						params.putString("picture", "http://www.appmaker.example/aeroweather/icon.png");
						// The callback reads the returned id and any error without acting on them;
						// exceptions inside it are swallowed.
						Request.Callback callback = new Request.Callback() {
							@Override
							public void onCompleted(Response response) {
								try {
									JSONObject graphResponse = response.getGraphObject().getInnerJSONObject();
									try {
										graphResponse.getString("id");
									} catch (JSONException e) {
										Log.i("", "JSON error " + e.getMessage());
									}
									response.getError();
								} catch (Exception ex) {
								}
							}
						};
						// A POST to the "me/feed" Graph path, run through the SDK's
						// RequestAsyncTask.
						Request request = new Request(session, "me/feed", params, HttpMethod.POST, callback);
						RequestAsyncTask task = new RequestAsyncTask(request);
						task.execute();
					} else {
						Session.openActiveSession((Activity) myContext, true, new Session.StatusCallback() {

							@Override
							public void call(final Session session, SessionState state, Exception exception) {
								// The status callback posts whenever it receives a non-null
								// session; exceptions while building the request are swallowed.
								if (session != null) {

									session.getPermissions();
									try {
										String description = "METAR:" + selectedStationWeather.MetarRawString;
										String name = currentStation.Name + " " + "(" + currentStation.Code + ")";
										Bundle params = new Bundle();
										params.putString("name", name);
										params.putString("caption", "WWW.APPMAKER.EXAMPLE");
										params.putString("description", description);
										params.putString("link", "http://www.appmaker.example/aeroweather/");
										params.putString("picture", "http://www.appmaker.example/aeroweather/icon.png");
										Request.Callback callback = new Request.Callback() {
											@Override
											public void onCompleted(Response response) {
												if (response != null) {
													try {
														JSONObject graphResponse = response.getGraphObject().getInnerJSONObject();
														try {
															graphResponse.getString("id");
														} catch (JSONException e) {
															Log.i("", "JSON error " + e.getMessage());
														}
														response.getError();
													} catch (Exception ex) {
													}
												}
											}

										};

										Request request = new Request(session, "me/feed", params, HttpMethod.POST, callback);
										RequestAsyncTask task = new RequestAsyncTask(request);
										task.execute();
									} catch (Exception ex) {
									}
								}
							}
						});
					}
				} catch (Exception ex) {
				}
				// The dialog closes as soon as the request has been started, without waiting for
				// the post to complete.
				if (facebookDialog != null)
					facebookDialog.dismiss();
			}
		});
		builder.setView(contentView);
		facebookDialog = builder.create();
		facebookDialog.show();
	}

	/**
	 * True when every element of subset is in superset; an empty subset gives true.
	 */
	private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
		for (String string : subset) {
			if (!superset.contains(string)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Created when the instance is built, so it runs on that thread's Looper; the radar thread in
	 * load() posts 2 for available and 0 otherwise.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Button radarButton = (Button) ((Activity) myContext).findViewById(R.id.text_selector_layout).findViewById(R.id.text_button_3);
			// 2 restores the normal selector colours and clears the selection; any other value
			// greys the text. The button stays clickable, and onClick checks isradarAvailable
			// itself.
			if (msg.what == 2) {
				radarButton.setTextColor(myContext.getResources().getColorStateList(R.color.text_selector_color));
				radarButton.setSelected(false);
			} else {
				radarButton.setTextColor(myContext.getResources().getColor(R.color.disabled_text_color));
			}
		}
	};
}
