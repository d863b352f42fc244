// Stand-in for the Crashlytics crash-report kit; Fabric.with only records that it was started.
package com.crashlytics.android;

/**
 * No members here, unlike the Crashlytics kit, which offers static calls such as logException.
 */
public class Crashlytics {
}
