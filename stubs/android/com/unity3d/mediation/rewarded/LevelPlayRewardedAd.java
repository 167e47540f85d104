// Stand-in for com.unity3d.mediation.rewarded.LevelPlayRewardedAd (LevelPlay ads, see
// com.unity3d.mediation.LevelPlay): no ad loads unless a test sets the fill hook.
package com.unity3d.mediation.rewarded;

import android.app.Activity;

import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;

public class LevelPlayRewardedAd {
    /** Hook: true makes the next loadAd() load an ad; false (the default) fails the load. */
    public static boolean fill;
    private LevelPlayRewardedAdListener listener;
    private boolean ready;

    public LevelPlayRewardedAd(String adUnitId) {
    }

    public void setListener(LevelPlayRewardedAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        ready = fill;
        fill = false;
        if (ready) listener.onAdLoaded(new LevelPlayAdInfo());
        else listener.onAdLoadFailed(new LevelPlayAdError());
    }

    public boolean isAdReady() {
        return ready;
    }

    /** The user watches the ad to the end: displayed, rewarded, closed. */
    public void showAd(Activity activity) {
        // Shows even when nothing loaded; LevelPlay instead reports onAdDisplayFailed when no ad
        // is ready.
        ready = false;
        LevelPlayAdInfo adInfo = new LevelPlayAdInfo();
        listener.onAdDisplayed(adInfo);
        listener.onAdRewarded(new LevelPlayReward(), adInfo);
        listener.onAdClosed(adInfo);
    }
}
