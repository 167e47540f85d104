// Stand-in for com.unity3d.mediation.LevelPlay (LevelPlay ads, a service: not rebuilt): init succeeds at
// once; ads load nothing unless a test sets LevelPlayRewardedAd.fill; no network.
package com.unity3d.mediation;

import android.content.Context;

public class LevelPlay {
    public static void setConsent(boolean consent) {
    }

    public static void setMetaData(String key, String value) {
    }

    public static void init(Context context, LevelPlayInitRequest request, LevelPlayInitListener listener) {
        // Succeeds at once, on the caller's thread; the SDK reports later, asynchronously.
        listener.onInitSuccess(new LevelPlayConfiguration());
    }
}
