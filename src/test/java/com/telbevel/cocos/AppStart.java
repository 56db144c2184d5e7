/*
 * A runnable walk-through rather than an assertion test: it starts AppActivity, sets up ads and
 * shows a reward video and an interstitial, runs a WeChat login through WXEntryActivity, then
 * calls a local game server through CoreManager.nativeCallApi and waits for the answer. Every
 * script the bridge evaluated along the way is printed at the end, so the whole JS side of a
 * session can be read in one place.
 */
package com.telbevel.cocos;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;

import com.sun.net.httpserver.HttpServer;
import com.telbevel.mergehero.cn.wxapi.WXEntryActivity;

import gameserver.GameServer;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: launches AppActivity under Robolectric, calls the bridge as the game's JS would and
 * prints the JS that came back. Run it with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Robolectric.setupActivity(AppActivity.class);
        System.out.println("AppActivity started");

        String config = "{\"channel\":\"bytedance\",\"app_id\":\"5000001\",\"reward_video_id\":\"945000001\",\"banner_id\":\"945000002\"}";
        AdManager.setup(Base64.encodeToString(config.getBytes(), Base64.NO_WRAP));
        BridgeJs.idle();
        System.out.println("reward video loaded: " + AdManager.isRewardVideoAdLoaded());
        AdManager.showRewardVideoAd();
        AdManager.showInterstitialAd();
        ThirdAuth.WeChatAuth();
        // Runs posted work so the login request has started its answer activity before the intent
        // is read below.
        BridgeJs.idle();
        // Android starts the activity that the WeChat app asks for; Robolectric leaves that to us.
        Intent wechatAnswer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(WXEntryActivity.class, wechatAnswer).setup();
        BridgeJs.idle();

        // Port 0 lets the system pick a free port, read back from the server's address, so runs
        // never clash.
        HttpServer server = GameServer.start(0);
        try {
            String baseurl = "http://127.0.0.1:" + server.getAddress().getPort();
            String requestId = CoreManager.nativeCallApi(baseurl, "user/info", "{\"user_id\":\"u1\"}", 0);
            System.out.println("nativeCallApi: " + requestId);
            // Blocks until the answer script for this request id appears; its JSON is not used,
            // only the scripts printed below.
            BridgeJs.nativeCallback(requestId);
        } finally {
            // Stopped in finally so a failed call does not leave the port bound.
            server.stop(0);
        }
        for (String script : BridgeJs.scripts()) {
            System.out.println("JS: " + script);
        }
    }
}
