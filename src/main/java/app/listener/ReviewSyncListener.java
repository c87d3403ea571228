package app.listener;

/**
 * What a screen hears from SyncReviewsWithFirebaseService about the review sync it started.
 */
public interface ReviewSyncListener {

    /** The sync has begun. */
    void onSyncStarted();

    /** The sync finished and the local reviews were refreshed. */
    void onSyncCompleted();

    /** The sync ended without completing. */
    void onSyncStopped();
}
