/*
 * Stores each station's raw METAR, previous METAR and TAF strings in SQLite and reads them back,
 * using the database handle `db` inherited from the base record. Stations join groups through a
 * link table keyed by station code rather than weather row id. A second table with the same
 * columns holds nearby stations, and a fourth caches NOTAM text per code. `save` inserts when
 * PrimaryKey is not positive and then links the new row to Mygroupid; otherwise it updates. Both
 * `loadColumnValues` overloads turn a cursor row into objects and then call `load` on a Station
 * built from the stored station id.
 */
package nl.belnotro.aeroweather.entity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;

import nl.belnotro.aeroweather.db.AeroWeatherActiveRecord;
import nl.belnotro.aeroweather.loaders.StationWeatherLoader;
import nl.belnotro.aeroweather.parsing.metar.MetarItem;
import nl.belnotro.aeroweather.parsing.metar.TAFItem;

/**
 * Only PrimaryKey, StationId, StationCode, StationName, MetarRawString, TafRawString,
 * TimeDifferenceInHours, metarRawStringPrevious, Mygroupid and sequence are written to or read
 * from the tables here; the other public fields are plain holders that these methods leave alone.
 */
public class StationWeather  extends AeroWeatherActiveRecord {

	public boolean RefreshedAfterLoad = false;
	public Date LoadedTime;

	public static final String KEY_ROWID = "_id";
	public static final String KEY_STATION_ID = "s_id";
	public static final String KEY_STATION_CODE = "code";
	public static final String KEY_STATION_NAME = "name";
	public static final String KEY_STATION_SEQUENCE = "usersequence";
	public static final String KEY_METAR_STRING = "m_raw_string";
	public static final String KEY_METAR_PREV_STRING = "prev_m_raw_string";
	public static final String KEY_TAF_STRING = "t_raw_string";
	public static final String KEY_NOTAM_LOAD_TIME = "loadtime";
	public static final String KEY_NOTAM_RAW_TEXT = "rawhtml";
	public static final String KEY_GROUP_ID = "gid";
	public static final String KEY_GROUP_SEQUENCE = "sequence";
	/**
	 * This is the same column text as KEY_STATION_NAME, and the groups table is created with
	 * KEY_STATION_NAME, so both constants address one column.
	 */
	public static final String KEY_GROUP_NAME = "name";
	public static final String KEY_GROUP_ORDERBY = "orderby";
	public static final String KEY_GROUP_UPDATETIME = "lastupdate";

	/**
	 * The column is declared integer but save puts a double. Under SQLite integer affinity a whole
	 * value such as 2.0 is stored as the integer 2, while 5.5 stays real; getDouble reads either
	 * form back.
	 */
	public static final String TIMEDIFFINHOURS = "t_diff_hour";

	public static final String SQL_TABLE_NAME = "stationweather";
	public static final String SQL_TABLE_GROUPS = "groups";
	public static final String SQL_TABLE_GROUP_STATION = "groupstation";

	public static final String SQL_TABLE_NOTAMS = "notams";

	public static final String SQL_TABLE_NEARBY = "nearbystationweather";

	/**
	 * Station code carries no unique constraint, so lookups by code take the first matching row,
	 * and updateTaf changes every row with that code.
	 */
	public static final String SQL_CREATE_TABLE = "CREATE TABLE " + SQL_TABLE_NAME + " ("
		+ KEY_ROWID + " integer primary key autoincrement, "
		+ KEY_STATION_ID + " integer , "
		+ KEY_STATION_CODE + " text, "
		+ KEY_STATION_NAME + " text, "
		+ KEY_METAR_STRING + " text, "
		+ KEY_TAF_STRING + " text, "
		+ TIMEDIFFINHOURS + " integer, "
		+ KEY_METAR_PREV_STRING + " text);";

	public static final String SQL_CREATE_TABLE_GROUPS = "CREATE TABLE " + SQL_TABLE_GROUPS + " ("
		+ KEY_ROWID + " integer primary key autoincrement, "
		+ KEY_STATION_NAME + " text, "
		+ KEY_GROUP_ORDERBY + " integer, "
		+ KEY_GROUP_UPDATETIME + " text, "
		+ KEY_GROUP_SEQUENCE + " int );";

	/**
	 * Links store the station code text, not the weather _id. usersequence receives
	 * System.currentTimeMillis() from savetoGroup, which SQLite keeps as a 64-bit integer despite
	 * the int type.
	 */
	public static final String SQL_CREATE_TABLE_STATION_GROUP = "CREATE TABLE " + SQL_TABLE_GROUP_STATION + " ("
		+ KEY_ROWID + " integer primary key autoincrement, "
		+ KEY_STATION_CODE + " text, "
		+ KEY_GROUP_ID + " integer, "
		+ KEY_STATION_SEQUENCE + " int );";

	/**
	 * The station code is the primary key, so each code has at most one cached NOTAM entry;
	 * saveNotams keeps this by updating an existing row instead of inserting.
	 */
	public static final String SQL_CREATE_TABLE_NOTAMS = "CREATE TABLE " + SQL_TABLE_NOTAMS + " ("
		+ KEY_STATION_CODE + " text primary key,"
		+ KEY_NOTAM_RAW_TEXT + " text, "
		+ KEY_NOTAM_LOAD_TIME + " text );";

	/**
	 * Same columns as the weather table, so both loadColumnValues overloads can read its rows;
	 * nearby inserts, lookups and deletes never touch the main weather rows.
	 */
	public static final String SQL_CREATE_TABLE_NEARBY = "CREATE TABLE " + SQL_TABLE_NEARBY + " ("
		+ KEY_ROWID + " integer primary key autoincrement, "
		+ KEY_STATION_ID + " integer , "
		+ KEY_STATION_CODE + " text, "
		+ KEY_STATION_NAME + " text, "
		+ KEY_METAR_STRING + " text, "
		+ KEY_TAF_STRING + " text, "
		+ TIMEDIFFINHOURS + " integer, "
		+ KEY_METAR_PREV_STRING + " text);";

	private static String LOG_TAG = "StationWeather : ";

	/**
	 * _id of this object's row in the weather table, or in the nearby table for the nearby
	 * methods; a value of 0 or below means not stored yet, so save and saveNearBy insert.
	 */
	public long PrimaryKey;
	public long StationId;
	/**
	 * Group id written into the link table by savetoGroup and saveStationFromBackup; stays 0
	 * unless the caller sets it.
	 */
	public int Mygroupid = 0;
	/**
	 * Read only by saveStationFromBackup, which writes it to usersequence in place of a timestamp.
	 */
	public int sequence;
	public Station Station = null;
	public String StationName = " ";
	public String StationCode = " ";

	//METAR
	public String Status = " ";
	/**
	 * "--" is what save stores when no report was assigned before saving.
	 */
	public String MetarRawString = "--";
	public String TafRawString = "--";
	public String metarRawStringPrevious = "";
	public String highestaltitudecloudstring = " ";
	public String PressureString = " ";
	public double Pressure = 0.0;
	public ArrayList<String> Clouds = new ArrayList<String>();
	public String Temperature = " ";
	public String Dewpoint = " ";
	public String Humidity = " ";
	public String TemperatureForecast = " ";
	public String IcingTurbulence = "--";
	public boolean isAUTO = false;
	public String VisibilityString = " ";
	public String WindVar1 = "--";
	public String WindVar2 = "--";
	public long WindDirection = -1;
	public String WindDirectionString = "";
	public String WindSpeed = " ";
	public String WindGusts = " ";
	public String Weather0 = " ";
	public String Weather1 = " ";
	public String Weather2 = " ";
	public String weatherinfo = " ";
	public String Recent = "--";
	public String Remarks = "--";
	public String Color = "--";
	public String ColorText = "--";
	
	public long Visibility;
	public double PressureForecast;
	public int SummerType;
	public String Sunrise;
	public String Sunset;
	public double TimeDifferenceInHours;
	public Date metarIssueTime;
	public Date tafIssueTime;
	public ArrayList<MetarItem> MetarItems = new ArrayList<MetarItem>();
	public ArrayList<TAFItem> TafItems  = new ArrayList<TAFItem>();
	public String MetarTime = "--";
	public String TafTime = "--";
	public String FlightRule = "";
	
	public ArrayList<Station> NearByStations = new ArrayList<Station>();
	
	public ArrayList<Runway> runways = new ArrayList<Runway>();
	
	public StationWeather() { }

	public StationWeather(Resources r) {
		super(r);
	}

    @Override
	public boolean delete() {
		boolean result = false;

		result = db.delete(SQL_TABLE_NAME, KEY_ROWID + "=" + PrimaryKey, null) > 0;

		return result;
	}

	public boolean deleteFromGroup(int groupsId) {

		boolean result = true;
		String wherecaluse1 = KEY_STATION_CODE+ "= ?";

		// Counts this code's links across every group before any link is removed, so a count of 1
		// means the link about to be deleted is the only one.
		String countQuery = "select count("+KEY_STATION_CODE+") from "+SQL_TABLE_GROUP_STATION+" where "+wherecaluse1;

		SQLiteStatement sm = db.compileStatement(countQuery);
		// A null StationCode binds as the text "null" through String.valueOf.
		sm.bindString(1, String.valueOf(StationCode));
		int count = (int)sm.simpleQueryForLong();
		sm.close();

		// Remove the weather row too when this is the last group holding the station
		if(count == 1)
		{
			// Relies on PrimaryKey holding the weather _id; if it was never loaded, no weather row
			// is removed and only the link below goes.
			delete();
		}

		// True only if a link with this code and group existed. Example: a station linked in
		// groups 1 and 2, removed from 1, gives count 2, keeps its weather row and returns true.
		result = db.delete(SQL_TABLE_GROUP_STATION, KEY_STATION_CODE+ "= ? AND "+KEY_GROUP_ID + "=" + groupsId, new String[] { String.valueOf(StationCode) }) > 0;

		return result;
	}


	/**
	 * Removes only the link, even when it is the station's last one, so the weather row stays in
	 * place.
	 */
	public boolean deleteFromGroupOnly(int groupsId) {

		boolean result = true;

		result = db.delete(SQL_TABLE_GROUP_STATION, KEY_STATION_CODE+ "= ? AND "+KEY_GROUP_ID + "=" + groupsId, new String[] { String.valueOf(StationCode) }) > 0;

		return result;
	}

	/**
	 * PrimaryKey must hold the nearby table's _id here, as set by saveNearBy or the nearby
	 * loaders; a main-table id would delete an unrelated row.
	 */
	public boolean deleteNearBy() {
		boolean result = false;
		result = db.delete(SQL_TABLE_NEARBY, KEY_ROWID + "=" + PrimaryKey, null) > 0;
		return result;
	}

    @Override
	public void load(Activity context) {

		Cursor c = db.query(true, SQL_TABLE_NAME, new String[] { KEY_ROWID,
				KEY_STATION_ID, KEY_STATION_CODE, KEY_STATION_NAME, KEY_METAR_STRING, KEY_TAF_STRING, TIMEDIFFINHOURS, KEY_METAR_PREV_STRING }, KEY_ROWID + "=" + PrimaryKey, null,
				null, null, null, null);
		if (c != null && c.moveToNext()) {
			if (context != null) {
				context.startManagingCursor(c);
			}
			loadColumnValues(c, this);
			c.close();
		} else if (c != null) {
			c.close();
		}

	}

    @Override
	public void load() {
		this.load(null);
	}

    @Override
	public Cursor retrieveAll() {
		return db.query(SQL_TABLE_NAME, new String[] {
				KEY_ROWID, KEY_STATION_ID, KEY_STATION_CODE, KEY_STATION_NAME, KEY_METAR_STRING, KEY_TAF_STRING, TIMEDIFFINHOURS, KEY_METAR_PREV_STRING }
		, null, null, null, null, null);
	}

	/**
	 * Cursor over every weather row carrying this code; the caller closes it.
	 */
	public Cursor getWeather(String stationCode){
		return db.query(SQL_TABLE_NAME, new String[] {
						KEY_ROWID, KEY_STATION_ID, KEY_STATION_CODE, KEY_STATION_NAME, KEY_METAR_STRING, KEY_TAF_STRING, TIMEDIFFINHOURS, KEY_METAR_PREV_STRING }
				, KEY_STATION_CODE + " = ?", new String[] { String.valueOf(stationCode) }, null, null, null);
	}

	/**
	 * Column 1 of this cursor is the station code, which getAllStationWeathers reads by index; it
	 * lacks the weather columns, so it cannot be passed to loadColumnValues.
	 */
	public Cursor retrieveAllStationCodeInGroup(int groupsId) {
		return db.query(SQL_TABLE_GROUP_STATION, new String[] {
				KEY_ROWID,KEY_STATION_CODE,KEY_GROUP_ID }
		, KEY_GROUP_ID+"="+groupsId, null, null, null, null);
	}
	
    @Override
	public long save() {
		long resposmsID = -1;
		if (this.validate()) {
			ContentValues args = new ContentValues();
			args.put(KEY_STATION_ID, StationId);
			args.put(KEY_STATION_CODE, StationCode);
			args.put(KEY_STATION_NAME, StationName);
			args.put(KEY_METAR_STRING, MetarRawString);
			args.put(KEY_TAF_STRING, TafRawString);
			args.put(TIMEDIFFINHOURS, TimeDifferenceInHours);
			args.put(KEY_METAR_PREV_STRING, metarRawStringPrevious);
			if (PrimaryKey <= 0) {
				resposmsID = db.insert(SQL_TABLE_NAME, null, args);
				PrimaryKey = resposmsID;
				savetoGroup();
			} else {
				resposmsID = db.update(SQL_TABLE_NAME, args, KEY_ROWID + "="
						+ PrimaryKey, null);
			}
		}

		return resposmsID;
	}
	
	/**
	 * Inserts a fresh link on every call without checking for an existing one, so two calls for
	 * the same code and group store two links. The timestamp makes later links carry a larger
	 * usersequence.
	 */
	public long savetoGroup() {
		long resposmsID = -1;

		if (this.validate()) {
			ContentValues args = new ContentValues();
			args.put(KEY_STATION_CODE, StationCode);
			args.put(KEY_GROUP_ID, Mygroupid);
			args.put(KEY_STATION_SEQUENCE, System.currentTimeMillis());

			resposmsID = db.insert(SQL_TABLE_GROUP_STATION, null, args);

		}

		return resposmsID;
	}
	
	/**
	 * Returns every weather row with no group filter; the query matches retrieveAll.
	 */
	public Cursor retrieveAllWeatherFromGroups() {
		return db.query(SQL_TABLE_NAME, new String[] {
				KEY_ROWID, KEY_STATION_ID, KEY_STATION_CODE, KEY_STATION_NAME, KEY_METAR_STRING, KEY_TAF_STRING, TIMEDIFFINHOURS, KEY_METAR_PREV_STRING }
		, null, null, null, null, null);
	}
	
	/**
	 * Link rows come back in the column order _id, code, gid, usersequence.
	 */
	public Cursor retrieveAllStationsFromGroups() {
		return db.query(SQL_TABLE_GROUP_STATION, new String[] {
				KEY_ROWID,KEY_STATION_CODE,KEY_GROUP_ID,KEY_STATION_SEQUENCE }
		, null, null, null, null, null);
	}
	
	/**
	 * Writes the stored _id and sequence explicitly so restored links keep their ids and order.
	 * The result is true once validation passes and insert is called; the row id that insert
	 * returns is not checked.
	 */
	public boolean saveStationFromBackup() {
		boolean success = false;
		try {
			if (this.validate()) {
				ContentValues args = new ContentValues();
				args.put(KEY_ROWID, PrimaryKey);
				args.put(KEY_STATION_CODE, StationCode);
				args.put(KEY_GROUP_ID, Mygroupid);
				args.put(KEY_STATION_SEQUENCE, sequence);
				db.insert(SQL_TABLE_GROUP_STATION, null, args);
				success = true;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}
	
	/**
	 * Restores a weather row with its own _id and adds no group link, so links must be restored
	 * separately with saveStationFromBackup.
	 */
	public boolean saveWeatherFromBackup() {
		boolean success = false;
		try {
			if (this.validate()) {
				ContentValues args = new ContentValues();
				args.put(KEY_ROWID, PrimaryKey);
				args.put(KEY_STATION_ID, StationId);
				args.put(KEY_STATION_CODE, StationCode);
				args.put(KEY_STATION_NAME, StationName);
				args.put(KEY_METAR_STRING, MetarRawString);
				args.put(KEY_TAF_STRING, TafRawString);
				args.put(TIMEDIFFINHOURS, TimeDifferenceInHours);
				args.put(KEY_METAR_PREV_STRING, metarRawStringPrevious);
				db.insert(SQL_TABLE_NAME, null, args);
				success = true;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}
	
	/**
	 * Same insert-or-update rule and return values as save, but against the nearby table and with
	 * no group link.
	 */
	public long saveNearBy() {
		long resposmsID = -1;
		if (this.validate()) {
			ContentValues args = new ContentValues();
			args.put(KEY_STATION_ID, StationId);
			args.put(KEY_STATION_CODE, StationCode);
			args.put(KEY_STATION_NAME, StationName);
			args.put(KEY_METAR_STRING, MetarRawString);
			args.put(KEY_TAF_STRING, TafRawString);
			args.put(TIMEDIFFINHOURS, TimeDifferenceInHours);
			args.put(KEY_METAR_PREV_STRING, metarRawStringPrevious);
			if (PrimaryKey <= 0) {
				resposmsID = db.insert(SQL_TABLE_NEARBY, null, args);
				PrimaryKey = resposmsID;
			} else {
				resposmsID = db.update(SQL_TABLE_NEARBY, args, KEY_ROWID + "=" + PrimaryKey, null);
			}
		}
		return resposmsID;
	}
	
	/**
	 * Maps the weather row into a Station: the row _id goes to weatherKey and s_id to PrimaryKey.
	 * station.load() runs after PrimaryKey, Code, Name and TimeDifferenceInHours are set. The raw
	 * strings are then wrapped in a new Metar, which points back to the station, and a new Taf.
	 * getColumnIndexOrThrow throws if the cursor lacks any of the eight columns. Returns null when
	 * the cursor or station is null.
	 */
	private Station loadColumnValues(Cursor cursor, Station station) {
		if (cursor != null && station != null) {
			int columnIndexId = cursor.getColumnIndexOrThrow(KEY_ROWID);
			int columnIndexStationId = cursor.getColumnIndexOrThrow(KEY_STATION_ID);
			int columnIndexStationCode = cursor.getColumnIndexOrThrow(KEY_STATION_CODE);
			int columnIndexStationName = cursor.getColumnIndexOrThrow(KEY_STATION_NAME);
			int columnIndexMetarString = cursor.getColumnIndexOrThrow(KEY_METAR_STRING);
			int columnIndexTafString = cursor.getColumnIndexOrThrow(KEY_TAF_STRING);
			int columnIndexTimeDiffInHours = cursor.getColumnIndexOrThrow(TIMEDIFFINHOURS);
			int columnIndexPreviousMetarString = cursor.getColumnIndexOrThrow(KEY_METAR_PREV_STRING);

			Metar currentMetar = new Metar();
			Taf taf = new Taf();

			station.weatherKey = cursor.getInt(columnIndexId);
			station.PrimaryKey = cursor.getInt(columnIndexStationId);
			station.Code = cursor.getString(columnIndexStationCode);
			station.Name = cursor.getString(columnIndexStationName);
			station.TimeDifferenceInHours = cursor.getDouble(columnIndexTimeDiffInHours);

			station.load();

			currentMetar.MetarRawString = cursor.getString(columnIndexMetarString);
			currentMetar.metarRawStringPrevious = cursor.getString(columnIndexPreviousMetarString);

			taf.rawString = cursor.getString(columnIndexTafString);

			currentMetar.Station = station;
			station.currentMetar = currentMetar;
			station.taf = taf;

			return station;
		}

		return null;

	}

	/**
	 * Copies the eight columns onto the given object, overwriting its fields when called on this
	 * from load. It then attaches a new Station whose PrimaryKey is the stored s_id, loaded
	 * through its own load().
	 */
	private void loadColumnValues(Cursor cursor, StationWeather weather) {
		if (cursor != null && weather != null) {
			int columnIndexId = cursor.getColumnIndexOrThrow(KEY_ROWID);
			int columnIndexStationId = cursor.getColumnIndexOrThrow(KEY_STATION_ID);
			int columnIndexStationCode = cursor.getColumnIndexOrThrow(KEY_STATION_CODE);
			int columnIndexStationName = cursor.getColumnIndexOrThrow(KEY_STATION_NAME);
			int columnIndexMetarString = cursor.getColumnIndexOrThrow(KEY_METAR_STRING);
			int columnIndexTafString = cursor.getColumnIndexOrThrow(KEY_TAF_STRING);
			int columnIndexTimeDiffInHours = cursor.getColumnIndexOrThrow(TIMEDIFFINHOURS);
			int columnIndexPreviousMetarString = cursor.getColumnIndexOrThrow(KEY_METAR_PREV_STRING);
			weather.PrimaryKey = cursor.getInt(columnIndexId);
			weather.StationId = cursor.getInt(columnIndexStationId);
			weather.StationCode = cursor.getString(columnIndexStationCode);
			weather.StationName = cursor.getString(columnIndexStationName);
			weather.MetarRawString = cursor.getString(columnIndexMetarString);
			weather.TafRawString = cursor.getString(columnIndexTafString);
			weather.TimeDifferenceInHours = cursor.getDouble(columnIndexTimeDiffInHours);
			weather.metarRawStringPrevious = cursor.getString(columnIndexPreviousMetarString);
			final Station station = new Station();
			station.PrimaryKey = weather.StationId;
			station.load();

			weather.Station = station;

		}
	}
	/**
	 * Empties the weather table; true if at least one row went. Group links and nearby rows
	 * remain.
	 */
	public boolean removeAllStations() {
		boolean removed = false;

		removed = db.delete(SQL_TABLE_NAME, null, null) > 0;

		return removed;
	}

	/**
	 * Matches on s_id alone, so a station linked in any group, or in none, counts as added.
	 */
	public boolean isStationAlreadyAdded( long stationId) {
		boolean added = false;
		final Cursor cursor = db.query(true, SQL_TABLE_NAME, new String[] {
				KEY_ROWID, KEY_STATION_ID }, KEY_STATION_ID + "=" + stationId, null, null, null, null, null);
		if (cursor != null && cursor.getCount() > 0) {
			added = true;
			cursor.close();
		} else if (cursor != null) {
			cursor.close();
		}
		return added;
	}
	
	/**
	 * Takes the code from column 1 of the first weather row with this s_id, then looks for a link
	 * with that code in the given group. Example: station 42 stored and linked only in group 3
	 * gives true for group 3 and false for group 5; a station with no weather row gives false.
	 */
	public boolean isStationAlreadyAdded( long stationId, int groupId ) {
		boolean result = false;
		final Cursor cursor = db.query(true, SQL_TABLE_NAME, new String[] {
				KEY_ROWID, KEY_STATION_CODE, KEY_STATION_ID }, KEY_STATION_ID + "=" + stationId, null, null, null, null, null);
		if( cursor != null && cursor.getCount() > 0 ) {
			if( cursor.moveToFirst() ) {
				final Cursor cursor1 = db.query(true, SQL_TABLE_GROUP_STATION, new String[] {
						KEY_ROWID, KEY_STATION_CODE, KEY_GROUP_ID }, KEY_STATION_CODE + "= ? AND "+KEY_GROUP_ID+"="+groupId, new String[] { String.valueOf(cursor.getString(1)) }, null, null, null, null);
				// The weather cursor is closed as soon as its code is read; the isClosed check
				// below keeps the final close from running twice.
				cursor.close();
				if (cursor1 != null && cursor1.getCount() > 0) {
					result = true;
					cursor1.close();
				}
				else if (cursor1 != null && !cursor1.isClosed()) {
					cursor1.close();
				}
			}
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return result;
	}
	
	/**
	 * Checks only the nearby table by s_id; rows in the main weather table do not count.
	 */
	public boolean isNearByStationAlreadyAdded( long stationId ) {
		boolean result = false;
		final Cursor cursor = db.query(true, SQL_TABLE_NEARBY, new String[] {
				KEY_ROWID, KEY_STATION_ID }, KEY_STATION_ID + "=" + stationId, null, null, null, null, null);
		if( cursor != null && cursor.getCount() > 0 ) {
			cursor.close();
			result = true;
		} else if (cursor != null) {
			cursor.close();
		}
		return result;
	}

	/**
	 * Every row is still read and its station loaded, but rows are added to the result only when
	 * listener is null, so a non-null listener yields an empty list.
	 */
	public ArrayList<Station> getAllStationWeathers(StationWeatherLoader.StationWeatherSearchListener listener) {
		final ArrayList<Station> weatherInfos = new ArrayList<Station>();
		Cursor cursor = null;
		try {
			cursor = retrieveAll();
			if (cursor != null) {
				while (cursor.moveToNext()) {
					Station w = new Station();
					 loadColumnValues(cursor, w);
					if (listener == null) {
						weatherInfos.add(w);
					}
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return weatherInfos;
	}

	/**
	 * First gathers all codes linked to the group, then queries weather rows code by code. The
	 * previous cursor is closed before each new query, so only one is open at a time. Order
	 * follows the link table with no ORDER BY. A code with no weather row adds nothing, and a code
	 * with two rows adds two. A null group throws on group.id.
	 */
	public ArrayList<StationWeather> getAllStationWeathers(StationWeatherLoader.StationWeatherSearchListener listener, Group group)
	{
		final ArrayList<StationWeather> weatherInfos = new ArrayList<StationWeather>();
		Cursor cursor = null;
		try {
			cursor = retrieveAllStationCodeInGroup(group.id);
			ArrayList<String> stationweatherstating = new ArrayList<String>();

			if (cursor != null) {
				while (cursor.moveToNext()) {
					stationweatherstating.add(cursor.getString(1));
				}
				for (String stationcode : stationweatherstating)
				{
					if (cursor != null) {
						cursor.close();
					}
					cursor = getWeather(stationcode);
					if (cursor != null)
					{
						while (cursor.moveToNext())
						{
							StationWeather w = new StationWeather();
							loadColumnValues(cursor, w);
							if (listener == null)
							{
								weatherInfos.add(w);
							}
						}
					}

				}

			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return weatherInfos;
	}

	/**
	 * Always returns an object; when no row has this code its fields keep their defaults, such as
	 * "--" for the raw strings. Only the first matching row is used.
	 */
	public StationWeather getStationWeather(String code) {
		Cursor cursor = null;
		final StationWeather weather = new StationWeather();
		try {
			cursor = db.query(SQL_TABLE_NAME, new String[] {
				KEY_ROWID, KEY_STATION_ID, KEY_STATION_CODE, KEY_STATION_NAME, KEY_METAR_STRING, KEY_TAF_STRING, TIMEDIFFINHOURS, KEY_METAR_PREV_STRING }
			, KEY_STATION_CODE + "=?", new String[] { String.valueOf(code) }, null, null, null);
			if (cursor != null && cursor.moveToNext()) {
				loadColumnValues(cursor, weather);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return weather;
	}
	
	/**
	 * Same listener rule as getAllStationWeathers: items are collected only when listener is null.
	 */
	public ArrayList<Station> getAllNearbyStationWeathers( StationWeatherLoader.StationWeatherSearchListener listener)
	{
		Cursor cursor = null;
		final ArrayList<Station> weatherInfos = new ArrayList<Station>();
		try {
			cursor = db.query(SQL_TABLE_NEARBY, new String[] {
				KEY_ROWID, KEY_STATION_ID, KEY_STATION_CODE, KEY_STATION_NAME, KEY_METAR_STRING, KEY_TAF_STRING, TIMEDIFFINHOURS, KEY_METAR_PREV_STRING }
			, null, null, null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					Station w = new Station();
					loadColumnValues(cursor, w);
					if (listener == null) {
						weatherInfos.add(w);
					}
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return weatherInfos;
	}
	
	/**
	 * Returns null when no nearby row has this s_id; if several do, the loop keeps overwriting, so
	 * the last row read wins.
	 */
	public StationWeather getNearByStationWeather(long stationId) {
		Cursor cursor = null;
		StationWeather weather = null;
		try
		{
			cursor = db.query(SQL_TABLE_NEARBY, new String[] {
				KEY_ROWID, KEY_STATION_ID, KEY_STATION_CODE, KEY_STATION_NAME, KEY_METAR_STRING, KEY_TAF_STRING, TIMEDIFFINHOURS, KEY_METAR_PREV_STRING }
			, KEY_STATION_ID + "=" + stationId, null, null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					weather = new StationWeather();
					loadColumnValues(cursor, weather);
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return weather;
	}

	/**
	 * Clears only the in-memory list; the nearby table is not changed.
	 */
	public void clearNearByStations()
	{
		if(NearByStations != null)
		{
			NearByStations.clear();
		}
	}

	/**
	 * Upserts the NOTAM text for StationCode by querying first, then updating or inserting.
	 */
	public void saveNotams(String notamstring, String loadtime)
	{
		try
		{

			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_STATION_CODE, StationCode);
			initialValues.put(KEY_NOTAM_RAW_TEXT, notamstring);
			initialValues.put(KEY_NOTAM_LOAD_TIME, loadtime);

			Cursor cursor = db.query(SQL_TABLE_NOTAMS, new String[]{KEY_STATION_CODE},  " " + KEY_STATION_CODE + "=?", new String[] { String.valueOf(StationCode) }, null, null, null);
			if(cursor.moveToFirst())
			{
				cursor.close();
				db.update(SQL_TABLE_NOTAMS, initialValues, " " + KEY_STATION_CODE + "=?", new String[] { String.valueOf(StationCode) });
			}
			else
			{
				cursor.close();
				db.insert(SQL_TABLE_NOTAMS, null, initialValues);
			}
		}
		catch(Exception ex)
		{
			// Create the notams table when it is missing
			try {
				// When the table is missing it is created, but the values from this call are not
				// stored; the next call writes them. Other failures are swallowed silently.
				if (ex.getMessage() != null && ex.getMessage().startsWith("no such table: notams: ")) {
					db.execSQL(StationWeather.SQL_CREATE_TABLE_NOTAMS);
				}
			}
			catch (Exception e) {

			}
		}
	}

	/**
	 * A new response is created before the query, so when no row exists for the code the response
	 * is returned with its fields left as constructed. Errors are logged and the same object is
	 * returned.
	 */
	public FAANotamsResponse getSavedNotams()
	{
		FAANotamsResponse response = null;

		Cursor cursor = null;
		try
		{
			response = new FAANotamsResponse();
			cursor = db.query(SQL_TABLE_NOTAMS, new String[] {
					KEY_NOTAM_RAW_TEXT, KEY_NOTAM_LOAD_TIME }
					, " " + KEY_STATION_CODE + "=?", new String[] { String.valueOf(StationCode) }, null, null, null);
			if (cursor != null) {
				if(cursor.moveToFirst()){


					response.responseString = cursor.getString(cursor.getColumnIndex(KEY_NOTAM_RAW_TEXT));

					response.updateTime = cursor.getString((cursor.getColumnIndex(KEY_NOTAM_LOAD_TIME)));

					cursor.close();

				} else {
					cursor.close();
				}
			}
		}
		catch(Exception ex)
		{
			Log.v(LOG_TAG, "db a"+ex.toString());
			ex.printStackTrace();
		}


		return response;
	}
	/**
	 * Updates the TAF on every weather row with this code, regardless of PrimaryKey; nearby rows
	 * are not changed.
	 */
	public void updateTaf()
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_TAF_STRING, TafRawString );

		db.update(SQL_TABLE_NAME, initialValues,KEY_STATION_CODE + "= ?", new String[] { String.valueOf(StationCode) });
	}

	/**
	 * Same delete as removeAllStations, but returns the number of rows removed instead of a flag.
	 */
	public int clearAllWeather()
	{
		return db.delete(SQL_TABLE_NAME, null, null);
	}
	/**
	 * The parameter db, holding the STATION table, shadows the field. Codes are read from and s_id
	 * values written to this.db, while icao lookups go to the parameter. Example: a code whose
	 * STATION row has _id 17 gets s_id 17 on every weather row with that code. Codes with no
	 * match, or empty codes, keep their old s_id.
	 */
	public void updateWeatherStationIds(SQLiteDatabase db)
	{
		Log.v(LOG_TAG, "Upgrade DB : Updating Database ..... ");
		try {
			Cursor cursor = this.db.query(SQL_TABLE_NAME, new String[]{"code"}, null, null, null, null, null);
			while (cursor.moveToNext()) {
				String code = cursor.getString(0);
				Log.v(LOG_TAG, "Upgrade DB : Station weather for " + code);
				int station_id = 0;
				if (code != null && code.length() > 0) {
					Cursor stationCursor = db.query("STATION", new String[]{"_id"}, "icao=?", new String[] { code }, null, null, null);
					if (stationCursor.moveToFirst()) {
						station_id = stationCursor.getInt(0);
						Log.v(LOG_TAG, "Upgrade DB : Station id is " + station_id);
					}
					stationCursor.close();
					if (station_id > 0) {
						ContentValues values = new ContentValues();
						values.put(KEY_STATION_ID, station_id);
						if (this.db.update(SQL_TABLE_NAME, values, "code=?", new String[] { code }) > 0) {
							Log.v(LOG_TAG, "Upgrade DB : Database updated");
						}
						else {
							Log.v(LOG_TAG, "Upgrade DB : Could not update database");
						}
					}
				}
			}
			cursor.close();
			Log.v(LOG_TAG, "Upgrade DB : All station-weather informations updated successfully");
		}
		catch (Exception e) {
			// Any failure stops the loop; rows already updated stay updated, and the outer cursor
			// is not closed on that path.
			e.printStackTrace();
		}
	}
}
