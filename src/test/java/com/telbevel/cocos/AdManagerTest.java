/*
 * Robolectric tests of AdManager driven by a base64 JSON config. Each test launches AppActivity,
 * feeds a config through setup, idles the main looper so posted work has run, then checks the JS
 * callbacks the bridge evaluated, which BridgeJs.scripts reads and clears, together with
 * AdManager's loaded flags and banner size. Show and hide calls are also followed by an idle
 * before anything is asserted.
 */
package com.telbevel.cocos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    /**
     * A config template: %s splices extra fields in before the closing brace, so "" gives the base
     * config and ",\"banner_width\":640,\"banner_height\":100" adds a banner size; it has no
     * interstitial id, yet setupLoadsEveryAd expects an interstitial load too.
     */
    private static final String BYTEDANCE = "{\"channel\":\"bytedance\",\"app_id\":\"5001\",\"reward_video_id\":\"945001\",\"banner_id\":\"945002\"%s}";

    private ActivityController<AppActivity> controller;

    @Before
    public void launch() {
        // setup() runs create, start and resume, so ContextHelper is filled before any AdManager
        // call.
        controller = Robolectric.buildActivity(AppActivity.class).setup();
    }

    private static void setup(String json) {
        // NO_WRAP keeps the base64 on one line with no trailing newline.
        AdManager.setup(Base64.encodeToString(json.getBytes(), Base64.NO_WRAP));
        BridgeJs.idle();
    }

    private ViewGroup bannerContainer() {
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        // Takes the last child of the content frame as the banner's container, which holds only
        // while AdManager.setup adds it after the game's own views.
        return (ViewGroup) content.getChildAt(content.getChildCount() - 1);
    }

    @Test
    public void setupLoadsEveryAd() {
        setup(String.format(BYTEDANCE, ""));

        assertTrue(BridgeJs.scripts().containsAll(Arrays.asList(
                "window.adOnLoad('reward_video','bytedance');",
                "window.adOnLoad('banner','bytedance');",
                "window.adOnLoad('interstitial','bytedance');")));
        assertTrue(AdManager.isRewardVideoAdLoaded());
        assertTrue(AdManager.isBannerAdLoaded());
        assertTrue(AdManager.isInterstitialAdLoaded());
    }

    @Test
    public void emptyRewardIdFailsToLoad() {
        setup("{\"channel\":\"bytedance\",\"app_id\":\"5001\",\"reward_video_id\":\"\"}");

        // The failure script carries a code, possibly negative, and a message joined by a comma in
        // one quoted argument, e.g. window.adOnFailedToLoad('reward_video','-1,some
        // text','bytedance');.
        assertTrue(BridgeJs.scripts().stream().anyMatch(s -> s.matches("window\\.adOnFailedToLoad\\('reward_video','-?\\d+,[^']+','bytedance'\\);")));
        assertFalse(AdManager.isRewardVideoAdLoaded());
    }

    @Test
    public void failureMessageIsEscapedForJs() {
        // convertString escapes the quote for a single-quoted JS string and drops the newline, so
        // "it's\n empty" becomes it\'s empty with the space kept.
        assertEquals("it\\'s empty", JSHelper.convertString("it's\n empty"));
    }

    @Test
    public void otherChannelHasNoAds() {
        // An unknown channel must load nothing, report a zero banner size and ignore every show or
        // hide call without emitting any JS.
        setup("{\"channel\":\"other\",\"reward_video_id\":\"945001\"}");

        assertTrue(BridgeJs.scripts().isEmpty());
        assertEquals(0, AdManager.getBannerAdWidth());
        assertEquals(0, AdManager.getBannerAdHeight());
        assertFalse(AdManager.isRewardVideoAdLoaded());
        assertFalse(AdManager.isBannerAdLoaded());
        assertFalse(AdManager.isInterstitialAdLoaded());

        AdManager.showRewardVideoAd();
        AdManager.showInterstitialAd();
        AdManager.showBannerAd();
        AdManager.hideBannerAd();
        BridgeJs.idle();
        assertTrue(BridgeJs.scripts().isEmpty());
    }

    @Test
    public void rewardVideoRewardsThenReloads() {
        setup(String.format(BYTEDANCE, ""));
        // Discards the load callbacks from setup so the next list holds only what showing caused.
        BridgeJs.scripts();

        AdManager.showRewardVideoAd();
        BridgeJs.idle();

        // The exact order is checked: open, reward, close, then a fresh load, so a reward video is
        // ready again after each view.
        assertEquals(Arrays.asList(
                "window.adOnOpen('reward_video','bytedance');",
                "window.adOnReward('reward_video','bytedance');",
                "window.adOnClose('reward_video','bytedance');",
                "window.adOnLoad('reward_video','bytedance');"), BridgeJs.scripts());
        assertTrue(AdManager.isRewardVideoAdLoaded());
    }

    @Test
    public void bannerShowsHidesAndKeepsItsRatio() {
        setup(String.format(BYTEDANCE, ",\"banner_width\":640,\"banner_height\":100"));
        ViewGroup banner = bannerContainer();
        // The container already holds one child after setup, before any show call.
        assertEquals(1, banner.getChildCount());

        AdManager.showBannerAd();
        BridgeJs.idle();
        assertEquals(View.VISIBLE, banner.getVisibility());
        AdManager.hideBannerAd();
        BridgeJs.idle();
        // Hiding keeps the layout space: INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, banner.getVisibility());

        int width = controller.get().getResources().getDisplayMetrics().widthPixels;
        assertEquals(width, AdManager.getBannerAdWidth());
        // The height keeps the configured 640:100 ratio at screen width; with 1080 pixels it is
        // 1080 * 100 / 640 = 168 after integer division.
        assertEquals(width * 100 / 640, AdManager.getBannerAdHeight());
    }

    @Test
    public void interstitialShowsThenReloads() {
        setup(String.format(BYTEDANCE, ""));
        BridgeJs.scripts();

        AdManager.showInterstitialAd();
        BridgeJs.idle();

        assertEquals(Arrays.asList(
                "window.adOnOpen('interstitial','bytedance');",
                "window.adOnClose('interstitial','bytedance');",
                "window.adOnLoad('interstitial','bytedance');"), BridgeJs.scripts());
        assertTrue(AdManager.isInterstitialAdLoaded());
    }

    @Test
    public void destroyReleasesTheBanner() {
        setup(String.format(BYTEDANCE, ""));
        ViewGroup banner = bannerContainer();

        // Runs the lifecycle through onDestroy, which AppActivity forwards to
        // AdManager.onActivityDestroy; the container must then be empty.
        controller.pause().stop().destroy();

        assertEquals(0, banner.getChildCount());
    }
}
