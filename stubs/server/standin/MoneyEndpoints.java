package standin;

import static standin.BackendStandIn.list;
import static standin.BackendStandIn.money;
import static standin.BackendStandIn.now;
import static standin.BackendStandIn.ok;
import static standin.BackendStandIn.reply;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/** Backend stand-in: the endpoints of wallet, recharge, red packets, bank card, points, bills, income. */
class MoneyEndpoints {

    private static final int INCOME_PAGE_SIZE = 5;

    private final BackendStandIn s;

    MoneyEndpoints(BackendStandIn s) {
        this.s = s;
        // 账户信息 (我的账户, 设备押金): the same user object getSingleUser reads
        s.onUser("appAccount/getUserAccount", (req, user) -> {
            JSONObject info = new JSONObject(true);
            info.put("wallet", money(user.getDoubleValue("wallet")));
            info.put("redPacket", money(user.getDoubleValue("redPacket")));
            info.put("integral", plain(user.getDoubleValue("integral")));
            info.put("cardholder", user.getString("cardholder"));
            info.put("depositBank", user.getString("depositBank"));
            info.put("bankCard", user.getString("bankCard"));
            info.put("mifiDeposit", money(user.getDoubleValue("mifiDeposit")));
            return ok(list(info));
        });
        // 充值价格表, 可用优惠券, 可用红包, 广告图
        s.onUser("appStateful/findPayPriceNew", (req, user) -> {
            JSONObject o = reply(100, "成功");
            o.put("returnMsg", s.data.getJSONArray("depositPrices"));
            JSONArray coupons = new JSONArray();
            for (JSONObject c : coupons(user)) {
                JSONObject item = new JSONObject(true);
                item.put("lotteryId", c.getIntValue("lotteryId"));
                item.put("productName", c.getString("productName"));
                coupons.add(item);
            }
            o.put("lotteryList", coupons);
            o.put("usableRedPacket", money(user.getDoubleValue("redPacket")));
            o.putAll(s.data.getJSONObject("depositPage"));
            return o;
        });
        // 支付方式: DepositActivity sends queryType, the flow-card order screen queryPayType
        s.on("appVisit/getNewPayType", req -> {
            if (!"yes".equals(req.p("queryType")) && !"yes".equals(req.p("queryPayType"))) {
                return reply(101, "参数错误");
            }
            JSONObject config = s.data.getJSONObject("payTypes");
            JSONObject o = reply(100, "成功");
            o.put("payType", config.getString("payType"));
            o.put("defaultPayType", config.getString("defaultPayType"));
            o.put("wxAppId", config.getString("wxAppId"));
            return o;
        });
        // 红包充值钱包: pays the price with the red packet
        s.onUser("appNewAccount/updateRedpacketToWallet", (req, user) -> {
            JSONObject price = price(req.p("priceId"));
            JSONObject error = check(user, price, req.p("lotteryId"));
            if (error != null) {
                return error;
            }
            double pay = price.getDoubleValue("discountPrice");
            if (user.getDoubleValue("redPacket") < pay) {
                return reply(102, "红包余额不足");
            }
            s.credit(user, "redPacket", -pay, "红包充值钱包");
            settle(user, price.getDoubleValue("specPrice"), req.p("lotteryId"), "红包充值");
            return reply(100, "充值成功");
        });
        // 充值下单: payFlag picks the pay route; wap opens this server's pay page (code 110)
        s.onUser("payTest/getNewOrderMessage", (req, user) -> {
            JSONObject price = price(req.p("priceId"));
            JSONObject error = check(user, price, req.p("lotteryId"));
            if (error != null) {
                return error;
            }
            String flag = req.p("payFlag");
            if (!list("alipay", "weChat", "wechatScan", "aliScan", "wechatWap", "aliWap").contains(flag)) {
                return reply(103, "不支持的支付方式");
            }
            JSONObject fields = new JSONObject(true);
            fields.put("priceId", price.getString("priceId"));
            fields.put("specPrice", price.getDoubleValue("specPrice"));
            fields.put("amount", price.getString("discountPrice"));
            fields.put("lotteryId", req.p("lotteryId"));
            fields.put("payFlag", flag);
            JSONObject order = s.newOrder("wallet", user, fields);
            String traceno = order.getString("traceno");
            if (flag.endsWith("Wap")) {
                JSONObject o = reply(110, "请在网页完成支付");
                o.put("returnInfo", list(s.payUrl(order) + "," + traceno));
                return o;
            }
            if (flag.equals("alipay")) {
                // This order string carries only four plain fields, with no app id, method or
                // sign, unlike the signed order string the Alipay app SDK needs before it will
                // start a payment.
                return ok(list("out_trade_no=" + traceno + "&total_amount=" + order.getString("amount")
                        + "&subject=" + price.getString("specName") + "&timestamp=" + now()));
            }
            JSONObject info = new JSONObject(true);
            if (flag.equals("weChat")) {
                JSONObject config = s.data.getJSONObject("payTypes");
                info.put("appId", config.getString("wxAppId"));
                info.put("partnerId", config.getString("wxPartnerId"));
                info.put("prepayId", traceno);
                info.put("nonceStr", Integer.toHexString(s.nextId() * 7919));
                info.put("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
                info.put("packageValue", "Sign=WXPay");
                // The sign here is only the hex of a Java String hashCode over the trace number,
                // nonce and timestamp, unlike WeChat Pay, which checks a sign computed from all
                // the pay parameters with the merchant key and rejects any other.
                info.put("sign", Integer.toHexString((traceno + info.getString("nonceStr") + info.getString("timeStamp")).hashCode()));
            } else {
                info.put("sendUrl", s.payUrl(order));
            }
            return ok(list(info));
        });
        s.onPaid("wallet", order -> settle(s.user(order.getString("userId")), order.getDoubleValue("specPrice"),
                order.getString("lotteryId"), "钱包充值"));
        // 红包转入钱包
        s.onUser("appAccount/userRedpacketToWallet", (req, user) -> {
            double sum = amount(req.p("wallet"));
            if (sum <= 0) {
                return reply(101, "请输入有效的金额");
            }
            if (sum > user.getDoubleValue("redPacket")) {
                return reply(102, "红包余额不足");
            }
            s.credit(user, "redPacket", -sum, "红包转入钱包");
            s.credit(user, "wallet", sum, "红包转入");
            return reply(100, "转入成功");
        });
        s.onUser("appAccount/findUserUsableRedPacket", (req, user) -> {
            JSONObject o = reply(100, "成功");
            o.put("usableRedPacket", money(user.getDoubleValue("redPacket")));
            return o;
        });
        // 红包提现到银行卡: 5% 手续费从提现金额中扣除
        s.onUser("appAccount/addUserWithdraw", (req, user) -> {
            double sum = amount(req.p("withdrawSum"));
            if (sum <= 0) {
                return reply(101, "请输入有效的金额");
            }
            if (sum * 0.95 < 1) {
                return reply(101, "扣除手续费后提现金额必须大于一元");
            }
            if (unbound(user)) {
                return reply(102, "请先绑定银行卡");
            }
            if (sum > user.getDoubleValue("redPacket")) {
                return reply(103, "红包余额不足");
            }
            String card = user.getString("bankCard");
            s.credit(user, "redPacket", -sum, "提现到银行卡(尾号" + card.substring(card.length() - 4) + ")");
            JSONObject w = new JSONObject(true);
            w.put("id", String.valueOf(s.nextId()));
            w.put("userId", user.getString("userId"));
            w.put("withdrawSum", money(sum));
            w.put("fee", money(sum * 0.05));
            w.put("bankCard", card);
            w.put("state", "处理中");
            w.put("createDate", now());
            s.data.getJSONArray("withdrawals").add(w);
            return reply(100, "提现申请已提交");
        });
        s.onUser("appNewAccount/bindingUserbankCard", (req, user) -> {
            for (String key : new String[]{"cardholder", "depositBank", "subBranch", "bankCard"}) {
                if (req.p(key).trim().isEmpty()) {
                    return reply(101, "银行卡信息不完整");
                }
            }
            if (!req.p("bankCard").matches("\\d{12,19}")) {
                return reply(101, "银行卡号无效");
            }
            if (!unbound(user)) {
                return reply(102, "已绑定银行卡，请先解绑");
            }
            for (String key : new String[]{"cardholder", "depositBank", "subBranch", "bankCard"}) {
                user.put(key, req.p(key).trim());
            }
            return reply(100, "绑定成功");
        });
        s.onUser("appAccount/relieveUserbankCard", (req, user) -> {
            if (unbound(user)) {
                return reply(101, "您还没有绑定银行卡");
            }
            for (String key : new String[]{"cardholder", "depositBank", "subBranch", "bankCard"}) {
                user.put(key, "");
            }
            return reply(100, "解绑成功");
        });
        // 账单: 钱包, 红包, 积分, 金币
        bills("appAccount/findUserWallet", "wallet", "walletId", "deal");
        bills("appAccount/findUserRedpacket", "redPacket", "redPacketId", "deal");
        bills("appAccount/findUserIntegral", "integral", "integralId", "integral");
        bills("appNewAccount/findUserGold", "gold", "goldId", "deal");
        // 我的收益: 红包与金币收入, 红包收入分页
        s.onUser("appNewUser/userEarnings", (req, user) -> {
            int page = req.i("page", 0);
            if (page < 1) {
                return reply(101, "参数错误");
            }
            String today = now().substring(0, 10);
            double[] sums = new double[4];
            JSONArray redpacketList = new JSONArray();
            JSONArray incomes = s.data.getJSONArray("incomes");
            for (int i = 0; i < incomes.size(); i++) {
                JSONObject income = incomes.getJSONObject(i);
                if (income.getString("userId").equals(user.getString("userId"))) {
                    int gold = "gold".equals(income.getString("kind")) ? 2 : 0;
                    sums[gold] += income.getDoubleValue("dealSum");
                    if (income.getString("createDate").startsWith(today)) {
                        sums[gold + 1] += income.getDoubleValue("dealSum");
                    }
                    if (gold == 0) {
                        JSONObject item = new JSONObject(true);
                        for (String key : new String[]{"createDate", "userPhones", "dealDesc", "dealSum"}) {
                            item.put(key, income.getString(key));
                        }
                        redpacketList.add(item);
                    }
                }
            }
            redpacketList.sort((a, b) -> ((JSONObject) b).getString("createDate").compareTo(((JSONObject) a).getString("createDate")));
            JSONObject info = new JSONObject(true);
            info.put("redPacket", money(user.getDoubleValue("redPacket")));
            info.put("dealSumS", money(sums[0]));
            info.put("dealSumDay", money(sums[1]));
            info.put("gold", money(user.getDoubleValue("gold")));
            info.put("goldSum", money(sums[2]));
            info.put("goldSumDay", money(sums[3]));
            info.put("redpacketList", BackendStandIn.page(redpacketList, page, INCOME_PAGE_SIZE));
            return ok(list(info));
        });
        // 手机充值: 话费(1) / 流量(2) 产品, 网页支付下单
        s.on("topUp/getProductList", req -> {
            String sort = req.p("productSort");
            if (!sort.equals("1") && !sort.equals("2")) {
                return reply(101, "参数错误");
            }
            JSONArray out = new JSONArray();
            JSONArray products = s.data.getJSONArray("phoneProducts");
            for (int i = 0; i < products.size(); i++) {
                if (products.getJSONObject(i).getString("productSort").equals(sort)) {
                    JSONObject item = new JSONObject(true);
                    for (String key : new String[]{"productId", "productName", "sellingPrice", "faceValue"}) {
                        item.put(key, products.getJSONObject(i).getString(key));
                    }
                    out.add(item);
                }
            }
            return ok(out);
        });
        s.onUser("topUp/appPay", (req, user) -> {
            JSONObject product = null;
            JSONArray products = s.data.getJSONArray("phoneProducts");
            for (int i = 0; i < products.size(); i++) {
                if (products.getJSONObject(i).getString("productId").equals(req.p("productId"))) {
                    product = products.getJSONObject(i);
                }
            }
            if (product == null) {
                return reply(101, "充值产品不存在");
            }
            if (!req.p("phone").matches("1\\d{10}")) {
                return reply(102, "手机号格式不正确");
            }
            JSONObject fields = new JSONObject(true);
            fields.put("productId", product.getString("productId"));
            fields.put("productName", product.getString("productName"));
            fields.put("phone", req.p("phone"));
            fields.put("amount", product.getString("sellingPrice"));
            fields.put("faceValue", product.getString("faceValue"));
            JSONObject order = s.newOrder("phone", user, fields);
            JSONObject o = reply(110, "请在网页完成支付");
            o.put("returnInfo", list(s.payUrl(order) + "," + order.getString("traceno")));
            return o;
        });
    }

    /** A bill list endpoint: the user's bill lines of one kind, under the id and field names its parser reads. */
    private void bills(String tail, String kind, String idKey, String prefix) {
        s.onUser(tail, (req, user) -> {
            JSONArray out = new JSONArray();
            JSONArray bills = s.data.getJSONArray("bills");
            for (int i = 0; i < bills.size(); i++) {
                JSONObject bill = bills.getJSONObject(i);
                if (bill.getString("userId").equals(user.getString("userId")) && kind.equals(bill.getString("kind"))) {
                    JSONObject item = new JSONObject(true);
                    item.put("userId", bill.getString("userId"));
                    item.put(idKey, bill.getString("id"));
                    item.put(prefix + "Sum", kind.equals("integral") ? plain(bill.getDoubleValue("dealSum")) : bill.getString("dealSum"));
                    item.put(prefix + "Type", bill.getString("dealType"));
                    item.put("createDate", bill.getString("createDate"));
                    item.put(prefix + "Desc", bill.getString("dealDesc"));
                    out.add(item);
                }
            }
            return ok(out);
        });
    }

    private JSONObject price(String priceId) {
        return s.find("depositPrices", "priceId", priceId);
    }

    /** The user's unused coupons. */
    private List<JSONObject> coupons(JSONObject user) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray all = s.data.getJSONArray("coupons");
        for (int i = 0; i < all.size(); i++) {
            JSONObject c = all.getJSONObject(i);
            if (c.getString("userId").equals(user.getString("userId")) && !c.getBooleanValue("used")) {
                out.add(c);
            }
        }
        return out;
    }

    private JSONObject coupon(JSONObject user, String lotteryId) {
        for (JSONObject c : coupons(user)) {
            if (c.getString("lotteryId").equals(lotteryId)) {
                return c;
            }
        }
        return null;
    }

    /** Why a recharge request can't go on, or null. */
    private JSONObject check(JSONObject user, JSONObject price, String lotteryId) {
        if (price == null) {
            return reply(101, "充值金额不存在");
        }
        if (!lotteryId.isEmpty() && coupon(user, lotteryId) == null) {
            return reply(104, "优惠券不可用");
        }
        return null;
    }

    /** A paid recharge: the wallet gets the price's sum; a coupon adds its bonus and is used up. */
    private void settle(JSONObject user, double specPrice, String lotteryId, String desc) {
        s.credit(user, "wallet", specPrice, desc);
        JSONObject coupon = lotteryId == null || lotteryId.isEmpty() ? null : coupon(user, lotteryId);
        if (coupon != null) {
            coupon.put("used", true);
            s.credit(user, "wallet", coupon.getDoubleValue("couponSum"), coupon.getString("productName"));
        }
    }

    private static boolean unbound(JSONObject user) {
        return user.getString("bankCard") == null || user.getString("bankCard").isEmpty();
    }

    private static double amount(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String plain(double value) {
        return new BigDecimal(String.valueOf(value)).stripTrailingZeros().toPlainString();
    }
}
