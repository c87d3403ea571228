package com.seltavik.cg.activity;

import android.widget.Toast;

import com.seltavik.cg.carcassonne.R;

import app.data.AppHelper;
import app.listener.MigrationCallback;

/**
 * End of MigrateAnonymousUserDataToPrimary, started by MigrateSignInCallback after signing in to an
 * existing account: the guest's favourites and reviews are now in Firestore under the account.
 * The local favourites and reviews are then synced with the account's, and the drawer is rebuilt.
 * The calls may come from any thread; the screen is touched on the main thread.
 */
class MigrateCompletionCallback implements MigrationCallback {
    final MigrateSignInCallback callback;

    MigrateCompletionCallback(MigrateSignInCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onMigrationComplete() {
        final BaseActivity activity = callback.listener.activity;
        activity.runOnUiThread(() -> {
            activity.saveLoginAndSync(true, true);
            activity.setupDrawer();
            AppHelper.showStyledToast(activity, activity.getString(R.string.sign_in_migration_complete_msg), Toast.LENGTH_SHORT);
        });
    }

    @Override
    public void onMigrationFailed(Exception exception) {
        if (exception != null) {
            exception.printStackTrace();
        }
        final BaseActivity activity = callback.listener.activity;
        activity.runOnUiThread(() -> {
            // Whatever was moved stays moved; the sync still brings the account's data in.
            activity.saveLoginAndSync(true, true);
            activity.setupDrawer();
            AppHelper.showStyledToast(activity, activity.getString(R.string.sign_in_migration_failed_msg), Toast.LENGTH_LONG);
        });
    }
}
