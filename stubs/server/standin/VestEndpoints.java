package standin;

import static standin.BackendStandIn.list;
import static standin.BackendStandIn.money;
import static standin.BackendStandIn.ok;
import static standin.BackendStandIn.reply;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Backend stand-in: the endpoints of the shell variant. State keys: vestHome (the home
 * reply's banners and activities), vestPrices (top-up prices; firstPrice is the price of a user's first
 * top-up, until a top-up of the shell is paid), vestWxPartnerId; flow data is read from userFlows.
 */
class VestEndpoints {

    VestEndpoints(BackendStandIn s) {
        // 首页: banners and activities; a login that is no longer valid is told (code 400)
        s.on("appAd/getHomeInfo", req -> {
            if (!req.p("userId").isEmpty() && s.auth(req) == null) {
                return BackendStandIn.stale();
            }
            JSONObject o = reply(100, "成功");
            o.putAll(s.data.getJSONObject("vestHome"));
            return o;
        });
        // 首页用户信息: wallet, flow left / total (MB), MiFi, unread messages
        s.onUser("appStateful/findHomeUserInfo", (req, user) -> {
            JSONObject flow = s.find("userFlows", "userId", user.getString("userId"));
            JSONObject info = new JSONObject(true);
            info.put("unMsgCount", AccountEndpoints.unread(s, user, null));
            info.put("mifiId", flow == null ? "" : flow.getString("mifiId"));
            info.put("wallet", money(user.getDoubleValue("wallet")));
            info.put("flowLeft", String.valueOf(flow == null ? 0 : flow.getIntValue("flowLeft")));
            info.put("flowTotal", String.valueOf(flow == null ? 0 : flow.getIntValue("flowTotal")));
            return ok(list(info));
        });
        // 充值价格: the first top-up's prices while the user has no paid top-up
        s.on("appVisit/findPayPrice", req -> {
            JSONObject user = s.user(req.p("userId"));
            if (user == null) {
                return reply(101, "用户不存在");
            }
            boolean first = first(s, user);
            JSONArray out = new JSONArray();
            JSONArray prices = s.data.getJSONArray("vestPrices");
            for (int i = 0; i < prices.size(); i++) {
                JSONObject price = prices.getJSONObject(i);
                JSONObject item = new JSONObject(true);
                item.put("priceId", price.getString("priceId"));
                item.put("specName", price.getString("specName"));
                item.put("specPrice", price.get("specPrice"));
                item.put("discountPrice", amount(price, first));
                item.put("firstActivity", first && !price.getString("firstPrice").isEmpty() ? "Y" : "N");
                out.add(item);
            }
            JSONObject o = ok(out);
            o.put("firstFlag", first ? "Y" : "N");
            return o;
        });
        // 充值下单: aliWap opens this server's pay page, weChat through the WeChat stand-in
        s.onUser("pay/getOrderMessage", (req, user) -> {
            JSONObject price = s.find("vestPrices", "priceId", req.p("priceId"));
            if (price == null) {
                return reply(101, "充值金额不存在");
            }
            String flag = req.p("payFlag");
            if (!flag.equals("aliWap") && !flag.equals("weChat")) {
                return reply(103, "不支持的支付方式");
            }
            JSONObject fields = new JSONObject(true);
            fields.put("priceId", price.getString("priceId"));
            fields.put("specPrice", price.getDoubleValue("specPrice"));
            fields.put("amount", amount(price, first(s, user)));
            fields.put("payFlag", flag);
            JSONObject order = s.newOrder("vestWallet", user, fields);
            String traceno = order.getString("traceno");
            JSONObject info = new JSONObject(true);
            if (flag.equals("aliWap")) {
                info.put("sendUrl", s.payUrl(order));
            } else {
                info.put("partnerId", s.data.getString("vestWxPartnerId"));
                info.put("prepayId", traceno);
                info.put("nonceStr", Integer.toHexString(s.nextId() * 7919));
                info.put("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
                info.put("packageValue", "Sign=WXPay");
                info.put("sign", Integer.toHexString((traceno + info.getString("nonceStr")).hashCode()));
            }
            return ok(list(info));
        });
        s.onPaid("vestWallet", order -> s.credit(s.user(order.getString("userId")), "wallet",
                order.getDoubleValue("specPrice"), "钱包充值"));
    }

    /** True while the user has no paid top-up of the shell. */
    private static boolean first(BackendStandIn s, JSONObject user) {
        JSONArray orders = s.data.getJSONArray("orders");
        for (int i = 0; i < orders.size(); i++) {
            JSONObject o = orders.getJSONObject(i);
            if ("vestWallet".equals(o.getString("kind")) && o.getString("userId").equals(user.getString("userId"))
                    && o.getIntValue("orderStatus") == 1) {
                return false;
            }
        }
        return true;
    }

    private static String amount(JSONObject price, boolean first) {
        return first && !price.getString("firstPrice").isEmpty() ? price.getString("firstPrice") : price.getString("discountPrice");
    }

}
