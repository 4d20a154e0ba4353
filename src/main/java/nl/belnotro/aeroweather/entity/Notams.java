/*
 * Holds a list of Notam sections, which starts empty.
 */
package nl.belnotro.aeroweather.entity;

import java.util.ArrayList;

public class Notams {
	ArrayList<Notam>sections = null;
	
	
	public Notams (){
		this.sections = new ArrayList<Notam>();
	}
		
	 public void parse(){}
	

}
