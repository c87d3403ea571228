// Stand-in for Firebase Authentication's EmailAuthProvider: builds e-mail/password credentials for
// the in-process account store kept by FirebaseAuth.
package com.google.firebase.auth;

public class EmailAuthProvider {
    /** The sign-in method reported by FirebaseAuth.fetchSignInMethodsForEmail for e-mail accounts. */
    public static final String EMAIL_PASSWORD_SIGN_IN_METHOD = "password";

    private EmailAuthProvider() {
    }

    public static AuthCredential getCredential(String email, String password) {
        FirebaseAuth.requireNotEmpty(email);
        FirebaseAuth.requireNotEmpty(password);
        return new AuthCredential(email, password);
    }
}
