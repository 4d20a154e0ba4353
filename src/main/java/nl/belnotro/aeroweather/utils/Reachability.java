/*
 * Reports whether the system has an active network, using ConnectivityManager.
 */
package nl.belnotro.aeroweather.utils;

import android.content.Context;
import android.net.ConnectivityManager;

public class Reachability {

	private Context mContext;

	public Reachability(Context context) {

		mContext = context;

	}

	public boolean isInternetAvailable() {
		ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when no default network is active, which maps to false.
		android.net.NetworkInfo ni = connectivity.getActiveNetworkInfo();

		if (ni != null) {

			return true;

		} else {

			return false;

		}

	}

}
