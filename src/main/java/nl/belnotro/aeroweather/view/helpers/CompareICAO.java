/*
 * Orders stations by their Code field alphabetically, ignoring case, so codes differing only in
 * case tie.
 */
package nl.belnotro.aeroweather.view.helpers;

import java.util.Comparator;

import nl.belnotro.aeroweather.entity.Station;

public class CompareICAO implements Comparator<Station>
{


	@Override
	public int compare(Station s1, Station s2)
	{

		return s1.Code.compareToIgnoreCase(s2.Code);	


	}
}
