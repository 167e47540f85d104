// Stand-in for com.unity3d.mediation.LevelPlayInitListener (LevelPlay ads, see LevelPlay).
package com.unity3d.mediation;

public interface LevelPlayInitListener {
    void onInitSuccess(LevelPlayConfiguration configuration);

    void onInitFailed(LevelPlayInitError error);
}
