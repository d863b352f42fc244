// Stand-in for MoPub's banner view (an ad service, not rebuilt here): fills every load for an ad
// unit id and shows a plain placeholder, the word "Ad" on a solid shape of 320x50 dp.
package com.mopub.mobileads;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MoPubView extends TextView {
    private String adUnitId;
    private BannerAdListener listener;
    private boolean loaded = false;

    public MoPubView(Context context) {
        super(context);
        paint(this);
    }

    /** Makes a view the placeholder ad: white "Ad" on solid blue. */
    static void paint(TextView view) {
        view.setText("Ad");
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0xFF1E88E5);
        view.setGravity(Gravity.CENTER);
    }

    /**
     * Fills a full-screen ad dialog: the placeholder above one button a label. Returns the
     * placeholder followed by the buttons.
     */
    static View[] fullScreen(Dialog dialog, String... labels) {
        Context context = dialog.getContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        View[] views = new View[labels.length + 1];
        views[0] = new TextView(context);
        paint((TextView) views[0]);
        layout.addView(views[0], new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        for (int i = 0; i < labels.length; i++) {
            Button button = new Button(context);
            button.setText(labels[i]);
            layout.addView(button);
            views[i + 1] = button;
        }
        dialog.setContentView(layout);
        return views;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    /** Reports the banner loaded on the main looper, or failed when no ad unit id is set. */
    public void loadAd() {
        // With no listener set this throws, while MoPub skips the callback instead.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(adUnitId)) {
                    listener.onBannerFailed(MoPubView.this, MoPubErrorCode.MISSING_AD_UNIT_ID);
                } else {
                    loaded = true;
                    listener.onBannerLoaded(MoPubView.this);
                }
            }
        });
    }

    /** Width in dp: 320 once loaded, 0 before. */
    public int getAdWidth() {
        return loaded ? 320 : 0;
    }

    /** Height in dp: 50 once loaded, 0 before. */
    public int getAdHeight() {
        return loaded ? 50 : 0;
    }

    public void destroy() {
        loaded = false;
    }

    /** Sizes the placeholder at 320x50 dp. */
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The parent's measure specs are ignored here; MoPub's view measures as a normal layout.
        super.onMeasure(MeasureSpec.makeMeasureSpec((int) (320 * density), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec((int) (50 * density), MeasureSpec.EXACTLY));
    }

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }
}
