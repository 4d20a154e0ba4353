/*
 * Holds one station preset's fields; AeroweatherConverter keeps five of these in a static array.
 */
package nl.belnotro.aeroweather.parsing;

public class Presets

{
	int presetNo;
	String timezone;
	String name;
	int elevation;
	String icao;
	double latitude;
	double longitude;
	int summertime;
}
