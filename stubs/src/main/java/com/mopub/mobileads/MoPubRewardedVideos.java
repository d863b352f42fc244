// Stand-in for MoPub's rewarded videos (an ad service, not rebuilt here): fills every load for an
// ad unit id; a shown video is a full-screen "Ad" dialog whose Finish button earns the reward.
package com.mopub.mobileads;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.mopub.common.MoPubReward;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class MoPubRewardedVideos {
    private static Activity activity;
    private static MoPubRewardedVideoListener listener;
    // Ad unit ids loaded and not yet shown.
    private static final Set<String> loaded = new HashSet<String>();

    public static void initializeRewardedVideo(Activity activity) {
        MoPubRewardedVideos.activity = activity;
    }

    public static void setRewardedVideoListener(MoPubRewardedVideoListener listener) {
        MoPubRewardedVideos.listener = listener;
    }

    /** Reports the video loaded on the main looper, or failed when the ad unit id is empty. */
    public static void loadRewardedVideo(final String adUnitId) {
        post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(adUnitId)) {
                    listener.onRewardedVideoLoadFailure(adUnitId, MoPubErrorCode.MISSING_AD_UNIT_ID);
                } else {
                    loaded.add(adUnitId);
                    listener.onRewardedVideoLoadSuccess(adUnitId);
                }
            }
        });
    }

    /** True from loaded until shown. */
    public static boolean hasRewardedVideo(String adUnitId) {
        return loaded.contains(adUnitId);
    }

    /**
     * Shows a loaded video as a full-screen dialog. Finish completes it with a reward and closes
     * it; Close closes it early, without the reward. Nothing loaded: a playback error.
     */
    public static void showRewardedVideo(final String adUnitId) {
        if (!loaded.remove(adUnitId)) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onRewardedVideoPlaybackError(adUnitId, MoPubErrorCode.VIDEO_NOT_AVAILABLE);
                }
            });
            return;
        }
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        View[] views = MoPubView.fullScreen(dialog, "Finish", "Close");
        views[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRewardedVideoCompleted(Collections.singleton(adUnitId), new MoPubReward(true, "reward", 1));
                dialog.dismiss();
            }
        });
        views[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                listener.onRewardedVideoClosed(adUnitId);
            }
        });
        dialog.show();
        post(new Runnable() {
            @Override
            public void run() {
                listener.onRewardedVideoStarted(adUnitId);
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
