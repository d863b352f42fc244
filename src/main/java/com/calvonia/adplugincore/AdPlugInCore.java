/*
 * Shows full-screen dialogs on the host activity for three kinds of content: a push ad picked by a
 * random roll among registered packages, an app wall listing those packages, and a video copied
 * from the app's assets. Each kind is prepared first (fetchPushAd, initAppWall, initLocalVideo),
 * checked with its ifSuc method and then shown; the show methods log and return when nothing is
 * ready. Every dialog goes through showDialog, whose dismiss listener raises the close events on
 * the CallBackInterface, and taps on an app open its store page. setCallBack and setMainActivity
 * come before any fetch or show, since those use the activity, callback and handler they set.
 */
package com.calvonia.adplugincore;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Singleton behind AdPlugIn's push ads (cross-promotion of the maker's other apps), app wall,
 * local video and store pages. setMainActivity() must run first; it also makes the main-looper
 * handler that MoPubAdManager posts to.
 */
public class AdPlugInCore {
    private static final String TAG = "AdPlugInCore";
    /**
     * Created on the first getInstance call and then returned to every caller.
     */
    private static AdPlugInCore instance = null;
    /**
     * Replaced on each setMainActivity call; fetchPushAd posts its result through it from its
     * worker thread.
     */
    public static Handler handle = null;
    /**
     * Static so that the static closeAppWall can reach it; null while no wall is showing, and
     * reset by the wall's close handlers.
     */
    private static Dialog wallDialog = null;

    private Activity activity = null;
    private CallBackInterface callBack = null;
    private final Random random = new Random();

    // promoted apps by package name, each with the start of its share of a 0-99 roll
    private final Map<String, Integer> pushAds = new LinkedHashMap<String, Integer>();
    /**
     * Set only on the main thread, by the runnable fetchPushAd posts; non-null means a creative is
     * cached.
     */
    private File pushFile = null;
    private boolean pushVideo = false;

    /**
     * The package names the wall shows; empty means the wall is not ready.
     */
    private List<String> wallApps = new ArrayList<String>();

    private File localFile = null;
    /**
     * True only when the asset copy succeeded and initLocalVideo's roll fell inside its range.
     */
    private boolean localReady = false;

    public static AdPlugInCore getInstance() {
        if (instance == null) {
            instance = new AdPlugInCore();
        }
        return instance;
    }

    public void setCallBack(CallBackInterface callBack) {
        this.callBack = callBack;
    }

    public void setMainActivity(Activity activity) {
        this.activity = activity;
        // A handler on the main looper, so work posted from background threads runs where views
        // and callbacks belong.
        handle = new Handler(Looper.getMainLooper());
    }

    // ============================== Store ==============================
    /**
     * Opens the Play Store app on the package's page, or its web page when no app takes market:.
     */
    public void openStore(String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // resolveActivity returns null when no installed app handles the market: scheme, for
        // example on a device without the Play Store.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        }
        activity.startActivity(intent);
    }

    public void openStore() {
        openStore(activity.getPackageName());
    }

    // ============================== Push ad ==============================
    public void addPushAd(String name, int fromRange) {
        // The map keeps insertion order; putting a name again replaces its fromRange but keeps its
        // position.
        pushAds.put(name, fromRange);
    }

    public void initPushAd() {
        // Clears any fetched creative, so ifSucFetchPushAd reports false until the next fetch
        // finishes.
        pushFile = null;
        pushVideo = false;
    }

    /**
     * After delayTime ms, copies the creative at adUri (http, https or file) into the cache
     * folder on a background thread; the result is kept on the main thread.
     */
    public void fetchPushAd(final String adUri, final int delayTime) {
        // Read on the calling thread before the worker starts.
        final File cacheDir = activity.getCacheDir();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(delayTime);
                    URL url = new URL(adUri);
                    // URL.getPath leaves out any query string, so a path ending in .mp4 still
                    // counts as video when ?v=2 follows it.
                    final boolean video = url.getPath().endsWith(".mp4");
                    // The names are fixed, so each fetch overwrites the previous creative of the
                    // same kind in the cache folder.
                    final File file = new File(cacheDir, video ? "pushad.mp4" : "pushad");
                    copy(url.openStream(), file);
                    // The fields change on the main thread, where ifSucFetchPushAd and showPushAd
                    // read them.
                    handle.post(new Runnable() {
                        @Override
                        public void run() {
                            pushFile = file;
                            pushVideo = video;
                        }
                    });
                } catch (Exception e) {
                    // On failure the fields keep their earlier values.
                    Log.e(TAG, "fetchPushAd failed: " + adUri, e);
                }
            }
        }).start();
    }

    public boolean ifSucFetchPushAd() {
        return pushFile != null;
    }

    /**
     * Rolls 0-99; the entry with the largest fromRange not above the roll is promoted with the
     * fetched creative. A tap opens its store page.
     */
    public void showPushAd() {
        if (pushFile == null) {
            Log.e(TAG, "push ad not fetched, cannot show");
            return;
        }
        // Example: with entries a=0, b=40 and c=70, a roll of 55 passes a and then b, whose 40 is
        // larger, and skips c; a roll of 10 picks a.
        int roll = random.nextInt(100);
        String picked = null;
        for (Map.Entry<String, Integer> entry : pushAds.entrySet()) {
            if (entry.getValue() <= roll && (picked == null || entry.getValue() > pushAds.get(picked))) {
                picked = entry.getKey();
            }
        }
        // Happens when the roll is below every registered fromRange, or when no entry is
        // registered.
        if (picked == null) {
            Log.d(TAG, "no push ad for roll " + roll);
            return;
        }
        final String name = picked;
        // Copied once, so the close, click and start events all match the creative shown.
        final boolean video = pushVideo;
        View creative;
        if (video) {
            VideoView videoView = new VideoView(activity);
            videoView.setVideoPath(pushFile.getPath());
            videoView.start();
            creative = videoView;
        } else {
            ImageView imageView = new ImageView(activity);
            imageView.setImageBitmap(BitmapFactory.decodeFile(pushFile.getPath()));
            creative = imageView;
        }
        final Dialog dialog = showDialog(creative, new Runnable() {
            @Override
            public void run() {
                if (video) {
                    callBack.onPushAdVideoCloseListener();
                } else {
                    callBack.onPushAdCloseListener();
                }
            }
        });
        // A tap raises both click overloads, opens the store page and dismisses the dialog, whose
        // dismiss listener then raises the close event as well.
        creative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (video) {
                    callBack.onPushAdVideoClickListener();
                    callBack.onPushAdVideoClickListener(name);
                } else {
                    callBack.onPushAdClickListener();
                    callBack.onPushAdClickListener(name);
                }
                openStore(name);
                dialog.dismiss();
            }
        });
        // Start events come after the dialog is already on screen.
        if (video) {
            callBack.onPushAdVideoStartListener();
            callBack.onPushAdVideoStartListener(name);
        } else {
            callBack.onPushAdStartListener();
            callBack.onPushAdStartListener(name);
        }
    }

    // ============================== App wall ==============================
    /**
     * The wall lists the registered push-ad apps from entry idx on.
     */
    public void initAppWall(int idx) {
        List<String> names = new ArrayList<String>(pushAds.keySet());
        // Example: with three registered apps, idx 1 shows the last two, while idx 3 or -1 leaves
        // the wall empty and not ready.
        wallApps = idx >= 0 && idx < names.size() ? names.subList(idx, names.size()) : new ArrayList<String>();
    }

    public boolean ifSucFetchAppWall() {
        return !wallApps.isEmpty();
    }

    public void showAppAll() {
        showAppWall(false);
    }

    public void showExitAppAll() {
        showAppWall(true);
    }

    /**
     * Dismissing runs the wall's onClose, which clears wallDialog and raises onAppWallClose.
     */
    public static void closeAppWall() {
        if (wallDialog != null) {
            wallDialog.dismiss();
        }
    }

    private void showAppWall(boolean withExit) {
        if (wallApps.isEmpty()) {
            Log.e(TAG, "app wall not ready, cannot show");
            return;
        }
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        for (final String name : wallApps) {
            Button app = new Button(activity);
            app.setText(name);
            // A tap raises the click event and opens the store page but leaves the wall open.
            app.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callBack.onAppWallClickListener(name);
                    openStore(name);
                }
            });
            list.addView(app);
        }
        if (withExit) {
            Button exit = new Button(activity);
            exit.setText("Exit");
            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // leaves without the close event: the game is quitting
                    wallDialog.setOnDismissListener(null);
                    wallDialog.dismiss();
                    // onClose no longer runs, so wallDialog is cleared here instead.
                    wallDialog = null;
                    callBack.onAppWallExitApplication();
                }
            });
            list.addView(exit);
        }
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(list);
        // Showing a second wall replaces the reference, so closeAppWall then reaches only the
        // newest dialog.
        wallDialog = showDialog(scroll, new Runnable() {
            @Override
            public void run() {
                wallDialog = null;
                callBack.onAppWallClose();
            }
        });
    }

    // ============================== Local video ==============================
    /**
     * Copies the asset into the cache folder (VideoView plays files, not assets) and rolls 0-99
     * once; the video is ready when the asset exists and the roll is within fromRange..toRange.
     */
    public void initLocalVideo(String videoName, int fromRange, int toRange) {
        // Reset first, so a failed copy leaves the video not ready.
        localReady = false;
        try {
            // Only the last path segment names the cache file: videos/intro.mp4 becomes intro.mp4.
            localFile = new File(activity.getCacheDir(), new File(videoName).getName());
            copy(activity.getAssets().open(videoName), localFile);
        } catch (Exception e) {
            Log.e(TAG, "local video asset missing: " + videoName, e);
            return;
        }
        int roll = random.nextInt(100);
        // Both bounds are inclusive: fromRange 0 and toRange 49 cover 50 of the 100 rolls, and a
        // fromRange above toRange is never ready.
        localReady = roll >= fromRange && roll <= toRange;
    }

    public boolean ifSucLocalVideo() {
        return localReady;
    }

    public void showLocalVideo() {
        if (!localReady) {
            Log.e(TAG, "local video not ready, cannot show");
            return;
        }
        VideoView videoView = new VideoView(activity);
        videoView.setVideoPath(localFile.getPath());
        final Dialog dialog = showDialog(videoView, new Runnable() {
            @Override
            public void run() {
                callBack.onLocalVideoCloseListener();
            }
        });
        // The dialog closes itself when playback ends, and its dismiss listener then raises
        // onLocalVideoCloseListener.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                dialog.dismiss();
            }
        });
        videoView.start();
    }

    // ============================== Helpers ==============================
    /**
     * Shows content full-screen above a Close button; onClose runs once the dialog is dismissed.
     */
    private Dialog showDialog(View content, final Runnable onClose) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        // Height 0 with weight 1 lets the content take all the height the Close button leaves.
        root.addView(content, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        root.addView(close);
        dialog.setContentView(root);
        // Any dismissal runs onClose: the Close button, the back key, a finished video or a store
        // tap.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                onClose.run();
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * Copies in 8 KB chunks until read returns -1; the finally block closes both streams even when
     * the copy throws.
     */
    private static void copy(InputStream in, File file) throws Exception {
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
            in.close();
        }
    }
}
