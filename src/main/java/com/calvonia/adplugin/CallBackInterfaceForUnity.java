/*
 * Declares 64 callback methods that an implementing object must supply; by name they group into
 * purchases, audio, ads, app wall, social login and sharing, scores and game data, network state,
 * and file downloads. Every method returns void, so results travel only through parameters:
 * strings, booleans and ints. By name, each method lines up with one SubscribeType constant
 * numbered 1 to 64, so the interface and the enum should be changed together. Nothing here fixes
 * the order of calls; that is up to the callers and the implementer.
 */
package com.calvonia.adplugin;

public interface CallBackInterfaceForUnity {
    /**
     * This gives the product ID first, then price and currency, while the purchase callback below
     * puts price before product ID, so argument positions differ between the two.
     */
    public void onGetProductPriceListener(String productID, String price, String priceCurrencyCode, boolean success);
    public void onPurchaseIDListener(String price, boolean success, String productID, String orderID, String receiptData);
    public void onStartAudioListener();
    public void onFinishAudioListener();
    public void onnativeTestFuncListener(String message);
    public void onShowAdListener();
    public void onHideAdListener();
    public void onPushAdCloseListener();
    public void onPushAdStartListener();
    public void onFinishRewardListener(String message);
    public void onNotFinishRewardListener(String message);
    public void onPushAdClickListener();
    public void onAppWallClick(String message);
    public void onAppWallClose();
    public void onAppWallExitApplication();
    public void onPushAdVideoCloseListener();
    public void onPushAdVideoStartListener();
    public void onPushAdVideoClickListener();
    /**
     * These overload the parameterless ad callbacks above, and Java picks one by argument count;
     * SubscribeType gives these four overloads their own codes, 19 to 22.
     */
    public void onPushAdStartListener(String adName);
    public void onPushAdClickListener(String adName);
    public void onPushAdVideoStartListener(String adName);
    public void onPushAdVideoClickListener(String adName);
    public void onFacebookLoginSuccessListener();
    public void onFacebookLoginFailedListener();
    public void onFacebookShareSuccessListener();
    public void onFacebookShareFailedListener();
    public void onFacebookInviteSuccessListener();
    public void onFacebookInviteFailedListener();
    public void onLocalVideoCloseListener();
    public void onFacebookReqPublishPermissionSuccessListener();
    public void onFacebookReqPublishPermissionFailedListener();
    public void onFacebookSubmitScoreSuccessListener();
    public void onFacebookSubmitScoreFailedListener(int errorCode);
    public void onFacebookGetFriendsScoreSuccessListener(String fbScore);
    public void onFacebookGetFriendsScoreFailedListener();
    public void onGSLoginSuccessListener(String userId,String userName);
    public void onGSLoginFailedListener();
    public void onGSSubmitScoreSuccessListener();
    public void onGSSubmitScoreFailedListener();
    public void onGSGetArroundMeScoreSuccessListener(String scoreJson);
    public void onGSGetArroundMeScoreFailedListener();
    public void onGSChangeNameSuccessListener();
    public void onGSChangeNameFailedListener();
    public void onGSSubmitGameDataSuccessListener();
    public void onGSSubmitGameDataFailedListener();
    public void onGSGetGameDataSuccessListener(String gameData);
    public void onGSGetGameDataFailedListener();
    public void onFacebookGetFriendsImageSuccessListener(String imagePath);
    public void onFacebookGetFriendsImageFailedListener();
    public void onClickAdListener();
    /**
     * onBackPressed and onNetworkStateChanged lack the Listener suffix here, although their
     * SubscribeType constants carry it.
     */
    public void onBackPressed();
    public void onNetworkStateChanged(int state);
    public void onFetchFailedAdListener();
    public void onFetchSuccessAdListener();
    public void onFirebaseGetScoresSuccessListener(String data);
    public void onFirebaseGetScoresFailedListener();
    public void onFirebaseDownloadFileSuccessListener();
    public void onFirebaseDownloadFileFailedListener(int errorCode);
    public void onFirebaseGetMetaDataSuccessListener(String data);
    public void onFirebaseGetMetaDataFailedListener();
    /**
     * This and the next callback take an int, whereas the price and purchase callbacks carry their
     * success flag as a boolean.
     */
    public void onFirebaseIsNeedDownloadFileListener(int bDownload);
    public void onFirebaseInfoboxIsNeedUpdateListener(int bDownload);
    public void onFirebaseInfoboxGetUpdateSuccessListener(String data);
    public void onFirebaseInfoboxGetUpdateFailedListener();
}
