package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.sun.net.httpserver.HttpServer;
import com.telbevel.cocos.AdManager;
import com.telbevel.cocos.CoreManager;
import com.telbevel.cocos.ThirdAuth;
import com.telbevel.mergehero.cn.wxapi.WXEntryActivity;

import gameserver.GameServer;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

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
        idle();
        System.out.println("reward video loaded: " + AdManager.isRewardVideoAdLoaded());
        AdManager.showRewardVideoAd();
        AdManager.showInterstitialAd();
        ThirdAuth.WeChatAuth();
        idle();
        // Android starts the activity that the WeChat app asks for; Robolectric leaves that to us.
        Intent wechatAnswer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(WXEntryActivity.class, wechatAnswer).setup();
        idle();

        HttpServer server = GameServer.start(0);
        try {
            String baseurl = "http://127.0.0.1:" + server.getAddress().getPort();
            String requestId = CoreManager.nativeCallApi(baseurl, "user/info", "{\"user_id\":\"u1\"}", 0);
            System.out.println("nativeCallApi: " + requestId);
            long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
            while (js().stream().noneMatch(s -> s.contains(requestId)) && System.nanoTime() < end) {
                Thread.sleep(20);
                idle();
            }
        } finally {
            server.stop(0);
        }
        for (String script : js()) {
            System.out.println("JS: " + script);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> js() {
        return ShadowLog.getLogsForTag("evalString").stream().map(log -> log.msg).toList();
    }
}
