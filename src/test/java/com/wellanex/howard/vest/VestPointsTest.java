/*
 * Opens the points catalogue from the home menu's fourth cell, checks its list and item details
 * against the plist data, and walks the exchange rules. Points become known only after the mine
 * tab has loaded the profile, an item dearer than the balance is refused, and an affordable one
 * shows a success popup that closes by itself a few idle passes later.
 */
package com.wellanex.howard.vest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.test.vest.activity.CreditsExchangeActivity_Vest;
import com.test.vest.activity.ExchangeShopDetail_Vest;
import com.test.vest.activity.MainActivity_Vest;
import com.test.vest.utils.PlistUtils;
import com.wellanex.howard.R;
import com.wellanex.howard.view.autorefresh.AutoRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The points catalogue of assets/newshop.plist and exchanging points. */
public class VestPointsTest extends VestTest {

    /** The catalogue as the home menu's 积分兑换 opens it, its list loaded. */
    private static CreditsExchangeActivity_Vest catalogue(MainActivity_Vest main) {
        ((ViewGroup) shown(main).getView().findViewById(R.id.gridlist)).getChildAt(3).performClick();
        CreditsExchangeActivity_Vest catalogue = next(CreditsExchangeActivity_Vest.class);
        // The list loads after the screen opens; the first item's 500 points mark it as filled.
        waitFor(() -> texts(catalogue).contains("500积分"));
        return catalogue;
    }

    private static ExchangeShopDetail_Vest item(CreditsExchangeActivity_Vest catalogue, int position) {
        // Rows are children of the inner RecyclerView, so position counts its attached rows.
        RecyclerView list = ((AutoRefreshLayout) catalogue.findViewById(R.id.autorefresh_layout)).getmRecyclerView();
        list.getChildAt(position).findViewById(R.id.parent_layout).performClick();
        return next(ExchangeShopDetail_Vest.class);
    }

    @Test
    public void catalogueListsThePlistAndOpensAnItem() {
        login(PHONE);
        CreditsExchangeActivity_Vest catalogue = catalogue(shell().get());
        assertTrue(texts(catalogue), texts(catalogue).startsWith("积分兑换 | 全国通用流量500M | 500积分 | 全国通用流量1G | 900积分 | "
                + "10元话费充值 | 1000积分"));
        ExchangeShopDetail_Vest detail = item(catalogue, 0);
        assertTrue(texts(detail), texts(detail).startsWith("商品详情 | 全国通用流量500M | 500积分 | 商品详情 | 商品描述 | 全国通用流量500M，"));
        // The description is drawn in the red colour resource.
        assertEquals(detail.getResources().getColor(R.color.red), ((TextView) detail.findViewById(R.id.tv_describe)).getCurrentTextColor());

        // an item with a picture as its detail
        ExchangeShopDetail_Vest picture = Robolectric.buildActivity(ExchangeShopDetail_Vest.class, new Intent()
                .putExtra("bean", PlistUtils.getData(RuntimeEnvironment.getApplication()).get(5))).setup().get();
        assertEquals(View.VISIBLE, picture.findViewById(R.id.ratio_layout).getVisibility());
        assertEquals(View.GONE, picture.findViewById(R.id.shop_detail_layout).getVisibility());
        assertTrue(texts(picture), texts(picture).contains("4G流量卡 | 3000积分 | 图文详情"));
    }

    @Test
    public void exchangeNeedsTheProfileAndEnoughPoints() {
        // The user's 300 points plus these 300 give 600, enough for item 0 at 500 but not item 2
        // at 1000.
        backend.credit(user(), "integral", 300, "签到奖励");
        login(PHONE);
        MainActivity_Vest main = shell().get();
        ExchangeShopDetail_Vest detail = item(catalogue(main), 0);
        click(detail.findViewById(R.id.exchange_tv));
        assertEquals("您的积分不足，无法兑换哦~", toast()); // the points come with the profile "我的" loads

        main.findViewById(R.id.rg_mine).performClick();
        // Opening the mine tab loads the profile that carries the points; the catalogue is then
        // reopened from home.
        settle();
        main.findViewById(R.id.rg_home).performClick();
        idle();
        CreditsExchangeActivity_Vest catalogue = catalogue(main);
        click(item(catalogue, 2).findViewById(R.id.exchange_tv));
        assertEquals("您的积分不足，无法兑换哦~", toast()); // 1000 > 600
        detail = item(catalogue, 0);
        click(detail.findViewById(R.id.exchange_tv));
        // The popup is checked only after two idle passes.
        idle();
        idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals("兑换成功 | 工作人员将尽快为您处理，请耐心等待~", texts(popup.getContentView()));
        // The popup hides itself after some idle passes; five are enough here.
        for (int i = 0; i < 5; i++) {
            idle();
        }
        assertFalse(popup.isShowing());
    }
}
