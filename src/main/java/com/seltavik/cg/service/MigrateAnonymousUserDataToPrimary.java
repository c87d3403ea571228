package com.seltavik.cg.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.JobIntentService;

import app.data.AppHelper;
import app.listener.MigrationCallback;

/**
 * Queues moving a guest's (anonymous user's) data to the account the user has just signed in to:
 * the favourites of every category, then the reviews, in Firestore (AppHelper.migrateEduBank from
 * the first category, which goes on with AppHelper.migrateReviews; the last step reports to the
 * callback). When the sign-in did not switch users (a new account keeps the guest's uid) there is
 * nothing to move and the callback hears completion at once. The callback is held in a static
 * shared by all enqueued jobs, as in the other sync services.
 */
public class MigrateAnonymousUserDataToPrimary extends JobIntentService {

    private static final String EXTRA_OLD_USER_ID = "intent_migrate_old_user_id";
    private static final String EXTRA_NEW_USER_ID = "intent_migrate_new_user_id";
    private static final String EXTRA_ACCOUNT_EXISTS = "intent_migrate_account_exists";

    private static MigrationCallback callback;

    public static void startMigration(Context context, Intent intent, String oldUserId, String newUserId,
                                      boolean accountExists, MigrationCallback migrationCallback) {
        // This static is read only when the job runs. A second call before the first job runs
        // replaces the callback that both jobs will use.
        callback = migrationCallback;
        intent.putExtra(EXTRA_OLD_USER_ID, oldUserId);
        intent.putExtra(EXTRA_NEW_USER_ID, newUserId);
        intent.putExtra(EXTRA_ACCOUNT_EXISTS, accountExists);
        // 1104 differs from the other job ids in use here (1003, 1103, 1105).
        JobIntentService.enqueueWork(context, MigrateAnonymousUserDataToPrimary.class, 1104, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // The callback is read once, when the job starts, and carried into the posted task.
        final MigrationCallback migrationCallback = callback;
        final String oldUserId = intent.getStringExtra(EXTRA_OLD_USER_ID);
        final String newUserId = intent.getStringExtra(EXTRA_NEW_USER_ID);
        // A missing flag counts as "no existing account", which skips the migration.
        final boolean accountExists = intent.getBooleanExtra(EXTRA_ACCOUNT_EXISTS, false);
        final Context context = getApplicationContext();
        // AppHelper's migration registers Firestore listeners, which run on the main thread; it is
        // started there too.
        new Handler(Looper.getMainLooper()).post(() -> {
            // A missing id, no existing account, or an unchanged uid reports completion without
            // touching Firestore.
            if (!accountExists || oldUserId == null || newUserId == null || oldUserId.equals(newUserId)) {
                if (migrationCallback != null) {
                    migrationCallback.onMigrationComplete();
                }
                return;
            }
            // The migration starts at category index 0.
            AppHelper.migrateEduBank(0, context, oldUserId, newUserId, AppHelper.getUserDisplayName(),
                    migrationCallback);
        });
    }
}
