package com.seltavik.cg.activity;

import com.google.firebase.auth.FirebaseAuth;

/**
 * Posted by RecipeDetailViewActivity one second after it offers the login dialog from the
 * favourite button: once a user has signed in by then (a guest sign-in completes that fast), the
 * review card is reloaded for that user.
 */
public class DelayedLoginRunnable implements Runnable {

    private final RecipeDetailViewActivity activity;

    public DelayedLoginRunnable(RecipeDetailViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.isFinishing() && FirebaseAuth.getInstance().getCurrentUser() != null) {
            activity.reloadData();
        }
    }
}
