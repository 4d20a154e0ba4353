/*
 * Orders runways by direction string, ignoring case; being a raw Comparator, any non-Runway
 * argument throws ClassCastException.
 */
package nl.belnotro.aeroweather.view.helpers;

import java.util.Comparator;

import nl.belnotro.aeroweather.entity.Runway;

public class CompareRunway implements Comparator
{

	@Override
	public int compare(Object a, Object b)
	{

		String o1 = ((Runway) a).direction;
		String o2 = ((Runway) b).direction;

		return o1.compareToIgnoreCase(o2);

	}
}
