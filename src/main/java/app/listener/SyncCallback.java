package app.listener;

/**
 * Progress of the cross-app mapping sync started by AppHelper.loadAppMapping.
 */
public interface SyncCallback {

    /** The mapping is being fetched. */
    void onSyncStarted();
}
