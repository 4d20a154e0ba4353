/*
 * Turns a cloud group into localized text and can append that text to the Metar's Clouds list.
 * parseClouds handles groups of a three-letter cover code followed by three digits of height in
 * hundreds, with an optional CU, CB or TCU type. parseClouds2 handles CLR, SKC and vertical
 * visibility groups, and requires a non-null Metar whenever one of them matches. Both convert
 * altitudes through DistanceConverter.
 */
package nl.belnotro.aeroweather.parsing.metar;

import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.entity.Metar;
import nl.belnotro.aeroweather.parsing.converters.DistanceConverter;
import nl.belnotro.aeroweather.utils.CommonFunctions;

public class CloudParser {
	private static String LOG_TAG = "CloudParser : ";

	private static String getFormattedAltitude(long altitude)
	{
		return DistanceConverter.getCurrentMetricAltitudeValue(altitude);
	}

	public static String parseClouds(String s, Metar m, boolean SaveToMetar, boolean IsForecast)
	{
		String cloudType = "";
		// The first three characters are the cover code checked further down.
		String s2 = s.substring(0, 3);
		long altInt = 0;
		// When characters 3 and 4 are CB, the height digits shift to 5–7, e.g. "SCTCB025" gives 25
		// * 100 = 2500 and the cumulonimbus type.
		if ((s.charAt(3) == 'C') && (s.charAt(4) == 'B')){
			String alt = String.valueOf(Integer.parseInt(s.substring(5, 8), 10) * 100);
			altInt = Integer.parseInt(alt, 10);
			cloudType = CommonFunctions.getStringResource (R.string.metar_cloud_cumulonimbus);
		} else {
			// Normal layout, e.g. "BKN025" gives 25 * 100 = 2500 with no type.
			String alt = String.valueOf(Integer.parseInt(s.substring(3, 6), 10) * 100);
			altInt = Integer.parseInt(alt, 10);
			cloudType = "";
		}
		String sky = "";
		// An eight-character group such as "BKN025CU" carries a two-letter suffix at 6–7 that
		// overrides the type.
		if(s.length() == 8){
			if((s.charAt(6) == 'C') && (s.charAt(7) == 'U')) {
				cloudType = CommonFunctions.getStringResource (R.string.metar_cloud_cumulus);
			} 
			if((s.charAt(6) == 'C') && (s.charAt(7) == 'B')){
				cloudType = CommonFunctions.getStringResource (R.string.metar_cloud_cumulonimbus);
			}
		}
		// A nine-character group such as "SCT030TCU" is read as towering cumulus when TC sits at
		// 6–7.
		if(s.length() == 9){
			if((s.charAt(6) == 'T') && (s.charAt(7) == 'C')) {
				cloudType = CommonFunctions.getStringResource (R.string.metar_cloud_towering_cumulus);
			} 
		}
		// A cover code other than these four leaves sky empty.
		if(s2.equals ("FEW")){
			sky = CommonFunctions.getStringResource (R.string.metar_cloud_few_clouds);
		}
		if(s2.equals("SCT")){
			sky = CommonFunctions.getStringResource (R.string.metar_cloud_scattered_clouds);
		}
		if(s2.equals("BKN")){
			sky = CommonFunctions.getStringResource (R.string.metar_cloud_broken_clouds);
		}
		if(s2.equals("OVC")){ 
			sky = CommonFunctions.getStringResource (R.string.metar_cloud_overcast_clouds);
		}
		String cloudString = "";

		if(!CommonFunctions.isNumeric(altInt + ""))
		{
			cloudString = sky + cloudType;
		} else {
			// The text is sky, the localized "at", the converted altitude and the type, e.g.
			// scattered text + at + formatted 2500 + empty type.
			String alt = getFormattedAltitude(altInt);
			cloudString = sky + " " + CommonFunctions.getStringResource(R.string.at) + " " + alt + " " + cloudType;
		}
		// The group is stored only when a Metar is given, saving is requested and the group is not
		// a forecast; the text is returned in every case.
		if ( (m!=null) && SaveToMetar && !IsForecast) m.Clouds.add(cloudString);
		return cloudString;
	}

	public static String parseClouds2(String s2, Metar m)
	{
		if (s2.equals("CLR"))
		{
			// CLR is shown as clear below a fixed 12000, passed through the same altitude
			// formatter.
			String v = String.format(CommonFunctions.getStringResource (R.string.metar_cloud_clear_below), getFormattedAltitude(12000));
			m.Clouds.add (v);
			return v;
		}
		if (s2.equals("SKC"))
		{
			String v = CommonFunctions.getStringResource(R.string.metar_cloud_sky_clear);
			m.Clouds.add (v);
			return v;
		}
		// VV/// is tested before the general VV branch, because parseInt there would throw on the
		// slashes.
		if (s2.indexOf("VV///")>=0)
		{
			String v = CommonFunctions.getStringResource (R.string.metar_cloud_vertical_visibility);
			v += " " + CommonFunctions.getStringResource (R.string.metar_cloud_height_not_available);
			m.Clouds.add (v);
			return v;
		}
		if (s2.indexOf("VV")>=0)
		{
			// Height digits at 2–4 are hundreds, e.g. "VV005" gives 500.
			String height = s2.substring(2, 5);
			long altInt = Integer.parseInt (height, 10) * 100;
			String v = CommonFunctions.getStringResource (R.string.metar_cloud_vertical_visibility) + " " + getFormattedAltitude (altInt);
			m.Clouds.add (v);
			return v;
		}
		// A group matching none of the cases returns empty text and leaves Clouds unchanged.
		return "";
	}
}
