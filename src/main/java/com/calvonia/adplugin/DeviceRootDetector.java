package com.calvonia.adplugin;

import android.os.Build;

/**
 * A device counts as rooted when its build is signed with test keys or an su binary is present.
 */
public class DeviceRootDetector {
    public static boolean isDeviceRooted() {
        String tags = Build.TAGS;
        // Build.TAGS may be null. The file probe runs only when the tags lack test-keys.
        return (tags != null && tags.contains("test-keys")) || RootChecker.isRootSystem();
    }
}
