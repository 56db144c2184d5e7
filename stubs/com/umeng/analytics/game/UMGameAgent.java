// Stand-in for UMeng's game analytics (its game module is not served by any registry here): each
// call logs its name and arguments under the tag "UMGameAgent", a map as JSON so that its value
// types show.
package com.umeng.analytics.game;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import org.json.JSONObject;

public class UMGameAgent {

    /**
     * Every method below ends here: unlike UMeng's SDK, nothing is recorded or sent, and each call
     * only becomes one log line.
     */
    private static void log(String call, Object... args) {
        StringBuilder line = new StringBuilder(call).append("(");
        for (int i = 0; i < args.length; ++i) {
            line.append(i > 0 ? ", " : "").append(args[i] instanceof Map ? new JSONObject((Map<?, ?>) args[i]) : args[i]);
        }
        Log.i("UMGameAgent", line.append(")").toString());
    }

    public static void init(Context context) {
        log("init");
    }

    public static void setPageCollectionMode(MobclickAgent.PageMode mode) {
        log("setPageCollectionMode", mode);
    }

    public static void onPageStart(String pageName) {
        log("onPageStart", pageName);
    }

    public static void onPageEnd(String pageName) {
        log("onPageEnd", pageName);
    }

    public static void onEvent(Context context, String eventId) {
        log("onEvent", eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        log("onEvent", eventId, label);
    }

    public static void onEventObject(Context context, String eventId, Map<String, Object> map) {
        log("onEventObject", eventId, map);
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> map, int du) {
        log("onEventValue", eventId, map, du);
    }

    public static void startLevel(String level) {
        log("startLevel", level);
    }

    public static void finishLevel(String level) {
        log("finishLevel", level);
    }

    public static void failLevel(String level) {
        log("failLevel", level);
    }

    public static void onProfileSignIn(String id) {
        log("onProfileSignIn", id);
    }

    public static void onProfileSignIn(String provider, String id) {
        log("onProfileSignIn", "provider=" + provider, "id=" + id);
    }

    public static void buy(String item, int number, double price) {
        log("buy", item, number, price);
    }

    public static void pay(double money, double coin, int source) {
        log("pay", money, coin, source);
    }

    public static void pay(double money, String item, int number, double price, int source) {
        log("pay", money, item, number, price, source);
    }

    public static void use(String item, int number, double price) {
        log("use", item, number, price);
    }

    public static void bonus(String item, int number, double price, int trigger) {
        log("bonus", item, number, price, trigger);
    }

    /**
     * onResume and onPause only log, so this stub never measures how long a session lasts.
     */
    public static void onResume(Context context) {
        log("onResume");
    }

    public static void onPause(Context context) {
        log("onPause");
    }
}
