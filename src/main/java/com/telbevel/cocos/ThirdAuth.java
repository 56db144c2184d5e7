/*
 * Starts QQ and WeChat logins and reports each result to JavaScript through window.nativeCallback,
 * with a fixed event name and a Base64 JSON payload. A lazily created singleton holds the SDK
 * clients, so setup() must run on it before QQAuth or WeChatAuth. QQ results reach QQAuthListener
 * after the activity forwards them to onActivityResult. WeChat responses must be passed in through
 * handleWXResp.
 */
package com.telbevel.cocos;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdAuth {
    /**
     * One listener instance serves both the login call and onActivityResult. Success sends the
     * access token as code; every failure sends a reason of error or cancel.
     */
    static private class QQAuthListener implements IUiListener {
        @Override
        public void onComplete(Object object) {
            JSONObject obj = (JSONObject)object;
            // A ret of 0 with an empty access_token still falls through to the failure report
            // below.
            int ret = obj.optInt("ret",-1);
            if (ret == 0) //success
            {
                String token = obj.optString("access_token");
                if (token != null && token.length() > 0) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("code", token);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    JSHelper.runJS(String.format("window.nativeCallback(\"%s\",\"%s\");",
                            "third_auth_success_qq",
                            Base64.encodeToString(jsonObject.toString().getBytes(), Base64.NO_WRAP)));
                    return;
                }
            }

            // Reached on a nonzero ret or a missing token, and reported as a plain error without
            // the SDK's ret value.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("reason", "error");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSHelper.runJS(String.format("window.nativeCallback(\"%s\",\"%s\");",
                    "third_auth_fail_qq",
                    Base64.encodeToString(jsonObject.toString().getBytes(), Base64.NO_WRAP)));
        }

        @Override
        public void onError(UiError error) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("reason", "error");
                // The UiError code and detail are passed through next to the reason.
                jsonObject.put("errorCode", error.errorCode);
                jsonObject.put("errorDetail", error.errorDetail);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSHelper.runJS(String.format("window.nativeCallback(\"%s\",\"%s\");",
                    "third_auth_fail_qq",
                    Base64.encodeToString(jsonObject.toString().getBytes(), Base64.NO_WRAP)));
        }

        @Override
        public void onCancel() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("reason", "cancel");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSHelper.runJS(String.format("window.nativeCallback(\"%s\",\"%s\");",
                    "third_auth_fail_qq",
                    Base64.encodeToString(jsonObject.toString().getBytes(), Base64.NO_WRAP)));
        }

        /**
         * Warnings send no callback to JavaScript.
         */
        @Override
        public void onWarning(int i) {

        }
    }


    /**
     * Null until setup(); QQAuth, WeChatAuth and getWXApi depend on it having run.
     */
    Tencent mTencent = null;
    QQAuthListener mQQListener = new QQAuthListener();
    IWXAPI mWXApi = null;

    //singleton
    static ThirdAuth sSharedInstance = null;

    /**
     * Runs on the main looper with the current activity and scope all. The result comes back
     * through mQQListener once onActivityResult forwards it.
     */
    public static void QQAuth() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ThirdAuth.getInstance()
                        .mTencent.loginServerSide((Activity) ContextHelper.activityContext,
                        "all",
                        ThirdAuth.getInstance().mQQListener);
            }
        });
    }

    public static IWXAPI getWXApi() {
        return getInstance().mWXApi;
    }

    /**
     * Asks for the snsapi_userinfo scope with state wx_login; the answer arrives through
     * handleWXResp, not here.
     */
    public static void WeChatAuth() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wx_login";
                ThirdAuth.getInstance().mWXApi.sendReq(req);
            }
        });
    }

    /**
     * Denied and cancel become failures with that reason, and ERR_OK on an auth response becomes
     * success with its code. Anything else, including ERR_OK on a non-auth response, is only
     * logged, and JavaScript gets no callback.
     */
    public static void handleWXResp(BaseResp resp) {
        if (resp.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("reason", "denied");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSHelper.runJS(String.format("window.nativeCallback(\"%s\",\"%s\");",
                    "third_auth_fail_wechat",
                    Base64.encodeToString(jsonObject.toString().getBytes(), Base64.NO_WRAP)));
        } else if(resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("reason", "cancel");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSHelper.runJS(String.format("window.nativeCallback(\"%s\",\"%s\");",
                    "third_auth_fail_wechat",
                    Base64.encodeToString(jsonObject.toString().getBytes(), Base64.NO_WRAP)));
        }
        else if (resp.errCode == BaseResp.ErrCode.ERR_OK && resp instanceof SendAuth.Resp)
        {
            String code = ((SendAuth.Resp)resp).code;
            JSONObject jsonObject = new JSONObject();
            try {
                // A null code removes the key, since JSONObject.put with a null value drops the
                // mapping, so the payload would be an empty object.
                jsonObject.put("code", code);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            JSHelper.runJS(String.format("window.nativeCallback(\"%s\",\"%s\");",
                    "third_auth_success_wechat",
                    Base64.encodeToString(jsonObject.toString().getBytes(), Base64.NO_WRAP)));
        }
        else {
            Log.e("ThirdAuth", "handleWXResp unkown code:" + resp.errCode);
        }
    }

    static public ThirdAuth getInstance() {
        if (sSharedInstance == null) {
            sSharedInstance = new ThirdAuth();
        }
        return sSharedInstance;
    }

    /**
     * Must run once before any login: creates both SDK clients from manifest meta-data, then
     * registers the WeChat app ID again whenever the refresh broadcast arrives. Calling it twice
     * creates new clients and registers a second receiver.
     */
    public void setup() {
        Log.e("QQ", "" + Utils.getMetaData("QQ_APP_ID"));
        mTencent = Tencent.createInstance(""+Utils.getMetaData("QQ_APP_ID"), ContextHelper.appContext, "com.telbevel.mergehero.cn.qq.fileprovider");

        mWXApi = WXAPIFactory.createWXAPI(ContextHelper.appContext, Utils.getMetaData("WECHAT_APP_ID"), true);
        mWXApi.registerApp(Utils.getMetaData("WECHAT_APP_ID"));

        // The receiver is registered on the application context and is never unregistered, so it
        // lasts as long as the process.
        ContextHelper.appContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mWXApi.registerApp(Utils.getMetaData("WECHAT_APP_ID"));
            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));

    }

    /**
     * The activity must forward its results here; other request codes are ignored, and the SDK
     * then reports to mQQListener.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // request codes used by the QQ SDK
        if (requestCode == 11101
                || requestCode == 10102) {
            Tencent.onActivityResultData(requestCode, resultCode, intent, mQQListener);
        }
    }
}
