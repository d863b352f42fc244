/*
 * Static bridge between a game engine and the Android services a game uses: ads, Play Games,
 * in-app billing, several analytics SDKs, Facebook, GameSparks and Firebase. setMainActivity has
 * to run first. It stores the activity and the CallType that nearly every other method reads, and
 * it sets up each SDK whose setIsUse* flag is on. Engine calls are static methods that mostly
 * delegate to manager singletons or return 1/0 ints. Results come back asynchronously through
 * notify* helpers, which call a native method for Cocos2d-x or the registered Unity interface.
 * Firebase calls share one signed-in flag; when it is false they sign in through Facebook or
 * anonymously before going on.
 */
package com.calvonia.adplugin;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.applovin.sdk.AppLovinSdk;
import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;
import com.gameanalytics.sdk.GameAnalytics;
import com.gameanalytics.sdk.state.GAState;
import com.gamesparks.sdk.GSEventConsumer;
import com.gamesparks.sdk.android.GSAndroidPlatform;
import com.gamesparks.sdk.api.GSData;
import com.gamesparks.sdk.api.autogen.GSResponseBuilder;
import com.gamesparks.sdk.api.autogen.GSTypes;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageException;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.mixpanel.android.mpmetrics.OnMixpanelTweaksUpdatedListener;
import com.mixpanel.android.mpmetrics.OnMixpanelUpdatesReceivedListener;
import com.mixpanel.android.mpmetrics.Tweak;
import com.tenjin.android.TenjinSDK;
import com.utils.InventoryItem;
import com.utils.SkuDetails;
import com.calvonia.adplugincore.AdPlugInCore;
import com.calvonia.adplugincore.CallBackInterface;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members and static state, so every caller in the process shares one activity,
 * one set of flags and one sign-in state.
 */
public class AdPlugIn {
	/**
	 * The activity handed to setMainActivity. Many methods dereference it without a null check, so
	 * calling them before setMainActivity throws NullPointerException. shareApp, getVersion, the
	 * network checks and a few others test it first.
	 */
	private static Activity currentActivity = null;
	public static final String TENJIN_API_KEY = "YOUR_TENJIN_API_KEY";
	/**
	 * Created in initFacebook. Login, publish-permission, share and invite callbacks register on
	 * it, and they fire once the host forwards activity results through onAdpluginActivityResult.
	 */
	private static CallbackManager callbackManager;
	/**
	 * Medium-rectangle ad view built by initNativeBanner and kept hidden until showNativeBanner.
	 * It is null until then, which the show and hide methods check.
	 */
	private static AdView nativeBannerView;
	/**
	 * Set true by the ad listener's onAdLoaded. Nothing in this class sets it back to false, so
	 * after the first successful load ifSucFetchNativeBanner keeps reporting 1.
	 */
	private static boolean nativeBannerReady = false;
	/**
	 * Mixpanel client, created in setMainActivity only when useMixpanel is true. The Mixpanel
	 * wrappers check it for null, so they do nothing before that.
	 */
	private static MixpanelAPI mixpanelApi;
	/**
	 * Default values registered per experiment name. Each is an Integer or a String, matching the
	 * cast that getMixpanelCfgLong or getMixpanelCfgString applies when reading it back.
	 */
	private static Map<String, Object> abTestDefaults;
	/**
	 * Live Mixpanel tweaks by name: long tweaks here, string tweaks in the next map.
	 * setMainActivity creates both maps together. addMixpanelABTestDefaultValues fills them
	 * eagerly and the config getters fill them on first read.
	 */
	private static Map<String, Tweak<Long>> longTweaks;
	private static Map<String, Tweak<String>> stringTweaks;
	/**
	 * Time the infobox body was last downloaded by getFireBaseDBData. It is compared as a
	 * yyyy-MM-dd string, so any call on a later calendar day triggers a new download.
	 */
	private static Date infoboxFetchTime;

	private static boolean useWfIncentivize = false;
	private static boolean useAppsFlyer = false;
	/**
	 * Checked on each Tenjin call, so changing it takes effect on the next event.
	 */
	private static boolean useTenjin = true;
	/**
	 * setMainActivity reads it to decide whether to create the Mixpanel client, and every Mixpanel
	 * wrapper checks it again. Turning it on after setMainActivity changes nothing while no client
	 * exists.
	 */
	private static boolean useMixpanel = true;
	/**
	 * Becomes true once Mixpanel reports tweak updates. Before that, the config getters serve
	 * values from the mixpanel_ABTest preferences cache. After it, they read live tweaks and
	 * refresh that cache.
	 */
	private static boolean mixpanelTweaksUpdated = false;
	/**
	 * Gates GameSparks initialisation and some GameSparks calls. loginGSWithFacebook,
	 * changeGSDisplayName, submitGSGameData and getGSGameData do not check it.
	 */
	private static boolean useGameSparks = false;
	/**
	 * Gates the GameAnalytics setup in setMainActivity, the session start in onAdpluginResume and
	 * every gameAnalytics* wrapper.
	 */
	private static boolean useGameAnalytics = true;
	private static boolean gameAnalyticsSessionNoEnd = false;
	
	/**
	 * Gates the Remote Config fetch in setMainActivity and the two getFrieBaseCfg getters, which
	 * return an empty string or 0 while it is false.
	 */
	private static boolean useFireBaseCfg = true;
	/**
	 * Database, Storage and infobox flags. If any of them is true, setMainActivity creates
	 * firebaseAuth and signs in. The feature entry points dereference firebaseAuth when they are
	 * not signed in, so they depend on that setup.
	 */
	private static boolean useFireBaseDataBase = true;
	private static boolean useFireBaseStorage = true;
	private static boolean useFireBaseAnalytics = true;
	private static boolean useFireBaseInfobox = true;
	/**
	 * Switches the infobox database paths from android to android_debug. It is read on every
	 * infobox request, so a change applies to the next one.
	 */
	private static boolean fireBaseInfoboxDebugMode = false;
	/**
	 * Last advertising-ID result, written by both background threads started from setMainActivity.
	 */
	private static AdvertisingIdClient.Info advertisingIdInfo = null;
	/**
	 * Body of the last successful download in getFireBaseDBData. It stays empty until the first
	 * download completes.
	 */
	private static String infoboxCache = "";
	/**
	 * Guards against parallel infobox downloads. It is cleared just before a download thread
	 * starts, and set again when that download fails or when the cached body is from an earlier
	 * day.
	 */
	private static Boolean infoboxFetchNeeded = true;
	/**
	 * Written from Firebase Auth completion callbacks and read by every Firebase entry point to
	 * choose between acting at once and signing in first. It starts false, so calls made before
	 * the initial sign-in completes run their own sign-in.
	 */
	private static Boolean firebaseSignedIn = false;
	/**
	 * Latest Storage download started by downloadGameFileIfNewer, and the task
	 * cancelDownloadFirebaseFile acts on. Each new download replaces it, and nothing clears it
	 * after completion.
	 */
	private static FileDownloadTask downloadTask = null;

	/**
	 * Facebook user id, filled from the stored access token in setMainActivity, on login, or by
	 * requestFacebookUserInfo. Storage paths include it, so every Storage feature requires it to
	 * be non-empty.
	 */
	private static String facebookUserId = "";
	/**
	 * Display name from the /me Graph request. It is empty until that request returns, and
	 * getFirebaseDisplayName uses it for fb-prefixed ids.
	 */
	private static String facebookUserName = "";

	/**
	 * Created in setMainActivity only when Database, Storage or infobox is enabled.
	 */
	private static FirebaseAuth firebaseAuth;

	/**
	 * Filled by the thread that fetchAdvertisingId starts. It stays empty if the lookup fails,
	 * which makes getFirebaseRankID fall back to the device id.
	 */
	private static String googleAdvertisingId = "";

	/**
	 * Prints the method name taken from index 2 of the current thread's stack trace. Which frame
	 * sits at that index depends on how the runtime builds the trace.
	 */
	private static void logMethodEnter(){
		System.out.println("====== enter:"+Thread.currentThread().getStackTrace()[2].getMethodName());
	}
	
	public static void setIsUseWfIncentivize(boolean enable){
		useWfIncentivize = enable;
	}
	
	public static void setIsUseAppsFlyer(boolean enable){
		useAppsFlyer = enable;
	}
	
	public static boolean getIsUseAppsFlyer(){
		return useAppsFlyer;
	}
	
	/**
	 * Read on each Tenjin call, so the change applies immediately.
	 */
	public static void setIsUseTenjin(boolean enable){
		useTenjin = enable;
	}
	
	public static boolean getIsUseTenjin(){
		return useTenjin;
	}

	/**
	 * Has to be set before setMainActivity to decide whether the Mixpanel client is created;
	 * afterwards it only gates the wrappers.
	 */
	public static void setIsUseMixpanel(boolean enable){
		useMixpanel = enable;
	}
	
	public static boolean getIsUsMixpanel(){
		return useMixpanel;
	}

	/**
	 * Set it before setMainActivity for GameSparks initialisation to follow it.
	 */
	public static void setIsUseGameSparks(boolean enable){
		useGameSparks = enable;
	}
	
	public static boolean getIsUseGameSparks(){
		return useGameSparks;
	}
	
	/**
	 * Affects the GameAnalytics setup only if it is set before setMainActivity; the wrappers read
	 * it on every call.
	 */
	public static void setIsUseGameAnalytics(boolean enable){
		useGameAnalytics  = enable;
	}
	
	public static boolean getIsUseGameAnalytics(){
		return useGameAnalytics;
	}
	
	/**
	 * Stored for onAdpluginStop, its only reader.
	 */
	public static void setIsGameAnalyticsSeesionNoEnd(boolean enable){
		gameAnalyticsSessionNoEnd = enable;
	}
	
	public static boolean getIsGameAnalyticsSeesionNoEnd(){
		return gameAnalyticsSessionNoEnd;
	}

	/**
	 * Set it before setMainActivity to control the initial Remote Config fetch; the getters read
	 * it on every call.
	 */
	public static void setIsUseFireBaseCfg(boolean enable){
		useFireBaseCfg = enable;
	}
	
	public static boolean getIsUseFireBaseCfg(){
		return useFireBaseCfg;
	}
	
	/**
	 * If the Database, infobox or Storage flag is true when setMainActivity runs, Firebase sign-in
	 * starts there.
	 */
	public static void setIsUseFireBaseDataBase(boolean enable){
		useFireBaseDataBase = enable;
	}
	
	public static boolean getIsUseFireBaseDataBase(){
		return useFireBaseDataBase;
	}
	
	public static void setIsUseFireBaseDataBaseInfobox(boolean enable){
		useFireBaseInfobox = enable;
	}
	
	public static boolean getIsUseFireBaseDataBaseInfobox(){
		return useFireBaseInfobox;
	}
	
	/**
	 * Applies to the next infobox request, since the path is built per request.
	 */
	public static void setIsFireBaseDataBaseInfoboxDebugMode(boolean enable){
		fireBaseInfoboxDebugMode = enable;
	}
	
	public static boolean getIsFireBaseDataBaseInfoboxDebugMode(){
		return fireBaseInfoboxDebugMode;
	}
	
	public static void setIsUseFireBaseStorage(boolean enable){
		useFireBaseStorage = enable;
	}
	
	public static boolean getIsUseFireBaseStorage(){
		return useFireBaseStorage;
	}
	
	/**
	 * Read on every firebaseEvent and firebaseSetUserProperty call.
	 */
	public static void setIsUseFireBaseAnalytics(boolean enable){
		useFireBaseAnalytics = enable;
	}
	
	public static boolean getIsUseFireBaseAnalytics(){
		return useFireBaseAnalytics;
	}
	
	public static String getAdPlugInVersion() {
		return "3.00";
	}

	public static String getAdNameAndVersion(){
		return "Heyzap_10.0.10";
	}
	
	@Deprecated
	public static void loadAD(String adName, int waitMillis){
		
	}
	@Deprecated
	public static void initBannerAndInterstitial(int gravityForBanner){
		
	}
	
	/**
	 * Hands the ad unit ids to the same ad-manager singleton that setMainActivity initialises with
	 * the activity.
	 */
	public static void initBanner(String[] ids){
		MoPubAdManager.getInstance().loadBanners(ids);
	}
	
	public static void initIntersitial(String[] ids){
		MoPubAdManager.getInstance().loadInterstitials(ids);
	}
	
	/**
	 * Reward-video counterpart of initBanner. Readiness is later queried through
	 * ifSucFetchIncentivizedVideo.
	 */
	public static void initRewardVideo(String[] ids){
		MoPubAdManager.getInstance().initRewardVideos(ids);
	}

	/**
	 * Selects where notify* helpers send results. CALLTYPE_CALLBYCOCOS2DX calls the native methods
	 * and CALLTYPE_CALLBYUNITY calls callbackinterfaceforunity. Any other value, including this
	 * default, only logs NO CALL TYPE, so events are lost until setMainActivity sets it.
	 */
	public static CallType call_type = CallType.CALLTYPE_NOT_DEFINED;
	/**
	 * Exposes the numeric code that CallType.getValue assigns to the current call type.
	 */
	public static int getCallType() {
		return call_type.getValue();
	}
	
	/**
	 * Unity receiver for every notify* helper. It is set only through setUnityListener, and only
	 * when call_type is already Unity.
	 */
	public static CallBackInterfaceForUnity callbackinterfaceforunity = null;
	/**
	 * Unity subscriptions keyed by the int subscribe type. It is null until setUnityListener runs
	 * under the Unity call type, and subscribeUnityCallBackFunctions rejects calls while it is
	 * null.
	 */
	public static Map<Integer, UnitySubscribeInfo> unitysubscribemap = null;
	
	/**
	 * Forwards to the ad manager's onStart.
	 */
	public static void startTestActivity() {
		MoPubAdManager.getInstance().onStart();
	}
	
	/**
	 * setMainActivity registers this with AdPlugInCore. Each override forwards a core ad event to
	 * the notify helper of the same meaning, which routes it to native code or Unity.
	 */
	private static CallBackInterface coreCallback = new CallBackInterface() {
		@Override
		public void onPushAdCloseListener() {
			notifyPushAdClose();
		}
		@Override
		public void onPushAdStartListener() {
			notifyPushAdStart();
		}
		@Override
		public void onPushAdClickListener() {
			notifyPushAdClick();
		}
		@Override
		public void onPushAdStartListener(String name) {
			notifyPushAdStartNamed(name);
		}
		@Override
		public void onPushAdClickListener(String name) {
			notifyPushAdClickNamed(name);
		}
		@Override
		public void onAppWallClickListener(String name) {
			notifyAppWallClick(name);
		}
		@Override
		public void onAppWallClose() {
			notifyAppWallClose();
		}
		@Override
		public void onAppWallExitApplication() {
			notifyAppWallExit();
		}

		@Override
		public void onPushAdVideoCloseListener() {
			notifyPushAdVideoClose();
		}
		@Override
		public void onPushAdVideoStartListener() {
			notifyPushAdVideoStart();
		}
		@Override
		public void onPushAdVideoClickListener() {
			notifyPushAdVideoClick();
		}
		@Override
		public void onPushAdVideoStartListener(String name) {
			notifyPushAdVideoStartNamed(name);
		}
		@Override
		public void onPushAdVideoClickListener(String name) {
			notifyPushAdVideoClickNamed(name);
		}
		@Override
		public void onLocalVideoCloseListener() {
			notifyLocalVideoClose();
		}
		
	};

	/**
	 * Entry point that has to run before everything else. It records the call type and the
	 * activity first, because every later step and every notify helper reads them. It then sets
	 * up, in order: the core, ads, billing, Play Games, optional GameAnalytics, Facebook,
	 * AppLovin, the advertising ids, optional Mixpanel, Crashlytics, optional GameSparks, optional
	 * Remote Config and optional Firebase sign-in. pushSenderId must be non-null when Mixpanel is
	 * on, because isEmpty is called on it.
	 */
	public static void setMainActivity(Activity act, CallType callType,String iapLicenseKey
			,String gaGameKey, String gaGameSecret, String gaBuild, String mixpanelToken
			,String pushSenderId, String gsApiKey, String gsApiSecret) {
		call_type = callType;
		currentActivity = act;
		AdPlugInCore.getInstance().setCallBack(coreCallback);
		AdPlugInCore.getInstance().setMainActivity(currentActivity);
		MoPubAdManager.getInstance().initialize(currentActivity);
		InAppPurchaseManager.getInstance().setLicenseKey(iapLicenseKey);
		InAppPurchaseManager.getInstance().initialize(currentActivity);
		PlayGamesManager.getInstance().initialize(currentActivity);
		if (useGameAnalytics){
			AnalyticsManager.getInstance().setGameKeys(gaGameKey, gaGameSecret);
			AnalyticsManager.getInstance().setBuild(gaBuild);
			AnalyticsManager.getInstance().initialize(currentActivity);
		}
		
		// The Facebook SDK is initialised before AccessToken is read. A token left from an earlier
		// session gives the user id at once, while the display name arrives later from the Graph
		// request.
		initFacebook(currentActivity);
		if(isFacebookAlreadyLogin() != 0){
			facebookUserId =  AccessToken.getCurrentAccessToken().getUserId();
			requestFacebookUserInfo();
		}
		
		AppLovinSdk.initializeSdk(currentActivity);
		
		// Runs on its own thread; googleAdvertisingId stays empty until it finishes.
		fetchAdvertisingId();
		
		if (useMixpanel){
			// The same distinct id is used for event tracking and for the people profile, so
			// profile properties set later attach to the user who sends events.
			mixpanelApi = MixpanelAPI.getInstance(currentActivity, mixpanelToken);
			mixpanelApi.identify(mixpanelApi.getDistinctId());
			mixpanelApi.getPeople().identify(mixpanelApi.getDistinctId());
			fetchAdvertisingIdForMixpanel();
			// The maps are created here, so addMixpanelABTestDefaultValues does nothing until
			// setMainActivity has run with Mixpanel on.
			abTestDefaults = new HashMap<String, Object>();
			longTweaks = new HashMap<String, Tweak<Long>>();
			stringTweaks = new HashMap<String, Tweak<String>>();
			
			// An empty sender id skips push registration.
			if(!pushSenderId.isEmpty()){
				mixpanelApi.getPeople().initPushHandling(pushSenderId);
			}
			
			// Each batch of Mixpanel updates tries to join any pending experiment.
			mixpanelApi.getPeople().addOnMixpanelUpdatesReceivedListener(new OnMixpanelUpdatesReceivedListener(){
	        	@Override
				public void onMixpanelUpdatesReceived(){
					Log.d("AdPlugInLog", "onMixpanelUpdatesReceived");
			      	mixpanelApi.getPeople().joinExperimentIfAvailable();
				}
	        });
			
			// This listener only records that tweaks changed; the config getters read the new
			// values on demand.
			mixpanelApi.getPeople().addOnMixpanelTweaksUpdatedListener(new OnMixpanelTweaksUpdatedListener(){
				@Override
				public void onMixpanelTweakUpdated(Set<String> updatedTweakNames) {
					Log.d("AdPlugInLog", "onMixpanelTweakUpdated");
					mixpanelTweaksUpdated = true;
				}
	        });
		}
		
		// Crashlytics starts regardless of the other flags.
		Fabric.with(currentActivity, new Crashlytics());
		
		// Later GameSparks calls go through GSAndroidPlatform.gs(), which relies on this
		// initialisation.
		if (useGameSparks){
			GSAndroidPlatform.initialise(currentActivity, gsApiKey, gsApiSecret, "", false, true);
		}

		// The fetch completes asynchronously. Until it succeeds and is activated, the
		// getFrieBaseCfg getters see only previously activated values or Remote Config's built-in
		// defaults.
		if (useFireBaseCfg){
			// Example: outside developer mode, a fetch made within 3600 seconds of the last
			// successful one is answered from the local cache.
			long cacheExpiration = 3600; // 1 hour in seconds.
			// In developer mode cacheExpiration is 0, so each fetch retrieves values from the service.
			if (FirebaseRemoteConfig.getInstance().getInfo().getConfigSettings().isDeveloperModeEnabled()) {
			  cacheExpiration = 0;
			}

			FirebaseRemoteConfig.getInstance().fetch(cacheExpiration)
					.addOnSuccessListener(new OnSuccessListener<Void>() {
						@Override
						public void onSuccess(Void aVoid) {
							Log.d("AdPlugInLog", "Fetch Succeeded");
							// Once the config is successfully fetched it must be activated before newly fetched
							// values are returned.
							FirebaseRemoteConfig.getInstance().activateFetched();
						}
					})
					.addOnFailureListener(new OnFailureListener() {
						@Override
						public void onFailure(@NonNull Exception e) {
							// There has been an error fetching the config
							Log.d("AdPlugInLog", "Fetch failed");
							e.printStackTrace();
						}
					});
		}
		
		// Sign-in ladder repeated throughout the class. With no current user, a Facebook token is
		// tried first and anonymous sign-in follows if it fails; with no token, sign-in is
		// anonymous. firebaseSignedIn is set only in the completion callbacks, so it stays false
		// until they run.
		if(useFireBaseDataBase || useFireBaseStorage || useFireBaseInfobox){
			firebaseAuth = FirebaseAuth.getInstance();
	        // A user left from an earlier session counts as signed in without a new request.
	        if (firebaseAuth.getCurrentUser() == null){
	        	AccessToken accessToken = AccessToken.getCurrentAccessToken();
				if(accessToken != null){
					// A sign-out runs before each new sign-in attempt, here and in every repeat of
					// this ladder.
					firebaseAuth.signOut();
					AuthCredential credential = FacebookAuthProvider.getCredential(accessToken.getToken());
					firebaseAuth.signInWithCredential(credential)
							.addOnCompleteListener(new OnCompleteListener<AuthResult>() {
								@Override
								public void onComplete(@NonNull Task<AuthResult> task) {
									firebaseSignedIn = task.isSuccessful();
									if (!task.isSuccessful()) {
										// Failure of the Facebook credential falls back to an
										// anonymous account.
										firebaseAuth.signOut();
										 firebaseAuth.signInAnonymously()
												.addOnCompleteListener(new OnCompleteListener<AuthResult>() {
													@Override
													public void onComplete(@NonNull Task<AuthResult> task) {
														firebaseSignedIn = task.isSuccessful();
													}
												});
									}
								}
							});
				}
				else{
					firebaseAuth.signOut();
					 firebaseAuth.signInAnonymously()
							.addOnCompleteListener(new OnCompleteListener<AuthResult>() {
								@Override
								public void onComplete(@NonNull Task<AuthResult> task) {
									firebaseSignedIn = task.isSuccessful();
								}
							});
				}
	        }
	        else{
	        	firebaseSignedIn = true;
	        }
		}
	}

	/**
	 * getAdvertisingIdInfo blocks on Play services and cannot run on the main thread, so the
	 * lookup runs on a worker thread. Mixpanel receives the id as the people property Android
	 * Advertising ID. The value is the string 0 when the id is missing or the lookup throws.
	 */
	private static void fetchAdvertisingIdForMixpanel(){
		if(useMixpanel){
			new Thread() {

				@Override
				public void run() {
					try {
						advertisingIdInfo = AdvertisingIdClient
								.getAdvertisingIdInfo(currentActivity);
						if (advertisingIdInfo != null) {
							mixPanelSetPeopleProperty("Android Advertising ID", advertisingIdInfo.getId());
						} else {
							mixPanelSetPeopleProperty("Android Advertising ID", "0");
						}
					} catch (IOException e) {
						e.printStackTrace();
						mixPanelSetPeopleProperty("Android Advertising ID", "0");
					} catch (GooglePlayServicesNotAvailableException e) {
						e.printStackTrace();
						mixPanelSetPeopleProperty("Android Advertising ID", "0");
					} catch (GooglePlayServicesRepairableException e) {
						e.printStackTrace();
						mixPanelSetPeopleProperty("Android Advertising ID", "0");
					}
				}
			}.start();
		}
	}

	/**
	 * Same lookup as fetchAdvertisingIdForMixpanel, but it only stores the id. On failure
	 * googleAdvertisingId keeps its empty value.
	 */
	private static void fetchAdvertisingId(){
		new Thread() {

			@Override
			public void run() {
				try {
					advertisingIdInfo = AdvertisingIdClient
							.getAdvertisingIdInfo(currentActivity);
					if (advertisingIdInfo != null) {
						googleAdvertisingId = advertisingIdInfo.getId();
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (GooglePlayServicesNotAvailableException e) {
					e.printStackTrace();
				} catch (GooglePlayServicesRepairableException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Returns a stable UUID string for the device. The first call derives it from ANDROID_ID and
	 * stores it in the device_id.xml preferences; later calls return the stored value. Any
	 * exception, such as a null ANDROID_ID or a malformed stored value, yields an empty string,
	 * which loginGS treats as no device id.
	 */
	private static String getDeviceId(){
		SharedPreferences prefs = currentActivity.getSharedPreferences("device_id.xml", 0);
        String id = prefs.getString("device_id", null);
        String androidId = Settings.Secure.getString(currentActivity.getContentResolver(), Settings.Secure.ANDROID_ID);

		String deviceId;
		try {
			// A stored value is parsed and printed again, so it comes back in canonical lowercase
			// form. A malformed value throws and falls into the catch.
			if (id != null) {
				// Use the id previously computed and stored in the prefs file
				deviceId = UUID.fromString(id).toString();
			} else {
				// Derive the deviceId from the Android ID
				UUID uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));

				// save the new ID in the preferences
				SharedPreferences.Editor editor = prefs.edit();
				// nameUUIDFromBytes gives a name-based UUID, so the same ANDROID_ID always
				// produces the same id even if this preference is lost.
				editor.putString("device_id", uuid.toString());
				// commit writes synchronously, so the id is on disk before it is returned.
				editor.commit();

				deviceId = uuid.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
			deviceId = "";
		}
		return deviceId;
	}

	/**
	 * Passes the minimum time between interstitials, in milliseconds, to the ad manager.
	 */
	public static void setShowInterstitialInterval(long milliSecs) {
		MoPubAdManager.getInstance().setInterstitialInterval(milliSecs);
	}
	
	@Deprecated
	public static void initWfIncentivizeSDK(){
		
	}
	
	/**
	 * Ignored unless setMainActivity ran with the Unity call type. A repeat call replaces the
	 * receiver but keeps the subscription map and its entries.
	 */
	@SuppressLint("UseSparseArrays") public static void setUnityListener(CallBackInterfaceForUnity callback){
		if(call_type == CallType.CALLTYPE_CALLBYUNITY){
			callbackinterfaceforunity = callback;
			if(unitysubscribemap == null){
				unitysubscribemap = new  HashMap<Integer, UnitySubscribeInfo>();
			}
		}
	}
	
	/**
	 * Records which Unity game object and method handle a subscribe type. The first registration
	 * for a type wins; a repeat for the same type is logged and ignored. Nothing is recorded
	 * before setUnityListener creates the map.
	 */
	public static void subscribeUnityCallBackFunctions(int stype,String unity_gameobject_name, String unity_mothold_name){
		if(unitysubscribemap == null){
			Log.e("AdplugIn", "subscribeUnityCallBackFunctions: " + "--- CallType is Unity ?? --- ");
			return;
		}
		UnitySubscribeInfo info = unitysubscribemap.get(stype);
		if(null!=info){
			///already exist
			Log.e("AdplugIn", "subscribeUnityCallBackFunctions: " + "subscribe index have exist!!");
			return;
		}
		info = new UnitySubscribeInfo();
		info.subscribe_type = SubscribeType.valueOf(stype);
		info.gameobject_name = unity_gameobject_name;
		info.mothold_name = unity_mothold_name;
		unitysubscribemap.put(stype, info);
	}
	
// ============================== Banner ============================
	public static int ifSucFetchBanner(){
		return MoPubAdManager.getInstance().isBannerReady() ? 1:0;
	}
	
	public static void fetchBanner(){
		MoPubAdManager.getInstance().requestBannerAd();	
	}
	
	/**
	 * Exceptions from the ad layer are printed and swallowed, so the engine call returns normally.
	 * The same wrapper appears on most ad, Play Games and billing calls.
	 */
	public static void showBanner(){
		try {
			MoPubAdManager.getInstance().showBanner();
		} catch (Exception e) {
			System.out.println("Exception: " + "showBanner?? ");
			e.printStackTrace();
		}
	}

	public static void showFacebookTestBanner(String token){
		
	}
	
	public static void hideBanner(){
		try {
			MoPubAdManager.getInstance().hideBanner();
		} catch (Exception e) {
			System.out.println("Exception: " + "hideBanner?? ");
			e.printStackTrace();
		}
	}
	
	public static void removeBanner(){
		try {
			MoPubAdManager.getInstance().destroyBanner();
		} catch (Exception e) {
			System.out.println("Exception: " + "removeBanner?? ");
			e.printStackTrace();
		}
	}
	
// ============================== Interstitial ============================
	public static void showBigAd(){
		try {
			MoPubAdManager.getInstance().showInterstitialDefault();
		} catch (Exception e) {
			System.out.println("Exception: " + "showBigAd?? ");
			e.printStackTrace();
		}
	}
	
	/**
	 * Index-based variant; the index is passed to the ad manager unchanged.
	 */
	public static void showBigAd(int index){
		try {
			MoPubAdManager.getInstance().showInterstitialAd(index);
		} catch (Exception e) {
			System.out.println("Exception: " + "showBigAd?? ");
			e.printStackTrace();
		}
	}
	
	/**
	 * Mapped to the ad manager's onPause.
	 */
	public static void hideBigAd(){
		MoPubAdManager.getInstance().onPause();
	}
	
	public static int isBigAdAvailable(){
		return MoPubAdManager.getInstance().isInterstitialReady() ? 1 : 0;
	}
	
	/**
	 * Index-based readiness check: 1 when the ad manager reports that slot ready.
	 */
	public static int isBigAdAvailable(int index){
		return MoPubAdManager.getInstance().isInterstitialReadyWithin(index) ? 1:0;
	}
	
	public static void fetchBigAd(){
		MoPubAdManager.getInstance().loadInterstitial();
	}
	
// ============================== Incentivized Video ============================
	public static void fetchIncentivizedVideo(){
		try {
			MoPubAdManager.getInstance().loadRewardVideo();
		} catch (Exception e) {
			System.out.println("Exception: " + "fetchIncentivizedVideo?? ");
			e.printStackTrace();
		}
	}
	
	public static int ifSucFetchIncentivizedVideo(){
		int rtn = 0;
		try {
			 rtn = MoPubAdManager.getInstance().isRewardVideoReady() ? 1: 0;
		} catch (Exception e) {
			System.out.println("Exception: " + "ifSucFetchIncentivizedVideo?? ");
			e.printStackTrace();
		}
		return rtn;
	}
	
	/**
	 * Shows only when a reward video is ready. Otherwise the call does nothing and no callback is
	 * raised.
	 */
	public static void showIncentivizedVideo(){
		try {
			if( MoPubAdManager.getInstance().isRewardVideoReady()){
				MoPubAdManager.getInstance().showRewardVideo();
			}
		} catch (Exception e) {
			System.out.println("Exception: " + "showIncentivizedVideo?? ");
			e.printStackTrace();
		}
	}
// ==============================  Normal Video   ============================
	public static void fetchNormalVideo(){
		try {
			MoPubAdManager.getInstance().onResume();
		} catch (Exception e) {
			System.out.println("Exception: " + "fetchNormalVideo?? ");
			e.printStackTrace();
		}
	}
	
	/**
	 * Reports the ad manager's isRewardVideoSupported as 1 or 0.
	 */
	public static int ifSucFetchNormalVideo(){
		int rtn = 0;
		try {
			 rtn = MoPubAdManager.getInstance().isRewardVideoSupported() ? 1 : 0;
		} catch (Exception e) {
			System.out.println("Exception: " + "ifSucFetchNormalVideo?? ");
			e.printStackTrace();
		}
		
		return rtn;
	}
	
	/**
	 * Calls the ad manager's onStop when isRewardVideoSupported is true.
	 */
	public static void showNormalVideo(){
		try {
			if(MoPubAdManager.getInstance().isRewardVideoSupported()){
				MoPubAdManager.getInstance().onStop();
			}
		} catch (Exception e) {
			System.out.println("Exception: " + "showNormalVideo?? ");
			e.printStackTrace();
		}
	}
	
	
// ============================== PushAd ============================
	public static void addPushAd(String name, int fromRange){
		try {
			AdPlugInCore.getInstance().addPushAd(name, fromRange);
		} catch (Exception e) {
			System.out.println("Exception: " + "addPushAd?? ");
			e.printStackTrace();
		}
	}
	
	public static void initPushAd(){
		AdPlugInCore.getInstance().initPushAd();
	}
	
	public static void fetchPushAd(String adUri,int delayTime){
		AdPlugInCore.getInstance().fetchPushAd(adUri, delayTime);
	}
	
	public static int ifSucFetchPushAd(){
		return AdPlugInCore.getInstance().ifSucFetchPushAd() ? 1 : 0;
	}
	
	public static void showPushAd(){
		AdPlugInCore.getInstance().showPushAd();
	}
	
// ============================== AppWall ============================
	public static void initAppWall(int idx){
		AdPlugInCore.getInstance().initAppWall(idx);
	}
	
	public static int isSucFetchAppWall(){
		return AdPlugInCore.getInstance().ifSucFetchAppWall() ? 1 : 0;
	}
	
	public static void showAppWall(){
		AdPlugInCore.getInstance().showAppAll();
	}
	
	public static void showExitAppWall(){
		AdPlugInCore.getInstance().showExitAppAll();
	}
	
// ====================================== GamePlay =============================
	public static void authenticateLocalPlayer(){
		try {
			logMethodEnter();
			if(currentActivity != null){
				PlayGamesManager.getInstance().signIn();
			}else{
				System.out.print("??????? currentactivity == null ????\n");
			}
		} catch (Exception e) {
			System.out.println("Exception: " + "authenticateLocalPlayer?? ");
			e.printStackTrace();
		}
	}
	
	/**
	 * Forwards to the Play Games manager's connect; onGameCenterStop calls disconnect on the same
	 * manager.
	 */
	public static void onGameCenterStart(){
		try {
			PlayGamesManager.getInstance().connect();
		} catch (Exception e) {
			System.out.println("Exception: " + "onGameCenterStart?? ");
			e.printStackTrace();
		}
	}
	
	public static void onGameCenterStop(){
		try {
			PlayGamesManager.getInstance().disconnect();
		} catch (Exception e) {
			System.out.println("Exception: " + "onGameCenterStop?? ");
			e.printStackTrace();
		}
	}
	
	/**
	 * Forwards activity results to the Play Games manager. onAdpluginActivityResult and
	 * onIAPActivityResult do the same for Facebook and billing, so the host passes each result to
	 * whichever of them apply.
	 */
	public static void onGameCenterActivityResult(int requestCode, int resultCode,Intent data) {
		try {
			PlayGamesManager.getInstance().onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
			System.out.println("Exception: " + "onGameCenterActivityResult?? ");
			e.printStackTrace();
		}
	}
	
	/**
	 * Drives the Facebook CallbackManager; login, publish, share and invite callbacks fire from
	 * here. Before initFacebook the manager is null, and the resulting exception is caught and
	 * printed.
	 */
	public static void onAdpluginActivityResult(int requestCode, int resultCode,Intent data) {
		try {
			callbackManager.onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
			System.out.println("Exception: " + "onAdpluginActivityResult?? ");
			e.printStackTrace();
		}
	}
	
	/**
	 * Starts a GameAnalytics session when the SDK is disabled or has no running session. Repeated
	 * resumes therefore do not start a second session over a running one.
	 */
	public static void onAdpluginResume(){
		if(useGameAnalytics){
			if(!GAState.isEnabled() || !GAState.sessionIsStarted()){
				Log.d("AdPlugInLog", "GameAnalytics.startSession");
				GameAnalytics.startSession();
			}
		}
	}
	
	public static void onAdpluginStop(){
		if(useGameAnalytics){
			if(!gameAnalyticsSessionNoEnd){
			}
		}
	}
	
	public static void submitScoreToCatagory(int value,String catagory){
		try {
			PlayGamesManager.getInstance().submitScore(value, catagory);
		} catch (Exception e) {
			System.out.println("Exception: " + "submitScoreToCatagory?? ");
			e.printStackTrace();
		}
	}
	
	/**
	 * Parses a command;argument string. download;<package> opens the store details page for that
	 * package. follow;<alias> calls dianZan unless the alias equals one fixed value, and
	 * goto;<anything> calls dianZan on both branches. A known command without a ';' part makes
	 * datas[1] throw ArrayIndexOutOfBoundsException, which is not caught here.
	 */
	public static void setTestFunc2(String data){
		String datas[] = data.split(";");
		if(datas[0].equals("download")){
			// Example: download;com.example.game puts com.example.game after id= in the market
			// URI.
			Uri uri = Uri.parse("market://details?id="+datas[1]);   
			Intent i = new Intent(Intent.ACTION_VIEW, uri);   
			currentActivity.startActivity(i);
		}else if(datas[0].equals("follow")){
			if(!datas[1].equals("ketchapp")){
				dianZan();
			}
		}else if(datas[0].equals("goto")){
			if(datas[1].equals("facebook")){
				dianZan();
			}else{
				dianZan();
			}
		}
	}
	
	public static void showLeaderboard(String leaderId){
		try {
			PlayGamesManager.getInstance().showLeaderboard(leaderId);
		} catch (Exception e) {
			System.out.println("Exception: " + "showLeaderboard?? ");
			e.printStackTrace();
		}
	}
	
	public static void showGameCenter(){
		try {
			PlayGamesManager.getInstance().showAllLeaderboards();
		} catch (Exception e) {
			System.out.println("Exception: " + "showGameCenter?? ");
			e.printStackTrace();
		}
	}
	
	/**
	 * Unlock and increment go to the Play Games manager; incrementValue is passed unchanged.
	 */
	public static void reportAchievement(String achieveId){
		try {
			PlayGamesManager.getInstance().unlockAchievement(achieveId);
		} catch (Exception e) {
			System.out.println("Exception: " + "reportAchievement?? ");
			e.printStackTrace();
		}
	}
	
	public static void reportAchievementIncrement(String achieveId, int incrementValue){
		try {
			PlayGamesManager.getInstance().incrementAchievement(achieveId, incrementValue);
		} catch (Exception e) {
			System.out.println("Exception: " + "reportAchievementIncrement?? ");
			e.printStackTrace();
		}
	}
	
	public static void showAchievements(){
		try {
			PlayGamesManager.getInstance().showAchievements();
		} catch (Exception e) {
			System.out.println("Exception: " + "showAchievements?? ");
			e.printStackTrace();
		}
	}
	
// ============================   IAP  ============================
	public static void purchase(String productId, int type){
		try {
			InAppPurchaseManager.getInstance().purchase(productId, type);
		} catch (Exception e) {
			System.out.println("Exception: " + "purchase?? ");
			e.printStackTrace();
		}
	}
	
	/**
	 * Declares which product ids the billing manager treats as non-consumable for the given type.
	 */
	public static void declareNoneConsumableProducts(String[] ids, int type){
		InAppPurchaseManager.getInstance().setNonConsumableIds(ids, type);
	}
	
	public static void getAllProductsInfo(String[] skus, int type){
		try {
			InAppPurchaseManager.getInstance().queryProducts(skus, type);
		} catch (Exception e) {
			System.out.println("Exception: " + "getAllProductsInfo?? ");
			e.printStackTrace();
		}
	}
	
	public static void restorePurchase(){
	}

	/**
	 * Forwards purchase-flow activity results to the billing manager.
	 */
	public static void onIAPActivityResult(int requestCode,int resultCode,Intent dataToPURCHASE){
		try {
			InAppPurchaseManager.getInstance().onActivityResult(requestCode, resultCode, dataToPURCHASE);
		} catch (Exception e) {
			System.out.println("Exception: " + "onIAPActivityResult?? ");
			e.printStackTrace();
		}
	}
		
	/**
	 * Returns 1 when the package manager knows the package and 0 when it throws
	 * NameNotFoundException; a package that is not installed gives 0.
	 */
	public static int ifInstallSoftware(String packageName){
		PackageManager manager = currentActivity.getPackageManager();
		boolean install = true;
        try {  
            manager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {  
        	install = false;
        }  
		return install?1:0;
	}
	
	public static void recordGameStart(){
		
	}
	
	public static void recordGameEnd(){
		
	}
	
	public static void trackEvent(String eventName){
	
	}
	
	/**
	 * Opens the store page for applicationPackage through AdPlugInCore.
	 */
	public static void showRateApp(String applicationPackage,String MarketUrl){
		try {
			AdPlugInCore.getInstance().openStore(applicationPackage);
		} catch (Exception e) {
			System.out.println("Exception: " + "showRateApp?? ");
			e.printStackTrace();
		}
	}
	
	/**
	 * Tries the Facebook app's page URI first. When no installed app handles it, startActivity
	 * throws ActivityNotFoundException and the web page opens instead.
	 */
	public static void dianZan(){
		try {  
		    String url = "fb://page/100000000000000";       
		     currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));  
		} catch(Exception e) {  
		     currentActivity.startActivity(new Intent(
		     Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/examplestudio")));
		}  
	}
	
	/**
	 * id feeds the app deep link and alias the web fallback. When the app is absent, alias is
	 * appended to the web address and that page opens.
	 */
	public static void faceBook(String alias, String id){
		try {  
			String url = "fb://page/"+id;       
		    currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));  
		} catch(Exception e) {  
			String url = "https://www.facebook.com/"+alias;  
		    currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));  
		}  
	}
	
	/**
	 * Same pattern, with the Instagram app's user URI first and the web profile as fallback.
	 */
	public static void instagram(String alias){
		try{
			String url = "instagram://user?username="+alias;       
			currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}catch(Exception e){
			String url = "https://www.instagram.com/"+alias;   
			currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
	}
	
	/**
	 * Same pattern for Twitter: app URI by screen name first, then the web profile.
	 */
	public static void twitter(String alias){
		try{
			String url = "twitter://user?screen_name="+alias;    
			currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}catch(Exception e){
			String url = "https://twitter.com/"+alias;    
			currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
	}
	
	/**
	 * Opens a share chooser. With an existing image file, the bitmap is re-encoded as
	 * <picName>.png in a screenshoot folder at the external storage root and attached as
	 * image/png. With a null or empty path the share is text/plain. The text is subject followed
	 * directly by the store URL for applicationPackage. Any exception is printed and the chooser
	 * is not shown.
	 */
	public static void shareApp(String subject, String filePath, String applicationPackage,String picName){
		if(currentActivity!= null){
			try{
				Intent shareIntent = new Intent(Intent.ACTION_SEND);  
				if( filePath!=null && !filePath.equals("")){
					File file = new File(filePath);
					// If filePath is set but names no file, neither branch sets a MIME type, and
					// the intent goes out with only the text.
					if(file!=null && file.exists() && file.isFile()){
						Bitmap bitmap = BitmapFactory.decodeFile(filePath);
					    // Dividing by 1 keeps the original size, so this is a full-size copy; PNG
					    // ignores the quality value 100.
					    Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth()/1, bitmap.getHeight()/1, true);
					    File rootdir = Environment.getExternalStorageDirectory();
					    File dirs = new File(rootdir.getAbsolutePath()+"/screenshoot/");
					    dirs.mkdirs();
					    
					    String fileName = picName+".png";
					    // An existing file with the same picName is overwritten.
					    File f = new File(dirs, fileName);
					    OutputStream out = new FileOutputStream(f);
					    scaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
					    out.flush();
					    out.close();
					    
					    Uri uripic = Uri.fromFile(f);
					    shareIntent.setType("image/png");
						shareIntent.putExtra(Intent.EXTRA_STREAM, uripic);
					}
				}else{
					shareIntent.setType("text/plain");
				}
				// Example: subject "Try it " and package com.example.game give "Try it " followed
				// by the store URL ending in id=com.example.game. Without a trailing space,
				// subject and URL run together.
				shareIntent.putExtra(Intent.EXTRA_TEXT, subject + String.format("https://play.google.com/store/apps/details?id=%s", applicationPackage));
				shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				currentActivity.startActivity(Intent.createChooser(shareIntent, "Share"));
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Same as shareApp, except the text is subject alone with no store URL appended.
	 */
	public static void shareAppAllUrl(String subject, String filePath, String url,String picName){
		if(currentActivity!= null){
			try{
				Intent shareIntent = new Intent(Intent.ACTION_SEND);  
				if( filePath!=null && !filePath.equals("")){
					File file = new File(filePath);
					if(file!=null && file.exists() && file.isFile()){
						Bitmap bitmap = BitmapFactory.decodeFile(filePath);
					    Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth()/1, bitmap.getHeight()/1, true);
					    File rootdir = Environment.getExternalStorageDirectory();
					    File dirs = new File(rootdir.getAbsolutePath()+"/screenshoot/");
					    dirs.mkdirs();
					    
					    String fileName = picName + ".png";
					    File f = new File(dirs, fileName);
					    OutputStream out = new FileOutputStream(f);
					    scaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
					    out.flush();
					    out.close();
					    
					    Uri uripic = Uri.fromFile(f);
					    shareIntent.setType("image/png");
						shareIntent.putExtra(Intent.EXTRA_STREAM, uripic);
					}
				}else{
					shareIntent.setType("text/plain");
				}
				shareIntent.putExtra(Intent.EXTRA_TEXT, subject);
				shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				currentActivity.startActivity(Intent.createChooser(shareIntent, "Share"));
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The Facebook, Twitter and Instagram shares all go through shareToSocialApp, with the app
	 * name as the match key.
	 */
	public static void shareAppFacebook(String subject, String filePath, String applicationPackage ,String picName){
		shareToSocialApp("Facebook", subject, filePath, applicationPackage, picName);
	}
	
	public static void shareAppTwitter(String subject, String filePath,String applicationPackage,String picName){
		shareToSocialApp("Twitter", subject, filePath, applicationPackage, picName);
	}
	
	public static void shareAppInstagram(String subject, String filePath, String applicationPackage,String picName){
		shareToSocialApp("Instagram", subject, filePath, applicationPackage, picName);
	}
	
	/**
	 * appName is matched as a substring of the package or activity name in its given, lower and
	 * upper case, for example "Facebook", "facebook" or "FACEBOOK". Only the first matching target
	 * is used. With no match, or on any exception, it falls back to the generic shareApp chooser.
	 */
	private static void shareToSocialApp(String appName, String subject, String filePath, String applicationPackage ,String picName){
		if(currentActivity!= null){
			try{
					Intent newintent = new Intent(android.content.Intent.ACTION_SEND);  
					newintent.setType("image/png");
					// Lists every activity that accepts an image/png send. The loop below picks
					// the first one whose package or class name contains appName.
					List<ResolveInfo> resInfo = currentActivity.getPackageManager().queryIntentActivities(newintent, 0);
					List<Intent> targetedShareIntents = new ArrayList<Intent>();  
					boolean has = false;
					for(ResolveInfo info : resInfo) {
					    Intent targeted = new Intent(android.content.Intent.ACTION_SEND);
					    targeted.setType("image/png");
					    ActivityInfo activityInfo = info.activityInfo;
					    // Only three casings are tried. For example, with Facebook, a package
					    // containing facebook matches through the lower-case test.
					    if(activityInfo.packageName.contains(appName) 
					    		||activityInfo.name.contains(appName)
					    		||activityInfo.packageName.contains(appName.toLowerCase())
					    		||activityInfo.name.contains(appName.toLowerCase())
					    		||activityInfo.packageName.contains(appName.toUpperCase())
					    		||activityInfo.name.contains(appName.toUpperCase())){
					    	has = true;
				    		if( filePath!=null && !filePath.equals("")){
								// A path naming an unreadable file makes decodeFile return null,
								// and the next call throws. The catch then falls back to shareApp.
								Bitmap bitmap = BitmapFactory.decodeFile(filePath);
							    Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth()/1, bitmap.getHeight()/1, true);
							    
							    File rootdir = Environment.getExternalStorageDirectory();
							    File dirs = new File(rootdir.getAbsolutePath()+"/screenshoot/");
							    dirs.mkdirs();
							    
							    String fileName = picName+".png";
							    File f = new File(dirs, fileName);
							    OutputStream out = new FileOutputStream(f);
							    scaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
							    out.flush();
							    out.close();
							    
							    if(f!=null && f.exists() && f.isFile()){
								    Uri uripic = Uri.fromFile(f);
								    targeted.setType("image/png");
								    targeted.putExtra(Intent.EXTRA_STREAM, uripic);
							    }
							}else{
								targeted.setType("text/plain");
							}
					    	targetedShareIntents.add(targeted);
							// setPackage limits the chooser to the matched app, and the break
							// below ends the loop after the first match.
							targeted.setPackage(activityInfo.packageName);
							targeted.putExtra(Intent.EXTRA_TEXT, subject +  String.format("https://play.google.com/store/apps/details?id=%s", applicationPackage));
							targeted.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						    currentActivity.startActivity(Intent.createChooser(targeted, "Share"));
						    break;
					    }
					}
			
					// With no matching app, the generic chooser is used.
					if(!has){
						shareApp(subject,filePath,applicationPackage,picName);
					}
			}catch(Exception e){
				shareApp(subject,filePath,applicationPackage,picName);
			}
		}
	}
	
	/**
	 * Opens an email composer addressed to name, with appName as subject and an empty body. The
	 * mailto data makes only mail apps handle ACTION_SENDTO.
	 */
	public static void sendMailUrl(String name, String appName, String appId,String picName){
 		try{
			Intent i = new Intent(Intent.ACTION_SENDTO);
			i.setData(Uri.parse("mailto:"+name));
			i.putExtra(Intent.EXTRA_SUBJECT, appName);// 主题
			i.putExtra(Intent.EXTRA_TEXT, "");  
			currentActivity.startActivity(i);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Looks up the purchase and the product by id in the billing manager's maps. It logs a charge
	 * only when both are present; the two Log.d lines run in every case.
	 */
	public static void gameAnalyticsChargeSuccess(String productId, String orderId, String receipt){
		if(useGameAnalytics){
			InventoryItem itemInfo = InAppPurchaseManager.getInstance().purchases.get(productId);
			ProductInfo productInfo = InAppPurchaseManager.getInstance().products.get(productId);
			Log.d("InventoryInfo", "gameAnalyticsChargeSuccess error: " + productInfo);
			Log.d("InventoryInfo", "gameAnalyticsChargeSuccess error: " + itemInfo);
			if(null != itemInfo && null != productInfo){
				AnalyticsManager.getInstance().logChargeEvent(itemInfo, productInfo, orderId, receipt);
			}
		}
	}

	/**
	 * Records a fixed design event on every call. A business event follows only when both records
	 * are present. It carries the product's currency and priceMicros with the SKU, the original
	 * purchase JSON and the signature, and the quoted literals fill the remaining labelled slots.
	 */
	public static void GameAnalyticsChargeSuccess(InventoryItem itemInfo, ProductInfo productInfo){
	    if(useGameAnalytics){
			GameAnalytics.addDesignEventWithEventId("GameAnalyticsPayEvent", 1.0);
			if(null != itemInfo && null != productInfo){
				Log.d("InventoryInfo", "gameAnalyticsChargeSuccess error: " + productInfo.currency + ":" + productInfo.priceMicros);
				GameAnalytics.addBusinessEventWithCurrency(productInfo.currency, productInfo.priceMicros, "item_type", itemInfo.getSku(), "where_buy", itemInfo.getOriginalJson(), "google_play", itemInfo.getSignature());
			}
		}
	}
	
	/**
	 * SkuDetails overload; the analytics manager builds the purchase event from both objects.
	 */
	public static void gameAnalyticsChargeSuccess(InventoryItem itemInfo, SkuDetails productInfo){
		if(useGameAnalytics){
			AnalyticsManager.getInstance().logPurchaseEvent(itemInfo, productInfo);
		}
	}
	
	/**
	 * The mission and event wrappers below forward to AnalyticsManager only while useGameAnalytics
	 * is true; otherwise they do nothing.
	 */
	public static void gameAnalyticsMissionBegin(String missionId){
		if(useGameAnalytics){
			AnalyticsManager.getInstance().logProgressionStart(missionId);
		}
	}
	
	public static void gameAnalyticsMissionComplete(String missionId){
		if(useGameAnalytics){
			AnalyticsManager.getInstance().logProgressionComplete(missionId);
		}
	}
	
	public static void gameAnalyticsMissionFailed(String missionId,String cause){
		if(useGameAnalytics){
			AnalyticsManager.getInstance().logProgressionFail(missionId, cause);
		}
	}
	
	public static void gameAnalyticsEvent(String eventName){
		if(useGameAnalytics){
			AnalyticsManager.getInstance().logDesignEvent(eventName);
		}
	}
	
	public static void gameAnalyticsEventData(String eventName,String key,String value){
		if(useGameAnalytics){
			AnalyticsManager.getInstance().logKeyValueEvent(eventName, key, value);
		}
	}
	
	public static void gameAnalyticsEventData_2(String eventName,String key,String value,String key2,String value2){
		if(useGameAnalytics){
			AnalyticsManager.getInstance().logTwoKeyValueEvents(eventName, key, value, key2, value2);
		}
	}
	
	/**
	 * Goal-get maps to an int event and goal-use to a count event in the analytics manager.
	 */
	public static void gameAnalyticsGetGoal(String getGoodsName,int value){
		if(useGameAnalytics){
			AnalyticsManager.getInstance().logIntEvent(getGoodsName, value);
		}
	}
	
	public static void gameAnalyticsUseGoal(String consumeGoodsName,int value){
		if(useGameAnalytics){
			AnalyticsManager.getInstance().logCountEvent(consumeGoodsName, value);
		}
	}
	
	public static void appsFlyerEvent(String totalMoney){
	}
	
	public static void appsFlyerChargeSuccess(String productId,String currencyType,float money){
	}
	
	public static void appsFlyerMissionBegin(String missionId){
	}
	
	public static void appsFlyerMissionComplete(String missionId){
	}
	
	public static void appsFlyerMissionFailed(String missionId){
	}
	
	/**
	 * Obtains the Tenjin instance with the class's API key on each call, then sends the named
	 * event; it requires currentActivity.
	 */
	public static void tenjinEvent(String eventName){
		if(useTenjin){
			TenjinSDK instance = TenjinSDK.getInstance(currentActivity, TENJIN_API_KEY);
			instance.eventWithName(eventName);
		}
	}
	
	/**
	 * Same as tenjinEvent, with an integer value attached.
	 */
	public static void tenjinEventWithValue(String eventName,int value){
		if(useTenjin){
			TenjinSDK instance = TenjinSDK.getInstance(currentActivity, TENJIN_API_KEY);
			instance.eventWithNameAndValue(eventName,value);
		}
	}
	
	/**
	 * Sends queued Mixpanel data now instead of waiting for the SDK's own batching.
	 */
	public static void flushMixpanel(){
		if(useMixpanel && null != mixpanelApi){
			mixpanelApi.flush();
		}
	}
	
	/**
	 * Each Mixpanel wrapper checks both the flag and the client. Calls made before
	 * setMainActivity, or with Mixpanel off, are skipped without any message.
	 */
	public static void mixPanelEvent(String eventName){
		if(useMixpanel && null != mixpanelApi){
			mixpanelApi.track(eventName);
		}
	}

	public static void mixPanelSetPeopleProperty(String key, String value){
		if(useMixpanel && null != mixpanelApi){
			mixpanelApi.getPeople().set(key, value);
		}
	}

	/**
	 * Double overload of the people property setter.
	 */
	public static void mixPanelSetPeoplePropertyDouble(String key, double value){
		if(useMixpanel && null != mixpanelApi){
			mixpanelApi.getPeople().set(key, value);
		}
	}
	
	/**
	 * Adds value to a numeric people property.
	 */
	public static void mixPanelIncPeopleProperty(String key, double value){
		if(useMixpanel && null != mixpanelApi){
			mixpanelApi.getPeople().increment(key, value);
		}
	}

	/**
	 * Super properties are attached to every later tracked event.
	 */
	public static void mixPanelRegisterSuperProperty(String key, String value){
		if(useMixpanel && null != mixpanelApi){
			try {
				JSONObject properties = new JSONObject();
				properties.put(key, value);
				mixpanelApi.registerSuperProperties(properties);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The Once variant leaves an already registered value for the key unchanged.
	 */
	public static void mixPanelRegisterSuperPropertyOnce(String key, String value){
		if(useMixpanel && null != mixpanelApi){
			try {
				JSONObject properties = new JSONObject();
				properties.put(key, value);
				mixpanelApi.registerSuperPropertiesOnce(properties);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The toast Runnable reads this field when it runs on the UI thread, not when it is posted. A
	 * second call made before then changes the text of the first toast too.
	 */
	private static String debugToastText = "char string not initialize";

	/**
	 * Toasts must be shown from the UI thread, so the work is posted there.
	 */
	public static void showDebugToast(String toastText){
		debugToastText = toastText;
		currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(currentActivity, debugToastText, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Template for every notify* helper. Cocos2d-x gets the native method; Unity gets the
	 * interface call if a receiver is set; anything else only logs. Nothing queues an event, so
	 * events raised before the receiver exists are lost.
	 */
	private static void notifyPushAdClose(){
		if(call_type == CallType.CALLTYPE_CALLBYCOCOS2DX){
			nativePushAdClose();
	    }else if(call_type == CallType.CALLTYPE_CALLBYUNITY){
	    	if(callbackinterfaceforunity != null){
	    		callbackinterfaceforunity.onPushAdCloseListener();
	    	}else{
	    		Log.e("AdplugIn unity", "AdPlugIn.callbackinterfaceforunity == null");
	    	}
	    }else{
	    	Log.e("AdplugIn","NO CALL TYPE");
	    }
	}
	
	private static void notifyPushAdStart(){
		if(call_type == CallType.CALLTYPE_CALLBYCOCOS2DX){
			nativePushAdStart();
	    }else if(call_type == CallType.CALLTYPE_CALLBYUNITY){
	    	if(callbackinterfaceforunity != null){
	    		callbackinterfaceforunity.onPushAdStartListener();
	    	}else{
	    		Log.e("AdplugIn unity", "AdPlugIn.callbackinterfaceforunity == null");
	    	}
	    }else{
	    	Log.e("AdplugIn","NO CALL TYPE");
	    }
	}
	
	private static void notifyPushAdClick(){
		if(call_type == CallType.CALLTYPE_CALLBYCOCOS2DX){
			nativePushAdClick();
	    }else if(call_type == CallType.CALLTYPE_CALLBYUNITY){
	    	if(callbackinterfaceforunity != null){
	    		callbackinterfaceforunity.onPushAdClickListener();
	    	}else{
	    		Log.e("AdplugIn unity", "AdPlugIn.callbackinterfaceforunity == null");
	    	}
	    }else{
	    	Log.e("AdplugIn","NO CALL TYPE");
	    }
	}
	
	/**
	 * Named variant; the push ad name is passed through to either target.
	 */
	private static void notifyPushAdStartNamed(String name){
		if(call_type == CallType.CALLTYPE_CALLBYCOCOS2DX){
			nativePushAdStartNameN(name);
	    }else if(call_type == CallType.CALLTYPE_CALLBYUNITY){
	    	if(callbackinterfaceforunity != null){
	    		callbackinterfaceforunity.onPushAdStartListener(name);
	    	}else{
	    		Log.e("AdplugIn unity", "AdPlugIn.callbackinterfaceforunity == null");
	    	}
	    }else{
	    	Log.e("AdplugIn","NO CALL TYPE");
	    }
	}
	
	private static void notifyPushAdClickNamed(String name){
		if(call_type == CallType.CALLTYPE_CALLBYCOCOS2DX){
			nativePushAdClickNameN(name);
	    }else if(call_type == CallType.CALLTYPE_CALLBYUNITY){
	    	if(callbackinterfaceforunity != null){
	    		callbackinterfaceforunity.onPushAdClickListener(name);
	    	}else{
	    		Log.e("AdplugIn unity", "AdPlugIn.callbackinterfaceforunity == null");
	    	}
	    }else{
	    	Log.e("AdplugIn","NO CALL TYPE");
	    }
	}
	
	private static void notifyPushAdVideoClose() {
		if(call_type == CallType.CALLTYPE_CALLBYCOCOS2DX){
			nativePushAdVideoClose();
	    }else if(call_type == CallType.CALLTYPE_CALLBYUNITY){
	    	if(callbackinterfaceforunity != null){
	    		callbackinterfaceforunity.onPushAdVideoCloseListener();
	    	}else{
	    		Log.e("AdplugIn unity", "AdPlugIn.callbackinterfaceforunity == null");
	    	}
	    }else{
	    	Log.e("AdplugIn","NO CALL TYPE");
	    }
	}
	
	private static void notifyPushAdVideoStart() {
		if(call_type == CallType.CALLTYPE_CALLBYCOCOS2DX){
			nativePushAdVideoStart();
	    }else if(call_type == CallType.CALLTYPE_CALLBYUNITY){
	    	if(callbackinterfaceforunity != null){
	    		callbackinterfaceforunity.onPushAdVideoStartListener();
	    	}else{
	    		Log.e("AdplugIn unity", "AdPlugIn.callbackinterfaceforunity == null");
	    	}
	    }else{
	    	Log.e("AdplugIn","NO CALL TYPE");
	    }
	}

	private static void notifyPushAdVideoClick() {
		if(call_type == CallType.CALLTYPE_CALLBYCOCOS2DX){
			nativePushAdVideoClick();
	    }else if(call_type == CallType.CALLTYPE_CALLBYUNITY){
	    	if(callbackinterfaceforunity != null){
	    		callbackinterfaceforunity.onPushAdVideoClickListener();
	    	}else{
	    		Log.e("AdplugIn unity", "AdPlugIn.callbackinterfaceforunity == null");
	    	}
	    }else{
	    	Log.e("AdplugIn","NO CALL TYPE");
	    }
	}
	
	private static void notifyPushAdVideoStartNamed(String name) {
		if(call_type == CallType.CALLTYPE_CALLBYCOCOS2DX){
			nativePushAdVideoStartNameN(name);
	    }else if(call_type == CallType.CALLTYPE_CALLBYUNITY){
	    	if(callbackinterfaceforunity != null){
	    		callbackinterfaceforunity.onPushAdVideoStartListener(name);
	    	}else{
	    		Log.e("AdplugIn unity", "AdPlugIn.callbackinterfaceforunity == null");
	    	}
	    }else{
	    	Log.e("AdplugIn","NO CALL TYPE");
	    }
	}
	
	private static void notifyPushAdVideoClickNamed(String name) {
		if(call_type == CallType.CALLTYPE_CALLBYCOCOS2DX){
			nativePushAdVideoClickNameN(name);
	    }else if(call_type == CallType.CALLTYPE_CALLBYUNITY){
	    	if(callbackinterfaceforunity != null){
	    		callbackinterfaceforunity.onPushAdVideoClickListener(name);
	    	}else{
	    		Log.e("AdplugIn unity", "AdPlugIn.callbackinterfaceforunity == null");
	    	}
	    }else{
	    	Log.e("AdplugIn","NO CALL TYPE");
	    }
	}
	
	/**
	 * Raised through coreCallback when a local video closes.
	 */
	private static void notifyLocalVideoClose(){
		if(call_type == CallType.CALLTYPE_CALLBYCOCOS2DX){
			nativeLocalVideoClose();
	    }else if(call_type == CallType.CALLTYPE_CALLBYUNITY){
	    	if(callbackinterfaceforunity != null){
	    		callbackinterfaceforunity.onLocalVideoCloseListener();
	    	}else{
	    		Log.e("AdplugIn unity", "AdPlugIn.callbackinterfaceforunity == null");
	    	}
	    }else{
	    	Log.e("AdplugIn","NO CALL TYPE");
	    }
	}
	
	/**
	 * Passes the name of the clicked app wall entry to the engine.
	 */
	private static void notifyAppWallClick(String name){
		if(call_type == CallType.CALLTYPE_CALLBYCOCOS2DX){
			nativeAppWallClick(name);
	    }else if(call_type == CallType.CALLTYPE_CALLBYUNITY){
	    	if(callbackinterfaceforunity != null){
	    		callbackinterfaceforunity.onAppWallClick(name);
	    	}else{
	    		Log.e("AdplugIn unity", "AdPlugIn.callbackinterfaceforunity == null");
	    	}
	    }else{
	    	Log.e("AdplugIn","NO CALL TYPE");
	    }
	}
	
	private static void notifyAppWallClose(){
		if(call_type == CallType.CALLTYPE_CALLBYCOCOS2DX){
			nativeAppWallClose();
	    }else if(call_type == CallType.CALLTYPE_CALLBYUNITY){
	    	if(callbackinterfaceforunity != null){
	    		callbackinterfaceforunity.onAppWallClose();
	    	}else{
	    		Log.e("AdplugIn unity", "AdPlugIn.callbackinterfaceforunity == null");
	    	}
	    }else{
	    	Log.e("AdplugIn","NO CALL TYPE");
	    }
	}
	
	/**
	 * Raised when the app wall reports an exit-application choice; the engine decides what to do
	 * with it.
	 */
	private static void notifyAppWallExit(){
		if(call_type == CallType.CALLTYPE_CALLBYCOCOS2DX){
			nativeAppWallExitApplication();
	    }else if(call_type == CallType.CALLTYPE_CALLBYUNITY){
	    	if(callbackinterfaceforunity != null){
	    		callbackinterfaceforunity.onAppWallExitApplication();
	    	}else{
	    		Log.e("AdplugIn unity", "AdPlugIn.callbackinterfaceforunity == null");
	    	}
	    }else{
	    	Log.e("AdplugIn","NO CALL TYPE");
	    }
	}
	
	public static void IRateEvent(){
	}

	/**
	 * True when the UI locale's language code ends in zh, which covers the plain zh code.
	 */
	public static boolean isZh() {
		return currentActivity.getResources().getConfiguration().locale.getLanguage().endsWith("zh");
	}
	
	/**
	 * Default locale in Locale.toString form, for example en_US.
	 */
	public static String getLocalLanguage(){
		return Locale.getDefault().toString();
	}
	
	/**
	 * Joins all available locales with commas, for example en,en_US,fr_FR. A comma is added only
	 * when the string is already non-empty, so a locale whose toString is empty adds nothing when
	 * it comes first.
	 */
	public static String getAllLocalLanguage(){ 
		Locale[] locales = Locale.getAvailableLocales();
		String languages = "";
		for(Locale locale : locales){
			if(!languages.isEmpty())languages+=",";
			languages += locale.toString();
		}
		return languages;
	}
	
	/**
	 * Total RAM in MB, from the first line of /proc/meminfo. For example, MemTotal:  3867764 kB
	 * gives 3867764 / 1024 = 3777 after integer division. If the file can't be read, firstLine
	 * stays null and the parse throws NullPointerException to the caller.
	 */
	public static long getTotaoMemory(){
        String firstLine = null;
        BufferedReader reader = null;
        try {
        	reader = new BufferedReader(new FileReader("/proc/meminfo"), 8);
        	firstLine = reader.readLine();
        } catch (FileNotFoundException e) { 
        	e.printStackTrace();
        } catch (IOException e) {
        	e.printStackTrace();
        } finally{
        	if(null != reader){
        		try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
        }
        // The number sits between the colon and the k of kB; trim drops the padding spaces.
        int beginIndex = firstLine.indexOf(':') + 1;
        int endIndex = firstLine.indexOf('k');
        //获取到的默认单位是kB，现转化成MB
        return Long.parseLong(firstLine.substring(beginIndex, endIndex).trim())/1024;
    }
	
	/**
	 * Available memory from ActivityManager in MB: the byte count divided by 1024 twice, so
	 * 1610612736 bytes gives 1536.
	 */
	public static long getAvailMemory(){
		ActivityManager manager = (ActivityManager) currentActivity.getSystemService(Activity.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		manager.getMemoryInfo(memoryInfo);
		return memoryInfo.availMem/1024/1024;
	}
	
	/**
	 * Copies an asset to filePath. A missing target is written on the calling thread. An existing
	 * target is overwritten by a Runnable posted to the UI thread, so that copy finishes later and
	 * its errors are only printed.
	 */
	public static void copyFileFromAssetsToSDCard(final String filename,final String filePath){
		if(currentActivity != null){
			try {
				File out = new File(filePath);
				if(!out.exists()){
					InputStream is = currentActivity.getAssets().open(filename);
					//Create a new file output stream 
					FileOutputStream fos = new FileOutputStream(out); 
					byte[] buffer = new byte[1024]; 
					int byteCount=0; 
					// read returns -1 at end of stream. Each pass writes only the bytes actually
					// read, up to 1024.
					while((byteCount=is.read(buffer))!=-1) {//循环从输入流读取 buffer字节 
						//Write data from the buffer to the file 
						fos.write(buffer, 0, byteCount); 
					} 
					//Close the streams 
					fos.flush();
					is.close(); 
					fos.close();
				}else{
					currentActivity.runOnUiThread(new Runnable() {  
						public void run() {  
							try { 
								File out = new File(filePath);
								//Open the asset file as inputstream
								InputStream is = currentActivity.getAssets().open(filename);
								//Create a new file output stream 
								FileOutputStream fos = new FileOutputStream(out); 
								byte[] buffer = new byte[1024]; 
								int byteCount=0; 
								while((byteCount=is.read(buffer))!=-1) {//循环从输入流读取 buffer字节 
									//Write data from the buffer to the file 
									fos.write(buffer, 0, byteCount); 
								} 
								//Close the streams 
								fos.flush();
								is.close(); 
								fos.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}  
			        }); 
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Copies a whole file through NIO channels, from position 0 for the source's full size. It
	 * returns false after printing any exception.
	 */
	private static boolean copyFileChannel(File sourceFile,File targetFile) {
	    try {
			FileChannel sourceChannel = new FileInputStream(sourceFile).getChannel();
			FileChannel targetChannel = new FileOutputStream(targetFile).getChannel(); 
		    targetChannel.transferFrom(sourceChannel, 0, sourceChannel.size());
		    sourceChannel.close();
		    targetChannel.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	    return false;
	}
	
	/**
	 * versionCode of the running app, or 0 without an activity or when the lookup fails.
	 * fetchInfoboxVersion compares the remote infobox version against it.
	 */
	public static int getVersion() {
		int version = 0;
		if(currentActivity != null){
			try {
				version = currentActivity.getPackageManager().getPackageInfo(currentActivity.getPackageName(), 0).versionCode;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
        return version;
    }
	
	/**
	 * Lowercase hex MD5 of the first signing certificate: 32 characters for the 16 digest bytes,
	 * or an empty string on any failure.
	 */
	public static String getSignatureMd5() {
        String sig = "";
        try {
            PackageInfo packageInfo = currentActivity.getPackageManager().getPackageInfo(currentActivity.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            Signature signature = packageInfo.signatures[0];
            MessageDigest messageDigest = MessageDigest.getInstance("md5");
            messageDigest.update(signature.toByteArray());
            byte[] digest = messageDigest.digest();
            StringBuffer hexstr = new StringBuffer();  
            String byteHex = "";  
            for (int i = 0; i < digest.length; i++) {  
                // Masking with 0xFF keeps negative bytes positive, so byte -1 becomes 255 and
                // prints ff instead of ffffffff.
                byteHex = Integer.toHexString(digest[i] & 0xFF);  
                // Single-digit values get a leading 0, so 0x0A prints as 0a and every byte is two
                // characters.
                if (byteHex.length() == 1)  
                    hexstr.append(0);  
                hexstr.append(byteHex);  
            }  
            sig = hexstr.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sig;
    }
	
	/**
	 * Opens the store through AdPlugInCore with no package argument.
	 */
	public static void openStore(){
		AdPlugInCore.getInstance().openStore();
	}
	
//============================== Facebook Login ============================
	public static void initFacebook(Activity activity){
		FacebookSdk.sdkInitialize(activity);
		AppEventsLogger.activateApp(activity.getApplication());
		callbackManager = CallbackManager.Factory.create();
	}
	
	/**
	 * 1 when the SDK holds a current access token, 0 otherwise.
	 */
	public static int isFacebookAlreadyLogin(){
		return AccessToken.getCurrentAccessToken() != null ? 1 : 0;
	}
	
	/**
	 * Starts read-permission login only when there is no current token. An existing token only
	 * logs an error and raises no callback. The callback is registered right after the login UI is
	 * launched, before any result can come back through onAdpluginActivityResult.
	 */
	public static void loginFacebook(){
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if(accessToken == null){
			LoginManager.getInstance().logInWithReadPermissions(currentActivity, Arrays.asList("public_profile"));
			LoginManager.getInstance().registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {
			    @Override
			    public void onSuccess(LoginResult loginResult) {
			    	handleLoginResult(loginResult);
			    }
	
			    // A token in the result means success. The id is stored at once and the name is
			    // fetched afterwards, so getFacebookUserName may still be empty when the success
			    // callback runs.
			    public void handleLoginResult(LoginResult loginResult) {
			    	if (loginResult.getAccessToken() != null) {
			    		facebookUserId = loginResult.getAccessToken().getUserId();
			    		notifyFacebookLoginSuccess();
			    		requestFacebookUserInfo();
					}
			    	else{
			    		notifyFacebookLoginFailed();
			    	}
		    	}
			    
			    @Override
			    public void onCancel() {
			    	notifyFacebookLoginFailed();
			    }
			    
			    @Override
			    public void onError(FacebookException exception) {
			    	notifyFacebookLoginFailed();
			    }
			});
		}
		else{
			Log.e("AdPluginError", "loginFacebook: already login");
		}
	}
	
	/**
	 * Asks for publish_actions. It reports granted on any success result and denied on cancel or
	 * error.
	 */
	public static void requestPublishPermission(){
		LoginManager.getInstance().logInWithPublishPermissions(currentActivity, Arrays.asList("publish_actions"));
		LoginManager.getInstance().registerCallback(callbackManager,
			new FacebookCallback<LoginResult>() {
		    @Override
		    public void onSuccess(LoginResult loginResult) {
		    	handleLoginResult(loginResult);
		    }

		    public void handleLoginResult(LoginResult loginResult) {
				notifyFacebookPublishGranted();
	    	}
		    
		    @Override
		    public void onCancel() {
		    	notifyFacebookPublishDenied();
		    }
		    
		    @Override
		    public void onError(FacebookException exception) {
		    	notifyFacebookPublishDenied();
		    }
		});
	}
	
	/**
	 * Posts the score to /me/scores with the current token. A Graph error is logged, and its code
	 * is passed to the failure callback.
	 */
	public static void facebookSubmitScore(int score){
		Bundle params = new Bundle();
	    params.putInt("score", score);
	    new GraphRequest(
	        AccessToken.getCurrentAccessToken(),
	        "/me/scores",
	        params,
	        HttpMethod.POST,
	        new GraphRequest.Callback() {
	            @Override
	            public void onCompleted(GraphResponse response) {
	            	FacebookRequestError error = response.getError();
					if(error != null){
						Log.e("AdPlugInLog", "FacebookSubmitScore error:" + error.getErrorMessage());
						notifyFacebookSubmitScoreFailed(error.getErrorCode());
					}
					else{
						notifyFacebookSubmitScoreSuccess();
					}
	            }
	    }).executeAsync();
	}
	
	/**
	 * Builds /<app id>/scores from the com.facebook.sdk.ApplicationId manifest meta-data, so app
	 * id 12345 gives /12345/scores. Without that entry, the path becomes //scores.
	 */
	public static void getFacebookFriendsScore() {
		String request = "/" + getMetaDataString("com.facebook.sdk.ApplicationId", "") + "/scores";
		requestFacebookFriendsScores(request);
	}
	
	private static void requestFacebookFriendsScores(String request){
		GraphRequest friendScoreRequest = new GraphRequest(
	            AccessToken.getCurrentAccessToken(),
	            request,
	            null,
	            HttpMethod.GET,
	            new GraphRequest.Callback() {
					// Success passes the whole response JSON through as a string.
					public void onCompleted(GraphResponse response) {
						if (response.getError() == null) {
							notifyFacebookFriendsScores(response.getJSONObject().toString());
						}
						else{
							notifyFacebookFriendsScoreFailed();
						}
					}
	        });
		friendScoreRequest.executeAsync();
	}
	
	/**
	 * Creates a fresh loader for each request and hands it the current activity before loading.
	 */
	public static void getFacebookFriendsImage(String facebookId) {
		FacebookFriendsImageLoader loader = new FacebookFriendsImageLoader();
		loader.setActivity(currentActivity);
		loader.loadFriendImage(facebookId, true);
	}
	
	/**
	 * Clears the cached id and name in both cases, so Storage features stop working until the next
	 * login fills them.
	 */
	public static void logoutFacebook(){
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if(accessToken != null){
			LoginManager.getInstance().logOut();
		}
		else{
			Log.e("AdPluginError", "logoutFacebook: already logout");
		}
		facebookUserId = "";
		facebookUserName = "";
	}
	
	/**
	 * The callback is registered before show. The dialog opens only when the SDK can show link
	 * content; otherwise no callback fires.
	 */
	public static void shareFacebook(String link, String title, String content){
		ShareLinkContent linkContent = new ShareLinkContent.Builder()
	        .setContentUrl(Uri.parse(link))
	        .setContentTitle(title)
	        .setContentDescription(content)
	        .build();
		ShareDialog shareDialog = new ShareDialog(currentActivity);
		shareDialog.registerCallback(callbackManager,
			new FacebookCallback<Sharer.Result>() {
			@Override
			public void onSuccess(Sharer.Result result) {
		    	handleShareResult(result);
		    }
	
			public void handleShareResult(Sharer.Result result) {
				notifyFacebookShareSuccess();
	    	}
		    
		    @Override
		    public void onCancel() {
		    	notifyFacebookShareFailed();
		    }
		    
		    @Override
		    public void onError(FacebookException exception) {
		    	notifyFacebookShareFailed();
		    }
		});
        if (ShareDialog.canShow(ShareLinkContent.class)) {
        	shareDialog.show(linkContent);
        }
	}
	
	/**
	 * previewImageUrl has to be non-null, since isEmpty is called on it. An empty value leaves the
	 * preview unset.
	 */
	public static void inviteFacebook(String appLinkUrl, String previewImageUrl){
		AppInviteContent.Builder builder = new AppInviteContent.Builder();
		builder.setApplinkUrl(appLinkUrl);
		if(!previewImageUrl.isEmpty()){
			builder.setPreviewImageUrl(previewImageUrl);
		}
		AppInviteContent content = builder.build();
		AppInviteDialog appInviteDialog = new AppInviteDialog(currentActivity);
		AppInviteDialog.show(currentActivity, content);
		appInviteDialog.registerCallback(callbackManager,
			new FacebookCallback<AppInviteDialog.Result>() {

			@Override
			public void onSuccess(AppInviteDialog.Result result) {
				handleInviteResult(result);
			}
			
			public void handleInviteResult(AppInviteDialog.Result result) {
				notifyFacebookInviteSuccess();
			}
			
			@Override
			public void onCancel() {
				notifyFacebookInviteFailed();
			}
			
			@Override
			public void onError(FacebookException exception) {
				notifyFacebookInviteFailed();
			}
		});
	}
	
	/**
	 * Asynchronous GET /me. On success the id and name are replaced, and optString yields an empty
	 * string for a missing field. On error both keep their previous values and no callback is
	 * raised.
	 */
	private static void requestFacebookUserInfo(){
		GraphRequest graphRequest = new GraphRequest(
	            AccessToken.getCurrentAccessToken(),
	            "/me",
	            null,
	            HttpMethod.GET,
	            new GraphRequest.Callback() {
	                @Override
	                public void onCompleted(GraphResponse response) {
	                    if (response.getError() == null) {
	                    	JSONObject jsonObject = response.getJSONObject();
	                        String userId = jsonObject.optString("id");
	                        facebookUserName = jsonObject.optString("name");
	                        facebookUserId = userId;
	                    }
	                }
	            });
		graphRequest.executeAsync();
	}
	
	/**
	 * May be empty until login or the /me request has completed.
	 */
	public static String getFacebookUserID(){
		return facebookUserId;
	}
	
	public static String getFacebookUserName(){
		return facebookUserName;
	}
	
	/**
	 * The Facebook notify helpers below use the same routing as notifyPushAdClose.
	 */
	private static void notifyFacebookLoginSuccess(){
		if(call_type == CallType.CALLTYPE_CALLBYCOCOS2DX){
			nativeFacebookLoginSuccess();
	    }else if(call_type == CallType.CALLTYPE_CALLBYUNITY){
	    	if(callbackinterfaceforunity != null){
	    		callbackinterfaceforunity.onFacebookLoginSuccessListener();
	    	}else{
	    		Log.e("AdplugIn unity", "AdPlugIn.callbackinterfaceforunity == null");
	    	}
	    }else{
	    	Log.e("AdplugIn","NO CALL TYPE");
	    }
	}
	
	private static void notifyFacebookLoginFailed(){
		if(call_type == CallType.CALLTYPE_CALLBYCOCOS2DX){
			nativeFacebookLoginFailed();
	    }else if(call_type == CallType.CALLTYPE_CALLBYUNITY){
	    	if(callbackinterfaceforunity != null){
	    		callbackinterfaceforunity.onFacebookLoginFailedListener();
	    	}else{
	    		Log.e("AdplugIn unity", "AdPlugIn.callbackinterfaceforunity == null");
	    	}
	    }else{
	    	Log.e("AdplugIn","NO CALL TYPE");
	    }
	}
	
	/**
	 * Raised from requestPublishPermission on a success result.
	 */
	private static void notifyFacebookPublishGranted(){
		if(call_type == CallType.CALLTYPE_CALLBYCOCOS2DX){
			nativeFacebookReqPublishPermissionSuccess();
	    }else if(call_type == CallType.CALLTYPE_CALLBYUNITY){
	    	if(callbackinterfaceforunity != null){
	    		callbackinterfaceforunity.onFacebookReqPublishPermissionSuccessListener();
	    	}else{
	    		Log.e("AdplugIn unity", "AdPlugIn.callbackinterfaceforunity == null");
	    	}
	    }else{
	    	Log.e("AdplugIn","NO CALL TYPE");
	    }
	}
	
	private static void notifyFacebookPublishDenied(){
		if(call_type == CallType.CALLTYPE_CALLBYCOCOS2DX){
			nativeFacebookReqPublishPermissionFailed();
	    }else if(call_type == CallType.CALLTYPE_CALLBYUNITY){
	    	if(callbackinterfaceforunity != null){
	    		callbackinterfaceforunity.onFacebookReqPublishPermissionFailedListener();
	    	}else{
	    		Log.e("AdplugIn unity", "AdPlugIn.callbackinterfaceforunity == null");
	    	}
	    }else{
	    	Log.e("AdplugIn","NO CALL TYPE");
	    }
	}
	
	private static void notifyFacebookSubmitScoreSuccess(){
		if(call_type == CallType.CALLTYPE_CALLBYCOCOS2DX){
			nativeFacebookSubmitScoreSuccess();
	    }else if(call_type == CallType.CALLTYPE_CALLBYUNITY){
	    	if(callbackinterfaceforunity != null){
	    		callbackinterfaceforunity.onFacebookSubmitScoreSuccessListener();
	    	}else{
	    		Log.e("AdplugIn unity", "AdPlugIn.callbackinterfaceforunity == null");
	    	}
	    }else{
	    	Log.e("AdplugIn","NO CALL TYPE");
	    }
	}
	
	/**
	 * Carries the Graph error code from facebookSubmitScore.
	 */
	private static void notifyFacebookSubmitScoreFailed(int error_code){
		if(call_type == CallType.CALLTYPE_CALLBYCOCOS2DX){
			nativeFacebookSubmitScoreFailed(error_code);
	    }else if(call_type == CallType.CALLTYPE_CALLBYUNITY){
	    	if(callbackinterfaceforunity != null){
	    		callbackinterfaceforunity.onFacebookSubmitScoreFailedListener(error_code);
	    	}else{
	    		Log.e("AdplugIn unity", "AdPlugIn.callbackinterfaceforunity == null");
	    	}
	    }else{
	    	Log.e("AdplugIn","NO CALL TYPE");
	    }
	}
	
	/**
	 * Carries the raw Graph response JSON from the friends-score request.
	 */
	private static void notifyFacebookFriendsScores(String json){
		if(call_type == CallType.CALLTYPE_CALLBYCOCOS2DX){
			nativeFacebookGetFriendsScoreSuccess(json);
	    }else if(call_type == CallType.CALLTYPE_CALLBYUNITY){
	    	if(callbackinterfaceforunity != null){
	    		callbackinterfaceforunity.onFacebookGetFriendsScoreSuccessListener(json);
	    	}else{
	    		Log.e("AdplugIn unity", "AdPlugIn.callbackinterfaceforunity == null");
	    	}
	    }else{
	    	Log.e("AdplugIn","NO CALL TYPE");
	    }
	}

	private static void notifyFacebookFriendsScoreFailed(){
		if(call_type == CallType.CALLTYPE_CALLBYCOCOS2DX){
			nativeFacebookGetFriendsScoreFailed();
	    }else if(call_type == CallType.CALLTYPE_CALLBYUNITY){
	    	if(callbackinterfaceforunity != null){
	    		callbackinterfaceforunity.onFacebookGetFriendsScoreFailedListener();
	    	}else{
	    		Log.e("AdplugIn unity", "AdPlugIn.callbackinterfaceforunity == null");
	    	}
	    }else{
	    	Log.e("AdplugIn","NO CALL TYPE");
	    }
	}

	private static void notifyFacebookShareSuccess(){
		if(call_type == CallType.CALLTYPE_CALLBYCOCOS2DX){
			nativeFacebookShareSuccess();
	    }else if(call_type == CallType.CALLTYPE_CALLBYUNITY){
	    	if(callbackinterfaceforunity != null){
	    		callbackinterfaceforunity.onFacebookShareSuccessListener();
	    	}else{
	    		Log.e("AdplugIn unity", "AdPlugIn.callbackinterfaceforunity == null");
	    	}
	    }else{
	    	Log.e("AdplugIn","NO CALL TYPE");
	    }
	}

	private static void notifyFacebookShareFailed(){
		if(call_type == CallType.CALLTYPE_CALLBYCOCOS2DX){
			nativeFacebookShareFailed();
	    }else if(call_type == CallType.CALLTYPE_CALLBYUNITY){
	    	if(callbackinterfaceforunity != null){
	    		callbackinterfaceforunity.onFacebookShareFailedListener();
	    	}else{
	    		Log.e("AdplugIn unity", "AdPlugIn.callbackinterfaceforunity == null");
	    	}
	    }else{
	    	Log.e("AdplugIn","NO CALL TYPE");
	    }
	}

	private static void notifyFacebookInviteSuccess(){
		if(call_type == CallType.CALLTYPE_CALLBYCOCOS2DX){
			nativeFacebookInviteSuccess();
	    }else if(call_type == CallType.CALLTYPE_CALLBYUNITY){
	    	if(callbackinterfaceforunity != null){
	    		callbackinterfaceforunity.onFacebookInviteSuccessListener();
	    	}else{
	    		Log.e("AdplugIn unity", "AdPlugIn.callbackinterfaceforunity == null");
	    	}
	    }else{
	    	Log.e("AdplugIn","NO CALL TYPE");
	    }
	}

	private static void notifyFacebookInviteFailed(){
		if(call_type == CallType.CALLTYPE_CALLBYCOCOS2DX){
			nativeFacebookInviteFailed();
	    }else if(call_type == CallType.CALLTYPE_CALLBYUNITY){
	    	if(callbackinterfaceforunity != null){
	    		callbackinterfaceforunity.onFacebookInviteFailedListener();
	    	}else{
	    		Log.e("AdplugIn unity", "AdPlugIn.callbackinterfaceforunity == null");
	    	}
	    }else{
	    	Log.e("AdplugIn","NO CALL TYPE");
	    }
	}

//============================== Game Sparks ============================
	public static int isGSAlreadyLogin(){
		return useGameSparks && GSAndroidPlatform.gs().isAuthenticated() ? 1 : 0;
	}
	
	/**
	 * Device authentication with the id from getDeviceId and OS ANDROID. An empty device id sends
	 * nothing and raises no callback.
	 */
	public static void loginGS(String displayName) {
		if(useGameSparks){
			String deviceId = getDeviceId();
			if(!deviceId.isEmpty()){
				GSAndroidPlatform.gs().getRequestBuilder().createDeviceAuthenticationRequest()
		        	.setDeviceId(deviceId)
		        	.setDeviceOS("ANDROID")
		        	.setDisplayName(displayName)
		        	.send(new GSEventConsumer<GSResponseBuilder.AuthenticationResponse>() {
		        		public void onEvent(GSResponseBuilder.AuthenticationResponse response) {
		        			handleAuthResponse(response);
		        		}
		        		
		        		public void handleAuthResponse(GSResponseBuilder.AuthenticationResponse response) {
		        			String authToken = response.getAuthToken();
		        			String displayName = response.getDisplayName();
		        			String userId = response.getUserId();
		        			// A null or empty auth token counts as failure; a non-empty token
		        			// counts as success.
		        			if(authToken == null || authToken.isEmpty()){
		        				notifyGSLoginFailed();
							}
		        			else{
		        				notifyGSLoginSuccess(userId, displayName);
							}
		        		}
		            });
			}
		}
	}
	
	/**
	 * Connects GameSparks with the Facebook token. Without a Facebook login it only logs and
	 * raises no callback. Unlike loginGS, it does not check useGameSparks.
	 */
	public static void loginGSWithFacebook(){
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if(accessToken == null) {
			Log.e("AdPlugInLog", "facebook not login, please login facebook first!");
		}
		else{
			String facebookToken = accessToken.getToken();
			GSAndroidPlatform.gs().getRequestBuilder().createFacebookConnectRequest()
		    	.setAccessToken(facebookToken)
		    	.send(new GSEventConsumer<GSResponseBuilder.AuthenticationResponse>() {
		    		public void onEvent(GSResponseBuilder.AuthenticationResponse response) {
		    			handleAuthResponse(response);
		    		}
		    		
		    		public void handleAuthResponse(GSResponseBuilder.AuthenticationResponse response) {
		    			String authToken = response.getAuthToken();
		    			String displayName = response.getDisplayName();
		    			String userId = response.getUserId();
		    			if(authToken == null || authToken.isEmpty()){
		    				notifyGSLoginFailed();
						}
		    			else{
		    				notifyGSLoginSuccess(userId, displayName);
						}
		    		}
		        });
		}
	}
	
	/**
	 * Success or failure follows the response's hasErrors flag.
	 */
	public static void changeGSDisplayName(String newDisplayName){
		GSAndroidPlatform.gs().getRequestBuilder().createChangeUserDetailsRequest()
        	.setDisplayName(newDisplayName)
        	.send(new GSEventConsumer<GSResponseBuilder.ChangeUserDetailsResponse>() {
        		public void onEvent(GSResponseBuilder.ChangeUserDetailsResponse response) {
        			handleChangeResponse(response);
        		}
        		
        		public void handleChangeResponse(GSResponseBuilder.ChangeUserDetailsResponse response) {
        			if(!response.hasErrors()){
        				notifyGSChangeNameSuccess();
        			}
        			else{
        				notifyGSChangeNameFailed();
        			}
        		}
            });
	}
	
	/**
	 * Logs event eventKey with the score boxed as an Integer under attrKey. The result callback
	 * follows hasErrors.
	 */
	public static void submitGSScore(String eventKey, String attrKey, int score){
		if(useGameSparks){
			GSAndroidPlatform.gs().getRequestBuilder().createLogEventRequest()
				.setEventKey(eventKey)
				.setEventAttribute(attrKey, Integer.valueOf(score))
		        .send( new GSEventConsumer<GSResponseBuilder.LogEventResponse>() {
		        	public void onEvent(GSResponseBuilder.LogEventResponse response) {
		        		handleLogEventResponse(response);
		        	}
		        	
		        	public void handleLogEventResponse(GSResponseBuilder.LogEventResponse response) {  
		        		if(!response.hasErrors()){
		        			notifyGSSubmitScoreSuccess();
		        		}
		        		else{
		        			notifyGSSubmitScoreFailed();
		        		}
		        	}
		        });
		}
	}
	
	/**
	 * Fetches entryCount leaderboard rows around the player. It returns {"data":[...]}, with
	 * userId, userName, the scoreKey value and rank in each row. For example, scoreKey SCORE gives
	 * rows like {"userId":"p1","userName":"n1","SCORE":120,"rank":3}.
	 */
	public static void getAroundMeGSScore(String leaderboardCode, final String scoreKey, int entryCount){
		if(useGameSparks){
			GSAndroidPlatform.gs().getRequestBuilder().createAroundMeLeaderboardRequest()
				.setEntryCount(entryCount)
				.setLeaderboardShortCode(leaderboardCode)
		        .send( new GSEventConsumer<GSResponseBuilder.AroundMeLeaderboardResponse>() {
	
		        	public void onEvent(GSResponseBuilder.AroundMeLeaderboardResponse response) {
		        		handleLeaderboardResponse(response);
		        	}
		        	
		        	public void handleLeaderboardResponse(GSResponseBuilder.AroundMeLeaderboardResponse response) {  
		        		// data is read before the hasErrors check but used only on the success
		        		// branch.
		        		List<GSTypes.LeaderboardData> data = response.getData();
		        	    response.getLeaderboardShortCode();
		        	    if(!response.hasErrors()){
		        	    	JSONArray jArray = new JSONArray();
		        	    	for(GSTypes.LeaderboardData item : data) {
		        	    		JSONObject itemJson = new JSONObject();
		        	    		try {
									itemJson.put("userId", item.getUserId());
									itemJson.put("userName", item.getUserName());
									// JSONObject.put with a null value removes the key, so a row
									// without that number simply lacks it.
									itemJson.put(scoreKey, item.getNumber(scoreKey));
									itemJson.put("rank", item.getRank());
									
									jArray.put(itemJson);
								} catch (JSONException e) {
									e.printStackTrace();
									// Any JSON error abandons the whole result with a single
									// failure callback.
									notifyGSAroundMeScoreFailed();
									return;
								}
		        	    	}   
		        	    	JSONObject result = new JSONObject();
		        	    	try {
								result.put("data", jArray);
								notifyGSAroundMeScores(result.toString());
							} catch (JSONException e) {
								e.printStackTrace();
								notifyGSAroundMeScoreFailed();
								return;
							}
		        	    }
		        	    else{
		        	    	Log.e("AdPlugInLog", "response hasErrors");
		        	    	notifyGSAroundMeScoreFailed();
		        	    }
		        	}
		        });
		}
	}
	
	/**
	 * dataValue must be a JSON object string. Its top-level keys are copied into a map wrapped as
	 * GSData, and nested objects stay JSONObject or JSONArray values. Invalid JSON raises the
	 * failure callback and sends nothing. This method does not check useGameSparks.
	 */
	public static void submitGSGameData(String eventKey,String attrKey,String attrValue,String dataKey,String dataValue){
		GSData saveData = null;
		try {
			Map<String, Object> data = new HashMap<String, Object>();
			// Parsing happens before any network request, so invalid input fails synchronously.
			JSONObject dataValueJSON = new JSONObject(dataValue);
			Iterator<?> iter = dataValueJSON.keys();
			while(iter.hasNext()) {
	            String key = iter.next().toString();
	            Object value = dataValueJSON.get(key);
	            data.put(key, value);
	        }  
			saveData = new GSData(data);
		} catch (JSONException e) {
			e.printStackTrace();
			notifyGSSubmitGameDataFailed();
			return;
		}

		GSAndroidPlatform.gs().getRequestBuilder().createLogEventRequest()
				.setEventKey(eventKey)
				.setEventAttribute(attrKey, attrValue)
				.setEventAttribute(dataKey, saveData)
				.send( new GSEventConsumer<GSResponseBuilder.LogEventResponse>() {
					public void onEvent(GSResponseBuilder.LogEventResponse response) {
						handleLogEventResponse(response);
					}

					public void handleLogEventResponse(GSResponseBuilder.LogEventResponse response) {
						if(response.hasErrors()){
							Log.e("AdPlugInLog", "submitGSGameData ERROR!");
							notifyGSSubmitGameDataFailed();
						}
						else{
							notifyGSSubmitGameDataSuccess();
						}
					}
				});
	}
	
	/**
	 * Reads script data from a log-event response and returns it as JSON. When script data is
	 * present, the success callback runs first; if the response also has errors, the failure
	 * callback follows, so the engine can receive both. Missing script data gives only the failure
	 * callback.
	 */
	public static void getGSGameData(String eventKey,String attrKey,String attrValue){
		GSAndroidPlatform.gs().getRequestBuilder().createLogEventRequest()
				.setEventKey(eventKey)
				.setEventAttribute(attrKey, attrValue)
				.send( new GSEventConsumer<GSResponseBuilder.LogEventResponse>() {
					public void onEvent(GSResponseBuilder.LogEventResponse response) {
						handleLogEventResponse(response);
					}

					public void handleLogEventResponse(GSResponseBuilder.LogEventResponse response) {
						GSData gameData = response.getScriptData();
						if(gameData != null) {
							Map<String, Object> data = gameData.getBaseData();
							JSONObject dataJson = new JSONObject();
							for (Map.Entry<String, Object> entry : data.entrySet()) {
								try {
									dataJson.put(entry.getKey(), entry.getValue());
								} catch (JSONException e) {
									e.printStackTrace();
									notifyGSGameDataFailed();
									return;
								}
							}
							notifyGSGameData(dataJson.toString());
							if(response.hasErrors()){
								Log.e("AdPlugInLog", "getGSGameData ERROR!");
								notifyGSGameDataFailed();
							}
						}
						else {
							notifyGSGameDataFailed();
						}
					}
				});
	}

	/**
	 * Passes the GameSparks user id and display name from the auth response.
	 */
	private static void notifyGSLoginSuccess(String userId, String displayName) {
		if(call_type == CallType.CALLTYPE_CALLBYCOCOS2DX){
			nativeGSLoginSuccess(userId, displayName);
	    }else if(call_type == CallType.CALLTYPE_CALLBYUNITY){
	    	if(callbackinterfaceforunity != null){
	    		callbackinterfaceforunity.onGSLoginSuccessListener(userId, displayName);
	    	}else{
	    		Log.e("AdplugIn unity", "AdPlugIn.callbackinterfaceforunity == null");
	    	}
	    }else{
	    	Log.e("AdplugIn","NO CALL TYPE");
	    }
	}
	
	private static void notifyGSLoginFailed(){
		if(call_type == CallType.CALLTYPE_CALLBYCOCOS2DX){
			nativeGSLoginFailed();
	    }else if(call_type == CallType.CALLTYPE_CALLBYUNITY){
	    	if(callbackinterfaceforunity != null){
	    		callbackinterfaceforunity.onGSLoginFailedListener();
	    	}else{
	    		Log.e("AdplugIn unity", "AdPlugIn.callbackinterfaceforunity == null");
	    	}
	    }else{
	    	Log.e("AdplugIn","NO CALL TYPE");
	    }
	}
	
	private static void notifyGSSubmitScoreSuccess(){
		if(call_type == CallType.CALLTYPE_CALLBYCOCOS2DX){
			nativeGSSubmitScoreSuccess();
	    }else if(call_type == CallType.CALLTYPE_CALLBYUNITY){
	    	if(callbackinterfaceforunity != null){
	    		callbackinterfaceforunity.onGSSubmitScoreSuccessListener();
	    	}else{
	    		Log.e("AdplugIn unity", "AdPlugIn.callbackinterfaceforunity == null");
	    	}
	    }else{
	    	Log.e("AdplugIn","NO CALL TYPE");
	    }
	}
	
	private static void notifyGSSubmitScoreFailed(){
		if(call_type == CallType.CALLTYPE_CALLBYCOCOS2DX){
			nativeGSSubmitScoreFailed();
	    }else if(call_type == CallType.CALLTYPE_CALLBYUNITY){
	    	if(callbackinterfaceforunity != null){
	    		callbackinterfaceforunity.onGSSubmitScoreFailedListener();
	    	}else{
	    		Log.e("AdplugIn unity", "AdPlugIn.callbackinterfaceforunity == null");
	    	}
	    }else{
	    	Log.e("AdplugIn","NO CALL TYPE");
	    }
	}
	
	/**
	 * Carries the around-me JSON built in getAroundMeGSScore.
	 */
	private static void notifyGSAroundMeScores(String json){
		if(call_type == CallType.CALLTYPE_CALLBYCOCOS2DX){
			nativeGSGetArroundMeScoreSuccess(json);
	    }else if(call_type == CallType.CALLTYPE_CALLBYUNITY){
	    	if(callbackinterfaceforunity != null){
	    		callbackinterfaceforunity.onGSGetArroundMeScoreSuccessListener(json);	
	    	}else{
	    		Log.e("AdplugIn unity", "AdPlugIn.callbackinterfaceforunity == null");
	    	}
	    }else{
	    	Log.e("AdplugIn","NO CALL TYPE");
	    }
	}
	
	private static void notifyGSAroundMeScoreFailed(){
		if(call_type == CallType.CALLTYPE_CALLBYCOCOS2DX){
			nativeGSGetArroundMeScoreFailed();
	    }else if(call_type == CallType.CALLTYPE_CALLBYUNITY){
	    	if(callbackinterfaceforunity != null){
	    		callbackinterfaceforunity.onGSGetArroundMeScoreFailedListener();
	    	}else{
	    		Log.e("AdplugIn unity", "AdPlugIn.callbackinterfaceforunity == null");
	    	}
	    }else{
	    	Log.e("AdplugIn","NO CALL TYPE");
	    }
	}
	
	private static void notifyGSChangeNameSuccess(){
		if(call_type == CallType.CALLTYPE_CALLBYCOCOS2DX){
			nativeGSChangeNameSuccess();
	    }else if(call_type == CallType.CALLTYPE_CALLBYUNITY){
	    	if(callbackinterfaceforunity != null){
	    		callbackinterfaceforunity.onGSChangeNameSuccessListener();
	    	}else{
	    		Log.e("AdplugIn unity", "AdPlugIn.callbackinterfaceforunity == null");
	    	}
	    }else{
	    	Log.e("AdplugIn","NO CALL TYPE");
	    }
	}

	private static void notifyGSChangeNameFailed(){
		if(call_type == CallType.CALLTYPE_CALLBYCOCOS2DX){
			nativeGSChangeNameFailed();
	    }else if(call_type == CallType.CALLTYPE_CALLBYUNITY){
	    	if(callbackinterfaceforunity != null){
	    		callbackinterfaceforunity.onGSChangeNameFailedListener();
	    	}else{
	    		Log.e("AdplugIn unity", "AdPlugIn.callbackinterfaceforunity == null");
	    	}
	    }else{
	    	Log.e("AdplugIn","NO CALL TYPE");
	    }
	}

	private static void notifyGSSubmitGameDataSuccess(){
		if(call_type == CallType.CALLTYPE_CALLBYCOCOS2DX){
			nativeGSSubmitGameDataSuccess();
		}else if(call_type == CallType.CALLTYPE_CALLBYUNITY){
			if(callbackinterfaceforunity != null){
				callbackinterfaceforunity.onGSSubmitGameDataSuccessListener();
			}else{
				Log.e("AdplugIn unity", "AdPlugIn.callbackinterfaceforunity == null");
			}
		}else{
			Log.e("AdplugIn","NO CALL TYPE");
		}
	}

	private static void notifyGSSubmitGameDataFailed(){
		if(call_type == CallType.CALLTYPE_CALLBYCOCOS2DX){
			nativeGSSubmitGameDataFailed();
		}else if(call_type == CallType.CALLTYPE_CALLBYUNITY){
			if(callbackinterfaceforunity != null){
				callbackinterfaceforunity.onGSSubmitGameDataFailedListener();
			}else{
				Log.e("AdplugIn unity", "AdPlugIn.callbackinterfaceforunity == null");
			}
		}else{
			Log.e("AdplugIn","NO CALL TYPE");
		}
	}

	/**
	 * Carries the script-data JSON from getGSGameData.
	 */
	private static void notifyGSGameData(String dataJson){
		if(call_type == CallType.CALLTYPE_CALLBYCOCOS2DX){
			nativeGSGetGameDataSuccess(dataJson);
		}else if(call_type == CallType.CALLTYPE_CALLBYUNITY){
			if(callbackinterfaceforunity != null){
				callbackinterfaceforunity.onGSGetGameDataSuccessListener(dataJson);
			}else{
				Log.e("AdplugIn unity", "AdPlugIn.callbackinterfaceforunity == null");
			}
		}else{
			Log.e("AdplugIn","NO CALL TYPE");
		}
	}

	private static void notifyGSGameDataFailed(){
		if(call_type == CallType.CALLTYPE_CALLBYCOCOS2DX){
			nativeGSGetGameDataFailed();
		}else if(call_type == CallType.CALLTYPE_CALLBYUNITY){
			if(callbackinterfaceforunity != null){
				callbackinterfaceforunity.onGSGetGameDataFailedListener();
			}else{
				Log.e("AdplugIn unity", "AdPlugIn.callbackinterfaceforunity == null");
			}
		}else{
			Log.e("AdplugIn","NO CALL TYPE");
		}
	}

	//================================ Local Video =============================================
	public static void initLocalVideo(String videoName, int fromRange, int toRange){
		AdPlugInCore.getInstance().initLocalVideo(videoName, fromRange, toRange);
	}
	
	public static int ifSucFetchLocalVideo(){
		return AdPlugInCore.getInstance().ifSucLocalVideo() ? 1 : 0;
	}
	
	public static void showLocalVideo(){
		AdPlugInCore.getInstance().showLocalVideo();
	}
	
//================================ Native Banner =============================================
	
	public static void initNativeBanner(String id){
		nativeBannerView = new AdView(currentActivity);
	    nativeBannerView.setAdSize(AdSize.MEDIUM_RECTANGLE);
	    nativeBannerView.setAdUnitId(id);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    nativeBannerView.loadAd(adRequest);
	    
        RelativeLayout mainLayout = new RelativeLayout(currentActivity.getApplicationContext());
        RelativeLayout.LayoutParams mainLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        View relativeCenter = new View(currentActivity);
        // The 1-pixel centred view carries id 1 so the banner's BELOW rule can anchor to it,
        // putting the banner just under the screen's midline.
        relativeCenter.setId(1);
        RelativeLayout.LayoutParams relativeCenterParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
        relativeCenterParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        mainLayout.addView(relativeCenter, relativeCenterParams);
        RelativeLayout.LayoutParams bannerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        bannerLayoutParams.addRule(RelativeLayout.BELOW, 1);
        mainLayout.addView(nativeBannerView, bannerLayoutParams);
        // addContentView overlays the layout on the existing content instead of replacing it.
        currentActivity.addContentView(mainLayout, mainLayoutParams);
        
	    nativeBannerView.setVisibility(View.GONE);
	    nativeBannerView.setAdListener(new AdListener(){
			@Override
			public void onAdClosed() {
				super.onAdClosed();
			}
		
			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				AdRequest adRequest = new AdRequest.Builder().build();
			    nativeBannerView.loadAd(adRequest);
			} 
		
			@Override
			public void onAdLeftApplication(){
				super.onAdLeftApplication();
			}
		
			@Override
			public void onAdOpened(){
				super.onAdOpened();
			}
		
			@Override
			public void onAdLoaded(){
				super.onAdLoaded();
				// Only this callback sets the ready flag, which ifSucFetchNativeBanner and
				// showNativeBanner read.
				nativeBannerReady = true;
			}
	    });
	}
	
	public static int ifSucFetchNativeBanner(){
		return nativeBannerReady ? 1 : 0;
	}
	
	/**
	 * View changes have to happen on the UI thread, so they are posted there; show acts only after
	 * a successful load.
	 */
	public static void showNativeBanner(){
		if(nativeBannerReady && nativeBannerView != null){
			currentActivity.runOnUiThread(new Runnable() {  
	        	public void run() {  
					nativeBannerView.setVisibility(View.VISIBLE);
	        	}
			});
		}
	}
	
	public static void hideNativeBanner(){
		if(nativeBannerView != null){
			currentActivity.runOnUiThread(new Runnable() {  
	        	public void run() {  
					nativeBannerView.setVisibility(View.GONE);
	        	}
			});
		}
	}

//================================ Microphone =============================================
	public static int isHaveMicrophone(){
		return (PermissionChecker.checkSelfPermission(currentActivity, Manifest.permission.RECORD_AUDIO)
		        == PermissionChecker.PERMISSION_GRANTED) ? 1 : 0;
	}
	
	/**
	 * Requests RECORD_AUDIO with request code 100, only if it is not granted. The answer arrives
	 * in the activity's onRequestPermissionsResult, not here.
	 */
	public static void requestMicrophone(){
		if(PermissionChecker.checkSelfPermission(currentActivity, Manifest.permission.RECORD_AUDIO)
		        != PermissionChecker.PERMISSION_GRANTED){
			ActivityCompat.requestPermissions(currentActivity,
	                new String[]{Manifest.permission.RECORD_AUDIO},
	                100);
		}
	}
	
	/**
	 * Uses the same request code 100 as the microphone request, so the activity tells the two
	 * apart by the permissions array.
	 */
	public static void requestExternalStorage(){
		if(PermissionChecker.checkSelfPermission(currentActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
		        != PermissionChecker.PERMISSION_GRANTED){
			ActivityCompat.requestPermissions(currentActivity,
	                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
	                100);
		}
	}
	
	/**
	 * Returns 1 below KitKat, where this check isn't made. Otherwise it reads the hidden
	 * OP_POST_NOTIFICATION op and calls checkOpNoThrow by reflection. Mode 0,
	 * AppOpsManager.MODE_ALLOWED, gives 1, and any other mode gives 0. Any reflection failure also
	 * returns 1.
	 */
	public static int isNotificationEnabled(){
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
			return 1;
		}
		
		try {
		    AppOpsManager appOps = (AppOpsManager) currentActivity.getSystemService(Context.APP_OPS_SERVICE);
		    ApplicationInfo appInfo = currentActivity.getApplicationInfo();
		    String pkg = currentActivity.getApplicationContext().getPackageName();
		    int uid = appInfo.uid;
		    Class appOpsClass = Class.forName(AppOpsManager.class.getName());
		    Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
		    Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
		    // The field is static, so the object passed to get is ignored.
		    int value = (Integer)opPostNotificationValue.get(Integer.class);
		    return ((Integer)checkOpNoThrowMethod.invoke(appOps, value, uid, pkg) == 0) ? 1 : 0;
		} catch (ClassNotFoundException e) {
		    e.printStackTrace();
		} catch (NoSuchMethodException e) {
		    e.printStackTrace();
		} catch (NoSuchFieldException e) {
		    e.printStackTrace();
		} catch (InvocationTargetException e) {
		    e.printStackTrace();
		} catch (IllegalAccessException e) {
		    e.printStackTrace();
		}
		return 1;
	}
	
	/**
	 * Opens the system settings screen.
	 */
	public static void goToSet(){
		if (Build.VERSION.SDK_INT >= 1) {
			Intent intent = new Intent(Settings.ACTION_SETTINGS);
		    currentActivity.startActivity(intent);
		}
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Intent intent = new Intent(Settings.ACTION_SETTINGS);
		    currentActivity.startActivity(intent);
		}
	}

	/**
	 * Reads a string from the app's manifest meta-data. It returns defaultValue when the bundle or
	 * the key is absent.
	 */
	private static String getMetaDataString(String key, String defaultValue){
		Bundle bundle = getMetaDataBundle(currentActivity.getPackageManager(), currentActivity.getPackageName());
		if(bundle != null && bundle.containsKey(key)){
			return bundle.getString(key);
		}
		else{
			return defaultValue;
		}
	}

	/**
	 * Null when the package isn't found or the manifest declares no meta-data.
	 */
	private static Bundle getMetaDataBundle(PackageManager packageManager, String packageName){
		Bundle bundle = null;
		try {
			bundle = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("getMetaDataBundle", e.getMessage(), e);
		}
		return bundle;
	}

	/**
	 * Appends name to a fixed short-link address and opens it in a viewer.
	 */
	public static void oneLink(String name){
		Uri uri = Uri.parse("http://onelink.to/" + name);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		currentActivity.startActivity(intent);
	}

	public static int getBannerHeightPx(){
		return MoPubAdManager.getInstance().getBannerHeight();
	}

	/**
	 * screenLayout & 0xf is the screen-size class. Large (3) and xlarge (4) return true; normal
	 * (2) and small (1) return false.
	 */
	public static boolean isPad(Context context){
		return (context.getResources().getConfiguration().screenLayout & 0xf) >= 3;
	}

	/**
	 * Native callbacks used when call_type is Cocos2d-x. Their bodies come from a native library
	 * that has to be loaded before the first call; otherwise the runtime throws
	 * UnsatisfiedLinkError.
	 */
	public static native void nativeSetInitEnvironment(Context ctx);
	public static native void nativeBackPressed();
	public static native void nativeNetworkStateChanged(int state);
	public static native void nativeFacebookLoginSuccess();
	public static native void nativeFacebookLoginFailed();
	public static native void nativeFacebookReqPublishPermissionSuccess();
	public static native void nativeFacebookReqPublishPermissionFailed();
	public static native void nativeFacebookSubmitScoreSuccess();
	public static native void nativeFacebookSubmitScoreFailed(int errorCode);
	public static native void nativeFacebookGetFriendsScoreSuccess(String jsonStr);
	public static native void nativeFacebookGetFriendsScoreFailed();
	public static native void nativeFacebookGetFriendsImageSuccess(String jsonStr);
	public static native void nativeFacebookGetFriendsImageFailed();
	public static native void nativeFacebookShareSuccess();
	public static native void nativeFacebookShareFailed();
	public static native void nativeFacebookInviteSuccess();
	public static native void nativeFacebookInviteFailed();
	public static native void nativeGSLoginSuccess(String userId, String displayName);
	public static native void nativeGSLoginFailed();
	public static native void nativeGSSubmitScoreSuccess();
	public static native void nativeGSSubmitScoreFailed();
	public static native void nativeGSGetArroundMeScoreSuccess(String jsonStr);
	public static native void nativeGSGetArroundMeScoreFailed();
	public static native void nativeGSChangeNameSuccess();
	public static native void nativeGSChangeNameFailed();
	public static native void nativeGSSubmitGameDataSuccess();
	public static native void nativeGSSubmitGameDataFailed();
	public static native void nativeGSGetGameDataSuccess(String dataJson);
	public static native void nativeGSGetGameDataFailed();
	
	public static native void nativeStartAudio();
	public static native void nativeFinishAudio();
	public static native void nativeFinishReward(String appName);
	public static native void nativeNotFinishReward(String appName);
	public static native void nativeClickAd();
	public static native void nativePushAdClose();
	public static native void nativePushAdStart();
	public static native void nativePushAdClick();
	
	public static native void nativePushAdStartNameN(String name);
	public static native void nativePushAdClickNameN(String name);
	
	public static native void nativePushAdVideoClose();
	public static native void nativePushAdVideoStart();
	public static native void nativePushAdVideoClick();
	
	public static native void nativePushAdVideoStartNameN(String name);
	public static native void nativePushAdVideoClickNameN(String name);
	
	public static native void nativeShowAd();
	public static native void nativeHideAd();
	public static native void nativeFetchSuccessdAd();
	public static native void nativeFetchFailedAd();
	public static native void nativeTestFunc(String data);
	public static native void nativeAppWallClick(String adUri);
	public static native void nativeAppWallClose();
	public static native void nativeAppWallExitApplication();
	public static native void nativeLocalVideoClose();
	
	public static native void nativefirebaseGetScoresSuccess(String jsonStr);
	public static native void nativefirebaseGetScoresFailed();
	public static native void nativefirebaseInfoboxIsNeedUpdate(int result);
	public static native void nativefirebaseInfoboxGetUpdateSuccess(String jsonStr);
	public static native void nativefirebaseInfoboxGetUpdateFailed();
	public static native void nativefirebaseGetMetaDataSuccess(String jsonStr);
	public static native void nativefirebaseGetMetaDataFailed();
	public static native void nativefirebaseIsNeedDownloadFile(int result);
	public static native void nativefirebaseDownloadFileSuccess();
	public static native void nativefirebaseDownloadFileFailed(int reason);
	public static native void nativePurchaseID(String id, boolean result, boolean isSubscribed);
	public static native void nativeGetProductPrice(String sku, String currencyCode, String price, boolean isSubscribed);

	/**
	 * Routes a back press to the engine with the same scheme as the notify helpers, under
	 * different log tags.
	 */
	public static void onBackPressed() {
		if(call_type == CallType.CALLTYPE_CALLBYCOCOS2DX){
			nativeBackPressed();
	    }else if(call_type == CallType.CALLTYPE_CALLBYUNITY){
	    	if(callbackinterfaceforunity != null){
	    		callbackinterfaceforunity.onBackPressed();
	    	}else{
	    		Log.e("AdvertiseClass unity", "AdPlugIn.callbackinterfaceforunity == null");
	    	}
	    }else{
	    	Log.e("AdvertiseClass","NO CALL TYPE");
	    }
	}
	
	/**
	 * Routes a network-state code to the engine; the code is passed through unchanged.
	 */
	public static void onNetworkStateChanged(int state) {
		if(call_type == CallType.CALLTYPE_CALLBYCOCOS2DX){
			nativeNetworkStateChanged(state);
	    }else if(call_type == CallType.CALLTYPE_CALLBYUNITY){
	    	if(callbackinterfaceforunity != null){
	    		callbackinterfaceforunity.onNetworkStateChanged(state);
	    	}else{
	    		Log.e("AdvertiseClass unity", "AdPlugIn.callbackinterfaceforunity == null");
	    	}
	    }else{
	    	Log.e("AdvertiseClass","NO CALL TYPE");
	    }
	}
	
	/**
	 * Uses the per-type API below Lollipop and the all-networks API from Lollipop on.
	 */
	public static int isNetworkConnected(){
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
			return isNetworkConnectedLegacy();
		}
		else{
			return isNetworkConnectedModern();
		}
	}
	
	/**
	 * Only Wi-Fi and mobile are checked, so a device connected by another transport reports 0. Any
	 * exception also gives 0.
	 */
	private static int isNetworkConnectedLegacy() {
		boolean isAvailable = false;   
		if(currentActivity == null) return isAvailable ? 1 : 0;

	    try {
	    	ConnectivityManager manager = (ConnectivityManager) currentActivity.getSystemService(Activity.CONNECTIVITY_SERVICE);   
	    	NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);   
	    	NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);   
	    	if ((wifi != null && wifi.isConnected()) || (mobile != null && mobile.isConnected())) {   
	    		isAvailable = true;   
	    	}   
	    }
	    catch (Exception e) {
	    	e.printStackTrace();
	    }
	    return isAvailable ? 1 : 0;
    }
	
	/**
	 * Returns 1 at the first connected network. If a network vanishes between getAllNetworks and
	 * getNetworkInfo, the null info throws. The catch then returns 0 unless a connected network
	 * came earlier.
	 */
	private static int isNetworkConnectedModern() {
		boolean isAvailable = false;   
		if(currentActivity == null) return isAvailable ? 1 : 0;

	    try {
	    	ConnectivityManager manager = (ConnectivityManager) currentActivity.getSystemService(Activity.CONNECTIVITY_SERVICE); 
	    	Network[] networks = manager.getAllNetworks();
    		for(int i = 0; i < networks.length; ++i){
    			NetworkInfo info = manager.getNetworkInfo(networks[i]);
    			if(info.isConnected()){
    				 isAvailable = true;
    				 break;
    			}
    		}
	    }
	    catch (Exception e) {
	    	e.printStackTrace();
	    }
	    return isAvailable ? 1 : 0;
    }
	
	public static void closeAppWall(){
		AdPlugInCore.closeAppWall();
	}
	
	/**
	 * Logs the event with an empty parameter bundle.
	 */
	public static void firebaseEvent(String eventName){
		if(useFireBaseAnalytics){
			Bundle params = new Bundle();
			FirebaseAnalytics.getInstance(currentActivity).logEvent(eventName, params);
		}
	}
	
	public static void firebaseSetUserProperty(String propertyName, String value){
		if(useFireBaseAnalytics){
			FirebaseAnalytics.getInstance(currentActivity).setUserProperty(propertyName, value);
		}
	}
	
	/**
	 * Returns the last activated Remote Config value. For an unknown key, Remote Config returns
	 * its static default.
	 */
	public static String getFrieBaseCfgString(String key){
		if(useFireBaseCfg){
			return FirebaseRemoteConfig.getInstance().getString(key);
		}
		else{
			return "";
		}
	}
	
	public static long getFrieBaseCfgLong(String key){
		if(useFireBaseCfg){
			return FirebaseRemoteConfig.getInstance().getLong(key);
		}
		else{
			return 0;
		}
	}
	
	/**
	 * Leaderboard key, in priority order: fb plus the Facebook id, google plus the advertising id,
	 * then id plus the device id (for example fb42). If Facebook is logged in but the id is still
	 * empty, a /me request starts and this call falls through to the next option. It returns an
	 * empty string when Database is off, which makes saveFirebaseScore write nothing.
	 */
	public static String getFirebaseRankID(){
		if(useFireBaseDataBase){
	        if(isFacebookAlreadyLogin() != 0 && facebookUserId.isEmpty()){
				requestFacebookUserInfo();
			}

			if(isFacebookAlreadyLogin() != 0 && !facebookUserId.isEmpty()){
				return "fb" + facebookUserId;
			}
			else if(!googleAdvertisingId.isEmpty()){
				return "google" + googleAdvertisingId;
			}
			else{
				return "id" + getDeviceId();
			}
		}
		else{
			return "";
		}
	}

	/**
	 * Display name for a score entry: the Facebook name for fb-prefixed ids once it is known,
	 * otherwise id plus the device id.
	 */
	private static String getFirebaseDisplayName(String userId){
		String displayName = "id" + getDeviceId();
		if(userId.isEmpty()){
			return displayName;
		}
		else{
			if(userId.startsWith("fb")){
				if(!facebookUserName.isEmpty()){
					displayName = facebookUserName;
				}
			}
		}
		return displayName;
	}
	
	/**
	 * Despite the Firebase gating, this downloads url over a plain URLConnection and caches the
	 * body for the calendar day. The first call of a day starts a background download and returns
	 * an empty string. Later calls return the cached body once it arrives, so callers poll.
	 * Without sign-in it starts the sign-in ladder and also returns an empty string.
	 */
	public static String getFireBaseDBData(final String url){
		if(useFireBaseDataBase){
			if(firebaseSignedIn){
				Date today = new Date();
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				String todayStr = dateFormat.format(today);
				boolean fetchedToday = false;
				if(infoboxFetchTime != null){
					// Dates compare as yyyy-MM-dd strings in the default time zone. A body fetched
					// just before midnight is stale a few minutes later, which resets
					// infoboxFetchNeeded.
					if(dateFormat.format(infoboxFetchTime).equalsIgnoreCase(todayStr)){
						fetchedToday = true;
					}
					else{
						fetchedToday = false;
						infoboxFetchNeeded = true;
					}
				}
				
				// infoboxFetchTime is null before the first download, which leaves fetchedToday
				// false.
				if(infoboxCache.isEmpty() || !fetchedToday){
					if(infoboxFetchNeeded){
						// Cleared before the thread starts, so calls made while it runs don't
						// start a second download.
						infoboxFetchNeeded = false;
						new Thread() {
							public void run() {
								try{
									URL jsonUrl = new URL(url);
									URLConnection urlConnection = jsonUrl.openConnection();
									
									ByteArrayOutputStream baos = new ByteArrayOutputStream();
									byte[] b = new byte[1024];
									int bytes = 0;
									InputStream in = urlConnection.getInputStream();
									
									while((bytes = in.read(b)) != -1){
										baos.write(b, 0, bytes);
									}
									in.close();
									// The body is decoded as UTF-8. The fetch time is set only
									// after a complete read.
									infoboxCache = baos.toString("UTF-8");
									infoboxFetchTime = new Date();
								}
								catch(Exception e){
									// A failure re-arms the download for the next call.
									infoboxFetchNeeded = true;
									e.printStackTrace();
								}
							}
						}.start();
					}
					return "";
				}
				else{
					return infoboxCache;
				}
			}
			else{
				// Same sign-in ladder as setMainActivity. This call still returns an empty string,
				// and the next call uses the new state.
				if(firebaseAuth.getCurrentUser() == null){
					AccessToken accessToken = AccessToken.getCurrentAccessToken();
				    if(accessToken != null){
				    	firebaseAuth.signOut();
						AuthCredential credential = FacebookAuthProvider.getCredential(accessToken.getToken());
					    firebaseAuth.signInWithCredential(credential)
								.addOnCompleteListener(new OnCompleteListener<AuthResult>() {
									@Override
									public void onComplete(@NonNull Task<AuthResult> task) {
										firebaseSignedIn = task.isSuccessful();
										if (!task.isSuccessful()) {
											firebaseAuth.signOut();
											firebaseAuth.signInAnonymously()
													.addOnCompleteListener(new OnCompleteListener<AuthResult>() {
														@Override
														public void onComplete(@NonNull Task<AuthResult> task) {
															firebaseSignedIn = task.isSuccessful();
														}
													});
										}
									}
								});
				    }
				    else{
				    	firebaseAuth.signOut();
						 firebaseAuth.signInAnonymously()
								.addOnCompleteListener(new OnCompleteListener<AuthResult>() {
									@Override
									public void onComplete(@NonNull Task<AuthResult> task) {
										firebaseSignedIn = task.isSuccessful();
									}
								});
				    }
				}
				else{
					firebaseSignedIn = true;
				}
				return "";
			}
		}
		else {
			return "";
		}
	}
	
	/**
	 * Writes the score at once when signed in, otherwise after the sign-in ladder succeeds. No
	 * engine callback reports the outcome.
	 */
	public static void submitFireBaseScore(final String gameID, final int score){
		if(useFireBaseDataBase){
			if(firebaseSignedIn){
				saveFirebaseScore(gameID, getFirebaseRankID(), score);
			}
			else{
				// When not signed in, the score write moves into the completion callbacks, so it
				// happens only after Firebase Auth reports success.
				if(firebaseAuth.getCurrentUser() == null){
					AccessToken accessToken = AccessToken.getCurrentAccessToken();
				    if(accessToken != null){
				    	firebaseAuth.signOut();
						AuthCredential credential = FacebookAuthProvider.getCredential(accessToken.getToken());
					    firebaseAuth.signInWithCredential(credential)
								.addOnCompleteListener(new OnCompleteListener<AuthResult>() {
									@Override
									public void onComplete(@NonNull Task<AuthResult> task) {
										firebaseSignedIn = task.isSuccessful();
										if (!firebaseSignedIn) {
											firebaseAuth.signOut();
											 firebaseAuth.signInAnonymously()
													.addOnCompleteListener(new OnCompleteListener<AuthResult>() {
														@Override
														public void onComplete(@NonNull Task<AuthResult> task) {
															firebaseSignedIn = task.isSuccessful();
															if(firebaseSignedIn){
																saveFirebaseScore(gameID, getFirebaseRankID(), score);
															}
														}
													});
										}
										else{
											saveFirebaseScore(gameID, getFirebaseRankID(), score);
										}
									}
								});
				    }
				    else{
				    	firebaseAuth.signOut();
						 firebaseAuth.signInAnonymously()
								.addOnCompleteListener(new OnCompleteListener<AuthResult>() {
									@Override
									public void onComplete(@NonNull Task<AuthResult> task) {
										firebaseSignedIn = task.isSuccessful();
										if(firebaseSignedIn){
											saveFirebaseScore(gameID, getFirebaseRankID(), score);
										}
									}
								});
				    }
				}
				else{
					// A user left from an earlier session counts as signed in, so the write
					// proceeds at once.
					firebaseSignedIn = true;
					saveFirebaseScore(gameID, getFirebaseRankID(), score);
				}
			}
		}
	}
	
	/**
	 * Writes {name, score} at /<gameID>/scores/<userId> with setValue, replacing whatever was
	 * stored, whether the old score was higher or lower. For example, game g1, id fb42 and score
	 * 120 write /g1/scores/fb42 = {name: ..., score: 120}.
	 */
	private static void saveFirebaseScore(String gameID, final String userId, final int score) {
		if(useFireBaseDataBase && !userId.isEmpty()){
			DatabaseReference scoresRef = FirebaseDatabase.getInstance().getReference("/" + gameID + "/scores");
			Map<String, Object> data = new HashMap<String, Object>();
	    	data.put("name", getFirebaseDisplayName(userId));
	    	data.put("score", score);
	        scoresRef.child(userId).setValue(data);
		}
    }
	
	/**
	 * Returns scores through notifyFirebaseScores, signing in first if needed. Database off or a
	 * failed anonymous sign-in gives the failure callback.
	 */
	public static void getFireBaseScores(final String gameID){
		if(useFireBaseDataBase){
			if(firebaseSignedIn){
				fetchFirebaseScores(gameID);
			}
			else{
				if(firebaseAuth.getCurrentUser() == null){
					AccessToken accessToken = AccessToken.getCurrentAccessToken();
				    if(accessToken != null){
				    	firebaseAuth.signOut();
						AuthCredential credential = FacebookAuthProvider.getCredential(accessToken.getToken());
					    firebaseAuth.signInWithCredential(credential)
								.addOnCompleteListener(new OnCompleteListener<AuthResult>() {
									@Override
									public void onComplete(@NonNull Task<AuthResult> task) {
										firebaseSignedIn = task.isSuccessful();
										if (firebaseSignedIn) {
											fetchFirebaseScores(gameID);
										}
										else{
											firebaseAuth.signOut();
											 firebaseAuth.signInAnonymously()
													.addOnCompleteListener(new OnCompleteListener<AuthResult>() {
														@Override
														public void onComplete(@NonNull Task<AuthResult> task) {
															firebaseSignedIn = task.isSuccessful();
															if (firebaseSignedIn) {
																fetchFirebaseScores(gameID);
															}
															else{
																// Both sign-in routes failed, so the engine gets the
																// failure callback.
																notifyFirebaseGetScoresFailed();
															}
														}
													});
										}
									}
								});
				    }
				    else{
				    	firebaseAuth.signOut();
						 firebaseAuth.signInAnonymously()
								.addOnCompleteListener(new OnCompleteListener<AuthResult>() {
									@Override
									public void onComplete(@NonNull Task<AuthResult> task) {
										firebaseSignedIn = task.isSuccessful();
										if (firebaseSignedIn) {
											fetchFirebaseScores(gameID);
										}
										else{
											notifyFirebaseGetScoresFailed();
										}
									}
								});
				    }
				}
				else{
					firebaseSignedIn = true;
					fetchFirebaseScores(gameID);
				}
			}
		}
		else{
			notifyFirebaseGetScoresFailed();
		}
	}
	
	/**
	 * Reads the top scores once and returns them as JSON keyed by user id, for example
	 * {"fb42":{"name":"...","score":120}}. JSONObject.wrap turns each stored map into a nested
	 * object.
	 */
	private static void fetchFirebaseScores(String gameID){
		if(useFireBaseDataBase){
			DatabaseReference scoresRef = FirebaseDatabase.getInstance().getReference("/" + gameID + "/scores");
			// orderByChild("score") with limitToLast(100) keeps the 100 highest scores. The
			// result JSON is keyed by user id, so its key order is not guaranteed to be rank
			// order.
			Query scoreQuery = scoresRef.orderByChild("score").limitToLast(100);
			ValueEventListener valueEventListener = new ValueEventListener() {
		            @Override
		            public void onDataChange( DataSnapshot dataSnapshot ) { 
		        	    JSONObject scoreJSON = new JSONObject();
		        	    for(DataSnapshot item : dataSnapshot.getChildren()){
							try {
								// A JSONException from one entry abandons the whole result.
								scoreJSON.put(item.getKey(), JSONObject.wrap(item.getValue()));
							} catch (JSONException e) {
								e.printStackTrace();
			        			notifyFirebaseGetScoresFailed();
			        			return;
							}
		        	    }
					    notifyFirebaseScores(scoreJSON.toString());
		            }

					@Override
				    public void onCancelled(DatabaseError error) {
		                Log.w("AdPlugInLog", "Failed to read value.", error.toException());
	        			notifyFirebaseGetScoresFailed();
					}
		        };
		        // A single-value listener fires once and is then removed, so each call yields one
		        // callback.
		        scoreQuery.addListenerForSingleValueEvent(valueEventListener);
		}
		else{
			notifyFirebaseGetScoresFailed();
		}
	}
	
	private static void notifyFirebaseScores(String scoreJsonStr){
		if(call_type == CallType.CALLTYPE_CALLBYCOCOS2DX){
			nativefirebaseGetScoresSuccess(scoreJsonStr);
	    }else if(call_type == CallType.CALLTYPE_CALLBYUNITY){
	    	if(callbackinterfaceforunity != null){
	    		callbackinterfaceforunity.onFirebaseGetScoresSuccessListener(scoreJsonStr);
	    	}else{
	    		Log.e("AdplugIn unity", "AdPlugIn.callbackinterfaceforunity == null");
	    	}
	    }else{
	    	Log.e("AdplugIn","NO CALL TYPE");
	    }
	}
	
	private static void notifyFirebaseGetScoresFailed(){
		if(call_type == CallType.CALLTYPE_CALLBYCOCOS2DX){
			nativefirebaseGetScoresFailed();
	    }else if(call_type == CallType.CALLTYPE_CALLBYUNITY){
	    	if(callbackinterfaceforunity != null){
	    		callbackinterfaceforunity.onFirebaseGetScoresFailedListener();
	    	}else{
	    		Log.e("AdplugIn unity", "AdPlugIn.callbackinterfaceforunity == null");
	    	}
	    }else{
	    	Log.e("AdplugIn","NO CALL TYPE");
	    }
	}
	
	/**
	 * Result 1 means the stored infobox version is newer than this app's versionCode. Result 0
	 * covers both no update and every failure, including infobox off.
	 */
	public static void getFireBaseInfoboxVersion(final String gameID){
		if(useFireBaseInfobox){
			if(firebaseSignedIn){
				fetchInfoboxVersion(gameID);
			}
			else{
				if(firebaseAuth.getCurrentUser() == null){
					AccessToken accessToken = AccessToken.getCurrentAccessToken();
				    if(accessToken != null){
				    	firebaseAuth.signOut();
						AuthCredential credential = FacebookAuthProvider.getCredential(accessToken.getToken());
					    firebaseAuth.signInWithCredential(credential)
								.addOnCompleteListener(new OnCompleteListener<AuthResult>() {
									@Override
									public void onComplete(@NonNull Task<AuthResult> task) {
										firebaseSignedIn = task.isSuccessful();
										if (firebaseSignedIn) {
											fetchInfoboxVersion(gameID);
										}
										else{
											firebaseAuth.signOut();
											 firebaseAuth.signInAnonymously()
													.addOnCompleteListener(new OnCompleteListener<AuthResult>() {
														@Override
														public void onComplete(@NonNull Task<AuthResult> task) {
															firebaseSignedIn = task.isSuccessful();
															if (firebaseSignedIn) {
																fetchInfoboxVersion(gameID);
															}
															else{
																// An infobox check that can't sign in reports 0, the
																// same as no update.
																notifyInfoboxNeedUpdate(0);
															}
														}
													});
										}
									}
								});
				    }
				    else{
				    	firebaseAuth.signOut();
						 firebaseAuth.signInAnonymously()
								.addOnCompleteListener(new OnCompleteListener<AuthResult>() {
									@Override
									public void onComplete(@NonNull Task<AuthResult> task) {
										firebaseSignedIn = task.isSuccessful();
										if (firebaseSignedIn) {
											fetchInfoboxVersion(gameID);
										}
										else{
											notifyInfoboxNeedUpdate(0);
										}
									}
								});
				    }
				}
				else{
					firebaseSignedIn = true;
					fetchInfoboxVersion(gameID);
				}
			}
		}
		else{
			notifyInfoboxNeedUpdate(0);
		}
	}
	
	/**
	 * The path is /<gameID>/infobox/android/version, or android_debug in debug mode, so g1 gives
	 * /g1/infobox/android/version.
	 */
	private static void fetchInfoboxVersion(String gameID){
		if(useFireBaseInfobox){
			FirebaseDatabase database = FirebaseDatabase.getInstance();
			String infoboxPath = "/" + gameID + "/infobox";
			if(fireBaseInfoboxDebugMode){
				infoboxPath += "/android_debug";
			}
			else{
				infoboxPath += "/android";
			}
			infoboxPath += "/version";
			ValueEventListener infoboxVersionListener = new ValueEventListener() {
		            @Override
		            public void onDataChange( DataSnapshot dataSnapshot ) { 
		        	    // The cast expects the node to hold an integer. A missing node gives null
		        	    // here and counts as no update.
		        	    Long version = (Long) dataSnapshot.getValue();  
					    int localVersion = getVersion();
					    // Example: a stored 15 with versionCode 14 reports 1; a stored 14 or less
					    // reports 0.
					    if(version != null && version.intValue() > localVersion){
					    	notifyInfoboxNeedUpdate(1);
					    }
					    else{
	        				notifyInfoboxNeedUpdate(0);
        				}
		            }

					@Override
				    public void onCancelled(DatabaseError error) {
		                Log.w("AdPlugInLog", "Failed to read value.", error.toException());
	        			notifyInfoboxNeedUpdate(0);
					}
		        };
		        database.getReference(infoboxPath)
		            .addListenerForSingleValueEvent(infoboxVersionListener);
		}
		else{
			notifyInfoboxNeedUpdate(0);
		}
	}
	
	/**
	 * Same sign-in pattern as the other entry points; failures give notifyInfoboxUpdateFailed.
	 */
	public static void getFireBaseInfoboxUpdate(final String gameID, final String languageCode){
		if(useFireBaseInfobox){
			if(firebaseSignedIn){
				fetchInfoboxUpdate(gameID, languageCode);
			}
			else{
				if(firebaseAuth.getCurrentUser() == null){
					AccessToken accessToken = AccessToken.getCurrentAccessToken();
				    if(accessToken != null){
				    	firebaseAuth.signOut();
						AuthCredential credential = FacebookAuthProvider.getCredential(accessToken.getToken());
					    firebaseAuth.signInWithCredential(credential)
								.addOnCompleteListener(new OnCompleteListener<AuthResult>() {
									@Override
									public void onComplete(@NonNull Task<AuthResult> task) {
										firebaseSignedIn = task.isSuccessful();
										if (firebaseSignedIn) {
											fetchInfoboxUpdate(gameID, languageCode);
										}
										else{
											firebaseAuth.signOut();
											 firebaseAuth.signInAnonymously()
													.addOnCompleteListener(new OnCompleteListener<AuthResult>() {
														@Override
														public void onComplete(@NonNull Task<AuthResult> task) {
															firebaseSignedIn = task.isSuccessful();
															if (firebaseSignedIn) {
																fetchInfoboxUpdate(gameID, languageCode);
															}
															else{
																notifyInfoboxUpdateFailed();
															}
														}
													});
										}
									}
								});
				    }
				    else{
				    	firebaseAuth.signOut();
						 firebaseAuth.signInAnonymously()
								.addOnCompleteListener(new OnCompleteListener<AuthResult>() {
									@Override
									public void onComplete(@NonNull Task<AuthResult> task) {
										firebaseSignedIn = task.isSuccessful();
										if (firebaseSignedIn) {
											fetchInfoboxUpdate(gameID, languageCode);
										}
										else{
											notifyInfoboxUpdateFailed();
										}
									}
								});
				    }
				}
				else{
					firebaseSignedIn = true;
					fetchInfoboxUpdate(gameID, languageCode);
				}
			}
		}
		else{
			notifyInfoboxUpdateFailed();
		}
	}
	
	/**
	 * Reads /<gameID>/infobox/android/<languageCode> once (android_debug in debug mode) and
	 * returns its immediate children as a JSON object. For example, language en reads
	 * /g1/infobox/android/en.
	 */
	private static void fetchInfoboxUpdate(String gameID, final String languageCode){
		if(useFireBaseInfobox){
			FirebaseDatabase database = FirebaseDatabase.getInstance();
			String infoboxPath = "/" + gameID + "/infobox";
			if(fireBaseInfoboxDebugMode){
				infoboxPath += "/android_debug";
			}
			else{
				infoboxPath += "/android";
			}
			infoboxPath += "/" + languageCode;
			ValueEventListener valueEventListener = new ValueEventListener() {
		            @Override
		            public void onDataChange( DataSnapshot dataSnapshot ) { 
		        	    JSONObject infoboxJSON = new JSONObject();
		        	    // Only the immediate children become keys; deeper levels are passed as
		        	    // their Firebase values.
		        	    for(DataSnapshot item : dataSnapshot.getChildren()){
							try {
								infoboxJSON.put(item.getKey(), item.getValue());
							} catch (JSONException e) {
								e.printStackTrace();
			        			notifyInfoboxUpdateFailed();
			        			return;
							}
		        	    }
		        	    notifyInfoboxUpdateSuccess(infoboxJSON.toString());
		            }

					@Override
				    public void onCancelled(DatabaseError error) {
		                Log.w("AdPlugInLog", "Failed to read value.", error.toException());
	        			notifyInfoboxUpdateFailed();
					}
		        };
		        database.getReference(infoboxPath)
		            .addListenerForSingleValueEvent(valueEventListener);
		}
		else{
			notifyInfoboxUpdateFailed();
		}
	}
	
	/**
	 * result is 1 when an update is available and 0 otherwise.
	 */
	private static void notifyInfoboxNeedUpdate(int result){
		if(call_type == CallType.CALLTYPE_CALLBYCOCOS2DX){
			nativefirebaseInfoboxIsNeedUpdate(result);
	    }else if(call_type == CallType.CALLTYPE_CALLBYUNITY){
	    	if(callbackinterfaceforunity != null){
	    		callbackinterfaceforunity.onFirebaseInfoboxIsNeedUpdateListener(result);
	    	}else{
	    		Log.e("AdplugIn unity", "AdPlugIn.callbackinterfaceforunity == null");
	    	}
	    }else{
	    	Log.e("AdplugIn","NO CALL TYPE");
	    }
	}
	
	private static void notifyInfoboxUpdateSuccess(String responseStr){
		if(call_type == CallType.CALLTYPE_CALLBYCOCOS2DX){
			nativefirebaseInfoboxGetUpdateSuccess(responseStr);
	    }else if(call_type == CallType.CALLTYPE_CALLBYUNITY){
	    	if(callbackinterfaceforunity != null){
	    		callbackinterfaceforunity.onFirebaseInfoboxGetUpdateSuccessListener(responseStr);
	    	}else{
	    		Log.e("AdplugIn unity", "AdPlugIn.callbackinterfaceforunity == null");
	    	}
	    }else{
	    	Log.e("AdplugIn","NO CALL TYPE");
	    }
	}

	private static void notifyInfoboxUpdateFailed(){
		if(call_type == CallType.CALLTYPE_CALLBYCOCOS2DX){
			nativefirebaseInfoboxGetUpdateFailed();
	    }else if(call_type == CallType.CALLTYPE_CALLBYUNITY){
	    	if(callbackinterfaceforunity != null){
	    		callbackinterfaceforunity.onFirebaseInfoboxGetUpdateFailedListener();
	    	}else{
	    		Log.e("AdplugIn unity", "AdPlugIn.callbackinterfaceforunity == null");
	    	}
	    }else{
	    	Log.e("AdplugIn","NO CALL TYPE");
	    }
	}
	
	/**
	 * Returns the values of the named custom metadata fields on the user's stored file. Only the
	 * keys of metaDataJsonStr matter, so {level: x, coins: x} may give {level: "12", coins: "0"}.
	 * It requires Storage on, a known Facebook id and a non-empty JSON string. Otherwise it may
	 * start a /me request, and it reports failure.
	 */
	public static void getFirebaseMetaData(final String gameID, final String filePath, final String metaDataJsonStr){
		if(useFireBaseStorage && !facebookUserId.isEmpty() && !metaDataJsonStr.isEmpty()){
			try {
				// only validates that the requested names are JSON
				new JSONObject(metaDataJsonStr);
			} catch (JSONException e) {
				e.printStackTrace();
				notifyFirebaseMetaDataFailed();
				return;
			}
			// The JSON check above has already run, so the sign-in paths only need the fetch.
			if(firebaseSignedIn){
				fetchFirebaseMetaData(gameID, filePath, metaDataJsonStr);
			}
			else{
				if(firebaseAuth.getCurrentUser() == null){
					AccessToken accessToken = AccessToken.getCurrentAccessToken();
				    if(accessToken != null){
				    	firebaseAuth.signOut();
						AuthCredential credential = FacebookAuthProvider.getCredential(accessToken.getToken());
					    firebaseAuth.signInWithCredential(credential)
								.addOnCompleteListener(new OnCompleteListener<AuthResult>() {
									@Override
									public void onComplete(@NonNull Task<AuthResult> task) {
										firebaseSignedIn = task.isSuccessful();
										if (firebaseSignedIn) {
											fetchFirebaseMetaData(gameID, filePath, metaDataJsonStr);
										}
										else{
											firebaseAuth.signOut();
											 firebaseAuth.signInAnonymously()
													.addOnCompleteListener(new OnCompleteListener<AuthResult>() {
														@Override
														public void onComplete(@NonNull Task<AuthResult> task) {
															firebaseSignedIn = task.isSuccessful();
															if (firebaseSignedIn) {
																fetchFirebaseMetaData(gameID, filePath, metaDataJsonStr);
															}
															else{
																notifyFirebaseMetaDataFailed();
															}
														}
													});
										}
									}
								});
				    }
				    else{
				    	firebaseAuth.signOut();
						 firebaseAuth.signInAnonymously()
								.addOnCompleteListener(new OnCompleteListener<AuthResult>() {
									@Override
									public void onComplete(@NonNull Task<AuthResult> task) {
										firebaseSignedIn = task.isSuccessful();
										if (firebaseSignedIn) {
											fetchFirebaseMetaData(gameID, filePath, metaDataJsonStr);
										}
										else{
											notifyFirebaseMetaDataFailed();
										}
									}
								});
				    }
				}
				else{
					firebaseSignedIn = true;
					fetchFirebaseMetaData(gameID, filePath, metaDataJsonStr);
				}
			}
		}
		else{
			// A logged-in session with no id yet starts /me so that a later call can succeed; this
			// call still fails.
			if(isFacebookAlreadyLogin() != 0 && facebookUserId.isEmpty()){
				requestFacebookUserInfo();
			}
			
			notifyFirebaseMetaDataFailed();
		}
	}
	
	private static void fetchFirebaseMetaData(final String gameID, final String filePath, final String metaDataJsonStr) {
		if(useFireBaseStorage && !facebookUserId.isEmpty() && !metaDataJsonStr.isEmpty()){
			StorageReference storageRef = FirebaseStorage.getInstance().getReference();
			Uri file = Uri.fromFile(new File(filePath));
			StorageReference targetFileRef = storageRef.child(gameID + "/files/" + facebookUserId + "/" + file.getLastPathSegment());
			targetFileRef.getMetadata().addOnSuccessListener(new OnSuccessListener<StorageMetadata>() {
			    public void handleMetadata(StorageMetadata storageMetadata) {
			    	Log.i("AdPlugInLog", "getmatadata get metadata success");

			    	try {
			    		JSONObject resultJson = new JSONObject();
			    		JSONObject metaDataJson = new JSONObject(metaDataJsonStr);
			    		Iterator<String> nameIter = metaDataJson.keys();
			    		while(nameIter.hasNext()){
			    			String name = nameIter.next();
			    			// Fields missing from the remote metadata are reported as the string
			    			// 0.
			    			if(storageMetadata.getCustomMetadata(name) != null){
			    				resultJson.put(name, storageMetadata.getCustomMetadata(name));
		        			}
			    			else{
			    				resultJson.put(name, "0");
			    			}
			    		}
						notifyFirebaseMetaData(resultJson.toString());
					} catch (JSONException e) {
						e.printStackTrace();
						notifyFirebaseMetaDataFailed();
						return;
					}
			  	}

				@Override
			  	public void onSuccess(StorageMetadata storageMetadata) {
					handleMetadata(storageMetadata);
			    }
			}).addOnFailureListener(new OnFailureListener() {
		    	@Override
		        public void onFailure(@NonNull Exception exception) {
			    	Log.e("AdPlugInLog", "getmatadata get metadata failed:" + exception.getMessage());
			    	// a missing remote file reports every requested value as 0
			    	if(((StorageException)exception).getErrorCode() == StorageException.ERROR_OBJECT_NOT_FOUND){
			    		 try {
				    		JSONObject resultJson = new JSONObject();
				    		JSONObject metaDataJson = new JSONObject(metaDataJsonStr);
				    		Iterator<String> nameIter = metaDataJson.keys();
				    		while(nameIter.hasNext()){
				    			String name = nameIter.next();
			    				resultJson.put(name, "0");
				    		}
							notifyFirebaseMetaData(resultJson.toString());
						} catch (JSONException e) {
							e.printStackTrace();
							notifyFirebaseMetaDataFailed();
							return;
						}
			    	}
			    	else{
			    		// Any Storage error other than not-found gives the failure callback.
			    		notifyFirebaseMetaDataFailed();
			    	}
		        }
			});
		}
		else{
			if(isFacebookAlreadyLogin() != 0 && facebookUserId.isEmpty()){
				requestFacebookUserInfo();
			}
			
			notifyFirebaseMetaDataFailed();
		}
	}
	
	/**
	 * Uploads filePath unless the remote copy is newer than the local version record. Outcomes are
	 * only logged; no engine callback reports them. Without a Facebook id it may start a /me
	 * request and does nothing else.
	 */
	public static void uploadFirebaseFile(final String gameID, final String filePath, final String metaDataJsonStr){
		if(useFireBaseStorage && !facebookUserId.isEmpty()){
			if(firebaseSignedIn){
				uploadGameFile(gameID, filePath, metaDataJsonStr, false);
			}
			else{
				if(firebaseAuth.getCurrentUser() == null){
					AccessToken accessToken = AccessToken.getCurrentAccessToken();
				    if(accessToken != null){
				    	firebaseAuth.signOut();
						AuthCredential credential = FacebookAuthProvider.getCredential(accessToken.getToken());
					    firebaseAuth.signInWithCredential(credential)
								.addOnCompleteListener(new OnCompleteListener<AuthResult>() {
									@Override
									public void onComplete(@NonNull Task<AuthResult> task) {
										firebaseSignedIn = task.isSuccessful();
										if (firebaseSignedIn) {
											uploadGameFile(gameID, filePath, metaDataJsonStr, false);
										}
										else{
											firebaseAuth.signOut();
											 firebaseAuth.signInAnonymously()
													.addOnCompleteListener(new OnCompleteListener<AuthResult>() {
														@Override
														public void onComplete(@NonNull Task<AuthResult> task) {
															firebaseSignedIn = task.isSuccessful();
															// A failed anonymous sign-in drops the upload with
															// no callback.
															if (firebaseSignedIn) {
																uploadGameFile(gameID, filePath, metaDataJsonStr, false);
															}
														}
													});
										}
									}
								});
				    }
				    else{
				    	firebaseAuth.signOut();
						 firebaseAuth.signInAnonymously()
								.addOnCompleteListener(new OnCompleteListener<AuthResult>() {
									@Override
									public void onComplete(@NonNull Task<AuthResult> task) {
										firebaseSignedIn = task.isSuccessful();
										if (firebaseSignedIn) {
											uploadGameFile(gameID, filePath, metaDataJsonStr, false);
										}
									}
								});
				    }
				}
				else{
					firebaseSignedIn = true;
					uploadGameFile(gameID, filePath, metaDataJsonStr, false);
				}
			}
		}
		else{
			if(isFacebookAlreadyLogin() != 0 && facebookUserId.isEmpty()){
				requestFacebookUserInfo();
			}
		}
	}
	
	/**
	 * Forced upload: it uploads even when the remote version is newer, stamping a version above
	 * both.
	 */
	public static void forceUploadFirebaseFile(final String gameID, final String filePath, final String metaDataJsonStr){
		if(useFireBaseStorage && !facebookUserId.isEmpty()){
			if(firebaseSignedIn){
				uploadGameFile(gameID, filePath, metaDataJsonStr, true);
			}
			else{
				if(firebaseAuth.getCurrentUser() == null){
					AccessToken accessToken = AccessToken.getCurrentAccessToken();
				    if(accessToken != null){
				    	firebaseAuth.signOut();
						AuthCredential credential = FacebookAuthProvider.getCredential(accessToken.getToken());
					    firebaseAuth.signInWithCredential(credential)
								.addOnCompleteListener(new OnCompleteListener<AuthResult>() {
									@Override
									public void onComplete(@NonNull Task<AuthResult> task) {
										firebaseSignedIn = task.isSuccessful();
										if (firebaseSignedIn) {
											uploadGameFile(gameID, filePath, metaDataJsonStr, true);
										}
										else{
											firebaseAuth.signOut();
											 firebaseAuth.signInAnonymously()
													.addOnCompleteListener(new OnCompleteListener<AuthResult>() {
														@Override
														public void onComplete(@NonNull Task<AuthResult> task) {
															firebaseSignedIn = task.isSuccessful();
															if (firebaseSignedIn) {
																uploadGameFile(gameID, filePath, metaDataJsonStr, true);
															}
														}
													});
										}
									}
								});
				    }
				    else{
				    	firebaseAuth.signOut();
						 firebaseAuth.signInAnonymously()
								.addOnCompleteListener(new OnCompleteListener<AuthResult>() {
									@Override
									public void onComplete(@NonNull Task<AuthResult> task) {
										firebaseSignedIn = task.isSuccessful();
										if (firebaseSignedIn) {
											uploadGameFile(gameID, filePath, metaDataJsonStr, true);
										}
									}
								});
				    }
				}
				else{
					firebaseSignedIn = true;
					uploadGameFile(gameID, filePath, metaDataJsonStr, true);
				}
			}
		}
		else{
			if(isFacebookAlreadyLogin() != 0 && facebookUserId.isEmpty()){
				requestFacebookUserInfo();
			}
		}
	}
	
	/**
	 * Reads the remote version from the stored file's version metadata, then passes it on. A
	 * missing local file is logged and skipped.
	 */
	private static void uploadGameFile(final String gameID, final String filePath, final String metaDataJsonStr, final boolean force) {
		if(useFireBaseStorage && !facebookUserId.isEmpty()){
			StorageReference storageRef = FirebaseStorage.getInstance().getReference();
			File localFile = new File(filePath);
			if(!localFile.exists()){
				Log.e("AdPlugInLog", "uploadGameFile failed, file not exist");
				return;
			}
			Uri file = Uri.fromFile(localFile);
			StorageReference targetFileRef = storageRef.child(gameID + "/files/" + facebookUserId + "/" + file.getLastPathSegment());
			targetFileRef.getMetadata().addOnSuccessListener(new OnSuccessListener<StorageMetadata>() {
			    public void handleMetadata(StorageMetadata storageMetadata) {
			    	Log.i("AdPlugInLog", "uploadGameFile get metadata success");
			    	// A stored file without a version field gives parseLong a null, which throws
			    	// NumberFormatException inside the listener, so no upload happens.
			    	long remoteVersion = Long.parseLong(storageMetadata.getCustomMetadata("version"));
					uploadGameFileToStorage(gameID, filePath, remoteVersion, metaDataJsonStr, force);
			  	}
				@Override
			  	public void onSuccess(StorageMetadata storageMetadata) {
					handleMetadata(storageMetadata);
			    }
			}).addOnFailureListener(new OnFailureListener() {
		    	@Override
		        public void onFailure(@NonNull Exception exception) {
			    	// no remote file yet: upload as version 0
			    	if(((StorageException)exception).getErrorCode() == StorageException.ERROR_OBJECT_NOT_FOUND){
			    		uploadGameFileToStorage(gameID, filePath, 0, metaDataJsonStr, force);
			    	}
			    	else{
				    	// Errors other than not-found are only logged.
				    	Log.e("AdPlugInLog", "uploadGameFile get metadata failed:" + exception.getMessage());
			    	}
		        }
			});
		}
		else{
			if(isFacebookAlreadyLogin() != 0 && facebookUserId.isEmpty()){
				requestFacebookUserInfo();
			}
		}
	}
	
	/**
	 * Version protocol: the local version lives in the firebase_storage preferences under
	 * <Facebook id>version. A normal upload is skipped when remote > local and otherwise stamps
	 * local+1; a forced upload stamps max(local, remote)+1. Example: local 3 and remote 5 skip
	 * normally but upload as 6 when forced; local 5 and remote 5 upload as 6.
	 */
	private static void uploadGameFileToStorage(final String gameID, 
			final String filePath, 
			final long remoteVersion, 
			final String metaDataJsonStr,
			final boolean force){
		if(useFireBaseStorage && !facebookUserId.isEmpty()){
	        SharedPreferences localData = currentActivity.getSharedPreferences("firebase_storage", 0);
	        // A missing record counts as version 0.
	        final long localVersion = localData.getLong(facebookUserId + "version", 0);
	        // A normal upload stops here when the remote copy is newer, so it does not replace
	        // that copy.
	        if(remoteVersion > localVersion && !force){
	        	return;
	        }
	        
	        // The file copy and the upload setup run on a worker thread; the upload task listeners
	        // fire later.
	        new Thread(){
				public void run() {
					super.run();
					StorageReference storageRef = FirebaseStorage.getInstance().getReference();
					JSONObject metaDataJson = null;
					try {
						// Invalid JSON leaves metaDataJson null, and only the version field is
						// set.
						metaDataJson = new JSONObject(metaDataJsonStr);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						File localFile = new File(filePath);
						// The temporary copy sits next to the original with a .FirebaseTmp suffix
						// and is reused by later uploads.
						File tmpLocalFile = new File(filePath + ".FirebaseTmp");
						if(!localFile.exists()){
							Log.e("AdPlugInLog", "uploadGameFile failed, file not exist");
							return;
						}
						if(!tmpLocalFile.exists()){
							tmpLocalFile.createNewFile();
						}
						Uri file = Uri.fromFile(localFile);
						Uri tmpFile = Uri.fromFile(tmpLocalFile);
						// upload a copy so the game can keep writing the original file
						if(copyFileChannel(localFile, tmpLocalFile)){
							if(!facebookUserId.isEmpty()){
								StorageReference targetFileRef = storageRef.child(gameID + "/files/" + facebookUserId + "/" + file.getLastPathSegment());
								StorageMetadata.Builder customMetaDataBuilder = new StorageMetadata.Builder();
								if(force){
									// Example: local 3 and remote 5 give version 6.
									customMetaDataBuilder.setCustomMetadata("version", String.valueOf(Math.max(localVersion, remoteVersion)+1));
								}
								else{
									customMetaDataBuilder.setCustomMetadata("version", String.valueOf(localVersion+1));
								}
							    if(!metaDataJsonStr.isEmpty()){
							    	if(metaDataJson != null){
							    		Iterator<String> nameIter = metaDataJson.keys();
							    		while(nameIter.hasNext()){
							    			String name = nameIter.next();
							    			// JSON fields are applied after the version, so a
							    			// field named version replaces the computed value.
							    			customMetaDataBuilder.setCustomMetadata(name, metaDataJson.optString(name));
							    		}
							    	}
								}
								StorageMetadata customMetaData = customMetaDataBuilder.build();
								// The temporary copy is uploaded, not the original.
								UploadTask uploadTask = targetFileRef.putFile(tmpFile, customMetaData);
								uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
									@Override
									public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
										handleUploadSuccess(taskSnapshot);
								    }

									public void handleUploadSuccess(UploadTask.TaskSnapshot taskSnapshot) {
										Log.i("AdPlugInLog", "uploadGameFile success");
										
										// Preferences change only after the upload succeeds, so a
										// failed upload leaves the local version unchanged.
										SharedPreferences localData = currentActivity.getSharedPreferences("firebase_storage", 0);
										SharedPreferences.Editor edit = localData.edit();
									    // clear removes every key in the preferences file,
									    // including versions stored for other Facebook ids, before
									    // the new value is written.
									    edit.clear();
									    if(force){
									    	edit.putLong(facebookUserId + "version", Math.max(localVersion, remoteVersion)+1);
									    }
									    else{
									    	edit.putLong(facebookUserId + "version", localVersion+1);
									    }
									    edit.commit();
									}
								});
								uploadTask.addOnFailureListener(new OnFailureListener() {
									@Override
									public void onFailure(@NonNull Exception exception) {
										exception.printStackTrace();
										Log.e("AdPlugInLog", "uploadGameFile failed");
									}
								});
							}
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
	        }.start();
		}
		else{
			if(isFacebookAlreadyLogin() != 0 && facebookUserId.isEmpty()){
				requestFacebookUserInfo();
			}
		}
	}
	
	/**
	 * Downloads the user's stored file to targetFile when it is newer than the local version.
	 * Results come through notifyDownloadFileFailed: 0 for errors and 1 for nothing newer.
	 */
	public static void downloadFirebaseFile(final String gameID, final String remoteFile,final String targetFile){
		if(useFireBaseStorage && !facebookUserId.isEmpty()){
			if(firebaseSignedIn){
				downloadGameFile(gameID, remoteFile, targetFile, false);
			}
			else{
				if(firebaseAuth.getCurrentUser() == null){
					AccessToken accessToken = AccessToken.getCurrentAccessToken();
				    if(accessToken != null){
				    	firebaseAuth.signOut();
						AuthCredential credential = FacebookAuthProvider.getCredential(accessToken.getToken());
					    firebaseAuth.signInWithCredential(credential)
								.addOnCompleteListener(new OnCompleteListener<AuthResult>() {
									@Override
									public void onComplete(@NonNull Task<AuthResult> task) {
										firebaseSignedIn = task.isSuccessful();
										if (firebaseSignedIn) {
											downloadGameFile(gameID, remoteFile, targetFile, false);
										}
										else{
											firebaseAuth.signOut();
											 firebaseAuth.signInAnonymously()
													.addOnCompleteListener(new OnCompleteListener<AuthResult>() {
														@Override
														public void onComplete(@NonNull Task<AuthResult> task) {
															firebaseSignedIn = task.isSuccessful();
															if (firebaseSignedIn) {
																downloadGameFile(gameID, remoteFile, targetFile, false);
															}
															else{
																// Sign-in failure reports reason 0.
																notifyDownloadFileFailed(0);
															}
														}
													});
										}
									}
								});
				    }
				    else{
				    	firebaseAuth.signOut();
						 firebaseAuth.signInAnonymously()
								.addOnCompleteListener(new OnCompleteListener<AuthResult>() {
									@Override
									public void onComplete(@NonNull Task<AuthResult> task) {
										firebaseSignedIn = task.isSuccessful();
										if (firebaseSignedIn) {
											downloadGameFile(gameID, remoteFile, targetFile, false);
										}
										else{
											notifyDownloadFileFailed(0);
										}
									}
								});
				    }
				}
				else{
					firebaseSignedIn = true;
					downloadGameFile(gameID, remoteFile, targetFile, false);
				}
			}
		}
		else{
			if(isFacebookAlreadyLogin() != 0 && facebookUserId.isEmpty()){
				requestFacebookUserInfo();
			}
			
			notifyDownloadFileFailed(0);
		}
	}
	
	/**
	 * Forced variant: it downloads regardless of versions.
	 */
	public static void forceDownloadFirebaseFile(final String gameID, final String remoteFile,final String targetFile){
		if(useFireBaseStorage && !facebookUserId.isEmpty()){
			if(firebaseSignedIn){
				downloadGameFile(gameID, remoteFile, targetFile, true);
			}
			else{
				if(firebaseAuth.getCurrentUser() == null){
					AccessToken accessToken = AccessToken.getCurrentAccessToken();
				    if(accessToken != null){
				    	firebaseAuth.signOut();
						AuthCredential credential = FacebookAuthProvider.getCredential(accessToken.getToken());
					    firebaseAuth.signInWithCredential(credential)
								.addOnCompleteListener(new OnCompleteListener<AuthResult>() {
									@Override
									public void onComplete(@NonNull Task<AuthResult> task) {
										firebaseSignedIn = task.isSuccessful();
										if (firebaseSignedIn) {
											downloadGameFile(gameID, remoteFile, targetFile, true);
										}
										else{
											firebaseAuth.signOut();
											 firebaseAuth.signInAnonymously()
													.addOnCompleteListener(new OnCompleteListener<AuthResult>() {
														@Override
														public void onComplete(@NonNull Task<AuthResult> task) {
															firebaseSignedIn = task.isSuccessful();
															if (firebaseSignedIn) {
																downloadGameFile(gameID, remoteFile, targetFile, true);
															}
															else{
																notifyDownloadFileFailed(0);
															}
														}
													});
										}
									}
								});
				    }
				    else{
				    	firebaseAuth.signOut();
						 firebaseAuth.signInAnonymously()
								.addOnCompleteListener(new OnCompleteListener<AuthResult>() {
									@Override
									public void onComplete(@NonNull Task<AuthResult> task) {
										firebaseSignedIn = task.isSuccessful();
										if (firebaseSignedIn) {
											downloadGameFile(gameID, remoteFile, targetFile, true);
										}
										else{
											notifyDownloadFileFailed(0);
										}
									}
								});
				    }
				}
				else{
					firebaseSignedIn = true;
					downloadGameFile(gameID, remoteFile, targetFile, true);
				}
			}
		}
		else{
			if(isFacebookAlreadyLogin() != 0 && facebookUserId.isEmpty()){
				requestFacebookUserInfo();
			}
			
			notifyDownloadFileFailed(0);
		}
	}

	/**
	 * Reads the remote version field and hands it to downloadGameFileIfNewer. Any metadata
	 * failure, including a missing file, gives reason 0.
	 */
	private static void downloadGameFile(final String gameID, final String remoteFile,
			final String targetFile, final boolean force) {
		if(useFireBaseStorage && !facebookUserId.isEmpty()){
			StorageReference storageRef = FirebaseStorage.getInstance().getReference();
			Uri remoteFileUri = Uri.fromFile(new File(remoteFile));
			StorageReference targetFileRef = storageRef.child(gameID + "/files/" + facebookUserId + "/" + remoteFileUri.getLastPathSegment());
			targetFileRef.getMetadata().addOnSuccessListener(new OnSuccessListener<StorageMetadata>() {
			    public void handleMetadata(StorageMetadata storageMetadata) {
			    	Log.i("AdPlugInLog", "downloadGameFile get metadata success");
			    	// parseLong throws NumberFormatException if the stored file has no version
			    	// field.
			    	long remoteVersion = Long.parseLong(storageMetadata.getCustomMetadata("version"));
					downloadGameFileIfNewer(gameID, remoteFile, targetFile, remoteVersion, force);
			  	}
				@Override
			  	public void onSuccess(StorageMetadata storageMetadata) {
					handleMetadata(storageMetadata);
			    }
			}).addOnFailureListener(new OnFailureListener() {
		    	@Override
		        public void onFailure(@NonNull Exception exception) {
			    	Log.e("AdPlugInLog", "downloadGameFile get metadata failed:" + exception.getMessage());
		    		notifyDownloadFileFailed(0);
		        }
			});
		}
		else{
			if(isFacebookAlreadyLogin() != 0 && facebookUserId.isEmpty()){
				requestFacebookUserInfo();
			}
			
			notifyDownloadFileFailed(0);
		}
	}
	
	/**
	 * Downloads when remote > local or when forced; otherwise it reports reason 1. Example: local
	 * 4 and remote 4 give reason 1, while remote 5 downloads and records 5. The target file is
	 * created first if missing, then overwritten by the download.
	 */
	private static void downloadGameFileIfNewer(final String gameID, final String remoteFile,
			final String targetFile, final long remoteVersion, final boolean force){
		if(useFireBaseStorage && !facebookUserId.isEmpty()){
	        SharedPreferences localData = currentActivity.getSharedPreferences("firebase_storage", 0);
	        // A device with no record compares as version 0, so any stored file with version 1 or
	        // above downloads.
	        long localVersion = localData.getLong(facebookUserId + "version", 0);
	        if(remoteVersion > localVersion || force){
				StorageReference storageRef = FirebaseStorage.getInstance().getReference();
				Uri remoteFileUri;
				try {
					remoteFileUri = Uri.fromFile(new File(remoteFile));
					StorageReference targetFileRef = storageRef.child(gameID + "/files/" + facebookUserId + "/" + remoteFileUri.getLastPathSegment());
					File localTargetFile = new File(targetFile);
					if(!localTargetFile.exists()){
						// createNewFile needs the parent directory to exist; otherwise it throws
						// and the catch reports reason 0.
						localTargetFile.createNewFile();
					}
					// Kept for cancelDownloadFirebaseFile.
					downloadTask = targetFileRef.getFile(localTargetFile);
						downloadTask.addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
						@Override
						public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
							handleDownloadSuccess(taskSnapshot);
					    }
		
						public void handleDownloadSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
							Log.i("AdPlugInLog", "downloadGameFile success");
							
							SharedPreferences localData = currentActivity.getSharedPreferences("firebase_storage", 0);
							SharedPreferences.Editor edit = localData.edit();
						    // As after an upload, clear drops every stored version before the
						    // downloaded version is written.
						    edit.clear();
						    edit.putLong(facebookUserId + "version", remoteVersion);
						    edit.commit();
						    
							notifyDownloadFileSuccess();
						}
					}).addOnFailureListener(new OnFailureListener() {
						@Override
						public void onFailure(@NonNull Exception exception) {
							exception.printStackTrace();
							Log.e("AdPlugInLog", "downloadGameFile failed");
							notifyDownloadFileFailed(0);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					notifyDownloadFileFailed(0);
				}
	        }
	        else{
	        	notifyDownloadFileFailed(1);
	        }
		}
		else{
			if(isFacebookAlreadyLogin() != 0 && facebookUserId.isEmpty()){
				requestFacebookUserInfo();
			}
			
			notifyDownloadFileFailed(0);
		}
	}
	
	/**
	 * Returns 1 when no download was ever started or when cancel succeeds. Returns 0 when cancel
	 * returns false, as it does for a task that has already completed.
	 */
	public static int cancelDownloadFirebaseFile(){
		return (downloadTask != null && !downloadTask.cancel()) ? 0 : 1;
	}
	
	/**
	 * Reports 1 when the remote version is newer and 0 when it is not. Reports 2 when the check
	 * can't be made: missing id, Storage off, sign-in failure or a metadata error.
	 */
	public static void isNeedDownloadFirebaseFile(final String gameID, final String remoteFile){
		if(useFireBaseStorage && !facebookUserId.isEmpty()){
			if(firebaseSignedIn){
				checkGameFileVersion(gameID, remoteFile);
			}
			else{
				if(firebaseAuth.getCurrentUser() == null){
					AccessToken accessToken = AccessToken.getCurrentAccessToken();
				    if(accessToken != null){
				    	firebaseAuth.signOut();
						AuthCredential credential = FacebookAuthProvider.getCredential(accessToken.getToken());
					    firebaseAuth.signInWithCredential(credential)
								.addOnCompleteListener(new OnCompleteListener<AuthResult>() {
									@Override
									public void onComplete(@NonNull Task<AuthResult> task) {
										firebaseSignedIn = task.isSuccessful();
										if (firebaseSignedIn) {
											checkGameFileVersion(gameID, remoteFile);
										}
										else{
											firebaseAuth.signOut();
											 firebaseAuth.signInAnonymously()
													.addOnCompleteListener(new OnCompleteListener<AuthResult>() {
														@Override
														public void onComplete(@NonNull Task<AuthResult> task) {
															firebaseSignedIn = task.isSuccessful();
															if (firebaseSignedIn) {
																checkGameFileVersion(gameID, remoteFile);
															}
															else{
																// Sign-in failure reports 2, like any other check
																// failure.
																notifyNeedDownloadFile(2);
															}
														}
													});
										}
									}
								});
				    }
				    else{
				    	firebaseAuth.signOut();
						 firebaseAuth.signInAnonymously()
								.addOnCompleteListener(new OnCompleteListener<AuthResult>() {
									@Override
									public void onComplete(@NonNull Task<AuthResult> task) {
										firebaseSignedIn = task.isSuccessful();
										if (firebaseSignedIn) {
											checkGameFileVersion(gameID, remoteFile);
										}
										else{
											notifyNeedDownloadFile(2);
										}
									}
								});
				    }
				}
				else{
					firebaseSignedIn = true;
					checkGameFileVersion(gameID, remoteFile);
				}
			}
		}
		else{
			if(isFacebookAlreadyLogin() != 0 && facebookUserId.isEmpty()){
				requestFacebookUserInfo();
			}
			notifyNeedDownloadFile(2);
		}
	}
	
	/**
	 * Compares the remote version field with the local record; only a strictly greater remote
	 * version reports 1.
	 */
	private static void checkGameFileVersion(final String gameID, final String remoteFile){
		if(useFireBaseStorage && !facebookUserId.isEmpty()){
			StorageReference storageRef = FirebaseStorage.getInstance().getReference();
			Uri remoteFileUri = Uri.fromFile(new File(remoteFile));
			StorageReference targetFileRef = storageRef.child(gameID + "/files/" + facebookUserId + "/" + remoteFileUri.getLastPathSegment());
			targetFileRef.getMetadata().addOnSuccessListener(new OnSuccessListener<StorageMetadata>() {
			    public void handleMetadata(StorageMetadata storageMetadata) {
			    	Log.i("AdPlugInLog", "downloadGameFile get metadata version success");
			    	SharedPreferences localData = currentActivity.getSharedPreferences("firebase_storage", 0);
			        long localVersion = localData.getLong(facebookUserId + "version", 0);
			        
			        // A stored file without a version field makes parseLong throw inside the
			        // listener, and no result is reported.
			        long remoteVersion = Long.parseLong(storageMetadata.getCustomMetadata("version"));
			        if(remoteVersion > localVersion){
		        		notifyNeedDownloadFile(1);
			        }
			        else{
		        		notifyNeedDownloadFile(0);
			        }
			  	}
				@Override
			  	public void onSuccess(StorageMetadata storageMetadata) {
					handleMetadata(storageMetadata);
			    }
			}).addOnFailureListener(new OnFailureListener() {
		    	@Override
		        public void onFailure(@NonNull Exception exception) {
			    	Log.e("AdPlugInLog", "downloadGameFile get metadata version failed:" + exception.getMessage());
		    		notifyNeedDownloadFile(2);
		        }
			});
		}
		else{
			if(isFacebookAlreadyLogin() != 0 && facebookUserId.isEmpty()){
				requestFacebookUserInfo();
			}
			notifyNeedDownloadFile(2);
		}
	}
	
	/**
	 * Raised after a download completes and the local version record has been updated.
	 */
	private static void notifyDownloadFileSuccess(){
		if(call_type == CallType.CALLTYPE_CALLBYCOCOS2DX){
			nativefirebaseDownloadFileSuccess();
	    }else if(call_type == CallType.CALLTYPE_CALLBYUNITY){
	    	if(callbackinterfaceforunity != null){
	    		callbackinterfaceforunity.onFirebaseDownloadFileSuccessListener();
	    	}else{
	    		Log.e("AdplugIn unity", "AdPlugIn.callbackinterfaceforunity == null");
	    	}
	    }else{
	    	Log.e("AdplugIn","NO CALL TYPE");
	    }
	}
	
	/**
	 * reason 0 means an error or an unmet precondition; 1 means the remote file is not newer.
	 */
	private static void notifyDownloadFileFailed(int reason){
		if(call_type == CallType.CALLTYPE_CALLBYCOCOS2DX){
			nativefirebaseDownloadFileFailed(reason);
	    }else if(call_type == CallType.CALLTYPE_CALLBYUNITY){
	    	if(callbackinterfaceforunity != null){
	    		callbackinterfaceforunity.onFirebaseDownloadFileFailedListener(reason);
	    	}else{
	    		Log.e("AdplugIn unity", "AdPlugIn.callbackinterfaceforunity == null");
	    	}
	    }else{
	    	Log.e("AdplugIn","NO CALL TYPE");
	    }
	}
	
	private static void notifyFirebaseMetaData(String metadataStr){
		if(call_type == CallType.CALLTYPE_CALLBYCOCOS2DX){
			nativefirebaseGetMetaDataSuccess(metadataStr);
	    }else if(call_type == CallType.CALLTYPE_CALLBYUNITY){
	    	if(callbackinterfaceforunity != null){
	    		callbackinterfaceforunity.onFirebaseGetMetaDataSuccessListener(metadataStr);
	    	}else{
	    		Log.e("AdplugIn unity", "AdPlugIn.callbackinterfaceforunity == null");
	    	}
	    }else{
	    	Log.e("AdplugIn","NO CALL TYPE");
	    }
	}
	
	private static void notifyFirebaseMetaDataFailed(){
		if(call_type == CallType.CALLTYPE_CALLBYCOCOS2DX){
			nativefirebaseGetMetaDataFailed();
	    }else if(call_type == CallType.CALLTYPE_CALLBYUNITY){
	    	if(callbackinterfaceforunity != null){
	    		callbackinterfaceforunity.onFirebaseGetMetaDataFailedListener();
	    	}else{
	    		Log.e("AdplugIn unity", "AdPlugIn.callbackinterfaceforunity == null");
	    	}
	    }else{
	    	Log.e("AdplugIn","NO CALL TYPE");
	    }
	}
	
	private static void notifyNeedDownloadFile(int result){
		if(call_type == CallType.CALLTYPE_CALLBYCOCOS2DX){
			nativefirebaseIsNeedDownloadFile(result);
	    }else if(call_type == CallType.CALLTYPE_CALLBYUNITY){
	    	if(callbackinterfaceforunity != null){
	    		callbackinterfaceforunity.onFirebaseIsNeedDownloadFileListener(result);
	    	}else{
	    		Log.e("AdplugIn unity", "AdPlugIn.callbackinterfaceforunity == null");
	    	}
	    }else{
	    	Log.e("AdplugIn","NO CALL TYPE");
	    }
	}
	
	/**
	 * Registers a default for an experiment: Integer values become long tweaks and String values
	 * become string tweaks. Other types are logged and dropped. A repeat for the same name
	 * replaces the earlier default and tweak. Does nothing before setMainActivity has run with
	 * Mixpanel on.
	 */
	public static void addMixpanelABTestDefaultValues(String name, Object value){
		if(useMixpanel && abTestDefaults != null && longTweaks != null){
			if(value instanceof Integer){
				abTestDefaults.put(name, value);
		        Tweak<Long> longTweak = MixpanelAPI.longTweak(name, ((Integer)value).longValue());
		        longTweaks.put(name, longTweak);
			}
			else if(value instanceof String){
				abTestDefaults.put(name, value);
				Tweak<String> stringTweak = MixpanelAPI.stringTweak(name, (String) value);
				stringTweaks.put(name, stringTweak);
			}
			else{
				Log.e("AdPlugInLog", "addMixpanelABTestDefaultValues unsupport value type!!");
			}
		}
	}
	
	/**
	 * Returns the experiment value as a long, with the registered Integer or 0 as the default. A
	 * String registered under the same name makes the cast throw ClassCastException. Before tweaks
	 * update, it returns the cached value from mixpanel_ABTest or the default. Afterwards it
	 * returns the live tweak and caches it. Example: default 3 with no cache gives 3; after an
	 * update to 5 it returns and caches 5, so the next launch returns 5 before any update.
	 */
	public static long getMixpanelCfgLong(String name){
		if(useMixpanel){
			long defaultValue = 0;
			if(abTestDefaults != null){
				Integer registered = (Integer)abTestDefaults.get(name);
				if(registered != null){
					defaultValue = registered.longValue();
				}
			}
			
			if(mixpanelTweaksUpdated && longTweaks != null){
				Tweak<Long> tweak = longTweaks.get(name);
				if(null == tweak){
					// An unregistered name gets a tweak on first read, using the default computed
					// above.
					tweak = MixpanelAPI.longTweak(name, defaultValue);
					longTweaks.put(name, tweak);
				}
				SharedPreferences cacheHandler = currentActivity.getSharedPreferences("mixpanel_ABTest", 0);
				SharedPreferences.Editor edit = cacheHandler.edit();
				edit.putLong(name, tweak.get());
			    edit.commit();
				return tweak.get();
			}
			else{
				SharedPreferences cacheHandler = currentActivity.getSharedPreferences("mixpanel_ABTest", 0);
				return cacheHandler.getLong(name, defaultValue);
			}
		}
		else{
			return 0;
		}
	}
	
	/**
	 * String counterpart of getMixpanelCfgLong, with an empty string as the fallback default. An
	 * Integer registered under the name makes the cast throw.
	 */
	public static String getMixpanelCfgString(String name){
		if(useMixpanel){
			String defaultValue = "";
			if(abTestDefaults != null){
				String registered = (String)abTestDefaults.get(name);
				if(registered != null){
					defaultValue = registered;
				}
			}
			
			if(mixpanelTweaksUpdated && stringTweaks != null){
				Tweak<String> tweak = stringTweaks.get(name);
				if(null == tweak){
					tweak = MixpanelAPI.stringTweak(name, defaultValue);
					stringTweaks.put(name, tweak);
				}
				SharedPreferences cacheHandler = currentActivity.getSharedPreferences("mixpanel_ABTest", 0);
				SharedPreferences.Editor edit = cacheHandler.edit();
				edit.putString(name, tweak.get());
			    edit.commit();
				return tweak.get();
			}
			else{
				SharedPreferences cacheHandler = currentActivity.getSharedPreferences("mixpanel_ABTest", 0);
				return cacheHandler.getString(name, defaultValue);
			}
		}
		else{
			return "";
		}
	}

	/**
	 * Two separate checks behind two entry points: this one asks RootChecker and the next asks
	 * DeviceRootDetector. Each answer is returned as 1 or 0.
	 */
	public static int isRootSystem() {
		return RootChecker.isRootSystem() ? 1 : 0;
	}
	
	public static int isDeviceRooted() {
		return DeviceRootDetector.isDeviceRooted() ? 1 : 0;
	}
}
