/*
 * Tests AppHelper's favourites sync between Firestore and the local DataProvider. An inner
 * Recorder turns the sync callbacks into strings in events, which the assertions read. The test
 * first calls both syncs with nobody signed in, then signs in anonymously. It adds local
 * favourites plus one Firestore-only document, runs the sync and checks both sides. Finally it
 * syncs a list-view favourite of another table and checks that it lands in that table's own
 * collection.
 */
package com.seltavik.cg.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.seltavik.cg.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.data.AppHelper;
import app.data.DataProvider;
import app.listener.EdubankSyncCallback;
import app.listener.ReviewSyncCallback;

/**
 * The favourites sync run at sign-in (BaseActivity.saveLoginAndSync): favourites kept while signed
 * out go up, those kept on another phone come down, those removed there go here too. With nobody
 * signed in both syncs stop at once.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncRulesTest {
    /**
     * Shared by the test and the inner Recorder, which appends to it. Order matters because one
     * assertion compares the whole list's toString.
     */
    private final List<String> events = new ArrayList<>();

    @Test
    public void favouritesFollowFirestoreAndNobodySignedInStops() throws Exception {
        Host.online();
        // The myPref preferences of the started screen are what the sync is given as the app's
        // preferences.
        SharedPreferences prefs = Host.start(Host.launchIntent(), 3).getSharedPreferences("myPref", 0);
        Recorder recorder = new Recorder();
        // With no signed-in user, both calls must report failure at once, in call order, with no
        // asynchronous wait.
        AppHelper.syncFavouritesWithFirestore(null, recorder, "Carcassonne", prefs);
        AppHelper.syncCurrentUserReviews(recorder, new ArrayList<>(), 0);
        assertEquals("[favourites failed, reviews failed]", events.toString());

        // The uid names the user's favourite collection used below.
        String uid = FirebaseAuth.getInstance().signInAnonymously().getResult().getUser().getUid();
        // The two local favourites differ in their last argument. After the sync, 2 is still a
        // favourite and appears in Firestore, while 5 is no longer a favourite.
        new DataProvider(true).addFavorite(2, "Château Comtal", "chateau_comtal.jpg", "castle", "Castles", "map_view", 0);
        new DataProvider(true).addFavorite(5, "Château de Versailles", "versailles.jpg", "castle", "Castles", "map_view", 1);
        String saved = "user_contribution/places/user_collection/" + uid + "/favourite_collection/";
        Map<String, Object> otherPhone = new HashMap<>();
        otherPhone.put("entity_id", 9L);
        otherPhone.put("entity_name", "narbo via");
        otherPhone.put("entity_tableName", "museum");
        // A favourite that exists only in Firestore, keyed by table name and id as museum_9. The
        // sync must bring it into the local store.
        FirebaseFirestore.getInstance().document(saved + "museum_9").set(otherPhone);

        // Only unsynced favourites are sent. After completion, getUnsyncedFavorites must be empty.
        AppHelper.syncFavouritesWithFirestore(new DataProvider(true).getUnsyncedFavorites(), recorder, "Carcassonne", prefs);
        assertTrue(Screens.until(() -> events.contains("favourites complete"), 5000));
        // The removal of 5 may land after the complete callback, so it is polled for before the
        // snapshot reads.
        Screens.until(() -> !new DataProvider(true).isFavorite(5, "castle"), 2000);
        assertTrue(FirebaseFirestore.getInstance().document(saved + "castle_2").get().getResult().exists());
        DataProvider after = new DataProvider(true);
        assertTrue(after.isFavorite(2, "castle"));
        assertTrue(after.isFavorite(9, "museum"));
        assertFalse(after.isFavorite(5, "castle"));
        assertEquals(0, after.getUnsyncedFavorites().size());

        // a list-view favourite of a table outside the sync's list goes to its own collection, not
        // to that of the favourite before it, and comes back from there
        events.clear();
        // The museum favourite is added first. A sync that reused the previous favourite's
        // collection would then wrongly write book_8 next to museum_6.
        new DataProvider(true).addFavorite(6, "Musée des Beaux-Arts de Carcassonne", "musee.jpg", "museum", "Museums", "map_view", 0);
        new DataProvider(true).addFavorite(8, "Notre-Dame de Paris", "notre_dame.jpg", "book", "Books", "list_view", 0);
        AppHelper.syncFavouritesWithFirestore(new DataProvider(true).getUnsyncedFavorites(), recorder, "Carcassonne", prefs);
        assertTrue(Screens.until(() -> events.contains("favourites complete"), 5000));
        assertTrue(FirebaseFirestore.getInstance().document(saved + "museum_6").get().getResult().exists());
        // book_8 must be absent from the places collection and present under
        // user_contribution/book, a path named after the table.
        assertFalse(FirebaseFirestore.getInstance().document(saved + "book_8").get().getResult().exists());
        assertTrue(FirebaseFirestore.getInstance().document("user_contribution/book/user_collection/" + uid
                + "/favourite_collection/book_8").get().getResult().exists());
        assertTrue(new DataProvider(true).isFavorite(8, "book"));
    }

    /**
     * Implements both callback interfaces, so one object serves both syncs. The started callbacks
     * record nothing, so events only holds outcomes.
     */
    private class Recorder implements EdubankSyncCallback, ReviewSyncCallback {
        public void onFavouritesRefreshStarted() {
        }

        public void onFavouritesRefreshComplete() {
            events.add("favourites complete");
        }

        public void onFavouritesRefreshFailed() {
            events.add("favourites failed");
        }

        public void onReviewsRefreshStarted() {
        }

        public void onReviewsRefreshComplete() {
            events.add("reviews complete");
        }

        public void onReviewsRefreshFailed() {
            events.add("reviews failed");
        }
    }
}
