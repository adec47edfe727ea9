/*
 * Hosts a four-tab main screen: a RadioGroup chooses among four fragments held in a list.
 * switchFragment adds each fragment to the content container the first time it is chosen, and
 * after that only hides and shows them, so a tab's fragment stays alive while hidden. initFragment
 * must fill the list before initView checks the home button, because that check fires the listener
 * that reads the list. A local broadcast receiver turns "ACTION_ERROR" broadcasts into toasts and
 * is unregistered in onDestroy. The back key needs two presses within 2000 ms to leave.
 */
package com.test.vest.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.test.vest.fragment.DeviceManageFragment_Vest;
import com.test.vest.fragment.FlowStoreFragment_Vest;
import com.test.vest.fragment.HomeFragment_Vest;
import com.test.vest.fragment.MineFragment_Vest;
import com.wellanex.howard.R;
import com.wellanex.howard.activity.MainActivity;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.BaseFragment;
import com.wellanex.howard.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class MainActivity_Vest extends BaseActivity {


    private static final String TAG = MainActivity.class.getSimpleName();
    private List<BaseFragment> mBaseFragments;
    /**
     * 当前显示的Fragment
     */
    private Fragment mFragment;
    private RadioGroup rg_main;
    private LocalBroadcastManager mBroadcastManager;
    /**
     * Reacts only to "ACTION_ERROR". The "flag" extra picks the toast: "init_length" means the
     * update failed and "downloading" means a download is in progress. Any other flag, or no flag,
     * shows nothing.
     */
    private BroadcastReceiver mLoginChangeBroadCast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ACTION_ERROR".equals(intent.getAction())) {
                String flag = intent.getStringExtra("flag");
                if ("init_length".equals(flag)) {
                    ToastUtil.showToast(MainActivity_Vest.this, "版本更新失败，请稍后再试~");
                } else if ("downloading".equals(flag)) {
                    ToastUtil.showToast(MainActivity_Vest.this, "正在下载...");
                }
            }
        }
    };

    /**
     * Index into mBaseFragments of the tab last chosen, from 0 to 3.
     */
    private int position;
    /**
     * True during the 2000 ms window after a first back press; onBackTimeRunnable clears it when
     * the window ends.
     */
    private boolean isOnceDownBack;
    /**
     * Bound to the main looper so onBackTimeRunnable resets the flag on the UI thread.
     */
    protected final Handler mMainLoopHandler = new Handler(Looper.getMainLooper());

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_main_vest);
    }

    @Override
    public void initData() {
        // The fragment list is built here; it must exist before the radio listener first fires.
        initFragment();
        registerBroadcast();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initView();
    }

    private void initView() {
        rg_main = (RadioGroup) findViewById(R.id.rg_main);
        rg_main.setOnCheckedChangeListener(new MyOnCheckedChangeListener());
        RadioButton rb_home = (RadioButton) findViewById(R.id.rg_home);
        // Checking the home button runs MyOnCheckedChangeListener, which shows the fragment at
        // index 0, so the screen opens on the home tab.
        rb_home.setChecked(true);
    }

    private void initFragment() {
        // 初始化4个Fragment，并加到集合中
        mBaseFragments = new ArrayList<>();
        mBaseFragments.add(new HomeFragment_Vest());
        mBaseFragments.add(new FlowStoreFragment_Vest());
        mBaseFragments.add(new DeviceManageFragment_Vest());
        mBaseFragments.add(new MineFragment_Vest());
    }


    /**
     * Lets other code jump to the device tab: checking its button fires the listener, which maps
     * rg_device_manage to index 2 and shows DeviceManageFragment_Vest.
     */
    public void setSelectedDevice() {
        RadioButton rb_device = (RadioButton) findViewById(R.id.rg_device_manage);
        rb_device.setChecked(true);
    }

    /**
     * Same jump for the flow-store tab, which maps to index 1.
     */
    public void setSelectedFlowStore() {
        RadioButton rb_flow = (RadioButton) findViewById(R.id.rg_flow);
        rb_flow.setChecked(true);
    }

    private BaseFragment getFragment(int position) {
        return mBaseFragments.get(position);
    }

    class MyOnCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId == R.id.rg_home) {
                position = 0;
            } else if (checkedId == R.id.rg_flow) {
                position = 1;
            } else if (checkedId == R.id.rg_device_manage) {
                position = 2;
            } else if (checkedId == R.id.rg_mine) {
                position = 3;
            } else {
                position = 0;
            }
            BaseFragment to = getFragment(position);
            switchFragment(mFragment, to);
        }
    }

    /**
     * 切换Fragment
     */
    private void switchFragment(Fragment fragment, BaseFragment to) {
        // Choosing the tab already shown does nothing, since to is compared by reference with the
        // current fragment.
        if (fragment != to) {
            // 保存当前的Fragment
            mFragment = to;
            Log.e(TAG, mFragment.toString());
            // The transaction is committed with commitAllowingStateLoss, so a switch after the
            // activity state is saved does not throw, but such a switch may be lost if the
            // activity is restored.
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // 如果没有被添加
            if (!to.isAdded()) {
                // 上一个Fragment不为空，则隐藏
                if (fragment != null) {
                    ft.hide(fragment);
                }
                // 将当前的Fragment加到事务当中
                if (to != null) {
                    // A fragment is added only once; later choices take the else branch and just
                    // show it.
                    ft.add(R.id.main_content, to);
                }
                // 提交事务
                ft.commitAllowingStateLoss();
            } else {// 如果已经被添加
                // 上一个Fragment不为空，则隐藏
                if (fragment != null) {
                    ft.hide(fragment);
                }
                // 将当前的Fragment显示
                if (to != null) {
                    ft.show(to);
                }
                // 提交事务
                ft.commitAllowingStateLoss();
            }
        }
    }


    protected void registerBroadcast() {
        mBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("ACTION_ERROR");
        // Registered through LocalBroadcastManager, so only broadcasts sent inside this app's
        // process reach the receiver.
        mBroadcastManager.registerReceiver(mLoginChangeBroadCast, iFilter);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Second press inside the window: the pending reset is cancelled and the key falls
            // through to the superclass's usual back handling.
            if (isOnceDownBack) {
                mMainLoopHandler.removeCallbacks(onBackTimeRunnable);
                isOnceDownBack = false;
            } else {
                isOnceDownBack = true;
                ToastUtil.showToast(MainActivity_Vest.this, "再按一次退出" + getResources().getString(R.string.app_name));
                mMainLoopHandler.postDelayed(onBackTimeRunnable, 2000);
                // The first press is consumed so the activity stays; the runnable clears the flag
                // after 2000 ms, so a later press counts as a first press again.
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending reset runnable and any other queued work. Unregistering relies on
        // registerBroadcast having run from initData, the only place mBroadcastManager is set.
        mMainLoopHandler.removeCallbacksAndMessages(null);
        mBroadcastManager.unregisterReceiver(mLoginChangeBroadCast);
    }

    @Override
    public String getPageTitle() {
        return "主界面";
    }

    private final Runnable onBackTimeRunnable = new Runnable() {
        @Override
        public void run() {
            MainActivity_Vest.this.isOnceDownBack = false;
        }
    };

}
