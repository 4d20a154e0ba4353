// Stand-in for com.github.javiersantos.appupdater.AppUpdater (no registry here serves it). Only
// the members the app calls. There is no update service: start() finds no update and shows nothing.
package com.github.javiersantos.appupdater;

import android.content.Context;

public class AppUpdater {

    public AppUpdater(Context context) {
    }

    /** How often a found update would be shown; none is ever found. */
    public AppUpdater showEvery(int times) {
        return this;
    }

    /** No update is ever found, so nothing is shown. */
    public void start() {
    }
}
