/*
 * Holds the single active ad channel and exposes static entry points for the game script. setup
 * decodes a Base64 JSON config, creates the channel it names and sets it up; queries read that
 * channel's flags and banner size, and show and hide requests are posted to the main thread. Each
 * query, show, hide and lifecycle call first checks for a missing channel.
 */
package com.telbevel.cocos;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import org.json.JSONObject;

public class AdManager {
    /**
     * Null until setup has run on the main thread and named a known channel.
     */
    private AdChannelBase ad = null;
    private static AdManager sInstance;

    /**
     * Created lazily on first use, with no locking.
     */
    public static AdManager getInstance(){
        if(sInstance == null){
            sInstance = new AdManager();
        }
        return sInstance;
    }

    public static void setup(String config){
        // Decoding and setup run on the main looper, so the channel exists only after the posted
        // task runs; queries made before then see no channel.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    //解码
                    byte[] decoded = Base64.decode(config, Base64.NO_WRAP);
                    String str = new String(decoded, "UTF-8");
                    JSONObject cfg = new JSONObject(str);
                    getInstance().ad = getInstance().createAD(cfg.optString("channel"));
                    if(getInstance().ad != null){
                        getInstance().ad.setup(cfg);
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    public  static int  getBannerAdWidth(){
        // Before setup finishes, or for an unknown channel, this returns 0. The boolean queries
        // below return false in the same case, and the show and hide calls do nothing.
        if(getInstance().ad == null) return 0;
        return getInstance().ad.getBannerAdWidth();
    }

    public  static int  getBannerAdHeight(){
        if(getInstance().ad == null) return 0;
        return getInstance().ad.getBannerAdHeight();
    }

    /**
     * The queries are not posted: they read the channel's fields on the calling thread.
     */
    public static boolean isBannerAdLoaded(){
        if(getInstance().ad == null) return false;

        return getInstance().ad.isBannerLoaded();
    }

    public static boolean isInterstitialAdLoaded(){
        if(getInstance().ad == null) return false;
        return getInstance().ad.isInterstitialAdLoaded();
    }

    public static boolean isRewardVideoAdLoaded(){
        if(getInstance().ad == null) return false;
        return getInstance().ad.isRewardVideoLoaded();
    }


    public static void showInterstitialAd(){
        // Show and hide requests are posted to the main looper and check for a channel only when
        // they run.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if(getInstance().ad == null) return;
                getInstance().ad.showInterstitialAd();
            }
        });
    }

    public static void showRewardVideoAd(){
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if(getInstance().ad == null) return;
                getInstance().ad.showRewardVideo();
            }
        });
    }

    public static void showBannerAd(){
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if(getInstance().ad == null) return;
                getInstance().ad.showBanner();
            }
        });
    }

    public static void hideBannerAd(){
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if(getInstance().ad == null) return;
                getInstance().ad.hideBanner();
            }
        });
    }


    /**
     * The lifecycle hooks are instance methods reached through getInstance(), and they do nothing
     * while no channel exists.
     */
    public void onActivityPause(Activity activity){
        if(ad != null){
            ad.onActivityPause(activity);
        }
    }

    public void onActivityResume(Activity activity){
        if(ad != null){
            ad.onActivityResume(activity);
        }
    }

    public void onActivityDestroy(Activity activity){
        if(ad != null) {
            ad.onActivityDestroy(activity);
        }
    }

    private AdChannelBase createAD(String channel){
        // The channel name matches case-insensitively, so Bytedance and BYTEDANCE both select
        // AdByteDance; any other name returns null and leaves the manager without a channel.
        if("bytedance".equalsIgnoreCase(channel)){
            Log.e("AD", "create ad");

            return new AdByteDance();
        }
        return null;
    }
}
