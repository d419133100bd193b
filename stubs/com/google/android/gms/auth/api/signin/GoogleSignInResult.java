/*
 * Stand-in for Google Sign-In (com.google.android.gms:play-services-auth), a sign-in service these
 * machines lack. No account is signed in until the sign-in screen is asked for and answers with data;
 * then the local account is signed in for the rest of the process. GoogleSignInOptions,
 * GoogleSignInAccount and Scope are the real classes from play-services-base/basement.
 */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public final class GoogleSignInResult implements Result {
    private final GoogleSignInAccount account;
    private final Status status;

    GoogleSignInResult(GoogleSignInAccount account, Status status) {
        this.account = account;
        this.status = status;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    public boolean isSuccess() {
        return status.isSuccess();
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }
}
