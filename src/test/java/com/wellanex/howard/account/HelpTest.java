/*
 * Drives the FAQ, help-center and feedback screens through Robolectric and checks what each shows,
 * opens or stores. FAQ answers stay hidden until their question is tapped. Each help-center entry
 * opens its own screen, and online chat asks for a permission before it opens. Feedback refuses
 * empty text and is then stored in the backend data under the logged-in user's id.
 */
package com.wellanex.howard.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.meiqia.meiqiasdk.activity.MQConversationActivity;
import com.wellanex.howard.R;
import com.wellanex.howard.activity.CommonTrobuleActivity;
import com.wellanex.howard.activity.FeedbackActivity;
import com.wellanex.howard.activity.HelpCenterActivity;
import com.wellanex.howard.activity.HowUseCardActivity;
import com.wellanex.howard.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** FAQ, the help center and its routes, feedback. */
public class HelpTest extends Screens {

    @Test
    public void faqAnswersOpenUnderTheirQuestions() {
        com.wellanex.howard.activity.MainActivity main = main(R.id.rg_mine);
        tap(main, "常见问题");
        CommonTrobuleActivity faq = next(CommonTrobuleActivity.class);
        // Before any tap, the two questions are listed one after the other, joined by " | " as
        // texts renders them.
        waitFor(() -> texts(faq).contains("流量卡如何激活？ | 余额可以提现吗？"));
        assertFalse(texts(faq).contains("插卡开机后"));
        tap(faq, "流量卡如何激活？");
        // The answer now sits between the tapped question and the next question, so it opened
        // under the right one.
        waitFor(() -> texts(faq).contains("流量卡如何激活？ | 插卡开机后等待约10分钟即可自动激活。 | 余额可以提现吗？"));
    }

    @Test
    public void helpCenterRoutesToItsScreens() {
        HelpCenterActivity help = Robolectric.buildActivity(HelpCenterActivity.class).setup().get();
        tap(help, "双卡手机如何使用");
        assertTrue(texts(next(HowUseCardActivity.class)).contains("双卡手机如何使用"));
        tap(help, "常见问题");
        next(CommonTrobuleActivity.class);
        tap(help, "意见反馈");
        next(FeedbackActivity.class);
        tap(help, "设备换货");
        // This test never logs in, and both the exchange and the return entries land on
        // LoginActivity.
        next(LoginActivity.class);
        tap(help, "设备退货");
        next(LoginActivity.class);
        tap(help, "在线客服");
        // The first chat tap only requests a permission, with request code 1.
        assertEquals(1, shadowOf(help).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(help, "在线客服");
        // Once WRITE_EXTERNAL_STORAGE is granted, the same tap opens the chat screen.
        assertTrue(texts(next(MQConversationActivity.class)).contains("客户ID：0"));
    }

    @Test
    public void feedbackIsKeptWithItsUser() {
        login("13800000002");
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        click(feedback, R.id.ok_tv);
        // An empty feedback box is refused with a toast before anything is sent.
        assertEquals("请输入反馈内容", toast());
        type(feedback, R.id.et_feedback, "希望增加夜间流量包");
        click(feedback, R.id.ok_tv);
        waitToast("提交成功，感谢您的反馈");
        assertTrue(feedback.isFinishing());
        // Seed phone 13800000002 is user "2", and its entry is the first row of "feedbacks".
        assertEquals("2", backend.data.getJSONArray("feedbacks").getJSONObject(0).getString("userId"));
        assertEquals("希望增加夜间流量包", backend.data.getJSONArray("feedbacks").getJSONObject(0).getString("feedbackText"));
    }
}
