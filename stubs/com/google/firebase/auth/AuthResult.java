// Stand-in for Firebase Authentication's AuthResult: the result of a sign-in or link in the
// in-process account store kept by FirebaseAuth.
package com.google.firebase.auth;

/**
 * Only getUser; Firebase's also has getAdditionalUserInfo and getCredential.
 */
public interface AuthResult {
    /** The user who is signed in (or linked) by the operation. */
    FirebaseUser getUser();
}
