package nl.belnotro.aeroweather.parsing.converters;

import java.text.DecimalFormat;

public abstract class BaseConverter {
	
	/**
	 * Round double value.
	 * @param value The value want to round.
	 * @param decimalPlaces 	  The decimal places after '.'.
	 * @return string of rounded value
	 */
	public static String roundDouble(double value, int decimalPlaces) {
		try {
			DecimalFormat df = new DecimalFormat(getRoundFormat(decimalPlaces));
			return df.format(value);
		} catch (Exception e) {
			// Any formatting failure comes back as an empty string.
			return "";
		}
	}

	/**
	 * Builds the DecimalFormat pattern: 0 gives "#" and 2 gives "#.##". Values are rounded to that
	 * many places and trailing zeros are dropped.
	 */
	private static String getRoundFormat(int decimalPlaces) {
		String defaultString = "#";
		while (decimalPlaces > 0) {
			if (defaultString.equals("#"))
				defaultString += ".";
			defaultString += "#";
			decimalPlaces--;
		}
		return defaultString;
	}
}
