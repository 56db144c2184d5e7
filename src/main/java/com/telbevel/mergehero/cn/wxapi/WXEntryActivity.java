/*
 * Receives WeChat's answer: onCreate lets the shared IWXAPI from ThirdAuth parse the launching
 * intent, which calls back onReq or onResp on this activity, and onResp passes the answer to
 * ThirdAuth.handleWXResp. The activity finishes straight away, so it never shows.
 */
package com.telbevel.mergehero.cn.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.telbevel.cocos.ThirdAuth;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * WeChat starts this activity, by its convention at {package}.wxapi.WXEntryActivity, with the
 * answer to a request; the answer goes on to ThirdAuth.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThirdAuth.getWXApi().handleIntent(getIntent(), this);
        finish();
    }

    /**
     * Requests that WeChat starts are ignored; only answers are passed on.
     */
    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        ThirdAuth.handleWXResp(resp);
    }
}
