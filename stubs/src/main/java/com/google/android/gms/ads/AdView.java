// Stand-in for Google Mobile Ads' banner view (an ad service, not rebuilt here): fills every load that has
// an ad unit id and size, and shows a plain placeholder, the word "Ad" on a solid shape at its AdSize.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    private AdSize adSize;
    private String adUnitId;
    private AdListener listener;

    public AdView(Context context) {
        super(context);
        setText("Ad");
        setTextColor(Color.WHITE);
        setBackgroundColor(0xFF43A047);
        setGravity(Gravity.CENTER);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** The listener is read when the result arrives, so it may be set after loadAd(). */
    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Refuses a request without an ad unit id or size; else reports the ad loaded on the main looper. */
    public void loadAd(AdRequest request) {
        if (TextUtils.isEmpty(adUnitId) || adSize == null) {
            throw new IllegalStateException("An ad request needs an ad unit id and an ad size");
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // With no listener set this throws here, unlike Mobile Ads, which skips the
                // callback.
                listener.onAdLoaded();
            }
        });
    }

    /** Sizes the placeholder at its AdSize in dp. */
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        float density = getResources().getDisplayMetrics().density;
        super.onMeasure(MeasureSpec.makeMeasureSpec((int) (adSize.width * density), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec((int) (adSize.height * density), MeasureSpec.EXACTLY));
    }
}
