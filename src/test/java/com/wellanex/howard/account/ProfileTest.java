/*
 * Exercises the mine tab and the screens reached from it: settings, about, version, nickname,
 * avatar, password and the real-name profile. Most tests start from Screens.mine, which logs in a
 * seed user and waits for the account to show. Later screens are opened with next(type, from, id),
 * which clicks a view and returns the screen that opens. Results are checked both on screen and in
 * the backend user row found by phone. Seed user 13800000001 has password 123456 and nickname 小明.
 * Seed user 13800000002 shows the VIP mark.
 */
package com.wellanex.howard.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.wellanex.howard.R;
import com.wellanex.howard.activity.AboutActivity;
import com.wellanex.howard.activity.CommonTrobuleActivity;
import com.wellanex.howard.activity.CropImgActivity;
import com.wellanex.howard.activity.InfoPerfectActivity;
import com.wellanex.howard.activity.InfoPerfectSuccessActivity;
import com.wellanex.howard.activity.LoginActivity;
import com.wellanex.howard.activity.MainActivity;
import com.wellanex.howard.activity.MessageActivity;
import com.wellanex.howard.activity.ModifyPassActivity;
import com.wellanex.howard.activity.PersonInfoActivity;
import com.wellanex.howard.activity.SettingActivity;
import com.wellanex.howard.activity.SoftVersionActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Base64;

/** "我的", its menu, settings, about, nickname, avatar, password, my profile. */
public class ProfileTest extends Screens {

    @Test
    public void mineShowsTheAccountAndItsMenuOpensMessages() {
        MainActivity main = mine("13800000001");
        String texts = texts(main);
        // The seed user's balances, coins and growth value appear in this order, each figure
        // followed by its label.
        assertTrue(texts, texts.contains("昵  称: 小明 | 50.0 | 小飞余额 | 20.0 | 红包余额 | 5.00 | 我的金币 | 300 | 成长值"));
        assertTrue(texts, texts.contains("我的消息 | 2"));
        tap(main, "我的消息");
        // The messages screen gets the LoginInfo through its intent, and it carries userId "1".
        assertEquals("1", ((LoginInfo) next(MessageActivity.class).getIntent().getSerializableExtra("loginInfo")).getUserId());
    }

    @Test
    public void mineMarksVipAndSendsTheLoggedOutToLogin() {
        MainActivity vip = mine("13800000002");
        assertEquals(View.VISIBLE, vip.findViewById(R.id.img_vip_head).getVisibility());
        // Saving null under LOGIN_KEY logs out in place. Items that need an account then send the
        // user to LoginActivity, while the FAQ still opens.
        new PreferenceUtils(vip).saveObject(Constant.ShareConstant.LOGIN_KEY, null);
        for (String item : new String[]{"我的消息", "签到"}) {
            tap(vip, item);
            next(LoginActivity.class);
        }
        tap(vip, "常见问题");
        next(CommonTrobuleActivity.class);
    }

    @Test
    public void settingsOpenAboutAndTheVersion() {
        SettingActivity setting = next(SettingActivity.class, main(R.id.rg_mine), R.id.image_setting);
        // main() without a login leaves the exit row hidden.
        assertEquals(View.GONE, setting.findViewById(R.id.exit_layout).getVisibility());
        assertTrue(texts(next(AboutActivity.class, setting, R.id.about_layout)).contains("关于"));
        SoftVersionActivity version = next(SoftVersionActivity.class, setting, R.id.help_layout);
        assertEquals("Howard1.0", ((TextView) version.findViewById(R.id.tv_versionname)).getText().toString());
    }

    @Test
    public void aNewNicknameShowsOnMine() {
        MainActivity main = mine("13800000001");
        PersonInfoActivity info = next(PersonInfoActivity.class, main, R.id.head_layout);
        assertTrue(texts(info).contains("13800000001 | 昵称 | 小明"));
        click(info, R.id.nickname_layout);
        // Waits for the popup that holds the nickname field. An empty nickname is rejected before
        // any request is made.
        View window = popup(R.id.et_nickname);
        window.findViewById(R.id.ok_tv).performClick();
        assertEquals("请输入昵称", toast());
        ((TextView) window.findViewById(R.id.et_nickname)).setText("大明");
        window.findViewById(R.id.ok_tv).performClick();
        waitToast("设置成功");
        assertEquals("大明", ((TextView) info.findViewById(R.id.nickname_tv)).getText().toString());
        // The new nickname reaches the backend row, and the mine tab shows it once it refreshes.
        assertEquals("大明", user("13800000001").getString("userName"));
        waitFor(() -> texts(main).contains("昵  称: 大明"));
    }

    @Test
    public void anAlbumPictureIsCroppedAndUploadedAndSoIsAPhoto() throws Exception {
        // One 40-pixel image is at album index 0, so uri(0) is EXTERNAL_CONTENT_URI/1.
        MediaStoreStandIn album = MediaStoreStandIn.install(new File(Constant.ROOT_PATH, "DCIM"), 40);
        PersonInfoActivity info = next(PersonInfoActivity.class, mine("13800000001"), R.id.head_layout);
        click(info, R.id.head_layout);
        tapPopup(R.id.photo_llyout);
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        // The album entry starts an ACTION_PICK for a result. The result is delivered below with
        // the album image's URI.
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(album.uri(0)));
        CropImgActivity crop = next(CropImgActivity.class);
        click(crop, R.id.right_title_tv);
        waitFor(crop::isFinishing);
        // The crop screen's own result code and intent are forwarded to the info screen, which
        // then uploads.
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, shadowOf(crop).getResultCode(),
                shadowOf(crop).getResultIntent());
        waitToast("上传成功");
        byte[] uploaded = Base64.getDecoder().decode(backend.data.getJSONArray("portraits").getJSONObject(0).getString("bytes"));
        // The uploaded picture keeps the 40-pixel width of the album image.
        assertEquals(40, BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length).getWidth());
        assertTrue(user("13800000001").getString("portraitUrl").startsWith(backend.url() + "/appVisit/portrait?id="));

        click(info, R.id.head_layout);
        tapPopup(R.id.shot_llyout);
        ShadowActivity.IntentForResult shot = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // The camera path passes a 24-pixel bitmap in the "data" extra. It is uploaded as a second
        // portrait row.
        shadowOf(info).receiveResult(shot.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888)));
        waitFor(() -> backend.data.getJSONArray("portraits").size() == 2);
        waitToast("上传成功");
    }

    @Test
    public void aChangedPasswordIsTheOneThatLogsInNext() {
        PersonInfoActivity info = next(PersonInfoActivity.class, mine("13800000001"), R.id.head_layout);
        ModifyPassActivity modify = next(ModifyPassActivity.class, info, R.id.modify_layout);
        // The server rejects the wrong old password 111111. The seed password 123456 then
        // succeeds.
        type(modify, R.id.old_inputpass, "111111");
        type(modify, R.id.new_inputpass, "abcdef");
        click(modify, R.id.save_layout);
        waitToast("原密码错误");
        type(modify, R.id.old_inputpass, "123456");
        click(modify, R.id.save_layout);
        waitToast("密码修改成功");
        waitFor(modify::isFinishing);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        logIn(login, "13800000001", "123456");
        // After the change, the old password is refused and only abcdef logs in.
        waitToast("密码错误");
        logIn(login, "13800000001", "abcdef");
        waitFor(login::isFinishing);
    }

    @Test
    public void myProfileIsSubmittedAndShownNextTime() {
        MainActivity main = mine("13800000001");
        tap(main, "我的资料");
        InfoPerfectActivity perfect = next(InfoPerfectActivity.class);
        click(perfect, R.id.ok_tv);
        assertEquals("请输入真实姓名", toast());
        type(perfect, R.id.et_compellation, "王小明");
        // A 14-digit ID number fails the format check. The 18-character one with a lowercase x
        // passes and is stored with X uppercased.
        type(perfect, R.id.et_id_number, "11010119900101");
        click(perfect, R.id.ok_tv);
        waitToast("身份证号格式不正确");
        type(perfect, R.id.et_id_number, "11010119900101123x");
        click(perfect, R.id.ok_tv);
        assertTrue(texts(next(InfoPerfectSuccessActivity.class)).contains("您的资料已提交成功"));
        assertEquals("11010119900101123X", user("13800000001").getString("idNumber"));
        // Each retry taps 我的资料 again and opens a fresh profile screen, until one of them shows the
        // submitted name.
        waitFor(() -> {
            tap(main, "我的资料");
            return texts(next(InfoPerfectActivity.class)).contains("王小明");
        });
    }
}
