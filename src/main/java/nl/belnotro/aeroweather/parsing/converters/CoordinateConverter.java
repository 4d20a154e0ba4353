/*
 * Formats a latitude/longitude pair as text in decimal degrees, degrees and decimal minutes, or
 * degrees, minutes and seconds. The getters without a format read the preferred format from
 * PreferenceLoader and pass it to the typed overloads. Those split the absolute value into whole
 * degrees, whole minutes and remaining seconds, then append a hemisphere letter chosen by the
 * sign. The degree sign comes from decoding an HTML entity with Html.fromHtml and is always
 * followed by a space.
 */
package nl.belnotro.aeroweather.parsing.converters;

import android.text.Html;

import nl.belnotro.aeroweather.loaders.PreferenceLoader;

public class CoordinateConverter {
	public static final int EAST = 1;
	public static final int WEST = -1; 
	public static final int NORTH = 1;
	public static final int SOUTH = -1;

	private double latitude;

	private double longitude;

	/**
	 * Digits kept after the point for the minutes in the DM format.
	 */
	private int decimalPlaces = 2;

	/**
	 * Unlike the setters, the constructor stores the values without a range check.
	 */
	public CoordinateConverter(double latitude, double longitude) {
		super();
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLatitude(double latitude) {
		if (latitude > 90 || latitude < -90)
			throw new IllegalArgumentException("latitude must be between -90 and 90");
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		if (longitude > 180 || longitude < -180)
			throw new IllegalArgumentException("longitude must be between -180 and 180");
		this.longitude = longitude;
	}

	@Override
	public String toString() {
		String result = "";
		int latDegrees = (int) Math.floor(Math.abs(getLatitude()));
		// Seconds stay an unrounded double here, unlike the floor used by the DMS format further
		// down.
		int latMinutes = (int) Math.floor(60 * (Math.abs(getLatitude()) - latDegrees));
		double latSeconds = 60 * (60 * (Math.abs(getLatitude()) - latDegrees) - latMinutes);

		result += latDegrees + Html.fromHtml("&#176; ").toString() + latMinutes + "' " + latSeconds + "\" ";
		// Zero and positive values are labelled N, and likewise E for longitude.
		result += (getLatitude() < 0) ? "S" : "N";

		result += " ";

		int lngDegrees = (int) Math.floor(Math.abs(getLongitude()));
		int lngMinutes = (int) Math.floor(60 * (Math.abs(getLongitude()) - lngDegrees));
		double lngSeconds = 60 * (60 * (Math.abs(getLongitude()) - lngDegrees) - lngMinutes);

		result += lngDegrees + Html.fromHtml("&#176; ").toString() + lngMinutes + "' " + lngSeconds + "\" ";
		result += (getLongitude() < 0) ? "W" : "E";

		return result;
	}

	public enum CoordinateConverterTypes {
		DD, // 01.249309750°
		DM, // 01°14.95851'
		DMS, // 01°14'57"
	}

	private CoordinateConverterTypes getConverterType() {
		String unit = PreferenceLoader.getInstance().getCoordinatesUnit();
		if (unit != null && unit.length() > 0) {
			// Only the first space-separated word of the preference is compared, so a stored value
			// with more text after a space still selects its format. Null, empty or unknown values
			// fall back to DD.
			unit = unit.split(" ")[0];
		}
		CoordinateConverterTypes type = CoordinateConverterTypes.DD;
		if ("DM".equals(unit)) {
			type = CoordinateConverterTypes.DM;
		} else if ("DMS".equals(unit)) {
			type = CoordinateConverterTypes.DMS;
		}
		return type;
	}

	public String getFormattedLatitude() {
		return getFormattedLatitude(getConverterType());
	}

	public String getFormattedLatitude(CoordinateConverterTypes type) {
		return getFormattedLatitude(type, getLatitude());
	}

	public String getFormattedLatitude(CoordinateConverterTypes type, double latitude) {
		// Example: -33.5 splits into 33 degrees, 30 minutes and 0 seconds. DD gives "33.5° S", DM
		// gives "33° 30' S" (the '#.##' pattern drops zero decimals), and DMS gives "33° 30' 0\"
		// S".
		int latDegrees = (int) Math.floor(Math.abs(latitude));
		int latMinutes = (int) Math.floor(60 * (Math.abs(latitude) - latDegrees));
		double latSeconds = 60 * (60 * (Math.abs(latitude) - latDegrees) - latMinutes);
		String result = "";
		switch (type) {
		case DD:
			// DD prints the full double of the absolute value, with no rounding.
			result += Math.abs(latitude) + Html.fromHtml("&#176; ").toString();
			break;
		case DM:
			result += latDegrees + Html.fromHtml("&#176; ").toString()
					+ BaseConverter.roundDouble(60 * (Math.abs(latitude) - latDegrees), this.decimalPlaces) + "' ";
			break;
		case DMS:
			result += latDegrees + Html.fromHtml("&#176; ").toString() + latMinutes + "' " + (int) Math.floor(latSeconds) + "\" ";
			break;
		}
		result += (latitude < 0) ? "S" : "N";
		return result;
	}

	public String getFormattedLongitude() {
		return getFormattedLongitude(getConverterType());
	}

	public String getFormattedLongitude(CoordinateConverterTypes type) {
		return getFormattedLongitude(type, getLongitude());
	}

	public String getFormattedLongitude(CoordinateConverterTypes type, double longitude) {
		// Same split as for latitude; the sign only chooses between W and E at the end.
		int lngDegrees = (int) Math.floor(Math.abs(longitude));
		int lngMinutes = (int) Math.floor(60 * (Math.abs(longitude) - lngDegrees));
		double lngSeconds = 60 * (60 * (Math.abs(longitude) - lngDegrees) - lngMinutes);
		String result = "";
		switch (type) {
		case DD:
			result += Math.abs(longitude) + Html.fromHtml("&#176; ").toString();
			break;
		case DM:
			result += lngDegrees + Html.fromHtml("&#176; ").toString()
					+ BaseConverter.roundDouble(60 * (Math.abs(longitude) - lngDegrees), this.decimalPlaces) + "' ";
			break;
		case DMS:
			result += lngDegrees + Html.fromHtml("&#176; ").toString() + lngMinutes + "' " + (int) Math.floor(lngSeconds) + "\" ";
			break;
		}
		result += (longitude < 0) ? "W" : "E";

		return result;
	}

	public String getFormattedString(CoordinateConverterTypes type) {
		return getFormattedLatitude(type) + " " + getFormattedLongitude(type);
	}
}
