/*
 * Finishes the path where the sign-in dialog links credentials for a new email: on success it
 * saves the login, sets the display name typed in the dialog and closes the dialog; on failure it
 * flags the password field.
 */
package com.seltavik.cg.activity;

import com.seltavik.cg.carcassonne.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.UserProfileChangeRequest;

import app.core.base.callback.AuthCallback;

class CreateAccountCallback implements AuthCallback {
    final SignInClickListener listener;

    CreateAccountCallback(SignInClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess() {
        listener.activity.saveLoginAndSync(false, false);
        UserProfileChangeRequest.Builder profile = new UserProfileChangeRequest.Builder();
        profile.setDisplayName(listener.nameField.getText().toString());
        UserProfileChangeRequest profileUpdates = profile.build();
        // The name comes from the name field that AccountCheckCallback showed for new accounts;
        // the profile update runs asynchronously, tied to the activity, and reports to
        // CreateAccountCompleteListener.
        FirebaseAuth.getInstance().getCurrentUser().updateProfile(profileUpdates).addOnCompleteListener(listener.activity, new CreateAccountCompleteListener(this));
        listener.dialog.dismiss();
    }

    @Override
    public void onFailure(Exception exp) {
        try {
            // Each exception is rethrown into a single catch-all, so every failure shows the same
            // incorrect-password message.
            throw exp;
        } catch(Exception e) {
            e.printStackTrace();
            listener.passwordField.setError(listener.activity.getString(R.string.sign_in_password_incorrect));
        }
    }
}
