// Stand-in for Firebase Authentication's FirebaseAuthInvalidCredentialsException: raised by the
// in-process account store for a wrong or too weak password.
package com.google.firebase.auth;

public class FirebaseAuthInvalidCredentialsException extends FirebaseAuthException {
    public FirebaseAuthInvalidCredentialsException(String errorCode, String detailMessage) {
        super(errorCode, detailMessage);
    }
}
