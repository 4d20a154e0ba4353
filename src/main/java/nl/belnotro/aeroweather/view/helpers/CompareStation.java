/*
 * Orders stations alphabetically by their Name field, ignoring case, so names differing only in
 * case tie.
 */
package nl.belnotro.aeroweather.view.helpers;

import java.util.Comparator;

import nl.belnotro.aeroweather.entity.Station;

public class CompareStation implements Comparator<Station>
{


	@Override
	public int compare(Station s1, Station s2)
	{

		return s1.Name.compareToIgnoreCase(s2.Name);	


	}
}
