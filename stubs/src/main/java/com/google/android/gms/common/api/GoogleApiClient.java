// Stand-in for Google Play services' GoogleApiClient: the handle GameHelper gives out,
// holding only whether the player is signed in (connected).
package com.google.android.gms.common.api;

public class GoogleApiClient {
    private boolean connected = false;

    public void connect() {
        // Connects at once, unlike the real client, which connects asynchronously.
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }
}
