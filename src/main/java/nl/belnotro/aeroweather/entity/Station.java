/*
 * Maps rows of the STATION table onto this object through the inherited db handle and also reads
 * and writes the related radar, runway, notes and AWOS tables for the station held in Latitude,
 * Longitude, Code and CountryCode. load, save and delete act on the row whose _id equals
 * PrimaryKey, so PrimaryKey must be set before load or delete. The search methods each build new
 * Station objects through loadColumnValuesforsearch and mark any that StationWeather already
 * records for this object's groupId, so groupId should be set before searching. Both row loaders
 * turn the stored hours.minutes time offset into decimal hours, and that decimal value is what the
 * parcel and saveWeather pass on.
 */
package nl.belnotro.aeroweather.entity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;

import nl.belnotro.aeroweather.db.ActiveRecord;
import nl.belnotro.aeroweather.db.StationDatabaseAdapter;
import nl.belnotro.aeroweather.listeners.StationSearchListener;
import nl.belnotro.aeroweather.parsing.converters.CoordinateConverter;
import nl.belnotro.aeroweather.utils.DistanceCalculator;
import nl.belnotro.aeroweather.view.helpers.CompareDistance;

public class Station extends ActiveRecord implements Parcelable {
	public int Elevation;
	public long PrimaryKey;
	/**
	 * iata and variation start as empty strings, but either loader replaces them with the column
	 * values, which can be null.
	 */
	public String Name, Code, StateCode, CountryCode, iata = "",variation ="";
	/**
	 * After loading, TimeDifferenceInHours holds decimal hours (for example -5.5), not the stored
	 * hours.minutes form.
	 */
	public double Latitude, Longitude, TimeDifferenceInHours;
	public int SummerTimeType;
	public Taf taf = new Taf();
	public Metar currentMetar = new Metar();
	public Metar previousMetar = new Metar();
	public Context myContext;
	/**
	 * Used as the StationWeather primary key in saveWeather, which decides which weather row is
	 * written.
	 */
	public long weatherKey;
	/**
	 * Passed to isStationAlreadyAdded by every search method and copied into the saved weather, so
	 * it ties search marks and weather rows to one group.
	 */
	public int groupId;
	public ArrayList<Station> nearbyStations = new ArrayList<Station>();
	/**
	 * Set true by the search methods when the found station is already in this object's group;
	 * otherwise it stays false.
	 */
	public boolean isSelected = false;
	/**
	 * Upper bound on the list size returned by getAllNearByStations.
	 */
	private final int NEARBY_STATION_LIMIT = 20;
	private static String LOG_TAG = "Station : ";
	/**
	 * Filled only by setAWOS; they keep their earlier values when no AWOS row matches.
	 */
	public String awosType = "", awosFrequency = "", awosPhone = "";
	/**
	 * Stays -1 until getAllNearByStations sets it to the distance from the reference station.
	 */
	public double distance = -1;

	/**
	 * Column names of the STATION table; KEY_CODE is also used as the station column of the AWOS
	 * table, and KEY_TYPE only there.
	 */
	public static final String KEY_ROWID = "_id";
	public static final String KEY_CODE = "icao";
	public static final String KEY_NAME = "name";
	public static final String KEY_STATE_CODE = "state";
	public static final String KEY_COUNTRY_CODE = "country";
	public static final String KEY_LATITUDE = "latitude";
	public static final String KEY_LONGITUDE = "longitude";
	public static final String KEY_TIME_DIFF = "timezone";
	public static final String KEY_SUMMER_TIME = "dst";
	public static final String KEY_ELEVATION = "elevation";
	public static final String KEY_IATA = "iata";
	public static final String KEY_TYPE = "type";
	public static final String KEY_VARIATION = "variation";

	public static final String SQL_TABLE_NAME = "STATION";
	public static final String SQL_TABLE_STATION_USER_DATA = "STATION_USER_DATA";
	public static final String SQL_TABLE_STATION_RWY = "STATION_RWY";
	public static final String SQL_TABLE_COUNTRY = "countries";
	public static final String SQL_TABLE_AWOS = "AWOS";
	public static final String SQL_TABLE_RADAR = "RADAR";

	public static final String SQL_TABLE_RADAR_SOURCE = "RADAR_SOURCE";

	public Station(Resources res) {
		super(res);
	}

	public Station() {
		super();
	}

	public void cleardbobj() {
		// The field is static, so clearing it here affects every user of
		// StationDatabaseAdapter.dbAdapter, not only this instance.
		StationDatabaseAdapter.dbAdapter = null;
	}

	public String getCountryName(){
		// Looks up the display name by CountryCode; CountryCode is null until a row has been
		// loaded or unparcelled.
		return Country.getCountryName(CountryCode);
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them. StateCode, variation, weather,
	 * groupId and the AWOS fields are not carried, so they keep their initial values, and the
	 * offset arrives already in decimal hours.
	 */
	public Station(Parcel in) {
		this.PrimaryKey = in.readLong();
		this.Code = in.readString();
		this.Name = in.readString();
		this.Longitude = in.readDouble();
		this.Latitude = in.readDouble();
		this.TimeDifferenceInHours = in.readDouble();
		this.SummerTimeType = in.readInt();
		this.Elevation = in.readInt();
		this.CountryCode = in.readString();
		this.iata = in.readString();
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		// This order must match the Parcel constructor field for field, or every later value is
		// read into the wrong field.
		dest.writeLong(this.PrimaryKey);
		dest.writeString(this.Code);
		dest.writeString(this.Name);
		dest.writeDouble(this.Longitude);
		dest.writeDouble(this.Latitude);
		dest.writeDouble(this.TimeDifferenceInHours);
		dest.writeInt(this.SummerTimeType);
		dest.writeInt(this.Elevation);
		dest.writeString(this.CountryCode);
		dest.writeString(this.iata);
	}

	/**
	 * Parcelable requires a static CREATOR so that Parcel can rebuild Station objects and arrays.
	 */
	public static final Parcelable.Creator<Station> CREATOR = new Parcelable.Creator<Station>() {
		public Station createFromParcel(Parcel in) {
			return new Station(in);
		}

		public Station[] newArray(int size) {
			return new Station[size];
		}
	};

	@Override
	public boolean delete() {
		// Deletes by row id and reports true only if at least one row was removed, so an unsaved
		// object with PrimaryKey 0 returns false.
		return db.delete(SQL_TABLE_NAME, KEY_ROWID + "=" + PrimaryKey, null) > 0;
	}

	@Override
	public void load(Activity activity) {
		// Fetches the single row whose _id equals PrimaryKey, with distinct set to true, and
		// copies it into this object. If no row matches, the fields stay unchanged and nothing
		// signals the miss.
		Cursor cursor = db.query(true, SQL_TABLE_NAME, new String[] { KEY_ROWID,
				KEY_CODE, KEY_NAME, KEY_STATE_CODE, KEY_COUNTRY_CODE,
				KEY_LONGITUDE, KEY_LATITUDE, KEY_TIME_DIFF, KEY_SUMMER_TIME,
				KEY_ELEVATION,KEY_VARIATION,KEY_IATA }, KEY_ROWID + "="
				+ PrimaryKey, null, null, null, null, null);

		// On a fresh cursor moveToNext moves to the first row, so this checks that a row exists
		// and positions on it in one step.
		if (cursor != null && cursor.moveToNext()) {
			if (activity != null) {
				// Hands the cursor to the activity only when one is given; load() passes null and
				// skips this.
				activity.startManagingCursor(cursor);
			}
			loadColumnValues(cursor, this);
		} else {
				if (cursor != null)
					cursor.close();
				return;
		}

		cursor.close();
	}

	@Override
	public void load() {
		load(null);
	}

	@Override
	public Cursor retrieveAll() {
		// Returns the open cursor over every station row, so the caller owns it and must close it.
		return db.query(SQL_TABLE_NAME, new String[] { KEY_ROWID, KEY_CODE,
				KEY_NAME, KEY_STATE_CODE, KEY_COUNTRY_CODE, KEY_LONGITUDE,
				KEY_LATITUDE, KEY_TIME_DIFF, KEY_SUMMER_TIME, KEY_ELEVATION, KEY_VARIATION, KEY_IATA },
				null, null, null, null, null);
	}

	@Override
	public long save() {

		ContentValues initialValues;
		long rowId = -1;

		if (validate()) {
			initialValues = new ContentValues();
			initialValues.put(KEY_CODE, this.Code);
			initialValues.put(KEY_NAME, this.Name);
			initialValues.put(KEY_STATE_CODE, this.StateCode);
			initialValues.put(KEY_COUNTRY_CODE, this.CountryCode);
			initialValues.put(KEY_LONGITUDE, this.Longitude);
			initialValues.put(KEY_LATITUDE, this.Latitude);
			initialValues.put(KEY_TIME_DIFF, this.TimeDifferenceInHours);
			initialValues.put(KEY_SUMMER_TIME, this.SummerTimeType);
			initialValues.put(KEY_ELEVATION, this.Elevation);
			initialValues.put(KEY_VARIATION, variation);
			initialValues.put(KEY_IATA, iata);

			// A key of zero or less means the object has never been stored, so a new row is
			// inserted; any positive key updates that row in place.
			if (this.PrimaryKey <= 0) {
				rowId = db.insert(SQL_TABLE_NAME, null, initialValues);

				this.PrimaryKey = rowId;
			} else {
				rowId = db.update(SQL_TABLE_NAME, initialValues, KEY_ROWID
						+ "=" + this.PrimaryKey, null);
			}
		}

		return rowId;
	}

	/**
	 * Fills station from the cursor's current row and is used by load and getAllNearByStations.
	 * getColumnIndexOrThrow means the projection must include all twelve columns or an
	 * IllegalArgumentException is raised. The row id is read with getInt, so it is narrowed to int
	 * before it is stored in the long key.
	 */
	private void loadColumnValues(Cursor cursor, Station station) {
		if (cursor != null && station != null) {
			int columnRowID = cursor.getColumnIndexOrThrow(KEY_ROWID);
			int columnCode = cursor.getColumnIndexOrThrow(KEY_CODE);
			int columnName = cursor.getColumnIndexOrThrow(KEY_NAME);
			int columnState = cursor.getColumnIndexOrThrow(KEY_STATE_CODE);
			int columnCountry = cursor.getColumnIndexOrThrow(KEY_COUNTRY_CODE);
			int columnLongitude = cursor.getColumnIndexOrThrow(KEY_LONGITUDE);
			int columnLatitude = cursor.getColumnIndexOrThrow(KEY_LATITUDE);
			int columnTimeDiff = cursor.getColumnIndexOrThrow(KEY_TIME_DIFF);
			int columnSummerTime = cursor.getColumnIndexOrThrow(KEY_SUMMER_TIME);
			int columnElevation = cursor.getColumnIndexOrThrow(KEY_ELEVATION);
			int columnIATA = cursor.getColumnIndexOrThrow(KEY_IATA);
			int columnVariation = cursor.getColumnIndexOrThrow(KEY_VARIATION);
			
			station.PrimaryKey = cursor.getInt(columnRowID);
			station.Code = cursor.getString(columnCode);
			station.Name = cursor.getString(columnName);
			station.StateCode = cursor.getString(columnState);
			station.CountryCode = cursor.getString(columnCountry);
			station.Longitude = cursor.getDouble(columnLongitude);
			station.Latitude = cursor.getDouble(columnLatitude);
			station.TimeDifferenceInHours = cursor.getDouble(columnTimeDiff);
			station.SummerTimeType = cursor.getInt(columnSummerTime);
			station.Elevation = cursor.getInt(columnElevation);
			station.iata = cursor.getString(columnIATA);
			station.variation = cursor.getString(columnVariation);
			
			// The stored offset is hours.minutes; convert the minutes part to a fraction of an hour
			double dDiff = (cursor.getDouble(columnTimeDiff));
			// The sign is removed so the whole and fractional parts can be split the same way for
			// east and west. Example: -5.30 becomes 5.30, splits into 5 and 0.30, and 0.30*100/60
			// gives 0.5, so the result is 5.5. The value is approximate because 0.30 is not exact
			// in a double.
			dDiff = Math.abs(dDiff);

			int iPart = (int) dDiff;
			double fPart = dDiff - (double) iPart;

			fPart = (fPart * 100) / 60;
			dDiff = (double) iPart + fPart;

			// The sign is restored from the raw value assigned a few lines earlier, so -5.30 ends
			// as -5.5 and 2.45 ends as 2.75.
			if (station.TimeDifferenceInHours < 0)
				station.TimeDifferenceInHours = (dDiff * (-1.0));
			else
				station.TimeDifferenceInHours = (dDiff);
			
		}
	}

	/**
	 * Does the same as loadColumnValues, including the hours.minutes conversion (for example 3.15
	 * becomes 3.25), and is the loader every search method uses.
	 */
	private void loadColumnValuesforsearch(Cursor cursor, Station station) {
		if (cursor != null && station != null) {
			int columnRowID = cursor.getColumnIndexOrThrow(KEY_ROWID);
			int columnCode = cursor.getColumnIndexOrThrow(KEY_CODE);
			int columnName = cursor.getColumnIndexOrThrow(KEY_NAME);
			int columnState = cursor.getColumnIndexOrThrow(KEY_STATE_CODE);
			int columnCountry = cursor.getColumnIndexOrThrow(KEY_COUNTRY_CODE);
			int columnLongitude = cursor.getColumnIndexOrThrow(KEY_LONGITUDE);
			int columnLatitude = cursor.getColumnIndexOrThrow(KEY_LATITUDE);
			int columnTimeDiff = cursor.getColumnIndexOrThrow(KEY_TIME_DIFF);
			int columnSummerTime = cursor.getColumnIndexOrThrow(KEY_SUMMER_TIME);
			int columnElevation = cursor.getColumnIndexOrThrow(KEY_ELEVATION);
			int columnIATA = cursor.getColumnIndexOrThrow(KEY_IATA);
			int columnVariation = cursor.getColumnIndexOrThrow(KEY_VARIATION);
			
			station.PrimaryKey = cursor.getInt(columnRowID);
			station.Code = cursor.getString(columnCode);
			station.Name = cursor.getString(columnName);
			station.StateCode = cursor.getString(columnState);
			station.CountryCode = cursor.getString(columnCountry);
			station.Longitude = cursor.getDouble(columnLongitude);
			station.Latitude = cursor.getDouble(columnLatitude);
			station.TimeDifferenceInHours = cursor.getDouble(columnTimeDiff);
			station.SummerTimeType = cursor.getInt(columnSummerTime);
			station.Elevation = cursor.getInt(columnElevation);
			station.iata = cursor.getString(columnIATA);
			station.variation = cursor.getString(columnVariation);
			
			double dDiff = (cursor.getDouble(columnTimeDiff));
			dDiff = Math.abs(dDiff);

			int iPart = (int) dDiff;
			double fPart = dDiff - (double) iPart;

			fPart = (fPart * 100) / 60;
			dDiff = (double) iPart + fPart;

			if (station.TimeDifferenceInHours < 0)
				station.TimeDifferenceInHours = (dDiff * (-1.0));
			else
				station.TimeDifferenceInHours = (dDiff);
			
		}
	}
	/**
	 * Copies the URL and type columns of the RADAR_SOURCE row whose id equals mradar.source into
	 * that same object and returns it. If several rows match, the last one wins; if none matches,
	 * the object comes back unchanged.
	 */
	public Radar getRadarImage(Radar mradar) {
		Cursor cursor = db.query(SQL_TABLE_RADAR_SOURCE, new String[] {
				"typePercipitation", "typeVelocity", "typeReflectivity",
				"urlImagePostfix", "urlImage", "layer2Postfix", "urlLayer2",
				"layer1Postfix", "urlLayer1", "topoPostfix", "urlTopo",
				"shortname" }, "id=" + mradar.source, null, null, null, null,
				null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				mradar.typePrecipitation = cursor
						.getString(cursor.getColumnIndexOrThrow("typePercipitation"));
				mradar.typeReflectivity = cursor.getString(cursor
						.getColumnIndexOrThrow("typeReflectivity"));
				mradar.typeVelocity = cursor.getString(cursor
						.getColumnIndexOrThrow("typeVelocity"));

				mradar.sourceName = cursor.getString(cursor
						.getColumnIndexOrThrow("shortname"));
				mradar.urlLayer1 = cursor.getString(cursor
						.getColumnIndexOrThrow("urlLayer1"));
				mradar.urlLayer2 = cursor.getString(cursor
						.getColumnIndexOrThrow("urlLayer2"));
				mradar.urlTopo = cursor.getString(cursor
						.getColumnIndexOrThrow("urlTopo"));
				mradar.urlImage = cursor.getString(cursor
						.getColumnIndexOrThrow("urlImage"));
				mradar.layer1Postfix = cursor.getString(cursor
						.getColumnIndexOrThrow("layer1Postfix"));
				mradar.layer2Postfix = cursor.getString(cursor
						.getColumnIndexOrThrow("layer2Postfix"));
				mradar.topoPostfix = cursor.getString(cursor
						.getColumnIndexOrThrow("topoPostfix"));
				mradar.urlImagePostfix = cursor.getString(cursor
						.getColumnIndexOrThrow("urlImagePostfix"));
			}

			cursor.close();
		}
		return mradar;
	}

	public boolean isRadarAvailable() {

		// The station matches an area only when it lies strictly inside the area's
		// latN/latS/lngW/lngE box and the country equals CountryCode, so a station exactly on an
		// edge is not counted.
		Cursor cursor = db.query(SQL_TABLE_RADAR, new String[] { "areaname",
				"areacode", "source", "country", "state", "hasLoops",
				"hasLocalTopo", "hasOverlays", "urlCurrentImage",
				"latN","latS","lngW", "lngE" }, "latN > "
				+ this.Latitude + " AND latS < " + this.Latitude
				+ " AND lngW < " + this.Longitude + " AND lngE > "
				+ this.Longitude+" AND country='"+CountryCode+"'", null, null, null, null, null);

		if (cursor != null) {
			// The loop returns on the first row, so it only tests whether any matching area
			// exists.
			while (cursor.moveToNext()) {

				cursor.close();
				return true;
			}
			cursor.close();
		}
		return false;
	}

	/**
	 * Uses the same box and country filter as isRadarAvailable but builds one Radar per matching
	 * area, with distances from DistanceCalculator. Returns an empty list when nothing matches.
	 */
	public ArrayList<Radar> getRadarArea() {

		ArrayList<Radar> mRadarList = new ArrayList<Radar>();

		Cursor cursor = db.query(SQL_TABLE_RADAR, new String[] { "areaname",
				"areacode", "source", "country", "state", "hasLoops",
				"hasLocalTopo", "hasOverlays", "urlCurrentImage",
				"latN","latS","lngW", "lngE" }, "latN > "
				+ this.Latitude + " AND latS < " + this.Latitude
				+ " AND lngW < " + this.Longitude + " AND lngE > "
				+ this.Longitude+" AND country='"+CountryCode+"'", null, null, null, null, null);

		if (cursor != null) {

			while (cursor.moveToNext()) {

				int columnNamearea = cursor
						.getColumnIndexOrThrow("areaname");
				int columnCodearea = cursor
						.getColumnIndexOrThrow("areacode");
				int columnsource = cursor
						.getColumnIndexOrThrow("source");
				int columnhasloops = cursor
						.getColumnIndexOrThrow("hasLoops");
				int columnhasLocal = cursor
						.getColumnIndexOrThrow("hasLocalTopo");

				int columnhasOverlays = cursor
						.getColumnIndexOrThrow("hasOverlays");
				int columnurlCurrentImage = cursor
						.getColumnIndexOrThrow("urlCurrentImage");

				int columnlatN = cursor.getColumnIndexOrThrow("latN");
				int columnlatS = cursor.getColumnIndexOrThrow("latS");
				int columnlngW = cursor.getColumnIndexOrThrow("lngW");
				int columnlngE = cursor.getColumnIndexOrThrow("lngE");

				double latN = cursor.getDouble(columnlatN);
				double latS = cursor.getDouble(columnlatS);
				double lngW = cursor.getDouble(columnlngW);
				double lngE = cursor.getDouble(columnlngE);

				// Centre of the area box. For example, latN 54 and latS 50 give 52, and lngW 2 and
				// lngE 8 give 5.
				double midLat = latS + (latN - latS) / 2;
				double midlng = lngW + (lngE - lngW) / 2;

				Radar mRadar = new Radar();

				mRadar.areaCode = cursor.getString(columnNamearea);
				mRadar.areaCode = cursor.getString(columnCodearea);
				mRadar.source = cursor.getInt(columnsource);

				// Any stored value above zero counts as true and anything else as false.
				if (cursor.getInt(columnhasloops) > 0) {
					mRadar.hasloops = true;
				} else {
					mRadar.hasloops = false;
				}
				if (cursor.getInt(columnhasLocal) > 0) {
					mRadar.hasLocalTopo = true;
				} else {
					mRadar.hasLocalTopo = false;
				}
				if (cursor.getInt(columnhasOverlays) > 0) {
					mRadar.hasOverlays = true;
				} else {
					mRadar.hasOverlays = false;
				}

				mRadar.urlCurrentImage = cursor.getString(columnurlCurrentImage);
				// The north-south extent is measured along longitude 0, and the east-west extent
				// is measured with both latitudes set to 0.
				mRadar.radarAreaDeltaLat = DistanceCalculator
						.calculateDistance(latN, 0, latS, 0);
				mRadar.radarAreaDeltaLon = DistanceCalculator
						.calculateDistance(0, lngE, 0, lngW);
				// Offsets of the station from the north edge and from the west edge, each measured
				// along one axis with the other coordinate held at 0.
				mRadar.distancefromNRLat = DistanceCalculator
						.calculateDistance(Latitude, 0, latN, 0);
				mRadar.distancefromWRLon = DistanceCalculator
						.calculateDistance(0,  Longitude, 0, lngW);

				// Distance from the centre of the area box to the station.
				mRadar.distance = DistanceCalculator.calculateDistance(
						midLat, midlng, Latitude,
						 Longitude);
				mRadarList.add(mRadar);
			}
			cursor.close();
		}
		return mRadarList;
	}

	public Station getStationBasedOnId(String icao) {
		// Exact, bound match on the code column. Returns the first matching station or null. A
		// null icao becomes the text "null" through String.valueOf.
		Cursor cursor = db.query(SQL_TABLE_NAME, new String[] { KEY_ROWID,
				KEY_CODE, KEY_NAME, KEY_STATE_CODE, KEY_COUNTRY_CODE,
				KEY_LONGITUDE, KEY_LATITUDE, KEY_TIME_DIFF, KEY_SUMMER_TIME,
				KEY_ELEVATION, KEY_IATA,KEY_VARIATION }, KEY_CODE + " = ?",
				new String[] { String.valueOf(icao) }, null, null, null, null);
		Station station = null;
		if (cursor != null) {
			if (cursor.moveToNext()) {
				station = new Station();
				loadColumnValuesforsearch(cursor, station);
			}
			cursor.close();
		}

		return station;
	}

	/**
	 * Tries an exact code match first. Only if that finds nothing does it fall back to a prefix
	 * match on code, name or IATA, so "ABC" with no exact hit searches for "ABC%" in all three
	 * columns. Each hit is marked isSelected when it already belongs to groupId.
	 */
	public ArrayList<Station> getStationsWithNameOrCode(String match) {
		ArrayList<Station> stationList = new ArrayList<Station>();

		Cursor cursor = db.query(SQL_TABLE_NAME, new String[] { KEY_ROWID,
				KEY_CODE, KEY_NAME, KEY_STATE_CODE, KEY_COUNTRY_CODE,
				KEY_LONGITUDE, KEY_LATITUDE, KEY_TIME_DIFF, KEY_SUMMER_TIME,
				KEY_ELEVATION, KEY_IATA,KEY_VARIATION }, KEY_CODE + " = ?",
				new String[] { String.valueOf(match) }, null, null, null, null);

		if (cursor != null) {
			while (cursor.moveToNext()) {
				Station st = new Station();
				loadColumnValuesforsearch(cursor, st);
				StationWeather sw = new StationWeather();
				// A new StationWeather is built per row only to ask whether this station is
				// already in the current group.
				if (sw.isStationAlreadyAdded(st.PrimaryKey, groupId)) {
					st.isSelected = true;
				}
				stationList.add(st);
			}
			cursor.close();
		}
		if (stationList.size() == 0) {
			// The % wildcard makes this a prefix match. SQLite LIKE ignores ASCII case by default,
			// so it is looser than the exact code match above.
			String pattern = match + "%";
			Cursor cursor1 = db.query(SQL_TABLE_NAME, new String[] { KEY_ROWID,
					KEY_CODE, KEY_NAME, KEY_STATE_CODE, KEY_COUNTRY_CODE,
					KEY_LONGITUDE, KEY_LATITUDE, KEY_TIME_DIFF, KEY_SUMMER_TIME,
					KEY_ELEVATION, KEY_IATA,KEY_VARIATION }, KEY_CODE + " LIKE ? OR "
					+ KEY_NAME + " LIKE ? OR " + KEY_IATA + " LIKE ?",
					new String[] { pattern, pattern, pattern }, null, null, null,
					null);

			if (cursor1 != null) {
				while (cursor1.moveToNext()) {
					Station st = new Station();
					loadColumnValuesforsearch(cursor1, st);
					StationWeather sw = new StationWeather();
					if (sw.isStationAlreadyAdded(st.PrimaryKey, groupId)) {
						st.isSelected = true;
					}
					stationList.add(st);
				}
				cursor1.close();
			}
		}
		return stationList;

	}

	/**
	 * Prefix match on the station name only, with the same group marking as the other searches. An
	 * empty match gives "%" and so returns every station.
	 */
	public ArrayList<Station> getStationsWithName(String match) {
		ArrayList<Station> stationList = new ArrayList<Station>();

		Cursor cursor = db.query(SQL_TABLE_NAME, new String[] { KEY_ROWID,
				KEY_CODE, KEY_NAME, KEY_STATE_CODE, KEY_COUNTRY_CODE,
				KEY_LONGITUDE, KEY_LATITUDE, KEY_TIME_DIFF, KEY_SUMMER_TIME,
				KEY_ELEVATION, KEY_IATA,KEY_VARIATION }, KEY_NAME + " LIKE ?",
				new String[] { match + "%" }, null, null, null, null);

		if (cursor != null) {
			while (cursor.moveToNext()) {
				Station st = new Station();
				loadColumnValuesforsearch(cursor, st);
				StationWeather sw = new StationWeather();
				if (sw.isStationAlreadyAdded(st.PrimaryKey, groupId)) {
					st.isSelected = true;
				}
				stationList.add(st);
			}
			cursor.close();
		}
		return stationList;

	}

	public ArrayList<Station> getStationsWithIATACode(String match) {
		ArrayList<Station> stationList = new ArrayList<Station>();

		// Prefix match on the IATA column. Rows whose IATA is null never match LIKE and are left
		// out.
		Cursor cursor = db.query(SQL_TABLE_NAME, new String[] { KEY_ROWID,
				KEY_CODE, KEY_NAME, KEY_STATE_CODE, KEY_COUNTRY_CODE,
				KEY_LONGITUDE, KEY_LATITUDE, KEY_TIME_DIFF, KEY_SUMMER_TIME,
				KEY_ELEVATION, KEY_IATA,KEY_VARIATION }, " " + KEY_IATA + " LIKE ?",
				new String[] { match + "%" }, null, null, null, null);

		if (cursor != null) {
			while (cursor.moveToNext()) {
				Station st = new Station();
				loadColumnValuesforsearch(cursor, st);
				StationWeather sw = new StationWeather();
				if (sw.isStationAlreadyAdded(st.PrimaryKey, groupId)) {
					st.isSelected = true;
				}
				stationList.add(st);
			}
			cursor.close();
		}
		return stationList;

	}

	/**
	 * Works in two stages. It finds countries whose name starts with match, then collects all
	 * stations with each matching country code. Results are grouped country by country in the
	 * country cursor's order.
	 */
	public ArrayList<Station> getStationsWithCountryName(String match) {
		ArrayList<Station> stationList = new ArrayList<Station>();

		Cursor countryCursor = db
				.query(SQL_TABLE_COUNTRY, new String[] { "name", "code" },
						"name" + " LIKE ?", new String[] { match + "%" }, null, null,
						null, null);
		if (countryCursor != null) {
			while (countryCursor.moveToNext()) {

				// Index 1 is "code" because of the projection order name, code.
				String matchCountryCode = countryCursor.getString(1);
				// LIKE with no wildcard here works as a case-insensitive equality on the country
				// code.
				Cursor cursor = db.query(SQL_TABLE_NAME,
						new String[] { KEY_ROWID, KEY_CODE, KEY_NAME,
								KEY_STATE_CODE, KEY_COUNTRY_CODE, KEY_LONGITUDE,
								KEY_LATITUDE, KEY_TIME_DIFF, KEY_SUMMER_TIME,
								KEY_ELEVATION, KEY_IATA,KEY_VARIATION }, KEY_COUNTRY_CODE + " LIKE '"
								+ matchCountryCode + "'", null, null, null, null, null);

				if (cursor != null) {
					while (cursor.moveToNext()) {
						Station st = new Station();
						loadColumnValuesforsearch(cursor, st);
						StationWeather sw = new StationWeather();
						if (sw.isStationAlreadyAdded(st.PrimaryKey, groupId)) {
							st.isSelected = true;
						}
						stationList.add(st);
					}
					cursor.close();

				}
			}
			countryCursor.close();
		}

		return stationList;

	}

	/**
	 * Same two-step search as getStationsWithNameOrCode, but the fallback is a prefix match on the
	 * code column alone.
	 */
	public ArrayList<Station> getStationsWithCode(String match) {
		ArrayList<Station> stationList = new ArrayList<Station>();

		Cursor cursor = db.query(SQL_TABLE_NAME, new String[] { KEY_ROWID,
				KEY_CODE, KEY_NAME, KEY_STATE_CODE, KEY_COUNTRY_CODE,
				KEY_LONGITUDE, KEY_LATITUDE, KEY_TIME_DIFF, KEY_SUMMER_TIME,
				KEY_ELEVATION, KEY_IATA,KEY_VARIATION }, KEY_CODE + " = ?",
				new String[] { String.valueOf(match) }, null, null, null, null);

		if (cursor != null) {
			while (cursor.moveToNext()) {
				Station st = new Station();
				loadColumnValuesforsearch(cursor, st);
				StationWeather sw = new StationWeather();
				if (sw.isStationAlreadyAdded(st.PrimaryKey, groupId)) {
					st.isSelected = true;
				}
				stationList.add(st);
			}
			cursor.close();
		}
		if (stationList.size() == 0) {
			Cursor cursor2 = db.query(SQL_TABLE_NAME, new String[] { KEY_ROWID,
					KEY_CODE, KEY_NAME, KEY_STATE_CODE, KEY_COUNTRY_CODE,
					KEY_LONGITUDE, KEY_LATITUDE, KEY_TIME_DIFF, KEY_SUMMER_TIME,
					KEY_ELEVATION, KEY_IATA,KEY_VARIATION }, KEY_CODE + " LIKE ?",
					new String[] { match + "%" }, null, null, null, null);

			if (cursor2 != null) {
				while (cursor2.moveToNext()) {
					Station st = new Station();
					loadColumnValuesforsearch(cursor2, st);
					StationWeather sw = new StationWeather();
					if (sw.isStationAlreadyAdded(st.PrimaryKey, groupId)) {
						st.isSelected = true;
					}
					stationList.add(st);
				}
				cursor2.close();
			}
		}
		return stationList;

	}

	public ArrayList<Station> getAllNearByStations(StationSearchListener search,Station station,double GPS_RANGE) {
		
		ArrayList<Station> stationList = new ArrayList<Station>();

		// First narrows rows to a square within 2.3 degrees of latitude and longitude of the
		// reference station, then measures each candidate's real distance. If the reference
		// station is itself stored, it falls inside the square and appears in the result.
		Cursor cursor = db.query(SQL_TABLE_NAME, new String[] { KEY_ROWID,
				KEY_CODE, KEY_NAME, KEY_STATE_CODE, KEY_COUNTRY_CODE,
				KEY_LONGITUDE, KEY_LATITUDE, KEY_TIME_DIFF, KEY_SUMMER_TIME,
				KEY_ELEVATION,KEY_VARIATION,KEY_IATA}, 
				 " ABS("
						+ KEY_LATITUDE + " - " + station.Latitude
						+ ") < 2.3" + "  AND  " + "ABS("
						+ KEY_LONGITUDE + " - " + station.Longitude
						+ ") < 2.3", null, null,
				null, null, null);

		if (cursor != null) {
			double sourceLat = station.Latitude;
			double sourceLongt = station.Longitude;
			while (cursor.moveToNext()) {
				Station st = new Station();
				// Uses loadColumnValues rather than the search loader; both fill the same fields
				// the same way.
				loadColumnValues(cursor, st);
				StationWeather sw = new StationWeather();
				if (sw.isStationAlreadyAdded(st.PrimaryKey, groupId)) {
					st.isSelected = true;
				}
				st.distance = DistanceCalculator
						.calculateDistance(sourceLat,
								sourceLongt, st.Latitude,
								st.Longitude);	

				stationList.add(st);
			}

			// Sorts by CompareDistance and keeps at most NEARBY_STATION_LIMIT entries. For
			// example, 35 candidates are cut to the first 20 after sorting. The sublist is copied
			// so the returned list does not view the larger one.
			if (stationList.size() > 0) {
				Collections.sort(stationList, new CompareDistance());
				if(stationList.size()>NEARBY_STATION_LIMIT){
					stationList = new  ArrayList<Station>(stationList.subList(0, NEARBY_STATION_LIMIT));
				}
			}
			cursor.close();
		}

		return stationList;
	}

	/**
	 * Joins the two formatted coordinates with a line break and parses the result as HTML, so they
	 * show on two lines.
	 */
	public Spanned getLatitudeLongitudeHtml() {
		CoordinateConverter coordinateConverter = new CoordinateConverter(this.Latitude,  this.Longitude);
		return Html.fromHtml(coordinateConverter
				.getFormattedLatitude()
				+ "<br/>"
				+ coordinateConverter
						.getFormattedLongitude());
	}

	public Spanned getLatitude() {
		// The converter takes both coordinates even though only the latitude text is used;
		// getLongitude does the same for the longitude text.
		CoordinateConverter coordinateConverter = new CoordinateConverter(this.Latitude,  this.Longitude);
		return Html.fromHtml(coordinateConverter
				.getFormattedLatitude());
	}

	public Spanned getLongitude() {
		CoordinateConverter coordinateConverter = new CoordinateConverter(this.Latitude,  this.Longitude);
		return Html.fromHtml(coordinateConverter
						.getFormattedLongitude());
	}

	/**
	 * Builds one Runway per STATION_RWY row for this Code, with length and direction. Returns the
	 * list, which may be empty, when a cursor is obtained, and null when the query throws or
	 * yields no cursor.
	 */
	public ArrayList<Runway> getRunways() {
		Cursor rwyCursor;
		try {
			rwyCursor = db.query(SQL_TABLE_STATION_RWY, new String[] { "icao",
					"rwy", "rlength", "rheight" }, "icao=\"" + Code + "\"", null,
					null, null, null);
			ArrayList<Runway> runwayList = new ArrayList<Runway>();
			if (rwyCursor != null) {
				while (rwyCursor.moveToNext()) {
					int columnRunway = rwyCursor.getColumnIndexOrThrow("rwy");
					int columnRunwayLength = rwyCursor.getColumnIndexOrThrow("rlength");

					Runway runway = new Runway();
					runway.length = rwyCursor.getInt(columnRunwayLength);
					runway.direction = rwyCursor.getString(columnRunway);
					runwayList.add(runway);
				}
				rwyCursor.close();
				return runwayList;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(LOG_TAG, "exception      " + e);
		}
		return null;
	}

	/**
	 * Returns the notes of the first STATION_USER_DATA row for this Code. No row, a thrown
	 * exception and a null column value all give the empty string.
	 */
	public String getNotes() {
		String notes = "", selectColumns = "notes", tableName = SQL_TABLE_STATION_USER_DATA;
		Cursor infoCursor = null;
		try {
			infoCursor = db.query(tableName, new String[] { selectColumns },
					"icao='" + Code + "'", null, null, null, null);

			// getCount is checked before moveToFirst, so an empty result leaves notes as the empty
			// string.
			if (infoCursor.getCount() > 0) {

				if (infoCursor.moveToFirst()) {
					notes = infoCursor.getString(0);
				}

			}
			infoCursor.close();
		} catch (Exception e) {
			notes = "";
		}
		if (notes == null)
			notes = "";
		return notes;
	}

	/**
	 * Updates the existing notes row for this code or inserts one if none exists. Returns false
	 * when the write throws.
	 */
	public boolean saveNotes(String notes) {

		String column1Value = Code;
		String column2Valuen = notes;

		String tableName = SQL_TABLE_STATION_USER_DATA;

		try {
			Cursor infoCursor = db.query(tableName, new String[] { "icao" },
					"icao='" + Code + "'", null, null, null, null);

			// An existing row for this code is updated; otherwise a new row is inserted, so
			// repeated saves for one code should not add rows.
			if (infoCursor.getCount() > 0) {

				infoCursor.close();

				ContentValues values = new ContentValues();
				values.put("icao", column1Value);
				values.put("notes", column2Valuen);
				db.update(tableName, values, "icao='" + Code + "'", null);

			}

			else {
				ContentValues values = new ContentValues();
				values.put("icao", column1Value);
				values.put("notes", column2Valuen);

				db.insert(tableName, null, values);

			}
			if (infoCursor != null)
				infoCursor.close();

		} catch (Exception e) {
			return false;
		}

		return true;

	}

	/**
	 * Returns an open cursor over every code and notes pair, which the caller must close.
	 */
	public Cursor retrieveAllNotes() {
		Cursor c = db.query(SQL_TABLE_STATION_USER_DATA, new String[] { "icao",
				"notes" }, null, null, null, null, null);
		return c;
	}

	/**
	 * Inserts without checking for an existing row for icao, and reports false if the insert throws.
	 */
	public boolean saveNotesFromBackup(String icao, String notes) {

		try {
			ContentValues values = new ContentValues();
			values.put("icao", icao);
			values.put("notes", notes);
			db.insert(SQL_TABLE_STATION_USER_DATA, null, values);
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * The null where clause removes every notes row for all stations, not only this one. Returns
	 * true only when at least one row was deleted, so an empty table or an exception gives false.
	 */
	public boolean deleteNotes() {
		boolean result = false;
		try {
			int status = db.delete(SQL_TABLE_STATION_USER_DATA, null, null);
			if (status > 0)
				result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Reports whether a STATION_USER_DATA table exists in sqlite_master. A missing table or any
	 * exception gives false.
	 */
	public boolean isDBUpdated() {
		Cursor cursor;
		try {
			cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = 'STATION_USER_DATA'", null);
	        if(cursor!=null){
	            if(cursor.getCount()>0){
	                    cursor.close();
	                    return true;
	            }
	            cursor.close();
	        }
		} catch (Exception e) {
		}        
        return false;
		} 

	public void saveWeather() {
		// Copies identity, group, time offset and raw METAR/TAF strings into a new StationWeather.
		// weatherKey becomes its key, so weatherKey decides which weather row save writes to.
		StationWeather sweather = new StationWeather();
		sweather.PrimaryKey = this.weatherKey;
		sweather.StationId = this.PrimaryKey;
		sweather.StationCode = this.Code;
		sweather.StationName = this.Name;
		sweather.Mygroupid = groupId;
		sweather.MetarRawString = currentMetar.MetarRawString;
		sweather.metarRawStringPrevious=currentMetar.metarRawStringPrevious;
		sweather.TimeDifferenceInHours=TimeDifferenceInHours;
		sweather.TafRawString = taf.rawString;
		sweather.save();

	}

	public void updateTaf() {
		// Sets only the station id, code and TAF text before calling updateTaf, so no weather key
		// or group is passed on.
		StationWeather sweather = new StationWeather();
		sweather.StationId = this.PrimaryKey;
		sweather.StationCode = this.Code;
		sweather.TafRawString = taf.rawString;
		sweather.updateTaf();

	}

	public boolean setAWOS() {
		// Reads the type, frequency and phone columns by position in projection order. If several
		// AWOS rows match, the last one's values remain. Returns true when at least one row was
		// read.
		Cursor cursor = db.query(SQL_TABLE_AWOS, new String[] { KEY_TYPE,
				"frequency", "phone" }, KEY_CODE + " = '" + Code + "'",
				null, null, null, null, null);

		boolean ret = false;
		if (cursor != null) {
			while (cursor.moveToNext()) {
				awosType = cursor.getString(0);
				awosFrequency = cursor.getString(1);
				awosPhone = cursor.getString(2);
				ret = true;
			}
			cursor.close();
		}
		return ret;
	}
}
