/*
 * Drives the app end to end under Robolectric against Firestore and FirebaseAuth. The first test
 * signs in as a guest from the place's detail screen, has the guest favourite the place and post a
 * review, then signs in to an existing e-mail account from the drawer and runs the queued
 * migration job. It then checks that the guest's documents now sit under the account id, both in
 * Firestore and in the local DataProvider. The second test checks that the account chooser
 * requests READ_CONTACTS and, once that is granted, returns the chosen address. doc() fills a path
 * template and reads that document.
 */
package com.seltavik.cg.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.seltavik.cg.activity.EmailSelectionActivity;
import com.seltavik.cg.carcassonne.R;
import com.seltavik.cg.host.EnqueuedWork;
import com.seltavik.cg.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.data.DataProvider;

/**
 * A guest who kept a favourite and wrote a review signs in to the e-mail account they already
 * have: the guest's favourite and review move to the account, in Firestore and on the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailSignInTest {
    /**
     * Path template of one saved item of a user. The first %s is the user id and the second is the
     * collection prefix, so doc(SAVED, uid, "review") reads
     * user_collection/uid/review_collection/castle_2.
     */
    private static final String SAVED = "user_contribution/places/user_collection/%s/%s_collection/castle_2";
    /**
     * Path template of a user's entry in castle_2's user list, where %s is the user id. After
     * migration the account's entry must exist and carry its display name, and the guest's entry
     * must be gone.
     */
    private static final String LISTED = "user_contribution/places/entity_collection/castle_2/user_list/%s";

    @Test
    public void emailSignInMovesTheGuestsFavouritesAndReviewsToTheAccount() throws Exception {
        Host.online();
        // The account, made earlier (on another phone).
        FirebaseAuth auth = FirebaseAuth.getInstance();
        // Creating the user also signs it in. That is why the display name can be set through
        // getCurrentUser on the next line, and why signOut follows, so the app starts with nobody
        // signed in.
        String account = auth.createUserWithEmailAndPassword("claire@example.com", "towers42").getResult().getUser().getUid();
        auth.getCurrentUser().updateProfile(new UserProfileChangeRequest.Builder().setDisplayName("Claire").build());
        auth.signOut();

        // path holds the controllers of the screens walked through. Index 0 is reused below for
        // its drawer, and index 2 is the place's detail screen.
        ActivityController<? extends Activity>[] path = Screens.toEntity(Host.start(Host.launchIntent(), 3), 0, 0, 0);
        Activity detail = path[2].get();
        // With nobody signed in, the edit button brings up the login dialog. Its guest option
        // creates the user that the next line polls for.
        detail.findViewById(R.id.editButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_login_guest).performClick();
        Screens.until(() -> auth.getCurrentUser() != null, 2000);
        // The guest's uid is kept so that the test can later check its documents were removed.
        String guest = auth.getCurrentUser().getUid();
        detail.findViewById(R.id.iv_fav_btn).performClick();
        // Now that someone is signed in, the same button opens the feedback screen, which
        // Screens.open picks up.
        detail.findViewById(R.id.editButton).performClick();
        Activity feedback = Screens.open(detail).get();
        ((RatingBar) feedback.findViewById(R.id.rateBar)).setRating(5f);
        ((EditText) feedback.findViewById(R.id.experienceEdit)).setText("Lovely.");
        feedback.findViewById(R.id.submit).performClick();
        // Seeing the review text on screen confirms the submission before Firestore is read.
        assertTrue(Screens.until(() -> Host.visibleTexts(feedback).contains("Lovely."), 5000));
        Host.idle(Duration.ofSeconds(1)); // the page stores the review once more, 0.7 s after showing it
        assertTrue(doc(SAVED, guest, "review").exists());
        assertTrue(doc(SAVED, guest, "favourite").exists());
        feedback.onBackPressed();

        // The drawer's e-mail sign-in: the address is known, so the dialog asks only for the password.
        ActivityController<? extends Activity> sub = path[0];
        // The first screen is paused and resumed, as when the user returns to it, before its
        // drawer is opened.
        sub.pause().resume();
        Screens.drawer(sub.get(), sub.get().getString(R.string.sign_in));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.sign_in_email)).setText("claire@example.com");
        // The first press submits the address alone. The second press, further down, submits the
        // password.
        dialog.findViewById(R.id.sign_in_primary).performClick();
        Screens.until(() -> dialog.findViewById(R.id.sign_in_password).getVisibility() == View.VISIBLE, 2000);
        assertEquals(View.GONE, dialog.findViewById(R.id.sign_in_name).getVisibility());
        ((EditText) dialog.findViewById(R.id.sign_in_password)).setText("towers42");
        dialog.findViewById(R.id.sign_in_primary).performClick();
        // The dialog closing marks the end of sign-in. The uid check then proves that the existing
        // account, not a new user, is current.
        Screens.until(() -> !dialog.isShowing(), 2000);
        assertEquals(account, auth.getCurrentUser().getUid());

        // The system runs the queued migration job.
        assertEquals(1, EnqueuedWork.run(1104));
        // run returned 1 above, so sign-in queued exactly one intent for that job. This toast is
        // what the test waits for as the sign that the migration finished.
        String done = sub.get().getString(R.string.sign_in_migration_complete_msg);
        assertTrue(Screens.until(() -> done.equals(ShadowToast.getTextOfLatestToast()), 5000));

        // The account now holds the favourite and the review text under entity_feedback. Its list
        // entry carries the display name set when the account was made.
        assertTrue(doc(SAVED, account, "favourite").exists());
        assertEquals("Lovely.", doc(SAVED, account, "review").get("entity_feedback"));
        assertEquals("Claire", doc(LISTED, account).get("user_name"));
        // The guest's copies are gone, so the data was moved, not copied.
        assertFalse(doc(SAVED, guest, "favourite").exists());
        assertFalse(doc(SAVED, guest, "review").exists());
        assertFalse(doc(LISTED, guest).exists());
        // The local store is updated asynchronously, hence the poll before the exact checks. The 2
        // and "castle" are the id and table that make up castle_2.
        Screens.until(() -> new DataProvider(true).getUserFeedback(account, 2).size() == 1, 3000);
        assertEquals("Lovely.", new DataProvider(true).getUserFeedback(account, 2).get(0).getFeedback());
        assertTrue(new DataProvider(true).isFavorite(2, "castle"));
    }

    @Test
    public void accountChoiceAsksForContactsAccessAndReturnsTheChosenAccount() {
        Application app = RuntimeEnvironment.getApplication();
        // A com.google account is registered on the shadow AccountManager, so the chooser has one
        // entry to offer.
        shadowOf(AccountManager.get(app)).addAccount(new Account("claire@example.com", "com.google"));
        ActivityController<EmailSelectionActivity> choice = Robolectric.buildActivity(EmailSelectionActivity.class).setup();
        // Setting up the activity is enough for it to request READ_CONTACTS. The request is
        // captured so it can be answered with the same request code.
        ShadowActivity.PermissionsRequest asked = shadowOf(choice.get()).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_CONTACTS, asked.requestedPermissions[0]);

        // The permission is granted on the shadow application before the callback runs, so any
        // check the activity makes then sees it granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        choice.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        // Runs the work the permission callback posted to the main looper before the button is
        // pressed.
        shadowOf(Looper.getMainLooper()).idle();
        choice.get().findViewById(R.id.contribute).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(choice.get()).getResultCode());
        // The chosen address comes back in the result extra, under the key exactly as the activity
        // spells it.
        assertEquals("claire@example.com", shadowOf(choice.get()).getResultIntent().getStringExtra("bundle_returened_value"));
    }

    /**
     * Fills the template with args and returns the get task's getResult without waiting. A missing
     * document yields a snapshot whose exists() is false.
     */
    private static DocumentSnapshot doc(String path, Object... args) {
        return FirebaseFirestore.getInstance().document(String.format(path, args)).get().getResult();
    }
}
