/*
 * Callback that receives a batch of stations after they are added.
 */
package nl.belnotro.aeroweather.listeners;

import java.util.ArrayList;

import nl.belnotro.aeroweather.entity.Station;

public interface AddStationsListener {
    void onStationsAdded(ArrayList<Station> stations);
}
