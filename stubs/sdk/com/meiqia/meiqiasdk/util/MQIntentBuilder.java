// Stand-in for the Meiqia customer-chat SDK (com.meiqia.meiqiasdk, not served by any registry; the chat
// service is not rebuilt): builds the intent that opens the stand-in chat screen.
package com.meiqia.meiqiasdk.util;

import android.content.Context;
import android.content.Intent;

import com.meiqia.meiqiasdk.activity.MQConversationActivity;

public class MQIntentBuilder {
    private final Context mContext;
    private String mCustomizedId;

    public MQIntentBuilder(Context context) {
        mContext = context;
    }

    public MQIntentBuilder setCustomizedId(String customizedId) {
        mCustomizedId = customizedId;
        return this;
    }

    public Intent build() {
        Intent intent = new Intent(mContext, MQConversationActivity.class);
        intent.putExtra(MQConversationActivity.CUSTOMIZED_ID, mCustomizedId);
        return intent;
    }
}
