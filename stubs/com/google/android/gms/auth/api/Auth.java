/*
 * Stand-in for Google Sign-In (com.google.android.gms:play-services-auth), a sign-in service these
 * machines lack. No account is signed in until the sign-in screen is asked for and answers with data;
 * then the local account is signed in for the rest of the process. GoogleSignInOptions,
 * GoogleSignInAccount and Scope are the real classes from play-services-base/basement.
 */
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

public final class Auth {
    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();

    private Auth() {
    }
}
