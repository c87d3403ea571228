/*
 * Drives the daily word-of-the-day path under Robolectric, from the launch to the posted
 * notification, and then checks that turning the preference off stops it. The launch flow is
 * followed to the home screen, and the alarm it registered is read back and fired by hand. The
 * test then runs the enqueued job and compares the notification with the bundled database and with
 * the image file the local server serves. The steps depend on each other's state, so they must run
 * in this order.
 */
package com.seltavik.cg.notificationWod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.seltavik.cg.activity.ActivityHomeNew;
import com.seltavik.cg.activity.CheckSDCard;
import com.seltavik.cg.host.EnqueuedWork;
import com.seltavik.cg.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;

import app.data.DataProvider;
import standin.StandInServer;

/**
 * The word of the day from the program's start: SplashScreen schedules the daily alarm, the test
 * fires it, AlarmReceiver enqueues WodGenerateNotificationService (job 1003) and the test runs that
 * job as the job host does.
 */
@RunWith(RobolectricTestRunner.class)
public class WodNotificationTest {

    @Test
    public void scheduledAlarmShowsAWordOfTheShippedData() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The network is reported up and the local HTTP server started before the launch, so the
        // notification's image can later be fetched from it.
        Host.online();
        StandInServer.start();
        startToHome(Host.launchIntent());

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // getNextScheduledAlarm returns the earliest pending alarm, so null here means the launch
        // flow registered none.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertNotNull("SplashScreen scheduled no alarm", alarm);
        assertEquals(WodNotificationScheduler.AlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // Repeats once a day. Only the hour of the first trigger is checked, in the local time
        // zone, so the minute and the date may vary.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar due = Calendar.getInstance();
        due.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(9, due.get(Calendar.HOUR_OF_DAY));

        // Sending the PendingIntent delivers the broadcast as the system would at the trigger
        // time, and the short idle lets the receiver run and enqueue its work.
        alarm.operation.send();
        Host.idle(Duration.ofMillis(100));
        // Exactly one run means the receiver enqueued the job once for this firing.
        assertEquals(1, EnqueuedWork.run(WodNotificationScheduler.JOB_ID));

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(notifications).getNotification(1);
        assertNotNull("no word-of-the-day notification", shown);
        assertEquals("Travel local notification", shown.getChannelId());
        String text = shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        // The tap target carries the table, id and name of the chosen term, which the query below
        // uses to find the row it came from.
        Intent target = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(CheckSDCard.class.getName(), target.getComponent().getClassName());
        assertTrue(target.getBooleanExtra("intent_from_termofday", false));
        String table = target.getStringExtra("table_name");
        // Opened read-only at the path DataProvider uses, so the expected name and image come from
        // the same database file.
        SQLiteDatabase content = SQLiteDatabase.openDatabase(DataProvider.databasePath, null, SQLiteDatabase.OPEN_READONLY);
        String image;
        // The table name is concatenated because SQLite cannot bind identifiers, and only the id
        // is bound. A missing term_id extra becomes 0, which matches no row and fails the
        // moveToFirst check.
        try (Cursor row = content.rawQuery("select name, image, is_free from " + table + " where id = ?",
                new String[] {String.valueOf(target.getIntExtra("term_id", 0))})) {
            assertTrue("term " + target.getExtras() + " is not in the shipped data", row.moveToFirst());
            assertEquals(row.getString(0), target.getStringExtra("term_name"));
            assertTrue(text, text.contains(row.getString(0)));
            assertEquals("only free entities", 1, row.getInt(2));
            image = row.getString(1);
        } finally {
            content.close();
        }
        // the entity's image from the media stand-in (no local copy ships), not the logo fallback
        Bitmap served = BitmapFactory.decodeFile(new File("stubs/standin/media_assets", image).getPath());
        // The large icon is treated as square, so its width serves as both sides. For a 200-pixel
        // icon the pixels at (100,2) and (100,198) are compared with the top-centre and
        // bottom-centre pixels of the served image, which also tolerates scaling.
        Bitmap largeIcon = ((BitmapDrawable) shown.getLargeIcon().loadDrawable(app)).getBitmap();
        int size = largeIcon.getWidth();
        assertEquals(served.getPixel(served.getWidth() / 2, 2), largeIcon.getPixel(size / 2, 2));
        assertEquals(served.getPixel(served.getWidth() / 2, served.getHeight() - 2), largeIcon.getPixel(size / 2, size - 2));

        // turned off in the meantime: the alarm enqueues nothing
        app.getSharedPreferences("myPref", 0).edit().putBoolean("show_term_of_the_day_notification", false).commit();
        // The preference was written with commit, synchronously, so this second firing of the same
        // PendingIntent already sees it off.
        alarm.operation.send();
        Host.idle(Duration.ofMillis(100));
        // Zero runs means the receiver read the preference and enqueued nothing.
        assertEquals(0, EnqueuedWork.run(WodNotificationScheduler.JOB_ID));
    }

    /** Starts the intent's activity and follows the activities it starts up to the home screen. */
    private static Activity startToHome(Intent intent) throws Exception {
        Activity current = Host.start(intent, 3);
        // The chain of started activities must end on the home screen, and the message names the
        // activity it ended on instead.
        assertTrue("not at the home screen: " + current, current instanceof ActivityHomeNew);
        return current;
    }
}
