// Stand-in for the Adfurikun SDK's interstitial: it keeps the registered settings, and a shown
// interstitial closes at once.
package jp.tjkapp.adfurikunsdk;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AdfurikunIntersAd {
    private static final int ERROR_NO_SETTING = -1;

    private static final List<String> settings = new ArrayList<String>();

    public static void addIntersAdSetting(Activity activity, String appKey, String titleText,
            int frequency, int max, String cancelText, String customText) {
        Log.d("AdfurikunIntersAd", "addIntersAdSetting " + appKey);
        settings.add(appKey);
    }

    public static void showIntersAd(Activity activity, int index,
            OnAdfurikunIntersAdFinishListener listener) {
        Log.d("AdfurikunIntersAd", "showIntersAd " + index + " listener " + listener);
        if (listener == null) return;
        if (index >= 0 && index < settings.size()) {
            listener.onAdfurikunIntersAdClose(index);
        } else {
            listener.onAdfurikunIntersAdError(index, ERROR_NO_SETTING);
        }
    }

    public static void adfurikunIntersAdFinalizeAll() {
        Log.d("AdfurikunIntersAd", "adfurikunIntersAdFinalizeAll");
        settings.clear();
    }
}
