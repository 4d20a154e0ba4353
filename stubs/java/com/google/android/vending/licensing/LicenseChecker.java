// Stand-in for com.google.android.vending.licensing.LicenseChecker of the Play licensing library
// (no registry here serves it). Only the members the app calls. It stands in for the licence
// server too, and that server ALWAYS refuses: checkAccess always answers dontAllow(NOT_LICENSED).
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {

    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
    }

    /** Always refuses: no licence is ever granted. */
    public void checkAccess(LicenseCheckerCallback callback) {
        callback.dontAllow(Policy.NOT_LICENSED);
    }

    /** The refusing server sends no licensing URL, so there is nothing to open. */
    public void followLastLicensingUrl(Context context) {
    }
}
