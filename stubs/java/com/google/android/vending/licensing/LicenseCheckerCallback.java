// Stand-in for com.google.android.vending.licensing.LicenseCheckerCallback of the Play licensing
// library (no registry here serves it).
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {

    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
