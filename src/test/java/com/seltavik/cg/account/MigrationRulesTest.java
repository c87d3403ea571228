/*
 * Checks two outcomes of a guest signing in by e-mail. First, a guest with a review signs up
 * through the drawer's dialog: the uid is expected to stay the guest's, no work under the
 * migration id to run, and the place's listing to take the new name. Then a second guest rates the
 * same castle without text and saves a route favourite while the account holds its own review.
 * MigrateAnonymousUserDataToPrimary is started from that guest to the account, and after its one
 * enqueued job the account should hold the guest's rating with its own text and the route, while
 * the guest's copies are gone. The callback writes outcomes into events, which the test polls.
 */
package com.seltavik.cg.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.seltavik.cg.carcassonne.R;
import com.seltavik.cg.host.EnqueuedWork;
import com.seltavik.cg.host.Host;
import com.seltavik.cg.service.MigrateAnonymousUserDataToPrimary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.listener.MigrationCallback;

/**
 * A guest's e-mail sign-in: a new account keeps the guest's uid, so nothing moves and the reviews
 * take the account's name; an account that reviewed the same place keeps its text where the guest
 * gave only a rating.
 */
@RunWith(RobolectricTestRunner.class)
public class MigrationRulesTest {
    /**
     * Review path under the user, with %s filled by a uid through doc; castle_2 pairs with
     * entity_id 2 and table name castle written by review.
     */
    private static final String MINE = "user_contribution/places/user_collection/%s/review_collection/castle_2";
    /**
     * The same review's listing under the castle, one document per uid.
     */
    private static final String LISTED = "user_contribution/places/entity_collection/castle_2/user_list/%s";
    /**
     * Route favourite path; route_16 pairs with the entity_id 16 stored in it.
     */
    private static final String ROUTE = "user_contribution/route/user_collection/%s/favourite_collection/route_16";
    /**
     * Filled only by callback; the test waits for "complete" to appear in it.
     */
    private final List<String> events = new ArrayList<>();

    @Test
    public void guestDataStaysWithANewAccountAndMergesIntoAnExistingOne() throws Exception {
        Host.online();
        FirebaseAuth auth = FirebaseAuth.getInstance();
        String guest = auth.signInAnonymously().getResult().getUser().getUid();
        // Written before the app starts, with no name, so the listing has no user_name until the
        // sign-up supplies one.
        review(guest, 4.0, "Great walls.", null);
        Activity home = Host.start(Host.launchIntent(), 3);

        Screens.drawer(home, home.getString(R.string.sign_in));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.sign_in_email)).setText("marc@example.com");
        dialog.findViewById(R.id.sign_in_primary).performClick();
        // The name field becoming visible means the e-mail was not found and a new account will be
        // created.
        assertTrue(Screens.until(() -> dialog.findViewById(R.id.sign_in_name).getVisibility() == View.VISIBLE, 2000));
        ((EditText) dialog.findViewById(R.id.sign_in_name)).setText("Marc");
        ((EditText) dialog.findViewById(R.id.sign_in_password)).setText("walls123");
        dialog.findViewById(R.id.sign_in_primary).performClick();
        String created = home.getString(R.string.sign_in_account_created_msg);
        assertTrue(Screens.until(() -> created.equals(ShadowToast.getTextOfLatestToast()), 3000));
        // The uid staying the guest's means the anonymous user was upgraded in place, so there is
        // nothing to move.
        assertEquals(guest, auth.getCurrentUser().getUid());
        assertEquals("marc@example.com", auth.getCurrentUser().getEmail());
        // Returns how many jobs under that id ran; 0 means the sign-up enqueued no migration.
        assertEquals(0, EnqueuedWork.run(1104));
        // The name reaches the listing asynchronously, so the test polls before asserting it.
        Screens.until(() -> "Marc".equals(get(LISTED, guest, "user_name")), 2000);
        assertEquals("Marc", get(LISTED, guest, "user_name"));
        assertEquals("Great walls.", get(MINE, guest, "entity_feedback"));

        // Marc's account reviewed the castle before; a new guest on this phone rated it without text.
        String account = guest;
        // Signing out and in anonymously again gives a second guest uid distinct from the
        // account's.
        auth.signOut();
        String guest2 = auth.signInAnonymously().getResult().getUser().getUid();
        // An empty text with rating 5 is the case where the account's text should survive but the
        // rating should come from the guest.
        review(guest2, 5.0, "", null);
        // The account's own earlier review, rating 2 with text, is what the migration merges into.
        review(account, 2.0, "Cold inside.", "Marc");
        // The guest also kept a walking route, the last kind of favourite that moves.
        Map<String, Object> route = new HashMap<>();
        route.put("entity_id", 16L);
        route.put("entity_tableName", "route");
        doc(ROUTE, guest2).set(route);
        // The task is not awaited; the migration below is given both uids directly.
        auth.signInWithEmailAndPassword("marc@example.com", "walls123");
        MigrateAnonymousUserDataToPrimary.startMigration(home, new Intent(home, MigrateAnonymousUserDataToPrimary.class),
                guest2, account, true, callback);
        // Exactly one job under that id is expected to run: the migration just started.
        assertEquals(1, EnqueuedWork.run(1104));
        assertTrue(Screens.until(() -> events.contains("complete"), 5000));
        // 5.0 is the guest's rating replacing the account's 2.0; the next line expects the
        // account's text kept.
        assertEquals(5.0, ((Number) get(MINE, account, "entity_rating")).doubleValue(), 0.01);
        assertEquals("Cold inside.", get(MINE, account, "entity_feedback"));
        // After merging, the guest's own review document must no longer exist.
        assertFalse(doc(MINE, guest2).get().getResult().exists());
        assertEquals("route", get(ROUTE, account, "entity_tableName"));
        assertFalse(doc(ROUTE, guest2).get().getResult().exists());

    }

    /** A review of Château Comtal, as the app stores it under the user and under the castle. */
    private static void review(String uid, double rating, String text, String name) {
        Map<String, Object> mine = new HashMap<>();
        mine.put("entity_id", 2L);
        mine.put("entity_name", "château comtal");
        mine.put("entity_tableName", "castle");
        mine.put("entity_rating", rating);
        mine.put("entity_feedback", text);
        // The day digit is the rating's integer part, so 4.0 gives day 04 and 5.0 day 05; only
        // ratings below 10 keep a two-digit day.
        mine.put("entity_rate_timeStamp", "2026-06-0" + (int) rating + " 12:00:00");
        // An empty list of image URLs, stored as the review's user_image_url field.
        mine.put("user_image_url", new ArrayList<String>());
        doc(MINE, uid).set(mine);
        Map<String, Object> listed = new HashMap<>();
        listed.put("user_id", uid);
        // Guests pass null here, so their listing starts without a name.
        listed.put("user_name", name);
        doc(LISTED, uid).set(listed);
    }

    /**
     * Inserts the uid into a path template to get the document reference.
     */
    private static DocumentReference doc(String path, String uid) {
        return FirebaseFirestore.getInstance().document(String.format(path, uid));
    }

    /**
     * Fetches the document and returns one field, or null if the field is absent.
     */
    private static Object get(String path, String uid, String field) {
        return doc(path, uid).get().getResult().get(field);
    }

    /**
     * Initialised after events, by declaration order, so the list exists whenever a callback
     * fires.
     */
    private final MigrationCallback callback = new MigrationCallback() {
        @Override
        public void onMigrationComplete() {
            events.add("complete");
        }

        @Override
        public void onMigrationFailed(Exception exception) {
            // A failure is stored with its exception text, so the wait for "complete" times out
            // and that assertion fails.
            events.add("failed " + exception);
        }
    };
}
