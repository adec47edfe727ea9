/*
 * Registers the account, profile, message, sign-in, help and invite endpoints on the shared
 * BackendStandIn when constructed, and gives them in-memory behaviour only, so nothing here shows
 * how the real backend acts. The handlers read and change the state's users, smsCodes, messages,
 * signins, portraits and feedbacks. They answer with code/msg JSON, HTML text or image bytes.
 * Endpoints registered with onUser get the user whose userId and current token the request
 * carries. Login and registration both end in loginReply, which issues a fresh token. checkCode
 * requires the SMS code stored for the phone, and that code is removed once used. Sign-in counts
 * the signed days in a row before today to decide between a red packet and integral.
 */
package standin;

import static standin.BackendStandIn.ok;
import static standin.BackendStandIn.reply;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.Random;

/** Backend stand-in: the endpoints of account, profile, messages, sign-in, help. */
class AccountEndpoints {

    private static final String PHONE = "^((13[0-9])|(15[^4])|(18[0-9])|(17[0-8])|(14[57]))\\d{8}$";
    private static final String[] LOGIN_KEYS = {"userId", "userPhone", "userPwd", "userName", "compellation", "specType",
            "createDate", "shareCode", "portraitUrl", "token", "hydbUserId"};

    AccountEndpoints(BackendStandIn s) {
        // 个人信息: profile and balances as every area leaves them
        s.onUser("appNewUser/getSingleUser", (req, user) -> {
            JSONObject info = new JSONObject(true);
            for (String key : new String[]{"userPhone", "userName", "portraitUrl", "wallet", "redPacket", "integral",
                    "agent", "lotteryFlag", "cardId", "cardholder", "depositBank", "bankCard", "compellation", "idNumber"}) {
                info.put(key, user.get(key));
            }
            info.put("gold", BackendStandIn.money(user.getDoubleValue("gold")));
            info.put("unMsgCount", unread(s, user, null));
            JSONObject flow = s.find("userFlows", "userId", user.getString("userId")); // the card the flow area issued
            if (flow != null) {
                info.put("cardId", flow.getString("cardId"));
            }
            return ok(BackendStandIn.list(info));
        });
        // 登录页广告 (type 1 登录, 2 注册)
        s.on("appStateless/getBusinessInfo", req -> {
            JSONObject ad = s.data.getJSONObject("loginAds").getJSONObject(req.p("type"));
            if (ad == null) {
                return reply(101, "暂无广告");
            }
            JSONObject o = reply(100, "成功");
            o.putAll(ad);
            return o;
        });
        s.on("appStateless/checkLogin", req -> {
            JSONObject user = s.userByPhone(req.p("userPhone"));
            if (req.p("userPhone").isEmpty() || req.p("userPwd").isEmpty()) {
                return reply(101, "请输入手机号和密码");
            } else if (user == null) {
                return reply(102, "该手机号未注册");
            } else if (!req.p("userPwd").equals(user.getString("userPwd"))) {
                return reply(103, "密码错误");
            }
            return loginReply(s, user);
        });
        s.onUser("appUser/chickLogout", (req, user) -> {
            user.remove("token");
            return reply(100, "退出成功");
        });
        // 短信验证码: the code "sent" is kept for the phone until it is used
        s.on("appSms/sendSignAuthCode", req -> {
            if (!req.p("userPhone").matches(PHONE)) {
                return reply(101, "手机号格式不正确");
            }
            String code = String.format("%06d", new Random().nextInt(1000000));
            s.data.getJSONObject("smsCodes").put(req.p("userPhone"), code);
            return reply(100, "验证码已发送");
        });
        s.on("appStateless/addUser", req -> {
            String phone = req.p("userPhone");
            JSONObject error = checkCode(s, req, phone);
            if (error != null) {
                return error;
            } else if (s.userByPhone(phone) != null) {
                return reply(104, "该手机号已注册");
            }
            JSONObject user = new JSONObject(true);
            int n = s.nextId();
            String id = String.valueOf(n);
            for (String key : new String[]{"compellation", "idNumber", "portraitUrl", "cardId", "mifiId",
                    "cardholder", "depositBank", "bankCard", "subBranch"}) {
                user.put(key, "");
            }
            for (String key : new String[]{"wallet", "redPacket", "gold", "integral", "mifiDeposit"}) {
                user.put(key, 0.0);
            }
            user.put("userId", id);
            user.put("userPhone", phone);
            user.put("userPwd", req.p("userPwd"));
            user.put("userName", "用户" + phone.substring(7));
            user.put("specType", "5");
            user.put("createDate", BackendStandIn.now());
            // as the seed's users: share code "A" + (1000 + id), lottery id 500 + id, so each is the user's own
            user.put("shareCode", "A" + (1000 + n));
            user.put("hydbUserId", String.valueOf(500 + n));
            user.put("agent", "0");
            user.put("lotteryFlag", "N");
            s.users().add(user);
            s.data.getJSONObject("smsCodes").remove(phone);
            return loginReply(s, user);
        });
        s.on("appVisit/resetUserPwd", req -> {
            JSONObject error = checkCode(s, req, req.p("userPhone"));
            JSONObject user = s.userByPhone(req.p("userPhone"));
            if (error != null) {
                return error;
            } else if (user == null) {
                return reply(104, "该手机号未注册");
            }
            user.put("userPwd", req.p("userPwd"));
            s.data.getJSONObject("smsCodes").remove(req.p("userPhone"));
            return reply(100, "密码重置成功");
        });
        s.onUser("appUser/updatePwd", (req, user) -> {
            if (!req.p("oldPwd").equals(user.getString("userPwd"))) {
                return reply(101, "原密码错误");
            } else if (req.p("newPwd").length() < 6) {
                return reply(102, "密码长度最少6位");
            }
            user.put("userPwd", req.p("newPwd"));
            return reply(100, "密码修改成功");
        });
        s.onUser("appUser/updateUserName", (req, user) -> {
            if (req.p("userName").trim().isEmpty()) {
                return reply(101, "请输入昵称");
            }
            user.put("userName", req.p("userName").trim());
            return reply(100, "设置成功");
        });
        // 头像: the file is kept and served back at the user's portraitUrl
        s.on("appVisit/uploadPortrait", req -> {
            JSONObject user = s.user(req.p("userId"));
            BackendStandIn.Part file = req.files.get("File");
            if (user == null) {
                return reply(101, "用户不存在");
            } else if (file == null || file.bytes.length == 0) {
                return reply(102, "没有上传的图片");
            }
            JSONObject portrait = new JSONObject(true);
            portrait.put("id", String.valueOf(s.nextId()));
            portrait.put("userId", user.getString("userId"));
            portrait.put("fileName", file.fileName);
            portrait.put("bytes", Base64.getEncoder().encodeToString(file.bytes));
            s.data.getJSONArray("portraits").add(portrait);
            user.put("portraitUrl", s.url() + "/appVisit/portrait?id=" + portrait.getString("id"));
            return reply(100, "上传成功");
        });
        s.on("appVisit/portrait", req -> {
            JSONObject portrait = s.find("portraits", "id", req.p("id"));
            return portrait == null ? reply(101, "图片不存在") : Base64.getDecoder().decode(portrait.getString("bytes"));
        });
        s.onUser("appStateless/updateUserInfo", (req, user) -> {
            if (req.p("compellation").trim().isEmpty()) {
                return reply(101, "请输入真实姓名");
            } else if (!req.p("idNumber").matches("\\d{17}[\\dXx]")) {
                return reply(102, "身份证号格式不正确");
            }
            user.put("compellation", req.p("compellation").trim());
            user.put("idNumber", req.p("idNumber").toUpperCase());
            return reply(100, "资料提交成功");
        });
        s.on("appVisit/addFeedback", req -> {
            JSONObject user = s.auth(req);
            if (user == null && !req.p("userId").equals("0")) {
                return BackendStandIn.stale();
            } else if (req.p("feedbackText").trim().isEmpty()) {
                return reply(101, "请输入反馈内容");
            }
            JSONObject feedback = new JSONObject(true);
            feedback.put("userId", req.p("userId"));
            feedback.put("feedbackText", req.p("feedbackText").trim());
            feedback.put("createDate", BackendStandIn.now());
            s.data.getJSONArray("feedbacks").add(feedback);
            return reply(100, "提交成功，感谢您的反馈");
        });
        // 消息: msgType "5" 推荐人消息, otherwise 系统消息; msgFlag "N" unread
        s.onUser("appAccount/findUserMsg", (req, user) -> {
            JSONObject o = ok(BackendStandIn.page(messages(s, user, req.p("msgType")), req.i("page", 1), 10));
            o.put("unreadReferrerCount", unread(s, user, "5"));
            return o;
        });
        s.onUser("appAccount/updateUserMsg", (req, user) -> {
            JSONObject msg = find(messages(s, user, null), "msgId", req.p("msgId"));
            if (msg == null) {
                return reply(101, "消息不存在");
            }
            msg.put("msgFlag", "Y");
            return reply(100, "成功");
        });
        s.onUser("appAccount/deleteUserMsg", (req, user) -> {
            JSONArray gone = "Y".equals(req.p("onekeyFlag")) ? messages(s, user, req.p("msgType"))
                    : BackendStandIn.list(find(messages(s, user, null), "msgId", req.p("msgId")));
            if (gone.contains(null)) {
                return reply(101, "消息不存在");
            }
            s.data.getJSONArray("messages").removeAll(gone);
            return reply(100, "删除成功");
        });
        // 签到: the days signed, yyyyMMdd; each day gives integral, every N-th day in a row a red packet
        s.onUser("appAccount/findUserSignin", (req, user) -> ok(signDays(s, user)));
        s.onUser("appAccount/addCheckUserSignin", (req, user) -> {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
            Calendar day = Calendar.getInstance();
            JSONArray days = signDays(s, user);
            if (days.contains(format.format(day.getTime()))) {
                return reply(102, "今日已签到");
            }
            JSONObject sign = new JSONObject(true);
            sign.put("userId", user.getString("userId"));
            sign.put("date", format.format(day.getTime()));
            s.data.getJSONArray("signins").add(sign);
            int row = 1;
            for (day.add(Calendar.DATE, -1); days.contains(format.format(day.getTime())); day.add(Calendar.DATE, -1)) {
                row++;
            }
            JSONObject rule = s.data.getJSONObject("signReward");
            if (row % rule.getIntValue("days") == 0) {
                s.credit(user, "redPacket", rule.getDoubleValue("redPacket"), "连续签到红包");
                return reply(101, "连续签到" + row + "天，获得" + BackendStandIn.money(rule.getDoubleValue("redPacket")) + "元红包");
            }
            s.credit(user, "integral", rule.getIntValue("integral"), "每日签到");
            JSONObject o = reply(100, "签到成功");
            o.put("integral", String.valueOf(rule.getIntValue("integral")));
            return o;
        });
        s.on("appVisit/getFaqMsg", req -> ok(BackendStandIn.list(s.data.getJSONArray("faqs"))));
        s.on("appStateless/queryFindList", req -> {
            JSONArray list = new JSONArray();
            for (Object item : s.data.getJSONArray("findList")) {
                JSONObject find = new JSONObject(true);
                find.putAll((JSONObject) item);
                if (find.getString("findUrl").startsWith("/")) {
                    find.put("findUrl", s.url() + find.getString("findUrl"));
                }
                list.add(find);
            }
            JSONObject o = reply(100, "成功");
            o.put("returnMsg", BackendStandIn.page(list, req.i("page", 1), 10));
            return o;
        });
        // 邀请: the user's share links lead to this server's register page with the user's share code
        s.onUser("appUser/findUserShareInfo", (req, user) -> {
            JSONObject info = new JSONObject(true);
            info.putAll(s.data.getJSONObject("shareInfo"));
            info.put("shareCode", user.getString("shareCode"));
            info.put("shareHref", s.url() + "/appVisit/sharePage?shareCode=" + user.getString("shareCode"));
            info.put("shareWxHref", info.getString("shareHref") + "&from=wx");
            info.put("qrCodeUrl", "");
            return ok(BackendStandIn.list(info));
        });
        s.on("appVisit/getShareHref", req -> s.user(req.p("userId")) == null ? reply(101, "用户不存在")
                : ok(BackendStandIn.list(s.url() + "/appVisit/invitePage?userId=" + req.p("userId"))));
        s.on("appVisit/invitePage", req -> "<html><head><title>邀请有礼</title></head><body><p>邀请好友注册，得"
                + s.data.getJSONObject("shareInfo").getString("redPacketSum") + "元红包</p>"
                + "<a href='m://myShare.com'>立即邀请</a></body></html>");
        s.on("appVisit/sharePage", req -> "<html><head><title>注册有礼</title></head><body><p>邀请码 " + req.p("shareCode")
                + "</p></body></html>");
        s.on("appVisit/findPage", req -> "<html><head><title>" + req.p("title") + "</title></head><body>" + req.p("title")
                + "</body></html>");
    }

    private static JSONObject loginReply(BackendStandIn s, JSONObject user) {
        s.issueToken(user);
        JSONObject info = new JSONObject(true);
        for (String key : LOGIN_KEYS) {
            info.put(key, user.getString(key));
        }
        return ok(BackendStandIn.list(info));
    }

    /** The form check of register and reset: a phone, the SMS code sent to it, a password of 6 or more. */
    private static JSONObject checkCode(BackendStandIn s, BackendStandIn.Req req, String phone) {
        if (!phone.matches(PHONE)) {
            return reply(101, "手机号格式不正确");
        } else if (req.p("checkCode").isEmpty() || !req.p("checkCode").equals(s.data.getJSONObject("smsCodes").getString(phone))) {
            return reply(102, "验证码错误");
        } else if (req.p("userPwd").length() < 6) {
            return reply(103, "密码长度最少6位");
        }
        return null;
    }

    private static JSONObject find(JSONArray items, String key, String value) {
        for (int i = 0; i < items.size(); i++) {
            if (value.equals(items.getJSONObject(i).getString(key))) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    /** The user's messages, newest first: of type "5", or the others when msgType is anything else (null: all). */
    private static JSONArray messages(BackendStandIn s, JSONObject user, String msgType) {
        JSONArray out = new JSONArray();
        for (Object o : s.data.getJSONArray("messages")) {
            JSONObject m = (JSONObject) o;
            if (m.getString("userId").equals(user.getString("userId"))
                    && (msgType == null || "5".equals(msgType) == "5".equals(m.getString("msgType")))) {
                out.add(m);
            }
        }
        return out;
    }

    private static JSONArray signDays(BackendStandIn s, JSONObject user) {
        JSONArray days = new JSONArray();
        for (Object o : s.data.getJSONArray("signins")) {
            if (((JSONObject) o).getString("userId").equals(user.getString("userId"))) {
                days.add(((JSONObject) o).getString("date"));
            }
        }
        return days;
    }

    /** The user's unread messages (of one msgType, or all when null). */
    static int unread(BackendStandIn s, JSONObject user, String msgType) {
        JSONArray messages = s.data.getJSONArray("messages");
        int n = 0;
        for (int i = 0; messages != null && i < messages.size(); i++) {
            JSONObject m = messages.getJSONObject(i);
            if (m.getString("userId").equals(user.getString("userId")) && "N".equals(m.getString("msgFlag"))
                    && (msgType == null || msgType.equals(m.getString("msgType")))) {
                n++;
            }
        }
        return n;
    }
}
