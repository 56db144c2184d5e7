/*
 * Device and app facts for the game side, each read on demand from the Android framework through
 * ContextHelper.appContext or a passed context: manifest meta-data, app label, version, package,
 * screen width, time zone, language and IMEI, plus a random hex id. Nothing is cached, so each
 * call queries the system again.
 */
package com.telbevel.cocos;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import java.util.TimeZone;
import java.util.UUID;

public class Utils {

    /**
     * A manifest meta-data value as text (Android gives a numeric value as an Integer), or null
     * when it is absent.
     */
    public static String getMetaData(String name) {
        try {
            Context ct = ContextHelper.appContext;
            ApplicationInfo appInfo = ct.getPackageManager().getApplicationInfo(ct.getPackageName(), PackageManager.GET_META_DATA);
            // Checking get(name) for null first turns an absent key, or one holding null, into a
            // null result instead of a NullPointerException from toString.
            if (appInfo.metaData == null || appInfo.metaData.get(name) == null) {
                return null;
            }
            // toString gives the text of whatever type the bundle holds, e.g. an Integer 5 becomes
            // "5".
            return appInfo.metaData.get(name).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getAppName() {
        Context ct = ContextHelper.appContext;
        return ct.getApplicationInfo().loadLabel(ct.getPackageManager()).toString();
    }

    /**
     * The screen width in pixels.
     */
    public static int getScreenWidth() {
        return ContextHelper.appContext.getResources().getDisplayMetrics().widthPixels;
    }

    public static String randomString() {
        // A random UUID with its four dashes removed: 32 lowercase hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String getPackageName() {
        return ContextHelper.appContext.getPackageName();
    }

    public static String getVersionName() {
        try {
            Context ct = ContextHelper.appContext;
            return ct.getPackageManager().getPackageInfo(ct.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // An unknown package gives "" here, not null as getMetaData does.
            return "";
        }
    }

    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    public static String getLang(Context context) {
        // Uses the first locale of the configuration, the user's top preference, and keeps only
        // its language code, e.g. "zh" for zh-CN.
        return context.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    /**
     * The IMEI, or "" where the app may not read it.
     */
    public static String getPhoneIMEI(Context context) {
        try {
            // getImei needs API level 26 or later; a missing phone-state permission surfaces as
            // the SecurityException below.
            String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getImei();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }
}
