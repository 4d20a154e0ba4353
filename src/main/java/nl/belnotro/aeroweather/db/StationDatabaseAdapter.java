/*
 * Keeps one shared writable SQLite database of stations and countries, created on first use by
 * copying a bundled raw resource file into the app's databases folder. getInstance builds the
 * helper once. Its constructor copies the file when no database with the current name can be
 * opened, then runs upgradeDB, which compares a version stored through PreferenceLoader with 21.
 * When the stored version is older, upgradeDB finds the newest earlier database file by name,
 * reads its icao and notes rows, updates station ids in the new file, reinserts the notes, records
 * version 21 and deletes the old file. The helper and its database handle are both static, so
 * close() clears them and the next getInstance opens them again.
 */
package nl.belnotro.aeroweather.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.backup.NotesBackup;
import nl.belnotro.aeroweather.entity.Country;
import nl.belnotro.aeroweather.entity.StationWeather;
import nl.belnotro.aeroweather.loaders.PreferenceLoader;

public class StationDatabaseAdapter extends SQLiteOpenHelper {

	/**
	 * Names of earlier database files. upgradeDB checks the ones from v20 down to v7, newest
	 * first, to find user notes to carry over.
	 */
	private static final String DATABASE_NAME_V6 = "station_country_v6_db";
	private static final String DATABASE_NAME_V7 = "station_country_v7_db";
	private static final String DATABASE_NAME_V8 = "station_country_v8_db";
	private static final String DATABASE_NAME_V10 = "station_country_v10_db";
	private static final String DATABASE_NAME_V11 = "station_country_v11_db";
	private static final String DATABASE_NAME_V12 = "station_country_v12_db";
	private static final String DATABASE_NAME_V13 = "station_country_v13_db";
	private static final String DATABASE_NAME_V14 = "station_country_v14_db";
	private static final String DATABASE_NAME_V15 = "station_country_v15_db";
	private static final String DATABASE_NAME_V16 = "station_country_v16_db";
	private static final String DATABASE_NAME_V17 = "station_country_v17_db";
	private static final String DATABASE_NAME_V18 = "station_country_v18_db";
	private static final String DATABASE_NAME_V19 = "station_country_v19_db";
	private static final String DATABASE_NAME_V20 = "station_country_v20_db";
	private static final String DATABASE_NAME_OLD = "station_country_v4_db";
	private static final String DATABASE_NAME_OLD2 = "station_country_v5_db";
	/**
	 * The version is compared with the value kept by PreferenceLoader, not with the SQLite file's
	 * own version. upgradeDB returns at once when the stored value is 21 or higher.
	 */
	private final static String DATABASE_NAME = "station_country_v21_db";
	private final static int DATABASE_VERSION = 21;

	private final Context myContext;
	
	private static String LOG_TAG = "StationDatabaseAdapter";
	
	/**
	 * Shared instance, set together with the static db handle, so every reference works on the
	 * same open database.
	 */
	public static StationDatabaseAdapter dbAdapter;
	
	private static SQLiteDatabase db;

	/**
	 * Database location in user mobile
	 */
	private static String DB_PATH;
	private PreferenceLoader preferenceLoader;

	/**
	 * The path is cached after the first call. It is the parent of the files directory plus
	 * "/databases/", so ".../app/files" gives ".../app/databases/".
	 */
	private static String getDbPath(Context context) {

		if (DB_PATH == null || DB_PATH.trim().length() < 1) {
			DB_PATH = context.getFilesDir().getParent() + "/databases/";
		}

		return DB_PATH;
	}

	@SuppressWarnings("deprecation")
	private StationDatabaseAdapter(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		this.myContext = context;
		try {
			createDataBase();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception ex) {

		}
		upgradeDB();
	}
	
	/**
	 * Clears both tables, but the result reflects only the countries delete: true only when at
	 * least one country row was removed.
	 */
	public boolean removeAllItems() {
		db.delete("STATION", null, null);
		return db.delete(Country.SQL_TABLE_NAME, null, null) > 0;
	}

	/**
	 * Builds the helper only while dbAdapter is null, so the context from the first call is the
	 * one kept until close().
	 */
	private static void initialize(Context context) {

		if (dbAdapter == null) {
			dbAdapter = new StationDatabaseAdapter(context, DATABASE_NAME, null, DATABASE_VERSION);
			db = dbAdapter.getWritableDatabase();
			db.getVersion();

		}
	}

	public static final StationDatabaseAdapter getInstance(Context context) {
		initialize(context);
		return dbAdapter;
	}
	
	public SQLiteDatabase getDatabase() {
		return db;
	}

	/**
	 * Closes the database connection.
	 */
	@Override
	public void close() {
		// Guarded by dbAdapter, so a second close does nothing. After a close, getInstance creates
		// a new helper and handle.
		if (dbAdapter != null) {
			db.close();
			dbAdapter = null;
		}
	}


	/**
	 * Creates a empty database on the system and rewrites it with your own database.
	 * */
	public void createDataBase() throws IOException {

		// The file counts as present only if SQLite can open it read-only.
		boolean dbExist = checkDB();

		if (!dbExist) {

			Log.d("DB", "createDataBase: New Added");

			//By calling this method an empty database will be created into the default location of the application.
			this.getReadableDatabase().close();

			try {

				// Overwrites the empty file just created with the bundled database.
				ConstructNewFileFromressources(getDbPath(myContext) + DATABASE_NAME);

			} catch (Exception e) {
				// Any copy failure becomes an Error, which the constructor's Exception handlers do
				// not catch.
				throw new Error("Database could not be copied");
			}
		}
	}

	/**
	 * Check if the database already exist to avoid re-copying the file each time
	 * 
	 */
	private boolean checkDB() {
		// Any exception, including a missing file, leaves checkDB null, and that is reported as
		// "does not exist".
		SQLiteDatabase checkDB = null;
		try {
			checkDB = SQLiteDatabase.openDatabase(getDbPath(myContext) + DATABASE_NAME, null,
					SQLiteDatabase.OPEN_READONLY);

		} catch (Exception e) {

		}
		if (checkDB != null) {
			checkDB.close();
		}
		return checkDB != null ? true : false;
	}
	private boolean checkDBOld() {
		SQLiteDatabase checkDB = null;
		try {
			checkDB = SQLiteDatabase.openDatabase(getDbPath(myContext) + DATABASE_NAME_OLD, null,
					SQLiteDatabase.OPEN_READONLY);

		} catch (SQLiteException e) {

		}
		if (checkDB != null) {
			checkDB.close();
		}
		return checkDB != null ? true : false;
	}
	
	private boolean checkDBOld2() {
		SQLiteDatabase checkDB = null;
		try {
			checkDB = SQLiteDatabase.openDatabase(getDbPath(myContext) + DATABASE_NAME_OLD2, null,
					SQLiteDatabase.OPEN_READONLY);

		} catch (SQLiteException e) {

		}
		if (checkDB != null) {
			checkDB.close();
		}
		return checkDB != null ? true : false;
	}

	private boolean checkOldDataBaseByName(String dbName) {
		SQLiteDatabase checkDB = null;
		try {
			checkDB = SQLiteDatabase.openDatabase(getDbPath(myContext) + dbName, null,
					SQLiteDatabase.OPEN_READONLY);

		} catch (SQLiteException e) {

		}
		if (checkDB != null) {
			checkDB.close();
		}
		return checkDB != null ? true : false;
	}

	/**
	 * Copies the database from the raw resources to the just created empty
	 * database in the system folder, from where it can be accessed and handled.
	 * This is done by transferring byte stream.
	 * 
	 */
	public void ConstructNewFileFromressources(String fileName) {
		// Resource ids are copied one after another into the same output, so several entries here
		// would be joined into one file.
		int[] file_db = new int[]{R.raw.station_country_db};

		try {
			// Open your local db as the input stream
			InputStream myInputStream = null;

			// Open the empty db as the output stream
			FileOutputStream myOutput = new FileOutputStream(fileName);

			// Transfer bytes from the inputfile to the outputfile

			byte[] buffer = new byte[1024];
			int length;
			for (int i = 0; i < file_db.length; i++) {
				myInputStream = myContext.getResources().openRawResource(file_db[i]);

				try {

					// read returns -1 at end of stream. A read error is passed on to the outer
					// catch, which removes the partial file.
					while ((length = myInputStream.read(buffer)) > 0) {
						myOutput.write(buffer, 0, length);
					}
				} catch (IOException e) {
					Log.e(LOG_TAG, "DataBase Installation : database creation failed");
					// Rethrown so the outer handler removes the partial output file.
					throw e;
				}

				// Close the streams
				myOutput.flush();
				// Each input stream is closed after its bytes are written. The output stays open
				// for the next resource.
				myInputStream.close();

			}
			myOutput.close();
		} catch (IOException e) {
			Log.e(LOG_TAG, "DataBase Installation : database creation failed");
			// Removes the half-written file and rethrows it unchecked, which createDataBase turns
			// into an Error.
			new File(fileName).delete();
			throw new RuntimeException(e);
		}
	}

	/**
	 * Left empty because the schema and data come from the copied resource file.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	/**
	 * The upgrade runs in two phases. Notes are read from the old file first, and the new file is
	 * written only if that read succeeded.
	 */
	private void upgradeDB() {
		List<NotesBackup> notesBackupList = new ArrayList<>();
		String oldDatabaseName = "";
		try {
			int myVersion;
			preferenceLoader = new PreferenceLoader(myContext);
			myVersion = preferenceLoader.getDatabaseVersion();
			// Example: a stored version of 20 goes on to upgrade, while 21 stops here.
			if (myVersion >= DATABASE_VERSION) {
				return;
			}
			Log.i(LOG_TAG + getClass().getSimpleName(),
					"Upgrading database from version " + myVersion + " to " + DATABASE_VERSION + ", which may destroy all old data");
			String dbPath = getDbPath(myContext);
			// The first existing file wins. If both v20 and v19 exist, only v20's notes are read.
			File oldDB20 = new File(dbPath+ DATABASE_NAME_V20);
			if(oldDB20.exists()){
				oldDatabaseName = DATABASE_NAME_V20;
			}else {
				File oldDB19 = new File(dbPath + DATABASE_NAME_V19);
				if (oldDB19.exists()) {
					oldDatabaseName = DATABASE_NAME_V19;
				} else {
					File oldDB18 = new File(dbPath + DATABASE_NAME_V18);
					if (oldDB18.exists()) {
						oldDatabaseName = DATABASE_NAME_V18;
					} else {
						File oldDB17 = new File(dbPath + DATABASE_NAME_V17);
						if (oldDB17.exists()) {
							oldDatabaseName = DATABASE_NAME_V17;
						} else {
							File oldDB16 = new File(dbPath + DATABASE_NAME_V16);
							if (oldDB16.exists()) {
								oldDatabaseName = DATABASE_NAME_V16;
							} else {
								File oldDB15 = new File(dbPath + DATABASE_NAME_V15);
								if (oldDB15.exists()) {
									oldDatabaseName = DATABASE_NAME_V15;
								} else {
									File oldDB14 = new File(dbPath + DATABASE_NAME_V14);
									if (oldDB14.exists()) {
										oldDatabaseName = DATABASE_NAME_V14;
									} else {
										File oldDB13 = new File(dbPath + DATABASE_NAME_V13);
										if (oldDB13.exists()) {
											oldDatabaseName = DATABASE_NAME_V13;
										} else {
											File oldDB12 = new File(dbPath + DATABASE_NAME_V12);
											if (oldDB12.exists()) {
												oldDatabaseName = DATABASE_NAME_V12;
											} else {
												File oldDB11 = new File(dbPath + DATABASE_NAME_V11);
												if (oldDB11.exists()) {
													oldDatabaseName = DATABASE_NAME_V11;
												} else {
													File oldDB10 = new File(dbPath + DATABASE_NAME_V10);
													if (oldDB10.exists()) {
														oldDatabaseName = DATABASE_NAME_V10;
													} else {
														File oldDB8 = new File(dbPath + DATABASE_NAME_V8);
														if (oldDB8.exists()) {
															oldDatabaseName = DATABASE_NAME_V8;
														} else {
															File oldDB7 = new File(dbPath + DATABASE_NAME_V7);
															if (oldDB7.exists()){
																oldDatabaseName = DATABASE_NAME_V7;
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
			// An empty name means no earlier file was found. The notes list stays empty, but the
			// station id update and version save still run.
			if (oldDatabaseName.trim().length() > 0) {
				SQLiteDatabase oldDatabase = SQLiteDatabase
						.openDatabase(dbPath + oldDatabaseName, null, SQLiteDatabase.OPEN_READONLY);
				try {
					Cursor notesCursor = oldDatabase.query("STATION_USER_DATA",
							new String[] {"icao", "notes"}, null, null, null,
							null, null);
					try {
						while (notesCursor.moveToNext()) {
							// Each STATION_USER_DATA row with its icao and notes columns becomes
							// one backup entry.
							NotesBackup notesBackup = new NotesBackup(notesCursor);
							notesBackupList.add(notesBackup);
						}
					} finally {
						notesCursor.close();
					}
				} finally {
					oldDatabase.close();
				}
			}
		}catch (Exception ex){
			ex.printStackTrace();
			// A failure while reading returns before the new file is touched or the version is
			// saved, so the upgrade runs again on the next start.
			return;
		}

		try {
			// Opened separately from the helper's shared handle and closed again below.
			SQLiteDatabase upgradeDatabase = SQLiteDatabase.openDatabase(getDbPath(myContext) + DATABASE_NAME, null,
					SQLiteDatabase.OPEN_READWRITE);
			StationWeather stationWeather = new StationWeather();
			// Station ids are updated before the saved notes are inserted.
			stationWeather.updateWeatherStationIds(upgradeDatabase);
			try{
				Log.d("Upgrade", "upgradeDB: " + notesBackupList.size());
				if (notesBackupList.size() > 0) {

					for (NotesBackup notesBackup : notesBackupList) {
						ContentValues values = new ContentValues();
						values.put("icao", notesBackup.icao);
						values.put("notes", notesBackup.notes);
						// One insert per note. A failure stops the remaining inserts, but it is
						// caught, so the version is still saved.
						upgradeDatabase.insert("STATION_USER_DATA", null, values);
					}
				}
			}catch (Exception e){
				e.printStackTrace();
			}

			// The version is saved before the old file is deleted. If the delete fails, the
			// upgrade is not tried again.
			preferenceLoader.setDatabaseVersion(DATABASE_VERSION);
			if (upgradeDatabase != null) upgradeDatabase.close();
			if (oldDatabaseName.trim().length() > 0) {
				try {
					// Removed only once the new file holds the updated station ids and the notes.
					boolean success = myContext.deleteDatabase(oldDatabaseName);
					Log.v(LOG_TAG, "Upgrading " + success);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}catch (Exception ex){
			ex.printStackTrace();
			// A failure in the write phase is rethrown as an Error. It is not caught by the
			// constructor.
			throw new Error("Database could not be copied");
		}
	}


	/**
	 * Left empty because version changes are handled by upgradeDB through the stored preference.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {

	}

}
