/*
 * Stand-in for Google Sign-In (com.google.android.gms:play-services-auth), a sign-in service these
 * machines lack. No account is signed in until the sign-in screen is asked for and answers with data;
 * then the local account is signed in for the rest of the process. GoogleSignInOptions,
 * GoogleSignInAccount and Scope are the real classes from play-services-base/basement.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignInClient {
    private final Activity activity;

    GoogleSignInClient(Activity activity) {
        this.activity = activity;
    }

    /** Succeeds only for an account already signed in; otherwise the sign-in screen is needed. */
    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = GoogleSignIn.current();
        if (account != null) return Tasks.forResult(account);
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
    }

    /** The sign-in screen; no activity answers it here, so its result comes from whoever plays the user. */
    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN).setPackage(activity.getPackageName());
    }
}
