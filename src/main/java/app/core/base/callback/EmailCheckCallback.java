package app.core.base.callback;

/**
 * Answer to the question whether an account exists for an e-mail address.
 */
public interface EmailCheckCallback {

    /** accountExists is true when the address already belongs to an account. */
    void onResult(boolean accountExists);
}
