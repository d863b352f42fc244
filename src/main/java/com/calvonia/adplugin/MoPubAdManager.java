/*
 * Singleton that creates MoPub banner, interstitial and rewarded video units for the host activity
 * and relays their SDK events to a Cocos2d-x native layer or to a Unity callback, depending on
 * AdPlugIn.call_type. The call order is initialize(activity) first, then loadBanners,
 * loadInterstitials or initRewardVideos to create the configured units, and after that the
 * request, load and show methods. For each ad type there is a list of every configured unit and a
 * list of loaded ones, filled by the SDK listeners. Ready checks drop stale entries from the front
 * of that list, and show calls consume its first entry. A last-load timestamp per type limits
 * reloads to one batch per minute, and several paths reset it to zero so that the next load call
 * goes out at once.
 */
package com.calvonia.adplugin;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.applovin.sdk.AppLovinSdk;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.mopub.mobileads.MoPubView;
import com.calvonia.adplugincore.AdPlugInCore;

import java.util.ArrayList;
import java.util.Set;

public class MoPubAdManager {
    /**
     * Created lazily by getInstance; the methods below all act on this one shared state.
     */
    private static MoPubAdManager instance=null;
    final  String logTag   =  "AdvertiseClassLog";
    private Activity activity=null;

    private Boolean isEnabled      =  false;

    /**
     * Banners that have reported a load, kept with at most one entry per ad unit id; index 0 is
     * the banner that showBanner, hideBanner and destroyBanner act on.
     */
    private ArrayList<MoPubView> loadedBannerViews;
    /**
     * Every banner view created by loadBanners, loaded or not; requestBannerAd calls loadAd on
     * each of them.
     */
    private ArrayList<MoPubView> bannerViews;
    /**
     * Zero means the next requestBannerAd is not throttled; otherwise it holds the millisecond
     * time of the last load batch.
     */
    private long lastBannerLoadTime=0;
    final long bannerRetryInterval =60*1000;

    private ArrayList<MoPubInterstitial> loadedInterstitialAds;
    private ArrayList<MoPubInterstitial> interstitialAds;
    private long lastInterstitialLoadTime=0;
    final long interstitialRetryInterval=60*1000;
    /**
     * Start of the gap that must pass before the next interstitial. It is set by
     * loadInterstitials, by each show and by each dismissal.
     */
    private long lastInterstitialShowTime=0;
    /**
     * Minimum gap between interstitials in milliseconds. It defaults to 60 seconds and is changed
     * by setInterstitialInterval.
     */
    private long interstitialIntervalMs=60*1000;

    private ArrayList<String> loadedRewardVideoIds;
    private ArrayList<String> rewardVideoUnitIds;
    private long lastRewardVideoLoadTime=0;
    final long rewardVideoRetryInterval = 60 * 1000;
    /**
     * Set by the completion callback and read, then reset, when the video closes, so it decides
     * whether the reward is reported as finished.
     */
    private boolean rewardCompleted=false;

    public MoPubAdManager()
    {

    }
    public void setInterstitialInterval(long _seconds)
    {
        // Converts seconds to milliseconds, for example 30 becomes 30000; showInterstitialDefault
        // and isInterstitialReady divide the value back to seconds.
        interstitialIntervalMs = _seconds*1000;
    }
    public static MoPubAdManager getInstance()
    {
        if (instance == null)
            instance = new MoPubAdManager();
        return instance;
    }
    /**
     * Every ad unit gets its own full-screen RelativeLayout overlay added through addContentView,
     * with the banner pinned to the bottom center and hidden until showBanner. Nothing is
     * requested here; requestBannerAd starts the loads. Because it changes the view hierarchy, it
     * has to run on the UI thread.
     */
    public void loadBanners(String[] adUnitIds)
    {
        if (bannerViews != null) {
            // The old banners and their overlays leave the activity. Clearing the load time lets
            // requestBannerAd() load the new set at once instead of waiting out the retry interval.
            for (MoPubView oldView : bannerViews) {
                ((ViewGroup) oldView.getParent().getParent()).removeView((View) oldView.getParent());
                oldView.destroy();
            }
            lastBannerLoadTime=0;
            loadedBannerViews.clear();
            bannerViews.clear();
        }
        bannerViews=new ArrayList<MoPubView>();
        loadedBannerViews=new ArrayList<MoPubView>();
        for(String adUnitId : adUnitIds )
        {
            RelativeLayout viewGroup=new RelativeLayout(activity.getApplicationContext());

            LayoutParams layoutParams =  new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            MoPubView adView = new MoPubView(activity);

            RelativeLayout.LayoutParams viewlayoutParams=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            viewlayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
            viewlayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);

            viewGroup.addView(adView,viewlayoutParams);
            activity.addContentView(viewGroup, layoutParams);
            adView.bringToFront();
            adView.setFocusable(true);
            adView.setClickable(true);
            // Banners stay hidden after loading; only showBanner makes the first loaded one
            // visible.
            adView.setVisibility(View.GONE);
            adView.setAdUnitId(adUnitId);
            bannerViews.add(adView);
            adView.setBannerAdListener(new MoPubView.BannerAdListener() {
                @Override
                public void onBannerLoaded(final MoPubView banner) {
                    Log.d(logTag, "onBannerLoaded:width:" + banner.getAdWidth() + ",height:" + banner.getAdHeight());
                    // A banner that refreshes reports loaded again. Matching by identity or unit
                    // id keeps one entry per unit, so the order of first loads decides which
                    // banner is at index 0.
                    boolean isExistAd = false;
                    for (MoPubView loadedView : loadedBannerViews) {
                        if (loadedView == banner || loadedView.getAdUnitId().equals(banner.getAdUnitId())) {
                            isExistAd = true;
                            break;
                        }
                    }
                    if (!isExistAd)
                        loadedBannerViews.add(banner);
                }

                @Override
                public void onBannerFailed(final MoPubView banner, MoPubErrorCode errorCode) {

                    Log.e(logTag, "load banner failed:" + errorCode);
                    // The load time is kept, so the retry runs once bannerRetryInterval has
                    // passed. A retry happens only while AdPlugIn reports a nonzero network state.
                    if (AdPlugIn.isNetworkConnected() != 0)
                        AdPlugInCore.handle.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                requestBannerAd();
                            }
                        }, bannerRetryInterval);
                }

                @Override
                public void onBannerClicked(MoPubView banner) {
                    Log.d(logTag, "onBannerClicked");
                }

                @Override
                public void onBannerExpanded(MoPubView banner) {
                    Log.d(logTag, "onBannerExpanded");
                }

                @Override
                public void onBannerCollapsed(MoPubView banner) {
                    Log.d(logTag, "onBannerCollapsed");
                }
            });
        }
    }
    public void loadInterstitials(String[] adUnitIds)
    {
        if(interstitialAds!=null) {
            interstitialAds.clear();
            loadedInterstitialAds.clear();
            lastInterstitialLoadTime = 0;
            lastInterstitialShowTime = 0;
        }
        // The gap starts now, so with the default 60-second interval the first interstitial cannot
        // show until 60 seconds after this call, even if an ad loads earlier.
        lastInterstitialShowTime = System.currentTimeMillis();
        interstitialAds=new ArrayList<MoPubInterstitial>();
        loadedInterstitialAds=new ArrayList<MoPubInterstitial>();
        for (String adUnitId : adUnitIds) {
            MoPubInterstitial newInterstitial=new MoPubInterstitial(activity,adUnitId);
            interstitialAds.add(newInterstitial);
            newInterstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
                @Override public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                    Log.d(logTag, "onInterstitialLoaded");
                    // The ad is appended without a readiness check; isInterstitialReadyWithin and
                    // loadInterstitial later drop it if it is no longer ready.
                    loadedInterstitialAds.add(interstitial);
                    // This is sent once for each unit that loads, so configuring several units can
                    // produce several fetch-success notifications.
                    notifyFetchSuccess();
                }

                @Override public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                    Log.e(logTag, "load interstitial failed:" + errorCode);
                    // Resetting the throttle lets the next loadInterstitial call reload all units
                    // at once rather than waiting out the retry interval.
                    lastInterstitialLoadTime=0;
                    notifyFetchFailed();
                }

                @Override public void onInterstitialShown(MoPubInterstitial interstitial) {
                    Log.d(logTag, "onInterstitialShown");
                    // The analytics session flag is raised while an ad covers the game and lowered
                    // again on dismissal.
                    if (AdPlugIn.getIsUseGameAnalytics())
                        AdPlugIn.setIsGameAnalyticsSeesionNoEnd(true);
                    notifyShowAd();
                }

                @Override public void onInterstitialClicked(MoPubInterstitial interstitial) {
                    AdPlugIn.tenjinEvent("Interstitial click");
                    AdPlugIn.mixPanelEvent("Interstitial click");
                    Log.d(logTag, "onInterstitialClicked");
                    notifyClickAd();
                }

                @Override public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                    Log.d(logTag, "onInterstitialDismissed");
                    // Dismissal restarts the gap, so the interval is measured from when the ad
                    // closed, not only from when it was shown.
                    lastInterstitialShowTime = System.currentTimeMillis();
                    if (AdPlugIn.getIsUseGameAnalytics())
                        AdPlugIn.setIsGameAnalyticsSeesionNoEnd(false);
                    notifyHideAd();
                }
            });
        }
    }
    /**
     * The rewarded video listener is set once for the whole SDK, so each call replaces the
     * previous listener. Unit ids are stored here; loading starts in loadRewardVideo.
     */
    public void initRewardVideos(final String[] adUnitIds)
    {
        if (rewardVideoUnitIds != null) {
            rewardVideoUnitIds.clear();
            loadedRewardVideoIds.clear();
            lastRewardVideoLoadTime = 0;
        }
        rewardCompleted = false;
        rewardVideoUnitIds =new ArrayList<String>();
        loadedRewardVideoIds =new ArrayList<String>();
        MoPubRewardedVideos.initializeRewardedVideo(activity);
        for(String adUnitId:adUnitIds)
            rewardVideoUnitIds.add(adUnitId);
        MoPubRewardedVideos.setRewardedVideoListener(new MoPubRewardedVideoListener() {
            @Override
            public void onRewardedVideoLoadSuccess(@NonNull String adUnitId) {
                Log.d(logTag,"onRewardedVideoLoadSuccess:"+adUnitId);
                // Ids are appended as the SDK reports them; isRewardVideoReady later checks with
                // hasRewardedVideo whether each one is still available.
                loadedRewardVideoIds.add(adUnitId);
            }
            @Override
            public void onRewardedVideoLoadFailure(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
                Log.e(logTag, "load rewardvideo failed:" + adUnitId + ":"+errorCode);
                // A failed load clears the throttle so that loadRewardVideo can retry at once.
                lastRewardVideoLoadTime = 0;
            }
            @Override
            public void onRewardedVideoStarted(@NonNull String adUnitId) {
                Log.d(logTag, "onRewardedVideoStarted:" + adUnitId);
                if (AdPlugIn.getIsUseGameAnalytics())
                    AdPlugIn.setIsGameAnalyticsSeesionNoEnd(true);
                notifyShowAd();
                notifyStartAudio();
            }
            @Override
            public void onRewardedVideoPlaybackError(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
                Log.e(logTag, "show rewardvideo failed:" + adUnitId + ":"+errorCode);
                // A playback error ends the video the same way a close without completion does:
                // the reward is not granted, and the audio and ad-hidden notifications are still
                // sent.
                lastRewardVideoLoadTime = 0;
                if (AdPlugIn.getIsUseGameAnalytics())
                    AdPlugIn.setIsGameAnalyticsSeesionNoEnd(false);
                notifyNotFinishReward(adUnitId);
                notifyFinishAudio();
                notifyHideAd();
            }

            @Override
            public void onRewardedVideoClicked(@NonNull String adUnitId) {
                Log.d(logTag,"onRewardedVideoClicked:"+adUnitId);
            }

            @Override
            public void onRewardedVideoClosed(@NonNull String adUnitId) {
                Log.d(logTag, "onRewardedVideoClosed:" + adUnitId);
                if (AdPlugIn.getIsUseGameAnalytics())
                    AdPlugIn.setIsGameAnalyticsSeesionNoEnd(false);
                // The reward counts only if the completion callback ran before this close. The
                // flag is then reset so it cannot carry over to the next video.
                if(!rewardCompleted)
                    notifyNotFinishReward(adUnitId);
                else
                    notifyFinishReward(adUnitId);
                rewardCompleted = false;
                notifyFinishAudio();
                notifyHideAd();
            }
            @Override
            public void onRewardedVideoCompleted(@NonNull Set<String> adUnitIds, @NonNull MoPubReward reward) {
                Log.d(logTag,"onRewardedVideoCompleted:"+reward.isSuccessful()+":"+reward.getLabel()+":"+reward.getAmount());
                // The flag is set no matter what reward.isSuccessful() returns; that value is only
                // logged.
                rewardCompleted = true;
            }
        });
    }

    /**
     * Must run before the load methods, because they all build ads from this activity.
     */
    public void initialize(Activity _activity)
    {
        activity=_activity;
        AppLovinSdk.initializeSdk(activity);
    }
    /**
     * loadBanners must have run first, because the loaded list is created there.
     */
    public boolean isBannerReady()
    {
        return loadedBannerViews.size()>0;
    }
    /**
     * Throttled to one batch per bannerRetryInterval. For example, after a batch at t=0, a call at
     * t=30s returns without loading and a call at t=61s loads every configured banner. It also
     * returns when any banner is already loaded.
     */
    public void requestBannerAd()
    {
        if(lastBannerLoadTime!=0 && (System.currentTimeMillis() - lastBannerLoadTime) < bannerRetryInterval )
            return;
        if(isBannerReady())
            return;
        lastBannerLoadTime=System.currentTimeMillis();

        for(MoPubView adView:bannerViews) {
            adView.loadAd();
        }
    }
    /**
     * The ready check runs on the calling thread, while the visibility change is posted to the UI
     * thread and applies only to the first loaded banner.
     */
    public void showBanner()
    {
        if(!isBannerReady())
            Log.e(logTag,"banner not fetched, cannot show");
        else {
            Log.d(logTag,"showBanner");
            if(activity!=null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadedBannerViews.get(0).setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }

    /**
     * Hides only the banner at index 0, matching the one showBanner made visible.
     */
    public void hideBanner()
    {
        if(loadedBannerViews.size() > 0)
        {
            if(activity!=null)
            {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadedBannerViews.get(0).setVisibility(View.GONE);
                    }
                });
            }
        }
    }
    /**
     * Returns a pixel height. It prefers the first loaded banner's reported height, then the first
     * configured banner's, and treats that value as dp; when neither is available it falls back to
     * 90dp on a pad and 50dp otherwise.
     */
    public int getBannerHeight()
    {
        if(loadedBannerViews.size() > 0)
        {
            return loadedBannerViews.get(0).getAdHeight()>0?DensityUtil.dpToPx(activity,loadedBannerViews.get(0).getAdHeight()):(AdPlugIn.isPad(activity) ? DensityUtil.dpToPx(activity, 90f) : DensityUtil.dpToPx(activity, 50f));
        }
        else
        {
            if(bannerViews.size() > 0)
            {
                return bannerViews.get(0).getAdHeight()>0?DensityUtil.dpToPx(activity,bannerViews.get(0).getAdHeight()):(AdPlugIn.isPad(activity) ? DensityUtil.dpToPx(activity, 90f) : DensityUtil.dpToPx(activity, 50f));
            }
            else
            {
                return (AdPlugIn.isPad(activity) ? DensityUtil.dpToPx(activity, 90f) : DensityUtil.dpToPx(activity, 50f));
            }
        }
    }
    /**
     * Removes and destroys only the first loaded banner, drops it from bannerViews, then empties
     * the loaded list. The other banners stay in bannerViews, so isBannerReady() turns false while
     * requestBannerAd() can still load them.
     */
    public void destroyBanner()
    {
        if(loadedBannerViews.size() > 0)
        {
            if(activity!=null)
            {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((ViewGroup)loadedBannerViews.get(0).getParent()).removeView(loadedBannerViews.get(0));
                        loadedBannerViews.get(0).destroy();
                        bannerViews.remove(loadedBannerViews.get(0));
                        // Resetting the throttle lets the next requestBannerAd load the remaining
                        // banners at once.
                        lastBannerLoadTime = 0;
                        loadedBannerViews.clear();
                    }
                });
            }

        }
    }
    public void showInterstitialDefault()
    {
        // The cast applies before the division, so the milliseconds become an int that is then
        // divided; for example, 60000 becomes 60 seconds.
        showInterstitialAd((int)interstitialIntervalMs/1000);
    }
    /**
     * The interval is in seconds. The show time is recorded before the show runs, so the gap
     * starts even if the posted show later throws. After a show, the ad is removed from the front
     * of the list and the throttle is cleared so that loadInterstitial can fetch a replacement at
     * once.
     */
    public void showInterstitialAd(int interval)
    {
        if(!isInterstitialReadyWithin(interval))
            Log.e(logTag,"interstitial not fetched, cannot show");
        else {
            Log.d(logTag,"showBigAd");
            lastInterstitialShowTime = System.currentTimeMillis();
            AdPlugInCore.handle.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        loadedInterstitialAds.get(0).show();
                        lastInterstitialLoadTime = 0;
                        loadedInterstitialAds.remove(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
    public void onPause() {
    }
    public Boolean isInterstitialReady() {
        // Uses the configured gap in seconds, computed the same way as in showInterstitialDefault.
        return isInterstitialReadyWithin((int)interstitialIntervalMs/1000);
    }
    /**
     * This check changes state: it returns false while fewer than interval seconds have passed
     * since the last show or dismissal, and otherwise discards unready ads from the front. For a
     * list [stale, ready], the stale ad is removed and true is returned with the ready ad at index
     * 0, which is the one showInterstitialAd shows.
     */
    public Boolean isInterstitialReadyWithin(int interval) {
        Boolean isReady=false;
        if(loadedInterstitialAds.size()>0) {

            if((lastInterstitialShowTime!=0 && (System.currentTimeMillis() - lastInterstitialShowTime) < interval * 1000))
                return false;
            // drop stale ads from the front until a ready one is found
            while (0 < loadedInterstitialAds.size()) {
                if (loadedInterstitialAds.get(0).isReady()) {
                    isReady = true;
                    break;
                }
                else
                {
                    lastInterstitialLoadTime=0;
                    loadedInterstitialAds.remove(0);
                }
            }
        }

        return isReady;
    }
    /**
     * Prunes stale ads first, resetting the throttle whenever one is dropped, and then applies the
     * retry throttle. It loads every configured unit only when no ready ad remains.
     */
    public void loadInterstitial() {

        Boolean isReady=false;
        if(loadedInterstitialAds.size()>0) {
            // drop stale ads from the front until a ready one is found
            while (0 < loadedInterstitialAds.size()) {
                if (loadedInterstitialAds.get(0).isReady()) {
                    isReady = true;
                    break;
                }
                else
                {
                    loadedInterstitialAds.remove(0);
                    lastInterstitialLoadTime=0;
                }
            }
        }

        if(lastInterstitialLoadTime!=0 && (System.currentTimeMillis() - lastInterstitialLoadTime) < interstitialRetryInterval )
            return;
        if(isReady)return;
        lastInterstitialLoadTime = System.currentTimeMillis();
        for(MoPubInterstitial interstitialAd:interstitialAds) {
            interstitialAd.load();
        }
    }
    /**
     * Uses the same throttle pattern as requestBannerAd: at most one batch per
     * rewardVideoRetryInterval, skipped when a video is already available, otherwise every unit id
     * is requested.
     */
    public void loadRewardVideo() {
        if(lastRewardVideoLoadTime!=0 && (System.currentTimeMillis() - lastRewardVideoLoadTime) < rewardVideoRetryInterval )
            return;
        if(isRewardVideoReady())return;
        lastRewardVideoLoadTime = System.currentTimeMillis();
        for (String unitId:rewardVideoUnitIds) {

            MoPubRewardedVideos.loadRewardedVideo(unitId);
        }
    }
    /**
     * Ids the SDK no longer has are removed from the front, and each removal clears the throttle
     * so that loadRewardVideo can refetch at once.
     */
    public Boolean isRewardVideoReady() {
        Boolean isReady=false;
        if(loadedRewardVideoIds.size()>0) {
            // drop unavailable ids from the front until an available one is found
            while (0 < loadedRewardVideoIds.size()) {
                if (MoPubRewardedVideos.hasRewardedVideo(loadedRewardVideoIds.get(0))) {
                    isReady = true;
                    break;
                }
                else
                {
                    lastRewardVideoLoadTime=0;
                    loadedRewardVideoIds.remove(0);
                }
            }
        }
        return isReady;
    }
    public Boolean isRewardVideoSupported()
    {
        return false;
    }
    /**
     * The front id is the one found available by the ready check. After showing, it is removed and
     * the throttle is cleared so that a replacement can load.
     */
    public void showRewardVideo() {
        if(!isRewardVideoReady())
            Log.e(logTag,"reward video not fetched, cannot show");
        else
        {
            Log.d(logTag,"showIncentivizedVideo");
            AdPlugInCore.handle.post(new Runnable() {
                @Override
                public void run() {

                    try {

                        MoPubRewardedVideos.showRewardedVideo(loadedRewardVideoIds.get(0));
                        lastRewardVideoLoadTime=0;
                        loadedRewardVideoIds.remove(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    public void onResume() {
    }

    public void onStop() {
    }

    public void onStart() {
    }

    /**
     * Each notify helper below dispatches on AdPlugIn.call_type: Cocos2d-x calls go to a native
     * AdPlugIn method, Unity calls go to the matching listener when one is registered, and any
     * other value is only logged.
     */
    private void notifyStartAudio()
    {
        if(AdPlugIn.call_type==CallType.CALLTYPE_CALLBYCOCOS2DX){
            AdPlugIn.nativeStartAudio();
        }
        else if(AdPlugIn.call_type==CallType.CALLTYPE_CALLBYUNITY)
        {
            if(AdPlugIn.callbackinterfaceforunity != null)
                AdPlugIn.callbackinterfaceforunity.onStartAudioListener();
            else
                Log.e("AdvertiseClass unity","AdPlugIn.callbackinterfaceforunity == null");
        }
        else
            Log.e("AdvertiseClass","NO CALL TYPE");
    }

    private void notifyFinishAudio()
    {
        if(AdPlugIn.call_type==CallType.CALLTYPE_CALLBYCOCOS2DX){
            AdPlugIn.nativeFinishAudio();
        }
        else if(AdPlugIn.call_type==CallType.CALLTYPE_CALLBYUNITY)
        {
            if(AdPlugIn.callbackinterfaceforunity != null)
                AdPlugIn.callbackinterfaceforunity.onFinishAudioListener();
            else
                Log.e("AdvertiseClass unity","AdPlugIn.callbackinterfaceforunity == null");
        }
        else
            Log.e("AdvertiseClass","NO CALL TYPE");
    }

    private void notifyShowAd()
    {
        if(AdPlugIn.call_type==CallType.CALLTYPE_CALLBYCOCOS2DX){
            AdPlugIn.nativeShowAd();
        }
        else if(AdPlugIn.call_type==CallType.CALLTYPE_CALLBYUNITY)
        {
            if(AdPlugIn.callbackinterfaceforunity != null)
                AdPlugIn.callbackinterfaceforunity.onShowAdListener();
            else
                Log.e("AdvertiseClass unity","AdPlugIn.callbackinterfaceforunity == null");
        }
        else
            Log.e("AdvertiseClass","NO CALL TYPE");
    }

    private void notifyHideAd()
    {
        if(AdPlugIn.call_type==CallType.CALLTYPE_CALLBYCOCOS2DX){
            AdPlugIn.nativeHideAd();
        }
        else if(AdPlugIn.call_type==CallType.CALLTYPE_CALLBYUNITY)
        {
            if(AdPlugIn.callbackinterfaceforunity != null)
                AdPlugIn.callbackinterfaceforunity.onHideAdListener();
            else
                Log.e("AdvertiseClass unity","AdPlugIn.callbackinterfaceforunity == null");
        }
        else
            Log.e("AdvertiseClass","NO CALL TYPE");
    }

    private void notifyClickAd()
    {
        if(AdPlugIn.call_type==CallType.CALLTYPE_CALLBYCOCOS2DX){
            AdPlugIn.nativeClickAd();
        }
        else if(AdPlugIn.call_type==CallType.CALLTYPE_CALLBYUNITY)
        {
            if(AdPlugIn.callbackinterfaceforunity != null)
                AdPlugIn.callbackinterfaceforunity.onClickAdListener();
            else
                Log.e("AdvertiseClass unity","AdPlugIn.callbackinterfaceforunity == null");
        }
        else
            Log.e("AdvertiseClass","NO CALL TYPE");
    }

    /**
     * Sent for each interstitial unit that fails, so one load batch can produce several failure
     * notifications.
     */
    private void notifyFetchFailed()
    {
        if(AdPlugIn.call_type==CallType.CALLTYPE_CALLBYCOCOS2DX){
            AdPlugIn.nativeFetchFailedAd();
        }
        else if(AdPlugIn.call_type==CallType.CALLTYPE_CALLBYUNITY)
        {
            if(AdPlugIn.callbackinterfaceforunity != null)
                AdPlugIn.callbackinterfaceforunity.onFetchFailedAdListener();
            else
                Log.e("AdvertiseClass unity","AdPlugIn.callbackinterfaceforunity == null");
        }
        else
            Log.e("AdvertiseClass","NO CALL TYPE");
    }

    private void notifyFetchSuccess()
    {
        if(AdPlugIn.call_type==CallType.CALLTYPE_CALLBYCOCOS2DX){
            AdPlugIn.nativeFetchSuccessdAd();
        }
        else if(AdPlugIn.call_type==CallType.CALLTYPE_CALLBYUNITY)
        {
            if(AdPlugIn.callbackinterfaceforunity != null)
                AdPlugIn.callbackinterfaceforunity.onFetchSuccessAdListener();
            else
                Log.e("AdvertiseClass unity","AdPlugIn.callbackinterfaceforunity == null");
        }
        else
            Log.e("AdvertiseClass","NO CALL TYPE");
    }

    /**
     * Carries the ad unit id that was closed, so the engine can tell which placement earned the
     * reward.
     */
    private void notifyFinishReward(String adUnitId)
    {
        if(AdPlugIn.call_type==CallType.CALLTYPE_CALLBYCOCOS2DX){
            AdPlugIn.nativeFinishReward(adUnitId);
        }
        else if(AdPlugIn.call_type==CallType.CALLTYPE_CALLBYUNITY)
        {
            if(AdPlugIn.callbackinterfaceforunity != null)
                AdPlugIn.callbackinterfaceforunity.onFinishRewardListener(adUnitId);
            else
                Log.e("AdvertiseClass unity","AdPlugIn.callbackinterfaceforunity == null");
        }
        else
            Log.e("AdvertiseClass","NO CALL TYPE");
    }

    /**
     * Used both when a video closes before completion and when playback fails, with the unit id
     * passed through.
     */
    private void notifyNotFinishReward(String adUnitId)
    {
        if(AdPlugIn.call_type==CallType.CALLTYPE_CALLBYCOCOS2DX){
            AdPlugIn.nativeNotFinishReward(adUnitId);
        }
        else if(AdPlugIn.call_type==CallType.CALLTYPE_CALLBYUNITY)
        {
            if(AdPlugIn.callbackinterfaceforunity != null)
                AdPlugIn.callbackinterfaceforunity.onNotFinishRewardListener(adUnitId);
            else
                Log.e("AdvertiseClass unity","AdPlugIn.callbackinterfaceforunity == null");
        }
        else
            Log.e("AdvertiseClass","NO CALL TYPE");
    }
}
