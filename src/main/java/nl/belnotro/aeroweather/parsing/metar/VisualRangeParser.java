/*
 * Turns one runway visual range group into a caption line: the runway designator, an optional M or
 * P qualifier, one value or a V range, the unit, and an optional tendency. parseTrendRVR walks a
 * single index left to right through the group, so each step relies on the index left by the step
 * before it.
 */
package nl.belnotro.aeroweather.parsing.metar;

import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.utils.CommonFunctions;

public class VisualRangeParser {
	
	static String seperator = "";
	
	/**
	 * The group must contain a slash, and the text between index 1 and the slash becomes the
	 * runway, so "R24/1200U" gives runway "24".
	 */
	public static String parseTrendRVR(String _blob) {

		String trend = "";
		String rwy;

		int index = _blob.indexOf("/");
		rwy = _blob.substring(1, index);

		if (_blob.indexOf("/////", index) >= 0) {
			// No value was reported: show the group as given instead of parsing digits.
			return seperator + " " + CommonFunctions.getStringResource(R.string.metar_runway_runway_caption) + " " + rwy + ": " + _blob.substring(index + 1) + " ";
		}
		else if (_blob.charAt(index + 1) == 'M') {
			trend += CommonFunctions.getStringResource(R.string.metar_runway_visual_range_minus) + " ";
			// This skips both the slash and the qualifier letter, so index lands on the first
			// digit.
			index += 2;
		}
		else if (_blob.charAt(index + 1) == 'P') {
			trend += CommonFunctions.getStringResource(R.string.metar_runway_visual_range_plus)+" ";
			index += 2;
		}
		else {
			index += 1;
		}

		// FT anywhere in the group selects feet; otherwise the unit is metres.
		int ftIdx = _blob.indexOf("FT");
		if (ftIdx <= 0) {
			trend += Integer.parseInt(_blob.substring(index, index + 4), 10);
		}
		else {
			trend += Integer.parseInt(_blob.substring(index, index + 4), 10);
		}
		// index now points just past the four digits: for "R24/1200U" it is 8, which is the 'U'.
		index += 4;

		// V starts a range: "R24/0800V1200" gives "800 to 1200", with leading zeros dropped by
		// parseInt.
		if (index < _blob.length() && _blob.charAt(index) == 'V') {
			trend += " " + CommonFunctions.getStringResource(R.string.to)+" ";
			index += 1;
			if (_blob.charAt(index) == 'M') {
				trend += CommonFunctions.getStringResource(R.string.metar_runway_visual_range_minus)+" ";
				index += 1;
			}
			else if (_blob.charAt(index) == 'P') {
				trend += CommonFunctions.getStringResource(R.string.metar_runway_visual_range_plus)+" ";
				index += 1;
			}

			if (ftIdx <= 0) {
				trend += Integer.parseInt(_blob.substring(index, index + 4), 10);
			}
			else {
				trend += Integer.parseInt(_blob.substring(index, index + 4), 10);
			}
			index += 4;
		}

		if (ftIdx <= 0) {
			trend += " " + CommonFunctions.getLocalizedString("meter");
		}
		else {
			trend += " " + CommonFunctions.getLocalizedString("feet");
		}

		// The tendency letter, when there is one, follows the last value.
		if (index < _blob.length()) {
			if (_blob.charAt(index) == 'N') {
				trend += " " + CommonFunctions.getStringResource(R.string.metar_runway_visual_range_no_change);
			}
			if (_blob.charAt(index) == 'U') {
				trend += " " + CommonFunctions.getStringResource(R.string.metar_runway_visual_range_up);
			}
			if (_blob.charAt(index) == 'D') {
				trend += " " + CommonFunctions.getStringResource(R.string.metar_runway_visual_range_down);
			}
		}
		// The runway caption goes in front only after the value text is complete.
		trend =  CommonFunctions.getStringResource(R.string.metar_runway_runway_caption) + " " + rwy + ": " + trend;
		trend = seperator + " " + trend + " ";

		return trend;
		
	}

}
