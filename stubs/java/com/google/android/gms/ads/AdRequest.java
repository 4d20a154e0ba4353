// Stand-in for com.google.android.gms.ads.AdRequest of the Google Mobile Ads SDK 20.x (no registry
// here serves it). Only the members the app calls. The request carries nothing: no ad ever loads.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
