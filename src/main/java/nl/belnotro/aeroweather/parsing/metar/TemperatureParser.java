/*
 * Turns the temperature-related groups of a weather report into display text and stores the parsed
 * values and text on the Metar passed in. parseTemperature splits a "temperature/dewpoint" group,
 * marks unreadable parts with Long.MIN_VALUE, and computes relative humidity through
 * calculateRelHumidity only when both parts are known. parseTemperatureForecast reads a forecast
 * temperature with its day and hour, and formats the time in UTC or in local time through
 * TimeHelper, depending on a PreferenceLoader setting. parseIcingTurbulence decodes a turbulence
 * ("5") or icing ("6") group into level, base and thickness text. All methods are static and share
 * only the two fields below.
 */
package nl.belnotro.aeroweather.parsing.metar;

import android.util.Log;

import java.text.ParseException;

import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.entity.Metar;
import nl.belnotro.aeroweather.loaders.PreferenceLoader;
import nl.belnotro.aeroweather.parsing.converters.TemperatureConverter;
import nl.belnotro.aeroweather.utils.CommonFunctions;

public class TemperatureParser {
	
	/**
	 * Put in front of the text returned by parseIcingTurbulence but not in front of the text
	 * stored on the Metar.
	 */
	private static String seperator = "";
	/**
	 * Tag for the Log.v calls made when a forecast temperature cannot be parsed.
	 */
	private static String LOG_TAG = "TemperatureParser : ";	
	
	/**
	 * Used for measured, dewpoint and forecast values, so all of them are rendered through the
	 * same converter call.
	 */
	private static String getFormattedTemperature(long temperature) {
		return TemperatureConverter.getCurrentMetricTemperatureValue(temperature);
	}
	
    /**
     * Example: "M05/M10" splits at the slash into "M05" and "M10", and the leading M negates the
     * two digits after it, giving -5 and -10. A part whose two digits CommonFunctions.isNumeric
     * rejects, or an empty dewpoint as in "12/", becomes Long.MIN_VALUE, which later lines treat
     * as unknown. The returned line joins the temperature, the dewpoint caption, the dewpoint and,
     * when both values are known, the humidity text.
     */
    public static String parseTemperature(String temperatureString, Metar metarData) {
    	
    	// A slash is required here: without one, indexOf gives -1 and the substring call throws.
    	int indexOfSlash = temperatureString.indexOf("/");
    	String temperature = temperatureString.substring(0, indexOfSlash);
    	String dewpoint = temperatureString.substring(indexOfSlash + 1, temperatureString.length());
    	long temp;
    	long dew;
    	char characterForNegative = 'M';
    	if (temperature.charAt(0) == characterForNegative) {
    		if (!CommonFunctions.isNumeric(temperature.substring(1, 3))){
    			temp = Long.MIN_VALUE;
    		}else{
	    		int t = Integer.parseInt(temperature.substring(1, 3), 10) * -1;
		    	temp = t;
    		}
    	} else {
    		if (!CommonFunctions.isNumeric(temperature.substring(0, 2))){
    			temp = Long.MIN_VALUE;
    		}else{
	    		int t = Integer.parseInt(temperature.substring(0, 2), 10);
		    	temp = t;
    		}
    	}
    	if (dewpoint.length() > 0) {
	    	if (dewpoint.charAt(0) == characterForNegative) {
	    		if (dewpoint.length() >= 3){
	    			if (!CommonFunctions.isNumeric(dewpoint.substring(1, 3))){
	        			dew = Long.MIN_VALUE;
	        		}else{
	        			int d = Integer.parseInt(dewpoint.substring(1, 3), 10) * -1;
	        			dew = d;
	        		}
	    		}else{
	    			int d = Integer.parseInt(dewpoint.substring(1, 3), 10) * -1;
	    			dew = d;
	    		}	    		
	    	} else {
	    		if (!CommonFunctions.isNumeric(dewpoint.substring(0, 2))){
	    			dew = Long.MIN_VALUE;
	    		}else{
		    		int d = Integer.parseInt(dewpoint.substring(0, 2), 10);
		    		dew = d;
	    		}
	    	}
    	} else {
    		dew = Long.MIN_VALUE;
    	}    	
    	String tempString = "";
    	String dewString = "";
    	String humidityString = "";
    	String rhString = "";
    	long rh;
   		// Humidity needs both values. With either one unknown, the stored Humidity becomes "-%"
   		// and no humidity text is appended to the result.
   		if (temp > Long.MIN_VALUE && dew > Long.MIN_VALUE){
   			rh = calculateRelHumidity(temp, dew);
    		humidityString = String.valueOf(rh);
    		rhString = String.format(CommonFunctions.getStringResource(R.string.metar_temperature_rh_string), humidityString);
    		metarData.rh = rh;
    	}else{
    		humidityString = "-";    		
    	}
    	// Only known values are written to the numeric Metar fields. Unknown ones leave those
    	// fields as they were and show the converter's "--" text instead.
    	if (temp > Long.MIN_VALUE){    		
    		tempString = getFormattedTemperature(temp);
    		metarData.temperature = temp;
    	}else{
    		tempString = TemperatureConverter.getCurrentMetricTemperatureValue("--");
    	}
    	if (dew > Long.MIN_VALUE) {
    		dewString = getFormattedTemperature(dew);
    		metarData.dewTemperature = dew;
    	}else{
    		dewString = TemperatureConverter.getCurrentMetricTemperatureValue("--");
    	}    	
    	if (metarData != null) {
    		metarData.Temperature = tempString;
    		metarData.Dewpoint = dewString;
    		metarData.Humidity = humidityString + "%";
    		
    	}
    	return tempString + " " + CommonFunctions.getStringResource(R.string.metar_temperature_dewpoint_caption) + dewString +rhString;
    }
    
    // Relative humidity from the ratio of saturation vapour pressures (Magnus formula)
    private static long calculateRelHumidity(double temp, double dew) {
    	// es is a common factor of both vapour pressures, so it cancels in the ratio. Example:
    	// temp 20 and dew 10 give exponents 0.5830 and 0.3033, and a ratio of 2.0104 / 3.8280 =
    	// 0.5252, so 52.52 rounds to 53.
    	double es = 6.1078;
    	double temStrP = 0;
    	// Below zero the formula switches to the constants 7.6 and 240.7. The dewpoint below gets
    	// the same choice.
    	if (temp < 0) {
    		temStrP = Math.pow(10, (7.6 * temp / (temp + 240.7)));
    	} else {
    		temStrP = Math.pow(10, (7.5 * temp / (temp + 237.3)));
    	}
    	double estemp = es * temStrP;
    	double dewStrP = 0;
    	if (dew < 0) {
    		dewStrP = Math.pow(10, (7.6 * dew / (dew + 240.7)));
    	} else {
    		dewStrP = Math.pow(10, (7.5 * dew / (dew + 237.3)));
    	}
    	double esdew = es * dewStrP;
    	    	
    	// Rounded to the nearest whole percent. Equal temperature and dewpoint give exactly 100.
    	double relhum = (esdew / estemp) * 100;
    	double r = Math.round(relhum);
    	return (long) r;
    }
    
    /**
     * Handles "TX25/1512Z" (X for maximum, N for minimum) and groups without the letter, such as
     * "T25/1512Z". In the example the slash is at index 4, giving day 15 and hours "12:00".
     */
    public static String parseTemperatureForecast(String temperatureForecastString, Metar metarData) throws ParseException {
		// Read once, so the day suffix and the time text below follow the same setting.
		boolean displayLocal = PreferenceLoader.getInstance().showLocalTimes();
		int day = 0;
		int indexOfSlash;
		String maximum = "";
		String hours = "";		
		String temp = "";		
    	// Index 1 holds X or N when the group names a maximum or minimum, which moves the
    	// temperature start to index 2. Otherwise the temperature starts at index 1 and maximum
    	// stays empty.
    	if (temperatureForecastString.charAt(1) == 'X' || temperatureForecastString.charAt(1) == 'N'){
    		indexOfSlash = temperatureForecastString.indexOf("/");
			temp = temperatureForecastString.substring(2, indexOfSlash);
			// Three characters or fewer after the slash, as in "/12Z", means no day is given, so
			// day stays 0.
			if ((temperatureForecastString.length() - indexOfSlash) <= 4) {    				
				hours = temperatureForecastString.substring(indexOfSlash + 1, indexOfSlash + 3) + ":00";
			} else {
				day = Integer.parseInt(temperatureForecastString.substring(indexOfSlash + 1, indexOfSlash + 3), 10);
				hours = temperatureForecastString.substring(indexOfSlash + 3, indexOfSlash + 5) + ":00";
			}
			if (temperatureForecastString.charAt(1) == 'X'){
				maximum = CommonFunctions.getStringResource(R.string.metar_temperature_maximum);
			}
			if (temperatureForecastString.charAt(1) == 'N'){
				maximum = CommonFunctions.getStringResource(R.string.metar_temperature_minimum);
			}
    	} else {
    		indexOfSlash = temperatureForecastString.indexOf("/");
			temp = temperatureForecastString.substring(1, indexOfSlash);
			if ((temperatureForecastString.length() - indexOfSlash) <= 4) {    				
				hours = temperatureForecastString.substring(indexOfSlash + 1, indexOfSlash + 3) + ":00";
			} else {
				day = Integer.parseInt(temperatureForecastString.substring(indexOfSlash + 1, indexOfSlash + 3), 10);
				hours = temperatureForecastString.substring(indexOfSlash + 3, indexOfSlash + 5) + ":00";
			}
    	}
    	int temperature;
    	// A failed parse, including one with too few digits, logs the exception and returns an
    	// empty string without touching metarData.
    	if (temp.charAt(0) == 'M') {
    		try{
    			temperature = Integer.parseInt(temp.substring(1, 3), 10) * -1;
    		}
    		catch(Exception ex){
    			Log.v(LOG_TAG, " " + ex);
    			return "";
    		}
    		
    	} else {
    		try{
    			 temperature = Integer.parseInt(temp.substring(0, 2), 10);
    		}
    		catch(Exception ex){
    			Log.v(LOG_TAG, " " + ex);
    			return "";
    		}    		
    	}
    	
    	String returnTimeAdjustedForLocalTime = "";
    	String temperatureString = getFormattedTemperature(temperature);
    	// The local-day suffix is only added when a day was given. The hour is taken from hours.
    	if ((displayLocal) && (day > 0)) {
    		// Example: hours "12:00" gives hour 12, which is passed with day to
    		// TimeHelper.adjustLocalTimeDay to build the bracketed suffix.
    		int hour = Integer.parseInt(hours.substring(0, 2), 10);
    		
    		returnTimeAdjustedForLocalTime = " (" + TimeHelper.adjustLocalTimeDay(day, hour, metarData) + ".)";
    	}
    
    	String temperatureForecast;
    	if (displayLocal) {
    		temperatureForecast = maximum + " " + temperatureString + " " + CommonFunctions.getStringResource(R.string.at) + " " + TimeHelper.convertUTCtoLocalTime(hours, metarData) + " LT " + returnTimeAdjustedForLocalTime;
    	} else{    		
    		// UTC output keeps the reported hours and always shows the day in brackets, showing 0
    		// when no day was given.
    		temperatureForecast = maximum + " " + temperatureString + " " + CommonFunctions.getStringResource(R.string.at) + " " + hours + " " + CommonFunctions.getStringResource(R.string.unit_utc_string) + " " + "(" + day + ".)";
    	}
    	if (metarData != null) {
    		metarData.TemperatureForecast = temperatureForecast;
    	}
    	return temperatureForecast;
    }
    
    /**
     * Example: "620304" is an icing group. '2' selects light rime icing, "030" times 100 gives a
     * base of 3000 feet, and "4" times 1000 gives a thickness of 4000 feet. Turbulence groups use
     * the same positions.
     */
    public static String parseIcingTurbulence(String icingTurbulenceString, Metar metarData) {    	
    	String returnString = "";
    	String tFlevel = "";
    	String turbFlevel = "";
    	String icingBase = "";
    	String icingThickness = "";
    	String turbBase = "";
    	String turbThickness = "";
    	// A type character outside the listed cases leaves the level text empty.
    	if ("5".equals(icingTurbulenceString.substring(0, 1))) {
    		char c = icingTurbulenceString.substring(1, 3).charAt(0);
    		switch (c) {
				case '0':turbFlevel  = CommonFunctions.getLocalizedString("none");
							break;
				case '1':turbFlevel  = CommonFunctions.getLocalizedString("light turbulence");
							break;
				case '2':turbFlevel  = CommonFunctions.getLocalizedString("mod. clear air turbulence (occasional)");
							break;
				case '3':turbFlevel  = CommonFunctions.getLocalizedString("mod. clear air turbulence (frequent)");
							break;
				case '4':turbFlevel  = CommonFunctions.getLocalizedString("mod. in cloud turbulence (occasional)");
							break;
				case '5':turbFlevel  = CommonFunctions.getLocalizedString("mod. in cloud turbulence (frequent)");
							break;
				case '6':turbFlevel  = CommonFunctions.getLocalizedString("severe clear air turbulence (occasional)");
							break;
				case '7':turbFlevel  = CommonFunctions.getLocalizedString("severe clear air turbulence (frequent)");
							break;
				case '8':turbFlevel  = CommonFunctions.getLocalizedString("severe in cloud turbulence (occasional)");
							break;
				case '9':turbFlevel  = CommonFunctions.getLocalizedString("severe in cloud turbulence (frequent)");
							break;
				case 'X':turbFlevel  = CommonFunctions.getLocalizedString("extreme turbulence");
							break;	
    		}
    		// A malformed base or thickness is ignored. The exception is swallowed, and each text
    		// from the failing step onward stays empty.
    		try {
	    		String turbBaseLevel = icingTurbulenceString.substring(2, 5);
	    		turbBase = CommonFunctions.getLocalizedString("at base") + " " + Integer.parseInt(turbBaseLevel, 10) * 100 + " " + CommonFunctions.getLocalizedString("feet");
	    		
	    		String turbExtend = icingTurbulenceString.substring(5, 6);
	    		turbThickness = CommonFunctions.getLocalizedString("thickness") + " " + Integer.parseInt(turbExtend, 10) * 1000 + " " + CommonFunctions.getLocalizedString("feet");
    		} catch (Exception ex) {}
    		// turbulence and icing groups are reported through the same output fields
    		tFlevel = turbFlevel;
    		icingBase = turbBase;
    		icingThickness = turbThickness;
    	}
    	// The first character is either 5 or 6, so at most one of the two blocks runs. With
    	// neither, the result holds only the spacing and the comma.
    	if ("6".equals(icingTurbulenceString.substring(0, 1))) { 		
    		char c = icingTurbulenceString.substring(1, 3).charAt(0);
    		switch (c) {
    			case '0': tFlevel = CommonFunctions.getLocalizedString("no icing");
    						break;
    			case '1': tFlevel = CommonFunctions.getLocalizedString("light icing (mixed)");
    						break;
    			case '2': tFlevel = CommonFunctions.getLocalizedString("light icing in cloud (rime)");
    						break;
    			case '3': tFlevel = CommonFunctions.getLocalizedString("light icing in precipation (clear)");
    						break;
    			case '4': tFlevel = CommonFunctions.getLocalizedString("moderate icing (mixed)");
    						break;
    			case '5': tFlevel = CommonFunctions.getLocalizedString("moderate icing in cloud (rime)");
    						break;
    			case '6': tFlevel = CommonFunctions.getLocalizedString("moderate icing in precipitation (clear)");
    						break;
    			case '7': tFlevel = CommonFunctions.getLocalizedString("severe icing (mixed)");
    						break;
    			case '8': tFlevel = CommonFunctions.getLocalizedString("severe icing in cloud (rime)");
    						break;
    			case '9': tFlevel = CommonFunctions.getLocalizedString("severe icing in precipitaion (clear)");
    						break;
    			// For icing, 'X' deliberately gives an empty level, unlike turbulence, where it
    			// names extreme turbulence.
    			case 'X': tFlevel = "";
    						break; 						
    		}
    		try {
    			String icingBaseLevel = icingTurbulenceString.substring(2, 5);
	    		icingBase = CommonFunctions.getLocalizedString("at base") + " " + Integer.parseInt(icingBaseLevel, 10) * 100 + " " + CommonFunctions.getLocalizedString("feet");
	
	    		String icingExtend = icingTurbulenceString.substring(5, 6);
	    		icingThickness = CommonFunctions.getLocalizedString("thickness") + " " + Integer.parseInt(icingExtend, 10) * 1000 + " " + CommonFunctions.getLocalizedString("feet");
    		}catch (Exception ex) { }
    	}    	
    	// The level, base and thickness are always joined in this order, whether they come from a
    	// turbulence group or an icing group.
    	returnString = " " + tFlevel + " " + icingBase + ", " + icingThickness + " ";    	
    	    	
    	metarData.IcingTurbulence = returnString;
    	return seperator + returnString;
    }
    
}
