/*
 * Covers the message list: reading a message, deleting one, clearing all of them, and the referee
 * messages. messages() logs in seed user 13800000001 and checks the badge of 2 on the mine tab. It
 * then opens the list and waits until the referee header reports one unread message. message()
 * looks a row up in the backend data by msgId. Seed rows 901 and 903 are system messages, and 902
 * is the referee message.
 */
package com.wellanex.howard.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.wellanex.howard.R;
import com.wellanex.howard.activity.MainActivity;
import com.wellanex.howard.activity.MessageActivity;
import com.wellanex.howard.activity.RefereeMessagesActivity;
import com.wellanex.howard.activity.SystemMsgDetailActivity;

import org.junit.Test;

/** My messages: the list, open (read), delete, clear all, referee messages. */
public class MessageTest extends Screens {

    /**
     * Set by messages(), so each test can later check the badge count on the mine tab.
     */
    private MainActivity main;

    private MessageActivity messages() {
        main = mine("13800000001");
        assertTrue(texts(main).contains("我的消息 | 2"));
        tap(main, "我的消息");
        MessageActivity messages = next(MessageActivity.class);
        waitFor(() -> texts(messages).contains("推荐人消息(1条未读)"));
        return messages;
    }

    /**
     * Scans the backend "messages" array and returns null when no row has this id, which is how
     * the tests confirm a deletion.
     */
    private static JSONObject message(String msgId) {
        for (Object m : backend.data.getJSONArray("messages")) {
            if (((JSONObject) m).getString("msgId").equals(msgId)) {
                return (JSONObject) m;
            }
        }
        return null;
    }

    @Test
    public void anOpenedMessageStaysRead() {
        MessageActivity messages = messages();
        // The newest message (03-02, unread) is listed before the older, already read one (02-20).
        assertTrue(texts(messages), texts(messages).contains("推荐人消息(1条未读) | 2026-03-02 09:00:00(未读) | 您的流量卡已发货，请注意查收"
                + " | 2026-02-20 08:30:00(已读) | 欢迎使用，签到可得成长值"));
        tap(messages, "您的流量卡已发货，请注意查收");
        SystemMsgDetailActivity detail = next(SystemMsgDetailActivity.class);
        assertTrue(texts(detail).contains("系统消息 | 删除 | 2026-03-02 09:00:00 | 您的流量卡已发货，请注意查收"));
        // Opening the detail marks the message read in three places: the list shows (已读), the
        // backend flag turns "Y", and the badge drops from 2 to 1.
        waitFor(() -> texts(messages).contains("2026-03-02 09:00:00(已读)"));
        assertEquals("Y", message("901").getString("msgFlag"));
        waitFor(() -> texts(main).contains("我的消息 | 1"));
    }

    @Test
    public void aDeletedMessageLeavesTheList() {
        MessageActivity messages = messages();
        tap(messages, "欢迎使用，签到可得成长值");
        SystemMsgDetailActivity detail = next(SystemMsgDetailActivity.class);
        // Deleting from the detail closes it and removes row 903 from the backend. Row 901 stays
        // listed.
        click(detail, R.id.right_title_tv);
        waitFor(detail::isFinishing);
        assertEquals(null, message("903"));
        waitFor(() -> !texts(messages).contains("欢迎使用"));
        assertTrue(texts(messages).contains("您的流量卡已发货"));
    }

    @Test
    public void clearAllEmptiesTheSystemMessages() {
        MessageActivity messages = messages();
        // Clearing removes system messages 901 and 903 only. Referee message 902, msgType "5",
        // survives.
        click(messages, R.id.right_title_tv);
        waitFor(() -> !texts(messages).contains("您的流量卡已发货"));
        assertEquals(null, message("901"));
        assertEquals(null, message("903"));
        assertEquals("5", message("902").getString("msgType"));
        // A second clear on the now empty list only toasts 暂无消息. The badge stays at 1 for the
        // unread referee message.
        click(messages, R.id.right_title_tv);
        assertEquals("暂无消息", toast());
        waitFor(() -> texts(main).contains("我的消息 | 1"));
    }

    @Test
    public void refereeMessagesOpenAndClear() {
        tap(messages(), "推荐人消息(1条未读)");
        RefereeMessagesActivity referee = next(RefereeMessagesActivity.class);
        waitFor(() -> texts(referee).contains("您推荐的好友138****0002已注册"));
        tap(referee, "您推荐的好友138****0002已注册");
        assertTrue(texts(next(SystemMsgDetailActivity.class)).contains("推荐人消息 | 删除"));
        waitFor(() -> texts(referee).contains("2026-03-01 12:00:00(已读)"));
        assertEquals("Y", message("902").getString("msgFlag"));
        // Clearing here removes only referee message 902, and system message 901 is still in the
        // backend.
        click(referee, R.id.right_title_tv);
        waitFor(() -> texts(referee).contains("暂无推荐人消息"));
        assertEquals(null, message("902"));
        assertFalse(message("901") == null);
    }
}
