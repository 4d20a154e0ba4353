// Stand-in for com.google.android.gms.ads.nativead.NativeAd of the Google Mobile Ads SDK 20.x (no
// registry here serves it). Only the members the app calls. No instance is ever made: no ad loads.
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {

    public abstract void destroy();

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
