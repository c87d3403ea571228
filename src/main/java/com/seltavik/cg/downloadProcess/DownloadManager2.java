package com.seltavik.cg.downloadProcess;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.databinding.PackageUpdateInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The order in which audio (language) packs are downloaded. One pack downloads at a time (the
 * system download manager, then PackageUnzipTask); packs asked for meanwhile wait in a queue, and
 * PackageUnzipTask takes the next one when an extraction ends. The queues are kept in the "myPref"
 * preferences, so they outlive the process; packs are named in lower case, as PackDownloadTask
 * names them.
 *
 * Two queues: fresh downloads (getNextDownloadUrl) and updates of packs already installed
 * (getNextUpdatePackage); PackageUnzipTask picks one by the "isPackageUpdating" preference.
 */
public class DownloadManager2 {

    /** The pack most recently handed to a download. */
    private static final String KEY_CURRENT_PACK = "audioPackCurrent";
    /** Packs waiting for a fresh download, comma-separated, oldest first. */
    private static final String KEY_DOWNLOAD_QUEUE = "audioPackDownloadQueue";
    /** Installed packs waiting for an update, comma-separated, oldest first. */
    private static final String KEY_UPDATE_QUEUE = "audioPackUpdateQueue";
    /** Packs downloaded and extracted on this device, comma-separated, in install order. */
    private static final String KEY_INSTALLED = "audioPacksInstalled";

    /**
     * Built on the application context, so the singleton holds no Activity.
     */
    private static DownloadManager2 instance;

    private final SharedPreferences prefs;

    private DownloadManager2(Context context) {
        prefs = context.getSharedPreferences("myPref", Context.MODE_PRIVATE);
    }

    public static synchronized DownloadManager2 getInstance(Context context) {
        if (instance == null) {
            // getApplicationContext can return null on a bare Context; the given context is used
            // then.
            Context app = context.getApplicationContext();
            instance = new DownloadManager2(app != null ? app : context);
        }
        return instance;
    }

    /** The pack most recently handed to a download (also after it finished), or null. */
    public String getProductId() {
        return prefs.getString(KEY_CURRENT_PACK, null);
    }

    /**
     * Records that packName is being downloaded now; PackDownloadTask is then started with it.
     * It is also dropped from the waiting queues.
     */
    synchronized void startingDownload(String packName) {
        // Normalised so queue entries match whatever case or spacing callers use.
        String pack = normalise(packName);
        List<String> downloads = read(KEY_DOWNLOAD_QUEUE);
        List<String> updates = read(KEY_UPDATE_QUEUE);
        // List.remove(Object) drops only the first match. The queues hold no duplicates because
        // queueDownload checks contains.
        downloads.remove(pack);
        updates.remove(pack);
        // One editor, so the current pack and both queues change together. apply writes to disk
        // later, but later reads of prefs already see the new values.
        prefs.edit().putString(KEY_CURRENT_PACK, pack)
                .putString(KEY_DOWNLOAD_QUEUE, TextUtils.join(",", downloads))
                .putString(KEY_UPDATE_QUEUE, TextUtils.join(",", updates))
                .apply();
    }

    /** Puts packName at the end of the fresh-download queue, unless it waits there already. */
    synchronized void queueDownload(String packName) {
        String pack = normalise(packName);
        List<String> downloads = read(KEY_DOWNLOAD_QUEUE);
        // A pack asked for twice waits once, in its first position.
        if (!downloads.contains(pack)) {
            downloads.add(pack);
            prefs.edit().putString(KEY_DOWNLOAD_QUEUE, TextUtils.join(",", downloads)).apply();
        }
    }

    /**
     * The pack dbName was downloaded and extracted: it is recorded as installed, and it no longer
     * waits in either queue (a pack asked for again while it was downloading is not fetched twice).
     */
    public synchronized void markExtracted(String dbName) {
        // This also covers null, which TextUtils.isEmpty treats as empty.
        if (TextUtils.isEmpty(dbName)) {
            return;
        }
        String pack = normalise(dbName);
        List<String> downloads = read(KEY_DOWNLOAD_QUEUE);
        List<String> updates = read(KEY_UPDATE_QUEUE);
        List<String> installed = read(KEY_INSTALLED);
        downloads.remove(pack);
        updates.remove(pack);
        // The installed list holds each pack once, in the order of its first install.
        if (!installed.contains(pack)) {
            installed.add(pack);
        }
        prefs.edit().putString(KEY_DOWNLOAD_QUEUE, TextUtils.join(",", downloads))
                .putString(KEY_UPDATE_QUEUE, TextUtils.join(",", updates))
                .putString(KEY_INSTALLED, TextUtils.join(",", installed))
                .apply();
    }

    /**
     * Takes the next pack of the fresh-download queue and records it as the current download.
     * Returns the pack name (what PackDownloadTask is started with), or "" when none waits.
     */
    public synchronized String getNextDownloadUrl() {
        List<String> downloads = read(KEY_DOWNLOAD_QUEUE);
        if (downloads.isEmpty()) {
            return "";
        }
        String next = downloads.get(0);
        // startingDownload takes next out of the queue and records it as current. The nested
        // synchronized call reuses the lock already held.
        startingDownload(next);
        return next;
    }

    /**
     * Takes the next pack of the update queue and records it as the current download; its url is
     * the pack name PackDownloadTask is started with. Null when no update waits.
     */
    public synchronized PackageUpdateInfo getNextUpdatePackage() {
        List<String> updates = read(KEY_UPDATE_QUEUE);
        if (updates.isEmpty()) {
            return null;
        }
        String next = updates.get(0);
        startingDownload(next);
        return new PackageUpdateInfo(next);
    }

    private List<String> read(String key) {
        // An empty string would split into [""], so it is turned into an empty list instead. "a,b"
        // reads as [a, b].
        String stored = prefs.getString(key, "");
        List<String> packs = new ArrayList<>();
        if (!TextUtils.isEmpty(stored)) {
            // Arrays.asList is fixed-size; it is copied so remove and add work.
            packs.addAll(Arrays.asList(stored.split(",")));
        }
        return packs;
    }

    private static String normalise(String packName) {
        // packName must not be null. The comma is the queue separator, so it is stripped. " French
        // " becomes "french".
        return packName.trim().toLowerCase().replace(",", "");
    }
}
