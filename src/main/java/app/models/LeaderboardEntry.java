/*
 * Holds one ranking row, copying every constructor parameter straight into a public field under a
 * plainer name.
 */
package app.models;

/**
 * One row of a hall or leaderboard reply, as RSTLeaderboardPosition shows it. A negative rank
 * (count) or place hides that number.
 */
public class LeaderboardEntry {
    public long userId;
    public String name;
    public String avatarUrl;
    public String primaryFrameId;
    public String secondaryFrameId;
    /** score, shown on the avatar badge. */
    public long badge;
    /** pw: the days of the streak light. */
    public int streakDays;
    /** count. */
    public long rank;
    public long place;
    /** dtp: the crown shows while it lasts. */
    public String crown;

    public LeaderboardEntry(long id, String name, String avatar, String frame, String achieve, long score, int pw,
                            long count, long place, String dtp) {
        this.userId = id;
        this.name = name;
        this.avatarUrl = avatar;
        this.primaryFrameId = frame;
        this.secondaryFrameId = achieve;
        this.badge = score;
        this.streakDays = pw;
        this.rank = count;
        this.place = place;
        this.crown = dtp;
    }
}
