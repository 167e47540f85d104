// Stand-in for com.unity3d.mediation.LevelPlayAdError (LevelPlay ads, see LevelPlay).
package com.unity3d.mediation;

public class LevelPlayAdError {
}
