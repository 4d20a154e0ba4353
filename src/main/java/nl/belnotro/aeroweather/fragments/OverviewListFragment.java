/*
 * Settings screen where the user picks how the overview list shows METAR data (raw or decoded) and
 * which station code it shows (ICAO, IATA or both). A click on a panel in onClick writes the
 * chosen value through PreferenceLoader, shows the check marker in that panel, hides it in its
 * siblings, and marks the hosting AeroWeatherTab's settings as changed. onCreateView reads the
 * stored preferences, replays clicks to draw the current choice, then restores the changed flag so
 * merely opening the screen is not counted as a change. Night mode recolours the view last.
 */
package nl.belnotro.aeroweather.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import nl.belnotro.aeroweather.AeroWeatherTab;
import nl.belnotro.aeroweather.AeroweatherApplication;
import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.ThemeUtils;
import nl.belnotro.aeroweather.loaders.PreferenceLoader;

public class OverviewListFragment extends Fragment implements View.OnClickListener {
	View view;

	private RelativeLayout metarRawPanel;
	private RelativeLayout metarDecodedPanel;
	private RelativeLayout stationICAOPanel;
	private RelativeLayout stationIATAPanel;
	private RelativeLayout stationICAOAndIATAPanel;
	private PreferenceLoader preferenceLoader;
	private FragmentActivity parentActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		parentActivity = getActivity();

		preferenceLoader = new PreferenceLoader(parentActivity);
		view = inflater.inflate(R.layout.tab_overview_list_settings, container, false);

		metarRawPanel = view.findViewById(R.id.overview_list_metar_raw_settings_panel);
		metarRawPanel.setOnClickListener(this);

		metarDecodedPanel = view.findViewById(R.id.overview_list_metar_decoded_settings_panel);
		metarDecodedPanel.setOnClickListener(this);

		stationICAOPanel = view.findViewById(R.id.overview_list_station_code_icao_settings_panel);
		stationICAOPanel.setOnClickListener(this);

		stationIATAPanel = view.findViewById(R.id.overview_list_station_code_iata_settings_panel);
		stationIATAPanel.setOnClickListener(this);

		stationICAOAndIATAPanel = view.findViewById(R.id.overview_list_station_code_iata_and_icao_settings_panel);
		stationICAOAndIATAPanel.setOnClickListener(this);

		// Captured before the replays because every onClick sets the flag to true.
		boolean wasSettingsChanged = parentActivity instanceof AeroWeatherTab
				&& ((AeroWeatherTab) parentActivity).isSettingsChanged;

		// The literal must equal overview_types[0] ignoring case for the stored value to
		// round-trip; for any other stored value no overview-type click is replayed, so both
		// markers keep their layout visibility.
		if (preferenceLoader.getOverviewListType().equalsIgnoreCase("Raw")) {
			// Replaying a click reuses onClick to set the markers, but it also rewrites the
			// preference and sets the settings-changed flag. The flag is put back to its earlier
			// value after the replays below.
			onClick(metarRawPanel);
		}

		// icao and iata must match entries 0 and 1 of overview_list_station_code_preference_values
		// ignoring case; every other value, including the combined one, selects the combined
		// panel.
		if (preferenceLoader.getStationCodeInOverViewListPreference().equalsIgnoreCase("icao")) {
			onClick(stationICAOPanel);
		} else if (preferenceLoader.getStationCodeInOverViewListPreference().equalsIgnoreCase("iata")) {
			onClick(stationIATAPanel);
		} else {
			onClick(stationICAOAndIATAPanel);
		}

		if (parentActivity instanceof AeroWeatherTab) {
			((AeroWeatherTab) parentActivity).isSettingsChanged = wasSettingsChanged;
		}

		// Runs after the replays so the recolouring covers the final marker state and every text
		// view.
		if (PreferenceLoader.getInstance().isNightMode()) {
			setNightTheme(view);
		}

		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.overview_list_metar_raw_settings_panel:
			preferenceLoader.setPreference("overview_list_preference",
					parentActivity.getResources().getStringArray(R.array.overview_types)[0]);

			// Each panel's marker is its child at index 1; the layouts must keep that order or a
			// different child is toggled.
			metarRawPanel.getChildAt(1).setVisibility(View.VISIBLE);
			metarDecodedPanel.getChildAt(1).setVisibility(View.INVISIBLE);

			break;
		case R.id.overview_list_metar_decoded_settings_panel:
			preferenceLoader.setPreference("overview_list_preference",
					parentActivity.getResources().getStringArray(R.array.overview_types)[1]);

			metarRawPanel.getChildAt(1).setVisibility(View.INVISIBLE);
			metarDecodedPanel.getChildAt(1).setVisibility(View.VISIBLE);
			
			break;
		case R.id.overview_list_station_code_icao_settings_panel:
			// Array index order is 0 ICAO, 1 IATA, 2 both, matching these three cases and the
			// checks in onCreateView.
			preferenceLoader.setPreference("overview_station_code",
					parentActivity.getResources().getStringArray(R.array.overview_list_station_code_preference_values)[0]);

			stationICAOPanel.getChildAt(1).setVisibility(View.VISIBLE);
			stationIATAPanel.getChildAt(1).setVisibility(View.INVISIBLE);
			stationICAOAndIATAPanel.getChildAt(1).setVisibility(View.INVISIBLE);
			
			break;
		case R.id.overview_list_station_code_iata_settings_panel:
			preferenceLoader.setPreference("overview_station_code",
					parentActivity.getResources().getStringArray(R.array.overview_list_station_code_preference_values)[1]);

			stationICAOPanel.getChildAt(1).setVisibility(View.INVISIBLE);
			stationIATAPanel.getChildAt(1).setVisibility(View.VISIBLE);
			stationICAOAndIATAPanel.getChildAt(1).setVisibility(View.INVISIBLE);
			
			break;
		case R.id.overview_list_station_code_iata_and_icao_settings_panel:
			preferenceLoader.setPreference("overview_station_code",
					parentActivity.getResources().getStringArray(R.array.overview_list_station_code_preference_values)[2]);

			stationICAOPanel.getChildAt(1).setVisibility(View.INVISIBLE);
			stationIATAPanel.getChildAt(1).setVisibility(View.INVISIBLE);
			stationICAOAndIATAPanel.getChildAt(1).setVisibility(View.VISIBLE);
			
			break;
		default:
			break;

		}

		// Set on every click, including ids that reach the default case, so the host sees a change
		// even when the chosen value equals the stored one.
		if (parentActivity instanceof AeroWeatherTab) {
			((AeroWeatherTab) parentActivity).isSettingsChanged = true;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		AeroweatherApplication.isProFeatureEnabled();
	}

	/**
	 * Any failure while recolouring is printed and swallowed, so the screen can be left partly
	 * recoloured instead of crashing.
	 */
	private void setNightTheme(View view) {
		try {
			int bgColor = ContextCompat.getColor(getContext(), R.color.primary_background_nightmode);
			view.setBackgroundColor(bgColor);
			
			bgColor = ContextCompat.getColor(getContext(), R.color.title_bg_color_night);
			view.findViewById(R.id.overview_list_settings_header_panel).setBackgroundColor(bgColor);
			
			bgColor = ContextCompat.getColor(getContext(), R.color.panel_background_nightmode);
			view.findViewById(R.id.overview_list_metar_settings).setBackgroundColor(bgColor);
			view.findViewById(R.id.overview_list_station_code_settings).setBackgroundColor(bgColor);

			ThemeUtils.applyNightModeToAllTextViews(view);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
