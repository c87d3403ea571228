package app.listener;

/**
 * Progress of a favourites (Edubank) sync with Firestore.
 */
public interface EdubankSyncCallback {

    /** The sync has begun. */
    void onFavouritesRefreshStarted();

    /** The local favourites now match the server. */
    void onFavouritesRefreshComplete();

    /** The sync stopped on an error. */
    void onFavouritesRefreshFailed();
}
