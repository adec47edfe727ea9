// Stand-in for the Meiqia customer-chat SDK (com.meiqia.meiqiasdk, not served by any registry; the chat
// service is not rebuilt): a screen saying the chat is not available, with the customer's id.
package com.meiqia.meiqiasdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class MQConversationActivity extends Activity {
    public static final String CUSTOMIZED_ID = "customizedId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText("在线客服在此版本中不可用\n客户ID：" + getIntent().getStringExtra(CUSTOMIZED_ID));
        setContentView(text);
    }
}
