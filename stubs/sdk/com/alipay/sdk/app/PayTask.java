// Stand-in for the Alipay SDK (com.alipay.sdk, not served by any registry; the payment service is not
// rebuilt): payV2 hands the order to the static cashier, which by default answers that the user
// cancelled (resultStatus "6001"), so nothing is ever paid. Only test code may replace the cashier.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    /** Answers one payment with the keys resultStatus, result and memo. */
    public interface Cashier {
        Map<String, String> pay(String orderInfo);
    }

    public static Cashier cashier = new Cashier() {
        @Override
        public Map<String, String> pay(String orderInfo) {
            Map<String, String> result = new HashMap<>();
            result.put("resultStatus", "6001");
            result.put("result", "");
            result.put("memo", "用户取消");
            return result;
        }
    };

    /** The real SDK shows its cashier over this activity; the stand-in shows nothing. */
    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        return cashier.pay(orderInfo);
    }
}
