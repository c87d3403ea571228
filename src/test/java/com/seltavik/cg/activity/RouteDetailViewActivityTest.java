/*
 * Opens the Carcassonne walk as a user would, before every test: from launch through the home
 * screen, the "Walking Routes" card and the "Walking Tour" list. It then waits until the screen's
 * routePoints are filled from the directions response. The tests compare the map's markers,
 * polyline and distance label with DataProvider's points for the route. They also check the walk
 * itself: its split into steps, its pauses at each point's dialog, the speed popup, the back
 * prompt and the wake lock. Street View following the walker and the favourite toggle, on the
 * device and in Firestore, are checked too. Private fields such as walkerMarker, speedPopup, useKm
 * and stepDurationMs are read or set by name through ReflectionHelpers, so renaming them breaks
 * these tests. Time passes only as Host.idle advances the main looper, so the millisecond values
 * below are looper time.
 */
package com.seltavik.cg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.maps.android.SphericalUtil;
import com.seltavik.cg.carcassonne.R;
import com.seltavik.cg.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.data.DataProvider;
import app.model.RoutePoint;
import standin.StandInServer;

/**
 * Routes: from the home screen's "Walking Routes" card to the Carcassonne walk, whose path
 * comes from the directions stand-in (stubs/standin/DirectionsHandler).
 */
@RunWith(RobolectricTestRunner.class)
public class RouteDetailViewActivityTest {

    /**
     * Used both as the text tapped in the routes list and as the key for
     * DataProvider.getRoutePoints, so the two must agree.
     */
    private static final String ROUTE = "Carcassonne Medieval City Walk";
    /**
     * The fragment tag under which the screen shows a point's dialog; poiDialogTitle and
     * dismissPoiDialog both look it up.
     */
    private static final String POI_TAG = "showRoutePoiInfoDialog";

    private RouteDetailViewActivity route;
    private List<RoutePoint> pois;

    @Before
    public void openRoute() throws Exception {
        // StandInServer is started before the app launches, so it is running when the route screen
        // sends its directions request.
        StandInServer.start();
        Host.online();
        // The program's start; how many screens come before the home screen depends on what an
        // earlier test of this class left in the process (the storage check runs once).
        Activity home = Host.start(Host.launchIntent(), 0);
        // No hop limit here: each step waits up to 20 s and started asserts that a screen opened,
        // so a start that never reaches home fails there.
        while (!(home instanceof ActivityHomeNew)) {
            home = started(home, Host.nextStarted(home, 20000));
        }
        Activity sections = tap(home, "Walking Routes");
        Activity routes = tap(sections, "Walking Tour");
        route = (RouteDetailViewActivity) tap(routes, ROUTE);
        // Read from the same DataProvider the screen uses; the tests expect markers in this order.
        pois = DataProvider.getInstance().getRoutePoints(ROUTE);
        // The map loads, then the directions request runs on a background thread.
        for (int i = 0; i < 100 && route.routePoints == null; i++) {
            Host.idle(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertNotNull("the path arrived", route.routePoints);
    }

    @Test
    public void routeOpensWithItsMarkersPathAndDistance() throws Exception {
        // Eight points for this route.
        assertEquals(8, pois.size());
        List<Marker> markers = route.map.getMarkers();
        assertEquals(pois.size(), markers.size());
        for (int i = 0; i < pois.size(); i++) {
            // Marker i must sit exactly on point i, so markers are added in the points' order.
            assertEquals(pois.get(i).getLatLng(), markers.get(i).getPosition());
            String asset = markers.get(i).getIcon().getAssetName();
            assertEquals("markers/selectedMarker.png", asset);
            // Opening the asset and closing it again proves the icon file is present in assets; a
            // missing file throws and fails the test.
            route.getAssets().open(asset).close();
        }
        // One path through every point, from the first to the last.
        assertEquals(1, route.map.getPolylines().size());
        List<LatLng> path = route.map.getPolylines().get(0).getPoints();
        // near allows a centimetre because the path's points come back through the polyline
        // encoding.
        assertTrue(near(pois.get(0).getLatLng(), path.get(0)));
        assertTrue(near(pois.get(pois.size() - 1).getLatLng(), path.get(path.size() - 1)));
        for (RoutePoint poi : pois) {
            // Each point lies on the path; the point's name is the failure message.
            assertTrue(poi.getName(), indexNear(path, poi.getLatLng()) >= 0);
        }
        // A tap on a point's marker opens its dialog.
        route.map.getOnMarkerClickListener().onMarkerClick(markers.get(2));
        // 16 ms, about one frame, lets the dialog fragment be committed and shown.
        Host.idle(Duration.ofMillis(16));
        assertEquals(pois.get(2).getName(), poiDialogTitle());
        AlertDialog poi = ShadowAlertDialog.getLatestAlertDialog();
        // The message is the short description, a blank line, then the long description.
        assertEquals(pois.get(2).getShortDescription() + "\n\n" + pois.get(2).getLongDescription(),
                shadowOf(poi).getMessage().toString());
        dismissPoiDialog();

        TextView label = route.findViewById(R.id.txt_pathDistance);
        assertEquals(View.VISIBLE, label.getVisibility());
        // The stand-in's legs (each rounded to the metre) add up to the path's length, 1804 m,
        // which takes 162 s at its 40 km/h.
        assertEquals(1804, SphericalUtil.computeLength(path), 7 * 0.5);
        // 1804 m is shown as 1.8 km, and 162 s as 02 min, the whole minutes.
        assertEquals("1.8 km - 02 min", label.getText().toString().trim());
        assertEquals(View.VISIBLE, route.findViewById(R.id.iv_route_play).getVisibility());

        // A tap switches units and stores false under showPathInKM in myPref; 1804 m is about 1.12
        // miles, shown as 1.1 mile. A second tap switches back.
        label.performClick();
        assertEquals("1.1 mile - 02 min", label.getText().toString().trim());
        assertFalse(route.getSharedPreferences("myPref", 0).getBoolean("showPathInKM", true));
        label.performClick();
        assertEquals("1.8 km - 02 min", label.getText().toString().trim());
    }

    @Test
    public void pathIsSplitIntoFifteenMetreSteps() {
        List<LatLng> path = route.map.getPolylines().get(0).getPoints();
        // routePoints holds the walk's steps, which must start and end on the path's ends.
        List<LatLng> steps = route.routePoints;
        assertEquals(path.get(0), steps.get(0));
        assertEquals(path.get(path.size() - 1), steps.get(steps.size() - 1));
        double walked = 0;
        for (int i = 0; i < steps.size() - 1; i++) {
            double step = SphericalUtil.computeDistanceBetween(steps.get(i), steps.get(i + 1));
            // 0.01 m of slack absorbs floating-point error in the distance sums.
            assertTrue("step " + i + " is " + step + " m", step <= RouteDetailViewActivity.metersPerStep + 0.01);
            walked += step;
        }
        // The steps follow the path (no corner cut, no detour) and keep each of its corners.
        assertEquals(SphericalUtil.computeLength(path), walked, 1);
        for (LatLng corner : path) {
            // The corners must be in the steps as equal LatLng values, not merely close to them.
            assertTrue(corner.toString(), steps.contains(corner));
        }
    }

    @Test
    public void distanceLabelRules() {
        TextView label = route.findViewById(R.id.txt_pathDistance);
        // 850 m stays in metres and 45 s in seconds; 2345 m rounds to 2.3 km and 600 s is 10 min.
        assertEquals("850 m - 45 sec", label(label, true, "850", "45"));
        assertEquals("2.3 km - 10 min", label(label, true, "2345", "600"));
        // 3725 s is 1 h 2 min 5 s; the leftover seconds are dropped, giving "01 h 02 min". In
        // miles, 2345 m is about 1.46, shown as 1.5 mile.
        assertEquals("1.0 km - 01 h 02 min", label(label, true, "1000", "3725"));
        assertEquals("1.5 mile - 05 min", label(label, false, "2345", "300"));
        // No distance, or values that are not numbers: no label.
        assertNull(label(label, true, "0", "45"));
        assertNull(label(label, true, "", "45"));
        assertNull(label(label, true, "12 km", "45"));
    }

    /** The label shown for the given totals (metres, seconds), or null when it is hidden. */
    private String label(TextView view, boolean km, String metres, String seconds) {
        // Sets the screen's private unit flag and totals by field name and calls its private
        // updateDistanceLabel, so the label rules are tested without a new path.
        ReflectionHelpers.setField(route, "useKm", km);
        ReflectionHelpers.setField(route, "distanceText", metres);
        ReflectionHelpers.setField(route, "durationText", seconds);
        ReflectionHelpers.callInstanceMethod(route, "updateDistanceLabel");
        // A label that is not VISIBLE counts as hidden and gives null.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString().trim() : null;
    }

    @Test
    public void walkAdvancesPausesAtEachPointAndEnds() {
        View play = route.findViewById(R.id.iv_route_play);
        // Play starts the walk, creates the walker marker and takes a wake lock that is held for
        // the whole walk.
        play.performClick();
        Marker walker = walker();
        assertTrue("the screen stays on during the walk", ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals("markers/selectedMarkerRunning.png", walker.getIcon().getAssetName());
        assertTrue(near(pois.get(0).getLatLng(), walker.getPosition()));

        // Half a step (1.5 s of the 3 s a step takes at 1x) after the camera has turned: halfway to the next point.
        Host.idle(Duration.ofMillis(500 + 1500));
        LatLng first = route.routePoints.get(0);
        LatLng second = route.routePoints.get(1);
        // Halfway along a 15 m step, the walker is 7.5 m from each end, within a metre.
        assertEquals(7.5, SphericalUtil.computeDistanceBetween(first, walker.getPosition()), 1);
        assertEquals(7.5, SphericalUtil.computeDistanceBetween(second, walker.getPosition()), 1);

        // At the end of the step the first point is 15 m away: its dialog opens and the walk pauses.
        Host.idle(Duration.ofMillis(1600));
        assertEquals(pois.get(0).getName(), poiDialogTitle());
        // While the dialog is open the walk is paused, and 10 s of looper time leave the walker
        // where it was.
        assertFalse(route.walking);
        LatLng pausedAt = walker.getPosition();
        Host.idle(Duration.ofSeconds(10));
        assertEquals(pausedAt, walker.getPosition());
        dismissPoiDialog();

        // Play resumes; the speed menu's fifth entry (5x) makes a step take 250 ms.
        play.performClick();
        assertTrue(route.walking);
        route.findViewById(R.id.btn_popup).performClick();
        // Reads the popup helper from speedPopup and then its PopupWindow, both by field name.
        PopupWindow popup = ReflectionHelpers.getField(ReflectionHelpers.getField(route, "speedPopup"), "popupWindow");
        assertTrue(popup.isShowing());
        ((LinearLayout) popup.getContentView()).getChildAt(4).performClick();
        assertFalse(popup.isShowing());
        assertEquals(250, (int) ReflectionHelpers.getField(route, "stepDurationMs"));
        // Two seconds at 250 ms per step are enough to move away from where the walk paused.
        Host.idle(Duration.ofSeconds(2));
        assertNotEquals(pausedAt, walker.getPosition());

        // Play pauses mid-step and resumes from there: no frame jumps ahead (a frame moves about 1 m at 5x).
        Host.idle(Duration.ofMillis(100));
        play.performClick();
        assertFalse(route.walking);
        LatLng stoppedAt = walker.getPosition();
        Host.idle(Duration.ofSeconds(5));
        assertEquals(stoppedAt, walker.getPosition());
        play.performClick();
        LatLng before = stoppedAt;
        // Twenty frames of 16 ms each must move under 5 m; resuming from the wrong place would
        // show up as one larger jump.
        for (int frame = 0; frame < 20; frame++) {
            Host.idle(Duration.ofMillis(16));
            double moved = SphericalUtil.computeDistanceBetween(before, walker.getPosition());
            assertTrue("frame " + frame + " moved " + moved + " m", moved < 5);
            before = walker.getPosition();
        }
        assertNotEquals(stoppedAt, walker.getPosition());

        // Back during the walk asks first; "Not Now" goes on walking.
        route.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(route.getString(R.string.routeRunningWhileBackMsg), shadowOf(ask).getMessage().toString());
        assertFalse(route.walking);
        // The negative button is "Not Now"; it resumes the walk and leaves the screen open.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle(Duration.ofMillis(16));
        assertTrue(route.walking);
        assertFalse(route.isFinishing());

        // On to the end, resuming after each point's dialog: every point is shown once, in the path's order.
        List<String> shown = new ArrayList<>();
        // The first point's dialog was already shown and dismissed above, so it starts the list.
        shown.add(pois.get(0).getName());
        List<LatLng> path = route.map.getPolylines().get(0).getPoints();
        // Up to 600 rounds of 250 ms, 150 s of looper time in all, while the walk is still
        // running.
        for (int i = 0; i < 600 && route.routeStarted; i++) {
            Host.idle(Duration.ofMillis(250));
            String title = poiDialogTitle();
            if (title != null) {
                shown.add(title);
                dismissPoiDialog();
                // Each point's dialog pauses the walk, so play has to be pressed again after
                // dismissing it.
                play.performClick();
            }
        }
        assertFalse("the walk ended", route.routeStarted);
        List<String> expected = new ArrayList<>();
        // The expected order takes the path's corners in order and lists each point near a corner
        // the first time it is met.
        for (LatLng corner : path) {
            for (RoutePoint poi : pois) {
                if (near(poi.getLatLng(), corner) && !expected.contains(poi.getName())) {
                    expected.add(poi.getName());
                }
            }
        }
        assertEquals(expected, shown);
        AlertDialog end = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(end.isShowing());
        assertTrue(shadowOf(end).getMessage().toString().startsWith("You have completed"));
        // At the end the walker marker is removed from the map and the wake lock is released.
        assertFalse(route.map.getMarkers().contains(walker));
        assertFalse("the screen may turn off again", ShadowPowerManager.getLatestWakeLock().isHeld());

        // With no walk running, back leaves at once.
        route.onBackPressed();
        assertTrue(route.isFinishing());
        // With no walk running, back finishes the screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(route).getResultCode());
    }

    @Test
    public void streetViewOpensAndFollowsTheWalker() {
        route.findViewById(R.id.iv_route_play).performClick();
        // Street View is opened while the walk runs, so the panorama has a walker to follow.
        route.findViewById(R.id.iv_streetview).performClick();
        Host.idle(Duration.ofMillis(100));
        // The Street View dialog is a fragment found by its tag; the screen's streetViewEnabled
        // flag shows that the panorama is ready.
        DialogFragment street = (DialogFragment) route.getSupportFragmentManager().findFragmentByTag("TAG_STREETVIEW_DIALOG");
        assertNotNull(street);
        assertTrue(street.getDialog().isShowing());
        assertTrue("the panorama is ready", route.streetViewEnabled);
        // The panorama is a private field of the dialog, read by name.
        StreetViewPanorama panorama = ReflectionHelpers.getField(street, "panorama");
        assertNotNull(panorama);

        // The first step ends at the first point's dialog; the panorama stands at the walker's point.
        Host.idle(Duration.ofMillis(500 + 3100));
        assertNotNull(poiDialogTitle());
        assertEquals(route.routePoints.get(1), panorama.getPosition());
        assertFalse(panorama.isStreetNamesEnabled());
        assertFalse(panorama.isUserNavigationEnabled());
        dismissPoiDialog();

        route.findViewById(R.id.iv_route_play).performClick();
        Host.idle(Duration.ofSeconds(9));
        LatLng walker = walker().getPosition();
        // After 9 s of walking the panorama has moved more than a step beyond routePoints[1], yet
        // it stays within two steps of the walker.
        assertTrue(SphericalUtil.computeDistanceBetween(route.routePoints.get(1), panorama.getPosition()) > 15);
        assertTrue(SphericalUtil.computeDistanceBetween(walker, panorama.getPosition()) <= 2 * RouteDetailViewActivity.metersPerStep);
    }

    @Test
    public void favouriteOnAndOff() {
        View fav = route.findViewById(R.id.iv_fav_btn);
        // The route's id comes from the intent extra term_id that opened the screen.
        int termId = route.getIntent().getIntExtra("term_id", -1);
        assertFalse(new DataProvider(true).isFavorite(termId, "route"));

        // Not signed in: kept on the device, and the login is offered once.
        fav.performClick();
        assertTrue(new DataProvider(true).isFavorite(termId, "route"));
        assertEquals(R.drawable.edubank_red, shadowOf(fav.getBackground()).getCreatedFromResId());
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login.isShowing());
        // The ll_later view closes the login dialog without signing in.
        login.findViewById(R.id.ll_later).performClick();
        assertFalse(login.isShowing());

        // The next tap removes the favourite and turns the button grey; the tap after it adds it
        // again without offering the login, and the fourth tap removes it.
        fav.performClick();
        assertFalse(new DataProvider(true).isFavorite(termId, "route"));
        assertEquals(R.drawable.edubank_grsy, shadowOf(fav.getBackground()).getCreatedFromResId());
        fav.performClick();
        assertFalse("the login is offered once", ShadowDialog.getLatestDialog().isShowing());
        fav.performClick();
        assertFalse(new DataProvider(true).isFavorite(termId, "route"));

        // The user signs in (elsewhere in the app; here the test does it).
        FirebaseAuth.getInstance().signInAnonymously();
        // The current user is read straight after sign-in; the code that follows needs it to be
        // non-null by then.
        String user = FirebaseAuth.getInstance().getCurrentUser().getUid();

        // Signed in: kept on the device and in the user's favourites collection.
        fav.performClick();
        Host.idle(Duration.ofMillis(100));
        assertTrue(new DataProvider(true).isFavorite(termId, "route"));
        DocumentSnapshot saved = favourite(user, "route_" + termId);
        assertTrue(saved.exists());
        assertEquals(ROUTE.toLowerCase(), saved.get("entity_name"));
        assertEquals("route", saved.get("entity_tableName"));

        // Removing the favourite deletes both the local entry and the Firestore document.
        fav.performClick();
        Host.idle(Duration.ofMillis(100));
        assertFalse(new DataProvider(true).isFavorite(termId, "route"));
        assertFalse(favourite(user, "route_" + termId).exists());
    }

    /** Within a centimetre: the path's points come back from the polyline encoding (1e-5 degrees). */
    private static boolean near(LatLng a, LatLng b) {
        // 0.01 m, one centimetre.
        return SphericalUtil.computeDistanceBetween(a, b) < 0.01;
    }

    /**
     * Returns the index of the first point within a centimetre, or -1 when none is.
     */
    private static int indexNear(List<LatLng> points, LatLng point) {
        for (int i = 0; i < points.size(); i++) {
            if (near(points.get(i), point)) {
                return i;
            }
        }
        return -1;
    }

    private static DocumentSnapshot favourite(String user, String id) {
        // The same favourites path as for recipes, with "route" as the table and the document id
        // passed in.
        return FirebaseFirestore.getInstance().collection("user_contribution").document("route")
                .collection("user_collection").document(user).collection("favourite_collection").document(id)
                .get().getResult();
    }

    private Marker walker() {
        // walkerMarker exists only once a walk has started; the assertion fails clearly if it is
        // read too early.
        Marker walker = ReflectionHelpers.getField(route, "walkerMarker");
        assertNotNull(walker);
        return walker;
    }

    /** The title of the open point-of-interest dialog, or null. */
    private String poiDialogTitle() {
        DialogFragment dialog = (DialogFragment) route.getSupportFragmentManager().findFragmentByTag(POI_TAG);
        // Null covers three cases: no fragment under the tag, a fragment whose dialog is not built
        // yet, or a dialog that was dismissed.
        if (dialog == null || dialog.getDialog() == null || !dialog.getDialog().isShowing()) {
            return null;
        }
        return shadowOf((AlertDialog) dialog.getDialog()).getTitle().toString();
    }

    private void dismissPoiDialog() {
        AlertDialog dialog = (AlertDialog) ((DialogFragment) route.getSupportFragmentManager().findFragmentByTag(POI_TAG)).getDialog();
        // The positive button closes the dialog; one 16 ms frame lets the dismissal run.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(Duration.ofMillis(16));
    }

    /** Taps the view showing the text (its clickable parent) and starts the activity that the tap starts. */
    private static Activity tap(Activity activity, String text) throws Exception {
        // find skips views that are not VISIBLE, so hidden copies of a text are never tapped.
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull(text + " in " + Host.visibleTexts(activity), view);
        // The text is often inside a clickable row, so the search climbs parents until it reaches
        // a view with a click listener.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Waits up to 10 s for the intent the tap starts.
        return started(activity, Host.nextStarted(activity, 10000));
    }

    private static Activity started(Activity from, Intent next) throws Exception {
        assertNotNull("a screen opened from " + from.getClass().getSimpleName(), next);
        // The started class is loaded from the intent's component name; setup() takes it through
        // create, start and resume, with the intent's extras.
        Activity started = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // Half a second of looper time lets work posted during setup run before the caller reads
        // the screen.
        Host.idle(Duration.ofMillis(500));
        return started;
    }

    private static View find(View view, String text) {
        // A view that is not VISIBLE ends the search of its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
