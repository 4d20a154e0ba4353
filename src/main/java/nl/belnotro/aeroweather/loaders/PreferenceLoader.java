/*
 * Reads and writes the app's user settings in one private SharedPreferences file, with a key
 * constant for each setting. Getters return the stored value or a hard-coded default, so every
 * setting has a value before the user ever changes it. Setters write through a single editor held
 * by the object and commit each change at once, so later reads see it. Most code reaches the class
 * through getInstance, which lazily builds one shared object, while the Context constructor gives
 * a separate instance over the same file.
 */
package nl.belnotro.aeroweather.loaders;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;

import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.utils.CommonFunctions;
import nl.belnotro.aeroweather.utils.Language;

/**
 * Class which contains the all the getters for the user preferences in the settings intent.
 * This class also contains all the names of the keys of the preferences in the settings intent.
 */
public class PreferenceLoader
{
	/**
	 * Every instance opens this one file in MODE_PRIVATE, so all getters and setters share the
	 * same stored values whichever constructor built the object.
	 */
	public static final String SHARED_PREF_NAME = "aero_weather_prefs";

	/**
	 * A key must always be read with the same type it was written with, because SharedPreferences
	 * throws ClassCastException when, for example, getString meets a stored boolean.
	 */
	public static final String LOAD_DATA_PREF_KEY = "load_startup_data_preference";
	public static final String UNIT_PREF_KEY = "unit_preference";
	public static final String COORDINATES_UNIT_PREF_KEY = "coordinates_unit_list_preference";
	public static final String DISTANCE_UNIT_PREF_KEY = "distance_unit_list_preference";
	public static final String WIND_UNIT_PREF_KEY = "wind_unit_list_preference";
	public static final String PRESSURE_UNIT_PREF_KEY = "pressure_unit_list_preference";
	public static final String ALTITUDE_UNIT_PREF_KEY = "altitude_unit_list_preference";
	public static final String RUNWAY_UNIT_PREF_KEY = "runway_unit_list_preference";
	public static final String TEMPERATURE_PREF_KEY = "temperature_unit_list_preference";
	public static final String VISIBILITY_UNIT_PREF_KEY = "visibility_unit_list_preference";

	public static final String OVERVIEW_LIST_PREF_KEY = "overview_list_preference";
	public static final String OVERVIEW_HUMIDITY_PREF_KEY = "overview_humidity_preference";
	public static final String ORIGINAL_STATION_UNITS_PREF_KEY = "original_station_unit_preference";
	public static final String WIND_DIRECTION_PREF_KEY = "wind_direction_list_preference";
	public static final String FORMAT_PREF_KEY = "format_preference";

	public static final String NIGHT_MODE_KEY = "nightmode";
	public static final String SHOW_RUNWAYS_PREF_KEY = "show_runways_preference";
	public static final String SHOW_PREV_METARS_PREF_KEY = "show_previous_metar_preference";
	public static final String ORDER_BY_PREF_KEY = "order_by_list_preference";
	public static final String SHOW_LOCAL_TIME_PREF_KEY = "show_local_time_preference";
	public static final String SHOW_CIVIL_TWILIGHT_PREF_KEY = "show_civil_twilight_preference";
	public static final String SHOW_REMARKS_PREF_KEY = "show_remarks_preference";
	public static final String STATE_OF_DETAILS = "detailsstate";
	public static final String PREVIOUS_RAW_STATE = "previous_raw_active_state";
	public static final String DATABASE_VERSION = "databaseVersion";
	public static final String OVERVIEW_STATION_CODE_PREF_KEY = "overview_station_code";
	public static final String SHOW_MOON_DATA_PREF_KEY = "show_moon_data_preference";
	public static final String SHOW_CALCULATIONS_PREF_KEY = "show_calculations_preference";
	
	public static final String NOTAMS_PERIOD_PREF_KEY = "notams_period_preference";
	public static final String NOTAMS_FORMAT_PREF_KEY = "notams_format_preference";
	public static final String NOTAMS_TRAFFIC_PREF_KEY = "notams_traffic_preference";
	
	public static final String SHOW_MIL_CODE_PREF_KEY = "show_milcode_preference";
	public static final String SHOW_HEAT_INDEX_PREF_KEY = "show_heat_index_preference";
	public static final String TWILIGHT_PREF_KEY = "twilight_preference";
	public static final String DROPBOX_NAME = "dropbox_name";
	public static final String DROPBOX_ACCESS_TOKEN = "dropbox_access_token";
	public static final String DROPBOX_FOLDER_PATH = "dropbox_folder_path";
	public static final String FEEDBACK_PREF_KEY = "feedback_preference";
	public static final String FLIGHT_RULES_PREF_KEY = "flight_rules_list_preference";
	public static final String TEXT_SIZE_PREF_KEY= "textsize_preference";
	public static final String PREMIUM_PREF_KEY = "is_Premium";
	public static final String ISINITIALRUN_PREF_KEY = "initialrun";

	public static final String APP_LANGUAGE_KEY="app_language";

	/**
	 * Filled lazily by getInstance; instances built with the Context constructor are never stored
	 * here.
	 */
	static PreferenceLoader instance;
	private Context context = null;

	private SharedPreferences preferences = null;
	/**
	 * One editor is kept for the object's lifetime and reused by every setter, and each setter
	 * commits right after its put, so no edit is left pending between calls.
	 */
	private SharedPreferences.Editor settings;

	/**
	 * Takes its Context from CommonFunctions instead of from a caller, which is what lets
	 * getInstance work without arguments; the editor is created only when preferences is non-null,
	 * otherwise settings stays null.
	 */
	public PreferenceLoader()
	{
		context = CommonFunctions.getContext();
		preferences = context.getSharedPreferences(SHARED_PREF_NAME, context.MODE_PRIVATE);
		if(preferences != null)
		{
			settings =  preferences.edit();
		}
	}


	/**
	 * The caller's Context is used both to open the preference file and, later, to read the
	 * resource arrays behind the NOTAM defaults.
	 */
	public PreferenceLoader(Context context)
	{
		this.context = context;
		preferences = context.getSharedPreferences(SHARED_PREF_NAME, context.MODE_PRIVATE);
		settings =  preferences.edit();
	}


	public boolean loadDataOnStartup()
	{
		return preferences.getBoolean(LOAD_DATA_PREF_KEY, false);
	}

	public String getOverviewListType()
	{
		// Reads the same key as showRawText but falls back to an empty string, not "Decoded", when
		// nothing is stored.
		return preferences.getString(OVERVIEW_LIST_PREF_KEY, "");
	}
	
	public boolean showRawText()
	{
		// True only for an exact, case-sensitive "Raw": an unset key yields "Decoded" and so
		// false, and a stored "raw" would also give false.
		return "Raw".equals(preferences.getString(OVERVIEW_LIST_PREF_KEY, "Decoded"));
	}

	public boolean showRunways()
	{
		return preferences.getBoolean(SHOW_RUNWAYS_PREF_KEY, false);
	}

	public boolean showPreviousMetars()
	{
		return preferences.getBoolean(SHOW_PREV_METARS_PREF_KEY, false);
	}

	public String getOrderByType()
	{
		// Defaults to "User defined" when no ordering has been chosen.
		return preferences.getString(ORDER_BY_PREF_KEY, "User defined");
	}

	public boolean showLocalTimes()
	{
		return preferences.getBoolean(SHOW_LOCAL_TIME_PREF_KEY, false);
	}

	public boolean showCivilTwilight()
	{
		return preferences.getBoolean(SHOW_CIVIL_TWILIGHT_PREF_KEY, false);
	}

	public boolean showRemarks()
	{
		return preferences.getBoolean(SHOW_REMARKS_PREF_KEY, false);
	}

	public String getFlightRule()
	{
		return preferences.getString(FLIGHT_RULES_PREF_KEY, "NOAA");
	}

	public String getWindDirectionIndicator()
	{
		return preferences.getString(WIND_DIRECTION_PREF_KEY, "From");
	}

	public boolean showOriginalStationUnits()
	{
		return preferences.getBoolean(ORIGINAL_STATION_UNITS_PREF_KEY, false);
	}

	public String getWindUnit()
	{
		return preferences.getString(WIND_UNIT_PREF_KEY, "kts");
	}

	public String getTemperatureUnit()
	{
		// The default is the degree sign followed by C, produced by decoding the HTML entity on
		// every call.
		return preferences.getString(TEMPERATURE_PREF_KEY, Html.fromHtml("&#176;C").toString());
	}

	public String getAltitudeUnit()
	{
		return preferences.getString(ALTITUDE_UNIT_PREF_KEY, "feet");
	}

	public String getVisibilityUnit()
	{
		return preferences.getString(VISIBILITY_UNIT_PREF_KEY, "meter");
	}

	public String getPressureUnit()
	{
		return preferences.getString(PRESSURE_UNIT_PREF_KEY, "hPa");
	}

	public String getCoordinatesUnit()
	{
		// Unlike the other unit getters, this one returns an empty string when no coordinates unit
		// is stored.
		return preferences.getString(COORDINATES_UNIT_PREF_KEY, "");
	}

	public String getDistanceUnit()
	{
		return preferences.getString(DISTANCE_UNIT_PREF_KEY, "NM");
	}

	public static PreferenceLoader getInstance()
	{
		// The first call builds the shared instance through the no-arg constructor; every later
		// call returns that same object.
		if(instance == null)
			instance = new PreferenceLoader();
		return instance;
	}

	public boolean isNightMode()
	{
		return preferences.getBoolean(NIGHT_MODE_KEY, false);
	}

	public String getRunwayUnit()
	{
		return preferences.getString(RUNWAY_UNIT_PREF_KEY, "feet");
	}



	/**
	 * Generic write for a string value under any key; commit() writes to storage synchronously
	 * before this returns.
	 */
	public void setPreference(String preference_name, String value)
	{
		settings.putString(preference_name, value);
		settings.commit();
	}

	/**
	 * Boolean counterpart of the string overload; int settings such as text size and database
	 * version have their own setters.
	 */
	public void setPreference(String preference_name, boolean value)
	{
		settings.putBoolean(preference_name, value);
		settings.commit();
	}

	public void setPreviousRawState(boolean value)
	{
		settings.putBoolean(PREVIOUS_RAW_STATE, value);
		settings.commit();
	}

	public boolean getPreviousRawState()
	{
		// Unlike most flags here this one defaults to true, so raw text counts as previously
		// active until false is saved.
		return preferences.getBoolean(PREVIOUS_RAW_STATE, true);
	}

	public String getNotamsPeriodPreference()
	{
		// The default is looked up on each call as the first item of the resource array through
		// the stored context; a saved value always takes precedence.
		return preferences.getString(NOTAMS_PERIOD_PREF_KEY, context.getResources().getStringArray(R.array.notams_period_preference_items)[0]);
	}

	public String getNotamsFormatPreference()
	{
		return preferences.getString(NOTAMS_FORMAT_PREF_KEY, context.getResources().getStringArray(R.array.notams_format_preference_items)[0]);
	}
	
	public String getNotamsTrafficPreference()
	{
		return preferences.getString(NOTAMS_TRAFFIC_PREF_KEY, context.getResources().getStringArray(R.array.notams_traffic_preference_items)[0]);
	}

	public boolean isMILCode()
	{
		return preferences.getBoolean(SHOW_MIL_CODE_PREF_KEY, false);
	}

	/**
	 * Stored as an int, so it must be read back with getDatabaseVersion and not with a string
	 * getter.
	 */
	public void setDatabaseVersion(int value)
	{
		settings.putInt(PreferenceLoader.DATABASE_VERSION, value);
		settings.commit();
	}

	public int getDatabaseVersion()
	{
		// Returns 0 until setDatabaseVersion has stored a value.
		return preferences.getInt(DATABASE_VERSION, 0);
	}

	public void setStationCodeInOverViewListPreference(String stationCode)
	{
		settings.putString(PreferenceLoader.OVERVIEW_STATION_CODE_PREF_KEY, stationCode);
		settings.commit();
	}

	public String getStationCodeInOverViewListPreference()
	{
		// Defaults to "both" when no station code display has been chosen.
		return preferences.getString(OVERVIEW_STATION_CODE_PREF_KEY, "both");
	}

	public void setHumidityInOverViewListPreference(String humidityKey)
	{
		settings.putString(PreferenceLoader.OVERVIEW_HUMIDITY_PREF_KEY, humidityKey);
		settings.commit();
	}

	public String getHumidityInOverViewListPreference()
	{
		// The humidity setting is kept as a string, so the default is the text "0", not a number.
		return preferences.getString(OVERVIEW_HUMIDITY_PREF_KEY, "0");
	}

	public boolean showMoonData()
	{
		return preferences.getBoolean(SHOW_MOON_DATA_PREF_KEY, false);
	}

	public boolean showCalculations()
	{
		return preferences.getBoolean(SHOW_CALCULATIONS_PREF_KEY, false);
	}

	public boolean showHeatIndex()
	{
		return preferences.getBoolean(SHOW_HEAT_INDEX_PREF_KEY, false);
	}

	public String getTwilightPreference()
	{
		// Defaults to "Off" when no twilight option is stored.
		return preferences.getString(TWILIGHT_PREF_KEY, "Off");
	}

	public void setTextSizePreference(int value) {
		settings.putInt(TEXT_SIZE_PREF_KEY, value);
		settings.commit();
	}

	public int getTextSize() {
		// Returns 0 until setTextSizePreference has stored a size.
		return preferences.getInt(TEXT_SIZE_PREF_KEY, 0);
	}

	public void setPremiumModeEnabled(boolean value) {
		settings.putBoolean(PREMIUM_PREF_KEY, value);
		settings.commit();
	}

	public boolean isPremiumModeEnabled() {
		return preferences.getBoolean(PREMIUM_PREF_KEY, false);
	}

	public boolean isInitialRun() {
		// Defaults to true, so every call reports an initial run until setInitialRun(false) has
		// been committed.
		return preferences.getBoolean(ISINITIALRUN_PREF_KEY, true);
	}


	public void setInitialRun(boolean value)
	{
		settings.putBoolean(PreferenceLoader.ISINITIALRUN_PREF_KEY, value);
		settings.commit();
	}

	public void setAppLanguage(String value)
	{
		settings.putString(APP_LANGUAGE_KEY, value);
		settings.commit();
	}
	public String getAppLanguage()
	{
		// Falls back to the value of Language.English when no language has been saved.
		return preferences.getString(APP_LANGUAGE_KEY, Language.English.getValue());
	}
}
