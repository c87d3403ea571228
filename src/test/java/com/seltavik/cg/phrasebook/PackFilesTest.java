/*
 * Tests what happens after an audio pack download ends. The download is started through the app's
 * own AppHelper call, and PackHost then writes the body to the request's destination and
 * broadcasts DOWNLOAD_COMPLETE as the system would. Each test waits on the text of status
 * notification 1, then checks the files in the pack folder, the removed zip and the flags in the
 * myPref preferences. setUp clears the app's static singletons first, because Robolectric keeps
 * static fields between the tests of a class.
 */
package com.seltavik.cg.phrasebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.seltavik.cg.downloadProcess.DownloadManager2;
import com.seltavik.cg.downloadProcess.DownloadService;
import com.seltavik.cg.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.data.AppConfig;
import app.data.AppHelper;
import standin.PackServerHandler;
import standin.StandInServer;

/**
 * A downloaded audio pack, from the system's DOWNLOAD_COMPLETE broadcast on: its extraction into the pack folder
 * (PackageUnzipTask), what is recorded about it, and the queue of packs asked for meanwhile (DownloadManager2).
 * The pack server refuses every download token, so these tests hand over the download as the code starts it
 * after a granted token (AppHelper.startPackageDownload), and the system's part delivers the file.
 */
@RunWith(RobolectricTestRunner.class)
public class PackFilesTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The same preferences file the app code writes; the tests read its extraction and install
     * flags back from here.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("myPref", Context.MODE_PRIVATE);

    @Before
    public void setUp() throws Exception {
        // Singletons are reset before the server and the network come up, so each test begins with
        // no database handle and no queued download.
        PackHost.newProcess();
        StandInServer.start();
        Host.online();
    }

    @Test
    public void unzipIntoThePackFolderRecordsThePackInstalled() throws Exception {
        DownloadManager.Request french = downloadFrench();
        // The destination path is taken before the download ends, so the test can later check that
        // extraction deleted the zip.
        File zip = new File(shadowOf(french).getDestination().getPath());
        // The audios.zip test asset becomes the downloaded body, written to the destination before
        // the completion broadcast.
        PackHost.downloadEnds(downloadId(), french, app.getAssets().open("audios.zip").readAllBytes());

        // awaitStatus returns the last text it saw when it times out, so a mismatch shows the real
        // status.
        assertEquals("Extraction of french completed.", PackHost.awaitStatus("Extraction of"));
        // File.list gives no order, so the names are sorted before checking the first and last of
        // the 15, fr_001.wav and fr_015.wav.
        List<String> files = new ArrayList<>(Arrays.asList(new File(AppConfig.storagePath + "audios").list()));
        files.sort(null);
        assertEquals(15, files.size());
        assertEquals("fr_001.wav", files.get(0));
        assertEquals("fr_015.wav", files.get(14));
        // More than 44 bytes, the size of a plain WAV header, so real audio data was written and
        // not just an empty entry.
        assertTrue(new File(AppConfig.storagePath + "audios/fr_001.wav").length() > 44);
        assertFalse(zip.exists());
        assertTrue(prefs.getBoolean("audio_pack_downloaded", false));
        assertFalse(prefs.getBoolean("is_extracting", true));
        assertFalse(prefs.getBoolean("retry_extraction_on_splash", true));
        assertEquals("french", prefs.getString("audioPacksInstalled", ""));

        // An entry that climbs out of the pack folder fails the whole extraction and is not written.
        french = downloadFrench();
        // The first entry is harmless and the second's path leaves the pack folder. The whole
        // extraction must fail and report the failure.
        PackHost.downloadEnds(downloadId(), french, zipOf("fr_016.wav", "../../escaped.wav"));
        // The longer prefix tells the failure text apart from the "completed" text still shown
        // from the first extraction.
        assertEquals("Extraction of french failed. Please try again.", PackHost.awaitStatus("Extraction of french f"));
        // getCanonicalFile resolves the two parent steps, so the check looks where the entry would
        // have landed.
        assertFalse(new File(AppConfig.storagePath + "audios/../../escaped.wav").getCanonicalFile().exists());
        assertTrue(prefs.getBoolean("retry_extraction_on_splash", false));
    }

    @Test
    public void emptyOrMissingPackFileIsReportedAsAFailedExtraction() throws Exception {
        String failed = "Extraction of french failed. Please try again.";

        DownloadManager.Request french = downloadFrench();
        File zip = new File(shadowOf(french).getDestination().getPath());
        // An empty body leaves a zero-length file at the destination, which cannot be read as a
        // zip.
        PackHost.downloadEnds(downloadId(), french, new byte[0]);
        assertEquals(failed, PackHost.awaitStatus(failed));
        assertFalse(zip.exists());
        assertTrue(prefs.getBoolean("retry_extraction_on_splash", false));
        assertFalse(prefs.getBoolean("is_extracting", true));

        // The system reports the download done, but its file is not there.
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        french = downloadFrench();
        // Only the success status is broadcast and no file is written, so the destination is
        // missing when extraction starts.
        PackHost.announce(downloadId(), french, DownloadManager.STATUS_SUCCESSFUL);
        assertEquals(failed, PackHost.awaitStatus(failed));
        assertFalse(prefs.getBoolean("is_extracting", true));
        assertFalse(prefs.getBoolean("audio_pack_downloaded", false));
        assertEquals("", prefs.getString("audioPacksInstalled", ""));
        // Neither failure leaves a pack folder behind.
        assertFalse(new File(AppConfig.storagePath + "audios").exists());
    }

    @Test
    public void packAskedForDuringADownloadWaitsAndIsAskedForWhenTheExtractionEnds() throws Exception {
        DownloadManager.Request french = downloadFrench();
        // Marking the request running makes the service find a download in progress when German is
        // asked for.
        PackHost.downloadRuns(french);
        // German is asked for twice; the later count of exactly one new server request shows that
        // it was not queued twice.
        for (int ask = 0; ask < 2; ask++) {
            PackHost.runService(new Intent(app, DownloadService.class).putExtra("productId", "German"));
        }
        assertEquals("German will be downloaded when the current download has finished.", PackHost.awaitStatus("German"));
        // A snapshot of the requests so far, so the poll below can detect the single new one.
        int asked = PackServerHandler.received().size();

        PackHost.downloadEnds(downloadId(), french, app.getAssets().open("audios.zip").readAllBytes());
        assertEquals("Extraction of french completed.", PackHost.awaitStatus("Extraction of"));
        // Polls for up to 20 seconds of real time, running the main looper each round, because the
        // queued pack is requested in the background only after the extraction ends.
        for (long end = System.currentTimeMillis() + 20000; PackServerHandler.received().size() == asked
                && System.currentTimeMillis() < end; Thread.sleep(50)) {
            Host.idle(Duration.ofMillis(100));
        }
        List<Map<String, String>> received = PackServerHandler.received();
        assertEquals(asked + 1, received.size());
        // A getkey request for the German package id is the token request for the queued pack.
        // Afterwards the queue holds german as its product with no next URL left.
        assertEquals("getkey", received.get(asked).get("act"));
        assertEquals("com.seltavik.language.pack.german", received.get(asked).get("packageId"));
        assertEquals("german", DownloadManager2.getInstance(app).getProductId());
        assertEquals("", DownloadManager2.getInstance(app).getNextDownloadUrl());
        assertEquals("french", prefs.getString("audioPacksInstalled", ""));
    }

    /** The download the code starts once the pack server has granted a token for the french pack. */
    private DownloadManager.Request downloadFrench() {
        // Started directly with a token already in the URL, because the server refuses every token
        // request.
        AppHelper.startPackageDownload(app, AppConfig.packServerUrl + "?act=download&packageId=com.seltavik.language.pack.french&token=t",
                "french", "com.seltavik.language.pack.french", false, false);
        // The request is found by the id the app stored in preferences.
        return shadowOf(PackHost.downloads()).getRequest(downloadId());
    }

    private long downloadId() {
        // Returns -1 when the app has stored no download id yet.
        return prefs.getLong("downloadId", -1);
    }

    /**
     * Builds a zip in memory whose entries each hold only the four bytes RIFF, the opening of a
     * WAV file.
     */
    private static byte[] zipOf(String... names) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String name : names) {
                // Entry names are used exactly as given, parent steps included, so an entry can
                // point outside the pack folder.
                zip.putNextEntry(new ZipEntry(name));
                zip.write(new byte[]{'R', 'I', 'F', 'F'});
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}
