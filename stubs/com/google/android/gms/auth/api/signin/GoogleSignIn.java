/*
 * Stand-in for Google Sign-In (com.google.android.gms:play-services-auth), a sign-in service these
 * machines lack. No account is signed in until the sign-in screen is asked for and answers with data;
 * then the local account is signed in for the rest of the process. GoogleSignInOptions,
 * GoogleSignInAccount and Scope are the real classes from play-services-base/basement.
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.api.Scope;

import java.util.Arrays;

public final class GoogleSignIn {
    /** The action of the sign-in screen's intent, and of the data it answers with. */
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    private static GoogleSignInAccount signedIn;

    private GoogleSignIn() {
    }

    static synchronized GoogleSignInAccount signInLocal() {
        if (signedIn == null) {
            signedIn = GoogleSignInAccount.fromAccountAndScopes(new Account("Local player", "local"),
                    GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN.getScopeArray()[0],
                    GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN.getScopeArray());
            Log.i("GoogleSignIn", "signed in as the local account");
        }
        return signedIn;
    }

    static synchronized GoogleSignInAccount current() {
        return signedIn;
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return current();
    }

    public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes) {
        return account != null && account.getGrantedScopes().containsAll(Arrays.asList(scopes));
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity);
    }
}
