package standin;

import static standin.BackendStandIn.list;
import static standin.BackendStandIn.money;
import static standin.BackendStandIn.now;
import static standin.BackendStandIn.ok;
import static standin.BackendStandIn.page;
import static standin.BackendStandIn.reply;
import static standin.BackendStandIn.status;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

/**
 * Backend stand-in: the endpoints of home feed and the points lottery.
 * Commodities are drawn in issues ("activities", state 0 running, 1 drawn, 2 expired): joining spends one point a
 * 人次 and takes the next lucky numbers from 10000001 on; a full issue is drawn (winning number = 10000001 + the sum
 * of the HHmmss of its orders' pay times modulo its size) and the commodity's next issue opens; an issue past its
 * finishTime expires, gives the points back and opens the next one.
 */
class LotteryEndpoints {

    private static final int FIRST_NO = 10000001;
    private final BackendStandIn s;

    LotteryEndpoints(BackendStandIn s) {
        this.s = s;
        // 首页广告
        on("appAd/getHomeMsg", req -> {
            if (!req.p("userId").isEmpty() && s.auth(req) == null) {
                return BackendStandIn.stale();
            }
            JSONArray ads = new JSONArray();
            for (JSONObject ad : all("ads", a -> true)) {
                ad = (JSONObject) ad.clone();
                ad.put("adUrl", img(ad.getString("adUrl")));
                ads.add(ad);
            }
            JSONObject r = reply(100, "成功");
            r.put("returnMsg", ads);
            return r;
        });
        // 最新中奖滚动
        on("hydb/activity_searchRecentWin.ws", req -> {
            JSONArray out = new JSONArray();
            for (JSONObject a : drawn(a -> true)) {
                out.add(obj("winUserName", s.user(a.getString("winUserId")).getString("userName"),
                        "commodityName", commodity(a).getString("commodityName")));
            }
            return status(0, page(out, 1, 10));
        });
        // 即将开奖: the running issues, fewest places left first
        on("hydb/commodity_searchOneWillTheLottery.ws", req -> pageOf(items(running(a -> true),
                Comparator.comparingInt(a -> a.getIntValue("remaineWishingNo"))), req));
        // 全部商品
        on("hydb/commodity_searchAllList.ws", req -> pageOf(items(running(a -> true),
                Comparator.comparingInt(a -> a.getIntValue("commodityId"))), req));
        on("hydb/commodity_searchCommodityTypeList.ws", req -> {
            List<JSONObject> types = all("lotteryTypes", t -> true);
            types.sort(Comparator.comparingInt(t -> t.getIntValue("sort")));
            return types.isEmpty() ? status(99, list()) : status(0, types);
        });
        // 分类商品: vo.typeId "" is 精选 (the recommended commodities)
        on("hydb/commodity_searchActivityList.ws", req -> {
            String typeId = req.p("vo.typeId");
            if (!typeId.matches("\\d*")) {
                return status(97, "参数异常");
            }
            return pageOf(items(running(a -> typeId.isEmpty() ? commodity(a).getIntValue("recommend") == 1
                    : commodity(a).getString("typeId").equals(typeId)), Comparator.comparingInt(a -> a.getIntValue("id"))), req);
        });
        // 抽奖详情: the issue, its winner and its orders
        on("hydb/orders_searchDetailList.ws", req -> {
            JSONObject a = find("activities", req.i("vo.activityId", 0));
            if (a == null || a.getIntValue("commodityId") != req.i("vo.commodityId", 0)) {
                return status(99, "暂无数据");
            }
            JSONObject c = commodity(a), commodityOut = obj("urlPrefix", prefix(), "activity", activity(a));
            for (String key : new String[]{"introduceImg1", "introduceImg2", "introduceImg3",
                    "detailImg1", "detailImg2", "detailImg3", "detailImg4", "detailImg5"}) {
                commodityOut.put(key, c.getString(key));
            }
            JSONArray orders = new JSONArray();
            for (JSONObject o : orders(a)) {
                orders.add(0, obj("user", userOut(o.getString("userId")), "payTime", o.getString("payTime"),
                        "buyNumber", o.getString("buyNumber")));
            }
            JSONObject data = obj("commodity", commodityOut, "list", page(orders, req.i("page", 1), req.i("pageSize", 10)));
            if (a.getIntValue("state") == 1) {
                data.put("winOrd", obj("user", userOut(a.getString("winUserId")), "buyNumber", bought(a, a.getString("winUserId"))));
            }
            return status(0, data);
        });
        // 往期揭晓
        on("hydb/activity_searchOne.ws", req -> {
            JSONArray out = new JSONArray();
            for (JSONObject a : drawn(a -> a.getIntValue("commodityId") == req.i("vo.commodityId", 0))) {
                out.add(obj("user", userOut(a.getString("winUserId")), "showName", a.getString("showName"),
                        "winBuyNumber", bought(a, a.getString("winUserId")), "wishingNo", a.getString("wishingNo"),
                        "updateTime", a.getString("updateTime")));
            }
            return pageOf(out, req);
        });
        // 最新一期
        on("hydb/activity_searchNewActivity.ws", req -> {
            List<JSONObject> now = running(a -> a.getIntValue("commodityId") == req.i("vo.commodityId", 0));
            return now.isEmpty() ? status(99, list())
                    : status(0, list(obj("id", now.get(0).getIntValue("id"), "commodityId", now.get(0).getIntValue("commodityId"))));
        });
        // 积分抽奖: pays vo.buyNumber points for as many places
        on("hydb/orders_createOrder.ws", req -> {
            JSONObject user = null;
            for (JSONObject u : all("users", u -> u.getString("hydbUserId").equals(req.p("vo.userId")))) {
                user = u;
            }
            JSONObject a = find("activities", req.i("vo.activityId", 0));
            int n = req.i("vo.buyNumber", 0);
            if (user == null || a == null || n < 1) {
                return status(97, "参数异常");
            }
            if (!req.p("token").equals(user.getString("token"))) {
                return status(100, BackendStandIn.STALE_TOKEN);
            }
            int remain = a.getIntValue("remaineWishingNo");
            if (a.getIntValue("state") != 0) {
                return status(103, "本期活动已结束，请参与最新一期");
            }
            if (n > remain) {
                return status(103, "本期只剩" + remain + "人次了");
            }
            if (user.getDoubleValue("integral") < n) {
                return status(102, "积分不足");
            }
            s.credit(user, "integral", -n, "积分抽奖 " + commodity(a).getString("commodityName") + " 第" + a.getString("showName") + "期");
            JSONObject order = obj("id", s.nextId(), "activityId", a.getIntValue("id"), "userId", user.getString("userId"),
                    "buyNumber", n, "payTime", now(), "firstNo", FIRST_NO + a.getIntValue("maxJoinPeople") - remain);
            s.data.getJSONArray("drawOrders").add(order);
            a.put("remaineWishingNo", remain - n);
            if (remain == n) {
                draw(a);
            }
            return status(user.getDoubleValue("integral") < 1 ? 104 : 0, "支付成功");
        });
        // 抽奖记录 (status 0 running, 1 won, 2 won by another, 4 expired and refunded) and 中奖记录
        on("hydb/getUserLuckDrawList", req -> records(req, false));
        on("hydb/getUserWinningList", req -> records(req, true));
        // 卖了换钱: the prize's value goes to the red packet balance
        on("hydb/userExchange", req -> {
            JSONObject user = s.auth(req);
            if (user == null) {
                return BackendStandIn.stale();
            }
            JSONObject a = won(user, req.i("activityId", 0));
            if (a == null) {
                return reply(101, "没有找到这个奖品");
            }
            if (a.getIntValue("exchangeId") != 0) {
                return reply(102, "该奖品已经换过钱了");
            }
            JSONObject c = commodity(a);
            s.credit(user, "redPacket", c.getDoubleValue("redPacket"), "奖品换钱 " + c.getString("commodityName"));
            a.put("exchangeId", s.nextId());
            return reply(100, "兑换成功");
        });
        // 晒单: text and pictures for a prize of the user
        on("hydbVisit/userShareOrder", req -> {
            JSONObject user = s.user(req.p("userId"));
            JSONObject a = user == null ? null : won(user, req.i("activityId", 0));
            if (a == null) {
                return reply(101, "没有找到这个奖品");
            }
            if (a.getIntValue("shareOrderId") != 0) {
                return reply(102, "该奖品已经晒过单了");
            }
            if (req.p("shareDesc").trim().length() < 10 || req.files.isEmpty()) {
                return reply(103, "请填写分享内容并选择图片");
            }
            JSONArray imgs = new JSONArray();
            for (BackendStandIn.Part part : req.files.values()) {
                String name = s.nextId() + part.fileName.substring(Math.max(0, part.fileName.lastIndexOf('.')));
                s.data.getJSONObject("lotteryFiles").put(name, Base64.getEncoder().encodeToString(part.bytes));
                imgs.add(name);
            }
            JSONObject order = obj("id", s.nextId(), "userId", user.getString("userId"), "activityId", a.getIntValue("id"),
                    "shareDesc", req.p("shareDesc").trim(), "createDate", now(), "imgs", imgs);
            s.data.getJSONArray("shareOrders").add(order);
            a.put("shareOrderId", order.getIntValue("id"));
            return reply(100, "晒单成功");
        });
        // 晒单列表, newest first, of one commodity when commodityId is sent
        on("hydbVisit/getUserLuckDrawList", req -> {
            JSONArray out = new JSONArray();
            for (JSONObject o : all("shareOrders", o -> req.p("commodityId").isEmpty()
                    || commodity(find("activities", o.getIntValue("activityId"))).getString("id").equals(req.p("commodityId")))) {
                JSONObject a = find("activities", o.getIntValue("activityId")), u = s.user(o.getString("userId"));
                JSONArray pictures = new JSONArray();
                for (Object name : o.getJSONArray("imgs")) {
                    pictures.add(obj("shareImg", img((String) name)));
                }
                out.add(0, obj("userImg", u.getString("portraitUrl"), "niceName", u.getString("userName"),
                        "createDate", o.getString("createDate"), "showName", a.getString("showName"),
                        "commodityName", commodity(a).getString("commodityName"), "shareDesc", o.getString("shareDesc"), "sorList", pictures));
            }
            return ok(page(out, req.i("page", 1), 10));
        });
        // 最新揭晓
        on("hydb/activity_searchAllWin.ws", req -> {
            JSONArray out = new JSONArray();
            for (JSONObject a : drawn(a -> true)) {
                JSONObject c = commodity(a), winner = userOut(a.getString("winUserId"));
                out.add(obj("id", a.getIntValue("id"), "commodityId", c.getIntValue("id"), "img", c.getString("img"),
                        "commodityName", c.getString("commodityName"), "showName", a.getString("showName"),
                        "commodityPrice", a.getString("maxJoinPeople"), "wishingNo", a.getString("wishingNo"),
                        "winUserImg", winner.getString("img"), "winUserName", winner.getString("niceName")));
            }
            return pageOf(out, req);
        });
        // 一元夺宝: the user's id and a fresh token for the H5 page
        on("snatch/getUserMsg", req -> {
            JSONObject user = s.auth(req);
            if (user == null) {
                return BackendStandIn.stale();
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            s.data.getJSONObject("duobaoTokens").put(user.getString("hydbUserId"), token);
            JSONObject r = reply(100, "成功");
            r.put("payBody", obj("id", user.getString("hydbUserId"), "token", token).toJSONString());
            return r;
        });
        // the pictures: uploaded ones as sent, the others a plain dark square
        on("lottery/img", req -> {
            String file = s.data.getJSONObject("lotteryFiles").getString(req.p("name"));
            if (file != null) {
                return Base64.getDecoder().decode(file);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "png", out);
            return out.toByteArray();
        });
    }

    /** Registers an endpoint that first settles the issues past their finish time. */
    private void on(String tail, BackendStandIn.Endpoint endpoint) {
        s.on(tail, req -> {
            settle();
            return endpoint.handle(req);
        });
    }

    private void settle() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (JSONObject a : running(a -> true)) {
            if (a.getString("finishTime").isEmpty()) {
                a.put("finishTime", format.format(new Date(System.currentTimeMillis() + 3 * 24 * 3600_000L)));
            } else if (format.parse(a.getString("finishTime")).before(new Date())) {
                a.put("state", 2);
                a.put("updateTime", now());
                for (JSONObject o : orders(a)) {
                    s.credit(s.user(o.getString("userId")), "integral", o.getIntValue("buyNumber"), "抽奖过期退还积分");
                }
                next(a);
            }
        }
    }

    /** Draws the full issue's winner and opens the commodity's next issue. */
    private void draw(JSONObject a) {
        long sum = 0;
        for (JSONObject o : orders(a)) {
            sum += Integer.parseInt(o.getString("payTime").substring(11).replace(":", ""));
        }
        int no = FIRST_NO + (int) (sum % a.getIntValue("maxJoinPeople"));
        for (JSONObject o : orders(a)) {
            if (no >= o.getIntValue("firstNo") && no < o.getIntValue("firstNo") + o.getIntValue("buyNumber")) {
                a.put("winUserId", o.getString("userId"));
            }
        }
        a.put("state", 1);
        a.put("wishingNo", String.valueOf(no));
        a.put("updateTime", now());
        next(a);
    }

    private void next(JSONObject a) {
        int size = commodity(a).getIntValue("price");
        s.data.getJSONArray("activities").add(obj("id", s.nextId(), "commodityId", a.getIntValue("commodityId"),
                "showName", String.valueOf(a.getIntValue("showName") + 1), "maxJoinPeople", size, "remaineWishingNo", size,
                "state", 0, "finishTime", "", "wishingNo", "", "updateTime", "", "exchangeId", 0, "shareOrderId", 0));
    }

    private JSONObject records(BackendStandIn.Req req, boolean wins) {
        JSONObject user = s.auth(req);
        if (user == null) {
            return BackendStandIn.stale();
        }
        String id = user.getString("userId");
        JSONArray out = new JSONArray();
        for (JSONObject a : all("activities", a -> wins ? id.equals(a.getString("winUserId")) : bought(a, id) > 0)) {
            JSONObject c = commodity(a), winner = a.getIntValue("state") == 1 ? userOut(a.getString("winUserId")) : obj();
            int state = a.getIntValue("state");
            out.add(0, obj("activityId", a.getIntValue("id"), "commodityId", c.getIntValue("id"),
                    "img", img(c.getString("introduceImg1")), "commodityName", c.getString("commodityName"),
                    "showName", a.getString("showName"), "buyNumber", bought(a, id),
                    "status", state == 0 ? 0 : state == 2 ? 4 : id.equals(a.getString("winUserId")) ? 1 : 2,
                    "commodityPrice", a.getIntValue("maxJoinPeople"), "remaineWishingNo", a.getIntValue("remaineWishingNo"),
                    "finishTime", a.getString("finishTime"), "winUserImg", winner.getString("img"), "winUserName", winner.getString("niceName"),
                    "redPacket", money(c.getDoubleValue("redPacket")), "exchangeId", a.getIntValue("exchangeId"),
                    "exchangeDesc", (a.getIntValue("exchangeId") == 0 ? "可换" : "已换") + money(c.getDoubleValue("redPacket")) + "元红包",
                    "shareOrderId", a.getIntValue("shareOrderId"), "shareOrderDesc", a.getIntValue("shareOrderId") == 0 ? "晒单分享好运" : "已晒单"));
        }
        return ok(page(out, req.i("page", 1), 10));
    }

    private JSONObject won(JSONObject user, int activityId) {
        JSONObject a = find("activities", activityId);
        return a != null && user.getString("userId").equals(a.getString("winUserId")) ? a : null;
    }

    /** Status 0 with the page, 99 for a page past the last one. */
    private static JSONObject pageOf(JSONArray all, BackendStandIn.Req req) {
        int page = req.i("page", 0), size = req.i("pageSize", 0);
        if (page < 1 || size < 1) {
            return status(97, "参数异常");
        }
        JSONArray out = page(all, page, size);
        return out.isEmpty() && page > 1 ? status(99, list()) : status(0, out);
    }

    private JSONArray items(List<JSONObject> issues, Comparator<JSONObject> order) {
        issues.sort(order);
        JSONArray out = new JSONArray();
        for (JSONObject a : issues) {
            JSONObject c = commodity(a);
            out.add(obj("urlPrefix", prefix(), "introduceImg1", c.getString("introduceImg1"), "shareImg", c.getString("shareImg"),
                    "describes", c.getString("describes"), "activity", activity(a)));
        }
        return out;
    }

    private JSONObject activity(JSONObject a) {
        return obj("id", a.getIntValue("id"), "commodityId", a.getIntValue("commodityId"),
                "commodityName", commodity(a).getString("commodityName"), "showName", a.getString("showName"),
                "finishTime", a.getString("finishTime"), "maxJoinPeople", a.getIntValue("maxJoinPeople"),
                "remaineWishingNo", a.getIntValue("remaineWishingNo"), "wishingNo", a.getString("wishingNo"),
                "updateTime", a.getString("updateTime"), "targetState", a.getString("state"));
    }

    private JSONObject userOut(String userId) {
        JSONObject u = s.user(userId);
        return obj("img", u.getString("portraitUrl"), "niceName", u.getString("userName"));
    }

    /** The places the user took in the issue. */
    private int bought(JSONObject a, String userId) {
        int n = 0;
        for (JSONObject o : orders(a)) {
            n += o.getString("userId").equals(userId) ? o.getIntValue("buyNumber") : 0;
        }
        return n;
    }

    private List<JSONObject> orders(JSONObject a) {
        return all("drawOrders", o -> o.getIntValue("activityId") == a.getIntValue("id"));
    }

    private List<JSONObject> running(Predicate<JSONObject> filter) {
        return all("activities", a -> a.getIntValue("state") == 0 && filter.test(a));
    }

    /** Drawn issues, the latest first. */
    private List<JSONObject> drawn(Predicate<JSONObject> filter) {
        List<JSONObject> out = all("activities", a -> a.getIntValue("state") == 1 && filter.test(a));
        out.sort(Comparator.comparing((JSONObject a) -> a.getString("updateTime")).reversed());
        return out;
    }

    private JSONObject commodity(JSONObject activity) {
        return find("commodities", activity.getIntValue("commodityId"));
    }

    private JSONObject find(String key, int id) {
        List<JSONObject> found = all(key, o -> o.getIntValue("id") == id);
        return found.isEmpty() ? null : found.get(0);
    }

    private List<JSONObject> all(String key, Predicate<JSONObject> filter) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : s.data.getJSONArray(key)) {
            if (filter.test((JSONObject) o)) {
                out.add((JSONObject) o);
            }
        }
        return out;
    }

    private String prefix() {
        return s.url() + "/lottery/img?name=";
    }

    private String img(String name) {
        return name == null || name.isEmpty() ? "" : prefix() + name;
    }

    private static JSONObject obj(Object... pairs) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < pairs.length; i += 2) {
            o.put((String) pairs[i], pairs[i + 1]);
        }
        return o;
    }
}
