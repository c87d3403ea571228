/*
 * Exercises the phrasebook as a user does: launch to the home screen, choose a base language in
 * the chooser dialog, open a category and play a word. It also tests the two pack downloads, which
 * the local pack server refuses. Activities are built by hand from each started intent and the
 * main looper is idled between steps. Because Robolectric does not run started services, the test
 * runs DownloadService itself through PackHost and then reads the status notification and the
 * requests the server received. MediaPlayer is a Robolectric shadow, so the test registers the
 * clip's duration itself.
 */
package com.seltavik.cg.phrasebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.activity.ActivityHomeNew;
import com.seltavik.cg.carcassonne.R;
import com.seltavik.cg.downloadProcess.DownloadManager2;
import com.seltavik.cg.downloadProcess.DownloadService;
import com.seltavik.cg.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

import app.data.AppConfig;
import app.data.DataProvider;
import standin.PackServerHandler;
import standin.StandInServer;

/**
 * The phrasebook from the home screen: the base-language choice, a category's words, a word's audio from the
 * installed pack, and pack downloads, which the pack server (its stand-in) refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class PhrasebookTest {

    /**
     * The application context, used for string resources and preferences.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Static singletons are reset first, because Robolectric keeps them from the class's
        // earlier tests.
        PackHost.newProcess();
        StandInServer.start();
        Host.online();
    }

    @Test
    public void categoryOpensItsWordsAndAWordPlaysFromTheInstalledPack() throws Exception {
        // Ends on the category grid in the chosen base language, with its tiles in German.
        Activity grid = openPhrasebook("German Deutsch");
        assertTrue(Host.visibleTexts(grid).containsAll(Arrays.asList("Im Restaurant", "Wegbeschreibung", "Notfall", "Begrüßungen")));

        Activity detail = openCategory(grid, "Begrüßungen");
        List<String> texts = Host.visibleTexts(detail);
        // The first visible text is the screen's heading, the category name.
        assertEquals("Begrüßungen", texts.get(0));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Wort", "Aussprache", "Hallo", "bohn-ZHOOR", "Bonjour")));

        // The host's part: MediaPlayer under Robolectric plays what it is told about the data source.
        File sound = new File(AppConfig.storagePath + "audios/fr_001.wav");
        // The length in milliseconds comes from the WAV header as frames × 1000 / frame rate. For
        // example, 44100 frames at 22050 Hz give 2000 ms.
        AudioFileFormat format = AudioSystem.getAudioFileFormat(sound);
        int millis = (int) (format.getFrameLength() * 1000L / (long) format.getFormat().getFrameRate());
        DataSource source = DataSource.toDataSource(detail, Uri.fromFile(sound));
        // The clip is registered under the same data source the app will build, with that duration
        // and no preparation delay, so the shadow player accepts it and can complete.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(millis, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Collects every MediaPlayer created from now on, to show that one tap creates exactly
        // one.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        // The audio icon inside the row that shows "Bonjour".
        ImageView audio = itemWithText(detail.findViewById(R.id.lstView_Detail), "Bonjour").findViewById(R.id.audio);
        audio.performClick();
        assertEquals(1, players.size());
        ShadowMediaPlayer played = shadowOf(players.get(0));
        assertEquals(source, played.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, played.getState());
        // While the clip plays, the icon shows the playing drawable.
        assertEquals(R.drawable.ic_audio_playing, shadowOf(audio.getDrawable()).getCreatedFromResId());

        // Idling the clip length plus 100 ms lets playback complete, and completion restores the
        // idle icon.
        Host.idle(Duration.ofMillis(millis + 100));
        assertEquals(R.drawable.ic_audio, shadowOf(audio.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void audioPackDownloadIsRefusedByThePackServer() throws Exception {
        Activity detail = openCategory(openPhrasebook("English English"), "Greetings");
        // A snapshot of the server's requests so far; the refused download must add exactly one.
        int asked = PackServerHandler.received().size();

        // The one-time audio pack offer of the words screen.
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Download the French audio pack to hear every phrase spoken aloud.", shadowOf(offer).getMessage());
        // Accepts the offer, which starts DownloadService.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(Duration.ZERO);
        // The idle runs the work the click posted, and the service the words screen started is
        // then run by hand.
        DownloadService service = PackHost.runService(shadowOf(detail).getNextStartedService());

        // The refusal text is the resource formatted with the pack name.
        String refused = app.getString(R.string.pack_download_refused_msg, "french");
        assertEquals(refused, PackHost.awaitStatus(refused));
        Map<String, String> request = PackServerHandler.received().get(asked);
        assertEquals("getkey", request.get("act"));
        assertEquals("com.seltavik.language.pack.french", request.get("packageId"));
        // The getkey request names the French package and carries version 0.0.
        assertEquals("0.0", request.get("version"));
        assertEquals(asked + 1, PackServerHandler.received().size());
        // With the token refused, no request ever reaches the system download manager, and the
        // service stops itself.
        assertEquals(0, shadowOf(PackHost.downloads()).getRequestCount());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void imagePackDownloadIsRefusedByThePackServer() throws Exception {
        Activity grid = openPhrasebook("English English");
        // Shown once after the first launch (an update), over the categories.
        DialogFragment packs = (DialogFragment) grid.getFragmentManager().findFragmentByTag("showInappDialog");
        // Rows are read by asking the adapter for each view, because the dialog's list is never
        // laid out.
        ListView list = packs.getView().findViewById(R.id.list_view);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.title)).getText().toString());
        }
        // The titles as the adapter shows them, trailing space included.
        assertEquals(Arrays.asList("Places ", "Recipes ", "People and Movies ", "Routes "), titles);
        // Selects the first pack, Places, before the download button is pressed.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        packs.getView().findViewById(R.id.btn_download).performClick();
        DownloadService service = PackHost.runService(shadowOf(grid).getNextStartedService());

        // The id the service stored for the download it handed to the system download manager.
        long id = app.getSharedPreferences("myPref", 0).getLong("downloadId", -1);
        DownloadManager.Request request = shadowOf(PackHost.downloads()).getRequest(id);
        assertNotNull(request);
        PackHost.downloadRuns(request);
        // While the request is running, the status shows the downloading text followed by the file
        // name.
        assertEquals(app.getString(R.string.pack_downloading) + " images_places.zip.", PackHost.awaitStatus("Downloading"));
        // Makes a real HTTP request to the download URL; a non-200 answer ends the download as
        // failed, which leads to the refusal status and the toast.
        PackHost.downloadFetches(id, request);

        String refused = app.getString(R.string.pack_download_refused_msg, "images_places.zip");
        assertEquals(refused, PackHost.awaitStatus(refused));
        assertEquals("Download failed. Please try again.", ShadowToast.getTextOfLatestToast());
        List<Map<String, String>> received = PackServerHandler.received();
        // The last request the server received is the download of that file.
        assertEquals("download", received.get(received.size() - 1).get("act"));
        assertEquals("images_places.zip", received.get(received.size() - 1).get("packageId"));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /** The first launch's home screen, its phrasebook card, then the base language (a chooser row) on a fresh install. */
    private Activity openPhrasebook(String language) throws Exception {
        // Builds each next started activity, waiting up to 20 seconds for it, until the home
        // screen is reached.
        Activity home = Host.start(Host.launchIntent(), 0);
        while (!(home instanceof ActivityHomeNew)) {
            home = launch(Host.nextStarted(home, 20000));
        }
        itemWithText(home.findViewById(R.id.my_recycler_view), "Phrasebook").performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = chooser.getListView();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Each chooser row reads as its label, a space and the localized label, matching the
            // strings the callers pass.
            rows.add(((TextView) row.findViewById(R.id.label)).getText() + " "
                    + ((TextView) row.findViewById(R.id.lable_localized)).getText());
        }
        assertEquals(Arrays.asList("English English", "German Deutsch", "Hindi हिन्दी", "Spanish Español"), rows);
        // Clicks the row at the chosen language's index; a name that is not listed gives -1.
        shadowOf(chooser).clickOnItem(rows.indexOf(language));
        // Choosing a language starts the category grid, which is built here.
        return launch(Host.nextStarted(home, 2000));
    }

    private Activity openCategory(Activity grid, String tile) throws Exception {
        itemWithText(grid.findViewById(R.id.my_recycler_view), tile).performClick();
        return launch(Host.nextStarted(grid, 3000));
    }

    private static Activity launch(Intent intent) throws Exception {
        // The class is loaded by the name in the intent's component and taken through setup. The
        // looper then runs half a second so that work the activity posted finishes.
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        Host.idle(Duration.ofMillis(500));
        return activity;
    }

    /** The list's row showing the text, all rows laid out as on a tall screen. */
    static View itemWithText(RecyclerView list, String text) {
        // Laid out 1080 by 20000 pixels so that every row is bound and becomes a child; a shorter
        // list would create only the rows that fit.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (hasText(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    private static boolean hasText(View view, String text) {
        // Texts are compared after trimming, so padding spaces in a row do not matter.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            return true;
        }
        // Searches child views depth-first, so text nested inside a row's layouts is found.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
