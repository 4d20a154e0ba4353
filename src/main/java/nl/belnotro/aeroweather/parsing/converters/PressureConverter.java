/*
 * Turns a pressure in hectopascals into display text in the unit chosen in preferences, using
 * BaseConverter.roundDouble for inHg and mmHg.
 */
package nl.belnotro.aeroweather.parsing.converters;

import nl.belnotro.aeroweather.loaders.PreferenceLoader;

public class PressureConverter {
	public enum PressureConverterTypes {
		/**
		 * Newton per square meter
		 */
		NEWTON_PER_METER, PASCAL, H_PASCAL, KILO_PASCAL, M_PASCAL,
		/**
		 * Inch of murcury
		 */
		IN_HG,
		/**
		 * Millimeter of Murcury
		 */
		MM_HG
	}

	public static String convertHPAtoinHG(double hpa) {
		// Example: 1013.25 hPa gives "29.92".
		return BaseConverter.roundDouble(hpa / 33.86389, 2);
	}

	public static String convertHPAtomBar(double hpa) {
		return BaseConverter.roundDouble(hpa, 2);
	}

	public static String convertHPAtoMMHG(double hpa) {
		return BaseConverter.roundDouble(hpa * 0.75006, 1);
	}

	public static String getCurrentMetricPressureValue(double pressure) {
		String unit = PreferenceLoader.getInstance().getPressureUnit();
		if ("hPa".equals(unit))
			return String.valueOf((int) pressure) + " " + unit;
		String value = "";
		if ("inHg".equals(unit))
			value = convertHPAtoinHG(pressure);
		else if ("mmHg".equals(unit))
			value = convertHPAtoMMHG(pressure);
		// Any other unit yields an empty number followed by the unit name.
		return value + " " + unit;
	}
}
