package standin;

import static standin.BackendStandIn.ok;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** Backend stand-in: the endpoints of account, profile, messages, sign-in, help (inventory B). */
class AccountEndpoints {

    AccountEndpoints(BackendStandIn s) {
        // 个人信息: profile and balances as every area leaves them
        s.on("appNewUser/getSingleUser", req -> {
            JSONObject user = s.auth(req);
            if (user == null) {
                return BackendStandIn.stale();
            }
            JSONObject info = new JSONObject(true);
            for (String key : new String[]{"userPhone", "userName", "portraitUrl", "wallet", "redPacket", "integral",
                    "agent", "lotteryFlag", "cardId", "cardholder", "depositBank", "bankCard", "compellation", "idNumber"}) {
                info.put(key, user.get(key));
            }
            info.put("gold", BackendStandIn.money(user.getDoubleValue("gold")));
            info.put("unMsgCount", unread(s, user, null));
            return ok(BackendStandIn.list(info));
        });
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
