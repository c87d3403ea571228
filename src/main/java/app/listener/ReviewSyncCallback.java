package app.listener;

/**
 * Progress of a review sync with Firestore run by AppHelper.
 */
public interface ReviewSyncCallback {

    /** The sync has begun. */
    void onReviewsRefreshStarted();

    /** The local reviews now match the server. */
    void onReviewsRefreshComplete();

    /** The sync stopped on an error. */
    void onReviewsRefreshFailed();
}
