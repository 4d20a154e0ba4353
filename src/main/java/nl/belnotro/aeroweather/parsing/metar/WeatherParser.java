/*
 * Turns present-weather and recent-weather groups into readable phrases built from string
 * resources. parseWeather removes an intensity or vicinity prefix and then reads up to three
 * two-letter codes. Each code goes through parseWeatherDescriptor, which maps it via
 * WeatherDescriptorEnum to a phrase; an unknown code gives empty text. When a Metar is passed, the
 * intensity sign and the first phrase are stored on it.
 */
package nl.belnotro.aeroweather.parsing.metar;

import android.util.Log;

import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.entity.Metar;
import nl.belnotro.aeroweather.utils.CommonFunctions;

public class WeatherParser {
	
	static String seperator = "";

	private static String LOG_TAG = "WeatherParser : ";

	/**
	 * For "-SHRA": the prefix is light and offset becomes 1, "SH" is read at 1–3, offset becomes
	 * 3, the length of 5 allows "RA" at 3–5, and the length is too short for a third code.
	 */
	public static String parseWeather(String blob, Metar mStationData, boolean saveToMetar, boolean trend) {
		Log.v(LOG_TAG, "weather " + blob);
		int offset = 0;
		String intensity = "";

		// Both sign checks look at index 0, so at most one of them can apply.
		if (blob.charAt(0) == '-') {
			intensity = CommonFunctions.getStringResource(R.string.metar_weather_light) + " ";
			if(mStationData!=null) { mStationData.Weather0 = "-"; }
			offset += 1;
		}

		if (blob.charAt(0) == '+') {
			intensity = CommonFunctions.getStringResource(R.string.metar_weather_heavy) + " ";
			if(mStationData!=null) { mStationData.Weather0 = "+"; }
			offset += 1;
		}

		// Vicinity is shown in the text but does not set Weather0, and the check needs at least
		// two characters.
		if (blob.charAt(0) == 'V' && blob.charAt(1) == 'C') {
			intensity = CommonFunctions.getStringResource(R.string.metar_weather_in_the_vicinity) + " ";
			offset += 2;
		}

		String weather1 = "";
		String weather2 = "";
		String weather3 = "";

		// Weather1 is cleared on every call that has a Metar, whatever saveToMetar and trend are.
		if(mStationData!=null) { mStationData.Weather1 = ""; }

		if (blob.length() >= 3) {

			// substring throws when fewer than two characters follow the prefix.
			weather1 = parseWeatherDescriptor(blob.substring(offset, offset + 2)) ;

			// Weather2 holds the intensity text and the first phrase together.
			if(mStationData!=null && saveToMetar && !trend) { mStationData.Weather2 = intensity + weather1; }
		}
		else {
			weather1 = parseWeatherDescriptor(blob.substring(offset, offset + 2)) ;

			if(mStationData!=null && saveToMetar && !trend) { mStationData.Weather2 = intensity + weather1; }
		}

		offset += 2;
		
		Log.v(LOG_TAG, "" + offset);

		if (blob.length() >= 5) {

			weather2 = parseWeatherDescriptor(blob.substring(offset, offset + 2)) ;

			offset += 2;
		}
		else if (blob.length() == 4 && offset < 4) {

			weather2 = parseWeatherDescriptor(blob.substring(offset, offset + 2)) ;

		}

		// For "+TSRAGR" (length 7), offset reaches 5, and 7 ≥ 5 + 2 allows "GR" as the third code.
		if (blob.length() >= 6 && blob.length() >= offset + 2) {

			weather3 = parseWeatherDescriptor(blob.substring(offset, offset + 2)) ;

		}

		// The phrases are always joined with single spaces, even when the later ones are empty.
		// The result is empty only when every part is empty, for example for a group with no
		// prefix and unknown codes.
		return ((intensity.length()) != 0 || weather1.length() != 0 || weather2.length() != 0 || weather3.length() != 0) ?
				intensity + weather1 + " " + weather2 +" "+ weather3 :
					"";
	}


	/**
	 * Enum.valueOf throws IllegalArgumentException for any text that is not a constant name, and
	 * the catch turns that into an empty result. The match is case-sensitive.
	 */
	private static String parseWeatherDescriptor(String desc) {
		String w = "";
		try {
			WeatherDescriptorEnum en = Enum.valueOf(WeatherDescriptorEnum.class, desc);
			switch (en) {
			case MI:
				w = CommonFunctions.getStringResource(R.string.metar_weather_shallow);
				break;
			case BC:
				w = CommonFunctions.getStringResource(R.string.metar_weather_patches);
				break;
			case PR:
				w = CommonFunctions.getStringResource(R.string.metar_weather_partial);
				break;
			case DR:
				w = CommonFunctions.getStringResource(R.string.metar_weather_low_drifting);
				break;
			case BL:
				w = CommonFunctions.getStringResource(R.string.metar_weather_blowing);
				break;
			case SH:
				w = CommonFunctions.getStringResource(R.string.metar_weather_showers);
				break;
			case TS:
				w = CommonFunctions.getStringResource(R.string.metar_weather_thunderstorm);
				break;
			case FZ:
				w = CommonFunctions.getStringResource(R.string.metar_weather_freezing);
				break;

				/*Precipitation*/
			case DZ:
				w = CommonFunctions.getStringResource(R.string.metar_weather_drizzle);
				break;
			case RA:
				w = CommonFunctions.getStringResource(R.string.metar_weather_rain);
				break;
			case SN:
				w = CommonFunctions.getStringResource(R.string.metar_weather_snow);
				break;
			case SG:
				w = CommonFunctions.getStringResource(R.string.metar_weather_snow_grains);
				break;
			case IC:
				w = CommonFunctions.getStringResource(R.string.metar_weather_ice_crystals);
				break;
			case PL:
				w = CommonFunctions.getStringResource(R.string.metar_weather_ice_pellets);
				break;
			case GR:
				w = CommonFunctions.getStringResource(R.string.metar_weather_hail);
				break;
			case GS:
				w = CommonFunctions.getStringResource(R.string.metar_weather_small_hail_or_snow_pellets);
				break;

				/*Obscuration*/
			case FG:
				w = CommonFunctions.getStringResource(R.string.metar_weather_fog);
				break;
			case BR:
				w = CommonFunctions.getStringResource(R.string.metar_weather_mist);
				break;
			case FU:
				w = CommonFunctions.getStringResource(R.string.metar_weather_smoke);
				break;
			case VA:
				w = CommonFunctions.getStringResource(R.string.metar_weather_volcanic_ash);
				break;
			case DU:
				w = CommonFunctions.getStringResource(R.string.metar_weather_widespread_dust);
				break;
			case SA:
				w = CommonFunctions.getStringResource(R.string.metar_weather_sand);
				break;
			case HZ:
				w = CommonFunctions.getStringResource(R.string.metar_weather_haze);
				break;

				/*Other*/
			case PO:
				w = CommonFunctions.getStringResource(R.string.metar_weather_dust_sand_whirls);
				break;
			case SQ:
				w = CommonFunctions.getStringResource(R.string.metar_weather_squalls);
				break;
			case FC:
				w = CommonFunctions.getStringResource(R.string.metar_weather_funnel_clouds);
				break;
			case SS:
				w = CommonFunctions.getStringResource(R.string.metar_weather_sandstorm);
				break;
			case DS:
				w = CommonFunctions.getStringResource(R.string.metar_weather_duststorm);
				break;
			case CB:
				w = CommonFunctions.getStringResource(R.string.metar_weather_cumulonimbus);
				break;

			}

		} catch (Exception e) {

		}
		return w;
	}


	 /**
	  * The constant names are the exact two-letter codes passed to valueOf, so adding a code needs
	  * both a constant and a case in the switch.
	  */
	 public enum WeatherDescriptorEnum {

		MI, //shallow
		BC, // patches
		PR, //partial
		DR, // low, drifting
		BL, // blowing
		SH, // showers
		TS, // thunderstorm
		FZ, // freezing

		/*Precipitation*/
		DZ, //drizzle
		RA, // Rain
		SN, // Snow
		SG, //snow grains
		IC,
		PL,
		GR,
		GS,

		/*Obscuration*/
		FG,
		BR,
		FU,
		VA,
		DU,
		SA,
		HZ,

		/*Other*/
		PO,
		SQ,
		FC,
		SS,
		DS,
		CB,

	}

	/**
	 * The code is read from index 2 to 4, so the first two characters are skipped. mStationData
	 * must not be null, because Recent is written without a check.
	 */
	public static String parseRecent(String blob, Metar mStationData) {

		String recent = "";

		String weather = parseWeatherDescriptor(blob.substring(2, 4)) ;
		recent =  CommonFunctions.getStringResource(R.string.metar_recent_caption) + " " + CommonFunctions.getStringResource(R.string.metar_recent_recent) + " " + weather+ " ";

		// The stored text is saved before seperator is added, so only the returned text carries
		// that prefix.
		mStationData.Recent = recent;

		recent = seperator + recent;

		return recent;
	}

}
