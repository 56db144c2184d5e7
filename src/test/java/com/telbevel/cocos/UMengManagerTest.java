/*
 * Checks that UMengManager's static calls reach the analytics SDK with the right arguments, read
 * back from lines logged under the UMGameAgent tag. calls idles the looper first so posted calls
 * are included, then clears the log, so each list holds only what happened since the previous one;
 * the resume and pause calls come from AppActivity forwarding its lifecycle.
 */
package com.telbevel.cocos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import java.util.Arrays;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UMengManagerTest {
    private ActivityController<AppActivity> controller;

    @Before
    public void launch() {
        controller = Robolectric.buildActivity(AppActivity.class).setup();
    }

    /** The analytics calls made since the last call. */
    private static List<String> calls() {
        BridgeJs.idle();
        List<String> calls = ShadowLog.getLogsForTag("UMGameAgent").stream().map(log -> log.msg).toList();
        ShadowLog.clear();
        return calls;
    }

    private static String base64(String json) {
        return Base64.encodeToString(json.getBytes(), Base64.NO_WRAP);
    }

    /** The JSON map that the one logged call carries as its second argument. */
    private static JSONObject map(String call) throws Exception {
        // Cuts from the first { to the last } so the map parses even when other arguments follow
        // it, e.g. onEventValue(win, {...}, 42).
        return new JSONObject(call.substring(call.indexOf('{'), call.lastIndexOf('}') + 1));
    }

    @Test
    public void callsReachAnalyticsWithTheirArguments() {
        List<String> start = calls();
        // Launch alone must have set up analytics, switched page collection to manual and reported
        // the resume.
        assertTrue(start.containsAll(Arrays.asList("init()", "setPageCollectionMode(MANUAL)", "onResume()")));

        UMengManager.onPageStart("shop");
        UMengManager.onPageEnd("shop");
        UMengManager.onEvent("tap");
        UMengManager.onLabelEvent("tap", "play");
        UMengManager.startLevel("1");
        UMengManager.finishLevel("1");
        UMengManager.failLevel("2");
        UMengManager.onUserLogin("u1");
        // A third-party login is logged with provider first and id second, the reverse of the
        // argument order here.
        UMengManager.onThirdUserLogin("u2", "wechat");
        UMengManager.buy("sword", 2, 10f);
        // Float arguments print with one decimal, so 6f and 60f show as 6.0 and 60.0.
        UMengManager.payForCoin(6f, 60f, 21);
        UMengManager.payForItem(6f, "gem", 3, 2f, 21);
        UMengManager.use("sword", 1, 10f);
        UMengManager.bonus("gem", 5, 2f, 1);

        // The list is compared exactly, so the calls must reach the SDK in the order they were
        // made.
        assertEquals(Arrays.asList(
                "onPageStart(shop)", "onPageEnd(shop)", "onEvent(tap)", "onEvent(tap, play)",
                "startLevel(1)", "finishLevel(1)", "failLevel(2)",
                "onProfileSignIn(u1)", "onProfileSignIn(provider=wechat, id=u2)",
                "buy(sword, 2, 10.0)", "pay(6.0, 60.0, 21)", "pay(6.0, gem, 3, 2.0, 21)",
                "use(sword, 1, 10.0)", "bonus(gem, 5, 2.0, 1)"), calls());
        // Pausing the activity must produce onPause and nothing else.
        controller.pause();
        assertEquals(Arrays.asList("onPause()"), calls());
    }

    @Test
    public void eventAttributesKeepOrStringifyTheirTypes() throws Exception {
        // Drains the start-up calls so that indexes 0 and 1 below are the two event calls.
        calls();
        String attributes = base64("{\"level\":3,\"vip\":true,\"name\":\"a\"}");

        UMengManager.onEventObject("win", attributes);
        UMengManager.onEventValue("win", attributes, 42);
        List<String> calls = calls();

        assertTrue(calls.get(0).startsWith("onEventObject(win, "));
        JSONObject object = map(calls.get(0));
        // onEventObject keeps the JSON types: 3 stays an Integer and true a Boolean.
        assertEquals(3, object.get("level"));
        assertEquals(true, object.get("vip"));
        assertTrue(calls.get(1).startsWith("onEventValue(win, ") && calls.get(1).endsWith(", 42)"));
        JSONObject value = map(calls.get(1));
        // onEventValue turns every value into a string, 3 into "3" and true into "true", and
        // passes 42 as the last argument.
        assertEquals("3", value.get("level"));
        assertEquals("true", value.get("vip"));
        assertEquals("a", value.get("name"));
    }

    @Test
    public void eventWithBadJsonIsDropped() {
        calls();

        // A JSON array and text that is not JSON must both be dropped with no onEvent call at all.
        UMengManager.onEventObject("win", base64("[1,2]"));
        UMengManager.onEventValue("win", base64("not json"), 1);

        assertFalse(calls().stream().anyMatch(call -> call.startsWith("onEvent")));
    }
}
