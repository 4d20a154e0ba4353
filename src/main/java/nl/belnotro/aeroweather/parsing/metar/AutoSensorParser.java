/*
 * Joins every word from index wordNum to the end of the list into one string, each word followed
 * by a space, after the empty separator.
 */
package nl.belnotro.aeroweather.parsing.metar;

import java.util.ArrayList;

public class AutoSensorParser {
	static String seperator = "";

	public static String parseAutoSensor(ArrayList<String> words, int wordNum)
	{
		String s = "";

		int nbWords = words.size();

		while (wordNum < nbWords)
		{
			s += words.get(wordNum) + " ";
			wordNum ++;
		}
		return seperator  + s;
	}
}
