// Stand-in for Remote Config's settings: developer mode stays off, the SDK's default, since
// AdPlugIn never changes the settings.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
    public boolean isDeveloperModeEnabled() {
        return false;
    }
}
