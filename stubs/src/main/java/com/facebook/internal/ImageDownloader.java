// Stand-in for the Facebook SDK's ImageDownloader: "downloads" a profile picture from the in-process
// Facebook (GraphServer) off the main thread: a one-colour bitmap of the asked size for a user it
// knows, an error for any other id. The answer reaches the request's callback on the main looper.
package com.facebook.internal;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.GraphServer;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class ImageDownloader {
    private static final Set<ImageRequest> pending = Collections.synchronizedSet(new HashSet<ImageRequest>());
    // Picture URIs fetched before; a request allowing cached redirects answers from them first.
    private static final Set<Uri> redirects = Collections.synchronizedSet(new HashSet<Uri>());

    /**
     * A null request throws here; the SDK's downloadAsync returns without doing anything.
     */
    public static void downloadAsync(final ImageRequest request) {
        pending.add(request);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Uri uri = request.getImageUri();
                String userId = uri.getPathSegments().get(0);
                final ImageResponse response;
                if (GraphServer.knows(userId)) {
                    Bitmap bitmap = Bitmap.createBitmap(Integer.parseInt(uri.getQueryParameter("width")),
                            Integer.parseInt(uri.getQueryParameter("height")), Bitmap.Config.ARGB_8888);
                    bitmap.eraseColor(0xff000000 | userId.hashCode());
                    boolean cached = !redirects.add(uri) && request.isCachedRedirectAllowed();
                    response = new ImageResponse(request, null, cached, bitmap);
                } else {
                    response = new ImageResponse(request, new FacebookException("No picture for user " + userId),
                            false, null);
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (pending.remove(request)) {
                            request.getCallback().onCompleted(response);
                        }
                    }
                });
            }
        }, "ImageDownloader").start();
    }

    /** Drops the request's answer if it has not come yet; true if it was pending. */
    public static boolean cancelRequest(ImageRequest request) {
        return pending.remove(request);
    }
}
