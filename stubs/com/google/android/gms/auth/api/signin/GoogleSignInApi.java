/*
 * Stand-in for Google Sign-In (com.google.android.gms:play-services-auth), a sign-in service these
 * machines lack. No account is signed in until the sign-in screen is asked for and answers with data;
 * then the local account is signed in for the rest of the process. GoogleSignInOptions,
 * GoogleSignInAccount and Scope are the real classes from play-services-base/basement.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

public final class GoogleSignInApi {
    public GoogleSignInApi() {
    }

    /** The sign-in screen's answer: data means the local account signed in; none means cancelled. */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null) {
            return new GoogleSignInResult(null, new Status(CommonStatusCodes.CANCELED));
        }
        return new GoogleSignInResult(GoogleSignIn.signInLocal(), Status.RESULT_SUCCESS);
    }
}
