/*
 * Callbacks for METAR and TAF loading. They report progress per weather source and per station,
 * and completion with the found stations and task type. A demo variant passes its results straight
 * to the loaded callback.
 */
package nl.belnotro.aeroweather.listeners;

import java.util.ArrayList;

import nl.belnotro.aeroweather.entity.Station;
import nl.belnotro.aeroweather.enums.Enums;
import nl.belnotro.aeroweather.utils.TaskType;

public interface LoadCompleteListener {
	 void onMetarLoaded(Enums.WeatherSource weatherSource);
     void onMetarLoadComplete(ArrayList<Station> searchResults, TaskType taskType);
     void onTafLoaded(Enums.WeatherSource weatherSource);
     void onTafLoadComplete(ArrayList<Station> searchResults, TaskType taskType);
     void onMetarLoadedDemo(ArrayList<Station> searchResults,Enums.WeatherSource weatherSource);
     void onStationMetarLoaded(Station station);
     void onStationTafLoaded(Station station);
     void onStationFound(Station station);
}
