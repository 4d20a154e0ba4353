/*
 * Runway data holder; both wind values start at -1 and windunit defaults to "kts".
 */
package nl.belnotro.aeroweather.entity;

public class Runway {
	
public String direction = "";
public String direction2 = "";
public double headortailwind = -1;
public double crosswind = -1;
public int length;
public String windunit = "kts";
public boolean isadded = false;
public boolean isvariablewind = false;




}
