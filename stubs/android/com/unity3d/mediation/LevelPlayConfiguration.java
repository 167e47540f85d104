// Stand-in for com.unity3d.mediation.LevelPlayConfiguration (LevelPlay ads, see LevelPlay).
package com.unity3d.mediation;

public class LevelPlayConfiguration {
}
