package app.listener;

/**
 * Outcome of moving a user's data (favourites, reviews) from one account to another.
 */
public interface MigrationCallback {

    /** Every data type was moved. */
    void onMigrationComplete();

    /** The move stopped on the given error. */
    void onMigrationFailed(Exception exception);
}
