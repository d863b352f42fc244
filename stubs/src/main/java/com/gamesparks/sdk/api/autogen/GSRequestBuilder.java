// Stand-in for GameSparks' GSRequestBuilder, with the game's server simulated in process: players, and
// the events each logs, are kept in memory, one server an API key. Requests are answered on the main looper.
package com.gamesparks.sdk.api.autogen;

import android.os.Handler;
import android.os.Looper;

import com.facebook.GraphServer;
import com.gamesparks.sdk.GSEventConsumer;
import com.gamesparks.sdk.api.GSData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Unlike GameSparks, which sends requests over the network, this builder answers every request in
 * memory, so no request ever times out or loses its connection. setDeviceOS is ignored. Script
 * data does not come from scripts run on a server as on GameSparks. It comes from looking back
 * through the player's own logged events. Leaderboard scores come from the first number in an
 * event, not from a leaderboard set up on the server.
 */
public class GSRequestBuilder {
    private static final Map<String, Map<String, Player>> servers = new HashMap<>();
    private final Map<String, Player> players; // by login key; null when not initialised
    private volatile Player player; // the authenticated player

    // A builder for the server of apiKey; null gives one that is not initialised.
    public GSRequestBuilder(String apiKey) {
        synchronized (servers) {
            if (apiKey != null && !servers.containsKey(apiKey)) {
                servers.put(apiKey, new LinkedHashMap<String, Player>());
            }
            players = apiKey == null ? null : servers.get(apiKey);
        }
    }

    public boolean isAuthenticated() {
        return player != null;
    }

    public DeviceAuthenticationRequest createDeviceAuthenticationRequest() {
        return new DeviceAuthenticationRequest();
    }

    public FacebookConnectRequest createFacebookConnectRequest() {
        return new FacebookConnectRequest();
    }

    public ChangeUserDetailsRequest createChangeUserDetailsRequest() {
        return new ChangeUserDetailsRequest();
    }

    public LogEventRequest createLogEventRequest() {
        return new LogEventRequest();
    }

    public AroundMeLeaderboardRequest createAroundMeLeaderboardRequest() {
        return new AroundMeLeaderboardRequest();
    }

    // A player: id, display name and the events it logged, oldest first.
    private static class Player {
        final String id = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
        String name;
        final List<String> eventKeys = new ArrayList<>();
        final List<Map<String, Object>> events = new ArrayList<>();
    }

    // Sends the request: the server answers it on the main looper and hands the response over there.
    private abstract class Request<T> {
        abstract T answer();

        public void send(final GSEventConsumer<T> consumer) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    consumer.onEvent(answer());
                }
            });
        }
    }

    // Makes or finds the player under key and makes it the authenticated one.
    private GSResponseBuilder.AuthenticationResponse authenticate(String key, String displayName) {
        if (players == null) {
            return new GSResponseBuilder.AuthenticationResponse(null, null, null);
        }
        Player found = players.get(key);
        if (found == null) {
            found = new Player();
            found.name = displayName;
            players.put(key, found);
        }
        player = found;
        return new GSResponseBuilder.AuthenticationResponse(UUID.randomUUID().toString(), found.name, found.id);
    }

    public class DeviceAuthenticationRequest extends Request<GSResponseBuilder.AuthenticationResponse> {
        private String deviceId;
        private String displayName;

        public DeviceAuthenticationRequest setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public DeviceAuthenticationRequest setDeviceOS(String deviceOS) {
            return this;
        }

        public DeviceAuthenticationRequest setDisplayName(String displayName) {
            this.displayName = displayName;
            return this;
        }

        GSResponseBuilder.AuthenticationResponse answer() {
            return authenticate("device:" + deviceId, displayName);
        }
    }

    public class FacebookConnectRequest extends Request<GSResponseBuilder.AuthenticationResponse> {
        private String accessToken;

        public FacebookConnectRequest setAccessToken(String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        // The server checks the token with Facebook and keys the player by the Facebook user.
        GSResponseBuilder.AuthenticationResponse answer() {
            String[] user = GraphServer.userOfToken(accessToken);
            if (user == null) {
                return new GSResponseBuilder.AuthenticationResponse(null, null, null);
            }
            return authenticate("facebook:" + user[0], user[1]);
        }
    }

    // Renames the authenticated player.
    public class ChangeUserDetailsRequest extends Request<GSResponseBuilder.ChangeUserDetailsResponse> {
        private String displayName;

        public ChangeUserDetailsRequest setDisplayName(String displayName) {
            this.displayName = displayName;
            return this;
        }

        GSResponseBuilder.ChangeUserDetailsResponse answer() {
            if (player == null) {
                return new GSResponseBuilder.ChangeUserDetailsResponse(true);
            }
            player.name = displayName;
            return new GSResponseBuilder.ChangeUserDetailsResponse(false);
        }
    }

    // Stores the attributes under the event key for the authenticated player. With one string
    // attribute, answers as script data the GSData last logged with that same attribute.
    public class LogEventRequest extends Request<GSResponseBuilder.LogEventResponse> {
        private String eventKey;
        private final Map<String, Object> attributes = new LinkedHashMap<>();

        public LogEventRequest setEventKey(String eventKey) {
            this.eventKey = eventKey;
            return this;
        }

        public LogEventRequest setEventAttribute(String key, Object value) {
            attributes.put(key, value);
            return this;
        }

        GSResponseBuilder.LogEventResponse answer() {
            Player p = player;
            if (p == null) {
                return new GSResponseBuilder.LogEventResponse(true, null);
            }
            GSData scriptData = null;
            if (attributes.size() == 1) {
                Map.Entry<String, Object> only = attributes.entrySet().iterator().next();
                for (int i = p.events.size() - 1; i >= 0 && scriptData == null; i--) {
                    Map<String, Object> event = p.events.get(i);
                    if (only.getValue() instanceof String && only.getValue().equals(event.get(only.getKey()))) {
                        for (Object value : event.values()) {
                            if (value instanceof GSData) {
                                scriptData = (GSData) value;
                            }
                        }
                    }
                }
            }
            p.eventKeys.add(eventKey);
            p.events.add(attributes);
            return new GSResponseBuilder.LogEventResponse(false, scriptData);
        }
    }

    // Ranks the players by the first number in the event each last logged under the short code
    // (highest first, rank from 1) and answers entryCount entries around the authenticated player.
    public class AroundMeLeaderboardRequest extends Request<GSResponseBuilder.AroundMeLeaderboardResponse> {
        private int entryCount;
        private String shortCode;

        public AroundMeLeaderboardRequest setEntryCount(int entryCount) {
            this.entryCount = entryCount;
            return this;
        }

        public AroundMeLeaderboardRequest setLeaderboardShortCode(String shortCode) {
            this.shortCode = shortCode;
            return this;
        }

        GSResponseBuilder.AroundMeLeaderboardResponse answer() {
            List<GSTypes.LeaderboardData> board = new ArrayList<>();
            Player me = player;
            if (me == null) {
                return new GSResponseBuilder.AroundMeLeaderboardResponse(true, board, shortCode);
            }
            for (Player p : players.values()) {
                Map<String, Object> last = null;
                for (int i = 0; i < p.events.size(); i++) {
                    if (p.eventKeys.get(i).equals(shortCode)) {
                        last = p.events.get(i);
                    }
                }
                Number score = null;
                if (last != null) {
                    for (Object value : last.values()) {
                        if (score == null && value instanceof Number) {
                            score = (Number) value;
                        }
                    }
                }
                if (score != null) {
                    board.add(new GSTypes.LeaderboardData(p.id, p.name, last, score.doubleValue()));
                }
            }
            Collections.sort(board, new Comparator<GSTypes.LeaderboardData>() {
                public int compare(GSTypes.LeaderboardData a, GSTypes.LeaderboardData b) {
                    return Double.compare(b.score, a.score);
                }
            });
            int at = -1;
            for (int i = 0; i < board.size(); i++) {
                board.get(i).rank = i + 1L;
                if (board.get(i).userId.equals(me.id)) {
                    at = i;
                }
            }
            List<GSTypes.LeaderboardData> around = new ArrayList<>();
            if (at >= 0) {
                int from = Math.max(0, Math.min(at - entryCount / 2, board.size() - entryCount));
                around.addAll(board.subList(from, Math.max(from, Math.min(board.size(), from + entryCount))));
            }
            return new GSResponseBuilder.AroundMeLeaderboardResponse(false, around, shortCode);
        }
    }
}
