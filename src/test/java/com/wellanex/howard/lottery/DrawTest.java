/*
 * Checks the draw detail screen and joining a draw with points, end to end against the backend's
 * JSON state. The detail's tabs each reload one list, and rows() counts that list through the
 * header-wrapped adapter of its pull-to-refresh view. Joining goes from the detail screen to the
 * pay screen, and its confirm step changes balances, bills, the issue's state and the next running
 * issue, all asserted directly on the backend data. Logins switch the current user between steps,
 * so the order of calls inside each test matters.
 */
package com.wellanex.howard.lottery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.alibaba.fastjson.JSONObject;
import com.wellanex.howard.R;
import com.wellanex.howard.activity.AddressManageActivity;
import com.wellanex.howard.activity.DepositActivity;
import com.wellanex.howard.activity.MyOpenDetailActivity;
import com.wellanex.howard.activity.RightNowDrawActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.BackendStandIn;

/** The draw detail and joining a draw with points. */
public class DrawTest extends LotteryTest {

    @Test
    public void detailShowsTheIssueItsTabsAndThenTheWinner() {
        MyOpenDetailActivity d = detail(12, 1).get();
        String t = texts(d);
        assertTrue(t, t.contains("蓝牙耳机 | 期号:102 | 总需10人次/剩余7人次"));
        assertTrue(t, t.contains("小红 | 2026-03-02 09:00:00 | 3人次"));
        // The countdown hours cell must already be filled in with a nonzero value, so the running
        // issue is not shown as having no hours left.
        assertNotEquals("00", ((TextView) d.findViewById(R.id.tv_count_hourse)).getText().toString());
        d.findViewById(R.id.rlayout_red).performClick();
        // Each tab click reloads the list, and waiting on the row count rather than asserting lets
        // the reply for that tab replace the previous tab's rows.
        waitFor(() -> rows(d) == 2);
        d.findViewById(R.id.rlayout_essence).performClick();
        waitFor(() -> texts(d).contains("期号： | 101 | 获奖者： | 小明 | 本期参与： | 6人次 | 幸运号码： | 10000001"));
        d.findViewById(R.id.rlayout_screen).performClick();
        waitFor(() -> rows(d) == 0);

        // Issue 11 is already drawn, so its detail shows the result block and a link to the newest
        // issue of the same commodity, and following that link finishes this screen.
        MyOpenDetailActivity done = detail(11, 1).get();
        waitFor(() -> texts(done).contains("查看最新一期"));
        assertTrue(texts(done).contains("期号:101 | 参与抽奖:10人次 | 获奖者： | 小明 | 本期参与： | 6人次 | 幸运号码： | 10000001 | 揭晓时间： | 2026-03-01 11:00:00"));
        tap(done, "查看最新一期");
        assertDetail(started(), 12, 1);
        assertTrue(done.isFinishing());
    }

    /**
     * Counts the data rows of the current tab. The pull-to-refresh list wraps its adapter in a
     * HeaderViewListAdapter, so the wrapped adapter is read to leave the header and footer out of
     * the count.
     */
    private static int rows(MyOpenDetailActivity d) {
        ListView list = ((PullToRefreshListView) d.findViewById(R.id.post_pull_list)).getRefreshableView();
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    @Test
    public void joiningSpendsPointsAndAFullDrawPicksTheWinnerAndOpensTheNext() {
        login("13800000001");
        // The controller is kept so the detail screen can be paused while the pay screen is on top
        // and resumed after it closes, as the lifecycle would run on a device.
        ActivityController<MyOpenDetailActivity> c = detail(22, 2);
        MyOpenDetailActivity d = c.get();
        d.findViewById(R.id.rlayout_screen).performClick();
        waitFor(() -> texts(d).contains("第201期100M流量包"));
        d.findViewById(R.id.now_draw_tv).performClick();
        c.pause();
        RightNowDrawActivity pay = next(RightNowDrawActivity.class);
        assertTrue(texts(pay).contains("100M流量包 | 期号:202 | 总需5人次/剩余5人次"));
        EditText count = pay.findViewById(R.id.et_add_count);
        // The count field clamps its value: 0 becomes 1, and six taps on plus stop at 5, the
        // places left in this issue. At one point per place, 5 places cost 5 points.
        count.setText("0");
        assertEquals("1", count.getText().toString());
        for (int i = 0; i < 6; i++) {
            pay.findViewById(R.id.img_add).performClick();
        }
        assertEquals("5", count.getText().toString());
        assertEquals("5积分", ((TextView) pay.findViewById(R.id.tv_pay_jifen)).getText().toString());
        // the address is only shown, never sent: a cancelled pick is told
        pay.findViewById(R.id.add_address_layout).performClick();
        Intent address = started(AddressManageActivity.class);
        assertTrue(address.getBooleanExtra("isBuy", false));
        // A cancelled result with no data only raises a toast, and the pay flow goes on without an
        // address.
        shadowOf(pay).receiveResult(address, Activity.RESULT_CANCELED, null);
        assertEquals("添加地址取消了哦", toast());
        pay.findViewById(R.id.tv_sure_draw).performClick();
        PopupWindow popup = popup(R.drawable.draw_success_continu);

        // 295 left after 5 spent means the user had 300 before. The newest bill sits at index 0.
        // Buying every place fills issue 22, so it is drawn (state 1), user 1 is its winner, and
        // commodity 2 gets 203 as its next running issue.
        assertEquals(295, balance("1", "integral"), 0);
        JSONObject bill = backend.data.getJSONArray("bills").getJSONObject(0);
        assertEquals("-5.00", bill.getString("dealSum"));
        assertEquals("积分抽奖 100M流量包 第202期", bill.getString("dealDesc"));
        assertEquals(1, issue(22).getIntValue("state"));
        assertEquals("1", issue(22).getString("winUserId"));
        assertEquals("203", running(2).getString("showName"));

        popup.getContentView().findViewById(R.id.img_close).performClick();
        idle();
        assertTrue(pay.isFinishing());
        c.resume();
        waitFor(() -> texts(d).contains("本期已揭晓 | 查看最新一期"));
        // The lucky number is read back from the backend rather than fixed, because it depends on
        // the orders' pay times.
        assertTrue(texts(d).contains("获奖者： | 小明 | 本期参与： | 5人次 | 幸运号码： | " + issue(22).getString("wishingNo")));
        d.findViewById(R.id.rlayout_screen).performClick();
        waitFor(() -> texts(d).contains("第201期100M流量包"));
    }

    /** The result popup, told by its picture. */
    private static PopupWindow popup(int background) {
        // Polls until the newest popup is showing with the expected background resource. The
        // success and failure popups are told apart only by that drawable.
        waitFor(() -> {
            PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return p != null && p.isShowing() && shadowOf(p.getContentView().findViewById(R.id.parent_layout).getBackground())
                    .getCreatedFromResId() == background;
        });
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void joinRefusesMissingPointsTakenPlacesAndStaleLoginAndDrawsAmongAllOrders() {
        // User 2 lacks the points, so confirming shows the failure popup, whose get-points button
        // opens the deposit screen. No places are taken, so issue 12 still has 7.
        login("13800000002");
        MyOpenDetailActivity d = detail(12, 1).get();
        d.findViewById(R.id.now_draw_tv).performClick();
        RightNowDrawActivity pay = next(RightNowDrawActivity.class);
        pay.findViewById(R.id.tv_sure_draw).performClick();
        popup(R.drawable.draw_failed_get).getContentView().findViewById(R.id.img_get_jifen).performClick();
        started(DepositActivity.class);
        assertEquals(7, issue(12).getIntValue("remaineWishingNo"));

        login("13800000001");
        // User 1 is cut to 2 points and asks for 7 places. Meanwhile the issue shrinks to 2 places
        // and gains another user's order of 5, so the refusal names the 2 places left.
        backend.user("1").put("integral", 2.0);
        d.findViewById(R.id.now_draw_tv).performClick();
        pay = next(RightNowDrawActivity.class);
        ((EditText) pay.findViewById(R.id.et_add_count)).setText("7");
        // meanwhile someone else takes 5 places
        issue(12).put("remaineWishingNo", 2);
        backend.data.getJSONArray("drawOrders").add(JSONObject.parseObject("{id:99,activityId:12,userId:'2',buyNumber:5,"
                + "payTime:'2026-03-02 09:30:00',firstNo:10000004}"));
        pay.findViewById(R.id.tv_sure_draw).performClick();
        waitToast("本期只剩2人次了");
        // Issuing a fresh token for user 1 leaves the token the app holds stale, so the next
        // confirm is refused with the stale-token message until the user logs in again.
        backend.issueToken(backend.user("1"));
        ((EditText) pay.findViewById(R.id.et_add_count)).setText("2");
        pay.findViewById(R.id.tv_sure_draw).performClick();
        waitToast(BackendStandIn.STALE_TOKEN);

        login("13800000001");
        d.findViewById(R.id.now_draw_tv).performClick();
        pay = next(RightNowDrawActivity.class);
        ((EditText) pay.findViewById(R.id.et_add_count)).setText("2");
        // Two places at one point each use up the 2 points and fill the last 2 places, so the draw
        // runs.
        pay.findViewById(R.id.tv_sure_draw).performClick();
        popup(R.drawable.draw_success_get);
        assertEquals(0, balance("1", "integral"), 0);
        // the winning number is 10000001 + the sum of the orders' HHmmss modulo 10, and its holder wins
        JSONObject a = issue(12);
        // Replays the draw. Each order of issue 12 adds its pay time's HHmmss as a number: the
        // timestamp from index 11 with its colons removed, so 09:30:00 gives 93000. The holder is
        // the order whose numbers run from firstNo to firstNo+buyNumber-1 and cover the winning
        // number; firstNo 10000004 with buyNumber 5, for example, covers 10000004 to 10000008.
        int sum = 0, no = Integer.parseInt(a.getString("wishingNo"));
        String holder = null;
        for (Object o : backend.data.getJSONArray("drawOrders")) {
            JSONObject order = (JSONObject) o;
            if (order.getIntValue("activityId") == 12) {
                sum += Integer.parseInt(order.getString("payTime").substring(11).replace(":", ""));
                int first = order.getIntValue("firstNo");
                holder = no >= first && no < first + order.getIntValue("buyNumber") ? order.getString("userId") : holder;
            }
        }
        assertEquals(10000001 + sum % 10, no);
        assertEquals(holder, a.getString("winUserId"));
        // Drawing issue 12 opens the next running issue of commodity 1.
        assertEquals("103", running(1).getString("showName"));
    }
}
