package com.seltavik.cg.phrasebook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.seltavik.cg.downloadProcess.DownloadManager2;
import com.seltavik.cg.downloadProcess.DownloadService;
import com.seltavik.cg.host.Host;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import app.data.AppConfig;
import app.data.DataProvider;

/** The host's parts of the pack jobs: a new process, a started service, the system download manager. */
final class PackHost {
    private PackHost() {
    }

    /** The app's singletons as a new process has them (Robolectric keeps static fields between a class's tests). */
    static void newProcess() {
        // Robolectric keeps static fields between a class's tests, so the cached database,
        // provider and download manager instance are cleared here. Without this, a test would
        // reuse the objects an earlier test left behind.
        ReflectionHelpers.setStaticField(DataProvider.class, "database", null);
        DataProvider.instance = null;
        // The path is set again after the provider is dropped. It is built from
        // AppConfig.contentDir as that field stands when this runs.
        DataProvider.databasePath = AppConfig.contentDir + "country_guide/country_guide.db";
        ReflectionHelpers.setStaticField(DownloadManager2.class, "instance", null);
        AppConfig.sdCardState = 0;
    }

    /** Android runs a started service: its command runs before the main looper runs again. */
    static DownloadService runService(Intent intent) {
        // Fails here, with both class names, when the started intent is for some other component.
        assertEquals(DownloadService.class.getName(), intent.getComponent().getClassName());
        DownloadService service = Robolectric.buildService(DownloadService.class, intent).create().get();
        // The command is called directly, with flags 0 and start id 1 for a first start. This
        // makes it run now, ahead of anything already queued on the main looper.
        service.onStartCommand(intent, 0, 1);
        return service;
    }

    static DownloadManager downloads() {
        return (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /** The system download manager has begun the download (Robolectric's own request has no status). */
    static void downloadRuns(DownloadManager.Request request) {
        shadowOf(request).setStatus(DownloadManager.STATUS_RUNNING);
    }

    /** The system download manager fetches the request's URL, then announces the finished download. */
    static void downloadFetches(long id, DownloadManager.Request request) throws Exception {
        // Robolectric only records the request, so the real HTTP fetch of the URI the app put on
        // it is made here.
        HttpURLConnection connection = (HttpURLConnection) new URL(shadowOf(request).getUri().toString()).openConnection();
        // Any status other than 200 ends the download as failed, and the error body is never read.
        if (connection.getResponseCode() == 200) {
            try (InputStream in = connection.getInputStream()) {
                downloadEnds(id, request, in.readAllBytes());
            }
        } else {
            downloadEnds(id, request, null);
        }
        connection.disconnect();
    }

    /** The download ends: with body the file is written and the download succeeded, without it failed. */
    static void downloadEnds(long id, DownloadManager.Request request, byte[] body) throws Exception {
        // With a null body nothing is written, so no file appears at the destination.
        if (body != null) {
            try (OutputStream out = new FileOutputStream(shadowOf(request).getDestination().getPath())) {
                out.write(body);
            }
        }
        announce(id, request, body != null ? DownloadManager.STATUS_SUCCESSFUL : DownloadManager.STATUS_FAILED);
    }

    /** The download is over with the status: the system broadcasts DOWNLOAD_COMPLETE. */
    static void announce(long id, DownloadManager.Request request, int status) {
        // The status is set before the broadcast, so anything that reads this request on
        // DOWNLOAD_COMPLETE sees the final status.
        shadowOf(request).setStatus(status);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
    }

    /** Waits (real time, the main looper running) for the pack status notification to start with the text. */
    static String awaitStatus(String start) throws InterruptedException {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        String text = null;
        // Polls for up to 20 s of wall time. Each round is about 150 ms: a 100 ms looper idle plus
        // a 50 ms sleep.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            Host.idle(Duration.ofMillis(100));
            // Id 1 is the pack status notification.
            Notification status = shadowOf(manager).getNotification(1);
            text = status == null ? null : String.valueOf(status.extras.getCharSequence(Notification.EXTRA_TEXT));
            if (text != null && text.startsWith(start)) {
                break;
            }
        }
        // On timeout this returns the last text seen, or null, so the caller's assertEquals shows
        // what the status actually was.
        return text;
    }
}
