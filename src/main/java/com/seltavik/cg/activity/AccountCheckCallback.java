/*
 * Receives the email-existence result from the sign-in click listener and switches its dialog into
 * the link step, so the next click there validates and links instead of checking the email again.
 */
package com.seltavik.cg.activity;

import android.view.View;

import com.seltavik.cg.carcassonne.R;

import app.core.base.callback.EmailCheckCallback;

class AccountCheckCallback implements EmailCheckCallback {
    final SignInClickListener listener;

    AccountCheckCallback(SignInClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResult(boolean accountExists) {
        listener.activity.linkAccountPending = true;
        listener.activity.accountExists = accountExists;
        // Only a new account needs a display name, so the name field is shown just when no account
        // was found.
        if (!accountExists) {
            listener.nameField.setVisibility(View.VISIBLE);
        }
        listener.progressBar.setVisibility(View.GONE);
        listener.primaryButton.setVisibility(View.VISIBLE);
        listener.secondaryButton.setVisibility(View.VISIBLE);
        listener.passwordField.setVisibility(View.VISIBLE);
        listener.primaryButton.setText(listener.activity.getString(R.string.ok));
    }
}
