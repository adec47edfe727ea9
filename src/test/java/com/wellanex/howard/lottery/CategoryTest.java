/*
 * Drives the main screen's category tab and the standalone will-open fragment through the
 * backend's seeded draws, and checks the visible text in the order texts() joins it with " | ".
 * Replies arrive asynchronously, so each check waits for the expected text instead of asserting at
 * once. Each test then taps a row by its label and checks that the started draw-detail intent
 * carries that row's issue and commodity ids.
 */
package com.wellanex.howard.lottery;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.wellanex.howard.R;
import com.wellanex.howard.activity.MainActivity;
import com.wellanex.howard.fragment.WillOpenFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Browsing by category and the will-open list. */
public class CategoryTest extends LotteryTest {

    @Test
    public void categoryTabListsTheDrawsOfTheChosenCategory() {
        MainActivity main = main(R.id.rg_alltype);
        main.refreshAllData(); // as the home tab's first reply does when it comes after the tab was chosen
        waitFor(() -> texts(main).contains("全部分类 | 即将开奖 | 精选 | 数码 | 流量 | 生活"));
        // 即将开奖 first: the running draws, fewest places left first
        waitFor(() -> texts(main).contains("100M流量包 | 期号:202 | 总需5 | 剩余5 | 蓝牙耳机 | 期号:102 | 总需10 | 剩余7 | 保温杯"));
        tap(main, "数码");
        waitFor(() -> texts(main).contains("蓝牙耳机 无线降噪 | 期号:102 | 总需10 | 剩余7 | 10000mAh充电宝 | 期号:401 | 总需50 | 剩余50"));
        tap(main, "精选");
        waitFor(() -> texts(main).contains("蓝牙耳机 无线降噪 | 期号:102 | 总需10 | 剩余7 | 100M全国流量 | 期号:202"));
        // The 数码 tab had just listed the power bank, so its absence under 精选 shows that the list
        // was replaced rather than appended to.
        assertTrue(!texts(main).contains("充电宝"));
        tap(main, "100M全国流量");
        assertDetail(started(), 22, 2);
    }

    @Test
    public void willOpenListPagesAndOpensADraw() {
        // A bare FragmentActivity hosts the fragment so it loads without the main screen around
        // it, and commitNow attaches it synchronously before the wait starts.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new WillOpenFragment()).commitNow();
        waitFor(() -> texts(host).contains("100M流量包 | 期号：202 | 总需5人次/剩余5人次"));
        assertTrue(texts(host).contains("1G流量包 | 期号：501 | 总需30人次/剩余25人次"));
        tap(host, "点击加载更多");
        waitFor(() -> texts(host).contains("没有更多内容了"));
        tap(host, "保温杯");
        assertDetail(started(), 31, 3);
        View list = host.findViewById(R.id.autorefresh_layout);
        assertTrue(list.getVisibility() == View.VISIBLE);
    }
}
