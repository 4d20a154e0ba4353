package nl.belnotro.aeroweather.db;

import android.content.res.Resources;

import nl.belnotro.aeroweather.utils.CommonFunctions;

/**
 * Active record for the station database (STATION, countries, STATION_USER_DATA, STATION_RWY,
 * AWOS, RADAR, RADAR_SOURCE). Same members as AeroWeatherActiveRecord, but db is the shared
 * connection of StationDatabaseAdapter, so CommonFunctions.getContext() must be usable before any
 * record is constructed.
 */
public abstract class ActiveRecord extends AeroWeatherActiveRecord {

	public ActiveRecord() {
		super();
		setSQLiteDatabase(StationDatabaseAdapter.getInstance(CommonFunctions.getContext()).getDatabase());
	}

	public ActiveRecord(Resources res) {
		super(res);
		setSQLiteDatabase(StationDatabaseAdapter.getInstance(CommonFunctions.getContext()).getDatabase());
	}

}
