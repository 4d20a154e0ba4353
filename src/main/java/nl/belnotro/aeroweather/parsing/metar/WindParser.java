/*
 * Turns wind groups into display text and, when asked, writes them onto a Metar. parseWind splits
 * a token at its unit, reads the first three characters as direction and the rest as speed with an
 * optional G gust part. It converts speeds to knots and formats them through WindConverter.
 * parseWindshear reuses parseWind for the wind after the slash without touching any Metar, and
 * parseVariableWind stores the sector bounds as given.
 */
package nl.belnotro.aeroweather.parsing.metar;

import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.entity.Metar;
import nl.belnotro.aeroweather.parsing.converters.DistanceConverter;
import nl.belnotro.aeroweather.parsing.converters.WindConverter;
import nl.belnotro.aeroweather.utils.CommonFunctions;

/**
 * Decodes the wind groups of a METAR or TAF: dddssKT, dddssGggKT, VRBssKT, 00000KT, dddssMPS,
 * the variable sector dddVddd and wind shear WShhh/dddssKT.
 */
public class WindParser {

	private static String getFormattedWind(double knots) {
		return WindConverter.getCurrentMetricWindValue(knots);
	}

	/** Knots of a speed group in the unit of the token (KT or MPS); a leading P (above) is dropped. */
	private static double toKnots(String speed, boolean mps) {
		// A leading P is removed so "P49" reads as 49; MPS values go through WindConverter, whose
		// string result is parsed back to a number.
		double value = Double.parseDouble(speed.replace("P", ""));
		if (mps) {
			value = Double.parseDouble(WindConverter.convertWindSpeed(WindConverter.WindConvertTypes.METER_PER_SECOND,
					WindConverter.WindConvertTypes.KNOTS, value));
		}
		return value;
	}

	public static String parseWind(String token, Metar metar, boolean saveToMetar, boolean trend) {
		boolean mps = token.indexOf("MPS") >= 0;
		// The token must contain MPS or KT, otherwise indexOf gives -1 and substring throws. For
		// "27015G25KT" the body is "27015G25", direction "270", speed "15" and gust "25".
		String body = token.substring(0, mps ? token.indexOf("MPS") : token.indexOf("KT"));
		String direction = body.substring(0, 3);
		String speedPart = body.substring(3);
		String gustPart = null;
		int g = speedPart.indexOf('G');
		if (g >= 0) {
			gustPart = speedPart.substring(g + 1);
			speedPart = speedPart.substring(0, g);
		}

		long directionValue = -1;
		String directionString;
		String text;
		// Calm needs no gust part, so "00000G10KT" takes the numeric path with direction 0.
		if (body.startsWith("00000") && gustPart == null) {
			directionString = "Calm";
			text = CommonFunctions.getStringResource(R.string.metar_wind_calm);
			if (metar != null && saveToMetar && !trend) {
				metar.WindDirection = -1;
				metar.WindDirectionString = directionString;
				metar.WindSpeed = getFormattedWind(0);
				metar.WindGusts = " ";
			}
			return text;
		}
		if (direction.equals("VRB")) {
			directionString = "var";
			text = CommonFunctions.getLocalizedString("variable");
		} else if (Character.isDigit(direction.charAt(0))) {
			directionValue = Long.parseLong(direction);
			directionString = directionValue + "&#176;";
			text = directionString;
		} else {
			directionString = "--";
			text = directionString;
		}

		String speed = "--";
		String gusts = " ";
		// A speed such as "//" keeps "--" as the speed.
		if (Character.isDigit(speedPart.replace("P", "").charAt(0))) {
			speed = getFormattedWind(toKnots(speedPart, mps));
		}
		text += " " + speed;
		if (gustPart != null && gustPart.length() > 0 && Character.isDigit(gustPart.replace("P", "").charAt(0))) {
			gusts = getFormattedWind(toKnots(gustPart, mps));
			text += ", " + CommonFunctions.getLocalizedString("gusts") + " " + gusts;
		}
		// Trend groups and calls with saveToMetar false leave the Metar as it was.
		if (metar != null && saveToMetar && !trend) {
			metar.WindDirection = directionValue;
			metar.WindDirectionString = directionString;
			metar.WindSpeed = speed;
			metar.WindGusts = gusts;
		}
		return text;
	}

	public static String parseVariableWind(String token, Metar metar) {
		// "240V300" gives from "240" and to "300"; the V at index 3 is skipped.
		String from = token.substring(0, 3);
		String to = token.substring(4, 7);
		if (metar != null) {
			metar.WindVar1 = from;
			metar.WindVar2 = to;
		}
		return " " + from + "&#176; - " + to + "&#176;";
	}

	public static String parseWindshear(String token) {
		// WS020/27045KT: wind shear at 2000 ft with the given wind; WS ALL RWY and WS R27 stay as text
		int slash = token.indexOf('/');
		if (token.startsWith("WS") && slash > 2 && Character.isDigit(token.charAt(2))) {
			double height = Double.parseDouble(token.substring(2, slash)) * 100;
			// Passing null here keeps the shear wind off the Metar.
			return DistanceConverter.getCurrentMetricAltitudeValue(height) + ": " + parseWind(token.substring(slash + 1), null, false, false);
		}
		return token;
	}
}
