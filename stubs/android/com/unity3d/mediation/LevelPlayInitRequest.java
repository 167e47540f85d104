// Stand-in for com.unity3d.mediation.LevelPlayInitRequest (LevelPlay ads, see LevelPlay).
package com.unity3d.mediation;

public class LevelPlayInitRequest {
    public static class Builder {
        /**
         * The app key is ignored here, and withUserId stores nothing either.
         */
        public Builder(String appKey) {
        }

        public Builder withUserId(String userId) {
            return this;
        }

        public LevelPlayInitRequest build() {
            return new LevelPlayInitRequest();
        }
    }
}
