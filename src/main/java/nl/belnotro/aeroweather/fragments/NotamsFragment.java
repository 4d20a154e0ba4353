/*
 * Shows the NOTAMs for one station in a pull-to-refresh list, with a drawer of period, format and
 * traffic choices stored through PreferenceLoader. setArguments supplies the station code and
 * name, onStart attaches listeners, paints the stored choices and starts a NotamsLoader, and that
 * task fetches through FAANotamsLoader off the UI thread before handing the result to
 * setFilteredNotamsList. setFilteredNotamsList rebuilds filteredNotamList from notamsList using
 * the stored format and traffic choices, installs a new TabNotamListAdapter that keeps the raw or
 * report mode, and updates the header, the cleared counter and which controls are visible. The
 * drawer's buttons only store a preference, so the list is refiltered when the drawer closes or a
 * load finishes. The isPullToRefresh flag is shared by the fragment and the task and decides
 * whether items are added one at a time or replaced at the end.
 */
package nl.belnotro.aeroweather.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.markupartist.android.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;

import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.adapters.TabNotamListAdapter;
import nl.belnotro.aeroweather.entity.FAANotamsResponse;
import nl.belnotro.aeroweather.entity.Notam;
import nl.belnotro.aeroweather.loaders.PreferenceLoader;
import nl.belnotro.aeroweather.utils.CommonFunctions;
import nl.belnotro.android.notams.loaders.FAANotamsLoader;
import nl.belnotro.android.notams.loaders.NotamItemListener;

public class NotamsFragment extends Fragment implements View.OnClickListener,
												PullToRefreshListView.OnRefreshListener
{

	/**
	 * Prefix for the Log calls made by checkInternetConnection and by the share error handlers.
	 */
	private static String LOG_TAG = "NotamsFragment : ";

	/**
	 * Every notam fetched for the station. onPostExecute replaces this reference with the
	 * response's list, so anything that kept the earlier list object, such as the adapter built in
	 * onCreateView, does not see the new one.
	 */
	ArrayList<Notam> notamsList = new ArrayList<Notam>();

	/**
	 * Subset of notamsList that passes the format and traffic choices. setFilteredNotamsList
	 * clears and refills it in place and passes it to each new adapter, so share and the header
	 * count work from this list.
	 */
	ArrayList<Notam> filteredNotamList = new ArrayList<Notam>();

	/**
	 * Station code from the arguments bundle, passed to FAANotamsLoader.getNotams and put in the
	 * share subject. setArguments has to run before onStart so that the first fetch uses the right
	 * station.
	 */
	String StationCode = "";

	/**
	 * Station name from the arguments bundle. It is null when the bundle has no such key, and
	 * share checks for that before appending it to the subject.
	 */
	String stationName = "";

	/**
	 * Raw and report tabs. onClick and setTheme draw exactly one of the pair as selected,
	 * following the adapter's showNotamReport flag.
	 */
	private Button notamRawButton, notamReportButton;

	/**
	 * Opens and closes the filter drawer through toggleDrawer.
	 */
	private ImageView notamFilterButton;

	/**
	 * Starts share(). setFilteredNotamsList hides it when no notam passes the filter.
	 */
	private View notamShareButton;

	/**
	 * Filter drawer holding the period, format and traffic buttons. It starts hidden, and closing
	 * it by either route runs setFilteredNotamsList so that the stored choices take effect.
	 */
	private RelativeLayout drawer;

	/**
	 * Shows "Cleared(n)" and, when tapped, resets every notam's checked flag.
	 */
	private TextView notamClearButton;

	/**
	 * The layout supplies a PullToRefreshListView here, and the casts to that type in onCreateView
	 * and onPostExecute depend on it.
	 */
	private ListView notamsListView;

	/**
	 * Header label that shows the filtered count against the total, for example "12 of 30".
	 */
	private TextView notamsTitle;

	/**
	 * Adapter currently on the list. Its public showNotamReport flag picks raw text or report for
	 * each row, and setFilteredNotamsList replaces the adapter on every filter pass.
	 */
	private TabNotamListAdapter notamListAdapter;

	/**
	 * The task started by onStart, kept so that onDestroy can cancel it. Tasks started by
	 * onRefresh are not stored here.
	 */
	private NotamsLoader notamsLoader;

	/**
	 * Kept as a field so that the offline dialog's Continue listener can start it after share has
	 * returned.
	 */
	private Intent emailIntent;

	/**
	 * Activity received in onAttach, used for the connectivity service and as the context of the
	 * share dialogs.
	 */
	Activity parenActivity;

	/**
	 * Source of the night-mode flag and the three stored notam choices. It is created in
	 * onCreateView, so it is null before the view exists.
	 */
	PreferenceLoader preferenceLoader;

	private View bottomPanel;

	/**
	 * The group of traffic buttons. It is hidden when the format is US, because
	 * setFilteredNotamsList never applies the traffic filter to US notams.
	 */
	private View trafficSetttingsView;

	/**
	 * Message shown when the station has no notams at all, as opposed to none passing the filter.
	 */
	private TextView notamsNotAvailable;

	/**
	 * True while a refresh is running. onRefresh sets it and the task's onImitatePullToRefresh
	 * callback can also set it. While it is true, the current list stays on screen and
	 * onProgressUpdate skips adding items one by one.
	 */
	boolean isPullToRefresh = false;

	/**
	 * Dismissed at the end of a load if it is set.
	 */
	ProgressDialog progressDialog;

	/**
	 * Inline spinner shown during a normal load in place of the header label.
	 */
	ProgressBar progress = null;

	/**
	 * The three period buttons All, 24hrs and 48hrs. A click stores entry 0, 1 or 2 of
	 * notams_period_preference_items.
	 */
	private View periodAllButton;

	private View period24hrsButton;

	private View period48hrsButton;

	/**
	 * The three format buttons Both, ICAO and US. A click stores entry 0, 1 or 2 of
	 * notams_format_preference_items and shows or hides the traffic group.
	 */
	private View formatBothButton;

	private View formatICAOButton;

	private View formatUSButton;

	/**
	 * The three traffic buttons Both, IFR and VFR. A click stores entry 0, 1 or 2 of
	 * notams_traffic_preference_items.
	 */
	private View trafficBothButton;

	private View trafficIfrButton;

	private View trafficVfrButton;

	FAANotamsResponse faaNotamsResponse = null;

	private TextView notamNotAvailable;

	/**
	 * Stores the activity before any view work, so that checkInternetConnection and the share
	 * dialogs have a context to use.
	 */
	@Override
	public void onAttach(Activity activity)
	{

		super.onAttach(activity);
		parenActivity = activity;
	}

	/**
	 * Reads the station code and name as soon as arguments are attached. Because args.getString is
	 * called directly, a null bundle throws here.
	 */
	@Override
	public void setArguments(Bundle args)
	{

		super.setArguments(args);
		StationCode = args.getString("stationcode");
		stationName = args.getString("stationname");
	}

	/**
	 * Inflates the screen and looks up every control. It sets the defaults: drawer hidden, counter
	 * at zero, raw tab selected, rows checkable and an adapter over notamsList. The drawer's
	 * choice buttons get their click listeners later, in onStart.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		View view = inflater.inflate(R.layout.tab_notams_screen, null);

		preferenceLoader = new PreferenceLoader(getActivity());
		notamFilterButton = (ImageView)view.findViewById(R.id.notam_filter_button);
		notamsListView = (ListView)view.findViewById(R.id.notams_listview);

		notamRawButton = (Button)view.findViewById(R.id.notam_raw_button);
		notamReportButton = (Button)view.findViewById(R.id.notam_report_button);

		drawer = (RelativeLayout)view.findViewById(R.id.slidingDrawer1);
		drawer.setVisibility(View.GONE);
		notamClearButton = (TextView)view.findViewById(R.id.notam_clear_button);

		// Zero until the first filter pass, after which setFilteredNotamsList writes the real
		// count through updateCleared.
		notamClearButton.setText("Cleared(0)");

		// Multiple choice lets each row carry its own check state, which is what the cleared
		// counter counts.
		notamsListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		notamsListView.setDividerHeight(0);
		((PullToRefreshListView)notamsListView).setOnRefreshListener(this);

		bottomPanel = view.findViewById(R.id.notams_screen_bottom_panel);
		notamsTitle = (TextView)view.findViewById(R.id.notams_list_header_label);

		notamShareButton = view.findViewById(R.id.notam_share_button);

		notamRawButton.setOnClickListener(this);
		setTabButtonState(notamRawButton);
		notamReportButton.setOnClickListener(this);
		notamShareButton.setOnClickListener(this);

		trafficSetttingsView = view.findViewById(R.id.notams_settings_traffic_group);

		notamsNotAvailable = (TextView)view.findViewById(R.id.notam_not_available_textView);

		// The first adapter wraps notamsList itself, so the items that onProgressUpdate adds
		// during the first normal load show up as they arrive.
		notamListAdapter = new TabNotamListAdapter(this, android.R.layout.simple_list_item_multiple_choice, notamsList);
		notamsListView.setAdapter(notamListAdapter);

		progress = (ProgressBar)view.findViewById(R.id.tab_notams_list_loading_progress);
		// The spinner stays hidden until NotamsLoader.onPreExecute shows it for a normal load.
		CommonFunctions.setVisibility(progress, View.GONE);

		periodAllButton = view.findViewById(R.id.notam_period_button_all);
		period24hrsButton = view.findViewById(R.id.notam_period_button_24hrs);
		period48hrsButton = view.findViewById(R.id.notam_period_button_48hrs);
		formatBothButton = view.findViewById(R.id.notam_format_button_both);
		formatICAOButton = view.findViewById(R.id.notam_format_button_icao);
		formatUSButton = view.findViewById(R.id.notam_format_button_us);
		trafficBothButton = view.findViewById(R.id.notam_traffic_button_both);
		trafficIfrButton = view.findViewById(R.id.notam_traffic_button_ifr);
		trafficVfrButton = view.findViewById(R.id.notam_traffic_button_vfr);

		// In night mode the default selections, Raw, All period, Both format and Both traffic, are
		// drawn in night colours. Stored non-default choices are painted over them later by
		// setNotamPreferenceButtons.
		if(preferenceLoader.isNightMode())
		{
			bottomPanel.setBackgroundResource(R.color.title_bg_color_night);
			notamRawButton.setBackgroundResource(R.drawable.tab_curved_left_button_selected_nightmode_background);
			notamReportButton.setBackgroundResource(R.drawable.tab_curved_right_button_unselected_nightmode_background);
			periodAllButton.setBackgroundResource(R.drawable.tab_curved_left_button_selected_nightmode_background);
			period24hrsButton.setBackgroundResource(R.drawable.rectangular_button_unselected_nightmode_background);
			period48hrsButton.setBackgroundResource(R.drawable.tab_curved_right_button_unselected_nightmode_background);
			formatBothButton.setBackgroundResource(R.drawable.tab_curved_left_button_selected_nightmode_background);
			formatICAOButton.setBackgroundResource(R.drawable.rectangular_button_unselected_nightmode_background);
			formatUSButton.setBackgroundResource(R.drawable.tab_curved_right_button_unselected_nightmode_background);
			trafficBothButton.setBackgroundResource(R.drawable.tab_curved_left_button_selected_nightmode_background);
			trafficIfrButton.setBackgroundResource(R.drawable.rectangular_button_unselected_nightmode_background);
			trafficVfrButton.setBackgroundResource(R.drawable.tab_curved_right_button_unselected_nightmode_background);
		}

		notamNotAvailable = (TextView)view.findViewById(R.id.notam_not_available_textView);
		return view;
	}

	/**
	 * Attaches the remaining listeners, repaints the stored choices and starts a new load. This
	 * runs every time the fragment starts, so coming back to it fetches again.
	 */
	@Override
	public void onStart()
	{

		super.onStart();
		notamClearButton.setOnClickListener(this);
		notamFilterButton.setOnClickListener(this);

		periodAllButton.setOnClickListener(this);
		period24hrsButton.setOnClickListener(this);
		period48hrsButton.setOnClickListener(this);
		formatBothButton.setOnClickListener(this);
		formatICAOButton.setOnClickListener(this);
		formatUSButton.setOnClickListener(this);
		trafficBothButton.setOnClickListener(this);
		trafficIfrButton.setOnClickListener(this);
		trafficVfrButton.setOnClickListener(this);

		// Logs a verbose line when the device is offline. The load below starts either way.
		checkInternetConnection();

		// This call has to follow onCreateView's default painting, because it only repaints groups
		// whose stored choice is not the default.
		setNotamPreferenceButtons();
		notamsLoader = new NotamsLoader();
		notamsLoader.execute();
		// Tapping the drawer itself does the same as closing it with the filter button: it applies
		// the stored choices and hides it.
		drawer.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{

				setFilteredNotamsList();
				drawer.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Closing the drawer runs setFilteredNotamsList, so choices made while it was open take effect
	 * only at that point. Opening it changes nothing else.
	 */
	private void toggleDrawer()
	{

		if(drawer.getVisibility() == View.VISIBLE)
		{
			setFilteredNotamsList();
			drawer.setVisibility(View.GONE);
		}
		else
		{
			drawer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Writes the given count into the label. For example, 3 becomes "Cleared(3)".
	 */
	public void updateCleared(int count)
	{

		notamClearButton.setText("Cleared(" + count + ")");
	}

	/**
	 * Returns true only when there is an active network that reports itself both available and
	 * connected. A network that is present but not yet connected returns false and logs a verbose
	 * line.
	 */
	private boolean checkInternetConnection()
	{

		ConnectivityManager cm = (ConnectivityManager)parenActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(cm.getActiveNetworkInfo() == null || (cm.getActiveNetworkInfo() != null && (!cm.getActiveNetworkInfo().isAvailable() || !cm.getActiveNetworkInfo().isConnected())))
		{
			Log.v(LOG_TAG, "Internet Connection Not Present");
			return false;
		}
		else
		{
			return true;
		}
	}

	/**
	 * Dispatches on the view id of the clicked control: the filter toggle, the two tabs, clearing,
	 * sharing and the nine drawer choices. Any other id does nothing.
	 */
	public void onClick(View btn)
	{

		switch(btn.getId())
		{
			case R.id.notam_filter_button:
				toggleDrawer();
				break;
			// The raw tab acts only when the adapter is in report mode, so tapping an already
			// selected tab neither notifies the adapter nor repaints. This branch reads night mode
			// through PreferenceLoader.getInstance() rather than the field.
			case R.id.notam_raw_button:
				setTabButtonState(btn);

				if(notamListAdapter.showNotamReport)
				{
					notamListAdapter.showNotamReport = false;
					notamListAdapter.notifyDataSetChanged();

					if(PreferenceLoader.getInstance().isNightMode())
					{
						notamRawButton.setBackgroundResource(R.drawable.tab_curved_left_button_selected_nightmode_background);
						notamReportButton.setBackgroundResource(R.drawable.tab_curved_right_button_unselected_nightmode_background);
					}
					else
					{
						notamRawButton.setBackgroundResource(R.drawable.tab_curved_left_button_selected_background);
						notamReportButton.setBackgroundResource(R.drawable.tab_curved_right_button_unselected_background);
					}
				}

				break;
			// Mirror of the raw case: it switches the adapter to report mode only when it is not
			// already in it, then draws the report tab as selected.
			case R.id.notam_report_button:
				setTabButtonState(btn);
				if(!notamListAdapter.showNotamReport)
				{
					notamListAdapter.showNotamReport = true;
					notamListAdapter.notifyDataSetChanged();

					if(PreferenceLoader.getInstance().isNightMode())
					{
						notamRawButton.setBackgroundResource(R.drawable.tab_curved_left_button_unselected_nightmode_background);
						notamReportButton.setBackgroundResource(R.drawable.tab_curved_right_button_selected_nightmode_background);
					}
					else
					{
						notamRawButton.setBackgroundResource(R.drawable.tab_curved_left_button_unselected_background);
						notamReportButton.setBackgroundResource(R.drawable.tab_curved_right_button_selected_background);
					}
				}

				break;
			// Clears the checked flag of every notam, also those the filter hides, and resets the
			// counter label to zero.
			case R.id.notam_clear_button:
				// clearChoices resets the ListView's own check state, and the loop below resets
				// the flags on the Notam objects, so the view and the data agree.
				notamsListView.clearChoices();
				// The null test is part of the loop condition, so a null list simply skips the
				// loop.
				for(int index = 0; notamsList != null && index < notamsList.size(); index++)
				{
					notamsList.get(index).ischecked = false;
					notamListAdapter.clearClearedCount();
				}
				notamClearButton.setText("Cleared(0)");
				notamListAdapter.notifyDataSetChanged();
				break;
			case R.id.notam_share_button:

				share();
				break;

			// Each choice case follows the same pattern. It redraws its group of three with the
			// clicked button selected, in day or night drawables, then stores the matching array
			// entry. The list is not refiltered here; that waits until the drawer closes.
			case R.id.notam_period_button_all:

				if(preferenceLoader.isNightMode())
				{
					periodAllButton.setBackgroundResource(R.drawable.tab_curved_left_button_selected_nightmode_background);
					period24hrsButton.setBackgroundResource(R.drawable.rectangular_button_unselected_nightmode_background);
					period48hrsButton.setBackgroundResource(R.drawable.tab_curved_right_button_unselected_nightmode_background);
				}
				else
				{
					periodAllButton.setBackgroundResource(R.drawable.tab_curved_left_button_selected_background);
					period24hrsButton.setBackgroundResource(R.drawable.rectangular_button_unselected_background);
					period48hrsButton.setBackgroundResource(R.drawable.tab_curved_right_button_unselected_background);
				}

				// setNotamPreferenceButtons compares the stored period with the literals "All" and
				// "24hrs", so the array entries have to read exactly that for the buttons to be
				// repainted correctly on the next start.
				preferenceLoader.setPreference("notams_period_preference", getResources()
									.getStringArray(R.array.notams_period_preference_items)[0]);

				break;
			case R.id.notam_period_button_24hrs:
				if(preferenceLoader.isNightMode())
				{
					periodAllButton.setBackgroundResource(R.drawable.tab_curved_left_button_unselected_nightmode_background);
					period24hrsButton.setBackgroundResource(R.drawable.rectangular_button_selected_nightmode_background);
					period48hrsButton.setBackgroundResource(R.drawable.tab_curved_right_button_unselected_nightmode_background);
				}
				else
				{
					periodAllButton.setBackgroundResource(R.drawable.tab_curved_left_button_unselected_background);
					period24hrsButton.setBackgroundResource(R.drawable.rectangular_button_selected_background);
					period48hrsButton.setBackgroundResource(R.drawable.tab_curved_right_button_unselected_background);
				}

				preferenceLoader.setPreference("notams_period_preference", getResources()
									.getStringArray(R.array.notams_period_preference_items)[1]);
				break;
			case R.id.notam_period_button_48hrs:
				if(preferenceLoader.isNightMode())
				{
					periodAllButton.setBackgroundResource(R.drawable.tab_curved_left_button_unselected_nightmode_background);
					period24hrsButton.setBackgroundResource(R.drawable.rectangular_button_unselected_nightmode_background);
					period48hrsButton.setBackgroundResource(R.drawable.tab_curved_right_button_selected_nightmode_background);
				}
				else
				{
					periodAllButton.setBackgroundResource(R.drawable.tab_curved_left_button_unselected_background);
					period24hrsButton.setBackgroundResource(R.drawable.rectangular_button_unselected_background);
					period48hrsButton.setBackgroundResource(R.drawable.tab_curved_right_button_selected_background);
				}

				preferenceLoader.setPreference("notams_period_preference", getResources()
									.getStringArray(R.array.notams_period_preference_items)[2]);
				break;
			case R.id.notam_format_button_both:
				if(preferenceLoader.isNightMode())
				{
					formatBothButton.setBackgroundResource(R.drawable.tab_curved_left_button_selected_nightmode_background);
					formatICAOButton.setBackgroundResource(R.drawable.rectangular_button_unselected_nightmode_background);
					formatUSButton.setBackgroundResource(R.drawable.tab_curved_right_button_unselected_nightmode_background);

				}
				else
				{
					formatBothButton.setBackgroundResource(R.drawable.tab_curved_left_button_selected_background);
					formatICAOButton.setBackgroundResource(R.drawable.rectangular_button_unselected_background);
					formatUSButton.setBackgroundResource(R.drawable.tab_curved_right_button_unselected_background);
				}

				// Both formats can include non-US notams, which the traffic filter applies to, so
				// the traffic group is shown.
				preferenceLoader.setPreference("notams_format_preference", getResources()
									.getStringArray(R.array.notams_format_preference_items)[0]);
				trafficSetttingsView.setVisibility(View.VISIBLE);
				break;
			case R.id.notam_format_button_icao:
				if(preferenceLoader.isNightMode())
				{
					formatBothButton
										.setBackgroundResource(R.drawable.tab_curved_left_button_unselected_nightmode_background);
					formatICAOButton
										.setBackgroundResource(R.drawable.rectangular_button_selected_nightmode_background);
					formatUSButton
										.setBackgroundResource(R.drawable.tab_curved_right_button_unselected_nightmode_background);

				}
				else
				{
					formatBothButton.setBackgroundResource(R.drawable.tab_curved_left_button_unselected_background);
					formatICAOButton.setBackgroundResource(R.drawable.rectangular_button_selected_background);
					formatUSButton.setBackgroundResource(R.drawable.tab_curved_right_button_unselected_background);
				}
				preferenceLoader.setPreference("notams_format_preference", getResources()
									.getStringArray(R.array.notams_format_preference_items)[1]);
				trafficSetttingsView.setVisibility(View.VISIBLE);
				break;
			case R.id.notam_format_button_us:
				if(preferenceLoader.isNightMode())
				{
					formatBothButton
										.setBackgroundResource(R.drawable.tab_curved_left_button_unselected_nightmode_background);
					formatICAOButton
										.setBackgroundResource(R.drawable.rectangular_button_unselected_nightmode_background);
					formatUSButton
										.setBackgroundResource(R.drawable.tab_curved_right_button_selected_nightmode_background);

				}
				else
				{
					formatBothButton.setBackgroundResource(R.drawable.tab_curved_left_button_unselected_background);
					formatICAOButton.setBackgroundResource(R.drawable.rectangular_button_unselected_background);
					formatUSButton.setBackgroundResource(R.drawable.tab_curved_right_button_selected_background);
				}
				preferenceLoader.setPreference("notams_format_preference", getResources()
									.getStringArray(R.array.notams_format_preference_items)[2]);
				// With US chosen, only US notams pass the format filter, and the traffic filter
				// skips them, so the traffic group has no effect and is hidden.
				trafficSetttingsView.setVisibility(View.INVISIBLE);
				break;
			case R.id.notam_traffic_button_both:
				if(preferenceLoader.isNightMode())
				{
					trafficBothButton
										.setBackgroundResource(R.drawable.tab_curved_left_button_selected_nightmode_background);
					trafficIfrButton
										.setBackgroundResource(R.drawable.rectangular_button_unselected_nightmode_background);
					trafficVfrButton
										.setBackgroundResource(R.drawable.tab_curved_right_button_unselected_nightmode_background);

				}
				else
				{
					trafficBothButton.setBackgroundResource(R.drawable.tab_curved_left_button_selected_background);
					trafficIfrButton.setBackgroundResource(R.drawable.rectangular_button_unselected_background);
					trafficVfrButton.setBackgroundResource(R.drawable.tab_curved_right_button_unselected_background);
				}
				// setNotamPreferenceButtons and setFilteredNotamsList compare this value with
				// "Both" and "IFR" and treat anything else as VFR.
				preferenceLoader.setPreference("notams_traffic_preference", getResources()
									.getStringArray(R.array.notams_traffic_preference_items)[0]);
				break;
			case R.id.notam_traffic_button_ifr:
				if(preferenceLoader.isNightMode())
				{
					trafficBothButton
										.setBackgroundResource(R.drawable.tab_curved_left_button_unselected_nightmode_background);
					trafficIfrButton
										.setBackgroundResource(R.drawable.rectangular_button_selected_nightmode_background);
					trafficVfrButton
										.setBackgroundResource(R.drawable.tab_curved_right_button_unselected_nightmode_background);

				}
				else
				{
					trafficBothButton.setBackgroundResource(R.drawable.tab_curved_left_button_unselected_background);
					trafficIfrButton.setBackgroundResource(R.drawable.rectangular_button_selected_background);
					trafficVfrButton.setBackgroundResource(R.drawable.tab_curved_right_button_unselected_background);
				}
				preferenceLoader.setPreference("notams_traffic_preference", getResources()
									.getStringArray(R.array.notams_traffic_preference_items)[1]);
				break;
			case R.id.notam_traffic_button_vfr:
				if(preferenceLoader.isNightMode())
				{
					trafficBothButton
										.setBackgroundResource(R.drawable.tab_curved_left_button_unselected_nightmode_background);
					trafficIfrButton
										.setBackgroundResource(R.drawable.rectangular_button_unselected_nightmode_background);
					trafficVfrButton
										.setBackgroundResource(R.drawable.tab_curved_right_button_selected_nightmode_background);

				}
				else
				{
					trafficBothButton.setBackgroundResource(R.drawable.tab_curved_left_button_unselected_background);
					trafficIfrButton.setBackgroundResource(R.drawable.rectangular_button_unselected_background);
					trafficVfrButton.setBackgroundResource(R.drawable.tab_curved_right_button_selected_background);
				}
				preferenceLoader.setPreference("notams_traffic_preference", getResources()
									.getStringArray(R.array.notams_traffic_preference_items)[2]);
				break;

			default:
				break;
		}
	}

	/**
	 * Marks the given button as selected and its partner tab as unselected. For any other id, only
	 * the given button is marked.
	 */
	private void setTabButtonState(View btn)
	{

		btn.setSelected(true);
		switch(btn.getId())
		{
			case R.id.notam_raw_button:
				notamReportButton.setSelected(false);
				break;
			case R.id.notam_report_button:
				notamRawButton.setSelected(false);
				break;
		}
	}

	/**
	 * Redraws every control in night or day drawables. The tab pair follows the adapter's mode,
	 * the nine choice buttons are reset to their defaults, and setNotamPreferenceButtons then
	 * paints the stored choices over them. Any exception is swallowed, for example one caused by
	 * fields that are still null because the view has not been created yet.
	 */
	public void setTheme()
	{

		try
		{
			if(preferenceLoader.isNightMode())
			{

				bottomPanel.setBackgroundResource(R.color.title_bg_color_night);
				if(notamListAdapter != null)
				{
					if(notamListAdapter.showNotamReport)
					{
						notamRawButton.setBackgroundResource(R.drawable.tab_curved_left_button_unselected_nightmode_background);
						notamReportButton.setBackgroundResource(R.drawable.tab_curved_right_button_selected_nightmode_background);
					}
					else
					{
						notamRawButton.setBackgroundResource(R.drawable.tab_curved_left_button_selected_nightmode_background);
						notamReportButton.setBackgroundResource(R.drawable.tab_curved_right_button_unselected_nightmode_background);
					}
					notamListAdapter.notifyDataSetChanged();
				}

				periodAllButton.setBackgroundResource(R.drawable.tab_curved_left_button_selected_nightmode_background);
				period24hrsButton.setBackgroundResource(R.drawable.rectangular_button_unselected_nightmode_background);
				period48hrsButton.setBackgroundResource(R.drawable.tab_curved_right_button_unselected_nightmode_background);
				formatBothButton.setBackgroundResource(R.drawable.tab_curved_left_button_selected_nightmode_background);
				formatICAOButton.setBackgroundResource(R.drawable.rectangular_button_unselected_nightmode_background);
				formatUSButton.setBackgroundResource(R.drawable.tab_curved_right_button_unselected_nightmode_background);
				trafficBothButton.setBackgroundResource(R.drawable.tab_curved_left_button_selected_nightmode_background);
				trafficIfrButton.setBackgroundResource(R.drawable.rectangular_button_unselected_nightmode_background);
				trafficVfrButton.setBackgroundResource(R.drawable.tab_curved_right_button_unselected_nightmode_background);
				setNotamPreferenceButtons();
			}
			else
			{

				bottomPanel.setBackgroundResource(R.color.title_bg_color);
				if(notamListAdapter != null)
				{
					if(notamListAdapter.showNotamReport)
					{
						notamRawButton.setBackgroundResource(R.drawable.tab_curved_left_button_unselected_background);
						notamReportButton.setBackgroundResource(R.drawable.tab_curved_right_button_selected_background);
					}
					else
					{
						notamRawButton.setBackgroundResource(R.drawable.tab_curved_left_button_selected_background);
						notamReportButton.setBackgroundResource(R.drawable.tab_curved_right_button_unselected_background);
					}
					notamListAdapter.notifyDataSetChanged();
				}

				periodAllButton.setBackgroundResource(R.drawable.tab_curved_left_button_selected_background);
				period24hrsButton.setBackgroundResource(R.drawable.rectangular_button_unselected_background);
				period48hrsButton.setBackgroundResource(R.drawable.tab_curved_right_button_unselected_background);
				formatBothButton.setBackgroundResource(R.drawable.tab_curved_left_button_selected_background);
				formatICAOButton.setBackgroundResource(R.drawable.rectangular_button_unselected_background);
				formatUSButton.setBackgroundResource(R.drawable.tab_curved_right_button_unselected_background);
				trafficBothButton.setBackgroundResource(R.drawable.tab_curved_left_button_selected_background);
				trafficIfrButton.setBackgroundResource(R.drawable.rectangular_button_unselected_background);
				trafficVfrButton.setBackgroundResource(R.drawable.tab_curved_right_button_unselected_background);
				setNotamPreferenceButtons();

			}
		}
		catch(Exception e)
		{
		}
	}

	/**
	 * Paints only the groups whose stored value is not the default, so the buttons must already
	 * show the defaults. A period other than "All" or "24hrs" is painted as 48hrs, a format other
	 * than "Both" or "ICAO" as US, and traffic other than "Both" or "IFR" as VFR. A null stored
	 * value would throw at equals.
	 */
	private void setNotamPreferenceButtons()
	{

		boolean isNightMode = preferenceLoader.isNightMode();
		String period = preferenceLoader.getNotamsPeriodPreference();
		String format = preferenceLoader.getNotamsFormatPreference();
		String trafic = preferenceLoader.getNotamsTrafficPreference();

		if(!period.equals("All"))
		{
			if(period.equals("24hrs"))
			{
				if(isNightMode)
				{
					periodAllButton.setBackgroundResource(R.drawable.tab_curved_left_button_unselected_nightmode_background);
					period24hrsButton.setBackgroundResource(R.drawable.rectangular_button_selected_nightmode_background);
					period48hrsButton
										.setBackgroundResource(R.drawable.tab_curved_right_button_unselected_nightmode_background);
				}
				else
				{
					periodAllButton.setBackgroundResource(R.drawable.tab_curved_left_button_unselected_background);
					period24hrsButton.setBackgroundResource(R.drawable.rectangular_button_selected_background);
					period48hrsButton.setBackgroundResource(R.drawable.tab_curved_right_button_unselected_background);
				}
			}
			else
			{
				if(isNightMode)
				{
					periodAllButton.setBackgroundResource(R.drawable.tab_curved_left_button_unselected_nightmode_background);
					period24hrsButton
										.setBackgroundResource(R.drawable.rectangular_button_unselected_nightmode_background);
					period48hrsButton
										.setBackgroundResource(R.drawable.tab_curved_right_button_selected_nightmode_background);
				}
				else
				{
					periodAllButton.setBackgroundResource(R.drawable.tab_curved_left_button_unselected_background);
					period24hrsButton.setBackgroundResource(R.drawable.rectangular_button_unselected_background);
					period48hrsButton.setBackgroundResource(R.drawable.tab_curved_right_button_selected_background);
				}
			}
		}

		if(!format.equals("Both"))
		{
			if(format.equals("ICAO"))
			{
				if(isNightMode)
				{
					formatBothButton.setBackgroundResource(R.drawable.tab_curved_left_button_unselected_nightmode_background);
					formatICAOButton.setBackgroundResource(R.drawable.rectangular_button_selected_nightmode_background);
					formatUSButton.setBackgroundResource(R.drawable.tab_curved_right_button_unselected_nightmode_background);
				}
				else
				{
					formatBothButton.setBackgroundResource(R.drawable.tab_curved_left_button_unselected_background);
					formatICAOButton.setBackgroundResource(R.drawable.rectangular_button_selected_background);
					formatUSButton.setBackgroundResource(R.drawable.tab_curved_right_button_unselected_background);
				}
			}
			else
			{
				if(isNightMode)
				{
					formatBothButton.setBackgroundResource(R.drawable.tab_curved_left_button_unselected_nightmode_background);
					formatICAOButton.setBackgroundResource(R.drawable.rectangular_button_unselected_nightmode_background);
					formatUSButton.setBackgroundResource(R.drawable.tab_curved_right_button_selected_nightmode_background);
				}
				else
				{
					formatBothButton.setBackgroundResource(R.drawable.tab_curved_left_button_unselected_background);
					formatICAOButton.setBackgroundResource(R.drawable.rectangular_button_unselected_background);
					formatUSButton.setBackgroundResource(R.drawable.tab_curved_right_button_selected_background);
				}
				// Mirrors the US click in onClick, so that a stored US choice also hides the
				// traffic group after a restart.
				trafficSetttingsView.setVisibility(View.INVISIBLE);
			}
		}

		if(!trafic.equals("Both"))
		{
			if(trafic.equals("IFR"))
			{
				if(isNightMode)
				{
					trafficBothButton
										.setBackgroundResource(R.drawable.tab_curved_left_button_unselected_nightmode_background);
					trafficIfrButton.setBackgroundResource(R.drawable.rectangular_button_selected_nightmode_background);
					trafficVfrButton
										.setBackgroundResource(R.drawable.tab_curved_right_button_unselected_nightmode_background);
				}
				else
				{
					trafficBothButton.setBackgroundResource(R.drawable.tab_curved_left_button_unselected_background);
					trafficIfrButton.setBackgroundResource(R.drawable.rectangular_button_selected_background);
					trafficVfrButton.setBackgroundResource(R.drawable.tab_curved_right_button_unselected_background);
				}
			}
			else
			{
				if(isNightMode)
				{
					trafficBothButton
										.setBackgroundResource(R.drawable.tab_curved_left_button_unselected_nightmode_background);
					trafficIfrButton
										.setBackgroundResource(R.drawable.rectangular_button_unselected_nightmode_background);
					trafficVfrButton
										.setBackgroundResource(R.drawable.tab_curved_right_button_selected_nightmode_background);
				}
				else
				{
					trafficBothButton.setBackgroundResource(R.drawable.tab_curved_left_button_unselected_background);
					trafficIfrButton.setBackgroundResource(R.drawable.rectangular_button_unselected_background);
					trafficVfrButton.setBackgroundResource(R.drawable.tab_curved_right_button_selected_background);
				}
			}
		}
	}

	/**
	 * Builds an e-mail body from the items of the current adapter, which means only the notams
	 * that pass the filter. Report mode adds each notam's id and report, and raw mode adds its
	 * text, so two raw notams A and B give "\nA\n\nB\n". A print time and a disclaimer follow. The
	 * subject is "NOTAM " plus the code, a colon and the name, so code ABCD with name Test gives
	 * "NOTAM ABCD:Test".
	 */
	private void share()
	{

		if(notamListAdapter != null)
		{
			Notam notam = new Notam();
			String notamReFeed = "";
			for(int index = 0; index < notamListAdapter.getCount(); index++)
			{
				notam = ((Notam)(notamListAdapter.getItem(index)));

				if(notamListAdapter.showNotamReport)
				{
					notamReFeed += "\n" + notam.notamId + "\n" + notam.report + "\n";
				}
				else
				{

					notamReFeed += "\n" + notam.text + "\n";
				}
			}

			try
			{

				emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				// An empty recipient array leaves the address for the user to fill in within the
				// mail app.
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]
				{ });
				String subject = "NOTAM " + StationCode + ":";
				if(stationName != null)
				{
					subject += stationName;
				}
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);

				notamReFeed += "\n";
				notamReFeed += "\n" + "Printed at:" + new Date().toLocaleString();
				notamReFeed += "\n" + "This data is provided as is. Do not rely on this data for flight planning.";

				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, notamReFeed);
				emailIntent.setType("text/html");

				// When offline, a dialog asks whether to go on. Continue starts the intent, and
				// Close only dismisses. On both paths, a failure to start an activity is logged
				// and reported to the user as no e-mail client being installed.
				if(!checkInternetConnection())
				{
					AlertDialog.Builder alert = new AlertDialog.Builder(parenActivity);
					alert.setPositiveButton("Continue", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialogInterface, int i)
						{

							dialogInterface.dismiss();
							try
							{
								startActivity(emailIntent);
							}
							catch(Exception e)
							{
								Log.e(LOG_TAG, "Email Share : No Activity found " + e.getMessage());
								CommonFunctions.showAlert(getActivity(), "Sorry !! There is no email client installed !");
							}
						}
					});
					alert.setNegativeButton("Close", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialogInterface, int i)
						{

							dialogInterface.dismiss();
						}
					});
					alert.setMessage("Internet Connection Not Present,\nDo you want to continue?");
					alert.show();

				}
				else
				{
					try
					{
						startActivity(emailIntent);
					}
					catch(Exception e)
					{
						Log.e(LOG_TAG, "Email Share : No Activity found " + e.getMessage());
						CommonFunctions.showAlert(getActivity(), "Sorry !! There is no email client installed !");

					}
				}

				Intent Share = new Intent();
				Share.setAction(Intent.ACTION_SEND);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				new AlertDialog.Builder(parenActivity).setMessage("");
			}
		}
	}

	/**
	 * Refills filteredNotamList from notamsList. If the format is not "Both", a notam is kept only
	 * when its type equals the format. If traffic is not "Both", non-US notams need "I" in their
	 * traffic field for IFR and "V" otherwise. For example, with VFR chosen, traffic "IV" is kept,
	 * "I" is dropped and a US notam is kept regardless. Cleared notams are counted only among
	 * those kept. The fields type and traffic have to be non-null.
	 */
	private void setFilteredNotamsList()
	{

		filteredNotamList.clear();
		String notamPreferenceFormat = preferenceLoader.getNotamsFormatPreference();
		String notamPreferenceTraffic = preferenceLoader.getNotamsTrafficPreference();
		boolean isFiltered = false;
		int clearedCount = 0;
		if(notamsList != null)
		{
			for(Notam notam : notamsList)
			{
				isFiltered = false;
				// NOTAM format:
				if(!notamPreferenceFormat.equals("Both"))
				{
					if(!notam.type.equals(notamPreferenceFormat))
					{
						isFiltered = true;
					}
				}

				// NOTAM Traffic (not applied to US NOTAMs):
				if(!notamPreferenceTraffic.equals("Both"))
				{
					if(!notam.type.equals("US"))
					{
						if(notamPreferenceTraffic.equals("IFR"))
						{
							if(!notam.traffic.contains("I"))
							{
								isFiltered = true;
							}

						}
						else
						{
							if(!notam.traffic.contains("V"))
							{
								isFiltered = true;
							}

						}
					}
				}

				if(!isFiltered)
				{
					filteredNotamList.add(notam);
					if(notam.ischecked)
					{
						clearedCount++;
					}
				}
			}
		}

		// Reads the mode from the outgoing adapter before it is replaced, so that the new adapter
		// keeps the raw or report view the user chose.
		boolean isNotamReport = false;
		try
		{
			if(notamListAdapter != null)
			{
				isNotamReport = notamListAdapter.showNotamReport;
			}
		}
		catch(Exception e)
		{
		}

		try
		{
			// A new adapter is built on every filter pass, so later notifyDataSetChanged calls
			// reach this one and not the adapter from onCreateView.
			notamListAdapter = new TabNotamListAdapter(this, android.R.layout.simple_list_item_multiple_choice,
								filteredNotamList);
			if(isNotamReport)
			{
				notamListAdapter.showNotamReport = true;
			}
			notamsListView.setAdapter(notamListAdapter);

			// The cleared count found above is written both into the adapter and into the label,
			// so the two match after every pass.
			notamsTitle.setText(filteredNotamList.size() + " of " + notamsList.size());
			notamListAdapter.setClearedCount(clearedCount);
			updateCleared(clearedCount);

			if(notamsList != null)
			{
				// A station with no notams hides the tabs, filter, clear and share controls and
				// shows the message, in white for night mode and black otherwise.
				if(notamsList.size() == 0)
				{
					notamsNotAvailable.setVisibility(View.VISIBLE);

					if(preferenceLoader.isNightMode())
					{
						notamsNotAvailable.setTextColor(Color.WHITE);
					}
					else
					{

						notamsNotAvailable.setTextColor(Color.BLACK);
					}

					((View)notamRawButton.getParent()).setVisibility(View.INVISIBLE);
					notamFilterButton.setVisibility(View.INVISIBLE);
					notamClearButton.setVisibility(View.INVISIBLE);
					notamShareButton.setVisibility(View.INVISIBLE);
				}
				else
				{
					notamsNotAvailable.setVisibility(View.GONE);
					((View)notamRawButton.getParent()).setVisibility(View.VISIBLE);
					notamFilterButton.setVisibility(View.VISIBLE);
					// When notams exist but the filter hides all of them, the filter button stays
					// visible so the choices can be widened, while share and clear are hidden
					// because there is nothing to act on.
					if(filteredNotamList.size() == 0)
					{
						notamShareButton.setVisibility(View.INVISIBLE);
						notamClearButton.setVisibility(View.INVISIBLE);
					}
					else
					{
						notamShareButton.setVisibility(View.VISIBLE);
						notamClearButton.setVisibility(View.VISIBLE);
					}
				}
			}
		}
		catch(Exception e)
		{
		}
	}

	/**
	 * Adds up the heights of every row in the list's adapter. Each row is built fresh through
	 * getView with no recycled view and measured without limits. For example, rows measuring 40,
	 * 52 and 40 px give 132. Dividers and padding are not included.
	 */
	public int getItemHightofListView(ListView listView, int count)
	{

		int totalHeight = 0;
		ListAdapter mAdapter = listView.getAdapter();

		for(int size = 0; size < mAdapter.getCount(); size++)
		{
			View mView = mAdapter.getView(size, null, listView);
			mView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
								View.MeasureSpec.UNSPECIFIED));
			totalHeight += mView.getMeasuredHeight();
		}
		return totalHeight;
	}

	/**
	 * Fetches the station's notams off the UI thread. In a normal load, each notam is passed
	 * through onNotamsItemFound and publishProgress, and onProgressUpdate adds it on the UI
	 * thread. In a pull-to-refresh load, nothing is added one by one. Either way notamsList is
	 * replaced as a whole from the response in onPostExecute.
	 */
	private class NotamsLoader extends AsyncTask<Void, Notam, Void> implements NotamItemListener
	{

		/**
		 * Written by doInBackground on the worker thread and read by onPostExecute on the UI
		 * thread once the fetch returns.
		 */
		FAANotamsResponse faaNotamsResponse = null;

		@Override
		protected void onPreExecute()
		{

			super.onPreExecute();

			// A normal load empties the list first, so items reappear as they stream in. A refresh
			// keeps the current list visible until the response replaces it.
			if(!isPullToRefresh)
			{
				notamsList.clear();
				notamListAdapter.notifyDataSetChanged();
			}

			// The spinner and header swap only for a normal load. A refresh relies on the
			// pull-to-refresh header instead.
			if(progress != null)
			{
				if(!isPullToRefresh)
				{
					CommonFunctions.setVisibility(progress, View.VISIBLE);
					CommonFunctions.setVisibility(notamsTitle, View.INVISIBLE);
				}
			}
		}

		@Override
		protected Void doInBackground(Void... arg0)
		{

			// The task passes itself as the item listener, so callbacks made while getNotams runs
			// reach onNotamsItemFound and onImitatePullToRefresh. Items are routed through
			// publishProgress so they are added on the UI thread.
			FAANotamsLoader loader = new FAANotamsLoader();

			faaNotamsResponse = loader.getNotams(StationCode, this, isPullToRefresh, true);
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{

			super.onPostExecute(result);

			// With no response, the refresh indicator stops without an update time and the current
			// notamsList is kept. The filter pass below still runs, so the header and controls are
			// refreshed.
			if(faaNotamsResponse != null)
			{
				// The response's list becomes the list shown, in a normal load as in a refresh.
				notamsList = faaNotamsResponse.getNotams();

				((PullToRefreshListView)notamsListView).onRefreshComplete(faaNotamsResponse.updateTime);
			}
			else
			{
				((PullToRefreshListView)notamsListView).onRefreshComplete();
			}
			// Rebuilds the filtered list, the adapter, the header count and the cleared counter
			// from whatever notamsList now holds.
			setFilteredNotamsList();

			if(progressDialog != null)
			{
				progressDialog.dismiss();
			}

			// Runs after every load, refreshes included, so the header is always made visible
			// again at the end.
			if(progress != null)
			{
				CommonFunctions.setVisibility(progress, View.INVISIBLE);
				CommonFunctions.setVisibility(notamsTitle, View.VISIBLE);
			}
		}

		@Override
		protected void onProgressUpdate(Notam... values)
		{

			super.onProgressUpdate(values);
			// notamsList can be null here if an earlier response's getNotams returned null.
			if(notamsList == null)
			{
				notamsList = new ArrayList<Notam>();
			}
			// During a refresh, nothing is added. The adapter is only notified, and the full list
			// arrives in onPostExecute.
			if(!isPullToRefresh)
			{
				notamsList.add(values[0]);
			}
			// Notifies whichever adapter is installed at the moment, which after the first filter
			// pass wraps filteredNotamList.
			notamListAdapter.notifyDataSetChanged();
		}

		@Override
		public void onNotamsItemFound(Notam notam)
		{

			// Passes each found notam to onProgressUpdate on the UI thread.
			publishProgress(notam);
		}

		@Override
		public void onImitatePullToRefresh(boolean isImitate)
		{

			// Lets the fetch switch the shared flag, which changes how onProgressUpdate treats the
			// items that follow.
			isPullToRefresh = isImitate;
		}
	}

	/**
	 * Called when the list is pulled, or when a pull is imitated. It sets the shared flag and
	 * starts a new task, which is not stored in notamsLoader and so is not cancelled in onDestroy.
	 */
	public void onRefresh(boolean isImitate)
	{

		isPullToRefresh = isImitate;
		new NotamsLoader().execute();
	}

	@Override
	public void onResume()
	{

		super.onResume();
	}

	/**
	 * Cancels the task started by onStart, allowing it to be interrupted, and ignores any error
	 * from doing so before the normal teardown.
	 */
	@Override
	public void onDestroy()
	{

		if(notamsLoader != null)
		{
			try
			{
				notamsLoader.cancel(true);
			}
			catch(Exception e)
			{
			}
		}
		super.onDestroy();
	}
}
