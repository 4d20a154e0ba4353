package nl.belnotro.aeroweather.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.ContextCompat;

/**
 * The device position from the GPS and network providers. The provider and connection states
 * are read when the service starts; the position is the last known one until a new fix comes in,
 * and every fix is passed on to the listener.
 */
public class MyLocation implements LocationListener {

    private static final String LOG_TAG = MyLocation.class.getSimpleName();

    /** Fixes closer together than this are not delivered (milliseconds). */
    private static final long MIN_UPDATE_TIME = 60000;
    /** Moves shorter than this are not delivered (metres). */
    private static final float MIN_UPDATE_DISTANCE = 100;

    public boolean gps_enabled = false;
    public boolean network_enabled = false;
    public boolean netAvailable = false;
    public Location currentLocation = null;
    public double current_lat;
    public double current_long;

    private Activity activity;
    private OnLocationFoundListener listener;
    private LocationManager locationManager;

    public MyLocation(Activity activity, OnLocationFoundListener listener) {
        this.activity = activity;
        this.listener = listener;
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        restartService();
    }

    /**
     * Reads the provider and connection states again and (re)starts the updates. Without the
     * location permission the listener is asked to obtain it, and nothing is started.
     */
    @SuppressLint("MissingPermission")
    public void restartService() {
        gps_enabled = isGpsEnabled();
        network_enabled = isNetworkProviderEnabled();
        netAvailable = CommonFunctions.checkInternetConnection(activity);

        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            listener.onLocationPermissionRequired();
            return;
        }

        locationManager.removeUpdates(this);

        // The newer of the two last known positions is taken until a fix arrives.
        Location lastKnown = null;
        if (gps_enabled) {
            lastKnown = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        if (network_enabled) {
            Location networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (networkLocation != null && (lastKnown == null || networkLocation.getTime() > lastKnown.getTime())) {
                lastKnown = networkLocation;
            }
        }
        if (lastKnown != null) {
            setLocation(lastKnown);
        }

        if (gps_enabled) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    MIN_UPDATE_TIME, MIN_UPDATE_DISTANCE, this, Looper.getMainLooper());
        }
        if (network_enabled) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                    MIN_UPDATE_TIME, MIN_UPDATE_DISTANCE, this, Looper.getMainLooper());
        }
    }

    /**
     * Stops the location updates.
     */
    public void close() {
        locationManager.removeUpdates(this);
    }

    public boolean isGpsEnabled() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public boolean isNetworkProviderEnabled() {
        return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    private void setLocation(Location location) {
        currentLocation = location;
        current_lat = location.getLatitude();
        current_long = location.getLongitude();
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.v(LOG_TAG, "Location found : " + location.getLatitude() + ", " + location.getLongitude());
        setLocation(location);
        listener.onLocationFound(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
        gps_enabled = isGpsEnabled();
        network_enabled = isNetworkProviderEnabled();
    }

    @Override
    public void onProviderDisabled(String provider) {
        gps_enabled = isGpsEnabled();
        network_enabled = isNetworkProviderEnabled();
    }
}
