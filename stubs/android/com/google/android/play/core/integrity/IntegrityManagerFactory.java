// Stand-in for com.google.android.play.core.integrity.IntegrityManagerFactory (Play Integrity needs the
// Play Store's service and Google's servers): the managers hand back a token made from the request.
package com.google.android.play.core.integrity;

import android.content.Context;

import com.google.android.gms.tasks.Tasks;

public class IntegrityManagerFactory {
    public static IntegrityManager create(Context context) {
        // Any nonce, even null, succeeds; Play Integrity fails the task on a bad nonce.
        return request -> Tasks.forResult(new IntegrityTokenResponse("classic:" + request.nonce()));
    }

    public static StandardIntegrityManager createStandard(Context context) {
        return prepare -> Tasks.forResult(request -> Tasks.forResult(new StandardIntegrityManager.StandardIntegrityToken(
                "standard:" + prepare.cloudProjectNumber() + ":" + request.requestHash())));
    }
}
