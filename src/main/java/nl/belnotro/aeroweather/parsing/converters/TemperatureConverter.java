/*
 * Produces display text for a Celsius temperature in the unit set in preferences, and also offers
 * plain conversions between Celsius, Fahrenheit and Kelvin. Degree signs are written as the HTML
 * entity and are left undecoded in the returned text.
 */
package nl.belnotro.aeroweather.parsing.converters;

import nl.belnotro.aeroweather.loaders.PreferenceLoader;

public class TemperatureConverter {
	public static long celciusToFahrenheit(long celciusValue) {
		return Math.round(celciusValue * 9.0 / 5.0 + 32);
	}

	/**
	 * FROM USER PREFERENCE get TEMPERATURE VALUE
	 */
	public static String getCurrentMetricTemperatureValue(long celciusValue) {

		String tempUnit = PreferenceLoader.getInstance().getTemperatureUnit();
		String temperatureUnit = "";

		// When showing original station units is on, Celsius is used whatever the unit preference
		// says.
		if ("C".equals(tempUnit) || PreferenceLoader.getInstance().showOriginalStationUnits()) {
			tempUnit = "&#176;C";
		} else if ("F".equals(tempUnit)) {
			celciusValue = celciusToFahrenheit(celciusValue);
			tempUnit = "&#176;F";
		} else if ("CF".equals(tempUnit)) {
			// Example: 21 gives "21&#176;C(70&#176;F)", with no space before the parenthesis.
			temperatureUnit += celciusValue + "&#176;C(" + celciusToFahrenheit(celciusValue) + "&#176;F" + ")";
			return temperatureUnit;
		}
		// Example: 21 with unit "C" gives "21 &#176;C", with a space. An unknown unit prints the
		// value unconverted, followed by the raw preference text.
		return temperatureUnit += celciusValue + " " + tempUnit;
	}

	/**
	 * The text is not converted; only the unit label depends on the preference, and an unknown
	 * unit gives an empty string.
	 */
	public static String getCurrentMetricTemperatureValue(String celciusValue) {
		String temperatureUnit = "";

		String tempUnit = PreferenceLoader.getInstance().getTemperatureUnit();
		if ("C".equals(tempUnit))
			temperatureUnit = celciusValue + "&#176;C";
		else if ("F".equals(tempUnit))
			temperatureUnit = celciusValue + "&#176;F";
		else if ("CF".equals(tempUnit))
			temperatureUnit = celciusValue + "&#176;C(" + celciusValue + "&#176;F" + ")";
		else
			return "";

		return temperatureUnit;
	}

	public static float celciusToKelvin(float celcius) {
		return celcius + 273.15f;
	}

	public static float fahrenheitToCelcius(float fValue) {
		return ((fValue - 32) * 5) / 9;
	}

	public static float kelvinToCelcius(float kelvin) {
		return kelvin - 273.15f;
	}
}
