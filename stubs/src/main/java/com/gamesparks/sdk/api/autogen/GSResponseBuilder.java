// Stand-in for GameSparks' GSResponseBuilder: the responses the in-process server answers.
package com.gamesparks.sdk.api.autogen;

import com.gamesparks.sdk.api.GSData;

import java.util.List;

public class GSResponseBuilder {
    // What every response has: whether the server answered with errors.
    public static class GSResponse {
        private final boolean errors;

        GSResponse(boolean errors) {
            this.errors = errors;
        }

        public boolean hasErrors() {
            return errors;
        }
    }

    // A device or Facebook authentication; all null when it failed.
    public static class AuthenticationResponse extends GSResponse {
        private final String authToken;
        private final String displayName;
        private final String userId;

        AuthenticationResponse(String authToken, String displayName, String userId) {
            // Errors here mean only that no auth token was given, whereas the GameSparks SDK takes
            // them from the error field of the server's reply.
            super(authToken == null);
            this.authToken = authToken;
            this.displayName = displayName;
            this.userId = userId;
        }

        public String getAuthToken() {
            return authToken;
        }

        public String getDisplayName() {
            return displayName;
        }

        public String getUserId() {
            return userId;
        }
    }

    public static class ChangeUserDetailsResponse extends GSResponse {
        ChangeUserDetailsResponse(boolean errors) {
            super(errors);
        }
    }

    public static class LogEventResponse extends GSResponse {
        private final GSData scriptData;

        LogEventResponse(boolean errors, GSData scriptData) {
            super(errors);
            this.scriptData = scriptData;
        }

        public GSData getScriptData() {
            return scriptData;
        }
    }

    public static class AroundMeLeaderboardResponse extends GSResponse {
        private final List<GSTypes.LeaderboardData> data;
        private final String shortCode;

        AroundMeLeaderboardResponse(boolean errors, List<GSTypes.LeaderboardData> data, String shortCode) {
            super(errors);
            this.data = data;
            this.shortCode = shortCode;
        }

        public List<GSTypes.LeaderboardData> getData() {
            return data;
        }

        public String getLeaderboardShortCode() {
            return shortCode;
        }
    }
}
