/*
 * Covers the user's draw records, prize wins, selling a prize for red-packet money, and posting a
 * share order with pictures. luckDraw opens LuckDrawActivity with requestType 1 for records or 2
 * for wins and waits for the first rows. Each test logs in, acts through taps, and checks both the
 * screen text and the backend's JSON for balances, bills and the issue's links to its exchange and
 * share order. Screens opened for a result get that result handed back by hand through
 * receiveResult, using the request intent peeked before the child screen was taken.
 */
package com.wellanex.howard.lottery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.wellanex.howard.R;
import com.wellanex.howard.activity.DepositActivity;
import com.wellanex.howard.activity.LuckDrawActivity;
import com.wellanex.howard.activity.MainActivity;
import com.wellanex.howard.activity.ShareOrderActivity;
import com.wellanex.howard.activity.ShareOrderListActivity;
import com.wellanex.howard.activity.ShowImageActivity;
import com.wellanex.howard.activity.ShowPicActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.cache.FileDeskAllocator;
import com.wellanex.howard.utils.Bimp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;

/** My draw records and wins, selling a prize, posting a share order. */
public class PrizeTest extends LotteryTest {

    private static LuckDrawActivity luckDraw(int requestType) {
        LuckDrawActivity a = Robolectric.buildActivity(LuckDrawActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                LuckDrawActivity.class).putExtra("requestType", requestType)).setup().get();
        // Any record row shows an issue number, so the wait passes once rows arrive. An empty list
        // never matches, which is why the no-prize case uses next() instead of this helper.
        waitFor(() -> texts(a).contains("期号："));
        return a;
    }

    @Test
    public void recordsShowRunningDrawnAndExpiredDrawsAndWinsListThePrizes() {
        login("13800000001");
        // Moving issue 31's finish time into the past makes it expire by the time the records
        // load. Its 8 places are refunded, bringing user 1 from 300 to 308, a refund bill is
        // written first, and commodity 3 gets running issue 302.
        issue(31).put("finishTime", "2026-01-01 00:00:00");
        LuckDrawActivity records = luckDraw(1);
        String t = texts(records);
        assertTrue(t, t.contains("抽奖记录 | 1G流量包 | 期号：501 | 总需30人次/剩余25人次 | 本期参与： | 3人次 | 进行中 | 揭晓倒计时 "));
        assertTrue(t, t.contains("保温杯 | 期号：301 | 共20人次参与夺宝 | 本期参与： | 8人次 | 已过期 | 已退款 | 蓝牙耳机 | 期号：101 "
                + "| 共10人次参与夺宝 | 本期参与： | 6人次 | 已开奖 | 获奖者： | 小明"));
        assertEquals(308, balance("1", "integral"), 0);
        assertEquals("抽奖过期退还积分", backend.data.getJSONArray("bills").getJSONObject(0).getString("dealDesc"));
        assertEquals("302", running(3).getString("showName"));
        tap(records, "1G流量包");
        assertDetail(started(), 51, 5);

        LuckDrawActivity wins = luckDraw(2);
        assertTrue(texts(wins).contains("中奖记录 | 蓝牙耳机 | 期号：101 | 共10人次参与夺宝 | 本期参与： | 6人次 | 可换25.00元红包 | 卖了换钱 | 晒单分享好运 | 晒单"));

        // a user with no prize is told so, and 继续抽奖 takes the share tab back home
        issue(21).put("winUserId", "1");
        // Issue 21 is handed to user 1 before user 2 logs in, and the wins screen then expects no
        // prize for user 2.
        login("13800000002");
        MainActivity main = main(R.id.rg_shareorder);
        waitFor(() -> texts(main).contains("我要晒单"));
        tap(main, "我要晒单");
        // The request is peeked before next() takes the started screen, so its intent is still
        // available for handing the result back.
        IntentForResult request = shadowOf(main).peekNextStartedActivityForResult();
        LuckDrawActivity none = next(LuckDrawActivity.class);
        waitFor(() -> texts(none).contains("你还没有中奖哦，赶快去抽奖吧~"));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.img_get_jifen).performClick();
        assertTrue(none.isFinishing());
        // The no-prize popup's button finishes the wins screen, and its result code, handed back
        // to the main screen, switches that screen to the home tab.
        shadowOf(main).receiveResult(request.intent, shadowOf(none).getResultCode(), null);
        assertTrue(((RadioButton) main.findViewById(R.id.rg_home)).isChecked());
    }

    @Test
    public void sellingAPrizeCreditsItsValueOnce() {
        login("13800000001");
        // Two wins screens are opened on the same data, so the second still offers the sale after
        // the first one sells.
        LuckDrawActivity wins = luckDraw(2), stale = luckDraw(2);
        tap(wins, "卖了换钱");
        assertEquals(0, started(DepositActivity.class).getIntExtra("requestCode", -1));
        assertTrue(wins.isFinishing());
        // Selling credits 25.00 to redPacket, so 45 after means 20 before, and the issue now
        // records an exchange id.
        assertEquals(45, balance("1", "redPacket"), 0);
        JSONObject bill = backend.data.getJSONArray("bills").getJSONObject(0);
        assertEquals("redPacket", bill.getString("kind"));
        assertEquals("25.00", bill.getString("dealSum"));
        assertNotEquals(0, issue(11).getIntValue("exchangeId"));
        LuckDrawActivity again = luckDraw(2);
        assertTrue(texts(again).contains("已换25.00元红包 | 晒单分享好运"));

        // The stale screen still offers the sale, but the backend refuses a second exchange and
        // the balance stays at 45.
        tap(stale, "卖了换钱");
        waitToast("该奖品已经换过钱了");
        assertEquals(45, balance("1", "redPacket"), 0);
    }

    @Test
    public void sharingAPrizeUploadsItsPicturesAndListsIt() throws Exception {
        login("13800000001");
        LuckDrawActivity wins = luckDraw(2);
        tap(wins, "晒单");
        IntentForResult request = shadowOf(wins).peekNextStartedActivityForResult();
        ShareOrderActivity share = next(ShareOrderActivity.class);
        EditText text = share.findViewById(R.id.eidt_content);
        // Validation runs in order: empty text first, then text under 10 characters (很好 is 2),
        // then no picture.
        tap(share, "发表");
        assertEquals("请填写分享内容", toast());
        text.setText("很好");
        tap(share, "发表");
        assertEquals("分享内容最少10个字哦", toast());
        text.setText("耳机音质很好，抽奖中了好开心！");
        tap(share, "发表");
        assertEquals("请选择分享图片", toast());

        // a picture from the album (the picker hands it back in Bimp), one from the camera, then the album one removed
        File album = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.jpg");
        // A 40x30 JPEG written to the cache dir serves as the album picture to hand back.
        try (OutputStream out = new FileOutputStream(album)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        addPicture(share, R.id.photo_llyout);
        Intent picker = started(ShowPicActivity.class);
        // The picker screen is never run; its selection goes straight into Bimp's static lists
        // before RESULT_OK is handed back.
        Bimp.selpic.add(album.getPath());
        Bimp.selthbpic.add(album.getPath());
        shadowOf(share).receiveResult(picker, Activity.RESULT_OK, null);
        addPicture(share, R.id.shot_llyout);
        Intent camera = started();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera is not run either: the test writes a JPEG into the share screen's avatar dir
        // under the file name taken from the EXTRA_OUTPUT uri, then returns RESULT_OK.
        try (OutputStream out = new FileOutputStream(new File(FileDeskAllocator.allocateAvaterDir(share, false), photo.getLastPathSegment()))) {
            Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(share).receiveResult(camera, Activity.RESULT_OK, null);
        AdapterView<?> grid = share.findViewById(R.id.publish_gridview);
        idle();
        // The grid holds two pictures plus the add cell, making 3 items; after the delete it holds
        // 2, so one picture is posted.
        assertEquals(3, grid.getCount());
        grid.getChildAt(1).findViewById(R.id.grid_item_delete).performClick();
        assertEquals(2, grid.getCount());
        tap(share, "发表");
        waitToast("晒单分享成功!");
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
        // Handing RESULT_OK back to the wins screen makes it show the prize as shared.
        shadowOf(wins).receiveResult(request.intent, Activity.RESULT_OK, null);
        waitFor(() -> texts(wins).contains("已晒单"));

        JSONArray orders = backend.data.getJSONArray("shareOrders");
        // The newest share order is the last one in the array; it must point at issue 11, and
        // issue 11 must store its id in turn.
        JSONObject order = orders.getJSONObject(orders.size() - 1);
        assertEquals(11, order.getIntValue("activityId"));
        assertEquals(order.getIntValue("id"), issue(11).getIntValue("shareOrderId"));
        ShareOrderListActivity list = Robolectric.buildActivity(ShareOrderListActivity.class).setup().get();
        waitFor(() -> texts(list).contains("小明 | " + order.getString("createDate") + " | 第101期蓝牙耳机 | 耳机音质很好，抽奖中了好开心！"));
        AdapterView<?> pictures = list.findViewById(R.id.pic_gridview);
        assertEquals(1, pictures.getCount());
        pictures.performItemClick(pictures.getChildAt(0), 0, 0);
        String[] urls = started(ShowImageActivity.class).getStringArrayExtra("imageUrls");
        // The uploaded file is taken as the one with the greatest name in the upload folder, and
        // its bytes must match what the picture url serves.
        File uploaded = Arrays.stream(new File(Constant.IDCARD_PATH).listFiles()).max(Comparator.comparing(File::getName)).get();
        try (InputStream in = new URL(urls[0]).openStream()) {
            assertArrayEquals(Files.readAllBytes(uploaded.toPath()), in.readAllBytes());
        }
    }

    /**
     * Treats the grid's last item as the add cell, clicks it, then clicks the given source button
     * (album or camera) in the popup that opens. idle() before reading the count lets the grid lay
     * out any new items first.
     */
    private static void addPicture(ShareOrderActivity share, int source) {
        AdapterView<?> grid = share.findViewById(R.id.publish_gridview);
        idle();
        int last = grid.getCount() - 1;
        grid.performItemClick(grid.getChildAt(last), last, last);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(source).performClick();
        idle();
    }
}
