/*
 * Holds one user's data for the friends and search lists. The constructor copies part of its
 * parameters into public fields.
 */
package app.models;

import com.pelmelin.utils.RSTUserGroup;

/**
 * A user of the friends map (FriendsScreen.friendsById) and of the user search: the server's user
 * fields and the friendship state.
 */
public class FriendEntry {
    public long userId;
    public String name;
    public String avatarUrl;
    /** pw; RSTUserGroup.updateBadge shows no badge for 0. */
    public int badgeType;
    /** score, shown on the badge. */
    public long badgeValue;
    public RSTUserGroup.USER_TYPE userType;
    /** A friend request is pending: the row goes to the top of the friends list. */
    public boolean requested;

    public FriendEntry(long id, String name, String avatar, String frame, String achieve, long score, int pw,
                       String dtp, RSTUserGroup.USER_TYPE type, boolean requested) {
        this.userId = id;
        this.name = name;
        this.avatarUrl = avatar;
        this.badgeValue = score;
        this.badgeType = pw;
        this.userType = type;
        this.requested = requested;
    }
}
