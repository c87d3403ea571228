package com.seltavik.cg.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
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
import app.model.RecipeItem;

/**
 * From a place's detail screen a visitor signs in as a guest, which opens the review page at once,
 * and reviews the place (an empty review is refused), finds the review on the user page and in
 * Firestore, edits it from the user page and deletes it from the place again.
 */
@RunWith(RobolectricTestRunner.class)
public class ReviewJourneyTest {
    /**
     * %s is the uid; the path is the user's own review of castle_2.
     */
    private static final String MINE = "user_contribution/places/user_collection/%s/review_collection/castle_2";
    /**
     * The castle's list of reviewers, one entry per uid.
     */
    private static final String LISTED = "user_contribution/places/entity_collection/castle_2/user_list/%s";

    @Test
    public void guestReviewsAPlaceThenEditsAndDeletesIt() throws Exception {
        Host.online();
        Map<String, Object> other = new HashMap<>(); // written on another phone
        other.put("user_name", "Claire");
        other.put("entity_rating", 5.0);
        other.put("entity_feedback", "Best view of the Cite.");
        other.put("entity_rate_timeStamp", "2026-06-01 09:00:00");
        // Another user's review of the same place. The review page must show it, and the later
        // delete must leave it in place.
        FirebaseFirestore.getInstance().document(String.format(LISTED, "uid-claire")).set(other);

        // Castles > Castle > Château Comtal
        ActivityController<? extends Activity>[] path = Screens.toEntity(Host.start(Host.launchIntent(), 3), 0, 0, 0);
        Activity detail = path[2].get();
        detail.findViewById(R.id.editButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_login_guest).performClick();
        Screens.until(() -> FirebaseAuth.getInstance().getCurrentUser() != null, 2000);
        String guest = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The guest button gives an anonymous user.
        assertTrue(FirebaseAuth.getInstance().getCurrentUser().isAnonymous());

        // the review page opens at once after the sign-in
        Activity feedback = Screens.open(detail).get();
        assertTrue(Screens.until(() -> Host.visibleTexts(feedback).contains("Best view of the Cite."), 3000));
        assertTrue(Host.visibleTexts(feedback).contains("Claire"));

        feedback.findViewById(R.id.submit).performClick(); // no rating, no text
        // The refused review is written neither to the phone nor to Firestore.
        assertEquals(feedback.getString(R.string.empty_fields_to_review_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(0, new DataProvider(true).getUserFeedback(guest, 2).size());
        assertFalse(doc(MINE, guest).exists());

        ((RatingBar) feedback.findViewById(R.id.rateBar)).setRating(4f);
        ((EditText) feedback.findViewById(R.id.experienceEdit)).setText("Great walls.");
        feedback.findViewById(R.id.submit).performClick();
        assertTrue(Screens.until(() -> Host.visibleTexts(feedback).contains("Great walls."), 5000));
        assertEquals("Great walls.", doc(MINE, guest).get("entity_feedback"));
        // The bar's 4f is stored as the double 4.0 in the list entry.
        assertEquals(4.0, doc(LISTED, guest).get("entity_rating"));
        feedback.onBackPressed();
        path[2].pause().resume(); // and not again by itself when the place screen is back
        assertNull(shadowOf(detail).getNextStartedActivity());

        // Back on the sub-category screen, the drawer lists the user's reviews, each once under its own place
        // (the guest's review of a historic site was written earlier).
        new DataProvider(true).saveUserFeedback(new RecipeItem(12, "", guest, "", "5.0", "Lovely at dusk.",
                "2026-06-02 19:00:00", 0, 1, 1));
        ActivityController<? extends Activity> sub = path[0];
        sub.pause().resume();
        Screens.drawer(sub.get(), sub.get().getString(R.string.nav_item_reviews));
        Activity user = Screens.open(sub.get()).get();
        assertTrue(Screens.until(() -> Screens.rowWith(user, R.id.userRecycler, "Château Comtal") >= 0, 5000));
        int row = Screens.rowWith(user, R.id.userRecycler, "Château Comtal");
        // Two rows in all: the castle review appears once, although it is held both on the phone
        // and in Firestore.
        assertEquals(2, ((RecyclerView) user.findViewById(R.id.userRecycler)).getAdapter().getItemCount());
        assertTrue(Host.visibleTexts(Screens.row(user, R.id.userRecycler, row)).contains("Great walls."));
        int bridge = Screens.rowWith(user, R.id.userRecycler, "Pont Vieux");
        assertTrue(Host.visibleTexts(Screens.row(user, R.id.userRecycler, bridge)).contains("Lovely at dusk."));

        // A swipe to the right opens the editor.
        RecyclerView list = user.findViewById(R.id.userRecycler);
        // The swipe helper is taken as the list's last decoration; any decoration added after it
        // breaks this lookup.
        ItemTouchHelper swipe = (ItemTouchHelper) list.getItemDecorationAt(list.getItemDecorationCount() - 1);
        // The callback sits in the helper's private field, so the swipe is invoked directly rather
        // than dragged.
        ItemTouchHelper.Callback swiped = ReflectionHelpers.getField(swipe, "mCallback");
        swiped.onSwiped(list.findViewHolderForAdapterPosition(row), ItemTouchHelper.RIGHT);
        Activity edit = Screens.open(user).get();
        ((EditText) edit.findViewById(R.id.review_input)).setText("Great walls, the towers' best.");
        edit.findViewById(R.id.submit_button).performClick();
        assertTrue(Screens.until(edit::isFinishing, 5000));
        // The edit reaches both the phone's copy and the castle's list entry.
        assertEquals("Great walls, the towers' best.", new DataProvider(true).getUserFeedback(guest, 2).get(0).getFeedback());
        assertEquals("Great walls, the towers' best.", doc(LISTED, guest).get("entity_feedback"));

        // The row opens the place; its review page deletes the review.
        Screens.tap(user, R.id.userRecycler, row);
        Activity place = Screens.open(user).get();
        place.findViewById(R.id.editButton).performClick();
        Activity again = Screens.open(place).get();
        assertTrue(Host.visibleTexts(again).contains("Great walls, the towers' best."));
        again.findViewById(R.id.delete_review).performClick();
        // Waits for the Firestore delete; by then the review page has finished.
        Screens.until(() -> !doc(LISTED, guest).exists(), 2000);
        assertTrue(again.isFinishing());
        assertEquals(0, new DataProvider(true).getUserFeedback(guest, 2).size());
        assertFalse(doc(MINE, guest).exists());
        assertFalse(doc(LISTED, guest).exists());
        // Only the guest's entry is deleted; the other user's review stays.
        assertTrue(doc(LISTED, "uid-claire").exists());
    }

    private static DocumentSnapshot doc(String path, String uid) {
        return FirebaseFirestore.getInstance().document(String.format(path, uid)).get().getResult();
    }
}
