package nl.belnotro.aeroweather.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import nl.belnotro.aeroweather.activity.StationMapFragmentActivity;
import nl.belnotro.aeroweather.entity.Station;

/**
 * Singleton utility class to handle Map.
 */
public class Extras {

	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static Extras extras = null;

	private static final String LOG_TAG = "Extras";

	/**
	 * Singleton method that returns itself
	 * 
	 * @return
	 */
	public static Extras getInstance() {
		Log.d(LOG_TAG, "Accessing google extras");
		if (extras == null) {
			extras = new Extras();
		}
		return extras;
	}

	/**
	 * Check if google play service is installed or not
	 * 
	 * @param context
	 * 
	 * @return boolean (true for installed and false for not installed)
	 */
	public boolean isGooglePlayServicesAvailable(Context context) {
		int status = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(context);
		// Only SUCCESS counts. Missing, outdated or disabled services all return false.
		if (status == ConnectionResult.SUCCESS) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Open map activity
	 * 
	 * @param station
	 */
	public void showMap(Context context, Station station) {
		// Failures such as an unresolvable activity are printed and swallowed, so the caller gets
		// no signal.
		try {
			Intent intent = new Intent(context, StationMapFragmentActivity.class);
			// StationMapFragmentActivity must read the station under this same "currentStation"
			// key.
			intent.putExtra("currentStation", station);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

}
