/*
 * Collects every word after index wordNum into space-terminated text, stores it as the Metar's
 * remarks and returns it. The Metar must not be null, and no words after wordNum give empty
 * remarks.
 */
package nl.belnotro.aeroweather.parsing.metar;

import java.util.ArrayList;

import nl.belnotro.aeroweather.entity.Metar;

public class RemarkParser {
	static String seperator = "";

	public static String parseRMK(ArrayList<String> words, int wordNum, Metar m)
	{
		String remarks = "";

		for ( int i = wordNum + 1; i < words.size(); i++ )
		{
			remarks += words.get( i ) + " ";
		}
		m.Remarks = remarks;
		return seperator + remarks;
	}
}
