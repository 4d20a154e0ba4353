/*
 * Callbacks that host activities give their fragments; SettingsFragment casts its activity to this
 * type and calls onClearStations after a reset.
 */
package nl.belnotro.aeroweather.fragments;

import java.util.ArrayList;

import nl.belnotro.aeroweather.entity.Station;

public interface StationFrameUpdateListener {

    void onOrderChanged(ArrayList<Station> stations); public void onUpdateGroupList();

    void onClearStations();

    void onPreferenceChanged();

    void clearStationDetails();

    void onAppLanguageChanged();
}
