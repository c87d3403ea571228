// Stand-in for Firebase Authentication's SignInMethodQueryResult: the answer of
// FirebaseAuth.fetchSignInMethodsForEmail from the in-process account store.
package com.google.firebase.auth;

import java.util.List;

public interface SignInMethodQueryResult {
    /** Empty when no account uses the e-mail address. */
    List<String> getSignInMethods();
}
