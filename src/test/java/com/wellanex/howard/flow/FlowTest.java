package com.wellanex.howard.flow;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.wellanex.howard.AppTest;
import com.wellanex.howard.R;
import com.wellanex.howard.activity.AddressManageActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

/** Helpers of the flow / device / address job tests (inventory D). */
abstract class FlowTest extends AppTest {

    static void click(View view) {
        view.performClick();
        idle();
    }

    static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The content of the popup window the screen opened last. */
    static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    static void waitToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static JSONObject flowOf(String userId) {
        for (int i = 0; i < backend.data.getJSONArray("userFlows").size(); i++) {
            if (backend.data.getJSONArray("userFlows").getJSONObject(i).getString("userId").equals(userId)) {
                return backend.data.getJSONArray("userFlows").getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * Opens the screen the app started last with its first frame laid out before the stand-in answers, as on a
     * device (Robolectric may otherwise deliver a fast reply first): the stand-in waits while the test holds it.
     */
    static <T extends Activity> T nextLaidOut(Class<T> type) {
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return laidOut(type, intent);
    }

    static <T extends Activity> T laidOut(Class<T> type, Intent intent) {
        synchronized (backend) {
            T activity = Robolectric.buildActivity(type, intent).setup().get();
            idle();
            return activity;
        }
    }

    /** In the address list the buyer opened, taps the row; hands its result back as the system would. */
    static void pickAddress(Activity buyer, int row) {
        AddressManageActivity manage = next(AddressManageActivity.class);
        ListView list = manage.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter().getCount() > row);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        shadowOf(buyer).receiveResult(manage.getIntent(), shadowOf(manage).getResultCode(), shadowOf(manage).getResultIntent());
        idle();
    }

    /**
     * The pay types belong to the money area's endpoint appVisit/getNewPayType; until that branch is merged this
     * registers a temporary one for these tests, only when the stand-in has none.
     */
    static void payTypesIfMissing() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(backend.url() + "/appVisit/getNewPayType").openConnection();
        if (c.getResponseCode() == 404) {
            backend.on("appVisit/getNewPayType", req -> {
                JSONObject o = new JSONObject(true);
                o.put("defaultPayType", "aliPay");
                o.put("payType", "aliPay,wechat,wechatScan");
                o.put("wxAppId", "");
                return o;
            });
        }
    }
}
