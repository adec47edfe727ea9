/*
 * Polls the server for a payment order's status on a timer and tells a listener once the order is
 * paid. The constructor builds the parameters from the trace number, wraps the query in a
 * TimerTask and schedules it on this Timer itself. Each run sends an asynchronous POST, and all
 * the callbacks share one attempt counter. Polling stops on a paid response or when the counter
 * runs out.
 */
package com.wellanex.howard.utils;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

public class PayResultTask extends Timer{
    private String traceno;
    private PayResultListenner payResult;
    private TimerTask task;
    /**
     * Attempts left. Each error or response takes one, and the timer is cancelled when the count
     * reaches 0.
     */
    private int count=30;

    public interface PayResultListenner{
        void success();
    }

    public PayResultTask(final PayResultListenner payResult, String traceno){
        this.payResult = payResult;
        this.traceno = traceno;

        final Map<String,String> params = new HashMap<>();
        params.put("traceno", traceno);

        task = new TimerTask() {
            @Override
            public void run() {
                OkHttpUtils.post()
                        .url("http://api.example/app/payThirdCallBack/queryOrderStatus")
                        .params(params)
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                Log.e("wg", String.valueOf(e.getLocalizedMessage()));
                                count--;
                                if (count==0) {
                                    PayResultTask.this.cancel();
                                }
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                JSONObject json = JSONObject.parseObject(response);
                                count--;
                                Log.e("wg",json.toJSONString());
                                // fastjson's getIntValue yields 0 for a missing code, which
                                // matches neither branch, so such a response only uses up an
                                // attempt.
                                if (json.getIntValue("code")==300) {
                                    Log.e("wg","调用查询充值信息异常");
                                }else if(json.getIntValue("code")==100){

                                    if (json.getIntValue("orderStatus")==1){
                                        if (payResult!=null){
                                            // The listener call and the cancel sit in the same
                                            // null check, so with no listener a paid order keeps
                                            // polling until the count runs out.
                                            payResult.success();
                                            PayResultTask.this.cancel();
                                        }
                                    }
                                }


                                if (count==0) {
                                    PayResultTask.this.cancel();
                                }
                            }
                        });
            }
        };

        // The first query goes out after 10 s, then one every 5 s whether or not earlier requests
        // have answered. If all 30 answer, the last is sent about 10 + 29 × 5 = 155 s after
        // construction.
        this.schedule(task,10*1000,5*1000);
    }
}
