// Stand-in for com.google.android.gms.ads.AdLoader of the Google Mobile Ads SDK 20.x (no registry
// here serves it). Only the members the app calls. There is no ad service: loadAd loads nothing,
// so the native ad listener is never called.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;

public class AdLoader {

    private AdLoader() {
    }

    /** No ad service is reached; no ad ever arrives. */
    public void loadAd(AdRequest adRequest) {
    }

    public static class Builder {

        public Builder(Context context, String adUnitId) {
        }

        /** The listener is not kept: it would only be called with a loaded ad, and none loads. */
        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener onNativeAdLoadedListener) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader();
        }
    }
}
