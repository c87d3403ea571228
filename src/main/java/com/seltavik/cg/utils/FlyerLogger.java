package com.seltavik.cg.utils;

import android.app.Activity;
import android.content.Context;

import app.data.AppHelper;

/**
 * Logs one flyer showing to analytics: FlyerActivity logs its start (onStart, "Flyer Shown") and
 * its end (onPause, "Flyer Closed").
 */
public class FlyerLogger {

    private final Context context;
    private final boolean started;

    /** @param started true for the flyer's start, false for its end */
    public FlyerLogger(Activity activity, boolean started) {
        this.context = activity;
        this.started = started;
    }

    public void log() {
        // A failing analytics call is printed and swallowed, so logging can never break the
        // flyer's onStart or onPause.
        try {
            AppHelper.getInstance(context).logEvent(started ? "Flyer Shown" : "Flyer Closed");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
