/*
 * Sends a push whose gcmdata carries a dataquery of three records: an update, a delete and an
 * imagechange. It then runs the job 1002 that FcmIntentService enqueued and checks the content
 * database, the user database's favourites, the image file, the notification and the stored topic.
 * The app is first started to the home screen, which through Host.start resets
 * DataProvider.databasePath, the path read back at the end. Each test gets a Wi-Fi network and a
 * freshly initialised FirebaseApp.
 */
package com.seltavik.cg.notificationFcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;
import com.seltavik.cg.activity.ActivityHomeNew;
import com.seltavik.cg.host.EnqueuedWork;
import com.seltavik.cg.host.Host;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import app.data.AppConfig;
import app.data.DataProvider;

/**
 * A pushed content update from the program's start: FcmIntentService hands the update to
 * FcmUpdateDbIntentService (job 1002), which the test runs as the job host does.
 */
@RunWith(RobolectricTestRunner.class)
public class FcmUpdateDbTest {

    private Application app;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Host.online();
        FirebaseApp.clearInstancesForTest();
        FirebaseApp.initializeApp(app);
    }

    @After
    public void tearDown() {
        FirebaseApp.clearInstancesForTest();
    }

    @Test
    public void pushedUpdateChangesTheEntitiesItNames() throws Exception {
        startToHome(Host.launchIntent());
        // The favourite for museum 9 is there so the delete record's effect on the user database
        // can be seen.
        new DataProvider(true).addFavorite(9, "Narbo Via", "narbo_via.jpg", "museum", "Museum", "map_view", 0);
        String favourite = "select entity_name from Favorites where entity_id = ? and entity_tableName = 'museum'";
        // This read-only handle stays open across the job and is queried again afterwards.
        SQLiteDatabase user = SQLiteDatabase.openDatabase(AppConfig.userDataDir + "user.db", null, SQLiteDatabase.OPEN_READONLY);
        assertEquals("Narbo Via", single(user, favourite, "9"));
        File oldImage = new File(AppConfig.storagePath + "images/cite_de_carcassonne.jpg");
        // The non-short-circuit | runs both calls. On a first run mkdirs and createNewFile are
        // both true. The check fails only if the directory and the file both already existed.
        assertTrue(oldImage.getParentFile().mkdirs() | oldImage.createNewFile());
        // Records are separated by "^^", fields by "#@#", and key from value by "#$#". The records
        // set opening_hours of castle 2, delete museum 9, and change the image of castle 1.
        String body = "entity_id#$#2#@#table_name#$#castle#@#column_name#$#opening_hours#@#value#$#Daily 9:00-19:00#@#action#$#update"
                + "^^entity_id#$#9#@#table_name#$#museum#@#action#$#delete"
                + "^^entity_id#$#1#@#table_name#$#castle#@#action#$#imagechange";
        // topic_ready 1.1 is expected to end up as subscribed_topic in myPref.
        String gcmdata = new JSONObject().put("message", "New opening hours").put("dataquery", body)
                .put("topic_ready", "1.1").toString();

        Bundle data = new Bundle();
        data.putString("gcmdata", gcmdata);
        Robolectric.setupService(FcmIntentService.class).onMessageReceived(new RemoteMessage(data));
        // Before the job runs, no notification has been posted for the update.
        assertNull("an update is no notification of its own", shadowOf(notifications).getNotification(840));
        // Exactly one intent was queued for job 1002, and running it removes it.
        assertEquals(1, EnqueuedWork.run(1002));

        SQLiteDatabase content = SQLiteDatabase.openDatabase(DataProvider.databasePath, null, SQLiteDatabase.OPEN_READONLY);
        assertEquals("Daily 9:00-19:00", single(content, "select opening_hours from castle where id = ?", "2"));
        assertNull("museum 9 deleted", single(content, "select name from museum where id = ?", "9"));
        // Museum 10 remains, so only the named row was deleted.
        assertEquals("the other museums stay", "Musée du Louvre", single(content, "select name from museum where id = ?", "10"));
        content.close();
        assertNull("its favourite deleted", single(user, favourite, "9"));
        user.close();
        assertFalse("the changed image's old file removed", oldImage.exists());

        // The message is posted as notification 840 only once the job has run.
        Notification shown = shadowOf(notifications).getNotification(840);
        assertNotNull("the update's message is shown", shown);
        assertEquals("New opening hours", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("1.1", app.getSharedPreferences("myPref", 0).getString("subscribed_topic", null));
    }

    /**
     * Returns the first column of the first row, or null when there is no row. try-with-resources
     * closes the cursor either way.
     */
    private static String single(SQLiteDatabase db, String sql, String arg) {
        try (Cursor cursor = db.rawQuery(sql, new String[] {arg})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /** Starts the intent's activity and follows the activities it starts up to the home screen. */
    private static Activity startToHome(Intent intent) throws Exception {
        // Follows at most 3 started activities and requires the home screen at the end.
        Activity current = Host.start(intent, 3);
        assertTrue("not at the home screen: " + current, current instanceof ActivityHomeNew);
        return current;
    }
}
