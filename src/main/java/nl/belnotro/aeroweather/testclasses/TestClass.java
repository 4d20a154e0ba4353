/*
 * Builds fixed sample data for the Rotterdam station with code EHRD. One method returns a
 * StationWeatherCollection stamped with the current time, and the other returns a bare Station.
 * Each call creates new objects, so results from separate calls share no state.
 */
package nl.belnotro.aeroweather.testclasses;

import java.util.Date;

import nl.belnotro.aeroweather.entity.Metar;
import nl.belnotro.aeroweather.entity.Station;
import nl.belnotro.aeroweather.entity.StationWeatherCollection;

public class TestClass {
	public static StationWeatherCollection getTestStationWeatherCollection() {
		StationWeatherCollection stationWeatherCollection = new StationWeatherCollection();

		stationWeatherCollection.setUpdatedDate(new Date());

		// The one station instance is shared by reference by all three Metar objects below.
		Station station1 = new Station();
		station1.Name = "Rotterdam Airport Zestienhoven";
		station1.Code = "EHRD";

		Metar metar1 = new Metar();
		metar1.Station = station1;
		metar1.WindDirection = 350;
		// Display fields hold preformatted text with HTML superscript markup for units, not
		// numeric values.
		metar1.WindSpeed = "5<sup><small>kts</small></sup>";
		metar1.Temperature = "14 <sup><small>0</small></sup>C";
		metar1.FlightRule = "VMC";
		metar1.Humidity = "82%";
		metar1.VisibilityString = "10 km or more";
		metar1.PressureString = "1026 hPa";
		// Clouds is appended to rather than assigned, so a newly constructed Metar must already
		// hold its list.
		metar1.Clouds.add("few clouds at 1000 feet");
		metar1.Status = "13 min";

		Metar metar2 = new Metar();
		metar2.Station = station1;
		metar2.WindDirection = 350;
		metar2.WindSpeed = "5<sup><small>kts</small></sup>";
		metar2.Temperature = "14 <sup><small>0</small></sup>C";
		metar2.FlightRule = "VMC";
		metar2.Humidity = "82%";
		metar2.VisibilityString = "10 km or more";
		metar2.PressureString = "1026 hPa";
		metar2.Clouds.add("few clouds at 1000 feet");
		metar2.Status = "13 min";

		Metar metar3 = new Metar();
		metar3.Station = station1;
		metar3.WindDirection = 350;
		metar3.WindSpeed = "5<sup><small>kts</small></sup>";
		metar3.Temperature = "14 <sup><small>0</small></sup>C";
		metar3.FlightRule = "VMC";
		metar3.Humidity = "82%";
		metar3.VisibilityString = "10 km or more";
		metar3.PressureString = "1026 hPa";
		metar3.Clouds.add("few clouds at 1000 feet");
		metar3.Status = "13 min";
		return stationWeatherCollection;
	}

	/**
	 * Returns a new Station with the same name and code as station1 above, with no weather
	 * attached.
	 */
	public static Station getSampleStation(){
		Station station = new Station();
		station.Name = "Rotterdam Airport Zestienhoven";
		station.Code = "EHRD";
		return station;
	}
}
