/*
 * Fetches an HTML directory page, pulls the image link out of each listed row and returns at most
 * the last nine links as paths starting with "/". getRadarImage downloads through ServiceConnector
 * and hands the text to parseRadarImageLink, which can also be called directly on HTML fetched
 * elsewhere.
 */
package nl.belnotro.aeroweather.loaders;

import android.util.Log;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RadarLoader {

	private static String LOG_TAG="RadarLoader : ";

	public ArrayList<String> getRadarImage(String url) {

		ServiceConnector serviceConnector = new ServiceConnector();
		// Stays empty when the download throws, so parsing then finds no rows and an empty list is
		// returned.
		String response = "";
		try {
			response = serviceConnector.getResponse(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return parseRadarImageLink(response);
	}

	public ArrayList<String> parseRadarImageLink(String response) {

		ArrayList<String> radarlinklist=new ArrayList<String>();


		ArrayList<String> radarallset=new ArrayList<String>();
		Pattern stringpattern=Pattern.compile("<tr><td valign=\"top\"><img src=\"/icons/image2.gif\".*?&nbsp;</td></tr>");
		Matcher matcher=stringpattern.matcher(response);
		while(matcher.find())
		{
			radarallset.add(matcher.group());
		}

		for ( String singleset: radarallset)
		{

			Pattern p=Pattern.compile("<td><a href=\".*?>");
			Matcher m=p.matcher(singleset);
			m.find();
			// Turns the matched cell into a path, e.g. <td><a href="radar1.gif"> becomes
			// /radar1.gif.
			radarlinklist.add(m.group().replace("<td><a href=\"","/").replace("\">", ""));

		}
           
       ArrayList<String> radarlinklists=new ArrayList<String>();      
       Log.v(LOG_TAG, "radarlistsize = "+radarlinklist.size());       
      // Keep only the last nine image links
       // With 12 links this copies indices 3 to 11. With nine or fewer links all are copied.
       for(int i=Math.max(0, radarlinklist.size()-9);i<radarlinklist.size();++i)
       {
           radarlinklists.add(radarlinklist.get(i));

       }
       Log.v(LOG_TAG, "radarlistsize = "+radarlinklists.size());

		return radarlinklists;
	}

}
