/*
 * Downloads a Facebook user's profile picture at the SDK's normal preset size, saves it as a PNG
 * in the activity's files directory, and reports either the saved path or a failure to the engine
 * named by AdPlugIn.call_type. setActivity must be called before loadFriendImage, because the size
 * lookup, the request builder and the output path all read the activity. Only the latest request
 * is tracked in pendingRequest: starting a new load cancels the previous one, and responses for
 * any other request are ignored. When a response came through a cached redirect, the image is
 * reported and then fetched again with cached redirects disallowed, so the caller can receive two
 * success notifications for one call.
 */
package com.calvonia.adplugin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.facebook.internal.ImageDownloader;
import com.facebook.internal.ImageRequest;
import com.facebook.internal.ImageResponse;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FacebookFriendsImageLoader {

    /**
     * User id of the latest load; handleImageResponse uses it to name the output file and to
     * re-request, so a response is always saved under the most recently requested id.
     */
    private String userId        = "";
    private Activity activity    = null;
    /**
     * The one in-flight request; responses are matched against it by identity, and it is null once
     * its response has been handled.
     */
    private ImageRequest pendingRequest = null;

    final private String logTag  = "FacebookFriendsImageLog";


    public FacebookFriendsImageLoader() {

    }

    public void setActivity(Activity _activity) {
        activity = _activity;
    }

    public void loadFriendImage(String _userId, boolean _allowCachedRedirects) {

        userId = _userId;

        int dimensionResId = com.facebook.R.dimen.com_facebook_profilepictureview_preset_size_normal;
        // One preset dimension is used for both width and height, so the requested picture is
        // square.
        int dimensionPixelSize = activity.getResources().getDimensionPixelSize(dimensionResId);

        Uri uri = ImageRequest.getProfilePictureUri(_userId, dimensionPixelSize, dimensionPixelSize);

        ImageRequest imageRequest = new ImageRequest.Builder(activity, uri)
                                                    .setAllowCachedRedirects(_allowCachedRedirects)
                                                    .setCallerTag(activity)
                                                    .setCallback(new ImageRequest.Callback() {
                                                        @Override
                                                        public void onCompleted(ImageResponse response) {
                                                            handleImageResponse(response);
                                                        }
                                                    })
                                                    .build();

        // Cancelling the previous download keeps at most one request outstanding; its response, if
        // any still arrives, fails the identity check in handleImageResponse.
        if (pendingRequest != null) {
            ImageDownloader.cancelRequest(pendingRequest);
        }

        pendingRequest = imageRequest;
        ImageDownloader.downloadAsync(imageRequest);
    }

    private void handleImageResponse(ImageResponse response) {
        // Responses from replaced or cancelled requests are dropped silently. Clearing
        // pendingRequest first means a second response for the same request is ignored as well.
        if (response.getRequest() == pendingRequest) {
            pendingRequest = null;
            Bitmap responseBitmap = response.getBitmap();
            Exception exception = response.getError();
            if (exception != null) {

                Log.e(logTag, "GetFacebookFriendsImageResponse has error:" + exception);
                notifyImageFailed();
            } else if (responseBitmap != null) {

                // For a files directory ".../files" and userId "42" this gives
                // ".../files/fb_42.png", so each user has one file that every load overwrites.
                String imagePath = activity.getFilesDir().toString() + "/fb_" + userId + ".png";

                File imageFile = new File(imagePath);
                if (imageFile.exists())
                    imageFile.delete();

                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(imageFile);
                    // For PNG the quality argument has no effect because the format is lossless. A
                    // false return is turned into an IOException so it reaches the same failure
                    // path as a write error.
                    if (!responseBitmap.compress(Bitmap.CompressFormat.PNG, 90, out))
                        throw new IOException("bitmap not compressed");
                    out.flush();
                    out.close();
                    notifyImageSuccess(imagePath);
                    // Success is reported first, then the picture is fetched again with cached
                    // redirects disallowed; the new request replaces pendingRequest, and its
                    // result overwrites the same file.
                    if ( response.isCachedRedirect() ) {
                        loadFriendImage(userId,false);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    notifyImageFailed();
                } catch (IOException e) {
                    e.printStackTrace();
                    notifyImageFailed();
                } finally {
                    try {
                        if (out != null)
                            out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            } else {
                Log.e(logTag, "GetFacebookFriendsImageResponse getBitmap return null");
                notifyImageFailed();
            }
        }
    }

    /**
     * Dispatches on AdPlugIn.call_type: Cocos2d-x gets the native call, Unity gets its listener
     * when one is registered, and any other value is only logged.
     */
    static private void notifyImageSuccess(String _imagePath) {

        if ( AdPlugIn.call_type == CallType.CALLTYPE_CALLBYCOCOS2DX ) {
            AdPlugIn.nativeFacebookGetFriendsImageSuccess(_imagePath);
        } else if ( AdPlugIn.call_type == CallType.CALLTYPE_CALLBYUNITY ) {
            if( AdPlugIn.callbackinterfaceforunity != null )
                AdPlugIn.callbackinterfaceforunity.onFacebookGetFriendsImageSuccessListener(_imagePath);
            else
                Log.e("AdplugIn unity","AdPlugIn.callbackinterfaceforunity == null");
        } else {
            Log.e("AdplugIn","NO CALL TYPE");
        }
    }

    /**
     * Same dispatch as notifyImageSuccess, but without a path; it is used for SDK errors, a null
     * bitmap and file write errors.
     */
    static private void notifyImageFailed() {
        if ( AdPlugIn.call_type == CallType.CALLTYPE_CALLBYCOCOS2DX ) {
            AdPlugIn.nativeFacebookGetFriendsImageFailed();
        } else if ( AdPlugIn.call_type == CallType.CALLTYPE_CALLBYUNITY ) {
            if( AdPlugIn.callbackinterfaceforunity != null )
                AdPlugIn.callbackinterfaceforunity.onFacebookGetFriendsImageFailedListener();
            else
                Log.e("AdplugIn unity","AdPlugIn.callbackinterfaceforunity == null");
        } else {
            Log.e("AdplugIn","NO CALL TYPE");
        }
    }
}
