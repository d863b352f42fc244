// Stand-in for the Facebook SDK's ImageRequest: a profile-picture URI with its callback.
package com.facebook.internal;

import android.content.Context;
import android.net.Uri;

/**
 * The builder ignores its context and drops the caller tag, which the SDK's ImageRequest keeps and
 * returns from getCallerTag.
 */
public class ImageRequest {
    private final Uri imageUri;
    private final boolean allowCachedRedirects;
    private final Callback callback;

    public interface Callback {
        void onCompleted(ImageResponse response);
    }

    private ImageRequest(Builder builder) {
        imageUri = builder.imageUri;
        allowCachedRedirects = builder.allowCachedRedirects;
        callback = builder.callback;
    }

    /** The Graph picture URI of a user at the given size. */
    public static Uri getProfilePictureUri(String userId, int width, int height) {
        return new Uri.Builder().scheme("https").authority("graph.facebook.com")
                .appendPath(userId).appendPath("picture")
                .appendQueryParameter("width", String.valueOf(width))
                .appendQueryParameter("height", String.valueOf(height))
                .build();
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public boolean isCachedRedirectAllowed() {
        return allowCachedRedirects;
    }

    public Callback getCallback() {
        return callback;
    }

    public static class Builder {
        private final Uri imageUri;
        private boolean allowCachedRedirects;
        private Callback callback;

        public Builder(Context context, Uri imageUri) {
            this.imageUri = imageUri;
        }

        public Builder setAllowCachedRedirects(boolean allowCachedRedirects) {
            this.allowCachedRedirects = allowCachedRedirects;
            return this;
        }

        public Builder setCallerTag(Object callerTag) {
            return this;
        }

        public Builder setCallback(Callback callback) {
            this.callback = callback;
            return this;
        }

        public ImageRequest build() {
            return new ImageRequest(this);
        }
    }
}
