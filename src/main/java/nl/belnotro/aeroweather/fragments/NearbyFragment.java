/*
 * Lists nearby stations for one group, lets the user tick several, and saves the ticked ones to
 * that group when the add button is pressed. setStationList must be called before onStart, because
 * refreshAdpterData reads group.id. Each onStart rebuilds the adapter, clears the tick on stations
 * not yet in the group, and sorts by ascending distance. stationsToAdd collects the ticks made in
 * this session. The button label shows its count and the button is disabled while it is empty.
 * After saving, the host AeroWeatherTab is told about each new station and about the group list
 * change.
 */
package nl.belnotro.aeroweather.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Comparator;

import nl.belnotro.aeroweather.AeroWeatherTab;
import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.adapters.NearByStationListAdapter;
import nl.belnotro.aeroweather.entity.Group;
import nl.belnotro.aeroweather.entity.Station;
import nl.belnotro.aeroweather.entity.StationWeather;
import nl.belnotro.aeroweather.loaders.PreferenceLoader;

public class NearbyFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener{
	private static String LOG_TAG = "NearbyFragment : ";
	private ArrayList<Station> stations = new ArrayList<Station>();
	private ListView lvStations;
	private ArrayAdapter<Station> stationListAdapter;
	private Station selectedStation;
	private Group group;
	private Activity parentActivity;
	private TextView addSelectedStationButton;
	/**
	 * Stations ticked in this session and not yet saved; it is emptied after each successful add
	 * so the next batch starts from zero.
	 */
	private ArrayList<Station> stationsToAdd;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		parentActivity = getActivity();
		
		View view = inflater.inflate(R.layout.tab_nearby_station_list,null);

		lvStations = (ListView) view.findViewById(R.id.nearby_station_list);
		stationsToAdd = new ArrayList<Station>();
		addSelectedStationButton =(TextView) view.findViewById(R.id.tab_add_selected_station_button);
		
		setAddSelectedStationButtonText(stationsToAdd);
		
		addSelectedStationButton.setOnClickListener(this);
		
		if (PreferenceLoader.getInstance().isNightMode()) {
		  view.findViewById(R.id.button_holder).setBackgroundResource(R.color.title_bg_color_night);
		}
		return view;
	}

	/**
	 * Only stores the references; the list is shown when onStart next rebuilds the adapter.
	 */
	public void setStationList(ArrayList<Station> stationList, Group groupThis) {
		stations = stationList;
		group = groupThis;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		selectedStation = stationListAdapter.getItem(pos);
		// Records the target group on the station so addSelectedStations can copy it into
		// Mygroupid.
		selectedStation.groupId = group.id;
		
		// A ticked row is unticked only if it was ticked in this session (matched by PrimaryKey).
		// A station that was already in the group is not in stationsToAdd, so tapping it changes
		// nothing.
		if (stations.get(pos).isSelected) {
			
			Log.e(LOG_TAG, "Station already added in this group with id = " + group.id);
			for (Station station : stationsToAdd) {
				if (station.PrimaryKey == selectedStation.PrimaryKey) {
					stations.get(pos).isSelected = false;
					stationListAdapter.notifyDataSetChanged();
					// Removing during the for-each is followed immediately by break, so iteration
					// never resumes over the modified list.
					stationsToAdd.remove(station);
					break;
				}
			}
			setAddSelectedStationButtonText(stationsToAdd);
		} else {
			stations.get(pos).isSelected = true;
			stationListAdapter.notifyDataSetChanged();
			
			// Sets the drawable on the tapped row directly as well as notifying the adapter, so
			// the tick shows at once.
			ImageView iconCheck = (ImageView) view.findViewById(R.id.station_selectImage);
			iconCheck.setImageResource(R.drawable.checkbox_checked);
			
			if(stationsToAdd == null)
				stationsToAdd = new ArrayList<Station>();
			
			stationsToAdd.add(selectedStation);
			setAddSelectedStationButtonText(stationsToAdd);
		}
		Log.v(LOG_TAG,"AddStationsTab : Number of stations to save = " + stationsToAdd.size());
	}

	@Override
	public void onStart() {
		super.onStart();
		
		setupView();
	}

	private void setupView() {
	  
	  refreshAdpterData();
				
	}
	
	private void refreshAdpterData() {
		
		for (Station station : stations) {
			StationWeather stationWeather = new StationWeather();
			// Stations already in this group keep their isSelected value; only stations outside
			// the group are reset to unticked.
			if (!stationWeather.isStationAlreadyAdded(station.PrimaryKey,group.id)) {
				// Station not added in this group
				station.isSelected = false;
			}
		}

		stationListAdapter = new NearByStationListAdapter(getActivity(),R.layout.tab_nearby_station_item, stations, group.id);

		lvStations.setAdapter(stationListAdapter);
		lvStations.setDivider(null);
		lvStations.setDividerHeight(0);
		lvStations.setOnItemClickListener(this);

		
		// Ascending by distance, e.g. distances 12.5, -1 and 3 order as -1, 3, 12.5; stations just
		// added get -1 and therefore sort first.
		Comparator<Station> sortComparator = new Comparator<Station>() {
			@Override
			public int compare(Station lhs, Station rhs) {
				return Double.compare(lhs.distance, rhs.distance);
			}
		};

		stationListAdapter.sort(sortComparator);
		
	}
	
	@Override
	public void onClick(View clickedView) {

		switch (clickedView.getId()) {
		case R.id.tab_add_selected_station_button:// add selected

			// The order matters: save first, then rebuild the list so new ticks reflect the
			// database, then clear the selection and relabel the button. The popup is closed last,
			// by passing a synthetic view carrying the popOverlayContainer id to the host's
			// onClick. Any exception there, such as a host that is not an AeroWeatherTab, is
			// swallowed.
			addSelectedStations(stationsToAdd);
			refreshAdpterData();

			// change the button text
			resetButtonAfterAddition();

			try {
				// for closing the popup window after adding stations
				View popupOverlayContainerView = new View(getActivity());
				popupOverlayContainerView.setId(R.id.popOverlayContainer);

				((AeroWeatherTab) getActivity()).onClick(popupOverlayContainerView);

			} catch (Exception npe) {
				// ignored
			}

			break;

		default:
			break;
		}

	}

	/**
	 * Handles three cases. A station in no group is saved with save(). A station in another group
	 * but not this one is linked with savetoGroup(). A station already in this group is not saved
	 * again. In every case its distance is set to -1 and the host receives it; the group list is
	 * refreshed once after the loop.
	 */
	private void addSelectedStations(ArrayList<Station> stationsToAdd) {
		
		for (Station station : stationsToAdd) {
			StationWeather stationWeather = new StationWeather();
			stationWeather.Station = station;
			stationWeather.StationId = station.PrimaryKey;
			stationWeather.StationCode = station.Code;
			stationWeather.StationName = station.Name;
			stationWeather.Mygroupid = station.groupId;

			if (stationWeather.isStationAlreadyAdded(stationWeather.StationId)) {
				// Station already added in other group, so add it to this group
				// too
				if (!stationWeather.isStationAlreadyAdded(stationWeather.StationId,group.id)) {
					// Station not added in this group but added in other group
					stationWeather.savetoGroup();
				}
			} else {
				// Station not added in any other group
				stationWeather.save();
			}
			station.distance = -1;
			((AeroWeatherTab) parentActivity).addNewStationWeather(station);
		}

		((AeroWeatherTab)parentActivity).onUpdateGroupList();
	}

	private void setAddSelectedStationButtonText(ArrayList<Station> allSelectedStations) {
		// The label appends the count, e.g. three ticked stations give the add_selected_station
		// text followed by "(3)", and any count of one or more enables the button.
		addSelectedStationButton.setText(getString(R.string.add_selected_station) + "(" + ((allSelectedStations != null) ? allSelectedStations.size() : 0) + ")");
		if (allSelectedStations.size() < 1) {
			addSelectedStationButton.setEnabled(false);
		} else {
			addSelectedStationButton.setEnabled(true);
		}
	}
	
	private void resetButtonAfterAddition(){
		// The list is cleared in place, so the field and any holder of this reference see the
		// empty list.
		stationsToAdd.clear();
		setAddSelectedStationButtonText(stationsToAdd);
	}
}
