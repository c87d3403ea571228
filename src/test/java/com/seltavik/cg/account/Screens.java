package com.seltavik.cg.account;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.activity.FlyerActivity;
import com.seltavik.cg.carcassonne.R;
import com.seltavik.cg.host.Host;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import app.model.ExpandableItem;

/** The user's moves through the app's screens, for the account and premium tests. */
public final class Screens {
    private Screens() {
    }

    /**
     * Builds, as Android would, the activity that from has just started (null if none). The
     * fact/news flyer that pops up over a screen after a minute is closed by the user: skipped.
     */
    public static ActivityController<? extends Activity> open(Activity from) throws ClassNotFoundException {
        // Waits up to 5 s for each started activity.
        Intent next = Host.nextStarted(from, 5000);
        // Flyers are skipped one after another; a null intent, or one without a component, ends
        // the search.
        while (next != null && next.getComponent() != null
                && next.getComponent().getClassName().equals(FlyerActivity.class.getName())) {
            next = Host.nextStarted(from, 5000);
        }
        if (next == null || next.getComponent() == null) {
            return null;
        }
        // setup() takes the screen through create, start and resume until it is visible.
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
        // Lets work the new screen posted run before the caller inspects it.
        Host.idle(Duration.ofMillis(300));
        return screen;
    }

    /** The row view of a list at position, laid out on a phone-sized screen. */
    public static View row(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        // An exact 1080x1920 measure and layout makes the list create holders for the rows that
        // fit. A row beyond that area has no holder, and the next line throws a
        // NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps a row of a list and lets its animation end. */
    public static void tap(Activity activity, int listId, int position) {
        row(activity, listId, position).performClick();
        // 800 ms covers the row's click animation before the next screen is read.
        Host.idle(Duration.ofMillis(800));
    }

    /** The position of the first row of the list showing the text, or -1. */
    public static int rowWith(Activity activity, int listId, String text) {
        RecyclerView list = activity.findViewById(listId);
        // A list without an adapter gives -1. Each check lays the list out again, so only rows
        // that fit on the screen are searched.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            if (find(row(activity, listId, i), v -> v instanceof TextView && text.contentEquals(((TextView) v).getText())) != null) {
                return i;
            }
        }
        return -1;
    }

    /** The first view of the tree that is wanted, or null. */
    public static View find(View view, Predicate<View> wanted) {
        if (wanted.test(view)) {
            return view;
        }
        // Depth-first, with children in order, so the first match in tree order wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), wanted);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Chooses the drawer entry with the title, as a tap on it would. */
    public static void drawer(Activity activity, String title) {
        ExpandableListView menu = activity.findViewById(R.id.nav_menu_list);
        for (int i = 0; i < menu.getExpandableListAdapter().getGroupCount(); i++) {
            if (title.equals(((ExpandableItem) menu.getExpandableListAdapter().getGroup(i)).title)) {
                // The group position also serves as the id; no row view is needed, so it is null.
                menu.performItemClick(null, i, i);
                Host.idle(Duration.ofMillis(300));
                return;
            }
        }
        // Fails loudly, so a renamed entry cannot let a test pass silently.
        throw new AssertionError("no drawer entry " + title);
    }

    /** From the home screen: the home card, the sub-category and the entity, as the program opens them. */
    public static ActivityController<? extends Activity>[] toEntity(Activity home, int card, int subCategory, int entity) throws Exception {
        tap(home, R.id.my_recycler_view, card);
        ActivityController<? extends Activity> sub = open(home);
        tap(sub.get(), R.id.my_recycler_view, subCategory);
        ActivityController<? extends Activity> grid = open(sub.get());
        tap(grid.get(), R.id.my_recycler_view, entity);
        @SuppressWarnings("unchecked")
        ActivityController<? extends Activity>[] path = new ActivityController[] {sub, grid, open(grid.get())};
        return path;
    }

    /** Runs the main looper (moving the clock) until the condition holds; false after maxRealMillis. */
    public static boolean until(BooleanSupplier condition, long maxRealMillis) {
        // The limit is real time, while each pass moves the looper clock by 100 ms, so simulated
        // time can run well ahead of real time.
        long end = System.currentTimeMillis() + maxRealMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Host.idle(Duration.ofMillis(100));
            try {
                // A short real sleep gives work on other threads, such as Firebase tasks, time to
                // post its results.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and answers with one last check.
                Thread.currentThread().interrupt();
                return condition.getAsBoolean();
            }
        }
        return true;
    }
}
