/*
 * Orders stations nearest first by their distance field; Double.compare places NaN distances after
 * all others.
 */
package nl.belnotro.aeroweather.view.helpers;

import java.util.Comparator;

import nl.belnotro.aeroweather.entity.Station;

public class CompareDistance implements Comparator<Station>
{


	@Override
	public int compare(Station s1, Station s2)
	{
		return Double.compare(s1.distance, s2.distance);
	}

}
