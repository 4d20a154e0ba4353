package nl.belnotro.aeroweather.utils;

import android.util.Log;

public class WeatherCalculator 
{

	private static String LOGTAG = "WEATHER CALCULATOR";
	
	/**
	 * 
	 * @param fieldElevation is in Feet
	 * @param pressure in milibar
	 * @return pressure altitude - in feet 
	 */

	public static double getPressureAltitude(double fieldElevation, double pressure)
	{
		// Standard-atmosphere constants. At 1013.25 hPa the offset is zero, so the result equals
		// the field elevation; at 1003.25 hPa it adds about 274 ft.
		double Cp = 145366.45;
		double b = Math.pow((pressure / 1013.25), 0.190284);
		double c = 1 - b;
		double pa =  fieldElevation + c * Cp;
		Log.v(LOGTAG, "Pressure altitude = " + pa);
		return pa;
	}
	
	/***
	 * 
	 * @param OAT in degree Celsius
	 * @param FieldElevationMsl -- in feet
	 * @return Freezing Level in Feet MSL
	 */
	public static double getFreezingLevel(double OAT, double FieldElevationMsl)//in feet
	{

		double freezingLevel = 0;
		double adiabaticLapseRate = 1.98; // lapse rate in degrees per 1000 feet

		// Only OAT below zero takes this branch, so an OAT of exactly 0 returns the field
		// elevation.
		if (OAT < 0){
			freezingLevel = FieldElevationMsl + ((OAT / adiabaticLapseRate) * 1000);
		}
		else{
			// Uses 1000 ft per 1.98 °C; an OAT of 10 °C puts the freezing level about 5051 ft
			// above the field.
			freezingLevel = FieldElevationMsl + ((OAT / adiabaticLapseRate) * 1000);

		}
		Log.v(LOGTAG, "freezing level(ISA) " + freezingLevel);
		return freezingLevel;
	}


	public static float getHeatIndex (float temperature, float relativeHumidity)//temperature in Fahrenheit 
	{

		float heatIndex = -42.379f + 2.04901523f * temperature + 10.14333127f * relativeHumidity - .22475541f * temperature * relativeHumidity - .00683783f * temperature * temperature- .05481717f * relativeHumidity * relativeHumidity + .00122874f * temperature * temperature * relativeHumidity + .00085282f * temperature * relativeHumidity * relativeHumidity - .00000199f * temperature * temperature * relativeHumidity * relativeHumidity;

		// Below 80 °F the result is -1, which getHeatIndexShade turns into an empty caption.
		if (temperature < 80)
			return -1;

		Log.v(LOGTAG, "heat index " + heatIndex + "  F" + heatIndex);
		return heatIndex;

	}

	private static float convertKtoR(float k)
	{
		float c=convertKtoC(k);
		float f=convertCtoF(c);
		float r=f+459.69f;
		return r;
	}

	/**
	 * The pressure arrives in inHg and is converted back to hPa to match the vapour pressure e.
	 * The dew point stays in °C.
	 */
	private static float virtualTemperature(float t, float pa, float TD)//t in kelvin, station pressure in Inhg, dew point in celsius
	{


		float R=0.378f;
		float Tc=convertKtoC(t);

		float e=vaporPressure(TD);

		float es=convertInHgToMb(pa);

		float vt=t/(1-(R*(e/es)));


		//(Tv = T / (1 - (0.378 * (e / e_s))))
		return vt;
	}

	/**
	 * Gives hPa for a dew point in °C; 0 °C gives 6.11.
	 */
	private static float vaporPressure( float TD)
	{
		return (float)Math.pow(10,(7.5f*TD)/(TD+237.7f)) * 6.11f;
	}

	private static float densityAltitude(float pressureAltitude, float virtualTemperature)
	{

		// Needs pressure in inHg and temperature in Rankine. 29.92 inHg at 518.67 R gives b ≈ 1,
		// so the density altitude is about 0 ft.
		float b= 17.326f * pressureAltitude / (convertKtoR(virtualTemperature));



		float c=(float)Math.pow(b, 0.235f);
		//(1-(Pa *(17.326/Tv)^0.235))*145366
		float da = (1 - c) * 145366;

		return da;
	}

	/***
	 * 
	 * @param elevation is in feet
	 * @param mslPressure in Mb
	 * @param temperature in Celsisus
	 * @param dewpoint in Celsius
	 * @return density altitude in feet
	 */
	
	public static float getDensityAltitude_ft(float elevation, float mslPressure, float temperature, float dewpoint) 
	{

		float stationPressure_inhg = convertHpaToInHG(getstationPressure(elevation,mslPressure));
		float Dt=convertCtoK(temperature);
		float VirtualTemperature=virtualTemperature(Dt,stationPressure_inhg,dewpoint);
		float densityAltitude=densityAltitude(stationPressure_inhg,VirtualTemperature);
		return densityAltitude;
	}

	
	private static float getstationPressure(float elevation, float pressureSeaLevel)//take input in feet
	{
		float b= (float)Math.pow((288-(elevation*0.0065))/288,5.2561);

		float pressure_inhg=convertHpaToInHG(pressureSeaLevel);

		float stationPressure=pressure_inhg*b;

		return convertInHgToMb(stationPressure);

	}


	private static float convertCtoF(float c)
	{
		return (c*1.8f+32);

	}

	private static float convertCtoK(float c)
	{
		return (c+273.15f);

	}

	private static float convertFeetToMeter(float f)

	{
		return( f*0.3048f);
	}

	private static float convertHpaToInHG(float h)
	{
		return (h*0.02953f);
	}

	private static float convertInHgToMb(float i)
	{
		return (i*33.8639f);
	}

	private static float convertKtoC(float k)
	{
		return (k-273.15f);
	}



	
	/**
	 * @param heatindex in (F)
	 * 
	 */
	public static String getHeatIndexShade(int heatindex)
	{
		String caption = "";
		// Zero, negative values such as -1, and anything below 80 all leave the caption empty.
		if(heatindex > 0)
		{
			if(heatindex >= 80 && heatindex < 90)
				caption = "Caution";
			else if(heatindex >= 90 && heatindex < 105)
				caption = "Extreme Caution";
			else if(heatindex >= 105 && heatindex < 130)
				caption = "Danger";
			else if(heatindex >= 130)
				caption = "Extreme Danger";
		}
		
		return caption;
	}
	
	
	
}
