package com.seltavik.cg.downloadProcess;

import android.app.DownloadManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.seltavik.cg.carcassonne.R;

import app.data.AppConfig;
import app.data.AppHelper;

/**
 * Starts the download of one pack, handed over with startService:
 * <ul>
 * <li>an image pack (extra "isImage" true): "downloadingItemDbName" is the pack's archive name and
 * "downloadingItemId" its id. The archive is fetched from the pack server
 * (AppConfig.packServerUrl, "?act=download&packageId=<archive name>") with the system download
 * manager (AppHelper.startImageDownload), which records the download in the "myPref"
 * preferences;</li>
 * <li>an audio (language) pack (extra "isImage" false): "productId" is the pack name ("french").
 * PackDownloadTask asks the pack server for a download token, checks it against the pack's
 * credentials (PackRegistry, Keys) and only then starts the system download
 * (AppHelper.startPackageDownload). While another download or extraction runs, the pack waits in
 * DownloadManager2's queue instead, and PackageUnzipTask starts it afterwards.</li>
 * </ul>
 * While the system download runs, the service shows its progress in the pack status notification
 * (the one PackageUnzipTask then replaces with the extraction status); a pack that does not start
 * (no token, refused token, bad address) is reported there too. DownloadAudioCompleteReceiver
 * hands the finished file to PackageUnzipTask, which unpacks it and records the installed pack.
 * The service stops itself when the download it watches is over.
 */
public class DownloadService extends Service {

    /** The pack status notification: the same id as PackageUnzipTask's extraction status. */
    static final int NOTIFICATION_ID = 1;
    /** The channel of AppHelper.showNotification, which PackageUnzipTask posts on. */
    private static final String CHANNEL_ID = "Travel local notification";
    private static final String CHANNEL_NAME = "Carcassonne Daily Notification";
    /** How often the running download is asked for its progress. */
    private static final long POLL_INTERVAL_MS = 1000L;

    /**
     * The handler runs on the main looper, the same thread as onStartCommand and onPostExecute, so
     * these fields are only touched from one thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SharedPreferences prefs;

    /** The system download being watched, or -1. */
    private long watchedDownloadId = -1;
    /** The pack name shown in the notification for the watched download. */
    private String watchedPack;
    /**
     * stopSelf(startId) stops only if no newer start arrived. Keeping the latest id lets a later
     * intent keep the service alive.
     */
    private int lastStartId;
    /** True while an audio pack's token request (PackDownloadTask) runs. */
    private boolean requestPending;

    private final Runnable progressPoll = new Runnable() {
        @Override
        public void run() {
            pollProgress();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        prefs = getSharedPreferences("myPref", Context.MODE_PRIVATE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        lastStartId = startId;
        boolean waiting = false;
        if (intent != null) {
            // A bad extra is logged rather than crashing the service; the service then stops if it
            // has nothing to watch.
            try {
                if (intent.getBooleanExtra("isImage", false)) {
                    waiting = startImagePack(intent.getStringExtra("downloadingItemDbName"),
                            intent.getIntExtra("downloadingItemId", 0));
                } else {
                    waiting = startAudioPack(intent.getStringExtra("productId"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        stopIfIdle(waiting);
        // If the process is killed, the service is not restarted with a null intent. Waiting packs
        // stay in DownloadManager2's preferences.
        return START_NOT_STICKY;
    }

    /** Starts the image pack's download; true when a download was handed to the system. */
    private boolean startImagePack(String dbName, int itemId) {
        if (TextUtils.isEmpty(dbName)) {
            System.out.println("DownloadService : no image pack named");
            return false;
        }
        // Read before the call. Afterwards the new download would itself count as running, and
        // this value decides whether a refusal was already reported by startImageDownload.
        boolean otherRunning = AppHelper.isDownloadRunning(this) || AppHelper.isExtractionRunning(this);
        // A started download shows up only as a changed "downloadId" preference, so the id is
        // compared before and after.
        long previousId = prefs.getLong("downloadId", -1);
        // startImageDownload itself tells the user when another download or extraction runs.
        AppHelper.startImageDownload(this, imagePackUrl(dbName), dbName, String.valueOf(itemId));
        long downloadId = prefs.getLong("downloadId", -1);
        if (downloadId != previousId && downloadId >= 0) {
            watch(downloadId, dbName);
            return true;
        }
        if (!otherRunning) {
            showStatus(getString(R.string.pack_download_refused_msg, dbName), false);
        }
        return false;
    }

    /** The pack server's address of an image pack archive. */
    static String imagePackUrl(String dbName) {
        // Uri.encode keeps spaces, "&" and "=" in the name from breaking the query; "a b" is sent
        // as "a%20b".
        return AppConfig.packServerUrl + "?act=download&packageId=" + Uri.encode(dbName);
    }

    /**
     * Asks the pack server for the audio pack (PackDownloadTask); true while that request runs.
     * When another download or extraction runs, the pack is queued instead.
     */
    private boolean startAudioPack(String packName) {
        if (TextUtils.isEmpty(packName)) {
            System.out.println("DownloadService : no audio pack named");
            return false;
        }
        DownloadManager2 packs = DownloadManager2.getInstance(this);
        // The pack is queued rather than started. Returning false lets the service stop;
        // PackageUnzipTask starts the pack later.
        if (AppHelper.isDownloadRunning(this) || AppHelper.isExtractionRunning(this)) {
            packs.queueDownload(packName);
            showStatus(getString(R.string.pack_download_queued_msg, packName), false);
            return false;
        }
        // The pack leaves the waiting queues before its request runs, so it is not started a
        // second time from the queue.
        packs.startingDownload(packName);
        final String pack = packName.toLowerCase();
        final long previousId = prefs.getLong("downloadId", -1);
        showStatus(getString(R.string.pack_downloading) + " " + pack + ".", true);
        // requestPending is set before execute, so stopIfIdle does not stop the service while the
        // token request runs.
        requestPending = true;
        new PackDownloadTask(getApplicationContext(), packName, false) {
            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // AsyncTask runs onPostExecute on the main thread, where the rest of this service
                // runs.
                onAudioRequestDone(pack, previousId);
            }
        }.execute();
        return true;
    }

    /**
     * The audio pack's token request is over: either the system download was started (it is then
     * watched) or the pack was refused (reported; the next queued pack, if any, is tried).
     */
    private void onAudioRequestDone(String pack, long previousId) {
        // This is cleared first so that stopIfIdle below can stop the service.
        requestPending = false;
        long downloadId = prefs.getLong("downloadId", -1);
        if (downloadId != previousId && downloadId >= 0) {
            watch(downloadId, pack);
            return;
        }
        System.out.println("DownloadService : pack " + pack + " was not downloaded");
        showStatus(getString(R.string.pack_download_refused_msg, pack), false);
        // A refused pack does not block the queue; the next waiting pack is tried.
        String next = DownloadManager2.getInstance(this).getNextDownloadUrl();
        boolean waiting = false;
        if (!TextUtils.isEmpty(next) && AppHelper.isNetworkAvailable(this)) {
            waiting = startAudioPack(next);
        }
        stopIfIdle(waiting);
    }

    private void watch(long downloadId, String pack) {
        watchedDownloadId = downloadId;
        watchedPack = pack;
        // The pending poll is removed first so that a second watch does not run two poll loops.
        handler.removeCallbacks(progressPoll);
        handler.post(progressPoll);
    }

    /**
     * Shows the watched download's progress while the system download manager has it queued,
     * running or paused. Once it is over the watch ends: a finished download goes on to
     * DownloadAudioCompleteReceiver, a failed one is reported.
     */
    private void pollProgress() {
        if (watchedDownloadId < 0) {
            return;
        }
        // The status stays -1 when the query fails or finds no row, and is then handled like a
        // failed download.
        int status = -1;
        long done = 0;
        long total = -1;
        Cursor cursor = null;
        try {
            DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            cursor = dm.query(new DownloadManager.Query().setFilterById(watchedDownloadId));
            if (cursor != null && cursor.moveToFirst()) {
                status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                done = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (status == DownloadManager.STATUS_PENDING || status == DownloadManager.STATUS_RUNNING
                || status == DownloadManager.STATUS_PAUSED) {
            showProgress(watchedPack, done, total);
            // The service polls again only while the download is still pending, running or paused.
            handler.postDelayed(progressPoll, POLL_INTERVAL_MS);
            return;
        }
        if (status != DownloadManager.STATUS_SUCCESSFUL) {
            // Failed, or the record is gone (the user cancelled it).
            showStatus(getString(R.string.pack_download_refused_msg, watchedPack), false);
        }
        // The watch is cleared before stopIfIdle, which stops the service only when nothing is
        // watched.
        watchedDownloadId = -1;
        watchedPack = null;
        stopIfIdle(false);
    }

    private void stopIfIdle(boolean waiting) {
        // The service stops only when no request is pending, no download is watched and the caller
        // is not waiting.
        if (!waiting && !requestPending && watchedDownloadId < 0) {
            stopSelf(lastStartId);
        }
    }

    private void showProgress(String pack, long done, long total) {
        NotificationCompat.Builder builder = notificationBuilder(getString(R.string.pack_downloading) + " " + pack + ".");
        if (total > 0) {
            // The percentage is computed in long before the cast: 3 MB of 12 MB gives 25. A total
            // of -1 (unknown) takes the indeterminate branch.
            builder.setProgress(100, (int) (done * 100 / total), false);
        } else {
            builder.setProgress(0, 0, true);
        }
        // Ongoing, so the status cannot be swiped away while the download runs.
        builder.setOngoing(true);
        notifyStatus(builder);
    }

    /** Posts a pack status message; indeterminate shows a running bar under it. */
    private void showStatus(String message, boolean indeterminate) {
        NotificationCompat.Builder builder = notificationBuilder(message);
        if (indeterminate) {
            builder.setProgress(0, 0, true);
        }
        notifyStatus(builder);
    }

    /**
     * The notification uses one id, so each poll replaces it; setOnlyAlertOnce keeps the
     * per-second updates silent.
     */
    private NotificationCompat.Builder notificationBuilder(String message) {
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(AppHelper.getNotificationIcon())
                .setContentTitle(getString(R.string.app_name))
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setOnlyAlertOnce(true);
    }

    private void notifyStatus(NotificationCompat.Builder builder) {
        try {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Channels exist from Android O; creating one that already exists does not add a
            // second.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
                        NotificationManager.IMPORTANCE_DEFAULT));
            }
            manager.notify(NOTIFICATION_ID, builder.build());
        } catch (Exception e) {
            // No notification permission: the download goes on without its status.
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // No poll runs after the service is gone.
        handler.removeCallbacks(progressPoll);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
