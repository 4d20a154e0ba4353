// Stand-in for com.sparklingapps.inapp.AeroWeatherInAppRepository, the in-app billing repository
// (no registry here serves it). Only the members the app calls. There is no billing service:
// every product answers unpaid (false) and buying never succeeds.
package com.sparklingapps.inapp;

import android.app.Activity;
import android.widget.Toast;

import androidx.lifecycle.LiveData;

import java.util.HashMap;
import java.util.Map;

public class AeroWeatherInAppRepository {

    private static final Map<String, PurchaseState> purchases = new HashMap<>();

    private AeroWeatherInAppRepository() {
    }

    /** Never holds null; false (unpaid) for every product. */
    public static LiveData<Boolean> isPurchased(String sku) {
        return stateOf(sku);
    }

    /** Buying never succeeds: there is no billing service, which a short message says. */
    public static void buySku(Activity activity, String sku) {
        Toast.makeText(activity, "Billing is not available.", Toast.LENGTH_SHORT).show();
    }

    /**
     * TEST HOOK, nothing else: package-private, so only a test in this package can call it; no main
     * code can make a product paid. Call it on the main thread.
     */
    static void setPurchasedForTest(String sku, boolean purchased) {
        stateOf(sku).set(purchased);
    }

    private static PurchaseState stateOf(String sku) {
        synchronized (purchases) {
            PurchaseState state = purchases.get(sku);
            if (state == null) {
                state = new PurchaseState();
                purchases.put(sku, state);
            }
            return state;
        }
    }

    /** Read-only outside this class: its only setter is private. */
    private static final class PurchaseState extends LiveData<Boolean> {

        PurchaseState() {
            super(Boolean.FALSE);
        }

        private void set(boolean purchased) {
            setValue(purchased);
        }
    }
}
