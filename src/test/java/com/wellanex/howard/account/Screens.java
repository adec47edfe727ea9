package com.wellanex.howard.account;


import android.app.Activity;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.wellanex.howard.AppTest;
import com.wellanex.howard.R;
import com.wellanex.howard.activity.LoginActivity;
import com.wellanex.howard.activity.MainActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.utils.PreferenceUtils;

import org.robolectric.RuntimeEnvironment;

/** Helpers of the account tests: the main screen on its "我的" tab, typing, clicking, toasts, popups. */
abstract class Screens extends AppTest {

    /** The main screen on "我的" for this seed user, logged in, once it shows the account. */
    static MainActivity mine(String phone) {
        login(phone);
        MainActivity main = main(R.id.rg_mine);
        waitFor(() -> texts(main).contains("账  号: " + phone));
        return main;
    }

    /** Taps a view of one screen and returns the screen that opens. */
    static <T extends Activity> T next(Class<T> type, Activity from, int id) {
        click(from, id);
        return next(type);
    }

    /** The SMS code the stand-in "sent" to a phone. */
    static String sms(String phone) {
        return backend.data.getJSONObject("smsCodes").getString(phone);
    }

    /** Fills in the login screen and taps 登录. */
    static void logIn(LoginActivity login, String phone, String password) {
        type(login, R.id.et_phone_number, phone);
        type(login, R.id.et_login_pass, password);
        click(login, R.id.login_view);
    }

    /** Waits for a popup holding this view and returns its content. */
    static View popup(int id) {
        waitFor(() -> popup() != null && popup().findViewById(id) != null);
        return popup();
    }

    /** Taps a view of the popup that holds it. */
    static void tapPopup(int id) {
        popup(id).findViewById(id).performClick();
    }

    static LoginInfo saved() {
        return (LoginInfo) new PreferenceUtils(RuntimeEnvironment.getApplication()).readObject(Constant.ShareConstant.LOGIN_KEY);
    }

    static JSONObject user(String phone) {
        return backend.userByPhone(phone);
    }
}
