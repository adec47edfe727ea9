/*
 * Base screen that runs initView, initData and initEven in that order right after super.onCreate.
 * It sends the back key to onReturn, which just finishes unless a subclass overrides it.
 * setToolbar sets only the title, and getActivity returns this screen.
 */
package top.norbetia.shopnc.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

/**
 * Activity基类: onCreate 依次调用 initView、initData、initEven, 返回键交给 onReturn
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
        initEven();
    }

    public abstract void initView();

    public abstract void initData();

    public abstract void initEven();

    /** 返回键 */
    public void onReturn() {
        finish();
    }

    @Override
    public void onBackPressed() {
        onReturn();
    }

    public void setToolbar(Toolbar toolbar, String title) {
        toolbar.setTitle(title);
    }

    public Activity getActivity() {
        return this;
    }
}
