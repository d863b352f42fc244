// Stand-in for the Facebook SDK's AccessToken: a token string the in-process Graph (GraphServer)
// issued to a user; the current one is kept in memory.
package com.facebook;

public class AccessToken {
    private static AccessToken current;
    private final String token;
    private final String userId;

    AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /**
     * Package-private here; the SDK's setCurrentAccessToken is public.
     */
    static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
