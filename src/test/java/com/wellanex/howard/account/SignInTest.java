/*
 * Covers logging in, registering with an SMS code, resetting a forgotten password, logging out,
 * and being logged out when the server issues a new token. Each flow starts from the mine tab or
 * its login screen and uses the Screens helpers logIn, sms and user. A session counts as saved
 * when saved() returns the LoginInfo stored under LOGIN_KEY and its token matches the backend
 * user's token. Where a session must end, both are checked: the saved object is null, and the
 * backend user has no token.
 */
package com.wellanex.howard.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.wellanex.howard.R;
import com.wellanex.howard.activity.ForgetPassActivity;
import com.wellanex.howard.activity.LoginActivity;
import com.wellanex.howard.activity.MainActivity;
import com.wellanex.howard.activity.RegisterActivity;
import com.wellanex.howard.activity.SettingActivity;

import org.junit.Test;

/** Log in, register, reset a forgotten password, log out, a token of another login. */
public class SignInTest extends Screens {

    @Test
    public void logInFromMineShowsTheAccount() {
        MainActivity main = main(R.id.rg_mine);
        // With no login, the mine tab offers 登录/注册.
        assertTrue(texts(main).contains("登录/注册"));
        click(main, R.id.head_layout);
        LoginActivity login = next(LoginActivity.class);
        logIn(login, "13800000001", "123456");
        waitFor(() -> texts(main).contains("昵  称: 小明"));
        assertTrue(login.isFinishing());
        assertTrue(texts(main).contains("账  号: 13800000001"));
        assertEquals(user("13800000001").getString("token"), saved().getToken());
    }

    @Test
    public void loginChecksItsFieldsAndTheServerItsPassword() {
        LoginActivity login = next(LoginActivity.class, main(R.id.rg_mine), R.id.head_layout);
        // Each case is {phone, password, expected toast}: empty phone, 5-digit phone, empty
        // password, 5-character password, unregistered phone, wrong password. None of them closes
        // the login screen or saves a session.
        String[][] cases = {{"", "123456", "请输入手机号"}, {"12345", "123456", "手机号格式不正确"},
                {"13800000001", "", "请输入密码"}, {"13800000001", "12345", "密码长度最少6位"},
                {"13900000009", "123456", "该手机号未注册"}, {"13800000001", "654321", "密码错误"}};
        for (String[] c : cases) {
            logIn(login, c[0], c[1]);
            waitToast(c[2]);
        }
        assertFalse(login.isFinishing());
        assertNull(saved());
    }

    @Test
    public void registerWithTheSmsCodeLogsTheNewUserIn() {
        MainActivity main = main(R.id.rg_mine);
        click(next(LoginActivity.class, main, R.id.head_layout), R.id.register_view);
        RegisterActivity register = next(RegisterActivity.class);
        type(register, R.id.et_phone_number, "13912345678");
        click(register, R.id.get_code_tv);
        waitToast("验证码已发送");
        // "0" is refused, and the code actually sent is then read back with sms().
        type(register, R.id.et_check_code, "0");
        type(register, R.id.et_password, "abcdef");
        click(register, R.id.ok_tv);
        waitToast("验证码错误");
        type(register, R.id.et_check_code, sms("13912345678"));
        click(register, R.id.ok_tv);
        // A new user's default nickname is 用户 followed by the phone's last four digits:
        // 13912345678 gives 用户5678.
        waitFor(() -> texts(main).contains("昵  称: 用户5678"));
        assertTrue(register.isFinishing());
        assertEquals("abcdef", user("13912345678").getString("userPwd"));
        assertEquals(user("13912345678").getString("token"), saved().getToken());
    }

    @Test
    public void aResetPasswordIsTheOneThatLogsInNext() {
        LoginActivity login = next(LoginActivity.class, main(R.id.rg_mine), R.id.head_layout);
        click(login, R.id.forget_pass_tv);
        ForgetPassActivity forget = next(ForgetPassActivity.class);
        type(forget, R.id.et_phone_number, "13800000001");
        click(forget, R.id.get_code_tv);
        waitToast("验证码已发送");
        type(forget, R.id.et_check_code, sms("13800000001"));
        type(forget, R.id.et_password, "777777");
        click(forget, R.id.ok_tv);
        waitToast("密码重置成功");
        // The reset screen closes, and the same login screen is reused. The old password 123456
        // now fails.
        assertTrue(forget.isFinishing());
        logIn(login, "13800000001", "123456");
        waitToast("密码错误");
        logIn(login, "13800000001", "777777");
        waitFor(login::isFinishing);
    }

    @Test
    public void logOutFromSettingsEndsTheSession() {
        login("13800000001");
        MainActivity main = main(R.id.rg_mine);
        waitFor(() -> texts(main).contains("昵  称: 小明"));
        SettingActivity setting = next(SettingActivity.class, main, R.id.image_setting);
        // The exit row shows only while logged in.
        assertEquals(View.VISIBLE, setting.findViewById(R.id.exit_layout).getVisibility());
        click(setting, R.id.exit_layout);
        waitFor(() -> texts(main).contains("登录/注册"));
        assertTrue(setting.isFinishing());
        assertNull(saved());
        // Logging out clears the saved LoginInfo and the token held by the backend.
        assertNull(user("13800000001").getString("token"));
    }

    @Test
    public void aTokenOfAnotherLoginLogsOut() {
        login("13800000001");
        // A new token for the same user makes the saved one stale, so opening the mine tab toasts
        // and logs out.
        backend.issueToken(user("13800000001"));
        MainActivity main = main(R.id.rg_mine);
        waitToast("账号已在其他设备登录，请重新登录！");
        waitFor(() -> texts(main).contains("登录/注册"));
        assertNull(saved());
    }
}
