/*
 * Shows one shop item passed in the intent as "bean": a banner scroller sized to half the screen
 * width, the title and subtitle, and either a detail image or a text description, depending on
 * whether an image height is given. The exchange button, guarded against quick repeat taps,
 * compares the subtitle's leading number with the first points value in the cached personal info.
 * When the points suffice and isNetwork passes, a progress dialog runs for 1200 ms on the shared
 * handler. A centred success popup then shows, and the same handler dismisses it 4500 ms later.
 */
package com.test.vest.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.test.vest.bean.ShopInfo;
import com.test.vest.view.ShopImgScroll;
import com.wellanex.howard.R;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.PersonalInfo;
import com.wellanex.howard.bitmap.BitmapManager;
import com.wellanex.howard.utils.ClickUtils;
import com.wellanex.howard.utils.DensityUtils;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.ToastUtil;
import com.wellanex.howard.view.RatioLayout;

public class ExchangeShopDetail_Vest extends BaseActivity{
    private TextView center_title_tv;// 标题
    private ImageView image_back;
    private ShopImgScroll viewPager;
    private LinearLayout ovalLayout;
    private TextView tv_title,tv_subtitle,tv_describe,tv_instructions,tv_detail;
    private LinearLayout shop_detail_layout;
    private ShopInfo shopInfo;
    private RatioLayout ratio_layout;
    private ImageView image_detail;
    private TextView exchange_tv;
    /**
     * Read once in initData and may be null, which checkData treats as not enough points.
     */
    private PreferenceUtils mPreferenceUtils;
    private PersonalInfo mPersonalInfo;
    /**
     * Main-thread handler that times both the progress dialog and the popup dismissal.
     */
    private Handler mHandler = new Handler();

    @Override
    public void setRootView() {
        setContentView(R.layout.exchange_shop_detail_vest);
    }

    @Override
    public String getPageTitle() {
        return center_title_tv.getText().toString();
    }

    @Override
    public void initData() {
        // refreshData and checkData read this without a null check, so the caller must always pass
        // the item.
        shopInfo = (ShopInfo) getIntent().getSerializableExtra("bean");
        mPreferenceUtils = new PreferenceUtils(this);
        mPersonalInfo = (PersonalInfo) mPreferenceUtils.readObject(Constant.ShareConstant.PERSONAL_KEY);
    }

    @Override
    public void initWidget() {
        initView();
    }

    private void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        center_title_tv = (TextView) findViewById(R.id.center_title_tv);
        viewPager = (ShopImgScroll) findViewById(R.id.myvp);
        ovalLayout = (LinearLayout) findViewById(R.id.vb);
        tv_title=(TextView)findViewById(R.id.tv_title);
        tv_subtitle=(TextView)findViewById(R.id.tv_subtitle);
        tv_detail = (TextView) findViewById(R.id.tv_detail);
        shop_detail_layout=(LinearLayout)findViewById(R.id.shop_detail_layout);
        tv_describe=(TextView)findViewById(R.id.tv_describe);
        tv_instructions=(TextView)findViewById(R.id.tv_instructions);
        ratio_layout = (RatioLayout) findViewById(R.id.ratio_layout);
        image_detail = (ImageView) findViewById(R.id.image_detail);
        exchange_tv = (TextView) findViewById(R.id.exchange_tv);
        center_title_tv.setText("商品详情");
        image_back.setOnClickListener(this);
        exchange_tv.setOnClickListener(this);

        refreshData();
    }


    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.exchange_tv:
                // Drops rapid repeat taps on the same view id, so only one exchange starts.
                if (ClickUtils.isFastDoubleClick(v.getId(), 1000)) {
                    return;
                }
                checkData();
                break;
            default:
                break;
        }

    }

    private void checkData() {
        if(mPersonalInfo == null){
            ToastUtil.showToast(this, "您的积分不足，无法兑换哦~");
            return;
        }
        // The subtitle must start with the point cost before 积, e.g. "500积分" gives 500.
        int integral = Integer.parseInt(shopInfo.getSubtitle().split("积")[0]);
        // Only the first returnInfo entry's points are compared.
        int integralPeronal = mPersonalInfo.getReturnInfo().get(0).getIntegral();
        if(integralPeronal < integral){
            ToastUtil.showToast(this, "您的积分不足，无法兑换哦~");
            return;
        }

        requestExchange();
    }


    private void refreshData() {
        LinearLayout.LayoutParams relayParams = (LinearLayout.LayoutParams)viewPager.getLayoutParams();
        int width = DensityUtils.getScreenW(this);
        relayParams.width = width;
        // The height is half the width, e.g. 1080 px wide gives 540 px.
        relayParams.height = (int) (width * 400f / 800f);
        viewPager.setLayoutParams(relayParams);
        viewPager.start(this, shopInfo.getContent().getImageArray(), 7000, ovalLayout, R.layout.csl_ad_bottom_item, R.id.ad_item_v, R.drawable.dot_focused, R.drawable.dot_normal);

        tv_title.setText(shopInfo.getTitle());
        tv_subtitle.setText(shopInfo.getSubtitle());
        // A non-empty image height selects image mode, where getDescribe holds the image address;
        // otherwise the same field is shown as text.
        if(!TextUtils.isEmpty(shopInfo.getContent().getImageHeight())) {
            tv_detail.setText("图文详情");
            shop_detail_layout.setVisibility(View.GONE);
            ratio_layout.setVisibility(View.VISIBLE);
            float imageWidth = Float.parseFloat(shopInfo.getContent().getImageWidth());
            float imageHeight = Float.parseFloat(shopInfo.getContent().getImageHeight());
            // The ratio is width over height, e.g. 750 by 1500 gives 0.5; both values must parse
            // as floats.
            ratio_layout.setRatio(imageWidth/imageHeight);
            BitmapManager.get().display(image_detail, shopInfo.getContent().getDescribe());
        } else {
            tv_detail.setText("商品详情");
            ratio_layout.setVisibility(View.GONE);
            shop_detail_layout.setVisibility(View.VISIBLE);
            // Items whose type is 流量包 show their description in red.
            if("流量包".equals(shopInfo.getType())) {
                tv_describe.setTextColor(getResources().getColor(R.color.red));
            }
            tv_describe.setText(shopInfo.getContent().getDescribe());
            tv_instructions.setText(shopInfo.getContent().getInstructions());
        }
    }

    private void requestExchange() {
        // Returns early without the dialog when isNetwork reports false.
        if(!isNetwork(this)) return;
        showProgressDialog();
        // No request is sent here: after 1200 ms the dialog closes and the success popup opens.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cancelProgressDialog();
                showSuccessPopupWindow();
            }
        },1200);
    }

    private void showSuccessPopupWindow() {
        View creditsExchangeView = LayoutInflater.from(this).inflate(R.layout.credits_exchange_success_window, null);
        // - 创建一个PopupWindow
        // 参数1：contentView 指定PopupWindow的内容
        // 参数2：width 指定PopupWindow的宽度
        // 参数3：height 指定PopupWindow的高度
        final PopupWindow creditsExchangePopupWindow = new PopupWindow(creditsExchangeView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // - 设置PopupWindow获取焦点
        creditsExchangePopupWindow.setFocusable(true);
        // 设置是否点击外部消失
        creditsExchangePopupWindow.setOutsideTouchable(true);
        creditsExchangePopupWindow.update();
        // 设置背景 -> 透明的颜色
        creditsExchangePopupWindow.setBackgroundDrawable(new BitmapDrawable());

        LinearLayout parent_layout = (LinearLayout) creditsExchangeView.findViewById(R.id.parent_layout);
        // The panel is 4/5 of the screen width and 4/5 of that high, e.g. 1080 px gives 864 by
        // 691.
        int screenWidth = (int) (DensityUtils.getDisplayMetrics(this).widthPixels * 4f / 5f);
        parent_layout.getLayoutParams().width = screenWidth;
        parent_layout.getLayoutParams().height = (int) (screenWidth *4f/5f);

        // - 展示PopupWindow
        // anchor：做位置参照的View
        // xoff：x方向的偏移
        // yoff：y方向的偏移
        creditsExchangePopupWindow.showAtLocation(parent_layout, Gravity.CENTER, 0, 0);// 相对于Activity布局
        // 更新popupWindow的状态
        creditsExchangePopupWindow.update();

        // The popup closes itself after 4500 ms unless a touch has dismissed it earlier.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                creditsExchangePopupWindow.dismiss();
            }
        },4500);
    }
}
