// Stand-in for Firebase Authentication's FirebaseUser: one user of the in-process account store
// kept by FirebaseAuth. Tasks are complete when returned; listeners run on the main thread (see
// FirebaseAuth).
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Concrete here; Firebase's FirebaseUser is abstract and has more members, such as delete and
 * getIdToken.
 */
public class FirebaseUser {
    private final String uid;
    private String email;
    private String displayName;
    /** Set when an e-mail credential is linked; read by FirebaseAuth.signInWithEmailAndPassword. */
    String password;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** Always null: this store has no profile photos (updateProfile takes only a display name). */
    public Uri getPhotoUrl() {
        return null;
    }

    /** Always null: this store has no phone sign-in. */
    public String getPhoneNumber() {
        return null;
    }

    /** True until an e-mail credential is linked. */
    public boolean isAnonymous() {
        return email == null;
    }

    /** Applies the display name of the request, if the request sets one (null clears it). */
    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        synchronized (this) {
            if (request.displayNameSet) {
                displayName = request.getDisplayName();
            }
        }
        return Tasks.forResult(null);
    }

    /**
     * Links an e-mail credential to this user, so the same uid can later sign in with it. Fails
     * when the e-mail is already used by another account of this process.
     */
    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        return FirebaseAuth.link(this, credential);
    }

    synchronized void linkEmail(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
