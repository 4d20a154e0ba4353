/*
 * Maps a station group to a row of the groups table and its links in the groupstation table, and
 * also serves as a query helper for those tables through the inherited db handle. Reads go through
 * retrieveAll or a single-row query. loadColumnValues fills a Group from column positions, and
 * getStationCount adds the link count. getStations turns the group's links into Station objects by
 * looking up each code in stationweather and filling the raw metar and taf strings. Groups also
 * pass between components as Parcels, written and read field by field in one fixed order.
 */
package nl.belnotro.aeroweather.entity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;

import nl.belnotro.aeroweather.db.AeroWeatherActiveRecord;
import nl.belnotro.aeroweather.loaders.StationWeatherLoader;

public class Group extends AeroWeatherActiveRecord implements Parcelable {

	private static String LOG_TAG = "Group : ";

	public int id;
	public String name = "New Group";
	public String last_update = "";
	/**
	 * Not stored by save; filled from getStationCount when a group is read, and carried in the
	 * Parcel.
	 */
	public int stationCount = 0;
	public int orderBy;
	public int sequenceOrder = 0;

	public Group() {}

	public Group(Resources aRes) {
		super(aRes);
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; changing one without the other
	 * misaligns every later field.
	 */
	public Group(Parcel in) {
		this.id = in.readInt();
		this.name = in.readString();
		this.last_update = in.readString();
		this.orderBy = in.readInt();
		this.stationCount = in.readInt();
		this.sequenceOrder =in.readInt();
	}

	@Override
	public void load() {}

	/**
	 * Groups are equal when their ids match, so two unsaved groups with id 0 compare equal;
	 * hashCode derives from the same id to stay consistent.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof Group) {
			Group g = (Group) o;
			return g.id == id;
		}

		return super.equals(o);
	}

	@Override
	public int hashCode() {
		return String.valueOf(id).hashCode();
	}

	/**
	 * An id of zero or less means a new row: insert returns the new row id without copying it into
	 * id, while update returns the count of rows changed. Example: new Group() has id 0 and is
	 * inserted; a Group read with id 5 updates row 5.
	 */
	@Override
	public long save() {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("lastupdate", last_update);
		values.put("orderby", orderBy);
		values.put("sequence", sequenceOrder);
		return id <= 0 ? db.insert("groups", null, values)
				: db.update("groups", values, "_id=" + id, null);
	}

	/**
	 * Inserts with the stored _id, so groupstation rows whose gid refers to it stay matched; if an
	 * exception is thrown it is printed and 0 is returned.
	 */
	public long saveFromBackup() {
		long retval = 0;
		try {
			
			ContentValues values = new ContentValues();
			values.put("_id", id);
			values.put("name", name);
			values.put("lastupdate", last_update);
			values.put("orderby", orderBy);
			values.put("sequence", sequenceOrder);
			retval = db.insert("groups", null, values);
		} catch (Exception aEx) {
			aEx.printStackTrace();
		}

		return retval;

	}

	@Override
	public void load(Activity activity) {}

	public boolean deleteallStations() {
		return db.delete("groupstation", "gid=" + id, null) > 0;
	}

	public boolean deleteAllStationsFromEveryGroup() {
		return db.delete("groupstation", null, null) > 0;
	}

	/**
	 * Clears all groups, all group links, station notes and all cached weather; the result
	 * reflects only the last delete, true when any stationweather row was removed.
	 */
	public boolean deleteallGroups() {
		db.delete("groups", null, null);
		db.delete("groupstation", null, null);
		new Station().deleteNotes();
		return db.delete("stationweather", null, null) > 0;
	}

	/**
	 * Removes the group row, then its links; returns true only if a link was deleted, so a group
	 * with no stations reports false even though its row is gone.
	 */
	@Override
	public boolean delete() {
		db.delete("groups", "_id=" + id, null);
		return db.delete("groupstation", "gid=" + id, null) > 0;
	}

	@Override
	public Cursor retrieveAll() {
		return db.query("groups", new String[] { "_id", "name",
				"lastupdate", "orderby", "sequence" }, null, null, null, null,
				"sequence");
	}

	/**
	 * Returns a default Group (id 0, named "New Group") when no row matches; the query omits
	 * sequence, so sequenceOrder stays 0.
	 */
	public Group getGroupWithId(int aRowIndex) {
		Group group = new Group();
		Cursor cursor = db.query("groups", new String[] { "_id", "name", "lastupdate", "orderby"}, "_id=" + aRowIndex, null, null,
				null, null);

		try {
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					group = loadColumnValues(cursor, new Group());
					group.stationCount = getStationCount(group.id);
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return group;
	}

	/**
	 * Counts non-null codes linked to the given group id; 0 when it has none.
	 */
	public int getStationCount(int aGroupId) {
		String sql = "select count(code) from groupstation where gid=" + aGroupId;
		SQLiteStatement statement = db.compileStatement(sql);
		try {
			return (int) statement.simpleQueryForLong();
		} finally {
			statement.close();
		}
	}

	/**
	 * With a listener each group is handed to it and the returned list stays empty; without one
	 * the groups are collected in sequence order.
	 */
	public ArrayList<Group> getAllGroups(StationWeatherLoader.StationGroupSearchListener aListener) {
		Cursor cursor = null;
		ArrayList<Group> groupList = new ArrayList<Group>();
		try {
			cursor = retrieveAll();
			if (cursor != null) {
				while (cursor.moveToNext()) {
					Group group = loadColumnValues(cursor, new Group());
					group.stationCount = getStationCount(group.id);
					if (aListener != null) {
						aListener.onStationGroupFound(group);
					} else {
						groupList.add(group);
					}
				}
			}
		} catch (Exception aExe) {
			Log.e(LOG_TAG, "SQLiteCompiledSql = " + aExe.getMessage());
			Log.e(LOG_TAG, "database not upgraded. So manually updating new column ");
			if (db != null) {
				try {
					db.execSQL("ALTER TABLE groups ADD COLUMN sequence int");
				} catch (Exception aException) {
					Log.v(LOG_TAG, "can't create new coloumn for groups");
				}
				try {
					db.execSQL("ALTER TABLE groupstation ADD COLUMN usersequence int");
				} catch (Exception aException) {
					Log.v(LOG_TAG, "can't create new coloumn for stations in a group");
				}
			}
			aExe.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return groupList;
	}

	/**
	 * Reads _id, name, lastupdate and orderby by positions 0 to 3, so the cursor must project them
	 * first in that order; sequence is read by name only when present.
	 */
	public Group loadColumnValues(Cursor aCursor, Group group) {
		if (aCursor == null) {
			return group;
		}
		group.id = aCursor.getInt(0);
		group.name = aCursor.getString(1);
		group.last_update = aCursor.getString(2);
		group.orderBy = aCursor.getInt(3);
		if (aCursor.getColumnIndex("sequence") >= 0) {
			group.sequenceOrder = aCursor.getInt(aCursor.getColumnIndex("sequence"));
		}
		return group;
	}

	/**
	 * Writes only the sequence column; failures are ignored.
	 */
	public void updateSequenceOrder() {
		if (db != null) {
			try {
				ContentValues val = new ContentValues();
				val.put("sequence", sequenceOrder);
				db.update("groups", val, "_id = " + id, null);
			} catch (Exception aEx) {
			}
		}

	}

	public void setLastUpdateTime(String aUpdateTime) {
		this.last_update = aUpdateTime;
		ContentValues val = new ContentValues();
		val.put("lastupdate", this.last_update);
		db.update("groups", val, "_id = '" + id + "'", null);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeString(last_update);
		dest.writeInt(orderBy);
		dest.writeInt(stationCount);
		dest.writeInt(sequenceOrder);

	}

	public static final Parcelable.Creator<Group> CREATOR = new Parcelable.Creator<Group>() {
		@Override
		public Group createFromParcel(Parcel in) {
			return new Group(in);
		}

		@Override
		public Group[] newArray(int aSize) {
			return new Group[aSize];
		}
	};

	/**
	 * Gathers every linked code ordered by usersequence, then queries stationweather per code. A
	 * station already listed under the same PrimaryKey is skipped, so listener calls and list
	 * entries are unique; any exception ends the scan and the stations found so far are returned.
	 */
	public ArrayList<Station> getStations(StationWeatherLoader.StationWeatherSearchListener aListener) {
		Cursor aCursor = null;
		ArrayList<Station> stationList = new ArrayList<Station>();
		try {
			aCursor = db.query("groupstation", new String[] { "_id", "code",
					"gid" }, "gid=" + id, null, null, null,
					"usersequence");
			ArrayList<String> icaoList = new ArrayList<String>();
			if (aCursor != null) {
				while (aCursor.moveToNext()) {
					icaoList.add(aCursor.getString(1));
				}
				Log.v(LOG_TAG + "StationsList", "icaoList size = " + icaoList.size());
				for (String station : icaoList) {
					Log.v(LOG_TAG + "stations==", " stations= " + station);
					// release the previous cursor before it is replaced
					if (aCursor != null) {
						aCursor.close();
					}
					aCursor = getWeather(station);
					if (aCursor != null) {
						while (aCursor.moveToNext()) {
							Log.v(LOG_TAG + "stations==", " stations name= " + aCursor.getString(3));
							Station localStation =  new Station();
							loadStationColumnValues(aCursor, localStation);
							boolean result = false;
							// Linear scan of the list built so far: if two stationweather rows
							// share s_id 7, only the first becomes a Station.
							for(Station sta : stationList){
								if(sta.PrimaryKey == localStation.PrimaryKey){
									result = true;
									break;
								}
							}
							if(!result){
								if (aListener != null) {
									aListener.onMetarFound(localStation, 200);
								}
								stationList.add(localStation);
							}
							
						}
					}
				}
			}
		} catch (Exception aExe) {
		} finally {
			if (aCursor != null) {
				aCursor.close();
			}
		}
		return stationList;
	}

	/**
	 * Looks columns up by name and throws if the projection in getWeather lacks one. Station.load
	 * runs after the identity fields are set but before metar and taf are attached, and the metar
	 * links back to the station.
	 */
	private Station loadStationColumnValues(Cursor aCursor, Station aStation) {
		if (aCursor == null || aStation == null) {
			return null;
		}
		final int PK_WEATHER = aCursor.getColumnIndexOrThrow("_id");
		final int PK = aCursor.getColumnIndexOrThrow("s_id");
		final int CODE = aCursor.getColumnIndexOrThrow("code");
		final int NAME = aCursor.getColumnIndexOrThrow("name");
		final int M_RAW_STRING = aCursor.getColumnIndexOrThrow("m_raw_string");
		final int T_RAW_STRING = aCursor.getColumnIndexOrThrow("t_raw_string");
		final int T_DIFF_HR = aCursor.getColumnIndexOrThrow("t_diff_hour");
		final int M_PREVIOUS_RAW_STRING = aCursor.getColumnIndexOrThrow("prev_m_raw_string");
		Metar metar = new Metar();
		Taf taf = new Taf();
		aStation.weatherKey = aCursor.getInt(PK_WEATHER);
		aStation.PrimaryKey = aCursor.getInt(PK);
		aStation.Code = aCursor.getString(CODE);
		aStation.Name = aCursor.getString(NAME);
		aStation.TimeDifferenceInHours = aCursor.getDouble(T_DIFF_HR);
		aStation.load();
		metar.MetarRawString = aCursor.getString(M_RAW_STRING);
		metar.metarRawStringPrevious = aCursor.getString(M_PREVIOUS_RAW_STRING);
		taf.rawString = aCursor.getString(T_RAW_STRING);

		metar.Station = aStation;
		aStation.currentMetar = metar;
		aStation.taf = taf;
		return aStation;
	}

	/**
	 * Binds the code as a parameter; a code may return more than one row.
	 */
	public Cursor getWeather(String aStationCode) {
		return db.query("stationweather", new String[] { "_id", "s_id",
				"code", "name", "m_raw_string",
				"t_raw_string", "t_diff_hour", "prev_m_raw_string" }, "code = ?",
				new String[] { aStationCode }, null, null, null);
	}

	/**
	 * Matches rows by code alone, so the sequence is set for that station in every group holding
	 * it.
	 */
	public void updateStationSequence(String code, int sequence) {
		if (db != null) {
			ContentValues values = new ContentValues();
			values.put("usersequence", sequence);
			db.update("groupstation", values, "code = ?", new String[] { code });
		}
	}

}
