/*
 * Defines the contract every ad channel implements (setup, show and hide calls, lifecycle hooks,
 * loaded flags and banner size) and provides helpers that report ad events to the JavaScript side
 * by running window.adOn... calls carrying the ad type and getChannelName().
 */
package com.telbevel.cocos;

import android.app.Activity;

import org.json.JSONObject;

abstract class AdChannelBase {
    /**
     * These strings are the type argument of every event sent to the script layer.
     */
    public static final String AD_TYPE_REWARD_VIDEO = "reward_video";
    public static final String AD_TYPE_BANNER = "banner";
    public static final String AD_TYPE_INTERSTITIAL  = "interstitial";

    public abstract void setup(JSONObject adConfig);
    public abstract void showInterstitialAd();
    public abstract void showBanner();
    public abstract void hideBanner();
    public abstract void showRewardVideo();
    public abstract String getChannelName();

    public abstract void onActivityPause(Activity activity);
    public abstract void onActivityResume(Activity activity);
    public abstract void onActivityDestroy(Activity activity);

    public abstract boolean isBannerLoaded();
    public abstract boolean isRewardVideoLoaded();
    public abstract boolean isInterstitialAdLoaded();

    public abstract int getBannerAdWidth();
    public abstract int getBannerAdHeight();


    public void onAdLoad(String type){
        // For example, onAdLoad(AD_TYPE_BANNER) from the bytedance channel runs
        // window.adOnLoad('banner','bytedance');. The values are placed inside single quotes as
        // they are.
        JSHelper.runJS(String.format("window.adOnLoad('%s','%s');", type, getChannelName()));
    }
    public void onAdFailedToLoad(String type, String msg){
        // Only the failure message passes through JSHelper.convertString; the type and channel
        // name are the fixed strings above.
        JSHelper.runJS(String.format("window.adOnFailedToLoad('%s','%s','%s');", type, JSHelper.convertString(msg), getChannelName()));
    }
    public void onAdOpen(String type){
        JSHelper.runJS(String.format("window.adOnOpen('%s','%s');", type, getChannelName()));
    }
    public void onAdClose(String type){
        JSHelper.runJS(String.format("window.adOnClose('%s','%s');", type, getChannelName()));
    }
    public void onAdReward(String type){
        JSHelper.runJS(String.format("window.adOnReward('%s','%s');", type, getChannelName()));
    }
    public void onAdClicked(String type){
        JSHelper.runJS(String.format("window.adOnClicked('%s','%s');", type, getChannelName()));
    }
    public void onAdLeftApplication(String type){
        JSHelper.runJS(String.format("window.adOnLeftApplication('%s','%s');", type, getChannelName()));
    }
}
