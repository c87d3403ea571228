package com.seltavik.cg.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.JobIntentService;

import app.data.AppHelper;
import app.listener.ReviewSyncCallback;
import app.listener.ReviewSyncListener;

/**
 * Queues a sync of the signed-in user's reviews with Firestore (AppHelper.syncCurrentUserReviews:
 * the reviews in Firestore are saved locally, and local reviews missing there are removed; it
 * sets AppConfig.firebaseReviewsSynced). The screen's listener hears the start, the end, or a stop
 * on failure. The listener is held in a static shared by all enqueued jobs, as in
 * SyncEdubankWithFirebaseService.
 */
public class SyncReviewsWithFirebaseService extends JobIntentService {

    private static ReviewSyncListener listener;

    /**
     * The preferences are the screen's session preferences (BaseActivity.AppSession); the review
     * sync reads the signed-in user from FirebaseAuth and needs none of them.
     */
    public static void startSync(Context context, Intent intent, ReviewSyncListener syncListener, SharedPreferences preferences) {
        // The last caller's listener is used by every job that runs after it, including jobs
        // queued earlier.
        listener = syncListener;
        // 1103 is this service's job id. It must differ from the other services' ids.
        JobIntentService.enqueueWork(context, SyncReviewsWithFirebaseService.class, 1103, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // The listener is read when the job runs. A null listener only silences progress; the sync
        // still runs.
        final ReviewSyncListener syncListener = listener;
        // AppHelper's sync registers Firestore listeners, which run on the main thread; the sync is
        // started there too.
        new Handler(Looper.getMainLooper()).post(() -> {
            // Only exceptions thrown while the sync is started are caught here. Later failures
            // arrive through onReviewsRefreshFailed.
            try {
                // The sync starts at index 0 of AppHelper.reviewList.
                AppHelper.syncCurrentUserReviews(new ListenerCallback(syncListener), AppHelper.reviewList, 0);
            } catch (Exception e) {
                e.printStackTrace();
                if (syncListener != null) {
                    syncListener.onSyncStopped();
                }
            }
        });
    }

    /** Passes AppHelper's review sync progress on to the screen's listener. */
    private static class ListenerCallback implements ReviewSyncCallback {
        private final ReviewSyncListener syncListener;

        ListenerCallback(ReviewSyncListener syncListener) {
            this.syncListener = syncListener;
        }

        @Override
        public void onReviewsRefreshStarted() {
            if (syncListener != null) {
                syncListener.onSyncStarted();
            }
        }

        @Override
        public void onReviewsRefreshComplete() {
            if (syncListener != null) {
                syncListener.onSyncCompleted();
            }
        }

        @Override
        public void onReviewsRefreshFailed() {
            if (syncListener != null) {
                syncListener.onSyncStopped();
            }
        }
    }
}
