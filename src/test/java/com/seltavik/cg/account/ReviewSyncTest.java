package com.seltavik.cg.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.seltavik.cg.carcassonne.R;
import com.seltavik.cg.host.EnqueuedWork;
import com.seltavik.cg.host.Host;
import com.seltavik.cg.service.SyncReviewsWithFirebaseService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import app.data.AppConfig;
import app.data.DataProvider;
import app.model.RecipeItem;

/**
 * A returning user opens their reviews: the page syncs them with Firestore in the background
 * (SyncReviewsWithFirebaseService), keeping the review written on another phone and dropping the
 * one deleted there, and then shows the synced list.
 */
@RunWith(RobolectricTestRunner.class)
public class ReviewSyncTest {
    @Test
    public void userPageSyncsTheReviewsWithFirestore() throws Exception {
        Host.online();
        // Signed in on an earlier launch; Firebase keeps the sign-in.
        String uid = FirebaseAuth.getInstance().createUserWithEmailAndPassword("marc@example.com", "ramparts1")
                .getResult().getUser().getUid();
        Map<String, Object> elsewhere = new HashMap<>();
        elsewhere.put("entity_id", 8L);
        elsewhere.put("entity_tableName", "museum");
        elsewhere.put("entity_rating", 4.5);
        elsewhere.put("entity_feedback", "Kids loved the rockets.");
        elsewhere.put("entity_rate_timeStamp", "2026-05-02 10:00:00");
        // This review exists only in Firestore, as if written on another phone, and the sync has
        // to bring it to this phone.
        FirebaseFirestore.getInstance().document("user_contribution/places/user_collection/" + uid
                + "/review_collection/museum_8").set(elsewhere);

        Activity home = Host.start(Host.launchIntent(), 3);
        // The earlier launch saved the profile and this phone's review, since deleted on the other phone.
        home.getSharedPreferences("myPref", Context.MODE_PRIVATE).edit().putBoolean("is_firebase_login", true).commit();
        // This review is stored only on the phone and is absent from Firestore, so the sync drops
        // it.
        RecipeItem old = new RecipeItem(5, "", uid, "Marc", "2.0", "Too crowded.", "2026-04-01 08:00:00", 0, 1, 1);
        new DataProvider(true).saveUserFeedback(old);

        Screens.drawer(home, home.getString(R.string.nav_item_reviews));
        Activity user = Screens.open(home).get();
        // Before the sync runs, the page shows the phone's list, stale review included, and the
        // synced flag is still false.
        assertTrue(Screens.until(() -> Host.visibleTexts(user).contains("Too crowded."), 3000));
        assertFalse(AppConfig.firebaseReviewsSynced);

        // The sync job runs only here, so the assertions above see the unsynced state.
        assertEquals(1, EnqueuedWork.run(1103));
        assertTrue(Screens.until(() -> Host.visibleTexts(user).contains("Kids loved the rockets."), 5000));
        assertFalse(Host.visibleTexts(user).contains("Too crowded."));
        assertEquals(0, new DataProvider(true).getUserFeedback(uid, 5).size());
        assertEquals("4.5", new DataProvider(true).getUserFeedback(uid, 8).get(0).getRating());
        // The flag turns true only after the job has run.
        assertTrue(AppConfig.firebaseReviewsSynced);
    }
}
