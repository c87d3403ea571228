// Stand-in for FirebaseUI Auth's IdpResponse (com.firebaseui:firebase-ui-auth, not served here):
// what SignInActivity returns in its result intent after a successful sign-in.
package com.firebase.ui.auth;

import android.content.Intent;
import android.os.Bundle;

/**
 * Unlike FirebaseUI's IdpResponse, this stub carries no e-mail, token or error (getError).
 */
public class IdpResponse {
    static final String EXTRA_IDP_RESPONSE = "extra_idp_response";
    private static final String KEY_PROVIDER = "provider";
    private static final String KEY_NEW_USER = "new_user";

    private final String providerType;
    private final boolean newUser;

    IdpResponse(String providerType, boolean newUser) {
        this.providerType = providerType;
        this.newUser = newUser;
    }

    /** The response in a result intent, or null (the user backed out: no result intent). */
    public static IdpResponse fromResultIntent(Intent resultIntent) {
        Bundle bundle = resultIntent == null ? null : resultIntent.getBundleExtra(EXTRA_IDP_RESPONSE);
        if (bundle == null) {
            return null;
        }
        return new IdpResponse(bundle.getString(KEY_PROVIDER), bundle.getBoolean(KEY_NEW_USER));
    }

    Intent toIntent() {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_PROVIDER, providerType);
        bundle.putBoolean(KEY_NEW_USER, newUser);
        return new Intent().putExtra(EXTRA_IDP_RESPONSE, bundle);
    }

    /** The provider signed in with ("password" for e-mail). */
    public String getProviderType() {
        return providerType;
    }

    /** True when the account was created in this sign-in. */
    public boolean isNewUser() {
        return newUser;
    }
}
