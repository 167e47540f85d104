// Stand-in for com.unity3d.mediation.LevelPlayInitError (LevelPlay ads, see LevelPlay).
package com.unity3d.mediation;

public class LevelPlayInitError {
}
