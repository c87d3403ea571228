// Stand-in for Firebase Authentication's FirebaseAuthInvalidUserException: raised by the
// in-process account store when no account uses the given e-mail address.
package com.google.firebase.auth;

public class FirebaseAuthInvalidUserException extends FirebaseAuthException {
    public FirebaseAuthInvalidUserException(String errorCode, String detailMessage) {
        super(errorCode, detailMessage);
    }
}
