/*
 * A plain data holder with public fields filled by its users and no logic or defaults of its own.
 */
package model;

/** One achievement of the achievements list (RSTAchievePosition). */
public class AchieveData {
    public String id;
    public String name;
    public String description;
    /** The bits of the achievement in the user's mask number index. */
    public int mask;
    public int index;
}
