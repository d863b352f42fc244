package com.calvonia.adplugincore;

/**
 * Events the core raises for push ads, the app wall and local video. They arrive on the main thread.
 */
public interface CallBackInterface {
    /**
     * Start and click events are raised in both their plain and named forms, plain first. Close
     * events have only the plain form.
     */
    void onPushAdCloseListener();

    void onPushAdStartListener();

    void onPushAdClickListener();

    void onPushAdStartListener(String name);

    void onPushAdClickListener(String name);

    void onAppWallClickListener(String name);

    void onAppWallClose();

    void onAppWallExitApplication();

    void onPushAdVideoCloseListener();

    void onPushAdVideoStartListener();

    void onPushAdVideoClickListener();

    void onPushAdVideoStartListener(String name);

    void onPushAdVideoClickListener(String name);

    void onLocalVideoCloseListener();
}
