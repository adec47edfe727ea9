/*
 * Receives callbacks from the push SDK's intent service. It saves the push client id in
 * preferences under USER_CLIENT_ID, and for a transmitted payload reporting a successful pay
 * result it closes a WebViewActivity left on top of the app's activity stack, shows a
 * recharge-success toast and broadcasts the deposit state locally. The other callbacks are left
 * empty.
 */
package com.wellanex.howard.service;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.wellanex.howard.activity.WebViewActivity;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.ToastUtil;

/**
 * @Description:推送
 */
public class GetTuiService extends GTIntentService {

    public static final String USER_CLIENT_ID="user_client_id";

    @Override
    public void onCreate() {
        Log.e("GTIntentService", "onReceiveClientId -> " + "clientid = " +"执行了。");
        super.onCreate();
    }

    @Override
    public void onReceiveServicePid(Context context, int i) {

    }

    @Override
    public void onReceiveClientId(Context context, String s) {
        Log.e("GTIntentService", "onReceiveClientId -> " + "clientid = " + s);
        if(s!=null){
            // A null id is not written, so any earlier stored id stays in place.
            PreferenceUtils pfut = new PreferenceUtils(context);
            pfut.write(USER_CLIENT_ID,s);
        }

    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage gtTransmitMessage) {
        //这里是推送的
        byte[] payload = gtTransmitMessage.getPayload();
        // Bytes are decoded with the platform default charset.
        String transmissionContent = new String(payload);
        Log.e("wg", transmissionContent);
        JSONObject jsonObject = JSON.parseObject(transmissionContent);
        // fastjson's getString returns null for a missing key, hence the null checks.
        String actionName = jsonObject.getString("actionName");
        if(actionName!=null && actionName.equals("payResult")){
            String resultCode = jsonObject.getString("result");
            if(resultCode!=null && resultCode.equals("success")){
                Intent i = new Intent();
                if(!BaseActivity.mActivitys.isEmpty()){
                    // The last entry of BaseActivity.mActivitys is taken as the top activity; it
                    // is removed from that shared list as well as finished, so later lookups do
                    // not see it.
                    BaseActivity lastActivity = BaseActivity.mActivitys.get(BaseActivity.mActivitys.size()-1);
                    if(lastActivity instanceof WebViewActivity){
                        lastActivity.finish();
                        BaseActivity.mActivitys.remove(lastActivity);
                    }
                }
                ToastUtil.showToast(context,"充值成功");
                // Receivers registered with LocalBroadcastManager for this action get state 0; the
                // broadcast stays inside the app process.
                i.setAction("com.wellanex.flow.wallet_deposit_state");
                i.putExtra("state",0);
                LocalBroadcastManager.getInstance(context).sendBroadcast(i);
            }
        }


    }

    @Override
    public void onReceiveOnlineState(Context context, boolean b) {

    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {

    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage gtNotificationMessage) {

    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage gtNotificationMessage) {

    }
}
