package com.seltavik.cg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.seltavik.cg.carcassonne.R;
import com.seltavik.cg.host.Host;
import com.seltavik.cg.utils.PagerContainer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import app.data.AppConfig;

/** The "More apps" screen: the other apps from the promotion service, kept in the cross_promotion table. */
@RunWith(RobolectricTestRunner.class)
public class MoreAppsTest {

    /**
     * The base URL is static. It is saved here and restored after each test, so a dead address set
     * by one test does not reach later tests in the same JVM.
     */
    private final String serviceUrl = AppConfig.promotionServiceBaseUrl;

    @After
    public void restoreService() {
        AppConfig.promotionServiceBaseUrl = serviceUrl;
    }

    @Test
    public void moreAppsShowsThePromotedAppsByProductLine() throws Exception {
        ActivityHomeNew home = SectionScreens.home();
        Activity moreApps = SectionScreens.tapDrawer(home, "More apps");
        // The screen's content is built only after the promotions load, so wait for the pager
        // container.
        SectionScreens.until(() -> moreApps.findViewById(R.id.pager_container) != null);

        ViewPager featured = ((PagerContainer) moreApps.findViewById(R.id.pager_container)).getViewPager();
        // Two featured apps.
        assertEquals(2, featured.getAdapter().getCount());
        assertTrue(Host.visibleTexts(moreApps).containsAll(Arrays.asList("Paris Guide", "Medieval Siege")));

        // the games button opens the panel with the other (not "POWER") apps, one page per product line
        moreApps.findViewById(R.id.moreappsGameAnimation).performClick();
        // Lets the panel open before its pager is read.
        Host.idle(Duration.ofSeconds(1));
        ViewPager lines = moreApps.findViewById(R.id.crousal_pager);
        PagerAdapter pages = lines.getAdapter();
        // Three product lines, one page each.
        assertEquals(3, pages.getCount());
        assertEquals("Travel", pages.getPageTitle(0)); // the line with the most apps comes first
        // every page is kept (the pager holds them all); each is a grid of its line's apps
        List<List<String>> grids = new ArrayList<>();
        RecyclerView travel = null;
        for (int i = 0; i < lines.getChildCount(); i++) {
            RecyclerView grid = lines.getChildAt(i).findViewById(R.id.event_cardList);
            if (grid != null) {
                // Lays out the grid so its item views exist before their texts are read.
                SectionScreens.layOut(grid);
                grids.add(Host.visibleTexts(grid));
                // Keeps the grid holding "Provence Guide" for the click below.
                travel = Host.visibleTexts(grid).contains("Provence Guide") ? grid : travel;
            }
        }
        // All three pages are children of the pager at once.
        assertEquals(3, grids.size());
        assertTrue(grids.contains(Arrays.asList("Provence Guide", "Loire Castles Guide")));
        assertTrue(grids.contains(Arrays.asList("French Recipes")));
        assertTrue(grids.contains(Arrays.asList("Castles for Kids")));
        travel.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(Uri.parse("market://details?id=com.seltavik.cg.provence"), shadowOf(moreApps).getNextStartedActivity().getData());
        moreApps.onBackPressed();
        assertFalse(moreApps.isFinishing()); // back closes the panel first

        // from now on the drawer offers the featured apps
        Activity next = Robolectric.buildActivity(ActivityHomeNew.class).setup().get();
        SectionScreens.clickDrawer(next, "Paris Guide");
        assertEquals(Uri.parse("market://details?id=com.seltavik.cg.paris"), shadowOf(next).getNextStartedActivity().getData());
    }

    @Test
    public void promotionsAreKeptForAWeek() throws Exception {
        ActivityHomeNew home = SectionScreens.home();
        Activity first = SectionScreens.tapDrawer(home, "More apps");
        SectionScreens.until(() -> first.findViewById(R.id.pager_container) != null);
        SharedPreferences prefs = home.getSharedPreferences("myPref", 0);
        long fetched = prefs.getLong("crossPromotionServiceTime", -1);
        assertTrue(fetched > 0);

        // within the week the table serves the screen: the service is not asked
        AppConfig.promotionServiceBaseUrl = "http://127.0.0.1:9";
        Activity cached = SectionScreens.tapDrawer(home, "More apps");
        SectionScreens.until(() -> cached.findViewById(R.id.pager_container) != null);
        assertEquals(2, ((PagerContainer) cached.findViewById(R.id.pager_container)).getViewPager().getAdapter().getCount());
        // An unchanged fetch time shows the service was not asked again.
        assertEquals(fetched, prefs.getLong("crossPromotionServiceTime", -1));

        // after it the service is asked again; when it can't be reached the screen says so and closes
        prefs.edit().putLong("crossPromotionServiceTime", fetched - 8L * 24 * 60 * 60 * 1000).apply();
        Activity failed = SectionScreens.tapDrawer(home, "More apps");
        SectionScreens.until(failed::isFinishing);
        assertEquals(failed.getString(R.string.download_failed_msg), ShadowToast.getTextOfLatestToast());
        // A failed fetch stores -1 as the fetch time, so the next opening asks the service again.
        assertEquals(-1, prefs.getLong("crossPromotionServiceTime", 0));
    }
}
