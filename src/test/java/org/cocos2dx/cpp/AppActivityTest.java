package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    /**
     * Captured when JUnit builds the instance for each test, before the test changes anything, so
     * restoreLocale can undo a Locale.setDefault call.
     */
    private final Locale savedLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(savedLocale);
    }

    /** Starts AppActivity from the launcher's intent, as the host does. */
    static ActivityController<AppActivity> launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails early if the manifest's launcher activity is not AppActivity, since every test
        // relies on this launch path.
        assertEquals(AppActivity.class.getName(), launcher.getComponent().getClassName());
        // setup runs create, start, post-create and resume and makes the activity visible, so
        // resume-time effects are already in place when tests check them.
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class, launcher).setup();
        runPosted();
        return controller;
    }

    /** Waits for the threads that the static methods start to post, then runs the posts. */
    static void runPosted() {
        try {
            // A fixed real-time pause: a thread that posts later than this misses the idle below,
            // and the test sees the earlier state.
            Thread.sleep(200);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // Runs only tasks already due on the paused shadow clock; delayed tasks, such as the stub
        // interstitial's 100 ms load, wait until a test calls idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        // Keeps the messages of that tag in logging order; since each stub logs its calls, the
        // list records which SDK calls were made.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    static int gravity(View view) {
        return ((FrameLayout.LayoutParams) view.getLayoutParams()).gravity;
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void launchAddsTheBannersHiddenAndStartsTheAds() {
        AppActivity activity = launch().get();

        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue(new File(activity.getFilesDir(), "share").isDirectory());
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, gravity(AppActivity._footerBannerView));
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, gravity(AppActivity._headerBannerView));
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) AppActivity._footerBannerView.getBackground()).getColor());
        assertTrue(logs("AdView").contains("setAdSize BANNER"));
        assertEquals(640, AppActivity._headerAdBannerView.getLayoutParams().width);
        assertEquals(100, AppActivity._headerAdBannerView.getLayoutParams().height);
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, gravity(AppActivity._headerAdBannerView));
        assertEquals(View.INVISIBLE, AppActivity._footerBannerView.getVisibility());
        assertEquals(View.INVISIBLE, AppActivity._headerBannerView.getVisibility());
        assertEquals(View.INVISIBLE, AppActivity._headerAdBannerView.getVisibility());
        assertTrue(logs("AdfurikunIntersAd").contains("addIntersAdSetting " + AppActivity.INTERSTITIAL_ID));
        assertTrue(logs("InterstitialAd").contains("loadAd"));
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletGetsSmartBanners() {
        launch();
        assertTrue(logs("AdView").contains("setAdSize SMART_BANNER"));
        assertFalse(logs("AdView").contains("setAdSize BANNER"));
    }

    @Test
    public void footerBannerShowsAndHides() {
        launch();
        AppActivity.showFooterBanner();
        runPosted();
        assertEquals(View.VISIBLE, AppActivity._footerBannerView.getVisibility());
        AppActivity.hideFooterBanner();
        runPosted();
        assertEquals(View.INVISIBLE, AppActivity._footerBannerView.getVisibility());
    }

    @Test
    public void headerBannersShowAndHideTogether() {
        launch();
        AppActivity.showHeaderBanner();
        AppActivity.showHeaderAdBanner();
        runPosted();
        assertEquals(View.VISIBLE, AppActivity._headerBannerView.getVisibility());
        assertEquals(View.VISIBLE, AppActivity._headerAdBannerView.getVisibility());
        assertTrue(logs("AdfurikunLayout").contains("restartRotateAd"));

        // Clears the log so the next check sees only what hiding did: exactly one stopRotateAd,
        // with both header views hidden.
        ShadowLog.reset();
        AppActivity.hideHeaderBanner();
        runPosted();
        assertEquals(View.INVISIBLE, AppActivity._headerBannerView.getVisibility());
        assertEquals(View.INVISIBLE, AppActivity._headerAdBannerView.getVisibility());
        assertEquals(List.of("stopRotateAd"), logs("AdfurikunLayout"));
    }

    @Test
    public void tvPanelIsBuiltOnFirstFocusInJapanese() {
        Locale.setDefault(Locale.JAPAN);
        AppActivity activity = launch().get();
        // Before the first focus change the panel does not exist, and showing it neither builds it
        // nor throws.
        AppActivity.showTvPanelView();
        assertNull(AppActivity._tvPanelView);

        // Gives the decor view a 1440 × 2272 size for the focus handler to place the panel by; the
        // expected offsets and size below follow from this size.
        activity.getWindow().getDecorView().layout(0, 0, 1440, 2272);
        activity.onWindowFocusChanged(true);
        runPosted();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) AppActivity._tvPanelView.getLayoutParams();
        assertEquals(787f, AppActivity._tvPanelView.getTranslationX(), 0.01f);
        assertEquals(-1179.2f, AppActivity._tvPanelView.getTranslationY(), 0.01f);
        assertEquals(270, params.width);
        assertEquals(162, params.height);
        assertEquals(Gravity.BOTTOM | Gravity.LEFT, params.gravity);
        assertTrue(logs("AdfurikunLayout").contains("setAdfurikunAppKey " + AppActivity.TV_PANEL_ID));
        assertTrue(logs("AdfurikunLayout").contains("startRotateAd"));
        // The panel is built hidden and appears only on showTvPanelView.
        assertEquals(View.INVISIBLE, AppActivity._tvPanelView.getVisibility());

        AppActivity.showTvPanelView();
        runPosted();
        assertEquals(View.VISIBLE, AppActivity._tvPanelView.getVisibility());
        AppActivity.hideTvPanelView();
        runPosted();
        assertEquals(View.INVISIBLE, AppActivity._tvPanelView.getVisibility());
    }

    @Test
    public void tvPanelIsNotBuiltInOtherLocales() {
        Locale.setDefault(Locale.US);
        AppActivity activity = launch().get();
        activity.getWindow().getDecorView().layout(0, 0, 1440, 2272);
        activity.onWindowFocusChanged(true);
        AppActivity.showTvPanelView();
        runPosted();
        // Outside the Japanese locale the focus change builds no panel, and showing it leaves the
        // field null.
        assertNull(AppActivity._tvPanelView);
    }

    @Test
    public void interstitialShowsOnlyOnceLoadedAndReloadsAfterClose() {
        launch();
        AppActivity.showIntersAd();
        runPosted();
        // Right after launch the stub's delayed load has not run, so showing only logs that the ad
        // is not ready.
        assertTrue(logs("debug").contains("Interstitial ad was not ready to be shown...... "));
        assertFalse(logs("InterstitialAd").contains("show"));

        // Moves the clock past the stub's 100 ms load delay, so the ad reports loaded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppActivity.showIntersAd();
        runPosted();
        assertTrue(logs("InterstitialAd").contains("show"));
        assertTrue(logs("debug").contains("onAdClosed()"));
        // The stub closes a shown ad at once and clears its loaded flag; the reload started on
        // close completes only after the next clock advance.
        assertFalse(AppActivity.interstitialAd.isLoaded());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(AppActivity.interstitialAd.isLoaded());
    }

    @Test
    public void adfurikunPopupShowsSettingZeroAndItsCloseFinalizes() {
        AppActivity activity = launch().get();
        AppActivity.showAdfurikunPopup();
        // Checked without runPosted, so the show and the finalize both happen within the call: the
        // stub closes index 0 at once because launch registered one setting, and the activity,
        // passed as the listener, finalizes all settings on that close.
        assertEquals(List.of("addIntersAdSetting " + AppActivity.INTERSTITIAL_ID,
                "showIntersAd 0 listener " + activity,
                "adfurikunIntersAdFinalizeAll"), logs("AdfurikunIntersAd"));
    }

    @Test
    public void lifecycleReachesTheRewardBridgeAndDestroyFinalizes() {
        // pause, stop and destroy follow setup's start and resume, and the reward bridge must see
        // all five callbacks in that order.
        launch().pause().stop().destroy();
        assertEquals(List.of("onStart", "onResume", "onPause", "onStop", "onDestroy"),
                logs("AdfurikunRewardActivityBridge"));
        assertTrue(logs("AdfurikunIntersAd").contains("adfurikunIntersAdFinalizeAll"));
    }

    @Test
    public void resumeHidesTheNavigationBar() {
        AppActivity activity = launch().get();
        int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // Masks with the two flags so other bits of the system UI visibility do not matter.
        assertEquals(flags, activity.getWindow().getDecorView().getSystemUiVisibility() & flags);
    }

    @Test
    public void jumpUrlOpensTheUrl() {
        AppActivity activity = launch().get();
        AppActivity.jumpUrl("https://example.com/app");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://example.com/app"), intent.getData());
    }

    @Test
    public void tweetSendsTextOrFallsBackToTheBrowser() {
        AppActivity activity = launch().get();
        AppActivity.openTweetDialog("hi there");
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("hi there", send.getStringExtra(Intent.EXTRA_TEXT));

        Application app = RuntimeEnvironment.getApplication();
        // The fallback URL is the encoded tweet text followed by a fixed suffix that AppActivity
        // appends unencoded.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://twitter.com/intent/tweet?text=hi%20thereストアで検索！"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(view, browser);
        // With checkActivities on, starting an intent that nothing resolves throws; the send has
        // no handler, so AppActivity falls back to the registered browser intent, and that is the
        // only start recorded.
        shadowOf(app).checkActivities(true);
        AppActivity.openTweetDialog("hi there");
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(view.getData(), opened.getData());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backKeySetsTheFlagAndOtherKeysClearIt() {
        AppActivity activity = launch().get();
        // The flag follows the last key event of either action: the back key sets it and any other
        // key clears it.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(AppActivity.isBackKeySelected());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        assertFalse(AppActivity.isBackKeySelected());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(AppActivity.isBackKeySelected());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        assertFalse(AppActivity.isBackKeySelected());
    }

    @Test
    public void getContextIsTheLatestActivity() {
        launch();
        // A second launch replaces the static context, so getContext returns the newest activity,
        // not the first.
        AppActivity second = launch().get();
        assertSame(second, AppActivity.getContext());
    }
}
