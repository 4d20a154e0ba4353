package nl.belnotro.aeroweather.parsing.converters;

import android.location.Address;
import android.location.Location;

import nl.belnotro.aeroweather.loaders.PreferenceLoader;

/**
 * Great-circle distances and unit conversions for distance, altitude and visibility.
 */
public class DistanceConverter {
	public static final int NAUTICAL_MILES = 2;
	public static final int STATUTE_MILES = 1;
	public static final int KILOMETERS = 0;
	/**
	 * Indexed by KILOMETERS, STATUTE_MILES and NAUTICAL_MILES. A typeOfUnit outside 0..2 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static final double[] EARTHS_RADIUS = {6378.1, 3963.1676, 3443.89849}; // km, sm, nm
	/**
	 * 180/pi, so dividing by it converts degrees to radians.
	 */
	private static final double DEGREES_PER_RADIAN = 57.29577951308232;
	private static final double km2mile = 0.62137119;
	private static final double ft2m = 0.3048;

	// ///////////////////////////////////////////////////////////////////////////
	// some great circle distance formulas are below
	// Latitude, longitude of user location and latitude,longitude of cities are
	// passed to this function.
	// 1 NM = 1.15078 miles

	private static double calclateArc(double lat1, double lon1, double lat2, double lon2) {

		lat1 = lat1 / DEGREES_PER_RADIAN;
		lon1 = lon1 / DEGREES_PER_RADIAN;
		lat2 = lat2 / DEGREES_PER_RADIAN;
		lon2 = lon2 / DEGREES_PER_RADIAN;
		// great circle distance in radians
		double temp = Math.acos(Math.min(1.0, Math.max(-1.0, Math.cos(lat1) * Math.cos(lon1) * Math.cos(lat2) * Math.cos(lon2) + Math.cos(lat1) * Math.sin(lon1)
				* Math.cos(lat2) * Math.sin(lon2) + Math.sin(lat1) * Math.sin(lat2))));
		return (temp);
	}

	/**
	 * Calculate distance between two locations.
	 * @param a first location
	 * @param b second location
	 * @param typeOfUnit output measure. 0 for kilometers, 1 for miles, 2 for nautical miles.
	 */
	public static double calculateDistance(Address a, Address b, int typeOfUnit) {
		return (calclateArc(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude()) * EARTHS_RADIUS[typeOfUnit]);
	}

	/**
	 * Calculate distance between two locations.
	 * @param a first location
	 * @param b second location
	 * @param typeOfUnit output measure. 0 for kilometers, 1 for miles, 2 for nautical miles.
	 */
	public static double calculateDistance(Location a, Location b, int typeOfUnit) {
		return (calclateArc(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude()) * EARTHS_RADIUS[typeOfUnit]);
	}

	/**
	 * Calculate distance between two locations.
	 * @param typeOfUnit output measure. 0 for kilometers, 1 for miles, 2 for nautical miles.
	 */
	public static double calculateDistance(double lat1, double lon1, double lat2, double lon2, int typeOfUnit) {
		// This overload rounds to whole units, unlike the Address and Location overloads.
		return Math.round(calclateArc(lat1, lon1, lat2, lon2) * EARTHS_RADIUS[typeOfUnit]);
	}

	public static double calculateDistance(double lat1, double lon1, double lat2, double lon2) {
		// kilometers = 0, miles = 1, nautical miles = 2
		String unit = PreferenceLoader.getInstance().getDistanceUnit();
		// An unrecognised or null preference falls back to nautical miles.
		int indexOfUnit = 0;
		if ("NM".equals(unit))
			indexOfUnit = NAUTICAL_MILES;
		else if ("KM".equals(unit))
			indexOfUnit = KILOMETERS;
		else if ("MI".equals(unit))
			indexOfUnit = STATUTE_MILES;
		else
			indexOfUnit = NAUTICAL_MILES;

		return Math.round(calculateDistance(lat1, lon1, lat2, lon2, indexOfUnit));
	}

	public static String getCurrentMetricAltitudeValue(double altitude) {
		String unit = PreferenceLoader.getInstance().getAltitudeUnit();
		// The input is taken as feet and converted only for "meter". Any other unit shows the feet
		// value with that unit's label.
		if ("meter".equals(unit))
			altitude = feetToMeter(altitude);
		return String.valueOf(Math.round(altitude)) + " " + unit;
	}

	public static String getCurrentMetricVisibilityUnit() {
		return PreferenceLoader.getInstance().getVisibilityUnit();
	}

	public static long getCurrentMetricVisibilityValue(long visibility) {
		String unit = PreferenceLoader.getInstance().getVisibilityUnit();
		// The input is taken as miles and converted only when the unit is "meter".
		if (!"miles".equals(unit) && "meter".equals(unit))
			visibility = (long) mileToMeter(visibility);
		return visibility;
	}

	public static String getCurrentMetricVisibility(long visibility) {
		String unit = PreferenceLoader.getInstance().getVisibilityUnit();
		// Only meter and km are converted. Any other unit keeps the mile value with that unit's
		// label.
		if (!"miles".equals(unit)) {
			if ("meter".equals(unit))
				visibility = (long) mileToMeter(visibility);
			else if ("km".equals(unit))
				visibility = (long) mileToKiloMeter(visibility);
		}
		return String.valueOf(visibility) + " " + unit;
	}

	// Nautical Mile to Kilometer conversion
	public static double nauticalMileToKilometer(double nauticalMile) {
		// Rounded to whole kilometres.
		return Math.round(nauticalMile * 1.852);
	}

	// Nautical Mile to Miles conversion
	public static double nauticalMileToMiles(double nauticalMile) {
		return Math.round(nauticalMile * 1.150779);
	}

	// feet to meter conversion
	public static double feetToMeter(double feet) {
		return (feet * ft2m);
	}

	// Kilometer to Miles conversion
	public static double kiloMeterToMile(long kilometer) {
		return (kilometer * km2mile);
	}

	// Meter to feet conversion
	public static double meterToFeet(double meter) {
		return (meter / ft2m);
	}

	// Miles to Kilometer conversion
	public static double mileToKiloMeter(long miles) {
		return (miles / km2mile);
	}

	// Miles to meters
	public static double mileToMeter(long miles) {
		// Example: 1 mile x 1000 / 0.62137119 = about 1609.34 m.
		return (miles * 1000 / km2mile);
	}
}
