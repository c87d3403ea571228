package com.seltavik.cg.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.seltavik.cg.carcassonne.R;
import com.seltavik.cg.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

import app.data.DataProvider;

/**
 * From a place's detail screen a visitor signs in as a guest, reviews the place, finds the review
 * on the user page and in Firestore, edits it there and deletes it from the place again.
 */
@RunWith(RobolectricTestRunner.class)
public class ReviewJourneyTest {
    private static final String PLACES = "user_contribution/places/";

    @Test
    public void guestReviewsAPlaceThenEditsAndDeletesIt() throws Exception {
        Host.online();
        Map<String, Object> other = new HashMap<>();
        other.put("user_id", "uid-claire");
        other.put("user_name", "Claire");
        other.put("entity_rating", 5.0);
        other.put("entity_feedback", "Best view of the Cite.");
        other.put("entity_rate_timeStamp", "2026-06-01 09:00:00");
        doc(PLACES + "entity_collection/castle_2/user_list/uid-claire").set(other);

        // Castles > Castle > Château Comtal
        ActivityController<? extends Activity>[] path = Screens.toEntity(Host.start(Host.launchIntent(), 3), 0, 0, 0);
        Activity detail = path[2].get();
        assertTrue(Host.visibleTexts(detail).contains("Château Comtal"));

        detail.findViewById(R.id.editButton).performClick();
        Dialog login = ShadowDialog.getLatestDialog();
        login.findViewById(R.id.ll_login_guest).performClick();
        Screens.until(() -> FirebaseAuth.getInstance().getCurrentUser() != null, 2000);
        String guest = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertTrue(FirebaseAuth.getInstance().getCurrentUser().isAnonymous());

        detail.findViewById(R.id.editButton).performClick();
        Activity feedback = Screens.open(detail).get();
        assertTrue(Screens.until(() -> Host.visibleTexts(feedback).contains("Best view of the Cite."), 3000));
        assertTrue(Host.visibleTexts(feedback).contains("Claire"));

        // No rating and no text: refused with the code's message, nothing stored.
        feedback.findViewById(R.id.submit).performClick();
        assertEquals(feedback.getString(R.string.empty_fields_to_review_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(0, new DataProvider(true).getUserFeedback(guest, 2).size());
        assertFalse(doc(PLACES + "user_collection/" + guest + "/review_collection/castle_2").get().getResult().exists());

        ((RatingBar) feedback.findViewById(R.id.rateBar)).setRating(4f);
        ((EditText) feedback.findViewById(R.id.experienceEdit)).setText("Great walls.");
        feedback.findViewById(R.id.submit).performClick();
        assertTrue(Screens.until(() -> Host.visibleTexts(feedback).contains("Great walls."), 5000));
        assertEquals("Great walls.", field(PLACES + "user_collection/" + guest + "/review_collection/castle_2", "entity_feedback"));
        assertEquals(4.0, field(PLACES + "entity_collection/castle_2/user_list/" + guest, "entity_rating"));
        feedback.onBackPressed();

        // Back on the sub-category screen, the drawer now lists the user's reviews.
        ActivityController<? extends Activity> sub = path[0];
        sub.pause().resume();
        Screens.drawer(sub.get(), sub.get().getString(R.string.nav_item_reviews));
        Activity user = Screens.open(sub.get()).get();
        assertTrue(Screens.until(() -> Screens.rowWith(user, R.id.userRecycler, "Château Comtal") >= 0, 5000));
        int row = Screens.rowWith(user, R.id.userRecycler, "Château Comtal");
        assertTrue(Host.visibleTexts(user).contains("Great walls."));

        // Swiping the row to the right opens the editor.
        RecyclerView list = user.findViewById(R.id.userRecycler);
        ItemTouchHelper swipe = (ItemTouchHelper) list.getItemDecorationAt(list.getItemDecorationCount() - 1);
        ItemTouchHelper.Callback callback = ReflectionHelpers.getField(swipe, "mCallback");
        callback.onSwiped(list.findViewHolderForAdapterPosition(row), ItemTouchHelper.RIGHT);
        Activity edit = Screens.open(user).get();
        ((EditText) edit.findViewById(R.id.review_input)).setText("Great walls, better towers.");
        edit.findViewById(R.id.submit_button).performClick();
        assertTrue(Screens.until(edit::isFinishing, 5000));
        assertEquals("Great walls, better towers.", new DataProvider(true).getUserFeedback(guest, 2).get(0).getFeedback());
        assertEquals("Great walls, better towers.", field(PLACES + "entity_collection/castle_2/user_list/" + guest, "entity_feedback"));

        // The row opens the place again; its review page deletes the review.
        Screens.tap(user, R.id.userRecycler, row);
        Activity place = Screens.open(user).get();
        place.findViewById(R.id.editButton).performClick();
        Activity again = Screens.open(place).get();
        assertTrue(Host.visibleTexts(again).contains("Great walls, better towers."));
        again.findViewById(R.id.delete_review).performClick();
        Screens.until(() -> !doc(PLACES + "entity_collection/castle_2/user_list/" + guest).get().getResult().exists(), 2000);
        assertTrue(again.isFinishing());
        assertEquals(0, new DataProvider(true).getUserFeedback(guest, 2).size());
        assertFalse(doc(PLACES + "user_collection/" + guest + "/review_collection/castle_2").get().getResult().exists());
        assertFalse(doc(PLACES + "entity_collection/castle_2/user_list/" + guest).get().getResult().exists());
        assertNotEquals(null, doc(PLACES + "entity_collection/castle_2/user_list/uid-claire").get().getResult().getData());
    }

    private static com.google.firebase.firestore.DocumentReference doc(String path) {
        return FirebaseFirestore.getInstance().document(path);
    }

    private static Object field(String path, String name) {
        return doc(path).get().getResult().get(name);
    }
}
