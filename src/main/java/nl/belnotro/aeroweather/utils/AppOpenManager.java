/*
 * Shows an app open ad when the main AeroWeather activity starts, unless premium mode is enabled.
 * The constructor registers the instance for activity callbacks and process lifecycle events.
 * onStart requests an ad each time the process comes to the foreground, and the load callback
 * stores the result in appOpenAd. onActivityStarted tracks the current activity and calls
 * showAdsIfAvailable, which either shows the held ad or asks fetchAd for one. After a shown ad is
 * dismissed, the reference is cleared and a new fetch begins. All of this shares the appOpenAd,
 * isLoadingAd, isShowingAd and currentActivity fields.
 */
package nl.belnotro.aeroweather.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

import nl.belnotro.aeroweather.AeroWeather;
import nl.belnotro.aeroweather.AeroweatherApplication;
import nl.belnotro.aeroweather.loaders.PreferenceLoader;

public class AppOpenManager  implements LifecycleObserver, Application.ActivityLifecycleCallbacks {

    private static final String LOG_TAG = "AppOpenManager";
    /**
     * Ad unit passed to every AppOpenAd.load call.
     */
    private static final String AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

    /**
     * A non-null value means a loaded ad that has not yet been dismissed; isAdAvailable checks
     * only this.
     */
    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback = null;
    private final AeroweatherApplication myApplication;
    private AdRequest request;
    /**
     * Set by fetchAd before a load and cleared by either load callback, so overlapping fetchAd
     * calls start just one load.
     */
    private boolean isLoadingAd = false;
    /**
     * Set only when the ad reports it is on screen and cleared on dismissal, which blocks a second
     * show during that window.
     */
    private boolean isShowingAd = false;

    /**
     * Wall-clock milliseconds of the last successful load.
     */
    private long loadTime = 0;

    /**
     * The most recently created or started activity, used as the host for show.
     */
    private Activity currentActivity;

    /**
     * Registration happens before the premium check, so lifecycle callbacks always arrive. In
     * premium mode loadCallback stays null, and the callers below check the premium flag before
     * loading or showing.
     */
    public AppOpenManager(AeroweatherApplication myApplication) {
        this.myApplication = myApplication;
        this.myApplication.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        if (!PreferenceLoader.getInstance().isPremiumModeEnabled()) {
            loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
                // Called when an app open ad has loaded.
                @Override
                public void onAdLoaded(AppOpenAd ad) {
                    Log.d(LOG_TAG, "onAdLoaded: " + ad);
                    appOpenAd = ad;
                    isLoadingAd = false;
                    loadTime = (new Date()).getTime();

                }

                // Called when an app open ad has failed to load.
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    Log.d(LOG_TAG, "onAdFailedToLoad: " + loadAdError);

                    isLoadingAd = false;
                }
            };
        }
    }

    /**
     * LifecycleObserver method that loads an app open ad when the app moves to foreground.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // Loads without consulting isAdAvailable or isLoadingAd; a successful load replaces any ad
        // already held.
        if (!PreferenceLoader.getInstance().isPremiumModeEnabled()) {
            request = getAdRequest();
            AppOpenAd.load(
                    myApplication, AD_UNIT_ID, request,
                    AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
        }
    }

    /**
     * Show the ad if one isn't already showing.
     */
    public void showAdsIfAvailable() {
        // Only show ad if there is not already an app open ad currently showing
        // and an ad is available.

        // Get current Activity to show the ad
        if (!isShowingAd && isAdAvailable()) {
            // A new callback is attached for each show. Dismissal clears the ad and the flag, then
            // prefetches the next ad so a later start has one ready.
            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Set the reference to null so isAdAvailable() returns false.
                            appOpenAd = null;
                            isShowingAd = false;

                            fetchAd();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {

                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            isShowingAd = true;
                        }
                    };

            // With no current activity, the held ad is kept for a later call.
            if (currentActivity != null) {
                appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
                appOpenAd.show(currentActivity);
            }
        } else {
            // Reached when an ad is showing or none is held. fetchAd returns early if an ad is
            // still held or a load is in flight, so only the empty case starts a load.
            fetchAd();
        }
    }

    private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 1000;
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    /**
     * Request an ad.
     */
    public void fetchAd() {
        // Have unused ad, no need to fetch another.
        if (isAdAvailable() || isLoadingAd) {
            return;
        }

        // Set before the asynchronous load so that calls made before a callback fires return
        // early.
        isLoadingAd = true;

        request = getAdRequest();
        AppOpenAd.load(
                myApplication, AD_UNIT_ID, request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);

    }

    private AdRequest getAdRequest() {
        // A fresh default request is built for each load.
        return new AdRequest.Builder().build();
    }

    public boolean isAdAvailable() {
        return appOpenAd != null;
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        currentActivity = activity;
        Log.d(LOG_TAG, "onActivityCreated: " + activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Any started activity becomes the host, but an ad is attempted only for AeroWeather
        // instances.
        currentActivity = activity;

        if (!PreferenceLoader.getInstance().isPremiumModeEnabled()) {
            if (currentActivity instanceof AeroWeather) {
                AppOpenManager.this.showAdsIfAvailable();
            }
        }
        Log.d(LOG_TAG, "onActivityStarted: " + activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.d(LOG_TAG, "onActivityResumed: " + activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Log.d(LOG_TAG, "onActivityPaused: " + activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Log.d(LOG_TAG, "onActivityStopped: " + activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Log.d(LOG_TAG, "onActivitySaveInstanceState: " + activity);

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Clears the reference whichever activity is destroyed; the next create or start sets it
        // again.
        currentActivity = null;
        Log.d(LOG_TAG, "onActivityDestroyed: " + activity);

    }
}
