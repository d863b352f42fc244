// Part of the Facebook SDK stand-in (no such class in the SDK): the in-process Facebook, holding
// users, their scores and live tokens in memory, and answering the Graph paths the plug-in uses.
package com.facebook;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GraphServer {
    private static final Map<String, String> users = new HashMap<String, String>();
    private static final Map<String, Integer> scores = new HashMap<String, Integer>();
    private static final Map<String, String> tokens = new HashMap<String, String>();
    // The device's user, made on first login.
    private static String localUserId;

    /** Signs the local user in (making it on first use) and returns the current token. */
    public static synchronized AccessToken signIn() {
        if (AccessToken.getCurrentAccessToken() == null) {
            if (localUserId == null) {
                localUserId = String.valueOf(100000000000000L + (long) (Math.random() * 899999999999999L));
                users.put(localUserId, "Player " + localUserId.substring(localUserId.length() - 4));
            }
            AccessToken token = new AccessToken("EAA" + UUID.randomUUID().toString().replace("-", ""), localUserId);
            tokens.put(token.getToken(), localUserId);
            AccessToken.setCurrentAccessToken(token);
        }
        return AccessToken.getCurrentAccessToken();
    }

    /** Revokes the current token and clears it. */
    public static synchronized void signOut() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token != null) {
            tokens.remove(token.getToken());
            AccessToken.setCurrentAccessToken(null);
        }
    }

    /** Whether a user with this id exists. */
    public static synchronized boolean knows(String userId) {
        return users.containsKey(userId);
    }

    /** The id and name ({id, name}) of the user whose live token this is, or null for a token it doesn't hold. */
    public static synchronized String[] userOfToken(String token) {
        String id = tokens.get(token);
        return id == null ? null : new String[] {id, users.get(id)};
    }

    static synchronized GraphResponse answer(AccessToken token, String path, Bundle params, HttpMethod method) {
        if (token == null) {
            return error(104, "An access token is required to request this resource.");
        }
        final String me = tokens.get(token.getToken());
        if (me == null) {
            return error(190, "Error validating access token: The session is invalid because the user logged out.");
        }
        try {
            if (method == HttpMethod.GET && path.equals("/me")) {
                return new GraphResponse(user(me), null);
            }
            // Any live token may post a score here; the Graph scores API requires the
            // publish_actions permission.
            if (method == HttpMethod.POST && path.equals("/me/scores")) {
                Object score = params == null ? null : params.get("score");
                if (!(score instanceof Integer)) {
                    return error(100, "Param score must be an integer.");
                }
                scores.put(me, (Integer) score);
                return new GraphResponse(new JSONObject().put("success", true), null);
            }
            if (method == HttpMethod.GET && path.matches("/[^/]+/scores")) {
                List<String> ids = new ArrayList<String>(scores.keySet());
                Collections.sort(ids, new Comparator<String>() {
                    @Override
                    public int compare(String a, String b) {
                        return scores.get(b).compareTo(scores.get(a));
                    }
                });
                JSONArray data = new JSONArray();
                for (String id : ids) {
                    data.put(new JSONObject().put("score", scores.get(id)).put("user", user(id)));
                }
                return new GraphResponse(new JSONObject().put("data", data), null);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return error(2500, "Unknown path components: " + path);
    }

    private static JSONObject user(String id) throws JSONException {
        return new JSONObject().put("id", id).put("name", users.get(id));
    }

    private static GraphResponse error(int code, String message) {
        return new GraphResponse(null, new FacebookRequestError(code, message));
    }
}
