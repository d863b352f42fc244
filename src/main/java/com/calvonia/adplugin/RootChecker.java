package com.calvonia.adplugin;

import java.io.File;

/**
 * Looks for an su binary in the folders where rooting tools put it.
 */
public class RootChecker {
    private static final String[] SU_PATHS = {
            "/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/",
            "/system/bin/failsafe/", "/data/local/xbin/", "/data/local/bin/", "/data/local/"
    };

    public static boolean isRootSystem() {
        for (String path : SU_PATHS) {
            // Only the file's existence is checked. Each folder ends in a slash, so "su" is
            // appended directly, and the first hit returns.
            if (new File(path + "su").exists()) {
                return true;
            }
        }
        return false;
    }
}
