/*
 * Callback delivering each station found by a station search.
 */
package nl.belnotro.aeroweather.listeners;

import nl.belnotro.aeroweather.entity.Station;

public interface StationSearchListener {
	 void onStationFound(Station station);
}
