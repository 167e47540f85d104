// Stand-in for com.unity3d.mediation.LevelPlayAdInfo (LevelPlay ads, see LevelPlay).
package com.unity3d.mediation;

public class LevelPlayAdInfo {
}
