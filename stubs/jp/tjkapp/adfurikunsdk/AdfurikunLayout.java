// Stand-in for the Adfurikun SDK's banner and panel view: a plain view that draws nothing of its own.
package jp.tjkapp.adfurikunsdk;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class AdfurikunLayout extends FrameLayout {
    public AdfurikunLayout(Context context) {
        super(context);
    }

    public void setAdfurikunAppKey(String appKey) {
        Log.d("AdfurikunLayout", "setAdfurikunAppKey " + appKey);
    }

    public void startRotateAd() {
        Log.d("AdfurikunLayout", "startRotateAd");
    }

    public void restartRotateAd() {
        Log.d("AdfurikunLayout", "restartRotateAd");
    }

    public void stopRotateAd() {
        Log.d("AdfurikunLayout", "stopRotateAd");
    }

    public void onResume() {
        Log.d("AdfurikunLayout", "onResume");
    }
}
