// Stand-in for the Google Mobile Ads SDK's InterstitialAd: a load finishes a moment later on the
// main looper, and a shown ad closes at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {
    private static final long LOAD_DELAY_MS = 100;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener adListener;
    private boolean loaded = false;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        Log.d("InterstitialAd", "setAdUnitId " + adUnitId);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        Log.d("InterstitialAd", "loadAd");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                adListener.onAdLoaded();
            }
        }, LOAD_DELAY_MS);
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * This closes at once, while the real ad closes when the user dismisses it.
     */
    public void show() {
        Log.d("InterstitialAd", "show");
        loaded = false;
        adListener.onAdOpened();
        adListener.onAdClosed();
    }
}
