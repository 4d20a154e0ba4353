/*
 * Hosts the settings fragment from the preference_screen layout and serves as its
 * StationFrameUpdateListener. Preference and language changes both look up the SettingsFragment by
 * id and ask it to refresh. The remaining listener callbacks do nothing here.
 */
package nl.belnotro.aeroweather.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.entity.Station;
import nl.belnotro.aeroweather.fragments.SettingsFragment;
import nl.belnotro.aeroweather.fragments.StationFrameUpdateListener;

public class PreferencesScreenActivity extends FragmentActivity  implements StationFrameUpdateListener  {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preference_screen);
		
		
	}
	/**
	 * If the fragment is not found the refresh is skipped. Any exception, such as a failed cast,
	 * is printed rather than thrown.
	 */
	public void onPreferenceChanged() {
		try {
			SettingsFragment preferencesFragment = (SettingsFragment) getSupportFragmentManager()
					.findFragmentById(R.id.settings_fragment);

			if (preferencesFragment != null) {
				preferencesFragment.updatePreferenceChanges();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handled exactly like onPreferenceChanged: the fragment refreshes its shown preferences.
	 */
	public void onAppLanguageChanged() {
		try {
			SettingsFragment preferencesFragment = (SettingsFragment) getSupportFragmentManager()
					.findFragmentById(R.id.settings_fragment);

			if (preferencesFragment != null) {
				preferencesFragment.updatePreferenceChanges();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void onClearStations() {

	}
	
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onOrderChanged(ArrayList<Station> orderedStationList) {

	}

	@Override
	public void onUpdateGroupList() {

	}

	@Override
	public void clearStationDetails() {
		
	}
	
	
}
