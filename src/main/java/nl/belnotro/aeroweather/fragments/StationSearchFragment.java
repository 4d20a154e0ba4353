/*
 * Shows quick search results in a list that starts out hidden. onStart builds the adapter over the
 * stations list and hides the fragment; callers then supply results through setDataSet and toggle
 * visibility with show and hide. A tapped station either opens StationDetailsActivity, when
 * setIsPhoneQuickSearch(true) was called, or is passed to the AeroWeatherTab host together with a
 * nearby group.
 */
package nl.belnotro.aeroweather.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;

import java.util.ArrayList;

import nl.belnotro.aeroweather.AeroWeatherTab;
import nl.belnotro.aeroweather.AeroweatherApplication;
import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.activity.StationDetailsActivity;
import nl.belnotro.aeroweather.adapters.StationListAdapter;
import nl.belnotro.aeroweather.entity.Group;
import nl.belnotro.aeroweather.entity.NearbyGroup;
import nl.belnotro.aeroweather.entity.Station;
import nl.belnotro.aeroweather.utils.CommonFunctions;

public class StationSearchFragment extends ListFragment {

    StationListAdapter stationListAdapter;
    /**
     * The adapter is built over this same list instance, so setDataSet changes it in place rather
     * than assigning a new list.
     */
    ArrayList<Station> stations = new ArrayList<Station>();

    private View emptyView;

    boolean isPhoneQuickSearch;
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.quick_station_search, null);
        emptyView = view.findViewById(R.id.quick_search_empty_view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new adapter is built on every start, and setDataSet uses it, so setDataSet must not
        // run before the first onStart.
        stationListAdapter = new StationListAdapter(getActivity(), getListView().getId(), stations, -2);
        stationListAdapter.setMultiSelectMode(false);
        getListView().setAdapter(stationListAdapter);
        if (emptyView != null) {
            getListView().setEmptyView(emptyView);
        }
        // The fragment is hidden every time it starts, so results stay invisible until a caller
        // runs show.
        hide();

    }

    /**
     * A null argument is ignored and keeps the current results. An empty list clears them, which
     * lets the list's empty view appear.
     */
    public void setDataSet(ArrayList<Station> newStations) {
        if (newStations != null) {
            stations.clear();
            if (newStations.size() > 0) {
                stations.addAll(newStations);
            }
            stationListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Hides this fragment.
     */
    public void hide() {
            // getActivity must be non-null here, so hide and show only work while the fragment is
            // attached; the change takes effect once the transaction runs.
            FragmentTransaction transaction =
                    getActivity().getSupportFragmentManager()
                            .beginTransaction();
            transaction.hide(this);
            transaction.commit();

    }

    /**
     * Shows this fragment again.
     */
    public void show() {
        FragmentTransaction transaction =
                getActivity().getSupportFragmentManager()
                        .beginTransaction();
        transaction.show(this);
        transaction.commit();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Log.v("","station clicked "+stations.get(position).Code);
        super.onListItemClick(l, v, position, id);
        // A NearbyGroup is created on every tap and used by both branches below.
        Group group = new NearbyGroup(getContext());
        if (isPhoneQuickSearch) {
            Station selectedStation = stations.get(position);
            if (selectedStation != null) {
                Intent stationDetailsIntent;
                stationDetailsIntent = new Intent(getActivity(), StationDetailsActivity.class);
                AeroweatherApplication application = ((AeroweatherApplication) getActivity().getApplication());
                // The selection is stored in the application object, in the CommonFunctions static
                // fields and in the intent extras; the details screen can read it from any of
                // them.
                application.setCurrentStation(selectedStation);

                CommonFunctions.SelectedStationWeather = selectedStation.currentMetar;
                CommonFunctions.selectedStation = selectedStation;
                stationDetailsIntent.putExtra("stationcode", selectedStation.Code);
                stationDetailsIntent.putExtra("group", group);
                stationDetailsIntent.putExtra("groupid", group.id);
                stationDetailsIntent.putExtra("isQuickSearch",  true);
                startActivityForResult(stationDetailsIntent, 62);
            }
        } else
             ((AeroWeatherTab) getActivity()).loadQuickSearchStation(group,stations.get(position));

    }

    public void setIsPhoneQuickSearch(boolean isPhoneQuickSearch) {
        this.isPhoneQuickSearch = isPhoneQuickSearch;
    }
}
