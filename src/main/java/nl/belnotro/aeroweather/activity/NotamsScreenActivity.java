/*
 * Shows the NOTAMs of one station, passed in as the "stationcode" and "stationname" extras, in a
 * multiple-choice pull-to-refresh list. onCreate wires up the views and starts a NotamsLoader.
 * That background task streams items into notamsList through onProgressUpdate, replaces the list
 * with the response in onPostExecute, and then calls setFilteredNotamsList. setFilteredNotamsList
 * copies the items that match the stored format and traffic preferences into filteredNotamList and
 * installs a new adapter over it. The raw and report tabs and a pull gesture start a new load in
 * the mode held in value, while the filter drawer only refilters when it closes. Filter buttons
 * store preferences through PreferenceLoader and restyle their three-button group for day or night
 * mode, and share() emails the adapter's current items.
 */
package nl.belnotro.aeroweather.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.markupartist.android.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;

import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.adapters.NotamListAdapter;
import nl.belnotro.aeroweather.entity.FAANotamsResponse;
import nl.belnotro.aeroweather.entity.Notam;
import nl.belnotro.aeroweather.loaders.PreferenceLoader;
import nl.belnotro.aeroweather.utils.CommonFunctions;
import nl.belnotro.android.notams.loaders.FAANotamsLoader;
import nl.belnotro.android.notams.loaders.NotamItemListener;

public class NotamsScreenActivity extends Activity implements OnClickListener,
		PullToRefreshListView.OnRefreshListener {

	/**
	 * Full result of the latest load. onProgressUpdate appends to it during a normal load, and
	 * onPostExecute replaces the reference with the response's own list, so other holders of the
	 * old reference stop seeing updates.
	 */
	ArrayList<Notam> notamsList = new ArrayList<Notam>();
	/**
	 * Items of notamsList that pass the format and traffic filters. After the first
	 * setFilteredNotamsList call this same list instance backs the adapter, so clearing it also
	 * empties what the adapter shows.
	 */
	ArrayList<Notam> filteredNotamList = new ArrayList<Notam>();
	private ListView notamsListView;
	private Button notamRawButton;
	private Button notamReportButton;
	private View notamShareButton;
	private RelativeLayout drawer;
	private ImageView notamFilterButton;
	private TextView notamClearButton;
	private NotamListAdapter notamListAdapter;
	private FAANotamsLoader faaNotamsLoader;
	protected SparseBooleanArray checked;
	// UI references.
	private TextView notamsNotAvailable;
	/**
	 * Station identifier passed to FAANotamsLoader.getNotams and used in the share subject. It
	 * stays null if the "stationcode" extra is missing.
	 */
	String stationCode = "";
	private TextView notamsTitle;
	ProgressDialog progressDialog;
	private Intent emailIntent;
	private View periodAllButton;
	private View period24hrsButton;
	private View period48hrsButton;
	private View formatBothButton;
	private View formatICAOButton;
	private View formatUSButton;
	private View trafficBothButton;
	private View trafficIfrButton;
	private View trafficVfrButton;
	PreferenceLoader preferenceLoader;
	private static String LOG_TAG = "NotamsScreenActivity : ";
	/**
	 * Shared between the UI thread and the loader. onRefresh and the loader's
	 * onImitatePullToRefresh callback set it. While it is true, a load keeps the current items
	 * instead of clearing them and does not append streamed items.
	 */
	boolean isPullToRefresh = false;
	String stationName;
	ProgressBar progress = null;
	private View trafficSetttingsView;
	/**
	 * Mode of the last chosen tab: false for raw, true for report. Every NotamsLoader, including
	 * the one started by a pull-to-refresh, is created with it.
	 */
	boolean value = false;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or the window feature request is rejected.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.notams_screen);
		stationCode = getIntent().getStringExtra("stationcode");
		stationName = getIntent().getStringExtra("stationname");
		preferenceLoader = new PreferenceLoader(this);
		notamFilterButton = (ImageView) findViewById(R.id.notam_filter_button);
		notamsListView = (ListView) findViewById(R.id.notams_listview);
		notamRawButton = (Button) findViewById(R.id.notam_raw_button);
		notamReportButton = (Button) findViewById(R.id.notam_report_button);
		drawer = (RelativeLayout) findViewById(R.id.slidingDrawer1);
		// The filter drawer starts hidden and is shown or hidden only by toggleDrawer and its own
		// click listener.
		drawer.setVisibility(View.GONE);
		notamClearButton = (TextView) findViewById(R.id.notam_clear_button);
		notamClearButton.setText("Cleared(0)");
		// Multiple choice lets rows be ticked off. The "Cleared(n)" label counts the ticked rows.
		notamsListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		notamsListView.setDividerHeight(0);
		notamShareButton = findViewById(R.id.notam_share_button);
		notamRawButton.setOnClickListener(this);
		// Raw is the initially selected tab, matching the adapter's default of showing raw text
		// until the report tab sets showNotamReport.
		setTabButtonState(notamRawButton);
		notamReportButton.setOnClickListener(this);
		notamShareButton.setOnClickListener(this);
		((PullToRefreshListView) notamsListView).setOnRefreshListener(this);
		notamsNotAvailable = (TextView) findViewById(R.id.notam_not_available_textView);
		notamsTitle = (TextView) findViewById(R.id.notams_list_header_label);
		notamClearButton.setOnClickListener(this);
		notamFilterButton.setOnClickListener(this);
		trafficSetttingsView = findViewById(R.id.notams_settings_traffic_group);
		// This first adapter is backed directly by notamsList, so items added in onProgressUpdate
		// appear before any filtering has run.
		notamListAdapter = new NotamListAdapter(this,
				android.R.layout.simple_list_item_multiple_choice, notamsList);
		notamsListView.setAdapter(notamListAdapter);
		progress = (ProgressBar) findViewById(R.id.notams_list_loading_progress);
		// The list-header spinner stays hidden until a non-pull load starts in onPreExecute.
		CommonFunctions.setVisibility(progress, View.GONE);
		periodAllButton = findViewById(R.id.notam_period_button_all);
		period24hrsButton = findViewById(R.id.notam_period_button_24hrs);
		period48hrsButton = findViewById(R.id.notam_period_button_48hrs);
		formatBothButton = findViewById(R.id.notam_format_button_both);
		formatICAOButton = findViewById(R.id.notam_format_button_icao);
		formatUSButton = findViewById(R.id.notam_format_button_us);
		trafficBothButton = findViewById(R.id.notam_traffic_button_both);
		trafficIfrButton = findViewById(R.id.notam_traffic_button_ifr);
		trafficVfrButton = findViewById(R.id.notam_traffic_button_vfr);
		// Each of the nine filter buttons is looked up a second time here only to attach the
		// shared onClick handler.
		findViewById(R.id.notam_period_button_all).setOnClickListener(this);
		findViewById(R.id.notam_period_button_24hrs).setOnClickListener(this);
		findViewById(R.id.notam_period_button_48hrs).setOnClickListener(this);
		findViewById(R.id.notam_format_button_both).setOnClickListener(this);
		findViewById(R.id.notam_format_button_icao).setOnClickListener(this);
		findViewById(R.id.notam_format_button_us).setOnClickListener(this);
		findViewById(R.id.notam_traffic_button_both).setOnClickListener(this);
		findViewById(R.id.notam_traffic_button_ifr).setOnClickListener(this);
		findViewById(R.id.notam_traffic_button_vfr).setOnClickListener(this);
		// Here only its log line has an effect, because the result is not used.
		checkInternetConnection();
		// In night mode every group starts with its left button ("All"/"Both") selected.
		// setNotamPreferenceButtons, called at the end of onCreate, then moves the highlight if a
		// stored preference differs.
		if (PreferenceLoader.getInstance().isNightMode()) {
			((RelativeLayout) findViewById(R.id.notams_screen_header_panel))
					.setBackgroundResource(R.color.title_bg_color_night);
			((RelativeLayout) findViewById(R.id.notams_screen_bottom_panel))
					.setBackgroundResource(R.color.title_bg_color_night);
			findViewById(R.id.notam_screen_main_view).setBackgroundColor(
					0xFF323536);
			notamRawButton
					.setBackgroundResource(R.drawable.curved_left_button_selected_nightmode_background);
			notamReportButton
					.setBackgroundResource(R.drawable.curved_right_button_unselected_nightmode_background);
			periodAllButton
					.setBackgroundResource(R.drawable.curved_left_button_selected_nightmode_background);
			period24hrsButton
					.setBackgroundResource(R.drawable.rectangular_button_unselected_nightmode_background);
			period48hrsButton
					.setBackgroundResource(R.drawable.curved_right_button_unselected_nightmode_background);
			formatBothButton
					.setBackgroundResource(R.drawable.curved_left_button_selected_nightmode_background);
			formatICAOButton
					.setBackgroundResource(R.drawable.rectangular_button_unselected_nightmode_background);
			formatUSButton
					.setBackgroundResource(R.drawable.curved_right_button_unselected_nightmode_background);
			trafficBothButton
					.setBackgroundResource(R.drawable.curved_left_button_selected_nightmode_background);
			trafficIfrButton
					.setBackgroundResource(R.drawable.rectangular_button_unselected_nightmode_background);
			trafficVfrButton
					.setBackgroundResource(R.drawable.curved_right_button_unselected_nightmode_background);
		}
		// The first load runs in raw mode because value is still false here.
		new NotamsLoader(value).execute();
		// Tapping the opened drawer panel applies the filters and closes it, the same way the
		// filter button does through toggleDrawer.
		drawer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setFilteredNotamsList();
				drawer.setVisibility(View.GONE);
			}
		});
		// Must run after the night-mode block above, because it only overrides the groups whose
		// stored preference is not the default.
		setNotamPreferenceButtons();

	}

	/**
	 * Filter changes are only saved while the drawer is open. The list is rebuilt from them when
	 * the drawer closes, not when it opens.
	 */
	private void toggleDrawer() {
		if (drawer.getVisibility() == View.VISIBLE) {
			setFilteredNotamsList();
			drawer.setVisibility(View.GONE);
		} else {
			drawer.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Rewrites the header of the clear button. setFilteredNotamsList calls it with the count of
	 * ticked items that survived filtering.
	 */
	public void updateCleared(int clearCount) {
		notamClearButton.setText("Cleared(" + clearCount + ")");
	}

	/**
	 * Returns true only when an active network exists and reports itself both available and
	 * connected. With no active network, getActiveNetworkInfo returns null and the result is
	 * false.
	 */
	private boolean checkInternetConnection() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		boolean isInternetPresent = false;
		if (cm.getActiveNetworkInfo() != null
				&& cm.getActiveNetworkInfo().isAvailable()
				&& cm.getActiveNetworkInfo().isConnected()) {
			isInternetPresent = true;
		} else {
			Log.v(LOG_TAG, "Internet Connection Not Present");
		}

		return isInternetPresent;
	}

	@Override
	public void onClick(View v) {

		// Tab clicks reload data, the share and clear buttons act on the current list, the filter
		// button toggles the drawer, and the nine filter buttons only restyle and store a
		// preference.
		switch (v.getId()) {

		// Selecting raw while already in raw mode changes only the selected state and value. A
		// reload happens only when switching from report mode.
		case R.id.notam_raw_button:

			setTabButtonState(v);
			// Stored so that a later pull-to-refresh, which builds its loader from value, stays in
			// raw mode.
			value = false;
			// The adapter flag is switched before the reload, so rows are drawn as raw text as
			// soon as items arrive.
			if (notamListAdapter.showNotamReport) {
				notamListAdapter.showNotamReport = false;
				new NotamsLoader(value).execute();
				notamListAdapter.notifyDataSetChanged();
				if (PreferenceLoader.getInstance().isNightMode()) {
					notamRawButton
							.setBackgroundResource(R.drawable.curved_left_button_selected_nightmode_background);
					notamReportButton
							.setBackgroundResource(R.drawable.curved_right_button_unselected_nightmode_background);
				} else {
					notamRawButton
							.setBackgroundResource(R.drawable.curved_left_button_selected_background);
					notamReportButton
							.setBackgroundResource(R.drawable.curved_right_button_unselected_background);
				}
			}

			break;
		// The mirror of the raw case: a reload in report mode happens only when switching from raw
		// mode.
		case R.id.notam_report_button:

			setTabButtonState(v);
			value = true;
			if (!notamListAdapter.showNotamReport) {
				notamListAdapter.showNotamReport = true;
				new NotamsLoader(value).execute();
				notamListAdapter.notifyDataSetChanged();
				if (PreferenceLoader.getInstance().isNightMode()) {
					notamRawButton
							.setBackgroundResource(R.drawable.curved_left_button_unselected_nightmode_background);
					notamReportButton
							.setBackgroundResource(R.drawable.curved_right_button_selected_nightmode_background);
				} else {
					notamRawButton
							.setBackgroundResource(R.drawable.curved_left_button_unselected_background);
					notamReportButton
							.setBackgroundResource(R.drawable.curved_right_button_selected_background);
				}
			}

			break;
		case R.id.notam_share_button:

			share();
			break;
		// Unticks every row both in the ListView's choice state and in each Notam's ischecked
		// flag, and resets the adapter's cleared counter and the label to zero.
		case R.id.notam_clear_button:
			notamsListView.clearChoices();
			// Walks the full notamsList, not just the filtered items, so rows hidden by the
			// filters are unticked too.
			for (int i = 0; notamsList != null && i < notamsList.size(); i++) {
				Notam notam = notamsList.get(i);
				notam.ischecked = false;
				notamListAdapter.clearClearedCount();
			}
			notamClearButton.setText("Cleared(0)");
			notamListAdapter.notifyDataSetChanged();
			break;
		// Opening the drawer changes nothing. Closing it through this button refilters the list
		// with the preferences chosen while it was open.
		case R.id.notam_filter_button:
			toggleDrawer();
			break;
		// Period Filter
		case R.id.notam_period_button_all:
			if (preferenceLoader.isNightMode()) {
				periodAllButton
						.setBackgroundResource(R.drawable.curved_left_button_selected_nightmode_background);
				period24hrsButton
						.setBackgroundResource(R.drawable.rectangular_button_unselected_nightmode_background);
				period48hrsButton
						.setBackgroundResource(R.drawable.curved_right_button_unselected_nightmode_background);
			} else {
				periodAllButton
						.setBackgroundResource(R.drawable.curved_left_button_selected_background);
				period24hrsButton
						.setBackgroundResource(R.drawable.rectangular_button_unselected_background);
				period48hrsButton
						.setBackgroundResource(R.drawable.curved_right_button_unselected_background);
			}
			// Index 0 of the period array belongs to "All", 1 to 24 hours and 2 to 48 hours.
			// setFilteredNotamsList filters only on format and traffic.
			preferenceLoader
					.setPreference(
							"notams_period_preference",
							getResources().getStringArray(
									R.array.notams_period_preference_items)[0]);

			break;
		case R.id.notam_period_button_24hrs:
			if (preferenceLoader.isNightMode()) {
				periodAllButton
						.setBackgroundResource(R.drawable.curved_left_button_unselected_nightmode_background);
				period24hrsButton
						.setBackgroundResource(R.drawable.rectangular_button_selected_nightmode_background);
				period48hrsButton
						.setBackgroundResource(R.drawable.curved_right_button_unselected_nightmode_background);
			} else {
				periodAllButton
						.setBackgroundResource(R.drawable.curved_left_button_unselected_background);
				period24hrsButton
						.setBackgroundResource(R.drawable.rectangular_button_selected_background);
				period48hrsButton
						.setBackgroundResource(R.drawable.curved_right_button_unselected_background);
			}
			preferenceLoader
					.setPreference(
							"notams_period_preference",
							getResources().getStringArray(
									R.array.notams_period_preference_items)[1]);
			break;
		case R.id.notam_period_button_48hrs:
			if (preferenceLoader.isNightMode()) {
				periodAllButton
						.setBackgroundResource(R.drawable.curved_left_button_unselected_nightmode_background);
				period24hrsButton
						.setBackgroundResource(R.drawable.rectangular_button_unselected_nightmode_background);
				period48hrsButton
						.setBackgroundResource(R.drawable.curved_right_button_selected_nightmode_background);
			} else {
				periodAllButton
						.setBackgroundResource(R.drawable.curved_left_button_unselected_background);
				period24hrsButton
						.setBackgroundResource(R.drawable.rectangular_button_unselected_background);
				period48hrsButton
						.setBackgroundResource(R.drawable.curved_right_button_selected_background);
			}
			preferenceLoader
					.setPreference(
							"notams_period_preference",
							getResources().getStringArray(
									R.array.notams_period_preference_items)[2]);
			break;
		// Format Filter
		case R.id.notam_format_button_both:
			if (preferenceLoader.isNightMode()) {
				formatBothButton
						.setBackgroundResource(R.drawable.curved_left_button_selected_nightmode_background);
				formatICAOButton
						.setBackgroundResource(R.drawable.rectangular_button_unselected_nightmode_background);
				formatUSButton
						.setBackgroundResource(R.drawable.curved_right_button_unselected_nightmode_background);
			} else {
				formatBothButton
						.setBackgroundResource(R.drawable.curved_left_button_selected_background);
				formatICAOButton
						.setBackgroundResource(R.drawable.rectangular_button_unselected_background);
				formatUSButton
						.setBackgroundResource(R.drawable.curved_right_button_unselected_background);
			}

			// The format buttons store index 0, 1 or 2 of the format array for Both, ICAO and US.
			// setFilteredNotamsList compares the stored text against "Both" and against each
			// Notam's type.
			preferenceLoader
					.setPreference(
							"notams_format_preference",
							getResources().getStringArray(
									R.array.notams_format_preference_items)[0]);
			// The traffic group is shown for "Both" and ICAO, because the traffic filter applies
			// to non-US items.
			trafficSetttingsView.setVisibility(View.VISIBLE);
			break;
		case R.id.notam_format_button_icao:
			if (preferenceLoader.isNightMode()) {
				formatBothButton
						.setBackgroundResource(R.drawable.curved_left_button_unselected_nightmode_background);
				formatICAOButton
						.setBackgroundResource(R.drawable.rectangular_button_selected_nightmode_background);
				formatUSButton
						.setBackgroundResource(R.drawable.curved_right_button_unselected_nightmode_background);
			} else {
				formatBothButton
						.setBackgroundResource(R.drawable.curved_left_button_unselected_background);
				formatICAOButton
						.setBackgroundResource(R.drawable.rectangular_button_selected_background);
				formatUSButton
						.setBackgroundResource(R.drawable.curved_right_button_unselected_background);
			}

			preferenceLoader
					.setPreference(
							"notams_format_preference",
							getResources().getStringArray(
									R.array.notams_format_preference_items)[1]);
			trafficSetttingsView.setVisibility(View.VISIBLE);
			break;
		case R.id.notam_format_button_us:
			if (preferenceLoader.isNightMode()) {
				formatBothButton
						.setBackgroundResource(R.drawable.curved_left_button_unselected_nightmode_background);
				formatICAOButton
						.setBackgroundResource(R.drawable.rectangular_button_unselected_nightmode_background);
				formatUSButton
						.setBackgroundResource(R.drawable.curved_right_button_selected_nightmode_background);
			} else {
				formatBothButton
						.setBackgroundResource(R.drawable.curved_left_button_unselected_background);
				formatICAOButton
						.setBackgroundResource(R.drawable.rectangular_button_unselected_background);
				formatUSButton
						.setBackgroundResource(R.drawable.curved_right_button_selected_background);
			}

			preferenceLoader
					.setPreference(
							"notams_format_preference",
							getResources().getStringArray(
									R.array.notams_format_preference_items)[2]);
			// For US format the traffic group is hidden with INVISIBLE, which keeps its space in
			// the layout. setFilteredNotamsList never applies traffic rules to type "US" items.
			trafficSetttingsView.setVisibility(View.INVISIBLE);
			break;
		// Traffic Filter
		case R.id.notam_traffic_button_both:
			if (preferenceLoader.isNightMode()) {
				trafficBothButton
						.setBackgroundResource(R.drawable.curved_left_button_selected_nightmode_background);
				trafficIfrButton
						.setBackgroundResource(R.drawable.rectangular_button_unselected_nightmode_background);
				trafficVfrButton
						.setBackgroundResource(R.drawable.curved_right_button_unselected_nightmode_background);
			} else {
				trafficBothButton
						.setBackgroundResource(R.drawable.curved_left_button_selected_background);
				trafficIfrButton
						.setBackgroundResource(R.drawable.rectangular_button_unselected_background);
				trafficVfrButton
						.setBackgroundResource(R.drawable.curved_right_button_unselected_background);
			}

			// The traffic buttons store index 0, 1 or 2 of the traffic array. The filter checks
			// for "Both" and "IFR" and treats any other value as VFR.
			preferenceLoader
					.setPreference(
							"notams_traffic_preference",
							getResources().getStringArray(
									R.array.notams_traffic_preference_items)[0]);
			break;
		case R.id.notam_traffic_button_ifr:
			if (preferenceLoader.isNightMode()) {
				trafficBothButton
						.setBackgroundResource(R.drawable.curved_left_button_unselected_nightmode_background);
				trafficIfrButton
						.setBackgroundResource(R.drawable.rectangular_button_selected_nightmode_background);
				trafficVfrButton
						.setBackgroundResource(R.drawable.curved_right_button_unselected_nightmode_background);
			} else {
				trafficBothButton
						.setBackgroundResource(R.drawable.curved_left_button_unselected_background);
				trafficIfrButton
						.setBackgroundResource(R.drawable.rectangular_button_selected_background);
				trafficVfrButton
						.setBackgroundResource(R.drawable.curved_right_button_unselected_background);
			}

			preferenceLoader
					.setPreference(
							"notams_traffic_preference",
							getResources().getStringArray(
									R.array.notams_traffic_preference_items)[1]);
			break;
		case R.id.notam_traffic_button_vfr:
			if (preferenceLoader.isNightMode()) {
				trafficBothButton
						.setBackgroundResource(R.drawable.curved_left_button_unselected_nightmode_background);
				trafficIfrButton
						.setBackgroundResource(R.drawable.rectangular_button_unselected_nightmode_background);
				trafficVfrButton
						.setBackgroundResource(R.drawable.curved_right_button_selected_nightmode_background);
			} else {
				trafficBothButton
						.setBackgroundResource(R.drawable.curved_left_button_unselected_background);
				trafficIfrButton
						.setBackgroundResource(R.drawable.rectangular_button_unselected_background);
				trafficVfrButton
						.setBackgroundResource(R.drawable.curved_right_button_selected_background);
			}
			preferenceLoader
					.setPreference(
							"notams_traffic_preference",
							getResources().getStringArray(
									R.array.notams_traffic_preference_items)[2]);
			break;

		default:
			break;
		}

	}

	/**
	 * Keeps the tab pair's selected state mutually exclusive. Other ids only get selected
	 * themselves.
	 */
	private void setTabButtonState(View v) {
		v.setSelected(true);
		switch (v.getId()) {
		case R.id.notam_raw_button:
			findViewById(R.id.notam_report_button).setSelected(false);
			break;
		case R.id.notam_report_button:
			findViewById(R.id.notam_raw_button).setSelected(false);
			break;
		default:
			break;
		}
	}

	/**
	 * Restores the highlighted button in each group from stored preferences. Default values
	 * ("All", "Both") leave the group as onCreate set it. Any period value other than "All" or
	 * "24hrs" highlights 48 hours.
	 */
	private void setNotamPreferenceButtons() {
		boolean nightMode = preferenceLoader.isNightMode();
		String periodPreference = preferenceLoader.getNotamsPeriodPreference();
		String formatPreference = preferenceLoader.getNotamsFormatPreference();
		String trafficPreference = preferenceLoader
				.getNotamsTrafficPreference();
		// A null preference would throw here, so this relies on PreferenceLoader returning a value
		// for each key.
		if (!periodPreference.equals("All")) {
			if (periodPreference.equals("24hrs")) {
				if (!nightMode) {
					periodAllButton
							.setBackgroundResource(R.drawable.curved_left_button_unselected_background);
					period24hrsButton
							.setBackgroundResource(R.drawable.rectangular_button_selected_background);
					period48hrsButton
							.setBackgroundResource(R.drawable.curved_right_button_unselected_background);
				} else {
					periodAllButton
							.setBackgroundResource(R.drawable.curved_left_button_unselected_nightmode_background);
					period24hrsButton
							.setBackgroundResource(R.drawable.rectangular_button_selected_nightmode_background);
					period48hrsButton
							.setBackgroundResource(R.drawable.curved_right_button_unselected_nightmode_background);
				}

			} else {
				if (!nightMode) {
					periodAllButton
							.setBackgroundResource(R.drawable.curved_left_button_unselected_background);
					period24hrsButton
							.setBackgroundResource(R.drawable.rectangular_button_unselected_background);
					period48hrsButton
							.setBackgroundResource(R.drawable.curved_right_button_selected_background);
				} else {
					periodAllButton
							.setBackgroundResource(R.drawable.curved_left_button_unselected_nightmode_background);
					period24hrsButton
							.setBackgroundResource(R.drawable.rectangular_button_unselected_nightmode_background);
					period48hrsButton
							.setBackgroundResource(R.drawable.curved_right_button_selected_nightmode_background);
				}
			}
		}
		// Any format other than "Both" or "ICAO" is treated as US, and only that branch hides the
		// traffic group.
		if (!formatPreference.equals("Both")) {
			if (formatPreference.equals("ICAO")) {
				if (!nightMode) {
					formatBothButton
							.setBackgroundResource(R.drawable.curved_left_button_unselected_background);
					formatICAOButton
							.setBackgroundResource(R.drawable.rectangular_button_selected_background);
					formatUSButton
							.setBackgroundResource(R.drawable.curved_right_button_unselected_background);
				} else {
					formatBothButton
							.setBackgroundResource(R.drawable.curved_left_button_unselected_nightmode_background);
					formatICAOButton
							.setBackgroundResource(R.drawable.rectangular_button_selected_nightmode_background);
					formatUSButton
							.setBackgroundResource(R.drawable.curved_right_button_unselected_nightmode_background);
				}

			} else {
				if (!nightMode) {
					formatBothButton
							.setBackgroundResource(R.drawable.curved_left_button_unselected_background);
					formatICAOButton
							.setBackgroundResource(R.drawable.rectangular_button_unselected_background);
					formatUSButton
							.setBackgroundResource(R.drawable.curved_right_button_selected_background);
				} else {
					formatBothButton
							.setBackgroundResource(R.drawable.curved_left_button_unselected_nightmode_background);
					formatICAOButton
							.setBackgroundResource(R.drawable.rectangular_button_unselected_nightmode_background);
					formatUSButton
							.setBackgroundResource(R.drawable.curved_right_button_selected_nightmode_background);
				}
				// This matches the US format button's click handling, so the traffic group stays
				// hidden after a restart with a US preference.
				trafficSetttingsView.setVisibility(View.INVISIBLE);
			}
		}

		// Any traffic value other than "Both" or "IFR" highlights the VFR button.
		if (!trafficPreference.equals("Both")) {
			if (trafficPreference.equals("IFR")) {
				if (!nightMode) {
					trafficBothButton
							.setBackgroundResource(R.drawable.curved_left_button_unselected_background);
					trafficIfrButton
							.setBackgroundResource(R.drawable.rectangular_button_selected_background);
					trafficVfrButton
							.setBackgroundResource(R.drawable.curved_right_button_unselected_background);
				} else {
					trafficBothButton
							.setBackgroundResource(R.drawable.curved_left_button_unselected_nightmode_background);
					trafficIfrButton
							.setBackgroundResource(R.drawable.rectangular_button_selected_nightmode_background);
					trafficVfrButton
							.setBackgroundResource(R.drawable.curved_right_button_unselected_nightmode_background);
				}

			} else {
				if (!nightMode) {
					trafficBothButton
							.setBackgroundResource(R.drawable.curved_left_button_unselected_background);
					trafficIfrButton
							.setBackgroundResource(R.drawable.rectangular_button_unselected_background);
					trafficVfrButton
							.setBackgroundResource(R.drawable.curved_right_button_selected_background);
				} else {
					trafficBothButton
							.setBackgroundResource(R.drawable.curved_left_button_unselected_nightmode_background);
					trafficIfrButton
							.setBackgroundResource(R.drawable.rectangular_button_unselected_nightmode_background);
					trafficVfrButton
							.setBackgroundResource(R.drawable.curved_right_button_selected_nightmode_background);
				}

			}
		}
	}

	/**
	 * Implements Share Button click listener.
	 */
	private void share() {

		// Shares whatever the adapter currently holds, which after filtering is filteredNotamList
		// rather than every loaded item.
		if (notamListAdapter != null) {

			Notam notam = new Notam();
			String NOTAM = "";
			// Each item contributes its text between newlines, and report mode prefixes the NOTAM
			// id. Example: two raw items with text A and B give "\nA\n\nB\n".
			for (int i = 0; i < notamListAdapter.getCount(); i++) {
				notam = notamListAdapter.getItem(i);
				if (notamListAdapter.showNotamReport) {
					NOTAM += "\n" + notam.notamId + "\n" + notam.text + "\n";

				} else {
					NOTAM += "\n" + notam.text + "\n";
				}

			}

			try {
				emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				// An empty recipient array leaves the address for the user to fill in within the
				// chosen app.
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
						new String[] {});
				// With code "ABCD" and name "Field" the subject is "NOTAM ABCD:Field". With a null
				// name it ends at the colon.
				String subject = "NOTAM " + stationCode + ":";
				if (stationName != null) {
					subject += stationName;
				}
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
						subject);
				// The timestamp and the disclaimer are added after the item loop, so they always
				// close the body once, even when the list is empty.
				String printedDate = "\n\nPrinted at:"
						+ new Date().toLocaleString();
				NOTAM += printedDate;
				String advisoryText = "\nThis data is provided as is. Do not rely on this data for flight planning.";
				NOTAM += advisoryText;
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, NOTAM);
				emailIntent.setType("text/html");
				// When offline, the email is only started once the user chooses Continue. Close
				// drops it without sending.
				if (!checkInternetConnection()) {
					AlertDialog.Builder offlineDialogBuilder = new AlertDialog.Builder(
							NotamsScreenActivity.this);
					offlineDialogBuilder.setPositiveButton("Continue",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// startActivity throws when no activity handles ACTION_SEND.
									// The error is logged and shown as an alert instead of
									// crashing.
									try {
										startActivity(emailIntent);
									} catch (Exception e) {
										Log.e(LOG_TAG,
												"Email Share : No Activity found "
														+ e.getMessage());
										CommonFunctions
												.showAlert(
														NotamsScreenActivity.this,
														"Sorry !! There is no email client installed !");
									}

								}
							});
					offlineDialogBuilder.setNegativeButton("Close",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();

								}
							});
					offlineDialogBuilder
							.setMessage("Internet Connection Not Present,\nDo you want to continue?");
					offlineDialogBuilder.show();
				} else {
					// Online path: same launch and same missing-client handling as the dialog's
					// Continue button.
					try {
						startActivity(emailIntent);
					} catch (Exception e) {
						Log.e(LOG_TAG,
								"Email Share : No Activity found "
										+ e.getMessage());
						CommonFunctions
								.showAlert(
										NotamsScreenActivity.this,
										"Sorry !! There is no email client installed !");
					}

				}

				Intent shareIntent = new Intent();
				shareIntent.setAction(Intent.ACTION_SEND);
			} catch (Exception e) {
				e.printStackTrace();

				new AlertDialog.Builder(NotamsScreenActivity.this)
						.setMessage("");

			}
		}

	}

	/**
	 * Rebuilds the visible list from notamsList and the stored format and traffic preferences. It
	 * creates a new adapter that keeps the raw/report mode, recounts cleared items, and toggles
	 * the empty-state text and buttons. It runs after every load and whenever the drawer closes.
	 */
	private void setFilteredNotamsList() {
		// Clearing first means repeated calls never duplicate items. It also empties the current
		// adapter's data, because that adapter is backed by this list.
		filteredNotamList.clear();
		String formatPreference = preferenceLoader.getNotamsFormatPreference();
		String trafficPreference = preferenceLoader
				.getNotamsTrafficPreference();
		int clearedCount = 0;
		if (notamsList != null) {
			for (Notam notam : notamsList) {
				boolean isExcluded = false;
				// Format filter: unless "Both", an item is kept only if its type equals the
				// preference exactly, for example "ICAO" keeps only type "ICAO".
				if (!formatPreference.equals("Both")) {
					if (!notam.type.equals(formatPreference)) {

						isExcluded = true;
					}
				}

				// Traffic filter, skipped for type "US" items. For IFR an item's traffic text must
				// contain "I", otherwise it must contain "V". Example: format Both with VFR keeps
				// a US item of any traffic, keeps an ICAO item with "IV", and drops an ICAO item
				// with "I".
				if (!trafficPreference.equals("Both")) {
					if (!notam.type.equals("US")) {
						if (trafficPreference.equals("IFR")) {
							if (!notam.traffic.contains("I")) {
								isExcluded = true;

							}
						} else {
							if (!notam.traffic.contains("V")) {
								isExcluded = true;

							}

						}
					}
				}

				// Only items that pass both filters count toward the cleared total, so ticked
				// items that are filtered out do not show in "Cleared(n)".
				if (!isExcluded) {

					filteredNotamList.add(notam);
					if (notam.ischecked) {

						clearedCount++;

					}

				}

			}
		}
		// The report flag has to be read from the old adapter before it is replaced, or the new
		// adapter would revert to raw display.
		boolean isNotamReport = false;
		try {
			isNotamReport = notamListAdapter.showNotamReport;
		} catch (Exception e) {
			isNotamReport = false;
		}
		// A new adapter is installed instead of swapping data into the old one, so the old adapter
		// stops showing changes to notamsList.
		notamListAdapter = new NotamListAdapter(this,
				android.R.layout.simple_list_item_multiple_choice,
				filteredNotamList);
		if (isNotamReport) {
			notamListAdapter.showNotamReport = true;
		}
		notamsListView.setAdapter(notamListAdapter);
		// Header reads shown of total, for example "3 of 10" when three of ten loaded items pass
		// the filters.
		notamsTitle.setText(filteredNotamList.size() + " of "
				+ notamsList.size());
		// The adapter's counter and the label both start from the recount, so later ticks continue
		// from the right number.
		notamListAdapter.setClearedCount(clearedCount);
		updateCleared(clearedCount);

		if (notamsList != null) {

			// With no items at all, the tabs, filter, clear and share controls are hidden and the
			// "not available" text is shown, coloured for the current mode.
			if (notamsList.size() == 0) {
				notamsNotAvailable.setVisibility(View.VISIBLE);
				if (preferenceLoader.isNightMode()) {
					notamsNotAvailable.setTextColor(Color.WHITE);
				} else {
					notamsNotAvailable.setTextColor(Color.BLACK);
				}
				((View) notamRawButton.getParent()).setVisibility(View.INVISIBLE);
				notamFilterButton.setVisibility(View.INVISIBLE);
				notamClearButton.setVisibility(View.INVISIBLE);
				notamShareButton.setVisibility(View.INVISIBLE);
			} else {
				notamsNotAvailable.setVisibility(View.GONE);
				((View) notamRawButton.getParent()).setVisibility(View.VISIBLE);
				notamFilterButton.setVisibility(View.VISIBLE);
				// When items exist but none pass the filters, the filter button stays visible so
				// the filters can be loosened, while share and clear are hidden.
				if (filteredNotamList.size() == 0) {
					notamShareButton.setVisibility(View.INVISIBLE);
					notamClearButton.setVisibility(View.INVISIBLE);
				} else {
					notamShareButton.setVisibility(View.VISIBLE);
					notamClearButton.setVisibility(View.VISIBLE);
				}

			}
		}
	}

	/** Sums the measured heights of all items of the list view. */
	public int getItemHightofListView(ListView listView, int widthMeasureSpec) {
		// Throws if the list has no adapter. An empty adapter gives a total of 0.
		ListAdapter listAdapter = listView.getAdapter();
		int itemCount = listAdapter.getCount();

		int totalHeight = 0;
		for (int i = 0; i < itemCount; i++) {

			// Passing null as the convert view makes the adapter create a fresh row for each
			// position, so every item is measured and none is a recycled view.
			View listItem = listAdapter.getView(i, null, listView);
			// Both dimensions are UNSPECIFIED, so each row reports its natural height without any
			// width constraint.
			listItem.measure(
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			totalHeight += listItem.getMeasuredHeight();
		}
		return totalHeight;
	}

	/**
	 * Fetches NOTAMs for stationCode off the UI thread. Items found by the loader arrive through
	 * onNotamsItemFound and publishProgress, and are applied on the UI thread in onProgressUpdate.
	 * onPostExecute then installs the full response and refilters.
	 */
	private class NotamsLoader extends AsyncTask<Void, Notam, Void> implements
			NotamItemListener {

		/**
		 * Set in doInBackground and read in onPostExecute. A null value means the fetch produced
		 * no response.
		 */
		FAANotamsResponse faaNotamsResponse = null;
		/**
		 * Report mode passed to FAANotamsLoader.getNotams, fixed when the task is created.
		 */
		boolean report;

		public NotamsLoader(boolean report) {
			this.report = report;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The list is emptied before fetching, so a normal load rebuilds it from scratch
			// through onProgressUpdate. A pull-to-refresh keeps the current items on screen until
			// onPostExecute swaps in the response list.
			if (!isPullToRefresh) {
				notamsList.clear();
				notamListAdapter.notifyDataSetChanged();
			}
			// A blocking "Loading..." dialog is shown for every load, including pull-to-refresh.
			// It is dismissed only in onPostExecute.
			progressDialog = ProgressDialog.show(NotamsScreenActivity.this, "",
					"Loading...");
			// The header spinner replaces the title only for normal loads. A pull shows its own
			// refresh indicator.
			if ((progress != null) && !isPullToRefresh) {
				progress.setVisibility(View.VISIBLE);
				CommonFunctions.setVisibility(progress, View.VISIBLE);
				CommonFunctions.setVisibility(notamsTitle, View.INVISIBLE);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// A new FAANotamsLoader is created on each run, so nothing carries over from a
			// previous fetch here.
			FAANotamsLoader loader = new FAANotamsLoader();

			// Passes this task as the NotamItemListener, so the loader can stream items and change
			// isPullToRefresh while it runs.
			faaNotamsResponse = loader.getNotams(stationCode, this,
					isPullToRefresh, report);
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			super.onPostExecute(v);
			// The response list replaces whatever onProgressUpdate collected, and its update time
			// is handed to the pull-to-refresh header.
			if (faaNotamsResponse != null) {
				if (isPullToRefresh) {

					notamsList = faaNotamsResponse.getNotams();
				}
				notamsList = faaNotamsResponse.getNotams();

				((PullToRefreshListView) notamsListView)
						.onRefreshComplete(faaNotamsResponse.updateTime);
			} else {

				((PullToRefreshListView) notamsListView).onRefreshComplete();
			}
			// Runs on both paths, so the filtered view, counts and empty state are rebuilt even
			// when the response is null.
			setFilteredNotamsList();
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (progress != null) {
				CommonFunctions.setVisibility(progress, View.INVISIBLE);
				CommonFunctions.setVisibility(notamsTitle, View.VISIBLE);
			}
		}

		@Override
		protected void onProgressUpdate(final Notam... values) {
			super.onProgressUpdate(values);
			// Recreates the list if the reference is null, so the append below cannot throw.
			if (notamsList == null) {
				notamsList = new ArrayList<Notam>();
			}
			// During a pull-to-refresh, streamed items are not appended, so the old items stay
			// until onPostExecute replaces the list.
			if (!isPullToRefresh) {
				notamsList.add(values[0]);
			}
			// Redraws the installed adapter even when nothing was appended.
			notamListAdapter.notifyDataSetChanged();
		}

		@Override
		public void onNotamsItemFound(Notam notamItem) {
			// publishProgress forwards the item to onProgressUpdate on the UI thread, where
			// notamsList and the adapter are touched.
			publishProgress(notamItem);
		}

		@Override
		public void onImitatePullToRefresh(boolean pull) {
			// The loader can switch the activity into or out of pull mode mid-run. This changes
			// what onProgressUpdate does and stays set for later loads.
			isPullToRefresh = pull;
		}

	}

	@Override
	public void onRefresh(boolean ptrflag) {
		// The flag from the pull list decides whether this reload keeps the current items. It
		// stays set until the next refresh or the loader changes it.
		isPullToRefresh = ptrflag;
		// Reloads in the mode of the last chosen tab, held in value.
		new NotamsLoader(value).execute();

	}

}
