// Stand-in for the Facebook SDK's ShareDialog: accepts link content with a web URL and reports to
// the share callback on the main looper; nothing is posted anywhere.
package com.facebook.share.widget;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    public ShareDialog(Activity activity) {
    }

    /** Only link content can be shown. */
    public static boolean canShow(Class<?> contentType) {
        return contentType == ShareLinkContent.class;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerCallback(CallbackManager.SHARE, callback);
    }

    public void show(final ShareLinkContent content) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (isWebUrl(content.getContentUrl())) {
                    Log.d("ShareDialog", "shared " + content.getContentUrl() + " \"" + content.getContentTitle()
                            + "\": " + content.getContentDescription());
                    CallbackManager.deliver(CallbackManager.SHARE, new Sharer.Result(), null);
                } else {
                    CallbackManager.deliver(CallbackManager.SHARE, null,
                            new FacebookException("Content Url must be an http:// or https:// url"));
                }
            }
        });
    }

    /** Whether uri is an http or https URL with a host. */
    static boolean isWebUrl(Uri uri) {
        return uri != null && ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))
                && uri.getHost() != null && !uri.getHost().isEmpty();
    }
}
