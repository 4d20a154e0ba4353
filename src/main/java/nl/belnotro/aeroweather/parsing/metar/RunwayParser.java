/*
 * Decodes runway state groups and windshear runway groups into localized text. parseRunwayReport
 * first removes an L, R or C after the two-digit runway number, then reads fixed positions of the
 * shortened group. Position 2 is the deposit, 3 the extent, 4–5 the depth and 6–7 the friction or
 * braking action. For example, "24L492195" becomes "24492195" and reads as runway 24 Left, dry
 * snow, 51-100%, 21mm and good braking. parseWindshearRwy chooses all runways, takeoff or landing
 * and appends a runway number from fixed offsets.
 */
package nl.belnotro.aeroweather.parsing.metar;

import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.utils.CommonFunctions;

public class RunwayParser {
	static String seperator = "";

	public static String parseRunwayReport(String s)
	{
		String depth = "";
		String friction = "";
		String runway = "";
		String position = "";

		// The side letter is only looked for in groups longer than four characters. Removing it
		// shifts the rest left by one, so the later fixed offsets line up.
		if (s.length() > 4)
		{
			int pos = 2;
			if (s.charAt(pos) == 'L')
			{
				s = s.substring(0, pos ) + s.substring(pos + 1);
				position = " Left ";
			}
			else if (s.charAt(pos) == 'R')
			{
				s = s.substring(0, pos ) + s.substring(pos + 1);
				position = " Right ";
			}
			else if (s.charAt(pos) == 'C')
			{
				s = s.substring(0, pos ) + s.substring(pos + 1);
				position = " Central ";
			}
		}

		runway = s.substring(0, 2);
		String ss = "";

		// 88 and 99 are shown as captions instead of a runway number.
		if ("88".equals(runway))
		{
			ss = CommonFunctions.getStringResource (R.string.metar_runway_all_runways);//all runways
		} else if ("99".equals(runway))
		{
			ss = CommonFunctions.getStringResource (R.string.metar_runway_report_repetition);//repetition of runway report 
		}
		else
		{
			try
			{
				int parsedRunway = Integer.parseInt(runway);

				// Without a side letter, 74 becomes "24R". With one, the number is followed by the
				// side word, e.g. "24 Left ".
				if (position.equals(""))
				{
					// numbers from 50 denote the right-hand parallel runway
					if (parsedRunway >= 50) runway = parsedRunway - 50 + "R";
				}
				else
				{
					runway = parsedRunway + position;
				}
			}
			catch (Exception e)
			{}
			ss = CommonFunctions.getStringResource (R.string.metar_runway_runway_caption) + " " + runway;
		}

		// With CLRD, deposit, extent and depth are skipped, but friction is still read from 6–7
		// afterwards.
		if (s.indexOf("CLRD")>=0) //CLRD-Cleared
		{
			ss += " " + CommonFunctions.getStringResource (R.string.metar_runway_cleared);
		}
		else
		{
			ss += " ";
			// Only position 2 is used, but the substring needs at least five characters. Any
			// character other than 0–9, such as '/', adds nothing.
			char code = s.substring(2, 5).charAt(0);
			switch (code)
			{
			case '0':
				ss += CommonFunctions.getStringResource (R.string.metar_runway_clear_and_dry);
				break;
			case '1':
				ss += CommonFunctions.getStringResource (R.string.metar_runway_damp);
				break;

			case '2':
				ss += CommonFunctions.getStringResource (R.string.metar_runway_wet_or_puddles);
				break;

			case '3':
				ss += CommonFunctions.getStringResource (R.string.metar_runway_frost);
				break;

			case '4':
				ss += CommonFunctions.getStringResource (R.string.metar_runway_dry_snow);
				break;

			case '5':
				ss += CommonFunctions.getStringResource (R.string.metar_runway_wet_snow);
				break;

			case '6':
				ss += CommonFunctions.getStringResource (R.string.metar_runway_slush);
				break;

			case '7':
				ss += CommonFunctions.getStringResource (R.string.metar_runway_ice);
				break;

			case '8':
				ss += CommonFunctions.getStringResource (R.string.metar_runway_compacted_snow);
				break;

			case '9':
				ss += CommonFunctions.getStringResource (R.string.metar_runway_frozen_ridges);
				break;
			}

			// Position 3 is the extent; only 1, 2, 5 and 9 add a range.
			code = s.substring(3, 7).charAt(0);

			switch (code)
			{
			case '1':
				ss += " 1-10%";
				break;
			case '2':
				ss += " 11-25%";
				break;
			case '5':
				ss += " 26-50%";
				break;
			case '9':
				ss += " 51-100%";
				break;
			}

			// 00 means under 1 mm and 01–90 are millimetres. 92–98 map to 10–40 cm in 5 cm steps,
			// 99 means not in use and 91 adds nothing.
			depth = s.substring(4, 6);

			if (!"//".equals(depth))
			{
				int depthInt = Integer.parseInt(depth, 10);
				if (depthInt == 0)
					ss += " " + CommonFunctions.getStringResource (R.string.metar_runway_less_than_1mm);
				else
				{
					if((depthInt >= 1) && (depthInt <= 90))
						ss += " " + depthInt + "mm";
					else
					{
						int nn = Integer.parseInt(depth);
						switch (nn)
						{
						case 92:
							ss += " 10cm";
							break;
						case 93:
							ss += " 15cm";
							break;
						case 94:
							ss += " 20cm";
							break;
						case 95:
							ss += " 25cm";
							break;
						case 96:
							ss += " 30cm";
							break;
						case 97:
							ss += " 35cm";
							break;
						case 98:
							ss += " 40cm";
							break;
						case 99:
							ss += " " + CommonFunctions.getStringResource (R.string.metar_runway_not_in_use);
							break;
						}
					}
				}
			}
		}
		// "//" skips this part. 99 means unreliable, 01–90 is a coefficient shown as a percentage
		// and 91–95 is braking action from poor to good. Any other value, such as 00, adds only
		// the comma.
		friction = s.substring(6, 8);
		if (!"//".equals(friction))
		{
			ss += ", ";
			int frict = Integer.parseInt(friction, 10);
			if (frict == 99)
				ss += CommonFunctions.getStringResource (R.string.metar_runway_unreliable_measurement);
			else
			{
				if ((frict >= 1) && (frict <= 90))
				{
					ss += CommonFunctions.getStringResource (R.string.metar_runway_friction_coefficient) + " " + frict + "% ";
				}
				else
				{
					if (frict == 91)
					{
						ss += CommonFunctions.getStringResource (R.string.metar_runway_poor_braking_action);
					}
					else if (frict == 92)
					{
						ss += CommonFunctions.getStringResource (R.string.metar_runway_poor_medium_braking_action);
					}
					else if (frict == 93)
					{
						ss += CommonFunctions.getStringResource (R.string.metar_runway_medium_braking_action);
					}
					else if (frict == 94)
					{
						ss += CommonFunctions.getStringResource (R.string.metar_runway_medium_good_braking_action);
					}
					else if (frict == 95)
					{
						ss += CommonFunctions.getStringResource (R.string.metar_runway_good_braking_action);
					}
				}

			}
		}
		return seperator + " " + ss + " ";
	}

	/**
	 * ALL anywhere takes precedence, and TKOF is checked before LDG. The runway offsets assume the
	 * group starts with RWY ("RWY24" gives 24) or with R ("R24" gives 24).
	 */
	public static String parseWindshearRwy(String s)
	{
		String text = "";
		if (s.indexOf("ALL")>=0)
			text = CommonFunctions.getStringResource (R.string.metar_runway_all_runways); //all runways.
		else
		{
			if (s.indexOf("TKOF")>=0)
			{
				text = CommonFunctions.getStringResource (R.string.metar_runway_takeoff) + " ";
			}
			else if (s.indexOf("LDG")>=0)
			{
				text = CommonFunctions.getStringResource (R.string.metar_runway_landing) + " ";
			}
			if (s.indexOf("RWY") >= 0)
			{
				String rwy = s.substring(3,5);
				text += CommonFunctions.getStringResource (R.string.metar_runway_runway_caption) + " " + rwy;
			}
			else if (s.indexOf("R")>=0)
			{
				String rwy = s.substring(1, 3);
				text += CommonFunctions.getStringResource (R.string.metar_runway_runway_caption) + " " + rwy;
			}
		}
		return seperator + " " + text +" ";
	}
}
