/*
 * Carries a response text, an update time and a list of Notam entries, all starting out empty.
 */
package nl.belnotro.aeroweather.entity;

import java.util.ArrayList;

public class FAANotamsResponse {

	public String responseString = "";
	public String updateTime = "";
    public ArrayList<Notam>  notamsList = new ArrayList<Notam>();



	public ArrayList<Notam> getNotams(){
		
		return notamsList;
	}
	
	
}
