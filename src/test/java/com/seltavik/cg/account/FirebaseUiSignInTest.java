/*
 * Drives the app from home through a sub-category and grid to the first recipe, then picks e-mail
 * in the login dialog. It runs the FirebaseUI SignInActivity that the recipe requested in its own
 * controller and fills the e-mail form, then the name and password once the new-account fields
 * appear. The form's result intent goes back to the paused recipe through receiveResult before it
 * resumes, as Android would on return. The test then expects a non-anonymous current user carrying
 * the entered name, the same name in the Firestore profile document, and a started
 * UserFeedbackActivity.
 */
package com.seltavik.cg.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.firebase.ui.auth.IdpResponse;
import com.firebase.ui.auth.SignInActivity;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.seltavik.cg.activity.UserFeedbackActivity;
import com.seltavik.cg.carcassonne.R;
import com.seltavik.cg.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * On a recipe, "log in to review" offers e-mail sign-in through FirebaseUI: a new visitor creates
 * an account with a name there, comes back signed in and lands on the review page.
 */
@RunWith(RobolectricTestRunner.class)
public class FirebaseUiSignInTest {
    @Test
    public void recipeLoginCreatesAnAccountThroughFirebaseUi() throws Exception {
        // The default app must exist before any FirebaseAuth or FirebaseFirestore getInstance call
        // below.
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication()); // FirebaseInitProvider's part on a device
        Host.online();
        Activity home = Host.start(Host.launchIntent(), 3);
        Screens.tap(home, R.id.my_recycler_view, Screens.rowWith(home, R.id.my_recycler_view, "Recipes"));
        Activity sub = Screens.open(home).get();
        Screens.tap(sub, R.id.my_recycler_view, Screens.rowWith(sub, R.id.my_recycler_view, "Main Course"));
        Activity grid = Screens.open(sub).get();
        Screens.tap(grid, R.id.my_recycler_view, 0);
        ActivityController<? extends Activity> recipe = Screens.open(grid);

        recipe.get().findViewById(R.id.login_for_review_inner_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_login_email).performClick();
        // The same intent is later passed to receiveResult, so the delivered result matches this
        // request.
        Intent request = shadowOf(recipe.get()).getNextStartedActivityForResult().intent;
        // The recipe is paused while the sign-in form covers it and resumed only after its result
        // arrives.
        recipe.pause();
        SignInActivity form = Robolectric.buildActivity(SignInActivity.class, request).setup().get();
        field(form, "Email").setText("lea@example.com");
        button(form).performClick();
        // The name field shows only after the entered e-mail has been checked and not found, so
        // the test polls for it for up to 2000 real milliseconds.
        Screens.until(() -> field(form, "First & last name").isShown(), 2000);
        field(form, "First & last name").setText("Léa Martin");
        field(form, "Password").setText("cassoulet1");
        button(form).performClick();
        // The form finishing means it has set its result, which the next two assertions read.
        Screens.until(form::isFinishing, 2000);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // isNewUser being true shows an account was created rather than an existing one signed
        // into.
        assertEquals(true, IdpResponse.fromResultIntent(shadowOf(form).getResultIntent()).isNewUser());

        shadowOf(recipe.get()).receiveResult(request, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        recipe.resume();
        // Lets the sign-in handling and the profile write queued after the resume run on the main
        // looper.
        Host.idle(Duration.ofMillis(500));
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        assertFalse(user.isAnonymous());
        assertEquals("Léa Martin", user.getDisplayName());
        assertEquals("Léa Martin", FirebaseFirestore.getInstance().document("user_detail/" + user.getUid()
                + "/profile/login_info").get().getResult().get("user_name"));
        // Screens.open skips any flyer the recipe starts and builds the next real screen.
        assertEquals(UserFeedbackActivity.class.getName(), Screens.open(recipe.get()).get().getClass().getName());
    }

    /**
     * Picks the first EditText, depth-first, whose hint equals the given text exactly.
     */
    private static EditText field(Activity form, String hint) {
        return (EditText) Screens.find(form.getWindow().getDecorView(),
                v -> v instanceof EditText && hint.contentEquals(((EditText) v).getHint()));
    }

    /**
     * Takes the first Button found depth-first; the form's single action button is expected to
     * come first.
     */
    private static Button button(Activity form) {
        return (Button) Screens.find(form.getWindow().getDecorView(), v -> v instanceof Button);
    }
}
