/*
 * Keeps the app's account, push-token and device identity state in static fields, stores it as
 * Base64 JSON through AppTool files, and serves it to the JavaScript side through JSHelper.
 * setup() must run first so that loadCache() restores the cached state before any bind attempt.
 * callApi sends each request on a worker thread and signs it from the sorted parameter values.
 * Failed attempts are retried with growing delays, and the JSON result goes back to JavaScript as
 * window.nativeCallback(reqId, base64). Account and push changes update the shared statics on the
 * main looper and then call saveCache().
 */
package com.telbevel.cocos;

import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so all callers share one account, one token and one device identity for
 * the whole process.
 */
public class CoreManager {

    /**
     * Current account JSON, set by updateAccountInfo, changeAccountInfo or loadCache. Its
     * session_token is copied into calls that carry a token. It stays null until one of those
     * runs.
     */
    private static JSONObject sAccountInfo;
    /**
     * Push type and token are empty until updatePushToken or loadCache fills them.
     */
    private static String sPushType = "";
    private static String sPushToken = "";
    /**
     * Cached result of getAndroidID; null means it has not yet been computed or read.
     */
    private static String sAndroidId;
    private static String sDeviceFingerPrint;    //设备指纹
    /**
     * In the shown code this is only filled from the common.data cache. While it is empty,
     * getDeviceInfo leaves out device_id and bindPushAndAccount stops early.
     */
    private static String sDeviceId;
    /**
     * Reported as patch_ver by getDeviceInfo; it is empty until updatePatchVer is called.
     */
    private static String sPatchVer = "";
    /**
     * Stored bind flag: setup() starts a bind attempt unless it equals 1, and bindPushAndAccount
     * resets it to 0.
     */
    private static int sPushBindState;

    /**
     * Returns a stable device identifier from three sources in turn. First the in-memory value,
     * then the contents of exampleco/did on external storage. Last, a hash of ANDROID_ID plus
     * Build.SERIAL, which is written back to that file so later launches reuse it. A file error is
     * printed, and the method falls through to the next source.
     */
    public static String getAndroidID() {
        if (sAndroidId != null) {
            return sAndroidId;
        }
        try {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/exampleco";
            Log.e("CORE", path);
            File f = new File(path);
            // The mkdir result is ignored; if it fails, the did file simply does not exist and the
            // ID is computed.
            if(!f.exists()) {f.mkdir();}
            File file = new File(f, "did");
            if(file.exists()) {
                FileInputStream fis = new FileInputStream(file);
                byte[] buffer = new byte[fis.available()];
                fis.read(buffer);
                fis.close();
                // An empty file counts as missing, so the ID is recomputed and the file rewritten.
                if (buffer.length > 0) {
                    sAndroidId = new String(buffer, "UTF-8");
                    return sAndroidId;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String androidId = Settings.System.getString(ContextHelper.appContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // A null ANDROID_ID or serial is replaced by an empty string, so the text null never
        // enters the hashed input.
        if (androidId == null) {
            androidId = "";
        }

        String serialId = Build.SERIAL;
        if (serialId == null) {
            serialId = "";
        }

        // Both values feed one hash, so the same pair always gives the same ID even after the file
        // is lost.
        sAndroidId = AppTool.md5(androidId + serialId);

        // A failed write-back is only printed. The computed ID is still returned, and the next
        // launch computes it again from the same inputs.
        try {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/exampleco";
            File f = new File(path);
            if(!f.exists()) {f.mkdir();}
            File file = new File(f, "did");
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(sAndroidId.getBytes());
            fos.close();
        } catch(Exception e) {
            e.printStackTrace();
        }

        return sAndroidId;
    }

    /**
     * loadCache fills the statics on the calling thread before anything else reads them. A bind is
     * then queued unless the cached flag already says 1.
     */
    public static void setup() {
        loadCache();
        //第一次尝试绑定推送token
        if (sPushBindState != 1) {
            bindPushAndAccount();
        }
    }

    /**
     * Only stores the value; it shows up in the next getDeviceInfo result.
     */
    public static void updatePatchVer(String patchVer) {
        Log.i("Core", "updatePatchVer" + patchVer);
        sPatchVer = patchVer;
    }

    /**
     * Returns an empty string rather than null when no account is loaded, so the JavaScript side
     * always receives text.
     */
    public static String nativeCurrentAccountInfo() {
        if (sAccountInfo == null) {
            return "";
        }
        return sAccountInfo.toString();
    }

    /**
     * Returns a fresh random string from Utils.randomString; no account state is touched.
     */
    public static String createGuestAccount() {
        return Utils.randomString();
    }

    /**
     * Like createGuestAccount, it only returns a random string and changes no state.
     */
    public static String login() {
        return Utils.randomString();
    }

    /**
     * JavaScript-facing wrapper: params must be a JSON object text, and only withToken == 1 counts
     * as true. Invalid JSON returns an empty string, and then no request is sent and no callback
     * fires.
     */
    public static String nativeCallApi(final String baseurl, final String api, String params, int withToken) {
        try {
            Log.i("Core", "nativeCallApi:" + api +"," + params + "," + withToken);
            final JSONObject paramObj = new JSONObject(params);
            return callApi(baseurl, api, paramObj, withToken == 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns a request ID at once; the result arrives later through notifyNativeCallback under
     * the same ID. params is changed in place. When withToken is false any session_token is
     * removed; when it is true the current account's token overwrites it. Either way the signature
     * covers the value actually sent. With withToken true but no account token, params keeps
     * whatever it already had.
     */
    public static String callApi(String baseurl, String api, JSONObject params, boolean withToken) {
        final String reqId = Utils.randomString();
        if (!withToken) {
            if (params.has("session_token")) {
                params.remove("session_token");
            }
        }
        else if (sAccountInfo != null && sAccountInfo.has("session_token")) {
            try {
                params.put("session_token", sAccountInfo.optString("session_token"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // counter 0 with count 2 allows the first attempt plus two retries, three tries in all.
        doCallApi(baseurl, api, null, params, 0, 2, new ApiCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                notifyNativeCallback(reqId, result);
            }

            @Override
            public void onError(JSONObject error) {
                // Both outcomes reach JavaScript the same way. The payload's code field tells them
                // apart: 0 on success, the server's nonzero code, or -1 after the retries run out.
                notifyNativeCallback(reqId, error);
            }
        });

        return reqId;
    }

    /**
     * doCallApi calls exactly one of these once per request chain, always on the main looper.
     */
    interface ApiCallback {
        void onSuccess(JSONObject result);
        void onError(JSONObject error);
    }

    /**
     * Makes one POST attempt on a new thread and schedules the next attempt itself. counter is the
     * index of this attempt, and count is the last index that may still retry. header, if not
     * null, adds request headers.
     */
    private static void doCallApi(final String baseurl, final String api, final JSONObject header, final JSONObject params, final int counter, final int count, final ApiCallback callback) {
        Log.i("Core", "do CallNativeApi:" + api + "," + params.toString());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String errorMsg = "";
                try {
                    String url = "";
                    // Joins base and path with one slash when api has none, e.g. base B and api
                    // user/login give B/user/login. A trailing slash on baseurl is not removed.
                    if (api.startsWith("/")) {
                        url = baseurl + api;
                    } else {
                        url = baseurl + "/" + api;
                    }

                    HttpURLConnection connection = (HttpURLConnection) (new URL(url)).openConnection();
                    connection.setRequestMethod("POST");
                    // Connect and read each time out after 10 seconds, and a timeout throws into
                    // the retry path below.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-type", "application/json");

                    if (header != null) {
                        Iterator<String> iterator = header.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            // Every header value is turned into its string form before it is set.
                            connection.setRequestProperty(key, "" + header.get(key));
                        }
                    }

                    //设置sig
                    List<String> allKeys = new ArrayList<String>();
                    // The signature input is built from parameter values only, in ascending key
                    // order, so it does not depend on the order in which the JSON object gives its
                    // keys.
                    Iterator<String> iterators = params.keys();
                    while (iterators.hasNext()) {
                        String key = iterators.next();
                        allKeys.add(key);
                    }

                    // String.compareTo orders by UTF-16 code unit, so uppercase keys sort before
                    // lowercase ones, e.g. Zeta before alpha.
                    Collections.sort(allKeys, new Comparator<String>() {
                        @Override
                        public int compare(String s, String t1) {
                            return s.compareTo(t1);
                        }
                    });

                    StringBuilder str = new StringBuilder();
                    for (int i=0;i<allKeys.size();++i) {
                        String key = allKeys.get(i);
                        Object value = params.get(key);
                        // Strings go in raw, booleans as 1 or 0, and numbers and nested arrays or
                        // objects as their toString text. Other values, such as JSONObject.NULL,
                        // add nothing, and keys are never added. Example: {b:true, a:"x", c:5}
                        // sorts to a, b, c and gives x15.
                        if (value instanceof String) {
                            str.append(value);
                        } else if (value instanceof Boolean) {
                            if ((Boolean)value) {
                                str.append("1");
                            } else {
                                str.append("0");
                            }
                        } else if (value instanceof Number) {
                            str.append(value.toString());
                        } else if (value instanceof JSONArray || value instanceof JSONObject) {
                            str.append(value.toString());
                        }
                    }
                    // The salt comes next, then the api path with a leading slash ensured. This is
                    // the raw api argument, not the full URL.
                    str.append("<SIGN_SALT>");
                    if (!api.startsWith("/")) {
                        str.append("/");
                    }

                    str.append(api);

                    // shift each byte by its position modulo 10 before hashing
                    byte[] bytes = str.toString().getBytes();
                    // Bytes come from the platform default charset, and the addition wraps within
                    // the signed byte range. Example: two 0x41 bytes at positions 0 and 1 become
                    // 0x41 and 0x42, and position 10 starts again at +0.
                    for (int i=0;i<bytes.length;++i) {
                        bytes[i] += i%10;
                    }

                    // The hash of the shifted bytes goes in the sig header; the request body
                    // itself is sent unshifted.
                    String sig = AppTool.md5FromData(bytes);
                    connection.setRequestProperty("sig", sig);

                    OutputStream outputStream = connection.getOutputStream();
                    // The body is the whole params object after the session_token handling, so it
                    // holds exactly what was signed.
                    outputStream.write(params.toString().getBytes());
                    outputStream.flush();
                    outputStream.close();

                    StringBuilder response = new StringBuilder();

                    // Only status 200 is read. Any other status becomes status_code:N and takes
                    // the retry path.
                    int statusCode = connection.getResponseCode();
                    if (statusCode == 200) {
                        InputStream inputStream = connection.getInputStream();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                        String line = null;
                        while ((line = reader.readLine()) != null) {
                            response.append(line);
                        }
                        reader.close();

                        // A 200 body that is not JSON, or has no integer code, throws and is
                        // retried like a network error.
                        final JSONObject resultObj = new JSONObject(response.toString());
                        // Any code other than 0 goes to onError with the server's object
                        // unchanged.
                        if (resultObj.getInt("code") != 0) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onError(resultObj);
                                    }
                                }
                            });
                        } else {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onSuccess(resultObj);
                                    }
                                }
                            });
                        }
                        // Returning here skips the retry block, so a 200 response is never
                        // retried, even when its code is nonzero.
                        return;
                    } else {
                        errorMsg = "status_code:"+statusCode;
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    // Exceptions, including timeouts and failed connections, keep only their
                    // message for the final error report.
                    errorMsg = e.getMessage();
                }

                // The retry delay grows linearly: 3 s after the first failure and 6 s after the
                // second; the third failure is reported. The wait runs on the main looper, and the
                // retry starts a fresh thread.
                if (counter < count) {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            doCallApi(baseurl, api, header,params, counter+1, count, callback);
                        }
                    }, (counter+1)*3000);
                }
                else {
                    // The final failure reports code -1 with only the last attempt's message.
                    final String finalErrorMsg = errorMsg;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                JSONObject obj = new JSONObject();
                                try {
                                    obj.put("code",-1);
                                    obj.put("message", finalErrorMsg);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                callback.onError(obj);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Parses params and passes them to updateAccountInfo; invalid JSON is printed and ignored.
     */
    public static void nativeUpdateAccountInfo(String params) {
        try {
            Log.i("Core", "nativeUpdateAccountInfo");
            final JSONObject paramObj = new JSONObject(params);
            updateAccountInfo(paramObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses params and passes them to changeAccountInfo; invalid JSON is printed and ignored.
     */
    public static void nativeChangeAccountInfo(String params) {
        try {
            Log.i("Core", "nativeChangeAccountInfo");
            final JSONObject paramObj = new JSONObject(params);
            changeAccountInfo(paramObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the current account on the main looper. If the new object has no session_token but
     * has the same user_id as the current account, the old token is carried over, so later calls
     * that carry a token keep working. Unlike changeAccountInfo, it does not start a push bind.
     */
    public static void updateAccountInfo(final JSONObject account) {
        Log.i("Core", "updateAccountInfo:"+(account!=null?account.optString("user_id"):"???"));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!account.has("session_token")) {
                        if (sAccountInfo != null) {
                            // optString gives an empty string for a missing user_id, so two
                            // objects that both lack one count as the same user.
                            if (sAccountInfo.optString("user_id").equals(account.optString("user_id"))) {
                                account.put("session_token", sAccountInfo.optString("session_token"));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                sAccountInfo = account;
                saveCache();
            }
        });
    }

    /**
     * Stores the new object without carrying over any token, saves it, and then runs the push
     * binding again. A null account is ignored.
     */
    public static void changeAccountInfo(final JSONObject account) {
        Log.i("Core", "changeAccountInfo:"+(account!=null?account.optString("user_id"):"???"));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (account != null) {
                    sAccountInfo = account;
                    saveCache();
                    //尝试重新绑定
                    bindPushAndAccount();
                }
            }
        });
    }

    /**
     * Saves and rebinds only when the token differs from a non-empty current one. Repeating the
     * same token does nothing, even if pushType changed. Unlike the account methods, it changes
     * the statics on the calling thread.
     */
    public static void updatePushToken(String pushToken, String pushType) {
        Log.i("Core", "updatePushToken:" + pushToken + "," + pushType);
        if (sPushToken != null && sPushToken.length() > 0) {
            if (sPushToken.equals(pushToken)) {
                return;
            }
        }
        sPushToken = pushToken;
        sPushType = pushType;
        saveCache();
        //尝试绑定推送token
        bindPushAndAccount();
    }

    /**
     * Collects device and app details into one JSON object, and includes device_id only when it is
     * known. Any exception returns an empty object rather than a partial one.
     */
    private static JSONObject getDeviceInfo() {
        try {
            JSONObject deviceInfo = new JSONObject();
            deviceInfo.put("bundle_id", Utils.getPackageName());
            if (sDeviceId != null && sDeviceId.length() > 0) {
                deviceInfo.put("device_id", sDeviceId);
            }
            deviceInfo.put("device_model", Build.BRAND + " " + Build.MODEL);
            deviceInfo.put("client_ver", Utils.getVersionName());
            deviceInfo.put("patch_ver", sPatchVer);
            deviceInfo.put("os_ver", Build.VERSION.RELEASE);
            deviceInfo.put("os_type", "Android");

            deviceInfo.put("channel", Utils.getMetaData("UMENG_CHANNEL"));
            deviceInfo.put("time_zone", Utils.getTimeZone());
            deviceInfo.put("lang", Utils.getLang(ContextHelper.appContext));
            deviceInfo.put("imei", Utils.getPhoneIMEI(ContextHelper.appContext));
            // The first call may read or write the did file through getAndroidID.
            deviceInfo.put("android_id", getAndroidID());
            return deviceInfo;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }

    /**
     * Base64 without line wraps holds no quotes or newlines, so the payload can sit inside the
     * double-quoted JavaScript string; reqId is inserted as is.
     */
    private static void notifyNativeCallback(final String reqId, JSONObject object) {
        JSHelper.runJS(String.format("window.nativeCallback(\"%s\",\"%s\");",
                reqId, Base64.encodeToString(object.toString().getBytes(), Base64.NO_WRAP)));
    }

    /**
     * Runs on the main looper: clears the bound flag and saves it, then stops unless the device
     * ID, push token and account are all present, then builds the bind parameters.
     */
    private static void bindPushAndAccount() {
        Log.i("Core", "bindPushAndAccount");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Because the reset comes before the checks, the flag stays 0 whenever something
                // is missing, and the next setup() tries again.
                sPushBindState = 0;
                saveCache();
                if (sDeviceId == null || sDeviceId.length() == 0) {
                    return;
                }

                if (sPushToken == null || sPushToken.length() == 0) {
                    return;
                }

                if (sAccountInfo == null) {
                    return;
                }

                JSONObject params = new JSONObject();
                try {
                    params.put("push_token", sPushToken);
                    params.put("device_id", sDeviceId);
                    params.put("session_token", sAccountInfo.optString("session_token"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void showAccountInfo() {

    }

    /**
     * Reads both cache files on the calling thread; each holds Base64 of UTF-8 JSON. A missing or
     * empty file leaves the defaults. A corrupt one is printed and skipped, and fields of
     * common.data read before the error stay applied.
     */
    private static void loadCache() {
        String commonCache = AppTool.readFile("common.data");
        Log.i("Core","common.datacache:" + commonCache);
        if (commonCache != null && commonCache.length() > 0) {
            try {
                byte[] bytes = Base64.decode(commonCache, Base64.NO_WRAP);
                String content = new String(bytes, "UTF-8");
                JSONObject root = new JSONObject(content);
                Log.i("Core", "load common.data from cache:" + root.toString());
                // Only keys present in the file overwrite the statics, so a file that lacks a
                // field keeps the in-memory value.
                if (root.has("device_finger_print")) {
                    sDeviceFingerPrint = root.getString("device_finger_print");
                }
                if (root.has("device_id")) {
                    sDeviceId = root.getString("device_id");
                }
                if (root.has("push_token")) {
                    sPushToken = root.getString("push_token");
                }
                if (root.has("push_type")) {
                    sPushType = root.getString("push_type");
                }
                if (root.has("push_bind_state")) {
                    sPushBindState = root.getInt("push_bind_state");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String accountCache = AppTool.readFile("account.data");
        Log.i("Core", "account.data cache:" + (accountCache != null ? accountCache.length() : 0));
        // The account file holds the whole account object, including its session_token, and
        // replaces sAccountInfo wholesale.
        if (accountCache != null && accountCache.length() > 0) {
            try {
                byte[] bytes = Base64.decode(accountCache, Base64.NO_WRAP);
                String content = new String(bytes, "UTF-8");
                sAccountInfo = new JSONObject(content);
                Log.i("Core", "load account from cache:" + sAccountInfo.optString("user_id"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts the write to the main looper, so it records the statics as they are when it runs, not
     * when it was called. Each queued call writes the latest state.
     */
    private static void saveCache() {

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject root = new JSONObject();
                    if (sDeviceFingerPrint != null) {
                        root.put("device_finger_print", sDeviceFingerPrint);
                    }
                    if (sPushToken != null) {
                        root.put("push_token", sPushToken);
                    }
                    if (sPushType != null) {
                        root.put("push_type", sPushType);
                    }
                    if (sDeviceId != null && sDeviceId.length() > 0) {
                        root.put("device_id", sDeviceId);
                    }
                    // push_bind_state is always written. Other fields are skipped when null, and
                    // device_id also when empty, which matches loadCache's has() checks.
                    root.put("push_bind_state", sPushBindState);
                    AppTool.writeFile("common.data", Base64.encodeToString(root.toString().getBytes("UTF-8"), Base64.NO_WRAP));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A separate try keeps an account write failure from affecting the common.data
                // write. A null account leaves the existing account.data file in place.
                try {
                    if (sAccountInfo != null) {
                        AppTool.writeFile("account.data", Base64.encodeToString(sAccountInfo.toString().getBytes("UTF-8"), Base64.NO_WRAP));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private static void regDevice() {

    }
}
