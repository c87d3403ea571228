// Stand-in for Firebase Authentication's AuthCredential: an e-mail and password pair, made by
// EmailAuthProvider.getCredential and consumed by FirebaseUser.linkWithCredential.
package com.google.firebase.auth;

/**
 * Concrete, with no getProvider, unlike Firebase's.
 */
public class AuthCredential {
    final String email;
    final String password;

    AuthCredential(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
