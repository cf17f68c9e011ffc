// Stand-in for the game-services sign-in entry point (not available here): c gives the
// signed-in account, itself an a_2.
package com.google.android.gms.auth.api.signin;

import android.content.Context;

public final class a_2 {
    public static a_2 c(Context context) {
        return new a_2();
    }
}
