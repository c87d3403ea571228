/*
 * Drives the sign-in dialog over two clicks, holding the activity and every dialog view so the
 * three callbacks can read and change them. The first click, with linkAccountPending false,
 * validates the email and asks the activity whether an account exists; AccountCheckCallback then
 * sets that flag and accountExists. The second click validates the fields and either signs into
 * the existing account with data migration or links new credentials to create one.
 */
package com.seltavik.cg.activity;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.seltavik.cg.carcassonne.R;

import app.data.AppHelper;

class SignInClickListener implements View.OnClickListener {
    final BaseActivity activity;
    final EditText emailField;
    final ProgressBar progressBar;
    final Button primaryButton;
    final EditText nameField;
    final Button secondaryButton;
    final EditText passwordField;
    final Dialog dialog;
    SignInClickListener(
            BaseActivity activity,
            EditText emailField,
            ProgressBar progressBar,
            Button primaryButton,
            EditText nameField,
            Button secondaryButton,
            EditText passwordField,
            Dialog dialog) {
        this.activity = activity;
        this.emailField = emailField;
        this.progressBar = progressBar;
        this.primaryButton = primaryButton;
        this.nameField = nameField;
        this.secondaryButton = secondaryButton;
        this.passwordField = passwordField;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Without a network only the toast appears, and the dialog stays in its current step.
        if (! AppHelper.checkNetworkWithToast(activity, Boolean.TRUE, activity.getString(R.string.net_error_msg))) return;

        if (activity.linkAccountPending) {
            if (!AppHelper.isValidEmail(emailField.getText())) {
                emailField.setError(activity.getString(R.string.sign_in_email_error_msg));
            } else if (nameField.getVisibility() == View.VISIBLE && TextUtils.isEmpty(nameField.getText())) {
                nameField.setError(activity.getString(R.string.sign_in_name_error_msg));
            } else if (!AppHelper.isValidPassword(passwordField.getText())) {
                passwordField.setError(activity.getString(R.string.sign_in_password_error_msg));
            } else if (activity.accountExists) {
                // Read before linkEmailAccount so the migration callback still knows which user's
                // data to move.
                String anonymousUserId = activity.getCurrentUserId();
                activity.linkEmailAccount(nameField.getText().toString(), emailField.getText().toString(), passwordField.getText().toString(), new MigrateSignInCallback(this, anonymousUserId));
            } else {
                activity.linkCredential(nameField.getText().toString(), emailField.getText().toString(), passwordField.getText().toString(), new CreateAccountCallback(this));
            }
        } else {
            if (!AppHelper.isValidEmail(emailField.getText())) {
                emailField.setError(activity.getString(R.string.sign_in_email_error_msg));
            } else {
                // The spinner replaces the primary button until AccountCheckCallback hides it and
                // restores the buttons.
                progressBar.setVisibility(View.VISIBLE);
                primaryButton.setVisibility(View.GONE);
                activity.checkEmailExists(emailField.getText().toString(), new AccountCheckCallback(this));
            }
        }
    }
}
