package com.wellanex.howard.flow;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.wellanex.howard.AppTest;
import com.wellanex.howard.R;
import com.wellanex.howard.activity.AddressManageActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


/** Helpers of the flow / device / address job tests. */
abstract class FlowTest extends AppTest {

    static JSONObject flowOf(String userId) {
        return backend.find("userFlows", "userId", userId);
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

}
