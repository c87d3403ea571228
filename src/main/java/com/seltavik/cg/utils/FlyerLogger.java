package com.seltavik.cg.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import app.data.AppHelper;

/**
 * Logs one flyer showing: FlyerActivity logs its start (onStart) and its end (onPause). A start is
 * counted and timed in the preferences ("flyer_shown_count", "flyer_shown_time") and sent to
 * analytics as "Flyer Shown"; an end sends "Flyer Closed" and prints how long it was on screen.
 */
public class FlyerLogger {

    public static final String PREF_SHOWN_COUNT = "flyer_shown_count";
    public static final String PREF_SHOWN_TIME = "flyer_shown_time";

    private final Context context;
    private final boolean started;

    /** @param started true for the flyer's start, false for its end */
    public FlyerLogger(Activity activity, boolean started) {
        this.context = activity;
        this.started = started;
    }

    public void log() {
        try {
            SharedPreferences prefs = context.getSharedPreferences("myPref", Context.MODE_PRIVATE);
            long now = System.currentTimeMillis();
            if (started) {
                prefs.edit()
                        .putInt(PREF_SHOWN_COUNT, prefs.getInt(PREF_SHOWN_COUNT, 0) + 1)
                        .putLong(PREF_SHOWN_TIME, now)
                        .apply();
                AppHelper.getInstance(context).logEvent("Flyer Shown");
            } else {
                long shownAt = prefs.getLong(PREF_SHOWN_TIME, now);
                long seconds = Math.max(0, (now - shownAt) / 1000);
                System.out.println("FlyerLogger : flyer closed after " + seconds + " s");
                AppHelper.getInstance(context).logEvent("Flyer Closed");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
