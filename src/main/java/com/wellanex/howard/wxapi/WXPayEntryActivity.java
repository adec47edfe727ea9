/*
 * Receives the result of a payment started elsewhere and passes it on as a local broadcast.
 * onCreate and onNewIntent give the incoming intent to the payment SDK, which calls back onResp.
 * onResp picks the broadcast action and extra key from the shared Constant.PAY_TYPE and then
 * always closes the screen.
 */
package com.wellanex.howard.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.wellanex.howard.activity.WantFlowcardActivity;
import com.wellanex.howard.activity.WantMifiDeviceActivity;
import com.wellanex.howard.base.Constant;

/**
 * 微信支付结果回调: errCode 0 成功, -1 失败, -2 取消.
 * Constant.PAY_TYPE 1: 钱包充值, 2: 设备/流量卡订单
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, Constant.APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so that getIntent returns the latest result intent.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only pay responses are broadcast; any other response type just finishes the screen.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Intent intent = new Intent();
            // PAY_TYPE 2 reports to device and card orders under the "payState" key; any other
            // value goes to the wallet deposit action under "state", carrying errCode unchanged.
            if (Constant.PAY_TYPE == 2) {
                intent.setAction(Constant.BrodCast.PAY_DEVICE_OR_CARD_STATE_ACTION);
                intent.putExtra("payState", resp.errCode);
                // 与支付宝成功时相同, 进入支付成功页
                if (resp.errCode == 0 && WantFlowcardActivity.instance != null) {
                    WantFlowcardActivity.instance.intoPerfectActivity();
                } else if (resp.errCode == 0 && WantMifiDeviceActivity.instance != null) {
                    WantMifiDeviceActivity.instance.intoPerfectActivity();
                }
            } else {
                intent.setAction(Constant.BrodCast.WALLET_DEPOSIT_STATE_ACTION);
                intent.putExtra("state", resp.errCode);
            }
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        finish();
    }
}
