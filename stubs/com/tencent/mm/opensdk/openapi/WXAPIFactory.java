// Stand-in for the WeChat open SDK and the WeChat app (sign-in needs the app, which is not here;
// the served SDK can't reach it). sendReq plays a user who accepts a sign-in request: the app
// answers with a fresh code and the request's state, by starting the caller's
// {package}.wxapi.WXEntryActivity with the answer in its extras. handleIntent reads that answer
// back for the handler.
package com.tencent.mm.opensdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.UUID;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                Log.i("WXAPI", "registerApp(" + id + ")");
                // This only checks that the id is non-empty, while the SDK registers the app with
                // WeChat.
                return id != null && id.length() > 0;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                // Any request other than a sign-in gets false here and goes nowhere.
                if (!(req instanceof SendAuth.Req)) {
                    return false;
                }
                Log.i("WXAPI", "sendReq(" + ((SendAuth.Req) req).scope + ", " + ((SendAuth.Req) req).state + ")");
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.errCode = BaseResp.ErrCode.ERR_OK;
                resp.code = UUID.randomUUID().toString();
                resp.state = ((SendAuth.Req) req).state;
                Bundle bundle = new Bundle();
                resp.toBundle(bundle);
                String pkg = context.getPackageName();
                context.startActivity(new Intent()
                        .setComponent(new ComponentName(pkg, pkg + ".wxapi.WXEntryActivity"))
                        .putExtras(bundle)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || intent.getExtras() == null || !intent.hasExtra("_wxapi_baseresp_errcode")) {
                    return false;
                }
                handler.onResp(new SendAuth.Resp(intent.getExtras()));
                return true;
            }
        };
    }
}
