// Stand-in for play-services-auth's sign-in entry point (its class needs androidx.fragment, which is
// not here): getLastSignedInAccount reads the account that play-services-base's Storage keeps.
package com.google.android.gms.auth.api.signin;

import android.content.Context;

import com.google.android.gms.auth.api.signin.internal.Storage;

public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return Storage.getInstance(context).getSavedDefaultGoogleSignInAccount();
    }
}
