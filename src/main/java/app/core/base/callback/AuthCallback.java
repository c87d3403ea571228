package app.core.base.callback;

/**
 * Outcome of a Firebase account operation (create, link or sign in).
 */
public interface AuthCallback {

    /** The operation succeeded. */
    void onSuccess();

    /** The operation failed with the given error. */
    void onFailure(Exception exception);
}
