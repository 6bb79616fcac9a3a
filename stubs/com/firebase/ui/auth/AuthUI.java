// Stand-in for FirebaseUI Auth's AuthUI (firebase-ui-auth needs firebase-auth, which no registry
// serves): the sign-in intent opens the local sign-in screen KickoffActivity (name and e-mail,
// signs in through the FirebaseAuth stand-in); signOut signs out of FirebaseAuth.
package com.firebase.ui.auth;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.LocalFirebase;
import com.google.firebase.auth.FirebaseAuth;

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

    /**
     * FirebaseUI's signOut also signs out of Google, Facebook and Smart Lock, and its task
     * completes later; this stub only signs out of FirebaseAuth and returns a task that is already
     * done.
     */
    public Task<Void> signOut(Context context) {
        FirebaseAuth.getInstance().signOut();
        return Tasks.forResult(null);
    }

    /** One sign-in method offered on the sign-in screen. */
    public static final class IdpConfig {

        private final String providerId;

        private IdpConfig(String providerId) {
            this.providerId = providerId;
        }

        public String getProviderId() {
            return providerId;
        }

        public static final class GoogleBuilder {
            public GoogleBuilder setScopes(List<String> scopes) {
                return this;
            }

            public IdpConfig build() {
                return new IdpConfig("google.com");
            }
        }

        public static final class FacebookBuilder {
            public FacebookBuilder setPermissions(List<String> permissions) {
                return this;
            }

            public IdpConfig build() {
                return new IdpConfig("facebook.com");
            }
        }

        public static final class EmailBuilder {
            public EmailBuilder setRequireName(boolean requireName) {
                return this;
            }

            public EmailBuilder setAllowNewAccounts(boolean allow) {
                return this;
            }

            public IdpConfig build() {
                return new IdpConfig("password");
            }
        }
    }

    public final class SignInIntentBuilder {

        private int theme;
        private int logo;
        private String tosUrl;
        private String privacyPolicyUrl;

        public SignInIntentBuilder setTheme(int theme) {
            this.theme = theme;
            return this;
        }

        public SignInIntentBuilder setLogo(int logo) {
            this.logo = logo;
            return this;
        }

        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> idpConfigs) {
            return this; // the local screen always signs in by e-mail
        }

        public SignInIntentBuilder setTosUrl(String tosUrl) {
            this.tosUrl = tosUrl;
            return this;
        }

        public SignInIntentBuilder setPrivacyPolicyUrl(String privacyPolicyUrl) {
            this.privacyPolicyUrl = privacyPolicyUrl;
            return this;
        }

        /**
         * Ignored here, unlike FirebaseUI, which turns Smart Lock credential saving and hints on
         * or off with these flags.
         */
        public SignInIntentBuilder setIsSmartLockEnabled(boolean enableCredentials, boolean enableHints) {
            return this;
        }

        public Intent build() {
            return new Intent(LocalFirebase.appContext(), KickoffActivity.class)
                    .putExtra(KickoffActivity.EXTRA_THEME, theme)
                    .putExtra(KickoffActivity.EXTRA_LOGO, logo)
                    .putExtra(KickoffActivity.EXTRA_TOS_URL, tosUrl)
                    .putExtra(KickoffActivity.EXTRA_PRIVACY_URL, privacyPolicyUrl);
        }
    }
}
