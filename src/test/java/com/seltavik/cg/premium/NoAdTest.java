package com.seltavik.cg.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.seltavik.cg.account.Screens;
import com.seltavik.cg.activity.MapViewDetailActivity;
import com.seltavik.cg.carcassonne.R;
import com.seltavik.cg.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * No ad loads here (play-services-ads 19.0.1 fails the requests once about a minute has passed):
 * the entity grid hides its banner, and the open that is due for an interstitial goes straight
 * to the detail screen.
 */
@RunWith(RobolectricTestRunner.class)
public class NoAdTest {
    /**
     * The grid is reached by tapping the first home entry and then the second entry of the
     * sub-list.
     */
    @Test
    public void entityGridWorksWithoutAds() throws Exception {
        Host.online();
        Activity home = Host.start(Host.launchIntent(), 3);
        Screens.tap(home, R.id.my_recycler_view, 0);
        ActivityController<? extends Activity> sub = Screens.open(home);
        Screens.tap(sub.get(), R.id.my_recycler_view, 1);
        ActivityController<? extends Activity> grid = Screens.open(sub.get());
        // Sixty-five one-second steps carry the clock past the minute after which ad requests
        // fail, so the banner has failed before it is checked.
        for (int second = 0; second < 65; second++) {
            Host.idle(Duration.ofSeconds(1));
        }
        assertEquals(View.GONE, grid.get().findViewById(R.id.bannerAdHeightLayout).getVisibility());

        // Five opens count up to the interstitial; the sixth is due for one, but none has loaded.
        for (int open = 1; open <= 6; open++) {
            Screens.tap(grid.get(), R.id.my_recycler_view, 0);
            assertNotNull("open " + open, detailStarted(grid.get()));
            grid.pause().resume(); // back from the detail screen
        }
        // All six opens are counted, the sixth included, although no interstitial was shown for
        // it.
        assertEquals(6, grid.get().getSharedPreferences("myPref", Context.MODE_PRIVATE).getInt("detailInterstitial", 0));
    }

    /** The detail screen the grid started (the fact/news flyer may come up in between). */
    private static Intent detailStarted(Activity grid) {
        // Waits up to 3 s for the first start and 500 ms for each later one, skipping any other
        // screen. Gives null when no detail screen starts.
        for (Intent next = Host.nextStarted(grid, 3000); next != null; next = Host.nextStarted(grid, 500)) {
            if (MapViewDetailActivity.class.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }
}
