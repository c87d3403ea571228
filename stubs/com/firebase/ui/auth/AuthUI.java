// Stand-in for FirebaseUI Auth's AuthUI (com.firebaseui:firebase-ui-auth, not served here): builds
// the sign-in intent. The intent opens SignInActivity, a plain e-mail sign-in screen that works
// against the FirebaseAuth stand-in; only the e-mail provider exists.
package com.firebase.ui.auth;

import android.content.Context;
import android.content.Intent;

import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.EmailAuthProvider;

import java.util.ArrayList;
import java.util.List;

public final class AuthUI {
    private static final AuthUI INSTANCE = new AuthUI();

    private AuthUI() {
    }

    public static AuthUI getInstance() {
        return INSTANCE;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    /** One sign-in provider offered by the screen. */
    public static final class IdpConfig {
        private final String providerId;

        private IdpConfig(String providerId) {
            this.providerId = providerId;
        }

        public String getProviderId() {
            return providerId;
        }

        /** The e-mail/password provider. */
        public static final class EmailBuilder {
            public IdpConfig build() {
                return new IdpConfig(EmailAuthProvider.EMAIL_PASSWORD_SIGN_IN_METHOD);
            }
        }
    }

    /** The options of the sign-in screen; each setter returns the builder itself. */
    @SuppressWarnings("unchecked")
    public abstract class AuthIntentBuilder<T extends AuthIntentBuilder> {
        final List<IdpConfig> providers = new ArrayList<>();
        int logo;
        int theme;
        String tosUrl;
        String privacyPolicyUrl;

        /** The providers to offer; an empty list is refused, as in FirebaseUI. */
        public T setAvailableProviders(List<IdpConfig> idpConfigs) {
            if (idpConfigs == null || idpConfigs.isEmpty()) {
                throw new IllegalArgumentException("idpConfigs cannot be empty");
            }
            providers.clear();
            providers.addAll(idpConfigs);
            return (T) this;
        }

        /** A drawable shown at the top of the screen. */
        public T setLogo(int logo) {
            this.logo = logo;
            return (T) this;
        }

        /** The style the screen is drawn in. */
        public T setTheme(int theme) {
            this.theme = theme;
            return (T) this;
        }

        /** Links shown under the form. */
        public T setTosAndPrivacyPolicyUrls(String tosUrl, String privacyPolicyUrl) {
            this.tosUrl = tosUrl;
            this.privacyPolicyUrl = privacyPolicyUrl;
            return (T) this;
        }

        /**
         * The intent to start for a result; its result intent is read with
         * IdpResponse.fromResultIntent. As in FirebaseUI, the context is the default FirebaseApp's,
         * so FirebaseApp must be initialised. Without an e-mail provider there is nothing to offer.
         */
        public Intent build() {
            boolean email = false;
            for (IdpConfig config : providers) {
                email |= EmailAuthProvider.EMAIL_PASSWORD_SIGN_IN_METHOD.equals(config.getProviderId());
            }
            // This stub builds an intent only when the e-mail provider is among those given.
            // FirebaseUI also builds sign-in intents for its other providers, such as Google or
            // phone.
            if (!email) {
                throw new IllegalStateException("Only the e-mail provider is supported");
            }
            Context context = FirebaseApp.getInstance().getApplicationContext();
            return new Intent(context, SignInActivity.class)
                    .putExtra(SignInActivity.EXTRA_LOGO, logo)
                    .putExtra(SignInActivity.EXTRA_THEME, theme)
                    .putExtra(SignInActivity.EXTRA_TOS_URL, tosUrl)
                    .putExtra(SignInActivity.EXTRA_PRIVACY_URL, privacyPolicyUrl);
        }
    }

    public final class SignInIntentBuilder extends AuthIntentBuilder<SignInIntentBuilder> {
        private SignInIntentBuilder() {
        }
    }
}
