/*
 * Turns decoded METAR records into display strings and derived values, steered by static settings
 * that every instance shares. formatRawData and its helper break raw report text into HTML lines
 * ahead of change groups. calcStationPressure feeds both altitude methods, which branch on whether
 * the pressure string is in hPa and on metricFormat for feet or metres. buildSunriseSunset writes
 * formatted times back into the Metar it is given, taking a preset from the static presets array
 * when local time is on.
 */
package nl.belnotro.aeroweather.parsing;

import java.util.Date;

import nl.belnotro.aeroweather.entity.Metar;

public class AeroweatherConverter


{
	/**
	 * Read by the altitude methods, where 4 or more gives metres, and by buildSunriseSunset, where
	 * a value below 3 with local time on gives 12-hour times.
	 */
	public static int metricFormat;
	/**
	 * Five slots indexed by the dataSrc argument of buildSunriseSunset; every slot starts as null.
	 */
	public static Presets presets[] = new Presets[5];
	/**
	 * Copied from presets[0] when the class initializes, while that slot is still null; a later
	 * store into presets[0] does not change this field.
	 */
	public static Presets currentPreset = presets[0];

	public static boolean showRMK = false;
	public static boolean showLocalTime = false;
	TimeConverter timeConverter = new TimeConverter();

	/**
	 * Conversion factors for inches of mercury to millibar and back, and feet to metres and back;
	 * the first two are near inverses (33.8639 × 0.02953 ≈ 1.000001).
	 */
	protected double kinHg2mb = 33.8639;
	protected double kmb2inHg = 0.02953;
	protected double kft2m = 0.3048;
	protected double km2ft = 3.2808399;
	
	int dataSource = 1;
	boolean showAll = false;
	boolean showRawFormat = false;
	boolean showCalc = false;
	int displayFormat = 1;
	boolean keepPrefs = false;
	boolean keepPastData = false;
	int keepPastDataHrs = 2;


	/**
	 * Empty input gives a fixed message. Tags are inserted only when both showRawFormat and
	 * htmlLineBreaks are true; otherwise the text comes back unchanged.
	 */
	public String formatRawData(String in, boolean htmlLineBreaks)
	{
		if("".equals(in))
			return("No Data Available.");
		if(showRawFormat && htmlLineBreaks)
		{
			StringBuilder sb = new StringBuilder();
			// Copies everything up to and including the first space unchanged; with no space
			// indexOf gives -1, so nothing is copied here and the whole text is scanned below.
			sb.append(in.substring(0, in.indexOf(" ") + 1));
			String tm = in.substring(in.indexOf(" ") + 1, in.length());
			tm = scanAndInsertTag("TEMPO", tm); 
			tm = scanAndInsertTag("BECMG", tm);
			tm = scanAndInsertTag("FM", tm);
			tm = scanAndInsertTag("PROB", tm);
			sb.append(tm);
			return(sb.toString());
		}
		else
			return (in);
	}

	private String scanAndInsertTag(String tag, String in)
	{
		int curIdx = 0;
		String tmpIn = in;
		while(curIdx >= 0)
		{
			curIdx = tmpIn.indexOf(tag, curIdx);
			if(curIdx < 0)
				break;
			else
			{
				tmpIn = tmpIn.substring(0, curIdx) + "<br>" + tmpIn.substring(curIdx, tmpIn.length());
				// The tag now starts at curIdx + 4 because "<br>" is four characters, and resuming
				// at curIdx + 5 steps past its first letter so the same tag is not found again.
				// For example, TEMPO at 10 becomes <br> at 10 and TEMPO at 14, and the next search
				// starts at 15.
				curIdx += 5;
			}
		}
		return(tmpIn);
	}

	/**
	 * Elevation must be a base-10 integer string, or Integer.valueOf throws NumberFormatException.
	 * The result has the unit of qNh, and elevation 0 gives a factor of 1, so the result equals
	 * qNh.
	 */
	public double calcStationPressure(String elevation, double qNh)
	{
		// QFE = QNH * ((288-(0.0065*height))/288)^5.2561
		double qFe = qNh * Math.pow((288 - (0.0065 * Integer.valueOf(elevation, 10).intValue())) / 288., 5.2561); 
		return(qFe);
	}

	/**
	 * True when Double.parseDouble accepts the text, which includes forms such as "1e3" or "NaN";
	 * null or unparsable text makes it throw, and the method returns false.
	 */
	public static boolean isNumeric(String str)
	{  
		try 
	  	{
	    	Double.parseDouble(str);  
	  	}  
		catch(Exception nfe)  
	  	{  
			return false;  
	  	}  
		return true;
	}
	
	public String calcPressureAltitude(Metar metar)
	{
		double altitude = 0;
		double pressure = 0;
		// indexOf > 0 requires "hPa" to follow some text. In that branch metar.Pressure, in
		// millibar, is turned into inHg for calcStationPressure and the result back into millibar;
		// otherwise PressureString itself is parsed as a number.
		if(metar.PressureString.indexOf("hPa") > 0)
		{	
			pressure = calcStationPressure(String.valueOf(metar.Station.Elevation), metar.Pressure * kmb2inHg)  * kinHg2mb;
		}
		else
		{
			pressure = calcStationPressure(String.valueOf(metar.Station.Elevation), Double.parseDouble(metar.PressureString))  * kinHg2mb;
		}	
		// Standard-atmosphere height in feet from millibar: 1013.25 gives 0, and lower pressure
		// gives a positive height.
		altitude = (1 - Math.pow(pressure / 1013.25, 0.190284)) * 145366.45;
		if(AeroweatherConverter.metricFormat >= 4)
		{
			altitude *= kft2m;
			return(Math.round(altitude) + " meter");
		}
		else
			return(Math.round(altitude) + " feet");
	}

	public String calcDensityAltitude(Metar metar)
	{
		double temp;
		double pressure;
		double altitude = 0;
		// temp gets the station pressure converted to millibar and pressure gets it unconverted;
		// temp feeds the virtual-temperature step and pressure the altitude step.
		if(metar.PressureString.indexOf("hPa") > 0)
		{	
			temp = calcStationPressure(String.valueOf(metar.Station.Elevation), metar.Pressure * kmb2inHg) * kinHg2mb;
			pressure = calcStationPressure(String.valueOf(metar.Station.Elevation), metar.Pressure * kmb2inHg);
		}
		else
		{
			temp = calcStationPressure(String.valueOf(metar.Station.Elevation), metar.Pressure) * kinHg2mb;
			pressure = calcStationPressure(String.valueOf(metar.Station.Elevation), metar.Pressure);
		}	
		// Temperature must be an integer string; 15 becomes 288.15 K.
		double temperature = Integer.parseInt(metar.Temperature, 10) + 273.15; //Kelvin
		double dewPoint = 0; // dew point is not taken into account

		// Virtual temperature: t / (1 - 6.11 * 10 ^ (7.5 * dewPoint / (dewPoint + 237.7)) / pressure * 0.378)   [K]
		// Density altitude = (1 - (17.326 * stationPressure / (tv [°F] + 459.69)) ^ 0.235) * 145366   [ft]
		temperature = temperature / (1 - (6.11 * Math.pow(10, 7.5 * dewPoint / (dewPoint + 237.7)) / temp * 0.378));
		// The virtual temperature goes from kelvin to Fahrenheit and then to Rankine (+459.69)
		// before the power law.
		altitude = (1 - Math.pow((17.326 * pressure) / ((temperature - 273.15) * 1.8 + 32 + 459.69), 0.235)) * 145366;
		if(AeroweatherConverter.metricFormat >= 4)
		{
			altitude *= kft2m;
			return(Math.round(altitude) + " meter");
		}
		else
			return(Math.round(altitude) + " feet");
	}

	/**
	 * A null metarReport is left alone. dataSrc picks the preset used for local time, so it must
	 * be 0 to 4 when showLocalTime is set.
	 */
	public void buildSunriseSunset(Metar metarReport, int dataSrc)
	{
		String ss_rise = "";
		String ss_set = "";

		if(metarReport != null)
		{
			Date now = new Date();
			// After each calculateSunrise call (true first, then false), the hours and minutes are
			// read from now, or from its conversion through the chosen preset.
			timeConverter.calculateSunrise(now, metarReport.Station.Latitude, metarReport.Station.Longitude, true);
			// Modify timezone
			int h = 0;
			int min = 0;
			if(AeroweatherConverter.showLocalTime)
			{
				Date convTime = timeConverter.convertToLocalTime(now, AeroweatherConverter.presets[dataSrc]);
				h = convTime.getHours();
				min = convTime.getMinutes();
			}
			else
			{
				h = now.getHours();
				min = now.getMinutes();
			}
			if(AeroweatherConverter.metricFormat < 3 && AeroweatherConverter.showLocalTime)
			{
				// In 12-hour form hours above 12 drop by 12, and the rise time always gets the AM
				// suffix.
				if (h > 12)
					h -= 12;
				ss_rise = (h < 10 ? "0" + h : h) + ":"
									+ (min < 10 ? "0" + min : min) + " AM";
			}
			else
			{
				ss_rise = (h < 10 ? "0" + h : h) + ":"
									+ (min < 10 ? "0" + min : min);
			}
			timeConverter.calculateSunrise(now, metarReport.Station.Latitude, metarReport.Station.Longitude, false);
			// Modify timezone
			if(AeroweatherConverter.showLocalTime)
			{
				Date convTime = timeConverter.convertToLocalTime(now, AeroweatherConverter.presets[dataSrc]);
				h = convTime.getHours();
				min = convTime.getMinutes();
			}
			else
			{
				h = now.getHours();
				min = now.getMinutes();
			}
			if(AeroweatherConverter.metricFormat < 3 && AeroweatherConverter.showLocalTime)
			{
				// For example, h = 18 and min = 5 give "06:05 PM".
				if (h > 12)
					h -= 12;
				ss_set = (h < 10 ? "0" + h : h) + ":"
									+ (min < 10 ? "0" + min : min) + " PM";
			}
			else
			{
				ss_set = (h < 10 ? "0" + h : h) + ":"
									+ (min < 10 ? "0" + min : min);
			}
		
			metarReport.Sunrise = ss_rise;
			metarReport.Sunset = ss_set;
		}
	}

	public static String getPressureTrend()
	{
		return("");
	}
}
