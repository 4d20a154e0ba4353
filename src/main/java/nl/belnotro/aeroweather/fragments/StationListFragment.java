/*
 * Shows the stations of one group, or a location-based "nearby" list when the group id is -1, and
 * fills each row with METAR and TAF data fetched by loader tasks. The group arrives through
 * setArguments, which must run before onCreateView because onCreateView reads currentGroup.id
 * without a null check. onStart then calls loadStationWeatherlist, which wires the drag-sort list
 * and starts a load. The loaders report back through the LoadCompleteListener callbacks, which
 * rebuild the adapter, sort it and refresh the detail pane. The selected station and its group are
 * shared with the rest of the app through static fields on CommonFunctions.
 */
package nl.belnotro.aeroweather.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortItemView;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import nl.belnotro.aeroweather.AeroWeatherTab;
import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.activity.TabStationSearchActivity;
import nl.belnotro.aeroweather.adapters.StationWeatherListAdapter;
import nl.belnotro.aeroweather.entity.Group;
import nl.belnotro.aeroweather.entity.Station;
import nl.belnotro.aeroweather.entity.StationWeather;
import nl.belnotro.aeroweather.enums.Enums;
import nl.belnotro.aeroweather.listeners.LoadCompleteListener;
import nl.belnotro.aeroweather.loaders.PreferenceLoader;
import nl.belnotro.aeroweather.loaders.SearchParameter;
import nl.belnotro.aeroweather.utils.CommonFunctions;
import nl.belnotro.aeroweather.utils.DistanceCalculator;
import nl.belnotro.aeroweather.utils.MyLocation;
import nl.belnotro.aeroweather.utils.OnLocationFoundListener;
import nl.belnotro.aeroweather.utils.TaskType;
import nl.belnotro.aeroweather.view.helpers.CompareCountry;
import nl.belnotro.aeroweather.view.helpers.CompareDistance;
import nl.belnotro.aeroweather.view.helpers.CompareICAO;
import nl.belnotro.aeroweather.view.helpers.CompareStation;
import nl.belnotro.android.notams.loaders.MetarLoaderTask;
import nl.belnotro.android.notams.loaders.TafLoaderTask;

/**
 * Acts as its own row-click, button-click, loader-completion and location listener, so every
 * asynchronous result comes back to methods of this fragment.
 */
public class StationListFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener, LoadCompleteListener, OnLocationFoundListener {

	private ListView weatherListView;
	private View station_list_order_button;
	private TextView station_list_header_label;
	private TextView station_list_updated_label;

	private View station_list_share_button;
	private View stationListAddButton;
	private View station_list_progress_bar;
	private View station_list_refresh_button;
	/**
	 * Assigned in loadStationWeatherlist, so setProgressBarGone must not run before that method
	 * has run at least once.
	 */
	SharedPreferences settings;
	SharedPreferences.Editor prefsEditor;
	RelativeLayout bottomPanel;
	private LinearLayout headerPanel ;
	private Intent emailIntent;
	Activity parentActivity;
	/**
	 * Null until onStart, and replaced with a new instance each time reflectDataToListView
	 * receives a result.
	 */
	private StationWeatherListAdapter weatherListAdapter = null;
	/**
	 * Backs the first adapter; onStationReferesh reassigns it to the group's stored stations, and
	 * onMetarLoaded passes that list to reflectDataToListView.
	 */
	private ArrayList<Station> weatherList = new ArrayList<Station>();
	private Group currentGroup;
	/**
	 * Set only in setArguments, when the group id is -1.
	 */
	private boolean isNearby = false;
	/**
	 * -1 means no row chosen; reset on every onCreateView.
	 */
	private int selectedindex = -1;
	private MyLocation currentLocation;
	private DragSortController mController;
	private DragSortListView mDslv;


	private Animation enableAnimation;
	private Animation disableAnimation;

	/**
	 * True while a refresh runs, so the per-station callbacks reopen the details of the selected
	 * station; a user click or a context-menu view sets it back to false.
	 */
	private boolean isListRefresh = false;
	StationFrameUpdateListener stationFrameUpdateListener;
	PreferenceLoader preferenceLoader;
	private MetarLoaderTask loadMetar;
	private TafLoaderTask loadTaf;

	/* this runnable shows the progress bar and disables the buttons*/
	private Runnable setProgressBarVisible = new Runnable() {
		@Override
		public void run() {
			// Always posted with runOnUiThread, so it is safe to trigger from loader callbacks.
			station_list_progress_bar.setVisibility(View.VISIBLE);
			station_list_updated_label.setVisibility(View.GONE);
			station_list_refresh_button.setEnabled(false);
			station_list_share_button.setEnabled(false);
		}
	};

	/* this runnable hides the progress bar, updates the label and sorts the list*/
	private Runnable setProgressBarGone = new Runnable() {
		@Override
		public void run() {
			station_list_progress_bar.setVisibility(View.GONE);
			station_list_updated_label.setVisibility(View.VISIBLE);
			station_list_refresh_button.setEnabled(true);
			station_list_share_button.setEnabled(true);
			Log.v(LOG_TAG," count "+weatherListAdapter.getCount());
			// With no rows there is nothing to fetch or share, so both buttons stay disabled even
			// though the lines above enabled them.
			if(weatherListAdapter.getCount()<=0)
			{
				station_list_updated_label.setText("no stations defined");
				station_list_refresh_button.setEnabled(false);
				station_list_share_button.setEnabled(false);

			}
			else
			{
				try
				{	
					// The nearby list uses the shared "lastupdateddate" stamp, while a real group
					// uses its own last_update; a null stamp throws on equals and is swallowed,
					// leaving the label as it was.
					String stationStamp = settings.getString("lastupdateddate", "");
					if(!isNearby)
						stationStamp =	currentGroup.last_update;
					if(stationStamp.equals(""))
						station_list_updated_label.setText("no data loaded (press reload)");
					else
						station_list_updated_label.setText(String.format(getResources().getString(R.string.station_list_updated_label), stationStamp));
				}
				catch(Exception ex){}
			}
			// orderBy 1 sorts by ICAO code, 2 by station, 3 by country; 0 or any other value keeps
			// the stored manual order. The sort runs after reflectDataToListView, so it applies to
			// the freshly built adapter.
			if(currentGroup.orderBy==1) 
				weatherListAdapter.sort(new CompareICAO());
			else if(currentGroup.orderBy==2)
				weatherListAdapter.sort(new CompareStation());
			else if(currentGroup.orderBy==3)
				weatherListAdapter.sort(new CompareCountry());
			weatherListAdapter.notifyDataSetChanged();

		}
	};

	/**
	 * Static, so the runnables declared above it can already use it.
	 */
	private static String LOG_TAG ="StationListFragment: ";

	/* this runnable reloads the details of the selected station after a refresh*/
	private Runnable refreshTabDetailsView = new Runnable() {
		@Override
		public void run() {
			// Acts only when the detail pane shows a station from this same group, compared by id,
			// so another tab's refresh never replaces it.
			if(CommonFunctions.group!=null && CommonFunctions.group.id == currentGroup.id && CommonFunctions.selectedStation !=null)
			{
				// Skips reopening after a plain load; only a refresh pushes new data into the
				// detail view.
				if(isListRefresh)
					onStationWeatherView(CommonFunctions.selectedStation);

			}
		}
	};

	/** Bundle Data Loader*/

	@Override
	public void setArguments(Bundle extras) {
		// The bundle must be non-null; without a "group" key currentGroup stays null and
		// onCreateView will throw.
		super.setArguments(extras);

		if(extras.containsKey("group"))
		{
			currentGroup = extras.getParcelable("group");
			// An id of -1 marks the nearby list, which hides editing and tracks location instead
			// of reading stored stations.
			if(currentGroup.id==-1)
				isNearby =true;
		}
	}

	/** the instance setup onCreate*/

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{   selectedindex  =-1;
		// For the nearby list a MyLocation is created with this fragment as its listener, so
		// onLocationFound can start the search once a fix arrives.
		parentActivity = getActivity();
		if(currentGroup.id==-1)
			currentLocation = new MyLocation(parentActivity, this);
		preferenceLoader = new PreferenceLoader(parentActivity);
		// The host activity must implement StationFrameUpdateListener, otherwise this cast throws
		// a ClassCastException.
		stationFrameUpdateListener = (StationFrameUpdateListener) parentActivity;
		View v = inflater.inflate(R.layout.tab_station_list_screen, container, false);
		station_list_header_label = (TextView) v.findViewById(R.id.station_list_header_label);
		station_list_updated_label = (TextView) v.findViewById(R.id.station_list_updated_label);
		stationListAddButton = v.findViewById(R.id.station_list_add_button);
		stationListAddButton.setOnClickListener(this);
		station_list_progress_bar = v.findViewById(R.id.station_list_progress_bar);
		station_list_refresh_button = v.findViewById(R.id.station_list_refresh_button);
		station_list_refresh_button.setOnClickListener(this);
		station_list_share_button = v.findViewById(R.id.station_list_screen_share_button);
		station_list_share_button.setOnClickListener(this);
		station_list_order_button = v.findViewById(R.id.edit_station_list_order_button);
		headerPanel =(LinearLayout) v.findViewById(R.id.station_list_header_panel);
		bottomPanel =(RelativeLayout) v.findViewById(R.id.station_list_bottom_panel);
		v.findViewById(R.id.edit_station_list_order_button).setOnClickListener(this);
		disableAnimation = AnimationUtils.loadAnimation(getActivity(),R.anim.view_disable_animation);
		enableAnimation = AnimationUtils.loadAnimation(getActivity(),R.anim.view_enable_animation);
		// The nearby list comes from the current position, so reordering and adding stations are
		// hidden.
		if(isNearby)
		{
			station_list_order_button.setVisibility(View.INVISIBLE);
			v.findViewById(R.id.station_list_add_button).setVisibility(View.INVISIBLE);
		}

		return v;
	}
	
	/**
	 * Does nothing for ordinary groups, which have no MyLocation.
	 */
	public void restartService() {

		if(currentLocation != null)
			currentLocation.restartService();

	}

	/**
	 * Runs on every start, so each return to the fragment clears the list and loads it again.
	 */
	public void onStart()
	{
		super.onStart();

		loadStationWeatherlist();
	}

	
	private void initialize(){

		// Looks the list up in the activity rather than in the inflated view, which only works
		// once this fragment's view is attached; onStart ensures that.
		weatherListView = (ListView) parentActivity.findViewById(R.id.station_list_listview);
		//UI initialize
		/* setup layouts*/
		weatherListView.setDivider(null);
		weatherListView.setDividerHeight(0);
		//drag and drop initialize
		mDslv = (DragSortListView) weatherListView;
		// The layout's list must be a DragSortListView, because the cast above fails otherwise.
		mController = buildController(mDslv);
		mDslv.setFloatViewManager(mController);
		mDslv.setOnTouchListener(mController);
		mDslv.setDragEnabled(true);
		mDslv.setDropListener(onDrop);
		mDslv.setRemoveListener(onRemove);




	}
	
	/**
	 * Ignored before the first load, for the nearby list, and for a station that belongs to
	 * another group.
	 */
	public void addNewStationWeather(Station station)
	{
		if(weatherListAdapter!=null)
		{
			if(currentGroup.id == -1)
				return;
			if(station.groupId == currentGroup.id)
			{
				weatherList.add(station);
				weatherListAdapter.notifyDataSetChanged();
				setStationcount();
			}
		}

	}

	/** sets up the list and starts loading the weather of the group*/
	private void loadStationWeatherlist()
	{
		/* initialize UI elements*/
		initialize();
		/* create an adapter and set the list adapter to the newly created adapter*/
		weatherList.clear();
		// Built over the list that was just cleared, so it starts empty until a loader result
		// replaces it.
		weatherListAdapter = new StationWeatherListAdapter(parentActivity, R.layout.tab_station_list_item, weatherList);
		weatherListView.setOnItemClickListener(this);


		weatherListView.setAdapter(weatherListAdapter);
		weatherListView.setSelector(R.drawable.list_selector);
		// The view/delete context menu exists only for real groups.
		if(!isNearby)
			registerForContextMenu(weatherListView);
		// Mode 0 is Context.MODE_PRIVATE; the editor is kept but only read through settings here.
		settings = parentActivity.getSharedPreferences(PreferenceLoader.SHARED_PREF_NAME, 0);
		prefsEditor = settings.edit();
		if(PreferenceLoader.getInstance().isNightMode())
		{
			headerPanel.setBackgroundResource(R.color.title_bg_color_night);
			bottomPanel.setBackgroundResource(R.color.title_bg_color_night);
			weatherListView.setBackgroundResource(R.color.title_bg_color_night);
		}

		try
		{
			if(station_list_header_label!=null)
				station_list_header_label.setText(currentGroup.name);
			String stationDefText ="no stations defined";
			settings.getString("lastupdateddate", stationDefText);
			// The label shows "no stations defined" unless the group has a last_update stamp.
			String stationStamp = stationDefText;
			try
			{
				// Re-reads the stored copy of the group by id to pick up a newer stamp; any
				// failure keeps the current value.
				currentGroup.last_update=currentGroup.getGroupWithId(currentGroup.id).last_update;

			}
			catch(Exception ex){}
			if(currentGroup.last_update != null)
				stationStamp =	currentGroup.last_update;
			station_list_updated_label.setText(String.format(getResources().getString(R.string.station_list_updated_label),stationStamp));
			// The header uses the stored stationCount here; later updates use the adapter count
			// through setStationcount.
			if(currentGroup.stationCount <= 0){
				station_list_header_label.setText(currentGroup.name);
				
			}
			else
			{
				station_list_header_label.setText(currentGroup.name+" ("+currentGroup.stationCount+")");
				
			}
			
				

		}catch(Exception ex){}

		// With load-on-startup on, data comes from the network (a nearby search or a group
		// refresh); otherwise onStationWeatherSearch(false) loads what is already stored.
		if(PreferenceLoader.getInstance().loadDataOnStartup())
		{if(isNearby)
			onStationWeatherSearch(true);
			else	
			onStationReferesh();
		}
		else{
			onStationWeatherSearch(false);
			

		}

	}
	/**
	 * Exceptions are swallowed so a theme change before onCreateView, when the views are still
	 * null, does nothing.
	 */
	public void setTheme() {

		boolean isNightMode = PreferenceLoader.getInstance().isNightMode();
		try{
			if(isNightMode)
			{
				headerPanel.setBackgroundResource( R.color.title_bg_color_night);
				bottomPanel.setBackgroundResource(R.color.title_bg_color_night);
				weatherListView.setBackgroundResource(R.color.title_bg_color_night);
				// Notifying makes the rows bind again so they pick up the new theme.
				if(weatherListAdapter!=null)
					weatherListAdapter.notifyDataSetChanged();
			}
			else
			{
				headerPanel.setBackgroundResource( R.color.title_bg_color);
				bottomPanel.setBackgroundResource(R.color.title_bg_color);
				weatherListView.setBackgroundResource(R.color.white);
				if(weatherListAdapter!=null)
					weatherListAdapter.notifyDataSetChanged();

			}
		}catch(Exception ex){}
	}
	/**
	 * Disabled in edit mode so that dragging a row never opens its details.
	 */
	public void onItemClick(AdapterView<?> a, View v, int index, long id) {
		//Disabled in edit mode
		if(weatherListAdapter.isEditMode ){
			return;
		}
		//Load Weather Details
		selectedindex=index;
		// Marks this as a user selection, so loadWeatherDetails is told the view is not a refresh.
		isListRefresh =false;
		weatherListAdapter.setSelectedIndex(selectedindex);
		onStationWeatherView(weatherListAdapter.getItem(index));
	}

	/**
	 * Publishes the station and group to CommonFunctions before opening the details;
	 * refreshTabDetailsView and the per-station callbacks compare against these fields later.
	 */
	private void onStationWeatherView(Station station) {

		if(station !=null)
		{
			CommonFunctions.selectedStation = station;
			CommonFunctions.SelectedStationWeather = station.currentMetar;
			CommonFunctions.group = currentGroup;
			try {


				((AeroWeatherTab) parentActivity).loadWeatherDetails(currentGroup, station,isListRefresh);

			} catch (Exception e) {
				e.printStackTrace();
			} 
		}

	}

	@Override
	public void onClick(View v) {

		switch(v.getId())
		{
		case R.id.edit_station_list_order_button: 

			onEditButtonClicked();
			break;
		case R.id.station_list_add_button: 
			// Opens the station search for this group, passing the group, its id and the current
			// orientation, under request code 2244.
			Intent searchIntent = new Intent(parentActivity, TabStationSearchActivity.class);
			searchIntent.putExtra("group", currentGroup);
			searchIntent.putExtra("groupid", currentGroup.id);
			searchIntent.putExtra("orientation", parentActivity.getResources().getConfiguration().orientation);

			startActivityForResult(searchIntent, 2244);
			break;
		case R.id.station_list_refresh_button:
			// A refresh needs connectivity; without it only an "OK" dialog is shown.
			if(checkInternetConnection())
				onStationReferesh();
			else
			{
						AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(parentActivity);  
						dlgAlert.setPositiveButton("OK",  
								new DialogInterface.OnClickListener() {  
							public void onClick(DialogInterface dialog, int which) {  
								dialog.dismiss();  
							}
						});  
						dlgAlert.setMessage("No network");

						dlgAlert.show(); 
			}
			break;
		case R.id.station_list_screen_share_button:
			shareWeatherData();
			break;


		}
	}

	/**
	 * Counts as connected only when an active network exists and reports itself both available and
	 * connected.
	 */
	private boolean checkInternetConnection() {

		ConnectivityManager connect = null;
		connect = (ConnectivityManager) parentActivity.getSystemService(Context.CONNECTIVITY_SERVICE); 
		if (connect.getActiveNetworkInfo() != null && connect.getActiveNetworkInfo().isAvailable() && connect.getActiveNetworkInfo().isConnected()) {
			return true; 
		} else {
			Log.v(LOG_TAG,"Internet Connection Not Present"); 
			return false;
		} 

	}

	/**
	 * Builds one text block per row, such as "Alpha(ABCD/ABC)" when an IATA code exists or
	 * "Alpha(ABCD)" otherwise, followed by the raw METAR and TAF, then hands it to an ACTION_SEND
	 * intent.
	 */
	private void shareWeatherData() {

		String emailBody="" ;
		for(int i =0;i<weatherListAdapter.getCount();i++)
		{
			Station station = weatherListAdapter.getItem(i);
			// currentMetar is dereferenced without a check, while a missing TAF becomes an empty
			// string.
			String metar = station.currentMetar.MetarRawString;
			String taf ="";
			if(station.taf !=null)
				taf=station.taf.rawString;
			// "--" is the no-data marker and is replaced by the localized "no data" text.
			if(metar.equals("--"))
				metar=getResources().getString(R.string.no_data_available);
			if(taf.equals("--"))
				taf=getResources().getString(R.string.no_data_available);
			if (station.iata != null && !station.iata.equals("")) {
				emailBody += "" + station.Name + "(" +station.Code+"/"+station.iata+")" + "\n\n"+"METAR : " +metar .trim() +"\n\n"+"TAF : "+taf .trim()+ "\n\n\n\n";
			} else {

				emailBody += "" + station.Name + "(" + station.Code + ")" + "\n\n"+"METAR : " + metar .trim()+"\n\n"+"TAF : "+taf .trim()+ "\n\n\n\n";

			}

		}

		// An empty list shares nothing.
		if(emailBody.equals(""))
			return;
		Calendar calendar = Calendar.getInstance();
		// Appends the local time and the time-zone name, then a disclaimer line.
		emailBody +="Printed at:"+calendar.getTime().toLocaleString()+" ("+calendar.getTimeZone().getDisplayName()+")";
		emailBody +="\nThis data is provided as is. Do not rely on this data for flight planning.";


		emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		// An empty recipient leaves the address for the user to enter.
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,new String[]{""});
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Pilot Weather METAR/TAF Mail");
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailBody);
		emailIntent.setType("text/html");

		// When offline the user must confirm before the mail app is launched.
		if(!checkInternetConnection())
		{
			AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(parentActivity);  
			dlgAlert.setPositiveButton("Continue",  
					new DialogInterface.OnClickListener() {  
				public void onClick(DialogInterface dialog, int which) {  
					dialog.dismiss();
					try {
						// Launch failures, such as no app handling the intent, are logged and
						// reported with an alert.
						startActivity(emailIntent);
					} catch(Exception ex) {    
						Log.e(LOG_TAG,"Email Share : No Activity found "+ex.getMessage());
						CommonFunctions.showAlert(getActivity(), "Sorry !! There is no email client installed !");


					}


				}
			});  
			dlgAlert.setNegativeButton("Close",  
					new DialogInterface.OnClickListener() {  
				public void onClick(DialogInterface dialog, int which) {  
					dialog.dismiss();  
				}
			});  
			dlgAlert.setMessage("Internet Connection Not Present,\nDo you want to continue?");

			dlgAlert.show(); 

		}
		else
		{

			try
			{
				// If this launch throws, a dialog offers a second attempt through "Continue".
				parentActivity.startActivity(emailIntent);
			}
			catch (Exception ex) {
				AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(parentActivity);  
				dlgAlert.setPositiveButton("Continue",  
						new DialogInterface.OnClickListener() {  
					public void onClick(DialogInterface dialog, int which) {  
						dialog.dismiss();
						try {
							startActivity(emailIntent);
						} catch(Exception ex) {    
							Log.e(LOG_TAG,"Email Share : No Activity found "+ex.getMessage());
							CommonFunctions.showAlert(getActivity(), "Sorry !! There is no email client installed !");


						}


					}
				});  
				dlgAlert.setNegativeButton("Close",  
						new DialogInterface.OnClickListener() {  
					public void onClick(DialogInterface dialog, int which) {  
						dialog.dismiss();  
					}
				});  
				dlgAlert.setMessage("No applications found to handle this!");

				dlgAlert.show(); 
			} 
		}
	}

	/**
	 * Shows "Name (n)" from the adapter count; for example three rows in group "Home" give "Home
	 * (3)", and zero rows give just "Home".
	 */
	private void setStationcount() {

		if(weatherListAdapter.getCount()<=0)
			station_list_header_label.setText(currentGroup.name);
		else
			station_list_header_label.setText(currentGroup.name+" ("+weatherListAdapter.getCount()+")");
	}

	private void onStationsClear() {


		// Clears only weatherList and updates the header from the adapter count.
		if(weatherList != null)
		{
			weatherList.clear();
			setStationcount();
		}





	}

	/**
	 * Shows progress, reloads the group's stored stations, adds distances for the nearby list, and
	 * starts the METAR and TAF loaders with the same station list.
	 */
	private void onStationReferesh()
	{
		parentActivity.runOnUiThread(setProgressBarVisible);
		isListRefresh =true;
		weatherList = currentGroup.getStations(null);
		if(isNearby)
		{
			// Distances need GPS, or a network provider with network available; otherwise the user
			// is asked to enable location, but the loaders still start.
			if(currentLocation !=null &&(currentLocation.gps_enabled || (currentLocation.network_enabled && currentLocation.netAvailable)))
			{
				double lat_from = 0,longi_from=0;
				// Without a fix the distances are left unchanged, so the 0,0 defaults above are
				// never used.
				if(currentLocation.currentLocation!=null)
				{
					/* calculate the distance to each airport*/
					lat_from =currentLocation.current_lat;
					longi_from =currentLocation.current_long;
					if(weatherList!=null && weatherList.size()>0)
					{
						for(Station station : weatherList) 
						{
							// Stored on each station so reflectDataToListView can sort the nearby
							// list by distance.
							station.distance= DistanceCalculator.calculateDistance(lat_from, longi_from, station.Latitude, station.Longitude);

						}
					}

				}

			}
			else{

				buildAlertMessageNoGps();
			}
		}

		String stationList="";
		// Joins the codes with commas, for example ABCD and EFGH become "ABCD,EFGH".
		for(int i=0;i<weatherList.size();i++){

			// A comma is added only once the string already holds a code, so there is none at the
			// start.
			if(stationList.trim().length()>0)
				stationList +=",";
			stationList += weatherList.get(i).Code;
		}
		// The METAR parameter is built with true and the TAF parameter with false; both share
		// weatherList.
		SearchParameter parameters = new SearchParameter(stationList,weatherList,true); 
		loadMetar = new MetarLoaderTask(parameters,getContext());
		loadMetar.setLoadCompleteListener(this);
		loadMetar.execute( TaskType.REFRESH_WEATHER_TASK);
		
		SearchParameter parameters1 = new SearchParameter(stationList,weatherList,false); 
		loadTaf = new TafLoaderTask(parameters1);
		loadTaf.setLoadCompleteListener(this);
		loadTaf.execute( TaskType.REFRESH_WEATHER_TASK);


	}

	
	/**
	 * For the nearby list nothing starts until a position is known; onLocationFound calls this
	 * again once a fix arrives.
	 */
	private void onStationWeatherSearch(boolean isSearchClick){

		if(isNearby)
		{
			if(currentLocation !=null &&(currentLocation.isGpsEnabled() || (currentLocation.isNetworkProviderEnabled() && currentLocation.netAvailable)))
			{
				
				// Restarted on every search so the position is fetched again.
				currentLocation.restartService();
				if(currentLocation.currentLocation!=null)
				{

					SearchParameter parameters = new SearchParameter(); 
					// The flag only chooses which MetarLoaderTask constructor is used.
					if(isSearchClick){
						loadMetar = new MetarLoaderTask(parameters,currentLocation,isSearchClick,getContext());
					}else{
						loadMetar = new MetarLoaderTask(parameters,currentLocation,getContext());
					}
					
					loadMetar.setLoadCompleteListener(this);
					loadMetar.execute( TaskType.LOAD_NEARBY_WEATHER_TASK);
				}

			}
			else{

				buildAlertMessageNoGps();
			}
		}
		else
		{
			Log.v(LOG_TAG,"AdapterCount : "+weatherListAdapter.getCount());
			String stationList="";
			// For a group the codes come from the current adapter rows, which are empty right
			// after loadStationWeatherlist clears the list; the group itself is passed to the
			// loader as well.
			for(int i=0;i<weatherListAdapter.getCount();i++){

				if(stationList.trim().length()>0)
					stationList +=",";
				stationList += weatherListAdapter.getItem(i).Code;
			}
			SearchParameter parameters = new SearchParameter(stationList,weatherList,true); 
			
			loadMetar = new MetarLoaderTask(parameters,currentGroup,getContext());
			loadMetar.setLoadCompleteListener(this);
			// The result returns through onMetarLoadComplete with LOAD_WEATHER_TASK, which neither
			// stamps the update time nor refreshes the details.
			loadMetar.execute( TaskType.LOAD_WEATHER_TASK);
			
			
					}

	}




	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// Each row is a DragSortItemView wrapping the real row layout as its first child; the
		// title reads "Name (CODE)" from that layout's text views.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		DragSortItemView dv = (DragSortItemView) info.targetView;
		RelativeLayout content = (RelativeLayout) dv.getChildAt(0);
		try {

			TextView tv = (TextView) content.findViewById(R.id.station_name_text);
			TextView tvs = (TextView) content.findViewById(R.id.station_code_text);
			menu.setHeaderTitle(tv.getText().toString() + " " + "(" + tvs.getText().toString() + ")");
		}
		catch(Exception ex)
		{

		}
		parentActivity.getMenuInflater().inflate(R.menu.weather_list_context_menu, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		try{
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			DragSortItemView dv = (DragSortItemView) info.targetView;
			View content = dv.getChildAt(0);
			// The row's ViewHolder tag carries the station the menu acts on.
			StationWeatherListAdapter.ViewHolder holder= (StationWeatherListAdapter.ViewHolder) content.getTag();

			switch(item.getItemId())
			{

			case R.id.context_menu_item_view:

				isListRefresh = false;
				onStationWeatherView(holder.station);
				return true;

			case R.id.context_menu_item_delete:

				// Deletes the station from this group in storage by code and weather key, then
				// drops it from the adapter.
				StationWeather weatherObj = new StationWeather();
				weatherObj.StationCode = holder.station.Code;
				weatherObj.PrimaryKey=holder.station.weatherKey;
				weatherObj.deleteFromGroup(currentGroup.id);
				weatherListAdapter.remove(weatherListAdapter.getItem(info.position));
				setStationcount();
				// Reordering needs at least two stations and manual order, and is never offered for the nearby list.
				if(weatherListAdapter!=null && weatherListAdapter.getCount()>=2 && !isNearby && currentGroup.orderBy==0)
					station_list_order_button.setVisibility(View.VISIBLE);
				else
					station_list_order_button.setVisibility(View.INVISIBLE);
				// Lets the host update its group list, for example the station counts.
				if(stationFrameUpdateListener!=null)
					stationFrameUpdateListener.onUpdateGroupList();
				// Clears the detail pane only when it shows this very station of this group,
				// matched by group id and station code.
				if(CommonFunctions.group!=null && CommonFunctions.selectedStation !=null && currentGroup.id == CommonFunctions.group.id  && holder.station.Code.equals(CommonFunctions.selectedStation.Code))
				{

					stationFrameUpdateListener.clearStationDetails();

				}

				return true;


			}
		}catch(Exception ce)
		{

			ce.printStackTrace();
		}

		return super.onContextItemSelected(item);
	}

	/**
	 * First removes every row of the current adapter from the group, then saves the stations of
	 * stationsList in their order, and finally clears and reloads from storage.
	 */
	public void onOrderChanged(ArrayList<Station> stationsList)
	{
		ArrayList<Station> currentList=new ArrayList<Station>();
		for(int i=0 ;i < weatherListAdapter.getCount() ;i++)
		{
			currentList.add( weatherListAdapter.getItem(i));
			StationWeather weatherObj = new StationWeather();
			weatherObj.StationCode = weatherListAdapter.getItem(i).Code;
			weatherObj.Mygroupid=currentGroup.id;
			weatherObj.deleteFromGroupOnly(currentGroup.id);
		}
		//update the order with newly ordered Station list
		for(Station station:stationsList){
			StationWeather weatherObj = new StationWeather();
			weatherObj.Station = station;
			weatherObj.StationCode = station.Code;
			weatherObj.Mygroupid=currentGroup.id;
			weatherObj.savetoGroup();
		}
		onStationsClear();
		onStationWeatherSearch(false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Reloads from stored data without a network refresh after preferences change.
	 */
	public void onUpdatePreference()
	{
		onStationsClear();
		onStationWeatherSearch(false);
	}


	/**
	 * Sorts the nearby list by distance, then swaps in a new adapter over the received list while
	 * carrying over edit mode.
	 */
	private void reflectDataToListView(ArrayList<Station> stationsList ,TaskType taskType)
	{
		if(isNearby && stationsList!=null && stationsList.size()>0)
		{
			Collections.sort(stationsList, new CompareDistance());
		}
		
		
		if(stationsList != null){
			boolean isEditMode = false;
			
			if(weatherListAdapter != null){
				if(weatherListAdapter.isEditMode)
					isEditMode =true;
			}
			// Uses the station_list_item layout, unlike the initial adapter.
			weatherListAdapter = new StationWeatherListAdapter(parentActivity, R.layout.station_list_item, stationsList);
			weatherListAdapter.isEditMode =isEditMode;
			weatherListView.setAdapter(weatherListAdapter);
			weatherListAdapter.notifyDataSetChanged();
			setStationcount();
			// Only a network refresh stamps the group's last update time.
			if(taskType == TaskType.REFRESH_WEATHER_TASK)
				currentGroup.setLastUpdateTime(new Date().toLocaleString());
			if(stationsList != null)
			{
				// Manual reordering is offered only for a real group with at least two stations
				// and orderBy 0.
				if(stationsList.size()>=2 && !isNearby && currentGroup.orderBy==0)
					station_list_order_button.setVisibility(View.VISIBLE);
				else
					station_list_order_button.setVisibility(View.INVISIBLE);
			}
		}

		// After a refresh the detail pane is reloaded through refreshTabDetailsView if it shows a
		// station of this group.
		if(taskType==TaskType.REFRESH_WEATHER_TASK)
		{

			parentActivity.runOnUiThread(refreshTabDetailsView);
		}

	}

	/**
	 * Rebuilds the list first, then setProgressBarGone updates the label and applies the group's
	 * sort to the new adapter.
	 */
	@Override	// called when the METAR loading is completed
	public void onMetarLoadComplete(ArrayList<Station> stationsList, TaskType taskType) {

		reflectDataToListView(stationsList, taskType);
		parentActivity.runOnUiThread(setProgressBarGone);

	}

	/**
	 * TAF results do not rebuild the list; after a refresh they only update the detail pane.
	 */
	@Override
	public void onTafLoadComplete(ArrayList<Station> stationsList, TaskType taskType) {


		if(taskType==TaskType.REFRESH_WEATHER_TASK)
		{

			parentActivity.runOnUiThread(refreshTabDetailsView);
		}

	}

	/**
	 * Reopens the details only during a refresh, and only when this station's code matches the
	 * selected one.
	 */
	@Override
	public void onStationFound(Station station) {
		if(CommonFunctions.selectedStation !=null  && station.Code.equals(CommonFunctions.selectedStation.Code) && isListRefresh)
			onStationWeatherView(station);


		weatherListAdapter.notifyDataSetChanged();


	}

	/**
	 * Posted to the UI thread, so it may be called from the loader's thread.
	 */
	@Override
	public void onStationMetarLoaded(final Station station) {
		parentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				weatherListAdapter.notifyDataSetChanged();


				if(CommonFunctions.selectedStation !=null  && station.Code.equals(CommonFunctions.selectedStation.Code) && isListRefresh)
					onStationWeatherView(station);

			}
		});

	}
	@Override
	public void onStationTafLoaded(final Station station) {

		Log.v(LOG_TAG, "OtherSource : TAF for station "+ station.Code + " successfully updated");
		parentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				weatherListAdapter.notifyDataSetChanged();


				if(CommonFunctions.selectedStation !=null  && station.Code.equals(CommonFunctions.selectedStation.Code) && isListRefresh)
					onStationWeatherView(station);

			}
		});

	}

	/**
	 * Rebuilds the list from weatherList as if it were a refresh; for SOURCE2 it hides progress
	 * and enables refresh, but not share.
	 */
	@Override
	public void onMetarLoaded(Enums.WeatherSource source) {
		reflectDataToListView(weatherList ,TaskType.REFRESH_WEATHER_TASK);

		final Enums.WeatherSource source_copy = source; 
		parentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(source_copy == Enums.WeatherSource.SOURCE2){
					station_list_progress_bar.setVisibility(View.GONE);
					station_list_updated_label.setVisibility(View.VISIBLE);
					station_list_refresh_button.setEnabled(true);
			}
			}
		});
	}

	/**
	 * Only redraws the rows, and for SOURCE2 it also ends the progress display.
	 */
	@Override
	public void onTafLoaded(Enums.WeatherSource source) {
		final Enums.WeatherSource source_copy = source; 
		parentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(source_copy == Enums.WeatherSource.SOURCE2){
					station_list_progress_bar.setVisibility(View.GONE);
					station_list_updated_label.setVisibility(View.VISIBLE);
					station_list_refresh_button.setEnabled(true);
				}
				weatherListAdapter.notifyDataSetChanged();

			}
		});


	}


	/**
	 * Demo results are ignored.
	 */
	@Override
	public void onMetarLoadedDemo(ArrayList<Station> stationsList,Enums.WeatherSource source) {
	}
	/**
	 * Moves one row; for example dragging row 0 to 2 in [A,B,C] removes A to give [B,C], then
	 * inserts it at index 2 for [B,C,A]. The new order is saved only when edit mode ends.
	 */
	private DragSortListView.DropListener onDrop =
			new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			if (from != to) {
				Station item = weatherListAdapter.getItem(from);
				weatherListAdapter.remove(item);
				weatherListAdapter.insert(item, to);
			}
		}
	};

	/**
	 * Removes the row from the adapter only, not from storage; the controller disables removal
	 * anyway.
	 */
	private DragSortListView.RemoveListener onRemove =
			new DragSortListView.RemoveListener() {
		@Override
		public void remove(int which) {
			if (weatherListAdapter != null) {
				weatherListAdapter.remove(weatherListAdapter.getItem(which));
			}
		}
	};


	/**
	 * Drags start on touch-down, and only from the row handle view; fling removal is configured
	 * but switched off.
	 */
	public DragSortController buildController(DragSortListView dslv) {
		DragSortController controller = new DragSortController(dslv);
		controller.setDragHandleId(R.id.station_list_row_handle);
		controller.setRemoveEnabled(false);
		controller.setSortEnabled(true);
		controller.setDragInitMode(DragSortController.ON_DOWN);
		controller.setRemoveMode(DragSortController.FLING_REMOVE);
		return controller;
	}

	/**
	 * Toggles edit mode. Entering it hides the context menu and fades the share and add buttons.
	 * Leaving it restores them and saves each row's 1-based position, so [B,C,A] stores B=1, C=2,
	 * A=3.
	 */
	public void onEditButtonClicked() {
		if(weatherListAdapter!=null){
			if(weatherListAdapter.isEditMode){
				weatherListAdapter.isEditMode = false;
				station_list_share_button.startAnimation(enableAnimation);
				if(stationListAddButton != null){
					stationListAddButton.startAnimation(enableAnimation);
				}
				
				 /* restores the context menu in the normal mode */
				if (!isNearby)
					registerForContextMenu(weatherListView);
				((TextView)station_list_order_button).setText(parentActivity.getResources().getString(R.string.edit));
				for (int i = 0; i < weatherListAdapter.getCount(); i++) {
					Station station     = weatherListAdapter.getItem(i);
					if (currentGroup != null) {
						currentGroup.updateStationSequence(station.Code, i + 1);
					}
				}
			}
			else{
				weatherListAdapter.isEditMode = true;
				((TextView)station_list_order_button).setText(parentActivity.getResources().getString(R.string.done));
				unregisterForContextMenu(weatherListView);
				station_list_share_button.startAnimation(disableAnimation);
				if(stationListAddButton !=null){
					stationListAddButton.startAnimation(disableAnimation);
				}
				

			}
			weatherListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * False before the first adapter exists.
	 */
	public boolean isEditMode(){
		return ((weatherListAdapter !=null) && weatherListAdapter.isEditMode);
	}

	@Override
	public void onLocationPermissionRequired() {
		// Forwarded only when the host is an AeroWeatherTab; otherwise the request is dropped.
		FragmentActivity activity = getActivity();
		if (activity instanceof AeroWeatherTab){
			((AeroWeatherTab) activity).onLocationPermissionRequired();
		}

	}

	@Override
	public void onLocationFound(Location location) {
		// A location fix starts a search only for the nearby list, with the load-on-startup
		// preference choosing the flag.
		if(isNearby)
		{
			if(PreferenceLoader.getInstance().loadDataOnStartup())
				onStationWeatherSearch(true);
			else
				onStationWeatherSearch(false);
		}
	}
	
	@Override
	public void onDestroyView() {
		// Stops location tracking with the view; the next onCreateView creates a new MyLocation.
		if (currentLocation != null) {
			currentLocation.close();
		}
		super.onDestroyView();
	}
	
	private void buildAlertMessageNoGps() {
	    // The dialog cannot be dismissed by back; "Yes" opens the system location settings.
	    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    builder.setMessage("Your Location Service seems to be disabled, do you want to enable it?")
	           .setCancelable(false)
	           .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	               public void onClick(final DialogInterface dialog, final int id) {
	                   final Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	                   startActivity(intent);
	               }
	           })
	           .setNegativeButton("No", new DialogInterface.OnClickListener() {
	               public void onClick(final DialogInterface dialog, final int id) {
	                    dialog.cancel();
	               }
	           });
	    final AlertDialog alert = builder.create();
	    alert.show();
	}

	
}
