package com.wellanex.howard.account;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.wellanex.howard.AppTest;
import com.wellanex.howard.R;
import com.wellanex.howard.activity.LoginActivity;
import com.wellanex.howard.activity.MainActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.utils.PreferenceUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Helpers of the account tests: the main screen on its "我的" tab, typing, clicking, toasts, popups. */
abstract class Screens extends AppTest {

    /** The main screen as the app opens it, switched to one of its tabs (rg_mine, rg_find). */
    static MainActivity main(int tab) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioButton) main.findViewById(tab)).performClick();
        idle();
        return main;
    }

    /** The main screen on "我的" for this seed user, logged in, once it shows the account. */
    static MainActivity mine(String phone) {
        login(phone);
        MainActivity main = main(R.id.rg_mine);
        waitFor(() -> texts(main).contains("账  号: " + phone));
        return main;
    }

    /** Taps the row or button that shows this text, as a finger would: its nearest clickable holder. */
    static void tap(View root, String text) {
        for (View v = find(root, text); v != null; v = (View) v.getParent()) {
            if (v.hasOnClickListeners()) {
                v.performClick();
                return;
            } else if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        fail("nothing to tap shows " + text);
    }

    static void tap(Activity a, String text) {
        tap(a.getWindow().getDecorView(), text);
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        } else if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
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

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void waitToast(String text) {
        waitFor(() -> text.equals(toast()));
    }

    static View popup() {
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return window != null && window.isShowing() ? window.getContentView() : null;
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
