/*
 * Opens the facts, events and outlook screens from the home screen through SectionScreens and
 * reads what they show. It uses the ViewPager page titles collected by titles() and the visible
 * texts. The events test walks the month arrows across the year's end. The last test seeds a
 * cross-app mapping in Firestore and runs the cross-app sync service's onHandleWork by reflection.
 * It then opens the facts screen four times, checking the myPref counter and when the fact layout
 * shows, and checks that premium users skip it.
 */
package com.seltavik.cg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.JobIntentService;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.firestore.FirebaseFirestore;
import com.seltavik.cg.carcassonne.R;
import com.seltavik.cg.host.EnqueuedWork;
import com.seltavik.cg.host.Host;
import com.seltavik.cg.service.SyncCrossAppFirebaseService;
import com.seltavik.cg.service.SyncEdubankWithFirebaseService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.data.DataProvider;

/** The facts, "On This Day" and outlook sections opened from the home screen, and the fact image they pop up. */
@RunWith(RobolectricTestRunner.class)
public class FactsEventsOutlookTest {

    @Test
    public void factsShowOneTabPerCountry() throws Exception {
        Activity facts = SectionScreens.tapCard(SectionScreens.home(), "Facts");

        // One page per country, in this order.
        assertEquals(Arrays.asList("Carcassonne", "France"), titles(facts));
        List<String> texts = Host.visibleTexts(facts);
        assertTrue(texts.contains("The Cité de Carcassonne has about 3 km of ramparts and 52 towers."));
        // figures that change over time (volatile) are marked
        assertTrue(texts.contains("The Louvre in Paris is the most visited art museum in the world.*"));
    }

    @Test
    public void eventsMoveBetweenMonthsSkippingEmptyOnes() throws Exception {
        Activity events = SectionScreens.tapCard(SectionScreens.home(), "On This Day");
        View right = events.findViewById(R.id.arrow_right);
        View left = events.findViewById(R.id.arrow_left);
        // the screen opens on the current month; move on to December, then across the year's end
        for (int i = 0; i < 12 && !"December".equals(month(events)); i++) {
            // The loop is capped at twelve presses, so a month label that never reaches December
            // fails the assert below instead of looping forever.
            right.performClick();
        }
        assertEquals("December", month(events));
        assertEquals(Arrays.asList("Culture", "Science"), titles(events));

        // From December, the right arrow goes to the next month that has events, wrapping into the
        // new year.
        right.performClick();
        assertEquals("March", month(events)); // January and February have no events
        assertEquals(Arrays.asList("Culture", "Science"), titles(events));
        right.performClick();
        // A short idle lets posted work run before the May page's titles and texts are read.
        Host.idle(Duration.ofMillis(100));
        assertEquals("May", month(events));
        assertEquals(Arrays.asList("History"), titles(events));
        assertTrue(Host.visibleTexts(events).contains("Canal du Midi opens"));
        // The left arrow skips the same empty months backwards, returning through March to
        // December.
        left.performClick();
        assertEquals("March", month(events));
        left.performClick();
        assertEquals("December", month(events));
    }

    @Test
    public void outlookShowsTheCountryDetails() throws Exception {
        Activity outlook = SectionScreens.tapCard(SectionScreens.home(), "Outlook");

        List<String> texts = Host.visibleTexts(outlook);
        assertTrue(texts.containsAll(Arrays.asList("Outlook", "Capital", "Paris", "Official Language", "French")));
    }

    @Test
    public void factScreensPopUpTheSyncedAppsFactEveryFourthOpening() throws Exception {
        // Clears work queued by earlier tests. It also clears JobIntentService's cached enqueuers,
        // which keep the JobScheduler of whichever test first used them.
        EnqueuedWork.reset();
        // the app's cross-app mapping in Firestore: one other app with a fact image
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // App 901 is listed under the mapping. Its own document marks it as having a fact file and
        // gives the image location.
        db.document("app_detail/840/mapping/app_list").set(Map.of("app_list", Arrays.asList(901L)));
        db.document("app_detail/901").set(Map.of("appName", "Provence Guide", "isFactfile", 1L,
                "factfileUrl", "https://promo-service.example/images/provence_fact.gif"));

        ActivityHomeNew home = SectionScreens.home();
        // the home screen enqueued the sync; a favourites sync enqueued after it doesn't replace it
        SyncEdubankWithFirebaseService.enqueueSync(home, new Intent(), null, null);
        assertTrue(home.getApplicationContext().getSystemService(JobScheduler.class).getAllPendingJobs().stream()
                .anyMatch(job -> job.getService().getClassName().equals(SyncCrossAppFirebaseService.class.getName())));
        // the job host runs it
        JobIntentService sync = Robolectric.buildService(SyncCrossAppFirebaseService.class).create().get();
        // onHandleWork is protected in JobIntentService, so it is called by reflection on a
        // service the test builds itself, without waiting for the scheduler.
        Method work = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        work.invoke(sync, new Intent());
        // The sync counts as done once the local store has a fact GIF to offer.
        SectionScreens.until(() -> new DataProvider(true).getFactGif() != null);

        SharedPreferences prefs = home.getSharedPreferences("myPref", 0);
        // Openings one to three only count up: the layout stays hidden and the stored counter
        // equals the opening number.
        for (int opening = 1; opening <= 3; opening++) {
            FactsActivity facts = (FactsActivity) SectionScreens.tapCard(home, "Facts");
            assertEquals(View.GONE, facts.factLayout.getVisibility());
            assertEquals(opening, prefs.getInt("sp_app_fact_counter", -1));
        }
        // The fourth opening shows the fact and resets the counter to 0.
        FactsActivity fourth = (FactsActivity) SectionScreens.tapCard(home, "Facts");
        SectionScreens.until(() -> fourth.factLayout.getVisibility() == View.VISIBLE);
        assertEquals(0, prefs.getInt("sp_app_fact_counter", -1));
        // a shown fact is recorded as used and not offered again
        assertEquals(901, new DataProvider(true).getCrossAppsUsed().get(0).getAppId());
        assertNull(new DataProvider(true).getFactGif());

        // users who bought the ad-free package get no fact images
        prefs.edit().putBoolean("is_premium_ad", true).putInt("sp_app_fact_counter", 3).apply();
        // With the counter at 3, this would be the fourth opening. Yet the premium flag keeps the
        // layout hidden and leaves the counter at 3 instead of advancing it.
        OutlookActivity outlook = (OutlookActivity) SectionScreens.tapCard(home, "Outlook");
        assertEquals(View.GONE, outlook.factLayout.getVisibility());
        assertEquals(3, prefs.getInt("sp_app_fact_counter", -1));
    }

    /**
     * Reads the month label of the events screen.
     */
    private static String month(Activity events) {
        return ((TextView) events.findViewById(R.id.selectDate)).getText().toString();
    }

    /**
     * Collects every page title of the screen's pager adapter, in page order.
     */
    private static List<String> titles(Activity screen) {
        PagerAdapter pages = ((ViewPager) screen.findViewById(R.id.pager)).getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pages.getCount(); i++) {
            titles.add(pages.getPageTitle(i).toString());
        }
        return titles;
    }
}
