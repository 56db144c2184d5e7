/*
 * Drives the QQ and WeChat sign-in flows end to end under Robolectric and checks the JSON the game
 * receives through window.nativeCallback under fixed ids, third_auth_success_* or
 * third_auth_fail_*. For QQ the test catches the login activity that AppActivity starts for a
 * result and hands an answer back through receiveResult; for WeChat it launches WXEntryActivity
 * with an answer intent, as the WeChat app would. ShadowLog.clear between cases in one test keeps
 * nativeCallback from finding the previous answer under the same id.
 */
package com.telbevel.cocos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.telbevel.mergehero.cn.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ThirdAuthTest {
    private AppActivity activity;

    @Before
    public void launch() {
        activity = Robolectric.setupActivity(AppActivity.class);
    }

    /** Starts the QQ login, then hands the QQ app's answer back to AppActivity. */
    private JSONObject qqLogin(int resultCode, Intent answer, String callbackId) throws Exception {
        ThirdAuth.QQAuth();
        BridgeJs.idle();
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        // The login is started for a result with request code 11101, which AppActivity hands back
        // to ThirdAuth along with the answer.
        assertEquals(11101, login.requestCode);
        // The login intent carries the QQ app id as its app_id extra.
        assertEquals("1100000001", login.intent.getStringExtra("app_id"));
        // receiveResult delivers the answer through AppActivity.onActivityResult, the same path a
        // real result takes.
        shadowOf(activity).receiveResult(login.intent, resultCode, answer);
        BridgeJs.idle();
        return BridgeJs.nativeCallback(callbackId);
    }

    /** WeChat starts WXEntryActivity with its answer, as Android would. */
    private static JSONObject weChatAnswer(Intent answer, String callbackId) throws Exception {
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        BridgeJs.idle();
        return BridgeJs.nativeCallback(callbackId);
    }

    private static Intent weChatIntent(int errCode) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        // toBundle writes the response in the SDK's own extra layout, so WXEntryActivity parses
        // the intent as a real WeChat answer.
        resp.toBundle(bundle);
        return new Intent().putExtras(bundle);
    }

    @Test
    public void qqLoginGivesTheToken() throws Exception {
        // The answer sits in the key_response extra as JSON; ret 0 with an access_token is
        // success, and the token is sent as code.
        Intent answer = new Intent().putExtra("key_response", "{\"ret\":0,\"access_token\":\"qq-token\"}");

        assertEquals("qq-token", qqLogin(Activity.RESULT_OK, answer, "third_auth_success_qq").getString("code"));
    }

    @Test
    public void qqLoginFailures() throws Exception {
        // A cancelled result with no intent fails with reason cancel.
        assertEquals("cancel", qqLogin(Activity.RESULT_CANCELED, null, "third_auth_fail_qq").getString("reason"));
        ShadowLog.clear();

        // key_error_code and key_error_detail come back as errorCode and errorDetail under reason
        // error.
        Intent error = new Intent().putExtra("key_error_code", -6).putExtra("key_error_detail", "bad app id");
        JSONObject fail = qqLogin(Activity.RESULT_OK, error, "third_auth_fail_qq");
        assertEquals("error", fail.getString("reason"));
        assertEquals(-6, fail.getInt("errorCode"));
        assertEquals("bad app id", fail.getString("errorDetail"));
        ShadowLog.clear();

        // A nonzero ret with no access_token is also an error.
        Intent noToken = new Intent().putExtra("key_response", "{\"ret\":100030}");
        assertEquals("error", qqLogin(Activity.RESULT_OK, noToken, "third_auth_fail_qq").getString("reason"));
    }

    @Test
    public void weChatLoginGivesTheCode() throws Exception {
        ThirdAuth.WeChatAuth();
        BridgeJs.idle();
        // The request asks for the snsapi_userinfo scope with state wx_login, as logged under the
        // WXAPI tag.
        assertTrue(ShadowLog.getLogsForTag("WXAPI").stream().anyMatch(log -> log.msg.equals("sendReq(snsapi_userinfo, wx_login)")));
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        SendAuth.Resp resp = new SendAuth.Resp(answer.getExtras());
        // The state sent with the request comes back in the answer.
        assertEquals("wx_login", resp.state);
        assertNotNull(resp.code);

        // The code from the answer intent is exactly what the game receives.
        assertEquals(resp.code, weChatAnswer(answer, "third_auth_success_wechat").getString("code"));
    }

    @Test
    public void weChatCancelAndDenial() throws Exception {
        // A user cancel maps to reason cancel and an auth denial to denied.
        assertEquals("cancel", weChatAnswer(weChatIntent(BaseResp.ErrCode.ERR_USER_CANCEL), "third_auth_fail_wechat").getString("reason"));
        ShadowLog.clear();
        assertEquals("denied", weChatAnswer(weChatIntent(BaseResp.ErrCode.ERR_AUTH_DENIED), "third_auth_fail_wechat").getString("reason"));
    }
}
