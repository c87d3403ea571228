// Stand-in for Firebase Authentication (a server): an in-process account store. The signed-in user
// and the e-mail accounts live in static fields for the life of the process; nothing is persisted.
// Threading: every Task returned here is already complete when it is returned (the work is done
// synchronously on the caller's thread). play-services-tasks still delivers listeners added
// without an Executor, or with an Activity, on the main thread (TaskExecutors.MAIN_THREAD posts them
// to the main looper), so callers' listeners run on the main thread, after the current message.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static final Object LOCK = new Object();

    /** E-mail accounts by lower-cased address (Firebase treats addresses case-insensitively). */
    private static final Map<String, FirebaseUser> accounts = new HashMap<>();
    private static FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    /**
     * Needs no FirebaseApp here; Firebase's throws IllegalStateException when the default app is
     * not initialized.
     */
    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** The signed-in user, or null when nobody is signed in. */
    public FirebaseUser getCurrentUser() {
        synchronized (LOCK) {
            return currentUser;
        }
    }

    /**
     * Signs in as a new anonymous user with a random uid. As in Firebase, an anonymous user who is
     * already signed in is returned again, while any other signed-in user is replaced.
     */
    public Task<AuthResult> signInAnonymously() {
        synchronized (LOCK) {
            if (currentUser == null || !currentUser.isAnonymous()) {
                currentUser = new FirebaseUser(UUID.randomUUID().toString());
            }
            final FirebaseUser user = currentUser;
            return Tasks.forResult(() -> user);
        }
    }

    /**
     * Signs in to the account created earlier in this process by linking an e-mail credential.
     * Fails with FirebaseAuthInvalidUserException when no such account exists and with
     * FirebaseAuthInvalidCredentialsException when the password does not match.
     */
    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        requireNotEmpty(email);
        requireNotEmpty(password);
        synchronized (LOCK) {
            FirebaseUser account = accounts.get(key(email));
            if (account == null) {
                return Tasks.forException(new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND",
                        "There is no user record corresponding to this identifier. The user may have been deleted."));
            }
            if (!account.password.equals(password)) {
                return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_WRONG_PASSWORD",
                        "The password is invalid or the user does not have a password."));
            }
            currentUser = account;
            return Tasks.forResult(() -> account);
        }
    }

    /**
     * Creates an e-mail account with a new uid and signs in as it (any signed-in user, anonymous or
     * not, is replaced). Fails as linking does: e-mail in use, or password under 6 characters.
     */
    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        requireNotEmpty(email);
        requireNotEmpty(password);
        synchronized (LOCK) {
            FirebaseUser user = new FirebaseUser(UUID.randomUUID().toString());
            // No e-mail format check here; Firebase fails a badly formatted address with
            // ERROR_INVALID_EMAIL.
            Task<AuthResult> task = link(user, new AuthCredential(email, password));
            if (task.isSuccessful()) {
                currentUser = user;
            }
            return task;
        }
    }

    /** Signs the current user out; the e-mail accounts stay (an anonymous user cannot sign in again). */
    public void signOut() {
        synchronized (LOCK) {
            currentUser = null;
        }
    }

    /** The sign-in methods of an e-mail address: "password" for a known account, none otherwise. */
    public Task<SignInMethodQueryResult> fetchSignInMethodsForEmail(String email) {
        requireNotEmpty(email);
        final List<String> methods = new ArrayList<>();
        synchronized (LOCK) {
            if (accounts.containsKey(key(email))) {
                methods.add(EmailAuthProvider.EMAIL_PASSWORD_SIGN_IN_METHOD);
            }
        }
        return Tasks.forResult(() -> methods);
    }

    /** Turns user (usually the anonymous one) into an e-mail account; its uid stays the same. */
    static Task<AuthResult> link(FirebaseUser user, AuthCredential credential) {
        synchronized (LOCK) {
            if (user.getEmail() != null) {
                return Tasks.forException(new FirebaseAuthException("ERROR_PROVIDER_ALREADY_LINKED",
                        "User has already been linked to the given provider."));
            }
            if (accounts.containsKey(key(credential.email))) {
                // Firebase raises the subclass FirebaseAuthUserCollisionException for this code;
                // this stub raises the base class.
                return Tasks.forException(new FirebaseAuthException("ERROR_EMAIL_ALREADY_IN_USE",
                        "The email address is already in use by another account."));
            }
            if (credential.password.length() < 6) {
                // Firebase raises the subclass FirebaseAuthWeakPasswordException for this code;
                // this stub raises its parent.
                return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_WEAK_PASSWORD",
                        "The given password is invalid. [ Password should be at least 6 characters ]"));
            }
            user.linkEmail(credential.email, credential.password);
            accounts.put(key(credential.email), user);
            return Tasks.forResult(() -> user);
        }
    }

    static void requireNotEmpty(String value) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("Given String is empty or null");
        }
    }

    private static String key(String email) {
        return email.trim().toLowerCase(Locale.ROOT);
    }
}
