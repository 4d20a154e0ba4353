// Stand-in for com.google.android.gms.ads.LoadAdError of the Google Mobile Ads SDK 20.x (no
// registry here serves it). Only the members the app calls.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
