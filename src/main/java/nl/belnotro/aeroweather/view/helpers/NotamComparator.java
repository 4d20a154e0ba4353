/*
 * Orders NOTAMs by notamId as text, ignoring case, so ids compare character by character, not
 * numerically.
 */
package nl.belnotro.aeroweather.view.helpers;

import java.util.Comparator;

import nl.belnotro.aeroweather.entity.Notam;

public class NotamComparator implements Comparator<Notam> 
{

	@Override
	public int compare(Notam object1, Notam object2) 
	{
		return object1.notamId.compareToIgnoreCase(object2.notamId);
	}

}
