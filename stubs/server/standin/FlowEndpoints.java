package standin;

import static standin.BackendStandIn.list;
import static standin.BackendStandIn.money;
import static standin.BackendStandIn.ok;
import static standin.BackendStandIn.reply;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.Arrays;

/**
 * Backend stand-in: the endpoints of flow cards, packages, orders, return / exchange, addresses.
 * State keys: flowSpecs (specType 1 month, 2 year, 3 add-on: bought with points; 5 flow card), flowPrices,
 * flowDevice, flowPicture, flowCardStock, userFlows (per user: cardId, mifiId, plan, flowTotal/flowLeft in MB,
 * bought add-ons), addresses, deviceOrders, deviceReturns, deviceSwops.
 */
class FlowEndpoints {

    private static final String[] PAY_FLAGS = {"alipay", "weChat", "wechatScan", "aliScan", "wechatWap", "aliWap"};

    FlowEndpoints(BackendStandIn s) {
        // 流量卡: packages of the specType, top-up prices and the MiFi device
        s.on("appNewVisit/getEquipment", req -> {
            JSONArray specs = new JSONArray();
            for (JSONObject spec : specs(s, req.i("specType", 0))) {
                specs.add(pick(spec, "specId", "specLevel", "selected"));
            }
            if (specs.isEmpty()) {
                return reply(101, "暂无可办理的套餐");
            }
            JSONObject info = device(s);
            info.put("specList", specs);
            info.put("priceList", s.data.getJSONArray("flowPrices"));
            info.put("specVO", pick(s.data.getJSONObject("flowDevice"), "specId", "specName", "listDesc", "discountPrice"));
            return ok(list(info));
        });
        s.onUser("appEquipment/getEquipment", (req, user) -> ok(list(device(s))));
        // 下单: flow card (with or without the device) and the device alone; unpaid until the pay order is paid
        s.onUser("appNewStateful/getFlowPayBody", (req, user) -> {
            JSONObject spec = s.find("flowSpecs", "specId", req.p("specId"));
            JSONObject price = s.find("flowPrices", "priceId", req.p("priceId"));
            JSONObject device = s.data.getJSONObject("flowDevice");
            boolean withDevice = !req.p("deviceId").isEmpty();
            if (spec == null || spec.getIntValue("specType") != 5) {
                return reply(102, "请选择流量套餐");
            }
            if (price == null) {
                return reply(103, "请选择充值类型");
            }
            if (withDevice && !req.p("deviceId").equals(device.getString("specId"))) {
                return reply(104, "设备不存在");
            }
            double sum = price.getDoubleValue("discountPrice") + (withDevice ? device.getDoubleValue("discountPrice") : 0);
            String name = spec.getString("specName") + " " + price.getString("specName")
                    + (withDevice ? " + " + device.getString("specName") : "");
            return order(s, user, req, "flowcard", name, sum);
        });
        s.onUser("pay/getEquipmentOrderMsg", (req, user) -> {
            JSONObject device = s.data.getJSONObject("flowDevice");
            return order(s, user, req, "mifi", device.getString("specName"), device.getDoubleValue("discountPrice"));
        });
        s.onPaid("flowcard", order -> {
            JSONObject card = new JSONObject(true);
            card.put("iccid", "898600" + (20000000000000L + s.nextId()));
            card.put("mifiSn", order.getString("deviceId").isEmpty() ? "" : "MF" + s.nextId());
            card.put("specId", order.getString("specId"));
            card.put("userId", order.getString("userId"));
            s.data.getJSONArray("flowCardStock").add(card);
            activate(s, order.getString("userId"), card);
        });
        s.onPaid("mifi", order -> flow(s, order.getString("userId"), true).put("mifiId", "MF" + s.nextId()));
        s.onUser("appEquipment/findEquipmentOrderList", (req, user) -> {
            JSONArray rows = new JSONArray();
            for (JSONObject row : mine(s, "deviceOrders", user)) {
                JSONObject r = pick(row, "createDate", "waybillNo", "specName", "remark", "orderSum", "portraitUrl");
                JSONObject order = s.order(row.getString("traceno"));
                if (order != null) {
                    r.put("remark", order.getIntValue("orderStatus") == 1 ? "已支付" : "待支付");
                }
                rows.add(0, r);
            }
            return ok(list(rows));
        });
        // 绑定: the card by the last 8 digits of its number, the device optional
        s.onUser("appEquipment/bindingEquipment", (req, user) -> {
            String number = req.p("cardIccid");
            JSONObject card = null;
            for (JSONObject c : all(s, "flowCardStock")) {
                if (number.length() >= 8 && c.getString("iccid").endsWith(number)) {
                    card = c;
                }
            }
            if (card == null) {
                return reply(101, "卡号不存在");
            }
            if (!card.getString("userId").isEmpty()) {
                return reply(102, "该卡已被绑定");
            }
            if (!req.p("mifiSn").isEmpty() && !req.p("mifiSn").equals(card.getString("mifiSn"))) {
                return reply(103, "设备号与卡号不匹配");
            }
            card.put("userId", user.getString("userId"));
            activate(s, user.getString("userId"), card);
            return reply(100, "绑定成功");
        });
        // 我的流量, 流量超市, 套餐详情, 积分购买套餐
        s.onUser("appNewUserFlow/findUserFlow", (req, user) -> {
            JSONObject flow = flow(s, user.getString("userId"), false);
            JSONObject info = new JSONObject(true);
            int total = flow == null ? 0 : flow.getIntValue("flowTotal");
            int left = flow == null ? 0 : flow.getIntValue("flowLeft");
            info.put("flowLeft", left);
            info.put("flowTotal", total);
            info.put("flowAlready", String.valueOf(total - left));
            for (String key : new String[]{"specName", "startDate", "endDate"}) {
                info.put(key, flow == null ? "" : flow.getString(key));
            }
            info.put("buyFlowList", flow == null ? new JSONArray() : flow.getJSONArray("buyFlowList"));
            info.put("specList", storeItem(specs(s, 3)[0]));
            return ok(list(info));
        });
        s.on("appFlow/findSpecList", req -> {
            JSONArray items = new JSONArray();
            for (int type = 1; type <= 3; type++) {
                for (JSONObject spec : specs(s, type)) {
                    items.add(storeItem(spec));
                }
            }
            return ok(list(items));
        });
        s.on("appFlow/findSpecDetails", req -> {
            int type = req.i("specType", 0);
            if (type < 1 || type > 3) {
                return reply(101, "套餐类型错误");
            }
            JSONArray specs = new JSONArray();
            for (JSONObject spec : specs(s, type)) {
                specs.add(pick(spec, "specId", "specLevel", "specName", "specDetails", "specRule", "selected"));
            }
            JSONObject o = ok(specs);
            o.putAll(s.data.getJSONObject("flowPicture"));
            return o;
        });
        s.onUser("appUserFlow/buyFlowByUserId", (req, user) -> {
            JSONObject spec = s.find("flowSpecs", "specId", req.p("specId"));
            JSONObject flow = flow(s, user.getString("userId"), false);
            if (spec == null || spec.getIntValue("specType") > 3) {
                return reply(101, "套餐不存在");
            }
            if (flow == null || flow.getString("cardId").isEmpty()) {
                return reply(102, "请先绑定流量卡");
            }
            if (user.getDoubleValue("integral") < spec.getDoubleValue("points")) {
                return reply(103, "积分不足");
            }
            s.credit(user, "integral", -spec.getDoubleValue("points"), "购买" + spec.getString("specName"));
            flow.put("flowTotal", flow.getIntValue("flowTotal") + spec.getIntValue("flow"));
            flow.put("flowLeft", flow.getIntValue("flowLeft") + spec.getIntValue("flow"));
            JSONObject bought = new JSONObject(true);
            bought.put("specName", spec.getString("specName"));
            bought.put("startDate", LocalDate.now().toString());
            bought.put("endDate", LocalDate.now().plusDays(spec.getIntValue("days")).toString());
            flow.getJSONArray("buyFlowList").add(0, bought);
            return reply(100, "办理成功");
        });
        requests(s, "Return", "Beg", "deviceReturns", 3, "退货");
        requests(s, "Swop", "SwopBeg", "deviceSwops", 2, "换货");
        s.onUser("appEquipment/findEquipmentSwopAll", (req, user) -> {
            JSONArray rows = new JSONArray();
            for (JSONObject swop : mine(s, "deviceSwops", user)) {
                rows.add(0, swop);
            }
            return ok(rows);
        });
        addresses(s);
    }

    /** Return or exchange: apply (610 → 620), give the tracking number (620 → 600), the state. */
    private static void requests(BackendStandIn s, String kind, String express, String key, int done, String name) {
        s.onUser("appEquipment/begEquipment" + kind, (req, user) -> {
            JSONObject flow = flow(s, user.getString("userId"), false);
            if (req.p("issueDesc").trim().isEmpty()) {
                return reply(101, "请填写您的问题描述");
            }
            if (flow == null || flow.getString("mifiId").isEmpty()) {
                return reply(102, "您还没有MiFi设备");
            }
            if (open(s, key, user, done) != null) {
                return reply(103, "您已有进行中的" + name + "申请");
            }
            JSONObject r = new JSONObject(true);
            r.put("userId", user.getString("userId"));
            r.put("issueDesc", req.p("issueDesc"));
            r.put("createDate", BackendStandIn.now());
            r.put("status", 1);
            r.put("affirmFlag", "N");
            r.put("affirmDate", "");
            r.put("expressFirm", "");
            r.put("expressNo", "");
            s.data.getJSONArray(key).add(r);
            return reply(100, name + "申请已提交");
        });
        s.onUser("appEquipment/update" + express + "Express", (req, user) -> {
            JSONObject r = open(s, key, user, done);
            if (r == null || !r.getString("expressNo").isEmpty()) {
                return reply(101, "没有待填写快递单号的" + name + "申请");
            }
            if (req.p("expressFirm").isEmpty() || req.p("expressNo").isEmpty()) {
                return reply(102, "请填写快递公司和快递单号");
            }
            r.put("expressFirm", req.p("expressFirm"));
            r.put("expressNo", req.p("expressNo"));
            return reply(100, "提交成功");
        });
        s.onUser("appEquipment/findEquipment" + kind, (req, user) -> {
            JSONObject r = open(s, key, user, done);
            if (r == null) {
                return reply(610, "暂无" + name + "申请");
            }
            if (r.getString("expressNo").isEmpty()) {
                return reply(620, "请填写快递单号");
            }
            JSONObject o = reply(600, name + "处理中");
            o.put("returnInfo", list(r));
            return o;
        });
    }

    /** 收货地址: list, add, edit, set default, delete. */
    private static void addresses(BackendStandIn s) {
        s.onUser("appUser/findUserAddress", (req, user) -> ok(new JSONArray(Arrays.asList((Object[]) mine(s, "addresses", user)))));
        s.onUser("appUser/addUserAddress", (req, user) -> {
            JSONObject a = new JSONObject(true);
            a.put("addressId", String.valueOf(s.nextId()));
            a.put("userId", user.getString("userId"));
            a.put("defaultFlag", "Y".equals(req.p("defaultFlag")) ? "Y" : "N");
            String bad = fill(a, req);
            if (bad != null) {
                return reply(101, bad);
            }
            s.data.getJSONArray("addresses").add(a);
            return reply(100, "添加成功");
        });
        s.onUser("appUser/updateUserAddress", (req, user) -> {
            JSONObject a = address(s, req);
            if (a == null) {
                return reply(102, "地址不存在");
            }
            JSONObject changed = new JSONObject(true);
            changed.putAll(a);
            String bad = fill(changed, req);
            if (bad != null) {
                return reply(101, bad);
            }
            a.putAll(changed);
            return reply(100, "修改成功");
        });
        s.onUser("appUser/updateUserDefaultAddress", (req, user) -> {
            JSONObject a = address(s, req);
            if (a == null) {
                return reply(102, "地址不存在");
            }
            for (JSONObject other : mine(s, "addresses", user)) {
                other.put("defaultFlag", other == a ? "Y" : "N");
            }
            return reply(100, "设置成功");
        });
        s.onUser("appUser/deleteUserAddress", (req, user) -> {
            JSONObject a = address(s, req);
            if (a == null) {
                return reply(102, "地址不存在");
            }
            s.data.getJSONArray("addresses").remove(a);
            return reply(100, "删除成功");
        });
    }

    /** Copies the address fields from the request; returns what is missing or wrong, or null. */
    private static String fill(JSONObject a, BackendStandIn.Req req) {
        for (String key : new String[]{"recipient", "recipientPhone", "province", "city", "region", "detailsAddress"}) {
            a.put(key, req.p(key).trim());
        }
        if (a.getString("recipient").isEmpty() || a.getString("province").isEmpty() || a.getString("city").isEmpty()
                || a.getString("detailsAddress").isEmpty()) {
            return "请填写完整的收货地址";
        }
        return a.getString("recipientPhone").matches("1\\d{10}") ? null : "手机号格式不正确";
    }

    /** The request's address, if it is the requesting user's. */
    private static JSONObject address(BackendStandIn s, BackendStandIn.Req req) {
        JSONObject a = s.find("addresses", "addressId", req.p("addressId"));
        return a != null && a.getString("userId").equals(req.p("userId")) ? a : null;
    }

    /** Creates the unpaid pay order and the device order line; replies in the form the pay channel needs. */
    private static Object order(BackendStandIn s, JSONObject user, BackendStandIn.Req req, String kind, String name, double sum) {
        JSONObject address = address(s, req);
        if (address == null) {
            return reply(101, "请选择收货地址");
        }
        if (!req.p("equipmentId").equals(s.data.getJSONObject("flowDevice").getString("equipmentId"))) {
            return reply(104, "设备不存在");
        }
        String payFlag = req.p("payFlag");
        if (!Arrays.asList(PAY_FLAGS).contains(payFlag)) {
            return reply(105, "不支持的支付方式");
        }
        JSONObject fields = new JSONObject(true);
        for (String key : new String[]{"addressId", "specId", "priceId", "deviceId", "payFlag"}) {
            fields.put(key, req.p(key));
        }
        fields.put("amount", money(sum));
        fields.put("subject", name);
        JSONObject order = s.newOrder(kind, user, fields);
        String traceno = order.getString("traceno");
        JSONObject row = new JSONObject(true);
        row.put("userId", user.getString("userId"));
        row.put("traceno", traceno);
        row.put("createDate", order.getString("createDate"));
        row.put("waybillNo", "");
        row.put("specName", name);
        row.put("remark", "");
        row.put("orderSum", money(sum));
        row.put("portraitUrl", s.data.getJSONObject("flowDevice").getString("productUrl"));
        s.data.getJSONArray("deviceOrders").add(row);
        JSONObject o = reply(100, "下单成功");
        if (payFlag.equals("alipay")) {
            // The Alipay order string carries only the order number, amount and subject, with no
            // app id or signature, so the Alipay SDK cannot start a real payment with it; the real
            // Alipay order strings are signed with the merchant key.
            o.put("payBody", "out_trade_no=" + traceno + "&total_amount=" + money(sum) + "&subject=" + name);
        } else if (payFlag.equals("weChat")) {
            JSONObject wx = new JSONObject(true);
            // The WeChat fields here have an empty appId and sign and a fixed partnerId, so the
            // WeChat SDK cannot open a real payment from them; WeChat checks a merchant signature
            // over these fields.
            wx.put("appId", "");
            wx.put("partnerId", "standin");
            wx.put("prepayId", traceno);
            wx.put("nonceStr", traceno);
            wx.put("packageValue", "Sign=WXPay");
            wx.put("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
            wx.put("sign", "");
            o.put("wxPayMsg", wx);
        } else {
            JSONObject send = new JSONObject(true);
            send.put("sendUrl", s.payUrl(order));
            o.put("returnInfo", list(send));
        }
        return o;
    }

    /** Binds the card (and its device) to the user: the card's package becomes the user's plan. */
    private static void activate(BackendStandIn s, String userId, JSONObject card) {
        JSONObject flow = flow(s, userId, true);
        JSONObject spec = s.find("flowSpecs", "specId", card.getString("specId"));
        flow.put("cardId", card.getString("iccid"));
        if (!card.getString("mifiSn").isEmpty()) {
            flow.put("mifiId", card.getString("mifiSn"));
        }
        if (spec != null) {
            flow.put("specName", spec.getString("specName"));
            flow.put("flowTotal", spec.getIntValue("flow"));
            flow.put("flowLeft", spec.getIntValue("flow"));
            flow.put("startDate", LocalDate.now().toString());
            flow.put("endDate", LocalDate.now().plusDays(spec.getIntValue("days")).toString());
        }
    }

    /** The user's flow record (created empty when asked). */
    private static JSONObject flow(BackendStandIn s, String userId, boolean create) {
        JSONObject flow = s.find("userFlows", "userId", userId);
        if (flow == null && create) {
            flow = new JSONObject(true);
            flow.put("userId", userId);
            for (String key : new String[]{"cardId", "mifiId", "specName", "startDate", "endDate"}) {
                flow.put(key, "");
            }
            flow.put("flowTotal", 0);
            flow.put("flowLeft", 0);
            flow.put("buyFlowList", new JSONArray());
            s.data.getJSONArray("userFlows").add(flow);
        }
        return flow;
    }

    /** The user's latest return / exchange that is not done yet. */
    private static JSONObject open(BackendStandIn s, String key, JSONObject user, int done) {
        JSONObject[] rows = mine(s, key, user);
        return rows.length > 0 && rows[rows.length - 1].getIntValue("status") < done ? rows[rows.length - 1] : null;
    }

    private static JSONObject device(BackendStandIn s) {
        return pick(s.data.getJSONObject("flowDevice"), "detailsWidth", "detailsHeight", "listDesc", "productUrl",
                "detailsUrl", "equipmentId");
    }

    private static JSONObject storeItem(JSONObject spec) {
        JSONObject item = pick(spec, "portraitUrl", "specName", "listDesc", "specType");
        item.put("discountPrice", money(spec.getDoubleValue("discountPrice")));
        return item;
    }

    private static JSONObject[] specs(BackendStandIn s, int type) {
        return all(s, "flowSpecs").stream().filter(spec -> spec.getIntValue("specType") == type).toArray(JSONObject[]::new);
    }

    private static JSONObject[] mine(BackendStandIn s, String key, JSONObject user) {
        return all(s, key).stream().filter(o -> o.getString("userId").equals(user.getString("userId"))).toArray(JSONObject[]::new);
    }

    private static java.util.List<JSONObject> all(BackendStandIn s, String key) {
        java.util.List<JSONObject> out = new java.util.ArrayList<>();
        for (int i = 0; i < s.data.getJSONArray(key).size(); i++) {
            out.add(s.data.getJSONArray(key).getJSONObject(i));
        }
        return out;
    }


    private static JSONObject pick(JSONObject from, String... keys) {
        JSONObject o = new JSONObject(true);
        for (String key : keys) {
            o.put(key, from.getOrDefault(key, false));
        }
        return o;
    }
}
