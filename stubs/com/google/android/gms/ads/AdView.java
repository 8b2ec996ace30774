// Stand-in for the Google Mobile Ads SDK's banner view: a plain view that draws nothing of its own.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        Log.d("AdView", "setAdSize " + adSize);
    }

    public void setAdUnitId(String adUnitId) {
        Log.d("AdView", "setAdUnitId " + adUnitId);
    }

    /**
     * This only logs, while the SDK requests and shows an ad.
     */
    public void loadAd(AdRequest adRequest) {
        Log.d("AdView", "loadAd");
    }
}
