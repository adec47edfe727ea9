/*
 * Hosts the app's five bottom-tab fragments and switches between them by hiding the one currently
 * shown and then adding or showing the one selected in the main content container. initFragment
 * must fill mBaseFragments before initView checks the home button, because that check fires the
 * radio group listener, which looks fragments up by position. The list order (home, all-type,
 * find, share-order, mine) must match the positions that listener assigns. The activity also shows
 * a coupon popup anchored under the "mine" button, rebuilds the three middle tabs in
 * refreshAllData, shows toasts for update-error broadcasts, and needs two back presses within two
 * seconds to exit.
 */
package com.wellanex.howard.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellanex.howard.R;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.BaseFragment;
import com.wellanex.howard.fragment.AllTypeFragment;
import com.wellanex.howard.fragment.FindFragment;
import com.wellanex.howard.fragment.HomeFragment;
import com.wellanex.howard.fragment.MineFragment;
import com.wellanex.howard.fragment.ShareOrderListFragment;
import com.wellanex.howard.utils.OLog;
import com.wellanex.howard.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能:主活动
 */

public class MainActivity extends BaseActivity {
    private static final String TAG = "MainActivity";

    private RadioButton rg_mine;
    /**
     * Horizontal arrow offset inside the coupon popup, in pixels; 0 means it has not been computed
     * yet, so it is computed once on the first popup layout and reused by later popups.
     */
    private int arrowLeftMargin = 0;
    /**
     * Single-element array used as a flag the anonymous dismiss listener can change: true while
     * the coupon popup is on screen, so showCouponWindow does not stack a second one.
     */
    private boolean[] isShow = {false};
    private RadioGroup rg_main;
    private LinearLayout bottom_layout;
    private List<BaseFragment> mBaseFragments;
    /**
     * Fragment currently shown in main_content; null until the first tab switch.
     */
    private BaseFragment mFragment;
    private BaseFragment mHomeIndex;
    private BaseFragment mTwoIndex;
    private BaseFragment mThreeIndex;
    private BaseFragment mMineIndex;
    private BaseFragment mFourIndex;
    /**
     * Index in mBaseFragments of the selected tab, kept so refreshAllData can show the replacement
     * fragment at the same index.
     */
    private int position;
    /**
     * True during the two seconds after a first back press, while a second press will exit.
     */
    private boolean isOnceDownBack;
    protected final Handler mMainLoopHandler = new Handler(Looper.getMainLooper());
    private LocalBroadcastManager mBroadcastManager;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_main);
    }

    @Override
    public void initData() {
        initFragment();
        registerBroadcast();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initView();
    }

    /**
     * Reads the extra from getIntent(); onNewIntent below does not call setIntent, so this keeps
     * returning the launching intent's value, or null if it had none.
     */
    public String getTargetUrl() {
        Intent intent = getIntent();
        return intent.getStringExtra("targetUrl");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String targetUrl = intent.getStringExtra("targetUrl");
        if (!TextUtils.isEmpty(targetUrl)) {
            Intent i = new Intent(this, WebViewActivity.class);
            i.putExtra("url", "http://" + targetUrl);
            startActivity(i);
        }
    }

    /**
     * 初始化界面
     */

    private void initView() {
        bottom_layout = (LinearLayout) findViewById(R.id.bottom_layout);
        rg_main = (RadioGroup) findViewById(R.id.rg_main);
        rg_mine = (RadioButton) findViewById(R.id.rg_mine);
        // The listener is attached before the home button is checked, so setChecked(true) fires it
        // and shows the home fragment as the first screen.
        rg_main.setOnCheckedChangeListener(new MyOnCheckedChangeListener());
        RadioButton rb_home = (RadioButton) findViewById(R.id.rg_home);
        rb_home.setChecked(true);
    }

    /**
     * 功能：初始化fragment
     */

    private void initFragment() {
        // Index order here defines tab positions 0 to 4; the named fields keep references so
        // refreshAllData can find and replace entries.
        mBaseFragments = new ArrayList<>();
        mBaseFragments.add(mHomeIndex = new HomeFragment());//首页
        mBaseFragments.add(mTwoIndex = new AllTypeFragment());//所有类型
        mBaseFragments.add(mThreeIndex = new FindFragment());//发现列表
        mBaseFragments.add(mFourIndex = new ShareOrderListFragment());//分享返牌列表列表
        mBaseFragments.add(mMineIndex = new MineFragment());//我的
    }

    public void showCouponWindow() {
        if (isShow[0] == true) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(rg_mine.getContext());
        final View contentView = inflater.inflate(R.layout.coupon_useable_window_layout,
                null);
        // Measuring with 0 (an unspecified spec) gives the content its natural size, which then
        // becomes the popup's width and height.
        contentView.measure(0, 0);
        final PopupWindow popupWindow = new PopupWindow(contentView,
                contentView.getMeasuredWidth(), contentView.getMeasuredHeight(), false);

        // Tapping anywhere on the popup content dismisses it and opens DepositActivity; the close
        // image below only dismisses.
        contentView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                Intent intent = new Intent(MainActivity.this, DepositActivity.class);
                intent.putExtra("requestCode", 0);
                startActivity(intent);
            }
        });
        final TextView tvUse = (TextView) contentView.findViewById(R.id.tv_use);
        final ImageView imgClose = (ImageView) contentView.findViewById(R.id.img_close);
        tvUse.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        tvUse.getPaint().setAntiAlias(true); // 抗锯齿

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        // On-screen coordinates exist only after the popup is laid out, so the arrow is placed on
        // the first global layout and the listener removes itself so later passes do not repeat
        // the work.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                autoAdjustArrowPos(popupWindow, contentView, rg_mine);
                contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        // A non-null background together with outside-touchable lets touches outside the popup
        // dismiss it on older platform versions.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves every touch to the popup's normal handling.
                return false;
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs however the popup closes (content tap, close image, outside touch), so the
                // flag always clears and the popup can be shown again.
                isShow[0] = false;
            }
        });
        popupWindow.setAnimationStyle(R.style.SignPopupAnimation);
        popupWindow.showAsDropDown(rg_mine);
        isShow[0] = true;
    }

    /**
     * Points the popup's arrow at the centre of the anchor. Example: anchor left 600, content left
     * 500, anchor width 120, arrow width 20 gives 600 - 500 + 60 - 10 = 150. The down arrow shows
     * when the platform placed the popup above the anchor, otherwise the up arrow. Both get the
     * same margin, and both must sit in a RelativeLayout for the casts below.
     */
    private void autoAdjustArrowPos(PopupWindow popupWindow, View contentview, View anchorView) {
        View upArrow = contentview.findViewById(R.id.up_arrow);
        View downArrow = contentview.findViewById(R.id.down_arrow);

        int[] location = new int[2];


        contentview.getLocationOnScreen(location);
        int contentLeftX = location[0];
        // The same array is reused; the content's x was already copied out, so overwriting it is
        // harmless.
        anchorView.getLocationOnScreen(location);
        int viewLeftX = location[0];

        if (arrowLeftMargin == 0) {
            arrowLeftMargin = viewLeftX - contentLeftX + anchorView.getWidth() / 2 - upArrow.getWidth() / 2;
        }
        if (popupWindow.isAboveAnchor()) {
            upArrow.setVisibility(View.INVISIBLE);
            downArrow.setVisibility(View.VISIBLE);
        } else {
            upArrow.setVisibility(View.VISIBLE);
            downArrow.setVisibility(View.INVISIBLE);
        }

        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) upArrow.getLayoutParams();
        param.leftMargin = arrowLeftMargin;
        upArrow.setLayoutParams(param);

        param = (RelativeLayout.LayoutParams) downArrow.getLayoutParams();
        param.leftMargin = arrowLeftMargin;
        downArrow.setLayoutParams(param);
    }

    /**
     * 是否显示底部工具栏
     */

    public void setBottomVisibility(int visibility) {
        // Takes a View visibility constant (VISIBLE, INVISIBLE or GONE) unchanged.
        bottom_layout.setVisibility(visibility);
    }

    public void setSelectedHome() {
        // Switching happens through the radio group listener; if home is already checked no change
        // event fires and nothing switches.
        RadioButton rb_home = (RadioButton) findViewById(R.id.rg_home);
        rb_home.setChecked(true);
    }

    public void setSelectedWillOpen() {
        RadioButton rb_alltype = (RadioButton) findViewById(R.id.rg_alltype);
        rb_alltype.setChecked(true);
    }

    /**
     * 获取fragment
     */

    private BaseFragment getFragment(int position) {
        // Positions come only from the listener (0 to 4), which fit the five-entry list.
        BaseFragment fragment = mBaseFragments.get(position);
        return fragment;
    }

    /**
     * 切换fragment
     */

    private void switchFragment(BaseFragment fragment, BaseFragment mFragment) {
        // The first argument is the fragment currently shown (may be null), the second is the one
        // to show, and it becomes the new current fragment. The previous fragment is hidden, not
        // removed, so its view and state persist. commitAllowingStateLoss lets a switch run even
        // after the state has been saved.
        if (fragment != mFragment) {
            this.mFragment = mFragment;
            FragmentManager fragmentManager = getSupportFragmentManager();//开启事务
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            //判断当前的fragment是否添加过
            if (!mFragment.isAdded()) {
                if (fragment != null) {
                    transaction.hide(fragment);//隐藏上一个显示的fragment
                }
                if (mFragment != null) {
                    transaction.add(R.id.main_content, mFragment);//显示当前的fragment
                }
                transaction.commitAllowingStateLoss();
            } else {
                if (fragment != null) {
                    transaction.hide(fragment);//隐藏上一个显示的fragment
                }
                if (mFragment != null) {
                    transaction.show(mFragment);//显示当前的fragment
                }
                transaction.commitAllowingStateLoss();
            }
            OLog.e(TAG, "Current target Fragment is: " + mFragment.toString());
        }
    }

    class MyOnCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Any unknown button id falls back to the home tab.
            switch (checkedId) {
                case R.id.rg_home://首页
                    position = 0;
                    break;
                case R.id.rg_alltype://所有类型
                    position = 1;
                    break;
                case R.id.rg_find://发现列表
                    position = 2;
                    break;
                case R.id.rg_shareorder://返牌晒单
                    position = 3;
                    break;
                case R.id.rg_mine://我的界面
                    position = 4;
                    break;
                default:
                    position = 0;
                    break;
            }
            //通过position获取fragment
            BaseFragment fragment = getFragment(position);
            //将Fragment显示出来
            switchFragment(mFragment, fragment);
        }
    }


    /**
     * 刷新执行所有的数据
     */
    public void refreshAllData() {
        // Replaces the all-type, find and share-order fragments with fresh instances, keeps the
        // home instance, and re-adds mine last so the list order is unchanged. Example: if the
        // find tab was showing, its old fragment is removed, mFragment is no longer in the list,
        // and the new FindFragment at index 2 is added and shown with nothing to hide.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (mTwoIndex != null) {
            transaction.remove(mTwoIndex);
            mBaseFragments.remove(mTwoIndex);
            mTwoIndex = null;
        }
        if (mThreeIndex != null) {
            transaction.remove(mThreeIndex);
            mBaseFragments.remove(mThreeIndex);
            mThreeIndex = null;
        }
        if (mFourIndex != null) {
            transaction.remove(mFourIndex);
            mBaseFragments.remove(mFourIndex);
            mFourIndex = null;
        }
        // Mine is taken out of the list only, not out of the transaction, so it stays attached; it
        // is appended again below to stay at index 4.
        if (mMineIndex != null) {
            mBaseFragments.remove(mMineIndex);
        }
        transaction.commitAllowingStateLoss();
        mBaseFragments.add(mTwoIndex = new AllTypeFragment());//所有类型
        mBaseFragments.add(mThreeIndex = new FindFragment());//发现列表
        mBaseFragments.add(mFourIndex = new ShareOrderListFragment());//返牌晒单列表
        mBaseFragments.add(mMineIndex);//我的
        if (mFragment != null && !mBaseFragments.contains(mFragment)) {
            switchFragment(null, getFragment(position));
        }
    }



    /**注册广播*/
    protected void registerBroadcast() {
        // Local broadcasts stay inside this process; the receiver is unregistered in onDestroy.
        mBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("ACTION_ERROR");
        mBroadcastManager.registerReceiver(mLoginChangeBroadCast, mIntentFilter);
    }



    /** 版本更新出错提示*/
    private BroadcastReceiver mLoginChangeBroadCast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the "init_length" and "downloading" flags produce a toast; any other flag is
            // ignored.
            if ("ACTION_ERROR".equals(action)) {
                String flag = intent.getStringExtra("flag");
                if ("init_length".equals(flag)) {
                    ToastUtil.showToast(MainActivity.this, "版本更新失败，请稍后再试~");
                } else if ("downloading".equals(flag)) {
                    ToastUtil.showToast(MainActivity.this, "正在下载...");
                }
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Example: presses at 0 s and 1.5 s exit through the default back handling; presses at 0 s
        // and 2.5 s each show the toast, because the runnable cleared the flag at 2 s.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isOnceDownBack) {
                // Cancels the pending reset so it cannot run after the exit is already passed on.
                mMainLoopHandler.removeCallbacks(onBackTimeRunnable);
                isOnceDownBack = false;
                return super.onKeyDown(keyCode, event);
            } else {
                ToastUtil.showToast(MainActivity.this,
                        "再按一次退出" + getResources().getString(R.string.app_name));
                isOnceDownBack = true;
                mMainLoopHandler.postDelayed(onBackTimeRunnable, 2000);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private final Runnable onBackTimeRunnable = new Runnable() {
        @Override
        public void run() {
            isOnceDownBack = false;
        }
    };



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending back-press reset so it does not run after the activity is destroyed.
        mMainLoopHandler.removeCallbacksAndMessages(null);
        mBroadcastManager.unregisterReceiver(mLoginChangeBroadCast);
    }

    @Override
    public String getPageTitle() {
        return "主界面";
    }
}
