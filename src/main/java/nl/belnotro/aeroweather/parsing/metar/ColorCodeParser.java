/*
 * Maps a colour code word (WHT to RED) to its localized name. When saving is requested, it stores
 * that name and the raw code on the Metar, which must then be non-null. It returns the raw code
 * after a localized caption.
 */
package nl.belnotro.aeroweather.parsing.metar;

import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.entity.Metar;
import nl.belnotro.aeroweather.utils.CommonFunctions;

public class ColorCodeParser {
	private enum ColorTextEnum
	{
		WHT,
		BLU,
		GRN,
		YLO,
		AMB,
		RED
	}
	
	static String seperator = "";

	public static String parseColorCode(String s, Metar m, boolean saveToMetar)
	{
		// valueOf throws IllegalArgumentException for any string that is not exactly one of the
		// six names, so the caller must pass a recognised code.
		ColorTextEnum code = ColorTextEnum.valueOf (s);
		// WHT has no case in the switch and keeps this default.
		String codeString = 
			CommonFunctions.getStringResource (R.string.metar_color_code_WHT);//white
		switch(code)
		{
		case BLU:
			codeString = CommonFunctions.getStringResource (R.string.metar_color_code_BLU);//blue
			break;
		case GRN:
			codeString = CommonFunctions.getStringResource (R.string.metar_color_code_GRN);//green
			break;
		case YLO:
			codeString = CommonFunctions.getStringResource (R.string.metar_color_code_YLO);//yellow
			break;
		case AMB:
			codeString = CommonFunctions.getStringResource (R.string.metar_color_code_AMB);//amber
			break;
		case RED:
			codeString = CommonFunctions.getStringResource (R.string.metar_color_code_RED);//red
			break;
		}
		// The returned text shows the raw code rather than the localized name, e.g. caption + ":
		// AMB".
		String formatted = String.format(CommonFunctions.getStringResource (R.string.milcode) + ": %s", s);
		if (saveToMetar)
		{
			m.Color = codeString;
			m.ColorText = s;
		}
		return formatted;
	}
}
