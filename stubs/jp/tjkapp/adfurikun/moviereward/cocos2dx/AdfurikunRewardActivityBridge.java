// Stand-in for the Adfurikun movie reward SDK's activity bridge: it only records the lifecycle calls.
package jp.tjkapp.adfurikun.moviereward.cocos2dx;

import android.app.Activity;
import android.util.Log;

public class AdfurikunRewardActivityBridge {
    public AdfurikunRewardActivityBridge(Activity activity) {
    }

    public void onStart() {
        Log.d("AdfurikunRewardActivityBridge", "onStart");
    }

    public void onResume() {
        Log.d("AdfurikunRewardActivityBridge", "onResume");
    }

    public void onPause() {
        Log.d("AdfurikunRewardActivityBridge", "onPause");
    }

    public void onStop() {
        Log.d("AdfurikunRewardActivityBridge", "onStop");
    }

    public void onDestroy() {
        Log.d("AdfurikunRewardActivityBridge", "onDestroy");
    }
}
