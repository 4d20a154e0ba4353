/*
 * In-memory group titled from a string resource, with id -1, which save treats as new.
 */
package nl.belnotro.aeroweather.entity;

import android.content.Context;

import nl.belnotro.aeroweather.R;

public class NearbyGroup extends Group {
	
	public NearbyGroup(Context context) {
		super();
		this.name = context.getString(R.string.station_nearbystation_heading);
		this.id = -1;

	}

}
