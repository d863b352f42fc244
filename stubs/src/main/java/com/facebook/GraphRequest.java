// Stand-in for the Facebook SDK's GraphRequest: executeAsync asks the in-process Graph (GraphServer)
// and answers on the main looper.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Only executeAsync is offered here, while the SDK's GraphRequest also has executeAndWait for a
 * synchronous call.
 */
public class GraphRequest {
    private final AccessToken token;
    private final String path;
    private final Bundle params;
    private final HttpMethod method;
    private final Callback callback;

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public GraphRequest(AccessToken token, String path, Bundle params, HttpMethod method, Callback callback) {
        this.token = token;
        this.path = path;
        this.params = params;
        this.method = method;
        this.callback = callback;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(GraphServer.answer(token, path, params, method));
            }
        });
    }
}
