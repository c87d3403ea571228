package app.listener;

/**
 * Lifecycle of one contribution saved through AppHelper.saveContribution.
 */
public interface ContributionCallback {

    /** Saving has begun. */
    void onStart();

    /** The contribution was saved (or stored offline for a later upload). */
    void onComplete();

    /** The contribution could not be saved. */
    void onFailure();
}
