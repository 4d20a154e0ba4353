/*
 * Inflates the station details tab layout into the given container without attaching it; the
 * fragment manager attaches it.
 */
package nl.belnotro.aeroweather.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import nl.belnotro.aeroweather.R;

public class StationDetailsFragment extends Fragment {

	public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.tab_station_details_screen, container, false);
    }


}
