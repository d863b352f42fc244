// Stand-in for the Facebook SDK's AppInviteDialog: accepts an invite with a web app-link URL (and a
// web preview URL if one is set) and reports to the invite callback on the main looper.
package com.facebook.share.widget;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {
    public static class Result {
    }

    public AppInviteDialog(Activity activity) {
    }

    public static void show(Activity activity, final AppInviteContent content) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String preview = content.getPreviewImageUrl();
                if (content.getApplinkUrl() != null && ShareDialog.isWebUrl(Uri.parse(content.getApplinkUrl()))
                        && (preview == null || ShareDialog.isWebUrl(Uri.parse(preview)))) {
                    CallbackManager.deliver(CallbackManager.INVITE, new Result(), null);
                } else {
                    CallbackManager.deliver(CallbackManager.INVITE, null,
                            new FacebookException("App link and preview image must be http:// or https:// urls"));
                }
            }
        });
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        callbackManager.registerCallback(CallbackManager.INVITE, callback);
    }
}
