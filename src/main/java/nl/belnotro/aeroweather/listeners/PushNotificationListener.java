/*
 * Callback that hands over the data Bundle of a received push notification.
 */
package nl.belnotro.aeroweather.listeners;

import android.os.Bundle;

public interface PushNotificationListener {
    void onNotificationReceived(Bundle bundle);
}
