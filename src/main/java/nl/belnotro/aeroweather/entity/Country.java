/*
 * Country record with a row key, a code and a name, stored in the "countries" table and parcelable
 * so it can be passed between Android components. Instance methods use the db handle inherited
 * from ActiveRecord to load one row by key, save it (insert or update), delete it, list all rows
 * and search by code or name. getCountryName fills a static code-to-Country map from
 * getAllCountries on its first call and reuses that map afterward, so later table changes are not
 * reflected in it.
 */
package nl.belnotro.aeroweather.entity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import nl.belnotro.aeroweather.db.ActiveRecord;

@SuppressWarnings("rawtypes")
public class Country extends ActiveRecord implements Parcelable {


	private static Hashtable countryTable;
	/**
	 * Cache used only by getCountryName. It stays null until that method is first called.
	 */
	private static HashMap<String,Country> countryMap;

	public Country() {

	}

	/**
	 * Reads the fields in the same order writeToParcel writes them: long key, then code, then
	 * name. Changing one side requires changing the other.
	 */
	public Country(Parcel in) {
		this.primaryKey = in.readLong();
		this.code = in.readString();
		this.name = in.readString();
	}

	/**
	 * A key of 0 or less means the row is not stored yet, so save inserts it.
	 */
	private long primaryKey;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	private String code;
	private String name;


	public static final String SQL_TABLE_NAME = "countries";
	public static final String KEY_ROWID = "_id";
	public static final String KEY_CODE = "code";
	public static final String KEY_NAME = "name";

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(primaryKey);
		dest.writeString(code);
		dest.writeString(name);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public long getPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(long primaryKey) {
		this.primaryKey = primaryKey;
	}

	public static final Creator<Country> CREATOR = new Creator<Country>() {

		@Override
		public Country createFromParcel(Parcel source) {
			return new Country(source);
		}

		@Override
		public Country[] newArray(int size) {
			return new Country[size];
		}
	};

	public Country(Resources resources) {
		super(resources);
	}

	@Override
	public boolean delete() {
		// Deletes by key and returns true when at least one row was removed.
		return db.delete(SQL_TABLE_NAME, KEY_ROWID + "=" + primaryKey, null) > 0;
	}



	@Override
	public void load(Activity activity) {
		// Distinct query on the key. Only the first row is used, and nothing changes when no row
		// matches.
		Cursor cur = db.query(true, SQL_TABLE_NAME, new String[] { KEY_ROWID, KEY_CODE, KEY_NAME }, KEY_ROWID + "="
				+ primaryKey, null, null, null, null, null);

		if(cur != null) {
			if (cur.moveToNext()) {
				if (activity != null) {
					activity.startManagingCursor(cur);
				}

				loadColumnValues(cur, this);
				cur.close();
			}
		}
	}

	@Override
	public void load() {
		load(null);
	}



	/**
	 * Columns are looked up by name and throw when one is missing. _id is read as an int, then
	 * widened to long.
	 */
	private void loadColumnValues(Cursor cur, Country country) {

		if (cur != null && country != null) {

			int columnIndexId = cur.getColumnIndexOrThrow(KEY_ROWID);
			int columnIndexCode = cur.getColumnIndexOrThrow(KEY_CODE);
			int columnIndexName = cur.getColumnIndexOrThrow(KEY_NAME);
			country.setPrimaryKey(cur.getInt(columnIndexId));
			country.setCode(cur.getString(columnIndexCode));
			country.setName(cur.getString(columnIndexName));
		}
	}

	@Override
	public Cursor retrieveAll() {
		// Returns an open cursor over every row, which the caller must close.
		return db.query(SQL_TABLE_NAME, new String[] { KEY_ROWID, KEY_CODE, KEY_NAME }, null, null,

		null, // group by
				null, // having
				null); // order by
	}

	@Override
	public long save() {
		// Returns -1 when validation fails. Otherwise it returns the new row id on insert or the
		// number of rows changed on update. Example: a key of 0 whose insert returns 7 sets
		// primaryKey to 7, and the next save updates _id=7 and returns 1.
		long result = -1;
		if (validate()) {
			ContentValues values = new ContentValues();
			values.put(Country.KEY_CODE, getCode());
			values.put(Country.KEY_NAME, getName());

			if (primaryKey <= 0) {

				result = primaryKey = db.insert(SQL_TABLE_NAME, null, values);
			} else {
				result = db.update(SQL_TABLE_NAME, values,
						KEY_ROWID + "=" + primaryKey, null);
			}
		}
		return result;
	}

	public HashMap<String, Country> getAllCountries() {
		// This local map shadows the static cache, so calling getAllCountries directly does not
		// fill it. When codes are duplicated, the last row read wins.
		HashMap<String,Country>countryMap = new HashMap<String,Country>();
		countryTable = new Hashtable();
		Cursor cur = null;
		try{
			cur= db.query(SQL_TABLE_NAME, new String[] {
					KEY_ROWID, KEY_CODE,
					KEY_NAME}, null, null,
					null, // group by
					null, // having
					null, // order by
					null);

			if(cur != null) {

				while (cur.moveToNext()) {
					Country mCountry = new Country();
					loadColumnValues(cur, mCountry);
					countryMap.put(mCountry.getCode(), mCountry);
					countryTable.put(mCountry.getCode(),mCountry);
				}

			}

		}finally {
			if (cur != null){
				cur.close();
			}

		}
		return countryMap;
	}

	/**
	 * Exact code match first, and prefix search only when that finds nothing. Example: "NL"
	 * matches the code directly, while "Neth" finds no code and then matches names starting "Neth"
	 * via LIKE "Neth%". A null argument is searched as the text "null".
	 */
	public ArrayList<Country> getCountryWithNameOrCode(String name_or_code) {
		ArrayList<Country> list = new ArrayList<Country>();
		String searchValue = String.valueOf(name_or_code);
		Cursor cur = null;
		cur= db.query(SQL_TABLE_NAME, new String[] {
				KEY_ROWID, KEY_CODE,
				KEY_NAME}, KEY_CODE + " = ?", new String[] { searchValue },
				null, // group by
				null, // having
				null, // order by
				null);

		if(cur != null) {

			while (cur.moveToNext()) {
				Country country = new Country();
				loadColumnValues(cur, country);
				list.add(country);
			}
			cur.close();
		}

		if (list.size() == 0){
			cur= db.query(SQL_TABLE_NAME, new String[] {
					KEY_ROWID, KEY_CODE,
					KEY_NAME}, KEY_CODE + " LIKE ?" + " OR " +KEY_NAME + " LIKE ?",
					new String[] { searchValue + "%", searchValue + "%" },
					null, // group by
					null, // having
					null, // order by
					null);
			if(cur != null) {

				while (cur.moveToNext()) {
					Country c = new Country();
					loadColumnValues(cur, c);
					list.add(c);
				}
				cur.close();
			}
		}

		return list;
	}	
	
	/**
	 * Returns "" when the code is not in the map or when any exception occurs during the lookup.
	 */
	public static  String getCountryName(String code) {
		String name = "";
		if (countryMap == null) {
			Country country = new Country();
			countryMap = country.getAllCountries();
		}
		try {
			if (countryMap.containsKey(code)){
				name = countryMap.get(code).getName();
			}
		}catch (Exception e){

		}
		return name;
	}
}
