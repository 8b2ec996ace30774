/*
 * Hosts a Cocos2d-x game on Android and gives native game code static entry points for ads, local
 * notifications, URLs and text sharing. onCreate stores the activity in static fields, overlays
 * AdMob header and footer banners and an Adfurikun header banner on the game view, registers an
 * Adfurikun interstitial and preloads an AdMob interstitial. The TV panel is added later, once the
 * window has focus and its size is known. The static show and hide methods post their view changes
 * to mHandler, so they need the views onCreate builds. Lifecycle callbacks go to the Adfurikun
 * reward bridge, and dispatchKeyEvent records whether the latest key event was Back.
 */
package org.cocos2dx.cpp;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

import jp.tjkapp.adfurikun.moviereward.cocos2dx.AdfurikunRewardActivityBridge;
import jp.tjkapp.adfurikunsdk.AdfurikunIntersAd;
import jp.tjkapp.adfurikunsdk.AdfurikunLayout;
import jp.tjkapp.adfurikunsdk.OnAdfurikunIntersAdFinishListener;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The activity also acts as the finish listener for the Adfurikun interstitial that
 * showAdfurikunPopup shows, which is why that method can cast me to AppActivity.
 */
public class AppActivity extends Cocos2dxActivity implements  OnAdfurikunIntersAdFinishListener {
    /**
     * Returned by getContext for callers that have no activity reference; set in onCreate.
     */
    private static Context sContext = null;
    static InterstitialAd interstitialAd;
    /**
     * Created when the class is initialised; every show and hide method posts its view work to
     * this Handler instead of touching views on the calling thread.
     */
    static Handler mHandler = new Handler();

    private static Cocos2dxActivity me = null;

    static AdView _footerBannerView = null;

    static AdView _headerBannerView = null;

    static AdfurikunLayout _headerAdBannerView = null;

    static AdfurikunLayout _tvPanelView = null;

    /**
     * Width, height and centre of the TV panel in a 640 by 1136 design board; onWindowFocusChanged
     * scales them to the real window.
     */
    static private final float TV_PANEL_WIDTH = 138.0f;
    static private final float TV_PANEL_HEIGHT = 82.8f;
    static private final float TV_PANEL_X = 422.5f;
    static private final float TV_PANEL_Y = 631.0f;
    static public final String TV_PANEL_ID = "YOUR_ADFURIKUN_PANEL_APP_ID";


    private static final int ART_PANEL_WIDTH = 250;
    private static final int ART_PANEL_HEIGHT = 150;
    private static AdfurikunLayout _artPanelView = null;
    static public final String ART_PANEL_ID = "YOUR_ADFURIKUN_PANEL_APP_ID";

    /**
     * Banner height in dp; onCreate converts it to pixels for the Adfurikun header banner.
     */
    static private final int AD_HEIGHT = 50;
    static private float FOOTER_BANNER_Y = 0;
    static private float HEADER_BANNER_Y = 0;

    public static final String FOOTER_BANNER_ID = "YOUR_ADFURIKUN_BANNER_APP_ID";
    public static final String HEADER_BANNER_ID = "YOUR_ADFURIKUN_BANNER_APP_ID";
    public static final String INTERSTITIAL_ID = "YOUR_ADFURIKUN_INTERSTITIAL_APP_ID";

    /**
     * True when the latest key event seen by dispatchKeyEvent was a Back key press or release,
     * false after any other key event.
     */
    private static boolean backKeySelected = false;

    AdfurikunRewardActivityBridge mAdfurikunRewardBridge;

    boolean _focus = false;

    public static final String INTERSAD_TITLEBAR_TEXT = "おすすめ";
    public static final int INTERSAD_CUSTOM = 1;
    public static final int INTERSAD_DEFAULT = 0;
    public static final int INTERSAD_DEFAULT_FREQUENCY = 1;
    public static final int INTERSAD_DEFAULT_MAX = 0;

    static {
        // Loads the native game library when the class is first used, so the native methods
        // declared here can bind to it.
        System.loadLibrary("cocos2dcpp");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // me and sContext hold the current activity for the static methods called from native
        // code. They are replaced each time the activity is created, and the TV panel is built
        // again for the new window.
        me = this;
        sContext = this;
        _tvPanelView = null;

        setBackKeySelected(false);

        mAdfurikunRewardBridge = new AdfurikunRewardActivityBridge(this);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setNavigationbarHide();

        // Makes a "share" folder under the app's internal files directory; mkdirs just returns
        // false if it already exists.
        new File(me.getFilesDir(), "share").mkdirs();


        boolean isTablet;
        // A smallest width of 600 dp or more picks SMART_BANNER for both AdMob banners, otherwise
        // the fixed BANNER size.
        if (getResources().getConfiguration().smallestScreenWidthDp >= 600) {
            isTablet = true;
        } else {
            isTablet = false;
        }

        FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        adParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        _footerBannerView = new AdView(this);
        _footerBannerView.setAdSize(isTablet ? AdSize.SMART_BANNER : AdSize.BANNER);
        _footerBannerView.setAdUnitId("YOUR_ADMOB_FOOTER_BANNER_UNIT_ID");
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("Test Device ID")
                .build();
        _footerBannerView.loadAd(adRequest);
        _footerBannerView.setBackgroundColor(Color.TRANSPARENT);
        // Each banner is added over the game view as a wrap-content child, the footer pinned
        // bottom-centre and the header top-centre.
        addContentView(_footerBannerView, adParams);

        adParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        adParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        _headerBannerView = new AdView(this);
        _headerBannerView.setAdSize(isTablet ? AdSize.SMART_BANNER : AdSize.BANNER);
        _headerBannerView.setAdUnitId("YOUR_ADMOB_HEADER_BANNER_UNIT_ID");
        adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("Test Device ID")
                .build();
        _headerBannerView.loadAd(adRequest);
        _headerBannerView.setBackgroundColor(Color.TRANSPARENT);
        addContentView(_headerBannerView, adParams);

        final float scale = me.getResources().getDisplayMetrics().density;

        // Rounds 50 dp to whole pixels; at density 2.0 this gives (int)(100.5) = 100 px.
        int ad_height = (int) (AD_HEIGHT * scale + 0.5f);

        // Width is 6.4 times the unrounded height, less 3 px; at density 2.0, (int)(100.5 * 6.4) =
        // 643, so 640 px.
        int ad_width = (int) ((AD_HEIGHT * scale + 0.5f) * 6.4) - 3;

        adParams = new FrameLayout.LayoutParams(ad_width,ad_height); // 必ず高さ 50 dp を指定してください
        adParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        _headerAdBannerView = new AdfurikunLayout(me.getApplicationContext());
        // The Adfurikun header banner is attached and resumed here but gets no startRotateAd;
        // showHeaderAdBanner calls restartRotateAd when it is shown.
        _headerAdBannerView.setTranslationY(0);
        me.addContentView(_headerAdBannerView, adParams);
        _headerAdBannerView.setAdfurikunAppKey(HEADER_BANNER_ID);
        _headerAdBannerView.onResume();

        // Both hides are posted to mHandler, so the banners go invisible only after onCreate
        // returns; INVISIBLE keeps their layout space and does not stop loading.
        hideFooterBanner();
        hideHeaderBanner();

        // Registers the Adfurikun interstitial settings on create; showAdfurikunPopup later shows
        // it in mode INTERSAD_DEFAULT.
        AdfurikunIntersAd.addIntersAdSetting(this,
                INTERSTITIAL_ID,
                INTERSAD_TITLEBAR_TEXT,
                INTERSAD_DEFAULT_FREQUENCY,
                INTERSAD_DEFAULT_MAX,
                "",
                "");

        // Interstitial
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_UNIT_ID");
        interstitialAd.setAdListener(new AdListener() {
            @Override public void onAdLoaded () {
                Log.d("debug", "onAdLoaded()");
            }
            @Override public void onAdFailedToLoad (int errorCode) {
                Log.d("debug", "onAdFailedToLoad()");
            }
            @Override public void onAdOpened () {
                Log.d("debug", "onAdOpened()");
            }
            @Override public void onAdLeftApplication () {
                Log.d("debug", "");
            }
            @Override
            public void onAdClosed() {
                Log.d("debug", "onAdClosed()");
                // Loads a fresh interstitial as soon as one is closed, so the next showIntersAd
                // call can find one ready.
                loadInterstitial();
            }
        });

        // Preloads the first interstitial; showIntersAd shows it only once isLoaded reports true.
        loadInterstitial();
    }

    /**
     * Hides the navigation bar in sticky immersive mode; onResume calls it again because the
     * system can clear these flags while the activity is in the background.
     */
    static public void setNavigationbarHide() {
        me.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Sets the panel's app key, then starts ad rotation and resumes the layout; the caller must
     * already have added the view to the window.
     */
    void setupAdfurikunLayout(AdfurikunLayout adfurikunLayout, String id) {
        adfurikunLayout.setAdfurikunAppKey(id);

        adfurikunLayout.startRotateAd();
        adfurikunLayout.onResume();
    }
    static public void crateBanner() {

    }


    /**
     * Shows the interstitial registered in onCreate; when it closes, onAdfurikunIntersAdClose
     * finalizes every Adfurikun interstitial.
     */
    public static void showAdfurikunPopup() {
        AdfurikunIntersAd.showIntersAd(me,
                INTERSAD_DEFAULT,
                (AppActivity) me);
    }

    static public void showFooterBanner() {
        // The new thread does nothing but post to mHandler; requestLayout before making the view
        // visible makes the banner measure again at its current size.
        new Thread(new Runnable(){
            @Override
            public void run() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        _footerBannerView.requestLayout();
                        _footerBannerView.setVisibility(View.VISIBLE);
                    }
                });
            }
        }).start();
    }

    static public void hideFooterBanner() {
        new Thread(new Runnable(){
            @Override
            public void run(){
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        _footerBannerView.setVisibility(View.INVISIBLE);
                    }
                });
            }
        }).start();
    }

    static public native void provideIncentive();

    /**
     * Shows the Adfurikun header banner and restarts the rotation that hideHeaderBanner stops.
     */
    static public void showHeaderAdBanner() {
        new Thread(new Runnable(){
            @Override
            public void run() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        _headerAdBannerView.requestLayout();
                        _headerAdBannerView.setVisibility(View.VISIBLE);
                        _headerAdBannerView.restartRotateAd();
                    }
                });
            }
        }).start();
    }

    static public void showHeaderBanner() {
        new Thread(new Runnable(){
            @Override
            public void run() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        _headerBannerView.requestLayout();
                        _headerBannerView.setVisibility(View.VISIBLE);
                    }
                });
            }
        }).start();
    }

    /**
     * Hides the AdMob header banner and the Adfurikun header banner together, stopping the
     * latter's rotation so it does not keep cycling while invisible.
     */
    static public void hideHeaderBanner() {
        new Thread(new Runnable(){
            @Override
            public void run(){
                mHandler.post(new Runnable() {
                    @Override public void run() {
                        _headerBannerView.setVisibility(View.INVISIBLE);
                        _headerAdBannerView.stopRotateAd();
                        _headerAdBannerView.setVisibility(View.INVISIBLE);
                    }
                });
            }
        }).start();
    }

    static public native boolean isJapan();

    /**
     * Does nothing before onWindowFocusChanged has built the panel, and nothing unless the device
     * language is Japanese.
     */
    static public void showTvPanelView() {
        if (_tvPanelView == null) return;

        if (Locale.getDefault().getLanguage().equals("ja")) {
            new Thread(new Runnable(){
                @Override
                public void run(){
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            _tvPanelView.requestLayout();
                            _tvPanelView.setVisibility(View.VISIBLE);
                            _tvPanelView.restartRotateAd();
                        }
                    });
                }
            }).start();
        }
    }
    /**
     * Stops rotation before hiding; onWindowFocusChanged calls this right after creating the
     * panel, so the panel starts hidden.
     */
    static public void hideTvPanelView() {
        if (_tvPanelView == null) return;
        if (Locale.getDefault().getLanguage().equals("ja")) {
            new Thread(new Runnable(){
                @Override
                public void run(){
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            _tvPanelView.stopRotateAd();
                            _tvPanelView.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            }).start();
        }
    }

    static public void showArtPanelView() {
    }

    static public void hideArtPanelView() {
    }

    /**
     * Builds a plain request each time; the listener in onCreate calls this again after every
     * close.
     */
    public void loadInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    static public void push(final String message, final int interval, final int tag) {
        // The tag is both the notification id in the intent and the PendingIntent request code, so
        // scheduling again with the same tag replaces the earlier alarm's message.
        final PendingIntent sender = getPendingIntent(message, tag);

        // Always scheduled one day ahead; interval is not used.
        final Calendar calendar= Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // 86400 seconds is 24 hours from the current time; RTC_WAKEUP wakes the device when it
        // fires.
        calendar.add(Calendar.SECOND, 86400);

        final AlarmManager am= (AlarmManager) me.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
    }

    static public void deletePush(final int tag) {
        System.err.println("cancel");
        // Alarms are matched by intent and request code, not by extras, so a null message still
        // finds the alarm push set with the same tag.
        final PendingIntent sender = getPendingIntent(null, tag);
        final AlarmManager am= (AlarmManager) me.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
    }

    static private PendingIntent getPendingIntent(final String message, int tag) {
        System.err.println("getPendingIntent");
        final Intent intent = new Intent(me.getApplicationContext(), LocalNotificationReceiver.class);
        intent.putExtra("notification_id", tag);
        intent.putExtra("message", message);

        // FLAG_UPDATE_CURRENT keeps a single PendingIntent per tag and overwrites its extras with
        // the latest message.
        return PendingIntent.getBroadcast(me, tag, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    static public void jumpUrl(final String url) {
        // The URL is handed to whatever app handles ACTION_VIEW for it; no handler check is made
        // here.
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        me.startActivity(intent);
    }

    static public void otherApp() {
    }

    static public void showIntersAd() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on mHandler's thread; if the ad has not finished loading, the
                        // request is only logged and dropped, not queued.
                        if (interstitialAd.isLoaded()) {
                            interstitialAd.show();
                        } else {
                            Log.d("debug", "Interstitial ad was not ready to be shown...... ");
                        }
                    }
                });
            }
        }).start();
    }

    static public void setupMovie() {
    }

    static public void showMovie() {
    }

    static public native void showFrameLayer();

    static public void openTweetDialog(final String msg) {
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        // Offers the message through the system share sheet; the intent carries only EXTRA_TEXT,
        // with no image stream attached.
        intent.setType("image/png"); //ShareするContentType.

        intent.putExtra(Intent.EXTRA_TEXT, msg);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        try {
            me.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            System.err.println("no");
            final Intent browserIntent = new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://twitter.com/intent/tweet?text=" + Uri.encode(msg) + "ストアで検索！"));
            me.startActivity(browserIntent);
        }
    }

    static public Context getContext() {
        return sContext;
    }

    static public boolean isBackKeySelected() {
        return backKeySelected;
    }

    static public void setBackKeySelected(boolean backKeySelected) {
        AppActivity.backKeySelected = backKeySelected;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Any Back down or up sets the flag; any other key, or an action other than down or up,
        // clears it. The event always goes on to the superclass.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                setBackKeySelected(true);
            } else {
                setBackKeySelected(false);
            }
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                setBackKeySelected(true);
            } else {
                setBackKeySelected(false);
            }
        } else {
            setBackKeySelected(false);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDestroy() {
        // The reward bridge is destroyed before the superclass, and all Adfurikun interstitials
        // are finalized after it.
        mAdfurikunRewardBridge.onDestroy();
        super.onDestroy();
        AdfurikunIntersAd.adfurikunIntersAdFinalizeAll();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart and onResume reach the bridge after the superclass, while onPause and onStop
        // reach it before.
        mAdfurikunRewardBridge.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setNavigationbarHide();
        mAdfurikunRewardBridge.onResume();
    }

    @Override
    protected void onPause() {
        mAdfurikunRewardBridge.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        mAdfurikunRewardBridge.onStop();
        super.onStop();
    }

    @Override
    public void onAdfurikunIntersAdClose(int mode) {
        // Closing in any mode finalizes all Adfurikun interstitials, the same cleanup onDestroy
        // does.
        AdfurikunIntersAd.adfurikunIntersAdFinalizeAll();
    }

    @Override
    public void onAdfurikunIntersAdCustomClose(int result) {

    }

    @Override
    public void onAdfurikunIntersAdMaxEnd(int mode) {

    }

    @Override
    public void onAdfurikunIntersAdError(int mode, int code) {

    }

    @Override
    public void onAdfurikunIntersAdSkip(int mode) {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // This runs only while _tvPanelView is null, so the panel is built at most once per
        // activity, for a Japanese locale. It waits for window focus because the decor view has
        // its real width and height only by then.
        if (_tvPanelView == null && Locale.getDefault().getLanguage().equals("ja")) {
            View decorView = me.getWindow().getDecorView();

            float totalWidth = decorView.getWidth();
            float totalHeight = decorView.getHeight();
            // Scale fits the 1136-high board to the window height, so boardHeight always equals
            // totalHeight and topClearance is always zero; only the width gives side margins.
            float scale = totalHeight / 1136.0f;
            float boardHeight = 1136.0f * scale;
            float boardWidth = 640.0f * scale;
            float sideClearance = (totalWidth - boardWidth) / 2.0f;
            float topClearance = (totalHeight - boardHeight) / 2.0f;

            // Centre minus half the size gives the panel's lower-left corner in board units; with
            // an 800 by 1136 window, scale is 1, x = 422.5 - 69 + 80 = 433.5 and y = 631 - 41.4 =
            // 589.6.
            float tvPCX = (float) (TV_PANEL_X * scale - 0.5 * TV_PANEL_WIDTH * scale);
            float tvPCY = (float) (TV_PANEL_Y * scale - 0.5 * TV_PANEL_HEIGHT * scale);

            tvPCX += sideClearance;
            tvPCY += topClearance;

            // Scaled to 98 percent and truncated; at scale 1, 135 by 81 px.
            int tvW = (int) (TV_PANEL_WIDTH * scale * 0.98);
            int tvH = (int) (TV_PANEL_HEIGHT * scale * 0.98);

            FrameLayout.LayoutParams panelPcAdParams = new FrameLayout.LayoutParams(tvW,tvH);
            // Anchored bottom-left, so a negative Y translation lifts the panel to tvPCY above the
            // bottom edge, matching a board whose y grows upward.
            panelPcAdParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
            _tvPanelView = new AdfurikunLayout(me.getApplicationContext());
            _tvPanelView.setTranslationX(tvPCX);
            _tvPanelView.setTranslationY(-tvPCY);
            me.addContentView(_tvPanelView, panelPcAdParams);
            setupAdfurikunLayout(_tvPanelView, TV_PANEL_ID);
            hideTvPanelView();
        }
    }
}
