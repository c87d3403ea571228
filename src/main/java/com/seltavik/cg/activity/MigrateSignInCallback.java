/*
 * Finishes the path where the sign-in dialog signs into an email account that already exists. On
 * success it saves the login, then starts a migration service that moves data from the user id
 * captured before sign-in to the id current afterwards, and closes the dialog. On failure it picks
 * a password-field error by exception type.
 */
package com.seltavik.cg.activity;

import android.content.Intent;

import com.seltavik.cg.carcassonne.R;
import com.seltavik.cg.service.MigrateAnonymousUserDataToPrimary;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;

import app.core.base.callback.AuthCallback;

class MigrateSignInCallback implements AuthCallback {
    final SignInClickListener listener;
    /**
     * Read by the click listener before linkEmailAccount runs, so it holds the id from before
     * sign-in, while getCurrentUserId is read again after success as the migration target.
     */
    final String anonymousUserId;

    MigrateSignInCallback(SignInClickListener listener, String anonymousUserId) {
        this.listener = listener;
        this.anonymousUserId = anonymousUserId;
    }

    @Override
    public void onSuccess() {
        listener.activity.saveLoginAndSync(false, false);
        Intent intent = new Intent(listener.activity, MigrateAnonymousUserDataToPrimary.class);
        MigrateAnonymousUserDataToPrimary.startMigration(listener.activity, intent,
                anonymousUserId,
                listener.activity.getCurrentUserId(),
                listener.activity.accountExists,
                new MigrateCompletionCallback(this));
        listener.dialog.dismiss();
    }

    @Override
    public void onFailure(Exception exp) {
        try {
            // Rethrowing lets the catch order choose the message: invalid credentials and the
            // fallback show incorrect-password, an invalid user shows the password error message.
            throw exp;
        } catch(FirebaseAuthInvalidCredentialsException ze) {
            ze.printStackTrace();
            listener.passwordField.setError(listener.activity.getString(R.string.sign_in_password_incorrect));
        } catch(com.google.firebase.auth.FirebaseAuthInvalidUserException ie) {
            ie.printStackTrace();
            listener.passwordField.setError(listener.activity.getString(R.string.sign_in_password_error_msg));
        } catch(Exception e) {
            e.printStackTrace();
            listener.passwordField.setError(listener.activity.getString(R.string.sign_in_password_incorrect));
        }
    }
}
