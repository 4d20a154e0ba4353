/*
 * Decodes pressure groups. A group starting with Q holds four hPa digits; any other first letter
 * means four inHg digits read as whole and hundredths. inHg is converted to hPa by 33.8639 and
 * rounded. The display text uses PressureConverter unless the preference asks for the station's
 * own units.
 */
package nl.belnotro.aeroweather.parsing.metar;

import nl.belnotro.aeroweather.entity.Metar;
import nl.belnotro.aeroweather.loaders.PreferenceLoader;
import nl.belnotro.aeroweather.parsing.converters.PressureConverter;

public class PressureParser {

	private static String getFormattedPressure (double pressure)
	{
		return PressureConverter.getCurrentMetricPressureValue (pressure);
	}
	static String seperator = "";

	public static String parsePressureForecast(String s)
	{
		String pressure = "";
		// Only ten-character groups are decoded, with inches at 3–6, e.g. "29" and "92" give 29.92
		// * 33.8639 ≈ 1013.2, rounded to 1013.
		if (s.length() == 10)
		{
			pressure = s.substring(3, 5) + "." + s.substring(5, 7);
			pressure = getFormattedPressure (Math.round(Double.parseDouble(pressure)*33.8639));
			return seperator + " " + pressure + " ";
		}
		return "";
	}

	public static String parsePressure(String pressure, Metar m)
	{
		String pressureValue = "";
		double pressureHpa;
		// "Q1013" gives 1013 hPa directly.
		if(pressure.charAt(0) == 'Q')
		{
			pressureHpa = Double.parseDouble(pressure.substring(1, 5));
			if (PreferenceLoader.getInstance().showOriginalStationUnits()) pressureValue = pressure.substring(1, 5) + " hPa";
			else pressureValue = getFormattedPressure (pressureHpa);
		}
		else
		{
			// "A2992" gives 29.92 inHg, converted and rounded to 1013 hPa.
			String whole = pressure.substring(1, 3);
			String fraction = pressure.substring(3, 5);
			// inHg converted to hPa
			pressureHpa = Math.round(Double.parseDouble(whole + "." + fraction) * 33.8639);
			if (PreferenceLoader.getInstance().showOriginalStationUnits()) pressureValue = whole + "." + fraction + " inHg";
			else pressureValue = getFormattedPressure (pressureHpa);
		}
		// The Metar always receives hPa as the number, while PressureString follows the unit
		// preference.
		if (m!=null)
		{
			m.Pressure = pressureHpa;
			m.PressureString = pressureValue;
		}
		return pressureValue + "  ";
	}
}
