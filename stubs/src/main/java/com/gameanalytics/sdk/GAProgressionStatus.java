// Stand-in for GameAnalytics' GAProgressionStatus: the stage a progression event reports.
package com.gameanalytics.sdk;

public enum GAProgressionStatus {
    Start, Complete, Fail
}
