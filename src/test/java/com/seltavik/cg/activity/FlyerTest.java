/*
 * Tests the flyer screens with Robolectric. A timer on a screen left in front starts
 * FlyerActivity, which shows a fact or a story from the news feed cached in
 * ActivityHomeNew.searchableCategories; tapping it opens the facts screen or an ACTION_VIEW
 * intent. The tests also cover the flyer's self-close, the screens and the preference that
 * suppress it, and the welcome flyer on first launch only. startToHome reaches the home screen by
 * following each started intent. The @Before clears the static news cache, which would otherwise
 * carry over between tests.
 */
package com.seltavik.cg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.seltavik.cg.carcassonne.R;
import com.seltavik.cg.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import app.data.DataProvider;

/** The fact/news flyer that pops up over a screen left in front for a minute. */
@RunWith(RobolectricTestRunner.class)
public class FlyerTest {

    @Before
    public void noCachedNews() {
        ActivityHomeNew.searchableCategories = null;
    }

    @Test
    public void flyerPopsUpOverTheHomeScreenAndOpensItsFact() throws Exception {
        ActivityHomeNew home = SectionScreens.home();
        // For 58 s no new screen starts. Three more seconds pass the one-minute mark, and a flyer
        // starts.
        Host.idle(Duration.ofSeconds(58));
        assertNull(shadowOf(home).getNextStartedActivity());
        Host.idle(Duration.ofSeconds(3));
        Activity flyer = SectionScreens.follow(home);
        assertTrue(flyer instanceof FlyerActivity);

        // without cached news it shows a fact; a France one turns the facts screen to its (second) tab
        Intent again = new Intent(home, FlyerActivity.class);
        // The fact a flyer shows can differ between starts, so new flyers are built, up to 40,
        // until one shows a France fact.
        for (int i = 0; i < 40 && !"France".equals(text(flyer, R.id.flyerCountry)); i++) {
            flyer = Robolectric.buildActivity(FlyerActivity.class, again).setup().get();
        }
        View factCard = flyer.findViewById(R.id.factLayout);
        assertEquals(View.VISIBLE, factCard.getVisibility());
        assertEquals("France", text(flyer, R.id.flyerCountry));
        String shown = text(flyer, R.id.flyerText);
        // The shown text must match one of the France facts in the content database.
        assertTrue(DataProvider.getInstance().getFacts("France", false).stream().anyMatch(f -> f.getFactText().equals(shown)));
        factCard.performClick();
        // Tapping the card finishes the flyer and starts the facts screen, which is followed to
        // check the selected tab.
        assertTrue(flyer.isFinishing());
        Activity facts = SectionScreens.follow(flyer);
        assertEquals("France", ((ViewPager) facts.findViewById(R.id.pager)).getAdapter()
                .getPageTitle(((ViewPager) facts.findViewById(R.id.pager)).getCurrentItem()));

        // with no fact in the content database the card still opens the facts screen
        SQLiteDatabase content = SQLiteDatabase.openDatabase(DataProvider.databasePath, null, SQLiteDatabase.OPEN_READWRITE);
        // Emptying the fact table of the content database at its path leaves no fact to show.
        content.execSQL("delete from fact");
        content.close();
        // The news cache is cleared again, so this flyer has neither news nor a fact.
        noCachedNews();
        Activity noFact = Robolectric.buildActivity(FlyerActivity.class, again).setup().get();
        noFact.findViewById(R.id.factLayout).performClick();
        // Even then, the tap starts FactsActivity.
        assertEquals(FactsActivity.class.getName(), shadowOf(noFact).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void flyerRules() throws Exception {
        ActivityHomeNew home = SectionScreens.home();
        // the first flyer loads the news feed; with more than ten stories a flyer may show one
        Activity flyer = Robolectric.buildActivity(FlyerActivity.class).setup().get();
        // Building the flyer starts the feed load, which finishes asynchronously. The feed holds
        // 12 stories.
        SectionScreens.until(() -> ActivityHomeNew.searchableCategories != null);
        assertEquals(12, ActivityHomeNew.searchableCategories.size());
        // News shows only on some starts, so flyers are rebuilt, up to 40 times, until the news
        // layout is visible.
        for (int i = 0; i < 40 && flyer.findViewById(R.id.newsLayout).getVisibility() != View.VISIBLE; i++) {
            flyer = Robolectric.buildActivity(FlyerActivity.class).setup().get();
        }
        // The shown story is the feed's first entry. Tapping it must start ACTION_VIEW with that
        // story's URL.
        String link = ActivityHomeNew.searchableCategories.get(0).getUrl();
        assertEquals(ActivityHomeNew.searchableCategories.get(0).getTitle(), text(flyer, R.id.newstitle));
        flyer.findViewById(R.id.newsLayout).performClick();
        Intent article = shadowOf(flyer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, article.getAction());
        assertEquals(Uri.parse(link), article.getData());

        // an untouched flyer closes itself after 15 seconds
        Activity untouched = Robolectric.buildActivity(FlyerActivity.class).setup().get();
        // 16 s is just past the 15 s limit.
        Host.idle(Duration.ofSeconds(16));
        assertTrue(untouched.isFinishing());

        // screens that show facts or news themselves get no flyer
        Activity facts = SectionScreens.tapCard(home, "Facts");
        // 61 s is past the one-minute delay, so any flyer would have started by now.
        Host.idle(Duration.ofSeconds(61));
        assertNull(shadowOf(facts).getNextStartedActivity());
        // nor any screen once the user turned flyers off
        home.getSharedPreferences("myPref", 0).edit().putBoolean("stop_flyer", true).apply();
        // A new home screen is built only after the flag is stored, then left in front past the
        // minute.
        Activity laterHome = Robolectric.buildActivity(ActivityHomeNew.class).setup().get();
        Host.idle(Duration.ofSeconds(61));
        assertNull(shadowOf(laterHome).getNextStartedActivity());
    }

    @Test
    public void welcomeFlyerOpensOverTheHomeScreenOnTheFirstLaunchOnly() throws Exception {
        Host.online();
        // On the first start, the home screen starts the welcome flyer.
        Activity home = startToHome();
        Intent welcome = shadowOf(home).getNextStartedActivity();
        assertEquals(HomeScreenFlyerActivity.class.getName(), welcome.getComponent().getClassName());
        Activity flyer = Robolectric.buildActivity(HomeScreenFlyerActivity.class, welcome).setup().get();
        assertTrue(Host.visibleTexts(flyer).contains(flyer.getString(R.string.home_flyer_title)));
        flyer.findViewById(R.id.cancelFlyer).performClick();
        assertTrue(flyer.isFinishing());
        // Cancelling the welcome flyer leaves the home screen running and stores firstTimeText as
        // false in myPref.
        assertFalse(home.isFinishing());
        assertFalse(home.getSharedPreferences("myPref", 0).getBoolean("firstTimeText", true));

        // A second start finds firstTimeText false and starts no welcome flyer.
        Activity secondStart = startToHome();
        assertNull(shadowOf(secondStart).getNextStartedActivity());
    }

    /** The program's start as Android runs it, up to the home screen, leaving what the home screen starts. */
    private static Activity startToHome() throws Exception {
        // Takes at most three hops from the launch screen. Each hop waits up to 20 s for the next
        // started intent and builds that activity, stopping at the home screen. If the home screen
        // is not reached, the last screen is returned as it is.
        Activity current = Host.start(Host.launchIntent(), 0);
        for (int hop = 0; hop < 3 && !(current instanceof ActivityHomeNew); hop++) {
            Intent next = Host.nextStarted(current, 20000);
            current = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
        }
        return current;
    }

    /**
     * Reads the text of the TextView with that id.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
