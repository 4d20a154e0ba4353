// Stand-in for com.sparklingapps.inapp.AeroWeatherInAppRepository, the in-app billing repository
// (no registry here serves it). Only the members the app calls. There is no billing service:
// every product answers unpaid (false), always, and buying never succeeds.
package com.sparklingapps.inapp;

import android.app.Activity;
import android.widget.Toast;

import androidx.lifecycle.LiveData;

public class AeroWeatherInAppRepository {

    private AeroWeatherInAppRepository() {
    }

    /** Never holds null; false (unpaid) for every product, and nothing can change it. */
    public static LiveData<Boolean> isPurchased(String sku) {
        return new LiveData<Boolean>(Boolean.FALSE) {
        };
    }

    /** Buying never succeeds: there is no billing service, which a short message says. */
    public static void buySku(Activity activity, String sku) {
        Toast.makeText(activity, "Billing is not available.", Toast.LENGTH_SHORT).show();
    }
}
