package com.seltavik.cg.host;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;
import com.seltavik.cg.activity.ActivityHomeNew;
import com.seltavik.cg.activity.HomeScreenFlyerActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import app.data.AppConfig;
import app.data.AppHelper;
import app.data.DataProvider;
import app.data.DbManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The app's host under Robolectric: starts activities as Android does and reads what the screen shows. */
public final class Host {
    private Host() {
    }

    /** The launcher intent of the manifest, or null while no activity is registered as the launcher. */
    public static Intent launchIntent() {
        Context ctx = RuntimeEnvironment.getApplication();
        return ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
    }

    /**
     * A connected Wi-Fi network, as a device reports it (Robolectric's default network has no type name, which
     * AppHelper.isNetworkAvailable reads).
     */
    public static void online() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // NetworkInfo has no public setter for its type name, so it is written by reflection;
        // without it isNetworkAvailable finds no type name even on this connected network.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(cm).setActiveNetworkInfo(null); // drops the default networks (clearAllNetworks keeps them by type)
        shadowOf(cm).clearAllNetworks();
        // clearAllNetworks keeps Robolectric's mobile entry, which has no type name: a device's mobile data, off
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED);
        // Named as well, so no network in the list is left without a type name.
        ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        // The active network is set again here, since the null set above removed it.
        shadowOf(cm).setActiveNetworkInfo(wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
    }

    /**
     * Starts the activity of the intent, then every activity it starts in turn, up to maxHops or the home screen;
     * returns the last.
     */
    public static Activity start(Intent intent, int maxHops) throws ClassNotFoundException {
        // Runs before Firebase and the first activity, so nothing of this start reads singletons
        // left by an earlier test.
        newProcess();
        // on a device FirebaseInitProvider initialises FirebaseApp before the first screen
        if (FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isEmpty()) {
            FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        }
        // The intent must name its component: an implicit intent throws NullPointerException here,
        // and a class that is not an Activity throws ClassCastException.
        Activity current = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        // Stops at the home screen even with hops left; with maxHops 3, at most four activities
        // are built.
        for (int hop = 0; hop < maxHops && !(current instanceof ActivityHomeNew); hop++) {
            // Allows up to 20 s of real time per hop, since background work runs on real threads.
            Intent next = nextStarted(current, 20000);
            // A screen that starts nothing, or starts only an implicit intent, ends the chain and
            // is returned as it is.
            if (next == null || next.getComponent() == null) {
                break;
            }
            current = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        // Lets work posted by the last screen run, so a flyer it starts is in the started list
        // before it is dropped.
        idle(Duration.ofMillis(500));
        closeWelcomeFlyer();
        return current;
    }

    /**
     * The welcome flyer that the home screen opens on a first launch or after an update (HomeScreenFlyerActivity) is
     * closed by the user: dropped from the screens started so far. FlyerTest looks at it itself.
     */
    private static void closeWelcomeFlyer() {
        // The list is changed in place, so a dropped flyer is gone for every later read of the
        // started activities.
        List<Intent> started = ReflectionHelpers.getField(
                Shadow.extract(ShadowInstrumentation.getInstrumentation()), "startedActivities");
        started.removeIf(intent -> intent.getComponent() != null
                && intent.getComponent().getClassName().equals(HomeScreenFlyerActivity.class.getName()));
    }

    /**
     * A start runs in a new process on a device, but Robolectric keeps static fields from earlier tests and starts:
     * the app's process-wide singletons and the storage check start afresh, as in a new process.
     */
    public static void newProcess() {
        ReflectionHelpers.setStaticField(DataProvider.class, "database", null);
        ReflectionHelpers.setStaticField(DataProvider.class, "instance", null);
        // Set back as well, as a plain static field that the nulled fields above do not cover.
        DataProvider.databasePath = AppConfig.contentDir + "country_guide/country_guide.db";
        ReflectionHelpers.setStaticField(DbManager.class, "instance", null);
        ReflectionHelpers.setStaticField(AppHelper.class, "instance", null);
        AppConfig.sdCardState = 0;
    }

    /**
     * Waits up to maxRealMillis of real time for the activity to start another one, running the main looper and
     * letting background work (AsyncTasks) finish meanwhile; returns its intent or null.
     */
    public static Intent nextStarted(Activity activity, long maxRealMillis) {
        // The deadline is in real time, not on the looper's clock, which moves on by 100 ms each
        // round anyway.
        long end = System.currentTimeMillis() + maxRealMillis;
        while (true) {
            idle(Duration.ofMillis(100));
            // Dropped in every round, so a flyer is never returned as the next started screen.
            closeWelcomeFlyer();
            Intent next = shadowOf(activity).getNextStartedActivity();
            // A screen found in the last round is still returned, so null only means the time ran
            // out.
            if (next != null || System.currentTimeMillis() > end) {
                return next;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is kept for the caller, and the wait ends as if nothing had
                // started.
                Thread.currentThread().interrupt();
                return null;
            }
        }
    }

    /** Runs the main looper's due tasks and moves the clock on by the given time. */
    public static void idle(Duration time) {
        // Tasks already due run first; idleFor then runs the delayed ones as the clock reaches
        // them.
        shadowOf(getMainLooper()).idle();
        shadowOf(getMainLooper()).idleFor(time);
    }

    /** The texts of the shown TextViews (buttons included) of the activity's window, in layout order. */
    public static List<String> visibleTexts(Activity activity) {
        return visibleTexts(activity.getWindow().getDecorView());
    }

    /** The texts of the shown TextViews under the view, in layout order. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view hides everything it holds, so its whole subtree is skipped; views scrolled
        // out of sight still count.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Blank texts are left out; the others are kept trimmed.
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Goes depth-first in child order, which gives the layout order.
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
