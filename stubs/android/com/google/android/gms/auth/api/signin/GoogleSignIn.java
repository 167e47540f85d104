// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignIn (Google sign-in, a service: not
// rebuilt). No account unless the run or a test sets the account hook; no network.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    /** Hook: the signed-in account, null (none) unless the run or a test sets it. */
    public static GoogleSignInAccount account;

    /**
     * Ignores the activity and options; GoogleSignIn builds the client from them.
     */
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return account;
    }

    /** The sign-in screen's result: the hook's account, or a cancelled sign-in (status 12501). */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        return account != null ? Tasks.forResult(account) : Tasks.forException(new ApiException(new Status(12501)));
    }
}
