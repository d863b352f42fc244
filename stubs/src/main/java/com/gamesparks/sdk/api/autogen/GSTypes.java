// Stand-in for GameSparks' GSTypes: LeaderboardData, one ranked player of a leaderboard.
package com.gamesparks.sdk.api.autogen;

import java.util.Map;

public class GSTypes {
    public static class LeaderboardData {
        final String userId;
        final String userName;
        final Map<String, Object> attributes; // the player's last event under the leaderboard's code
        final double score;
        Long rank;

        LeaderboardData(String userId, String userName, Map<String, Object> attributes, double score) {
            this.userId = userId;
            this.userName = userName;
            this.attributes = attributes;
            this.score = score;
        }

        public String getUserId() {
            return userId;
        }

        public String getUserName() {
            return userName;
        }

        // The number logged under name in that event, or null.
        public Long getNumber(String name) {
            Object value = attributes.get(name);
            return value instanceof Number ? ((Number) value).longValue() : null;
        }

        public Long getRank() {
            return rank;
        }
    }
}
