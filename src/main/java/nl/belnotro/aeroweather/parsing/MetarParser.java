/*
 * Decodes a METAR line into a MetarData by splitting it on spaces and passing each token through a
 * fixed sequence of group parsers. A state number picks the parser. A parser returning false hands
 * the same token on to the next state, while one returning true ends work on that token. The
 * helpers share one static record, which parse creates at the start and clears before returning,
 * after calling parseData on it and logging it.
 */
package nl.belnotro.aeroweather.parsing;

import android.util.Log;

public class MetarParser

{
       private static String LOG_TAG = "MetarParser : ";
/**
 * Every helper writes into this field, so they only work while a parse call has set it.
 */
private	static MetarData cdata ;


public static MetarData parse(String metar) 


  {
    String token;
    int pos;
    int last_pos;
    int state;
    boolean stop;
    int counter;
    cdata = new MetarData(metar);
    pos = 0;

    counter = 0;
    state = 1;
    last_pos = pos;
    // A token is handled only when a space ends it, so the last group is read only if a space
    // follows it.
    scan:
    while (pos < metar.length())
    {
      if (metar.charAt(pos) == ' ')
      	{
         token = metar.substring(last_pos, pos);
         last_pos = pos + 1;

		stop = false;
  		while (stop == false)
  		{
  		    // counter counts parser calls across the whole message, not per token; past 100 the
  		    // scan stops and the partly filled record is still returned.
  		    counter++;
  		    if (counter > 100)
  		    {
	  		    Log.v(LOG_TAG,"METAR parser has gone insane");
  		        break scan;
  		     }

 		   // Trace for "EHAM 141230Z 24015KT 9999 FEW025 15/10 ": EHAM fails parseType and goes on
 		   // to parseICAO. 24015KT fails parseModifier and goes to parseWind. FEW025 is declined
 		   // by states 7 and 8 and taken by state 9, and 15/10 is declined by state 9 and read by
 		   // parseTemp.
 		   switch (state)
  		    {
    			case 1:
      				stop = parseType(token);
      				state = 2;
      				break;
    			case 2:
      				parseICAO(token);
      				state = 3;
      				stop = true;
      				break;
    			case 3:
      				parseDate(token);
      				state = 4;
      				stop = true;
      				break;
    			case 4:
      				stop = parseModifier(token);
      				state = 5;
      				break;
    			case 5:
      				parseWind(token);
      				state = 6;
      				stop = true;
      				break;
    			case 6:
      				parseVisibility(token);
      				state = 7;
      				stop = true;
	      			break;
    			// States 7 to 9 stay put while their parser accepts, so repeated groups such as
    			// several cloud layers are read one after another.
    			case 7:
      				stop = parseVisualRange(token);
      				if (stop == false)
					state = 8;
      				break;
    			case 8:
      				stop = parseWeather(token);
      				if (stop == false)
					state = 9;
      				break;
    			case 9:
      				stop = parseSkyCondition(token);
      				if (!stop) 
					state = 10;
	      			break;
    			case 10:
      				parseTemp(token);
      				state = 11;
      				stop = true;
      				break;
    			// From state 11 on, every remaining token is skipped.
    			default :
      				stop = true;
      				break;
    		  }

			}
     		}
  		pos++;

 	   }

    	
   
 	 MetarData tv = cdata;
  	 cdata = null;
  	 tv.parseData();

  	Log.v(LOG_TAG,tv.toString());
  	return( tv);
  	
  }

  private static boolean parseType(String token)

  {
    // A token that is neither code leaves type at 0, the METAR value, and is retried as the ICAO.
    if (token.compareTo("METAR") == 0) {
        cdata.type = cdata.METAR;
      return true;
    }
    if (token.compareTo("SPECI") == 0) {
        cdata.type = cdata.SPECI;
      return true;
    }
    return false;
  }

  private static boolean parseICAO(String token)

  {
    // Any four-character token is taken; the return value is ignored, and state 3 follows either
    // way.
    if (token.length() == 4) {
    	cdata.ICAO = token;
      return true;
    }
    return false;
  }

  private static boolean parseDate(String token)

  {
    // The token is three digit pairs then one letter: "141230Z" gives day 14, hours 12, minutes 30
    // and zulu true. Fields read before a failing pair keep their new values.
    if (token.length() != 7)
      return false;

    try {
    	cdata.day = Integer.parseInt(token.substring(0, 2));
    	cdata.hours = Integer.parseInt(token.substring(2, 4));
    	cdata.minutes = Integer.parseInt(token.substring(4, 6));
    	cdata.zulu = (token.charAt(6) == 'Z');
    }
    catch (Exception e) {
      return false;
    }
    return true;
  }

  private static boolean parseModifier(String token)

  {
    // Only exact AUTO or COR is kept; any other token is passed on to parseWind.
    if (token.compareTo("AUTO") == 0) {
    	cdata.modifier = token;
      return true;
    }
    if (token.compareTo("COR") == 0) {
    	cdata.modifier = token;
      return true;
    }
    return false;
  }

  /**
   * "24015G25KT" gives direction 240 and speed 15, read up to the first G or K. Without either
   * letter the speed keeps its old value. "VRB05KT" keeps the old direction and gives speed 5.
   */
  private static boolean parseWind(String token)

  {
	    int i;

	    try
	    {	
	        if (!token.startsWith("VRB"))
	            cdata.wind_direction = Integer.parseInt(token.substring(0, 3));
	    	for (i = 3; i < token.length(); i++)
	     		if ((token.charAt(i) == 'G') || (token.charAt(i) == 'K' ))
	     		{
	   	     		cdata.wind_speed = Integer.parseInt(token.substring(3, i));
	     			return true;

             }
	        return true;
       	}
	    catch (Exception e)
	    {
	    }
	    // Reached when the direction or speed digits fail to parse; fields set before the failure
	    // stay set, and state 5 ignores the result.
	    return false;
  }

  private static boolean parseVisibility(String token)

  {
    // CAVOK matches in any letter case; any other token clears sky_clear first.
    if (token.toUpperCase().compareTo("CAVOK") == 0) {
    	cdata.sky_clear = true;
      return true;
    }
    cdata.sky_clear = false;

    try {
      // Only a plain integer such as 9999 is stored; "10SM" fails and leaves visibility unchanged.
      MetarParser.cdata.visibility = (Integer.parseInt(token));
    }
    catch (Exception e) {
      return false;
    }
    return true;
  }

  private static boolean parseVisualRange(String token)

  {
    Log.v(LOG_TAG,"parseVisualRange: " + token);

    /* R09L/1800N */
	int index = token.indexOf("/", 0);
	if(index != -1)
	{
	   // The substring keeps the slash: "R09L/1800N" gives "/1800N" (6 chars, accepted), while
	   // temperature groups give "/10" or "/M06" (3 or 4 chars) and fall through.
	   String leftVisibility = token.substring(index);
	   if (leftVisibility.length() > 4)
	   {
	      return true;
	   }
	}

    return false;
  }

  private static boolean parseWeather(String token)

  {
    /* precipitation codes are collected as flags, intensity prefixes (+/-) are ignored */
    Log.v(LOG_TAG,"parseWeather: " + token);
    // Clear-sky codes are declined here so that state 9 can mark the sky clear.
    if ((token.compareTo("SKC") == 0)
        || (token.compareTo("CLR") == 0)) {
      return false;
    }

    // Cloud and temperature groups start or end with a digit, or have one after the cover code.
    // Returning false passes them on.
    if (token.length() > 0 && (Character.isDigit(token.charAt(0)) || Character.isDigit(token.charAt(token.length() - 1))
        || (token.length() > 3 && Character.isDigit(token.charAt(3))))) {
      return false;
    }
    // Codes are found anywhere in the token: "-SHRASN" sets RA and SN, and "TSRA" sets RA.
    if (token.indexOf("DZ") != -1) {
      cdata.precipitation |= MetarData.DZ;
    }
    if (token.indexOf("RA") != -1) {
      cdata.precipitation |= MetarData.RA;
    }
    if (token.indexOf("SN") != -1) {
      cdata.precipitation |= MetarData.SN;
    }
    if (token.indexOf("SG") != -1) {
      cdata.precipitation |= MetarData.SG;
    }
    if (token.indexOf("IC") != -1) {
      cdata.precipitation |= MetarData.IC;
    }
    if (token.indexOf("PE") != -1) {
      cdata.precipitation |= MetarData.PE;
    }
    if (token.indexOf("GR") != -1) {
      cdata.precipitation |= MetarData.GR;
    }
    if (token.indexOf("GS") != -1) {
      cdata.precipitation |= MetarData.GS;
    }
    if (token.indexOf("UP") != -1) {
      cdata.precipitation |= MetarData.UP;
    }
    Log.v(LOG_TAG,"Precipitation:" + cdata.precipitation);
    // Any token not turned away above counts as weather even with no flag set, such as "BR", so
    // the state stays at 8.
    return true;
  }

  private static boolean parseSkyCondition(String token)

  {

    /* VV004: vertical visibility group */
    Log.v(LOG_TAG,"parseSkyCondition: " + token);
    // Needs at least three characters because of substring(0, 3).
    if ((token.substring(0, 3).compareTo("SKC") == 0)
        || (token.substring(0, 3).compareTo("CLR") == 0)) {
        cdata.sky_clear = true;
      return true;
    }
    if (token.substring(0, 2).compareTo("VV") == 0) {
      try {
      	cdata.sky_vertical_visibility = Integer.parseInt(token.substring(2));
      }
      catch (Exception e) {
      }
      return true;
    }
    if (token.substring(0, 3).compareTo("FEW") == 0) {
      try {
    	  // Height digits are characters 3 to 5: "FEW025CB" gives 25, stored as 2500 ft. "BKN///"
    	  // fails to parse and adds no layer, yet still counts as accepted.
    	  cdata.addClouds(cdata.FEW,  Integer.parseInt(token.substring(3, Math.min(6, token.length()))));
      }
      catch (Exception e) {
      }
      return true;
    }
    if (token.substring(0, 3).compareTo("SCT") == 0) {

      try {
          cdata.addClouds(cdata.SCT,  Integer.parseInt(token.substring(3, Math.min(6, token.length()))));
      }
      catch (Exception e) {
      }
      return true;
    }
    if (token.substring(0, 3).compareTo("BKN") == 0) {
      try {
          cdata.addClouds(cdata.BKN,  Integer.parseInt(token.substring(3, Math.min(6, token.length()))));
      }
      catch (Exception e) {
      }
      return true;
    }
    if (token.substring(0, 3).compareTo("OVC") == 0) {
      try {
          cdata.addClouds(cdata.OVC,  Integer.parseInt(token.substring(3, Math.min(6, token.length()))));
      }
      catch (Exception e) {
      }
      return true;
    }
    // Any other token, such as a temperature group, is declined and goes on to state 10.
    return false;
  }

  private static boolean parseTemp(String token)

  {
    /*    M03/M06 */
    int pos = token.indexOf("/");
    // Without a slash the token is declined; state 10 moves to 11 regardless.
    if (pos == -1) {
      return false;
    }

    try {
      /* parsing temperature  parsing dew_point */
      if(token.charAt(0)=='M')
      {  // first temperature is negative
      	cdata.temperature = Integer.parseInt(token.substring(1, pos));
      	cdata.temperature = cdata.temperature*-1;
      }
      else
      {	// first temperature is positive
      	cdata.temperature = Integer.parseInt(token.substring(0, pos));
      }
      // A token ending at the slash, such as "15/", throws here; the catch keeps temperature 15
      // and the old dew point, and true is still returned.
      if (token.charAt(pos + 1) == 'M')
       {  // second temperature is negative
      	cdata.dew_point = Integer.parseInt(token.substring(pos + 2));
      	cdata.dew_point = cdata.dew_point*-1;
      }
      else
       {	// second temperature is positive
    	  cdata.dew_point = Integer.parseInt(token.substring(pos + 1));
    	 
      }
      
    
    	
    }
    catch (Exception e) {
    }
    return true;
  }
}
