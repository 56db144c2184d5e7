/*
 * Wraps the ByteDance ad SDK as one ad channel: setup initializes the SDK from the config JSON,
 * creates the ad loader and starts loading a rewarded video, an interstitial and a banner. Each
 * load goes through SDK listener callbacks that store the ad object, set a loaded flag and report
 * load, open, click, close, reward and failure events through the base class helpers. Rewarded and
 * interstitial ads clear their flag when shown and start a new load when closed, so one ad of each
 * is held at a time. The banner is rendered into a bottom-aligned layout added over the activity
 * content, and showBanner and hideBanner toggle that layout's visibility.
 */
package com.telbevel.cocos;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;

public class AdByteDance extends AdChannelBase {

    /**
     * Taken from ContextHelper.activityContext in setup; loadBannerAd casts it to AppActivity, so
     * it must be that activity for the banner container to be added.
     */
    private Context mainActivity = null;
    /**
     * Kept so the load methods and getBannerAdHeight can read the enable flags and banner size
     * after setup has returned.
     */
    private JSONObject mAdConfig;

    private TTAdNative mTTAdNative;
    /**
     * The banner and the interstitial each keep only the first ad of a loaded list, and a new load
     * replaces the reference.
     */
    private TTNativeExpressAd mAdBanner;
    private TTNativeExpressAd mAdInterstitial;
    private View mAdBannerView;
    private LinearLayout bannerLayout;

    /**
     * Banner and reward ids come from the config, while the interstitial id is read through
     * Utils.getMetaData. optString returns a default rather than null when a key is missing.
     */
    private String UNIT_ID_BANNER = null;
    private String UNIT_ID_REWARD = null;
    private String UNIT_ID_INTERSTITIAL = null;


    protected TTRewardVideoAd rewardVideoAd = null;
    /**
     * Set true by the load or render callbacks and cleared by the show methods; the is...Loaded
     * methods read them. The banner flag is never cleared.
     */
    private boolean isRewardVideoAdLoaded = false;
    private boolean isBannerAdLoaded = false;
    private boolean isInterstitialAdLoaded = false;

    @Override
    public void setup(JSONObject config) {

        this.mainActivity = ContextHelper.activityContext;
        mAdConfig = config;
        UNIT_ID_BANNER = config.optString("banner_id");
        UNIT_ID_REWARD = config.optString("reward_video_id");
        UNIT_ID_INTERSTITIAL = Utils.getMetaData("interstitial_id");

        // init must run before getAdManager().createAdNative below, and the ids and mAdConfig are
        // assigned first because the three loads started at the end of setup read them.
        TTAdSdk.init(mainActivity, new TTAdConfig.Builder()
                .appId(config.optString("app_id"))
                .useTextureView(true) //使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
                .appName(Utils.getAppName())
                .titleBarTheme(TTAdConstant.TITLE_BAR_THEME_DARK)
                .allowShowNotify(true) //是否允许sdk展示通知栏提示
                .allowShowPageWhenScreenLock(true) //是否在锁屏场景支持展示广告落地页
                .debug(true) //测试阶段打开，可以通过日志排查问题，上线时去除该调用
                .directDownloadNetworkType(TTAdConstant.NETWORK_STATE_WIFI) //允许直接下载的网络状态集合
                .supportMultiProcess(true)//是否支持多进程，true支持
                .build());

        mTTAdNative = TTAdSdk.getAdManager().createAdNative(ContextHelper.activityContext);

        // The three loads start in this order but finish through their own listener callbacks, so
        // their load events can reach the script layer in any order.
        loadRewardedVideoAd();
        loadInterstitialAd();
        loadBannerAd();
    }

    private void loadRewardedVideoAd() {

        // optBoolean defaults to true, so the rewarded video loads unless the config sets
        // reward_enable to false; banner_enable works the same way.
        if(!mAdConfig.optBoolean("reward_enable", true))
            return;


        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(UNIT_ID_REWARD)
                .setUserID("")
                .setMediaExtra("media_extra")
                .setOrientation(TTAdConstant.VERTICAL)
                .build();

        // A new listener is built on each call, because onAdClose below calls this method again
        // after every rewarded video is closed.
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                onAdFailedToLoad(AdChannelBase.AD_TYPE_REWARD_VIDEO, code + "," + message);
            }

            @Override
            public void onRewardVideoAdLoad( TTRewardVideoAd ttRewardVideoAd) {
                // The ad counts as loaded as soon as the SDK delivers it, and the interaction
                // listener is attached before it can be shown.
                isRewardVideoAdLoaded = true;
                rewardVideoAd = ttRewardVideoAd;

                onAdLoad(AdChannelBase.AD_TYPE_REWARD_VIDEO);

                rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        onAdOpen(AdChannelBase.AD_TYPE_REWARD_VIDEO);
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        onAdClicked(AdChannelBase.AD_TYPE_REWARD_VIDEO);
                    }

                    @Override
                    public void onAdClose() {
                        // Qualified with AdByteDance.this because the listener's own onAdClose
                        // would otherwise shadow the base-class helper. Closing starts the next
                        // load, which sets the loaded flag again.
                        AdByteDance.this.onAdClose(AdChannelBase.AD_TYPE_REWARD_VIDEO);
                        loadRewardedVideoAd();
                    }

                    @Override
                    public void onVideoComplete() {

                    }

                    @Override
                    public void onVideoError() {

                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                        // Reports the reward to the script layer for the reward video type; none
                        // of the callback's arguments are passed on.
                        onAdReward(AdChannelBase.AD_TYPE_REWARD_VIDEO);
                    }

                    @Override
                    public void onSkippedVideo() {

                    }
                });
            }

            @Override
            public void onRewardVideoCached() {

            }
        });

    }

    private void loadBannerAd() {

        if(!mAdConfig.optBoolean("banner_enable", true))
            return;

        // Width and height only set the banner's aspect ratio; banner_width must be non-zero or
        // the division below throws ArithmeticException.
        int bannerAdWidth = mAdConfig.optInt("banner_width", 600);
        int bannerAdHeight = mAdConfig.optInt("banner_height", 150);

        int expressWidth = Utils.getScreenWidth();
        // Multiplies before dividing to keep integer precision: with the defaults 600 by 150 and a
        // screen width of 1080, the height is 1080 * 150 / 600 = 270. getBannerAdHeight repeats
        // this formula and has to stay in step with it.
        int expressHeight = expressWidth * bannerAdHeight / bannerAdWidth;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(UNIT_ID_BANNER)
                .setSupportDeepLink(true)
                .setUserID("")
                .setOrientation(TTAdConstant.VERTICAL)
                .setAdCount(1) //请求广告数量为1到3条
                .setExpressViewAcceptedSize(expressWidth,expressHeight) //期望模板广告view的size,单位dp
                .setImageAcceptedSize(bannerAdWidth, bannerAdHeight) //这个参数设置即可，不影响模板广告的size
                .build();



        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                onAdFailedToLoad(AdChannelBase.AD_TYPE_BANNER, code + "," + message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A null or empty list is ignored without a failure event, leaving the banner
                // unloaded.
                if (ads == null || ads.size() == 0) {
                    return;
                }


                mAdBanner = ads.get(0);

                // 30 * 1000 = 30000 is passed as the slide interval between banner ads.
                mAdBanner.setSlideIntervalTime(30 * 1000);
                mAdBanner.setExpressInteractionListener(new BannerAdListenerImpl());


                // The banner counts as loaded only after rendering;
                // BannerAdListenerImpl.onRenderSuccess sets the flag and adds the view.
                mAdBanner.render();//调用render方法，渲染广告样式
            }
        });

        // The container is built right after the request starts and is added at the bottom of the
        // activity, full width and wrapping its height, then hidden, so showBanner only has to
        // change its visibility.
        bannerLayout = new LinearLayout(mainActivity);
        bannerLayout.setOrientation(LinearLayout.VERTICAL);

        AppActivity activity = (AppActivity)mainActivity;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM;
        activity.addContentView(bannerLayout, layoutParams);
        bannerLayout.setVisibility(View.INVISIBLE);
    }


    @Override
    public String getChannelName() {
        return "bytedance";
    }

    @Override
    public void onActivityPause(Activity activity) {

    }

    @Override
    public void onActivityResume(Activity activity) {

    }

    @Override
    public void onActivityDestroy(Activity activity) {
        // Only the banner is destroyed through the SDK; the rewarded video reference is dropped,
        // so showRewardVideo does nothing afterwards.
        if(mAdBanner != null){
            mAdBanner.destroy();
        }
        if(rewardVideoAd != null){
            rewardVideoAd = null;
        }

    }

    @Override
    public boolean isBannerLoaded() {
        return isBannerAdLoaded;
    }

    @Override
    public boolean isRewardVideoLoaded() {
        return isRewardVideoAdLoaded;
    }

    @Override
    public boolean isInterstitialAdLoaded() {
        return isInterstitialAdLoaded;
    }

    @Override
    public int getBannerAdWidth() {
        // The screen width, matching the expressWidth used when the banner was requested.
        return Utils.getScreenWidth();
    }

    @Override
    public int getBannerAdHeight() {
        int bannerAdWidth = mAdConfig.optInt("banner_width", 600);
        int bannerAdHeight = mAdConfig.optInt("banner_height", 150);
        return Utils.getScreenWidth() * bannerAdHeight / bannerAdWidth;
    }

    @Override
    public void showInterstitialAd() {
        if (mAdInterstitial != null) {
            // As with the reward video, the flag is cleared before showing; the reload started in
            // onAdDismiss sets it again.
            isInterstitialAdLoaded = false;
            mAdInterstitial.showInteractionExpressAd((Activity) ContextHelper.activityContext);
        }
    }

    @Override
    public void showBanner() {
        // The visibility change is posted to the main looper so callers on any thread can make it;
        // if the banner was never set up, bannerLayout is null and nothing changes.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if(bannerLayout != null){
                    bannerLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void hideBanner() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if(bannerLayout != null){
                    bannerLayout.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    public void showRewardVideo() {
        if (rewardVideoAd != null) {
            // Clears the flag before showing so the script layer sees no ready video while this
            // one plays; onAdClose starts the reload that sets it again.
            isRewardVideoAdLoaded = false;
            rewardVideoAd.showRewardVideoAd((Activity) ContextHelper.activityContext);
        }
    }

    /**
     * Called from setup and again from onAdDismiss, so a fresh interstitial is requested after
     * each one is closed.
     */
    private void loadInterstitialAd(){
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(UNIT_ID_INTERSTITIAL)
                .setSupportDeepLink(true)
                .setUserID("")
                .setOrientation(TTAdConstant.VERTICAL)
                .setAdCount(1)
                .build();

        mTTAdNative.loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                onAdFailedToLoad(AdChannelBase.AD_TYPE_INTERSTITIAL, code + "," + message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A null or empty result is dropped without reporting a failure.
                if (ads == null || ads.size() == 0) {
                    return;
                }
                mAdInterstitial = ads.get(0);
                mAdInterstitial.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
                    @Override
                    public void onAdDismiss() {
                        onAdClose(AdChannelBase.AD_TYPE_INTERSTITIAL);
                        loadInterstitialAd();
                    }

                    @Override
                    public void onAdClicked(View view, int type) {
                        AdByteDance.this.onAdClicked(AdChannelBase.AD_TYPE_INTERSTITIAL);
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        onAdOpen(AdChannelBase.AD_TYPE_INTERSTITIAL);
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        // A render failure is reported as a load failure for the interstitial
                        // type, and the loaded flag stays false.
                        onAdFailedToLoad(AdChannelBase.AD_TYPE_INTERSTITIAL, code + "," + msg);
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        // Like the banner, it counts as loaded once it has rendered.
                        isInterstitialAdLoaded = true;
                        onAdLoad(AdChannelBase.AD_TYPE_INTERSTITIAL);
                    }
                });
                mAdInterstitial.render();
            }
        });
    }

    /**
     * Listener for the banner ad: only clicks and render success are forwarded, while the show and
     * render-failure callbacks do nothing.
     */
    private class BannerAdListenerImpl implements TTNativeExpressAd.ExpressAdInteractionListener {
        @Override
        public void onAdClicked(View view, int type) {
            AdByteDance.this.onAdClicked(AdChannelBase.AD_TYPE_BANNER);
        }

        @Override
        public void onAdShow(View view, int type) {

        }

        @Override
        public void onRenderFail(View view, String msg, int code) {

        }

        @Override
        public void onRenderSuccess(View view, float width, float height) {
            isBannerAdLoaded = true;
            onAdLoad(AdChannelBase.AD_TYPE_BANNER);
            mAdBannerView = view;
            // Each successful render adds the rendered view to bannerLayout, whose visibility is
            // still controlled by showBanner and hideBanner.
            bannerLayout.addView(mAdBannerView);

        }
    }
}
