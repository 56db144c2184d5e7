/*
 * Forwards analytics calls to the UMeng game SDK. setup reads the app key and channel from the
 * manifest meta-data, initializes the SDK with manual page collection, and creates a handler on
 * the main looper. Every reporting method except onResume and onPause posts its SDK call to that
 * handler, so calls made on any thread run on the main thread in the order they were posted. Two
 * event methods take a Base64-encoded JSON object, turn it into a map before posting, and drop the
 * event if the text is not a JSON object.
 */
package com.telbevel.cocos;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class UMengManager {

    /**
     * Set by setup and passed to the SDK calls that need a context; being static, it keeps that
     * context referenced for the life of the process.
     */
    private static Context gContext;
    /**
     * Created by setup; every posting method uses it, so calling any of them before setup throws
     * NullPointerException.
     */
    private static Handler gMainHandler;

    /**
     * Must run before every other method here. metaData is null when the manifest declares no
     * meta-data, and getString returns null for a missing key, so a null key or channel would
     * reach init.
     */
    public static void setup(Context ct) throws PackageManager.NameNotFoundException {
        gContext = ct;
        gMainHandler = new Handler(Looper.getMainLooper());

        ApplicationInfo appInfo = ct.getPackageManager().getApplicationInfo(ct.getPackageName(), PackageManager.GET_META_DATA);
        String appkey = appInfo.metaData.getString("UMENG_APP_KEY");
        String channel = appInfo.metaData.getString("UMENG_CHANNEL");
        UMConfigure.setLogEnabled(false);
        UMConfigure.init(ct, appkey, channel, UMConfigure.DEVICE_TYPE_PHONE, null);
        UMGameAgent.init(ct);
        UMGameAgent.setPageCollectionMode(MobclickAgent.PageMode.MANUAL);
    }

    public static void onPageStart(final String pageName) {
        gMainHandler.post(new Runnable() {
            @Override
            public void run() {
                UMGameAgent.onPageStart(pageName);
            }
        });
    }

    public static void onPageEnd(final String pageName) {
        gMainHandler.post(new Runnable() {
            @Override
            public void run() {
                UMGameAgent.onPageEnd(pageName);
            }
        });
    }

    public static void onEvent(final String eventName) {
        gMainHandler.post(new Runnable() {
            @Override
            public void run() {
                UMGameAgent.onEvent(gContext, eventName);
            }
        });
    }

    public static void onLabelEvent(final String eventName, final String label) {
        gMainHandler.post(new Runnable() {
            @Override
            public void run() {
                UMGameAgent.onEvent(gContext, eventName, label);
            }
        });
    }

    public static void onEventObject(final String eventName, final String keyAndVals) {
        // Decodes the argument to bytes, builds text with the platform default charset, then
        // parses it; a null argument throws NullPointerException here.
        final JSONObject objects = jsonFromString(new String(Base64.decode(keyAndVals.getBytes(), Base64.DEFAULT)));

        // Nothing is posted, so the event is silently lost.
        if (objects == null)
        {
            return;
        }

        // Built on the calling thread and captured by the posted runnable; values keep their JSON
        // types, so a number stays a number object rather than a string.
        final HashMap<String,Object> map = new HashMap<String,Object>();
        Iterator<String> keysItr = objects.keys();
        while (keysItr.hasNext()) {
            // A key whose value lookup fails is skipped and the loop goes on.
            try {
                String key = keysItr.next();
                Object value = objects.get(key);
                map.put(key, value);
            } catch (JSONException e) {
            }
        }

        gMainHandler.post(new Runnable() {
            @Override
            public void run() {
                UMGameAgent.onEventObject(gContext, eventName, map);
            }
        });
    }

    /**
     * du is forwarded unchanged as the event's numeric value.
     */
    public static void onEventValue(final String eventName, final String keyAndVals, final int du) {
        final JSONObject objects = jsonFromString(new String(Base64.decode(keyAndVals.getBytes(), Base64.DEFAULT)));

        if (objects == null)
        {
            return;
        }

        // Unlike onEventObject, every value becomes its string form: {"lvl":3,"ok":true} gives "3"
        // and "true".
        final HashMap<String,String> map = new HashMap<String,String>();
        Iterator<String> keysItr = objects.keys();
        while (keysItr.hasNext()) {
            try {
                String key = keysItr.next();
                String value = "" + objects.get(key);
                map.put(key, value);
            } catch (JSONException e) {
            }
        }

        gMainHandler.post(new Runnable() {
            @Override
            public void run() {
                UMGameAgent.onEventValue(gContext, eventName, map, du);
            }
        });
    }

    /**
     * Also logs each level change under the tag "UMeng", as finishLevel and failLevel do.
     */
    public static void startLevel(final String level) {
        gMainHandler.post(new Runnable() {
            @Override
            public void run() {
                UMGameAgent.startLevel(level);
                Log.e("UMeng", "startLevel:" + level);
            }
        });
    }

    public static void finishLevel(final String level) {
        gMainHandler.post(new Runnable() {
            @Override
            public void run() {
                UMGameAgent.finishLevel(level);
                Log.e("UMeng", "finishLevel:" + level);
            }
        });
    }

    public static void failLevel(final String level) {
        gMainHandler.post(new Runnable() {
            @Override
            public void run() {
                UMGameAgent.failLevel(level);
                Log.e("UMeng", "failLevel:" + level);
            }
        });
    }

    public static void onUserLogin(final String userID) {
        gMainHandler.post(new Runnable() {
            @Override
            public void run() {
                UMGameAgent.onProfileSignIn(userID);
            }
        });

    }

    public static void onThirdUserLogin(final String userID, final String provider) {
        gMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The SDK receives provider first and userID second, the reverse of this method's
                // parameters.
                UMGameAgent.onProfileSignIn(provider, userID);
            }
        });
    }

    public static void buy(final String item, final int number, final float price) {
        gMainHandler.post(new Runnable() {
            @Override
            public void run() {
                UMGameAgent.buy(item, number, price);
            }
        });
    }

    public static void payForCoin(final float money, final float coin, final int channel) {
        gMainHandler.post(new Runnable() {
            @Override
            public void run() {
                UMGameAgent.pay(money, coin, channel);
            }
        });
    }

    public static void payForItem(final float money, final String item, final int number, final float price, final int channel) {
        gMainHandler.post(new Runnable() {
            @Override
            public void run() {
                UMGameAgent.pay(money, item, number, price, channel);
            }
        });
    }

    public static void use(final String item, final int number, final float price) {
        gMainHandler.post(new Runnable() {
            @Override
            public void run() {
                UMGameAgent.use(item, number, price);
            }
        });
    }

    public static void bonus(final String item, final int num, final float price, final int trigger) {
        gMainHandler.post(new Runnable() {
            @Override
            public void run() {
                UMGameAgent.bonus(item, num, price, trigger);
            }
        });
    }

    /**
     * Returns null rather than throwing when the text does not parse, after printing the stack
     * trace; both callers treat null as skipping the event.
     */
    private static  JSONObject jsonFromString(String sJson)
    {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(sJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * These two call the SDK directly on the caller's thread, bypassing the handler, and use the
     * context given rather than gContext.
     */
    public static void onResume(Context context) {
        UMGameAgent.onResume(context);
    }

    public static void onPause(Context context) {
        UMGameAgent.onPause(context);
    }
}
