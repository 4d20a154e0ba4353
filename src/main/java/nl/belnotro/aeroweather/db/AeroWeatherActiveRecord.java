/*
 * Base for database-backed records that save, load, delete and list themselves; subclasses supply
 * those operations. Every instance uses the single shared SQLite database from the adapter
 * singleton. validate clears the errors map, and the validation helpers store a message under the
 * field name when a check fails and return false. A later failure for the same field name replaces
 * the earlier message.
 */
package nl.belnotro.aeroweather.db;

import android.app.Activity;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.regex.Pattern;

import nl.belnotro.aeroweather.utils.CommonFunctions;

public abstract class AeroWeatherActiveRecord {

	protected SQLiteDatabase db;
	protected HashMap<String, String> errors = new HashMap<String, String>();
	protected Resources res = null;

	/**
	 * The application context must already be available here, because the first record created
	 * opens the database through the adapter.
	 */
	public AeroWeatherActiveRecord() {

		setSQLiteDatabase(AeroweatherDatabaseAdapter.getInstance(CommonFunctions.getContext()).getDatabase());
	}

	public AeroWeatherActiveRecord(Resources res) {
		this.res = res;
		setSQLiteDatabase(AeroweatherDatabaseAdapter.getInstance(CommonFunctions.getContext()).getDatabase());
	}

	public void setSQLiteDatabase(SQLiteDatabase db) {
		this.db = db;
	}

	public HashMap<String, String> getErrors() {
		return errors;
	}

	public abstract long save();

	public abstract void load();

	public abstract void load(Activity currentActivity);

	public abstract boolean delete();

	public abstract Cursor retrieveAll();

	public boolean validate() {
		this.errors.clear();
		return true;
	}

	/**
	 * Only a zero-length string fails; a string of spaces passes.
	 */
	protected boolean validatePresenceOf(String field, String fieldName, String errorMessage) {

		if (field.length() == 0) {
			this.errors.put(fieldName, errorMessage);
			return false;
		}
		return true;
	}

	/**
	 * Pattern.matches needs the whole string to match. For example, "[A-Z]{4}" rejects "ABCDE".
	 */
	protected boolean validateFormatOf(String field, String regularExpression, String fieldName, String errorMessage) {
		if (!Pattern.matches(regularExpression, field)) {
			this.errors.put(fieldName, errorMessage);
			return false;
		}
		return true;
	}

	/**
	 * Bounds are inclusive. With minimum 2 and maximum 4, "abc" passes while "a" and "abcde" fail.
	 * Negative or inverted bounds throw before the errors map is touched.
	 */
	protected boolean validateLengthOf(String field, int minimum, int maximum, String fieldName, String errorMessage)
			throws InvalidParameterException {

		if (minimum < 0 || maximum < 0 || minimum > maximum) {
			throw new InvalidParameterException();
		} else {
			boolean minimumLength = true;
			boolean maximumLength = true;

			if (field.length() < minimum) {
				minimumLength = false;
			}
			if (field.length() > maximum) {
				maximumLength = false;
			}
			if (!minimumLength || !maximumLength) {
				this.errors.put(fieldName, errorMessage);
				return false;
			} else {
				return true;
			}
		}

	}

}
