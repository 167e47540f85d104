// Stand-in for com.unity3d.mediation.rewarded.LevelPlayReward (LevelPlay ads, see com.unity3d.mediation.LevelPlay).
package com.unity3d.mediation.rewarded;

public class LevelPlayReward {
}
