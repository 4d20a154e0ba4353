/*
 * Orders stations alphabetically by country name, ignoring case, so a sort groups each country's
 * stations together.
 */
package nl.belnotro.aeroweather.view.helpers;

import java.util.Comparator;

import nl.belnotro.aeroweather.entity.Station;

public class CompareCountry implements Comparator<Station>
{


	@Override
	public int compare(Station s1, Station s2)
	{

		return s1.getCountryName().compareToIgnoreCase(s2.getCountryName());	


	}
}
