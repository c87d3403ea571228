// Stand-in for FirebaseUI Auth's sign-in screens (com.firebaseui:firebase-ui-auth, not served
// here): a plain e-mail sign-in screen, built in code, that works against the FirebaseAuth
// stand-in. As in FirebaseUI's e-mail flow, the e-mail is asked first; a known address then asks
// for its password (sign in), a new one for a name and a password (create the account, then set
// the name). On success the screen finishes with RESULT_OK and a result intent that
// IdpResponse.fromResultIntent reads; backing out finishes with RESULT_CANCELED and no intent.
package com.firebase.ui.auth;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.SignInMethodQueryResult;
import com.google.firebase.auth.UserProfileChangeRequest;

public class SignInActivity extends Activity {
    static final String EXTRA_LOGO = "extra_logo";
    static final String EXTRA_THEME = "extra_theme";
    static final String EXTRA_TOS_URL = "extra_tos_url";
    static final String EXTRA_PRIVACY_URL = "extra_privacy_url";

    private static final String STATE_STEP = "step";
    /** Steps of the form: e-mail only, then password (known account) or name and password (new). */
    private static final int STEP_EMAIL = 0;
    private static final int STEP_SIGN_IN = 1;
    private static final int STEP_SIGN_UP = 2;

    // Fixed ids, so the fields keep their text when the screen is recreated.
    private static final int ID_EMAIL = 0x7f5e0001;
    private static final int ID_NAME = 0x7f5e0002;
    private static final int ID_PASSWORD = 0x7f5e0003;

    private int step = STEP_EMAIL;
    private TextView titleView;
    private EditText emailField;
    private EditText nameField;
    private EditText passwordField;
    private ProgressBar progressBar;
    private Button actionButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        int theme = intent.getIntExtra(EXTRA_THEME, 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        setContentView(buildForm(intent.getIntExtra(EXTRA_LOGO, 0),
                intent.getStringExtra(EXTRA_TOS_URL), intent.getStringExtra(EXTRA_PRIVACY_URL)));
        if (savedInstanceState != null) {
            step = savedInstanceState.getInt(STATE_STEP, STEP_EMAIL);
        }
        showStep(step);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_STEP, step);
    }

    private View buildForm(int logo, final String tosUrl, final String privacyUrl) {
        int pad = dp(24);
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        form.setPadding(pad, pad, pad, pad);

        if (logo != 0) {
            ImageView logoView = new ImageView(this);
            logoView.setImageResource(logo);
            logoView.setAdjustViewBounds(true);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, dp(96));
            params.gravity = Gravity.CENTER_HORIZONTAL;
            params.bottomMargin = dp(16);
            form.addView(logoView, params);
        }

        titleView = new TextView(this);
        titleView.setTextSize(20);
        form.addView(titleView, matchWidth());

        emailField = field(ID_EMAIL, "Email", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        form.addView(emailField, matchWidth());
        nameField = field(ID_NAME, "First & last name", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        form.addView(nameField, matchWidth());
        passwordField = field(ID_PASSWORD, "Password", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        form.addView(passwordField, matchWidth());

        progressBar = new ProgressBar(this);
        progressBar.setVisibility(View.GONE);
        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        progressParams.gravity = Gravity.CENTER_HORIZONTAL;
        form.addView(progressBar, progressParams);

        actionButton = new Button(this);
        actionButton.setOnClickListener(v -> onAction());
        form.addView(actionButton, matchWidth());

        if (tosUrl != null || privacyUrl != null) {
            LinearLayout links = new LinearLayout(this);
            links.setGravity(Gravity.CENTER_HORIZONTAL);
            if (tosUrl != null) {
                links.addView(link("Terms of Service", tosUrl));
            }
            if (privacyUrl != null) {
                links.addView(link("Privacy Policy", privacyUrl));
            }
            form.addView(links, matchWidth());
        }

        ScrollView scroll = new ScrollView(this);
        scroll.addView(form);
        return scroll;
    }

    private EditText field(int id, String hint, int inputType) {
        EditText field = new EditText(this);
        field.setId(id);
        field.setHint(hint);
        field.setInputType(inputType);
        field.setSingleLine(true);
        return field;
    }

    private TextView link(String text, final String url) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setPadding(dp(8), dp(16), dp(8), dp(8));
        view.setOnClickListener(v -> {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        return view;
    }

    private LinearLayout.LayoutParams matchWidth() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = dp(8);
        return params;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private void showStep(int newStep) {
        step = newStep;
        emailField.setEnabled(step == STEP_EMAIL);
        nameField.setVisibility(step == STEP_SIGN_UP ? View.VISIBLE : View.GONE);
        passwordField.setVisibility(step == STEP_EMAIL ? View.GONE : View.VISIBLE);
        if (step == STEP_EMAIL) {
            // The titles, hints, button labels and error texts of this screen are fixed English
            // strings. FirebaseUI takes them from its string resources, so there they follow the
            // device language.
            titleView.setText("Sign in with email");
            actionButton.setText("Next");
        } else if (step == STEP_SIGN_IN) {
            titleView.setText("Sign in");
            actionButton.setText("Sign in");
        } else {
            titleView.setText("Create account");
            actionButton.setText("Save");
        }
    }

    private void setBusy(boolean busy) {
        progressBar.setVisibility(busy ? View.VISIBLE : View.GONE);
        actionButton.setEnabled(!busy);
    }

    @Override
    public void onBackPressed() {
        // Back from the password step returns to the e-mail step; from the e-mail step it cancels.
        if (step != STEP_EMAIL && progressBar.getVisibility() != View.VISIBLE) {
            passwordField.setText(null);
            passwordField.setError(null);
            showStep(STEP_EMAIL);
        } else {
            super.onBackPressed();
        }
    }

    private void onAction() {
        final String email = emailField.getText().toString().trim();
        if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailField.setError("That email address isn't correct");
            return;
        }
        if (step == STEP_EMAIL) {
            setBusy(true);
            FirebaseAuth.getInstance().fetchSignInMethodsForEmail(email)
                    .addOnCompleteListener(this, (Task<SignInMethodQueryResult> task) -> {
                        setBusy(false);
                        if (!task.isSuccessful()) {
                            emailField.setError(message(task.getException()));
                            return;
                        }
                        boolean known = task.getResult().getSignInMethods()
                                .contains(EmailAuthProvider.EMAIL_PASSWORD_SIGN_IN_METHOD);
                        showStep(known ? STEP_SIGN_IN : STEP_SIGN_UP);
                    });
            return;
        }
        String password = passwordField.getText().toString();
        // A new account's password is only checked to be non-empty here. FirebaseUI's sign-up form
        // also requires a minimum length, six characters by default, before it calls Firebase.
        if (TextUtils.isEmpty(password)) {
            passwordField.setError("Enter your password");
            return;
        }
        if (step == STEP_SIGN_IN) {
            setBusy(true);
            FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password)
                    .addOnCompleteListener(this, (Task<AuthResult> task) -> {
                        setBusy(false);
                        if (task.isSuccessful()) {
                            finishSignedIn(false);
                        } else {
                            passwordField.setError(message(task.getException()));
                        }
                    });
        } else {
            final String name = nameField.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                nameField.setError("Enter your name");
                return;
            }
            setBusy(true);
            FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password)
                    .addOnCompleteListener(this, (Task<AuthResult> task) -> {
                        if (!task.isSuccessful()) {
                            setBusy(false);
                            passwordField.setError(message(task.getException()));
                            return;
                        }
                        FirebaseUser user = task.getResult().getUser();
                        user.updateProfile(new UserProfileChangeRequest.Builder().setDisplayName(name).build())
                                .addOnCompleteListener(this, profile -> {
                                    setBusy(false);
                                    finishSignedIn(true);
                                });
                    });
        }
    }

    private void finishSignedIn(boolean newUser) {
        setResult(RESULT_OK, new IdpResponse(EmailAuthProvider.EMAIL_PASSWORD_SIGN_IN_METHOD, newUser).toIntent());
        finish();
    }

    private static String message(Exception e) {
        return e == null || e.getMessage() == null ? "Sign-in failed" : e.getMessage();
    }
}
