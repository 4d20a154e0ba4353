package nl.belnotro.aeroweather.utils;

import nl.belnotro.aeroweather.parsing.converters.DistanceConverter;

/**
 * Great-circle distance in nautical miles; callers convert to the unit they show.
 */
public class DistanceCalculator {

	/**
	 * Rounded to whole nautical miles (identical points give 0).
	 */
	public static double calculateDistance(double lat1, double lon1, double lat2, double lon2) {
		return DistanceConverter.calculateDistance(lat1, lon1, lat2, lon2, DistanceConverter.NAUTICAL_MILES);
	}
}
