/*
 * Hands FcmIntentService push messages and a new token directly, as FCM would, then checks what
 * they leave behind: the notification with id 840, the intent its tap starts and the screens that
 * intent leads to, and the backend registration and preferences written by the enqueued job. setUp
 * gives the host a connected Wi-Fi network, starts StandInServer, installs Android's URL content
 * behaviour, and rebuilds FirebaseApp and the firebase-iid static so each test binds to its own
 * Application. Enqueued work does not run by itself. A test runs it with EnqueuedWork.run and the
 * job id, or reads what was queued with EnqueuedWork.intents.
 */
package com.seltavik.cg.notificationFcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.seltavik.cg.activity.ActivityHomeNew;
import com.seltavik.cg.activity.CheckSDCard;
import com.seltavik.cg.activity.MapViewDetailActivity;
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
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

import app.data.AppConfig;
import standin.DeviceRegistration;
import standin.StandInServer;

/**
 * The push jobs as FCM drives them: the test hands FcmIntentService a RemoteMessage (or a new token)
 * and runs the JobIntentService work it enqueues, as the job host does.
 */
@RunWith(RobolectricTestRunner.class)
public class FcmJobsTest {

    /**
     * Base of the message's image URL. It goes through AppConfig.service before being put into
     * gcmdata.
     */
    private static final String MEDIA = "https://storage.googleapis.com/media_assets/";

    private Application app;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Host.online replaces Robolectric's default network with a connected Wi-Fi one, which
        // AppHelper.isNetworkAvailable can read.
        Host.online();
        StandInServer.start();
        // Without this, URL.getContent on an image would return an AWT image source, and the
        // notification code's cast to InputStream would fail.
        AndroidUrlContent.install();
        // FirebaseApp.initializeApp fails if a default app already exists, so an app left over
        // from an earlier test in this JVM is cleared first.
        FirebaseApp.clearInstancesForTest();
        // firebase-iid keeps its token store in a static field, bound to the Application of the test that
        // first made a FirebaseInstanceId; cleared, the next FirebaseInstanceId binds it to this test's.
        ReflectionHelpers.setStaticField(FirebaseInstanceId.class, "zzb", null);
        FirebaseApp.initializeApp(app);
    }

    @After
    public void tearDown() {
        FirebaseApp.clearInstancesForTest();
    }

    /**
     * Builds the message from a Bundle as FCM delivers it. "from" is always the 840.1.0 topic. A
     * null gcmdata leaves the key out entirely, which is different from an empty payload.
     */
    private static RemoteMessage message(String gcmdata) {
        Bundle data = new Bundle();
        data.putString("from", "/topics/840.1.0");
        if (gcmdata != null) {
            data.putString("gcmdata", gcmdata);
        }
        return new RemoteMessage(data);
    }

    @Test
    public void pushedMessageShowsAndOpensItsDetailScreen() throws Exception {
        // The app is first taken through its launcher screens to the home screen. Host.start also
        // resets the app's singletons there.
        startToHome(Host.launchIntent());
        String gcmdata = new JSONObject().put("message", "The Cité is lit up tonight.").put("entity", "1")
                .put("table", "castle").put("image", AppConfig.service(MEDIA + "cite_de_carcassonne.jpg")).toString();

        // onMessageReceived is called on the calling thread, and the notification is read straight
        // after it with no looper run.
        Robolectric.setupService(FcmIntentService.class).onMessageReceived(message(gcmdata));

        Notification shown = shadowOf(notifications).getNotification(840);
        assertNotNull("no notification 840", shown);
        assertEquals("Travel app notification", shown.getChannelId());
        // The title is not in gcmdata, so this value comes from the app and not from the message.
        assertEquals("Carcassonne", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("The Cité is lit up tonight.", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(Notification.BigPictureStyle.class.getName(), shown.extras.getString(Notification.EXTRA_TEMPLATE));
        assertNotNull("the message's picture from the media stand-in", shown.extras.get(Notification.EXTRA_PICTURE));

        // Sending the PendingIntent makes Robolectric record the started activity on the
        // application, where getNextStartedActivity reads it.
        shown.contentIntent.send();
        Intent tapped = shadowOf(app).getNextStartedActivity();
        assertEquals(CheckSDCard.class.getName(), tapped.getComponent().getClassName());
        // The message's entity "1" arrives here as the int 1. The default 0 would mean the extra
        // is missing.
        assertEquals(1, tapped.getIntExtra("term_id", 0));
        assertEquals("castle", tapped.getStringExtra("table_name"));
        assertTrue(tapped.getBooleanExtra("intentFromGcm", false));

        // The tapped intent goes through the same start-up screens as the launcher. The home
        // screen then opens the detail screen because of the extras checked above.
        Activity home = startToHome(tapped);
        // Waits up to 5 s of real time for the home screen to start its next activity.
        Intent detail = Host.nextStarted(home, 5000);
        assertNotNull("the home screen opens no detail screen", detail);
        assertEquals(MapViewDetailActivity.class.getName(), detail.getComponent().getClassName());
        Activity place = Robolectric.buildActivity(MapViewDetailActivity.class, detail).setup().get();
        List<String> texts = Host.visibleTexts(place);
        System.out.println("PUSH detail shows: " + texts);
        assertTrue(texts.toString(), texts.contains("Castles"));
        assertTrue(texts.toString(), texts.toString().contains("Cité de Carcassonne"));
    }

    /**
     * nanoTime makes the token unique, so a registration left in DeviceRegistration by an earlier
     * run cannot match it.
     */
    @Test
    public void newTokenRegistersWithTheBackend() throws Exception {
        String token = "fcm-token-" + System.nanoTime();
        // The token is stored before onNewToken, as it would be on a device.
        storeToken(token);

        Robolectric.setupService(FcmIntentService.class).onNewToken(token);
        // Exactly one intent must have been queued for job 1001 and handled. run removes it from
        // the queue.
        assertEquals(1, EnqueuedWork.run(1001));

        // If the same token was registered more than once, the last matching registration is the
        // one kept.
        Map<String, String> registered = null;
        for (Map<String, String> registration : DeviceRegistration.registrations()) {
            if (token.equals(registration.get("devicetoken"))) {
                registered = registration;
            }
        }
        assertNotNull("the stand-in got no registration for the token", registered);
        assertEquals("840", registered.get("appid"));
        assertEquals("android", registered.get("platform"));
        assertEquals("840.1.0", registered.get("topic"));
        SharedPreferences prefs = app.getSharedPreferences("myPref", 0);
        assertEquals("kept after the backend's success", token, prefs.getString("REG_ID", null));
        assertTrue(prefs.getBoolean("fcm_token_generated_new", false));
        // firebase-iid's own preferences file. Its pending topic operations must include a
        // subscribe entry for both topics.
        String topics = app.getSharedPreferences("com.google.android.gms.appid", 0).getString("topic_operation_queue", "");
        assertTrue("subscriptions queued: " + topics, topics.contains("S!840.1.0") && topics.contains("S!and.840.1.0"));
    }

    /**
     * The service is set up without starting the app, so only the notification path runs.
     */
    @Test
    public void messagesWithMissingFieldsAreHandledAsCoded() throws Exception {
        FcmIntentService service = Robolectric.setupService(FcmIntentService.class);

        service.onMessageReceived(message(new JSONObject().put("message", "Summer festival this weekend").toString()));
        Notification shown = shadowOf(notifications).getNotification(840);
        assertEquals("Summer festival this weekend", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent target = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(CheckSDCard.class.getName(), target.getComponent().getClassName());
        // No entity in gcmdata gives term_id 0. The assertion's default of -1 proves the extra is
        // present.
        assertEquals("no entity: the app's start, no detail screen", 0, target.getIntExtra("term_id", -1));

        // No "gcmdata" at all (a console notification), then no message text: nothing more is shown.
        service.onMessageReceived(message(null));
        // Has an entity and a table but no message text.
        service.onMessageReceived(message(new JSONObject().put("entity", "2").put("table", "castle").toString()));
        // Still one notification, and it still shows the first text, so neither of the later two
        // messages posted or replaced anything.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        assertEquals("Summer festival this weekend", shadowOf(notifications).getNotification(840).extras
                .getCharSequence(Notification.EXTRA_TEXT).toString());
        // None of the three messages queued a content update for job 1002.
        assertTrue(EnqueuedWork.intents(1002).isEmpty());
    }

    /** Keeps the token where firebase-iid keeps the one it got from FCM, as on a device before onNewToken. */
    private void storeToken(String token) throws Exception {
        // appVersion is stored as the installed versionCode in string form, alongside the current
        // time as timestamp.
        int versionCode = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        String senderId = FirebaseApp.getInstance().getOptions().getGcmSenderId();
        // The key is built from the app's GCM sender id. commit writes synchronously, so the entry
        // exists before onNewToken runs.
        app.getSharedPreferences("com.google.android.gms.appid", 0).edit()
                .putString("|T|" + senderId + "|*", new JSONObject().put("token", token)
                        .put("appVersion", String.valueOf(versionCode)).put("timestamp", System.currentTimeMillis()).toString())
                .commit();
    }

    /** Starts the intent's activity and follows the activities it starts up to the home screen. */
    private static Activity startToHome(Intent intent) throws Exception {
        // Follows at most 3 started activities. The assertion below fails if the chain stops
        // before the home screen.
        Activity current = Host.start(intent, 3);
        assertTrue("not at the home screen: " + current, current instanceof ActivityHomeNew);
        return current;
    }
}
