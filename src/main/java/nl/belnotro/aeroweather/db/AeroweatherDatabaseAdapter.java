/*
 * Opens the single SQLite database "aerodb" at schema version 10 and hands the same open
 * connection to every caller. The first getInstance call builds the helper and opens the database
 * for writing, which runs onCreate on a new install or onUpgrade on an older version. onUpgrade
 * adds the two sequence columns to older databases and then runs the table creation again.
 */
package nl.belnotro.aeroweather.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class AeroweatherDatabaseAdapter extends SQLiteOpenHelper{

	private static String LOG_TAG = "AeroweatherDatabaseAdapter : ";

	private static final String DATABASE_NAME = "aerodb";
	private static final int DATABASE_VERSION = 10;
	private static AeroweatherDatabaseAdapter dbAdapter = null;
	/**
	 * Static and opened once in initialize. getDatabase and removeAllItems both use this
	 * connection.
	 */
	private static SQLiteDatabase db = null;

	private AeroweatherDatabaseAdapter(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// All five statements share one try, so the first failing statement, such as one for a
		// table that already exists, skips every statement after it.
		try{
			database.execSQL("CREATE TABLE notams (code text primary key,rawhtml text, loadtime text );");
			database.execSQL("CREATE TABLE groups (_id integer primary key autoincrement, name text, orderby integer, lastupdate text, sequence int );");
			database.execSQL("CREATE TABLE groupstation (_id integer primary key autoincrement, code text, gid integer, usersequence int );");
			database.execSQL("CREATE TABLE nearbystationweather (_id integer primary key autoincrement, s_id integer , code text, name text, m_raw_string text, t_raw_string text, t_diff_hour integer, prev_m_raw_string text);");
			database.execSQL("CREATE TABLE stationweather (_id integer primary key autoincrement, s_id integer , code text, name text, m_raw_string text, t_raw_string text, t_diff_hour integer, prev_m_raw_string text);");

		}catch(Exception e){
			// errors while creating the tables are ignored
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		Log.i(LOG_TAG+getClass().getSimpleName(),
				"Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
		// Each ALTER has its own try, so a column that already exists does not stop the other one
		// from being added.
		if(oldVersion < 10) {
			try {
				database.execSQL("ALTER TABLE groups ADD COLUMN sequence int");
			} catch(Exception e) {
				Log.v(LOG_TAG, "can't create new coloumn for groups");
			}
			try {
				database.execSQL("ALTER TABLE groupstation ADD COLUMN usersequence int");
			} catch(Exception e) {
				Log.v(LOG_TAG, "can't create new coloumn for stations in a group");
			}
		}

		// Runs the creation statements again. On an existing schema the CREATE TABLE errors are
		// absorbed inside onCreate.
		onCreate(database);
	}

	public boolean removeAllItems(){
		// A null where clause removes every row of stationweather. The result is true only when at
		// least one row was deleted.
		return db.delete("stationweather", null, null) > 0;
	}

	/**
	 * Only the first call uses the context. Later calls return the existing adapter unchanged.
	 */
	private static void initialize(Context context) {
		if(dbAdapter == null) {
			dbAdapter = new AeroweatherDatabaseAdapter(context,
					DATABASE_NAME,
					null,
					DATABASE_VERSION);
			db = dbAdapter.getWritableDatabase();
		}
	}

	public static final AeroweatherDatabaseAdapter getInstance(Context context) {
		initialize(context);
		return dbAdapter;
	}

	public SQLiteDatabase getDatabase() {
		return db;
	}

	@Override
	public void close(){
		if (dbAdapter != null) {
			db.close();
			dbAdapter = null;
		}
	}

}
