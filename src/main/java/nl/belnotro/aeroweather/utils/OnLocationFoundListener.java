/*
 * Callbacks reporting a found location, or that location permission is needed.
 */
package nl.belnotro.aeroweather.utils;

import android.location.Location;

public interface OnLocationFoundListener {

    void onLocationFound(Location location);

    void onLocationPermissionRequired();
}
