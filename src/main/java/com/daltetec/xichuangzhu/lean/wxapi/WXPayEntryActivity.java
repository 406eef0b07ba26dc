/*
 * Receives the WeChat SDK's callback intent and lets IWXAPI parse it and dispatch to onResp. A pay
 * response is relayed as a broadcast, then the screen closes itself; any other response type only
 * closes it.
 */
package com.daltetec.xichuangzhu.lean.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.daltetec.com.xichuangzhu.dispatch.DispatchPay;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat calls this screen back (applicationId.wxapi) with the pay result; it is handed on as the
 * "com.xichuangzhu.wxpay" broadcast with the result's errCode as "code" (0 = paid).
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, DispatchPay.WX_APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() returning the newest callback when the existing activity is
        // reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    /**
     * Requests started by WeChat are not handled; only responses matter here.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            sendBroadcast(new Intent("com.xichuangzhu.wxpay").putExtra("code", resp.errCode));
        }
        // finish() runs for every response, so the screen never stays on view.
        finish();
    }
}
