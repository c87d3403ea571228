package com.seltavik.cg.notificationWod;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.core.app.JobIntentService;

import java.util.Calendar;

/**
 * Schedules the daily "term of the day" notification. A repeating AlarmManager alarm wakes
 * AlarmReceiver once a day; the receiver hands the work to WodGenerateNotificationService, which
 * looks up the entity and posts the notification on its worker thread. Scheduling again replaces
 * the earlier alarm (same PendingIntent), so SplashScreen may call schedule() on every start.
 */
public class WodNotificationScheduler {

    /**
     * JobIntentService job id of WodGenerateNotificationService. 1001 and 1002 are the FCM
     * services', 1101 the Firebase sync services'.
     */
    public static final int JOB_ID = 1003;
    /** Request code of the alarm's PendingIntent. */
    private static final int ALARM_REQUEST_CODE = 1003;
    /** Local hour of the day at which the notification is first due; it then repeats daily. */
    private static final int NOTIFICATION_HOUR = 9;

    private final Context context;

    public WodNotificationScheduler(Context context) {
        // Only the application context is kept, so a scheduler that outlives its screen does not
        // hold on to an activity.
        this.context = context.getApplicationContext();
    }

    /** Sets (or resets) the daily alarm, first due at the next NOTIFICATION_HOUR o'clock. */
    public void schedule() {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Without an alarm service nothing is scheduled, and the caller is not told.
        if (alarmManager == null) {
            return;
        }
        // With the same request code and an Intent for the same receiver, every call gets the same
        // PendingIntent, so a new alarm replaces the old one instead of adding a second.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // FLAG_IMMUTABLE exists only from API 23. Apps targeting Android 12 or later must give a
        // mutability flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, ALARM_REQUEST_CODE,
                new Intent(context, AlarmReceiver.class), flags);

        Calendar firstTime = Calendar.getInstance();
        firstTime.set(Calendar.HOUR_OF_DAY, NOTIFICATION_HOUR);
        firstTime.set(Calendar.MINUTE, 0);
        firstTime.set(Calendar.SECOND, 0);
        firstTime.set(Calendar.MILLISECOND, 0);
        // If 9:00 today is now or already past, the first alarm moves to tomorrow. Scheduling at
        // 10:30 gives 9:00 the next day; scheduling at 8:00 gives 9:00 today.
        if (firstTime.getTimeInMillis() <= System.currentTimeMillis()) {
            firstTime.add(Calendar.DAY_OF_YEAR, 1);
        }
        // Inexact: the system may batch it with other alarms; no exact-alarm permission is needed.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, firstTime.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, alarmIntent);
    }

    /**
     * Receives the daily alarm and enqueues WodGenerateNotificationService, unless the user has
     * turned the term-of-the-day notification off since the alarm was set.
     */
    public static class AlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            SharedPreferences prefs = context.getSharedPreferences("myPref", Context.MODE_PRIVATE);
            // A missing key counts as switched on, so the notification comes until the user turns
            // it off.
            if (prefs.getBoolean("show_term_of_the_day_notification", true)) {
                // The service gets an empty Intent and needs no extras.
                JobIntentService.enqueueWork(context, WodGenerateNotificationService.class, JOB_ID, new Intent());
            }
        }
    }
}
