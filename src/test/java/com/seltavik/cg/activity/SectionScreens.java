package com.seltavik.cg.activity;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.carcassonne.R;
import com.seltavik.cg.host.Host;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.model.ExpandableItem;

/** Opens the screens of the home screen's cards and drawer entries as a user does, for the section tests. */
final class SectionScreens {
    private SectionScreens() {
    }

    /** The program started up to its home screen, with the stand-in server up and a Wi-Fi network. */
    static ActivityHomeNew home() throws Exception {
        standin.StandInServer.start();
        Host.online();
        // The cast fails if the start ends on any screen other than the home screen.
        return (ActivityHomeNew) Host.start(Host.launchIntent(), 3);
    }

    /** Taps the home card with this title and returns the screen it opens. */
    static Activity tapCard(Activity home, String title) throws Exception {
        RecyclerView cards = home.findViewById(R.id.my_recycler_view);
        for (int i = 0; i < cards.getAdapter().getItemCount(); i++) {
            // A card is bound only once it is scrolled to and laid out; until then
            // findViewHolderForAdapterPosition returns null.
            cards.scrollToPosition(i);
            layOut(cards);
            RecyclerView.ViewHolder card = cards.findViewHolderForAdapterPosition(i);
            if (card != null && Host.visibleTexts(card.itemView).contains(title)) {
                card.itemView.performClick();
                return follow(home);
            }
        }
        throw new AssertionError("no home card " + title);
    }

    /** Taps the drawer entry with this title and returns the screen it opens. */
    static Activity tapDrawer(Activity screen, String title) throws Exception {
        clickDrawer(screen, title);
        return follow(screen);
    }

    /** Taps the drawer entry with this title. */
    static void clickDrawer(Activity screen, String title) {
        ExpandableListView menu = screen.findViewById(R.id.nav_menu_list);
        for (int i = 0; i < menu.getExpandableListAdapter().getGroupCount(); i++) {
            if (title.equals(((ExpandableItem) menu.getExpandableListAdapter().getGroup(i)).title)) {
                // A fresh group view is built from the adapter and passed with position and id i,
                // as a real tap on that entry would pass them.
                menu.performItemClick(menu.getExpandableListAdapter().getGroupView(i, false, null, menu), i, i);
                return;
            }
        }
        throw new AssertionError("no drawer entry " + title);
    }

    /** Creates and shows the activity that the screen started last. */
    static Activity follow(Activity screen) throws Exception {
        // getNextStartedActivity takes the intent off Robolectric's queue, so a second call
        // returns the one after it, or null.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertNotNull("nothing started from " + screen, next);
        Activity opened = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        Host.idle(Duration.ofMillis(100));
        return opened;
    }

    /** Lays the view out on a 1080 x 1800 screen, so that a list binds its rows. */
    static <V extends View> V layOut(V view) {
        // Without a fixed-size measure and layout, a RecyclerView in a test binds no rows.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1800);
        return view;
    }

    /** Runs the main looper (and lets background work go on) until the condition holds, for up to 20 s. */
    static void until(BooleanSupplier condition) throws InterruptedException {
        // The 20 s deadline is wall-clock time. A condition that already holds returns without any
        // idle.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Host.idle(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }
}
